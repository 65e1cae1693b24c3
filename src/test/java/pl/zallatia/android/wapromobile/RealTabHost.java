package pl.zallatia.android.wapromobile;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Named in robolectric.properties: hands TabHost and its TabSpec back to the framework's own code.
 * Robolectric's stand-in selects no first tab and asks a tab for its content when the spec is
 * made, so the wizards and tabbed cards showed no page.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {
    /**
     * Empty on purpose: with no shadow methods of its own, TabSpec calls run the framework's code
     * as well as TabHost's.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
