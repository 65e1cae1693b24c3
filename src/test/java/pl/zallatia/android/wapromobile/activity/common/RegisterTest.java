/*
 * Drives the registration screens of an app that AppStart starts and each test closes afterwards.
 * One test declines and then accepts turning the demo into a full version, which empties the demo
 * customers and moves on to replication and its settings. Another fills the company wizard in the
 * Start variant and checks the saved record, the preferences and the windows-1250 company XML
 * file, then upgrades to Business. The last runs the licence check and follows its refusal to the
 * buy dialog.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.Wizard.Wizard;

import android.content.Intent;
import android.os.Build;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.activity.company.CompanyEditActivity;
import pl.zallatia.android.wapromobile.utils.manager.LicenseVerifyManager;
import pl.zallatia.android.wapromobile.utils.preferences.CompanyPref;
import pl.zallatia.android.wapromobile.utils.preferences.LicencePref;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;
import pl.zallatia.android.wapromobile.utils.preferences.VersionPref;

/** Registering the app, demo to full and Start to Business, with the company data file. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own AppStart.
     */
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        // Closes what AppStart set up after every test, whether it passed or failed.
        _start.close();
    }

    @Test
    public void demoBecomesFullOnAnEmptyDatabase() throws Exception {
        RegisterApplicationActivity register = _start.tile(_start.toDashboard(), "Aktywacja");
        // "Nie" leaves the demo as it is.
        AppStart.click(register, "Zarejestruj aplikację");
        AppStart.click(AppStart.dialog(), "Nie");
        assertTrue(_start.app.isDemoVersion());
        // The demo database keeps its three customers while the registration is declined.
        assertEquals(3, AppStart.scalar("SELECT COUNT(*) FROM dbo_Customer"));

        AppStart.click(register, "Zarejestruj aplikację");
        AppStart.click(AppStart.dialog(), "Tak");
        assertFalse(_start.app.isDemoVersion());
        assertEquals(0, AppStart.scalar("SELECT COUNT(*) FROM dbo_Customer"));
        // Accepting also finishes the registration screen.
        assertTrue(register.isFinishing());
        // Replication comes next, and on the empty database it opens the settings.
        _start.open(next(ReplicationActivity.class));
        next(ConfigurationActivity.class);
    }

    @Test
    public void startWritesTheCompanyFileAndBecomesBusiness() throws Exception {
        VersionPref version = new VersionPref(_start.app);
        // The version is saved before the dashboard is built, so the app starts as the Start
        // variant.
        version.setVersion(ApplicationVersion.Start.getValue());
        version.Save();
        DashboardActivity menu = _start.toDashboard();
        CompanyEditActivity company = _start.tile(menu, "Dane firmy");
        Wizard wizard = AppStart.find(company.getWindow().getDecorView(), Wizard.class).get(0);
        // The fields are addressed by their position on the first step: 0 is the name, 8 the
        // surname and 13 the e-mail, as the checks below confirm.
        List<EditText> fields = AppStart.find(wizard.getSteps().get(0), EditText.class);
        fields.get(0).setText("Nowa & Firma");
        fields.get(8).setText("Kowalski");
        fields.get(9).setText("Jan");
        fields.get(10).setText("601200300");
        // The required e-mail is still empty: the wizard stays on its first step.
        AppStart.click(wizard.getSteps().get(0), "Dalej");
        assertEquals(0, wizard.getCurrentStepIndex());
        fields.get(13).setText("jan@nowa.example");
        AppStart.click(wizard.getSteps().get(0), "Dalej");
        AppStart.click(wizard.getSteps().get(1), "Dalej");
        AppStart.click(wizard.getSteps().get(2), "Zapisz");

        assertTrue(company.isFinishing());
        assertEquals("Nowa & Firma", AppStart.scalar("SELECT Name FROM dbo_Company"));
        assertEquals("Kowalski", new CompanyPref(_start.app).getSurname());
        // The company file is written in windows-1250, so it is read back with that charset, and
        // the ampersand typed in the name must appear escaped as &amp; in the XML.
        String xml = new String(Files.readAllBytes(new File(
                Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), "wapro.update.xml").toPath()), "windows-1250");
        assertTrue(xml, xml.contains("<NAZWA>Nowa &amp; Firma</NAZWA>") && xml.contains("<EMAIL>jan@nowa.example</EMAIL>")
                && xml.contains("<WARIANT>ANDROID START</WARIANT>") && xml.contains("<ULICA>Marszałkowska 1</ULICA>"));

        RegisterApplicationActivity register = _start.tile(menu, "Aktywacja");
        AppStart.click(register, "Rozbudowa do wersji Biznes");
        // Answering that the archive is at hand upgrades the app to Business, stores a system id
        // and starts replication.
        AppStart.click(AppStart.dialog(), "Tak (posiadam archiwum)");
        assertEquals(ApplicationVersion.Bussines, Version.getVersion());
        assertEquals("9000001", new ReplicationPref(_start.app).getSystemId());
        next(ReplicationActivity.class);
    }

    /** The licence check refuses through the stand-in: no key, no licence stored, the buy dialog. */
    @Test
    public void licenceCheckRefuses() throws Exception {
        RegisterApplicationActivity register = _start.tile(_start.toDashboard(), "Aktywacja");
        new LicenseVerifyManager(register).doCheck();
        // The check reports back through the main looper, so the looper is idled before the toast
        // is read.
        AppStart.idle();
        assertEquals("Nie udało się zweryfikować licencji lub program jest nielegalną kopią.", ShadowToast.getTextOfLatestToast());
        assertFalse(new LicencePref(_start.app).isLicenced());
        AppStart.click(AppStart.dialog(), "Kup");
        // The buy button starts a view intent.
        assertEquals(Intent.ACTION_VIEW, shadowOf(_start.app).getNextStartedActivity().getAction());
    }

    /**
     * Takes the next activity the application was asked to start and fails unless its component is
     * the given class; each call uses up one intent from the queue.
     */
    private Intent next(Class<?> cls) {
        Intent intent = shadowOf(_start.app).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
