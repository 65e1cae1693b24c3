/*
 * Shows one calendar day as a header above a vertically scrolling timeline, and fills both from
 * the rows of a data source. Setting a data source registers a loaded callback and refreshes at
 * once. Each refresh clears the timeline and walks every row, keeping those whose date span covers
 * the current day. Timed rows go to the timeline; all-day and absence rows go to the header's
 * list, and absences are also drawn on the timeline. The current day is read from the shared
 * calendar data on every call, and the timeline converts scroll offsets to and from times of day.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Day;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Service.Binary.IBinaryService;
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
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class DayView extends LinearLayout implements IDisplayView
{

	/**
	 * Bounds for the first and last minute of the current day in getCurrentViewDateRange;
	 * YearOffset undoes the 1900-based year of the legacy Date constructor.
	 */
	private static final int DayMinuteBegin = 0;
	private static final int DayMinuteEnd = 59;
	private static final int DayHourBegin = 0;
	private static final int DayHourEnd = 23;
	private static final int YearOffset = 1900;

	private DayHeader _dayHeader;

	private ScrollView _dayScrollView;
	private Day _dayView;

	private IDataSource _dataSource;
	private CalendarData _calendarData;
	private IBinaryService _binaryProvider;
	private CalendarPaints _calendarPaints;

	/**
	 * Passed to the data source so that each finished load triggers a full refresh; kept in a
	 * field so every setDataSource call hands over the same instance.
	 */
	private final IBaseDataSource.OnLoaded _onLoaded = new IBaseDataSource.OnLoaded()
	{
		@Override
		public void loaded() throws Exception
		{
			refresh();
		}
	};

	public DayView(Context context, IBinaryService binaryProvider, CalendarPaints calendarPaints,
			CalendarData calendarData)
	{
		super(context);

		initialize(context, binaryProvider, calendarPaints, calendarData);
	}

	public DayView(Context context, AttributeSet attrs, IBinaryService binaryProvider,
			CalendarPaints calendarPaints, CalendarData calendarData)
	{
		super(context, attrs);

		initialize(context, binaryProvider, calendarPaints, calendarData);
	}

	@Override
	public String getTitleName()
	{
		Context context = getContext();
		GregorianCalendar calendar = _calendarData.getCurrentDate();

		// dzien tygodnia, pelna nazwa
		String dayOfWeek = DateUtils.getDayOfWeekString(calendar.get(GregorianCalendar.DAY_OF_WEEK),
				DateUtils.LENGTH_LONG);

		// zwrot - dzien tygodnia, dd nazwa miesiaca yyyy
		Date calendarTime = calendar.getTime();
		// Gives the locale's long date, which is then prefixed by the full weekday name and a
		// comma.
		String dateString = DateFormat.getLongDateFormat(context).format(calendarTime);
		StringBuilder returnResult = new StringBuilder(dayOfWeek).append(", ").append(dateString);

		return returnResult.toString();
	}

	/**
	 * Shared by both constructors; it stores the collaborators and builds the child views, so
	 * header, timeline and scroll view exist before any refresh or scroll call.
	 */
	private void initialize(Context context, IBinaryService binaryProvider, CalendarPaints calendarPaints,
			CalendarData calendarData)
	{
		_binaryProvider = binaryProvider;
		_calendarPaints = calendarPaints;
		_calendarData = calendarData;

		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);

		_dayHeader = new DayHeader(context, _calendarPaints, _calendarData);
		_dayScrollView = new ScrollView(context);

		_dayScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		_dayView = new Day(context, _calendarPaints, _calendarData);

		// The timeline is the scroll view's only child, so the scroll offset maps directly to a
		// position within the day.
		_dayScrollView.addView(_dayView);

		// Adding in this order makes the header sit above the scrolling timeline in the vertical
		// layout.
		addView(_dayHeader);
		addView(_dayScrollView);
	}

	@SuppressWarnings("deprecation")
	private void scrollToDate(Date date)
	{
		// A null date leaves the scroll position unchanged.
		if (date != null)
		{
			int dateYPosition = _dayView.getScrollYByDate(date);

			_dayScrollView.scrollTo(0, dateYPosition);
		}
	}

	@Override
	public void setOnDaySelected(OnDaySelected onDaySelected)
	{

	}

	@Override
	public void refresh() throws LibraryException
	{
		// Items from the previous refresh are removed first, so rows that no longer match do not
		// stay on the timeline.
		_dayView.removeAllDisplayItems();

		refreshData();
	}

	private void refreshData() throws LibraryException
	{
		// With no data source or no data the filtering is skipped, but the header and timeline are
		// still redrawn below.
		if (_dataSource != null)
		{
			IData data = _dataSource.getItems();

			if (data != null)
			{
				Resources resources = getResources();
				GregorianCalendar calendar = _calendarData.getCurrentDate();

				// Dates are compared as text: keeping only the first ten characters, the
				// yyyy-mm-dd part, lets plain string order match date order.
				String currentDate = SqlDateFormatter.format(calendar.getTime());
				// yyyy-mm-dd wycina czas
				currentDate = currentDate.substring(0, 10);

				DataRowCollection rows = data.getData().getRows();
				List<DataRow> alldayData = new ArrayList<DataRow>();

				// Counts only the timed events sent to the timeline; absences are drawn too but
				// are not counted.
				int dataCount = 0;
				for (DataRow row : rows)
				{
					String startDate = row.getValueAsString("StartDate");
					String endDate = row.getValueAsString("EndDate");
					// yyyy-mm-dd wycina czas
					startDate = startDate.substring(0, 10);
					endDate = endDate.substring(0, 10);

					int isAllDay = row.getValueAsInt("IsAllDayEvent");
					// An absence is recognised by its stereotype id, whatever its all-day flag
					// says.
					boolean isAbsence = row.getValueAsInt("ActivityStereotypeId")
							.equals(CalendarData.AbsenceStereotype);

					// The span must cover the current day: a row from the day before to the day
					// after passes both tests, while one ending the day before fails the second.
					if (startDate.compareTo(currentDate) <= 0 && endDate.compareTo(currentDate) >= 0)
					{
						// Only timed rows that are not absences go to the timeline alone; every
						// other matching row goes to the header's all-day list.
						if (isAllDay != 1 && !isAbsence)
						{
							DayEvent event = new DayEvent(resources, row, _binaryProvider, _calendarPaints);

							_dayView.addDisplayItem(event);

							++dataCount;
						}
						else
						{
							alldayData.add(row);

							// Absences appear both in the header list and on the timeline.
							if (isAbsence)
							{
								DayEvent event = new DayEvent(resources, row, _binaryProvider, _calendarPaints);

								_dayView.addDisplayItem(event);
							}
						}
					}
				}

				_dayHeader.setEventCount(dataCount);
				_dayHeader.setAllDayEvents(alldayData);
			}
		}

		// Both views are invalidated and relaid out so the new item set is measured and drawn
		// again.
		_dayHeader.invalidate();
		_dayHeader.requestLayout();

		_dayView.invalidate();
		_dayView.requestLayout();
	}

	@Override
	public void setDataSource(IDataSource dataSource) throws LibraryException
	{
		// The argument is used right away, so a non-null data source is required; refresh then
		// shows whatever it currently holds.
		_dataSource = dataSource;

		// ustawienie komunikacji z dataSource (odswiezenie po pobraniu danych)
		_dataSource.setOnLoaded(_onLoaded);

		refresh();
	}

	@Override
	public void setOnNewEvent(OnNewEvent onNewEvent)
	{
		_dayView.setOnNewEvent(onNewEvent);
	}

	@Override
	public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent)
	{
		_dayView.setOnSelectedEvent(onSelectedEvent);
	}

	@Override
	public Date getScrolledTime()
	{
		// The scroll offset is turned back into a time of day by the timeline, the inverse of
		// scrollToDate.
		float currentScrollYPosition = _dayScrollView.getScrollY();

		Date date = _dayView.getDateByScrollY(currentScrollYPosition);

		return date;
	}

	@Override
	public void setScrolledTime(Date time)
	{
		scrollToDate(time);
	}

	@Override
	public Date[] getCurrentViewDateRange()
	{
		GregorianCalendar calendar = _calendarData.getCurrentDate();

		// The legacy Date constructor counts years from 1900, so year Y is passed as Y minus 1900;
		// the month is zero-based in both APIs and needs no change.
		int year = calendar.get(GregorianCalendar.YEAR) - YearOffset;
		int monthOfYear = calendar.get(GregorianCalendar.MONTH);
		int dayOfMonth = calendar.get(GregorianCalendar.DAY_OF_MONTH);

		// dzien 00:00
		Date firstDay = new Date(year, monthOfYear, dayOfMonth, DayHourBegin, DayMinuteBegin);
		// dzien 23:59
		Date lastDay = new Date(year, monthOfYear, dayOfMonth, DayHourEnd, DayMinuteEnd);

		// Returns the current day from 00:00 to 23:59 local time, at minute resolution.
		return new Date[] { firstDay, lastDay };
	}

	@Override
	public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent)
	{
		_dayView.setOnCopyMoveEvent(onCopyMoveEvent);
	}

	@Override
	public void clear()
	{
		// Delegates to the timeline to clear its bitmaps; this view's own fields are left as they
		// are.
		_dayView.clearBitmaps();
	}

}
