/*
 * Opens the database inspector from the dashboard and walks its tabs. The schema tab counts the
 * user tables, and a long press opens a table's quick view, whose row count text also reflects the
 * column filter. The SQL tab runs a query and a misspelt statement. Results are produced on worker
 * threads and posted back, so every step is followed by settle. Expected counts come from the same
 * database through AppStart.scalar, so they follow the demo data.
 */
package pl.zallatia.android.wapromobile.activity.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.R;

/**
 * The database inspector, opened from its main-menu tile, browses tables and the schema
 * and runs SQL.
 */
@RunWith(RobolectricTestRunner.class)
public class DbInspectorTest {
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void browsesTablesAndSchemaAndRunsSql() throws Exception {
        DbInspectorActivity inspector = _start.tile(_start.toDashboard(), "Baza danych");
        View root = inspector.getWindow().getDecorView();
        // Tab index 2 is the schema and index 1 is SQL.
        TabLayout tabs = AppStart.find(root, TabLayout.class).get(0);

        // Schema: every table; a long press on one opens it in the quick view.
        tabs.getTabAt(2).select();
        settle();
        // Counts user tables only; names starting with sqlite_ belong to SQLite itself.
        Object tables = AppStart.scalar("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name NOT LIKE 'sqlite_%'");
        assertTrue(AppStart.texts(root).contains("Tabele: " + tables));
        ((View) view(root, "dbo_AccessDefinition").getParent()).performLongClick();
        settle();
        Object rights = AppStart.scalar("SELECT COUNT(*) FROM dbo_AccessDefinition");
        // The quick view shows at most 50 rows and reports the table's total next to them.
        assertEquals("Wyświetlono 50 z " + rights + " wierszy", text(inspector, R.id.tv_quick_row_count));
        // The filter matches any column, after a pause in typing.
        ((EditText) inspector.findViewById(R.id.et_filter)).setText("110");
        // The filter waits for a pause in typing, so the main looper's clock is moved 500 ms on
        // before settling.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        settle();
        // The expected filtered count comes from the one column known to hold 110. Any other
        // column holding it would make the shown count larger.
        Object right110 = AppStart.scalar("SELECT COUNT(*) FROM dbo_AccessDefinition WHERE AppRightId = @p1", 110);
        assertEquals("Wyświetlono " + right110 + " z " + rights + " wierszy", text(inspector, R.id.tv_quick_row_count));

        // SQL: the result as a table, and a mistyped statement shows its error.
        tabs.getTabAt(1).select();
        settle();
        // The SQL editor is the last EditText in the window.
        EditText sql = AppStart.find(root, EditText.class).get(AppStart.find(root, EditText.class).size() - 1);
        sql.setText("SELECT Name FROM dbo_Customer ORDER BY Name");
        AppStart.click(root, "Wykonaj");
        settle();
        List<String> shown = AppStart.texts(root);
        // The demo holds three customers, all shown.
        assertTrue(shown.toString(), shown.contains("Wyświetlono 3 z 3 wierszy") && shown.contains("Hurtownia Napojów")
                && shown.contains("Sklep Pod Lipą"));
        // The misspelt keyword makes SQLite reject the statement, and its message appears after
        // "Błąd: ".
        sql.setText("SELEC Name FROM dbo_Customer");
        AppStart.click(root, "Wykonaj");
        settle();
        assertTrue(AppStart.texts(root).toString(), AppStart.texts(root).toString().contains("Błąd: "));
    }

    /** The inspector reads on worker threads and posts the result to the main thread. */
    private static void settle() throws Exception {
        // 25 rounds of idling with 20 ms sleeps give the worker threads about half a second to
        // post their results.
        for (int i = 0; i < 25; i++) {
            AppStart.idle();
            Thread.sleep(20);
        }
    }

    private static String text(DbInspectorActivity inspector, int id) {
        return ((TextView) inspector.findViewById(id)).getText().toString();
    }

    private static TextView view(View root, String text) {
        for (TextView view : AppStart.find(root, TextView.class))
            if (text.equals(view.getText().toString()))
                return view;
        // A missing text fails the test rather than returning null.
        throw new AssertionError("no view shows " + text);
    }
}
