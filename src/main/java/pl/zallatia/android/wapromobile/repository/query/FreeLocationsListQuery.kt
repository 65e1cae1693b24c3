/*
 * Finds locations whose unit rows fit a given product and unit. The constructor stores the entity
 * data and sets the SQL. It then binds @ProductId and @UnitId through createParameterList, which
 * looks the values up under the SignatureAssignment entity. Failures go to ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.entity.EntityType

class FreeLocationsListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    private val _entityData: EntityData?

    init {
        _entityData = entityData
        prepareQuery()
    }

    private fun prepareQuery() {
        // A location unit with a null ProductId fits any product. The inner join repeats a
        // location once for each matching unit row. A null @UnitId returns nothing, because = NULL
        // is never true.
        val template = "SELECT l.LocationId, l.Name FROM dbo_Location l INNER JOIN dbo_LocationUnit lu ON lu.LocationId = l.LocationId WHERE (lu.ProductId IS NULL OR lu.ProductId = @ProductId) AND lu.UnitId = @UnitId"
        setQueryTemplate(template)

        try {
            val parameterList = ArrayList<QueryParameter>()
            parameterList.add(QueryParameter("ProductId", null, DbType.Integer))
            parameterList.add(QueryParameter("UnitId", null, DbType.Integer))

            // An exception here leaves the template set with no parameters bound.
            addParameterListWithValue(createParameterList(parameterList, _entityData))
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
    }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun createParameterList(parameters: List<QueryParameter>, entityData: EntityData?): List<DbParameterSingleValue> {
            val list = ArrayList<DbParameterSingleValue>()

            val selectLocationEntity = Entity(EntityType.SignatureAssignment.value)

            for (queryParameter in parameters) {
                val parameter = DbParameterSingleValue("@" + queryParameter.name,
                        queryParameter.type, queryParameter.value)

                if (entityData != null && entityData.isEntityValueFromDataCollection(queryParameter.name, selectLocationEntity)) {
                    parameter.value = entityData.getValue(selectLocationEntity, queryParameter.name)
                }

                list.add(parameter)
            }

            return list
        }
    }
}
