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
    public void anEnabledBlueButtonDoesNotShowTheDisabledImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanelButton button = new PanelButton(activity);
        button.setButtonStyle(ButtonStyle.Blue);
        GradientDrawable shown = (GradientDrawable) button.getBackground().getCurrent();
        assertNotEquals(0xFFEEEEEE, shown.getColor().getDefaultColor()); // disable.xml
    }

    @Test
    public void anEnabledGreyButtonDoesNotShowTheDisabledImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PanelButton button = new PanelButton(activity);
        button.setButtonStyle(ButtonStyle.Grey);
        GradientDrawable shown = (GradientDrawable) button.getBackground().getCurrent();
        assertNotEquals(0xFFEEEEEE, shown.getColor().getDefaultColor()); // disable.xml
    }
}
