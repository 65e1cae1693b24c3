/*
 * Walks the reports tile in one test: a stored target, then a report from the reports tab, its
 * chart, and ordering and cancelling that report for dates. It checks the texts on screen, the
 * chart data read by reflection, and the rows of dbo_ReportRequest. The try-with-resources closes
 * the AppStart even when an assertion fails.
 */
package pl.zallatia.android.wapromobile.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.AppStart.answer;
import static pl.zallatia.android.wapromobile.AppStart.menu;
import static pl.zallatia.android.wapromobile.AppStart.tap;
import static pl.zallatia.android.wapromobile.AppStart.texts;

import ZallaTia.Controls.DatePicker.DatePickerView;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import pl.zallatia.android.wapromobile.AppStart;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;

/** The stored targets and reports, a report's chart, and ordering a report for dates. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Test
    public void targetAndReportShowThenTheReportIsOrderedAndCancelled() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity reports = start.tile(start.toDashboard(), "Raporty");
            tap(reports, "Sprzedaż w tym miesiącu");
            String target = texts(start.next().getWindow().getDecorView()).toString();
            // 4500 reached of 10000 gives the 45.00 % shown.
            assertTrue(target, target.contains("4500.0 / 10000.0, ") && target.contains("% realizacji, 45.00 %, "));
            // Switches to the reports tab; idle lets its list load before a row is tapped.
            AppStart.click(reports, "Zestawienia");
            AppStart.idle();
            tap(reports, "Sprzedaż wg kontrahentów");
            Activity report = start.next();
            assertTrue(texts(report.getWindow().getDecorView()).toString().contains("Sklep Pod Lipą, Netto: 76, Brutto: 93.48, Procent: 89.41%, Kiosk Centrum, "));

            menu(report, "Wykres");
            // The chart activity's chartData field is read by reflection; index 1 is its second
            // entry.
            List<ChartDetailsItem> chart = ReflectionHelpers.getField(start.next(), "chartData");
            assertEquals("Kiosk Centrum 1059", chart.get(1).Label + " " + chart.get(1).Count);

            menu(report, "Zamów");
            Activity order = start.next();
            DatePickerView end = AppStart.find(order.getWindow().getDecorView(), DatePickerView.class).get(1);
            // With the end date cleared, ordering is refused with a message that Wróć closes.
            end.setDate(null);
            AppStart.click(order, "Zamów");
            assertTrue(answer("Wróć").contains("Aby potwierdzić daty muszą być wypełnione."));
            end.setDate(new Date());
            AppStart.click(order, "Zamów");
            answer("Tak");
            // After confirmation the request is stored with status 1.
            assertEquals(1, AppStart.scalar("SELECT Status FROM dbo_ReportRequest WHERE ReportId = 1"));
            // Resuming the report lets its menu offer cancellation of the request just made.
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(report);
            menu(report, "Anuluj zam.");
            answer("Tak");
            // Cancelling deletes the request row and does not just change its status.
            assertEquals(0, AppStart.scalar("SELECT count(*) FROM dbo_ReportRequest"));
        }
    }
}
