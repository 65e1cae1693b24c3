/*
 * Returns the sale unit of each product-warehouse row, or of one row when an id is given. Each row
 * has a fixed conversion rate of 1.0 and a divisibility text from WaproDictionary. The constructor
 * stores the entity data, sets the SQL and binds parameters through createParameterList. That
 * method reads values from the ProductWarehouse entity. Exceptions are printed.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.entity.EntityType

class ProductUnitSaleQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    private val _entityData: EntityData?

    init {
        _entityData = entityData
        prepareQuery()
    }

    private fun prepareQuery() {
        // Divisible 0 yields NoButtonText, and any other value yields YesButtonText. Both texts
        // are placed inside single quotes in the SQL.
        val query = "select pw.ProductUniqueId, u.UnitId as UnitId, 1.0 as ConversionRate, u.Name as UnitName, case when u.Divisible = 0 then '" +
                WaproDictionary.NoButtonText + "' else '" + WaproDictionary.YesButtonText + "' end as DivisibleText from dbo_ProductWarehouse pw, dbo_Unit u " +
                "where u.UnitId = pw.saleUnitId and pw.ProductUniqueId = coalesce( @ProductUniqueId, pw.ProductUniqueId ) "

        setQueryTemplate(query)

        try {
            val parameterList = ArrayList<QueryParameter>()
            parameterList.add(QueryParameter("ProductUniqueId", null, DbType.Integer))
            // TradeOperation starts at 1 and keeps that value unless the entity data supplies its
            // own.
            parameterList.add(QueryParameter("TradeOperation", 1, DbType.Integer))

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

            val filterProductWarehouseEntity = Entity(EntityType.ProductWarehouse.value)

            for (queryParameter in parameters) {
                val parameter = DbParameterSingleValue("@" + queryParameter.name,
                        queryParameter.type, queryParameter.value)

                if (entityData != null && entityData.isEntityValueFromDataCollection(queryParameter.name, filterProductWarehouseEntity)) {
                    parameter.value = entityData.getValue(filterProductWarehouseEntity, queryParameter.name)
                }

                list.add(parameter)
            }

            return list
        }
    }
}
