/*
 * Measures a frame layout so that in portrait its content area, inside the padding, is square and
 * as wide as the measured width. Landscape keeps the size the FrameLayout measured.
 */
package ZallaTia.Controls.BarcodeScanner.View;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ScannerFrameLayout extends FrameLayout{

    public ScannerFrameLayout(Context context) {
        this(context, null);
    }

    public ScannerFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScannerFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures first, so getMeasuredWidth and getMeasuredHeight hold values
        // before they are changed here.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width;
        int height;

        boolean isPortrait =  getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            width = getMeasuredWidth();
            // Example: width 400, left and right padding 10, top and bottom padding 20 give height
            // 400 + 40 - 20 = 420, so the inner area is 380 by 380.
            height = width + getPaddingTop() + getPaddingBottom() - getPaddingLeft() - getPaddingRight();
        }else {
            height = getMeasuredHeight();
            width = getMeasuredWidth();
        }
        setMeasuredDimension(width, height);
    }
}
