/*
 * Plain, unpersisted record of a past document's header (parties, user, warehouse, status, type,
 * date, number, currency, worths, discount and remarks) plus its detail lines, which start as an
 * empty ArrayList that addDetail appends to.
 */
package pl.zallatia.android.wapromobile.entity.document

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Date

class HistoryDoc {
    var historyDocId : Int? = null
    var customerId : Int? =  null
    var payerId : Int? = null
    var userId : Int? = null
    var warehouseId : Int? = null
    var status : Int? = null
    var type : Int? = null
    var issueDate : Date? = null
    var number : String? = null
    var currencySymbol : String? = null
    var worthNet : BigDecimal? = null
    var worthGross : BigDecimal? = null
    var discount : BigDecimal? = null
    var remarks : String? = null
    var currencyConverter : BigDecimal? = null
    var details : List<WarehouseDocDetail> = ArrayList()

    /**
     * addDetail needs details to still be an ArrayList, since it casts to one before appending; a
     * read-only list assigned to details would fail the cast.
     */
    fun addDetail(detail: WarehouseDocDetail)
    {
        (details as ArrayList).add(detail)
    }
}
