/*
 * Warehouse-document options that add a print-prices flag and never leave the index mode at
 * KDontPrint after loading.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

import pl.zallatia.android.wapromobile.printing.IndexPrintMode;

/**
 * Klasa do obsługi wydruków dokumentów magazynowych.
 *
 */
public class PrintOptionsWarehouseDoc extends PrintOptionsBase {
    
    protected boolean _printPrices;

    public PrintOptionsWarehouseDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_WAREHOUSE");

        // Dla dokumentów magazynowych indeks jest zawsze drukowany - domyślnie indeks katalogowy
        if (getIndexPrintMode() == IndexPrintMode.KDontPrint)
            setIndexPrintMode(IndexPrintMode.KPrintCatalogueIndex);

        // Read after the index-mode substitution, which changes only memory until Save writes the
        // catalogue index mode back to the store.
        _printPrices = pref.getValue("PrintPrices", true);
    }
    
    public boolean isPrintPrice() {
    	return _printPrices;
    }
   
    public void setPrintPrice(boolean printPrices) {
    	_printPrices = printPrices;
    }
   
    @Override
    public void Save() {
        // Writes the prices flag before super.Save(), which also stores the possibly substituted
        // index mode and commits.
        pref.setValue("PrintPrices",_printPrices);
        super.Save();
    }

}
