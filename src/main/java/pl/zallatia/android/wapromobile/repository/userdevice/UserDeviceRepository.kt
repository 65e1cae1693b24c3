/*
 * Keeps one dbo_UserDevice row per ANDROID_ID and user ID and derives from it whether the app
 * counts as activated on this device. afterReplCheck stores the device the first time it is seen
 * and afterwards only refreshes LastReplDate, encrypting the active flag and the dates with
 * XORCipher keyed on the ANDROID_ID. isAppActivated and isAppActiveByReplDate decrypt with that
 * same ID as key. All reads map rows through createEntity, and both writes run in their own
 * transaction on the one connector taken at construction. afterReplCheck does nothing until
 * isUDTableExists finds the table.
 */
package pl.zallatia.android.wapromobile.repository.userdevice

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector

import android.content.Context
import android.os.Build
import android.provider.Settings

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import pl.zallatia.android.opt.tools.XORCipher
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.user.User
import pl.zallatia.android.wapromobile.entity.userdevice.UserDevice
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class UserDeviceRepository(identity: RepositoryIdentity?) : BaseDbEntityRepository<EntityElement?>(
    identity
) {
    /**
     * Looked up when the repository is constructed; every query and transaction in this class goes
     * through this one connector.
     */
    private val _connector: IDbConnector =
        DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
            .getDbManager(Configuration.getDatabaseName()).dbConnector

    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    private fun createParams(item: UserDevice, id: Int): List<DbParameter> {
        val params = ArrayList<DbParameter>()
        params.add(createParameter("@UserDeviceId", DbType.Integer, id))
        params.add(createParameter("@UserId", DbType.Integer, item.userId))
        params.add(createParameter("@DeviceId", DbType.Text, item.deviceId))
        params.add(createParameter("@ProdName", DbType.Text, item.prodName))
        params.add(createParameter("@ModelName", DbType.Text, item.modelName))
        params.add(createParameter("@Active", DbType.Text, item.active))
        params.add(createParameter("@ReplDate", DbType.Text, item.replDate))
        params.add(createParameter("@LastReplDate", DbType.Text, item.lastReplDate))
        params.add(createParameter("@IsHidden", DbType.Integer, item.isHidden))
        return params
    }

    /**
     * If several rows match, the loop keeps the last one the reader returns; with no match the
     * result is null.
     */
    fun getDeviceById(deviceId: String?, userId: Int?): UserDevice? {
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@DeviceId", DbType.Text, deviceId))
        parameters.add(createParameter("@UserId", DbType.Integer, userId))
        query.queryTemplate =
            "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden from dbo_UserDevice where DeviceId = @DeviceId AND UserId = @UserId "
        query.parameterList = parameters
        val reader = _connector.executeReader(query)
        var entity: UserDevice? = null
        while (reader.nextResult()) {
            entity = createEntity(reader)
        }
        reader.close()
        return entity
    }

    /**
     * Runs the same query as getDeviceById but takes a non-null userId.
     */
    fun getDeviceByIdAndUser(deviceId: String?, userId: Int): UserDevice? {
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@DeviceId", DbType.Text, deviceId))
        parameters.add(createParameter("@UserId", DbType.Integer, userId))
        query.queryTemplate =
            "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden from dbo_UserDevice where DeviceId = @DeviceId AND UserId = @UserId"
        query.parameterList = parameters
        val reader = _connector.executeReader(query)
        var entity: UserDevice? = null
        while (reader.nextResult()) {
            entity = createEntity(reader)
        }
        reader.close()
        return entity
    }

    /**
     * There is no ORDER BY, so the result is whichever row the reader yields last; afterReplCheck
     * only uses it to tell whether the user has any device row.
     */
    fun getLastDevice(userId: Int?): UserDevice? {
        val query = DbExecuteSingleQuery()
        val parameters = ArrayList<DbParameter>()
        parameters.add(createParameter("@UserId", DbType.Integer, userId))
        query.queryTemplate =
            "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden from dbo_UserDevice WHERE UserId = @UserId"
        query.parameterList = parameters

        val reader = _connector.executeReader(query)
        var entity: UserDevice? = null
        while (reader.nextResult()) {
            entity = createEntity(reader)
        }
        reader.close()
        return entity
    }

    /**
     * Queries SQLite's schema table; any returned row means dbo_UserDevice exists.
     */
    fun isUDTableExists(): Boolean {
        val query = DbExecuteSingleQuery()
        query.queryTemplate = "SELECT name FROM sqlite_master WHERE type='table' AND name=\"dbo_UserDevice\""
        val reader = _connector.executeReader(query)
        var tableExists = false
        while (reader.nextResult()) {
            tableExists = true
        }
        reader.close()
        return tableExists
    }


    /**
     * Columns are located by name, so the column order of the select does not matter as long as
     * all nine names are present.
     */
    private fun createEntity(reader: IDataReader): UserDevice {

        val userDeviceIdIndex = reader.getOrdinal("UserDeviceId")
        val userIdIndex = reader.getOrdinal("UserId")
        val deviceIdIndex = reader.getOrdinal("DeviceId")
        val prodNameIndex = reader.getOrdinal("ProdName")
        val modelNameIndex = reader.getOrdinal("ModelName")
        val activeIndex = reader.getOrdinal("Active")
        val replDateIndex = reader.getOrdinal("ReplDate")
        val lastReplDateIndex = reader.getOrdinal("LastReplDate")
        val isHiddenIndex = reader.getOrdinal("IsHidden")

        val userDeviceId = reader.getInt32(userDeviceIdIndex)
        val userId = reader.getInt32(userIdIndex)
        val deviceId = reader.getString(deviceIdIndex)
        val prodName = reader.getString(prodNameIndex)
        val modelName = reader.getString(modelNameIndex)
        val active = reader.getString(activeIndex)
        val replDate = reader.getString(replDateIndex)
        val lastReplDate = reader.getString(lastReplDateIndex)
        val isHidden = reader.getInt32(isHiddenIndex)

        return UserDevice(
            userDeviceId,
            userId,
            deviceId,
            prodName,
            modelName,
            active,
            replDate,
            lastReplDate,
            isHidden
        )
    }

    /**
     * The caller supplies the id, normally from getNewId, and it is also written back onto item.
     * On any exception the transaction is rolled back and the exception rethrown, so the state
     * becomes Unchanged only after a successful commit.
     */
    fun insertEntity(item: UserDevice, id: Int): UserDevice {
        try {
            _connector.beginTransaction("AIREMARKSRepository/insertEntity")
            val query = DbExecuteSingleQuery()
            query.queryTemplate = InsertQuery
            query.parameterList = createParams(item, id)
            _connector.executeNonQuery(query)
            item.userDeviceId = id

            _connector.commitTransaction()

            item.state = EntityState.Unchanged
        } catch (ex: Exception) {
            ex.printStackTrace()
            _connector.rollbackTransaction()
            throw ex
        }

        return item
    }

    /**
     * Returns the highest UserDeviceId plus one, so a highest id of 7 gives 8.
     */
    fun getNewId(): Int {
        var newId = 1
        val query = DbExecuteSingleQuery()
        query.queryTemplate = SelectMaxId
        val reader = _connector.executeReader(query)

        if (reader.nextResult()) {
            newId = reader.getInt32(0)
        }

        reader.close()

        return ++newId
    }

    /**
     * Only LastReplDate changes; ReplDate keeps the value written at insert, and that is what
     * isAppActiveByReplDate measures from. Rows of other users on the same device are left alone,
     * and a failure rolls back and rethrows.
     */
    fun updateLastReplDate(deviceId: String?, userId: Int?, encodedDate: String?) {
        try {
            _connector.beginTransaction("UserDeviceRepository/updateLastReplDate")
            val query = DbExecuteSingleQuery()
            query.queryTemplate = UpdateLastReplDateQuery
            val list = ArrayList<DbParameter>()
            list.add(createParameter("@LastReplDate", DbType.Text, encodedDate))
            list.add(createParameter("@DeviceId", DbType.Text, deviceId))
            list.add(createParameter("@UserId", DbType.Integer, userId))
            query.parameterList = list
            _connector.executeNonQuery(query)
            _connector.commitTransaction()
        } catch (ex: Exception) {
            ex.printStackTrace()
            _connector.rollbackTransaction()
            throw ex
        }
    }

    /**
     * The ANDROID_ID is the encryption key, and the !! throws if it is null. A missing user gives
     * userId -1. The active flag is "Tak" only when the user has no device row yet, and "Nie"
     * otherwise.
     */
    fun afterReplCheck(context: Context) {
        if (isUDTableExists()) {
            val deviceId =
                Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            val modelName = Build.MODEL
            val prodName = Build.MANUFACTURER
            val lastReplDate = Date()
            val encodedDate = XORCipher.encryptDate(lastReplDate, deviceId!!)
            val activeString = "Nie"
            val encodedActiveString = XORCipher.encryptString(activeString, deviceId)
            val userId = User.findFirst()?.userId ?: -1
            var active = encodedActiveString
            // Pierwsze urządzenie użytkownika jest od razu aktywne
            if (getLastDevice(userId) == null) {
                active = XORCipher.encryptString("Tak", deviceId)
            }
            val device = getDeviceById(deviceId, userId)
            val id = getNewId()
            if (device == null) {
                // A new row gets ReplDate and LastReplDate set to the same encrypted time and
                // IsHidden set to 0.
                val newDevice = UserDevice(
                    id,
                    userId,
                    deviceId,
                    prodName,
                    modelName,
                    active,
                    encodedDate,
                    encodedDate,
                    0
                )
                insertEntity(newDevice, id)
            } else {
                // Active is not touched on this path, so a device first stored with "Nie" keeps
                // that value.
                updateLastReplDate(deviceId, userId, encodedDate)
            }
        }
    }

    /**
     * A device with no row for this user counts as activated, so the app is usable before
     * afterReplCheck has stored anything. Otherwise Active is decrypted with the ANDROID_ID and
     * must equal "Tak" exactly; the !! is reached only after a row was found.
     */
    fun isAppActivated(context: Context): Boolean {
        val deviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val userId = User.findFirst()?.userId ?: -1
        val userDevice = getDeviceById(deviceId, userId)
        if (userDevice == null) {
            return true
        }
        val isActive = userDevice.active
        val decodeTextTrue = "Tak"
        return XORCipher.decryptData(isActive, deviceId!!) == decodeTextTrue
    }

    /**
     * Returns a day count rather than a flag: the whole days between now and the decrypted
     * ReplDate, which holds the first registration time because updateLastReplDate never changes
     * it.
     */
    fun isAppActiveByReplDate(context: Context): Long {
        val deviceId =
            Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        val userId = User.findFirst()?.userId ?: -1
        val userDevice = getDeviceById(deviceId, userId)
        val encodedTimestamp = userDevice?.replDate
        return isMoreThanThreeDaysOld(XORCipher.decryptData(encodedTimestamp, deviceId!!))
    }

    // Zwraca liczbę dni od podanej daty
    private fun isMoreThanThreeDaysOld(dateString: String): Long {
        // The decrypted text must match this pattern, and a ParseException gives 0. abs makes a
        // future time count the same as a past one, and toDays truncates, so 2 days and 23 hours
        // gives 2.
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        return try {
            val date = format.parse(dateString)
            val currentDate = Date().time
            val diff = kotlin.math.abs(currentDate - (date?.time ?: 0L))
            TimeUnit.MILLISECONDS.toDays(diff)
        } catch (e: ParseException) {
            0
        }

    }

    fun updateUserIdIfNeeded(context: Context, userId: Int) {
        val deviceId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
        getDeviceByIdAndUser(deviceId, userId)
    }

    companion object {
        private const val SelectMaxId:String = "SELECT Max(UserDeviceId) FROM dbo_UserDevice"
        /**
         * The parameter names must match those built by createParams.
         */
        private const val InsertQuery: String = "insert into dbo_UserDevice( UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden) values( @UserDeviceId, @UserId, @DeviceId, @ProdName, @ModelName, @Active, @ReplDate, @LastReplDate, @IsHidden)"
        /**
         * Matches on both DeviceId and UserId, so a device used by several users keeps a separate
         * row for each user.
         */
        private const val UpdateLastReplDateQuery: String ="UPDATE dbo_UserDevice SET LastReplDate = @LastReplDate WHERE DeviceId = @DeviceId AND UserId = @UserId"
        private const val Select: String = "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden from dbo_UserDevice where DeviceId = @DeviceId AND UserId = @UserId "
        private const val SelectWithUserId:String = "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden from dbo_UserDevice where DeviceId = @DeviceId AND UserId = @UserId"
        private const val SelectAll: String = "select UserDeviceId, UserId, DeviceId, ProdName, ModelName, Active, ReplDate, LastReplDate, IsHidden from dbo_UserDevice WHERE UserId = @UserId"
    }
}
