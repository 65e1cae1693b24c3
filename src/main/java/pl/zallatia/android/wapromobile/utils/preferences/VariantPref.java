/*
 * Stores one app variant number under "AppVariant"; the caller passes the fallback for an unset
 * key, and setVariant takes effect only after Save.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;

public class VariantPref extends BasePreferences{
    public VariantPref(Context context){
        super(context, "WAPROMOBILE_PREFS_VARIANT_CONFIG");
    }

    public int getVariant(int defaultVariant){
        return getValue("AppVariant", defaultVariant);
    }

    public void setVariant(int variant){
        setValue("AppVariant", variant);
    }
}
