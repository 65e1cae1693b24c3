package pl.zallatia.android.wapromobile.activity.product.price;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

/**
 * Click handler that opens the price list in choose mode for the product in the context data; the
 * chosen row comes back as the "PriceIndex" extra under PriceChooseCode.
 */
public class PriceChooseListener implements View.OnClickListener {

    /**
     * Request code the calling activity uses to recognise the chosen price in its result.
     */
    public static final int PriceChooseCode = 10002;
    private Context context;
    private EntityData contextData;

    public PriceChooseListener(Context context, EntityData contextData) {
        this.context = context;
        this.contextData = contextData;
    }

    @Override
    public void onClick(View v) {
        EntityData entityData = new EntityData();
        Entity entity = new Entity(EntityType.Price.getValue());
        // PriceListActivity.readContainerData reads "ChoosePriceMode" and "ContextData" under the
        // Price entity, so these keys must match.
        entityData.setValue(entity, "ChoosePriceMode", true);
        // Without context data the list still opens in choose mode.
        if (contextData != null)
            entityData.setValue(entity, "ContextData", contextData);
        // The context must be an Activity, or this cast throws ClassCastException.
        WaproMobileApplication application = (WaproMobileApplication) ((Activity) context).getApplication();
        // Stored before the window starts so that the list finds it.
        application.addContainerData(WindowType.PriceList.getValue(), entityData);
        application.startActivityForResult(context, WindowType.PriceList, PriceChooseCode);
    }
}
