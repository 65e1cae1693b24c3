package pl.zallatia.android.wapromobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.activity.common.LicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;

/**
 * Starts the program: mvn -q test -Dtest=StartScreens. A fresh install from the launcher through
 * the licence agreement (accepted) and the login to the main menu; each screen is written to
 * target/screens/NAME.png. Its name does not end in Test, so a plain mvn test skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreens {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void start() throws Exception {
        LoginActivity login = _start.open(_start.splash());
        // the splash art is a one-colour placeholder filling the screen: painted, not the bare window
        Set<Integer> splash = save(_start.splash);
        // White or transparent pixels would mean the bare window shows through; a full-screen
        // one-colour placeholder leaves neither.
        assertFalse("SplashScreenActivity looks blank", splash.contains(Color.WHITE) || splash.contains(Color.TRANSPARENT));
        LicenceActivity licence = _start.licence(login);
        // More than ten colours means text and controls were drawn; a blank or single-colour
        // window gives only one or a few.
        assertTrue("LicenceActivity looks blank", save(licence).size() > 10);
        // The agreement must be accepted before the login screen is saved and used to log in.
        _start.answer(licence, login, true);
        assertTrue("LoginActivity looks blank", save(login).size() > 10);
        Activity dashboard = _start.logIn(login, null, null);
        assertNotNull(dashboard);
        assertTrue("DashboardActivity looks blank", save(dashboard).size() > 10);
    }

    /** Draws the window onto a bitmap, writes target/screens/NAME.png, returns the colours it has. */
    private static Set<Integer> save(Activity activity) throws Exception {
        String name = activity.getClass().getSimpleName();
        View root = activity.getWindow().getDecorView().getRootView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens", name + ".png");
        // A failed mkdirs is not checked here; opening the stream below then throws instead.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect on the written file.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
        Set<Integer> colours = new HashSet<>();
        // Every pixel is read, so the returned set holds each distinct colour exactly once.
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                colours.add(bitmap.getPixel(x, y));
        System.out.println("screen: " + file.getAbsolutePath() + " " + bitmap.getWidth() + "x" + bitmap.getHeight()
                + ", " + colours.size() + " colours");
        return colours;
    }
}
