/*
 * Builds a text or image bottom bar for the given style; None yields null, and a null style makes
 * the switch throw.
 */
package ZallaTia.Controls.Buttons.Bottom;

import android.content.Context;

public class BottomButtonsFactory {
	public static BottomButtons createBottomButtons(
			final BottomButtonStyle type, final Context context) {
		BottomButtons bottomButtons = null;
		switch (type) {
		case Normal:
			bottomButtons = new TextBottomButtons(context);
			break;
		case Image:
			bottomButtons = new ImageBottomButtons(context);
			break;
		default:
			break;
		}

		return bottomButtons;
	}
}
