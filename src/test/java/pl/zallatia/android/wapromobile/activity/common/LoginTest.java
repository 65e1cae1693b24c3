/*
 * Logs in to the demo database automatically and with a password, then exercises the login
 * screen's options menu. Each test gets its login activity from AppStart.splash, either directly
 * or through loginScreen. It then acts on the shared database through AppStart.execute and
 * AppStart.scalar. Menu items are looked up by the ids 0 to 3 on a RoboMenu that
 * onPrepareOptionsMenu has filled. Item 0 is present only after Debug.initialize(true). The clear
 * and restore tests rename user 1 first, so that reading the name back as "Jan Demo" shows the
 * demo data was put back.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Debug;

import android.app.Dialog;
import android.os.Build;
import android.view.Menu;
import android.widget.EditText;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.errorhandle.CrashReportSender;

/** Automatic and password login, and the login menu's database and crash report items. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private static final String RenameUser = "UPDATE dbo_User SET Name = @p1 WHERE UserId = 1";
    private static final String UserName = "SELECT Name FROM dbo_User WHERE UserId = 1";
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void demoLogsInAutomaticallyAsTheFirstUser() throws Exception {
        assertNotNull(_start.toDashboard());
        assertEquals(1, ApplicationContext.getInstance().getApplicationInfo().getUserId());
        assertEquals("Jan Demo", ApplicationContext.getInstance().getApplicationInfo().getUserNameText());
    }

    @Test
    public void passwordLoginRejectsAWrongPasswordThenOpensTheMainMenu() throws Exception {
        android.content.Intent loginIntent = _start.splash();
        // The parameter is changed after splash and before the login screen opens. The cached
        // dictionary is reloaded so that the login screen sees the new value and asks for a
        // password instead of logging in automatically.
        AppStart.execute("UPDATE dbo_Parameter SET ParameterValue = @p1 WHERE ParameterId = 21", "1");
        _start.app.reloadCachedDictionary();
        LoginActivity login = _start.loginScreen(loginIntent);

        // logIn returns null while the screen refuses the credentials.
        assertNull(_start.logIn(login, "demo", "wrong"));
        assertEquals("Brak użytkownika dla podanego loginu i hasła.", ShadowToast.getTextOfLatestToast());
        // The second EditText is the password field, which is emptied after a failed attempt.
        assertEquals("", AppStart.find(login.getWindow().getDecorView(), EditText.class).get(1).getText().toString());

        assertNotNull(_start.logIn(login, "demo", "demo"));
        // A successful login stores its login name under LastLogin in the app configuration
        // preferences.
        assertEquals("demo", _start.app.getAppConfigurationPrefs().getValue("LastLogin", ""));
    }

    @Test
    public void clearInADebugBuildPutsTheDemoDatabaseBack() throws Exception {
        LoginActivity login = _start.loginScreen(_start.splash());
        AppStart.execute(RenameUser, "Changed");
        // Debug mode is switched on before the menu is built, because onPrepareOptionsMenu adds
        // item 0 only then.
        Debug.initialize(true);
        Menu menu = menu(login);

        login.onOptionsItemSelected(menu.findItem(0));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The clear runs behind a progress dialog. The loop idles the main looper every 20 ms
        // until the dialog closes or 60 seconds pass. The assertion below then tells a timeout
        // apart from success.
        for (long end = System.currentTimeMillis() + 60000; progress.isShowing() && System.currentTimeMillis() < end; Thread.sleep(20))
            AppStart.idle();

        assertFalse(progress.isShowing());
        assertEquals("Jan Demo", AppStart.scalar(UserName));
    }

    @Test
    public void dumpThenRestoreTheDatabase() throws Exception {
        LoginActivity login = _start.loginScreen(_start.splash());
        Menu menu = menu(login);
        assertNull(menu.findItem(0));   // clear only in a debuggable build

        login.onOptionsItemSelected(menu.findItem(1));
        // The dump is written to the application root directory under the database's file name.
        File dump = new File(Configuration.getApplicationRootDirectory(Build.VERSION.SDK_INT), Configuration.getDatabaseName());
        assertTrue(dump.length() > 0);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(dump.getAbsolutePath()));

        AppStart.execute(RenameUser, "Changed");
        login.onOptionsItemSelected(menu.findItem(3));   // CanRevertDataBase = 3 in the demo data
        // The restore asks for confirmation; "Tak" confirms it.
        AppStart.click(AppStart.dialog(), "Tak");
        AppStart.idle();

        assertEquals("Jan Demo", AppStart.scalar(UserName));
    }

    @Test
    public void savesTheCrashReportToTheReportsFolder() throws Exception {
        LoginActivity login = _start.loginScreen(_start.splash());
        File crashLog = _start.app.getCrashReportFile();
        CrashReportData report = new CrashReportData();
        report.put(ReportField.STACK_TRACE, "java.lang.IllegalStateException: test");
        // The report is written into crashLog in the form that item 2 later copies.
        new CrashReportSender(crashLog).send(report);

        // Item 2 copies the crash log into the report directory under the same name and then
        // deletes the original.
        login.onOptionsItemSelected(menu(login).findItem(2));

        File saved = new File(Configuration.getDirectoryForReport(), crashLog.getName());
        assertTrue(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8)
                .contains("STACK_TRACE\tjava.lang.IllegalStateException: test"));
        assertFalse(crashLog.exists());
    }

    /**
     * A detached RoboMenu filled by the activity's own onPrepareOptionsMenu, so the items match
     * what the user would see. A new menu must be built after any change to Debug.
     */
    private static Menu menu(LoginActivity login) {
        Menu menu = new RoboMenu(login);
        login.onPrepareOptionsMenu(menu);
        return menu;
    }
}
