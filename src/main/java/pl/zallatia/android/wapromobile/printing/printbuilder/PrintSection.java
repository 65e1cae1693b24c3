/*
 * Groups rows under a type code, font defaults and layout flags such as keep-together and
 * header-on-new-page, which this class only stores. Rows keep their insertion order. Rows made by
 * createRow copy the section's font options, density and alignment, and the section itself takes
 * its font defaults from the PrintBase that owns it.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

public class PrintSection {

    /**
     * Section type codes from 0 to 6, one per section.
     */
    public final static int UNKNOWN         = 0x00000000;
    public final static int PAGE_HEADER     = 0x00000001;
    public final static int PAGE_FOOTER     = 0x00000002;
    public final static int PRINT_HEADER    = 0x00000003;
    public final static int PRINT_BODY      = 0x00000004;
    public final static int PRINT_SUMMARY   = 0x00000005;
    public final static int TABLE           = 0x00000006;

    protected int mType;
    protected int mWidthChar;
    protected int mHeightChar;
    protected int mFontOptions;
    protected int mFontDensity;
    protected int mAlignText;
    protected List<PrintRow> mPrintRows = new ArrayList<PrintRow>();
    protected boolean mPrintOnlyOnFirstPage;
    protected boolean mKeepTogether;
    protected boolean mPrintHeaderOnNewPage;

    public PrintSection(PrintBase parent) {
        this(parent, UNKNOWN);
    }

    /**
     * Copies font options and density from parent once. Alignment always starts left regardless of
     * the parent, all three flags start false, and width and height stay 0 until set.
     */
    public PrintSection(PrintBase parent, int type) {
        mType = type;
        mFontOptions = parent.getFontOptions();
        mFontDensity = parent.getFontDensity();
        mAlignText = PrintElement.ALIGN_LEFT;
        mPrintOnlyOnFirstPage = false;
        mKeepTogether = false;
        mPrintHeaderOnNewPage = false;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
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

    public boolean isPrintOnlyOnFirstPage() {
        return mPrintOnlyOnFirstPage;
    }

    public void setPrintOnlyOnFirstPage(boolean printOnlyOnFirstPage) {
        mPrintOnlyOnFirstPage = printOnlyOnFirstPage;
    }

    public boolean isPrintHeaderOnNewPage() {
        return mPrintHeaderOnNewPage;
    }

    public void setPrintHeaderOnNewPage(boolean printHeaderOnNewPage) {
        mPrintHeaderOnNewPage = printHeaderOnNewPage;
    }

    public boolean isKeepTogether() {
        return mKeepTogether;
    }

    public void setKeepTogether(boolean keepTogether) {
        mKeepTogether = keepTogether;
    }

    public void addRow(PrintRow row) {
        mPrintRows.add(row);
    }

    /**
     * Appends after any existing rows in list order; the same row objects are stored, not copies.
     */
    public void addRows(List<PrintRow> rows) {
        for (PrintRow element : rows) {
            mPrintRows.add(element);
        }
    }
    
    /**
     * Empties each row's element list before dropping the rows, so row objects still referenced
     * elsewhere are left empty too.
     */
    public void clear() {
        for (PrintRow element : mPrintRows) {
            element.clear();
        }
        mPrintRows.clear();
    }

    public List<PrintRow> getRows() {
        return mPrintRows;
    }

    /**
     * Adds an EmptyRow with the given density and first-page flag; the other overloads default to
     * the section's density and to printing on every page.
     */
    public void createEmptyRow(int fontDensity, boolean printOnlyOnFirstPage) {
        PrintRow row = new EmptyRow(this);
        row.setFontDensity(fontDensity);
        row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
        addRow(row);
    }

    public void createEmptyRow(boolean printOnlyOnFirstPage) {
        createEmptyRow(mFontDensity, printOnlyOnFirstPage);
    }

    public void createEmptyRow(int fontDensity) {
        createEmptyRow(fontDensity, false);
    }

    public void createEmptyRow() {
        createEmptyRow(mFontDensity, false);
    }

    /**
     * The row is appended before it is returned, so the caller only needs to fill it; its settings
     * are copied from the section at this moment.
     */
    public PrintRow createRow() {
        PrintRow row = new PrintRow(this);
        addRow(row);
        return row;
    }
}
