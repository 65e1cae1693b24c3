/*
 * Counts one day's visits, all-day events and other events as callers add them, then draws one
 * line per nonzero count from the top of its cell. The lines go in a fixed order (visits, then
 * all-day, then "+N" others), so a cell that is too short drops the later lines first.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Month;

import ZallaTia.Controls.Calendar.Drawer.EventDrawer;
import ZallaTia.Controls.Calendar.Drawer.TextDrawer;
import ZallaTia.Controls.Calendar.Items.DisplayItem;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.DisplayMeasure;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Date;

/**
 * Event counts of one day of the month grid: visits, all-day events and other events, each drawn
 * on its own line below the day number.
 */
class MonthDayEvent extends DisplayItem {
	private static final float LineHeight = DisplayMeasure.getInstance().scalePixelLength(18.0f);
	private static final float TextPadding = DisplayMeasure.getInstance().scalePixelLength(4.0f);

	private final Date _day;
	private final CalendarPaints _calendarPaints;
	/**
	 * The counts start at zero and only go up, as the add methods have no reverse.
	 */
	private int _visitCount = 0;
	private int _allDayCount = 0;
	private int _otherCount = 0;

	public MonthDayEvent(Resources resources, Date day, CalendarPaints calendarPaints) {
		super(resources);
		_day = day;
		_calendarPaints = calendarPaints;
	}

	public Date getDay() {
		return _day;
	}

	public void addVisitEvent() {
		_visitCount++;
	}

	public void addAllDayEvent() {
		_allDayCount++;
	}

	public void addOtherEvent() {
		_otherCount++;
	}

	/**
	 * Lines that do not fit in the cell are left out.
	 */
	@Override
	public void draw(Canvas canvas) {
		float y = getBeginY();

		// Each line needs a full line height below y. For example, with a line height of 18 and a
		// cell 40 high, visits end at 18 and all-day events at 36, so the "+N" line, which would
		// end at 54, is skipped.
		if (_visitCount > 0 && y + LineHeight <= getEndY()) {
			EventDrawer.drawBoubleVisitEvent(canvas, _calendarPaints, _visitCount, getBeginX(), getEndX(), y);
			y += LineHeight;
		}

		if (_allDayCount > 0 && y + LineHeight <= getEndY()) {
			EventDrawer.drawBoubleAllDayEvent(canvas, _calendarPaints, Integer.toString(_allDayCount), getBeginX(), getEndX(), y);
			y += LineHeight;
		}

		if (_otherCount > 0 && y + LineHeight <= getEndY()) {
			Paint textPaint = _calendarPaints.getOtherEventTextPaint();
			// The y given is the text baseline, so adding the text size keeps the glyphs inside
			// this line, and the padding keeps them off the cell's sides.
			TextDrawer.drawText(canvas, "+" + _otherCount, getBeginX() + TextPadding, getEndX() - TextPadding, y + textPaint.getTextSize(), textPaint, true);
		}
	}
}
