/*
 * Screen that shows one data set as both a pie chart and a bar chart on two tabs. onCreate reads
 * the title and the list of chart items passed through the application's container data for the
 * chart window. It then builds the tab layout, creating both chart views at once from that list.
 * The views are kept in fields so that the orientation listener, registered after the tabs exist,
 * can ask each one to redraw for the new orientation.
 */
package pl.zallatia.android.wapromobile.charts.activity;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.OnOrientationChanged;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.charts.ChartKind;
import pl.zallatia.android.wapromobile.charts.controls.BarChartView;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;
import pl.zallatia.android.wapromobile.charts.controls.IChartView;
import pl.zallatia.android.wapromobile.charts.controls.PieChartView;
import pl.zallatia.android.wapromobile.entity.EntityType;

public class ChartActivity extends BaseActivity {
    /**
     * These are the visible tab captions; the PIE and BAR names below are the keys the pages are
     * added under.
     */
    private final static String tabPieIndicator = "Ko\u0142owy";
    private final static String tabBarIndicator = "S\u0142upkowy";
    private final static String PieTabName = "PIE";
    private final static String BarTabName = "BAR";

    private List<ChartDetailsItem> chartData = new ArrayList<ChartDetailsItem>();

    private Tab _tab = null;
    private IChartView _chartPie = null;
    private IChartView _chartBar = null;

    /**
     * Registered with the tab control but empty, since both charts are built up front and nothing
     * is created on selection.
     */
    private OnSelectedChanged _selectedChanged = new OnSelectedChanged() {

	@Override
	public void selectedChanged() throws Exception {

	}

    };

    private final OnOrientationChanged _onOrientationChanged = new OnOrientationChanged() {

		@Override
		public void orientationChanged(int value) {
			// The null checks cover an orientation change that arrives when a chart was never
			// created, for instance because building the tabs threw.
			if (_chartPie != null)
				_chartPie.OnOrientationChange(value);

			if (_chartBar != null)
				_chartBar.OnOrientationChange(value);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	this.setDisplayHomeAsUpEnabled(true);

	try {
	    WaproMobileApplication application = (WaproMobileApplication) this
		    .getApplication();
	    EntityData data = (EntityData) application
		    .getContainerData(WindowType.Chart.getValue());

	    // Without container data, or without a ChartDetails entry, chartData stays an empty list
	    // and both charts are built with no items.
	    if (data != null) {
		Entity entity = new Entity(EntityType.Chart.getValue());
		if (data.isEntityValueFromDataCollection(
			"Title", entity)) {
		    setWindowTitle((String) data.getValue(entity,
			    "Title"));
		}
		if (data.isEntityValueFromDataCollection(
			"ChartDetails", entity)) {
		    // Unchecked cast: the stored value is taken to be a list of ChartDetailsItem. It must
		    // be set before preapareTabPages runs, because the chart views receive chartData in
		    // their constructors.
		    chartData = (List<ChartDetailsItem>) data.getValue(
			    entity, "ChartDetails");
		}
	    }

	    preapareTabPages();

	    setOnOrientationChanged(_onOrientationChanged);

	} catch (LibraryException e) {
	    ExceptionHandler.handleException(e);
	}
    }

    private void preapareTabPages() {
	try {
	    RelativeLayout layoutMain = new RelativeLayout(this);
	    RelativeLayout.LayoutParams paramsMain = new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT);
	    layoutMain.setLayoutParams(paramsMain);
	    _tab = new Tab(this);
	    _tab.addOnSelectedChanged(_selectedChanged);
	    _tab.setTabsStyle(TabsStyle.Normal);
	    _tab.setBackgroundColor(super.getResources().getColor(
		    R.color.tabHeadersBackground));
	    RelativeLayout.LayoutParams paramsTab = new RelativeLayout.LayoutParams(
		    ViewGroup.LayoutParams.MATCH_PARENT,
		    ViewGroup.LayoutParams.MATCH_PARENT);
	    _tab.setLayoutParams(paramsTab);
	    layoutMain.addView(_tab);
	    // The content view is set before the pages are added, so the pages are attached to a tab
	    // control that is already the activity's content.
	    this.setContentView(layoutMain);

	    // tab pie
	    TabPage pieTabPage = new TabPage(this);
	    pieTabPage.setIndicator(tabPieIndicator);
	    // getChart also stores the view in _chartPie or _chartBar, and those fields are what the
	    // orientation listener uses.
	    pieTabPage.addView(getChart(ChartKind.PIE).getView());

	    // tab bar
	    TabPage barTabPage = new TabPage(this);
	    barTabPage.setIndicator(tabBarIndicator);
	    barTabPage.addView(getChart(ChartKind.BAR).getView());

	    _tab.addPage(PieTabName, pieTabPage);
	    _tab.addPage(BarTabName, barTabPage);

	} catch (Exception e) {
	    ExceptionHandler.handleException(e);
	}
    }

    private IChartView getChart(ChartKind chartKind) {
	IChartView result = null;
	switch (chartKind) {
	case PIE:
	    // BarChartView sizes its bitmap from this default display.
	    result = new PieChartView(this, chartData, getOrientation(),
		    ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
			    .getDefaultDisplay());
	    _chartPie = result;
	    break;
	case BAR:
	    result = new BarChartView(this, chartData, getOrientation(),
		    ((WindowManager) getSystemService(Context.WINDOW_SERVICE))
			    .getDefaultDisplay());
	    _chartBar = result;
	    break;
	}
	return result;

    }
}
