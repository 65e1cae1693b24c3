/*
 * A SurfaceView with drawing turned back on but an empty onDraw, so the view itself paints nothing
 * over its surface.
 */
package ZallaTia.Controls.BarcodeScanner.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class ScannerSurfaceView extends SurfaceView {

    public ScannerSurfaceView(Context context) {
        this(context, null);
    }

    public ScannerSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressWarnings("SameParameterValue")
    public ScannerSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Without this, SurfaceView skips its own onDraw calls.
        setWillNotDraw(false);
    }

    @Override
    public void onDraw(Canvas canvas) {
    }
}
