/*
 * Reads DeliveryForm records from dbo_DeliveryForm through the application's configured database
 * connector. find lets bindParameters turn the entity identity into the final SQL and a parameter
 * list. It runs that SQL and maps the first row to a DeliveryForm marked Unchanged. modify does
 * nothing and returns null.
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

import java.util.ArrayList

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.document.DeliveryForm
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository

class DeliveryFormRepository(identity: RepositoryIdentity) : BaseDbEntityRepository<EntityElement>(identity) {
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
        .getDbManager(Configuration.databaseName).dbConnector

    override fun find(entityIdentity: EntityIdentity): EntityElement? {
        val query = DbExecuteSingleQuery()
        val parameterList = ArrayList<DbParameter>()
        // bindParameters fills parameterList while producing the SQL, so the template and the list
        // must both come from this one call.
        val sql = bindParameters(SelectQuery, entityIdentity, parameterList)
        query.setQueryTemplate(sql)
        query.setParameterList(parameterList)

        val reader = _connector.executeReader(query)
        // Only the first row is mapped. An empty result returns null rather than throwing.
        val result = if (reader.read()) createEntity(reader) else null
        reader.close()
        return result
    }

    override fun modify(item: EntityElement): EntityElement? = null

    private fun createEntity(reader: IDataReader): DeliveryForm {
        // Ordinals are looked up by column name, so the constructor arguments do not depend on the
        // column order in SelectQuery.
        val idOrdinal = reader.getOrdinal("DeliveryFormId")
        val companyIdOrdinal = reader.getOrdinal("CompanyId")
        val nameOrdinal = reader.getOrdinal("Name")

        val deliveryForm = DeliveryForm(
            reader.getInt32(idOrdinal),
            reader.getInt32(companyIdOrdinal),
            reader.getString(nameOrdinal)
        )
        // Marked Unchanged because the object mirrors the stored row as read.
        deliveryForm.state = EntityState.Unchanged
        return deliveryForm
    }

    companion object {
        private const val SelectQuery = "select DeliveryFormId, CompanyId, Name from dbo_DeliveryForm"
    }
}
