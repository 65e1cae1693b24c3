package ZallaTia.Controls.Settings;

import android.graphics.Color;

/**
 * Shared grey text color for disabled controls.
 */
public class TextColorSettings {
	// Kolor czcionki nieaktywnych kontrolkach
	public static final int DisabledTextColor = Color.rgb(150, 150, 150);
}
