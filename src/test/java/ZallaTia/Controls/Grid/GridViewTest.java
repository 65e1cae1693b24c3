/*
 * Adds a Label and a CheckBox to a GridView at positions 0 and 1, removes both, and checks that
 * the adapter behind the grid is left with no items.
 */
package ZallaTia.Controls.Grid;

import static org.junit.Assert.assertEquals;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Label;
import android.view.ViewGroup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Adding and removing controls in the grid container. */
@RunWith(RobolectricTestRunner.class)
public class GridViewTest {

    @Test
    public void removeControlTakesOutWhatAddControlPutIn() {
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        Label label = new Label(RuntimeEnvironment.getApplication());
        CheckBox checkBox = new CheckBox(RuntimeEnvironment.getApplication());
        // Only the check box gets explicit layout params of 100 x 50 pixels, so removal is
        // exercised for a control with its own params and for one without.
        checkBox.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
        grid.addControl(label, new ControlLayoutInfo(0, null));
        grid.addControl(checkBox, new ControlLayoutInfo(1, null));

        grid.removeControl(label);
        grid.removeControl(checkBox);

        assertEquals(0, grid.getAdapter().getCount());
    }
}
