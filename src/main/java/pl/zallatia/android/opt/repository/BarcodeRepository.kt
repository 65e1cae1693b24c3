/*
 * Searches the dbo_Barcode table for rows whose Barcode contains a given fragment and maps each
 * row to a Barcode model. The fragment is fixed at construction. getAlikeBarcodesList builds and
 * prepares the query on the shared SQLite3 instance, steps through the rows reading columns by
 * BarcodeColumn ordinals, and closes a prepared statement in finally.
 */
package pl.zallatia.android.opt.repository

import ZallaTia.SQLite3.SQLite3
import android.util.Log
import pl.zallatia.android.opt.domain.model.Barcode

class BarcodeRepository {

    private var barcodeEx: String = ""
    private var barcodeId: Int? = null

    private val sqlite: SQLite3

    init {
        sqlite = SQLite3.getInstance()
    }

    constructor(barcodeEx: String) {
        this.barcodeEx = barcodeEx
    }

    /**
     * Ordinals follow the column order of the select list in getAlikeBarcodesList, so reordering
     * either one breaks the mapping.
     */
    private object BarcodeColumn {
        const val ID = 0              //asBarcode.BarcodeId
        const val WARID = 1           //asBarcode.WarId
        const val BARCODE = 2         //asBarcode.Barcode
        const val PRODUCTID = 3       //asBarcode.ProductId
        const val UNITID = 4          //asBarcode.UnitId
        const val DEFQUANTITY = 5     //asBarcode.DefQuantity
        const val DESCRIPTION = 6     //asBarcode.Description
    }


    fun getAlikeBarcodesList(): MutableList<Barcode> {
        val query: StringBuilder =
            StringBuilder("select BarcodeId, WarId, BarCode, ProductId, UnitId, DefQuantity, Description from dbo_Barcode ")
        // Single quotes are doubled so a fragment like O'K stays inside the string literal; 1=1 is
        // always true and filters nothing.
        query.append("WHERE Barcode LIKE '%").append(barcodeEx.replace("'", "''")).append("%' AND 1=1 ")
        val outList = mutableListOf<Barcode>()
        var statement: Long = 0

        try {
            statement = sqlite.prepareStatement(query.toString())
            // A zero handle means preparation failed, so an empty list is returned and finally
            // skips the close.
            if (statement == 0L)
                return outList

            while (sqlite.nextStep(statement)) {
                outList.add(
                    Barcode.Build(
                        sqlite.getIntValue(statement, BarcodeColumn.ID),
                        sqlite.getStringValue(statement, BarcodeColumn.WARID),
                        sqlite.getStringValue(statement, BarcodeColumn.BARCODE),
                        sqlite.getIntValue(statement, BarcodeColumn.PRODUCTID),
                        sqlite.getIntValue(statement, BarcodeColumn.UNITID),
                        sqlite.getDoubleValue(statement, BarcodeColumn.DEFQUANTITY),
                        sqlite.getStringValue(statement, BarcodeColumn.DESCRIPTION)
                    )
                )
            }
        }
        catch (ex: Exception) {
            // Errors are logged and swallowed, so callers get whatever rows were read before the
            // failure.
            logException(ex)
        }
        finally {
            if (statement != 0L)
                closeStatement(statement)
        }
        return outList
    }

    private fun logException(ex: Exception?) {
        Log.e("rep", ex?.message ?: "empty Exception")
    }

    private fun closeStatement(statement: Long) {
        if (statement > 0)
            sqlite.closeStatement(statement)
    }




}
