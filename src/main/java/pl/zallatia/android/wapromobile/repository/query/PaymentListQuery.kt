/*
 * Sets a fixed dbo_Payment query with a Color column. Status 1 yields the integer of Color.rgb(0,
 * 128, 0), which is -16744448. Any other status yields Color.RED, which is -65536.
 */
package pl.zallatia.android.wapromobile.repository.query

import ZallaTia.Common.Entity.EntityData
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery

import android.graphics.Color

class PaymentListQuery(entityData: EntityData?) : DbExecuteSingleQuery() {

    companion object {
        private val SelectQuery = "select DocumentNumber, CurrencySymbol, PaymentDate, Amount, " +
                "CASE Status WHEN 1 THEN " + Color.rgb(0, 128, 0) + " ELSE " + Color.RED + " END as Color " +
                " from dbo_Payment"
    }

    init {
        prepareQuery()
    }

    private fun prepareQuery() {
        setQueryTemplate(SelectQuery)
    }
}
