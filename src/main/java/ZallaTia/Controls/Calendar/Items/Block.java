/*
 * Groups display items whose vertical ranges chain into one overlapping cluster, then spreads them
 * over side-by-side columns. Callers add items, testing overlapsWith against the block first, and
 * then call process once. Process gives each item a Column whose id is its zero-based index, and
 * getColumnCount gives the number of slots to divide the width by.
 */
package ZallaTia.Controls.Calendar.Items;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Block
{
    private final List<Column>      _columns = new ArrayList<Column>();
    private final List<DisplayItem> _items   = new ArrayList<DisplayItem>();

    public Block()
    {
    }

    public void addDisplayItem(DisplayItem item)
    {
        _items.add(item);
    }

    public void process()
    {
        // A first column is made up front, so a processed block always reports at least one
        // column, even with no items.
        createColumn();

        for (DisplayItem item : _items)
        {
            // First fit: the item goes into the leftmost column where it clashes with none of the
            // items already there, and a new column opens only when every column clashes. Items at
            // 9-10, 9:30-11 and 10-11 take columns 0, 1 and 0.
            Column columnToAdd = findColumnToAdd(item);
            if (columnToAdd == null)
            {
                columnToAdd = createColumn();
            }

            columnToAdd.add(item);
        }
    }

    private Column findColumnToAdd(DisplayItem item)
    {
        Column foundColumn = null;

        for (Iterator<Column> columnIterator = _columns.iterator();
             columnIterator.hasNext() && foundColumn == null;)
        {
            Column column = columnIterator.next();

            if (column.canAdd(item))
            {
                foundColumn = column;
            }
        }

        return foundColumn;
    }

    private Column createColumn()
    {
        // The id equals the column's list position, which SingleDayEvent multiplies by the column
        // width to get the x offset.
        int columnId = _columns.size();
        final Column column = new Column(columnId);
        _columns.add(column);

        return column;
    }

    public boolean overlapsWith(DisplayItem item)
    {
        // An empty block reports no overlap with anything.
        boolean overlapsWith = false;

        if (_items.size() != 0)
        {
            float myBeginY = getBeginY();
            float myEndY = getEndY();
            float otherBeginY = item.getBeginY();
            float otherEndY = item.getEndY();

            // The item is tested against the block's whole span, from its lowest begin to its
            // highest end. The comparisons are strict, so an item starting exactly where the span
            // ends does not overlap.
            if (myBeginY < otherEndY && myEndY > otherBeginY)
            {
                overlapsWith = true;
            }
        }

        return overlapsWith;
    }

    private float getBeginY()
    {
        float minimumBeginY = Float.MAX_VALUE;

        for (DisplayItem item : _items)
        {
            float itemBeginY = item.getBeginY();

            if (itemBeginY < minimumBeginY)
            {
                minimumBeginY = itemBeginY;
            }
        }

        return minimumBeginY;
    }

    private float getEndY()
    {
        float maximumEndY = Float.MIN_VALUE;

        for (DisplayItem item : _items)
        {
            float itemEndY = item.getEndY();

            if (itemEndY > maximumEndY)
            {
                maximumEndY = itemEndY;
            }
        }

        return maximumEndY;
    }

    public int getColumnCount()
    {
        return _columns.size();
    }

    public Iterator<DisplayItem> itemIterator()
    {
        return _items.iterator();
    }
}
