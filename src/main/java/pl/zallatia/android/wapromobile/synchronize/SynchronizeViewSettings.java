/*
 * Holds the fixed text sizes, colours, format string and pixel dimensions used by the
 * synchronization screen. The pixel values are scaled through DisplayMeasure once, when the class
 * is first loaded.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;

public class SynchronizeViewSettings {
	/**
	 * Plain float sizes, applied as given by the screen code.
	 */
	public static final float REPLICATION_DATE_TEXT_SIZE = 29;
	public static final float REPLICATION_TEXT_SIZE = 10;
	public static final float ERROR_MESSAGE_SIZE = 15;
	/**
	 * Color.rgb gives a fully opaque colour int.
	 */
	public static final int REPLICATION_DATE_COLOR = Color.rgb(128, 128, 185);
	public static final int REPLICATION_DATE_COLOR_AFTER = Color.rgb(	138, 172, 30);
	public static final String REPLICATION_DATE_FORMAT = "DT"; 
	public static final float TABLE_NAME_TEXT_SIZE = 12;
	/**
	 * Because these are computed at class load, DisplayMeasure's instance must be ready before
	 * this class is first touched.
	 */
	public static final int PADDING = DisplayMeasure.getInstance().scalePixelLength(5);
	public static final int BOTTOM_PANEL_VERTICAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(15);
	public static final int BUTTON_VERTICAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
	public static final int CONTENT_HORIZONTAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(15);
	public static final int BUTTON_WIDTH = DisplayMeasure.getInstance().scalePixelLength(170);
	public static final int SYNCH_BOTTOM_PANEL_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(180);
	public static final int PROGRESS_BAR_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(45);
	public static final float DETAILS_TEXT_SIZE = 15;
	public static final int TOP_EMPTY_PANEL_HEIGHT = DisplayMeasure.getInstance().scalePixelLength(30);
	public static final int PROGRESSBAR_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
	public static final int ICON_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(17);
	public static final int TOP_PANEL_HORIZONTAL_PADDING = DisplayMeasure.getInstance().scalePixelLength(1);
	

}
