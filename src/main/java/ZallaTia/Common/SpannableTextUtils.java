package ZallaTia.Common;

import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.SuperscriptSpan;

/**
 * Zbiór statycznych metod do obsługi komponentów z sformatowaną zawartością
 */
public class SpannableTextUtils {

    /**
     * Tworzy sformatowany obiekt tekstu
     * @param text Tekst
     * @param textColor Kolor tekstu
     * @param textSize Wielkość tekstu
     * @param textStyle Styl tekstu
     * @return Obiekt tekstu
     */
	public static SpannableString createFormatedText(CharSequence text,
                                                     Integer textColor, Float textSize, Integer textStyle) {

        // Returns null for null text. A null color, size or style skips only that span.
        SpannableString sb = null;
        
        if (text != null) {
        	sb = new SpannableString(text);
        	
        	setupTextColor(sb, textColor);
        	setupTextSize(sb, textSize);
        	setupTextStyle(sb, textStyle);
        }
        
        return sb;
	}

    /**
     * Ustawia kolor tekstu
     * @param sb Sformatowany tekst
     * @param textColor Kolor tekstu
     */
	public static void setupTextColor(SpannableString sb, Integer textColor) {
		if (sb != null && textColor != null ) {
			int length = sb.length();
			// The span covers the whole text, and flag 0 is used.
			sb.setSpan(new ForegroundColorSpan(textColor), 0, length, 0);	
		}
	}
	
	/**
	 * Ustawia wielkość tekstu
	 * @param sb Sformatowany tekst
	 * @param textSize Wielkość tekstu
	 */
	public static void setupTextSize(SpannableString sb, Float textSize) {
		if (sb != null && textSize != null ) {
			int length = sb.length();
			// The size is truncated to int, and the second argument treats it as dip, not pixels.
			// For example, 14.7f becomes 14 dip.
			sb.setSpan(new AbsoluteSizeSpan(textSize.intValue(), true), 0, length, 0);	
		}
	}
	
	/**
	 * Ustawia styl tekstu
	 * @param sb Sformatowany tekst
	 * @param textStyle Styl tekstu
	 */
	public static void setupTextStyle(SpannableString sb, Integer textStyle) {
		if (sb != null && textStyle != null) {
			int length = sb.length();
			// Only the style bits of the resolved typeface are applied, not the font family. If no
			// font is found, no span is added.
			Typeface font = FontManager.getInstance().getFont(textStyle.intValue());
			if (font != null)
				sb.setSpan(new StyleSpan(font.getStyle()), 0, length, 0);
			
		}
	}
	
	/**
	 * Ustawia tło tekstu
	 * @param sb Sformatowany tekst
	 * @param textBackgroundColor Kolor tła
	 */
	public static void setupBackgroundColor(SpannableString sb, Integer textBackgroundColor) {
		if (sb != null && textBackgroundColor != null ) {
			int length = sb.length();
			sb.setSpan(new BackgroundColorSpan(textBackgroundColor), 0, length, 0);	
		}
	}
	
	/**
	 * Ustawia indeks górny
	 * @param sb Sformatowany tekst
	 */
	public static void setupSuperscript(SpannableString sb) {
		if (sb != null) {
			int length = sb.length();
			sb.setSpan(new SuperscriptSpan(), 0, length, 0);	
		}
	}
}
