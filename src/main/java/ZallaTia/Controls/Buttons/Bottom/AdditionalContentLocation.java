package ZallaTia.Controls.Buttons.Bottom;

/**
 * Określa możliwe lokalizacje dodatkowej kontrolki w {@link BottomButtons}.
 *
 */
public enum AdditionalContentLocation {
	/**
	 * Kontrolka dodatkowa ma zostać umieszczona po środku pomiędzy dwoma przyciskami
	 */
	Center,
	/**
	 * Kontrolka dodatkowa ma zostać umieszczona po lewej stronie przycisków
	 */
	Left,
	/**
	 * Kontrolka dodatkowa ma zostać umieszczona po prawej stronie przycisków
	 */
	Right;
}
