/*
 * Reads every warehouse document detail row linked to one trade document from the configured local
 * database and maps each row to a WarehouseDocDetail. Unlike the other repositories here it has no
 * base class and no identity; it only holds a connector fetched once at construction.
 * loadCollection binds the id to SelectCollectionQuery, walks the reader and hands each row to
 * createEntity. createEntity copies 25 columns into a fresh entity and turns database NULLs into
 * Kotlin nulls for every column except the row's own id.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.document.WarehouseDocDetail

class WarehouseDocDetailRepository {
    /**
     * Shared by every loadCollection call; each call builds its own query and reader.
     */
    private val _connector: IDbConnector

    init {
        val dbManager =
            DataBaseManager.getInstance(Application.instance.application.applicationContext)
                .getDbManager(Configuration.databaseName)

        _connector = dbManager.dbConnector
    }

    /**
     * historyDocId is matched against WD.TradeDocumentId. Rows come back in whatever order the
     * reader gives them, since the query has no ORDER BY, and no match gives an empty list.
     */
    fun loadCollection(historyDocId: Int?): List<WarehouseDocDetail> {
        val query = DbExecuteSingleQuery()
        val parameters: MutableList<DbParameter> = ArrayList()

        // With no base class here, the parameter is built directly as DbParameterSingleValue; its
        // name must match the @HistoryDocId placeholder in SelectCollectionQuery.
        parameters.add(DbParameterSingleValue<Any?>("@HistoryDocId", DbType.Integer, historyDocId))

        query.queryTemplate = SelectCollectionQuery
        query.parameterList = parameters

        val reader = _connector.executeReader(query)
        val entities = ArrayList<WarehouseDocDetail>()

        while (reader.nextResult()) {
            entities.add(createEntity(reader))
        }

        // The reader is closed only after every row has been copied, because createEntity reads
        // from the reader's current row.
        reader.close()

        return entities
    }

    /**
     * All ordinals are looked up by bare column names before any value is read; the WD. prefix in
     * the query does not change the result column names. Integer keys use getInt32, prices,
     * amounts and quantities use getReal, text uses getString, and IssueDate uses getDateTime.
     */
    private fun createEntity(reader: IDataReader): WarehouseDocDetail {
        val warehouseDocDetailIdIndex = reader.getOrdinal("WarehouseDocDetailId")
        val tradeDocumentIdIndex = reader.getOrdinal("TradeDocumentId")
        val warehouseDocumentIdIndex = reader.getOrdinal("WarehouseDocumentId")
        val productUniqueIdIndex = reader.getOrdinal("ProductUniqueId")
        val warehouseIdIndex = reader.getOrdinal("WarehouseId")
        val taxCodeIndex = reader.getOrdinal("TaxCode")
        val taxValueIndex = reader.getOrdinal("TaxValue")
        val netPriceIndex = reader.getOrdinal("NetPrice")
        val grossPriceIndex = reader.getOrdinal("GrossPrice")
        val discountIndex = reader.getOrdinal("Discount")
        val quantityIndex = reader.getOrdinal("Quantity")
        val unitIdIndex = reader.getOrdinal("UnitId")
        val conversionRateIndex = reader.getOrdinal("ConversionRate")
        val worthNetIndex = reader.getOrdinal("WorthNet")
        val worthGrossIndex = reader.getOrdinal("WorthGross")
        val remarksIndex = reader.getOrdinal("Remarks")
        val currencyPriceNetIndex = reader.getOrdinal("CurrencyPriceNet")
        val currencyPriceGrossIndex = reader.getOrdinal("CurrencyPriceGross")
        val currencyWorthNetIndex = reader.getOrdinal("CurrencyWorthNet")
        val currencyWorthGrossIndex = reader.getOrdinal("CurrencyWorthGross")
        val baseQuantityIndex = reader.getOrdinal("BaseQuantity")
        val realisedIndex = reader.getOrdinal("Realised")
        val customerIdIndex = reader.getOrdinal("CustomerId")
        val tradeOperationIdIndex = reader.getOrdinal("TradeOperationId")
        val issueDateIndex = reader.getOrdinal("IssueDate")

        val entity = WarehouseDocDetail()
        // WarehouseDocDetailId is the only column read without an isDBNull check, so every row
        // must carry a value for it.
        entity.warehouseDocDetailId = reader.getInt32(warehouseDocDetailIdIndex)
        // Each nullable column follows the same pattern, where a database NULL becomes null
        // instead of a default such as 0. For example, a row with Discount NULL and Quantity 2.5
        // gives discount null and quantity 2.5, so a missing discount stays distinct from a zero
        // one.
        entity.tradeDocumentId =
            if (reader.isDBNull(tradeDocumentIdIndex)) null else reader.getInt32(tradeDocumentIdIndex)
        entity.warehouseDocumentId =
            if (reader.isDBNull(warehouseDocumentIdIndex)) null else reader.getInt32(
                warehouseDocumentIdIndex
            )
        entity.productUniqueId =
            if (reader.isDBNull(productUniqueIdIndex)) null else reader.getInt32(productUniqueIdIndex)
        entity.warehouseId =
            if (reader.isDBNull(warehouseIdIndex)) null else reader.getInt32(warehouseIdIndex)
        entity.taxCode =
            if (reader.isDBNull(taxCodeIndex)) null else reader.getString(taxCodeIndex)
        entity.taxValue =
            if (reader.isDBNull(taxValueIndex)) null else reader.getReal(taxValueIndex)
        entity.netPrice =
            if (reader.isDBNull(netPriceIndex)) null else reader.getReal(netPriceIndex)
        entity.grossPrice =
            if (reader.isDBNull(grossPriceIndex)) null else reader.getReal(grossPriceIndex)
        entity.discount =
            if (reader.isDBNull(discountIndex)) null else reader.getReal(discountIndex)
        entity.quantity =
            if (reader.isDBNull(quantityIndex)) null else reader.getReal(quantityIndex)
        entity.unitId =
            if (reader.isDBNull(unitIdIndex)) null else reader.getInt32(unitIdIndex)
        entity.conversionRate =
            if (reader.isDBNull(conversionRateIndex)) null else reader.getReal(conversionRateIndex)
        entity.worthNet =
            if (reader.isDBNull(worthNetIndex)) null else reader.getReal(worthNetIndex)
        entity.worthGross =
            if (reader.isDBNull(worthGrossIndex)) null else reader.getReal(worthGrossIndex)
        entity.remarks =
            if (reader.isDBNull(remarksIndex)) null else reader.getString(remarksIndex)
        entity.currencyPriceNet =
            if (reader.isDBNull(currencyPriceNetIndex)) null else reader.getReal(currencyPriceNetIndex)
        entity.currencyPriceGross =
            if (reader.isDBNull(currencyPriceGrossIndex)) null else reader.getReal(
                currencyPriceGrossIndex
            )
        entity.currencyWorthNet =
            if (reader.isDBNull(currencyWorthNetIndex)) null else reader.getReal(currencyWorthNetIndex)
        entity.currencyWorthGross =
            if (reader.isDBNull(currencyWorthGrossIndex)) null else reader.getReal(
                currencyWorthGrossIndex
            )
        entity.baseQuantity =
            if (reader.isDBNull(baseQuantityIndex)) null else reader.getReal(baseQuantityIndex)
        entity.realised =
            if (reader.isDBNull(realisedIndex)) null else reader.getReal(realisedIndex)
        entity.customerId =
            if (reader.isDBNull(customerIdIndex)) null else reader.getInt32(customerIdIndex)
        entity.tradeOperationId =
            if (reader.isDBNull(tradeOperationIdIndex)) null else reader.getInt32(
                tradeOperationIdIndex
            )
        entity.issueDate =
            if (reader.isDBNull(issueDateIndex)) null else reader.getDateTime(issueDateIndex)


        return entity
    }

    companion object {
        /**
         * Selects exactly the 25 columns that createEntity looks up, so adding or removing a field
         * means changing both places together.
         */
        private const val SelectCollectionQuery = "SELECT " +
                "WD.WarehouseDocDetailId, " +
                "WD.TradeDocumentId, " +
                "WD.WarehouseDocumentId, " +
                "WD.ProductUniqueId, " +
                "WD.WarehouseId, " +
                "WD.TaxCode, " +
                "WD.TaxValue, " +
                "WD.NetPrice, " +
                "WD.GrossPrice, " +
                "WD.Discount, " +
                "WD.Quantity, " +
                "WD.UnitId, " +
                "WD.ConversionRate, " +
                "WD.WorthNet, " +
                "WD.WorthGross, " +
                "WD.Remarks, " +
                "WD.CurrencyPriceNet, " +
                "WD.CurrencyPriceGross, " +
                "WD.CurrencyWorthNet, " +
                "WD.CurrencyWorthGross, " +
                "WD.BaseQuantity, " +
                "WD.Realised, " +
                "WD.CustomerId, " +
                "WD.TradeOperationId, " +
                "WD.IssueDate " +
                "FROM dbo_WarehouseDocDetail WD " +
                "WHERE WD.TradeDocumentId = @HistoryDocId"
    }
}
