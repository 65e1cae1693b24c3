/*
 * Each test collects the dashboard's tiles by clicking each one and naming the activity it starts.
 * It then compares the list, in order, with the full DemoTiles list. The first test records a
 * replication before login and checks that the month, the year and that replication's time are
 * shown. The second clears one access right before login and expects the calendar tile to
 * disappear. Both tests change data between splash() and logIn(), so login reads the changed rows.
 */
package pl.zallatia.android.wapromobile.activity.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Controls.Tile.Tile;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.repository.SynchInfoRepository;

/** The main menu's tiles, gated by access rights, with the current day and the last replication. */
@RunWith(RobolectricTestRunner.class)
public class DashboardTest {
    /**
     * The list is compared in order, so it must follow the order in which the tiles are found in
     * the view tree.
     */
    private static final List<String> DemoTiles = Arrays.asList("CustomerListActivity", "ProductListActivity",
            "OrderDocumentListActivity", "TradeDocumentListActivity", "WarehouseDocumentListActivity",
            "FinancialDocumentListActivity", "CalendarActivity", "ReportsActivity",
            "UserMessageListActivity", "ReplicationActivity",
            "RegisterApplicationActivity", "DbInspectorActivity", "AboutActivity");
    private final AppStart _start = new AppStart();

    @After
    public void tearDown() throws Exception {
        _start.close();
    }

    @Test
    public void demoRightsShowEveryTileTheDayAndTheLastReplication() throws Exception {
        // splash() returns the intent of the login screen, which opens only at logIn, after the
        // replication row below exists.
        android.content.Intent loginIntent = _start.splash();
        // a successful replication, recorded as the replication records it
        Date replicated = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-03-05 14:30");
        // The same instant is passed as both times, so whichever the dashboard shows must match
        // the formatted replicated value below.
        new SynchInfoRepository(null).updateReplicationInfo(replicated, replicated, 100, 2000, 0, false);
        DashboardActivity dashboard = _start.logIn(_start.loginScreen(loginIntent), null, null);

        assertEquals(DemoTiles, tiles(dashboard));
        List<String> texts = AppStart.texts(dashboard.getWindow().getDecorView());
        // The month is matched by formatting today's date at assertion time with the "MMMM yyyy"
        // pattern.
        assertTrue(texts.toString(), texts.contains(new SimpleDateFormat("MMMM yyyy").format(new Date())));
        assertTrue(texts.toString(), texts.contains(DateFormatter.getInstance().formatDateTime(replicated)));
    }

    @Test
    public void removingTheRouteRightHidesItsTile() throws Exception {
        android.content.Intent loginIntent = _start.splash();
        // The right is removed before logIn, so the menu built after login no longer shows the
        // calendar tile.
        AppStart.execute("UPDATE dbo_AccessDefinition SET Allow = 0 WHERE AppRightId = @p1", 11);
        DashboardActivity dashboard = _start.logIn(_start.loginScreen(loginIntent), null, null);

        // DemoTiles comes from Arrays.asList and is fixed-size; removing from it directly would
        // throw UnsupportedOperationException, so a copy is edited.
        List<String> expected = new ArrayList<>(DemoTiles);
        expected.remove("CalendarActivity");
        assertEquals(expected, tiles(dashboard));
    }

    /** Clicks each tile and names the window it opens. */
    private List<String> tiles(DashboardActivity dashboard) {
        List<String> opened = new ArrayList<>();
        for (Tile tile : AppStart.find(dashboard.getWindow().getDecorView(), Tile.class)) {
            tile.performClick();
            // Each click's intent is taken right after it, so the list follows tile order. The
            // greedy regex strips everything up to the last dot, so
            // ".activity.common.AboutActivity" becomes "AboutActivity". If a tile starts nothing,
            // the intent is null and the call fails.
            opened.add(shadowOf(_start.app).getNextStartedActivity().getComponent().getShortClassName()
                    .replaceAll(".*\\.", ""));
        }
        return opened;
    }
}
