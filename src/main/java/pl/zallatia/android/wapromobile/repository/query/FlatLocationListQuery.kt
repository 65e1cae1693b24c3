/*
 * Lists flat locations, optionally limited to one exact name. The constructor stores the entity
 * data and sets the SQL. It then binds @Name through createParameterList, which reads it from the
 * FlatLocation entity. Failures are passed to ExceptionHandler.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import pl.zallatia.android.wapromobile.entity.EntityType

class FlatLocationListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {
    private val _entityData: EntityData?

    init {
        _entityData = entityData
        prepareQuery()
    }

    private fun prepareQuery() {
        // Name2 drops leading spaces, so "  A1" becomes "A1". A null @Name makes the OR true for
        // every row, so without a name all locations are returned.
        val template = "SELECT FlatLocationId, WarehouseId, Name, LTRIM(Name) AS Name2, Description, Number FROM dbo_FlatLocation WHERE (Name = @Name OR @Name IS NULL)"
        setQueryTemplate(template)

        try {
            val parameterList = ArrayList<QueryParameter>()
            parameterList.add(QueryParameter("Name", null, DbType.Text))

            // If createParameterList throws, no parameter is added, yet the template stays set.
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

            val filterLocationEntity = Entity(EntityType.FlatLocation.value)

            for (queryParameter in parameters) {
                val parameter = DbParameterSingleValue("@" + queryParameter.name,
                        queryParameter.type, queryParameter.value)

                if (entityData != null && entityData.isEntityValueFromDataCollection(queryParameter.name, filterLocationEntity)) {
                    parameter.value = entityData.getValue(filterLocationEntity, queryParameter.name)
                }

                list.add(parameter)
            }

            return list
        }
    }
}
