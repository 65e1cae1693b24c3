/*
 * Handles the work queued by CRMBroadcastReceiver. For a route and customer id pair, it loads the
 * RouteDetail and RouteKind and posts a reminder on the reminderNotificationChannel channel.
 * Before posting, it stores an EntityData holding both ids in the application's container data
 * under the RouteDetailCard window key, and tapping the notification opens
 * RouteDetailCardActivity. The title and text come from formatDateTime and parseCustomerAddress,
 * and the fixed notification id makes each reminder replace the one before.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.route.RouteDetailCardActivity;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class CRMJobService extends JobIntentService {

    /**
     * JobIntentService expects all work for one service class to use the same job id, and every
     * enqueueWork call here passes this one.
     */
    private static final int JOB_ID = 1000;
    /**
     * Equal to the id in CRMIntentService, so reminders from both services share one notification
     * slot.
     */
    private static final int NOTIFICATION_ID = 500400;

    SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Queues the intent, and onHandleWork processes it later on a background thread.
     */
    public static void enqueueWork(Context context, Intent intent) {
        enqueueWork(context, CRMJobService.class, JOB_ID, intent);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Comparing with the constant first means an intent with no action is ignored.
        if ("RouteDetail_Notification_Data".equals(intent.getAction())) {
            int routeId = intent.getIntExtra("RouteId", -1);
            int customerId = intent.getIntExtra("CustomerId", -1);

            RouteDetail routeDetail = null;
            RouteKind route = null;
            try {
                // Ids default to -1, so only positive ids trigger lookups. Any exception from them
                // goes to ExceptionHandler and leaves route null, so no notification follows.
                if (routeId > 0 && customerId > 0) {
                    routeDetail = RouteDetail.find(routeId, customerId);

                    if (routeDetail.getRouteKindId() != null)
                        route = RouteKind.find(routeDetail.getRouteKindId());
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            if (routeDetail != null && route != null) {
                // On Android 8 and later the notification appears only if a channel with this id
                // exists.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "reminderNotificationChannel");
                builder.setAutoCancel(true);
                builder.setLights(Color.BLUE, 500, 500);
                // When the planned hour is null, the title ends in empty brackets.
                builder.setContentTitle(route.getRouteName() + " [" + formatDateTime(routeDetail.getHourPlan()) + "]\n");
                builder.setContentText((routeDetail.getCustomer().getName() != null ? routeDetail.getCustomer().getName() : "") + " " + parseCustomerAddress(routeDetail) + "\n" + (routeDetail.getRemarks() != null ? routeDetail.getRemarks() : ""));
                builder.setSmallIcon(R.drawable.app_soft_ico);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alarmSound != null)
                    builder.setSound(alarmSound);
                // FLAG_IMMUTABLE is required from Android 12 on; getActivity creates a pending
                // activity start. The card reads its route from the container data.
                EntityData entityData = new EntityData();
                // The entity is typed as RouteDetail and carries the same ids the notification
                // text was built from.
                Entity routeDetailEntity = new Entity(EntityType.RouteDetail.getValue());
                entityData.setValue(routeDetailEntity, "RouteId", routeId);
                entityData.setValue(routeDetailEntity, "CustomerId", customerId);
                ((WaproMobileApplication) getApplication()).addContainerData(WindowType.RouteDetailCard.getValue(), entityData);
                // Request code 0 and an intent without extras give every reminder the same
                // PendingIntent, so the intent itself carries no route ids.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, RouteDetailCardActivity.class), PendingIntent.FLAG_IMMUTABLE);
                builder.setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, builder.build());

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My_Tag:");
                // The timeout limits the hold to 1000 ms, and release follows immediately.
                wl.acquire(1000);
                wl.release();
            }
        }
    }

    /**
     * Returns an empty string for null; otherwise the date and time are joined by a space.
     */
    private String formatDateTime(Date date) {
        String dateTime = "";
        if (date != null) {
            dateTime = _dateTimeFormat.format(date) + " " + _timeFormat.format(date);
        }
        return dateTime;
    }

    /**
     * Builds "city, street number" from the customer and skips null parts. For example, Lodz,
     * Polna and 3 give "Lodz, Polna 3", while a city alone gives "Lodz, " with its separator.
     */
    private String parseCustomerAddress(RouteDetail routeDetail){
        String city = routeDetail.getCustomer().getCity();
        String ulica = routeDetail.getCustomer().getStreet();
        String locumNumber = routeDetail.getCustomer().getLocumNumber();

        StringBuilder adres = new StringBuilder();

        if(city != null) {
            adres.append(city);
            adres.append(", ");
        }
        if(ulica != null) {
            adres.append(ulica);
            adres.append(" ");
        }
        if(locumNumber != null)
            adres.append(locumNumber);

        return adres.toString();
    }
}
