/*
 * Click handler for a question dialog that opens the barcode list in choose mode. It packs a
 * ChooseBarcodeMode flag and any caller context into EntityData and closes the dialog. It then
 * stores the data in the application container under the BarcodesList window and starts that
 * window for a result.
 */
package pl.zallatia.android.wapromobile.activity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Controls.Dialog.OnClickListener
import android.app.Activity
import android.content.Context
import android.view.View
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog
import pl.zallatia.android.wapromobile.entity.EntityType

class BarcodeChooseListener(private val context: Context, private val contextData: EntityData?, private val dialog: QuestionDialog): OnClickListener {

    companion object {
        /**
         * Request code passed to startActivityForResult, for matching the returned result.
         */
        const val  BarcodeChooseCode = 100001
    }

    override fun onClick(v: View): Boolean {

        val entityBarcodeData = EntityData()
        val entityBarcodes = Entity(EntityType.Barcode.getValue())
        entityBarcodeData.setValue(entityBarcodes, "ChooseBarcodeMode", true)
        if (contextData != null) {
            entityBarcodeData.setValue(entityBarcodes, "ContextData", contextData)
        }

        dialog.close()

        ((context as Activity).application as WaproMobileApplication).apply {
            addContainerData(WindowType.BarcodesList.value, entityBarcodeData)
            startActivityForResult(context, WindowType.BarcodesList, BarcodeChooseCode)
        }
        return false
    }

}
