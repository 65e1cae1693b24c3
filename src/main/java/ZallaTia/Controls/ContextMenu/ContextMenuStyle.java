package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Style wyświetlania menu kontekstowego.
 */
public enum ContextMenuStyle {

	/**
	 * Wyświetlanie w oknie dialogowym.
	 */
	Dialog(1),

	/**
	 * Wyświetlanie jako zwykła lista.
	 */
	List(2);

	/**
	 * Wartość opcji
	 */
	private int _value;

	/**
	 * Konstruktor
	 *
	 * @param value Wartość opcji
	 */
	private ContextMenuStyle(int value) {
		_value = value;
	}

	/**
	 * Pobranie opcji na podstawie wartości
	 *
	 * @param value Wartość
	 * @return Opcja
	 * @throws LibraryException Nie udało się pobrać zadanej opcji
	 */
	public static ContextMenuStyle getStyle(int value) throws LibraryException {
		ContextMenuStyle style = null;
		// The loop stops at the first match, so if two constants shared a value the earlier one
		// would win.
		for (int i = 0, count = values().length; (i < count) && (style == null); i++) {
			ContextMenuStyle menuStyle = values()[i];
			if (menuStyle.getValue() == value) {
				style = menuStyle;
			}
		}
		// An unknown number is an error rather than a fallback style, for example getStyle(3)
		// throws while 1 gives Dialog and 2 gives List.
		if (style == null) {
			throw new LibraryException(Dictionary.getInstance().translate("a1522613-ece0-41d8-9c68-4d4e0252c21f", "Nieznany styl menu kontekstowego", ContextType.Error));
		}

		return style;
	}

	/**
	 * Pobranie wartości opcji
	 *
	 * @return Wartość
	 */
	public int getValue() {
		return _value;
	}

}
