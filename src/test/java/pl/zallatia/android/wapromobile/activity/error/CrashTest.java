package pl.zallatia.android.wapromobile.activity.error;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.app.Activity;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.zallatia.android.wapromobile.AppStart;

/**
 * Errors go through ACRA into the crash report file and show on the error screens. The
 * uncaught-error handler ends the process; the test stops that at Runtime.exit.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private final AppStart _start = new AppStart();
    private final Thread.UncaughtExceptionHandler _handler = Thread.getDefaultUncaughtExceptionHandler();

    @After
    public void tearDown() throws Exception {
        Thread.setDefaultUncaughtExceptionHandler(_handler);
        _start.close();
    }

    @Test
    public void errorsGoToTheCrashFileAndTheErrorScreens() throws Exception {
        _start.toDashboard();
        File crashFile = _start.app.getCrashReportFile();

        // A handled error: its screen shows the message, and ACRA writes the report in the background.
        ExceptionHandler.handleException(new IllegalStateException("Błąd na próbę"));
        ErrorActivity error = _start.next();
        List<String> shown = AppStart.texts(error.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Wystąpił błąd w aplikacji.") && shown.contains("Błąd nieokreślony.\nBłąd na próbę"));
        waitFor(crashFile, "Błąd na próbę");

        // An uncaught error: the handler that the error screen installed opens the fatal screen,
        // reports the error and ends the process.
        SecurityManager security = System.getSecurityManager();
        List<Integer> exits = new ArrayList<>();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
        try {
            Thread worker = new Thread(() -> {
                throw new IllegalArgumentException("Awaria w tle");
            });
            worker.start();
            worker.join();
        } finally {
            System.setSecurityManager(security);
        }
        assertEquals(List.of(10), exits);
        String report = waitFor(crashFile, "Awaria w tle");
        assertTrue(report, report.contains("STACK_TRACE\tjava.lang.IllegalArgumentException: Awaria w tle"));

        // Closing the fatal screen ends the process too, so it is only opened here.
        Intent fatal = shadowOf(_start.app).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(FatalErrorActivity.class, fatal).setup().get();
        shown = AppStart.texts(screen.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("Wystąpił błąd krytyczny, aplikacja musi zostać zamknięta.") && shown.contains("OK"));
    }

    /** Under a theme with the platform action bar, the error screen draws its gradient bar. */
    @Test
    public void errorScreenDrawsItsActionBar() {
        ActivityController<ErrorActivity> error = Robolectric.buildActivity(ErrorActivity.class, new Intent().putExtra("ErrorMessage", "Błąd"));
        error.get().setTheme(android.R.style.Theme_Material_Light);
        assertTrue(error.setup().get().getActionBar().isShowing());
    }

    /** ACRA sends its reports on a worker thread. */
    private static String waitFor(File file, String text) throws Exception {
        String content = "";
        for (int i = 0; i < 200 && !content.contains(text); i++) {
            Thread.sleep(25);
            AppStart.idle();
            if (file.exists())
                content = new String(Files.readAllBytes(file.toPath()), "UTF-8");
        }
        assertTrue(content, content.contains(text));
        return content;
    }
}
