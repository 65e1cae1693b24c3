/*
 * Draws one week as a vertical time grid to the right of an hour bar, with one column per
 * displayed day and one row per hour from CalendarData's begin hour to its end hour.
 * addDisplayItem files each WeekDayEvent into a per-weekday SingleDayEvent chosen by DAY_OF_WEEK.
 * relayout gives each of those its column rectangle to place its events in, and drawBitmap paints
 * the background, highlights, grid lines, items, now line and hour labels in that order. A
 * Handler-posted runnable refreshes the now line every minute while the view is attached, and
 * clicked turns a tap into a selected event or date-time and calls the matching listener.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Week;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.CalendarMeasure;
import ZallaTia.Controls.Calendar.Drawer.NowLineDrawer;
import ZallaTia.Controls.Calendar.Items.DisplayItem;
import ZallaTia.Controls.Calendar.Items.EventItem;
import ZallaTia.Controls.Calendar.Items.SingleDayEvent;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnDaySelected;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.BaseView;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

class Week extends BaseView { 
	/**
	 * Minutes between now-line updates, and also the step _nowMinutes is rounded down to, so a
	 * value of 1 leaves the minutes unchanged.
	 */
	private final int TimerInterval = 1; //1 minute
	private final long TimerIntervalMs = TimerInterval * 60 * 1000;
	/**
	 * Tapped times are rounded down to a multiple of this many minutes.
	 */
	private final int RoundedTimeInterval = 15;
	/**
	 * Height of one hour row in scaled pixels; the view height is this times the hour count, and
	 * the half-hour offset and minimum event height are derived from it.
	 */
	private final static float HourHeight = DisplayMeasure.getInstance().scalePixelLength(43);
	private final static float HalfHourHeight = HourHeight / 2;
	private final static float MinEventHeight = HalfHourHeight / 2;
	private final static float HourBarWidth = DisplayMeasure.getInstance().scalePixelLength(20);

	/**
	 * Width of one day column, set in relayout and read by drawing and click mapping; it stays 0
	 * until the first relayout with a positive size.
	 */
	private float _dayWidth;

	private CalendarData _calendarData;
	private CalendarPaints _calendarPaints;

	/**
	 * This list is indexed by Calendar.DAY_OF_WEEK - 1 and holds one entry for every day of
	 * the week.
	 */
	private List<SingleDayEvent> _singleDayEventCollection = new ArrayList<SingleDayEvent>(7);

	private Handler _handler;
	private int _nowHour;
	private int _nowMinutes;

	/**
	 * Set as a side effect of drawTodayBackground on each draw.
	 */
	private GregorianCalendar _firstDayOfWeekDate;
	private GregorianCalendar _lastDayOfWeekDate;

	private int _beginHour;
	private int _endHour;
	private int _hoursCount;

	private OnDaySelected _onDaySelected;
	private OnNewEvent _onNewEvent;
	private OnSelectedEvent _onSelectedEvent;
	private OnCopyMoveEvent _onCopyMoveEvent;

	public Week(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context);
		initialize(context, calendarPaints, calendarData);
	}

	public Week(Context context, AttributeSet attributes, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context, attributes);
		initialize(context, calendarPaints, calendarData);
	}

	private void initialize(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
		// new Handler() binds to the creating thread's Looper, which is where the now-line
		// runnable then runs.
		_handler = new Handler();
		_calendarPaints = calendarPaints;
		_calendarData = calendarData;
		
		int daysInWeek = calendarData.getDaysInWeek();
		
		// getDaysInWeek sets how many buckets exist, while addDisplayItem indexes them by
		// DAY_OF_WEEK - 1, which reaches 6 for Saturday.
		for (int i = 0; i < daysInWeek; i++) {
			SingleDayEvent singleDayEvent = new SingleDayEvent(calendarData);
			_singleDayEventCollection.add(singleDayEvent);
		}

		setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		// Starts the self-reposting now-line timer. After this it runs every TimerIntervalMs on
		// this Handler while the view is attached.
		runnable.run();

		_beginHour = _calendarData.getDayHourBegin();
		_endHour = _calendarData.getDayHourEnd();
		// Both hours are inclusive: begin 8 and end 18 give 11 rows.
		_hoursCount = _endHour - _beginHour + 1;
		
		calculateViewHeight();
	}

	@Override
	public void addDisplayItem(DisplayItem displayItem) throws LibraryException {
		WeekDayEvent weekDayEvent = (WeekDayEvent)displayItem;
		Date eventStartDate = weekDayEvent.getStartDate();
		GregorianCalendar eventCalendar = new GregorianCalendar();
		eventCalendar.setTime(eventStartDate);
		// The bucket is chosen by the weekday of the start date in the default time zone, so an
		// item is filed under its start day only.
		int dayOfWeek = eventCalendar.get(Calendar.DAY_OF_WEEK);
		
		//Calendar.DAY_OF_WEEK starts counting at 1, not 0
		SingleDayEvent singleDayEvent = _singleDayEventCollection.get(dayOfWeek - 1);
		singleDayEvent.add(displayItem);
		super.addDisplayItem(displayItem);
	}
	
	@Override
	public void removeAllDisplayItems() {
		// Each per-day bucket is emptied along with BaseView's items; the buckets themselves stay,
		// one per day.
		for(SingleDayEvent evt : _singleDayEventCollection) {
			evt.clear();
		}

		super.removeAllDisplayItems();
	}

	private void calculateViewHeight() {
		int viewHeight = (int)(HourHeight * _hoursCount);
		setViewHeight(viewHeight);
	}

	@Override
	protected void relayout(boolean changed, int left, int top, int right, int bottom) {
		final int width = right  - left;
		final int height = bottom - top;

		if (width > 0 && height > 0) {
			// Day columns share the width to the right of the hour bar equally: 380 px with a 20
			// px bar and 7 displayed days gives 360 / 7, about 51.4 px per day.
			_dayWidth = (width - HourBarWidth) / _calendarData.getDisplayDaysInWeekCount();
			
			int firstDay = _calendarData.getFirstDayOfWeek();
			int daysInWeek = _calendarData.getDaysInWeek();

			
			// Hour boundaries sit half an hour below the top, matching the hour lines drawn at
			// HalfHourHeight plus whole hours, so events are laid out from there.
			float finalTop = top + HalfHourHeight;
			float finaltBottom = bottom;
			
			int singleDayEventCollectionSize = _singleDayEventCollection.size();
			for (int dayIndex = 0, i = 0; i < singleDayEventCollectionSize; i++) {
				SingleDayEvent singleDayEvent = _singleDayEventCollection.get(i);
				// Maps bucket i, whose weekday is i + 1, to its column counted from the first day
				// of the week. With Monday (2) first and 7 days, Monday (i = 1) gives 7 % 7 = 0,
				// Saturday (i = 6) gives 12 % 7 = 5, and Sunday (i = 0) gives 6, the last column.
				dayIndex = (daysInWeek - (firstDay - (i + 1))) % daysInWeek;
				float finalLeft = HourBarWidth + (dayIndex * _dayWidth);
				float finalRight = finalLeft + _dayWidth;

				singleDayEvent.process(finalLeft, finalTop, finalRight, finaltBottom, HalfHourHeight, HourHeight, MinEventHeight);
			}

			// Items are drawn only after every bucket has its rectangle; with zero width or height
			// nothing is laid out.
			drawItems(width, height);
		}
	}

	@Override
	protected void drawBitmap(Canvas canvas) {
		final float width = getWidth();
		// The paint order sets the stacking: background and highlights first, then items, then the
		// now line, with hour labels on top.
		drawBackground(canvas);
		super.onItemsDraw(canvas);
		drawNowTime(canvas, width);
		drawHourBar(canvas);
	}



	private void drawHourBar(Canvas canvas) {
		Paint hourTextPaint = _calendarPaints.getHourTextPaint();
		float hourTextSize = hourTextPaint.getTextSize();
		// Each label's baseline is half its text size below HourHeight / 2 + k * HourHeight, which
		// roughly centres the label on the hour line at that height.
		float start = hourTextSize / 2 + (HourHeight / 2);
		int beginHour = _beginHour;
		float x = HourBarWidth / 2;

		for (int hours = 0; hours < _hoursCount; hours++) {
			canvas.drawText(Integer.toString(beginHour), x, start, hourTextPaint);
			beginHour++;
			start += HourHeight;
		}
	}


	private void drawNowTime(Canvas canvas, float viewWidth) {
		NowLineDrawer.drawNowLine(canvas, _calendarPaints, _nowHour, _nowMinutes, _beginHour, HourBarWidth, viewWidth, HourHeight);
	}

	private void drawBackground(Canvas canvas) {
		final int width = getWidth();
		final int height = getViewHeight();
		final int dayCount = _calendarData.getDisplayDaysInWeekCount();
		final float hourBarWidth = HourBarWidth;

		canvas.drawPaint(_calendarPaints.getBackgroundPaint());
		drawTodayBackground(canvas, _dayWidth);
		drawDaysBackground(canvas, _dayWidth);


		float lineStart = 0;
		Paint halfHourLinePaint = _calendarPaints.getHalfHourLinePaint();
		// Lines at 0 and at every HourHeight down to the bottom mark the half hours between hour
		// lines; hoursCount rows need hoursCount + 1 of them.
		int lineCount = _hoursCount + 1;
		for (int i = 0; i < lineCount; i++) {
			canvas.drawLine(0, lineStart, width, lineStart, halfHourLinePaint);
			lineStart += HourHeight;
		}

		// Hour lines are offset by HalfHourHeight and start at the hour bar, leaving the label
		// column clear.
		lineStart = HalfHourHeight;
		Paint hourLinePaint = _calendarPaints.getHourLinePaint();

		for (int i = 0; i < _hoursCount; i++) {
			canvas.drawLine(hourBarWidth, lineStart, width, lineStart, hourLinePaint);
			lineStart += HourHeight;
		}


		// Draws one vertical line at the left edge of each day column; none is drawn at the right
		// edge of the last column.
		float lineBegin = hourBarWidth;
		for (int i = 0; i < dayCount; i++) {

			canvas.drawLine(lineBegin, 0, lineBegin, height, hourLinePaint);
			lineBegin += _dayWidth;
		}
	}

	private void drawDaysBackground(Canvas canvas, float dayWidth) {
		int firstDay = _calendarData.getFirstDayOfWeek();
		int daysInWeek = _calendarData.getDaysInWeek();
		final float hourBarWidth = HourBarWidth;
		float bottom = getViewHeight();


		int singleDayEventCollectionSize = _singleDayEventCollection.size();
		for (int i = 0; i < singleDayEventCollectionSize; i++) {
			if(_singleDayEventCollection.get(i).hasAbsence()) {
				Paint absencePaint = _calendarPaints.getAbsencePaint();
				// Uses the same weekday-to-column mapping as relayout, so the shaded rectangle
				// lines up with that day's events.
				int dayIndex = (daysInWeek - (firstDay - (i + 1))) % daysInWeek;
				float left = hourBarWidth + (dayIndex * dayWidth);
				float right = left + dayWidth;
				canvas.drawRect(left, 0, right, bottom, absencePaint);
			}
		}
	}

	private void drawTodayBackground(Canvas canvas, float dayWidth) {
		Paint todayBackgroundPaint = _calendarPaints.getTodayBackgroundPaint();
			
		GregorianCalendar curentDateCalendar = _calendarData.getTodayDate();
		long curentDate = curentDateCalendar.getTimeInMillis();
		
		// The highlight test below runs only when the first visible day is in today's year.
		_firstDayOfWeekDate = _calendarData.getFirstWeekDay();
		long firstVisibleDate = _firstDayOfWeekDate.getTimeInMillis();
		
		int firstVisibleDay = _firstDayOfWeekDate.get(Calendar.DAY_OF_MONTH);
		int firstVisibleMonth = _firstDayOfWeekDate.get(Calendar.MONTH);
		int firstVisibleYear = _firstDayOfWeekDate.get(Calendar.YEAR);
		int currentYear = 	curentDateCalendar.get(Calendar.YEAR);
		if(firstVisibleYear ==  currentYear) {
		//check if today is in display date range	
			final int daysInDisplayWeek = _calendarData.getDisplayDaysInWeekCount();
			_lastDayOfWeekDate = new GregorianCalendar(firstVisibleYear, firstVisibleMonth, firstVisibleDay); 
			// The end is midnight after the displayed days: a Monday start with 5 displayed days
			// ends at the following Saturday 00:00, and the test below includes both ends.
			_lastDayOfWeekDate.add(Calendar.DAY_OF_MONTH, daysInDisplayWeek);
			long lastVisibleDate = _lastDayOfWeekDate.getTimeInMillis();
					
			if(firstVisibleDate <= curentDate && curentDate <= lastVisibleDate){		
				final int daysInWeek = _calendarData.getDaysInWeek();
				final float hourBarWidth = HourBarWidth;
				float bottom = getViewHeight();
				
				int dayOfWeek = curentDateCalendar.get(Calendar.DAY_OF_WEEK);
		
				int firstDay = _calendarData.getFirstDayOfWeek();
		
				// DAY_OF_WEEK is used here directly, equal to i + 1 in relayout's formula, so
				// today's column matches its bucket's column.
				int dayIndex = (daysInWeek - (firstDay - dayOfWeek)) % daysInWeek;
				float left = hourBarWidth + (dayIndex * dayWidth);
				float right = left + dayWidth;
				canvas.drawRect(left, 0, right, bottom, todayBackgroundPaint);
			}
		}			
	}

	@Override
	protected void clicked(float x, float y, boolean longClick) throws Exception {
		EventItem selectedItem = null;
		DataRow  selectedEvent = null;

		Iterator<DisplayItem> displayItemIterator = getDisplayItemIterator();
		// Stops at the first item that contains the point; every display item is cast to
		// EventItem.
		while (displayItemIterator.hasNext() && selectedItem == null) {
			EventItem eventItem = (EventItem)displayItemIterator.next();
			if (eventItem.hasPoint(x, y)) {
				selectedEvent = eventItem.getEventRow();					
				selectedItem = eventItem;
			}
		}

		// The selected row and date are stored before any listener runs; the row is null when no
		// event was hit.
		_calendarData.setSelectedRow(selectedEvent);

		Date dateOfWeek = findDateOfWeek(x, y);
		_calendarData.setSelectedDate(dateOfWeek);

		if (longClick) { 
			// A long tap creates an event only when the tap maps to a date, whether or not an
			// event lay under it.
			if (dateOfWeek != null && _onNewEvent != null) {
				_onNewEvent.createEvent();
			} 
		} else {
			if (selectedItem != null) {
				if (_onSelectedEvent != null) {			
					_onSelectedEvent.selectedEvent();
				} else {
					// _onCopyMoveEvent is used for a short tap on an event only when no selection
					// listener is set.
					if (_onCopyMoveEvent != null) {					
						_onCopyMoveEvent.copyMoveEvent();
					}
				}
			} else {
				// A short tap on empty space scrolls to and reports the tapped date, which may be
				// null.
				_calendarData.setScrolledDate(dateOfWeek);
				if (_onDaySelected != null) {
					_onDaySelected.selected(dateOfWeek);
				}
			}
		}
	}
	
	private Date findDateOfWeek(float x, float y) {
		Date result = null;
		// The cast truncates toward zero; the result is null only when this index is negative.
		int dayIndex = (int) ((x - HourBarWidth) / _dayWidth);

		if (dayIndex >= 0) {
			int scrollY = getScrollY();
			// The scroll offset converts the tap into content coordinates, and subtracting
			// HalfHourHeight measures from the first hour line instead of the view top.
			float finalT = scrollY + y - HalfHourHeight;

			int minute = CalendarMeasure.calculateMinutes(finalT, HourHeight) + _beginHour * 60;
			// Rounds down to RoundedTimeInterval: 517 minutes (8:37) becomes 510 (8:30).
			minute = minute  - (minute  % RoundedTimeInterval);

			GregorianCalendar firstDayOfWeek = _calendarData.getFirstWeekDay();
			firstDayOfWeek.add(Calendar.DAY_OF_MONTH, dayIndex); 
			// MINUTE may exceed 59 here; lenient GregorianCalendar carries the excess into hours,
			// so 510 adds 8 h 30 min to the hour the calendar already holds.
			firstDayOfWeek.set(Calendar.MINUTE, minute);
			firstDayOfWeek.set(Calendar.SECOND, 0);
			firstDayOfWeek.set(Calendar.MILLISECOND, 0);

			result = firstDayOfWeek.getTime();
		}

		return result;
	} 

	public void setOnDaySelected(OnDaySelected onDaySelected) {
		_onDaySelected =  onDaySelected;
	}

	public void setOnNewEvent(OnNewEvent onNewEvent) {
		_onNewEvent = onNewEvent;
	}

	public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent) {
		_onSelectedEvent = onSelectedEvent;
	}

	public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent) {
		_onCopyMoveEvent = onCopyMoveEvent;
	}

	public int getScrollYByDate(Date date) {
		float minutesHeight = HourHeight;
		// Subtracting 30 minutes mirrors the +30 in getDateByScrollY, so a date turned into a
		// scroll offset and back keeps its hour and minute whenever calculateMinutes inverts
		// calculateMinutesHeight.
		int minutesFromDayStart = ((date.getHours() - _beginHour) * 60) + (date.getMinutes() - 30);
		float topSpacing = CalendarMeasure.calculateMinutesHeight(minutesFromDayStart, minutesHeight);

		return Float.valueOf(topSpacing).intValue();
	}

	@Override
	public Date getDateByScrollY(float scrollYOffset) {
		float minutesHeight = HourHeight;

		int minutesInHiddenHeight = CalendarMeasure.calculateMinutes(scrollYOffset, minutesHeight);

		GregorianCalendar currentCalendar = _calendarData.getCurrentDateCopy();
		currentCalendar.set(Calendar.HOUR_OF_DAY, _beginHour);
		// MINUTE values over 59 roll into hours, so the result on the current date is beginHour
		// plus the minutes above the offset plus 30.
		currentCalendar.set(Calendar.MINUTE, minutesInHiddenHeight + 30);
        
		return currentCalendar.getTime();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Pending posts are removed first, so reattaching never leaves two timer chains running.
		_handler.removeCallbacks(runnable);
		runnable.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the reposting, so the view is no longer invalidated after it leaves the window.
		_handler.removeCallbacks(runnable);
		super.onDetachedFromWindow();
	}

	// Updates the current time shown by the now line once per timer interval
	Runnable runnable = new Runnable() {
		@Override 
		public void run() {
			// Reads the device clock on each tick; reposting itself at the end keeps the chain
			// running until onDetachedFromWindow removes it.
			GregorianCalendar calendar = new GregorianCalendar();
			_nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			int min = calendar.get(Calendar.MINUTE);
			_nowMinutes = min - (min  % TimerInterval);
			invalidate();
			_handler.postDelayed(runnable, TimerIntervalMs);
		}
	};
}
