/*
 * Saves and reads the application variant through VariantPref, reached via
 * Application.getInstance(). The static field only supplies the default returned when nothing is
 * stored.
 */
package pl.zallatia.android.wapromobile;

import pl.zallatia.android.wapromobile.utils.preferences.VariantPref;

public class Variant {

    private static ApplicationVariant variant = ApplicationVariant.MobileTrader;

    public static void setVariant(ApplicationVariant variant) {

        VariantPref pref = new VariantPref(Application.getInstance().getApplication().getApplicationContext());
        pref.setVariant(variant.getValue());
        pref.Save();
    }

    /**
     * Builds a fresh VariantPref and reads it on every call; setVariant never changes the static
     * field.
     */
    public static ApplicationVariant getVariant(){

        VariantPref pref = new VariantPref(Application.getInstance().getApplication().getApplicationContext());

        int result = pref.getVariant(variant.getValue());
        return ApplicationVariant.getApplicationVariant(result);
    }
}
