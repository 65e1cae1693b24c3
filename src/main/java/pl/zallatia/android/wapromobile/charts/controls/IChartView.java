/*
 * Contract for chart tabs: supply the view and redraw when orientation changes.
 */
package pl.zallatia.android.wapromobile.charts.controls;

import android.view.View;

public interface IChartView {
	
	public View getView();
	
	public void OnOrientationChange(int orientation);
}
