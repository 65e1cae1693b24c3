/*
 * Holds the items placed in one vertical slot of a block. canAdd refuses any item that overlaps
 * one already held, and add records the item and points it back to this column, so its x position
 * can later be derived from the id.
 */
package ZallaTia.Controls.Calendar.Items;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Column
{
    private List<DisplayItem> _items = new ArrayList<DisplayItem>();
    private final int _id;

    public Column(final int id)
    {
        _id = id;
    }

    public boolean canAdd(DisplayItem item)
    {
        boolean canAddItem = true;

        // The loop stops at the first clash, and an empty column accepts any item.
        for (Iterator<DisplayItem> itemsIterator = _items.iterator();
             itemsIterator.hasNext() && canAddItem;)
        {
            DisplayItem displayItem = itemsIterator.next();

            if (displayItem.overlapsWith(item))
            {
                canAddItem = false;
            }
        }

        return canAddItem;
    }

    public void add(DisplayItem item)
    {
        _items.add(item);

        item.setColumn(this);
    }

    public int getId()
    {
        return _id;
    }
}
