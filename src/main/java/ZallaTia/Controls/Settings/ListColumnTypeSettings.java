package ZallaTia.Controls.Settings;

import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

/**
 * Layout constants for two-column name/value lists; the padding values are scaled through
 * DisplayMeasure once, when the class loads.
 */
public class ListColumnTypeSettings {
	// Kolor tła kolumny nazw
	public static final int NameColumnBackgroundColor = Color.rgb(247, 247, 247);
	
	// Kolor komórek kolumny nazw
	public static final int NameColumnTextColor = Color.rgb(0, 0, 0);
	
	// Rozmiar czcionki kolumny nazw
	public static final float NameColumnTextSize = FontSettings.SmallSize;
	
	// Krój czcionki kolumny nazw
	public static final int NameColumnTypeface = Typeface.BOLD;
	
	// Szerokość kolumny nazw
	public static final int NameColumnWidth = 110;
	
	// Wypełnienie kolumny nazw
	public static final int NameColumnPadding = DisplayMeasure.getInstance().scalePixelLength(5);
	
	// Prawe wypełnienie komórek kolumny nazw
	public static final int NameColumnRightPadding = DisplayMeasure.getInstance().scalePixelLength(13);
	
	// Grawitacja komórek kolumny nazw
	public static final int NameColumnGravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
	
	// Maksymalna liczba linii komórek kolumny nazw
	public static final int NameColumnMaxLines = 2;
	
	// Lewe wypełnienie komórek kolumny wartości
	public static final int ValueColumnLeftPadding = DisplayMeasure.getInstance().scalePixelLength(13);
	
	// Wypełnienie kolumny wartości
	public static final int ValueColumnPadding = DisplayMeasure.getInstance().scalePixelLength(11);
	
	// Kolor komórek kolumny wartości
	public static final int ValueColumnTextColor = Color.rgb(0, 0, 0);
	
	// Rozmiar czcionki kolumny wartości
	public static final float ValueColumnTextSize = FontSettings.BigSize;
	
	// Krój czcionki kolumny wartości
	public static final int ValueColumnTypeface = Typeface.NORMAL;
	
	// Grawitacja komórek kolumny wartości
	public static final int ValueColumnGravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
	
	// Maksymalna liczba linii komórek kolumny wartości
	public static final int ValueColumnMaxLines = 4;
	
	// Minimalna liczba linii komórek kolumny wartości
	public static final int ValueColumnMinLines = 2;
	
	// Wypełnienie komórki kolumny wartości dla typu wartość_postęp
	public static final int ValueProgressColumnPadding = DisplayMeasure.getInstance().scalePixelLength(17);
	
	// Wypełnienie lewe komórki kolumny wartości dla typu wartość_postęp
	public static final int ValueProgressColumnLeftPadding = DisplayMeasure.getInstance().scalePixelLength(19);
	
	// Wypełnienie prawe komórki kolumny wartości dla typu wartość_postęp
	public static final int ValueProgressColumnRightPadding = DisplayMeasure.getInstance().scalePixelLength(11);
}
