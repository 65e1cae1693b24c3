/*
 * Builds and posts a reminder notification for one route visit from an intent carrying route and
 * customer ids. onHandleIntent loads the RouteDetail and its RouteKind. The title is built from
 * the route name and planned time, and the text from the customer name, address and remarks, using
 * the two private helpers. Every notification uses one fixed id, so a newer reminder replaces one
 * still shown.
 */
package pl.zallatia.android.opt.domain.service;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Notification.NotificationMessage;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.dictionary.RouteKind;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;

public class CRMIntentService extends IntentService {

    /**
     * formatDateTime joins these two formats with a space, giving text in yyyy-MM-dd HH:mm:ss
     * form.
     */
    SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat _timeFormat = new SimpleDateFormat("HH:mm:ss");

    /**
     * Same value as the id in CRMJobService, so reminders from either service replace one another.
     */
    private static final int NOTIFICATION_ID = 500400;

    public CRMIntentService() {
        // IntentService uses this name for its worker thread.
        super("CRMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent.getAction().equals("RouteDetail_Notification_Data")) {
            Integer routeId = intent.getIntExtra("RouteId", -1);
            Integer customerId = intent.getIntExtra("CustomerId", -1);

            RouteDetail routeDetail = null;
            RouteKind route = null;
            try {
                // Lookups run only for positive ids. Any exception from them goes to
                // ExceptionHandler and leaves route null, so no notification is posted.
                if (routeId > 0 && customerId > 0) {
                    routeDetail = RouteDetail.find(routeId, customerId);

                    if (routeDetail.getRouteKindId() != null)
                        route = RouteKind.find(routeDetail.getRouteKindId());
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }

            // Both records are needed, so a RouteDetail without a RouteKind id produces no
            // notification.
            if(routeDetail != null && route != null) {
                Notification.Builder builder = new Notification.Builder(this);
                builder.setAutoCancel(true);
                builder.setLights(Color.BLUE, 500, 500);
                // When getHourPlan is null, formatDateTime returns an empty string and the title
                // ends in empty brackets.
                builder.setContentTitle(route.getRouteName() + " [" + formatDateTime(routeDetail.getHourPlan()) + "]\n");
                builder.setContentText((routeDetail.getCustomer().getName() != null ? routeDetail.getCustomer().getName() : "") + " " + parseCustomerAddress(routeDetail) + "\n" + (routeDetail.getRemarks() != null ? routeDetail.getRemarks() : ""));
                builder.setSmallIcon(R.drawable.app_soft_ico);
                Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                if (alarmSound != null)
                    builder.setSound(alarmSound);
                // Tapping the notification sends a broadcast to NotificationMessage instead of
                // opening an activity.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, new Intent(this, NotificationMessage.class), 0);
                builder.setContentIntent(pendingIntent);

                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                notificationManager.notify(NOTIFICATION_ID, builder.getNotification());

                PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
                // ACQUIRE_CAUSES_WAKEUP turns the screen on when the lock is acquired, and the
                // lock is released straight away.
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Tag");
                wl.acquire();
                wl.release();
            }
        }
    }

    /**
     * Returns an empty string for null; otherwise the date and time are joined by one space.
     */
    private String formatDateTime(Date date) {
        String dateTime = "";
        if (date != null) {
            dateTime = _dateTimeFormat.format(date) + " " + _timeFormat.format(date);
        }
        return dateTime;
    }

    /**
     * Joins city, street and locum number and skips null parts. For example, Lodz, Polna and 3
     * give "Lodz, Polna 3", and a null city gives "Polna 3". A separator stays at the end when the
     * parts after it are null.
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
