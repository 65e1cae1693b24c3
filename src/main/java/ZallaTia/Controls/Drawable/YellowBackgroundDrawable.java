/*
 * Draws a rounded rectangle filled with pale yellow and outlined by a darker yellow frame, using
 * two paints held in static fields and shared by every instance.
 */
package ZallaTia.Controls.Drawable;

import ZallaTia.Controls.DisplayMeasure;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

public class YellowBackgroundDrawable extends Drawable {

    private static final float StrokeWidth = 1;
    /**
     * Scaled once when the class loads, so every instance uses the same corner radius for both
     * fill and frame.
     */
    private static final float RoundValue = DisplayMeasure.getInstance().scalePixelLength(5);

    private static final int BackgroundColor = Color.rgb(255, 247, 222);
    private static final int FrameColor = Color.rgb(242, 208, 98);

    /**
     * Both paints start null and are built by the first constructor call; later instances find
     * them set and reuse them.
     */
    private static Paint FramePaint = null;
    private static Paint BackgroundPaint = null;

    public YellowBackgroundDrawable() {
        if (FramePaint == null) {
            FramePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            FramePaint.setColor(FrameColor);
            FramePaint.setStrokeWidth(StrokeWidth);
            FramePaint.setStyle(Paint.Style.STROKE);
        }

        if (BackgroundPaint == null) {
            BackgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BackgroundPaint.setColor(BackgroundColor);
            BackgroundPaint.setStyle(Paint.Style.FILL);
        }
    }

    /*===============================================
        Overrides
    ===============================================*/

    @Override
    public void setAlpha(int alpha) {}

    @Override
    public void setColorFilter(ColorFilter cf) {}

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }

    @Override
    public void draw(Canvas canvas) {
        RectF rf = new RectF(getBounds());
        canvas.drawRoundRect(rf, RoundValue, RoundValue, BackgroundPaint);
        // The frame is stroked after the fill, so it is painted over the edge of the background
        // rather than hidden by it.
        canvas.drawRoundRect(rf, RoundValue, RoundValue, FramePaint);
    }
}
