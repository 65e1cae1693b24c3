package pl.zallatia.android.wapromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.synchronize.Updater;

/** A non-demo start builds an empty database from db_schema; db_update brings it to the current version. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseSchemaTest {
    /**
     * JUnit makes a new instance per test, so every test starts from a fresh AppStart.
     */
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void emptyDatabaseFromTheSchemaTakesTheUpdateScriptAndPassesLoginsVersionCheck() throws Exception {
        // A non-demo start builds the empty database from db_schema instead of loading demo data.
        _start.app.setDemoVersion(false);
        Intent loginIntent = _start.splash();
        // The schema alone brings no users.
        assertEquals(0, AppStart.scalar("SELECT COUNT(*) FROM dbo_User"));

        // as a database of the release before: Login would ask for replication and a clean database
        AppStart.execute("UPDATE dbo_Parameter SET ParameterValue = @p1 WHERE ParameterId = -100",
                Configuration.getBeforeScriptVersionName());
        assertFalse(Updater.isActualScriptVersion());
        Updater.updateDataBase();
        assertTrue(Updater.isActualScriptVersion());

        // the user that the first replication brings; Login then logs in past its version check
        AppStart.execute("INSERT INTO dbo_User (UserId, Name, Login, Password, IsAdmin, SystemId) VALUES (@p1, @p2, @p3, @p4, @p5, @p6)",
                7, "Anna Test", "anna", "x", 1, "9000001");
        // With a null user the form is left as the program fills it, so this is the automatic
        // login.
        assertNotNull(_start.logIn(_start.loginScreen(loginIntent), null, null));
    }
}
