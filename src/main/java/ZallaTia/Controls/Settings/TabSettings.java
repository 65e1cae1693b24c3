package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Page sizes are scaled via DisplayMeasure once, when the class loads.
 */
public class TabSettings {
	public static final int NormalPageWidth = DisplayMeasure.getInstance().scalePixelLength(103);		// Standardowa szerokość strony w przewijanej zakładce
	public static final int NormalPageHeight = DisplayMeasure.getInstance().scalePixelLength(44);		// Standardowa wysokość strony w przewijanej zakładce
	public static final int TabPagesTopPadding = DisplayMeasure.getInstance().scalePixelLength(5);	// Górny padding stony zakładki - kreska oddzielająca
	
	// Rozmiar tekstu strony zakładki
	public static final float NormalPageTextSize = FontSettings.BigSize;
	
	// Krój czcionki strony zakładki
	public static final int NormalPageTypeface = Typeface.BOLD;
	
	// Kolor tekstu zakładki
	public static final ColorStateList NormalPageTextColor = new ColorStateList(new int[][] {
				new int[] { android.R.attr.state_selected },
				new int[] { -android.R.attr.state_selected }
			},
			new int[] { Color.rgb(0, 0, 0), Color.rgb(102, 102, 102) }
	);
}
