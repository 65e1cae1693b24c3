/*
 * Orders all-day events by span length, shortest first, counting both ends of the span.
 */
package ZallaTia.Controls.Calendar.Items;

import java.util.Comparator;

public class AllDayEventComparator implements Comparator<AllDayEvent>
{
    @Override
    public int compare(final AllDayEvent alldayEvent1, final AllDayEvent alldayEvent2)
    {
        // For begin 3 and end 5 the length is 3, so that event sorts before one spanning 4.
        final int event1Length = alldayEvent1.getEnd() - alldayEvent1.getBegin() + 1;
        final int event2Length = alldayEvent2.getEnd() - alldayEvent2.getBegin() + 1;
        return (event1Length > event2Length) ? 1 : ((event1Length < event2Length) ? -1 : 0);
    }
}
