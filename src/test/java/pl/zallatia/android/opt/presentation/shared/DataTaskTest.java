/*
 * Shows a DataTask's progress dialog and recreates the activity as a screen rotation would. It
 * then finds the dialog again through the fragment manager under the tag LoadDataProgress. The
 * dialog must still carry the task's message after recreation and must stop showing once the task
 * hides its progress.
 */
package pl.zallatia.android.opt.presentation.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import pl.zallatia.android.wapromobile.R;

/** The progress dialog of a running DataTask, as the lists show it while they load. */
@RunWith(RobolectricTestRunner.class)
public class DataTaskTest {
    @Test
    public void progressDialogOutlivesATurnOfTheScreenAndClosesWithTheTask() {
        ActivityController<AppCompatActivity> screen = Robolectric.buildActivity(AppCompatActivity.class).setup();
        DataTask task = new DataTask(screen.get(), null, "", "Wczytywanie");
        task.showProgress();
        // The dialog fragment is added through the main looper, so the queue is drained before
        // recreating and again after hiding.
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        Dialog shown = ((DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("LoadDataProgress")).getDialog();
        assertEquals("Wczytywanie", ((TextView) shown.findViewById(R.id.progress_bar_message)).getText().toString());
        task.hideProgess();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(shown.isShowing());
    }
}
