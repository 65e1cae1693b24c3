/*
 * Lists named options, each drawn as a horizontal row: the name fills the free width and a red
 * rounded badge shows the option's counter. A row is built once as a LinearLayout with a
 * ViewHolder in its tag, then refilled each time it is reused. addPosition appends an item and
 * notifies the list. updateOptionCounter changes a stored counter by option index without
 * notifying, so the badge changes only when rows are next bound.
 */
package ZallaTia.Controls.List;

import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class OptionListAdapter extends BaseAdapter
{

    static class ViewHolder
    {

        /**
         * These sizes are worked out once, when the class is first used, through the
         * DisplayMeasure singleton.
         */
        private final static int VerticalPadding = DisplayMeasure.getInstance().scaleDipLength(30);
        private final static int HorizontalPadding = DisplayMeasure.getInstance().scaleDipLength(50);
        private final static int CounterSize = DisplayMeasure.getInstance().scaleDipLength(60);
        private final static int CounterTextColor = Color.WHITE;
        private final static int CounterBackgroundColor = Color.RED;
        private final static float TextSize = 16f;

        /**
         * Created lazily and shared by every counter drawable. Each drawable still gets its own
         * Paint, so colours are set per instance.
         */
        private static RoundRectShape CounterShape;
        private final Label _name;
        private final Label _counter;

        public ViewHolder(Context context, LinearLayout layout)
        {
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            layout.setPadding(0, 0, HorizontalPadding, 0);

            _name = new Label(context);
            _counter = new Label(context);

            _name.setTextSize(TextSize);
            _name.setTextColor(Color.BLACK);
            _name.setPadding(HorizontalPadding, VerticalPadding, HorizontalPadding, VerticalPadding);
            _name.setEllipsize(TextUtils.TruncateAt.END);

            // MATCH_PARENT width with weight 1 lets the name take whatever width the fixed-size
            // counter leaves. Long names are cut off with an ellipsis at the end.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            _name.setLayoutParams(params);

            _counter.setBackgroundDrawable(createCounterDrawable());
            _counter.setTextSize(TextSize);
            _counter.setTextColor(CounterTextColor);
            // Hidden until fillData finds a positive counter.
            _counter.setVisibility(View.GONE);
            _counter.setGravity(Gravity.CENTER);
            // A fixed square, CounterSize by CounterSize, so the rounded badge keeps its shape
            // whatever the number.
            _counter.setLayoutParams(new LinearLayout.LayoutParams(CounterSize, CounterSize));

            layout.addView(_name);
            layout.addView(_counter);
        }

        public void createBackgroundShape()
        {
            if (CounterShape == null)
            {
                float radius = DisplayMeasure.getInstance().scalePixelLength(5f);
                // Eight values give an x and y radius for each of the four corners, all equal
                // here.
                float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};
                // With no inset rectangle the shape is drawn as a solid rounded rectangle.
                CounterShape = new RoundRectShape(radii, null, null);
            }

        }

        private Drawable createCounterDrawable()
        {
            createBackgroundShape();
            ShapeDrawable arcDrawable = new ShapeDrawable(CounterShape);

            Paint paint = arcDrawable.getPaint();
            paint.setColor(CounterBackgroundColor);
            paint.setStyle(Paint.Style.FILL);

            return arcDrawable;
        }

        public Label getCounter()
        {
            return _counter;
        }

        public Label getName()
        {
            return _name;
        }
    }

    private final List<OptionItem> _dataSource = new ArrayList<OptionItem>();
    private final Context _context;

    public OptionListAdapter(Context context)
    {
        _context = context;
    }

    public void addPosition(OptionItem position)
    {
        _dataSource.add(position);
        notifyDataSetChanged();
    }

    private View createView()
    {
        LinearLayout retVal = new LinearLayout(_context);
        // The holder travels in the tag, so fillData can find the labels of a reused row without
        // searching its children.
        retVal.setTag(new ViewHolder(_context, retVal));

        return retVal;
    }

    private void fillData(LinearLayout container, int position)
    {
        OptionItem item = _dataSource.get(position);
        ViewHolder holder = (ViewHolder) container.getTag();

        holder.getName().setText(item.getOptionName());

        Label counter = holder.getCounter();
        int optionCounter = item.getOptionCounter();

        // Zero or negative hides the badge; for example, 3 shows "3". Visibility is set in both
        // branches because a reused row may still show an earlier item's badge.
        if (optionCounter > 0)
        {
            String text = Integer.toString(optionCounter);
            counter.setVisibility(View.VISIBLE);
            counter.setText(text);
        }
        else
        {
            counter.setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount()
    {
        return _dataSource.size();
    }

    @Override
    public Object getItem(int position)
    {
        return _dataSource.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        if (convertView == null)
        {
            convertView = createView();
        }

        LinearLayout container = (LinearLayout) convertView;
        fillData(container, position);

        return convertView;
    }

    public void updateOptionCounter(int selectedIndex, int optionCounter)
    {
        OptionItem optionItem = null;

        // The loop condition stops at the first match, so with duplicate indexes only the first
        // item changes. With no match nothing happens.
        for (Iterator<OptionItem> iterator = _dataSource.iterator(); iterator.hasNext() && optionItem == null; )
        {
            OptionItem item = iterator.next();

            if (item.getIndex() == selectedIndex)
            {
                optionItem = item;
            }
        }

        if (optionItem != null)
        {
            // No change notification is sent here. The new count appears once the list rebinds its
            // rows.
            optionItem.setOptionCounter(optionCounter);
        }
    }
}
