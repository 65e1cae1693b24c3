package ZallaTia.Common;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Date comparisons and durations for display.
 */
public class DateCalculator {
	private static final long MilisecondsInSecond = 1000;
	private static final long SecondsInMinute = 60;
	private static final long MinutesInHour = 60;

	/**
	 * Compares the calendar days of both dates; the time of day is left out, so 10:15 and 18:40 of
	 * the same day give 0. Returns a negative number, 0 or a positive number as first is before, on
	 * or after the day of second.
	 */
	public static int compareDateWithoutSeconds(Date first, Date second) {
		return getDay(first).compareTo(getDay(second));
	}

	private static Calendar getDay(Date date) {
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		// Rebuilt at midnight from year, month and day, so compareTo ignores hours, minutes,
		// seconds and milliseconds.
		return new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Formats a duration as hours and minutes, e.g. 3723000 ms gives "01:02:03" with seconds and
	 * "01:02" without. Hours are not wrapped at 24.
	 */
	public static String milisecondsToDisplayHour(long miliseconds, boolean showSeconds) {
		// Integer divisions truncate, so 59999 ms gives 00:00 without seconds and 00:00:59 with
		// them.
		long seconds = miliseconds / MilisecondsInSecond;
		long minutes = seconds / SecondsInMinute;
		long hours = minutes / MinutesInHour;
		if (showSeconds)
			return String.format(Locale.US, "%02d:%02d:%02d", hours, minutes % MinutesInHour, seconds % SecondsInMinute);
		return String.format(Locale.US, "%02d:%02d", hours, minutes % MinutesInHour);
	}
}
