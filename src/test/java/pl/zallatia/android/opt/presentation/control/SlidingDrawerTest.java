/*
 * Builds a SlidingDrawer with no attribute set as the whole content of a set-up activity and
 * checks that its handle is shown, which requires the handle and all its ancestors to be visible
 * and attached to a window.
 */
package pl.zallatia.android.opt.presentation.control;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The filter drawer of the customer, product and document line lists. */
@RunWith(RobolectricTestRunner.class)
public class SlidingDrawerTest {

    @Test
    public void newDrawerShowsItsHandleTab() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SlidingDrawer drawer = new SlidingDrawer(activity, null);
        activity.setContentView(drawer);

        assertTrue(drawer.getHandle().isShown());
    }
}
