/*
 * Adds a print-prices flag, which defaults to true, to the shared options, stored under the order
 * documents' preference name.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

public class PrintOptionsOrderDoc extends PrintOptionsBase {

    protected boolean _printPrices;

    public PrintOptionsOrderDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_ORDER");
        _printPrices = pref.getValue("PrintPrices", true);
    }

    @Override
    public void Save() {
        // Written first so that the pref.Save() at the end of super.Save() commits it.
        pref.setValue("PrintPrices", _printPrices);
        super.Save();
    }

    public boolean isPrintPrices() {
        return _printPrices;
    }

    public void setPrintPrices(boolean printPrices) {
        _printPrices = printPrices;
    }
}
