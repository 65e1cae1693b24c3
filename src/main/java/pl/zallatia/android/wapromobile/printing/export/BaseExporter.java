/*
 * Base for exporters that turn a PrintBase into printer text lines, tracking the current font
 * state so that only changes produce control codes. Subclasses supply the control strings for each
 * density and attribute, the line and form-feed strings, export, getLines and saveToFile. The
 * helpers here compare requested settings with mFontDensity and mFontOptions and return the joined
 * codes to place in the output. mLines collects the output and reset clears it.
 */
package pl.zallatia.android.wapromobile.printing.export;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;

public abstract class BaseExporter
{
    public final static String FILE_EXTENSION_PCL = ".pcl";
    public final static String FILE_EXTENSION_TXT = ".txt";
    public final static String FILE_EXTENSION_PDF = ".pdf";

    /* Spacja używana jako warość domyślna do uzupełnienia pozycji w linii. */
    protected static final char SPACE_CHARACTER = ' ';

    protected final Context mContext;

    protected int mPageHeightChar;
    
    protected List<String> mLines = new ArrayList<String>();
    /**
     * mFontOptions is a bit mask of PrintElement flags; mFontDensity starts at -1, so the first
     * setFontDensity call with any other value emits a code.
     */
    protected int mFontOptions = PrintElement.NORMAL;
    protected int mFontDensity = -1;
    
    protected PrintBase mPrint;
    
    /**
     * Position counters start at page 1, row 0, column 0; reset leaves them as they are and only
     * clears mLines.
     */
    protected int mCurrentPageNumber = 1;
    protected int mCurrentRowNumber = 0;
    protected int mCurrentXPos = 0;
    
    protected boolean mBreakPages = false;
    
    protected int mPageFooterHeightChar = 0;
    
    /* Szerokość strony w znakach. */
    protected int mPageWidthChar;

    public BaseExporter(PrintBase print, Context context)
    {
        mPrint = print;
        mContext = context;
    }

    protected void reset()
    {
        mLines.clear();
    }
    
    /**
     * Returns the density code only when the density changes, otherwise an empty string, and sets
     * the page width in characters to match; an unknown value is treated like 10 cpi. Example:
     * switching to CPI17 sets the width to 136 and returns setFont17Cpi's code; a second CPI17
     * call returns empty.
     */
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
                    mPageWidthChar = 96;
                    result = setFont12Cpi();
                    break;
                }
                case PrintElement.CPI17:
                {
                    mPageWidthChar = 136;
                    result = setFont17Cpi();
                    break;
                }
                case PrintElement.CPI20:
                {
                    mPageWidthChar = 160;
                    result = setFont20Cpi();
                    break;
                }
                case PrintElement.CPI10:
                default:
                {
                    mPageWidthChar = 80;
                    result = setFont10Cpi();
                    break;
                }
            }
        }        
        return result;
    }
    
    /**
     * Compares each attribute bit of the current mask with the requested one and emits an on or
     * off code only where they differ, in the order bold, italic, underline, double wide, double
     * height. Example: current BOLD and requested UNDERLINE yield setBold(false) followed by
     * setUnderline(true). The mask is replaced even when nothing is emitted.
     */
    protected String setFontOptions(int fontOptions)
    {
        String result = new String("");

        boolean[] options = new boolean[] {
            isFontOptionEnable(mFontOptions, PrintElement.BOLD),
            isFontOptionEnable(mFontOptions, PrintElement.ITALIC),
            isFontOptionEnable(mFontOptions, PrintElement.UNDERLINE),
            isFontOptionEnable(mFontOptions, PrintElement.DOUBLE_WIDE),
            isFontOptionEnable(mFontOptions, PrintElement.DOUBLE_HEIGHT)};
	    boolean[] optionsForSet = new boolean[] {
	        isFontOptionEnable(fontOptions, PrintElement.BOLD),
	        isFontOptionEnable(fontOptions, PrintElement.ITALIC),
	        isFontOptionEnable(fontOptions, PrintElement.UNDERLINE),
	        isFontOptionEnable(fontOptions, PrintElement.DOUBLE_WIDE),
	        isFontOptionEnable(fontOptions, PrintElement.DOUBLE_HEIGHT)};

        if (options[0] ^ optionsForSet[0]) result += setBold(optionsForSet[0]);
        if (options[1] ^ optionsForSet[1]) result += setItalic(optionsForSet[1]);
        if (options[2] ^ optionsForSet[2]) result += setUnderline(optionsForSet[2]);
        if (options[3] ^ optionsForSet[3]) result += setDoubleWide(optionsForSet[3]);
        if (options[4] ^ optionsForSet[4]) result += setDoubleHeight(optionsForSet[4]);
            
        mFontOptions = fontOptions;
        return result;
    }
    
    protected boolean isFontOptionEnable(int options, int option)
    {
        // True only when every bit of option is set, so a combined mask tests all of its flags at
        // once.
        return ((options & option) == option);
    }
    
    protected void setFontOptionEnable(int option, boolean enable)
    {
        // Sets or clears bits without emitting codes, so the next setFontOptions compares against
        // this adjusted state.
        mFontOptions = enable ? (option | mFontOptions) : (~option & mFontOptions);
    }
    
    protected abstract String setFont10Cpi();
    protected abstract String setFont12Cpi();
    protected abstract String setFont17Cpi();
    protected abstract String setFont20Cpi();
    
    protected abstract String setBold(boolean enable);
    protected abstract String setItalic(boolean enable);
    protected abstract String setUnderline(boolean enable);
    protected abstract String setDoubleWide(boolean enable);
    protected abstract String setDoubleHeight(boolean enable);
    
    /**
     * Abstrakcyjna metoda wykonująca generowanie wydruku drukarki z treści dokumentu.
     */
    public abstract void export();
    
    public abstract List<String> getLines();
    
    public abstract void saveToFile(String fileName, int dictionaryLang) throws Exception;
    
    /**
     * Strings that subclasses supply; an empty result means the printer gets nothing for that
     * step.
     */
    protected abstract String getNewLine();
    protected abstract String getFormFeed();
}
