/*
 * Draws the fixed-height strip above a day. It shows a calendar card image with the day of month,
 * a planned-task label with a count inside a gradient circle, and, when all-day events are
 * present, a label plus one rounded bar holding either the single event's header or a count. The
 * owner supplies the count and the event rows through setters that only store them, so the new
 * values appear on the next repaint, for example after dateChanged. The card bitmap is static,
 * built once and shared by every instance.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews.Day;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Drawer.GradientDrawer;
import ZallaTia.Controls.Calendar.Drawer.TextDrawer;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.IHeaderView;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.R;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.Calendar;
import java.util.List;

class DayHeader extends View implements IHeaderView {

    /**
     * Every position below is a fixed scaled offset inside a header of this height. The layout
     * params add one pixel to it.
     */
    private final static int Height = DisplayMeasure.getInstance().scalePixelLength(100);
    private final static int HorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(20);
    private final static int ImageVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(10);
    private final static int TextVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(20);
    private final static float TextPosition = DisplayMeasure.getInstance().scalePixelLength(120f);
    private final static float AllDayEventHeight = DisplayMeasure.getInstance().scalePixelLength(20f);
    private final static float AllDayEventPosition = DisplayMeasure.getInstance().scalePixelLength(65f);
    private final static float ImageTextVerticalPadding = DisplayMeasure.getInstance().scalePixelLength(76f);
    private final static float AllDayEventRound = DisplayMeasure.getInstance().scalePixelLength(10f);
    private final static float AllDayEventPadding = DisplayMeasure.getInstance().scalePixelLength(10f);


    private final static int CircleRadius = DisplayMeasure.getInstance().scalePixelLength(10);
    private final static String EventCountText = Dictionary.getInstance().translate("4d84805f-dc71-48aa-8881-5f192168864d", "Zaplanowane zadania:", ContextType.UserMessage);
    private final static String MultiDaysEventText = Dictionary.getInstance().translate("c27f662b-14a3-41dc-8c8f-f97733e2032a", "Zadania d\u0142ugoterminowe:", ContextType.UserMessage);

    /**
     * Created by the first initialize from the blank card drawable and reused by later instances
     * whatever their context.
     */
    private static Bitmap _dayCardBitmap;
    private List<DataRow> _allDayEvents;

    private CalendarPaints _calendarPaints;
    private CalendarData _calendarData;

    /**
     * Drawn as-is in the circle, and zero until setEventCount is called.
     */
    private int _eventCounter = 0;

    public DayHeader(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context);
        initialize(context, calendarPaints, calendarData);
    }

    public DayHeader(Context context, AttributeSet attrs, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context, attrs);
        initialize(context, calendarPaints, calendarData);
    }

    public DayHeader(Context context, AttributeSet attrs, int defStyleAttr, CalendarPaints calendarPaints, CalendarData calendarData) {
        super(context, attrs, defStyleAttr);
        initialize(context, calendarPaints, calendarData);
    }

    @Override
    public void dateChanged() {
        invalidate();
    }

    private void drawAllDayEvent(Canvas canvas, String title)
    {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        int topColor = _calendarPaints.getAllDayEventGradinetBeginColor();
        int bottomColor = _calendarPaints.getAllDayEventGradinetEndColor();
        float beginY = AllDayEventPosition;
        float endY   = beginY + AllDayEventHeight;

        paint.setShader(GradientDrawer.createLinearGradient(beginY, endY, topColor, bottomColor));
        // The bar runs from the text column to the view's right edge minus padding, with a
        // vertical gradient between the two all-day colours from the paints.
        canvas.drawRoundRect(new RectF(TextPosition, beginY, getRight() - AllDayEventPadding, endY), AllDayEventRound, AllDayEventRound, paint);

        Paint textPaint = _calendarPaints.getHeaderTextPaint();
        float textHeight = textPaint.getTextSize()/2;
        float beforeX = TextPosition+ AllDayEventPadding;
        float afterX = getRight() - AllDayEventPadding;
        // The baseline sits half a text size plus one pixel above the bar bottom.
        float y = beginY + AllDayEventHeight - textHeight - 1;
        TextDrawer.drawText(canvas, title, beforeX, afterX, y, textPaint, false);
    }

    private void drawAllDayEvents(Canvas canvas)
    {
        if (_allDayEvents != null)
        {
            int allDayEventSize = _allDayEvents.size();

            // An empty list draws neither the label nor the bar.
            if (allDayEventSize <= 0)
                return;

            Paint paint = _calendarPaints.getOtherTextPaint();
            float textHeight = paint.getTextSize();
            float x = TextPosition;
            // The label sits three text heights below the top padding, under the summary line.
            float y = TextVerticalPadding + textHeight*3;
            canvas.drawText(MultiDaysEventText, x, y, paint);

            String title;
            // One event shows its Header column. A failed read is logged and gives an empty title,
            // which, like a null title, draws no bar. Several events show their count followed by
            // a fixed suffix, e.g. 3.
            if (allDayEventSize == 1)
            {
                DataRow row = _allDayEvents.get(0);
                try
                {
                    title = row.getValueAsString("Header");
                }catch (LibraryException le)
                {
                    ExceptionHandler.logException(le, "Brak nagłówka dla zdarzenia kalendarza.");
                    title = "";
                }
            }else
                title = Integer.toString(allDayEventSize) + " zdarzenia całodniowe";

            if (title != null && title.compareTo("") != 0)
                drawAllDayEvent(canvas, title);
        }
    }

    private void drawBackground(Canvas canvas) {
        canvas.drawPaint(_calendarPaints.getBackgroundPaint());
    }

    private void drawDayNumber(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawBitmap(_dayCardBitmap, HorizontalPadding, ImageVerticalPadding, paint);

        Paint headerPaint = _calendarPaints.getDayNumberTextPaint();

        // Day of month of the calendar data's current date, drawn at the card's horizontal middle
        // at a fixed baseline inside the card.
        canvas.drawText(Integer.toString(_calendarData.getCurrentDate().get(Calendar.DAY_OF_MONTH)), HorizontalPadding + _dayCardBitmap.getWidth()/2, ImageTextVerticalPadding, headerPaint);
    }

    private void drawSummaryText(Canvas canvas) {
        Paint textPaint = _calendarPaints.getOtherTextPaint();
        float textHeight = textPaint.getTextSize();

        canvas.drawText(EventCountText, TextPosition, TextVerticalPadding + textHeight, textPaint);

        // The circle centre is one and a half radii past the end of the measured label, leaving
        // half a radius between the text and the circle edge, and half a text height below the
        // padding.
        float circleCenterX = TextPosition + textPaint.measureText(EventCountText) + CircleRadius*1.5f;
        float circleCenterY = TextVerticalPadding + textHeight/2;
        Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setShader(GradientDrawer.createLinearGradient(circleCenterY, circleCenterY + CircleRadius, _calendarPaints.getEventCircleGradientBeginColor(), _calendarPaints.getEventCircleGradientEndColor()));
        canvas.drawCircle(circleCenterX, circleCenterY, CircleRadius, circlePaint);

        Paint circleTextPaint = _calendarPaints.getEventCountTextPaint();
        // CircleRadius is an int, so this is integer division: radius 10 puts the count baseline 6
        // pixels below the centre.
        canvas.drawText(Integer.toString(_eventCounter), circleCenterX, circleCenterY + CircleRadius/2 +1, circleTextPaint);
    }

    private void initialize(Context context, CalendarPaints calendarPaints, CalendarData calendarData) {
        _calendarPaints = calendarPaints;
        _calendarData = calendarData;

        setWillNotDraw(false);
        // Full width and fixed height plus one pixel. The view never measures its content.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Height+1));

        // The static field is checked so that the drawable is rasterised only once for all
        // instances.
        if (_dayCardBitmap == null)
            _dayCardBitmap = drawableToBitmap(ContextCompat.getDrawable(context, R.drawable.ico_calendar_blank));

        dateChanged();
    }

    public Bitmap drawableToBitmap(Drawable drawable) {
        // Renders the drawable into a new ARGB bitmap of 96 by 84 scaled pixels, stretching it to
        // fill those bounds.
        Bitmap bitmap = Bitmap.createBitmap(DisplayMeasure.getInstance().scalePixelLength(96), DisplayMeasure.getInstance().scalePixelLength(84), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Background first so the card, summary and all-day bar are painted over it.
        drawBackground(canvas);
        drawDayNumber(canvas);
        drawSummaryText(canvas);
        drawAllDayEvents(canvas);
    }

    public void setAllDayEvents(List<DataRow> allDayEvents)
    {
        // Keeps the list reference itself, so later changes to that list appear on the next draw.
        _allDayEvents = allDayEvents;
    }

    public void setEventCount(int eventCount)
    {
        _eventCounter = eventCount;
    }
}
