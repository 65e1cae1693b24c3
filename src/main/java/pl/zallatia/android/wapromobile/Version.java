/*
 * Saves and reads the application version through VersionPref, reached via
 * Application.getInstance(). The static field only supplies the default when nothing is stored,
 * and DatabaseInitializer reads the result to choose the Start asset.
 */
package pl.zallatia.android.wapromobile;

import pl.zallatia.android.wapromobile.utils.preferences.VersionPref;

public class Version {

    private static ApplicationVersion version = ApplicationVersion.Bussines;

    /**
     * The parameter shadows the field, so only the preference is written.
     */
    public static void setVersion(ApplicationVersion version) {

        VersionPref pref = new VersionPref(Application.getInstance().getApplication().getApplicationContext());
        pref.setVersion(version.getValue());
        pref.Save();


    }

    public static ApplicationVersion getVersion(){

        VersionPref pref = new VersionPref(Application.getInstance().getApplication().getApplicationContext());

        int result = pref.getVersion(version.getValue());
        return ApplicationVersion.getApplicationVersion(result);
    }
}
