package pl.zallatia.android.wapromobile.utils;

import java.util.Calendar;
import java.util.Date;

/**
 * Compares dates either by day only or to the millisecond.
 */
public class DateComparator {

	/**
	 * Returns a negative number, zero or a positive number as first is before, equal to or after
	 * second. With compareTime false only the year, month and day are compared. A null date is
	 * earlier than any other date.
	 */
	public static int compareDate(Date first, Date second, boolean compareTime) {
		if (first == null || second == null) {
			// Two nulls compare equal; a single null sorts before the other date.
			return first == second ? 0 : (first == null ? -1 : 1);
		}
		if (compareTime) {
			return first.compareTo(second);
		}
		return Long.compare(dayOf(first), dayOf(second));
	}

	private static long dayOf(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Months start at 0 in Calendar, hence +1; 5 March 2024 gives 20240305, so order is kept.
		// Uses the default time zone.
		return calendar.get(Calendar.YEAR) * 10000L + (calendar.get(Calendar.MONTH) + 1) * 100L + calendar.get(Calendar.DAY_OF_MONTH);
	}
}
