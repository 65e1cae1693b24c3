package ZallaTia.Common;

import android.graphics.drawable.Drawable;

/**
 * Interfejs serwisu zarządzającego kontenerem
 */
public interface IContainerWindow {
	/**
	 * Pobiera tytuł okna
	 * 
	 * @return Tytuł okna
	 */
	String getWindowTitle();

	/**
	 * Sets the icon shown with the window title.
	 */
	void setWindowIcon(Drawable value);

	/**
	 * Ustaw tytuł okna
	 * 
	 * @param text
	 *            Tytuł
	 */
	void setWindowTitle(String text) throws Exception;

	/**
	 * Ukrywa przyciski
	 * 
	 * @param value
	 *            Czy ukryć
	 */
	void hideButtons(Boolean value);

	/**
	 * Pokazuje cały tytuł
	 * 
	 * @param value
	 *            Czy pokazywać
	 */
	void showTitle(boolean value);

	/**
	 * Ustawia tekst przycisku akcji
	 * 
	 * @param text
	 *            Tekst przycisku
	 */
	void setActionButtonText(String text);

	/**
	 * Ustawia tekst przycisku anulowania
	 * 
	 * @param text
	 *            Tekst przycisku
	 */
	void setCancelButtonText(String text);

}
