/*
 * Opens and closes today's working day from the dashboard's CurrentDay view, checking the dialog
 * raised at each save. The helper save opens the day window, types a mileage, saves and answers
 * the dialog. It returns the window title and the answered dialog's text joined by "|". The Today
 * query reads today's report back as start, stop and closed flag. Intermediate dates and statuses
 * are set by SQL to reach each rule: one test-wide AppStart carries every step.
 */
package pl.zallatia.android.wapromobile.activity.dayreport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.AppStart.answer;

import ZallaTia.Controls.TextBox.NumericTextBox;

import android.app.Activity;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.control.CurrentDay;

/** The main menu's current day opens and closes the working day. */
@RunWith(RobolectricTestRunner.class)
public class DayReportTest {
    /**
     * Joins start mileage, stop mileage ('-' while not set) and the Closed flag of the report
     * dated today in local time. An open day reads, for example, "12090 - 0" and a closed one
     * "12090 12150 1".
     */
    private static final String Today = "SELECT MileageStart || ' ' || ifnull(MileageStop, '-') || ' ' || Closed FROM dbo_DayReport WHERE date(ReportDate) = date('now', 'localtime')";

    @Test
    public void currentDayOpensTheDayAndClosesItOnceTheVisitsAreDone() throws Exception {
        try (AppStart start = new AppStart()) {
            CurrentDay day = AppStart.find(start.toDashboard().getWindow().getDecorView(), CurrentDay.class).get(0);
            // The current day shows today in the default locale as day, month name, year and
            // weekday.
            assertEquals(String.format("[%1$te, %1$tB %1$tY, %1$tA]", new Date()), AppStart.texts(day).toString());
            // 12500 is rejected with the over-100 km warning, and "Nie" declines it.
            assertTrue(save(day, start, "12500", "Nie").contains("Rozpoczęcie dnia|[Stan licznika, Przejechany dystans jest większy niż 100 km."));
            // The last closed day was three days ago (a weekend): the day opens once confirmed.
            AppStart.execute("UPDATE dbo_DayReport SET ReportDate = strftime('%Y-%m-%d 00:00:00.000', 'now', 'localtime', '-3 days')");
            assertTrue(save(day, start, "12090", "Tak").contains("co najmniej 3 dni. Czy rozpocząć dzień?"));
            assertEquals("12090 - 0", AppStart.scalar(Today));
            // Closing is refused while route visits are unstarted; the warning is dismissed with
            // "OK".
            assertTrue(save(day, start, "12150", "OK").contains("Zakończenie dnia|[Uwaga, Istnieją nierozpoczęte wizyty."));
            // Every route detail gets status 2. After that the close raises no dialog, so the
            // button is null.
            AppStart.execute("UPDATE dbo_RouteDetail SET Status = 2");
            save(day, start, "12150", null);
            assertEquals("12090 12150 1", AppStart.scalar(Today));
        }
    }

    /** The day window from the current day: the mileage entered and saved; returns the window's title and the dialog answered. */
    private static String save(CurrentDay day, AppStart start, String mileage, String button) throws Exception {
        // Each click opens a new day window, which next returns.
        day.performClick();
        Activity window = start.next();
        AppStart.find(window.getWindow().getDecorView(), NumericTextBox.class).get(0).setText(mileage);
        // The dialogs are reset so that answer reads the dialog raised by this save and not an
        // earlier one.
        ShadowDialog.reset();
        AppStart.click(window, "Zapisz");
        // With a null button no dialog is answered and only the title and "|" are returned.
        return window.getTitle() + "|" + (button == null ? "" : answer(button));
    }
}
