package pl.zallatia.android.wapromobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.TextBox.BaseTextBox;
import ZallaTia.Controls.Tile.TextSettings;
import ZallaTia.Controls.Tile.Tile;
import ZallaTia.Controls.Wizard.Wizard;
import ZallaTia.Data.DbType;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;
import ZallaTia.SQLite3.SQLite3;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import pl.zallatia.android.wapromobile.activity.common.DashboardActivity;
import pl.zallatia.android.wapromobile.activity.common.LicenceActivity;
import pl.zallatia.android.wapromobile.activity.common.LoginActivity;

/**
 * Drives the program from its launcher as a user does: the splash screen and its start thread,
 * the licence agreement, the login form and the main menu. Not a test. All test classes share one
 * Robolectric sandbox, so close() puts back what a new process would find.
 */
public class AppStart implements AutoCloseable {
    /**
     * The same application object serves every test in the sandbox.
     */
    public final WaproMobileApplication app = (WaproMobileApplication) RuntimeEnvironment.getApplication();
    public Activity splash;
    private final List<ActivityController<?>> _controllers = new ArrayList<>();

    public AppStart() {
        // A device with its public Downloads folder, where the user has granted what Login asks for.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).mkdirs();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The app's onCreate posts this flag's first value; a test before may have left such a post
        // unrun (queued tasks are dropped between tests), which blocks later posts: set what a new process has.
        WaproMobileApplication.isReplicationBlocked().setValue(false);
    }

    /** Launches the MAIN/LAUNCHER activity, waits for its start thread, returns the intent it started. */
    public Intent splash() throws Exception {
        // Runs what is already queued on the main looper before the launch.
        idle();
        splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        ((Thread) ReflectionHelpers.getField(splash, "_splashThread")).join(60000);
        idle();
        // This takes the started intent off the queue; null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Opens the activity of an intent that the program started. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T open(Intent intent) throws Exception {
        assertNotNull("nothing was started", intent);
        // The intent must name a component; an implicit intent has none and fails here.
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
        // Kept so that close can tear it down and controller can find it again.
        _controllers.add(controller);
        controller.setup();
        idle();
        return controller.get();
    }

    /** Login pauses under the licence agreement it opens while the licence is not accepted. */
    public LicenceActivity licence(LoginActivity login) throws Exception {
        // The licence window covers Login, so Login is paused as on a device. answer resumes it.
        controller(login).pause();
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Clicks the agreement's button and hands its result back to Login. */
    public void answer(LicenceActivity licence, LoginActivity login, boolean accept) throws Exception {
        click(licence, accept ? "Akceptuję" : "Nie akceptuję");
        // The result is handed over by hand: separately built activities get no results from each
        // other.
        shadowOf(login).receiveResult(licence.getIntent(), shadowOf(licence).getResultCode(), shadowOf(licence).getResultIntent());
        // Declining may finish Login, and a finishing activity is not resumed.
        if (!login.isFinishing())
            controller(login).resume();
        idle();
    }

    /** From the launcher to the login form, with the licence accepted. */
    public LoginActivity loginScreen(Intent loginIntent) throws Exception {
        LoginActivity login = open(loginIntent);
        answer(licence(login), login, true);
        return login;
    }

    /** Fills the form (unless user is null), clicks Zaloguj; returns the main menu, or null if none opened. */
    public DashboardActivity logIn(LoginActivity login, String user, String password) throws Exception {
        if (user != null) {
            List<EditText> fields = find(login.getWindow().getDecorView(), EditText.class);
            // This relies on layout order: the first edit box is the login, the second the
            // password.
            fields.get(0).setText(user);
            fields.get(1).setText(password);
        }
        click(login, "Zaloguj");
        idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        if (next == null)
            return null;
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return open(next);
    }

    /** The whole start of a fresh install: splash, licence accepted, automatic login, main menu. */
    public DashboardActivity toDashboard() throws Exception {
        // A null user leaves the fields as the program filled them, which is the automatic login.
        return logIn(loginScreen(splash()), null, null);
    }

    /** Opens the window the program started last. */
    public <T extends Activity> T next() throws Exception {
        return open(shadowOf(app).getNextStartedActivity());
    }

    /** Clicks the main menu's tile that shows text and opens the window it starts. */
    public <T extends Activity> T tile(Activity menu, String text) throws Exception {
        // Every tile with this text is clicked, not just the first.
        for (Tile tile : find(menu.getWindow().getDecorView(), Tile.class))
            if (text.equals(((TextSettings) ReflectionHelpers.getField(tile, "_firstLineTextSettings")).getText()))
                tile.performClick();
        return next();
    }

    /** "Dalej" until the wizard's summary opens (answering "Tak" to a question), then its "Zapisz" hands the save back. */
    public void save(Activity edit) throws Exception {
        Intent summary = null;
        // At most four Next clicks. If no summary starts, summary stays null and open fails with
        // "nothing was started".
        for (int step = 0; step < 4 && summary == null; step++) {
            find(edit.getWindow().getDecorView(), Wizard.class).get(0).handleNextClicked();
            idle();
            Dialog question = ShadowDialog.getLatestDialog();
            if (question != null && question.isShowing())
                tap(question.getWindow().getDecorView(), "Tak");
            summary = shadowOf(app).getNextStartedActivity();
        }
        Activity card = open(summary);
        tap(card, "Zapisz");
        back(card, edit);
    }

    /** Hands the result of a finished window to the one that started it. */
    public static void back(Activity from, Activity to) {
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle();
    }

    /** AsyncTasks run as they start. */
    public static void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    public static void click(Activity activity, String text) {
        click(activity.getWindow().getDecorView(), text);
    }

    public static void click(View root, String text) {
        for (TextView view : find(root, TextView.class))
            if (text.equals(view.getText().toString())) {
                view.performClick();
                return;
            }
        throw new AssertionError("no view shows " + text);
    }

    public static void tap(Activity activity, String text) {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps a shown text as a finger would: the nearest view that takes clicks, or its list row. */
    public static void tap(View root, String text) {
        for (TextView shown : find(root, TextView.class))
            for (View view = shown; view != null && shown.isShown() && text.equals(shown.getText().toString());
                    view = view.getParent() instanceof View ? (View) view.getParent() : null) {
                // Walks up from the matching text. It clicks the first view with a click listener,
                // or the text itself if it is clickable. A row of an AdapterView gets an item
                // click instead. Otherwise it goes on to the parent.
                if (view.hasOnClickListeners() || view == shown && shown.isClickable())
                    view.performClick();
                else if (view.getParent() instanceof AdapterView) {
                    AdapterView<?> list = (AdapterView<?>) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else
                    continue;
                idle();
                return;
            }
        // The failure lists every text under root so the mismatch shows.
        throw new AssertionError(text + " not in " + texts(root));
    }

    /** Clicks the list row whose first text starts with the given one. */
    public static void row(Activity list, String prefix) {
        // Every matching row is clicked. No match fails nothing.
        for (RowPanel row : find(list.getWindow().getDecorView(), RowPanel.class))
            if (find(row, TextView.class).get(0).getText().toString().startsWith(prefix))
                row.performClick();
        idle();
    }

    /** Picks an options-menu item as a user does: by its title. */
    public static void menu(Activity activity, String title) {
        // A PopupMenu only supplies an empty Menu for the activity to fill in
        // onPrepareOptionsMenu.
        Menu menu = new PopupMenu(activity, activity.getWindow().getDecorView()).getMenu();
        activity.onPrepareOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                // False means the item has no action of its own, so it goes to the activity as a
                // user's selection would.
                if (!menu.performIdentifierAction(menu.getItem(i).getItemId(), 0))
                    activity.onOptionsItemSelected(menu.getItem(i));
                idle();
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    /** Fills the shown edit box with this label (null: the first one shown). */
    public static void type(Activity activity, String label, String text) {
        for (BaseTextBox box : find(activity.getWindow().getDecorView(), BaseTextBox.class))
            if (box.isShown() && (label == null || label.equals(box.getLabelText()))) {
                box.setText(text);
                idle();
                return;
            }
        throw new AssertionError("no field " + label);
    }

    /** Opens the shown combo box with this label and taps item in its list. */
    public static void choose(Activity activity, String label, String item) {
        for (ComboBox combo : find(activity.getWindow().getDecorView(), ComboBox.class))
            if (combo.isShown() && label.equals(combo.getLabelText())) {
                combo.performClick();
                idle();
                // The combo box's list opens as the latest dialog.
                tap(dialog(), item);
                return;
            }
        throw new AssertionError("no list " + label);
    }

    /** The names of the items in the window's list. */
    public static String names(Activity list) {
        ListView view = list.findViewById(R.id.listViewProducts);
        List<Object> names = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            names.add(ReflectionHelpers.callInstanceMethod(view.getAdapter().getItem(i), "getName"));
        return names.toString();
    }

    /** Taps a button of the latest dialog; returns the dialog's texts. */
    public static String answer(String button) {
        String texts = texts(dialog()).toString();
        click(dialog(), button);
        idle();
        return texts;
    }

    public static View dialog() {
        // This assumes a dialog has been shown.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** The page that the window's TabHost shows. */
    public static View page(Activity window) {
        return find(window.getWindow().getDecorView(), TabHost.class).get(0).getCurrentView();
    }

    public static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (TextView view : find(root, TextView.class))
            texts.add(view.getText().toString());
        return texts;
    }

    public static <V extends View> List<V> find(View root, Class<V> type) {
        List<V> found = new ArrayList<>();
        // Depth-first with the root first, so get(0) is the first match in layout order.
        if (type.isInstance(root))
            found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                found.addAll(find(((ViewGroup) root).getChildAt(i), type));
        return found;
    }

    public static void idle() {
        // Runs only the tasks already due on the main looper; it does not wait for other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs SQL through the app's data layer; values bind to @p1, @p2, ... */
    public static void execute(String sql, Object... values) throws Exception {
        connector().executeNonQuery(query(sql, values));
    }

    public static Object scalar(String sql, Object... values) throws Exception {
        return connector().executeScalar(query(sql, values));
    }

    private static DbExecuteSingleQuery query(String sql, Object... values) {
        List<DbParameterSingleValue> parameters = new ArrayList<>();
        for (int i = 0; i < values.length; i++)
            parameters.add(new DbParameterSingleValue("@p" + (i + 1), values[i] instanceof Integer ? DbType.Integer : DbType.Text, values[i]));
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(sql);
        query.addParameterListWithValue(parameters);
        return query;
    }

    public static IDbConnector connector() throws Exception {
        return DataBaseManager.getInstance(RuntimeEnvironment.getApplication())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> ActivityController<T> controller(T activity) {
        // Compared by identity: only this exact activity instance matches.
        for (ActivityController<?> controller : _controllers)
            if (controller.get() == activity)
                return (ActivityController<T>) controller;
        throw new AssertionError("not opened here: " + activity);
    }

    /**
     * Closes the windows (uninitialized first: closing the last window of an initialized app ends
     * the process), then the database connection and the cached dictionaries that outlive a test.
     */
    @Override
    public void close() throws Exception {
        idle();
        app.setInitialized(false);
        // Closed in reverse order of opening, the latest window first.
        for (int i = _controllers.size() - 1; i >= 0; i--)
            _controllers.get(i).close();
        // Dropped so the next test opens its own connection.
        DataBaseManager.getInstance(app).getDbManager(Configuration.getDatabaseName()).destroyDbConnector();
        if (SQLite3.getInstance().isOpen())
            SQLite3.getInstance().close();
        // Clears the cached dictionaries that would otherwise carry into the next test.
        Initializer.getInstance().clear();
    }
}
