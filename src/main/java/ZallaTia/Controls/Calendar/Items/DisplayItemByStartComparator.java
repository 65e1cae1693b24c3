/*
 * Compares display items by their top edge, beginY, with the direction chosen at construction.
 */
package ZallaTia.Controls.Calendar.Items;

import java.util.Comparator;

public class DisplayItemByStartComparator implements Comparator<DisplayItem>
{
    private final int _multiplier;

    public DisplayItemByStartComparator(final boolean isAsc)
    {
        // With true, an item at beginY 50 sorts before one at 80; with false the order is flipped.
        _multiplier = (isAsc ? 1 : -1);
    }

    @Override
    public int compare(final DisplayItem displayItem1, final DisplayItem displayItem2)
    {
        final float currentItemStart = displayItem1.getBeginY();
        final float nextItemStart = displayItem2.getBeginY();

        return _multiplier * Float.compare(currentItemStart , nextItemStart);
    }
}
