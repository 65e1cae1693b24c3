/*
 * Stores a single licence flag in its own file; it reads as false until it is set and saved.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class LicencePref extends BasePreferences {
    public LicencePref(Context context){
        super(context,"WAPROMOBILE_PREFS_LICENCE_CONFIG");
    }

    public boolean isLicenced(){ return getValue("IsLicenced" ,false); }

    public void setIsLicenced(boolean value){
        setValue("IsLicenced", value);
    }

}
