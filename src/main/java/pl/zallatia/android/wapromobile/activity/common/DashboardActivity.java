/*
 * Builds the main menu in code: a header with the current-day and last-replication controls above
 * a scrolling column of tiles, most of which ask the application to start a window when clicked.
 * onCreate builds the layout and then calls addTiles. addTiles decides for each tile, from the
 * variant, the version, a parameter and read rights, whether to add it. addTile packs the tiles
 * into rows of three, keeping the row it is filling in _row. onResume refreshes the header and,
 * when the day-report tile exists, switches its image and caption between starting and ending the
 * day.
 */
package pl.zallatia.android.wapromobile.activity.common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Tile.Tile;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.ApplicationVersion;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.Version;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.debug.DbInspectorActivity;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.CurrentDay;
import pl.zallatia.android.wapromobile.control.LastReplicationInfo;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.utils.BinaryService;

/**
 * Main menu: the current day and the last replication on top, then one tile per module window.
 * Document modules show only with a read right in dbo_AccessDefinition. Being the last window,
 * closing it ends the app (WaproMobileApplication.removeActivity).
 */
public class DashboardActivity extends BaseActivity {
    /**
     * Captions are static final, so each is translated once when the class loads; a later change
     * of dictionary language does not reach them.
     */
    private static final String StartDayText = Dictionary.getInstance().translate("54687d7c-daca-4934-ab78-c61d660a584a", "Rozpocznij dzień", ContextType.UserMessage);
    private static final String EndDayText = Dictionary.getInstance().translate("85c5640f-b172-437f-b33a-b7ba3fa5b13f", "Zakończ dzień", ContextType.UserMessage);
    private static final String CustomersText = Dictionary.getInstance().translate("afa0308c-c962-4cfc-8524-532e2f5aae49", "Kontrahenci", ContextType.UserMessage);
    private static final String ProductsText = Dictionary.getInstance().translate("0b8c2692-0bcf-41c8-aa98-6ba9aed96406", "Produkty", ContextType.UserMessage);
    private static final String OrdersText = Dictionary.getInstance().translate("2ad8f0ca-1e86-4039-bddf-7183db70e171", "Zamówienia", ContextType.UserMessage);
    private static final String TradeText = Dictionary.getInstance().translate("8045b114-19d0-40e4-af61-3409480e0f4a", "Handel", ContextType.UserMessage);
    private static final String WarehouseText = Dictionary.getInstance().translate("b96f829e-afb2-4d36-950f-9dd0ff1e746c", "Magazyn", ContextType.UserMessage);
    private static final String FinanceText = Dictionary.getInstance().translate("fbae9fc4-c4e1-4a1f-8a54-2d33b9d7ba40", "Finanse", ContextType.UserMessage);
    private static final String CalendarText = Dictionary.getInstance().translate("da5c448b-f0f8-41e9-999b-0e835d7eda19", "Kalendarz", ContextType.UserMessage);
    private static final String ReportsText = Dictionary.getInstance().translate("59a0ed99-854c-472d-9c10-496c6bb090a0", "Raporty", ContextType.UserMessage);
    private static final String MessagesText = Dictionary.getInstance().translate("23039d4d-0f35-4fee-9c29-34280d9ea737", "Wiadomości", ContextType.UserMessage);
    private static final String ReplicationText = Dictionary.getInstance().translate("50f05507-794a-4bc8-bb6b-98858e7dd52f", "Replikacja", ContextType.UserMessage);
    private static final String RegisterText = Dictionary.getInstance().translate("8ee39c32-14c4-40e3-a459-e78726e0bbad", "Aktywacja", ContextType.UserMessage);
    private static final String CompanyText = Dictionary.getInstance().translate("cfc93bc4-4c86-47f1-bcec-36765e5ad3b5", "Dane firmy", ContextType.UserMessage);
    private static final String DatabaseText = Dictionary.getInstance().translate("a8f05681-0a97-4c73-8d58-65381734914d", "Baza danych", ContextType.UserMessage);
    private static final String AboutText = Dictionary.getInstance().translate("30071b00-0804-480a-9135-d3f7c282c893", "O programie", ContextType.UserMessage);

    /**
     * Codes of the dashboard images in BinaryService.
     */
    private static final int StartDayImage = 10011;
    /**
     * Replaces StartDayImage on the day-report tile while a day is open; see onResume.
     */
    private static final int EndDayImage = 10012;

    /**
     * Row width in tiles: addTile uses it both as each row's weight sum and as its test for a full
     * row.
     */
    private static final int TilesInRow = 3;
    /**
     * Scaled once at class load from 110 and 15 pixels through DisplayMeasure.
     */
    private static final int TileHeight = DisplayMeasure.getInstance().scalePixelLength(110);
    private static final int TilePadding = DisplayMeasure.getInstance().scalePixelLength(15);

    private WaproMobileApplication _application;
    /**
     * Created lazily by the first canShow call and reused for every later rights check.
     */
    private AccessDefinitionRepository _access;
    private CurrentDay _currentDay;
    private LastReplicationInfo _lastReplicationInfo;
    private LinearLayout _tilesLayout;
    /**
     * The row addTile is currently filling; null until the first tile is added.
     */
    private LinearLayout _row;
    /**
     * Set only when the day-report tile is added; onResume skips the day-state update while it
     * stays null.
     */
    private Tile _dayReportTile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _application = (WaproMobileApplication) getApplication();

        // A failure while building the screen goes to ExceptionHandler instead of leaving onCreate
        // as an exception.
        try {
            _currentDay = new CurrentDay(this);
            _currentDay.setOnClickListener(createOpenListener(WindowType.DayReportEdit));
            _lastReplicationInfo = new LastReplicationInfo(this);
            _lastReplicationInfo.setOnClickListener(createOpenListener(WindowType.Replication));

            LinearLayout header = new LinearLayout(this);
            // Both header controls get zero width and weight 1, so they split the header width
            // equally.
            header.addView(_currentDay, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            header.addView(_lastReplicationInfo, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

            _tilesLayout = new LinearLayout(this);
            _tilesLayout.setOrientation(LinearLayout.VERTICAL);
            // The tiles sit in a vertical column inside a ScrollView, so rows below the screen can
            // be scrolled to.
            ScrollView scrollView = new ScrollView(this);
            scrollView.addView(_tilesLayout);

            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.addView(header);
            // Zero height with weight 1 lets the scroll view take all the height left under the
            // header.
            layout.addView(scrollView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            setContentView(layout);

            // Must come after _tilesLayout is created, because addTile appends its rows to it.
            addTiles();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Tiles appear in the order of the calls below. A tile whose condition fails is left out and
     * the following tiles move up. For example, with no day-report tile and no customer right,
     * Products opens the first row and Orders becomes its second tile.
     */
    private void addTiles() throws Exception {
        BinaryService images = BinaryService.getInstance();

        // Day reports apply under the same rule as WaproMobileApplication.getCurrentDate.
        if (Variant.getVariant() == ApplicationVariant.MobileTrader && ParameterManager.getBoolean(ParameterType.DayReport_ON_OFF, true))
            _dayReportTile = addTile(WindowType.DayReportEdit, StartDayText, images.getDrawable(StartDayImage));
        // The customers list needs the read right on KKontrahenci. Products, reports, messages,
        // replication, database and about are added with no condition.
        if (canShow(AccessCode.KKontrahenci))
            addTile(WindowType.CustomersList, CustomersText, images.getDrawable(10001));
        addTile(WindowType.ProductsList, ProductsText, images.getDrawable(10002));
        // A read right on any one of the listed codes is enough to show the module; || stops
        // calling canShow at the first true.
        if (canShow(AccessCode.KAccZamOdb) || canShow(AccessCode.KAccZamDost) || canShow(AccessCode.KAccOffer))
            addTile(WindowType.OrderDocument, OrdersText, images.getDrawable(10003));
        if (canShow(AccessCode.KAccFaktury) || canShow(AccessCode.KAccParagony))
            addTile(WindowType.TradeDocument, TradeText, images.getDrawable(10004));
        if (canShow(AccessCode.KAccMagWZ) || canShow(AccessCode.KAccMagSU) || canShow(AccessCode.KAccMagMW) || canShow(AccessCode.KAccMagRW)
                || canShow(AccessCode.KAccMagPW) || canShow(AccessCode.KAccMagPZ) || canShow(AccessCode.KAccMagREM))
            addTile(WindowType.WarehouseDocument, WarehouseText, images.getDrawable(10005));
        if (canShow(AccessCode.KAccFinKP) || canShow(AccessCode.KAccFinKW))
            addTile(WindowType.FinanceDocument, FinanceText, images.getDrawable(10006));
        if (canShow(AccessCode.KTrasowki))
            addTile(WindowType.Calendar, CalendarText, images.getDrawable(10000));
        addTile(WindowType.Reports, ReportsText, images.getDrawable(10008));
        addTile(WindowType.UserMessages, MessagesText, images.getDrawable(10009));
        addTile(WindowType.Replication, ReplicationText, images.getDrawable(10010));
        // Registration leads from the demo or Start version to the full or Business one; the
        // company data is kept on the device only in the Start version.
        if (_application.isDemoVersion() || Version.getVersion() == ApplicationVersion.Start)
            addTile(WindowType.RegisterApplication, RegisterText, getResources().getDrawable(R.drawable.ico_configure));
        if (Version.getVersion() == ApplicationVersion.Start)
            addTile(WindowType.CompanyEditActivity, CompanyText, getResources().getDrawable(R.drawable.ico_users));
        // The database inspector has no window type; its own start opens it.
        addTile(null, DatabaseText, getResources().getDrawable(R.drawable.ico_server_documents))
                .setOnClickListener(v -> DbInspectorActivity.Companion.start(this));
        addTile(WindowType.About, AboutText, getResources().getDrawable(R.drawable.ico_window_question));
    }

    /**
     * Asks the repository whether the read range KOdczyt is granted for the code. The repository
     * is built on the first call with a null argument and kept in _access, so all checks in
     * addTiles share one instance.
     */
    private boolean canShow(AccessCode code) throws Exception {
        if (_access == null)
            _access = new AccessDefinitionRepository(null);
        return _access.CheckAccessDefinition(code, AccessRange.KOdczyt, null, null);
    }

    /**
     * Starts a new row when there is none yet or the current one already holds TilesInRow tiles.
     * For example, the fourth tile finds a row with 3 children and opens row two. Returns the tile
     * so callers can keep it or replace its click listener.
     */
    private Tile addTile(WindowType windowType, String text, Drawable image) {
        if (_row == null || _row.getChildCount() == TilesInRow) {
            _row = new LinearLayout(this);
            // A weight sum of 3 keeps each tile at a third of the width, even in a last row with
            // one or two tiles.
            _row.setWeightSum(TilesInRow);
            _tilesLayout.addView(_row);
        }
        Tile tile = new Tile(this);
        tile.setDashboardTile(true);
        tile.setImage(image);
        tile.setDescriptionText(text);
        tile.setAmountVisibility(false);
        // Only top padding is set.
        tile.setPadding(0, TilePadding, 0, 0);
        tile.setOnClickListener(createOpenListener(windowType));
        _row.addView(tile, new LinearLayout.LayoutParams(0, TileHeight, 1f));
        return tile;
    }

    /**
     * The listener captures windowType and asks the application to start that window on each
     * click.
     */
    private View.OnClickListener createOpenListener(final WindowType windowType) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _application.startActivity(windowType);
            }
        };
    }

    /**
     * Runs on every return to the dashboard, so a state changed while another window was on top
     * shows here.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            // The date is set before refresh so that the control redraws with the application's
            // current date.
            _currentDay.setCurrentDate(_application.getCurrentDate());
            _currentDay.refresh();
            _lastReplicationInfo.refresh();

            if (_dayReportTile != null) {
                DayReport dayReport = _application.getCurrentDayReport();
                // A day counts as open only when a report exists and is not closed; with no
                // report, or a closed one, the tile offers to start the day.
                boolean dayOpened = dayReport != null && !dayReport.isClosed();
                _dayReportTile.setImage(BinaryService.getInstance().getDrawable(dayOpened ? EndDayImage : StartDayImage));
                _dayReportTile.setDescriptionText(dayOpened ? EndDayText : StartDayText);
                _dayReportTile.invalidate();
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }
}
