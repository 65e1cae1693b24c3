package ZallaTia.Controls.Calendar.Drawer;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws text cut to the width between beginX and endX. The y values are baselines.
 */
public class TextDrawer {
	private static final int NoLineLimit = Integer.MAX_VALUE;

	/**
	 * Draws one line; text past endX is left out. A null text draws nothing.
	 */
	public static void drawText(Canvas canvas, String text, float beginX, float endX, float y, Paint paint, boolean center) {
		if (text == null)
			return;
		// Counting forwards gives the number of leading characters that fit the width.
		int count = paint.breakText(text, true, endX - beginX, null);
		drawLine(canvas, text.substring(0, count), beginX, endX, y, paint, center);
	}

	/**
	 * Wraps the text at spaces; lines go down by the text size while their baseline stays above
	 * endY. Returns the baseline after the last line drawn (beginY when nothing was drawn).
	 */
	public static float drawTextWrapped(Canvas canvas, String text, float beginX, float endX, float beginY, float endY,
			Paint paint, boolean center) {
		return drawTextWrapped(canvas, text, beginX, endX, beginY, endY, paint, center, NoLineLimit);
	}

	/**
	 * As drawTextWrapped, with at most maxLines lines.
	 */
	public static float drawTextWrapped(Canvas canvas, String text, float beginX, float endX, float beginY, float endY,
			Paint paint, boolean center, int maxLines) {
		float y = beginY;
		if (text == null)
			return y;

		float lineHeight = paint.getTextSize();
		// Trimmed so leading spaces take no width and a text of only spaces draws nothing.
		String rest = text.trim();
		int lines = 0;
		while (rest.length() > 0 && y <= endY && lines < maxLines) {
			int count = paint.breakText(rest, true, endX - beginX, null);
			// Zero when not even one character fits; stopping here prevents an endless loop.
			if (count <= 0)
				break;
			// A line that cuts a word is ended at the last space before the cut, when there is one.
			if (count < rest.length()) {
				int space = rest.lastIndexOf(' ', count);
				// Without a space the word is cut at the width, so a word longer than the line
				// still moves on.
				if (space > 0)
					count = space;
			}
			drawLine(canvas, rest.substring(0, count), beginX, endX, y, paint, center);
			rest = rest.substring(count).trim();
			y += lineHeight;
			lines++;
		}
		return y;
	}

	/**
	 * Places the line by the paint's alignment: from beginX, or centred between beginX and endX.
	 */
	private static void drawLine(Canvas canvas, String line, float beginX, float endX, float y, Paint paint, boolean center) {
		float width = paint.measureText(line);
		// The centred left edge comes from the measured width and is moved to the paint's anchor
		// point below.
		float left = center ? beginX + (endX - beginX - width) / 2 : beginX;
		float x;
		switch (paint.getTextAlign()) {
			case CENTER:
				x = left + width / 2;
				break;
			case RIGHT:
				x = left + width;
				break;
			default:
				x = left;
				break;
		}
		canvas.drawText(line, x, y, paint);
	}
}
