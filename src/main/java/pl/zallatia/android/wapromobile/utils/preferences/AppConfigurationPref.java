/*
 * Opens the "WAPROMOBILE_PREFS_APP_CONFIG" store using only the inherited accessors.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class AppConfigurationPref extends BasePreferences {
    public AppConfigurationPref(Context context) {
        super(context, "WAPROMOBILE_PREFS_APP_CONFIG");
    }
}
