/*
 * Adapter that shows ProductUnit rows with the name, the divisible flag as Tak or Nie, and the
 * conversion rate. Rows reuse their views through a ViewHolder kept in each view's tag. Units in
 * the Deleted state are struck through on a gray background. A single marked position, set through
 * setMarkedPosition, overrides the row color with light blue. The list is kept by reference, so
 * changes to it show up only after the adapter is notified.
 */
package pl.zallatia.android.wapromobile.activity.product.productunit;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Controls.DisplayMeasure;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;

public class ProductUnitListAdapter extends BaseAdapter {

    private static final int DELETE_ROW_BACKGROUND_COLOR = Color.GRAY;
    private static final int MARKED_ROW_BACKGROUND_COLOR = Color.rgb(182, 217, 255);
    private static final int DEFAULT_ROW_BACKGROUND_COLOR = Color.TRANSPARENT;

    private static final int ROW_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int ROW_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);

    /**
     * Row index to highlight; -1 means that no row is marked.
     */
    private int markedPosition;
    private Activity _context;
    List<ProductUnit> _unitList;

    static class ViewHolder {
        public TextView name;
        public TextView divisable;
        public TextView conversionRate;
    }

    public ProductUnitListAdapter(Activity context, List<ProductUnit> unitList) {
        _context = context;
        _unitList = unitList;
        markedPosition = -1;
    }

    @Override
    public int getCount() {
        return _unitList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end give null instead of throwing, and getView then leaves such a row
        // unfilled.
        return (position < _unitList.size()) ? _unitList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, final View rowView, ViewGroup parent) {
        View view = rowView;
        ViewHolder viewHolder;

        if (view == null) {
            final LayoutInflater layoutInflater = _context.getLayoutInflater();
            // A new row is inflated only when there is no view to recycle.
            view = layoutInflater.inflate(R.layout.product_unit_list_row, null);

            viewHolder = new ViewHolder();
            viewHolder.name = (TextView) view.findViewById(R.id.textViewUnitName);
            viewHolder.divisable = (TextView) view.findViewById(R.id.textViewDivisable);
            viewHolder.conversionRate = (TextView) view.findViewById(R.id.textViewConversionRate);

            view.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        ProductUnit item = (ProductUnit) getItem(position);

        if (item != null) {

            viewHolder.name.setText(item.getName());
            viewHolder.divisable.setText(item.getDivisible() ? "Tak" : "Nie");
            viewHolder.conversionRate.setText(item.getConversionRate() != null ? item.getConversionRate().toString() : "");

            boolean delete = (item.getState() == EntityState.Deleted);

            if (delete) {
                // The strike-through flag is both set and cleared explicitly, because a recycled
                // view may still carry the flag from a deleted row it showed before.
                viewHolder.name.setPaintFlags(viewHolder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                viewHolder.name.setPaintFlags(viewHolder.name.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
            }

            int rowBackgroundColor = delete ? DELETE_ROW_BACKGROUND_COLOR : DEFAULT_ROW_BACKGROUND_COLOR;
            setupRowBackground(rowBackgroundColor, position, view);

        }

        return view;
    }

    public void setMarkedPosition(int markedPosition) {
        this.markedPosition = markedPosition;
        notifyDataSetChanged();
    }

    private void setupRowBackground(final int rowBackgroundColor, int position, View view) {
        int backgroundColor = rowBackgroundColor;
        // The marked color wins over the deleted color. For example, with markedPosition 2 and row
        // 2 deleted, the row is light blue, not gray.
        if (markedPosition != -1 && markedPosition == position) {
            backgroundColor = MARKED_ROW_BACKGROUND_COLOR;
        }
        // No pressed drawable is passed, so only the normal color is shown.
        view.setBackground(createRowBackgroundDrawable(new ColorDrawable(backgroundColor), null));
        view.setPadding(0, ROW_TOP_PADDING, 0, ROW_BOTTOM_PADDING);
    }

    private Drawable createRowBackgroundDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // A state list picks the first matching entry, so the pressed-and-not-focused state must
        // come before the empty set, which matches every state.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, -android.R.attr.state_focused},
                pressed);
        stateListDrawable.addState(new int[]{}, normal);

        return stateListDrawable;
    }
}
