package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;
import android.graphics.Typeface;

/**
 * Header and item styling for lists with an add button; paddings scaled by DisplayMeasure when the
 * class loads.
 */
public class ListWithAddButtonSettings {
	public static final float TitleTextSize = FontSettings.BigSize;			// Rozmiar czcionki nagłówka listy
	public static final int TitleTextColor = Color.rgb(255, 255, 255);	// Kolor czcionki nagłówka listy
	public static final int TitleHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(13);					// Poziomy padding nagłówka listy
	public static final int TopPadding = DisplayMeasure.getInstance().scalePixelLength(20);					// Górny padding nagłówka listy
	public static final int ItemHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(10);	// Poziomy padding elementu listy
	public static final int ItemVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(10);	// Pionowy padding elementu listy
	public static final float ItemTitleTextSize = FontSettings.BigSize;		// Rozmiar czcionki tytułu elementu listy
	public static final int ItemTitleTypeface = Typeface.BOLD;							// Krój czcionki tytułu elementu listy
	public static final int ItemTitleTextColor = Color.rgb(0, 0, 0);	// Kolor czcionki tytułu elementu listy
	public static final float ItemDescriptionTextSize = FontSettings.StandardSize;		// Rozmiar czcionki opisu elementu listy
	public static final int ItemDescriptionTextColor = Color.rgb(102, 102, 102);	// Kolor czcionki opisu elementu listy
}
