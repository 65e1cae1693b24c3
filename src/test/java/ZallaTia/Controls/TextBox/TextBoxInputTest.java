/*
 * Drives the numeric text boxes through their editable text and through focus. Replacing a whole
 * value checks the result rather than a mix of old and new text, and a list cell in text mode
 * refuses a second decimal separator. A sliding keyboard set on a box shows as a popup with a
 * height when the box gains focus and again after a configuration change.
 */
package ZallaTia.Controls.TextBox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ZallaTia.Controls.Keyboard.Keyboard;
import ZallaTia.Controls.Keyboard.KeyboardStyle;
import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Typing into the numeric boxes used for quantities, prices and list cells. */
@RunWith(RobolectricTestRunner.class)
public class TextBoxInputTest {

    @Test
    public void typingOverTheSelectedValueChecksTheNewValue() {
        NumericTextBox box = new NumericTextBox(RuntimeEnvironment.getApplication());
        box.setMaxValue(new BigDecimal(100));
        box.setText("50");

        // Replacing both characters of 50 with 7 leaves 7, which is under the maximum of 100, so
        // the edit is kept.
        box.getText().replace(0, 2, "7");

        assertEquals("7", box.getText().toString());
    }

    @Test
    public void listCellTakesOneDecimalSeparatorOnly() {
        FakeTextBox box = new FakeTextBox(RuntimeEnvironment.getApplication());
        box.setIsText(true);
        // The separator is read from the default locale, so the starting value holds exactly one
        // separator wherever the test runs.
        String value = "1" + new DecimalFormatSymbols().getDecimalSeparator() + "5";
        box.setText(value);

        box.getText().append(".");

        assertEquals(value, box.getText().toString());
    }

    @Test
    public void slidingKeyboardShowsItsKeysWhenABoxTakesFocus() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NumericTextBox box = new NumericTextBox(activity);
        FrameLayout layout = new FrameLayout(activity);
        layout.addView(box);
        activity.setContentView(layout);
        Keyboard keyboard = new Keyboard(activity);
        keyboard.setKeyboardStyle(KeyboardStyle.Sliding);
        box.setKeyboard(keyboard);

        box.requestFocus();

        // The keyboard's popup is taken as the latest PopupWindow the application has shown.
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(popup.getHeight() > 0);

        keyboard.dispatchConfigurationChanged(activity.getResources().getConfiguration());
        assertTrue(popup.getHeight() > 0);
    }
}
