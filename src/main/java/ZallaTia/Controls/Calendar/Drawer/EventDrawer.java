package ZallaTia.Controls.Calendar.Drawer;

import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Draws the rounded "bubbles" of the calendar headers: a visit count and an all-day event.
 */
public class EventDrawer {
	/**
	 * Scaled to the display once, when the class loads.
	 */
	private static final float BoubleHeight = DisplayMeasure.getInstance().scalePixelLength(16.0f);
	private static final float BoublePadding = DisplayMeasure.getInstance().scalePixelLength(2.0f);
	private static final float BoubleRound = DisplayMeasure.getInstance().scalePixelLength(5.0f);
	private static final float TextPadding = DisplayMeasure.getInstance().scalePixelLength(4.0f);

	/**
	 * A bubble with the number of visits, across the day column from dayBegin to dayEnd, with its
	 * top at y.
	 */
	public static void drawBoubleVisitEvent(Canvas canvas, CalendarPaints paints, Integer counter, float dayBegin, float dayEnd, float y) {
		RectF rect = new RectF(dayBegin + BoublePadding, y, dayEnd - BoublePadding, y + BoubleHeight);
		drawBouble(canvas, rect, paints.getEventGradinetBeginColor(), paints.getEventGradinetEndColor());

		Paint textPaint = paints.getVisitEventTextPaint();
		// The count is centred; a null counter throws on toString.
		TextDrawer.drawText(canvas, counter.toString(), rect.left, rect.right, getBaseline(rect, textPaint), textPaint, true);
	}

	/**
	 * A bubble with the event header from beginX to endX, with its top at y.
	 */
	public static void drawBoubleAllDayEvent(Canvas canvas, CalendarPaints paints, String header, float beginX, float endX, float y) {
		RectF rect = new RectF(beginX + BoublePadding, y, endX - BoublePadding, y + BoubleHeight);
		drawBouble(canvas, rect, paints.getAllDayEventGradinetBeginColor(), paints.getAllDayEventGradinetEndColor());

		Paint textPaint = paints.getBoubleSmallTextPaint();
		// Inset by TextPadding on both sides and not centred; longer text is cut at the inner
		// edge.
		TextDrawer.drawText(canvas, header, rect.left + TextPadding, rect.right - TextPadding, getBaseline(rect, textPaint), textPaint, false);
	}

	private static void drawBouble(Canvas canvas, RectF rect, int beginColor, int endColor) {
		// A new Paint for each bubble, because the gradient depends on the bubble's own top and
		// bottom.
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(GradientDrawer.createLinearGradient(rect.top, rect.bottom, beginColor, endColor));
		canvas.drawRoundRect(rect, BoubleRound, BoubleRound, paint);
	}

	/**
	 * Baseline that centres a line of the paint's text vertically in rect.
	 */
	private static float getBaseline(RectF rect, Paint paint) {
		// Half the text size below the centre, raised by half the descent; e.g. centre 8, size 12
		// and descent 3 give 12.5.
		return rect.centerY() + paint.getTextSize() / 2 - paint.descent() / 2;
	}
}
