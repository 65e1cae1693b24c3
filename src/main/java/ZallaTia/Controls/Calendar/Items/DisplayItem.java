/*
 * Base for drawable calendar items. To the rectangle from Item it adds a set of status badge
 * bitmaps shared by all instances, a link to the Column the item was placed in, and a link to the
 * list that holds it. Subclasses supply draw, and layout code uses overlapsWith and the column to
 * position items.
 */
package ZallaTia.Controls.Calendar.Items;

import ZallaTia.Controls.R;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.util.Iterator;
import java.util.List;

public abstract class DisplayItem extends Item
{
    /**
     * These fields are static, so each badge is decoded once and then reused by every item;
     * EventItem overlays them on event icons according to status.
     */
    protected static Bitmap BigIconDone;
    protected static Bitmap BigIconRejected;
    protected static Bitmap SmallIconDone;
    protected static Bitmap SmallIconRejected;
    protected static Bitmap UltraSmallIconDone;
    protected static Bitmap UltraSmallIconRejected;
    private Column _column;
    private List<DisplayItem> _parentCollection;

    public DisplayItem(final Resources resources)
    {
        // Each construction fills only the icons that are still null, so in practice only the
        // first item constructed decodes anything.
        initializeIcons(resources);
    }

    private void initializeIcons(final Resources resources)
    {
        if (UltraSmallIconDone == null)
        {
            // The ultra-small and small badges are decoded from the same two drawables, good_small
            // and bad_small.
            UltraSmallIconDone = BitmapFactory.decodeResource(resources, R.drawable.good_small);
        }

        if (UltraSmallIconRejected == null)
        {
            UltraSmallIconRejected = BitmapFactory.decodeResource(resources, R.drawable.bad_small);
        }

        if (SmallIconDone == null)
        {
            SmallIconDone = BitmapFactory.decodeResource(resources, R.drawable.good_small);
        }

        if (SmallIconRejected == null)
        {
            SmallIconRejected = BitmapFactory.decodeResource(resources, R.drawable.bad_small);
        }

        if (BigIconDone == null)
        {
            BigIconDone = BitmapFactory.decodeResource(resources, R.drawable.good);
        }

        if (BigIconRejected == null)
        {
            BigIconRejected = BitmapFactory.decodeResource(resources, R.drawable.bad);
        }
    }

    public abstract void draw(Canvas canvas);

    public void clean()
    {
        return;
    }

    public void setParentCollection(List<DisplayItem> parentCollection)
    {
        _parentCollection = parentCollection;
    }

    /**
     * setParentCollection must have been called first, or the field is still null.
     */
    public Iterator<DisplayItem> getParentCollectionIterator()
    {
        return _parentCollection.iterator();
    }

    public void setColumn(Column column)
    {
        _column = column;
    }

    public Column getColumn()
    {
        return _column;
    }

    public boolean overlapsWith(DisplayItem item)
    {
        Float myBeginY = getBeginY();
        Float myEndY = getEndY();
        Float otherBeginY = item.getBeginY();
        Float otherEndY = item.getEndY();

        // The comparisons are strict, so ranges that only touch, such as 100-200 and 200-250, do
        // not overlap.
        return myBeginY < otherEndY && myEndY > otherBeginY;
    }
}
