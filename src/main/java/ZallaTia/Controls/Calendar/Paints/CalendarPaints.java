/*
 * Holds one shared set of Android Paint objects and gradient colours for drawing the calendar. The
 * constructor builds every Paint once through PaintCreator, and the getters hand out those same
 * instances, so a change a caller makes to a returned Paint is seen by every other user of this
 * object. The gradient colour getters return a fixed RGB value or ColorManager.ColorPrimary on
 * each call. Text sizes and the circle metrics are scaled through the DisplayMeasure singleton and
 * fonts come from FontManager, so both must be usable before this class is loaded or constructed.
 */
package ZallaTia.Controls.Calendar.Paints;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;

public class CalendarPaints {
    /**
     * Computed once at class load, so every instance shares the radius that DisplayMeasure scales
     * 2 to; the singleton must already work when the class first loads.
     */
    private static final int CircleRadius = DisplayMeasure.getInstance().scalePixelLength(2);
    /**
     * Scaled from 1 and used both as the stroke width of the circle paint and as the value
     * getCircleWeight reports, so the two always agree.
     */
    private static final int CircleWidth = DisplayMeasure.getInstance().scalePixelLength(1);
    private Paint _absencePaint;

    private Paint _allDayEventBackgroundPaint;
    private Paint _backgroundPaint;
    private Paint _boubleSmallTextPaint;
    private Paint _circlePaint;
    private Paint _dayNameBackgroundPaint;
    private Paint _dayNumberTextPaint;
    private Paint _dayTextCurrentMonthPaint;
    private Paint _dayTextNamePaint;
    private Paint _dayTextOtherMonthPaint;
    private Paint _descriptionTextPaint;
    private Paint _detailsTextPaint;
    private Paint _eventBackgroundPaint;
    private Paint _eventCountTextPaint;
    private Paint _eventTextPaint;
    private Paint _halfHourLinePaint;
    private Paint _headerTextPaint;
    private Paint _hourLinePaint;
    private Paint _hourTextPaint;
    private Paint _linePaint;
    private Paint _multiDaysBackgroundPaint;
    private Paint _nowHourLine;
    private Paint _otherEventPaint;
    private Paint _otherTextPaint;
    private Paint _secondHeaderPaint;
    private Paint _todayBackgroundPaint;
    private Paint _todayTextNamePaint;
    private Paint _todayTextPaint;
    private Paint _whiteLinePaint;



    /**
     * Every Paint field is assigned during construction, so no getter returns null once an
     * instance exists.
     */
    public CalendarPaints() {
        initializePaints();
    }

    public Paint getAllDayEventBackgroundPaint() {
        return this._allDayEventBackgroundPaint;
    }

    /**
     * Begin and end are different colours, so a gradient drawn between this pair shades from the
     * lighter begin value to the darker end value.
     */
    public int getAllDayEventGradinetBeginColor() {
        return Color.rgb(97, 180, 218);
    }

    public int getAllDayEventGradinetEndColor() {
        return Color.rgb(4, 107, 154);
    }

    public Paint getBackgroundPaint() {
        return this._backgroundPaint;
    }

    public Paint getBoubleSmallTextPaint() {
        return this._boubleSmallTextPaint;
    }

    public Paint getCirclePaint() {
        return this._circlePaint;
    }

    public int getCircleRadius() {
        return CircleRadius;
    }

    public int getCircleWeight() {
        return CircleWidth;
    }

    public Paint getDayNameBackgroundPaint() {
        return this._dayNameBackgroundPaint;
    }

    public Paint getDayNumberTextPaint() {
        return this._dayNumberTextPaint;
    }

    public Paint getDayTextCurrentMonthPaint() {
        return this._dayTextCurrentMonthPaint;
    }

    public Paint getDayTextNamePaint() {
        return this._dayTextNamePaint;
    }

    public Paint getDayTextOtherMonthPaint() {
        return this._dayTextOtherMonthPaint;
    }

    public Paint getDescriptionTextPaint() {
        return this._descriptionTextPaint;
    }

    public Paint getEventBackgroundPaint() {
        return this._eventBackgroundPaint;
    }

    public int getEventCircleGradientBeginColor() {
        return Color.rgb(104, 123, 149);
    }

    public int getEventCircleGradientEndColor() {
        return Color.rgb(11, 42, 85);
    }

    public Paint getEventCountTextPaint() {
        return this._eventCountTextPaint;
    }

    /**
     * Begin and end are both ColorManager.ColorPrimary, so a gradient built from this pair paints
     * one solid colour; the normal-priority and today pairs behave the same way.
     */
    public int getEventGradinetBeginColor() {
        return ColorManager.ColorPrimary;
    }

    public int getEventGradinetEndColor() {
        return ColorManager.ColorPrimary;
    }

    /**
     * High and low priority pairs, unlike the normal pair, use two distinct fixed colours each.
     */
    public int getEventPriorityHighGradientBeginColor() {
        return Color.rgb(255, 175, 74);
    }

    public int getEventPriorityHighGradientEndColor() {
        return Color.rgb(255, 147, 11);
    }

    public int getEventPriorityLowGradientBeginColor() {
        return Color.rgb(107, 186, 112);
    }

    public int getEventPriorityLowGradientEndColor() {
        return Color.rgb(79, 157, 84);
    }

    public int getEventPriorityNormalGradientBeginColor() {
        return ColorManager.ColorPrimary;
    }

    public int getEventPriorityNormalGradientEndColor() {
        return ColorManager.ColorPrimary;
    }

    /**
     * Returns the white, 8.5-size, bold, left-aligned paint held in _eventTextPaint.
     */
    public Paint getVisitEventTextPaint() {
        return this._eventTextPaint;
    }

    public Paint getHalfHourLinePaint() {
        return this._halfHourLinePaint;
    }

    public Paint getHeaderTextPaint() {
        return this._headerTextPaint;
    }

    public Paint getHourLinePaint() {
        return this._hourLinePaint;
    }

    public Paint getHourTextPaint() {
        return this._hourTextPaint;
    }

    public Paint getLinePaint() {
        return this._linePaint;
    }

    public Paint getMultiDaysBackgroundPaint() {
        return this._multiDaysBackgroundPaint;
    }

    public Paint getNowHourLinePaint() {
        return this._nowHourLine;
    }

    public Paint getOtherTextPaint() {
        return this._otherTextPaint;
    }

    public Paint getSecondHeaderPaint() {
        return this._secondHeaderPaint;
    }

    public Paint getTodayBackgroundPaint() {
        return this._todayBackgroundPaint;
    }

    public int getTodayGradientBeginColor() {
        return ColorManager.ColorPrimary;
    }

    public int getTodayGradientEndColor() {
        return ColorManager.ColorPrimary;
    }

    public Paint getTodayTextNamePaint() {
        return this._todayTextNamePaint;
    }

    public Paint getTodayTextPaint() {
        return this._todayTextPaint;
    }

    /**
     * Line paints here pass no width, so PaintCreator gives them stroke width 0, which Android
     * draws as a one-pixel hairline at any canvas scale; only the circle paint gets a real width.
     */
    private void initializePaints() {
        this._hourLinePaint = PaintCreator.createLinePaint(Color.rgb(183, 188, 198));
        this._halfHourLinePaint = PaintCreator.createLinePaint(Color.rgb(230, 233, 236));
        this._linePaint = PaintCreator.createLinePaint(Color.rgb(183, 188, 198));
        this._nowHourLine = PaintCreator.createLinePaint(Color.rgb(187, 5, 0));
        this._whiteLinePaint = PaintCreator.createLinePaint(Color.rgb(255, 255, 255));

        // Fill-style paints; the event and all-day backgrounds use the no-argument overload and so
        // start as plain white.
        this._backgroundPaint = PaintCreator.createBackgroundPaint(Color.rgb(242, 243, 244));
        this._todayBackgroundPaint = PaintCreator.createBackgroundPaint(Color.rgb(228, 238, 248));
        this._multiDaysBackgroundPaint = PaintCreator.createBackgroundPaint(Color.rgb(255, 255, 255));
        this._eventBackgroundPaint = PaintCreator.createBackgroundPaint();
        this._allDayEventBackgroundPaint = PaintCreator.createBackgroundPaint();
        this._dayNameBackgroundPaint = PaintCreator.createBackgroundPaint(ColorManager.ColorPrimaryDark);
        this._absencePaint = PaintCreator.createBackgroundPaint(Color.rgb(255, 237, 238));

        // Text sizes are logical values that PaintCreator passes through
        // DisplayMeasure.scaleFontSize, so the 12f here becomes whatever that scaling yields for
        // the device.
        this._hourTextPaint = PaintCreator.createTextPaint(Color.rgb(86, 108, 137), 12.0f, false, Align.CENTER);
        this._boubleSmallTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 8.5f, true, Align.LEFT);
        this._todayTextNamePaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 12f, false, Align.RIGHT);
        this._dayTextNamePaint = PaintCreator.createTextPaint(Color.WHITE, 12f, false, Align.RIGHT);
        this._eventTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 8.5f, true, Align.LEFT);
        this._otherEventPaint = PaintCreator.createTextPaint(Color.rgb(102, 102, 102), 8.5f, true, Align.LEFT);
        this._headerTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 12f, true, Align.LEFT);
        // Only paint built with the italic overload: bold is false and italic true, so it resolves
        // to FontManager's italic font.
        this._descriptionTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 12f, false, true, Align.LEFT);
        this._detailsTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 12f, false, Align.LEFT);
        this._secondHeaderPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 12f, true, Align.LEFT);
        this._otherTextPaint = PaintCreator.createTextPaint(Color.rgb(102, 102, 102), 12f, false, Align.LEFT);
        this._eventCountTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 16f, true, Align.CENTER);
        this._dayNumberTextPaint = PaintCreator.createTextPaint(Color.rgb(0, 0, 0), 48f, true, Align.CENTER);
        this._todayTextPaint = PaintCreator.createTextPaint(Color.rgb(255, 255, 255), 16f, true, Align.RIGHT);
        this._dayTextCurrentMonthPaint = PaintCreator.createTextPaint(ColorManager.ColorPrimary, 16f, true, Align.RIGHT);
        this._dayTextOtherMonthPaint = PaintCreator.createTextPaint(ColorManager.BackgroundGrayColor, 16f, true, Align.RIGHT);

        // Same colour as the now-hour line, but stroked at CircleWidth instead of as a hairline.
        this._circlePaint = PaintCreator.createLinePaint(Color.rgb(187, 5, 0), CircleWidth);
    }



    /**
     * White hairline stroke paint built alongside the other line paints.
     */
    public Paint getWhiteLinePaint() {
        return this._whiteLinePaint;
    }

    /**
     * Grey counterpart of the event text paint, with the same 8.5 size, bold weight and left
     * alignment.
     */
    public Paint getOtherEventTextPaint(){
        return this._otherEventPaint;
    }

    /**
     * White, 12-size, left-aligned like the header paints but in the regular rather than bold
     * font.
     */
    public Paint getDetailsTextPaint() {
        return _detailsTextPaint;
    }

    /**
     * Light fill paint built with the other background paints in initializePaints.
     */
    public Paint getAbsencePaint() {
        return this._absencePaint;
    }


}
