/*
 * Turns a PrintBase into a PCL 5 print job wrapped in PJL: reset writes one header entry with job,
 * paper, symbol set, duplex, copies, spacing and font commands, the base export fills mLines, and
 * endExport closes the job. Each output line goes through addLine, which starts a new page when
 * the running Y position plus the line and the page-number footer would reach mMaxPrintYPos, and
 * which adds extra spacing commands before taller lines. Font setters return escape strings and
 * also raise mCurrentLineHeight, so a line's height is that of the tallest font used on it.
 * getBytes and saveToFile then encode every entry with the chosen code page and emit them back to
 * back.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class PCL5Exporter extends TextFileExporter implements PCLExporter {

    /**
     * Line heights in the units of mCurrentPrintYPos; addLine compares a line's height with
     * exactly these values to decide on extra spacing commands.
     */
    private static final float LPI_2_HEIGHT = 100;     // Wysoko¶æ linii dla 2 LPI
    private static final float LPI_4_HEIGHT = 76;      // Wysoko¶æ linii dla 4 LPI
    private static final float LPI_6_HEIGHT = 50;      // Wysoko¶æ linii dla 6 LPI
    private static final float LPI_8_HEIGHT = 38;      // Wysoko¶æ linii dla 8 LPI

    /**
     * Starts the PJL header in reset, and endExport writes it twice, once before EOF and once at
     * the very end.
     */
    private static final String PJL_COMMAND_START = new String(new char[] { 0x1b, '%', '-', '1', '2', '3', '4', '5', 'X' });
    private static final String PJL_COMMAND_JOB = "@PJL JOB NAME = \"Wydrudk z WAPRO Mobile\"";
    private static final String PJL_COMMAND_SELECT_PCL = "@PJL ENTER LANGUAGE = PCL";
    private static final String PJL_COMMAND_EOF = "@PJL EOF";
    private static final String PJL_COMMAND_END = new String(new char[] { 0x0D, 0x0A });
    private static final String PRINTED_TEXT = "Wydrukowano z programu WAPRO Mobile";

    private static final String CRLF = new String(new char[] { 0x0D, 0x0A });

    private static final String PCL_RESET = new String(new char[] { 0x1b, 'E' });

    private static final String CPI10 = new String(new char[] { 0x1b, '(', 's', '1', '0', '.', '1', 'H' });
    private static final String CPI12 = new String(new char[] { 0x1b, '(', 's', '1', '2', '.', '3', 'H' });
    private static final String CPI17 = new String(new char[] { 0x1b, '(', 's', '1', '7', '.', '5', 'H' });
    private static final String CPI20 = new String(new char[] { 0x1b, '(', 's', '2', '0', '.', '8', 'H' });
    private static final String CPI10_WIDE = new String(new char[] { 0x1b, '(', 's', '5', '.', '0', '5', 'H' });
    private static final String CPI12_WIDE = new String(new char[] { 0x1b, '(', 's', '6', '.', '1', '5', 'H' });
    private static final String CPI17_WIDE = new String(new char[] { 0x1b, '(', 's', '8', '.', '7', '5', 'H' });
    private static final String CPI20_WIDE = new String(new char[] { 0x1b, '(', 's', '1', '0', '.', '4', 'H' });

    /**
     * The printer reads bytes by the symbol set chosen here from mCodePage, while getBytes encodes
     * with its own pWhichCodePage argument, so the two are set separately.
     */
    private static final String PCL_CODE_PAGE_UTF8 = new String(new char[] { 0x1b, '(', '1', '8', 'N' });
    private static final String PCL_CODE_PAGE_WINDOWS = new String(new char[] { 0x1b, '(', '9', 'E' });
    private static final String PCL_CODE_PAGE_LATIN_2 = new String(new char[] { 0x1b, '(', '2', 'N' });
    private static final String PCL_CODE_PAGE_MAZOVIA = new String(new char[] { 0x1b, '(', '2', '4', 'Q' });
    private static final String PCL_CODE_PAGE_852 = new String(new char[] { 0x1b, '(', '1', '7', 'U' });
    private static final String PCL_LINE_SPACING_24_LPI = new String(new char[] { 0x1b, '&', 'l', '2', '4', 'D' });
    private static final String PCL_LINE_SPACING_8_LPI = new String(new char[] { 0x1b, '&', 'l', '8', 'D' });
    private static final String PCL_LINE_SPACING_6_LPI = new String(new char[] { 0x1b, '&', 'l', '6', 'D' });
    private static final String PCL_LINE_SPACING_4_LPI = new String(new char[] { 0x1b, '&', 'l', '4', 'D' });
    private static final String PCL_FONT_STYLE_NORMAL = new String(new char[] { 0x1b, '(', 's', '0', 'S' });
    private static final String PCL_FONT_STYLE_ITALIC = new String(new char[] { 0x1b, '(', 's', '1', 'S' });
    private static final String PCL_STROKE_WEIGHT_NORMAL = new String(new char[] { 0x1b, '(', 's', '0', 'B' });
    private static final String PCL_STROKE_WEIGHT_BOLD = new String(new char[] { 0x1b, '(', 's', '3', 'B' });
    private static final String PCL_FONT_TYPEFACE_LINEPRINTER = new String(new char[] { 0x1b, '(', 's', '0', 'T' });
    private static final String PCL_UNDERLINE_ON = new String(new char[] { 0x1b, '&', 'd', '0', 'D' });
    private static final String PCL_UNDERLINE_OFF = new String(new char[] { 0x1b, '&', 'd', '@' });
    private static final String PCL_PAGE_SIZE_A4 = new String(new char[] { 0x1b, '&', 'l', '2', '6', 'A' });
    /**
     * These commands hold a '#' placeholder that reset or goToEndOfPage replaces with a number,
     * e.g. 2 copies gives ESC&l2X.
     */
    private static final String PCL_NUMBER_OF_COPIES = new String(new char[] { 0x1b, '&', 'l', '#', 'X' });
    private static final String PCL_SET_DPI = new String(new char[] { 0x1b, '&', 'u', '#', 'D' });
    private static final String PCL_SIMPLEX = new String(new char[] { 0x1b, '&', 'l', '0', 'S' });
    private static final String PCL_DUPLEX_LONG_SIDE = new String(new char[] { 0x1b, '&', 'l', '1', 'S' });
    private static final String PCL_MOVE_Y = new String(new char[] { 0x1b, '*', 'p', '#', 'Y' });

    /**
     * Read only in reset, so setCodePage, setDuplex and setNumberOfCopies take effect only when
     * called before the header is built.
     */
    private int mCodePage;
    private boolean mDuplexOn = false;
    private int mNumCopies = 1;
    private int mDpi = 300;
    /**
     * Footer height reserved at the page bottom in every break check; reset picks it from the
     * print's font density.
     */
    private float mPageNumberHeight = LPI_8_HEIGHT;
    /**
     * Bottom limit for the running Y position, set to 3180 in reset.
     */
    private float mMaxPrintYPos;
    /**
     * Height of the most recently selected font; the font setters raise mCurrentLineHeight to at
     * least this value.
     */
    private float mCurrentLpiHeight;

    /**
     * Fixed layout of 136 columns by 85 rows with page breaking on; assigned after the base
     * constructor, so these values replace any set there.
     */
    public PCL5Exporter(PrintBase pPrint, Context pContext) {
        super(pPrint, pContext);
        mPageWidthChar = 136;
        mPageHeightChar = 85;
        mBreakPages = true;
    }

    @Override
    public void setCodePage(int pCodePage)
    {
        mCodePage = pCodePage;
    }

    @Override
    public void setDuplex(boolean pValue)
    {
        mDuplexOn = pValue;
    }

    @Override
    public void setNumberOfCopies(int pNum)
    {
        mNumCopies = pNum;
    }

    @Override
    public void export()
    {
        // The job terminator is appended only after the base export has produced all content
        // lines.
        super.export();
        endExport();
    }

    @Override
    public void saveToFile(String pFileDirectory, int pWhichCodePage) throws Exception {
        Configuration.getDictionaryForPrintToTextFile();
        // The path gets ".pcl" appended, so pFileDirectory is used as a file path without
        // extension.
        File file = new File(pFileDirectory + ".pcl");
        FileOutputStream out = new FileOutputStream(file);
        FileChannel fc = out.getChannel();
        List<byte[]> byteLines = getBytes(pWhichCodePage);
        // Entries are written back to back with no separator; line ends come from the CRLF that
        // addLine appends.
        for (byte[] line : byteLines) {
            ByteBuffer buffer = ByteBuffer.wrap(line);
            fc.write(buffer);
        }
        fc.close();
        out.close();
    }

    @Override
    public List<String> getLines() {
        // Returns the live list rather than a copy, so callers see later changes to it.
        return mLines;
    }

    @Override
    public List<byte[]> getBytes(int pWhichCodePage) throws UnsupportedEncodingException {
        List<byte[]> byteLines = new ArrayList<byte[]>();
        // One byte array per mLines entry, in the same order, each converted on its own.
        for (String line : mLines)
        {
            byte[] bytes = Conversion.convertToCodePage(line, pWhichCodePage);
            byteLines.add(bytes);
        }
        return byteLines;
    }

    @Override
    protected void reset()
    {
        // Clears earlier output so the header built below becomes the first entry of the new job.
        mLines.clear();
        int density = mPrint.getFontDensity();

        String buff = "";

        // PJL job start and language switch come first, then the PCL reset ahead of all page
        // settings, since the reset command clears settings sent before it.
        buff += PJL_COMMAND_START + PJL_COMMAND_JOB + PJL_COMMAND_END;
        buff += PJL_COMMAND_SELECT_PCL + PJL_COMMAND_END;

        buff += PCL_RESET;
        buff += PCL_SET_DPI.replace("#", String.valueOf(mDpi));
        buff += PCL_PAGE_SIZE_A4;
        // Dok³adniej wybieranie tabeli kodowej robi funkcja ConvertToCodePage
        switch (mCodePage)
        {
            // Any code page number other than 1 to 4 falls back to the UTF-8 symbol set.
            default:                                    // unicode nie ruszamy
                buff += PCL_CODE_PAGE_UTF8;
                break;

            case 3:                                     // windows-1250
                buff += PCL_CODE_PAGE_WINDOWS;
                break;

            case 1:                                     // mazowia
                buff += PCL_CODE_PAGE_MAZOVIA;
                break;

            case 2:                                     // latin2
                buff += PCL_CODE_PAGE_LATIN_2;
                break;

            case 4:                                     // ibm852/cp852
                buff += PCL_CODE_PAGE_852;
                break;
        }

        buff += mDuplexOn ? PCL_DUPLEX_LONG_SIDE : PCL_SIMPLEX;
        buff += PCL_NUMBER_OF_COPIES.replace("#", String.valueOf(mNumCopies));
        // 8 LPI is the base spacing; addLine leaves it only for a single feed and switches
        // straight back.
        buff += PCL_LINE_SPACING_8_LPI;
        buff += PCL_FONT_TYPEFACE_LINEPRINTER;
        buff += setFontDensity(density);

        // The whole header is one entry with no trailing CRLF.
        mLines.add(buff);

        mMaxPrintYPos = 3180;
        mCurrentPrintYPos = 0;
        mCurrentLineHeight = 0;
        mCurrentSectionHeight = 0;
        mCurrentLpiHeight = LPI_8_HEIGHT;
        // Example: at 10 CPI the footer reserves 50 units, at other densities 38.
        if (mPrint.getFontDensity() != PrintElement.CPI10) {
            mPageNumberHeight = LPI_8_HEIGHT;
        } else {
            mPageNumberHeight = LPI_6_HEIGHT;
        }
    }

    private void endExport() {
        String buff = "";

        // Closes the job: escape start, PJL EOF with CRLF, then a final escape start with no line
        // end.
        buff += PJL_COMMAND_START + PJL_COMMAND_EOF + PJL_COMMAND_END;
        buff += PJL_COMMAND_START;

        mLines.add(buff);
    }

    @Override
    protected void goToEndOfPage()
    {
        // Jumps to just above the footer: with the 8 LPI footer, 3180 − 38 = 3142.
        int moveY = (int)(mMaxPrintYPos - mPageNumberHeight);
        if ( moveY > 0 )
        {
            String buff = "";
            buff += PCL_MOVE_Y.replace("#", String.valueOf(moveY));
            // Resets the font to plain 17 CPI before the footer; setFont17Cpi also raises
            // mCurrentLineHeight to at least 38.
            buff += setFont17Cpi();
            buff += setBold(false);
            buff += setUnderline(false);
            buff += setItalic(false);

            // The line's height is moveY, so the running Y position grows by e.g. 3142; page
            // breaking is off so this jump cannot itself start a new page.
            SectionLine line = new SectionLine(buff, moveY);
            addLine(line, false, false);
        }
    }

    @Override
    protected void addPageNumber()
    {
        String buff = "";
        // padding is passed as both size arguments for the left text, and the right text is
        // aligned against 136 − 35 = 101.
        int padding = 35;
        // Restores the print's base density and turns off wide, bold, underline and italic so
        // styling from the last content line does not carry into the footer.
        buff += setFontDensity(mPrint.getFontDensity());
        buff += setDoubleWide(false);
        buff += setBold(false);
        buff += setUnderline(false);
        buff += setItalic(false);
        String leftItem = PRINTED_TEXT;
        String rightItem = "Strona " + String.valueOf(mCurrentPageNumber);
        buff += align(leftItem, PrintElement.ALIGN_LEFT, padding, padding);
        buff += align(rightItem, PrintElement.ALIGN_RIGHT, rightItem.length(), mPageWidthChar - padding);
        Object content = buff;
        SectionLine line = new SectionLine(content, mPageNumberHeight);
        line.setFontDensity(mPrint.getFontDensity());
        // Added without a break check, since every break check already reserved mPageNumberHeight
        // for this line.
        addLine(line, false, false);
    }

    @Override
    protected void exportSection(PrintSection pSection, boolean pIncludeTitle)
    {
        // Each section starts from the height derived from the current density and options, not
        // from a height left over by the previous line.
        resetLineHeight();
        super.exportSection(pSection, pIncludeTitle);
    }

    @Override
    protected void addSection(List<SectionLine> section, float pHeight, boolean pSkipHeight, boolean pThickLine, boolean pBreakPage)
    {
        // Breaks once before the whole section when it would not fit, keeping it together; e.g. at
        // Y 3000, height 150 and footer 38 give 3188 ≥ 3180, so a new page starts first.
        if ( pBreakPage && pSkipHeight && ((mCurrentPrintYPos + pHeight + mPageNumberHeight) >= mMaxPrintYPos) ) addNewPage(pThickLine);
        for (SectionLine line : section)
        {
            addLine(line, pBreakPage, pThickLine);
        }
    }

    @Override
    protected void addLine(SectionLine line, boolean pBreakPage, boolean pThickLine)
    {
        // Per-line check, e.g. at Y 3110 a 38-high line plus a 38 footer gives 3186 ≥ 3180, so a
        // new page starts before the line.
        if ( pBreakPage && ((mCurrentPrintYPos + line.getHeight() + mPageNumberHeight) >= mMaxPrintYPos) ) addNewPage(pThickLine);

        // Content must be a String here; any other type throws a ClassCastException.
        String buff = (String)line.getContent();

        // Taller lines get an extra entry before them that switches to a finer LPI, emits CRLF and
        // restores 8 LPI; e.g. a 100-high line gets a feed at 4 LPI, while a 38-high line gets
        // nothing.
        if ( line.getHeight() == LPI_6_HEIGHT ) mLines.add(PCL_LINE_SPACING_24_LPI + CRLF + PCL_LINE_SPACING_8_LPI);
        else if ( line.getHeight() == LPI_4_HEIGHT ) mLines.add(PCL_LINE_SPACING_6_LPI + CRLF + PCL_LINE_SPACING_8_LPI);
        else if ( line.getHeight() == LPI_2_HEIGHT ) mLines.add(PCL_LINE_SPACING_4_LPI + CRLF + PCL_LINE_SPACING_8_LPI);

        // The Y position advances by the line's own height, which the next break check uses.
        buff += getNewLine();
        mCurrentRowNumber++;
        mCurrentPrintYPos += line.getHeight();
        mLines.add(buff);

        // Drops the height raised by font setters while building this line, so the next line
        // starts from the density default.
        resetLineHeight();
    }

    @Override
    protected void resetLineHeight()
    {
        // Double wide switches to the next taller line height.
        boolean optionEnabled = isFontOptionEnable(mFontOptions, PrintElement.DOUBLE_WIDE);

        // Densities outside CPI10 to CPI20 leave the previous LPI height in place.
        switch (mFontDensity)
        {
            case PrintElement.CPI10:
                mCurrentLpiHeight = optionEnabled ? LPI_2_HEIGHT : LPI_6_HEIGHT;
                break;

            case PrintElement.CPI12:
            case PrintElement.CPI17:
            case PrintElement.CPI20:
                mCurrentLpiHeight = optionEnabled ? LPI_6_HEIGHT : LPI_8_HEIGHT;
                break;
        }

        mCurrentLineHeight = mCurrentLpiHeight;
    }

    /**
     * Each font setter records its height and raises mCurrentLineHeight to at least it: 12 CPI
     * (38) then 10 CPI wide (100) gives 100, and returning to 12 CPI keeps 100.
     */
    @Override
    protected String setFont10Cpi()
    {
        mCurrentLpiHeight = LPI_6_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI10;
    }

    @Override
    protected String setFont12Cpi()
    {
        mCurrentLpiHeight = LPI_8_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI12;
    }

    @Override
    protected String setFont17Cpi()
    {
        mCurrentLpiHeight = LPI_8_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI17;
    }

    @Override
    protected String setFont20Cpi()
    {
        mCurrentLpiHeight = LPI_8_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI20;
    }

    /**
     * Wide variants use taller heights: 10 CPI wide the 2 LPI height, 12 CPI wide 4 LPI, 17 and 20
     * CPI wide 6 LPI.
     */
    protected String setFont10CpiWide()
    {
        mCurrentLpiHeight = LPI_2_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI10_WIDE;
    }

    protected String setFont12CpiWide()
    {
        mCurrentLpiHeight = LPI_4_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI12_WIDE;
    }

    protected String setFont17CpiWide()
    {
        mCurrentLpiHeight = LPI_6_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI17_WIDE;
    }

    protected String setFont20CpiWide()
    {
        mCurrentLpiHeight = LPI_6_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight) mCurrentLineHeight = mCurrentLpiHeight;
        return CPI20_WIDE;
    }

    /**
     * Style setters only return command strings and leave line heights unchanged.
     */
    @Override
    protected String setBold(boolean pOn)
    {
        return pOn ? PCL_STROKE_WEIGHT_BOLD : PCL_STROKE_WEIGHT_NORMAL;
    }

    @Override
    protected String setItalic(boolean pOn)
    {
        return pOn ? PCL_FONT_STYLE_ITALIC : PCL_FONT_STYLE_NORMAL;
    }

    @Override
    protected String setUnderline(boolean pOn)
    {
        return pOn ? PCL_UNDERLINE_ON : PCL_UNDERLINE_OFF;
    }

    @Override
    protected String setDoubleHeight(boolean pOn)
    {
        return "";
    }

    @Override
    protected String setDoubleWide(boolean pOn)
    {
        // Picks the wide or normal command for the current density, so calling it also updates the
        // line height through the font setters.
        String buff = "";

        // CPI10 and any unknown density use 10 CPI.
        switch (mFontDensity)
        {
            case PrintElement.CPI20:
                buff += pOn ? setFont20CpiWide() : setFont20Cpi();
                break;

            case PrintElement.CPI17:
                buff += pOn ? setFont17CpiWide() : setFont17Cpi();
                break;

            case PrintElement.CPI12:
                buff += pOn ? setFont12CpiWide() : setFont12Cpi();
                break;

            default:
                buff += pOn ? setFont10CpiWide() : setFont10Cpi();
                break;
        }

        return buff;
    }

    @Override
    protected String getNewLine()
    {
        return CRLF;
    }

    @Override
    public boolean canPrintMultipleCopies()
    {
        // Copies are requested from the printer through the copies command in the header.
        return true;
    }

    @Override
    protected String getFormFeed()
    {
        return "";
    }
}
