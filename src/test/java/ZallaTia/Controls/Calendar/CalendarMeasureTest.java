/*
 * Checks the conversion between minutes and pixel heights on a fixed per-hour scale, and how
 * CalendarData finds the Monday that starts a week.
 */
package ZallaTia.Controls.Calendar;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The time line measures of the day and week views and the week the calendar shows. */
@RunWith(RobolectricTestRunner.class)
public class CalendarMeasureTest {

    @Test
    public void minutesAndHeightsConvertOnTheHourScale() {
        // At 43 per hour, 90 minutes is 1.5 × 43 = 64.5.
        assertEquals(64.5f, CalendarMeasure.calculateMinutesHeight(90, 43f), 0.001f);
        assertEquals(90, CalendarMeasure.calculateMinutes(64.5f, 43f));
        // 64.4 / 43 × 60 = 89.86, which is truncated to 89, not rounded.
        assertEquals(89, CalendarMeasure.calculateMinutes(64.4f, 43f));
        // Negative heights give negative minutes, so there is no clamping at zero.
        assertEquals(-30, CalendarMeasure.calculateMinutes(-21.5f, 43f));
    }

    @Test
    public void aWeekStartsOnMondayAtMidnightAndShowsWeekendsOnlyWithExtraDays() {
        GregorianCalendar thursday = new GregorianCalendar(2024, Calendar.MAY, 16, 14, 30);
        CalendarData data = new CalendarData(thursday.getTime(), true);

        GregorianCalendar first = data.getFirstWeekDay();
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 13).getTime(), first.getTime());
        // Moving the returned calendar leaves the data's week start unchanged, so the getter hands
        // back a copy.
        first.add(Calendar.DAY_OF_MONTH, 3);
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 13).getTime(), data.getFirstWeekDay().getTime());

        GregorianCalendar sunday = new GregorianCalendar(2024, Calendar.MAY, 19, 8, 0);
        // Sunday the 19th still belongs to the week that began on Monday the 13th.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 13).getTime(), data.getFirstWeekDay(sunday).getTime());
        assertEquals(7, data.getDisplayDaysInWeekCount());
        assertEquals(5, new CalendarData(thursday.getTime(), false).getDisplayDaysInWeekCount());
        // 24 hours, from 0 to 23.
        assertEquals(24, data.getDayHourEnd() - data.getDayHourBegin() + 1);
    }
}
