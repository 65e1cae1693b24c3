package pl.zallatia.android.wapromobile.charts.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws a pie of the items' absolute counts, one slice per item in its color, starting at the top
 * and going clockwise; it is used to render into a bitmap.
 */
public class PieChart extends View {

	private int _width;
	private int _height;
	private int _gapLeft;
	private int _gapRight;
	private int _gapTop;
	private int _gapBottom;
	private int _backgroundColor = Color.WHITE;

	private List<ChartDetailsItem> _data = new ArrayList<ChartDetailsItem>();
	private int _maxCount;

	private final Paint _slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PieChart(Context context) {
		super(context);
		_slicePaint.setStyle(Paint.Style.FILL);
	}

	/**
	 * The pie is the largest circle that fits in the size less the gaps, centred in that area.
	 */
	public void setGeometry(int width, int height, int gapLeft, int gapRight, int gapTop, int gapBottom) {
		_width = width;
		_height = height;
		_gapLeft = gapLeft;
		_gapRight = gapRight;
		_gapTop = gapTop;
		_gapBottom = gapBottom;
	}

	public void setSkinParams(int backgroundColor) {
		_backgroundColor = backgroundColor;
	}

	/**
	 * maxCount is the sum of the absolute counts; with 0 only the background is drawn.
	 */
	public void setData(List<ChartDetailsItem> data, int maxCount) {
		_data = data;
		_maxCount = maxCount;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawColor(_backgroundColor);
		// This also keeps the sweep division below from dividing by zero.
		if (_maxCount == 0) {
			return;
		}

		float areaWidth = _width - _gapLeft - _gapRight;
		float areaHeight = _height - _gapTop - _gapBottom;
		// Example: 300×200 with gaps of 10 on every side gives a 280×180 area, a diameter of 180,
		// left = 10 + 50 = 60 and top = 10.
		float diameter = Math.min(areaWidth, areaHeight);
		float left = _gapLeft + (areaWidth - diameter) / 2;
		float top = _gapTop + (areaHeight - diameter) / 2;
		RectF oval = new RectF(left, top, left + diameter, top + diameter);

		// drawArc measures from 3 o'clock, clockwise, so -90 starts the first slice at 12 o'clock.
		float startAngle = -90;
		for (ChartDetailsItem item : _data) {
			// With _maxCount as the sum, the sweeps add up to 360. Counts 1 and -3 give 90 and
			// 270.
			float sweepAngle = 360f * Math.abs(item.Count) / _maxCount;
			_slicePaint.setColor(item.Color);
			canvas.drawArc(oval, startAngle, sweepAngle, true, _slicePaint);
			startAngle += sweepAngle;
		}
	}
}
