/*
 * Checks that a picker's date survives saveHierarchyState into a SparseArray and
 * restoreHierarchyState into a new picker.
 */
package ZallaTia.Controls.DatePicker;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Parcelable;
import android.util.SparseArray;

import java.util.Calendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The date picker of the date dialogs. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerControlTest {

    @Test
    public void aRecreatedPickerShowsTheSavedDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SparseArray<Parcelable> state = new SparseArray<Parcelable>();
        DatePickerControl shown = new DatePickerControl(activity);
        // View state is keyed by view id, so the recreated picker needs the same id to find the
        // saved entry.
        shown.setId(1);
        // The month is zero-based, as in Calendar. The null listener means no change callback is
        // registered.
        shown.init(2020, Calendar.MAY, 10, null);
        shown.saveHierarchyState(state);

        DatePickerControl recreated = new DatePickerControl(activity);
        recreated.setId(1);
        recreated.restoreHierarchyState(state);
        assertEquals(2020, recreated.getYear());
        assertEquals(Calendar.MAY, recreated.getMonth());
        assertEquals(10, recreated.getDayOfMonth());
    }
}
