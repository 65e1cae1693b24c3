/*
 * Sets each of the Blue and Grey styles on a new PanelButton in a set-up activity and checks that
 * the drawable the enabled button shows does not carry the fill colour of the disabled background.
 */
package ZallaTia.Controls.Buttons;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The backgrounds that the button styles give. */
@RunWith(RobolectricTestRunner.class)
public class ButtonStyleFactoryTest {

    @Test
    public void enabledBlueAndGreyButtonsDoNotShowTheDisabledImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (ButtonStyle style : new ButtonStyle[] {ButtonStyle.Blue, ButtonStyle.Grey}) {
            PanelButton button = new PanelButton(activity);
            button.setButtonStyle(style);
            // getCurrent returns the entry the background shows for the button's present state,
            // and the style name serves as the failure message.
            GradientDrawable shown = (GradientDrawable) button.getBackground().getCurrent();
            assertNotEquals(style.name(), 0xFFEEEEEE, shown.getColor().getDefaultColor()); // disable.xml
        }
    }
}
