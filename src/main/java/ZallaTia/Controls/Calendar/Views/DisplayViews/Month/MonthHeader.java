package ZallaTia.Controls.Calendar.Views.DisplayViews.Month;

import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Header of the month view: the names of the week days above the grid columns.
 */
class MonthHeader extends View {
	private static final int Height = DisplayMeasure.getInstance().scalePixelLength(24);
	private static final float TextPadding = DisplayMeasure.getInstance().scalePixelLength(3.0f);

	private final CalendarPaints _calendarPaints;
	private final CalendarData _calendarData;

	public MonthHeader(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
		super(context);
		_calendarPaints = calendarPaints;
		_calendarData = calendarData;

		setWillNotDraw(false);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Height));
	}

	/**
	 * Names are right-aligned in their columns, starting from the first day of the week.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawPaint(_calendarPaints.getDayNameBackgroundPaint());

		Paint textPaint = _calendarPaints.getDayTextNamePaint();
		int daysInWeek = _calendarData.getDaysInWeek();
		float dayWidth = (float) getWidth() / daysInWeek;
		// This centres the text vertically. Height / 2 is integer division, so an odd height
		// rounds down. For example, Height 24 and text size 12 give a baseline at 12 + 6 = 18.
		float y = Height / 2 + textPaint.getTextSize() / 2;
		// Days are numbered as in Calendar, Sunday 1 to Saturday 7, which is what
		// DateUtils.getDayOfWeekString takes.
		int day = _calendarData.getFirstDayOfWeek();

		for (int i = 0; i < daysInWeek; i++) {
			String name = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_SHORT);
			// x is the right edge of column i less TextPadding. For example, width 700 over 7 days
			// puts column 0 at 100 - padding and column 6 at 700 - padding.
			canvas.drawText(name, (i + 1) * dayWidth - TextPadding, y, textPaint);
			// Day numbers wrap from 7 (Saturday) to 1 (Sunday).
			day = (day % daysInWeek) + 1;
		}
	}
}
