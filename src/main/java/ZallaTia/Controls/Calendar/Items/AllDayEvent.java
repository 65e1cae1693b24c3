/*
 * Holds one all-day event's header and integer begin/end span, and draws it as a bar through
 * EventDrawer. The span values are only stored and exposed. Drawing takes its position from the
 * Item coordinates, so a layout step must set beginX, endX and beginY before draw is called.
 */
package ZallaTia.Controls.Calendar.Items;

import ZallaTia.Controls.Calendar.Drawer.EventDrawer;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;

import android.content.res.Resources;
import android.graphics.Canvas;

public class AllDayEvent extends DisplayItem
{
    private final CalendarPaints _calendarPaints;
    private final String _header;
    /**
     * Start of the span, counted as included: AllDayEventComparator takes the length as end minus
     * begin plus one.
     */
    private final int _begin;
    private final int _end;

    public AllDayEvent(final Resources resources, final CalendarPaints calendarPaints,
                       final String header, final int begin, final int end)
    {
        super(resources);

        _calendarPaints = calendarPaints;
        _header = header;
        _begin = begin;
        _end = end;
    }

    @Override
    public void draw(final Canvas canvas)
    {
        EventDrawer.drawBoubleAllDayEvent(canvas, _calendarPaints, _header, getBeginX(), getEndX(), getBeginY());
    }

    public int getBegin()
    {
        return _begin;
    }

    public int getEnd()
    {
        return _end;
    }

    public String getHeader()
    {
        return _header;
    }
}
