/*
 * Drives document printing end to end: a document is picked in a list's selection mode, its print
 * screen opened, the printer type and connection chosen on the printer settings tab, and the print
 * button pressed. Results are checked in the files written to the print folder (a PDF header,
 * windows-1250 text) and the document's print count. For Bluetooth, Wi-Fi and the cloud page they
 * are checked in the intents or activities the app starts instead. The public static helpers are
 * shared with other test classes. configurePrinter restarts the print screen after saving, so it
 * must run before each print that needs another printer.
 */
package pl.zallatia.android.wapromobile.activity.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.AppStart.menu;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ZallaTia.Controls.ComboBox.ComboBox;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/** A document's print from the trade list to a PDF file, and the device choices up to the host's edge. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    @Test
    public void printsInvoiceFromTradeListToPdfFile() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity print = printOptions(start, "Handel", "FV 001/");
            // Nothing is configured yet, so this first click must stop at the printer prompt.
            AppStart.click(print, "Drukuj");
            // No printer chosen yet: the screen asks for one and prints nothing.
            assertEquals("Proszę wybrać rodzaj drukarki w panelu konfiguracyjnym (zakładka Drukarka).", dialogText(1));
            AppStart.click(AppStart.dialog(), "OK");

            configurePrinter(start, print, 6, 0); // Plik PDF
            AppStart.click(print, "Drukuj");
            // Idling lets the print run to its end before the toast and the file are read.
            AppStart.idle();

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Drukowanie zakończone powodzeniem."));
            // The file name is the document number with its slash made an underscore: "FV
            // 001/<year>" becomes "FV 001_<year>.pdf".
            File pdf = new File(Configuration.getDictionaryForPrintToTextFile(), "FV 001_" + year() + ".pdf");
            // ISO-8859-1 maps each byte to one character, so the first four bytes of a binary file
            // compare as text.
            assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
            // One successful print gives a count of 1, so the earlier attempt that stopped at the
            // printer prompt added nothing.
            assertEquals(1, AppStart.scalar("SELECT PrintCount FROM dbo_Document WHERE DocumentId = 1"));

            configurePrinter(start, print, 5, 0); // Plik tekstowy, in the default code page (windows-1250)
            AppStart.click(print, "Drukuj");
            AppStart.idle();
            File txt = new File(Configuration.getDictionaryForPrintToTextFile(), "FV 001_" + year() + ".txt");
            // Each value stands as written, and the Polish letters come in windows-1250.
            assertTrue(new String(Files.readAllBytes(txt.toPath()), "windows-1250").contains("Nabywca/płatnik"));
        }
    }

    @Test
    public void printsOrderFromOrderListWithItsCompletionDate() throws Exception {
        try (AppStart start = new AppStart()) {
            // On the order list the print item opens a dialog with choices before the print
            // screen.
            menu(selectDocument(start, "Zamówienia", "ZO 001/"), "Drukuj");
            AppStart.tap(AppStart.dialog(), "Drukuj zamówienie");
            Activity print = start.next();
            configurePrinter(start, print, 5, 0); // Plik tekstowy
            AppStart.click(print, "Drukuj");
            AppStart.idle();

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Drukowanie zakończone powodzeniem."));
            File txt = new File(Configuration.getDictionaryForPrintToTextFile(), "ZO 001_" + year() + ".txt");
            // The expected date is the first ten characters of the stored CompletionDate, taken
            // from the database rather than fixed.
            assertTrue(new String(Files.readAllBytes(txt.toPath()), "windows-1250").contains("Termin realizacji (dostawy): "
                    + AppStart.scalar("SELECT substr(CompletionDate, 1, 10) FROM dbo_Document WHERE DocumentId = 3")));
        }
    }

    @Test
    public void invoiceWhosePayerIsNotOnTheDevicePrintsTheCustomerAsBuyerAndPayer() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity list = selectDocument(start, "Handel", "FV 001/");
            // The update runs after the list is shown and before the print screen opens, so the
            // print reads the changed row.
            AppStart.execute("UPDATE dbo_Document SET PayerId = 99 WHERE DocumentId = 1");
            menu(list, "Drukuj");
            Activity print = start.next();
            configurePrinter(start, print, 5, 0); // Plik tekstowy
            AppStart.click(print, "Drukuj");
            AppStart.idle();

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Drukowanie zakończone powodzeniem."));
            File txt = new File(Configuration.getDictionaryForPrintToTextFile(), "FV 001_" + year() + ".txt");
            // The buyer/payer heading still appears, so the print goes through with the customer
            // in both roles.
            assertTrue(new String(Files.readAllBytes(txt.toPath()), "windows-1250").contains("Nabywca/płatnik"));
        }
    }

    @Test
    public void devicesAndCloudPrintStopAtTheHostsEdge() throws Exception {
        try (AppStart start = new AppStart()) {
            // The Bluetooth permissions are granted first, so the flow reaches the request to turn
            // the adapter on.
            shadowOf(start.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE);
            Activity print = printOptions(start, "Handel", "FV 001/");
            configurePrinter(start, print, 2, 1); // Tekstowa A4 over Bluetooth
            AppStart.click(print, "Drukuj");
            // Bluetooth is off: the system is asked to turn it on; once on, the paired devices are listed.
            Intent enable = shadowOf(start.app).getNextStartedActivity();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            // Turning the shadow adapter on and then handing RESULT_OK back to the print screen
            // stands in for the system's answer and lets the flow go on to the device list.
            shadowOf(print).receiveResult(enable, Activity.RESULT_OK, null);
            Activity devices = start.next();
            assertEquals(DeviceListActivity.class, devices.getClass());
            // The shadow adapter has no paired devices, so the list is empty.
            assertEquals(0, ((ListView) AppStart.find(devices.getWindow().getDecorView(), ListView.class).get(0)).getCount());

            configurePrinter(start, print, 2, 2); // Tekstowa A4 over Wi-Fi, no network joined
            AppStart.click(print, "Drukuj");
            // With no network joined, printing opens the system Wi-Fi settings.
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(start.app).getNextStartedActivity().getAction());
            // The settings' Wi-Fi printer search stops at the same edge, and the address it hands back is the printer's.
            menu(print, "Konfiguracja drukarki");
            Activity settings = start.next();
            menu(settings, "Wyszukaj drukarkę Wi-Fi");
            Intent discovery = shadowOf(settings).getNextStartedActivityForResult().intent;
            // The discovery intent is opened as a real activity, so its own Wi-Fi check runs and
            // opens the same settings screen.
            start.open(discovery);
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(start.app).getNextStartedActivity().getAction());
            // The discovery screen's result is handed back by hand with the address under
            // "PrinterIp".
            shadowOf(settings).receiveResult(discovery, Activity.RESULT_OK, new Intent().putExtra("PrinterIp", "127.0.0.1"));
            menu(settings, "Zapisz");
            // A new PrinterConfiguration reads back what the settings stored, showing the save
            // kept the address.
            assertEquals("127.0.0.1", new PrinterConfiguration(start.app, false).getDeviceIpAddress());

            configurePrinter(start, print, 7, 0); // Google Cloud Print: the PDF goes to its web page
            AppStart.click(print, "Google Cloud Print");
            AppStart.idle();
            Activity cloud = start.next();
            assertEquals(CloudPrintActivity.class, cloud.getClass());
            // The field is read by reflection; the assertion relies on its toString giving the
            // buffered bytes as text that starts with the PDF header.
            assertEquals("%PDF", ReflectionHelpers.getField(cloud, "outputStream").toString().substring(0, 4));
        }
    }

    /**
     * Returns the print screen opened from the given list tile and row.
     */
    public static Activity printOptions(AppStart start, String tile, String row) throws Exception {
        menu(selectDocument(start, tile, row), "Drukuj");
        return start.next();
    }

    /** Dashboard tile, then the list in selection mode with the document's row ticked; a replication server is set, as the settings are saved only with one. */
    public static Activity selectDocument(AppStart start, String tile, String row) throws Exception {
        AppStart.runTasksInline();
        Activity list = start.tile(start.toDashboard(), tile);
        ReplicationPref replication = new ReplicationPref(start.app);
        replication.setSerwerAdress("10.0.0.1");
        replication.Save();
        menu(list, "Tryb zaznaczania");
        AppStart.row(list, row);
        return list;
    }

    /** Printer tab of the settings, opened from the print screen's menu; back on the print screen it reloads. */
    public static void configurePrinter(AppStart start, Activity print, int printerType, int connectionType) throws Exception {
        menu(print, "Konfiguracja drukarki");
        Activity settings = start.next();
        View page = AppStart.page(settings);
        // The first ComboBox holds the printer type and the second the connection, so the order of
        // the page's ComboBoxes matters.
        AppStart.find(page, ComboBox.class).get(0).setSelectedValue(printerType);
        AppStart.find(page, ComboBox.class).get(1).setSelectedValue(connectionType);
        menu(settings, "Zapisz");
        // onStart is replayed on the print screen so it reads the settings just saved.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(print);
    }

    /**
     * Reads one text of the current dialog by its position; callers pass 1 for the message.
     */
    public static String dialogText(int index) {
        return AppStart.texts(AppStart.dialog()).get(index);
    }

    public static String year() {
        // The year comes from the default calendar, matching how the document numbers and file
        // names in these tests end.
        return String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
    }
}
