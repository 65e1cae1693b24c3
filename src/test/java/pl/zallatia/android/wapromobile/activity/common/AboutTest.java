/*
 * Both tests open AboutActivity from the dashboard tile and check its collected texts. The first
 * uses the default state, showing the preliminary licence and DEMO. It taps the clickable icon for
 * the device dialog, then opens the agreement and checks that it has no accept or decline choice.
 * The second saves the START version preference before logging in and writes licence mode "2" into
 * parameter 79. It reloads the cached dictionaries, and the screen then shows the full licence and
 * START.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.utils.preferences.VersionPref;

/** The about screen shows the version, the licence mode and the device, and the agreement read-only. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    /**
     * Each test gets its own AppStart, closed after it.
     */
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void showsVersionLicenceModeDeviceAndTheAgreement() throws Exception {
        AboutActivity about = _start.tile(_start.toDashboard(), "O programie");
        List<String> texts = AppStart.texts(about.getWindow().getDecorView());
        // Passing texts.toString() as the message shows every text found when the line is missing.
        assertTrue(texts.toString(), texts.contains("Wersja Mobilna Inwentaryzacja: " + Configuration.getCodeVersionName() + " Licencja Wstępna"));
        assertTrue(texts.toString(), texts.contains("Wersja DEMO"));

        // The user icon opens the device information.
        for (ImageView icon : AppStart.find(about.getWindow().getDecorView(), ImageView.class))
            if (icon.hasOnClickListeners())
                icon.performClick();
        // The device dialog's texts are joined into one string, so both headings can be looked for
        // in it.
        String device = AppStart.texts(AppStart.dialog()).toString();
        assertTrue(device, device.contains("Informacje o urządzeniu") && device.contains("Maksymalny rozmiar pamięci"));

        AppStart.click(about, "Umowa licencyjna");
        LicenceActivity licence = _start.next();
        List<String> agreement = AppStart.texts(licence.getWindow().getDecorView());
        assertTrue(agreement.toString(), agreement.contains(licence.getString(pl.zallatia.android.wapromobile.R.string.licence_text)));
        // Opened from the about screen, the agreement has neither Akceptuję nor Nie akceptuję.
        assertFalse(agreement.contains("Akceptuję") || agreement.contains("Nie akceptuję"));
    }

    @Test
    public void startVersionAndFullLicenceMode() throws Exception {
        // The preference is saved before toDashboard, so the app reads the START version from the
        // start.
        VersionPref version = new VersionPref(_start.app);
        version.setVersion(ApplicationVersion.Start.getValue());
        version.Save();
        DashboardActivity menu = _start.toDashboard();
        // The licence mode arrives by replication, which refreshes the cached dictionaries.
        AppStart.execute("UPDATE dbo_Parameter SET ParameterValue = @p1 WHERE ParameterId = @p2", "2", 79);
        // The parameter was changed by SQL behind the cache's back; initialize() reloads the
        // dictionaries so the about screen reads "2" and not the earlier mode.
        CachedDictionaryManager.getInstance().initialize();
        AboutActivity about = _start.tile(menu, "O programie");
        List<String> texts = AppStart.texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Wersja Mobilna Inwentaryzacja: " + Configuration.getCodeVersionName() + " Licencja Pełna"));
        assertTrue(texts.toString(), texts.contains("Wersja START"));
    }
}
