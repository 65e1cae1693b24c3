/*
 * Reacts to the route reminder alarm broadcast by passing its route and customer ids to
 * CRMJobService as queued work.
 */
package pl.zallatia.android.opt.domain.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class CRMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("RouteDetail_Alarm".equals(intent.getAction())) {
            Integer routeId = intent.getIntExtra("RouteId", -1);
            Integer customerId = intent.getIntExtra("CustomerId", -1);

            // Both ids default to -1 when an extra is missing, so work is queued only when each id
            // is present and positive.
            if(routeId > 0 && customerId > 0){
                Intent intentService = new Intent(context, CRMJobService.class);

                intentService.setAction("RouteDetail_Notification_Data");
                intentService.putExtra("RouteId", routeId);
                intentService.putExtra("CustomerId", customerId);

                CRMJobService.enqueueWork(context, intentService);
            }
        }
    }
}
