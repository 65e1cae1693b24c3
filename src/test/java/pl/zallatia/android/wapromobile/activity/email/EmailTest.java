/*
 * Drives the app from the trade list's send item to the send screen and checks both ways an
 * invoice can leave it. With the mail settings untouched, sending starts a multiple-send share
 * intent that carries the recipient and a FileProvider URI of the PDF written to the mail folder.
 * After the settings' first checkbox is cleared, sending first asks for an account, then reports a
 * refused connection against a closed local port. toSendScreen does the shared navigation through
 * the recipients screen, and every settings change is saved and followed by onStart on the send
 * screen before the next click.
 */
package pl.zallatia.android.wapromobile.activity.email;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import ZallaTia.Controls.TextBox.TextBox;
import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.activity.printing.PrintingTest;

/** A document sent as a PDF attachment, through the mail app (share intent) or over SMTP. */
@RunWith(RobolectricTestRunner.class)
public class EmailTest {

    @Test
    public void sendsInvoiceThroughTheMailApp() throws Exception {
        // AppStart is closed by try-with-resources when the test ends, also when an assertion
        // fails.
        try (AppStart start = new AppStart()) {
            // As on a device, the public Downloads folder lies in the external storage that FileProvider shares.
            ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
            Activity send = toSendScreen(start);
            // No mail settings were changed, so this click goes to the mail app; idling afterwards
            // lets the PDF and the started intent be in place before they are read.
            AppStart.click(send, "Wyślij");
            AppStart.idle();

            Intent share = shadowOf(start.app).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
            assertArrayEquals(new String[]{"sklep@example.com"}, share.getStringArrayExtra(Intent.EXTRA_EMAIL));
            // Only the first stream is checked; the document number "FV 001/<year>" turns into the
            // file name "FV 001_<year>.pdf", with the slash replaced by an underscore.
            Uri attachment = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
            assertEquals("pl.zallatia.android.wapromobile.provider", attachment.getAuthority());
            assertEquals("FV 001_" + PrintingTest.year() + ".pdf", attachment.getLastPathSegment());
            // length() is 0 for a missing file as well as an empty one, so this fails in both
            // cases.
            assertTrue(new File(Configuration.getDictionaryForSendMailTextFile(), "FV 001_" + PrintingTest.year() + ".pdf").length() > 0);
        }
    }

    @Test
    public void smtpSendWithoutServerShowsTheConnectionError() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity send = toSendScreen(start);
            // Port 0 lets the system pick a free port; closing the socket straight away leaves a
            // port where a connect is refused, which the final assertion expects.
            int port;
            try (ServerSocket socket = new ServerSocket(0)) {
                port = socket.getLocalPort(); // closed again: nothing listens there
            }
            // Built-in sender chosen, but no account yet: the screen asks for the mail settings.
            View page = mailSettings(start, send);
            AppStart.find(page, CheckBox.class).get(0).setChecked(false);
            AppStart.menu(settingsOf(page), "Zapisz");
            // onStart is replayed on the send screen so it picks up the settings just saved.
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(send);
            AppStart.click(send, "Wyślij");
            // Index 1 is the dialog's second text, the message.
            assertEquals("Proszę skonfigurować serwer pocztowy w panelu konfiguracyjnym (zakładka E-mail).", PrintingTest.dialogText(1));

            page = mailSettings(start, send);
            // The values are set in the order of the page's TextBoxes, host and port first, so the
            // port points at the closed socket.
            String[] values = {"127.0.0.1", String.valueOf(port), "handlowiec", "haslo", "Firma", "biuro@firma.invalid"};
            for (int i = 0; i < values.length; i++)
                AppStart.find(page, TextBox.class).get(i).setText(values[i]);
            AppStart.menu(settingsOf(page), "Zapisz");
            InstrumentationRegistry.getInstrumentation().callActivityOnStart(send);
            AppStart.click(send, "Wyślij");
            AppStart.idle();
            String error = PrintingTest.dialogText(1);
            // The message names the document with its slash, "FV 001/<year>", while the files use
            // an underscore.
            assertTrue(error, error.startsWith("1: Wystąpił błąd podczas wysyłania dokumentu FV 001/" + PrintingTest.year() + "."));
            assertTrue(error, error.contains("Connection refused"));
        }
    }

    /** The trade list's send item, the recipients screen (with no address ticked it asks first), then the send screen. */
    private static Activity toSendScreen(AppStart start) throws Exception {
        AppStart.menu(PrintingTest.selectDocument(start, "Handel", "FV 001/"), "Wyślij");
        Activity chooser = start.next();
        CheckBox company = AppStart.find(chooser.getWindow().getDecorView(), CheckBox.class).get(0);
        assertEquals("sklep@example.com", company.getText().toString());
        // This click unticks the address, so Dalej finds no address selected and asks first;
        // answering Nie stays on the chooser, and the second click ticks it again.
        company.performClick();
        AppStart.click(chooser, "Dalej");
        assertTrue(PrintingTest.dialogText(1).startsWith("Nie wybrałeś żadnego adresu e-mail."));
        AppStart.click(AppStart.dialog(), "Nie");
        company.performClick();
        AppStart.click(chooser, "Dalej");
        return start.next();
    }

    /**
     * Opens the mail settings from the send screen's menu and returns the settings activity's page
     * view.
     */
    private static View mailSettings(AppStart start, Activity send) throws Exception {
        AppStart.menu(send, "Konfiguracja e-mail");
        return AppStart.page(start.next());
    }

    /**
     * The cast holds because the page view was inflated with the settings activity as its context.
     */
    private static Activity settingsOf(View page) {
        return (Activity) page.getContext();
    }
}
