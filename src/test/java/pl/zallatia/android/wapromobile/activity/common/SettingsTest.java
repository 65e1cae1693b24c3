package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tile.Tile;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuItemImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/** Job 21: the settings screen stores what replication, printing, e-mail and the scanner read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void settingsAreStoredWhereTheCodeReadsThem() throws Exception {
        DashboardActivity menu = _start.toDashboard();
        menuItem(openTile(menu, ReplicationActivity.class), "Konfiguracja");
        ConfigurationActivity settings = _start.open(shadowOf(_start.app).getNextStartedActivity());
        field(settings, "Adres serwera *").setText("10.1.2.3");
        field(settings, "Port *").setText("2451");
        field(settings, "Użytkownik").setText("jan");
        pick(field(settings, "Rodzaj drukarki *"), "Plik PDF");
        field(settings, "Serwer SMTP").setText("smtp.firma.example");
        field(settings, "Hasło").setText("tajne");
        field(settings, "Adres e-mail nadawcy").setText("jan@firma.example");
        find(settings, "Wysyłaj przez aplikację pocztową").performClick();
        pick(field(settings, "Czytnik kodów kreskowych *"), "Zebra");
        menuItem(settings, "Zapisz");

        assertTrue(settings.isFinishing());
        ReplicationPref replication = new ReplicationPref(_start.app);
        assertEquals("jan", replication.getLogin());
        assertEquals(2451, replication.getPort());
        assertEquals("10.1.2.3", Configuration.getReplicationServerAddress());
        EmailPref email = new EmailPref(_start.app);
        assertEquals("smtp.firma.example", email.getValue("mail_server", ""));
        assertEquals("jan@firma.example", email.getValue("mail_emailFrom", ""));
        assertEquals("tajne", email.decryptValue(email.getValue("mail_haslo", "")));
        assertFalse(_start.app.getAppConfigurationPrefs().getValue("UseGMail", true));
        assertEquals(Integer.valueOf(6), new PrinterConfiguration(_start.app, false).getPrinterType());
        assertEquals(Integer.valueOf(2), new BarcodeScannerConfiguration(_start.app).getUseReader());

        // Replication's "Konfiguracja" opens the settings again, filled from what was stored.
        menuItem(openTile(menu, ReplicationActivity.class), "Konfiguracja");
        ConfigurationActivity again = _start.open(shadowOf(_start.app).getNextStartedActivity());
        assertEquals("10.1.2.3", field(again, "Adres serwera *").getText().toString());
    }

    /** A view showing text on the settings pages, which the host's TabHost keeps out of the window. */
    private static TextView find(Activity settings, String text) {
        Tab tab = AppStart.find(settings.getWindow().getDecorView(), Tab.class).get(0);
        for (View page : tab.getPagesViews())
            for (TextView view : AppStart.find(page, TextView.class))
                if (text.equals(view.getText().toString()))
                    return view;
        throw new AssertionError("no view shows " + text);
    }

    /** The control that follows the label in its row. */
    private static TextView field(Activity settings, String label) {
        View view = find(settings, label);
        ViewGroup row = (ViewGroup) view.getParent();
        return (TextView) row.getChildAt(row.indexOfChild(view) + 1);
    }

    /** Opens a combo box's list and picks the row that shows text. */
    private static void pick(TextView combo, String text) {
        combo.performClick();
        AppStart.idle();
        ListView list = AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (!AppStart.find(list.getChildAt(i), TextView.class).isEmpty()
                    && text.equals(AppStart.find(list.getChildAt(i), TextView.class).get(0).getText().toString())) {
                list.getChildAt(i).performClick();
                AppStart.idle();
                return;
            }
        throw new AssertionError("no row " + text);
    }

    /** Clicks an item of the activity's options menu as the action bar does. */
    private static void menuItem(Activity activity, String title) {
        Menu options = shadowOf(activity).getOptionsMenu();
        for (int i = 0; i < options.size(); i++)
            if (title.equals(options.getItem(i).getTitle().toString()))
                ((MenuItemImpl) options.getItem(i)).invoke();
    }

    private <T extends Activity> T openTile(DashboardActivity menu, Class<T> cls) throws Exception {
        for (Tile tile : AppStart.find(menu.getWindow().getDecorView(), Tile.class)) {
            tile.performClick();
            Intent intent = shadowOf(_start.app).getNextStartedActivity();
            if (intent.getComponent().getClassName().equals(cls.getName()))
                return _start.open(intent);
        }
        throw new AssertionError("no tile opens " + cls.getSimpleName());
    }
}
