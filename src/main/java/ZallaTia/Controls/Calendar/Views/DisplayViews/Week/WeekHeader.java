/*
 * Draws the header above the week grid: a row of day names with day-of-month numbers, a summary
 * bar with an event-count bubble per day, and bands of all-day events spanning the days they
 * cover. Today's column, when it is displayed, is highlighted in both the name row and the summary
 * bar; its index is found by setupToday, which dateChanged reruns. setAllDayEvents keeps a capped
 * set of events sized to the displayed days and grows the view's height. onLayout then computes
 * the day width and gives each kept event a row and a pixel rectangle, which the draw methods use.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Week;

import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Drawer.EventDrawer;
import ZallaTia.Controls.Calendar.Drawer.GradientDrawer;
import ZallaTia.Controls.Calendar.Items.AllDayEvent;
import ZallaTia.Controls.Calendar.Items.AllDayEventComparator;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.IHeaderView;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class WeekHeader extends View implements IHeaderView
{
	/**
	 * Caps the events kept for one start day, counted over the kept events that cover that day.
	 */
	private static final int MaxDisplayAllDayEvents		= 3;
	private static final float TextPadding 				= DisplayMeasure.getInstance().scalePixelLength(3);
	/**
	 * Height of the day-name row; the summary bar and each all-day row add StaticBarHeight below
	 * it.
	 */
	private static final int Height 					= DisplayMeasure.getInstance().getTitleHeight();
	/**
	 * Left offset before the first day column; every column's x position starts after it.
	 */
	private static final float HourBarWidth 			= DisplayMeasure.getInstance().scalePixelLength(20.0F);
	private static final float StaticBarHeight 			= DisplayMeasure.getInstance().scalePixelLength(20.0F);
	private static final float BoublePadding 			= DisplayMeasure.getInstance().scalePixelLength(2.0F);

	private CalendarPaints _calendarPaints;
	private List<AllDayEvent> _allDayEvents			= new ArrayList<AllDayEvent>();
	private CalendarData _calendarData;
	/**
	 * Keyed by the first ten characters of SqlDateFormatter output, the same key drawSummaryBar
	 * builds for each day.
	 */
	private Map<String, Integer> _dayEventCounterMap	= new HashMap<String, Integer>();
	private float _dayWidth;
	/**
	 * Index of today's column within the displayed days, or null when today is not displayed.
	 */
	private Integer _today		= null;

	public WeekHeader(Context context, CalendarPaints paints, CalendarData calendarData)
	{
		super(context);
		
		initialize(context, paints, calendarData);
	}
	
	public WeekHeader(Context context, AttributeSet attrs, int defStyle, CalendarPaints paints, CalendarData calendarData)
	{
		super(context, attrs, defStyle);
		
		initialize(context, paints, calendarData);
	}
	
	public WeekHeader(Context context, AttributeSet attrs, CalendarPaints paints, CalendarData calendarData)
	{
	    super(context, attrs);
	    
	    initialize(context, paints, calendarData);
	}
	
	private void initialize(Context context, CalendarPaints paints, CalendarData calendarData)
	{
		_calendarPaints = paints;
		_calendarData = calendarData;
		
		setWillNotDraw(false);
		// The starting height fits the name row and the summary bar; setupAllDayEvents sets a
		// taller height once events are known.
		float height = (float) Height + StaticBarHeight + 1;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)height));
		
		// Today's index must be known before the first draw.
		dateChanged();
	}
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		drawBackground(canvas);
		drawWeekDays(canvas);
		drawSummaryBar(canvas);
		drawAllDayEvents(canvas);
		drawBottomLine(canvas);
	}
	
	private void drawBottomLine(Canvas canvas)
	{
		Paint paint = _calendarPaints.getLinePaint();
		
		canvas.drawLine(0, getBottom(), getRight(), getBottom(), paint);
	}
	
	private void drawWeekDays(Canvas canvas)
	{
		// day is a weekday number that wraps from max back to 1, and calendar tracks the matching
		// date. With max 7, day 7 becomes (7 % 7) + 1 = 1.
		int day = _calendarData.getFirstDayOfWeek();
		GregorianCalendar calendar = _calendarData.getFirstWeekDay();
		
		int daysInWeek = _calendarData.getDisplayDaysInWeekCount();
		int max = _calendarData.getDaysInWeek();
		
		float x = HourBarWidth;
		float nextX = 0;
		float endY = Height + 0;
		
		for (int i = 0; i < daysInWeek; i++)
		{
			String name = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORTEST);
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			
			Paint textPaint;
			nextX = x + _dayWidth;
			
			if(_today != null && _today.intValue() == i)
			{
				textPaint = _calendarPaints.getTodayTextNamePaint();

				Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
				int color1 = _calendarPaints.getTodayGradientBeginColor();
				int color2 = _calendarPaints.getTodayGradientEndColor();
				// The vertical gradient runs from 0 to Height and fills today's name cell.
				linePaint.setShader(GradientDrawer.createLinearGradient(0, Height, color1, color2));
				
				canvas.drawRect(x, 0, nextX, endY, linePaint);
			}
			else
				textPaint = _calendarPaints.getDayTextNamePaint();
			
			float textSize = textPaint.getTextSize();
			// Placing the baseline at half the row plus half the text size roughly centres the
			// text; Height / 2 uses integer division.
			float y = Height / 2 + textSize / 2;
			// x is TextPadding before the column's right edge; where the text sits around it
			// depends on the paint's alignment.
			canvas.drawText(name + date, nextX - TextPadding, y +0, textPaint);

			day = (day % max) + 1;
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			x = nextX;
		}
	}
	
	public void drawBackground(Canvas canvas)
	{
		Paint paint = _calendarPaints.getDayNameBackgroundPaint();
		canvas.drawPaint(paint);
	}
	
	private void drawAllDayEvents(Canvas canvas)
	{
		Paint paint = _calendarPaints.getAllDayEventBackgroundPaint();
		
		// The band is one StaticBarHeight per kept event, starting just below the summary bar.
		int maxRow = _allDayEvents.size();
		
		float backgroundEndY = Height + StaticBarHeight;
		
		canvas.drawRect(0, backgroundEndY, getRight(), backgroundEndY + StaticBarHeight * maxRow, paint);
		
		for (AllDayEvent event : _allDayEvents)
		{
			// Each event draws at the coordinates onLayout gave it, so layout must run before
			// this.
			event.draw(canvas);
		}
	}
	
	private void drawSummaryBar(Canvas canvas)
	{
		Paint backgroundPaint = _calendarPaints.getBackgroundPaint();

		canvas.drawRect(0, Height, getRight(), Height + StaticBarHeight, backgroundPaint);
		
		int daysInWeek = _calendarData.getDisplayDaysInWeekCount();
		GregorianCalendar calendar = _calendarData.getFirstWeekDay();

		for(int i = 0; i < daysInWeek; i++)
		{	
			// Builds the same ten-character key used by the counter map.
			String date = SqlDateFormatter.format(calendar.getTime());
			date = date.substring(0, 10);

			Integer counter = _dayEventCounterMap.get(date);

			float dayBegin = HourBarWidth + (i * _dayWidth);
			float dayEnd = dayBegin + _dayWidth;
			float y1 = Height;
			float y2 = y1 + StaticBarHeight;
			
			// Today's cell gets the today background and a vertical line at each edge.
			if(_today != null && _today.intValue() == i)
			{
				Paint paint = _calendarPaints.getHourLinePaint();

				canvas.drawRect(dayBegin, y1, dayEnd, y2, _calendarPaints.getTodayBackgroundPaint());
				canvas.drawLine(dayBegin, y1, dayBegin, y2, paint);
				canvas.drawLine(dayEnd, y1, dayEnd, y2, paint);
			}

			// A bubble is drawn only for a positive count; a missing key or zero leaves the cell
			// empty.
			if (counter != null && counter.intValue() > 0)
			{
				y1 += BoublePadding;
				
				EventDrawer.drawBoubleVisitEvent(canvas, _calendarPaints, counter, dayBegin, dayEnd, y1);
			}
			
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	private void setupToday()
	{
		_today = null;
		GregorianCalendar calendar = _calendarData.getFirstWeekDay();
		int daysInWeek = _calendarData.getDisplayDaysInWeekCount();
		// The loop stops at the first match, leaving _today null if no displayed day is today.
		for(int i = 0; i < daysInWeek && _today == null; i++)
		{
			GregorianCalendar today = _calendarData.getTodayDate();
			
			int todayDate = today.get(Calendar.DAY_OF_MONTH);
			int todayMonth = today.get(Calendar.MONTH);
			int todayYear = today.get(Calendar.YEAR);
			
			int date = calendar.get(Calendar.DAY_OF_MONTH);
			int month = calendar.get(Calendar.MONTH);
			int year = calendar.get(Calendar.YEAR);
			
			boolean isSameDate = date == todayDate && month == todayMonth && year == todayYear;
			if(isSameDate)
			{
				int max = _calendarData.getDaysInWeek();
				// The index comes from the weekday distance, not from i. With max 7, a first day
				// of 2 and today's weekday 4 gives (7 - (2 - 4)) % 7 = 9 % 7 = 2. The value inside
				// the brackets stays between 1 and 13, so the result is never negative.
				_today = (max - (_calendarData.getFirstDayOfWeek() - calendar.get(Calendar.DAY_OF_WEEK))) % max;
			}

			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
	}
	
	@Override
	public void dateChanged()
	{
		setupToday();
		invalidate();
	}
	
	/**
	 * Each row needs StartDate and EndDate strings of at least ten characters, otherwise substring
	 * throws. Parse failures are passed on to the caller.
	 */
	private void setupAllDayEvents(List<DataRow> rows) throws Exception
	{
		Resources res = getResources();
		
		int rowCount = rows.size();
		List<AllDayEvent> events = new ArrayList<AllDayEvent>(rowCount);
		// Counts, for each of seven columns, the kept events that cover that day.
		int[] eventCount = new int[7];
		for (int i = 0; i < rowCount; i++)
		{
			DataRow dataRow = rows.get(i);
			
			String fromDate = dataRow.getValueAsString("StartDate");
			fromDate = fromDate.substring(0, 10);
			
			String toDate = dataRow.getValueAsString("EndDate");
			toDate = toDate.substring(0, 10);
			
			// Only the first ten characters are parsed, so the time part of each value is dropped.
			Date from = SqlDateFormatter.parse(fromDate);
			Date to = SqlDateFormatter.parse(toDate);

			GregorianCalendar calendar = _calendarData.getFirstWeekDay();
			int displayDaysInWeekCount = _calendarData.getDisplayDaysInWeekCount();
			
			Integer begin = null, end = null;
			// begin and end become the first and last displayed column inside [from, to]. For a
			// Tuesday-to-Thursday event in a week starting Monday, begin is 1 and end is 3. Events
			// with no displayed day keep begin null and are skipped.
			for(int j = 0; j < displayDaysInWeekCount; j++)
			{	
				Date day = calendar.getTime();
				boolean isInRange = !from.after(day) && !to.before(day);
				if(isInRange)
				{
					if(begin == null)
						begin = j;
					
					end = j;
				}
				
				calendar.add(Calendar.DAY_OF_MONTH, 1);
			}
			
			if (begin != null)
			{
				String header = dataRow.getValueAsString("Header");
				
				events.add(new AllDayEvent(res, _calendarPaints, header, begin, end));
			}
		}
		
		// Sorting comes before the cap, so this order decides which events survive it.
		Collections.sort(events, new AllDayEventComparator());
		
		_allDayEvents.clear();
		for (AllDayEvent event : events)
		{
			int begin = event.getBegin();
			int end = event.getEnd();
			
			// Only the start column is checked. With three kept events covering Wednesday, a
			// fourth event starting Wednesday is dropped, but one starting Tuesday that runs into
			// Wednesday is still kept.
			if (eventCount[begin] < MaxDisplayAllDayEvents)
			{
				_allDayEvents.add(event);
				
				//count the event on each day it covers
				int eventLength = end - begin + 1;
				for(int j = 0; j < eventLength; j++)
					eventCount[begin + j]++;
			}
		}
		
		// maxRow is the busiest day's count plus one, and at least 1. With two events on the
		// busiest day it is 3, so the height fits the summary bar and two event rows.
		int maxRow = 1;
		for(int i = 0; i < 7; i++)
			maxRow = Math.max(maxRow, eventCount[i] + 1); //+1 reserved for day title
		
		float height = (float) Height + StaticBarHeight * maxRow + 1;
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int)height));
	}
	
	public void setDayEventCounter(Map<String, Integer> dayEventCounterMap)
	{
		// The entries are copied, so later changes to the caller's map do not show here.
		_dayEventCounterMap.clear();
		_dayEventCounterMap.putAll(dayEventCounterMap);
	}
	
	public void setAllDayEvents(List<DataRow> dataRows) throws Exception
	{
		setupAllDayEvents(dataRows);
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{	
		int displayDaysInWeekCount = _calendarData.getDisplayDaysInWeekCount();
		float showAreaSize = getWidth() - HourBarWidth;
		// The width left after HourBarWidth is shared equally among the displayed days.
		_dayWidth = showAreaSize / displayDaysInWeekCount;

		// Events are placed by their first day, each in the lowest row free on every day it
		// covers, so none overlap and no more rows are used than events on the busiest day.
		List<AllDayEvent> events = new ArrayList<AllDayEvent>(_allDayEvents);
		Collections.sort(events, new Comparator<AllDayEvent>() {
			@Override
			public int compare(AllDayEvent event1, AllDayEvent event2) {
				return event1.getBegin() - event2.getBegin();
			}
		});
		// No event needs more rows than there are events, so the grid is sized by the event count
		// and by seven day columns.
		boolean[][] usedRows = new boolean[events.size()][7];
		
		float starOffset = Height + StaticBarHeight;
		for (AllDayEvent event : events)
		{
			int begin = event.getBegin();
			int end = event.getEnd();
			int length = end - begin + 1;
			
			int row = 0;
			// This scans the event's days in the current row. On a clash it moves to the next row
			// and restarts: j is set to begin - 1 so the loop increment lands on begin. For
			// example, with A on days 0 to 2 in row 0, B on day 1 clashes and takes row 1.
			for(int j = begin; j <= end; j++)
			{
				if(usedRows[row][j])
				{
					row++;
					j = begin - 1;
				}
			}
			for(int j = begin; j <= end; j++)
				usedRows[row][j] = true;
			
			float x1 = HourBarWidth + begin * _dayWidth;
			float x2 = x1 + length * _dayWidth;
			float y1 = starOffset + row * StaticBarHeight;
			float y2 = y1 + StaticBarHeight;
			
			// The rectangle spans the covered columns in the chosen row and is inset by
			// BoublePadding at top and bottom.
			event.setCoords(x1, y1 + BoublePadding, x2, y2 - BoublePadding);
		}
	}
}
