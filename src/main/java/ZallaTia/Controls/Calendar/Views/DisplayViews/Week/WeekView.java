/*
 * Shows a calendar week as a header strip above a vertically scrolling grid of day columns, filled
 * from a data source. refresh works out the displayed range from the calendar data's first week
 * day and its display-day count, lays out the grid again, updates the header and rebuilds the
 * items. The data source's loaded callback calls refresh again, so reloaded data is redrawn.
 * refreshData picks the rows that overlap the range, sends all-day and absence rows to the header,
 * and adds timed parts to the grid. getTitleName and getCurrentViewDateRange read the bounds set
 * by refresh, so refresh must run first.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Week;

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
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.content.res.Resources;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listener setters, scroll methods and clear all forward to the inner grid or its scroll view.
 */
public class WeekView extends LinearLayout  implements IDisplayView {
    private WeekHeader _weekHeader;
    private Week _weekView;
    private ScrollView _weekScrollView;
    private CalendarPaints _calendarPaints;
    /**
     * Start and end of the displayed range; refresh sets both and refreshData compares rows
     * against them.
     */
    private Date _startDate;
    private Date _endDate;
    private GregorianCalendar _firstDayOfWeekDate;
    private GregorianCalendar _lastDayOfWeekDate;

    private IDataSource _dataSource;
    private IBinaryService _binaryProvider;
    private CalendarData _calendarData;

    /**
     * The deprecated Date(int year, ...) constructor counts years from 1900, so a calendar year Y
     * is passed as Y - YearOffset.
     */
    private static final int YearOffset = 1900;
    /**
     * Hour and minute bounds used to stretch event parts and the view range to the start or end of
     * a day.
     */
    private static final int DayHourBegin = 0;
    private static final int DayMinuteBegin = 0;
    private static final int DayHourEnd = 23;
    private static final int DayMinuteEnd = 59;

    public WeekView(Context context, IBinaryService binaryProvider, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context);
        this.initialize(context, binaryProvider, calendarPaints, calendarData);
    }

    public WeekView(Context context, AttributeSet attributeSet, IBinaryService binaryProvider, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context, attributeSet);
        this.initialize(context, binaryProvider, calendarPaints, calendarData);
    }

    /**
     * The header is added before the scroll view, so the vertical layout puts it on top and only
     * the grid scrolls.
     */
    private void initialize(Context context, IBinaryService binaryProvider, CalendarPaints calendarPaints, CalendarData calendarData) {
        _binaryProvider = binaryProvider;
        _calendarPaints = calendarPaints;
        _calendarData = calendarData;

        setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setOrientation(LinearLayout.VERTICAL);

        _weekHeader = new WeekHeader(context, calendarPaints, _calendarData);

        _weekScrollView = new ScrollView(context);
        _weekScrollView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _weekView = new Week(context, _calendarPaints, _calendarData);
        _weekScrollView.addView(_weekView);

        addView(_weekHeader);
        addView(_weekScrollView);
    }

    @Override
    public void setDataSource(IDataSource dataSource) throws Exception {
        // The loaded callback is registered before the first refresh, so data loaded later still
        // reaches the view.
        _dataSource = dataSource;
        _dataSource.setOnLoaded(_onLoaded);

        refresh();
    }

    @Override
    public void refresh() throws Exception {
        _firstDayOfWeekDate = _calendarData.getFirstWeekDay();
        _startDate = _firstDayOfWeekDate.getTime();

        int dayOfMonth = _firstDayOfWeekDate.get(Calendar.DAY_OF_MONTH);
        int month = _firstDayOfWeekDate.get(Calendar.MONTH);
        int year = _firstDayOfWeekDate.get(Calendar.YEAR);
        int displayDays = _calendarData.getDisplayDaysInWeekCount();

        // Built from year, month and day rather than shared, so it starts at midnight and adding
        // days leaves _firstDayOfWeekDate unchanged.
        _lastDayOfWeekDate = new GregorianCalendar(year, month, dayOfMonth);
        // The range includes both ends, so seven display days add six.
        _lastDayOfWeekDate.add(Calendar.DATE, displayDays - 1);
        _endDate = _lastDayOfWeekDate.getTime();

        _weekView.relayout(true, getLeft(), getTop(), getRight(), getBottom());
        _weekHeader.dateChanged();
        refreshData();
    }

    /**
     * A null date is ignored; otherwise the grid gives the vertical pixel offset for the date and
     * only the y position changes.
     */
    private void scrollToDate(Date date) {
        if (date != null) {
            int yToScroll = _weekView.getScrollYByDate(date);

            _weekScrollView.scrollTo(0, yToScroll);
        }
    }

    @Override
    public String getTitleName() {
        StringBuilder sb = new StringBuilder();

        int day1 = _firstDayOfWeekDate.get(Calendar.DAY_OF_MONTH);
        int month1 = _firstDayOfWeekDate.get(Calendar.MONTH);
        int year1 = _firstDayOfWeekDate.get(Calendar.YEAR);

        int day2 = _lastDayOfWeekDate.get(Calendar.DAY_OF_MONTH);
        int month2 = _lastDayOfWeekDate.get(Calendar.MONTH);
        int year2 = _lastDayOfWeekDate.get(Calendar.YEAR);

        // Month index is zero-based as Calendar.MONTH returns it; LENGTH_MEDIUM asks for the
        // abbreviated month name.
        String month1Str = DateUtils.getMonthString(month1, DateUtils.LENGTH_MEDIUM);

        if (month1 == month2) {
            sb.append(day1);
            sb.append('-');
            sb.append(day2);
            sb.append(' ');
            sb.append(month1Str);
            sb.append(' ');
            sb.append(year1);
        }
        else {
            String month2Str = DateUtils.getMonthString(month2, DateUtils.LENGTH_MEDIUM);

            if (year1 == year2) {
                sb.append(day1);
                sb.append(' ');
                sb.append(month1Str);
                sb.append('-');
                sb.append(day2);
                sb.append(' ');
                sb.append(month2Str);
                sb.append(' ');
                sb.append(year1);
            }
            else {
                sb.append(day1);
                sb.append(' ');
                sb.append(month1Str);
                sb.append(' ');
                sb.append(year1);
                sb.append('-');
                sb.append(day2);
                sb.append(' ');
                sb.append(month2Str);
                sb.append(' ');
                sb.append(year2);
            }
        }

        return sb.toString();
    }

    /**
     * Clears the grid first so items from an earlier range never remain. When there is no data
     * source or no data, the grid stays empty and the header keeps its previous counters and
     * all-day list.
     */
    private void refreshData() throws Exception {
        _weekView.removeAllDisplayItems();

        if (_dataSource != null) {
            IData data = _dataSource.getItems();
            if (data != null) {
                Resources res = getResources();
                String itemStartDateStr;
                String itemEndDateStr;
                Date itemStartDate;
                Date itemEndDate;
                // Only the first ten characters of each formatted date are kept, and every range
                // test below compares them as strings with the same prefixes of the row's
                // StartDate and EndDate.
                String startStr = SqlDateFormatter.format(_startDate).substring(0, 10);
                String endStr = SqlDateFormatter.format(_endDate).substring(0, 10);

                boolean isBetweenWeek;

                boolean itemEndsInCurrentWeek;
                boolean startIsInCurrentWeek;
                boolean itemContainsWeek;

                int isAllDayEvent;
                WeekDayEvent eventItem;

                List<DataRow> allDayEvents = new ArrayList<>();
                // Maps a start-date prefix to the number of visit events starting on that day; the
                // header gets it after the loop.
                Map<String, Integer> dayEventCounter = new HashMap<>();

                int visitTaskTypeId = _calendarData.getVisitTaskTypeId();
                int visitEntityTaskTypeId = _calendarData.getVisitEntityTaskTypeId();
                boolean isVisitEvent;
                boolean isAbsenceEvent;
                String eventId;
                int eventCounter;
                int entityTypeId;
                int taskTypeId;

                Calendar calendar;
                Calendar calendarEnd;

                // Filter out the data to display
                for (DataRow row : data.getData().getRows()) {
                    itemStartDateStr = row.getValueAsString("StartDate").substring(0, 10);
                    itemEndDateStr = row.getValueAsString("EndDate").substring(0, 10);
                    isAllDayEvent = row.getValueAsInt("IsAllDayEvent");
                    isAbsenceEvent = row.getValueAsInt("ActivityStereotypeId").equals(CalendarData.AbsenceStereotype);

                    // Overlap test for a range 10th–16th: an item 8th–11th holds the range start,
                    // an item 12th–20th holds the range end, and an item 11th–13th lies inside; an
                    // item 1st–5th matches none and is skipped.
                    startIsInCurrentWeek = startStr.compareTo(itemStartDateStr) >= 0 && startStr.compareTo(itemEndDateStr) <= 0;
                    itemEndsInCurrentWeek = endStr.compareTo(itemStartDateStr) >= 0 && endStr.compareTo(itemEndDateStr) <= 0;
                    itemContainsWeek = startStr.compareTo(itemStartDateStr) <= 0 && endStr.compareTo(itemEndDateStr) >= 0;

                    isBetweenWeek = (startIsInCurrentWeek || itemEndsInCurrentWeek || itemContainsWeek);

                    if (isBetweenWeek) {
                        // All-day and absence rows go to the header list; absence rows are also
                        // drawn in the grid, once for each day.
                        if (isAllDayEvent == 1 || isAbsenceEvent) {
                            allDayEvents.add(row);

                            if (isAbsenceEvent) {
                                calendar = new GregorianCalendar();
                                calendarEnd = new GregorianCalendar();

                                calendar.setTime(SqlDateFormatter.parse(itemStartDateStr));
                                calendarEnd.setTime(SqlDateFormatter.parse(itemEndDateStr));

                                // Inclusive loop over the whole absence span: an absence from the
                                // 14th to the 17th adds four items. Days outside the displayed
                                // range are added too.
                                while (!calendar.after(calendarEnd)) {
                                    // add all absence days to week
                                    eventItem = new WeekDayEvent(res, row, _binaryProvider, _calendarPaints);
                                    itemStartDate = calendar.getTime();
                                    eventItem.setBeginDate(itemStartDate);
                                    // getTime returns a new Date each call, so setting the end
                                    // hour here leaves the begin date unchanged.
                                    itemEndDate = calendar.getTime();
                                    itemEndDate.setHours(DayHourEnd);
                                    itemEndDate.setMinutes(DayMinuteEnd);
                                    eventItem.setEndDate(itemEndDate);
                                    _weekView.addDisplayItem(eventItem);

                                    calendar.add(Calendar.DATE, 1);
                                }
                            }
                        }
                        else {
                            // normal event
                            taskTypeId = row.getValueAsInt("TypeId");
                            entityTypeId = row.getValueAsInt("EntityTypeId");
                            // A visit needs both the task type and the entity type to match the
                            // calendar data's visit ids.
                            isVisitEvent = taskTypeId == visitTaskTypeId && entityTypeId == visitEntityTaskTypeId;

                            // Fill the EventsCount with date: EventsCount
                            if (isVisitEvent) {
                                // The first visit on a day stores 1 and each further one adds 1,
                                // so three visits starting on the same day give 3.
                                eventId = itemStartDateStr;
                                eventCounter = 1;

                                if (dayEventCounter.containsKey(eventId)) {
                                    eventCounter += dayEventCounter.get(eventId);
                                }

                                dayEventCounter.put(eventId, eventCounter);
                            }

                            // A row starting and ending on the same day is added once, with the
                            // times it was built with.
                            if (itemStartDateStr.equals(itemEndDateStr)) {
                                eventItem = new WeekDayEvent(res, row, _binaryProvider, _calendarPaints);
                                _weekView.addDisplayItem(eventItem);
                            }
                            else {
                                // multi-day event: add the first and the last day part separately
                                boolean startIsBetween = startStr.compareTo(itemStartDateStr) <= 0;
                                boolean endIsBetween = endStr.compareTo(itemEndDateStr) >= 0;

                                if (startIsBetween) {
                                    eventItem = new WeekDayEvent(res, row, _binaryProvider, _calendarPaints);
                                    // First-day part: its begin is kept and its end becomes
                                    // 23:59:59 of the start day. For an event from the 12th 14:00
                                    // to the 14th 09:00 this gives 12th 14:00–23:59:59.
                                    itemEndDate = SqlDateFormatter.parse(itemStartDateStr);
                                    itemEndDate.setHours(DayHourEnd);
                                    itemEndDate.setMinutes(DayMinuteEnd);
                                    itemEndDate.setSeconds(DayMinuteEnd);
                                    eventItem.setEndDate(itemEndDate);
                                    _weekView.addDisplayItem(eventItem);
                                }


                                if (endIsBetween) {
                                    eventItem = new WeekDayEvent(res, row, _binaryProvider, _calendarPaints);
                                    // Last-day part: its begin becomes 00:00:00 of the end day and
                                    // its end is kept, giving 14th 00:00–09:00 in the same
                                    // example.
                                    itemStartDate = SqlDateFormatter.parse(itemEndDateStr);
                                    itemStartDate.setHours(DayHourBegin);
                                    itemStartDate.setMinutes(DayMinuteBegin);
                                    itemStartDate.setSeconds(DayMinuteBegin);
                                    eventItem.setBeginDate(itemStartDate);
                                    _weekView.addDisplayItem(eventItem);
                                }
                            }
                        }
                    }
                }

                _weekHeader.setDayEventCounter(dayEventCounter);
                _weekHeader.setAllDayEvents(allDayEvents);
            }
        }

        // Runs even without data, so a cleared grid and header are redrawn and measured again.
        _weekHeader.invalidate();
        _weekHeader.requestLayout();
        _weekView.invalidate();
        _weekView.requestLayout();
    }

    /**
     * Reruns the full refresh, so the range is worked out again from the calendar data as well as
     * the rows.
     */
    private IBaseDataSource.OnLoaded _onLoaded = new IBaseDataSource.OnLoaded() {
        @Override
        public void loaded() throws Exception {
            refresh();
        }
    };

    @Override
    public void setOnDaySelected(OnDaySelected daySelected) {
        _weekView.setOnDaySelected(daySelected);
    }

    @Override
    public void setOnNewEvent(OnNewEvent newEvent) {
        _weekView.setOnNewEvent(newEvent);
    }

    @Override
    public void setOnSelectedEvent(OnSelectedEvent selectedEvent) {
        _weekView.setOnSelectedEvent(selectedEvent);
    }

    @Override
    public Date getScrolledTime() {
        float scrollY = _weekScrollView.getScrollY();

        return _weekView.getDateByScrollY(scrollY);
    }

    @Override
    public void setScrolledTime(Date date) {
        scrollToDate(date);
    }

    @Override
    public Date[] getCurrentViewDateRange() {
        int day1 = _firstDayOfWeekDate.get(Calendar.DAY_OF_MONTH);
        int month1 = _firstDayOfWeekDate.get(Calendar.MONTH);
        int year1 = _firstDayOfWeekDate.get(Calendar.YEAR) - YearOffset;

        int day2 = _lastDayOfWeekDate.get(Calendar.DAY_OF_MONTH);
        int month2 = _lastDayOfWeekDate.get(Calendar.MONTH);
        int year2 = _lastDayOfWeekDate.get(Calendar.YEAR) - YearOffset;

         return new Date[] {new Date(year1, month1, day1, DayHourBegin, DayMinuteBegin), new Date(year2, month2, day2, DayHourEnd, DayMinuteEnd)};
    }

    /**
     * Set the copy/move event listener.
     *
     * @param copyMoveEvent the copy/move event listener.
     */
    @Override
    public void setOnCopyMoveEvent(OnCopyMoveEvent copyMoveEvent) {
        _weekView.setOnCopyMoveEvent(copyMoveEvent);
    }

    @Override
    public void clear() {
        _weekView.clearBitmaps();
    }
}
