/*
 * Base for error-screen activities. On creation it styles the window title, installs a
 * process-wide uncaught exception handler given this activity, and paints a screen-sized
 * background bitmap chosen by orientation. The landscape and portrait drawables are each built
 * lazily, once per instance, and are swapped in when onConfigurationChanged reports an orientation
 * different from the last one recorded. The title bar gradient is static, so all instances share
 * it. Subclasses must implement createErrorView.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.FontManager;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.TextView;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.activity.error.ErrorView;
import pl.zallatia.android.wapromobile.errorhandle.WaproUncaughtExceptionHandler;
import pl.zallatia.android.wapromobile.utils.ActionBarCreator;

public abstract class BaseErrorActivity extends Activity {
    /**
     * Title bar colors as ARGB ints: the top half blends from the start color to the end color,
     * and the flat color fills the bottom half (see getGradient).
     */
    private static final int _titleBarStartGradientColor = -9929835;
    private static final int _titleBarEndGradientColor = -14861726;
    private static final int _titleBarColor = -16045483;
    private static final float TitleBarTextFontSize = 14f;
    /**
     * Static, so it is built once from the height of the first title bar it is applied to, then
     * reused by every instance even if a later title bar has a different height.
     */
    private static ShapeDrawable _titleBarBackground;
    private Drawable HorizontalDrawable = null;
    private Drawable VerticalDrawable = null;
    /**
     * Orientation whose background is currently showing, so a configuration change that keeps the
     * same orientation does not repaint.
     */
    private int _lastOrientation = Configuration.ORIENTATION_UNDEFINED;

    /**
     * Landscape uses backgroundh; every other value, including undefined, takes the portrait
     * backgroundv branch. Each bitmap is decoded and scaled at most once per instance and then
     * cached in its field.
     */
    private void changeBackground(int orientation) {
        Drawable drawable;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (HorizontalDrawable == null) {
                Bitmap backgroundbitmap = prepareBitmap(R.drawable.backgroundh);
                HorizontalDrawable = new BitmapDrawable(backgroundbitmap);

            }
            drawable = HorizontalDrawable;
        } else {
            if (VerticalDrawable == null) {
                Bitmap backgroundbitmap = prepareBitmap(R.drawable.backgroundv);
                VerticalDrawable = new BitmapDrawable(backgroundbitmap);
            }
            drawable = VerticalDrawable;
        }
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * This runs when the activity handles configuration changes itself instead of being recreated;
     * a recreated activity gets its background from onCreate.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int newOrientation = newConfig.orientation;

        if (newOrientation != _lastOrientation)
            changeBackground(newOrientation);

        _lastOrientation = newOrientation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title bar setup runs before setWindowTitle, which looks for the action bar's custom
        // view.
        createTitleBarBackground();
        setWindowTitle(getTitle().toString());
        // This replaces the default handler for every thread in the process, not only for this
        // activity.
        Thread.setDefaultUncaughtExceptionHandler(new WaproUncaughtExceptionHandler(this));
        // The current orientation is read from resources so that the matching background is shown
        // at once, before any configuration change arrives.
        _lastOrientation = getResources().getConfiguration().orientation;
        changeBackground(_lastOrientation);
    }


    /**
     * Sets the specified title in the title bar
     *
     * @param title New title
     */
    public void setWindowTitle(String title) {
        // Above API 10, a showing action bar with a custom view gets the title in its
        // actionBarLeftTextView. A showing bar without a custom view leaves the title unchanged.
        // With no bar or a hidden bar, or on older versions, the plain activity title is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null && actionBar.isShowing()) {
                View v = actionBar.getCustomView();
                if (v != null) {
                    TextView tv = (TextView) v.findViewById(R.id.actionBarLeftTextView);
                    tv.setText(title);
                }
            } else
                setTitle(title);
        } else
            setTitle(title);
    }

    /**
     * Creates specific gradient
     *
     * @param height height of the gradient
     * @return title bar background drawable
     */
    private ShapeDrawable getGradient(int height) {
        // Positions 0, 0.5, 0.5 and 1 give a hard edge at mid-height. For height 40, the colors
        // blend over y 0 to 20 and stay flat from y 20 to 40.
        int[] colors = new int[]{_titleBarStartGradientColor, _titleBarEndGradientColor, _titleBarColor, _titleBarColor};
        float[] positions = new float[]{0, 0.5f, 0.5f, 1};

        // The gradient runs vertically from y 0 to height, and CLAMP extends the edge colors
        // beyond that range.
        LinearGradient shader = new LinearGradient(0, 0, 0, height, colors, positions, Shader.TileMode.CLAMP);
        ShapeDrawable background = new ShapeDrawable(new RectShape());
        background.getPaint().setShader(shader);

        return background;
    }

    /**
     * Creates title bar background
     */
    private void createTitleBarBackground() {
        // android.R.id.title exists only with the classic window title. When it is absent, a
        // custom action bar is created instead on API 11 and above.
        View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null) {
        	TextView tv = (TextView) titleView;
        	tv.setTypeface(FontManager.getInstance().getBoldFont());
        	tv.setTextSize(TitleBarTextFontSize);
        	
            ViewParent p = titleView.getParent();
            if (p != null &&  p instanceof View) {
                final View titleBar = (View)p;
                // Posted so it runs after layout, when getHeight returns the laid-out height
                // rather than 0.
                titleBar.post(new Runnable() {
                    public void run() {
                        if (_titleBarBackground == null)
                            _titleBarBackground = getGradient(titleBar.getHeight());
                        titleBar.setBackgroundDrawable(_titleBarBackground);
                    }
                });
            }
        } else {
            if (Build.VERSION.SDK_INT>Build.VERSION_CODES.GINGERBREAD_MR1) {
                ActionBarCreator.create(this, 40);
            }
        }
    }

    @SuppressWarnings("deprecation")
    private Bitmap prepareBitmap(int bitmapId) {
        // Stretches the decoded resource to the full display width and height in pixels with
        // filtering, so the background fills the window regardless of the image's aspect ratio.
        // Only the scaled copy is returned.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        final WindowManager wm = getWindowManager();
        wm.getDefaultDisplay().getMetrics(displaymetrics);
        final Bitmap backgroundbitmap = BitmapFactory.decodeResource(getResources(), bitmapId);
        Bitmap qualityBitmap = Bitmap.createScaledBitmap(backgroundbitmap, displaymetrics.widthPixels, displaymetrics.heightPixels, true);
        return qualityBitmap;
    }

    /**
     * Each concrete error activity supplies its own ErrorView here.
     */
    protected abstract ErrorView createErrorView();
}
