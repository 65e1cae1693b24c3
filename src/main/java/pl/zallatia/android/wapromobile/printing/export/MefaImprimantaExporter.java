/*
 * Exports a print for another thermal printer as text lines with embedded control bytes, and
 * chooses a character set at reset from the code page given to the constructor. setFontDensity
 * swaps codes and widths only on change. getBytes converts each line through
 * Conversion.convertToCodePage, and saveToFile writes the results to a .txt file.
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
import pl.zallatia.android.wapromobile.utils.Conversion;

public class MefaImprimantaExporter extends TextFileExporter implements ThermalPrinterExporter {
    
    private static final byte[] CPI10 = new byte[] { 27, 50 };
    private static final byte[] CPI12 = new byte[] { 27, 52 };
    private static final byte[] CPI17 = new byte[] { 27, 54 };
    private static final byte[] CPI20 = new byte[] { 27, 56 };

    private static final byte[] BOLD_ON = new byte[] { 27, 69 };
    private static final byte[] BOLD_OFF = new byte[] { 27, 70 };
    private static final byte[] UNDERLINE_ON = new byte[] {27, 45, 49 };
    private static final byte[] UNDERLINE_OFF = new byte[] {27, 45, 48 };
    /**
     * DOUBLE_WIDTH_ON is the CPI12 bytes followed by BOLD_ON, and DOUBLE_WIDTH_OFF is BOLD_OFF
     * followed by CPI17, so this mode is built from the density and bold codes.
     */
    private static final byte[] DOUBLE_WIDTH_ON = new byte[] { 27, 52, 27, 69 };    
    private static final byte[] DOUBLE_WIDTH_OFF = new byte[] { 27, 70, 27, 54 };    
    
    /**
     * The line ending here is a single byte, unlike the two-byte ending of the other thermal
     * exporter.
     */
    private static final byte[] CRLF = new byte[] { 10 };
    
    /**
     * Defaults to 1 but is overwritten by the constructor; the constructor unboxes its Integer
     * argument, so passing null throws.
     */
    private int codePage = 1;
    
    /**
     * The width starts at 59, the 17 cpi width, until a density is set; codePage is assigned
     * before reset because reset picks the character set from it.
     */
    public MefaImprimantaExporter(PrintBase print, Context context, Integer codePage, boolean isPrintLengthA4) {
        super(print, context);
        mPageWidthChar = 59;
        mBreakPages = false;
        mIsPrintLengthA4 = isPrintLengthA4;
        mPageA4Length = 56;
        this.codePage = codePage;
        reset();
    }
    
    @Override
    protected void reset()
    {
        super.reset();
        mLines.add(new String(new byte[] { 27, 64 })); // ESC @ - printer reset
        
        // ESC R - character set selection
        byte[] modeCharSet;
        // Values 1 and 2 pick the two byte forms; any other code page falls back to the same bytes
        // as 1.
        switch (codePage) {
            case 1:
                modeCharSet = new byte[] { 27, 82, 00 };
                break;
            case 2:
                modeCharSet = new byte[] { 27, 82, 01 };
                break;
            default:
                modeCharSet = new byte[] { 27, 82, 00 };
        }
        // Added after the reset sequence, so each export starts with both before any content.
        mLines.add(new String(modeCharSet));
    }
    
    /**
     * Widths here are 19, 39, 59 and 79 characters for 10, 12, 17 and 20 cpi; an unknown value
     * sends the 20 cpi code with a width of 59. Example: CPI12 returns the CPI12 bytes as text and
     * sets the width to 39, and a repeated CPI12 returns empty.
     */
    @Override
    protected String setFontDensity(int fontDensity) {
        String result = new String("");
        if (mFontDensity != fontDensity) {
            mFontDensity = fontDensity;
            switch (mFontDensity) {
                case PrintElement.CPI12:
                {
                    result = setFont12Cpi();
                    mPageWidthChar = 39;
                    break;
                }
                case PrintElement.CPI17:
                {
                    result = setFont17Cpi();
                    mPageWidthChar = 59;
                    break;
                }
                case PrintElement.CPI20:
                {
                    result = setFont20Cpi();
                    mPageWidthChar = 79;
                    break;
                }
                case PrintElement.CPI10:
                {
                    result = setFont10Cpi();
                    mPageWidthChar = 19;
                    break;
                }
                default:
                {
                    result = setFont20Cpi();
                    mPageWidthChar = 59;
                    break;
                }
            }
        }        
        return result;
    }
    
    @Override
    public List<String> getLines() {
        return mLines;  
    }
    
    @Override
    public List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException {
        List<byte[]> result = new ArrayList<byte[]>();
        for (String line : mLines) {
            result.add(Conversion.convertToCodePage(line, codePage));
        }
        return result;
    }
    
    /**
     * dictionaryLang goes straight to getBytes as the code page; the file gets the .txt suffix and
     * is overwritten if present, with lines written back to back.
     */
    @Override
    public void saveToFile(String fileName, int dictionaryLang) throws Exception {
        File dictionary = Configuration.getDictionaryForPrintToTextFile();
        File file = new File(fileName + FILE_EXTENSION_TXT);
        FileOutputStream fOutputStream = new FileOutputStream(file);
        FileChannel fChannel = fOutputStream.getChannel();
        
        for (byte[] line : getBytes(dictionaryLang))
        {
            fChannel.write(ByteBuffer.wrap(line));
        }
        
        fChannel.close();
        fOutputStream.close();
    }
    
    @Override
    protected String getNewLine() {
        return new String(CRLF);
    }
    
    @Override
    protected String setFont10Cpi() {
        return new String(CPI10);
    }
    
    @Override
    protected String setFont12Cpi() {
        return new String(CPI12);
    }
    
    @Override
    protected String setFont17Cpi() {
        return new String(CPI17);
    }
    
    @Override
    protected String setFont20Cpi() {
        return new String(CPI20);
    }
    
    @Override
    protected String setBold(boolean enable) {
        return new String(enable ? BOLD_ON : BOLD_OFF);
    }
    
    @Override
    protected String setItalic(boolean enable) {
        return new String("");  // italic nie jest obslugiwany
    }
    
    @Override
    protected String setUnderline(boolean enable) {
        return new String(enable ? UNDERLINE_ON : UNDERLINE_OFF);
    }
    
    @Override
    protected String setDoubleWide(boolean enable) {
        return new String(enable ? DOUBLE_WIDTH_ON : DOUBLE_WIDTH_OFF) ;
    }
    
    @Override
    protected String setDoubleHeight(boolean enable) {
        return new String("");
    }
    
    /**
     * Double height and form feed add nothing for this printer.
     */
    @Override
    protected String getFormFeed() {
        return new String("");
    }
    
}
