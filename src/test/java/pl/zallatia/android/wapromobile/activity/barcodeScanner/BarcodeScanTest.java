package pl.zallatia.android.wapromobile.activity.barcodeScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.TabHost;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.TextBox.BaseTextBox;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;

/** Codes from a broadcast scanner (as set in the settings) and from the camera screen find the invoice's product. */
@RunWith(RobolectricTestRunner.class)
public class BarcodeScanTest {
    /**
     * The same action and extra go into the scanner settings and into each broadcast, so both
     * sides match.
     */
    private static final String Action = BarcodeScannerConfiguration.BARCODESCANNER_HONEYWELL_ACTION_DATA;
    private static final String Extra = BarcodeScannerConfiguration.BARCODESCANNER_HONEYWELL_ACTION_EXTRA;

    @Test
    public void scannedCodesAddToTheInvoiceLine() throws Exception {
        // Called before AppStart is built so that it applies for the whole test.
        AppStart.runTasksInline();
        try (AppStart start = new AppStart()) {
            shadowOf(start.app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
            Activity menu = start.toDashboard();
            AppStart.menu(start.tile(menu, "Replikacja"), "Konfiguracja");
            Activity settings = start.next();
            AppStart.type(settings, "Adres serwera", "10.0.0.1"); // required for the settings to be saved
            TabHost tabs = AppStart.find(settings.getWindow().getDecorView(), TabHost.class).get(0);
            tabs.setCurrentTab(3); // Skaner
            // The tab's text boxes and check boxes are found by position; changing the field order
            // on the Skaner tab breaks these indexes.
            AppStart.find(tabs.getCurrentView(), ComboBox.class).get(0).setSelectedValue(BarcodeScannerConfiguration.BARCODESCANNER_HONEYWELL_EDA50k);
            List<BaseTextBox> fields = AppStart.find(tabs.getCurrentView(), BaseTextBox.class);
            fields.get(0).setText(Action);
            fields.get(1).setText(Extra);
            AppStart.find(tabs.getCurrentView(), CheckBox.class).get(1).setChecked(true); // Szukaj na listach po kodzie kreskowym
            AppStart.menu(settings, "Zapisz");

            // The invoice's lines: product 1 (code 5900000000011) at 10 × 2.46 gross, product 3 at 19.68.
            Activity list = start.tile(menu, "Handel");
            AppStart.row(list, "FV 001/");
            Activity edit = start.next();
            AppStart.click(edit, "Dalej");

            // An unknown code only shows a toast naming the code.
            scan(start, "5909999999999");
            assertEquals("Brak kodu kreskowego 5909999999999 w bazie danych.", ShadowToast.getTextOfLatestToast());
            // A known code matches the product already on the line, which brings up the duplicate
            // dialog.
            scan(start, "5900000000011");
            keepOneLine();

            // Without the camera right the menu asks for it; granting it opens the camera screen.
            shadowOf(start.app).denyPermissions(Manifest.permission.CAMERA);
            AppStart.menu(edit, "Skanuj aparatem");
            // The permission callback has to carry the request code the activity asked with.
            int request = shadowOf(edit).getLastRequestedPermission().requestCode;
            edit.onRequestPermissionsResult(request, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_GRANTED});
            Activity capture = start.next();
            assertEquals(CustomCaptureActivity.class, capture.getClass());
            // No camera opens here; the screen hands back what it reads as its result does.
            shadowOf(edit).receiveResult(capture.getIntent(), 1, new Intent().putExtra("BarcodeId", "5900000000011"));
            AppStart.idle();
            keepOneLine();

            edit.findViewById(R.id.btn_next).performClick();
            AppStart.idle();
            // Each scan adds one unit to the first line, 10 → 12: 12 × 2.46 = 29.52, plus 19.68
            // gives 49.20.
            assertTrue(AppStart.texts(AppStart.page(edit)).contains("49.20")); // 12 × 2.46 + 19.68

            // With the lists' barcode search on, the product list finds the product by its code.
            Activity products = start.tile(menu, "Produkty");
            shadowOf(products).clickMenuItem(R.id.menu_search);
            AppStart.type(products, null, "5900000000011");
            // One entry per warehouse, so the same name appears twice.
            assertEquals("[Woda mineralna 1,5 l, Woda mineralna 1,5 l]", AppStart.names(products)); // both warehouses
        }
    }

    /** Sends the code the way the configured hardware scanner does. */
    private static void scan(AppStart start, String code) {
        // Idle lets the receiver handle the code before anything is checked.
        start.app.sendBroadcast(new Intent(Action).putExtra(Extra, code));
        AppStart.idle();
    }

    /** The code's unit is the line's own: no separate line. */
    private static void keepOneLine() {
        // The dialog's first text is its title.
        assertEquals("Duplikacja pozycji", AppStart.texts(AppStart.dialog()).get(0));
        AppStart.answer("Nie");
    }
}
