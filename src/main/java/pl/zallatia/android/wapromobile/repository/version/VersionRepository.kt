/*
 * Reads the newest stored version name from the local SQLite database through the connector of the
 * configured database. getVersionName first asks sqlite_master whether the dbo_Version table
 * exists, and only then selects from it. It returns an empty string when the table is missing or
 * holds no name.
 */
package pl.zallatia.android.wapromobile.repository.version

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.IDbConnector

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class VersionRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {
    /**
     * Resolved once, when the repository is built, from the database named in Configuration.
     */
    private val _connector: IDbConnector =
        DataBaseManager
            .getInstance(Application.instance.application.applicationContext)
            .getDbManager(Configuration.getDatabaseName())
            .dbConnector

    fun getVersionName(): String {
        var versionName = ""
        val select = DbExecuteSingleQuery()
        val existCheck = DbExecuteSingleQuery()

        select.queryTemplate = SelectQuery
        existCheck.queryTemplate = ExistsQuery

        var dataReader: IDataReader = _connector.executeReader(existCheck)

        var result: Int = 0

        // The existence query yields one row with 1 or no row at all, so result stays 0 when the
        // table is absent.
        while (dataReader.nextResult()) {
            result = dataReader.getInt32(0)
        }
        dataReader.close()

        // Runs the select only when the table exists, because selecting from a missing table would
        // fail.
        if (result == 1) {
            dataReader = _connector.executeReader(select)
            while (dataReader.nextResult()) {
                // MAX makes this a single-row aggregate, and SQLite takes the bare VersionName
                // from the row holding the highest VersionId. An empty table gives one row with
                // NULL, which becomes "".
                versionName =
                    dataReader.getString(dataReader.getOrdinal("VersionName")) ?: ""
            }
            dataReader.close()
        }

        return versionName
    }

    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        return null
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        const val SelectQuery = "SELECT MAX (VersionId), VersionName FROM dbo_Version"
        const val ExistsQuery =
            "SELECT 1 FROM sqlite_master WHERE type='table' AND name='dbo_Version'"
    }
}
