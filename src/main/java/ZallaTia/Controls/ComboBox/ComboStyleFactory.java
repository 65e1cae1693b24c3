/*
 * Builds the combo box background as a state list that swaps among five themed drawables (normal,
 * selected, disabled, invalid, valid) according to the view's enabled, pressed and focused states
 * and the custom valid and invalid states. createComboStyle asks BackgroundFactory for one
 * drawable per control state and stores them in an array indexed by the constants below. It then
 * passes that array to createBackgroundDrawable, which maps state combinations to the array
 * entries.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.Theme.Enums.ControlState;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class ComboStyleFactory {

    /**
     * Indices into the drawable array; they must stay within 0..STATE_COUNT-1 because
     * createComboStyle sizes the array by STATE_COUNT.
     */
    private final static int NORMAL = 0;
    private final static int SELECTED = 1;
    private final static int DISABLED = 2;
    private final static int INVALID = 3;
    private final static int VALID = 4;

    private final static int STATE_COUNT = 5;
    private final static int COMBO_STATE_COUNT = (STATE_COUNT + 9);

    private static Drawable createBackgroundDrawable(final Drawable[] drawables) {

        final StateListDrawable drawable = new StateListDrawable();
        final int valid = R.attr.state_valid;
        final int invalid = R.attr.state_invalid;

        // StateListDrawable uses the first entry whose states all match, so the order of these
        // calls decides the result. An enabled, pressed view with state_valid gets SELECTED here,
        // while an enabled, focused, unpressed valid view stops at the enabled+valid entry below
        // and gets VALID rather than the focused SELECTED entry.
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, valid}, drawables[SELECTED]);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed, invalid}, drawables[SELECTED]);
        drawable.addState(new int[]{android.R.attr.state_enabled, valid}, drawables[VALID]);
        drawable.addState(new int[]{android.R.attr.state_enabled, invalid}, drawables[INVALID]);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, -android.R.attr.state_pressed}, drawables[SELECTED]);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_focused, android.R.attr.state_pressed}, drawables[SELECTED]);
        drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, drawables[SELECTED]);
        // An enabled view with neither validity state and no focus reaches this entry and gets
        // NORMAL.
        drawable.addState(new int[]{android.R.attr.state_enabled, -android.R.attr.state_focused}, drawables[NORMAL]);
        drawable.addState(new int[]{-android.R.attr.state_enabled, -android.R.attr.state_focused}, drawables[DISABLED]);
        drawable.addState(new int[]{-android.R.attr.state_enabled, android.R.attr.state_focused}, drawables[DISABLED]);
        drawable.addState(new int[]{android.R.attr.state_pressed}, drawables[SELECTED]);
        drawable.addState(new int[]{android.R.attr.state_enabled}, drawables[NORMAL]);
        drawable.addState(new int[]{android.R.attr.state_focused}, drawables[DISABLED]);
        // The empty set matches any state, so it has to stay last as the catch-all.
        drawable.addState(new int[]{}, drawables[DISABLED]);

        return drawable;
    }

    public static Drawable createComboStyle(final Context context) {

        final Drawable[] drawable = new Drawable[STATE_COUNT];

        drawable[NORMAL] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Normal, null, null);
        drawable[SELECTED] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Selected, null, null);
        drawable[DISABLED] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Disabled, null, null);
        drawable[INVALID] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Invalid, null, null);
        drawable[VALID] = BackgroundFactory.getCustomBackgroundDrawable(context, ControlState.Valid, null, null);

        final Drawable finalDrawable = createBackgroundDrawable(drawable);

        return finalDrawable;
    }

}
