/*
 * Builds the bar chart tab. The constructor copies the items and gives any item without a color
 * one from PalletColorGenerator. getView renders the items once into a bitmap shown in an
 * ImageView inside a scrolling layout. OnOrientationChange renders a fresh bitmap for the current
 * display into the same views, so it depends on getView having run first.
 */
package pl.zallatia.android.wapromobile.charts.controls;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.charts.PalletColorGenerator;

public class BarChartView implements IChartView {

	private final static int BackgroundColor =  Color.rgb(242, 243, 244);
	
	private ImageView mImageView = null; // chart
	private LinearLayout linearLayout = null; // parent chart
	private ScrollView _scrollView = null; // root

	private Context _context = null;

	private List<ChartDetailsItem> _chartDetails = new ArrayList<ChartDetailsItem>();
	private Display _display;

	public BarChartView(Context context, List<ChartDetailsItem> chartDetails, int orientation, Display display) {

		_context = context;
		_display = display;
		
		int count = 0;
		ChartDetailsItem item;
		PalletColorGenerator palletColorGenerator = new PalletColorGenerator(chartDetails.size());
		// The items are copied rather than shared, so filling in colors leaves the caller's list
		// unchanged.
		for (int i = 0; i < chartDetails.size(); i ++) {
		    count = chartDetails.get(i).Count;
		    item = new ChartDetailsItem();
		    item.Count = count; 
		    item.Label = chartDetails.get(i).Label;
		    item.Percent  = chartDetails.get(i).Percent;
		    
		    // Color 0 means unset; palette index i+1 skips the generator's first color, so the
		    // first item gets the second fixed color.
		    if (chartDetails.get(i).Color == 0) 
			item.Color = palletColorGenerator.getColor(i  + 1);
		    else
			item.Color = chartDetails.get(i).Color;
		    
		    _chartDetails.add(item);
		}
	}

	@Override
	public View getView() {
		Bitmap bitmap = createBitmap();

		mImageView = new ImageView(_context);
		mImageView
				.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mImageView.setBackgroundColor(BackgroundColor);
		mImageView.setImageBitmap(bitmap);

		linearLayout = new LinearLayout(_context);
		linearLayout
				.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.addView(mImageView);

		_scrollView = new ScrollView(_context);
		_scrollView.setBackgroundColor(BackgroundColor);
		_scrollView.addView(linearLayout);
		_scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		return _scrollView;
	}

	@Override
	public void OnOrientationChange(int orientation) {

		Bitmap bitmap = createBitmap();
		mImageView.setImageBitmap(bitmap);
		linearLayout.removeAllViewsInLayout();
		linearLayout.addView(mImageView);
		_scrollView.removeAllViews();
		_scrollView.addView(linearLayout);

	}

	private Bitmap createBitmap() {		
	
		int wsp = 70; // domyślny współczynnik 
		int height = _chartDetails.size() * DisplayMeasure.getInstance().scalePixelLength(wsp);//wysokosc równa przewidywanej wysokosci wykresu 
		// The bitmap is at least as tall as the screen; with an empty list the height is 0 and
		// becomes the display height.
		if(height < _display.getHeight())
			height = _display.getHeight();
		
		//kiedy wysokosc wykresu jest wieksza niz dopuszczalna maksymalna wysokosc bitmapy, 
		//zmniejszany jest wspolczynnik scalowania obrazu
		if(height > MaxHeight){		
				//wyznaczanie wspolczynnika scalowania
				wsp  = (int) ((MaxHeight / _chartDetails.size() - 0.5f) / _context.getResources().getDisplayMetrics().density);			
				// The wsp above comes from integer division: with 100 items and density 2, 4096 /
				// 100 = 40, and (40 - 0.5) / 2 = 19.75 truncates to 19; the height is then
				// recomputed from that smaller row size.
				height = _chartDetails.size() * DisplayMeasure.getInstance().scalePixelLength(wsp);
		}
		
		
		//przygotowanie bitmapy
		Bitmap bitmap = Bitmap.createBitmap(_display.getWidth(), height,Bitmap.Config.ARGB_8888);

		// A new BarChart is made on every render, because its draw-once state would block
		// repainting an old one. It gets the bitmap's width and the possibly reduced wsp, so its
		// rows fit the computed height.
		BarChart chartBar = new BarChart(_context, _chartDetails, _display.getWidth(), wsp);
		chartBar.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		chartBar.invalidate();
		// Drawing onto a Canvas over the bitmap renders the view without attaching it to a window.
		chartBar.draw(new Canvas(bitmap));

		return bitmap;
	}
	
	/**
	 * Upper limit in pixels for the bitmap height, read by createBitmap.
	 */
	private int MaxHeight = 4096;
}
