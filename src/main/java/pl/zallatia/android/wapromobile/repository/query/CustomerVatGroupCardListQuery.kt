/*
 * Lists the VAT group assignments of one customer, newest DateFrom first. The constructor sets the
 * SQLite text first. It then reads CustomerId from the entity data under the CustomerVatGroup
 * entity and binds it as @CustomerId.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.entity.EntityType

class CustomerVatGroupCardListQuery @Throws(LibraryException::class) constructor(entityData: EntityData?) : DbExecuteSingleQuery() {

    init {
        prepareQuery(entityData)
    }

    @Throws(LibraryException::class)
    private fun prepareQuery(entityData: EntityData?) {
        val sb = StringBuilder()
        sb.append("SELECT cvg.CustomerGroupAssignmentId, ")
        // The left join leaves c.Name null when no customer row matches. The group id is then
        // shown as text instead, so group 42 yields "42".
        sb.append("COALESCE(c.Name, CAST(cvg.CustomerGroupId AS TEXT)) AS GroupName, ")
        sb.append("strftime('%Y-%m-%d', cvg.DateFrom) AS DateFrom, ")
        sb.append("strftime('%Y-%m-%d', cvg.DateTo) AS DateTo, ")
        // Only Role 1 gives the first label. Any other value, null included, gives the second.
        sb.append("CASE WHEN cvg.Role = 1 THEN 'Tak' ELSE 'Nie' END AS Role ")
        sb.append("FROM dbo_CustomerVatGroup cvg ")
        sb.append("LEFT JOIN dbo_Customer c ON c.CustomerId = cvg.CustomerGroupId ")
        // A null id turns into -1, so without a customer id only rows stored with CustomerId -1
        // can match.
        sb.append("WHERE cvg.CustomerId = COALESCE(@CustomerId, -1) ")
        sb.append("ORDER BY cvg.DateFrom DESC")

        setQueryTemplate(sb.toString())

        // The value stays null when the entity data is null or holds no CustomerId for this
        // entity.
        val customerId: Any? = entityData?.let { data ->
            val customerEntity = Entity(EntityType.CustomerVatGroup.value)
            if (data.isEntityValueFromDataCollection("CustomerId", customerEntity)) {
                data.getValue(customerEntity, "CustomerId")
            } else {
                null
            }
        }

        val parameter = DbParameterSingleValue("@CustomerId", DbType.Integer, customerId)
        addParameterListWithValue(listOf(parameter))
    }
}
