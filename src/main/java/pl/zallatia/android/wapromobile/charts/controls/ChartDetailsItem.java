/*
 * One chart entry; BarChartView treats a Color of 0 as unset.
 */
package pl.zallatia.android.wapromobile.charts.controls;

public class ChartDetailsItem {
	public String Label;
	public int Count;
	public double Percent;
	public int Color;
}
