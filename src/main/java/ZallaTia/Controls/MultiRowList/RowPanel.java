/*
 * List row layout that can draw a divider strip along its bottom and a line with a shadow along
 * its top. When the divider is shown, onMeasure adds the divider's height to the measured height,
 * and onDraw paints the divider into that extra strip so it does not overlap the children.
 * setWillNotDraw(false) is what makes onDraw run for this layout.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerDrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.LinearLayout;

public class RowPanel extends LinearLayout
{
    private static final int ShadowLineColor = Color.rgb(150, 150, 150);
    private static final float ShadowRadius = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int ShadowColor = Color.argb(51, 0, 0, 0);

    private boolean _showDivider = true;
    private boolean _showTopShadow = false;
    
    private final DividerDrawable _dividerDrawable;

    public RowPanel(Context context)
    {
        super(context);

        _dividerDrawable = new DividerDrawable();

        initialize(context);
    }

    public RowPanel(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        _dividerDrawable = new DividerDrawable();

        initialize(context);
    }

    private void initialize(Context context)
    {
        // AbsListView.LayoutParams lets the row sit directly in a list view, at full width with
        // its height taken from the content.
        this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT, 1));

        this.setWillNotDraw(false);
    }

    public void setShowDivider(boolean value)
    {
        _showDivider = value;
    }

    public void setShowTopShadow(boolean value)
    {
        _showTopShadow = value;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (_showDivider)
        {
            int dividerHeight = _dividerDrawable.getHeight();

            int measuredHeight = getMeasuredHeight();

            // Example: if the children measure 40 pixels and the divider is 2, the row reports 42
            // and onDraw places the divider from 40 to 42.
            measuredHeight += dividerHeight;

            this.setMeasuredDimension(getMeasuredWidth(), measuredHeight);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        if (_showTopShadow)
        {
            Paint linePaint = new Paint();
            linePaint.setColor(ShadowLineColor);

            canvas.drawLine(0, 0, width, 1, linePaint);

            Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            shadowPaint.setShadowLayer(ShadowRadius, 0, 3, ShadowColor);

            // The shadow rectangle spans upward from the top edge by ShadowRadius, and the paint's
            // shadow layer is offset 3 pixels down.
            canvas.drawRect(0, 0, width, -ShadowRadius, shadowPaint);
        }

            if (_showDivider)
            {
                int dividerHeight = _dividerDrawable.getHeight();

                _dividerDrawable.setBounds(0, height - dividerHeight, width, height);

                _dividerDrawable.draw(canvas);
            }
        
    }

    public void setFirstLineColor(int color)
    {

        // Colour and second-line changes go to the shared drawable and show on the next draw;
        // nothing here calls invalidate.
        _dividerDrawable.setTopLineColor(color);
    }

    public void showSecondLine(boolean showSecondLine)
    {
        _dividerDrawable.showSecondLine(showSecondLine);
    }
}
