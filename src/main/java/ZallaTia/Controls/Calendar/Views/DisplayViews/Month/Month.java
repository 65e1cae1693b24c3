package ZallaTia.Controls.Calendar.Views.DisplayViews.Month;

import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Drawer.GradientDrawer;
import ZallaTia.Controls.Calendar.Items.DisplayItem;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnDaySelected;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.BaseView;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.TimeZone;

/**
 * Month grid: one row per week from the start date to the end of the current month, one column
 * per day. Each day shows its number and, below it, its MonthDayEvent.
 */
class Month extends BaseView {
	private static final float TextPadding = DisplayMeasure.getInstance().scalePixelLength(3.0f);
	/**
	 * Key base above any day number (max 31), so month*32+day is unique; e.g. the 5th of March
	 * gives 69. The key holds no year.
	 */
	private static final int DaysOfMonthKey = 32;
	/**
	 * Applied only to UTC times, where every day has exactly this many milliseconds.
	 */
	private static final long DayMiliseconds = 24L * 60 * 60 * 1000;

	private CalendarData _calendarData;
	private CalendarPaints _calendarPaints;
	private final Set<Integer> _absences = new HashSet<Integer>();
	private final GregorianCalendar _startDate = new GregorianCalendar();
	/**
	 * Starts at 1 so _dayHeight never divides by zero before updateStartDate runs.
	 */
	private int _weeksCount = 1;
	private float _dayWidth;
	private float _dayHeight;

	private OnDaySelected _onDaySelected;
	private OnNewEvent _onNewEvent;

	public Month(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context);
		initialize(calendarPaints, calendarData);
	}

	public Month(Context context, AttributeSet attributes, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context, attributes);
		initialize(calendarPaints, calendarData);
	}

	private void initialize(CalendarPaints calendarPaints, CalendarData calendarData) {
		_calendarPaints = calendarPaints;
		_calendarData = calendarData;

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Clears the will-not-draw flag so the view's draw callbacks run.
		setWillNotDraw(false);
	}

	/**
	 * Sets the first day of the grid and counts the weeks it needs to reach the last day of the
	 * current month.
	 */
	public void updateStartDate(Date startDate) {
		_startDate.setTime(startDate);

		GregorianCalendar currentDate = _calendarData.getCurrentDate();
		GregorianCalendar lastDay = new GregorianCalendar(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH),
				currentDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		// The last day's index plus one counts the days shown; e.g. index 33 gives 34 days.
		int days = getDayIndex(lastDay.getTime()) + 1;
		int daysInWeek = _calendarData.getDaysInWeek();
		// Rounds up: 34 or 35 days give 5 weeks, 36 give 6.
		_weeksCount = (days + daysInWeek - 1) / daysInWeek;
	}

	/**
	 * Marks a day as an absence; month is 0-based as in Calendar.MONTH.
	 */
	public void addAbsence(Integer day, Integer month) {
		_absences.add(month * DaysOfMonthKey + day);
	}

	/**
	 * Forgets the absences; the day items are removed by removeAllDisplayItems.
	 */
	public void clear() {
		_absences.clear();
	}

	/**
	 * Days between the grid start and the day of date, counted by calendar days.
	 */
	private int getDayIndex(Date date) {
		GregorianCalendar day = new GregorianCalendar();
		day.setTime(date);
		// Both days go through getDayNumber, so hours and DST shifts cannot throw the difference
		// off by one.
		return (int) (getDayNumber(day) - getDayNumber(_startDate));
	}

	/**
	 * Days since 1970-01-01 of the calendar's date, free of the local time and its DST shifts.
	 */
	private static long getDayNumber(Calendar calendar) {
		// UTC has no DST, so every midnight is an exact multiple of DayMiliseconds and the
		// division is exact.
		GregorianCalendar utc = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes hour, minute, second and millisecond, which set(year, month, day) would
		// leave at the current time.
		utc.clear();
		utc.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		return utc.getTimeInMillis() / DayMiliseconds;
	}

	private static boolean isSameDay(Calendar first, Calendar second) {
		return first.get(Calendar.YEAR) == second.get(Calendar.YEAR) && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
	}

	private GregorianCalendar getDayOfIndex(int index) {
		// Rebuilt at midnight from year, month and day, so adding days never carries a time of
		// day.
		GregorianCalendar day = new GregorianCalendar(_startDate.get(Calendar.YEAR), _startDate.get(Calendar.MONTH), _startDate.get(Calendar.DAY_OF_MONTH));
		day.add(Calendar.DAY_OF_MONTH, index);
		return day;
	}

	@Override
	protected void relayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right - left;
		final int height = bottom - top;

		// Layout can run with zero size before the view is measured, and then nothing is
		// recomputed.
		if (width > 0 && height > 0) {
			int daysInWeek = _calendarData.getDaysInWeek();
			_dayWidth = (float) width / daysInWeek;
			_dayHeight = (float) height / _weeksCount;
			// Items start below the day number: its text size plus padding above and below.
			float numberHeight = _calendarPaints.getDayTextCurrentMonthPaint().getTextSize() + 2 * TextPadding;

			Iterator<DisplayItem> iterator = getDisplayItemIterator();
			while (iterator.hasNext()) {
				// The cast requires every display item of this view to be a MonthDayEvent.
				MonthDayEvent dayEvent = (MonthDayEvent) iterator.next();
				int index = getDayIndex(dayEvent.getDay());
				// Index 9 in a 7-day week gives column 2, row 1.
				float x = (index % daysInWeek) * _dayWidth;
				float y = (index / daysInWeek) * _dayHeight;
				dayEvent.setCoords(x, y + numberHeight, x + _dayWidth, y + _dayHeight);
			}

			drawItems(width, height);
		}
	}

	@Override
	protected void drawBitmap(Canvas canvas) {
		canvas.drawPaint(_calendarPaints.getBackgroundPaint());
		drawDays(canvas);
		super.onItemsDraw(canvas);
	}

	/**
	 * Days of the current month are white, other days grey, absences pink and today light blue.
	 * The number of today sits on a dark band.
	 */
	private void drawDays(Canvas canvas) {
		int daysInWeek = _calendarData.getDaysInWeek();
		int currentMonth = _calendarData.getCurrentDate().get(Calendar.MONTH);
		GregorianCalendar today = _calendarData.getTodayDate();
		Paint linePaint = _calendarPaints.getLinePaint();

		// Draws every cell, including the days of neighbouring months that fill the first and last
		// rows.
		for (int index = 0; index < _weeksCount * daysInWeek; index++) {
			GregorianCalendar day = getDayOfIndex(index);
			int dayOfMonth = day.get(Calendar.DAY_OF_MONTH);
			int month = day.get(Calendar.MONTH);
			boolean isToday = isSameDay(day, today);
			float left = (index % daysInWeek) * _dayWidth;
			float top = (index / daysInWeek) * _dayHeight;
			float right = left + _dayWidth;
			float bottom = top + _dayHeight;

			Paint background;
			// An absence wins over today, and today wins over the month colours.
			if (_absences.contains(month * DaysOfMonthKey + dayOfMonth))
				background = _calendarPaints.getAbsencePaint();
			else if (isToday)
				background = _calendarPaints.getTodayBackgroundPaint();
			else if (month == currentMonth)
				background = _calendarPaints.getMultiDaysBackgroundPaint();
			else
				background = _calendarPaints.getBackgroundPaint();
			canvas.drawRect(left, top, right, bottom, background);
			canvas.drawRect(left, top, right, bottom, linePaint);

			Paint textPaint;
			if (isToday) {
				textPaint = _calendarPaints.getTodayTextPaint();
				Paint bandPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				float bandBottom = top + textPaint.getTextSize() + 2 * TextPadding;
				bandPaint.setShader(GradientDrawer.createLinearGradient(top, bandBottom, _calendarPaints.getTodayGradientBeginColor(),
						_calendarPaints.getTodayGradientEndColor()));
				canvas.drawRect(left, top, right, bandBottom, bandPaint);
			} else if (month == currentMonth)
				textPaint = _calendarPaints.getDayTextCurrentMonthPaint();
			else
				textPaint = _calendarPaints.getDayTextOtherMonthPaint();
			// x is the cell's right edge less padding; the baseline sits one text size plus
			// padding below the top.
			canvas.drawText(Integer.toString(dayOfMonth), right - TextPadding, top + TextPadding + textPaint.getTextSize(), textPaint);
		}
	}

	/**
	 * A tap opens the day, a long press starts a new event on it.
	 */
	@Override
	protected void clicked(float x, float y, boolean longClick) throws Exception {
		// Zero until the first layout with a real size, which would make the divisions below fail.
		if (_dayWidth <= 0 || _dayHeight <= 0)
			return;

		int daysInWeek = _calendarData.getDaysInWeek();
		// Clamped so a touch on the far right or bottom edge still falls in the last cell.
		int column = Math.min((int) (x / _dayWidth), daysInWeek - 1);
		int row = Math.min((int) (y / _dayHeight), _weeksCount - 1);
		Date date = getDayOfIndex(row * daysInWeek + column).getTime();

		// The row is cleared before the new date is set, so listeners see a day selected without a
		// row.
		_calendarData.setSelectedRow(null);
		_calendarData.setSelectedDate(date);

		if (longClick) {
			if (_onNewEvent != null)
				_onNewEvent.createEvent();
		} else if (_onDaySelected != null) {
			_onDaySelected.selected(date);
		}
	}

	/**
	 * The grid does not scroll, so the time kept from the previous view stays as it was.
	 */
	@Override
	public Date getDateByScrollY(float y) {
		return _calendarData.getScrolledDate();
	}

	public void setOnDaySelected(OnDaySelected onDaySelected) {
		_onDaySelected = onDaySelected;
	}

	public void setOnNewEvent(OnNewEvent onNewEvent) {
		_onNewEvent = onNewEvent;
	}

	/**
	 * A day cell holds no single event to copy or move, so the month has no use for it.
	 */
	public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent) {
	}
}
