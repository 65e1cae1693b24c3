/*
 * Lists the storage locations of a product, each with its unit, a shortened path and a full path,
 * as a parameterized SQL query built at construction. The init block stores the entity data and
 * only then calls prepareQuery. prepareQuery reads that data to fill the single @ProductId
 * parameter through the companion's createParameterList.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue

class SignedLocationsListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {

    private val _entityData: EntityData?

    private fun prepareQuery() {
        // Name to ścieżka lokalizacji skracana z przodu ('...'), aby miała mniej niż 50 znaków; FullName to pełna ścieżka
        setQueryTemplate(
                "SELECT DISTINCT  CASE WHEN Length( l5.name || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) < 50" + " THEN l5.name || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')" + " WHEN Length('...' || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) < 50" + " THEN IFNULL('...' || '/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')" + " WHEN Length('...' || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) < 50" + " THEN IFNULL('...' || '/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')" + " WHEN Length('...' || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '')) < 50" + " THEN IFNULL('...' || '/' || l2.name, '') || IFNULL('/' || l.name, '')" + " END AS Name, " + " u.Name as Unit, " + " lu.LocationUnitId as LocationUnitId, " + " IFNULL('/' || l5.name, '') || IFNULL('/' || l4.name, '') || IFNULL('/' || l3.name, '') || IFNULL('/' || l2.name, '') || IFNULL('/' || l.name, '') as FullName" + " FROM dbo_LocationTree lt" + " INNER JOIN dbo_LocationUnit lu ON lt.LocationId = lu.LocationId" + " INNER JOIN dbo_Location l ON l.LocationId = lt.LocationId" + " LEFT JOIN dbo_LocationTree lt2 ON lt2.LocationId = lt.ParentLocationId" + " LEFT JOIN dbo_Location l2 ON l2.locationId = lt2.LocationId" + " LEFT JOIN dbo_LocationTree lt3 ON lt3.LocationId = lt2.ParentLocationId" + " LEFT JOIN dbo_Location l3 ON l3.locationId = lt3.LocationId" + " LEFT JOIN dbo_LocationTree lt4 ON lt4.LocationId = lt3.ParentLocationId" + " LEFT JOIN dbo_Location l4 ON l4.locationId = lt4.LocationId" + " LEFT JOIN dbo_LocationTree lt5 ON lt5.LocationId = lt4.ParentLocationId" + " LEFT JOIN dbo_Location l5 ON l5.locationId = lt5.LocationId" + " LEFT JOIN dbo_Unit u ON u.UnitId = lu.UnitId" + " WHERE lu.ProductId = @ProductId ")

        // On failure the exception goes to ExceptionHandler and no parameters are added.
        try {
            val parameterList = ArrayList<QueryParameter>()
            parameterList.add(QueryParameter("ProductId", null, DbType.Integer))
            addParameterListWithValue(
                    createParameterList(parameterList, this._entityData))
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }

    }

    companion object {

        @JvmStatic
        @Throws(Exception::class)
        fun createParameterList(parameters: MutableList<QueryParameter>,
                                entityData: EntityData?): List<DbParameterSingleValue> {
            val parameterValues = ArrayList<DbParameterSingleValue>()
            for (parameter in parameters) {
                val parameterName = parameter.name
                var parameterValue: Any? = parameter.value
                if (entityData != null) {
                    // Every parameter takes entityData.firstDataValue, whatever its name. With
                    // null entity data, @ProductId stays null and, because it is compared with =,
                    // matches no rows.
                    parameterValue = entityData.firstDataValue
                }

                val parameterRecord = DbParameterSingleValue(
                        "@" + parameterName, parameter.type, parameterValue)
                parameterValues.add(parameterRecord)
            }

            return parameterValues
        }
    }

    init {
        // Must be assigned before prepareQuery runs, because prepareQuery reads this field to
        // build the parameter.
        this._entityData = entityData
        prepareQuery()
    }

}
