/*
 * Paints the inherited gradient, then draws horizontal lines over it: one row per entry of
 * topLineColors, going down from the top edge, and one row per entry of bottomLineColors, going up
 * from the bottom edge. Either array may be null to skip that edge.
 */
package ZallaTia.Controls.Drawable;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;

public class GradientDrawableWithLines extends GradientDrawable {

    int[] _topLineColors;
    int[] _bottomLineColors;

    public GradientDrawableWithLines(Orientation orientation, int[] colors, int[] topLineColors, int[] bottomLineColors) {
        super(orientation, colors);

        _topLineColors = topLineColors;
        _bottomLineColors = bottomLineColors;
    }

    @Override
    public void draw(Canvas canvas) {
        // The gradient is drawn first so that the lines drawn below land on top of it.
        super.draw(canvas);

        Rect rect = getBounds();
        int left = rect.left;
        int right = rect.right;

        if (_topLineColors != null) {
            int y = rect.top;
            for(int lineColor: _topLineColors){
                Paint p = new Paint();
                p.setColor(lineColor);
                canvas.drawLine(left, y, right, y, p);

                y++;
            }
        }

        if (_bottomLineColors != null) {
            // The bottom bound is exclusive, so the first row is bottom - 1; with bottom 10 and
            // two colors, rows 9 and 8 are painted.
            int y = rect.bottom - 1;
            for(int lineColor: _bottomLineColors){
                Paint p = new Paint();
                p.setColor(lineColor);
                canvas.drawLine(left, y, right, y, p);

                y--;
            }
        }
    }
}
