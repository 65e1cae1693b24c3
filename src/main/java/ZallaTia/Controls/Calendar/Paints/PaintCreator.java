/*
 * Builds the anti-aliased Paint objects that CalendarPaints keeps, in three kinds: fill, stroke
 * and text. Each call returns a new Paint, and the shorter overloads delegate with defaults, white
 * for fills and stroke width 0 for lines.
 */
package ZallaTia.Controls.Calendar.Paints;

import ZallaTia.Common.FontManager;
import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

/**
 * Package-private, so only classes in the Paints package can use these factories.
 */
class PaintCreator{
    public static Paint createBackgroundPaint() {
        return createBackgroundPaint(Color.WHITE);
    }
    public static Paint createBackgroundPaint(int color) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        return paint;
    }
    public static Paint createLinePaint(int color) {
        return createLinePaint(color, 0f);
    }
    public static Paint createLinePaint(int color, float strokeWidth) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }
    public static Paint createTextPaint(int color, float textSize, boolean isBold, Paint.Align align) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(align);
        // The size argument is a logical value that DisplayMeasure converts to the device's pixel
        // size.
        paint.setTextSize(DisplayMeasure.getInstance().scaleFontSize(textSize));
        paint.setTypeface(isBold ? FontManager.getInstance().getBoldFont() : FontManager.getInstance().getFont());
        return paint;
    }

    public static Paint createTextPaint(int color, float textSize, boolean isBold, boolean isItalic, Paint.Align align) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextAlign(align);
        paint.setTextSize(DisplayMeasure.getInstance().scaleFontSize(textSize));

        Typeface t;
        // Bold is checked first, so passing both flags true gives the bold font with no italic.
        if (isBold){
            t = FontManager.getInstance().getBoldFont();
        }else if (isItalic){
            t = FontManager.getInstance().getItalicFont();
        }else{
            t = FontManager.getInstance().getFont();
        }
        paint.setTypeface(t);

        return paint;
    }


}
