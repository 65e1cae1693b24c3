/*
 * Shows one month as a vertical stack of a MonthHeader above a Month grid, and fills the grid with
 * a summary for each day. refresh works out the grid's first day, _endDate and _endDateCalendar
 * from CalendarData's current date and passes the first day to Month. It then calls refreshData,
 * which reads rows from the data source, groups them by calendar day and adds one MonthDayEvent
 * per day. setDataSource registers _onLoaded, so each completed load runs refresh again. The
 * listener setters forward to the Month grid, whose child views are created in initialize, so
 * every other method needs a constructor to have run first.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Month;

import ZallaTia.Common.Logger;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnDaySelected;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.IDisplayView;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MonthView extends LinearLayout implements IDisplayView {
	/**
	 * Hour and minute bounds that getCurrentViewDateRange uses to run from 00:00 on the first day
	 * of the month to 23:59 on the last.
	 */
	private final static int DayHourBegin = 0;
	private final static int DayHourEnd = 23;
	private final static int DayMinuteBegin = 0;
	private final static int DayMinuteEnd = 59;
	/**
	 * The deprecated Date(year, month, ...) constructor takes the year minus 1900, so
	 * getCurrentViewDateRange subtracts this from the calendar year.
	 */
	private final static int YearOffset = 1900;


	private CalendarData _calendarData;
	private CalendarPaints _calendarPaints;

    // day of month starts with 1 and is displayed with 1
	private final static int FirsDayOfMonth = 1; 

	private Date _startDate;
	private Date _endDate;
	/**
	 * Last day covered by the drawn grid: all-day spans are clamped to it, and timed events that
	 * end after it are dropped.
	 */
	private Date _endDateCalendar;
	private MonthHeader _monthHeader;
	private Month _monthView;
	private IDataSource _dataSource;

    /**
     * Called by the data source after it loads; rerunning refresh recomputes the date range and
     * rebuilds every day summary.
     */
    private final IBaseDataSource.OnLoaded _onLoaded = new  IBaseDataSource.OnLoaded() {
        @Override
        public void loaded() throws Exception {
            refresh();
        }
    };

	public MonthView(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context);
		initialize(context, calendarPaints, calendarData);
	}

	public MonthView(Context context, AttributeSet attributes, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context, attributes);
		initialize(context, calendarPaints, calendarData);
	}

	@Override
	public String getTitleName() {
		// Builds the long localized month name from DateUtils, then a space, then the year of the
		// current date.
		GregorianCalendar currentDate = _calendarData.getCurrentDate();

		int year = currentDate.get(Calendar.YEAR);
		int month = currentDate.get(Calendar.MONTH);
		StringBuilder result = new StringBuilder(DateUtils.getMonthString(month, DateUtils.LENGTH_LONG));
		result.append(' ').append(Integer.toString(year));

		return result.toString();
	}

	/**
	 * Returns the WEEK_OF_MONTH of the month's last day, found as the first of the next month
	 * minus one day. A month value of 12 rolls into January of the next year because
	 * GregorianCalendar is lenient. The count follows the default locale's first day of week.
	 */
	private int getWeeksCount(GregorianCalendar date) {
		int year = date.get(Calendar.YEAR);
		int month = date.get(Calendar.MONTH) + 1;
		GregorianCalendar lastDayOfMonthDate = new GregorianCalendar(year, month, FirsDayOfMonth);
		lastDayOfMonthDate.add(Calendar.DAY_OF_MONTH, -1);		
		int w = lastDayOfMonthDate.get(Calendar.WEEK_OF_MONTH);
		return w;
	}

	/**
	 * Counts grid rows for a Monday-first layout: the leading blanks (DAY_OF_WEEK - 2, or 6 for
	 * Sunday) are added to the month length and rounded up to whole weeks. A 31-day month starting
	 * on Wednesday gives 2 + 31 = 33, and 33 / 7 = 4.71, so 5 rows; one starting on Sunday gives 6
	 * + 31 = 37, so 6 rows. The argument is moved to day 1 of its month.
	 */
	private int getWeeksCalendarCount(GregorianCalendar date) {
		date.set(Calendar.DAY_OF_MONTH, FirsDayOfMonth);
		double dayOfMonth = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		int dayOfWeek = date.get(Calendar.DAY_OF_WEEK);

		double monthRows = (dayOfWeek == Calendar.SUNDAY ? 6 : dayOfWeek - 2) + dayOfMonth;
		int w = (int)(monthRows / 7);
		w = w + (monthRows / 7 > w ?  1 : 0);

		return w;
	}
	
	private void initialize(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
		_calendarPaints = calendarPaints;
		_calendarData = calendarData;

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		_monthHeader = new MonthHeader(context, calendarPaints, _calendarData);
		_monthView = new Month(context, _calendarPaints, _calendarData);

		addView(_monthHeader);
		addView(_monthView);
	}

	@Override
	public void refresh() throws Exception {
		GregorianCalendar currentDate = _calendarData.getCurrentDate();

		//calculate interval first date and last date
		int currentYear = currentDate.get(Calendar.YEAR);
		int currentMonth = currentDate.get(Calendar.MONTH);

		GregorianCalendar firstDayOfMountinDate = new GregorianCalendar(currentYear, currentMonth, FirsDayOfMonth);
		// The grid starts on the week start that CalendarData picks for the 1st, which may fall in
		// the previous month.
		GregorianCalendar firstDateOfWeek = _calendarData.getFirstWeekDay(firstDayOfMountinDate);
		_startDate = firstDateOfWeek.getTime();

		int daysInWeek = _calendarData.getDaysInWeek();
		// With 7 days and 5 weeks this is 34, so _endDate is the last day of the fifth row counted
		// from _startDate.
		int daysBetween = daysInWeek * getWeeksCount(currentDate) - 1; 
		firstDateOfWeek.add(Calendar.DAY_OF_MONTH, daysBetween);
		_endDate = firstDateOfWeek.getTime();

		//Draw calendar only for complete weeks
		GregorianCalendar lastMonthDay = new GregorianCalendar(currentYear, currentMonth, FirsDayOfMonth);
		// This end is counted from the 1st of the month, not from _startDate; with 5 rows it is
		// the 1st plus 34 days.
		int calendarDaysBetween = daysInWeek * getWeeksCalendarCount(lastMonthDay) - 1; 
		lastMonthDay.add(Calendar.DAY_OF_MONTH, calendarDaysBetween);
		_endDateCalendar = lastMonthDay.getTime();
		
		// Month gets the new start date before the items are rebuilt.
		_monthView.updateStartDate(_startDate);
		refreshData();
	}

	private void refreshData() throws Exception {
		// Old items are removed first, so a missing data source or result leaves an empty grid,
		// which is still redrawn below.
		_monthView.removeAllDisplayItems();
		_monthView.clear();

		if (_dataSource != null) {
			IData dataResult = _dataSource.getItems();
			if (dataResult != null) {

			Resources resources = getResources();
			// Rows are grouped by day under Date keys, which compare by exact milliseconds, so a
			// row joins an existing day only when its key has the very same time.
			Map<Date, List<DataRow>> monthDays = new HashMap<Date, List<DataRow>>();

			final int visitTaskTypeId = _calendarData.getVisitTaskTypeId();
			final int visitEntityTaskTypeId = _calendarData.getVisitEntityTaskTypeId();

			DataRowCollection collection = dataResult.getData().getRows();
			Logger.logMessage(Logger.LogType.Debug, "MonthView collection.size()=" + Integer.toString(collection.size()) + "_startDate = " + _startDate.toString() + " _endDate = " + _endDate.toString() + " _endDateCalendar = " + _endDateCalendar.toString()); 
			for (DataRow itemEvent : collection) {
				
				// Only the first ten characters are parsed, so any time of day in the value is cut
				// off before parsing.
				String startDateString = itemEvent.getValueAsString("StartDate").substring(0, 10);
				String endDateString = itemEvent.getValueAsString("EndDate").substring(0, 10);
				Date startDate = SqlDateFormatter.parse(startDateString);
				Date endDate = SqlDateFormatter.parse(endDateString);

				if (itemEvent.getValueAsInt("IsAllDayEvent") == 1) {					
					boolean eventSkip = false;
					// An all-day event is skipped only when it lies wholly before or wholly after the
					// grid. A span that crosses either edge is kept and clamped below.
					if(endDate.before(_startDate) || startDate.after(_endDateCalendar)) {
						eventSkip = true; //skip event
					} else {
						GregorianCalendar gregorianCalendarStart = new GregorianCalendar();
						GregorianCalendar gregorianCalendarEnd = new GregorianCalendar();

						// Clamping keeps an all-day span inside the grid; an event running from
						// before _startDate to after _endDateCalendar is listed on every grid day.
						long startEventTime = Math.max(startDate.getTime(), _startDate.getTime());
						long endEventTime = Math.min(endDate.getTime(), _endDateCalendar.getTime());
												
						gregorianCalendarStart.setTimeInMillis(startEventTime);
						gregorianCalendarEnd.setTimeInMillis(endEventTime);

						// tmpCal is the same object as gregorianCalendarStart, so the loop
						// advances it one day at a time and adds the row to every day up to and
						// including the end; a three-day event lands in three days.
						GregorianCalendar tmpCal = gregorianCalendarStart;
						
						while(!tmpCal.after(gregorianCalendarEnd)) {
							List<DataRow> monthDaysList = monthDays.get(tmpCal.getTime());
							if(monthDaysList == null) {
								monthDaysList = new ArrayList<DataRow>();
								monthDays.put(tmpCal.getTime(), monthDaysList);
							}							
							
							monthDaysList.add(itemEvent);							
							tmpCal.add(Calendar.DAY_OF_MONTH, 1);
						}						
					}
					
					Logger.logMessage(Logger.LogType.Debug, "item startDate = " + startDate.toString() + " endDate = " + endDate.toString() + " EventSkip=" + Integer.toString(eventSkip ? 1 : 0));

				} else if (!(startDate.before(_startDate) || endDate.after(_endDateCalendar))) {					
					// getYear already returns the year minus 1900, which is what the Date
					// constructor expects, so the key is midnight of the start day.
					int year = startDate.getYear();
					int month = startDate.getMonth();
					int dayOfMonth = startDate.getDate();
					Date date = new Date(year, month, dayOfMonth);
					List<DataRow> monthDaysList = monthDays.get(date);
					if(monthDaysList == null) {
						monthDaysList = new ArrayList<DataRow>();
						monthDays.put(date, monthDaysList);
					}

					monthDaysList.add(itemEvent);
				}
			}

			for (Map.Entry<Date, List<DataRow>> monthEntry : monthDays.entrySet()) {
				Date day = monthEntry.getKey();
				List<DataRow> events = monthEntry.getValue();
				// One MonthDayEvent per day; HashMap iteration order is unspecified, so days are
				// added in no set order.
				MonthDayEvent dayEvent = new MonthDayEvent(resources, day, _calendarPaints);
				_monthView.addDisplayItem(dayEvent);
				for (DataRow event : events) {					
					if (event.getValueAsInt("IsAllDayEvent") == 1) {
						dayEvent.addAllDayEvent();
					} else {
						int taskTypeId = event.getValueAsInt("TypeId");
						int entityTypeId = event.getValueAsInt("EntityTypeId");

						// A timed row counts as a visit only when both TypeId and EntityTypeId
						// match the ids from CalendarData; any other pairing counts as other.
						if (taskTypeId == visitTaskTypeId && entityTypeId == visitEntityTaskTypeId) {
							dayEvent.addVisitEvent();
						} else {
							dayEvent.addOtherEvent();
						}
					}
					
					//set absence color
					if(event.getValueAsInt("ActivityStereotypeId").equals(CalendarData.AbsenceStereotype)) {						
						// Date.getMonth is zero-based, so the month passed to addAbsence runs from
						// 0 to 11.
						Integer dayAbsence = day.getDate();
						Integer monthAbsence = day.getMonth();						
						_monthView.addAbsence(dayAbsence, monthAbsence);						
					}				

				}
			}
			}
		}
		
		// Both children are invalidated and re-laid out on every path, including when there is no
		// data.
		_monthHeader.invalidate();
		_monthHeader.requestLayout();
		_monthView.invalidate();
		_monthView.requestLayout();
	}

	@Override
    public void setDataSource(IDataSource dataSource) throws Exception {
		// dataSource must be non-null, because setOnLoaded is called on it before the first
		// refresh.
		_dataSource = dataSource;
        _dataSource.setOnLoaded(_onLoaded);
		refresh();
	}
	
	@Override
	public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent) {
	}

	@Override
	public void setOnDaySelected(OnDaySelected onDaySelected) {
		_monthView.setOnDaySelected(onDaySelected);
	}

	@Override
	public void setOnNewEvent(OnNewEvent onNewEvent) {
		_monthView.setOnNewEvent(onNewEvent);
	}


	@Override
	public void setScrolledTime(Date date) {
	}

	@Override
	public Date getScrolledTime() {
		// An offset of 0 asks the Month grid for the date at its top edge.
		return _monthView.getDateByScrollY(0);
	}

	@Override
	public Date[] getCurrentViewDateRange() {
		GregorianCalendar currentDate = _calendarData.getCurrentDate();
		
		// Covers the calendar month only, not the grid's leading or trailing days; in a leap-year
		// February, maxday is 29.
		int maxday = currentDate.getActualMaximum(Calendar.DAY_OF_MONTH);
		
		int year = currentDate.get(Calendar.YEAR) - YearOffset;
		int month =currentDate.get(Calendar.MONTH);
		
		Date[] dateRange = new Date[2];
		dateRange[0] = new Date(year, month, FirsDayOfMonth, DayHourBegin, DayMinuteBegin);
		dateRange[1] = new Date(year, month, maxday, DayHourEnd, DayMinuteEnd);		
		return  dateRange;
	}

	@Override
	public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent) {
		_monthView.setOnCopyMoveEvent(onCopyMoveEvent);
	}

	@Override
	public void clear() {	
		// Delegates to the Month grid's bitmap clearing; the header is not touched.
		_monthView.clearBitmaps();
	}
}
