/*
 * Reads a settlement document header and its item rows from the local database. Each public method
 * builds one parameterised query bound to @HistoryDocId and runs it through the shared connector.
 * It then walks the reader with nextResult, hands each row to a private mapper that turns columns
 * into an entity, and closes the reader. The header query yields at most one entity, while the
 * detail query returns every WarehouseDocDetail row whose TradeDocumentId equals the given id.
 * Both mappers look columns up by name, so they depend on the column names used in the companion
 * queries.
 */
package pl.zallatia.android.wapromobile.repository.document

import ZallaTia.Data.DbType
import ZallaTia.Data.IDataReader
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue
import ZallaTia.Data.SqlClient.IDbConnector
import java.util.ArrayList
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.entity.document.HistoryDoc
import pl.zallatia.android.wapromobile.entity.document.WarehouseDocDetail

class HistoryDocRepository @Throws(Exception::class)
constructor() {

    /**
     * Connector for the database named by Configuration.databaseName. It is fetched once per
     * repository instance and reused by both queries.
     */
    private val _connector: IDbConnector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext).getDbManager(Configuration.databaseName).dbConnector

    /**
     * Every column name in these SELECT lists must stay in step with the getOrdinal names in
     * createEntity and createDetailEntity, or the lookup for that name breaks.
     */
    companion object {
        /**
         * Zapytanie pobierające szczegóły dokumentu rozliczenia o podanym identyfikatorze.
         */
        private const val SelectQuery = "SELECT H.HistoryDocId, H.Type, H.Status, H.WarehouseId, H.CustomerId, H.PayerId," + " H.UserId, H.Number, H.IssueDate, H.Discount, H.WorthNet, H.WorthGross, H.Remarks," + " H.CurrencySymbol, H.CurrencyConverter" + " FROM dbo_HistoryDoc H" + " WHERE H.HistoryDocId = @HistoryDocId"

        /**
         * Zapytanie pobierające szczegóły (pozycje) dokumentu rozliczenia o podanym identyfikatorze.
         */
        private const val SelectDetailCollectionQuery = "SELECT WD.WarehouseDocDetailId, WD.TradeDocumentId, WD.WarehouseDocumentId," + " WD.ProductUniqueId, WD.WarehouseId, WD.TaxCode, WD.TaxValue, WD.NetPrice, WD.GrossPrice," + " WD.Discount, WD.Quantity, WD.UnitId, WD.ConversionRate, WD.WorthNet, WD.WorthGross," + " WD.Remarks, WD.CurrencyPriceNet, WD.CurrencyPriceGross, WD.CurrencyWorthNet," + " WD.CurrencyWorthGross, WD.BaseQuantity, WD.Realised, WD.CustomerId, WD.TradeOperationId, WD.IssueDate" + " FROM dbo_WarehouseDocDetail WD" + " WHERE WD.TradeDocumentId = @HistoryDocId"
    }

    /**
     * Pobranie dokumentu rozliczenia o podanym id
     * @param historyDocId Id dokumentu rozliczenia
     * @return Obiekt dokumentu rozliczenia
     */
    @Throws(Exception::class)
    fun findDoc(historyDocId: Int?): HistoryDoc? {
        val query = DbExecuteSingleQuery()

        val parameterList = ArrayList<DbParameter>()
        // The id is bound as a typed Integer parameter instead of being concatenated into the SQL
        // text. A null id is passed through to the parameter unchanged.
        parameterList.add(DbParameterSingleValue("@HistoryDocId", DbType.Integer, historyDocId))

        query.queryTemplate = SelectQuery
        query.parameterList = parameterList
        val reader = _connector.executeReader(query)
        // Only the first row is mapped, and an empty result gives null. Here nextResult moves the
        // reader to the next row, as the loop in loadDetailCollection also relies on.
        val item: HistoryDoc? = if (reader.nextResult()) createEntity(reader) else null
        reader.close()
        return item
    }

    /**
     * Pobranie szczegółów (pozycji) dokumentu rozliczenia o podanym id
     * @param historyDocId Id dokumentu rozliczenia
     * @return Lista pozycji dokumentu rozliczenia
     */
    @Throws(Exception::class)
    fun loadDetailCollection(historyDocId: Int?): List<WarehouseDocDetail> {
        val query = DbExecuteSingleQuery()

        val parameterList = ArrayList<DbParameter>()
        // The same parameter name as in findDoc, because the detail query filters its
        // TradeDocumentId column by the header id.
        parameterList.add(DbParameterSingleValue("@HistoryDocId", DbType.Integer, historyDocId))

        query.queryTemplate = SelectDetailCollectionQuery
        query.parameterList = parameterList
        val reader = _connector.executeReader(query)

        val items = ArrayList<WarehouseDocDetail>()

        var item: WarehouseDocDetail
        // Every row is mapped in the order the reader delivers it. The query has no ORDER BY, so
        // item order is whatever the database returns. When no rows match, the result is an empty
        // list, never null.
        while (reader.nextResult()) {
            item = createDetailEntity(reader)
            items.add(item)
        }

        reader.close()

        return items
    }

    @Throws(Exception::class)
    private fun createEntity(reader: IDataReader): HistoryDoc {
        // Columns are resolved by name, so the mapping does not depend on their position in
        // SelectQuery.
        val historyDocIdOrdinal = reader.getOrdinal("HistoryDocId")
        val typeOrdinal = reader.getOrdinal("Type")
        val statusOrdinal = reader.getOrdinal("Status")
        val warehouseIdOrdinal = reader.getOrdinal("WarehouseId")
        val customerIdOrdinal = reader.getOrdinal("CustomerId")
        val payerIdOrdinal = reader.getOrdinal("PayerId")
        val userIdOrdinal = reader.getOrdinal("UserId")
        val numberOrdinal = reader.getOrdinal("Number")
        val issueDateOrdinal = reader.getOrdinal("IssueDate")
        val discountOrdinal = reader.getOrdinal("Discount")
        val worthNetOrdinal = reader.getOrdinal("WorthNet")
        val worthGrossOrdinal = reader.getOrdinal("WorthGross")
        val remarksOrdinal = reader.getOrdinal("Remarks")
        val currencySymbolOrdinal = reader.getOrdinal("CurrencySymbol")
        val currencyConverterOrdinal = reader.getOrdinal("CurrencyConverter")

        val item = HistoryDoc()

        // HistoryDocId is read without a null check. It is the column compared with the bound id,
        // so any row that matched carries a value there.
        item.historyDocId = reader.getInt32(historyDocIdOrdinal)

        // All remaining columns follow one pattern: a database NULL becomes a Kotlin null,
        // otherwise the typed getter is used. Ids and codes use getInt32, amounts and rates use
        // getReal, text uses getString and dates use getDateTime.
        item.type = if (!reader.isDBNull(typeOrdinal)) reader.getInt32(typeOrdinal) else null
        item.status = if (!reader.isDBNull(statusOrdinal)) reader.getInt32(statusOrdinal) else null
        item.warehouseId = if (!reader.isDBNull(warehouseIdOrdinal)) reader.getInt32(warehouseIdOrdinal) else null
        item.customerId = if (!reader.isDBNull(customerIdOrdinal)) reader.getInt32(customerIdOrdinal) else null
        item.payerId = if (!reader.isDBNull(payerIdOrdinal)) reader.getInt32(payerIdOrdinal) else null
        item.userId = if (!reader.isDBNull(userIdOrdinal)) reader.getInt32(userIdOrdinal) else null
        item.number = if (!reader.isDBNull(numberOrdinal)) reader.getString(numberOrdinal) else null
        item.issueDate = if (!reader.isDBNull(issueDateOrdinal)) reader.getDateTime(issueDateOrdinal) else null
        item.discount = if (!reader.isDBNull(discountOrdinal)) reader.getReal(discountOrdinal) else null
        item.worthNet = if (!reader.isDBNull(worthNetOrdinal)) reader.getReal(worthNetOrdinal) else null
        item.worthGross = if (!reader.isDBNull(worthGrossOrdinal)) reader.getReal(worthGrossOrdinal) else null
        item.remarks = if (!reader.isDBNull(remarksOrdinal)) reader.getString(remarksOrdinal) else null
        item.currencySymbol = if (!reader.isDBNull(currencySymbolOrdinal)) reader.getString(currencySymbolOrdinal) else null
        item.currencyConverter = if (!reader.isDBNull(currencyConverterOrdinal)) reader.getReal(currencyConverterOrdinal) else null

        return item
    }

    @Throws(Exception::class)
    private fun createDetailEntity(reader: IDataReader): WarehouseDocDetail {
        // Ordinals are looked up again on every call, and this mapper runs once per row from
        // loadDetailCollection.
        val warehouseDocDetailIdOrdinal = reader.getOrdinal("WarehouseDocDetailId")
        val tradeDocumentIdOrdinal = reader.getOrdinal("TradeDocumentId")
        val warehouseDocumentIdOrdinal = reader.getOrdinal("WarehouseDocumentId")
        val productUniqueIdOrdinal = reader.getOrdinal("ProductUniqueId")
        val warehouseIdOrdinal = reader.getOrdinal("WarehouseId")
        val taxCodeOrdinal = reader.getOrdinal("TaxCode")
        val taxValueOrdinal = reader.getOrdinal("TaxValue")
        val netPriceOrdinal = reader.getOrdinal("NetPrice")
        val grossPriceOrdinal = reader.getOrdinal("GrossPrice")
        val discountOrdinal = reader.getOrdinal("Discount")
        val quantityOrdinal = reader.getOrdinal("Quantity")
        val unitIdOrdinal = reader.getOrdinal("UnitId")
        val conversionRateOrdinal = reader.getOrdinal("ConversionRate")
        val worthNetOrdinal = reader.getOrdinal("WorthNet")
        val worthGrossOrdinal = reader.getOrdinal("WorthGross")
        val remarksOrdinal = reader.getOrdinal("Remarks")
        val currencyPriceNetOrdinal = reader.getOrdinal("CurrencyPriceNet")
        val currencyPriceGrossOrdinal = reader.getOrdinal("CurrencyPriceGross")
        val currencyWorthNetOrdinal = reader.getOrdinal("CurrencyWorthNet")
        val currencyWorthGrossOrdinal = reader.getOrdinal("CurrencyWorthGross")
        val baseQuantityOrdinal = reader.getOrdinal("BaseQuantity")
        val realisedOrdinal = reader.getOrdinal("Realised")
        val customerIdOrdinal = reader.getOrdinal("CustomerId")
        val tradeOperationIdOrdinal = reader.getOrdinal("TradeOperationId")
        val issueDateOrdinal = reader.getOrdinal("IssueDate")

        val item = WarehouseDocDetail()
        // Only the primary key is read unconditionally. Every other field may end up null.
        item.warehouseDocDetailId = reader.getInt32(warehouseDocDetailIdOrdinal)
        // TradeDocumentId is the column the detail query filters on, so in rows returned here it
        // equals the requested historyDocId.
        item.tradeDocumentId = if (!reader.isDBNull(tradeDocumentIdOrdinal)) reader.getInt32(tradeDocumentIdOrdinal) else null
        item.warehouseDocumentId = if (!reader.isDBNull(warehouseDocumentIdOrdinal)) reader.getInt32(warehouseDocumentIdOrdinal) else null
        item.productUniqueId = if (!reader.isDBNull(productUniqueIdOrdinal)) reader.getInt32(productUniqueIdOrdinal) else null
        item.warehouseId = if (!reader.isDBNull(warehouseIdOrdinal)) reader.getInt32(warehouseIdOrdinal) else null
        item.taxCode = if (!reader.isDBNull(taxCodeOrdinal)) reader.getString(taxCodeOrdinal) else null
        item.taxValue = if (!reader.isDBNull(taxValueOrdinal)) reader.getReal(taxValueOrdinal) else null
        item.netPrice = if (!reader.isDBNull(netPriceOrdinal)) reader.getReal(netPriceOrdinal) else null
        item.grossPrice = if (!reader.isDBNull(grossPriceOrdinal)) reader.getReal(grossPriceOrdinal) else null
        item.discount = if (!reader.isDBNull(discountOrdinal)) reader.getReal(discountOrdinal) else null
        item.quantity = if (!reader.isDBNull(quantityOrdinal)) reader.getReal(quantityOrdinal) else null
        item.unitId = if (!reader.isDBNull(unitIdOrdinal)) reader.getInt32(unitIdOrdinal) else null
        item.conversionRate = if (!reader.isDBNull(conversionRateOrdinal)) reader.getReal(conversionRateOrdinal) else null
        item.worthNet = if (!reader.isDBNull(worthNetOrdinal)) reader.getReal(worthNetOrdinal) else null
        item.worthGross = if (!reader.isDBNull(worthGrossOrdinal)) reader.getReal(worthGrossOrdinal) else null
        item.remarks = if (!reader.isDBNull(remarksOrdinal)) reader.getString(remarksOrdinal) else null
        item.currencyPriceNet = if (!reader.isDBNull(currencyPriceNetOrdinal)) reader.getReal(currencyPriceNetOrdinal) else null
        item.currencyPriceGross = if (!reader.isDBNull(currencyPriceGrossOrdinal)) reader.getReal(currencyPriceGrossOrdinal) else null
        item.currencyWorthNet = if (!reader.isDBNull(currencyWorthNetOrdinal)) reader.getReal(currencyWorthNetOrdinal) else null
        item.currencyWorthGross = if (!reader.isDBNull(currencyWorthGrossOrdinal)) reader.getReal(currencyWorthGrossOrdinal) else null
        item.baseQuantity = if (!reader.isDBNull(baseQuantityOrdinal)) reader.getReal(baseQuantityOrdinal) else null
        item.realised = if (!reader.isDBNull(realisedOrdinal)) reader.getReal(realisedOrdinal) else null
        item.customerId = if (!reader.isDBNull(customerIdOrdinal)) reader.getInt32(customerIdOrdinal) else null
        item.tradeOperationId = if (!reader.isDBNull(tradeOperationIdOrdinal)) reader.getInt32(tradeOperationIdOrdinal) else null
        item.issueDate = if (!reader.isDBNull(issueDateOrdinal)) reader.getDateTime(issueDateOrdinal) else null

        return item
    }
}
