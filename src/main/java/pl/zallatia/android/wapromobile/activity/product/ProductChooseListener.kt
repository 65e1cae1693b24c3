/*
 * Opens the product list in choose mode when a view is clicked. It passes a ProductWarehouse
 * entity flagged with ChooseProductMode and, when present, the caller's context data through the
 * application's container data.
 */
package pl.zallatia.android.wapromobile.activity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import android.app.Activity
import android.content.Context
import android.view.View
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.entity.EntityType

class ProductChooseListener(
    /**
     * Aktywność hosta listenera, który na OnClick bazuje
     */
    private val context: Context,
    /**
     * Dane kontekstowe przekazywane do listenera
     */
    private val contextData: EntityData?) : View.OnClickListener
{
    companion object {
        /**
         * Request code the host activity receives when the product list returns.
         */
        const val ProductChooseCode = 10002
    }

    override fun onClick(v: View) {
        // Wywolanie okna listy produktow z trybem wyboru

        val containerData = EntityData()
        val productWarehouseEntity = Entity(EntityType.ProductWarehouse.value)

        containerData.setValue(productWarehouseEntity, "ChooseProductMode", true)

        if (contextData != null)
            containerData.setValue(productWarehouseEntity, "ContextData", contextData)

        // The data is stored under the ProductsList window value before that window starts. The
        // context must be an Activity, otherwise the cast throws a ClassCastException.
        val application = (context as Activity).application as WaproMobileApplication
        application.addContainerData(WindowType.ProductsList.value, containerData)

        application.startActivityForResult(context, WindowType.ProductsList, ProductChooseCode)
    }
}
