package pl.zallatia.android.wapromobile.activity.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.provider.Settings;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.Tile.TextSettings;
import ZallaTia.Controls.Tile.Tile;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.activity.WindowType;

/** Job 16: a document's print from the trade list to a PDF file, and the device choices up to the host's edge. */
@RunWith(RobolectricTestRunner.class)
public class PrintingTest {

    @Test
    public void printsInvoiceFromTradeListToPdfFile() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity print = printOptions(start, "Handel", "FV 001/");
            AppStart.click(print, "Drukuj");
            // No printer chosen yet: the screen asks for one and prints nothing.
            assertEquals("Proszę wybrać rodzaj drukarki w panelu konfiguracyjnym (zakładka Drukarka).", dialogText(1));
            AppStart.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK");

            configurePrinter(start, print, 6, 0); // Plik PDF
            AppStart.click(print, "Drukuj");
            AppStart.idle();

            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Drukowanie zakończone powodzeniem."));
            File pdf = new File(Configuration.getDictionaryForPrintToTextFile(), "FV 001_" + year() + ".pdf");
            assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, "ISO-8859-1"));
            assertEquals(1, AppStart.scalar("SELECT PrintCount FROM dbo_Document WHERE DocumentId = 1"));
        }
    }

    @Test
    public void devicesAndCloudPrintStopAtTheHostsEdge() throws Exception {
        try (AppStart start = new AppStart()) {
            shadowOf(start.app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE);
            Activity print = printOptions(start, "Handel", "FV 001/");
            configurePrinter(start, print, 2, 1); // Tekstowa A4 over Bluetooth
            AppStart.click(print, "Drukuj");
            // Bluetooth is off: the system is asked to turn it on; once on, the paired devices are listed.
            Intent enable = shadowOf(start.app).getNextStartedActivity();
            assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
            shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
            shadowOf(print).receiveResult(enable, Activity.RESULT_OK, null);
            Activity devices = start.open(shadowOf(start.app).getNextStartedActivity());
            assertEquals(DeviceListActivity.class, devices.getClass());
            assertEquals(0, ((ListView) AppStart.find(devices.getWindow().getDecorView(), ListView.class).get(0)).getCount());

            configurePrinter(start, print, 2, 2); // Tekstowa A4 over Wi-Fi, no network joined
            AppStart.click(print, "Drukuj");
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(start.app).getNextStartedActivity().getAction());
            // The Wi-Fi discovery screen (its route only; no window opens it) stops at the same edge.
            start.open(start.app.getIntent(WindowType.WifiDevicesDiscovery, false));
            assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(start.app).getNextStartedActivity().getAction());

            configurePrinter(start, print, 7, 0); // Google Cloud Print: the PDF goes to its web page
            AppStart.click(print, "Google Cloud Print");
            AppStart.idle();
            Activity cloud = start.open(shadowOf(start.app).getNextStartedActivity());
            assertEquals(CloudPrintActivity.class, cloud.getClass());
            assertEquals("%PDF", ReflectionHelpers.getField(cloud, "outputStream").toString().substring(0, 4));
        }
    }

    public static Activity printOptions(AppStart start, String tile, String row) throws Exception {
        menu(selectDocument(start, tile, row), "Drukuj");
        return start.open(shadowOf(start.app).getNextStartedActivity());
    }

    /** Dashboard tile, then the list in selection mode with the document's row ticked. */
    public static Activity selectDocument(AppStart start, String tile, String row) throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity list = tile(start, start.toDashboard(), tile);
        menu(list, "Tryb zaznaczania");
        row(list, row);
        return list;
    }

    /** Clicks a main-menu tile by its text and opens the window it starts. */
    public static Activity tile(AppStart start, Activity menu, String text) throws Exception {
        for (Tile t : AppStart.find(menu.getWindow().getDecorView(), Tile.class))
            if (text.equals(((TextSettings) ReflectionHelpers.getField(t, "_firstLineTextSettings")).getText()))
                t.performClick();
        return start.open(shadowOf(start.app).getNextStartedActivity());
    }

    /** Clicks the list row whose first text starts with the given one. */
    public static void row(Activity list, String start) {
        for (RowPanel r : AppStart.find(list.getWindow().getDecorView(), RowPanel.class))
            if (((TextView) AppStart.find(r, TextView.class).get(0)).getText().toString().startsWith(start))
                r.performClick();
        AppStart.idle();
    }

    /** Printer tab of the settings, opened from the print screen's menu; back on the print screen it reloads. */
    public static void configurePrinter(AppStart start, Activity print, int printerType, int connectionType) throws Exception {
        menu(print, "Konfiguracja drukarki");
        Activity settings = start.open(shadowOf(start.app).getNextStartedActivity());
        View page = AppStart.find(settings.getWindow().getDecorView(), TabHost.class).get(0).getCurrentView();
        AppStart.find(page, ComboBox.class).get(0).setSelectedValue(printerType);
        AppStart.find(page, ComboBox.class).get(1).setSelectedValue(connectionType);
        menu(settings, "Zapisz");
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(print);
    }

    /** Picks an options-menu item as a user does: by its title. */
    public static void menu(Activity activity, String title) {
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                if (!menu.performIdentifierAction(menu.getItem(i).getItemId(), 0))
                    activity.onOptionsItemSelected(menu.getItem(i));
                AppStart.idle();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    public static String dialogText(int index) {
        return AppStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class).get(index).getText().toString();
    }

    public static String year() {
        return String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR));
    }
}
