/*
 * Compares display items by vertical extent, endY minus beginY. The order is ascending when the
 * comparator is built with true and descending with false, done by flipping the sign of
 * Float.compare.
 */
package ZallaTia.Controls.Calendar.Items;

import java.util.Comparator;

public class DisplayItemByLengthComparator implements Comparator<DisplayItem>
{
    private final int _multiplier;

    public DisplayItemByLengthComparator(final boolean isAsc)
    {
        // Multiplying by -1 reverses the order, so with false a 120-high item sorts before a
        // 60-high one.
        _multiplier = (isAsc ? 1 : -1);
    }

    @Override
    public int compare(final DisplayItem displayItem1, final DisplayItem displayItem2)
    {
        final float currentItemLength = displayItem1.getEndY() - displayItem1.getBeginY();
        final float nextItemLength = displayItem2.getEndY() - displayItem2.getBeginY();

        return _multiplier * Float.compare(currentItemLength , nextItemLength);
    }
}
