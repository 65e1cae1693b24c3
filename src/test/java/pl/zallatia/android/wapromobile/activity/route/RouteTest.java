/*
 * Exercises the calendar's visits from the dashboard tile, each test with its own AppStart closed
 * by try-with-resources. Visits are started and finished from their card, and a reminder alarm is
 * set and fired into CRMJobService to post a notification. Visits are moved within their day and
 * refused another day, created with a free hour, and copied to tomorrow once. A month is also
 * picked in the date picker. Results are read from dbo_RouteDetail, the shadows of the system
 * services, and the warnings shown. The helper save and day are shared by all three tests.
 */
package pl.zallatia.android.wapromobile.activity.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zallatia.android.wapromobile.AppStart.answer;
import static pl.zallatia.android.wapromobile.AppStart.tap;

import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerControl;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DateTime.DateTimePicker;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.Button;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.zallatia.android.opt.domain.service.CRMJobService;
import pl.zallatia.android.wapromobile.AppStart;

/** The calendar's visits, started, finished, reminded of, moved, planned and copied. */
@RunWith(RobolectricTestRunner.class)
public class RouteTest {
    @Test
    public void visitsStartFinishRemindAndMoveWithinTheirDay() throws Exception {
        try (AppStart start = new AppStart()) {
            View calendar = calendar(start).getWindow().getDecorView();
            tap(calendar, "Sklep Pod Lipą");
            Activity card = start.next();
            // Before the visit starts, every button on its card is enabled.
            for (Button button : AppStart.find(card.getWindow().getDecorView(), Button.class))
                assertTrue(button.isEnabled());
            AppStart.click(card, "Rozpocznij");
            answer("Tak");
            String visit = "SELECT Status || (HourBeg IS NOT NULL) || (HourEnd IS NOT NULL) FROM dbo_RouteDetail WHERE CustomerId = 1";
            // The query joins the status with two 0/1 flags: 110 is status 1 with a start hour and
            // no end hour; 211 after finishing is status 2 with both.
            assertEquals("110", AppStart.scalar(visit));
            // Starting the visit also opens the customer card.
            assertTrue(shadowOf(start.app).getNextStartedActivity().getComponent().getClassName().endsWith("CustomerCardActivity"));
            AppStart.click(card, "Zakończ");
            answer("Tak");
            assertEquals("211", AppStart.scalar(visit));
            assertTrue(card.isFinishing());

            tap(calendar, "Hurtownia Napojów");
            card = start.next();
            tap(card, "Ustaw przypomnienie");
            AppStart.click(start.next(), "Ustaw");
            // Reads the alarm that the reminder scheduled.
            ScheduledAlarm alarm = shadowOf((AlarmManager) start.app.getSystemService("alarm")).getNextScheduledAlarm();
            // The reminder fires at 11:45 today, with seconds and milliseconds zero, as day()
            // builds it.
            assertEquals(day(0, 11, 45).getTimeInMillis(), alarm.getTriggerAtMs());
            // Sending the alarm's PendingIntent runs its receiver; idle lets it queue the job with
            // id 1000.
            alarm.operation.send();
            AppStart.idle();
            assertEquals(CRMJobService.class.getName(), ((JobScheduler) start.app.getSystemService("jobscheduler")).getPendingJob(1000).getService().getClassName());
            // The job system hands the queued work, the visit's ids from the alarm, to the service.
            Intent work = new Intent("RouteDetail_Notification_Data").putExtras(shadowOf(alarm.operation).getSavedIntent());
            // onHandleWork is called by reflection with the saved extras, as the job system would
            // hand them to the service.
            ReflectionHelpers.callInstanceMethod(Robolectric.buildService(CRMJobService.class).create().get(), "onHandleWork", ClassParameter.from(Intent.class, work));
            // The service posts notification 500400, whose text begins with the visit's customer.
            assertTrue(shadowOf(shadowOf((NotificationManager) start.app.getSystemService("notification")).getNotification(500400))
                    .getContentText().toString().startsWith("Hurtownia Napojów Pruszków, Przemysłowa"));

            AppStart.menu(card, "Edytuj");
            Activity edit = start.next();
            // Moving the visit to tomorrow is refused with a warning; the same day at 15:00 is
            // accepted and closes the form.
            assertTrue(save(edit, day(1, 15, 0)).contains("Nie można zmienić dnia"));
            save(edit, day(0, 15, 0));
            assertTrue(edit.isFinishing());
            // substr(HourPlan, 12, 5) takes the HH:mm part that follows the date in the stored
            // text.
            assertEquals("15:00", AppStart.scalar("SELECT substr(HourPlan, 12, 5) FROM dbo_RouteDetail WHERE CustomerId = 3"));
        }
    }

    @Test
    public void newVisitNeedsACustomerAndAFreeHourThenTheDayIsCopiedOnce() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity calendar = calendar(start);
            AppStart.menu(calendar, "Nowa wizyta");
            Activity edit = start.next();
            AppStart.click(edit, "Zapisz");
            // Without a customer the save is refused and the form stays open.
            assertTrue(!edit.isFinishing());
            List<ComboBox> combos = AppStart.find(edit.getWindow().getDecorView(), ComboBox.class);
            // The first combo opens the customer list as an activity; the second, below, opens a
            // dialog of visit kinds.
            combos.get(0).performClick();
            Activity customers = start.next();
            tap(customers, "Kiosk Centrum");
            AppStart.back(customers, edit);
            combos.get(1).performClick();
            AppStart.idle();
            tap(AppStart.dialog(), "Telefon");
            // 09:00 is already taken by another visit on the day, while 10:30 is free.
            assertTrue(save(edit, day(0, 9, 0)).contains("Godzina 09:00 jest już zajęta."));
            save(edit, day(0, 10, 30));
            // Expected: kind id 2 from the kind picked, and 10:30 as its planned hour.
            assertEquals("2 10:30", AppStart.scalar("SELECT RouteKindId || ' ' || substr(HourPlan, 12, 5) FROM dbo_RouteDetail WHERE CustomerId = 2"));

            Calendar tomorrow = day(1, 0, 0);
            // The day is copied twice to tomorrow; the second time the target day already has
            // visits, so the copy is refused.
            for (int i = 0; i < 2; i++) {
                AppStart.menu(calendar, "Kopiuj");
                Activity copy = start.next();
                AppStart.find(copy.getWindow().getDecorView(), DatePickerView.class).get(1).setDate(tomorrow.getTime());
                AppStart.click(copy, "Akceptuj");
            }
            assertTrue(answer("Wróć").contains("W dacie docelowej istnieje już conajmniej jedna"));
            // %tF gives the yyyy-MM-dd form that date(HourPlan) returns; three rows after both
            // passes means the second pass added none.
            assertEquals(3, AppStart.scalar("SELECT count(*) FROM dbo_RouteDetail WHERE date(HourPlan) = @p1", String.format("%tF", tomorrow)));
        }
    }

    @Test
    public void aMonthPickedFromTheMonthListIsSetAsThePlannedTime() throws Exception {
        try (AppStart start = new AppStart()) {
            AppStart.menu(calendar(start), "Nowa wizyta");
            DateTimePicker picker = AppStart.find(start.next().getWindow().getDecorView(), DateTimePicker.class).get(0);
            AppStart.find(picker, Button.class).get(0).performClick();
            View dates = AppStart.dialog();
            DatePickerControl date = AppStart.find(dates, DatePickerControl.class).get(0);
            // The month after the one shown, with 11 wrapping to 0, so the pick always differs
            // from the current month.
            int month = (date.getMonth() + 1) % 12;
            ((View) ReflectionHelpers.getField(ReflectionHelpers.getField(date, "_monthPicker"), "_text")).performClick();
            // The row is found by the long localised month name that DateUtils gives for that
            // index.
            tap(AppStart.dialog(), DateUtils.getMonthString(month, DateUtils.LENGTH_LONG));
            AppStart.click(dates, "Ustaw");
            Calendar planned = Calendar.getInstance();
            planned.setTime(picker.getDateTime());
            assertEquals(month, planned.get(Calendar.MONTH));
        }
    }

    /** Sets the planned time as its picker does, saves; returns the warning, if one shows. */
    private static String save(Activity edit, Calendar time) {
        AppStart.find(edit.getWindow().getDecorView(), DateTimePicker.class).get(0).setDateTime(time.getTime());
        // Clearing the latest dialog first means one found afterwards can only come from this
        // save.
        ShadowDialog.reset();
        AppStart.click(edit, "Zapisz");
        return ShadowDialog.getLatestDialog() == null ? "" : answer("Wróć");
    }

    private static Activity calendar(AppStart start) throws Exception {
        return start.tile(start.toDashboard(), "Kalendarz");
    }

    /** The time on the day so many days from today. */
    private static Calendar day(int days, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient, so DATE + days past the month's end rolls into the next month, for
        // example day 31 plus 1 gives the 1st.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE) + days, hour, minute, 0);
        // Milliseconds are cleared so the value equals the alarm's trigger time exactly.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
