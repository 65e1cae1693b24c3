package ZallaTia.Controls.Calendar.Drawer;

import ZallaTia.Controls.Calendar.CalendarMeasure;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;

import android.graphics.Canvas;

/**
 * Draws the line that marks the current time on a day or week time line.
 */
public class NowLineDrawer {
	/**
	 * The time line starts half an hour below the top, where the line of the first hour is drawn.
	 * The line runs right of the hour bar and starts with a dot. Nothing is drawn before the first
	 * hour.
	 */
	public static void drawNowLine(Canvas canvas, CalendarPaints paints, int nowHour, int nowMinutes, int beginHour,
			float hourBarWidth, float viewWidth, float hourHeight) {
		// Minutes after the first hour; e.g. 14:30 with beginHour 0 gives 870.
		int minutes = (nowHour - beginHour) * 60 + nowMinutes;
		if (minutes < 0)
			return;

		// The half-hour offset puts minute 0 on the first hour's line; with 60 px hours, 01:00
		// lies at 90 px.
		float y = hourHeight / 2 + CalendarMeasure.calculateMinutesHeight(minutes, hourHeight);
		canvas.drawLine(hourBarWidth, y, viewWidth, y, paints.getNowHourLinePaint());
		canvas.drawCircle(hourBarWidth, y, paints.getCircleRadius(), paints.getCirclePaint());
	}
}
