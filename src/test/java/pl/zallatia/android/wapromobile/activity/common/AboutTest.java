package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.Tile.Tile;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.utils.preferences.VersionPref;

/** Job 22: the about screen shows the version, the licence mode and the device, and the agreement read-only. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void showsVersionLicenceModeDeviceAndTheAgreement() throws Exception {
        AboutActivity about = openAbout(_start.toDashboard());
        List<String> texts = texts(about.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Wersja Mobilna Inwentaryzacja: " + Configuration.getCodeVersionName() + " Licencja Wstępna"));
        assertTrue(texts.toString(), texts.contains("Wersja DEMO"));

        // The user icon opens the device information.
        for (ImageView icon : AppStart.find(about.getWindow().getDecorView(), ImageView.class))
            if (icon.hasOnClickListeners())
                icon.performClick();
        String device = texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString();
        assertTrue(device, device.contains("Informacje o urządzeniu") && device.contains("Maksymalny rozmiar pamięci"));

        AppStart.click(about, "Umowa licencyjna");
        LicenceActivity licence = _start.open(shadowOf(_start.app).getNextStartedActivity());
        List<String> agreement = texts(licence.getWindow().getDecorView());
        assertTrue(agreement.toString(), agreement.contains(licence.getString(pl.zallatia.android.wapromobile.R.string.licence_text)));
        assertFalse(agreement.contains("Akceptuję") || agreement.contains("Nie akceptuję"));
    }

    @Test
    public void startVersionAndFullLicenceMode() throws Exception {
        VersionPref version = new VersionPref(_start.app);
        version.setVersion(ApplicationVersion.Start.getValue());
        version.Save();
        DashboardActivity menu = _start.toDashboard();
        // The licence mode arrives by replication, which refreshes the cached dictionaries.
        AppStart.execute("UPDATE dbo_Parameter SET ParameterValue = @p1 WHERE ParameterId = @p2", "2", 79);
        CachedDictionaryManager.getInstance().initialize();
        List<String> texts = texts(openAbout(menu).getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Wersja Mobilna Inwentaryzacja: " + Configuration.getCodeVersionName() + " Licencja Pełna"));
        assertTrue(texts.toString(), texts.contains("Wersja START"));
    }

    private AboutActivity openAbout(DashboardActivity menu) throws Exception {
        List<Tile> tiles = AppStart.find(menu.getWindow().getDecorView(), Tile.class);
        tiles.get(tiles.size() - 1).performClick();
        Intent intent = shadowOf(_start.app).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), intent.getComponent().getClassName());
        return _start.open(intent);
    }

    private static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : AppStart.find(root, TextView.class))
            texts.add(view.getText().toString());
        return texts;
    }
}
