/*
 * Adds trade-document flags for discounts, PKWiU, an original-or-copy title and a warehouse
 * document to the shared options. They are stored under the trade preference name.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;

/**
 * Klasa do obsługi wydruków dokumentów typu 'Trade' - Faktura
 *
 */
public class PrintOptionsTradeDoc extends PrintOptionsBase {
    
	protected boolean _printDiscount;
    protected boolean _printPKWiU;
    protected boolean _printTitleOrginalOrCopy;
    protected boolean _printWarehouseDocument;

    public PrintOptionsTradeDoc(Context context) {
        super(context, "WAPROMOBILE_PREFS_PRINT_TRADE");
        // Read after super() returns, since pref is created in the base constructor; discount and
        // PKWiU default to printing, while the title and warehouse document default to not
        // printing.
        _printDiscount = pref.getValue("PrintDiscount", true);
        _printPKWiU = pref.getValue("PrintPKWiU", true);
        _printTitleOrginalOrCopy = pref.getValue("PrintTitleOrginalOrCopy", false);
        _printWarehouseDocument = pref.getValue("PrintWarehouseDocument", false);
    }
    
    public boolean isPrintDiscount() {
        return _printDiscount;
    }

    public void setPrintDiscount(boolean printDiscount) {
        _printDiscount = printDiscount;
    }
    
    public void setPrintTitleOrginalOrCopy(boolean printTitleOrginalOrCopy)
    {
    	this._printTitleOrginalOrCopy = printTitleOrginalOrCopy;
    }
    
    /**
     * Returns the flag set by setPrintTitleOrginalOrCopy and loaded from the
     * PrintTitleOrginalOrCopy key.
     */
    public boolean isPrintTitleOrginalOrCopyt()
    {
    	return this._printTitleOrginalOrCopy;
    }
    
    public void setPrintWarehouseDocument(boolean printWarehouseDocument)
    {
    	this._printWarehouseDocument = printWarehouseDocument;
    }
    
    public boolean isPrintWarehouseDocument()
    {
    	return this._printWarehouseDocument;
    }
    
    @Override
    public void Save() {
        // The subclass keys are set first; super.Save() adds the shared keys and commits them all
        // in one pref.Save().
        pref.setValue("PrintDiscount", _printDiscount);
        pref.setValue("PrintPKWiU", _printPKWiU);
        pref.setValue("PrintTitleOrginalOrCopy", _printTitleOrginalOrCopy);
        pref.setValue("PrintWarehouseDocument", _printWarehouseDocument);
        super.Save();
    }

}
