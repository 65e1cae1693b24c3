package ZallaTia.Common;

import ZallaTia.Common.Dictionary.Dictionary;

import android.graphics.Typeface;

/**
 * Menedżer fontów
 */
public class FontManager {
	/**
	 * Process-wide singleton. All fonts are null until initialize is called.
	 */
	private static volatile FontManager _instance;
	private Typeface _font = null;
	private Typeface _fontBold = null;
	private Typeface _fontItalic = null;

	private FontManager() {

	}

	public static FontManager getInstance() {
		if (_instance == null) {
			synchronized (Dictionary.class) {
				if (_instance == null) {
					_instance = new FontManager();
				}
			}
		}

		return _instance;
	}

	/**
	 * Pobiera domyślny font
	 * 
	 * @return Font
	 */
	public Typeface getFont() {
		return _font;
	}

	/**
	 * Pobiera pogrubiony font
	 * 
	 * @return Font
	 */
	public Typeface getBoldFont() {
		return _fontBold;
	}

	/**
	 * Pobiera pochyły font
	 * 
	 * @return Font
	 */
	public Typeface getItalicFont() {
		return _fontItalic;
	}

	/**
	 * Inicjalizuje {@link FontManager}
	 * 
	 * @param font
	 *            Domyślna czcionka
	 * @param fontBold
	 *            Pogrubiona czcionka
	 * @param fontItalic
	 *            Pochyła czcionka
	 */
	public void initialize(Typeface font, Typeface fontBold, Typeface fontItalic) {
		_font = font;
		_fontBold = fontBold;
		_fontItalic = fontItalic;
	}

	/**
	 * Pobiera font na podstawie stylu
	 * 
	 * @param textStyle
	 *            Styl czcionki
	 * @return Font
	 */
	public Typeface getFont(int textStyle) {
		// Only NORMAL, BOLD and ITALIC are mapped. Any other style, such as BOLD_ITALIC, returns
		// null.
		Typeface result = null;

		switch (textStyle) {
		case Typeface.NORMAL:
			result = getFont();
			break;
		case Typeface.BOLD:
			result = getBoldFont();
			break;
		case Typeface.ITALIC:
			result = getItalicFont();
			break;
		}

		return result;
	}
}
