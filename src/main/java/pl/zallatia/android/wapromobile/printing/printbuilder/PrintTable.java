/*
 * Describes a printed table: column count and widths, counts of header, text-header and summary
 * rows, flags for skipping the first header and for keeping the table together, and the ordered
 * list of rows created through it. Instances are made only through Builder. Its self-typed Init
 * collects the settings and passes itself to the private constructor in build(). Each row made by
 * createRow copies the table's font options, density and alignment at that moment, so later
 * changes to the table do not reach rows already created.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import java.util.ArrayList;
import java.util.List;

public class PrintTable extends PrintElement {

    private int mColumnsCount;
    private int mHeaderRows;
    private int mHeaderRowsTxt;
    private int mSummaryRows;
    private boolean mSkipFirstHeader;
    private boolean mKeepTogether;
    float[] mColumsWidths;
    /**
     * Rows in creation order. Only createRow fills this list and only clear empties it.
     */
    protected List<PrintRow> mPrintRows = new ArrayList<>();

    private PrintTable(Init<?> builder) {
        super(builder);

        mColumnsCount = builder.mColumnsCount;
        // Unset widths become the one-element array {0}, so getColumsWidths never returns null.
        mColumsWidths = builder.mColumsWidths != null ? builder.mColumsWidths : new float[]{0};
        mHeaderRows = builder.mHeaderRows;
        mHeaderRowsTxt = builder.mHeaderRowsTxt;
        mSummaryRows = builder.mSummaryRows;
        mKeepTogether = builder.mKeepTogether;
        mSkipFirstHeader = builder.mSkipFirstHeader;
    }

    public int getColumnsCount() {
        return mColumnsCount;
    }

    public float[] getColumsWidths() {
        return mColumsWidths;
    }

    public int getHeaderRows() {
        return mHeaderRows;
    }

    public int getHeaderRowsTxt() {
        return mHeaderRowsTxt;
    }

    public int getSummaryRows() {
        return mSummaryRows;
    }

    public boolean isSkipFirstHeader() { return  mSkipFirstHeader; }

    public boolean isKeepTogether() {
        return mKeepTogether;
    }

    public void setHeaderRows(int headerRows) {
        mHeaderRows = headerRows;
    }

    public void setHeaderRowsTxt(int headerRowsTxt) {
        mHeaderRowsTxt = headerRowsTxt;
    }

    public void setSummaryRows(int summaryRows) {
        mSummaryRows = summaryRows;
    }

    public void setKeepTogether(boolean keepTogether) {
        mKeepTogether = keepTogether;
    }

    /**
     * The row is appended to this table as well as returned, so callers must not add it again. Its
     * style is copied once, here.
     */
    public PrintRow createRow(PrintSection parentSection) {
        PrintRow printRow =  new PrintRow(parentSection);
        printRow.setFontOptions(this.getFontOptions());
        printRow.setFontDensity(this.getFontDensity());
        printRow.setAlignText(this.getAlignText());
        mPrintRows.add(printRow);

        return  printRow;
    }

    /**
     * Returns the live list, so changes made through it alter the table itself.
     */
    public List<PrintRow> getRows () {
        return mPrintRows;
    }

    /**
     * Drops all rows but keeps the column and header settings, so the table can be refilled.
     */
    public void clear () {
        mPrintRows.clear();
    }

    public static class Builder extends Init<Builder> {

        public Builder(PrintRow parentRow) {
            super(parentRow);
        }

        @Override
        protected Builder self() {
            return this;
        }
    }

    /**
     * T is the concrete builder type, so each setter returns self() and calls chain without casts.
     * Subclasses implement self() to return themselves.
     */
    public abstract static class Init<T extends Init<T>> extends PrintElement.Init<T> {

        private int mColumnsCount = 0;
        private boolean mKeepTogether;
        float[] mColumsWidths = null;
        private int mHeaderRows = 0;
        private int mHeaderRowsTxt = 0;
        private int mSummaryRows = 0;
        private boolean mSkipFirstHeader = false;

        public Init(PrintRow parentRow) {
            super(parentRow);
            // Keeping the table together stays off unless keepTogether(true) is called.
            mKeepTogether = false;
        }

        public T columnsCount(int columnsCount) {
            mColumnsCount = columnsCount;

            return self();
        }

        /**
         * Stores the varargs array as passed. Calling with no arguments gives an empty array, not
         * the {0} fallback.
         */
        public T columsWidths(float... columsWidths) {
            mColumsWidths = columsWidths;

            return self();
        }

        public T headerRows(int headerRows) {
            mHeaderRows = headerRows;
            return self();
        }

        public T headerRowsTxt(int headerRowsTxt) {
            mHeaderRowsTxt = headerRowsTxt;
            return self();
        }

        public T summaryRows(int summaryRows) {
            mSummaryRows = summaryRows;
            return self();
        }

        public T skipFirstHeader(boolean isSet) {
            mSkipFirstHeader = isSet;
            return self();
        }

        public T keepTogether(boolean enabled) {
            mKeepTogether = enabled;
            return self();

        }

        @Override
        public PrintTable build() {
            return new PrintTable(this);
        }
    }
}
