/*
 * Holds a product id and the shared SQLite3 instance for reading assignment rows, with column
 * ordinals and the same log and statement-close helpers that the barcode repository uses.
 */
package pl.zallatia.android.opt.repository

import ZallaTia.SQLite3.SQLite3
import android.util.Log

class AssignmentRepository {

    private var productId: Int? = null

    private val sqlite: SQLite3

    /**
     * Runs before the constructor body, so sqlite is already set when productId is assigned.
     */
    init {
        sqlite = SQLite3.getInstance()
    }

    constructor(prid: Int) {
        productId=prid
    }

    private object AssignmentColumn {
        const val ID = 0
        const val PRODUCTID = 1
        const val PRODUCTASSIGNEDID = 2
        const val AMOUNT = 3
        const val MINAMOUNT = 4
        const val UNIT = 5
        const val UNITID = 6
        const val AMOUNTASSIGNMENT = 7
        const val CONVERSIONRATE = 8
        const val ROUNDING = 9
        const val TYPE = 10
        const val ASSORDER = 11
    }


    private fun logException(ex: Exception?) {
        Log.e("rep", ex?.message ?: "empty Exception")
    }

    private fun closeStatement(statement: Long) {
        if (statement > 0)
            sqlite.closeStatement(statement)
    }



}
