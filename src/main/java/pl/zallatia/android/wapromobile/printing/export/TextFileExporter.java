/*
 * Renders a PrintBase layout of sections, rows and elements into fixed-width text lines kept in
 * mLines, then converts them to code-page bytes or writes them to a .txt file. export walks every
 * section through exportSection, which builds SectionLine objects via exportRows (recursing into
 * tables) and passes them to addSection and addLine for optional paging with footers, form feeds
 * and headers. The column cursor mCurrentXPos, the row counter mCurrentRowNumber and the page
 * counter mCurrentPageNumber are shared across these calls, so export must run before getLines,
 * getBytes or saveToFile. The formatting hooks here return empty strings, and subclasses override
 * them to emit printer codes.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PageNumberField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class TextFileExporter extends BaseExporter
{
    private static final String EMPTY_STRING = "";
    protected float mCurrentPrintYPos = 0f;
    /**
     * Sum of row heights for the section being built; exportSection zeroes it and then passes it
     * on to addSection.
     */
    protected float mCurrentSectionHeight = 0f;
    /**
     * Added to the section height for every row that emits a line; subclasses can adjust it
     * through the resetLineHeight hook.
     */
    protected float mCurrentLineHeight = 0f;
    /**
     * Density stamped on every SectionLine that exportRows emits, whatever densities the row's own
     * elements used.
     */
    protected int mLowerFontDensity = PrintElement.CPI20;
    /**
     * When this is set and mPageA4Length is positive, export pads mLines with blank entries up to
     * that many entries.
     */
    protected boolean mIsPrintLengthA4 = false;

    protected int mPageA4Length = 0;

    /**
     * Defaults to 136 columns with paging off. With non-negative row and footer counts, the
     * negative page height means goToEndOfPage never adds rows, and addLine only checks it when
     * paging is on.
     */
    public TextFileExporter(PrintBase rowBase, Context context)
    {
        super(rowBase,context);
        this.mPageWidthChar = 136;
        this.mPageHeightChar = -2;// do not break pages
        this.mBreakPages = false;
    }
    @Override
    protected String setFontDensity(int fontDens){
        return super.setFontDensity(fontDens);
    }
    @Override
    public List<String> getLines(){
        return this.mLines;
    }
    /**
     * Converts each mLines entry separately, so the result has one byte array per entry in the
     * same order; line breaks are already inside the strings.
     */
    public List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException {
        List<byte[]> lstBytes = new ArrayList<>();
        for (String line:this.mLines){
            byte[] asByte255 = Conversion.convertToCodePage(line, codePage);
            lstBytes.add(asByte255);
        }
        return lstBytes;
    }
    @Override
    public void saveToFile(String filePath, int codePage) throws Exception{
        Configuration.getDictionaryForPrintToTextFile();
        File file = new File(filePath+".txt");
        FileOutputStream fos = new FileOutputStream(file);
        FileChannel fileChannel = fos.getChannel();
        List<byte[]> lstBytes = this.getBytes(codePage);
        for(byte[] line:lstBytes){
            ByteBuffer buffer = ByteBuffer.wrap(line);
            fileChannel.write(buffer);
        }
        fileChannel.close();
        fos.close();
    }
    @Override
    public void export(){
        // Runs reset before rendering; subclass overrides of reset add their lead-in entries at
        // this point.
        reset();
        for(PrintSection printSection : mPrint.getSections()){
            // Footer row counts are summed so paging can reserve room for footers, but footer
            // sections are still exported in place by this loop like any other section.
            if (printSection.getType() == PrintSection.PAGE_FOOTER)
                mPageFooterHeightChar += printSection.getRows().size();

            exportSection(printSection, mBreakPages);
        }

        // With paging on, the last page is padded down to the footer area, the footers are printed
        // again without breaking, and the page number hook runs.
        if (mBreakPages)
        {
            goToEndOfPage();

            for(PrintSection printSection : mPrint.getSections())
                if (printSection.getType() == PrintSection.PAGE_FOOTER)
                    exportSection(printSection, false); //break pages in footer is not allowed

            addPageNumber();
        }
        this.mLines.add(this.getNewLine());
        // Pads by entry count, including any lead-in entries, until mLines holds mPageA4Length
        // entries. For example, 40 entries and a length of 56 add 16 blank lines.
        if (this.mIsPrintLengthA4 && this.mPageA4Length>0) {
            for(int i=this.mLines.size();i<this.mPageA4Length;i++){
                this.mLines.add(this.getNewLine());
            }
        }
    }
    //no page number by default
    protected void addPageNumber(){

    }
    /**
     * Builds one SectionLine per printable row into sectionLines, starting at startIdx. A row
     * always prints on page 1, and on later pages only if it is not flagged first-page-only. Each
     * non-table element gets density and option codes, then becomes either a filled horizontal
     * line or a text value padded to its column and aligned in its width. A table element stops
     * the row from emitting a line of its own: the table's rows are recursed into the same list
     * instead.
     */
    protected void exportRows(List<SectionLine> sectionLines, List<PrintRow> printRows,
                              boolean keepTogether, boolean printHeaderOnNewPage,
                              int startIdx)
    {
        int rowCount = printRows.size();

        for (int i=startIdx; i<rowCount; i++){
            PrintRow printRow = printRows.get(i);

            if (mCurrentPageNumber == 1 ||
                    !printRow.isPrintOnlyOnFirstPage() && mCurrentPageNumber > 1)
            {
                this.resetLineHeight();
                boolean addLine = true;
                // Each row starts at column 0; printHorizontalLine and text elements advance
                // mCurrentXPos from there.
                mCurrentXPos = 0;

                String line = "";
                // iteration through elements of a row
                for (PrintElement element : printRow.getPrintElements())
                {
                    int fntOptions = element.getFontOptions();
                    int fntDens = element.getFontDensity();
                    boolean isTable = element instanceof PrintTable;
                    if (!isTable) {
                        line += this.setFontDensity(fntDens);
                        line += this.setFontOptions(fntOptions);
                    }
                    if (element instanceof HorizontalLine){
                        line += printHorizontalLine(element);
                        // Options are reset after the line so they do not carry into the next
                        // element.
                        line += this.setFontOptions(PrintElement.NORMAL); //back to normal font options
                    } else if (isTable) {
                        addLine = false;
                        PrintTable table = (PrintTable)element;
                        int startIndex = 0;
                        // When the first header is skipped, recursion starts after
                        // getHeaderRowsTxt rows, so those header rows are left out.
                        if (table.isSkipFirstHeader())
                            startIndex = ((PrintTable) element).getHeaderRowsTxt();
                        exportRows(sectionLines, table.getRows(), keepTogether, printHeaderOnNewPage, startIndex);
                    } else {
                        String value;
                        if (element instanceof PageNumberField)
                            value = printPageNumber(element);
                        else
                            value = element.getValue();
                        if (value == null)
                            value = EMPTY_STRING;
                        else{
                            // Embedded line breaks become spaces because each row must stay on a
                            // single output line.
                            value = value.replace("\r\n"," ").replace("\n"," ");
                        }

                        int valueWidthChar = value.length();
                        int elementWidthChar = element.getWidthChar();
                        int elementWidthPercent = element.getWidthPercent();
                        int align = element.getAlignText();
                        // A separator takes one column, so the text column shifts right by one.
                        int positionCharX = element.getXPosChar() + (element.hasSeparator()?1:0);
                        int widthChar = this.calculateWidthChat(elementWidthChar, elementWidthPercent,
                                valueWidthChar, positionCharX);
                        String alignText;
                        // Text longer than widthChar is cut to widthChar. align pads only when the
                        // original length fits, e.g. a 5-character value in width 8,
                        // right-aligned, gets three leading spaces.
                        if (!element.isWrapped()) //if no wrap -- cut off symbols exceeding the required length
                            alignText = align(value.substring(0,valueWidthChar > widthChar ? widthChar : valueWidthChar),
                                    align, valueWidthChar, widthChar);
                        else//simple break of rows is not supported
                            alignText = align(value.substring(0,valueWidthChar > widthChar ? widthChar : valueWidthChar),
                                    align, valueWidthChar, widthChar);

                        int spaceCount;
                        // Gap spaces are written with normal options and the element's codes are
                        // re-applied afterwards, so padding carries no bold or underline. If the
                        // cursor is already at or past the column, no gap is added and the text
                        // follows directly.
                        if (mCurrentXPos < positionCharX)
                        {
                            spaceCount = positionCharX - mCurrentXPos;
                            if (spaceCount > 0) {
                                char[] chArr = new char[spaceCount];
                                Arrays.fill(chArr, ' ');
                                line += this.setFontOptions(PrintElement.NORMAL);
                                line += new String(chArr);
                                line += this.setFontDensity(fntDens);
                                line += this.setFontOptions(fntOptions);
                            }
                        } else
                            spaceCount = 0;

                        if (element.hasSeparator())
                            alignText = element.getSeparator() + alignText;
                        line += alignText;
                        line += this.setFontOptions(PrintElement.NORMAL);
                        mCurrentXPos += spaceCount + widthChar;
                    }
                }
                if (addLine)
                {
                    // Only rows that emitted their own line add to the section height.
                    mCurrentSectionHeight += mCurrentLineHeight;
                    SectionLine sl = new SectionLine(line, mCurrentLineHeight);
                    sl.setFontDensity(this.mLowerFontDensity);
                    sectionLines.add(sl);
                }
            }
        }
    }

    /**
     * Renders one section into a fresh line list, measuring its height from zero, then places it
     * through addSection. The section's keep-together and header-on-new-page flags are passed to
     * both steps.
     */
    protected void exportSection(PrintSection printSection, boolean breakPages)
    {
        List<SectionLine> sectionLines = new ArrayList<>();
        List<PrintRow> printRows = printSection.getRows();
        boolean keepTogether = printSection.isKeepTogether(); //throw lines on the next page
        boolean printHeaderOnNewPage = printSection.isPrintHeaderOnNewPage(); //the flag is used to print headers on a new page

        mCurrentSectionHeight = 0f;

        exportRows(sectionLines, printRows, keepTogether, printHeaderOnNewPage, 0);
        addSection(sectionLines, mCurrentSectionHeight, keepTogether,
                printHeaderOnNewPage, breakPages);
    }

    //hook for subclasses, does nothing by default
    protected void resetLineHeight() {

    }
    /**
     * With paging on, a keep-together section starts a new page before its first line if the
     * current page has no body rows left. Each line then goes through addLine, which can still
     * break the page mid-section.
     */
    protected void addSection(List<SectionLine> sectionLines, float sectionHeight, boolean keepTogether,
                              boolean printHeaderOnNewPage, boolean breakPages)
    {

        if (breakPages && keepTogether && mCurrentRowNumber + mPageFooterHeightChar >= mPageHeightChar)
        {
            addNewPage(printHeaderOnNewPage);
        }

        for (SectionLine sectionLine : sectionLines)
        {
            addLine(sectionLine, breakPages, printHeaderOnNewPage);
        }
    }

    /**
     * Closes the current page and opens the next one. Order matters here. Padding and footers are
     * written while the row counter still belongs to the old page, and addPageNumber runs before
     * the increment, so it sees the closing page's number. After the form feed, the counters are
     * reset so page headers, and print headers when requested, count as rows of the new page.
     * Footers and headers are exported with paging off so they cannot trigger another break.
     */
    protected void addNewPage(boolean printHeaderOnNewPage)
    {
        goToEndOfPage();

        for(PrintSection printSection : mPrint.getSections())
            if (printSection.getType() == PrintSection.PAGE_FOOTER)
                exportSection(printSection, false); //break pages in footer is not allowed

        addPageNumber();

        mLines.add(getFormFeed());
        mCurrentRowNumber = 0;
        mCurrentPrintYPos = 0f;
        ++mCurrentPageNumber;

        for(PrintSection printSection : mPrint.getSections())
            if (printSection.getType() == PrintSection.PAGE_HEADER)
                exportSection(printSection, false);

        if (printHeaderOnNewPage)
        {
            for(PrintSection printSection : mPrint.getSections())
                if (printSection.getType() == PrintSection.PRINT_HEADER)
                    exportSection(printSection, false);//break pages in header is not allowed
        }
    }

    /**
     * Breaks first when used rows plus footer rows reach the page height; with height 92 and
     * footer 3, the break happens once 89 rows are used. The content then gets a newline and
     * counts as one row.
     */
    protected void addLine(SectionLine sectionLine, boolean breakPages, boolean printHeaderOnNewPage)
    {

        if (breakPages && mCurrentRowNumber + mPageFooterHeightChar >= mPageHeightChar) {
            addNewPage(printHeaderOnNewPage);
        }

        String str=(String)sectionLine.getContent();
        str+=getNewLine();
        mCurrentRowNumber++;
        this.mLines.add(str);
    }

    /**
     * Appends blank rows with paging off until the footer area is reached; with height 92 and
     * footer 3 it fills up to row 89. It does nothing when the counter is already at or past that
     * row.
     */
    protected void goToEndOfPage(){
        while(mCurrentRowNumber < mPageHeightChar - mPageFooterHeightChar){
            String line = "";
            addLine(new SectionLine(line,0f), false, false);
        }
    }
    /**
     * Returns leading spaces up to the element's column followed by the fill characters, and
     * advances mCurrentXPos. PAGE_WIDTH runs to the right edge, e.g. x 10 on a 136-column page
     * draws 126 characters. The fill is the value's first character, or a space when the value is
     * null or empty.
     */
    protected String printHorizontalLine(PrintElement element){
        int elementWidth = element.getWidthChar();
        int x = element.getXPosChar();

        if (elementWidth == PrintBase.PAGE_WIDTH)
            elementWidth = mPageWidthChar - x;
        //by default space is drawn
        char ch = ' ';
        if(element.getValue()!=null && element.getValue().length()>=1) {
            ch = (element.getValue()).charAt(0);
        }
        int spaceCount = 0;
        String fnlVal = "";
        if (mCurrentXPos < x)
        {
            spaceCount = x - mCurrentXPos;
            if (spaceCount > 0){
                char[] chArr = new char[spaceCount];
                Arrays.fill(chArr, ' ');
                fnlVal = new String(chArr);
            }
        }
        char[] chLine = new char[elementWidth];
        Arrays.fill(chLine,ch);
        fnlVal += new String(chLine);
        mCurrentXPos += spaceCount + elementWidth;
        return fnlVal;
    }
    /**
     * Prefixes the current page number with the element's value and a space, e.g. value Page on
     * page 3 gives Page 3; a null value yields just the number.
     */
    protected String printPageNumber(PrintElement element){
        String result = "";
        String prefix;
        prefix = element.getValue();
        if(prefix==null){
            prefix = "";
        }else{
            prefix += " ";
        }
        result+=String.valueOf(mCurrentPageNumber);
        result = prefix + result;
        return result;
    }
    /**
     * Pads to widthChar according to alignText. spaces comes from valueWidthChar, the length
     * before truncation, so a value that was cut to fit gets no padding. Right alignment pads
     * before the text, and left alignment (the default for any other code) pads after it. Center
     * splits the spaces with the smaller part first, e.g. 5 spaces give 2 before and 3 after.
     */
    protected String align(String valueFinal,int alignText, int valueWidthChar, int widthChar){
        String result = valueFinal;
        int spaces = widthChar >= valueWidthChar ? widthChar - valueWidthChar: 0;

        if (spaces > 0)
        {
            char[] chArr;
            switch (alignText)
            {
                case PrintElement.ALIGN_RIGHT:
                        chArr = new char[spaces];
                        Arrays.fill(chArr, ' ');
                        valueFinal = new String(chArr);
                        valueFinal+=result;
                    break;
                case PrintElement.ALIGN_CENTER:
                    int spaceBefore = spaces / 2;
                    if (spaceBefore * 2 > spaces)
                        spaceBefore = spaces - spaceBefore;

                    chArr = new char[spaceBefore];
                    Arrays.fill(chArr, ' ');
                    valueFinal = new String(chArr);
                    valueFinal+=result;

                    chArr = new char[spaces - spaceBefore];
                    Arrays.fill(chArr, ' ');
                    valueFinal+= new String(chArr);
                    break;
                default: //left
                    chArr = new char[spaces];
                    Arrays.fill(chArr, ' ');
                    valueFinal += new String(chArr);
                    break;
            }
        }
        return valueFinal;
    }
    /**
     * Derives an element's column width from the page width. A width of zero means a percentage of
     * the page, or the value's own length when no percentage is given. PAGE_WIDTH means the rest
     * of the line from positionCharX, and any other width is used as given. When double-wide is
     * active in the current font options, the page width is halved first, e.g. 25% of 136 columns
     * gives 34, or 17 when double-wide.
     */
    protected int calculateWidthChat(int elementWidthChar,int elementWidthPercent, int valueWidthChar, int positionCharX ){
        int widthChar = -1;
        int factor = 1;
        if (isFontOptionEnable(this.mFontOptions, PrintElement.DOUBLE_WIDE))
            factor *= 2;

        if (elementWidthChar==0){
            if(elementWidthPercent>0)
                widthChar = this.mPageWidthChar/factor*elementWidthPercent/100;
            else
                widthChar = valueWidthChar;
        } else if (elementWidthChar==PrintBase.PAGE_WIDTH){
            widthChar = (this.mPageWidthChar - positionCharX)/factor;
        } else {
            widthChar = elementWidthChar;
        }
        return widthChar;
    }
    /**
     * The formatting hooks emit no codes, so the text file holds only text and line breaks.
     */
    @Override
    protected String setBold(boolean isBold){
        return "";
    }
    @Override
    protected String setItalic(boolean isItalic){
        return "";
    }
    @Override
    protected String setUnderline(boolean isUnderline){
        return "";
    }
    @Override
    protected String setDoubleWide(boolean isDoubleWide){
        return "";
    }
    @Override
    protected String setDoubleHeight(boolean isDoubleHeight){
        return "";
    }
    @Override
    protected String setFont10Cpi(){
        return "";
    }
    @Override
    protected String setFont12Cpi(){
        return "";
    }
    @Override
    protected String setFont17Cpi(){
        return "";
    }
    @Override
    protected String setFont20Cpi(){
        return "";
    }
    /**
     * Every row ends with a carriage return and a line feed.
     */
    @Override
    protected String getNewLine(){
        return "\r\n";
    }
    /**
     * No form feed in plain text, so consecutive pages run together without a separator.
     */
    @Override
    protected String getFormFeed(){
        return "";
    }
}
