package ZallaTia.Controls.Calendar.Drawer;

import android.graphics.LinearGradient;
import android.graphics.Shader;

/**
 * Vertical colour gradients for calendar shapes.
 */
public class GradientDrawer {
	/**
	 * Runs from beginColor at beginY to endColor at endY; above and below, the end colours repeat.
	 */
	public static LinearGradient createLinearGradient(float beginY, float endY, int beginColor, int endColor) {
		// x is 0 at both ends, so the gradient is purely vertical and ignores horizontal position.
		return new LinearGradient(0, beginY, 0, endY, beginColor, endColor, Shader.TileMode.CLAMP);
	}
}
