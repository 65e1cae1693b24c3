package pl.zallatia.android.wapromobile.activity.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static pl.zallatia.android.wapromobile.activity.route.RouteTest.answer;
import static pl.zallatia.android.wapromobile.activity.route.RouteTest.next;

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
import pl.zallatia.android.wapromobile.activity.printing.PrintingTest;
import pl.zallatia.android.wapromobile.activity.route.RouteTest;
import pl.zallatia.android.wapromobile.charts.controls.ChartDetailsItem;

/** Job 12: the stored targets and reports, a report's chart, and ordering a report for dates. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {
    @Test
    public void targetAndReportShowThenTheReportIsOrderedAndCancelled() throws Exception {
        try (AppStart start = new AppStart()) {
            Activity reports = PrintingTest.tile(start, start.toDashboard(), "Raporty");
            RouteTest.row(reports.getWindow().getDecorView(), "Sprzedaż w tym miesiącu");
            String target = RouteTest.texts(next(start).getWindow().getDecorView());
            assertTrue(target, target.contains("4500.0 / 10000.0|") && target.contains("% realizacji|45.00 %|"));
            AppStart.click(reports, "Zestawienia");
            AppStart.idle();
            RouteTest.row(reports.getWindow().getDecorView(), "Sprzedaż wg kontrahentów");
            Activity report = next(start);
            assertTrue(RouteTest.texts(report.getWindow().getDecorView()).contains("Sklep Pod Lipą|Netto: 76|Brutto: 93.48|Procent: 89.41%|Kiosk Centrum|"));

            PrintingTest.menu(report, "Wykres");
            List<ChartDetailsItem> chart = ReflectionHelpers.getField(next(start), "chartData");
            assertEquals("Kiosk Centrum 1059", chart.get(1).Label + " " + chart.get(1).Count);

            PrintingTest.menu(report, "Zamów");
            Activity order = next(start);
            DatePickerView end = AppStart.find(order.getWindow().getDecorView(), DatePickerView.class).get(1);
            end.setDate(null);
            AppStart.click(order, "Zamów");
            assertTrue(answer("Wróć").contains("Aby potwierdzić daty muszą być wypełnione."));
            end.setDate(new Date());
            AppStart.click(order, "Zamów");
            answer("Tak");
            assertEquals(1, AppStart.scalar("SELECT Status FROM dbo_ReportRequest WHERE ReportId = 1"));
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(report);
            PrintingTest.menu(report, "Anuluj zam.");
            answer("Tak");
            assertEquals(0, AppStart.scalar("SELECT count(*) FROM dbo_ReportRequest"));
        }
    }
}
