/*
 * Renders one day as a vertical timeline of hour rows, from the calendar data's begin hour to its
 * end hour, places event items on it, and turns taps into a selected row and a date rounded to the
 * quarter hour. Items added through addDisplayItem also go to a SingleDayEvent. Its process call
 * in relayout sizes them inside the area to the right of the hour bar, and the base class then
 * draws them. Each hour's time line sits half an hour-height below the top of its row, and the
 * tap, scroll and layout maths all use that same offset. A runnable that posts itself again
 * refreshes the now-line time every minute while the view is attached and visible.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Day;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.CalendarMeasure;
import ZallaTia.Controls.Calendar.Drawer.NowLineDrawer;
import ZallaTia.Controls.Calendar.Items.DisplayItem;
import ZallaTia.Controls.Calendar.Items.EventItem;
import ZallaTia.Controls.Calendar.Items.SingleDayEvent;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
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
import android.view.View;
import android.view.ViewGroup;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;

class Day extends BaseView {
    /**
     * All vertical geometry comes from this scaled hour height: half of it is the offset of each
     * hour's time line, and a quarter of it is the smallest event height passed to the layout.
     */
    private static final float HourHeight = DisplayMeasure.getInstance().scalePixelLength(86.0f);
    private static final float HalfHourHeight = HourHeight / 2;
    private static final float MinEventHeight = HourHeight / 4;
    private static final float HourBarWidth = DisplayMeasure.getInstance().scalePixelLength(20.0f);
    private static final float EventPadding = DisplayMeasure.getInstance().scalePixelLength(10.0f);

    private CalendarPaints _calendarPaints;
    private CalendarData _calendarData;

    private int _beginHour;
    private int _endHour;
    private int _hoursCount;
    /**
     * Hour and minute shown by the now line, written only by the refresh runnable.
     */
    private int _nowHour;
    private int _nowMinutes;

    private SingleDayEvent _singleDayEvent;

    private OnNewEvent       _onNewEvent;
    private OnSelectedEvent  _onSelectedEvent;
    private OnCopyMoveEvent  _onCopyMoveEvent;

    public Day(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context);

        initialize(context, calendarPaints, calendarData);
    }

    public Day(Context context, AttributeSet attrs, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context, attrs);

        initialize(context, calendarPaints, calendarData);
    }

    /**
     * Tapped times are rounded down to this many minutes. The timer period is in minutes, so
     * TimerIntervalMs works out to 60000.
     */
    private final static int RoundTimeInterval = 15;
    private final static int TimerInterval = 1;
    private final static long TimerIntervalMs = TimerInterval*60*1000;
    private final Handler _handler = new Handler();
    /**
     * Each run reads the clock, stores the hour and minute, repaints and schedules itself one
     * interval later, so every call to run starts or continues a chain that only removeCallbacks
     * stops.
     */
    private final Runnable _runnable = new Runnable() {
        @Override
        public void run() {
            GregorianCalendar currentDate = new GregorianCalendar();

            _nowHour = currentDate.get(Calendar.HOUR_OF_DAY);
            int minute = currentDate.get(Calendar.MINUTE);

            // With a one-minute interval the remainder is always zero, so the stored minute equals
            // the clock minute, e.g. 37 stays 37.
            _nowMinutes = (minute - (minute % TimerInterval));
            invalidate();

            _handler.postDelayed(this, TimerIntervalMs);
        }
    };

    private void calculateViewHeight()
    {
        // Height covers whole rows only: hour count times hour height.
        setViewHeight(Float.valueOf(HourHeight * _hoursCount).intValue());
    }

    @Override
    protected void clicked(float x, float y, boolean isAddPoint) throws Exception {
        // Items are scanned in iteration order and the first one containing the point wins. Every
        // display item is cast to EventItem, so only EventItem instances may be added to this
        // view.
        EventItem tappedEvent = null;
        DataRow eventRow = null;

        Iterator<DisplayItem> itemIterator = getDisplayItemIterator();
        while (itemIterator.hasNext() && tappedEvent == null)
        {
            EventItem event = (EventItem)itemIterator.next();
            if (event.hasPoint(x, y)) {
                tappedEvent = event;
                eventRow = event.getEventRow();
            }
        }

        // This runs even when nothing was hit, so a tap on empty space stores a null row.
        _calendarData.setSelectedRow(eventRow);

        Date selectedDate = findDateOfDay(x, y);

        _calendarData.setSelectedDate(selectedDate);
        // An add-point tap requests a new event whether or not an event was hit. An ordinary tap
        // acts only on a hit, and the selection listener takes precedence over the copy-move
        // listener.
        if (isAddPoint)
        {
            if (selectedDate!= null && _onNewEvent != null)
                _onNewEvent.createEvent();
        }
        else if(tappedEvent != null) {
            _calendarData.setScrolledDate(selectedDate);

            if (_onSelectedEvent != null)
                _onSelectedEvent.selectedEvent();
            else if (_onCopyMoveEvent != null)
                _onCopyMoveEvent.copyMoveEvent();
        }
    }


    private void drawBackground(Canvas canvas)
    {
        float viewWidth = getWidth();

        Paint backgroundPaint = getBackgroundPaint();
        Paint halfHourLine = _calendarPaints.getHalfHourLinePaint();
        Paint hourLine = _calendarPaints.getHourLinePaint();

        int lineCount;
        float position = 0;
        canvas.drawPaint(backgroundPaint);

        // Lines at every whole row boundary, one more than the hour count so the bottom edge is
        // closed, spanning the full width with the half-hour paint.
        lineCount = _hoursCount + 1;
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(0, position, viewWidth, position, halfHourLine);
            position += HourHeight;
        }

        // Lines offset by half a row, one per hour, starting after the hour bar. These are the
        // hour time lines that the labels and the event area line up with.
        lineCount = _hoursCount;
        position = HalfHourHeight;
        for (int i = 0; i < lineCount; i++) {
            canvas.drawLine(HourBarWidth, position, viewWidth, position, hourLine);
            position += HourHeight;
        }
    }

    private Paint getBackgroundPaint() {
        Paint result;
        // The whole day gets the absence paint as soon as any added item makes the SingleDayEvent
        // report an absence.
        if (_singleDayEvent.hasAbsence()) {
            result = _calendarPaints.getAbsencePaint();
        } else
            result = _calendarPaints.getBackgroundPaint();
        return result;
    }

    private void drawHourBar(Canvas canvas)
    {
        Paint hourTextPaint = _calendarPaints.getHourTextPaint();
        float top = hourTextPaint.getTextSize();
        // Each label baseline is half a row plus half the text size below the row top, which
        // centres the number roughly on that row's hour time line.
        float y = HourHeight / 2 + top / 2;
        int hour = _beginHour;
        float x = HourBarWidth / 2;

        for (int i = 0; i < _hoursCount; i++) {
            canvas.drawText(Integer.toString(hour++), x, y, hourTextPaint);
            y += HourHeight;
        }
    }

    @Override
    protected void drawBitmap(Canvas canvas)
    {
        float viewWidth = getWidth();

        // The order sets the layering: grid first, then event items, then the now line over them,
        // and the hour labels last.
        drawBackground(canvas);
        super.onItemsDraw(canvas);
        drawNowTime(canvas, viewWidth);
        drawHourBar(canvas);
    }

    private void drawNowTime(Canvas canvas, float viewWidth)
    {
        NowLineDrawer.drawNowLine(canvas, _calendarPaints, _nowHour, _nowMinutes, _beginHour, HourBarWidth, viewWidth, HourHeight);
    }

    private Date findDateOfDay(float x, float y)
    {
        // Adds the scroll offset to get content coordinates and removes the half-row offset, so
        // the first hour's time line maps to minute zero.
        float currentY = getScrollY()+y - HalfHourHeight;
        int minutes = CalendarMeasure.calculateMinutes(currentY, HourHeight);
        // Rounds down to the quarter hour, e.g. 637 becomes 630.
        minutes -= minutes % RoundTimeInterval;
        GregorianCalendar calendar = _calendarData.getCurrentDateCopy();
        calendar.set(Calendar.HOUR_OF_DAY, _beginHour);
        // Minutes past the first shown hour are written into MINUTE; the lenient calendar rolls them
        // over into hours, e.g. 630 from hour 0 gives 10:30.
        calendar.set(Calendar.MINUTE, minutes);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    private void initialize(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
        _calendarPaints = calendarPaints;
        _calendarData = calendarData;
        _singleDayEvent = new SingleDayEvent(_calendarData);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
        // This first run starts the minute refresh chain. It only sets the now fields, so it can
        // come before the hour range is read.
        _runnable.run();

        _beginHour = _calendarData.getDayHourBegin();
        _endHour = _calendarData.getDayHourEnd();
        // Both ends are inclusive: begin 7 and end 18 give 12 rows.
        _hoursCount = _endHour - _beginHour +1;

        calculateViewHeight();
    }

    @Override
    public void addDisplayItem(DisplayItem displayItem) throws LibraryException
    {
        // Each item is kept both by the base view, for drawing and hit tests, and by the
        // SingleDayEvent, for layout. removeAllDisplayItems clears both.
        super.addDisplayItem(displayItem);
        _singleDayEvent.add(displayItem);
    }

    @Override
    protected void relayout(boolean changed, int left, int top, int right, int bottom)
    {
        int width = right - left;
        int height = bottom - top;
        // Layout is skipped while the view has no size.
        if (width <= 0 || height <= 0)
            return;

        // The event area starts after the hour bar plus padding and half a row down, on the first
        // hour time line, and ends one padding short of the right edge.
        float eventsLeft = left + HourBarWidth + EventPadding;
        float eventsTop = top + HalfHourHeight;
        float eventsRight = right - EventPadding;

        _singleDayEvent.process(eventsLeft, eventsTop, eventsRight, bottom, HalfHourHeight, HourHeight, MinEventHeight);
        drawItems(width, height);
    }


    @Override
    public void removeAllDisplayItems() {
        _singleDayEvent.clear();

        super.removeAllDisplayItems();
    }


    public void findNextRootEvent(DisplayItem displayItem)
    {
        // Marks as root the first other item, in iteration order, whose top is at or below the
        // given item's bottom, then stops. If no item qualifies, nothing changes.
        float beginY = displayItem.getEndY();
        float position;
        Iterator<DisplayItem> itemIterator = getDisplayItemIterator();
        boolean controlItem = false;
        while(itemIterator.hasNext() && !controlItem)
        {
            DisplayItem item = itemIterator.next();
            position = item.getBeginY();

            if (!displayItem.equals(item) && position >= beginY)
            {
                item.setRoot(true);
                controlItem = true;
            }
        }
    }

    public void setOnNewEvent(OnNewEvent onNewEvent) {
        _onNewEvent = onNewEvent;
    }

    public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent) {
        _onSelectedEvent = onSelectedEvent;
    }

    public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent)
    {
        _onCopyMoveEvent = onCopyMoveEvent;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Pending callbacks are removed before running so that reattaching leaves a single refresh
        // chain.
        _handler.removeCallbacks(_runnable);
        _runnable.run();
    }

    @Override
    protected void onDetachedFromWindow() {
        _handler.removeCallbacks(_runnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        // Przy zmianie widocznosci sterujemy kiedy ma sie wykonywac cykliczne odswiezanie
        if (visibility == VISIBLE) {
            // Becoming visible refreshes the now time at once and schedules the next refresh. Any
            // other visibility cancels the pending one.
            _runnable.run();
        } else {
            _handler.removeCallbacks(_runnable);
        }
    }

    // Wyznaczanie pozycji w pionie dla podanej godziny, przesunietej o 30 minut wczesniej
    public int getScrollYByDate(Date date) {
        // Example: begin hour 7 and 9:15 give 2*60 + (15 - 30) = 105 minutes, which
        // CalendarMeasure turns into a height.
        return Float.valueOf(CalendarMeasure.calculateMinutesHeight(((date.getHours() - _beginHour)*60 +(date.getMinutes()-30)), HourHeight)).intValue();
    }
    // Wyznaczenie daty na podstawie pozycji
    @Override
    public Date getDateByScrollY(float scrollPosition) {
        // Adds back the 30 minutes that getScrollYByDate subtracts, and the calendar rolls minute
        // overflow into hours. Seconds and milliseconds are not reset, so they come from the
        // current date copy.
        int min = CalendarMeasure.calculateMinutes(scrollPosition, HourHeight);
        GregorianCalendar calendar = _calendarData.getCurrentDateCopy();
        calendar.set(Calendar.HOUR_OF_DAY, _beginHour);
        calendar.set(Calendar.MINUTE, min + 30);
        return calendar.getTime();
    }

}
