/*
 * Builds, at construction, one SQL query that lists warehouse document detail lines with their
 * unit name, optionally limited to the lines of one trade document. prepareQuery sets the template
 * and then binds TradeDocumentId through createParameterList. The value is taken from the supplied
 * EntityData when it is present there; otherwise it stays null, and every line is returned.
 */
package pl.zallatia.android.wapromobile.repository.document.historyDoc

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.query.QueryParameter

class WarehouseDocDetailListQuery(private val entityData: EntityData?) : DbExecuteSingleQuery() {

    init {
        prepareQuery()
    }

    private fun prepareQuery() {
        // The LEFT JOIN keeps lines without a unit, and coalesce gives them an empty UnitName.
        // Number is the detail id cast to text, and the query itself fills the constant columns
        // StatusOpis with an empty string, Color with 0 and NumberColor with null.
        val sqlQuery = "SELECT WD.WarehouseDocDetailId, WD.WarehouseDocDetailId as DocumentId, " +
                "WD.TradeDocumentId, WD.ProductUniqueId, WD.Quantity, WD.NetPrice, WD.GrossPrice, " +
                "WD.WorthNet, WD.WorthGross, WD.TaxCode, WD.Discount, " +
                "DATE(WD.IssueDate) as IssueDate, DATE(WD.IssueDate) as CreateDate, " +
                "cast(WD.WarehouseDocDetailId as text) as Number, '' as StatusOpis, " +
                "0 as Color, null as NumberColor, " +
                "coalesce(U.Name, '') as UnitName " +
                "FROM dbo_WarehouseDocDetail WD " +
                "LEFT JOIN dbo_Unit U ON WD.UnitId = U.UnitId " +
                "WHERE (@TradeDocumentId IS NULL OR WD.TradeDocumentId = @TradeDocumentId)"

        this.setQueryTemplate(sqlQuery)

        // Exceptions from parameter building are handed to ExceptionHandler, so construction
        // completes with the template set.
        try {
            val parameters = mutableListOf<QueryParameter>()
            parameters.add(QueryParameter("TradeDocumentId", null, DbType.Integer))

            addParameterListWithValue(createParameterList(parameters, entityData))

        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
    }

    companion object {
        @JvmStatic
        @Throws(Exception::class)
        fun createParameterList(parameters: List<QueryParameter>, entityData: EntityData?): List<DbParameterSingleValue> {
            val parameterList = mutableListOf<DbParameterSingleValue>()
            val entity = Entity(EntityType.DocumentList.value)

            parameters.forEach { queryParameter ->
                val parameterName = queryParameter.name
                var parameterValue = queryParameter.value
                if (entityData != null && entityData.isEntityValueFromDataCollection(parameterName, entity)) {
                    parameterValue = entityData.getValue(entity, parameterName)
                }

                parameterList.add(DbParameterSingleValue("@$parameterName", queryParameter.type, parameterValue))
            }

            return parameterList
        }
    }

}
