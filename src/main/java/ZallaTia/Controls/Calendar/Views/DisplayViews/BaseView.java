/*
 * Abstract base for calendar display views that paint their items into an off-screen RGB_565
 * bitmap and copy that bitmap to the screen in onDraw. Subclasses add items through
 * addDisplayItem. They then call drawItems with the target size, which reuses or replaces the
 * cache bitmap and passes a canvas to drawBitmap, and can use onItemsDraw to paint every item in
 * list order. Touch handling turns a short down/up sequence into a tap and a held press into a
 * long press, and both reach clicked with coordinates. The view height a subclass sets acts as a
 * minimum measured height.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Calendar.Items.DisplayItem;
import ZallaTia.Controls.Calendar.Items.DisplayItemByLengthComparator;
import ZallaTia.Controls.Calendar.Items.DisplayItemByStartComparator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class BaseView extends View
{
    /**
     * Created or resized by drawItems, drawn by onDraw and released by clearBitmaps; onDraw draws
     * it without a null check, so drawItems must run before the first draw.
     */
    protected Bitmap _cacheBitmap;
    /**
     * One runnable, created on the first press and reused for every later press.
     */
    private CheckForLongPress _pendingCheckForLongPress;
    /**
     * Extra margin in pixels around the view bounds before a move counts as leaving the view.
     */
    private int _touchSlop;
    /**
     * Minimum height applied in onMeasure; the default 0 keeps the height the superclass measured.
     */
    private int _viewHeight = 0;
    private final List<DisplayItem> _itemList = new ArrayList<DisplayItem>();
    private final DisplayItemByStartComparator _displayItemComparator = new DisplayItemByStartComparator(true);
    private final DisplayItemByLengthComparator _displayItemCollectionByLengthDescComparator = new DisplayItemByLengthComparator(false);
    /**
     * Stays true from ACTION_DOWN until up, cancel or moving out of bounds; the long-press
     * runnable only fires while it is true.
     */
    private boolean _prepressed = false;
    /**
     * Set after a long press is delivered, so the following ACTION_UP does not also report a tap.
     */
    private boolean _hasPerformedLongPress = false;

    public BaseView(Context context)
    {
        super(context);
        initialize(context);
    }

    public BaseView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public void addDisplayItem(DisplayItem item) throws LibraryException
    {
        _itemList.add(item);
    }

    /**
     * Keeps the cached bitmap when its size matches. For example, a 480x800 cache with a request
     * for 480x900 is recycled and a new 480x900 bitmap is created. drawBitmap then paints onto
     * whichever bitmap is current; this method does not clear old pixels first.
     */
    protected void drawItems(int width, int height)
    {
        boolean createBitmap = true;
        if (_cacheBitmap != null)
        {
            int actualBitmapWidth = _cacheBitmap.getWidth();
            int actualBitmapHeight = _cacheBitmap.getHeight();

            if ((actualBitmapWidth != width) || (actualBitmapHeight != height))
            {
                // Frees the old pixel memory before the reference is replaced.
                _cacheBitmap.recycle();
                _cacheBitmap = null;
            }
            else
            {
                createBitmap = false;
            }
        }

        if (createBitmap)
        {
            // RGB_565 stores two bytes per pixel and has no alpha channel.
            _cacheBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        }

        Canvas canvas = new Canvas(_cacheBitmap);
        drawBitmap(canvas);
    }

    abstract protected void drawBitmap(Canvas c);

    public Iterator<DisplayItem> getDisplayItemIterator()
    {
        return _itemList.iterator();
    }

    protected int getViewHeight()
    {
        return _viewHeight;
    }

    private void initialize(Context context)
    {
        _touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.drawBitmap(_cacheBitmap, 0, 0, null);
    }

    /**
     * Items are drawn in list order, so later items paint over earlier ones; the sort methods set
     * this stacking order.
     */
    protected void onItemsDraw(Canvas canvas)
    {
        for (DisplayItem item : _itemList)
        {
            item.draw(canvas);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Hands every layout pass to the subclass, including passes where changed is false.
        relayout(changed, l, t, r, b);
    }
    
    protected abstract void relayout(boolean changed, int l, int t, int r, int b);

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Uses the larger of the two heights. For example, a measured 600 with _viewHeight 1440
        // gives 1440, which lets a scrolling parent scroll through the whole content.
        setMeasuredDimension(getMeasuredWidth(), Math.max(getMeasuredHeight(), _viewHeight));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        final float x = event.getX();
        final float y = event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                _prepressed = true;
                _hasPerformedLongPress = false;
                // The delay passed is the tap timeout, so the long-press check runs
                // longPressTimeout minus tapTimeout after the down event.
                postCheckForLongClick(x, y, ViewConfiguration.getTapTimeout());
                break;

            case MotionEvent.ACTION_CANCEL:
                _prepressed = false;
                removeLongPressCallback();
                break;

            case MotionEvent.ACTION_UP:
            {
                if (_prepressed)
                {
                    try
                    {
                        boolean focused = false;
                        // A press that takes focus in touch mode is used up by the focus change,
                        // and clicked is not called when requestFocus returns true.
                        if (isFocusable() && isFocusableInTouchMode() && !isFocused())
                        {
                            focused = requestFocus();
                        }

                        if (!_hasPerformedLongPress)
                        {
                            // This is a tap, so remove the longpress check
                            removeLongPressCallback();

                            if (!focused)
                            {
                                clicked(x, y, false);
                            }
                        }
                    }
                    catch (Exception ex)
                    {
                        ExceptionHandler.handleException(ex);
                    }
                    // This also runs after an exception from clicked, so the next gesture starts
                    // unpressed.
                    if (_prepressed)
                    {
                        _prepressed = false;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_MOVE:
            {
                int ex = _touchSlop;
                // With a slop of 16 and a width of 480, x = -20 or x = 496 counts as outside while
                // x = 490 does not; y is checked against the height in the same way.
                if ((x < (0 - ex)) || (x >= getWidth() + ex) || (y < (0 - ex)) || (y >= getHeight() + ex))
                {
                    if (_prepressed)
                    {
                        // Moved outside the view bounds: treat as cancel
                        removeLongPressCallback();
                        _prepressed = false;
                    }
                }
                break;
            }
        }

        // Returning true for every action keeps the remaining events of the gesture coming to this
        // view.
        return true;
    }

    abstract protected void clicked(float x, float y, boolean isLongPress) throws Exception;

    /**
     * Stores the down coordinates, so a long press reports where the finger went down, not where
     * it is when the timer fires.
     */
    private void postCheckForLongClick(float x, float y, int delay)
    {
        _hasPerformedLongPress = false;

        if (_pendingCheckForLongPress == null)
        {
            _pendingCheckForLongPress = new CheckForLongPress();
        }
        _pendingCheckForLongPress.setPointCoords(x, y);
        postDelayed(_pendingCheckForLongPress, ViewConfiguration.getLongPressTimeout() - delay);
    }
    
    /**
     * Each item's clean runs before the list is emptied.
     */
    public void removeAllDisplayItems()
    {
        for (DisplayItem item: _itemList)
        {
            item.clean();
        }
        
        _itemList.clear();
    }

    private void removeLongPressCallback()
    {
        if (_pendingCheckForLongPress != null)
        {
            removeCallbacks(_pendingCheckForLongPress);
        }
    }

    protected void setViewHeight(int height)
    {
        _viewHeight = height;
    }

    /**
     * Changes both the drawing order in onItemsDraw and the order returned by
     * getDisplayItemIterator.
     */
    public void sortDisplayItemCollectionByStartDate()
    {
        Collections.sort(_itemList, _displayItemComparator);
    }

    public void sortDisplayItemCollectionByLengthDesc()
    {
        Collections.sort(_itemList, _displayItemCollectionByLengthDescComparator);
    }
    
    public abstract Date getDateByScrollY(float y);
    
    /**
     * After this call the cache bitmap is gone, so drawItems has to run again before the next
     * onDraw.
     */
    public void clearBitmaps()
    {
        _cacheBitmap.recycle();
        _cacheBitmap = null;
        removeAllDisplayItems();
    }

    private class CheckForLongPress implements Runnable
    {
        private float _x;
        private float _y;

        public void run()
        {
            try
            {
                // Checks the press state when the timer fires, so a press that was already
                // released or cancelled does not report a long press.
                if (BaseView.this._prepressed)
                {
                    BaseView.this.clicked(_x, _y, true);
                    BaseView.this._hasPerformedLongPress = true;
                }
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }

        private void setPointCoords(float x, float y)
        {
            _x = x;
            _y = y;
        }

    }
}
