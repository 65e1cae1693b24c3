/*
 * Shows a full-screen splash image while a background thread initializes the database, application
 * and data cache and then opens the Login window. onCreate does this only on a fresh start, when
 * the application is not yet initialized, and otherwise finishes at once. The image depends on
 * orientation and on whether Version reports Start, and onConfigurationChanged swaps it when the
 * orientation really changes. The thread finishes the activity in its finally block whether
 * initialization succeeds or fails.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Panel;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;

import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.InitializeLevel;
import pl.zallatia.android.wapromobile.Initializer;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.WindowType;

public class SplashScreenActivity extends Activity {

    private ImageView _image = null;
    /**
     * Seeded in onCreate from the current resources, so the first configuration change is compared
     * against the real starting orientation.
     */
    protected int _lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    /**
     * Started only from initializeFreshApp, so it never runs when onCreate finishes early.
     */
    private final Thread _splashThread = new Thread() {
        private volatile boolean stopped = false;

        @Override
        public void run() {
            synchronized (this) {
                try {
                    if (!stopped) {
                        // Levels run in the order Database, Application, DataCache, and only then
                        // is the last open-day report requested and Login started.
                        Initializer.getInstance().initializeElements(
                                InitializeLevel.Database);
                        Initializer.getInstance().initializeElements(
                                InitializeLevel.Application);

                        Initializer.getInstance().initializeElements(InitializeLevel.DataCache);

                        WaproMobileApplication application = (WaproMobileApplication) getApplication();
                        application.getLastOpenDayReport();
                        application.startActivity(WindowType.Login);
                    }
                }
                catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
                finally {
                    // Runs after success and after a handled exception alike, so the splash is
                    // closed in both cases.
                    stopped = true;
                    finish();
                }
            }

        }
    };

    /**
     * Repeats the image choice from initializeFreshApp: four drawables picked by two tests,
     * landscape or not, and Start or not.
     */
    private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged() {
        @Override
        public void orientationChanged(int orientation) {
            // Any orientation other than landscape, including portrait and undefined, gets the
            // tall image.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (Version.getVersion() == ApplicationVersion.Start) {
                    _image.setImageResource(R.drawable.splashscreen_wide_start);
                }
                else {
                    _image.setImageResource(R.drawable.splashscreensoft_wide);
                }
            }
            else {
                if (Version.getVersion() == ApplicationVersion.Start) {
                    _image.setImageResource(R.drawable.splashscreen_start);
                }
                else {
                    _image.setImageResource(R.drawable.splashscreensoft);
                }
            }
        }
    };

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
        // Only a real change swaps the image. For example, going from portrait to landscape calls
        // the listener once, and a later landscape-to-landscape change skips it.
        if (orientation != _lastOrientation) {
            if (_onOrientationChanged != null) {
                _onOrientationChanged.orientationChanged(orientation);
            }
        }
        _lastOrientation = orientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _lastOrientation = getResources().getConfiguration().orientation;

        // When the application is already initialized, the splash closes without showing an image
        // or starting the thread.
        if (freshStart()) {
            initializeFreshApp();
        }
        else {
            finish();
        }
    }

    private void initializeFreshApp() {
        Panel panel = new Panel(this);
        panel.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        _image = new ImageView(this);
        // FIT_XY stretches the image to fill the panel without keeping its aspect ratio.
        _image.setScaleType(android.widget.ImageView.ScaleType.FIT_XY);
        _image.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        if (_lastOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (Version.getVersion() == ApplicationVersion.Start) {
                _image.setImageResource(R.drawable.splashscreen_wide_start);
            }
            else {
                _image.setImageResource(R.drawable.splashscreensoft_wide);
            }
        }
        else {
            if (Version.getVersion() == ApplicationVersion.Start) {
                _image.setImageResource(R.drawable.splashscreen_start);
            }
            else {
                _image.setImageResource(R.drawable.splashscreensoft);
            }
        }

        panel.addView(_image);

        setContentView(panel);
        // The thread starts after the content is set, so the splash stays visible while
        // initialization runs off the UI thread.
        _splashThread.start();
    }

    private boolean freshStart() {
        // A fresh start means the application object reports that it is not yet initialized.
        return !((WaproMobileApplication) getApplication()).isInitialized();
    }
}
