/*
 * Builds a pie chart screen from a list of items. The constructor copies each item, gives it a
 * palette colour when it has none, and sums the absolute counts. getView then draws a PieChart
 * into a square bitmap and lays that image out with a scrollable legend. Each legend row shows the
 * item's label and percent next to a small circle in the item's colour. In portrait the legend
 * sits below the chart, otherwise to its right; OnOrientationChange swaps the same rules on the
 * views getView created, so it must only run after getView.
 */
package pl.zallatia.android.wapromobile.charts.controls;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.charts.PalletColorGenerator;

public class PieChartView implements IChartView {
	/**
	 * Configuration orientation given at construction; getView uses it only for the first layout,
	 * and later changes go through OnOrientationChange.
	 */
	private final int _orientation;
	/**
	 * Id given to the chart container so that the legend's BELOW or RIGHT_OF rule can refer to it.
	 */
	private static final int _CHART_ID = 1;

	private static final int BackgroundColor = Color.rgb(242, 243, 244);

	/**
	 * Side of the square bitmap each legend circle is drawn into, scaled through DisplayMeasure.
	 */
	private static final int CircleSquareSize = DisplayMeasure.getInstance().scalePixelLength(21);
	private static final int Radius = DisplayMeasure.getInstance().scalePixelLength(7);

	private static final String labelLegend = "Legenda:";

	private Context _context = null;
	private List<ChartDetailsItem> _chartDetails = new ArrayList<ChartDetailsItem>();
	private ScrollView _scrollView = null;
	private LinearLayout _chartLayout = null;
	/**
	 * Sum of absolute item counts, passed to PieChart together with the items; for example counts
	 * 3, -2 and 5 give 10.
	 */
	private int _maxCount = 0;
	/**
	 * Width and height in pixels of the chart bitmap: the display's shorter side minus a scaled
	 * margin of 100.
	 */
	private int _chartSize;

	public PieChartView(Context context, List<ChartDetailsItem> chartDetails, int orientation, Display display) {

		_context = context;
		_orientation = orientation;

		// The shorter side keeps the square chart within the screen in either orientation; the
		// result must stay positive, or Bitmap.createBitmap in getView fails.
		int minWidth = Math.min(display.getWidth(), display.getHeight());
		_chartSize = minWidth - DisplayMeasure.getInstance().scalePixelLength(100);

		int count;
		PalletColorGenerator colorPallet = new PalletColorGenerator(chartDetails.size());

		for (int i = 0; i < chartDetails.size(); i++) {
			count = chartDetails.get(i).Count;

			ChartDetailsItem chartItem = new ChartDetailsItem();
			chartItem.Count = count;
			chartItem.Label = chartDetails.get(i).Label;
			chartItem.Percent = chartDetails.get(i).Percent;

			// Items whose Color is 0 get a colour from a palette sized to the item count, picked
			// by 1-based position; any other value is kept. Because 0 is also the int for
			// transparent black, that colour cannot be set explicitly.
			if (chartDetails.get(i).Color == 0) {
				int color = colorPallet.getColor(i + 1);
				chartItem.Color = color;
			} else {
				chartItem.Color = chartDetails.get(i).Color;
			}

			_chartDetails.add(chartItem);
			// Absolute value, so negative counts add to the total instead of cancelling positive
			// ones.
			_maxCount += Math.abs(count);
		}
	}

	@Override
	public View getView() {
		// The chart is drawn off-screen into a bitmap that is shown by an ImageView
		Bitmap pieChartBitmap = Bitmap.createBitmap(_chartSize, _chartSize, Config.ARGB_8888);
		// The PieChart is never added to a layout; it is only configured and then drawn straight
		// onto the bitmap canvas, so the shown result is a static image.
		PieChart pieChart = new PieChart(_context);
		pieChart.setLayoutParams(new LayoutParams(_chartSize, _chartSize));
		pieChart.setGeometry(_chartSize, _chartSize, DisplayMeasure.getInstance().scalePixelLength(10),
				DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(10),
				DisplayMeasure.getInstance().scalePixelLength(10));

		pieChart.setSkinParams(BackgroundColor);
		// Hands over the item list itself together with the absolute total.
		pieChart.setData(_chartDetails, _maxCount);
		pieChart.invalidate();

		Canvas canvas = new Canvas(pieChartBitmap);
		pieChart.draw(canvas);

		ImageView mImage = new ImageView(_context);
		mImage.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mImage.setBackgroundColor(Color.TRANSPARENT);
		mImage.setImageBitmap(pieChartBitmap);
		mImage.setId(_CHART_ID);

		RelativeLayout relativeLayout = new RelativeLayout(_context);
		relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		// Container for the chart image; its id is the anchor for the legend's positioning rule
		// further down.
		_chartLayout = new LinearLayout(_context);
		_chartLayout.setId(_CHART_ID);

		RelativeLayout.LayoutParams chartLayoutParams;

		// Portrait: the chart spans the width, centred at the top. Otherwise: the chart wraps its
		// size and is vertically centred at the left edge.
		if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
			chartLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			chartLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			chartLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			chartLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			chartLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			chartLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			_chartLayout.setLayoutParams(chartLayoutParams);
		}

		_chartLayout.setLayoutParams(chartLayoutParams);

		_chartLayout.addView(mImage);
		relativeLayout.addView(_chartLayout);

		LinearLayout legendLayout = new LinearLayout(_context);
		LinearLayout.LayoutParams legendLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		legendLayout.setLayoutParams(legendLayoutParams);
		legendLayout.setOrientation(LinearLayout.VERTICAL);

		TextView label = new TextView(_context);
		SpannableString spannableString = new SpannableString(labelLegend);
		// Bold over the whole text; span ends are exclusive, so 0 to length covers every
		// character.
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), 0);
		label.setText(spannableString);

		// Only the left padding is scaled; the top and bottom values of 10 are raw pixels.
		label.setPadding(DisplayMeasure.getInstance().scalePixelLength(18), 10, 0, 10);
		legendLayout.addView(label, 0);
		int color;
		String text;

		for (int i = 0; i < _chartDetails.size(); i++) {
			ChartDetailsItem item = _chartDetails.get(i);
			color = item.Color;
			// Two-line entry, e.g. label Sales with percent 25 shows Sales on one line and 25% on
			// the next.
			text = item.Label + "\n" + item.Percent + "%";
			View legendPos = legendPosition(color, text);
			// Index i + 1 because position 0 already holds the bold header.
			legendLayout.addView(legendPos, i + 1);
		}

		// The legend is wrapped in a ScrollView so that long lists stay reachable when they exceed
		// the space beside or below the chart.
		_scrollView = new ScrollView(_context);
		RelativeLayout.LayoutParams viewLayoutParams;

		if (_orientation == Configuration.ORIENTATION_PORTRAIT) {
			viewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewLayoutParams.addRule(RelativeLayout.BELOW, _CHART_ID);
		} else {
			viewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			viewLayoutParams.addRule(RelativeLayout.RIGHT_OF, _CHART_ID);
		}

		_scrollView.setLayoutParams(viewLayoutParams);
		_scrollView.addView(legendLayout);

		relativeLayout.addView(_scrollView);

		return relativeLayout;
	}

	/**
	 * Builds one legend row: a coloured circle view followed by the bold black label, both inside
	 * a Panel wrapped in an extra LinearLayout, which is returned.
	 */
	private View legendPosition(int color, String label) {
		Panel legend = new Panel(_context);
		legend.setOrientation(LinearLayout.HORIZONTAL);
		legend.setPadding(DisplayMeasure.getInstance().scalePixelLength(15), 5, DisplayMeasure.getInstance()
				.scalePixelLength(8), 0);
		legend.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		legend.setGravity(Gravity.BOTTOM);

		TextView labelView = new TextView(_context);

		SpannableString spannableString = new SpannableString(label);
		spannableString.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, spannableString.length(), 0);
		labelView.setText(spannableString);

		labelView.setTextColor(Color.BLACK);
		labelView.setPadding(DisplayMeasure.getInstance().scalePixelLength(11), 0, 0, 0);
		TextView colorView = new TextView(_context);

		Resources resources = colorView.getResources();
		// The same colour is used for fill and outline, so the circle appears as one solid colour.
		Drawable drawable = createCircleDrawable(resources, color, color);

		colorView.setBackgroundDrawable(drawable);
		// The circle view is larger than the circle bitmap; the drawable's CENTER gravity keeps
		// the bitmap unscaled in the middle of the view.
		colorView.setLayoutParams(new LayoutParams(DisplayMeasure.getInstance().scalePixelLength(28), DisplayMeasure
				.getInstance().scalePixelLength(34)));
		legend.addView(colorView, 0);
		legend.addView(labelView, 1);

		LinearLayout mainLayout = new LinearLayout(_context);
		RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		relativeLayoutParams.addRule(RelativeLayout.ALIGN_LEFT);
		mainLayout.setLayoutParams(relativeLayoutParams);
		mainLayout.addView(legend);

		return mainLayout;
	}

	/**
	 * Draws a filled circle in backgroundColor and then its outline in circleColor on a
	 * transparent square bitmap. With an unscaled size of 21 and radius 7, the centre is at x 9, y
	 * 10, so the circle spans x 2 to 16 and y 3 to 17.
	 */
	private Drawable createCircleDrawable(Resources resources, int backgroundColor, int circleColor) {
		Bitmap bitmap = Bitmap.createBitmap(CircleSquareSize, CircleSquareSize, Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);

		Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		backgroundPaint.setStyle(Style.FILL);
		backgroundPaint.setColor(Color.TRANSPARENT);
		backgroundPaint.setAlpha(0);
		// Clears the bitmap to fully transparent, so only the circle shows over the row.
		canvas.drawPaint(backgroundPaint);

		Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		circlePaint.setStyle(Style.FILL);
		circlePaint.setColor(backgroundColor);

		int centerXY = CircleSquareSize / 2;
		// x is Radius + 2 rather than the square's centre, so the circle sits near the left edge.
		canvas.drawCircle(Radius + 2, centerXY, Radius, circlePaint);

		// The same Paint draws the outline, so its style and colour are switched only after the
		// fill is drawn.
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setColor(circleColor);
		canvas.drawCircle(Radius + 2, centerXY, Radius, circlePaint);

		BitmapDrawable drawable = new BitmapDrawable(resources, bitmap);
		drawable.setGravity(Gravity.CENTER);

		return drawable;
	}

	@Override
	public void OnOrientationChange(int orientation) {
		// _chartLayout and _scrollView are null until getView has run. Any value other than
		// ORIENTATION_LANDSCAPE takes the portrait layout.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			// The new params replace the old ones whole, so no rule from the other orientation
			// remains.
			_chartLayout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			viewLayoutParams.addRule(RelativeLayout.RIGHT_OF, _CHART_ID);
			_scrollView.setLayoutParams(viewLayoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			_chartLayout.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams viewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			viewLayoutParams.addRule(RelativeLayout.BELOW, _CHART_ID);
			_scrollView.setLayoutParams(viewLayoutParams);
		}
	}
}
