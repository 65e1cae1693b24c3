/*
 * Holds the print settings shared by every document type and keeps them in a PrintOptionsPref
 * store opened under the name given by the subclass. The constructor opens the store and loads
 * each saved field with a default, so the object is ready as soon as it is built. Setters change
 * only memory until Save writes the values back and commits them. Subclasses read their own extra
 * keys from the same pref after super() returns, and write them before calling super.Save(), whose
 * final pref.Save() commits everything. Validate checks the copy count and reports a failure with
 * a toast.
 */
package pl.zallatia.android.wapromobile.printing.printOptions;

import android.content.Context;
import android.widget.Toast;

import pl.zallatia.android.wapromobile.printing.IndexPrintMode;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.utils.preferences.PrintOptionsPref;

public class PrintOptionsBase {

    private static final CharSequence msgNumOfCopies = "Liczba egzemplarzy musi zawierać się w przedziale od 1 do 6";

    protected IndexPrintMode _indexPrintMode;
    protected boolean _printProductName2;
    protected boolean _documentRemarks;
    protected boolean _printDetailRemarks;
    protected int _numOfCopies;
    protected boolean _pauseAfterFormFeed;
    protected boolean _useColors;
    private Context _context;
    protected PrinterType _printerType;
    protected boolean _printToFile;
    /**
     * Neither read from nor written to preferences, so each new object starts with 2 whatever was
     * set before.
     */
    private int _countEndEmptyLine = 2;
    protected PrintOptionsPref pref = null;

    /**
     * The context is kept for the toast in Validate; printing to file always starts off because it
     * is not saved.
     */
    public PrintOptionsBase(Context context, String prefName) {
        _context = context;
        _printToFile = false;
        pref = new PrintOptionsPref(_context, prefName);
        ReadPrefs();
    }

    private void ReadPrefs() {

        // The enum is stored as its int value and mapped back with IndexPrintMode.getType; when no
        // value is stored the mode is KDontPrint.
        _indexPrintMode = IndexPrintMode.getType(pref.getValue("IndexPrintMode", IndexPrintMode.KDontPrint.getValue()));
        _printProductName2 = pref.getValue("PrintProductName", false);
        _documentRemarks = pref.getValue("DocumentRemarks", false);
        _printDetailRemarks = pref.getValue("PrintDetailRemarks", false);
        // No range check happens here, so a stored value outside 1 to 6 is loaded as is and caught
        // only by Validate.
        _numOfCopies = pref.getValue("NumOfCopies", 1);
        _pauseAfterFormFeed = pref.getValue("PauseAfterFormFeed", false);
        _useColors = pref.getValue("UseColors", true);
    }

    public IndexPrintMode getIndexPrintMode() {
        return _indexPrintMode;
    }

    public void setIndexPrintMode(IndexPrintMode indexPrintMode) {
        this._indexPrintMode = indexPrintMode;
    }

    public boolean isPrintProductName2() {
        return _printProductName2;
    }

    public void setPrintProductName2(boolean printProductName2) {
        this._printProductName2 = printProductName2;
    }

    public boolean isDocumentRemarks() {
        return _documentRemarks;
    }

    public void setDocumentRemarks(boolean documentRemarks) {
        this._documentRemarks = documentRemarks;
    }

    public boolean isPrintDetailRemarks() {
        return _printDetailRemarks;
    }

    public void setPrintDetailRemarks(boolean printCommentRows) {
        this._printDetailRemarks = printCommentRows;
    }

    public int getNumOfCopies() {
        return _numOfCopies;
    }

    public void setNumOfCopies(int numOfCopies) {
        this._numOfCopies = numOfCopies;
    }

    public boolean isPauseAfterFormFeed() {
        return _pauseAfterFormFeed;
    }

    public void setPauseAfterFormFeed(boolean pauseAfterFormFeed) {
        this._pauseAfterFormFeed = pauseAfterFormFeed;
    }

    public boolean isPrintToFile() {
        return _printToFile;
    }

    public void setPrintToFile(boolean printToFile) {
        _printToFile = printToFile;
    }

    public boolean isUseColors() {
        return _useColors;
    }

    public void setUseColor(boolean useColors) {
        _useColors = useColors;
    }

    /**
     * Printing to a file always gives one copy: with _numOfCopies at 3 this returns 1 when
     * _printToFile is set, and 3 otherwise.
     */
    int GetNumOfCopiesToPrint() {
        return _printToFile ? 1 : _numOfCopies;
    }

    public void setPrinterType(PrinterType printerType) {
        this._printerType = printerType;
    }

    public PrinterType getPrinterType() {
        return _printerType;
    }

    /**
     * Printer type, the print-to-file flag and the end empty line count are not written;
     * pref.Save() runs last so that every value set above is committed together.
     */
    public void Save() {
        if (pref != null) {
            pref.setValue("IndexPrintMode", _indexPrintMode.getValue());
            pref.setValue("PrintProductName", _printProductName2);
            pref.setValue("DocumentRemarks", _documentRemarks);
            pref.setValue("PrintDetailRemarks", _printDetailRemarks);
            pref.setValue("NumOfCopies", _numOfCopies);
            pref.setValue("PauseAfterFormFeed", _pauseAfterFormFeed);
            pref.setValue("UseColors", _useColors);
            pref.Save();
        }
    }

    /**
     * Accepts 1 to 6 inclusive, so 0 or 7 shows a long toast and returns false; Save does not call
     * this, so an out-of-range count is stored as is.
     */
    public boolean Validate() {
        if (_numOfCopies < 1 || _numOfCopies > 6) {
            Toast.makeText(_context, msgNumOfCopies, Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    public int getCountEndEmptyLine() {
        return _countEndEmptyLine;
    }

    public void setCountEndEmptyLine(int _countEndEmptyLine) {
        this._countEndEmptyLine = _countEndEmptyLine;
    }
}
