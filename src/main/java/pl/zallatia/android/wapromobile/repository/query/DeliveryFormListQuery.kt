/*
 * Sets a fixed query with no parameters, during construction, that lists every dbo_DeliveryForm
 * row with its id, company id and name.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery

class DeliveryFormListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    private val _entityData: EntityData?

    init {
        _entityData = entityData
        prepareQuery()
    }

    private fun prepareQuery() {
        setQueryTemplate("select DeliveryFormId, CompanyId, Name from dbo_DeliveryForm")

    }
}
