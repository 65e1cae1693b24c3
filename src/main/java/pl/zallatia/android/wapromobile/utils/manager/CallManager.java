/*
 * Places a phone call to a stored number through an ACTION_CALL intent started from the
 * application object. For the MobileTrader variant, call first checks the CALL_PHONE permission;
 * if it is missing, call only requests it and returns without dialling, so call has to be invoked
 * again once the permission is granted. Other variants dial without checking.
 */
package pl.zallatia.android.wapromobile.utils.manager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.app.ActivityCompat;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;

public class CallManager {
    /**
     * Request code sent with the permission request, so the activity's permission-result callback
     * can match it.
     */
    protected int REQUEST_CALL_PHONE_CUSTOMER_CONTACT = 10033;
    private String _number;

    public CallManager(String number) {
        this._number = number;
    }

    public void setNumber(String number) {
        this._number = number;
    }

    public void call() {
        if (this.checkPermission()) {
            Intent callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel:" + this._number));
            // Needed because the intent is started from the application rather than from an
            // Activity context.
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Application.getInstance().getApplication().startActivity(callIntent);
        }
    }

    private boolean checkPermission() {
        WaproMobileApplication application = Application.getInstance().getApplication();
        if (Variant.getVariant() == ApplicationVariant.MobileTrader) {
            String[] requiredPermissions = new String[]{Manifest.permission.CALL_PHONE};
            if (!hasPermissions(application, requiredPermissions)) {
                ActivityCompat.requestPermissions((Activity) application.getCurrentActivity(), requiredPermissions, this.REQUEST_CALL_PHONE_CUSTOMER_CONTACT);
                return false;
            }
        }

        return true;
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        // A null context, a null permission array or an empty array all count as granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }

        return true;
    }
}
