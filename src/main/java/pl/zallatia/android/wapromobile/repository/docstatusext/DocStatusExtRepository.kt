/*
 * Resolves a DocStatusExt id from its name with one parameterized query against the application's
 * configured database. The connector is obtained once, when the repository is built. The entity
 * operations find and modify always return null, so this class is only useful for the name lookup.
 */
package pl.zallatia.android.wapromobile.repository.docstatusext

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector

import java.util.ArrayList

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class DocStatusExtRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
        .getDbManager(Configuration.databaseName).dbConnector

    @Throws(LibraryException::class)
    fun getIdByName(name: String): Int? {
        val parameterList = ArrayList<DbParameter>()
        // The name is passed as a Text parameter bound to @Name in GetIdByNameQuery, not spliced
        // into the SQL.
        parameterList.add(createParameter("@Name", DbType.Text, name))

        val query = DbExecuteSingleQuery()
        query.setParameterList(parameterList)
        query.setQueryTemplate(GetIdByNameQuery)

        val reader = _connector.executeReader(query)
        // Only the first row's first column is read. No match gives null. If several rows share
        // the name, the first one the database returns wins.
        val result = if (reader.read()) {
            reader.getInt32(0)
        } else {
            null
        }
        reader.close()
        return result
    }

    override fun find(entityIdentity: EntityIdentity): EntityElement? = null

    override fun modify(item: EntityElement): EntityElement? = null

    companion object {
        const val GetIdByNameQuery = "select DocStatusExtId from dbo_DocStatusExt where Name = @Name"
    }
}
