/*
 * Shows a list of product prices as rows with name, default flag, net and gross price. Deleted
 * entries are struck through on a gray background. A single marked row, set by the owner through
 * setMarkedPosition, is tinted blue instead. Rows reuse inflated views through a ViewHolder kept
 * in the view's tag.
 */
package pl.zallatia.android.wapromobile.activity.product.productprice;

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
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;

public class ProductPriceListAdapter extends BaseAdapter {

    private static final int DEFAULT_ROW_BACKGROUND_COLOR = Color.TRANSPARENT;
    private static final int DELETE_ROW_BACKGROUND_COLOR = Color.GRAY;
    private static final int MARKED_ROW_BACKGROUND_COLOR = Color.rgb(182, 217, 255);
    private static final int ROW_TOP_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final int ROW_BOTTOM_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private Activity _context;
    List<ProductPrice> _priceList;
    /**
     * -1 means no row is marked; the constructor starts it there.
     */
    private int markedPosition;

    public ProductPriceListAdapter(Activity context, List<ProductPrice> priceList) {
        this._context = context;
        this._priceList = priceList;
        this.markedPosition= -1;
    }

    @Override
    public int getCount() {
        return _priceList.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions past the end yield null, and getView then leaves the row's views as they were.
        if (position < _priceList.size())
            return _priceList.get(position);

        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so row identity rests on position only.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = _context.getLayoutInflater();
            view = vi.inflate(R.layout.product_price_list_row, null);
            holder = new ViewHolder();
            holder.name = (TextView) view.findViewById(R.id.textViewPriceName);
            holder.isdefault = (TextView) view.findViewById(R.id.textViewDefault);
            holder.net = (TextView) view.findViewById(R.id.textViewNet);
            holder.gross = (TextView) view.findViewById(R.id.textViewGross);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ProductPrice productPrice = (ProductPrice) getItem(position);
        if (productPrice != null) {
            holder.name.setText(productPrice.getName());
            // The row shows "Tak" when the price is the default and "Nie" otherwise.
            holder.isdefault.setText((productPrice.getIsDefault()) ? "Tak" : "Nie");
            holder.net.setText(String.valueOf(SysUtils.zaokr(productPrice.getNetPrice().doubleValue(),2)));
            holder.gross.setText(String.valueOf(SysUtils.zaokr(productPrice.getGrossPrice().doubleValue(),2)));

            // The strike-through flag is set or cleared on every bind, because a recycled view may
            // still carry it from a deleted row.
            boolean isDeleted = productPrice.getState() == EntityState.Deleted;
            if(isDeleted) {
                holder.name.setPaintFlags(holder.name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }else {
                holder.name.setPaintFlags(holder.name.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            }

            setupRowBackground(isDeleted ? DELETE_ROW_BACKGROUND_COLOR: DEFAULT_ROW_BACKGROUND_COLOR, position, view);
        }
        return view;
    }

    public void setMarkedPosition(int markedPosition) {
        this.markedPosition = markedPosition;
        notifyDataSetChanged();
    }

    private void setupRowBackground(int backgroundColor, int position, View view) {
        // The marked colour overrides both the deleted and the default colour. For example, with
        // markedPosition 2, row 2 is tinted even when deleted.
        if (markedPosition != -1 && markedPosition == position)
            backgroundColor = MARKED_ROW_BACKGROUND_COLOR;

        Drawable background = createRowBackgroundDrawable(new ColorDrawable(backgroundColor), null);
        view.setBackground(background);
        // Padding is applied after the background on every bind, so each row gets the same top and
        // bottom spacing.
        view.setPadding(0, ROW_TOP_PADDING, 0, ROW_BOTTOM_PADDING);
    }

    private Drawable createRowBackgroundDrawable(Drawable normalDrawable, Drawable pressedDrawable) {
        StateListDrawable stateListDrawable = new StateListDrawable();
        // The pressed-and-not-focused entry is listed first because a StateListDrawable uses the
        // first state set that matches. The empty set after it matches any state, so the normal
        // colour is the fallback.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed, -android.R.attr.state_focused}, pressedDrawable);
        stateListDrawable.addState(new int[] { }, normalDrawable);
        return stateListDrawable;
    }

    static class ViewHolder {
        public TextView name;
        public TextView isdefault;
        public TextView net;
        public TextView gross;
    }
}
