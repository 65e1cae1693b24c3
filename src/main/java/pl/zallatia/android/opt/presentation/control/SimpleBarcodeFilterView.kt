/*
 * Shows a barcode list in the generic filter view, copying it into an ArrayList for the base
 * class.
 */
package pl.zallatia.android.opt.presentation.control

import ZallaTia.Common.IColumnInfo
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory

import android.content.Context

import pl.zallatia.android.opt.domain.model.Barcode

class SimpleBarcodeFilterView(
    context: Context,
    columns: List<IColumnInfo>,
    barcodeList: List<Barcode>,
    parent: SlidingDrawer
) : SimpleFilterView(context, columns, ArrayList(barcodeList), parent, null, RowItemsFactory.Type.Regular) {

    /**
     * Only "Barcode" casts the row and returns its text; other mappings return null without
     * casting it.
     */
    override fun getValueAsString(columnMapping: String, row: Any): String? = when(columnMapping) {
        "Barcode" -> (row as Barcode).barcode
        else -> null
    }
}
