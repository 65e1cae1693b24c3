/*
 * Lists customers flagged IsVatGroup, ordered by name, leaving out one customer. After setting the
 * SQL, the constructor takes CustomerId from the Customer entity data and binds it as
 * @ExcludeCustomerId.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.entity.EntityType

class CustomerVatGroupListQuery @Throws(LibraryException::class) constructor(entityData: EntityData?) : DbExecuteSingleQuery() {
    init {
        prepareQuery(entityData)
    }

    @Throws(LibraryException::class)
    private fun prepareQuery(entityData: EntityData?) {
        val sb = StringBuilder()
        sb.append("SELECT CustomerId, Name ")
        sb.append("FROM dbo_Customer ")
        sb.append("WHERE IsVatGroup = 1 ")
        // A null parameter becomes -1. With no id, nothing is excluded unless a customer has id
        // -1.
        sb.append("AND CustomerId != coalesce(@ExcludeCustomerId, -1) ")
        sb.append("ORDER BY Name")

        setQueryTemplate(sb.toString())

        // The value stays null when the entity data is null or carries no CustomerId for the
        // Customer entity.
        val excludeCustomerId: Any? = entityData?.let { data ->
            val customerEntity = Entity(EntityType.Customer.value)
            if (data.isEntityValueFromDataCollection("CustomerId", customerEntity)) {
                data.getValue(customerEntity, "CustomerId")
            } else {
                null
            }
        }

        val parameter = DbParameterSingleValue("@ExcludeCustomerId", DbType.Integer, excludeCustomerId)
        addParameterListWithValue(listOf(parameter))
    }
}
