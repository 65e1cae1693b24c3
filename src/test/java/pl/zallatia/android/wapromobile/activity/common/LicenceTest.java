/*
 * Drives the launcher to the login screen and answers the licence window opened from it. Accepting
 * finishes the licence window, stores the acceptance and leaves login running. Rejecting stores
 * nothing and finishes login.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;

/** Login opens the licence agreement until it is accepted. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own AppStart, which
     * tearDown closes.
     */
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void acceptingStoresTheLicenceAndGoesOnToLogin() throws Exception {
        LoginActivity login = _start.open(_start.splash());
        LicenceActivity licence = _start.licence(login);

        // The last argument is the answer: true accepts, false rejects.
        _start.answer(licence, login, true);

        assertTrue(licence.isFinishing());
        assertTrue(_start.app.isLicenceAccepted());
        // Login stays open after acceptance so that the user can go on to log in.
        assertFalse(login.isFinishing());
    }

    @Test
    public void rejectingClosesTheApp() throws Exception {
        LoginActivity login = _start.open(_start.splash());

        _start.answer(_start.licence(login), login, false);

        assertFalse(_start.app.isLicenceAccepted());
        // A rejection finishes the login activity itself, not just the licence window.
        assertTrue(login.isFinishing());
    }
}
