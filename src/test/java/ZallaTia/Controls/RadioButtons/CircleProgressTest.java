/*
 * Checks two edits of the wizard step circles. Adding a step after one is checked must not stop
 * that step from being checked again. Removing a middle step must move the later steps' names down
 * by one index.
 */
package ZallaTia.Controls.RadioButtons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RadioButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The step circles in the header of the wizards. */
@RunWith(RobolectricTestRunner.class)
public class CircleProgressTest {

    @Test
    public void stepCheckedBeforeAnAddedStepCanBeCheckedAgain() {
        CircleProgress progress = new CircleProgress(RuntimeEnvironment.getApplication());
        progress.addStep("Kontrahent");
        progress.setCurrentStep(0);
        progress.addStep("Pozycje");

        progress.setCurrentStep(0);

        assertTrue(((RadioButton) progress.getChildAt(0)).isChecked());
    }

    @Test
    public void removingAMiddleStepKeepsTheNamesOfTheStepsAfterIt() {
        CircleProgress progress = new CircleProgress(RuntimeEnvironment.getApplication());
        progress.addStep("Kontrahent");
        progress.addStep("Nagłówek");
        progress.addStep("Pozycje");

        // Once index 1 of three steps is removed, the former third step sits at index 1, so its
        // name is the one returned.
        progress.removeStep(1);
        progress.setCurrentStep(1);

        assertEquals("Pozycje", progress.getCurrentStep());
    }
}
