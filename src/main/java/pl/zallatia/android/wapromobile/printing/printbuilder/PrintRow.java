/*
 * One printed line: an ordered list of elements plus font options, density and alignment copied
 * from its section at construction, which PrintElement builders in turn copy from the row. It also
 * carries a first-page-only flag and an extra-row flag, both false at first.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

public class PrintRow {

    protected int mWidthChar;
    protected int mHeightChar;
    protected int mFontOptions;
    protected int mFontDensity;
    protected int mAlignText;
    protected List<PrintElement> mPrintObjects = new ArrayList<PrintElement>();
    protected boolean mPrintOnlyOnFirstPage;
    protected boolean mExtraRow;

    /**
     * parent must be non-null. Width and height stay 0 until set, and later changes to the section
     * do not reach this row.
     */
    public PrintRow(PrintSection parent) {
        setFontOptions(parent.getFontOptions());
        setFontDensity(parent.getFontDensity());
        setAlignText(parent.getAlignText());
        mPrintOnlyOnFirstPage = false;
        mExtraRow = false;
    }

    public boolean isPrintOnlyOnFirstPage() {
        return mPrintOnlyOnFirstPage;
    }

    public void setPrintOnlyOnFirstPage(boolean printOnlyOnFirstPage) {
        mPrintOnlyOnFirstPage = printOnlyOnFirstPage;
    }

    public boolean isExtraRow() {
        return mExtraRow;
    }

    public void setExtraRow(boolean extraRow) {
        mExtraRow = extraRow;
    }

    public int getWidthChar() {
        return mWidthChar;
    }

    public void setWidthChar(int widthChar) {
        mWidthChar = widthChar;
    }

    public int getHeightChar() {
        return mHeightChar;
    }

    public void setHeightChar(int heightChar) {
        mHeightChar = heightChar;
    }

    public int getFontOptions() {
        return mFontOptions;
    }

    public void setFontOptions(int fontOptions) {
        mFontOptions = fontOptions;
    }

    public void addFontOption(int fontOption) {
        mFontOptions |= fontOption;
    }

    public void removeFontOption(int fontOption) {
        mFontOptions &= ~fontOption;
    }

    public int getFontDensity() {
        return mFontDensity;
    }

    public void setFontDensity(int fontDensity) {
        mFontDensity = fontDensity;
    }

    public int getAlignText() {
        return mAlignText;
    }

    public void setAlignText(int alignText) {
        mAlignText = alignText;
    }

    public void add(PrintElement element) throws Exception {
        mPrintObjects.add(element);
    }

    /**
     * Returns the live list, so changes made through it change the row.
     */
    public List<PrintElement> getPrintElements() {
        return mPrintObjects;
    }

    /**
     * Removes the elements but keeps the row's settings and flags.
     */
    public void clear() {
        mPrintObjects.clear();
    }

}
