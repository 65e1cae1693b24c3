/*
 * Turns each IndividualPrice into a two-line black TextView row: the customer or group name, then
 * the net and gross amounts rounded to 2 places. The list is held by reference and read on every
 * call, so the count and the rows follow its current content.
 */
package pl.zallatia.android.wapromobile.activity.product.individualprice;

import ZallaTia.Controls.DisplayMeasure;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;

/**
 * Shows one row per IndividualPrice: the customer or customer group it applies to, then its net
 * and gross price (taken from the price list when the price follows one).
 */
public class IndividualPriceListAdapter extends BaseAdapter {

    /**
     * Vertical padding of 10, scaled for the display and computed once when the class loads.
     */
    private static final int ROW_PADDING = DisplayMeasure.getInstance().scalePixelLength(10);
    private static final String PriceFormat = "Netto: %s   Brutto: %s";
    private Context _context;
    private List<IndividualPrice> _priceList;

    public IndividualPriceListAdapter(Context context, List<IndividualPrice> priceList) {
        _context = context;
        _priceList = priceList;
    }

    @Override
    public int getCount() {
        return _priceList.size();
    }

    @Override
    public Object getItem(int position) {
        return _priceList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so only the position identifies a row.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. Color and padding are set on every
        // call, for new and reused views alike.
        TextView view = (convertView instanceof TextView) ? (TextView) convertView : new TextView(_context);
        view.setTextColor(Color.BLACK);
        view.setPadding(0, ROW_PADDING, 0, ROW_PADDING);

        IndividualPrice price = _priceList.get(position);
        // Calling equals on the enum's value means a null source type does not throw; such a row
        // shows the customer name.
        boolean isGroup = PriceSourceType.AppCardCustomerPriceGroup.getValue().equals(price.getSourceType());
        CharSequence source = isGroup ? price.getCustGroupName() : price.getCustomerName();
        // A null mode counts as false, so the price's own net and gross amounts are shown.
        boolean byPriceList = Boolean.TRUE.equals(price.getPriceProductMode());
        BigDecimal net = byPriceList ? price.getNetPriceWithProductPrice() : price.getNetPrice();
        BigDecimal gross = byPriceList ? price.getGrossPriceWithProductPrice() : price.getGrossPrice();

        view.setText(source + "\n" + String.format(PriceFormat, format(net), format(gross)));
        return view;
    }

    private static String format(BigDecimal value) {
        // Null prints as an empty string. Otherwise the value is converted to double and passed to
        // SysUtils.zaokr with 2 places.
        return value != null ? String.valueOf(SysUtils.zaokr(value.doubleValue(), 2)) : "";
    }
}
