/*
 * Click listener that opens the customers list in choose mode so that a customer can be picked. It
 * passes ChooseCustomerMode and, when given, the caller's context data under the list window key,
 * then starts the list for a result with CustomerChooseCode.
 */
package pl.zallatia.android.wapromobile.activity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class CustomerChooseListener implements View.OnClickListener {

    /**
     * Request code the calling screen matches when handling the returned choice.
     */
    public static final int CustomerChooseCode = 10001;
    private Context context;
    private EntityData contextData;

    /**
     * The context must be an Activity, because onClick casts it to reach the application.
     */
    public CustomerChooseListener(Context context, EntityData contextData){
        this.context = context;
        this.contextData = contextData;
    }

    @Override
    public void onClick(View v) {
        EntityData entityData = new EntityData();
        Entity entity = new Entity(EntityType.Customer.getValue());
        entityData.setValue(entity, "ChooseCustomerMode", true);
        // ContextData is added only when it was supplied, so the list receives no entry when it is
        // null.
        if(contextData != null)
            entityData.setValue(entity, "ContextData", contextData);
        WaproMobileApplication waproMobileApplication = (WaproMobileApplication) ((Activity)context).getApplication();
        waproMobileApplication.addContainerData(WindowType.CustomersList.getValue(), entityData);
        waproMobileApplication.startActivityForResult(context, WindowType.CustomersList, CustomerChooseCode);
    }

}
