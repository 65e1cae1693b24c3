/*
 * Abstract base activity that ties each window to the application's activity registry and gives
 * every screen built on it shared behavior. onCreate restarts through the splash screen when the
 * application is not initialized, reads launch flags from the intent extras and registers the
 * window to get its container id; onDestroy unregisters it with the success flag. Back, search,
 * orientation, result and lifecycle events go to listeners that screens register, and menu items
 * are collected from views in the content tree. It also manages background data tasks, reusable
 * message dialogs, prompts after a permission is denied, a periodic low-memory toast, and hardware
 * barcode scanners driven by key events and broadcasts.
 */
package pl.zallatia.android.wapromobile.activity;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Common.OnSearchButtonPressed;
import ZallaTia.Common.RefreshManager;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IApplication;
import ZallaTia.Controls.IMenuSupport;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import pl.zallatia.android.opt.presentation.shared.DataTask;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.common.SplashScreenActivity;
import pl.zallatia.android.wapromobile.activity.document.BaseListDocumentActivity;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeScannerConfiguration;
import pl.zallatia.android.wapromobile.entity.gps.GpsSupportProcessor;

public abstract class BaseActivity extends AppCompatActivity
        implements IActivity {
    /**
     * Icon edge length in pixels for popup menu items, computed once at class load from the
     * DisplayMeasure singleton for 28 units; insertMenuItemIcon sizes every icon to this square,
     * including the transparent placeholder.
     */
    static int iconSize = DisplayMeasure.getInstance().scalePixelLength(28);
    protected OnOrientationChanged _onOrientationChanged;
    private OnActivityResult _activityResult;
    /**
     * Starts undefined; onCreate sets it from the current configuration, and
     * onConfigurationChanged compares against it so background and listener updates fire only on a
     * real orientation change.
     */
    protected int _lastOrientation = Configuration.ORIENTATION_UNDEFINED;
    protected String _title = null;
    protected View _contentView;
    /**
     * Passed to the application's removeActivity in onDestroy; set through setSuccess.
     */
    protected boolean _success = false;
    /**
     * Assigned only by AddSpecialMenuButton; its tag holds a Boolean that showPopupMenu reads to
     * choose between the popup and the standard options menu.
     */
    protected Button _openMenuButton = null;
    /**
     * Parent of the window's title view, found in createTitleBarBackground; stays null when the
     * window has no such view, and showTitle then has nothing to change.
     */
    public View _titleBar;
    /**
     * Single-button dialog created by showMessageDialog on first use and reused after that; closed
     * in onDestroy.
     */
    protected MessageDialog _simpleDialog = null;
    /**
     * Two-button dialog with the same create-once, reuse and close-in-onDestroy lifecycle as
     * _simpleDialog.
     */
    protected MessageDialog _askDialog = null;
    /**
     * Id returned by the application's addActivity in onCreate and handed back to removeActivity
     * in onDestroy.
     */
    protected int _uniqueContainerId;
    /**
     * Stays -1 until onCreate gets past the initialization check, then becomes 0.
     */
    private int _containerBaseViewId = -1;
    private int _commandContainerId;
    private int _uniqueCommandContainerId;
    private int _windowId;
    /**
     * Set from the "loadBackground" extra; when true, the window background follows the
     * orientation through changeBackground.
     */
    private boolean _loadBackgroundDrawable;
    /**
     * When true, a back press that no listener consumed is swallowed instead of closing the
     * activity.
     */
    private boolean _ignoreBackKey = false;
    private int _titleBarVisibility = View.VISIBLE;
    private static final int _titleBarColor = 0xFF0B2A55;
    private static final int _titleBarStartGradientColor = 0xFF687B95;
    private static final int _titleBarEndGradientColor = 0xFF1D3A62;

    private static final float TitleBarTextFontSize = 14;

    /**
     * Format string for the warning toast; %d receives the used-memory percentage and %% prints a
     * literal percent sign.
     */
    private static final String LOW_MEMORY_MESSAGE = "Pozostało mniej niż %d%% dostępnej pamięci.";
    private static final String CRITICAL_MEMORY_MSG = "Okno zostało zamknięte z powodu braku pamięci.";
    /**
     * Created in onCreate; onStart posts the memory task to it and onStop removes it, so the check
     * runs only while the activity is started.
     */
    private Handler timerLowMemoryHandler = null;
    /**
     * Counts task runs between memory measurements; see timerLowMemoryTask.
     */
    private int currentTime = 0;
    private final int SECONDS_BETWEEN_REFRESH = 1;
    /**
     * 6 MiB, that is 6,291,456 bytes; the three warning bands sit one, two and three of these
     * below the heap limit.
     */
    private final long MemoryEdge = 6 * 1024 * 1024;
    /**
     * Last toast text shown; a check that produces the same text shows nothing, so a steady state
     * is reported once.
     */
    private String oldMessage = "";
    /**
     * Repeating memory monitor. It reposts itself every 500 ms, but with SECONDS_BETWEEN_REFRESH
     * at 1 only every second run measures: run one raises currentTime from 0 to 1, run two finds 1
     * not below 1, resets it and measures, so memory is checked about once a second. Used memory
     * is total minus free heap, compared with Runtime.maxMemory.
     */
    private Runnable timerLowMemoryTask = new Runnable() {
        @Override
        public void run() {
            boolean finish = false;
            String message = "";
            int colorMessage = Color.RED;
            int toastLength = Toast.LENGTH_SHORT;
            //0- short; 1 -long
            if (currentTime < SECONDS_BETWEEN_REFRESH)
                currentTime++;
            else {
                currentTime = 0;

                Runtime runtime = Runtime.getRuntime();
                long maxMemory = runtime.maxMemory();
                long usedMemory = (runtime.totalMemory() - runtime.freeMemory());
                // Example with a 256 MiB limit: above 250 MiB used, the activity finishes with a
                // long toast; above 244 MiB a red warning appears; above 238 MiB a yellow one;
                // below that there is no message. The percentage uses integer division, so 245 MiB
                // of 256 MiB prints 95.
                if (usedMemory > maxMemory - MemoryEdge) {
                    finish();
                    finish = true;
                    message = CRITICAL_MEMORY_MSG;
                    toastLength = Toast.LENGTH_LONG;
                } else if (usedMemory > maxMemory - (2 * MemoryEdge)) {
                    message = String.format(LOW_MEMORY_MESSAGE, usedMemory * 100L / maxMemory);
                } else if (usedMemory > maxMemory - (3 * MemoryEdge)) {
                    message = String.format(LOW_MEMORY_MESSAGE, usedMemory * 100L / maxMemory);
                    colorMessage = Color.YELLOW;
                }

                // An empty message means memory is below every band; nothing is shown and
                // oldMessage keeps its value.
                if (message.length() > 0 && !message.equals(oldMessage)) {
                    //Change the style of the text
                    SpannableString spanString = new SpannableString(message);
                    StyleSpan span = new StyleSpan(Typeface.NORMAL);
                    spanString.setSpan(span, 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new ForegroundColorSpan(colorMessage), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanString.setSpan(new RelativeSizeSpan(1.2f), 0, spanString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    Toast.makeText(getBaseContext(), spanString, toastLength).show();
                    System.gc();
                    // After the critical case the task returns before reposting, so monitoring
                    // stops together with the finishing activity.
                    if (finish) {
                        return;
                    } else
                        oldMessage = message;
                }
            }
            // Reached on skipped runs and after a shown or suppressed warning, keeping the 500 ms
            // cycle alive until onStop removes it.
            timerLowMemoryHandler.postDelayed(timerLowMemoryTask, 500);
        }
    };
    /**
     * DataTask instances registered by screens through addTask; the activity hides, reshows and
     * cancels their progress across its lifecycle.
     */
    private List<DataTask> tasks;
    /**
     * Lowered in onPause and raised in onResume, but only when an OnActivityStateChanged listener
     * is set; read through isTaskCanDoWork.
     */
    private boolean taskCanDoWork = true;

    /**
     * Null until registerReceiver sees the G2W decode action on a device whose model matches one
     * of the listed models; onKeyDown and onKeyUp call the G2W handlers only when it is non-null,
     * because those handlers unbox it in a switch.
     */
    private Integer modelType;

    /**
     * True when the Android release string starts with "6"; only the key-up mapping for model 1600
     * depends on it.
     */
    private boolean isMarshMallow;
    /**
     * Back listeners, asked in registration order; the first one returning true consumes the
     * press.
     */
    private List<OnBackButtonPressed> _backButtonPressedList;

    private List<OnSearchButtonPressed> _searchButtonPressedList;
    protected boolean _hideHomeMenuItem = false;
    /**
     * Dialogs tracked through addDialog and removeDialog.
     */
    private LinkedList<Dialog> _dialogs;
    private OnActivityStateChanged _activityStateChanged;
    /**
     * Every method that touches this list synchronizes on the list itself.
     */
    private List<GpsSupportProcessor> _gpsSupportProcessorList;

    /**
     * The collections are created here and never reassigned, so listeners and tasks can be added
     * at any point in the lifecycle without null checks.
     */
    public BaseActivity() {
        tasks = new ArrayList<DataTask>();
        _backButtonPressedList = new ArrayList<OnBackButtonPressed>();
        _searchButtonPressedList = new ArrayList<OnSearchButtonPressed>();
        _dialogs = new LinkedList<Dialog>();
        _gpsSupportProcessorList = new ArrayList<GpsSupportProcessor>();
    }

    /**
     * A task stays in the list until onDestroyTasks, or an onResumeTasks that finds every task
     * completed, clears it.
     */
    public void addTask(DataTask task) {
        tasks.add(task);
    }

    /**
     * Hides each task's progress and calls cancel(true) on it, then empties the list so a later
     * resume has nothing to show again.
     */
    public void onDestroyTasks() {
        for (DataTask task : tasks) {
            task.hideProgess();
            task.cancel(true);
        }

        tasks.clear();
    }

    /**
     * Only hides progress; tasks stay listed so onResumeTasks can show their progress again.
     */
    public void onPauseTasks() {
        for (DataTask task : tasks) {
            task.hideProgess();
        }
    }

    /**
     * Unfinished tasks get their progress shown again. Example: with three tasks of which one is
     * still running, that one shows progress and all three stay listed; once every task reports
     * completion, the next resume empties the list.
     */
    public void onResumeTasks() {
        boolean allTaskCompleted = true;
        for (DataTask task : tasks) {
            if (!task.isJobCompleted()) {
                task.showProgress();
                allTaskCompleted = false;
            }
        }
        // zadania usuwane dopiero, gdy wszystkie zostały zakończone
        if (allTaskCompleted) {
            tasks.clear();
        }
    }

    /**
     * Picks the landscape or portrait background drawable and sets it on the window; any value
     * other than landscape, including undefined, gets the portrait one.
     */
    private void changeBackground(int orientation) {
        Resources resources = getResources();
        Drawable drawable;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE)
            drawable = resources.getDrawable(R.drawable.backgroundh);
        else
            drawable = resources.getDrawable(R.drawable.backgroundv);

        Window window = getWindow();

        window.setBackgroundDrawable(drawable);

    }

    /**
     * Builds the title bar background. Positions 0, 0.5, 0.5 and 1 make the top half a vertical
     * blend from the start to the end gradient color and the bottom half a solid title bar color,
     * with a sharp edge at the middle; for a height of 48 the blend covers pixels 0 to 24.
     */
    private ShapeDrawable getGradient(int height) {
        int[] mColors = {_titleBarStartGradientColor, _titleBarEndGradientColor, _titleBarColor, _titleBarColor};
        float[] mPositions = {0.0f, 0.50f, 0.50f, 1.0f};
        Shader mShader = new LinearGradient(0, 0, 0, height, mColors, mPositions, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(new RectShape());
        drawable.getPaint().setShader(mShader);

        return drawable;
    }

    /**
     * Styles the window's built-in title text with the bold font, a fixed size and single-line
     * ellipsizing, and keeps its parent as _titleBar. Does nothing when the window has no
     * android.R.id.title view.
     */
    private void createTitleBarBackground() {

        View title = getWindow().findViewById(android.R.id.title);
        if (title != null) {
            TextView titleTv = (TextView) title;
            titleTv.setTypeface(FontManager.getInstance().getBoldFont());
            titleTv.setTextSize(TitleBarTextFontSize);
            titleTv.setEllipsize(TextUtils.TruncateAt.END);
            titleTv.setSingleLine();
            ViewParent root = title.getParent();
            if (root != null && root instanceof View) {
                _titleBar = (View) root;
                // Posted because the parent's height is only known after layout; before that
                // getHeight returns 0 and the gradient would have no height.
                _titleBar.post(new Runnable() {
                    @Override
                    public void run() {
                        _titleBar.setBackgroundDrawable(getGradient(_titleBar.getHeight()));
                    }
                });
            }
        }
    }

    /**
     * True keeps the soft keyboard always visible, false always hidden, through the window's soft
     * input mode.
     */
    public void showKeyboard(boolean value) {
        this.getWindow().setSoftInputMode(
                value ? WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public int getContainerId() {
        ExceptionHandler.handleException(null);
        return 0;
    }

    @Override
    public int getContainerBaseViewId() {
        return _containerBaseViewId;
    }

    @Override
    public int getUniqueContainerId() {
        return _uniqueContainerId;
    }

    @Override
    public int getUniqueCommandContainerId() {
        return _uniqueCommandContainerId;
    }

    @Override
    public View getContentView() {
        return _contentView;
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // Keeps _contentView pointing at the view passed in; getContentView, onPrepareOptionsMenu
        // and onPause all rely on it.
        _contentView = view;
        super.setContentView(view, params);
    }

    /**
     * _contentView is the root of the layout that super attached, so changes made through
     * getContentView reach the visible tree.
     */
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        _contentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
    }

    @Override
    public int getOrientation() {
        return _lastOrientation;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        int orientation = newConfig.orientation;
        // The background swap and the listener run only when the orientation differs from the last
        // one; _lastOrientation is updated either way afterwards.
        if (orientation != _lastOrientation) {
            if (_loadBackgroundDrawable)
                changeBackground(orientation);
            if (_onOrientationChanged != null)
                _onOrientationChanged.orientationChanged(orientation);
        }
        _lastOrientation = orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // return if process was terminated
        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        // Only the exact LoginActivity class is exempt, not its subclasses. Any other activity
        // relaunches the splash screen in a new task and finishes without running the rest of
        // onCreate, leaving the container ids at their defaults and the memory handler null, which
        // is why onStart and onStop check it for null.
        if (!app.isInitialized() && getClass() != LoginActivity.class) {
            //W przypadku gdy zniszczono obiekt zapisu zestawu danych należy uruchomić ponownie aplikacje

            Intent intent = new Intent(app, SplashScreenActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            app.startActivity(intent);
            finish();
            return;
        }

        // initialize command container id
        _commandContainerId = 0;
        _uniqueCommandContainerId = 0;

        // initialize base view container id
        _containerBaseViewId = 0;

        // Launch options come from the intent extras: hideTitleBar, showProgress, loadBackground,
        // windowId and blockBackButton. requestWindowFeature must be called before content is set,
        // so these requests are made at the start of creation.
        Bundle extras = getIntent().getExtras();

        // hide title bar
        if (extras.getBoolean("hideTitleBar", false))
            requestWindowFeature(Window.FEATURE_NO_TITLE);

        // show progress bar
        if (extras.getBoolean("showProgress", false))
            requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // load background drawable
        if (extras.getBoolean("loadBackground", false))
            _loadBackgroundDrawable = true;

        // initialize window id
        _windowId = extras.getInt("windowId");

        // initialize container id
        _uniqueContainerId = ((WaproMobileApplication) getApplicationContext()).addActivity(_windowId, this);

        setIgnoreBackKey(extras.getBoolean("blockBackButton"));
        Configuration config = getResources().getConfiguration();

        // Both the local and the field get the current orientation, which gives
        // onConfigurationChanged its starting point.
        int orientation = _lastOrientation = config.orientation;

        if (_loadBackgroundDrawable)
            changeBackground(orientation);

        createTitleBarBackground();
        timerLowMemoryHandler = new Handler();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button closes this activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Ustawia wyświetlanie ikony Home w menu.
     *
     * @param enable
     */
    public void setDisplayHomeAsUpEnabled(boolean enable) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(enable);
        }
    }

    @Override
    protected void onDestroy() {
        // Dialogs are closed and the window unregistered inside try, so a failure is reported
        // through ExceptionHandler while super.onDestroy still runs in finally.
        try {
            if (_simpleDialog != null)
                _simpleDialog.closeDialog();
            if (_askDialog != null)
                _askDialog.closeDialog();

            // close window
            ((WaproMobileApplication) getApplicationContext()).removeActivity(_uniqueContainerId, _success);
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        } finally {
            super.onDestroy();
        }
    }

    @Override
    protected void onStop() {
        // Removing the memory task here pairs with posting it in onStart.
        super.onStop();
        if (timerLowMemoryHandler != null)
            timerLowMemoryHandler.removeCallbacks(timerLowMemoryTask);
        boolean isFinishing = this.isFinishing();
        // Cleanup runs only when finishing, not when another screen covers this one; the state
        // listener hears onStop before doCleanup clears it.
        if (isFinishing)
            RefreshManager.getInstance().setActive(true);
        if (_activityStateChanged != null) {
            _activityStateChanged.onStop();
        }
        if (isFinishing) {
            doCleanup();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On a recognized G2W device a scan key starts a scan before the normal key handling
        // below.
        if (modelType != null)
            onKeyDownG2W(keyCode, event);

        boolean result = false;

        try {
            // The search key goes to the registered search listeners first, and super sees it only
            // when none consumed it. A listener exception is reported and the key counts as
            // unhandled.
            if (keyCode == KeyEvent.KEYCODE_SEARCH)
                result = this.handleSearchKey();

            if (!result)
                result = super.onKeyDown(keyCode, event);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // On a G2W device onKeyUpG2W decides the key-up entirely; it falls back to super.onKeyUp
        // for keys it does not handle.
        if (modelType != null)
            return onKeyUpG2W(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        try {
            boolean result = false;

            // Listeners and the ignore flag decide first; only a press neither consumed reaches
            // super, which closes the activity. An exception is reported and the press is dropped.
            result = this.handleBackKey();

            if (!result)
                super.onBackPressed();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Asks search listeners in registration order and stops at the first that returns true; with
     * no listeners the result is false.
     */
    private boolean handleSearchKey() throws Exception {
        boolean result = false;

        for (OnSearchButtonPressed event : _searchButtonPressedList) {
            result = event.pressed();
            if (result)
                break;
        }

        return result;
    }

    private boolean handleBackKey() throws Exception {
        boolean result = false;
        for (OnBackButtonPressed event : _backButtonPressedList) {
            result = event.pressed();
            if (result)
                break;
        }

        // The ignore flag applies only after every listener declined, so listeners still see
        // presses while back is blocked.
        if (!result && _ignoreBackKey)
            result = true;

        return result;
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);

        _contentView = view;
    }

    @Override
    public void setIgnoreBackKey(boolean ignoreBackKey) {
        _ignoreBackKey = ignoreBackKey;
    }

    @Override
    public void setOnOrientationChanged(OnOrientationChanged onOrientationChanged) {
        _onOrientationChanged = onOrientationChanged;
    }

    @Override
    public void setWindowTitle(String title) {
        _title = title;
        setTitleColor(Color.WHITE);
        setTitle(_title);
    }

    @Override
    public void setSubtitle(String subTitle) {
        // Does nothing when the activity has no support action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setSubtitle(subTitle);
        }
    }

    @Override
    public void showToast(String text) {
        // Uses the application context, so the toast is not bound to this activity.
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }

    @Override
    public Resources getResources() {
        Resources result = super.getResources();
        return result;
    }

    /**
     * Uses 40 and 30 as the top and right margins and -1 for the clicked image, which
     * getStateListDrawable skips.
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rlContainer) {
        AddSpecialMenuButton(rlContainer, 40, 30, R.drawable.ico_menu_blue_64x64_transparent,
                R.drawable.ico_menu_blue_64x64, -1);
    }

    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rlContainer, int topMarginDips,
                                        int rightMarginDips) {
        AddSpecialMenuButton(rlContainer, topMarginDips, rightMarginDips,
                R.drawable.ico_menu_blue_64x64_transparent, R.drawable.ico_menu_blue_64x64, -1);
    }

    /**
     * The tag set here replaces the false written by the main overload, so a true isShow makes
     * showPopupMenu use the popup.
     */
    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rlContainer, int topMarginDips, int rightMarginDips, boolean isShow) {
        AddSpecialMenuButton(rlContainer, topMarginDips, rightMarginDips, R.drawable.ico_menu_blue_64x64_transparent, R.drawable.ico_menu_blue_64x64, -1);
        _openMenuButton.setTag(Boolean.valueOf(isShow));
    }

    @Deprecated
    protected void AddSpecialMenuButton(RelativeLayout rlContainer, int stateDefaultImage,
                                        int stateFocusedImage, int stateClickedImage) {
        AddSpecialMenuButton(rlContainer, 40, 30, stateDefaultImage, stateFocusedImage,
                stateClickedImage);
    }

    /**
     * Places the menu button in the container's top-right corner with margins scaled by
     * DisplayMeasure, and creates the popup anchored to it; showPopupMenu needs both.
     */
    @Deprecated
    protected void AddSpecialMenuButton(
            RelativeLayout rlContainer,
            int topMarginDips,
            int rightMarginDips,
            int stateDefaultImage,
            int stateFocusedImage,
            int stateClickedImage) {
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();

        buttonParams.topMargin = displayMeasure.scalePixelLength(topMarginDips);
        buttonParams.rightMargin = displayMeasure.scalePixelLength(rightMarginDips);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        _openMenuButton = new Button(this);
        _openMenuButton.setTag(Boolean.valueOf(false));
        _openMenuButton.setLayoutParams(buttonParams);
        _openMenuButton.setBackgroundDrawable(getStateListDrawable(stateDefaultImage,
                stateFocusedImage, stateClickedImage));

        _openMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
            }
        });

        popup = new PopupMenu(this, _openMenuButton);

        rlContainer.addView(_openMenuButton);
    }

    /**
     * StateListDrawable uses the first entry whose states match, so the empty state set, which
     * matches everything, is added last or it would hide the others. The image passed as
     * stateFocusedImage is used for the pressed state and stateClickedImage for the focused state;
     * -1 skips either.
     */
    protected StateListDrawable getStateListDrawable(int stateDefaultImage, int stateFocusedImage, int stateClickedImage) {
        StateListDrawable drawable = new StateListDrawable();

        if (stateFocusedImage != -1)
            drawable.addState(new int[]
                    {
                            android.R.attr.state_pressed
                    }, getResources().getDrawable(
                    stateFocusedImage));
        if (stateClickedImage != -1)
            drawable.addState(new int[]
                    {
                            android.R.attr.state_focused
                    }, getResources().getDrawable(
                    stateClickedImage));
        drawable.addState(new int[]
                {
                }, getResources().getDrawable(
                stateDefaultImage));

        return drawable;
    }

    /**
     * Created only by AddSpecialMenuButton and anchored to _openMenuButton.
     */
    PopupMenu popup = null;

    /**
     * Utworzenie rozwijanego menu gdy wywoywany jest przycisk
     * menu z wykorzystaniem klasy PopupMenu.
     *
     * @deprecated
     */
    @Deprecated
    public void showPopupMenu() {
        // The popup is used when the button tag is true or the activity is a
        // BaseListDocumentActivity; before it is shown, onPrepareOptionsMenu refills it and its
        // icons are moved into the titles.
        if ((_openMenuButton != null && (Boolean) _openMenuButton.getTag())
                || (this instanceof BaseListDocumentActivity)) {

            onPrepareOptionsMenu(popup.getMenu());

            insertMenuItemIcons(this, popup);
            popup.show();
        } else {
            showOptionsMenu();
        }
    }

    /**
     * Instead of the default panel, finds the first Toolbar in the window's view tree and opens
     * its overflow menu; does nothing when there is none.
     */
    @Override
    public void openOptionsMenu() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        Toolbar actionBar = (Toolbar) getActionBar(decorView);
        if (actionBar != null) {
            actionBar.showOverflowMenu();
        }
    }

    /**
     * Depth-first search that returns the view itself if it is a Toolbar, otherwise the first
     * Toolbar among its descendants in child order, or null. Exceptions are printed and give null.
     */
    private static ViewGroup getActionBar(View view) {
        try {
            if (view instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) view;
                if (viewGroup instanceof Toolbar)
                    return viewGroup;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    ViewGroup returnedViewGroup = getActionBar(viewGroup.getChildAt(i));
                    if (returnedViewGroup != null) {
                        return returnedViewGroup;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Utworzenie rozwijanego menu gdy wywoywany jest przycisk
     * menu z wykorzystaniem standardowego menu dostępnego dla
     * GenericUI (metoda openOptionsMenu).
     */

    public void showOptionsMenu() {
        // Opens the platform options panel through super, bypassing this class's Toolbar-based
        // openOptionsMenu.
        super.openOptionsMenu();

        Configuration config = getResources().getConfiguration();
        // When the screen size bits exceed LARGE, the shared configuration's screenLayout is set
        // to LARGE for one more open call and then restored; the whole field is replaced during
        // that call, not just the size bits.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout =
                    Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }

    /**
     * Icons are moved into titles only when at least one item has an icon; a menu without icons
     * keeps its titles unpadded.
     */
    public static void insertMenuItemIcons(Context context, PopupMenu popupMenu) {
        Menu menu = popupMenu.getMenu();

        if (hasIcon(menu)) {
            for (int i = 0; i < menu.size(); i++) {
                insertMenuItemIcon(context, menu.getItem(i));
            }
        }
    }

    private static boolean hasIcon(Menu menu) {
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getIcon() != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the item's icon with an image inside its title. An item without an icon gets a
     * transparent square of the same size, so all titles line up.
     */
    private static void insertMenuItemIcon(Context context, MenuItem menuItem) {
        Drawable icon = menuItem.getIcon();
        if (icon == null) {
            icon = new ColorDrawable(Color.TRANSPARENT);
        }
        icon.setBounds(0, 0, iconSize, iconSize);
        ImageSpan imageSpan = new ImageSpan(icon);

        // The title becomes seven spaces plus the text, and the span on index 1 to 2 turns the
        // second space into the icon, so "Save" shows as a space, the icon, five spaces and then
        // "Save".
        SpannableStringBuilder ssb = new SpannableStringBuilder("      " + " " + menuItem.getTitle());
        ssb.setSpan(imageSpan, 1, 2, 0);
        menuItem.setTitle(ssb);

        // The icon is removed so it is not drawn a second time beside the title.
        menuItem.setIcon(null);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked for denial. Later checks overwrite earlier ones, and
        // request codes that match none of them, such as the print and e-mail storage requests,
        // leave info empty so no dialog appears.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            String info = "";
            if (requestCode == REQUEST_CAMERA) {
                info = "Aparat – skanowanie kodów kreskowych, zdjęcia w ankiecie, odczyt qrcode konfiguracji.";
            }

            if (requestCode == REQUEST_CAMERA_SURVEY) {
                info = "Aparat – skanowanie kodów kreskowych, zdjęcia w ankiecie, odczyt qrcode konfiguracji.";
            }

            if (requestCode == REQUEST_CALL_PHONE_CUSTOMER_CONTACT) {
                info = "Telefon – wywoływanie połączeń telefonicznych z aplikacji.";
            }

            if (requestCode == REQUEST_WRITE_EXTERNAL_STORAGE ||
                    requestCode == REQUEST_READ_EXTERNAL_STORAGE) {
                info = "Pamięć – wysyłka dokumentów, zapisanie konfiguracji oraz pliku log aplikacji.";
            }

            if (requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation ||
                    requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK ||
                    requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation) {
                info = "Lokalizacja – lokalizacja wg adresu kontrahenta lub urządzenia w celu weryfikacji miejsca wizyty";
            }

            // The dialog names the denied permission group; yes runs _yesClick, which opens this
            // app's system settings page, and no only returns true.
            if (info.length() > 0) {
                QuestionDialog qd = new QuestionDialog();
                final String message =
                        "Do prawidłowej pracy aplikacji, należy nadać niezbędne uprawnienia.\n" +
                                "Zakres wymaganych uprawnień dotyczy:\n\n" +
                                info +
                                "\n\nCzy wyświetlić ustawienia aplikacji?";

                try {
                    qd.showDialog(this,
                            "Nadawanie uprawnień",
                            message,
                            _yesClick,
                            _noClick);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Reached when there were no results or the first was granted. A granted camera
            // request opens the barcode scanner through the application.
            if (requestCode == REQUEST_CAMERA) {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ((IApplication) getApplicationContext()).showBarcodeScanner(this);
                }
            }

            // Because the first result was granted on this path, this finishes the activity only
            // when exactly two results came back and the second was refused.
            if (requestCode == REQUEST_CAMERA_SURVEY) {
                if (grantResults.length == 2
                        && (grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                        grantResults[1] != PackageManager.PERMISSION_GRANTED)) {
                    finish();
                }
            }

            if (requestCode == REQUEST_CALL_PHONE_CUSTOMER_CONTACT) {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }

            if (requestCode == REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation) {
                if (grantResults.length > 0
                        && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    showToast("Zmień parametr 54 zapisu lokalizacji w Konsoli zarządzającej");
                }
            }
        }
    }

    /**
     * Sprawdza czy podane uprawnienia są dostępne w aplikacji.
     *
     * @param context     - kontekst aplikacji
     * @param permissions - lista uprawnień do sprawdzenia
     * @return true - jeśli przekazane uprawnienia są dostępne
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        // Returns true when context or permissions is null or the array is empty; otherwise
        // returns false at the first permission not granted.
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context,
                        permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Request codes compared in onRequestPermissionsResult; they are protected instance fields, so
     * subclasses can read or change them.
     */
    protected int REQUEST_CAMERA = 10011;
    protected int REQUEST_CAMERA_SURVEY = 10022;
    protected int REQUEST_CALL_PHONE_CUSTOMER_CONTACT = 10033;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_ON_CLICK = 10044;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_WithConfirmation = 10045;
    protected int REQUEST_LOCATION_CUSTOMER_ADDRESS_WithoutConfirmation = 10046;
    protected int REQUEST_PRINT_WRITE_EXTERNAL_STORAGE = 10055;
    protected int REQUEST_EMAIL_WRITE_EXTERNAL_STORAGE = 10056;
    protected int REQUEST_WRITE_EXTERNAL_STORAGE = 10061;
    protected int REQUEST_READ_EXTERNAL_STORAGE = 10062;

    /**
     * Opens the system application details screen for this package in a new task.
     */
    private final OnClickListener _yesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            return true;
        }
    };

    private OnClickListener _noClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) throws Exception {
            return true;
        }
    };

    /**
     * Walks the tree children first, then clears the view's own bindings if it supports them.
     */
    protected void removeBindings(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            int childCount = viewGroup.getChildCount();
            for (int i = 0; i < childCount; i++) {
                removeBindings(viewGroup.getChildAt(i));
            }
        }
        if (view instanceof IBindingSupport) {
            IBindingSupport bindingSupport = (IBindingSupport) view;
            bindingSupport.clearBindings();
        }
    }

    @Override
    public void setOnActivityResult(OnActivityResult value) {
        _activityResult = value;
    }

    @Override
    public void setOnBackButtonPressed(OnBackButtonPressed value) {
        // Null is ignored; a listener added twice is stored twice.
        if (value != null)
            _backButtonPressedList.add(value);
    }

    public void clearOnBackButtonPressedList() {
        _backButtonPressedList.clear();
    }

    @Override
    public void setOnSearchButtonPressed(OnSearchButtonPressed value) {
        if (value != null)
            _searchButtonPressedList.add(value);
    }

    public void clearOnSearchButtonPressedList() {
        _searchButtonPressedList.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the single OnActivityResult listener after super; listener
        // exceptions are reported instead of propagating.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (_activityResult != null)
                _activityResult.closed(requestCode, resultCode, data);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void setHideHomeMenuItem(boolean value) {
        _hideHomeMenuItem = value;
    }

    @Override
    public void setOnActivityStateChanged(OnActivityStateChanged value) {
        _activityStateChanged = value;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The memory monitor starts only when the LowMemoryWarning preference is true and onCreate
        // created the handler.
        boolean showLowMemoryWarning = showLowMemoryWarning();
        if (showLowMemoryWarning && timerLowMemoryHandler != null)
            timerLowMemoryHandler.post(timerLowMemoryTask);
        if (_activityStateChanged != null)
            _activityStateChanged.onStart();
    }

    /**
     * Read on every start, with false as the default.
     */
    private boolean showLowMemoryWarning() {
        return Application.getInstance().getApplication().getAppConfigurationPrefs().getValue("LowMemoryWarning", false);
    }

    @Override
    protected void onPause() {
        // Bindings are cleared while the views still exist; onStop later drops _contentView in
        // doCleanup.
        if (this.isFinishing()) {
            RefreshManager.getInstance().setActive(true);
            removeBindings(_contentView);
        }
        if (_activityStateChanged != null) {
            // Task work is paused before the listener hears onPause, and onResume re-enables it
            // before the listener hears onResume.
            setTaskCanDoWork(false);
            _activityStateChanged.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (_activityStateChanged != null) {
            setTaskCanDoWork(true);
            _activityStateChanged.onResume();
        }
    }

    public void addDialog(android.app.Dialog dialog) {
        // The argument must be a ZallaTia Dialog; any other android.app.Dialog makes the cast
        // throw ClassCastException.
        Dialog currentDialog = (Dialog) dialog;
        _dialogs.add(currentDialog);
    }

    public void removeDialog(android.app.Dialog dialog) {
        if (dialog != null)
            _dialogs.remove(dialog);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Rebuilds the menu on every call from the items supplied by IMenuSupport views in the
        // content tree. Ids start at 1000 and rise by one per item, so three items get 1000, 1001
        // and 1002. An item whose setup throws is reported and the loop goes on; its id is already
        // used.
        menu.clear();
        List<ZallaTia.Controls.Menu.MenuItem> menuItems =
                new ArrayList<ZallaTia.Controls.Menu.MenuItem>();
        collectMenuItems(this.getContentView(), menuItems);
        int id = 1000;
        for (ZallaTia.Controls.Menu.MenuItem menuItem : menuItems) {
            try {
                MenuItem item = menu.add(Menu.NONE, id++, Menu.NONE, menuItem.getName());
                item.setIcon(menuItem.getImage());
                item.setEnabled(menuItem.isEnabled());
                item.setVisible(menuItem.isVisible());
                item.setOnMenuItemClickListener(menuItem.getOnMenuItemClickListener());
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
        // appcompat's MenuBuilder does not show item icons in the overflow by default, so they are
        // switched on here.
        if (menu instanceof MenuBuilder) {
            MenuBuilder menuBuilder = (MenuBuilder) menu;
            menuBuilder.setOptionalIconsVisible(true);
        }
        return true;
    }

    /**
     * Pre-order walk: a view's own items come before its children's, which are visited in child
     * order. A null view adds nothing.
     */
    private void collectMenuItems(View view, List<ZallaTia.Controls.Menu.MenuItem> list) {
        if (view instanceof IMenuSupport) {
            list.addAll(((IMenuSupport) view).getMenuItems());
        }
        if (view instanceof ViewGroup) {
            int count = ((ViewGroup) view).getChildCount();
            for (int i = 0; i < count; i++) {
                collectMenuItems(((ViewGroup) view).getChildAt(i), list);
            }
        }
    }

    @Override
    public int getCommandContainerId() {
        return _commandContainerId;
    }

    @Override
    public void setSuccess(boolean value) {
        _success = value;
    }

    /**
     * Only BarcodeBroadcastReceiver registrations trigger scanner setup, chosen by the filter's
     * first action: the Honeywell action claims the scanner and the G2W decode action detects the
     * device model. Every registration then goes to super.
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // start/stop scanner service
        if (receiver instanceof BarcodeBroadcastReceiver) {
            String action = filter.getAction(0);
            // only for special action to start/stop an decoder instance
            switch (action) {
                case "pl.wapro.honeywell":
                    claimHoneywellScanner();
                    break;
                case "com.amarula.barcodescanner.DECODE_RESULTS":
                    setupG2WVersionAndModel();
                    break;
                default:
                    break;
            }
        }
        return super.registerReceiver(receiver, filter);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        // Unregistering any BarcodeBroadcastReceiver releases the Honeywell scanner, whichever
        // action the receiver was registered for.
        if (receiver instanceof BarcodeBroadcastReceiver) {
            releaseHoneywellScanner();
        }
        super.unregisterReceiver(receiver);
    }

    /**
     * Acquire Honeywell Scanner service.
     * You must release scanner when not in use.
     */
    private void claimHoneywellScanner() {
        // The properties ask for data intents carrying the same action string that
        // registerReceiver matched, linking the claim to the receiver's filter.
        String myAction = "pl.wapro.honeywell";
        Bundle properties = new Bundle();
        properties.putBoolean("DPR_DATA_INTENT", true);
        properties.putString("DPR_DATA_INTENT_ACTION", myAction);
        sendBroadcast(new Intent("com.honeywell.aidc.action.ACTION_CLAIM_SCANNER").putExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES", properties));
    }

    /**
     * Release Honeywell Scanner service.
     */
    private void releaseHoneywellScanner() {
        sendBroadcast(new Intent("com.honeywell.aidc.action.ACTION_RELEASE_SCANNER"));
    }

    private void setupG2WVersionAndModel() {
        // get device model type
        String deviceModel = getProperty("ro.product.model").toLowerCase();
        // getProperty gives "" or "-" when the model cannot be read; that matches no case and
        // leaves modelType as it was.
        if (deviceModel.equals("rp1100"))
            modelType = BarcodeScannerConfiguration.G2W_MODEL_1100;
        else if (deviceModel.equals("rp1200"))
            modelType = BarcodeScannerConfiguration.G2W_MODEL_1200;
        else if (deviceModel.equals("rp1300"))
            modelType = BarcodeScannerConfiguration.G2W_MODEL_1300;
        else if (deviceModel.equals("rp1400"))
            modelType = BarcodeScannerConfiguration.G2W_MODEL_1400;
        else if (deviceModel.equals("rp1500"))
            modelType = BarcodeScannerConfiguration.G2W_MODEL_1500;
        else if (deviceModel.equals("rp1600"))
            modelType = BarcodeScannerConfiguration.G2W_MODEL_1600;


        // check Marshmallow or Lollipop
        String androidVersion = getProperty("ro.build.version.release");
        // For example "6.0.1" sets the flag and "5.1.1" clears it.
        if (androidVersion.startsWith("6"))
            isMarshMallow = true;
        else
            isMarshMallow = false;
    }

    /**
     * Reads a system property by reflection on the static android.os.SystemProperties.get(name,
     * default), so the receiver passed to invoke is ignored. Returns "-" when the property is
     * unset and "" when the reflective call fails.
     */
    public static String getProperty(String name) {
        String value = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) (get.invoke(c, name, "-"));

        } catch (final Exception e) {
        }
        return value;
    }

    /**
     * Only the first event of a held key counts. A scan key matching the detected model starts an
     * external SCAN activity with request code 0, whose result goes through onActivityResult to
     * the registered OnActivityResult listener. Keys that match nothing return false.
     */
    private boolean onKeyDownG2W(int keyCode, KeyEvent event) {
        // Ignore key events except 1st
        if (event.getRepeatCount() != 0)
            return false;

        switch (modelType) {
            case BarcodeScannerConfiguration.G2W_MODEL_1100:
                if (keyCode == 226 || keyCode == 220 || keyCode == KeyEvent.KEYCODE_ENTER) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1200:
                if (keyCode == 226 || keyCode == 221 || keyCode == 183) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1300:
                if (keyCode == 226 || keyCode == 220) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1400:
                if (keyCode == 224 || keyCode == 23 || keyCode == 57) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1500:
                if (keyCode == 265 || keyCode == 23 || keyCode == 57) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
                break;
            // For model 1600 both key sets start a scan whatever the Android version, while
            // onKeyUpG2W picks one set by isMarshMallow. The case then runs into the empty
            // default.
            case BarcodeScannerConfiguration.G2W_MODEL_1600:
                if (keyCode == 220 || keyCode == 265 || keyCode == 264) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
                if (keyCode == 220 || keyCode == 223 || keyCode == 224) {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0);
                    return true;
                }
            default:
        }
        return false;
    }

    /**
     * On release of a scan key, sends the decode action with SCAN_RESULT "0". A repeated event is
     * passed to super.onKeyUp.
     */
    public boolean onKeyUpG2W(int keyCode, KeyEvent event) {
        // Ignore key events except 1st
        if (event.getRepeatCount() != 0)
            return super.onKeyUp(keyCode, event);

        // The broadcast uses the same decode action the G2W receiver is registered for, so each
        // scan-key release reaches receivers with that filter carrying the fixed result.
        Intent intent = new Intent();
        intent.setAction("com.amarula.barcodescanner.DECODE_RESULTS");
        intent.putExtra("SCAN_RESULT", "0");


        switch (modelType) {
            case BarcodeScannerConfiguration.G2W_MODEL_1100:
                if (keyCode == 226 || keyCode == 220 || keyCode == KeyEvent.KEYCODE_ENTER) {
                    sendBroadcast(intent);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1200:
                if (keyCode == 226 || keyCode == 221 || keyCode == 183) {
                    sendBroadcast(intent);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1300:
                if (keyCode == 226 || keyCode == 220) {
                    sendBroadcast(intent);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1400:
                if (keyCode == 224 || keyCode == 23 || keyCode == 57) {
                    sendBroadcast(intent);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1500:
                if (keyCode == 265 || keyCode == 23 || keyCode == 57) {
                    sendBroadcast(intent);
                    return true;
                }
                break;
            case BarcodeScannerConfiguration.G2W_MODEL_1600:
                // Releasing a key from the other version's set is not handled here and goes to
                // super.onKeyUp.
                if (isMarshMallow) {
                    if (keyCode == 220 || keyCode == 265 || keyCode == 264) {
                        sendBroadcast(intent);
                        return true;
                    }
                } else {
                    if (keyCode == 220 || keyCode == 223 || keyCode == 224) {
                        sendBroadcast(intent);
                        return true;
                    }
                }
            default:
        }
        return super.onKeyUp(keyCode, event);
    }

    public void showTitle(boolean value) {
        // Stores VISIBLE or GONE and applies it to the title bar when one was found.
        _titleBarVisibility = value ? View.VISIBLE : View.GONE;
        updateTitleBarVisibility();
    }

    private void updateTitleBarVisibility() {
        if (_titleBar != null)
            _titleBar.setVisibility(_titleBarVisibility);
    }


    public void showWarningDialog(CharSequence message) throws Exception {
        showMessageDialog("Uwaga", message, null, "OK", null);
    }

    public void showMessageDialog(String title, CharSequence message)
            throws Exception {
        showMessageDialog(title, message, null, "OK", null);
    }

    public void showMessageDialog(String title, CharSequence message, String buttonText)
            throws Exception {
        showMessageDialog(title, message, null, buttonText, null);
    }


    /**
     * The single-button dialog is created on the first call with that call's title, message and
     * icon; later calls change those on the same instance. Button text and listener are passed on
     * every call, including null, so nothing from an earlier call is kept.
     */
    public void showMessageDialog(String title, CharSequence message,
                                  OnClickListener buttonClick, String buttonText, Integer titleIcon)
            throws Exception {

        if (_simpleDialog == null) {
            _simpleDialog = new MessageDialog();
            _simpleDialog.createDialog(this, title, message, titleIcon);
            _simpleDialog.setCancelButtonStyle(ButtonStyle.BlueSand);
        } else {
            _simpleDialog.setDialogTitle(title);
            _simpleDialog.setDialogTitleIcon(titleIcon);
            _simpleDialog.setMessage(message);
        }

        _simpleDialog.setCancelButtonText(buttonText);
        _simpleDialog.setCancelButtonListener(buttonClick);
        _simpleDialog.showDialog();
    }

    /**
     * Reuses one two-button dialog in the same way. The navigation text and listener go to the
     * action button, styled BlueSand, and the action text and listener go to the cancel button,
     * styled Grey.
     */
    public void showMessageDialog(
            String title,
            CharSequence message,
            OnClickListener navigationClick,
            String navButtonText,
            OnClickListener actionClick,
            String actionButtonText,
            Integer titleIcon) throws Exception {
        if (_askDialog == null) {
            _askDialog = new MessageDialog();
            _askDialog.createDialog(this, title, message, titleIcon);
            _askDialog.setCancelButtonStyle(ButtonStyle.Grey);
            _askDialog.setActionButtonStyle(ButtonStyle.BlueSand);
        } else {
            _askDialog.setDialogTitle(title);
            _askDialog.setMessage(message);
            _askDialog.setDialogTitleIcon(titleIcon);
        }

        _askDialog.setCancelButtonText(actionButtonText);
        _askDialog.setCancelButtonListener(actionClick);

        _askDialog.setActionButtonText(navButtonText);
        _askDialog.setActionButtonListener(navigationClick);
        _askDialog.showDialog();
    }

    /**
     * Drops listeners and view references when finishing so the finished activity is not kept
     * alive.
     */
    private void doCleanup(){
        // Called from onStop only when finishing, after the state listener's onStop.
        clearOnBackButtonPressedList();
        clearOnSearchButtonPressedList();
        clearOnOrientationChanged();
        clearOnActivityStateChanged();
        _contentView = null;
        clearGpsSupportList();
    }

    public void clearOnOrientationChanged(){
        _onOrientationChanged = null;
    }

    public void clearOnActivityStateChanged(){
        _activityStateChanged = null;
    }

    /**
     * Each processor's context is cleared, but the processors stay in the list.
     */
    private void clearGpsSupportList(){
        synchronized (_gpsSupportProcessorList) {
            for (GpsSupportProcessor gpsEvent : _gpsSupportProcessorList) {
                gpsEvent.clearContext();
            }
        }
    }

    public void addGpsSupport(GpsSupportProcessor gspSupport){
        synchronized (_gpsSupportProcessorList){
            _gpsSupportProcessorList.add(gspSupport);
        }
    }

    public void removeGpsSupport(GpsSupportProcessor gspSupport){
        synchronized (_gpsSupportProcessorList){
            _gpsSupportProcessorList.remove(gspSupport);
        }
    }

    public boolean isTaskCanDoWork() {
        return taskCanDoWork;
    }

    public void setTaskCanDoWork(boolean taskCanDoWork) {
        this.taskCanDoWork = taskCanDoWork;
    }
}
