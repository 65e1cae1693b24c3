/*
 * Exports a print for a thermal printer as text lines with raw control bytes embedded, converted
 * to a code page when written. Each control sequence is a byte array wrapped in a String, so the
 * codes sit in mLines next to the printable text. getBytes converts every line through
 * Conversion.convertToCodePage, and saveToFile writes the results to a .txt file. The widths per
 * density are narrower than the base class's, and pages are not broken.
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

public class ExtechExporter extends TextFileExporter implements ThermalPrinterExporter
{
    private static final byte[] CPI10 = new byte[] { 27, 107, 54, };
    private static final byte[] CPI12 = new byte[] { 27, 107, 49, };
    private static final byte[] CPI17 = new byte[] { 27, 107, 50, };
    private static final byte[] CPI20 = new byte[] { 27, 107, 51, };

    private static final byte[] BOLD_ON = new byte[] { 27, 85, 49 };
    private static final byte[] BOLD_OFF = new byte[] { 27, 85, 48 };
    private static final byte[] ITALIC_ON = new byte [] { };
    private static final byte[] ITALIC_OFF = new byte [] { };
    private static final byte[] UNDERLINE_ON = new byte[] { 27, 85, 85 };
    private static final byte[] UNDERLINE_OFF = new byte[] {27, 85, 117};
    private static final byte[] DOUBLE_WIDTH_ON = new byte[] { 14, };
    private static final byte[] DOUBLE_WIDTH_OFF = new byte[] { 15, };
    
    private static final byte[] CRLF = new byte[] { 13, 10 };
    
    /**
     * The width starts at 83, the 20 cpi width, until a density is chosen; the A4 flag and a
     * length value of 56 go into the TextFileExporter fields. reset runs last, so mLines starts
     * with the init sequences.
     */
    public ExtechExporter(PrintBase print, Context context, boolean isPrintLengthA4)
    {
        super(print, context);
        mPageWidthChar = 83;
        mBreakPages = false;
        mIsPrintLengthA4 = isPrintLengthA4;
        mPageA4Length = 56;
        reset();
    }
    
    @Override
	protected void reset()
	{
		super.reset();
		
		// reset runs from the constructor and from any later reset, so every export begins with
		// these two sequences ahead of the content.
		mLines.add(new String(new byte[] { 27, 64 }));
		mLines.add(new String(new byte[] {27, 85, 1}));
	}
	
	/**
	 * Same change-only logic as the base class, but with this printer's widths: 41, 52, 69 and 83
	 * characters for 10, 12, 17 and 20 cpi. An unknown value sends the 20 cpi code but sets a
	 * width of 80.
	 */
	@Override
	protected String setFontDensity(int fontDensity)
	{
        String result = new String("");
        if (mFontDensity != fontDensity)
        {
            mFontDensity = fontDensity;
            switch (mFontDensity)
            {
                case PrintElement.CPI12:
                {
                    result = setFont12Cpi();
                    mPageWidthChar = 52;
                    break;
                }
                case PrintElement.CPI17:
                {
                    result = setFont17Cpi();
                    mPageWidthChar = 69;
                    break;
                }
                case PrintElement.CPI20:
                {
                    result = setFont20Cpi();
                    mPageWidthChar = 83;
                    break;
                }
                case PrintElement.CPI10:
                {
                    result = setFont10Cpi();
                    mPageWidthChar = 41;
                    break;
                }
                default:{
                    result = setFont20Cpi();
                    mPageWidthChar = 80;
                    break;
                    }
                }
            }        
        return result;  
            
	}
	
    @Override
    public List<String> getLines()
    {
        // Returns the field itself, so callers see later changes and any change they make reaches
        // the exporter.
        return mLines;  
    }
    
    @Override
    public List<byte[]> getBytes(int dictionaryId) throws UnsupportedEncodingException
    {
        List<byte[]> result = new ArrayList<byte[]>();
        for (String line : mLines)
        {
            // Every line, control bytes included, is converted with the code page chosen by
            // dictionaryId, and the list keeps line order.
            result.add(Conversion.convertToCodePage(line, dictionaryId));
        }
        return result;
    }
    
    @Override
    public void saveToFile(String fileName, int dictionaryId) throws Exception
    {
        @SuppressWarnings("unused")
		File dictionary = Configuration.getDictionaryForPrintToTextFile();
        // The .txt suffix is appended, so fileName is a base name; an existing file is
        // overwritten.
        File file = new File(fileName + FILE_EXTENSION_TXT);
        FileOutputStream fOutputStream = new FileOutputStream(file);
        FileChannel fChannel = fOutputStream.getChannel();
        
        for (byte[] line : getBytes(dictionaryId))
        {
            // No separator is added here; line breaks exist only where the text itself holds
            // getNewLine.
            fChannel.write(ByteBuffer.wrap(line));
        }
        
        fChannel.close();
        fOutputStream.close();
    }

    @Override
    protected String getNewLine()
    {
        // The line ending is the two-byte CRLF array.
        return new String(CRLF);
    }

    @Override
    protected String setFont10Cpi()
    {
        return new String(CPI10);
    }

    @Override
    protected String setFont12Cpi()
    {
        return new String(CPI12);
    }

    @Override
    protected String setFont17Cpi()
    {
    	return new String(CPI17);
    }

    @Override
    protected String setFont20Cpi()
    {
        return new String(CPI20);
    }
    
    @Override
    protected String setBold(boolean enable)
    {
    	return new String(enable ? BOLD_ON : BOLD_OFF);
    }
    
    @Override
    protected String setItalic(boolean enable)
    {
    	// Both italic arrays are empty, so italic changes add nothing to the output.
    	return new String(enable ? ITALIC_ON : ITALIC_OFF);
    }
    
    @Override
    protected String setUnderline(boolean enable)
    {
    	return new String(enable ? UNDERLINE_ON : UNDERLINE_OFF);
    }
    
    @Override
    protected String setDoubleWide(boolean enable)
    {
    	return new String(enable ? DOUBLE_WIDTH_ON : DOUBLE_WIDTH_OFF) ;
    }
    
    @Override
    protected String setDoubleHeight(boolean enable)
    {
    	// Double height and form feed give empty strings for this exporter.
    	return new String("");
    }
    
    @Override
    protected String getFormFeed() 
    {
    	return new String("");
    }
}
