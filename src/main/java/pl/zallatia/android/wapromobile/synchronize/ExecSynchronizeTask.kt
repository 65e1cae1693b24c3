/*
 * Runs one replication pass with the server on a private single-thread executor. execute queues
 * doInBackground, which raises the replication-blocked flag and builds a ReplicationClient and
 * ReplicationSettings in initialize. synchronize then opens the database connection, prepares the
 * device context, queues a document-status cleanup on the shared write executor and starts the
 * client. Progress and errors reach the caller only through onInfo and the OnUpdateProgress
 * listener. setVersion, setConnectionQuality and setOnUpdateProgress should therefore be called
 * before execute.
 */
package pl.zallatia.android.wapromobile.synchronize

import ZallaTia.Common.ApplicationContext
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbManager
import ZallaTia.Replication.DBExecutor
import ZallaTia.Replication.ReplicationClient
import ZallaTia.Replication.ReplicationInfo
import ZallaTia.Replication.ReplicationSettings

import android.content.Context

import java.util.Collections
import java.util.GregorianCalendar
import java.util.Random
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus
import pl.zallatia.android.wapromobile.repository.document.DocumentVerificationAssignmentRepository
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper
import pl.zallatia.android.wapromobile.utils.UserPreferences
import pl.zallatia.android.wapromobile.utils.crypto.ValueEncoder
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref

class ExecSynchronizeTask(
    private val _currentSessionLogId: UUID,
    private var _synchronizationServerManager: ISynchronizationServerManager,
    private var _context: Context
) {
    /**
     * Null until initialize runs on the executor thread, so setCancel before that does nothing.
     */
    private var _client: ReplicationClient? = null
    private var _settings: ReplicationSettings? = null
    private var _dbManager: DbManager? = null
    private var _connectionQuality: Int? = null
    private var _onUpdateProgress: OnUpdateProgress? = null
    /**
     * When set, replaces the configured code version name in the settings.
     */
    private var _version: String? = null

    private val _onInfoEvent: ReplicationClient.OnReplicationInfoListener =
        object : ReplicationClient.OnReplicationInfoListener {
            override fun onInfoEvent(info: ReplicationInfo) {
                onInfo(info)
            }
        }

    /**
     * With one thread, repeated execute calls run one after another, and each run replaces the
     * client and settings.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute() {
        executorService.submit { doInBackground() }
    }

    private fun doInBackground() {
        // Uses postValue because this runs on the executor thread. The finally block clears the
        // flag even when initialize or start throws.
        WaproMobileApplication.isReplicationBlocked().postValue(true)
        try {
            initialize()
            synchronize()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
            // A failure is passed to the listener as a ReplicationInfo that carries only the
            // exception message, like any progress event.
            val info = ReplicationInfo()
            info.message = e.message
            onInfo(info)
        } finally {
            WaproMobileApplication.isReplicationBlocked().postValue(false)
        }
    }


    private fun fillSettingsFromConfiguration(settings: ReplicationSettings) {
        val applicationInfo =
            ApplicationContext.getInstance().applicationInfo

        settings.appName = Configuration.getApplicationName()
        settings.appId = Configuration.getApplicationId()
        settings.appVersionName = Configuration.getApplicationVersionName()
        settings.appVersionId = Configuration.getApplicationVersionId()
        // A fresh random key is produced on every fill, so two runs send different device numbers.
        settings.deviceNumber = getLicenceKey()
        settings.replicationType = ReplicationSettings.REPLICATION_TYPE_FULL

        val con = Application.instance.application.applicationContext
        val pref = ReplicationPref(con)

        settings.login = pref.login
        // The stored password is decrypted, then encrypted again with the system id. A null value
        // or a null id becomes an empty string.
        settings.password = ValueEncoder.encryptPassword(
            pref.decryptValue(pref.password) ?: "",
            pref.systemId ?: ""
        )
        settings.dataTransferProtocolVersion =
            Configuration.getDataTransferProtocolVersion()
        settings.communicationProtocolVersion =
            Configuration.getCommunicationProtocolVersion()
        settings.receiveTimeout = Configuration.getConnectionTimeout()
        settings.sendTimeout = Configuration.getConnectionTimeout()
        settings.type = Configuration.getReplicationCommunicationType()
        // Sends the configured script version only when Updater reports it as current, and
        // otherwise the older version that Updater returns.
        if (Updater.isActualScriptVersion())
            settings.scriptVersionName = Configuration.getScriptVersionName()
        else
            settings.scriptVersionName = Updater.getOldScriptVersion()
        settings.serviceLogin = applicationInfo.serviceLogin
        settings.codeVersionName = _version ?: Configuration.getCodeVersionName()
        settings.connectionQuality = _connectionQuality

        // The selected server's name is used only for the context check. Address and port always
        // come from Configuration.
        val selectedServer = _synchronizationServerManager.selectedServer

        settings.address = Configuration.getReplicationServerAddress()
        settings.port = Configuration.getReplicationServerPort()
        settings.setIsUserContextChanged(
            if (isUserContextChanged(
                    applicationInfo.login,
                            applicationInfo.serviceLogin,
                            selectedServer?.name
                        )
            ) 1
            else 0
        )
        settings.osNumber = Configuration.getOsNumber()
    }

    private fun isUserContextChanged(login: String?, serviceLogin: String?, systemName: String?): Boolean {
        val userPreferences = UserPreferences.instance
        val previousLogin = userPreferences.getPreviousLogin()
        val previousSystemAddress = userPreferences.getPreviousSystemAddress()
        // A non-empty service login takes precedence over login. Example: login "u1", empty
        // service login, previous login "u1", previous address "S1", server name "S2" gives true,
        // because the system differs.
        val currentLogin = if (serviceLogin != null && serviceLogin.isNotEmpty()) serviceLogin else login

        val isUserContextChanged = previousLogin != currentLogin ||
                previousSystemAddress != systemName
        return isUserContextChanged
    }

    private fun initialize() {
        _client = ReplicationClient(_context)
        // The listener is registered before start, so every info event from the client reaches
        // onInfo.
        _client!!.setOnInfoEvent(_onInfoEvent)

        _dbManager = DataBaseManager.getInstance(Application.instance.application.applicationContext).getDbManager(Configuration.getDatabaseName())

        _settings = ReplicationSettings()
        fillSettingsFromConfiguration(_settings!!)
    }

    protected fun onInfo(info: ReplicationInfo) {
        if (_onUpdateProgress != null) {
            // Listener exceptions are swallowed, so a failing callback cannot break replication or
            // the error path in doInBackground.
            try {
                _onUpdateProgress!!.onUpdate(info)
            } catch (e: Exception) {

            }
        }
    }

    fun setCancel() {
        if (_client != null) {
            _client!!.abort()
        }
    }

    fun synchronize() {
        // Requires initialize to have run, otherwise the !! calls throw. This class does not close
        // the connection it opens.
        val dbConnector = _dbManager!!.dbConnector
        dbConnector.open()
        try {
            // A failure is only logged, and replication still starts.
            DocumentVerificationAssignmentRepository.prepareDeviceContext(_context)
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

        // The cleanup is queued on the shared write executor and not awaited, so it may still be
        // running when the client starts.
        DBExecutor.getDatabaseWriteExecutor().execute {
            try {
                beforeReplication()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        _client!!.start(_settings, _currentSessionLogId)
    }

    private fun beforeReplication() {
        try {
            // Yields 1 when the latest LastSynchDateBegin differs from the epoch timestamp. An
            // empty SynchInfo yields NULL, which skips the updates.
            val wasSynchronized = DatabaseQueryHelper.ExecuteScalar(
                "SELECT max(LastSynchDateBegin) != strftime('%Y-%m-%d %H:%M:%f','1970-01-01 00:00:00.000') FROM SynchInfo"
            ) as Int?
            if (wasSynchronized == 1) {
                // A document marked KIncorrect returns to KNew when its customer has any KNew
                // document or financial document.
                DatabaseQueryHelper.ExecuteUpdate(
                    "UPDATE dbo_Document SET Status=${DocumentStatus.KNew.value} WHERE Status=${DocumentStatus.KIncorrect.value} AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=${DocumentStatus.KNew.value} UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=${DocumentStatus.KNew.value})"
                )
                // Applies the same customer rule to financial documents.
                DatabaseQueryHelper.ExecuteUpdate(
                    "UPDATE dbo_FinancialDocument SET Status=${DocumentStatus.KNew.value} WHERE Status=${DocumentStatus.KIncorrect.value} AND CustomerId IN (SELECT CustomerId FROM dbo_Document WHERE Status=${DocumentStatus.KNew.value} UNION SELECT CustomerId FROM dbo_FinancialDocument WHERE Status=${DocumentStatus.KNew.value})"
                )
            }
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

    }

    /**
     * ustawia wersję programu przekazywaną w ustawieniach replikacji
     */
    fun setVersion(version: String) {
        _version = version
    }

    // Device number: current hour and minute followed by 2..10 shuffled two-digit values from 1..12
    private fun getLicenceKey(): String {
        // Example: at 09:05 with four positions and a shuffle starting 7, 12, 3, 1, the key is
        // "090507120301". The values never repeat because they come from a shuffled list.
        var licenceKey = ""

        val shuffledVariables = (1..12).toMutableList()
        Collections.shuffle(shuffledVariables)

        val calendar = GregorianCalendar()
        val encodePart =
            String.format("%02d%02d", calendar.get(GregorianCalendar.HOUR_OF_DAY), calendar.get(GregorianCalendar.MINUTE))

        licenceKey += encodePart

        val random = Random()
        // nextInt(9) gives 0..8, so the count is 2..10 and the index always stays within the 12
        // shuffled values.
        val numberOfPositions = random.nextInt(9) + 2

        for (i in 0 until numberOfPositions)
            licenceKey += String.format("%02d", shuffledVariables[i])

        return licenceKey
    }

    fun shutdown(){
        // Runs already queued still finish, and a later execute call is rejected by the executor.
        executorService.shutdown()
    }

    fun setConnectionQuality(connectionQuality: Int?) {
        // Read when the settings are filled on the background thread, so it must be set before
        // execute to take effect.
        _connectionQuality = connectionQuality
    }

    fun setOnUpdateProgress(onUpdateProgress: OnUpdateProgress) {
        _onUpdateProgress = onUpdateProgress
    }
}
