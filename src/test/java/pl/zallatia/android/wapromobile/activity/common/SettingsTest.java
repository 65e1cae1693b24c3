/*
 * Fills every page of the settings screen opened from replication's "Konfiguracja", saves it, and
 * reads each value back through the classes that consume it. Fields are found by their label text
 * across all tab pages. Most are set directly. Spinners go through AppStart.choose and the scanner
 * combo through pick, which works through the current tab page and dialog. The second test leaves
 * a required field empty and saves from another page. The form then stays open, counts one error
 * and marks the field, and no value reaches the preferences.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.AppStart.menu;

import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Tab.Tab;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.preferences.EmailPref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/** The settings screen stores what replication, printing, e-mail and the scanner read. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void settingsAreStoredWhereTheCodeReadsThem() throws Exception {
        // The dashboard is kept so that replication can be opened from it again at the end.
        DashboardActivity menu = _start.toDashboard();
        menu(_start.tile(menu, "Replikacja"), "Konfiguracja");
        ConfigurationActivity settings = _start.next();
        field(settings, "Adres serwera *").setText("10.1.2.3");
        field(settings, "Port *").setText("2451");
        field(settings, "Użytkownik").setText("jan");
        // Both printer pages have the same labels, so these go through the shown page.
        AppStart.tap(settings, "Drukarka");
        AppStart.choose(settings, "Rodzaj drukarki", "Tekstowa A4");
        AppStart.choose(settings, "Strona kodowa", "Mazovia");
        // A Wi-Fi printer's port, which the Wi-Fi print joins to the address.
        AppStart.choose(settings, "Połączenie", "Wi-Fi");
        // This port is set while Wi-Fi is chosen and must survive the later switch to "Plik PDF",
        // as getDevicePort shows.
        AppStart.type(settings, "Port drukarki", "9101");
        // A file printer keeps the code page but shows it read-only (and without the "*").
        AppStart.choose(settings, "Rodzaj drukarki", "Plik PDF");
        assertFalse(field(settings, "Strona kodowa").isEnabled());
        field(settings, "Serwer SMTP").setText("smtp.firma.example");
        field(settings, "Hasło").setText("tajne");
        field(settings, "Adres e-mail nadawcy").setText("jan@firma.example");
        // Unticking the option stores UseGMail as false; the read below defaults to true, so only
        // a stored false passes.
        find(settings, "Wysyłaj przez aplikację pocztową").performClick();
        // Choosing "Zebra" stores the value 2, which getUseReader returns.
        pick(field(settings, "Czytnik kodów kreskowych *"), "Zebra");
        // The fiscal printer's page stores what receipts and FiscalDocumentPrint read.
        AppStart.tap(settings, "Drukarka fiskalna");
        AppStart.choose(settings, "Rodzaj drukarki", "Termiczna");
        AppStart.choose(settings, "Strona kodowa", "Latin 2");
        // Saving writes every page and finishes the activity.
        menu(settings, "Zapisz");

        assertTrue(settings.isFinishing());
        ReplicationPref replication = new ReplicationPref(_start.app);
        assertEquals("jan", replication.getLogin());
        assertEquals(2451, replication.getPort());
        assertEquals("10.1.2.3", Configuration.getReplicationServerAddress());
        EmailPref email = new EmailPref(_start.app);
        assertEquals("smtp.firma.example", email.getValue("mail_server", ""));
        assertEquals("jan@firma.example", email.getValue("mail_emailFrom", ""));
        // The password is stored encrypted, so it is compared after decryptValue.
        assertEquals("tajne", email.decryptValue(email.getValue("mail_haslo", "")));
        assertFalse(_start.app.getAppConfigurationPrefs().getValue("UseGMail", true));
        // false reads the ordinary printer and true the fiscal one. The two pages keep separate
        // code pages: Mazovia here and Latin 2 on the fiscal page.
        PrinterConfiguration printer = new PrinterConfiguration(_start.app, false);
        // The type is the last one chosen on the printer page, "Plik PDF". The disabled code page
        // keeps Mazovia.
        assertEquals(Integer.valueOf(6), printer.getPrinterType());
        assertEquals(Integer.valueOf(Conversion.MAZOVIA), printer.getCodePage());
        assertEquals(9101, printer.getDevicePort());
        assertEquals(Integer.valueOf(Conversion.LATIN2), new PrinterConfiguration(_start.app, true).getCodePage());
        assertEquals(Integer.valueOf(2), new BarcodeScannerConfiguration(_start.app).getUseReader());

        // Replication's "Konfiguracja" opens the settings again, filled from what was stored.
        menu(_start.tile(menu, "Replikacja"), "Konfiguracja");
        ConfigurationActivity again = _start.next();
        assertEquals("10.1.2.3", field(again, "Adres serwera *").getText().toString());
    }

    @Test
    public void anEmptyRequiredFieldIsRefusedWithTheFormsMarks() throws Exception {
        menu(_start.tile(_start.toDashboard(), "Replikacja"), "Konfiguracja");
        ConfigurationActivity settings = _start.next();
        TextView address = field(settings, "Adres serwera *");
        // The required address is emptied. The login is changed so that the test can show nothing
        // was stored.
        address.setText("");
        field(settings, "Użytkownik").setText("ewa");
        // Saving from a different page shows that the form switches back to the page holding the
        // error.
        AppStart.tap(settings, "Drukarka");
        menu(settings, "Zapisz");

        assertFalse(settings.isFinishing());
        // The toast counts the invalid fields; here that is the one address.
        assertEquals("Formularz zawiera błędy: 1", ShadowToast.getTextOfLatestToast());
        // The replication page is shown again, with the error mark on the address.
        assertTrue(address.isShown());
        // Index 2 of the compound drawables is the end-side one, where the error mark is drawn.
        assertNotNull(address.getCompoundDrawables()[2]);
        assertNotEquals("ewa", new ReplicationPref(_start.app).getLogin());
    }

    /** A view showing text on any settings page; only the shown page is in the window. */
    private static TextView find(Activity settings, String text) {
        // The first Tab in the window holds all pages. Its page views are searched even when they
        // are not attached.
        Tab tab = AppStart.find(settings.getWindow().getDecorView(), Tab.class).get(0);
        for (View page : tab.getPagesViews())
            for (TextView view : AppStart.find(page, TextView.class))
                if (text.equals(view.getText().toString()))
                    return view;
        // A missing label fails the test rather than returning null.
        throw new AssertionError("no view shows " + text);
    }

    /** The control that follows the label in its row. */
    private static TextView field(Activity settings, String label) {
        // The label and its control are siblings in one row, so the control is the child right
        // after the label. The label must not be the last child of its row.
        View view = find(settings, label);
        ViewGroup row = (ViewGroup) view.getParent();
        return (TextView) row.getChildAt(row.indexOfChild(view) + 1);
    }

    /** Opens a combo box's list and picks the row that shows text. */
    private static void pick(TextView combo, String text) {
        // The click opens the combo box's list in a dialog; idling lets the dialog show.
        combo.performClick();
        AppStart.idle();
        // The first ListView of the newest dialog holds the choices.
        ListView list = AppStart.find(AppStart.dialog(), ListView.class).get(0);
        for (int i = 0; i < list.getChildCount(); i++)
            if (!AppStart.find(list.getChildAt(i), TextView.class).isEmpty()
                    && text.equals(AppStart.find(list.getChildAt(i), TextView.class).get(0).getText().toString())) {
                // The row's own click makes the choice and closes the list.
                list.getChildAt(i).performClick();
                AppStart.idle();
                return;
            }
        throw new AssertionError("no row " + text);
    }
}
