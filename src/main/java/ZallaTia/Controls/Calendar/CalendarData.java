package ZallaTia.Controls.Calendar;

import ZallaTia.Data.DataRow;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * State shared by the calendar views: the shown date, the selection, the scroll position and the
 * week layout. Weeks start on Monday; the day views run from 0:00 to 23:00.
 */
public class CalendarData {
	/**
	 * ActivityStereotypeId of an absence; route visits have stereotype 2.
	 */
	public static final Integer AbsenceStereotype = 3;

	private static final int VisitTaskTypeId = 1;
	private static final int VisitEntityTaskTypeId = 140;
	private static final int DaysInWeek = 7;
	private static final int WorkDaysInWeek = 5;
	private static final int DayHourBegin = 0;
	private static final int DayHourEnd = 23;

	/**
	 * One shared instance that getCurrentDate hands out, so setCurrentDate copies the time into it
	 * instead of replacing it.
	 */
	private final GregorianCalendar _currentDate = new GregorianCalendar();
	private final boolean _showExtraDays;
	private Date _selectedDate;
	private Date _scrolledDate;
	private DataRow _selectedRow;

	/**
	 * A null selected date starts the calendar on today. With showExtraDays the week views show
	 * Saturday and Sunday too.
	 */
	public CalendarData(Date selectedDate, boolean showExtraDays) {
		if (selectedDate != null)
			_currentDate.setTime(selectedDate);
		// Keeps the time of day of selectedDate, or the current time when it is null.
		_selectedDate = _currentDate.getTime();
		_showExtraDays = showExtraDays;
	}

	/**
	 * The shown date itself: moving it moves every view.
	 */
	public GregorianCalendar getCurrentDate() {
		return _currentDate;
	}

	public GregorianCalendar getCurrentDateCopy() {
		return (GregorianCalendar) _currentDate.clone();
	}

	public void setCurrentDate(GregorianCalendar date) {
		// Only the instant is copied; the argument's time zone and week settings are not taken
		// over.
		_currentDate.setTime(date.getTime());
	}

	public GregorianCalendar getTodayDate() {
		// A new calendar on each call, holding the current time rather than midnight.
		return new GregorianCalendar();
	}

	public Date getSelectedDate() {
		return _selectedDate;
	}

	public void setSelectedDate(Date selectedDate) {
		_selectedDate = selectedDate;
	}

	public Date getScrolledDate() {
		return _scrolledDate;
	}

	public void setScrolledDate(Date scrolledDate) {
		_scrolledDate = scrolledDate;
	}

	public DataRow getSelectedRow() {
		return _selectedRow;
	}

	public void setSelectedRow(DataRow selectedRow) {
		_selectedRow = selectedRow;
	}

	/**
	 * Calendar.DAY_OF_WEEK of the first column of a week.
	 */
	public int getFirstDayOfWeek() {
		return Calendar.MONDAY;
	}

	public int getDaysInWeek() {
		return DaysInWeek;
	}

	public int getDisplayDaysInWeekCount() {
		// 5 or 7: both extra days follow the same flag, so 6 never occurs here.
		return WorkDaysInWeek + (showSaturdays() ? 1 : 0) + (showSunday() ? 1 : 0);
	}

	public boolean showSaturdays() {
		return _showExtraDays;
	}

	public boolean showSunday() {
		return _showExtraDays;
	}

	/**
	 * Midnight of the first day of the week holding the current date, as a new calendar.
	 */
	public GregorianCalendar getFirstWeekDay() {
		return getFirstWeekDay(_currentDate);
	}

	/**
	 * Midnight of the first day of the week holding date, as a new calendar; e.g. Thursday
	 * 2024-05-16 gives Monday 2024-05-13.
	 */
	public GregorianCalendar getFirstWeekDay(GregorianCalendar date) {
		// Built from year, month and day only, which drops the time of day.
		GregorianCalendar result = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
		// Adding 7 keeps the remainder non-negative: Sunday (1) gives (1-2+7)%7 = 6 days back to
		// Monday.
		int offset = (date.get(Calendar.DAY_OF_WEEK) - getFirstDayOfWeek() + DaysInWeek) % DaysInWeek;
		result.add(Calendar.DAY_OF_MONTH, -offset);
		return result;
	}

	public int getDayHourBegin() {
		return DayHourBegin;
	}

	public int getDayHourEnd() {
		return DayHourEnd;
	}

	/**
	 * TypeId of a route visit in the calendar rows.
	 */
	public int getVisitTaskTypeId() {
		return VisitTaskTypeId;
	}

	/**
	 * EntityTypeId of a route visit in the calendar rows.
	 */
	public int getVisitEntityTaskTypeId() {
		return VisitEntityTaskTypeId;
	}
}
