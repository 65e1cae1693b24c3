/*
 * Measures a 50 percent width and height for a Label twice: once with no parent, where the percent
 * applies to the screen's pixel size, and once inside a FrameLayout laid out at 400 x 200, where
 * it applies to the parent.
 */
package ZallaTia.Controls;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.Dimensions;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Layout.UnitType;
import android.widget.FrameLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Percent sizes on a screen of density 2, whose default size is 640 x 940 pixels. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class DisplayMeasureTest {

    @Test
    public void percentSizesTakeTheParentOrElseTheScreenInPixels() {
        Label label = new Label(RuntimeEnvironment.getApplication());
        Unit half = new Unit(50, UnitType.Percent);

        // With no parent the screen is the base, so half of 640 x 940 pixels is 320 x 470.
        Dimensions alone = DisplayMeasure.getInstance().calculateDimensions(label, half, half, null, null);
        assertEquals(320, alone.getWidth());
        assertEquals(470, alone.getHeight());

        FrameLayout parent = new FrameLayout(RuntimeEnvironment.getApplication());
        parent.addView(label);
        // Laying the parent out gives it a size of 400 x 200, and half of that is 200 x 100.
        parent.layout(0, 0, 400, 200);
        Dimensions inParent = DisplayMeasure.getInstance().calculateDimensions(label, half, half, null, null);
        assertEquals(200, inParent.getWidth());
        assertEquals(100, inParent.getHeight());
    }
}
