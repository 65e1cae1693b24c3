/*
 * Maps integer codes to bottom button styles: None is -1, Normal is 0 and Image is 1, and getType
 * performs the reverse lookup.
 */
package ZallaTia.Controls.Buttons.Bottom;

/**
 * Typ wygladu przyciskow dolnych
 * 
 */
public enum BottomButtonStyle {
	/**
	 * Brak przyciskow
	 */
	None(-1),
	/**
	 * Standardowe przyciski z tekstem
	 */
	Normal(0),
	/**
	 * Przyciski obrazkowe
	 */
	Image(1);

	private int _value;

	/**
	 * Scans the constants in declaration order and returns null when no value matches, for example
	 * getType(2).
	 */
	public static BottomButtonStyle getType(int value) {
		BottomButtonStyle type = null;
		for (int i = 0, count = BottomButtonStyle.values().length; i < count
				&& type == null; ++i) {
			BottomButtonStyle currentType = BottomButtonStyle.values()[i];
			if (currentType.getValue() == value) {
				type = currentType;
			}
		}

		return type;
	}

	private BottomButtonStyle(int value) {
		_value = value;
	}

	public int getValue() {
		return _value;
	}
}
