/*
 * Plain, unpersisted detail line of a warehouse document, used as the element type of HistoryDoc
 * details. It carries quantities, net and gross prices and worths, tax code and value, discount,
 * conversion rate, remarks and ids linking to the trade operation, documents, product, unit,
 * warehouse and customer. Every field is nullable and starts as null.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal
import java.util.Date

class WarehouseDocDetail {
    var warehouseDocDetailId : Int? = null
    var quantity : BigDecimal? = null
    var realised : BigDecimal? = null
    var baseQuantity : BigDecimal? = null
    var worthNet : BigDecimal? = null
    var worthGross : BigDecimal? = null
    var netPrice : BigDecimal? = null
    var grossPrice : BigDecimal? = null
    var tradeOperationId : Int? = null
    var tradeDocumentId : Int? = null
    var productUniqueId : Int? = null
    var unitId : Int? = null
    var warehouseId : Int? = null
    var warehouseDocumentId : Int? = null
    var conversionRate : BigDecimal? = null
    var discount : BigDecimal? = null
    var taxCode : String? = null
    var taxValue : BigDecimal? = null
    var issueDate : Date? = null
    var remarks : String? = null
    var customerId : Int? = null
    /**
     * These currency prices and worths are set separately from the plain ones above; nothing here
     * derives one set from the other.
     */
    var currencyPriceNet : BigDecimal? = null
    var currencyWorthNet : BigDecimal? = null
    var currencyPriceGross : BigDecimal? = null
    var currencyWorthGross : BigDecimal? = null
}
