/*
 * Adds a flag for printing document details to the shared options and keeps it in a preference
 * store of its own for financial documents.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

/**
 * Klasa do obsługi wydruków dokumentów finansowych.
 *
 */
public class PrintOptionsFinancialDoc extends PrintOptionsBase {

    private boolean _printDocDetails;

    public PrintOptionsFinancialDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_FINANCIAL");
        // Read after super() because pref is created there; it defaults to false.
        _printDocDetails = pref.getValue("PrintDocDetails", false);
    }

    public boolean isPrintDocDetails() {
        return _printDocDetails;
    }

    public void setPrintDocDetails(boolean printDocDetails) {
        _printDocDetails = printDocDetails;
    }

    @Override
    public void Save() {
        // Set before super.Save(), whose pref.Save() commits this key with the shared ones.
        pref.setValue("PrintDocDetails", _printDocDetails);
        super.Save();
    }
}
