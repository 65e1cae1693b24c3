/*
 * Stores one app version number under "AppVersion"; the caller passes the fallback for an unset
 * key, and setVersion takes effect only after Save.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class VersionPref extends BasePreferences{
    public VersionPref(Context context){
        super(context, "WAPROMOBILE_PREFS_VERSION_CONFIG");
    }

    public int getVersion(int defaultValue){
        return getValue("AppVersion", defaultValue);
    }

    public void setVersion(int version){
        setValue("AppVersion", version);
    }
}
