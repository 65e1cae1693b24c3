/*
 * Builds, at construction, one SQL query that lists history documents of Type 1 that have a named
 * customer, optionally narrowed to one customer or to documents containing one product. The
 * constructor calls prepareQuery, which sets the SQL template and then binds CustomerId and
 * ProductUniqueId through createParameterList. Each parameter defaults to null, which switches its
 * filter off, unless the supplied EntityData holds a value for it, so the object is ready to
 * execute once constructed.
 */
package pl.zallatia.android.wapromobile.repository.document.historyDoc

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.repository.query.QueryParameter

class HistoryDocumentListQuery(private val entityData: EntityData?) : DbExecuteSingleQuery() {

    /**
     * Labels returned in the TypeDescription column; they are concatenated into the SQL between
     * single quotes, so they must not contain a quote themselves.
     */
    private val docTypeFaktura: String = "Faktura"
    private val docTypeParagon: String = "Paragon"

    init {
        prepareQuery()
    }

    private fun prepareQuery() {
        // Each optional filter has the form (@X IS NULL OR ...), so a null parameter lets every
        // row through. Although the customer join is LEFT, the WHERE clause drops rows whose
        // customer is missing or has an empty name. DocumentType values are written into the SQL
        // as numbers, and HistoryDocId and the issue date appear twice, also under the aliases
        // DocumentId and CreateDate.
        val sqlQuery = "SELECT H.HistoryDocId, H.HistoryDocId as DocumentId, H.CustomerId, H.Type, H.Status, H.Number, " +
                "DATE(H.IssueDate) as IssueDate, DATE(H.IssueDate) as CreateDate, " +
                "coalesce(C.Name, '') as Name, H.WorthNet, H.WorthGross, '' as StatusOpis, " +
                "case H.Type when " + DocumentType.Faktura.value + " then '" + docTypeFaktura + "' " +
                " when " + DocumentType.Paragon.value + " then '" + docTypeParagon + "' else '' " +
                "end as TypeDescription, " +
                "null as Color " +
                "FROM dbo_HistoryDoc H " +
                "LEFT JOIN dbo_Customer C ON H.CustomerId = C.CustomerId " +
                "WHERE H.Type = 1 AND (C.Name IS NOT NULL AND C.Name != '') " +
                "AND (@CustomerId IS NULL OR H.CustomerId = @CustomerId) " +
                "AND (@ProductUniqueId IS NULL OR EXISTS (SELECT 1 FROM dbo_WarehouseDocDetail WD " +
                "WHERE WD.TradeDocumentId = H.HistoryDocId AND WD.ProductUniqueId = @ProductUniqueId))"

        this.setQueryTemplate(sqlQuery)

        // A failure while building parameters is passed to ExceptionHandler instead of escaping
        // the constructor, and the template stays set.
        try {
            val parameters = mutableListOf<QueryParameter>()
            parameters.add(QueryParameter("CustomerId", null, DbType.Integer))
            parameters.add(QueryParameter("ProductUniqueId", null, DbType.Integer))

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
