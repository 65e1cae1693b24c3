/*
 * Custom view that paints a horizontal bar chart. Each item gets a label line, then below it a
 * colored bar whose length is proportional to its percent, followed by the percent text. The view
 * paints only once: the list constructor arms it, the first onDraw paints and moves the state on,
 * and later draws paint nothing beyond the base view.
 */
package pl.zallatia.android.wapromobile.charts.controls;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class BarChart extends View {

	private int _mState = 0;
	private static final int IS_DRAW = 2;
	private static final int IS_READY_TO_DRAW = 1;
	private static final int WAIT = 0;
	
	private Paint _labelPaint = new Paint();
	private Paint _barPaint = new Paint();
	
	private double _minValue = 0;
	private static final int BackgroundColor =  Color.rgb(242, 243, 244);
	
	/**
	 * This is the unscaled vertical space per item, with 70 as the default; mul = _wsp / 70
	 * shrinks the bar height and margins in step with it.
	 */
	private int _wsp = 70; // współczynnik proporcji
	
	private List<ChartDetailsItem> _values = new ArrayList<ChartDetailsItem>(); 
	private int _width;
	private float labelStartX = DisplayMeasure.getInstance().scalePixelLength(10);
	public BarChart(Context context, AttributeSet attrs) {
	    super(context, attrs);
	}
	
	/**
	 * Konstruktor
	 * @param context
	 * @param values
	 * @param width
	 * @param wsp
	 */
	public BarChart(Context context, List<ChartDetailsItem> values, int width,
		int wsp) {
	    super(context);
	    _mState = IS_READY_TO_DRAW;

	    _values = values;
	    _width = width;
	    _wsp = wsp;
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		if(_mState != IS_READY_TO_DRAW)
			return;

		canvas.drawColor(BackgroundColor);
		float mul = (float) _wsp / 70;
		float barHeight = DisplayMeasure.getInstance().scalePixelLength(7*mul);
		// Usable bar length is the full width less a 10-unit margin on each side and 40 units kept
		// for the percent text.
		float widthBar = _width - 2*DisplayMeasure.getInstance().scalePixelLength(10)
			- DisplayMeasure.getInstance().scalePixelLength(40);
		
		_labelPaint.setAntiAlias(true);
		_labelPaint.setFakeBoldText(true);
		_labelPaint.setTextAlign(Paint.Align.LEFT);
		_labelPaint.setColor(Color.BLACK);
		
		// getMax also records the most negative percent in _minValue, so mx spans from that value
		// to the maximum and x marks the zero line. With percents 50 and -25, mx = 75 and x is a
		// third of widthBar, so the 50 bar covers two thirds.
		double mx = getMax();
		mx = mx + Math.abs(_minValue);
		float x = (float)(Math.abs(_minValue) * widthBar / mx);
		
		int i=0;
		float bigX = DisplayMeasure.getInstance().scalePixelLength(10) + x;
		for(ChartDetailsItem li : _values){
			float startY =  barHeight + i * DisplayMeasure.getInstance().scalePixelLength(_wsp) + DisplayMeasure.getInstance().scalePixelLength(20*mul);
			_labelPaint.setTextSize(DisplayMeasure.getInstance().scaleFontSize(12.0f));
			canvas.drawText(li.Label, labelStartX, startY, _labelPaint);
			// The bar runs from one to five barHeights below the label baseline, so it is
			// 4*barHeight tall, and the percent text baseline falls inside that band.
			startY = startY + 4* barHeight;
			_barPaint.setColor(li.Color);
			_barPaint.setStyle(Paint.Style.FILL);
			float barWidth = (float)(li.Percent * widthBar / mx);
			canvas.drawRect(bigX, startY - 3* barHeight , bigX + barWidth, startY + barHeight, _barPaint);
			
			// rysowanie etykiety z wartoscia obok paska
			_labelPaint.setTextSize(DisplayMeasure.getInstance().scaleFontSize(12.0f));
			
			//Dopisek +%
			canvas.drawText(li.Percent + "%", bigX + DisplayMeasure.getInstance().scalePixelLength(2*mul) + (li.Percent >= 0 ? barWidth: 0), startY, _labelPaint);	
			i++;
		}

		_mState = IS_DRAW;
}
	/**
	 * Zwraca maksymalna wartosc w kolekcji ChartDetailItemów
	 * @return
	 */
	private double getMax(){
		double result = 0;
		for(ChartDetailsItem li : _values){
			if(li.Percent >result)
				result = li.Percent;
			if(li.Percent < _minValue)
				_minValue = li.Percent;
		}
		return result;
	}
}
