/*
 * A vertical list built on a Panel: header views come first, then an inner LinearLayout holding
 * one child per adapter row, then an empty-state view, then footer views. setAdapter swaps the
 * data-set observer and calls invalidateViews, which re-adds those children in that order and then
 * runs createContent. Later adapter change notifications run only createContent, which reuses
 * existing row children as convert views and trims or appends rows to match the adapter count.
 * onDraw paints a divider over the bottom edge of each row.
 */
package ZallaTia.Controls.List;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Panel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class SimpleListView extends Panel implements IListView
{

    private final static int EmptyViewPadding = DisplayMeasure.getInstance().scalePixelLength(15);
    private final static int BackgroundColor = Color.rgb(242, 243, 244);
    /**
     * onChanged rebuilds the rows. onInvalidated leads to an empty handler.
     */
    private final DataSetObserver _observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            handleOnChanged();
        }

        @Override
        public void onInvalidated()
        {
            handleOnInvalidated();
        }
    };
    protected ListAdapter _adapter;
    /**
     * Header and footer views added here are placed only at the next invalidateViews.
     */
    private List<View> _headerView = new ArrayList<View>();
    private List<View> _footerView = new ArrayList<View>();
    private LinearLayout _contentLayout;
    private EmptyView _emptyView;
    private Drawable _divider = new DividerDrawable();
    /**
     * Starts at 0, so dividers take no height until setDividerHeight is called.
     */
    private int _dividerHeight;

    public SimpleListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context);
    }

    public SimpleListView(Context context)
    {
        this(context, null);
    }

    @Override
    public void addFooterView(View view)
    {
        _footerView.add(view);
    }

    @Override
    public void addHeaderView(View view)
    {
        _headerView.add(view);
    }

    private void createContent()
    {
        int count = 0;

        if (_adapter != null)
        {
            count = _adapter.getCount();
        }

        // The empty view shows only when there are no rows, including when there is no adapter.
        int emptyVisibility = (count == 0 ? View.VISIBLE : View.GONE);
        _emptyView.setVisibility(emptyVisibility);

        // With more than one view type, all rows are dropped so that no child is offered as the
        // convert view for a row of a different type.
        if (_adapter != null && _adapter.getViewTypeCount() > 1)
        {
            _contentLayout.removeAllViews();
        }
        else
        {
            // Removes the first diff children and keeps the trailing ones. For example, with
            // children A B C D E and 3 items: index 1 (B) is removed, then index 0 (A), leaving C
            // D E to be reused.
            int diff = _contentLayout.getChildCount() - count;

            if (diff > 0)
            {
                for (; diff > 0; diff--)
                {
                    _contentLayout.removeViewAt(diff - 1);
                }
            }
        }

        for (int i = 0; i < count; i++)
        {
            // The child already at index i is offered for reuse. Past the current children this is
            // null, and the new view is appended.
            View convertView = getConvertView(i);
            View view = _adapter.getView(i, convertView, this);

            // A reused child is already in the layout; a different returned view is added or swapped in.
            if (convertView == null)
            {
                _contentLayout.addView(view);
            }
            else if (view != convertView)
            {
                _contentLayout.removeViewAt(i);
                _contentLayout.addView(view, i);
            }
        }
    }

    @Override
    public ListAdapter getCustomAdapter()
    {
        return _adapter;
    }

    public ListAdapter getAdapter()
    {
        return _adapter;
    }

    private View getConvertView(int i)
    {
        View convertView = null;

        if (_contentLayout.getChildCount() > i)
        {
            convertView = _contentLayout.getChildAt(i);
        }
        return convertView;
    }

    @Override
    public int getFooterViewsCount()
    {
        return _footerView.size();
    }

    @Override
    public int getHeaderViewsCount()
    {
        return _headerView.size();
    }

    protected void handleOnChanged()
    {
        createContent();
    }

    protected void handleOnInvalidated()
    {

    }

    private void initialize(Context context)
    {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);
        setBackgroundColor(BackgroundColor);
        // Layouts skip onDraw by default. Clearing this flag lets onDraw paint the dividers.
        setWillNotDraw(false);

        _contentLayout = new LinearLayout(context);
        // Weight 1 makes the rows take the space left over by the header, empty and footer views.
        _contentLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1));
        _contentLayout.setOrientation(VERTICAL);

        _emptyView = new EmptyView(context);
        _emptyView.setPadding(0, EmptyViewPadding, 0, EmptyViewPadding);
        // Stays hidden until createContent has counted the rows.
        _emptyView.setVisibility(View.GONE);
    }

    @Override
    public void invalidateViews()
    {
        // Every child is removed first, so the header, content, empty and footer views are
        // re-added in a fixed order without duplicates.
        removeAllViews();
        for (View view : _headerView)
        {
            addView(view);
        }
        addView(_contentLayout);
        addView(_emptyView);
        for (View view : _footerView)
        {
            addView(view);
        }

        createContent();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        int width = getMeasuredWidth();
        // The loop covers the row children from the header count up to the child count minus the
        // footer count.
        int count = _contentLayout.getChildCount() - getFooterViewsCount();
        int y = 0;

        if (_divider != null)
        {

            for (int i = getHeaderViewsCount(); i < count; i++)
            {
                // The divider overlaps the last pixels of each row. For example, a row bottom of
                // 120 with height 2 gives bounds 118 to 120.
                y = _contentLayout.getChildAt(i).getBottom() - _dividerHeight;
                _divider.setBounds(0, y, width, y + _dividerHeight);
                _divider.draw(canvas);
            }

            // Draws once more at the last y used, or at the top edge when the loop covered no
            // rows.
            _divider.setBounds(0, y, width, y + _dividerHeight);
            _divider.draw(canvas);
        }
    }

    @Override
    public boolean removeFooterView(View view)
    {
        // createContent refreshes only the rows. The header and footer children of this panel are
        // re-placed only by invalidateViews.
        boolean result = _footerView.remove(view);
        createContent();
        return result;
    }

    @Override
    public boolean removeHeaderView(View view)
    {
        boolean result = _headerView.remove(view);
        createContent();
        return result;
    }

    @Override
    public void setAdapter(ListAdapter adapter)
    {
        // The old adapter is unregistered first so its change notifications stop rebuilding this
        // view.
        if (_adapter != null)
        {
            _adapter.unregisterDataSetObserver(_observer);
        }

        _adapter = adapter;

        if (adapter != null)
        {
            adapter.registerDataSetObserver(_observer);
        }

        invalidateViews();
    }

    @Override
    public void setCacheColorHint(int backgroundColor)
    {

    }

    @Override
    public void setChoiceMode(int choiceMode)
    {

    }

    @Override
    public void setDivider(Drawable divider)
    {
        // A null divider makes onDraw skip divider painting.
        _divider = divider;
    }

    @Override
    public void setDividerHeight(int dividerHeight)
    {
        _dividerHeight = dividerHeight;
    }

    @Override
    public void setSelection(int position)
    {

    }

    @Override
    public void setSelector(Drawable selector)
    {

    }
}
