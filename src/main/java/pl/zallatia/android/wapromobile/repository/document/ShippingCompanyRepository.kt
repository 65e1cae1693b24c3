/*
 * Loads a single shipping company row as a ShippingCompany entity from the configured local
 * database, while modify does nothing and returns null. The connector is fetched once at
 * construction and reused by every find call. find hands SelectQuery, the requested identity and
 * an empty parameter list to the base class's bindParameters, runs the text it returns, and maps
 * the first row through createEntity.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.document.ShippingCompany
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class ShippingCompanyRepository(
    identity: RepositoryIdentity
) : BaseDbEntityRepository<EntityElement>(identity) {
    private val _connector: IDbConnector

    init {
        val dbManager =
            DataBaseManager.getInstance(Application.instance.application.applicationContext)
                .getDbManager(Configuration.databaseName)

        _connector = dbManager.dbConnector
    }

    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        val query = DbExecuteSingleQuery()
        val parameters: MutableList<DbParameter> = java.util.ArrayList()

        // SelectQuery has no WHERE clause of its own; whatever text bindParameters returns is what
        // runs, together with any parameters it added to the list.
        query.queryTemplate = bindParameters(SelectQuery, entityIdentity, parameters)
        query.parameterList = parameters

        val reader = _connector.executeReader(query)

        // Only the first row is used; any further rows are ignored, and an empty result gives
        // null.
        val entity = if (reader.nextResult()) createEntity(reader) else null

        reader.close()

        return entity
    }

    private fun createEntity(reader: IDataReader): ShippingCompany {
        val shippingCompanyIdIndex = reader.getOrdinal("ShippingCompanyId")
        val nameIndex = reader.getOrdinal("Name")
        val urlTrackingIndex = reader.getOrdinal("UrlTracking")

        val shippingCompanyId = reader.getInt32(shippingCompanyIdIndex)
        val name = reader.getString(nameIndex)
        val urlTracking = reader.getString(urlTrackingIndex)

        // The entity is marked Unchanged right after construction, so it reads as matching what is
        // stored.
        return ShippingCompany(shippingCompanyId, name, urlTracking).apply {
            state = EntityState.Unchanged
        }
    }

    override fun modify(item: EntityElement): EntityElement? {
        return null
    }

    companion object {
        private const val SelectQuery = "SELECT " +
                "ShippingCompanyId, " +
                "Name, " +
                "UrlTracking " +
                "FROM dbo_ShippingCompany"
    }
}
