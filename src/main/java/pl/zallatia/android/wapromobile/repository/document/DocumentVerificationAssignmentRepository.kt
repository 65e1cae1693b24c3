/*
 * Queues document-verification and inventory-assignment codes in local SQLite tables and later
 * collects their results. Callers enqueue a validated code and get back a request GUID.
 * consumePendingResults then returns the rows that have a ProcessedDate and a ResultCode, and
 * deletes them. Before touching the database, most operations first check that their tables exist
 * in sqlite_master. The device's ANDROID_ID is stored for the device context and compared against
 * document assignments.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Data.SqlClient.DataBaseManager

import android.content.Context
import android.provider.Settings

import java.util.ArrayList
import java.util.UUID

import kotlin.text.Regex

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper

object DocumentVerificationAssignmentRepository {
    /**
     * Matches "WMV|", one or more digits, "|" and a hyphenated 8-4-4-4-12 hex GUID, with nothing
     * before or after.
     */
    private val verificationCodePattern = Regex(
        "^WMV\\|[0-9]+\\|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"
    )

    private val inventoryAssignmentCodePattern = Regex(
        "^INVST\\|[0-9]+\\|[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$"
    )

    /**
     * The code is trimmed before matching, and a null code gives false.
     */
    fun isVerificationCode(code: String?): Boolean = code?.trim()?.let(verificationCodePattern::matches) ?: false

    fun isInventoryAssignmentCode(code: String?): Boolean = code?.trim()?.let(inventoryAssignmentCodePattern::matches) ?: false

    fun enqueue(code: String): String = enqueueValidated(
        code,
        isVerificationCode(code),
        "Niepoprawny kod dokumentu do weryfikacji."
    )

    fun enqueueInventoryAssignment(code: String): String {
        if (!hasInventoryAssignmentStorage()) {
            throw IllegalStateException("Baza aplikacji nie obsługuje przejmowania remanentu kodem.")
        }
        return enqueueValidated(code, isInventoryAssignmentCode(code), "Niepoprawny kod remanentu ST.")
    }

    /**
     * Validity is decided by the caller on the trimmed code. Quotes are doubled because the code
     * is spliced into the SQL text.
     */
    private fun enqueueValidated(code: String, isValid: Boolean, errorMessage: String): String {
        val normalizedCode = code.trim()
        if (!isValid) {
            throw IllegalArgumentException(errorMessage)
        }

        val escapedCode = normalizedCode.replace("'", "''")
        val existingGuid = DatabaseQueryHelper.ExecuteScalar(
            "SELECT RequestGuid FROM dbo_DocumentVerificationAssignmentRequest WHERE Code='$escapedCode' AND ProcessedDate IS NULL LIMIT 1"
        )?.toString()

        // If an unprocessed request with the same code exists, its GUID is returned, so repeated
        // scans reuse one pending request instead of adding another.
        if (!existingGuid.isNullOrEmpty()) {
            return existingGuid
        }

        val requestGuid = UUID.randomUUID().toString()
        // A new request starts with a local timestamp in RequestDate, every result column NULL and
        // SynchState 0.
        DatabaseQueryHelper.ExecuteUpdate(
            "INSERT INTO dbo_DocumentVerificationAssignmentRequest(RequestGuid,Code,RequestDate,ProcessedDate,ResultCode,ResultMessage,DocumentId,AssignedUserId,AssignmentVersion,SynchState) VALUES('$requestGuid','$escapedCode',strftime('%Y-%m-%d %H:%M:%f','now','localtime'),NULL,NULL,NULL,NULL,NULL,NULL,0)"
        )
        return requestGuid
    }

    fun prepareDeviceContext(context: Context) {
        // This uses its own inline table check. When the table is missing, the method silently
        // does nothing.
        if ((DatabaseQueryHelper.ExecuteScalar("SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='dbo_AssignmentDeviceContext'")
                ?.toString()?.toIntOrNull() ?: 0) == 0) {
            return
        }

        val escapedDeviceId = getDeviceId(context).replace("'", "''")
        // INSERT OR REPLACE with the fixed DeviceContextId 1 keeps a single row that holds the
        // current device id.
        DatabaseQueryHelper.ExecuteUpdate(
            "INSERT OR REPLACE INTO dbo_AssignmentDeviceContext(DeviceContextId,DeviceId,SynchState) VALUES(1,'$escapedDeviceId',2)"
        )
    }

    fun consumePendingResults(): List<DocumentVerificationAssignmentResult> {
        if (!tableExists("dbo_DocumentVerificationAssignmentRequest")) {
            return emptyList()
        }

        val connector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
            .getDbManager(Configuration.databaseName)
            .dbConnector

        val reader = connector.executeReader(
            "SELECT RequestGuid,ResultCode,ResultMessage,DocumentId FROM dbo_DocumentVerificationAssignmentRequest WHERE ProcessedDate IS NOT NULL AND ResultCode IS NOT NULL ORDER BY ProcessedDate,RequestGuid"
        )
        val results = ArrayList<DocumentVerificationAssignmentResult>()
        // Completed rows come in ProcessedDate order, with RequestGuid breaking ties. A null
        // ResultMessage becomes an empty string, and a null DocumentId stays null.
        while (reader.nextResult()) {
            val requestGuidOrdinal = reader.getOrdinal("RequestGuid")
            val resultCodeOrdinal = reader.getOrdinal("ResultCode")
            val resultMessageOrdinal = reader.getOrdinal("ResultMessage")
            val documentIdOrdinal = reader.getOrdinal("DocumentId")

            results.add(
                DocumentVerificationAssignmentResult(
                    requestGuid = reader.getString(requestGuidOrdinal).orEmpty(),
                    resultCode = reader.getInt32(resultCodeOrdinal),
                    resultMessage = if (reader.isDBNull(resultMessageOrdinal)) "" else reader.getString(resultMessageOrdinal).orEmpty(),
                    documentId = if (reader.isDBNull(documentIdOrdinal)) null else reader.getInt32(documentIdOrdinal)
                )
            )
        }
        // The reader is closed before the deletes run, so the update statements do not overlap the
        // open result set.
        reader.close()

        // Each returned result is deleted by its GUID, so a result is handed out only once.
        results.forEach {
            DatabaseQueryHelper.ExecuteUpdate(
                "DELETE FROM dbo_DocumentVerificationAssignmentRequest WHERE RequestGuid='${it.requestGuid.replace("'", "''")}'"
            )
        }

        return results
    }

    fun isAssignedToDifferentDevice(documentId: Int, context: Context): Boolean {
        if (!tableExists("dbo_DocumentVerificationAssignmentState")) {
            return false
        }

        val escapedDeviceId = getDeviceId(context).replace("'", "''")
        // Counts assignments with scope 1 for this document whose device id is non-empty and
        // differs from this device.
        val otherDeviceAssignmentCount = DatabaseQueryHelper.ExecuteScalar(
            "SELECT COUNT(1) FROM dbo_DocumentVerificationAssignmentState WHERE DocumentId=$documentId AND AssignmentScope=1 AND IFNULL(AssignedDeviceId,'')<>'' AND AssignedDeviceId<>'$escapedDeviceId'"
        )?.toString()?.toIntOrNull()

        // True only when that count is exactly 1. A null or unparsable count gives false.
        return otherDeviceAssignmentCount == 1
    }

    fun hasInventoryAssignmentStorage(): Boolean =
        tableExists("dbo_AssignmentDeviceContext") &&
            tableExists("dbo_DocumentVerificationAssignmentRequest") &&
            tableExists("dbo_DocumentVerificationAssignmentState")

    /**
     * The table name is quote-escaped, and the table counts as present only when exactly one table
     * row matches.
     */
    private fun tableExists(tableName: String): Boolean =
        DatabaseQueryHelper.ExecuteScalar(
            "SELECT COUNT(*) FROM sqlite_master WHERE type='table' AND name='${tableName.replace("'", "''")}'"
        )?.toString()?.toIntOrNull() == 1

    private fun getDeviceId(context: Context): String =
        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
}
