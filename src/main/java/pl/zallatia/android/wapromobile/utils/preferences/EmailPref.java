/*
 * Opens the same "WAPROMOBILE_PREFS_SETTINGS" file that ReplicationPref uses, with no accessors of
 * its own.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class EmailPref extends BasePreferences{
    public EmailPref(Context context){
        super(context,"WAPROMOBILE_PREFS_SETTINGS");
    }

}
