package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

/**
 * Klasa do obsługi wydruków dokumentów typu Offer - Oferta i Sale
 * Quote - Oferta sprzedaży.
 *
 */
public class PrintOptionsOfferDoc extends PrintOptionsBase {

    protected boolean _printPrices;
    protected boolean _printDiscount;

    /**
     * Reads the offer-specific keys after super() has created pref. Prices default to shown and
     * discounts to hidden.
     */
    public PrintOptionsOfferDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_OFFER");
        _printPrices = pref.getValue("PrintPrices", true);
        _printDiscount = pref.getValue("PrintDiscount", false);
    }

    /**
     * The prices and discount keys are written before super.Save(), which commits all values.
     */
    @Override
    public void Save() {
        pref.setValue("PrintPrices", _printPrices);
        pref.setValue("PrintDiscount", _printDiscount);
        super.Save();
    }

    public boolean isPrintPrices() {
        return _printPrices;
    }

    public void setPrintPrices(boolean printPrices) {
        _printPrices = printPrices;
    }

    public boolean isPrintDiscount() {
        return _printDiscount;
    }

    public void setPrintDiscount(boolean printDiscount) {
        _printDiscount = printDiscount;
    }

}
