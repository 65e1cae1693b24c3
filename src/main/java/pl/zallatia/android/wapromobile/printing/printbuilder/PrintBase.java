/*
 * Builds document printouts as a tree of sections, rows and elements before output. A subclass
 * implements create and should set the font options and density here first, because each
 * PrintSection copies them when it is constructed. It then fills sections whose rows get text and
 * numeric columns through the addTableColum overloads. The header and footer helpers read text
 * from the first cached Company record and turn each '#'-separated piece into a row. textToRows
 * wraps free text into width-limited rows using one StringBuilder shared by every instance.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;

public abstract class PrintBase {

    public static final int PAGE_WIDTH = -1;
    public static final int PAGE_HEIGHT = -2;

    /**
     * Shared by all instances and used only by textToRows, which empties it at the start of each
     * call so text from a previous call never carries into the next row.
     */
    private final static StringBuilder mStringBuilder = new StringBuilder();

    private static final String CRLF_STRING = "\r\n";
    private static final String LF_STRING = "\n";
    private static final String CR_STRING = "\r";
    private static final String SPACE_STRING = " ";
    private static final String EMPTY_STRING = "";

    protected int mHeightChar;
    protected int mWidthChar;

    protected Integer mDocumentId = null;
    protected String mPrintTitle = null;
    protected String mPrintSubject = null;
    protected String mPrintUserName = null;
    protected List<PrintSection> mSections = new ArrayList<PrintSection>();

    /**
     * Looked up once per instance at construction from the first Company entry in the cached
     * dictionary; the header and footer helpers dereference it without a null check.
     */
    protected Company mCompany = (Company)CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);

    /**
     * Copied into each PrintSection when it is constructed, so later changes here do not reach
     * sections already created.
     */
    protected int mFontOptions = PrintElement.NORMAL;
    protected int mFontDensity = PrintElement.CPI17;

    /**
     * Reads the name of the first stored user; any exception goes to ExceptionHandler and is
     * swallowed, which leaves mPrintUserName null.
     */
    public PrintBase(PrintOptionsBase printOptions) {
        try {
            mPrintUserName = User.findFirst().getName();
        } catch (LibraryException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    public Integer getDocumentId() {
        return mDocumentId;
    }

    public void setMetaData(String title, String subject) {
        mPrintTitle = title;
        mPrintSubject = subject;
    }

    public String getPrintTitle() {
        return mPrintTitle;
    }

    public String getPrintSubject() {
        return mPrintSubject;
    }

    public String getPrintUserName() {
        return mPrintUserName;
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

    /**
     * Sets bits with OR, so if BOLD (1) is already set, adding UNDERLINE (4) gives 5;
     * removeFontOption clears only the given bits with AND NOT.
     */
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

    public void addSection(PrintSection section) {
        mSections.add(section);
    }

    public List<PrintSection> getSections() {
        return mSections;
    }

    /**
     * Appends word-wrapped rows to pRows. pQuantityRows of 0 means no limit, and a positive value
     * caps the list size, counting rows that were already in pRows.
     */
    public void textToRows(List<String> pRows, String pTextToSplit, int pRowMaxSymbolCount, int pQuantityRows) {

        mStringBuilder.setLength(0);

        if (pTextToSplit == null) {
            pTextToSplit = EMPTY_STRING;
        }

        // A CRLF pair becomes one space, a lone CR is dropped so the text on both sides joins, and
        // a lone LF becomes a space.
        pTextToSplit = pTextToSplit.replace(CRLF_STRING, SPACE_STRING);
        pTextToSplit = pTextToSplit.replace(CR_STRING, EMPTY_STRING);
        pTextToSplit = pTextToSplit.replace(LF_STRING, SPACE_STRING);

        // Splitting on a single space turns runs of spaces into empty tokens, each adding one more
        // space; null or empty text gives one token and so one row holding " ".
        for (String token : pTextToSplit.split(SPACE_STRING)) {
            // The length checked includes each word's trailing space, and an empty builder accepts
            // any token, so an over-long word gets a row of its own. With width 10 and "alpha beta
            // gamma": "alpha " is 6, and 6+4 fits, giving "alpha beta " (11). Then 11+5 exceeds
            // 10, so that row is emitted and "gamma " starts the next; rows keep their trailing
            // space.
            if (mStringBuilder.length() == 0 || mStringBuilder.length() + token.length() <= pRowMaxSymbolCount) {
                mStringBuilder.append(token).append(SPACE_STRING);
            } else {
                // Once the cap is reached the builder is no longer flushed, so later words keep
                // piling into it and are dropped because the final add is skipped too. A negative
                // cap adds no rows at all.
                if (pQuantityRows == 0 || (pQuantityRows > 0 && pRows.size() < pQuantityRows)) {
                    pRows.add(mStringBuilder.toString());
                    mStringBuilder.setLength(0);
                }
                mStringBuilder.append(token).append(SPACE_STRING);
            }
        }

        if (pQuantityRows == 0 || (pQuantityRows > 0 && pRows.size() < pQuantityRows)) {
            pRows.add(mStringBuilder.toString());
        }

        // Pads with empty strings so a positive cap always leaves exactly that many entries.
        while (pRows.size() < pQuantityRows) {
            pRows.add(EMPTY_STRING);
        }
    }

    /**
     * The overloads chain down with defaults: an empty separator, element type 0 (TYPE_NORMAL) and
     * x position 0. Each call builds one field and appends it to the row, so columns appear in
     * call order.
     */
    protected void addTableColum(PrintRow row, String value, int widthChar, int alignText) throws Exception {
        addTableColum(row, value, widthChar, alignText, "");
    }

    protected void addTableColum(PrintRow row, String value, int widthChar, int alignText, String separator) throws Exception {
        addTableColum(row, value, widthChar, alignText, separator, 0);
    }

    protected void addTableColum(PrintRow row, String value, int widthChar, int alignText, String separator, int elementType) throws Exception {
        addTableColum(row, value, widthChar, alignText, separator, elementType, 0);
    }

    protected void addTableColum(PrintRow row, String value, int widthChar, int alignText, String separator, int elementType, int xPosChar) throws Exception {
        TextField.Builder tf = new TextField.Builder(row);
        tf.value(value)
                .widthChar(widthChar)
                .xPosChar(xPosChar)
                .alignText(alignText)
                .elementType(elementType)
                .separator(separator);
        row.add(tf.build());
    }

    /**
     * Numeric column from a BigDecimal rounded to the given scale; these overloads take no x
     * position.
     */
    protected void addTableColum(PrintRow row, BigDecimal value, int scale, int widthChar, int alignText, String separator) throws Exception {
        addTableColum(row, value, scale, widthChar, alignText, separator, 0);
    }

    protected void addTableColum(PrintRow row, BigDecimal value, int scale, int widthChar, int alignText, String separator, int elementType) throws Exception {
        NumericField.Builder nf = new NumericField.Builder(row);
        nf.scale(scale)
                .value(value)
                .widthChar(widthChar)
                .alignText(alignText)
                .elementType(elementType)
                .separator(separator);
        row.add(nf.build());
    }

    protected void addTableColum(PrintRow row, int value, int widthChar, int alignText, String separator) throws Exception {
        addTableColum(row, value, widthChar, alignText, separator, 0);
    }

    protected void addTableColum(PrintRow row, int value, int widthChar, int alignText, String separator, int elementType) throws Exception {
        NumericField.Builder nf = new NumericField.Builder(row);
        nf.value(value)
                .widthChar(widthChar)
                .alignText(alignText)
                .elementType(elementType)
                .separator(separator);
        row.add(nf.build());
    }

    /**
     * value is split on a regular expression, so characters such as '|' or '.' need escaping, and
     * only the first rowsCount pieces are kept. With fewer pieces the remaining array slots stay
     * null, and String.split drops trailing empty pieces.
     */
    protected String[] splitRows(String value, String regularExpression, int rowsCount) {
        String[] rows = new String[rowsCount];

        int i = 0;
        for (String row : value.split(regularExpression)) {
            rows[i] = row;
            i++;
            if (i == rowsCount) {
                break;
            }
        }

        return rows;
    }

    /**
     * Returns up to len characters starting at pos, with the end clamped to the string length. For
     * "ABCDEF" with pos 2 and len 10, the end of 12 is clamped to 6, giving "CDEF". A null value
     * gives "", and pos must lie within the string.
     */
    protected String substring(String value, int pos, int len) {
        String result = "";
        if (value != null) {
            final int valueLen = value.length();
            len += pos;
            if (valueLen < len) {
                len = valueLen;
            }
            result = value.substring(pos, len);
        }
        return result;
    }

    protected void createCompanyPageHeader(PrintSection section) throws Exception {
        createCompanyPageHeader(section, PrintElement.CPI12, false);
    }

    /**
     * Each non-empty '#' piece of the company header becomes a first-page-only row in the given
     * density, made double wide if requested, followed by one first-page-only blank row. Nothing
     * is added for a null or empty header, and empty pieces from "##" are skipped.
     */
    protected void createCompanyPageHeader(PrintSection section, int fontDensity, boolean wide) throws Exception {
        PrintElement tf;
        PrintRow row;
        String header = mCompany.getPrintHeader();
        if (header != null && header.length() > 0) {
            for (String element : header.split("#")) {
                if (element != null && element.length() > 0) {
                    row = new PrintRow(section);
                    row.setPrintOnlyOnFirstPage(true);
                    section.addRow(row);
                    row.setFontDensity(fontDensity);
                    if (wide) {
                        row.addFontOption(PrintElement.DOUBLE_WIDE);
                    }

                    TextField.Builder tfb = new TextField.Builder(row);
                    tfb.value(element);

                    tf = tfb.build();
                    row.add(tf);
                }
            }
            row = new EmptyRow(section);
            row.setPrintOnlyOnFirstPage(true);
            section.addRow(row);
        }
    }

    protected void createCompanyPrintFooter(PrintSection section) throws Exception {
        createCompanyPrintFooter(section, PrintElement.CPI12, false);
    }

    /**
     * Unlike the header, a blank row comes before the pieces, no blank row follows them, and the
     * rows print on every page.
     */
    protected void createCompanyPrintFooter(PrintSection section, int fontDensity, boolean wide) throws Exception {
        PrintElement tf;
        PrintRow row;
        String footer = mCompany.getPrintFooter();
        if (footer != null && footer.length() > 0) {
            String[] tmp = footer.split("#");
            row = new EmptyRow(section);
            section.addRow(row);
            for (String element : tmp) {
                if (element != null && element.length() > 0) {
                    row = new PrintRow(section);
                    section.addRow(row);
                    row.setFontDensity(fontDensity);
                    if (wide) {
                        row.addFontOption(PrintElement.DOUBLE_WIDE);
                    }

                    TextField.Builder tfb = new TextField.Builder(row);
                    tfb.value(element);

                    tf = tfb.build();
                    row.add(tf);
                }
            }
        }
    }

    /**
     * The blank rows use the section's own density and print on every page.
     */
    public void addTwoEmptyLineToEnd(PrintSection sectionSummary){
        sectionSummary.createEmptyRow();
        sectionSummary.createEmptyRow();
    }

    public void addEmptyLineToEnd(PrintSection sectionSummary){
        sectionSummary.createEmptyRow();
    }

    /**
     * Subclass entry point that fills mSections for the given document.
     */
    public abstract void create(Integer documentId)  throws Exception;
}
