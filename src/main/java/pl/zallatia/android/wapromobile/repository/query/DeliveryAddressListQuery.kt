/*
 * Selects the delivery addresses of one customer, optionally narrowed to a single address. The
 * constructor stores the entity data and sets the SQL. It then binds @CustomerId and
 * @DeliveryAddressId through createParameterList, which takes each value from the DeliveryAddress
 * entity when the data holds it.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.entity.EntityType

class DeliveryAddressListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    private val _entityData: EntityData?

    init {
        _entityData = entityData
        prepareQuery()
    }

    private fun prepareQuery() {
        val query = StringBuilder()
        // Name joins country, city and street with ", " and appends the locum number after a space
        // only when it is not null. For example, "PL, Lodz, Main" with LocumNumber 5 gives "PL,
        // Lodz, Main 5". A null country, city or street makes the whole Name null under SQLite's
        // || operator.
        query.append("select DeliveryAddressId, CountryCode || ', ' || City || ', ' || Street")
        query.append(" || case when LocumNumber is not null then ' ' || LocumNumber else '' end as Name,")
        query.append(" CustomerId, case when IsDefault = 1 then '(domyślny)' else null end as IsDefault,")
        query.append(" FirstName, LastName, FirstName || ' ' || LastName as FullName, FirmName, PhoneNo,")
        query.append(" Street, LocumNumber, PostalCode, City, CountryCode, Email, Remarks, RODOanonimized")
        query.append(" from dbo_DeliveryAddress")
        query.append(" where CustomerId = coalesce(")
        // A null customer id becomes -1. A null address id compares the column with itself, so
        // that filter then keeps every row whose DeliveryAddressId is not null.
        query.append(" @CustomerId, -1 ) and DeliveryAddressId = coalesce(")
        query.append(" @DeliveryAddressId, DeliveryAddressId ) order by coalesce( IsDefault, 0 ) desc")

        setQueryTemplate(query.toString())

        try {
            val parameterList = ArrayList<QueryParameter>()
            parameterList.add(QueryParameter("CustomerId", null, DbType.Integer))
            parameterList.add(QueryParameter("DeliveryAddressId", null, DbType.Integer))

            // If building the parameters throws, the stack trace is printed and none are added, so
            // the template stays set without bindings.
            addParameterListWithValue(createParameterList(parameterList, _entityData))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun createParameterList(parameters: List<QueryParameter>, entityData: EntityData?): List<DbParameterSingleValue> {
            val list = ArrayList<DbParameterSingleValue>()

            val deliveryAddressEntity = Entity(EntityType.DeliveryAddress.value)

            for (queryParameter in parameters) {
                val parameter = DbParameterSingleValue("@" + queryParameter.name,
                        queryParameter.type, queryParameter.value)

                if (entityData != null && entityData.isEntityValueFromDataCollection(queryParameter.name, deliveryAddressEntity)) {
                    parameter.value = entityData.getValue(deliveryAddressEntity, queryParameter.name)
                }

                list.add(parameter)
            }

            return list
        }
    }
}
