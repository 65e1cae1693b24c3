package ZallaTia.Controls.Calendar;

/**
 * Converts between minutes and heights on a time line where one hour is hourHeight tall.
 */
public class CalendarMeasure {
	private static final int MinutesInHour = 60;

	/**
	 * Whole minutes covered by height, rounded down; e.g. 64.5 on a 43 px hour gives 90.
	 */
	public static int calculateMinutes(float height, float hourHeight) {
		// Floor, not truncation, also for negative heights: -0.5 px on a 60 px hour gives -1, not
		// 0.
		return (int) Math.floor(height * MinutesInHour / hourHeight);
	}

	/**
	 * Height of minutes; e.g. 90 minutes on a 43 px hour give 64.5.
	 */
	public static float calculateMinutesHeight(int minutes, float hourHeight) {
		return minutes * hourHeight / MinutesInHour;
	}
}
