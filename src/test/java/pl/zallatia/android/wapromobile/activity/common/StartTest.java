/*
 * Starts the app through the splash launcher on a fresh install and on an already running app. On
 * a fresh install splash finishes, copies the demo database into place, loads the parameter cache
 * and returns the intent for LoginActivity. When the dashboard is already running, a second splash
 * finishes without starting anything.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/** The launcher initializes a fresh install from the demo database and opens Login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void freshInstallCopiesTheDemoDatabaseLoadsTheCacheAndOpensLogin() throws Exception {
        // splash returns the intent that the launcher started next.
        Intent next = _start.splash();

        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(_start.splash.isFinishing());
        // A non-empty file at the app's database path shows that the demo database was copied.
        assertTrue(_start.app.getDatabasePath(Configuration.getDatabaseName()).length() > 0);
        // @p1 is bound to 1, the demo's first user.
        assertEquals("demo", AppStart.scalar("SELECT Login FROM dbo_User WHERE UserId = @p1", 1));
        // DataCache level: parameters come from the cache
        assertEquals(Integer.valueOf(3), ParameterManager.getInteger(ParameterType.CanRevertDataBase));
        // the demo's only day report is closed, so no open one is loaded
        assertNull(_start.app.getCurrentDayReport());
    }

    @Test
    public void launcherOpenedAgainWhileTheAppRunsClosesAtOnce() throws Exception {
        // Reaching the dashboard first puts the app into its running state.
        assertNotNull(_start.toDashboard());

        _start.splash();

        assertTrue(_start.splash.isFinishing());
        // No activity was started by the second launch.
        assertNull(shadowOf(_start.app).getNextStartedActivity());
    }
}
