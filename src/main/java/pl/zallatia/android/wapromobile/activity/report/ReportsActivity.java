/*
 * Builds a two-tab screen with a list of targets and a list of reports. Both lists are loaded from
 * their repositories with the container data stored under the Reports window. Tapping a row passes
 * the row's id through the application's container data, keyed by the detail window, and then
 * opens that window. Both pages are built through the single inherited _listView field, so each
 * page saves it into its own field before the next page reassigns it. Returning from a report
 * detail reloads only the report list.
 */
package pl.zallatia.android.wapromobile.activity.report;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Data.DataRow;

import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.LinearLayout;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.target.Target;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class ReportsActivity extends BaseListActivity{

    //region Deklaracja zmiennych globalnych

    private final String ReportListTitle = "Zestawienia";
    private final String TargetListTitle = "Targety";
    private MultiRowList _targetList = null;
    private MultiRowList _reportList = null;
    protected boolean _isDataChanged = false;
    private Tab _tab = null;
    //endregion

    private DisplayMetrics displayMetrics = new DisplayMetrics();

    /**
     * Handles a tap on the targets list. It reads TargetId from the first selected row, loads the
     * whole Target, and stores it under a Target entity in the TargetDetail container before
     * opening that window. With no selection it does nothing. Errors go to ExceptionHandler
     * instead of reaching the list control.
     */
    private OnItemClicked _onTargetClicked = new OnItemClicked()
    {

        @Override
        public void itemClicked(int position) throws Exception {

            List<DataRow> values = ReportsActivity.this._targetList.getSelectedItems();

            try {
                if (values.size() > 0) {
                    DataRow row = values.get(0);
                    Integer targetId = row.getValueAsInt("TargetId");
                    Target target = Target.find(targetId);
                    WaproMobileApplication application = (WaproMobileApplication)ReportsActivity.this.getApplication();
                    EntityData data = new EntityData();
                    data.addEntityElement(new Entity(EntityType.Target.getValue()), target);
                    application.addContainerData(WindowType.TargetDetail.getValue(), data);
                    application.startActivity(WindowType.TargetDetail);
                }
            }catch(Exception exc){
                ExceptionHandler.handleException(exc);
            }
        }
    };

    /**
     * Unlike the target handler, this one passes only the ReportId value and not a loaded object.
     * The ReportDetail window finds the report from that value.
     */
    private OnItemClicked _onReportClicked = new OnItemClicked()
    {

        @Override
        public void itemClicked(int position) {
            List<DataRow> values = ReportsActivity.this._reportList.getSelectedItems();

            try {
                if (values.size() > 0) {
                    DataRow row = values.get(0);
                    Integer reportId = row.getValueAsInt("ReportId");
                    WaproMobileApplication application = (WaproMobileApplication)ReportsActivity.this.getApplication();
                    EntityData data = new EntityData();
                    data.setValue(new Entity(EntityType.ReportValues.getValue()), "ReportId", reportId);
                    application.addContainerData(WindowType.ReportDetail.getValue(), data);
                    application.startActivity(WindowType.ReportDetail);
                    // The flag is raised only after the detail window has started. When the user
                    // comes back, onResume sees the flag and reloads the report list.
                    _isDataChanged = true;
                }
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setWindowTitle("Raporty");
        prepareTabPages();
    }

    private int orientation;
    /**
     * Builds the tab control, adds the targets page and then the reports page, and only then shows
     * the tab. The tab width is sized to the titles once both pages exist. If either page throws,
     * the exception is handled and no content view is set.
     */
    private void  prepareTabPages() {
        _tab = new Tab(this);
        _tab.setBackgroundColor(getResources().getColor(R.color.tabHeadersBackground));
        _tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT));
        _tab.setTabsStyle(TabsStyle.Normal);
        // The display metrics must be filled before they are read below.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        orientation = getResources().getConfiguration().orientation;

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Each tab page is given half the screen width, for example 540 px on a display 1080
            // px wide.
            _tab.setTabPageWidth(displayMetrics.widthPixels / 2);
        }
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            _tab.setTabPageWidth(displayMetrics.widthPixels / 2);
        }

        try {
            prepareTargetsPage();
            prepareReportsPage();
            _tab.setTabWidthForText();
            setContentView(_tab);
        } catch (Exception exc) {
            ExceptionHandler.handleException(exc);
        }
    }

    /**
     * Builds the targets tab page and its list, sorted by Name in ascending order.
     */
    private void prepareTargetsPage() throws Exception {
        TabPage page = new TabPage(this);
        page.setTitle(TargetListTitle);
        page.setIndicator(TargetListTitle);
        // _listView is inherited. It is assigned before initializeList and sort run, and is then
        // kept in _targetList, because prepareReportsPage reassigns it.
        _listView = new MultiRowList(this, null);
        _listView.setTitle(TargetListTitle);
        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(RepositoryType.TargetList);
        ColumnsData columnsData = columnsDataFactory.getColumnsData();
        _listView.setOnItemClicked(_onTargetClicked);
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        // Both pages read the same container data, which was stored under the Reports window key.
        EntityData containerData = (EntityData) application.getContainerData(WindowType.Reports.getValue());
        initializeList(new RepositoryIdentity(RepositoryType.TargetList.getValue()), 1, columnsData, containerData);
        sort("Name", SortDirection.Ascending);
        page.addView((_targetList = _listView), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _tab.addPage(TargetListTitle, page);
    }

    /**
     * Builds the reports tab page the same way as the targets page, with its own repository,
     * columns and click handler.
     */
    private void prepareReportsPage() throws Exception {
        TabPage page = new TabPage(this);
        page.setTitle(ReportListTitle);
        page.setIndicator(ReportListTitle);
        _listView = new MultiRowList(this, null);
        _listView.setTitle(ReportListTitle);
        ColumnsDataFactory columnsDataFactory = new ColumnsDataFactory();
        columnsDataFactory.createColumnsData(RepositoryType.ReportList);
        ColumnsData columnsData = columnsDataFactory.getColumnsData();
        _listView.setOnItemClicked(_onReportClicked);
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        EntityData containerData = (EntityData)application.getContainerData(WindowType.Reports.getValue());
        initializeList(new RepositoryIdentity(RepositoryType.ReportList.getValue()), 1, columnsData, containerData);
        sort("Name", SortDirection.Ascending);
        // Keeping the list in _reportList lets reloadList reach it later, after _listView no
        // longer points to it.
        page.addView((_reportList = _listView), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        _tab.addPage(ReportListTitle, page);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared before the reload, so a reload that fails is not tried again on
        // every resume.
        if (_isDataChanged) {
            _isDataChanged = false;
            try {
                reloadList();
            } catch (Exception exc) {
                ExceptionHandler.handleException(exc);
            }
        }
    }

    /**
     * Refreshes only the report list with the current Reports container data. It then calls sort()
     * again, because the refresh comes after the sort done when the page was built.
     */
    private void reloadList() throws Exception {
        WaproMobileApplication application = (WaproMobileApplication) getApplication();
        EntityData containerData = (EntityData) application.getContainerData(WindowType.Reports.getValue());
        _reportList.refresh(containerData);
        _reportList.sort();
    }
}
