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

/**
 * <p>
 * Rozszerzenie klasy {@link TextFileExporter}. Domyślny zestaw znaków - UTF-8.
 * <p>
 *
 */
public class PCL3Exporter extends TextFileExporter implements PCLExporter
{
    /**
     * Ciąg sterujący PJL, resetuje urządzenie i rozpoczyna blok poleceń PJL.
     */
    private static final String PJL_COMMAND_START = '\u001b' + "%-12345X";

    /**
     * Ciąg sterujący PJL, rozpoznawany jako znacznik nowej linii.
     */
    private static final String PJL_COMMAND_END = '\r' + "\n";

    /**
     * Ciąg sterujący PJL, określający nazwę zadania, której będzie używać urządzenie.
     */
    private static final String PJL_COMMAND_JOB = "@PJL JOB NAME = \"My Print Job Name\"";

    /**
     * Ciąg sterujący PJL, określający język w którym będą wysyłane dane.
     */
    private static final String PJL_COMMAND_SELECT_PCL = "@PJL ENTER LANGUAGE = PCL";

    /**
     * Ciąg sterujący PJL, kończący blok poleceń PJL.
     */
    private static final String PJL_COMMAND_EOF = "@PJL EOF";

    /**
     * Tekst drukowany w stopce obok numeru strony.
     */
    private static final String PRINTED_TEXT = "Wydrukowano z programu WAPRO Mobile";

    /**
     * Powrót karetki (i przejście do nowej linii).
     */
    private static final String CRLF = '\r' + "\n";

    /**
     * Ciąg sterujący PCL, komenda resetująca drukarkę.
     */
    private static final String PCL_RESET = '\u001b' + "E";

    /**
     * Ciąg sterujący PCL, ustawia gęstość 10 znaków na cal.
     */
    private static final String CPI10 = '\u001b' + "(s10H" + '\u001b' + "(s16V";

    /**
     * Ciąg sterujący PCL, ustawia gęstość 12 znaków na cal.
     */
    private static final String CPI12 = '\u001b' + "(s12H" + '\u001b' + "(s8V";

    /**
     * Ciąg sterujący PCL, ustawia gęstość 17 znaków na cal.
     */
    private static final String CPI17 = '\u001b' + "(s17H" + '\u001b' + "(s8V";

    /**
     * Ciąg sterujący PCL, ustawia gęstość 20 znaków na cal.
     */
    private static final String CPI20 = '\u001b' + "(s20.0H" + '\u001b' + "(s5V";

    /**
     * Ciąg sterujący PCL, ustawia podwójnie szeroką czcionkę o gęstości 10 znaków na cal.
     */
    private static final String CPI10_WIDE = '\u001b' + "(s5H" + '\u001b' + "(s22V";

    /**
     * Ciąg sterujący PCL, ustawia podwójnie szeroką czcionkę o gęstości 12 znaków na cal.
     */
    private static final String CPI12_WIDE = '\u001b' + "(s6H" + '\u001b' + "(s18V";

    /**
     * Ciąg sterujący PCL, ustawia podwójnie szeroką czcionkę o gęstości 17 znaków na cal.
     */
    private static final String CPI17_WIDE = '\u001b' + "(s8H" + '\u001b' + "(s16V";

    /**
     * Ciąg sterujący PCL, ustawia podwójnie szeroką czcionkę o gęstości 20 znaków na cal.
     */
    private static final String CPI20_WIDE = '\u001b' + "(s10.0H" + '\u001b' + "(s10V";

    /**
     * Ciąg sterujący PCL, ustawia stronę kodową UTF-8.
     */
    private static final String PCL_CODE_PAGE_UTF8 = '\u001b' + "(18N";

    /**
     * Ciąg sterujący PCL, ustawia stronę kodową Windows(Latin 1)
     */
    private static final String PCL_CODE_PAGE_WINDOWS = '\u001b' + "(9E";

    /**
     * Ciąg sterujący PCL, ustawia stronę kodową Latin 2
     */
    private static final String PCL_CODE_PAGE_LATIN_2 = '\u001b' + "(2N";

    /**
     * Ciąg sterujący PCL, ustawia stronę kodową Mazovia
     */
    private static final String PCL_CODE_PAGE_MAZOVIA = '\u001b' + "(24Q";

    /**
     * Ciąg sterujący PCL, ustawia stronę kodową Latin 2 - IBM 852.
     */
    private static final String PCL_CODE_PAGE_852 = '\u001b' + "(17U";

    /**
     * Ciąg sterujący PCL, ustawia wysokość wiersza 24 LPI.
     */
    private static final String PCL_LINE_SPACING_24_LPI = '\u001b' + "&l24D";

    /**
     * Ciąg sterujący PCL, ustawia wysokość wiersza 8 LPI.
     */
    private static final String PCL_LINE_SPACING_8_LPI = '\u001b' + "&l8D";

    /**
     * Ciąg sterujący PCL, ustawia wysokość wiersza 6 LPI.
     */
    private static final String PCL_LINE_SPACING_6_LPI = '\u001b' + "&l6D";

    /**
     * Ciąg sterujący PCL, ustawia wysokość wiersza 4 LPI.
     */
    private static final String PCL_LINE_SPACING_4_LPI = '\u001b' + "&l4D";

    /**
     * Ciąg sterujący PCL, ustawia styl czcionki na prosty.
     */
    private static final String PCL_FONT_STYLE_NORMAL = '\u001b' + "(s0S";

    /**
     * Ciąg sterujący PCL, ustawia styl czcionki na pochylony.
     */
    private static final String PCL_FONT_STYLE_ITALIC = '\u001b' + "(s1S";

    /**
     * Ciąg sterujący PCL, ustawia grubość kreski na zwykłą.
     */
    private static final String PCL_STROKE_WEIGHT_NORMAL = '\u001b' + "(s0B";

    /**
     * Ciąg sterujący PCL, ustawia grubość kreski na pogrubioną.
     */
    private static final String PCL_STROKE_WEIGHT_BOLD = '\u001b' + "(s3B";

    /**
     * Ciąg sterujący PCL, ustawia czcionkę linepinter.
     */
    private static final String PCL_FONT_TYPEFACE_LINEPRINTER = '\u001b' + "(s0T";

    /**
     * Ciąg sterujący PCL, ustawia podkreślanie podawanego tekstu.
     */
    private static final String PCL_UNDERLINE_ON = '\u001b' + "&d0D";

    /**
     * Ciąg sterujący PCL, ustawia przestanie podkreślać podawany tekst.
     */
    private static final String PCL_UNDERLINE_OFF = '\u001b' + "&d@";

    /**
     * Ciąg sterujący PCL, ustawia rozmiar papieru na A4.
     */
    private static final String PCL_PAGE_SIZE_A4 = '\u001b' + "&l26A";

    /**
     * Ciąg sterujący PCL, ustawia rozdzielczość druku.
     */
    private static final String PCL_SET_DPI = '\u001b' + "*t#R";

    /**
     * Ciąg sterujący PCL, dzięki niemu tryb druku zostaje ustawiony na jednostronny.
     */
    private static final String PCL_SIMPLEX = '\u001b' + "&l0S";

    /**
     * Ciąg sterujący PCL, dzięki niemu tryb druku zostaje ustawiony na dwustronny, druk następuje wzdłuż dłuższej krawędzi.
     */
    private static final String PCL_DUPLEX_LONG_SIDE = '\u001b' + "&l1S";

    /**
     * Ciąg sterujący PCL, przejdź na wiersz #.
     */
    private static final String PCL_MOVE_Y = '\u001b' + "*p#Y";

    /**
     * Ciąg sterujący PCL, przejdź na kolumnę #.
     */
    private static final String PCL_MOVE_X = '\u001b' + "*p#X";

    /**
     * Ciąg sterujący PCL, ustawia lewy margines na kolumnę 0.
     */
    private static final String PCL_LEFT_MARGIN = '\u001b' + "&a0L";

    /**
     * Sposób kodowania wydruku.
     */
    private int mCodePage;

    /**
     * Określa czy wydruk zostanie wykonany dwustronnie.
     */
    private boolean mDuplexOn = false;

    /**
     * Rozdzielczość drukarki.
     */
    private int mDpi = 300;

    /**
     * Wysokość, jaką zajmie na wydruku numer strony.
     */
    private float mPageNumberHeight = 38f; // 1/8 cala

    /**
     * Aktualna wysokość linii w LPI.
     */
    private float mCurrentLpiHeight;

    /**
     * Line heights in dots at 300 dpi: 8 LPI is 37.5 dots, rounded to 38. 6 LPI is 50 dots. The 4
     * and 2 values are the larger heights that addLine compares against. addLine matches them with
     * exact float equality, so a line height must be one of these constants to get its extra
     * spacing.
     */
    private static final float LPI_2_HEIGHT = 100f;
    private static final float LPI_4_HEIGHT = 76f;
    private static final float LPI_6_HEIGHT = 50f;
    private static final float LPI_8_HEIGHT = 38f;

    /**
     * Maksymalna dostępna wysokość papieru.
     */
    private float mMaxPrintYPos;

    /**
     * Konstruktor klasy exportera, ustawia domyślny rozmiar strony 136 znaków szerokości na 85 wysokości.
     *
     * @param builder Obiekt zawierający dane jakie zostaną przekazane do zapisu w pliku
     * @param context Kontekst aktywności
     */
    public PCL3Exporter(PrintBase builder, Context context)
    {
        super(builder, context);
        // Default page size in characters. The footer layout in addPageNumber assumes a width of
        // more than 35 characters.
        mPageWidthChar = 136;
        mPageHeightChar = 85;
        mBreakPages = true;
    }

    /**
     * Ustawia sposób kodowania wydruku.
     *
     * @param codePage typ strony kodowej
     */
    @Override
    public void setCodePage(int codePage)
    {
        mCodePage = codePage;
    }

    /**
     * Ustawia, czy wydruk zostanie wykonany dwustronnie.
     *
     * @param duplex informacja czy wydruk zostanie wykonany dwustronnie
     */
    @Override
    public void setDuplex(boolean duplex)
    {
        mDuplexOn = duplex;
    }

    /**
     * Buduje listę ciągów znaków (uwzględniając komendy steruące), z obiektu budującego dokument,
     * a następnie dopisuje komendy kończące zadanie drukowania.
     */
    @Override
    public void export()
    {
        super.export();
        endExport();
    }

    /**
     * Zapisuje plik do pamięci w podanym w argumentach miejscu.
     *
     * @param fileName nazwa pliku, którym ma zostać zapisany dokument
     * @param encoding strona kodowa zapisywanych wierszy
     * @throws Exception
     */
    @Override
    public void saveToFile(String fileName, int encoding) throws Exception
    {
        // Called only for its side effects, and the result is not used.
        Configuration.getDictionaryForPrintToTextFile();

        // The ".pcl" extension is always added to the given name.
        File file = new File(fileName + ".pcl");
        FileOutputStream fos = new FileOutputStream(file);
        FileChannel fc = fos.getChannel();
        // Each line is written as raw bytes, and the control codes are encoded the same way as the
        // text. Line endings come from the strings themselves, and no separator is added.
        for (byte[] line : this.getBytes(encoding))
        {
            ByteBuffer bb = ByteBuffer.wrap(line);
            fc.write(bb);
        }
        fc.close();
        fos.close();
    }

    /**
     * Zwraca listę wierszy pliku.
     *
     * @return lista wierszy
     */
    @Override
    public List<String> getLines()
    {
        return mLines;
    }

    /**
     * Pobiera listę wierszy w postaci tablicy bajtów.
     *
     * @return lista wierszy
     */
    @Override
    public List<byte[]> getBytes(int codePage) throws UnsupportedEncodingException
    {
        List<byte[]> bytes = new ArrayList<>();
        for (String str : mLines)
        {
            // Each line is converted on its own, so an unknown code page throws before anything is
            // written to the file.
            bytes.add(Conversion.convertToCodePage(str, codePage));
        }
        return bytes;
    }

    /**
     * Czyści bufory i inicjalizuje zmienne potrzebne do przeprowadzenia generowania pliku
     */
    @Override
    protected void reset()
    {
        // Clears the lines and sets the job header again, so the exporter can be reused for
        // another export.
        mLines.clear();

        String job = PJL_COMMAND_START + PJL_COMMAND_JOB + PJL_COMMAND_END;

        String enterLanguage = PJL_COMMAND_SELECT_PCL + PJL_COMMAND_END;

        String reset = PCL_RESET;

        String duplex;

        String codePage = PCL_CODE_PAGE_UTF8;

        String lineSpacing = PCL_LINE_SPACING_8_LPI;

        String fontTypeface = PCL_FONT_TYPEFACE_LINEPRINTER;
        String fontDensity;

        // The order matters. The PJL job header and the switch to PCL must come before the PCL
        // reset. Every later setting follows the reset, because the reset would clear anything set
        // before it.
        String setup = job + enterLanguage + reset + PCL_SET_DPI.replace("#", String.valueOf(mDpi)) + PCL_PAGE_SIZE_A4;

        // Code pages 1 to 4 pick a single-byte PCL symbol set. Any other value keeps the UTF-8
        // symbol set. This must agree with the encoding later passed to getBytes.
        switch (mCodePage)
        {
            case 1:
                codePage = PCL_CODE_PAGE_MAZOVIA;
                break;
            case 2:
                codePage = PCL_CODE_PAGE_LATIN_2;
                break;
            case 3:
                codePage = PCL_CODE_PAGE_WINDOWS;
                break;
            case 4:
                codePage = PCL_CODE_PAGE_852;
                break;
            default:
                break;
        }

        setup += codePage;

        if (mDuplexOn)
        {
            duplex = PCL_DUPLEX_LONG_SIDE;
        }
        else
        {
            duplex = PCL_SIMPLEX;
        }

        setup += duplex + PCL_LEFT_MARGIN + lineSpacing + fontTypeface;

        fontDensity = setFontDensity(mPrint.getFontDensity());

        setup += fontDensity;

        mLines.add(setup);

        // Usable page height in printer dots: 3180 dots at 300 dpi is 10.6 inches. Page-break
        // checks compare the running Y position plus the footer height against this value.
        mMaxPrintYPos = 3180f; // maksymalna wysokość wydruku na stronie A4
        mCurrentPrintYPos = 0f;
        mCurrentLineHeight = 0f;
        mCurrentSectionHeight = 0f;
        mCurrentLpiHeight = LPI_8_HEIGHT;

        // At CPI10 the footer uses the 10 CPI font at 6 LPI, which takes 50 dots. Every other
        // density fits in 38 dots.
        if (mPrint.getFontDensity() != PrintElement.CPI10)
        {
            mPageNumberHeight = LPI_8_HEIGHT; // 1/8 cala
        }
        else
        {
            mPageNumberHeight = LPI_6_HEIGHT;
        }
    }

    /**
     * Zapisuje pozostałe komendy sterujące na końcu pliku żeby zakończyć pracę drukarki.
     */
    private void endExport()
    {
        // Ends the PJL job, then sends the universal exit sequence again, so the printer leaves
        // PCL and returns to PJL.
        String endJob = PJL_COMMAND_START + PJL_COMMAND_EOF + PJL_COMMAND_END + PJL_COMMAND_START;

        mLines.add(endJob);
    }

    /**
     * Zwiększa wysokość bieżącego wiersza tak, aby był zakończony zmienną {@link #mPageNumberHeight}.
     * Powoduje to osiągnięcie końca strony.
     */
    @Override
    protected void goToEndOfPage()
    {
        // Jumps straight to the footer's Y position in dots, for example 3180 - 38 = 3142. The
        // fonts are reset so the footer does not take on the styles of the content before it.
        float posY = mMaxPrintYPos - mPageNumberHeight;
        int posYRounded = (int) posY;
        if (posYRounded > 0)
        {
            String goToEndOfPage = PCL_MOVE_Y.replace("#", String.valueOf(posYRounded)) + setFont17Cpi() + setBold(false) + setUnderline(false) + setItalic(false);

            // The absolute move is recorded with its target Y as its height, so the running Y
            // position moves past the end of the page. Page checks are turned off here so this
            // line cannot itself start a new page.
            addLine(new SectionLine(goToEndOfPage, (float) posYRounded), false, false);
        }
    }

    /**
     * Wstawia numer strony w bieżącą linię oraz ustawia wysokość tej linii.
     */
    @Override
    protected void addPageNumber()
    {
        String pageNumber = setFontDensity(mPrint.getFontDensity()) + setDoubleWide(false) + setBold(false) + setUnderline(false) + setItalic(false);
        String pageNumberValue = "Strona " + String.valueOf(mCurrentPageNumber);

        // The fixed footer text fills the first 35 columns. The page number is right-aligned in
        // the remaining width, which is 101 columns at the default width of 136.
        pageNumber += align(PRINTED_TEXT, PrintElement.ALIGN_LEFT, 35, 35) + align(pageNumberValue, PrintElement.ALIGN_RIGHT, pageNumberValue.length(), mPageWidthChar - 35);

        SectionLine pageNumberLine = new SectionLine(pageNumber, mPageNumberHeight);
        pageNumberLine.setFontDensity(mPrint.getFontDensity());
        // Page checks are off so the footer never causes another page break.
        this.addLine(pageNumberLine, false, false);
    }

    /**
     * Dodaje do {@link #mLines} kolejne wiersze listy {@link SectionLine}.
     *
     * @param section         sekcja
     * @param checkPageBreakForPageNumber czy sprawdzać zjazd strony, aby dodać numer strony
     */
    @Override
    protected void exportSection(PrintSection section, boolean checkPageBreakForPageNumber)
    {
        super.exportSection(section, checkPageBreakForPageNumber);
    }

    /**
     * Dodaje do {@link #mLines} kolejne wiersze listy {@link SectionLine}.
     *
     * @param lines            lista wierszy {@link SectionLine}
     * @param sectionHeight   wysokość sekcji
     * @param markLinesAsBold czy oznaczać wiersze sekcji jako pogrubione
     * @param isTableSection  czy sekcja jest sekcją tabeli
     * @param checkPageBreak  czy sprawdzać zjazd strony, aby dodać numer strony
     */
    @Override
    protected void addSection(List<SectionLine> lines, float sectionHeight, boolean markLinesAsBold, boolean isTableSection, boolean checkPageBreak)
    {
        if (checkPageBreak && markLinesAsBold)
        {
            // The whole section height is checked here, so a bold section that would cross the
            // footer starts on a new page instead of being split. Sections that are not bold are
            // only checked line by line in addLine.
            if (mCurrentPrintYPos + sectionHeight + mPageNumberHeight >= mMaxPrintYPos)
            {
                addNewPage(isTableSection);
            }
        }

        for (SectionLine line : lines)
        {
            addLine(line, checkPageBreak, isTableSection);
        }
    }

    /**
     * Dodaje zawartość {@link SectionLine} do {@link #mLines}.
     *
     * @param line           wiersz {@link SectionLine}
     * @param duringHeader czy to nagłówek bieżącej sekcji
     */
    @Override
    protected void addLine(SectionLine line, boolean callFormChangedEvent, boolean duringHeader)
    {
        // Breaks the page when the line would run into the footer area. For example, at Y 3100
        // with a 50-dot line and a 38-dot footer, 3188 >= 3180, so a new page starts before this
        // line.
        if (callFormChangedEvent && mCurrentPrintYPos + line.getHeight() + mPageNumberHeight >= mMaxPrintYPos)
        {
            addNewPage(duringHeader);
        }

        String text = (String) line.getContent();

        // Dodawanie do wyeksportowanej linii komend sterujących ustawiających wysokość wiersza.
        if (line.getHeight() == LPI_6_HEIGHT)
        {
            mLines.add(PCL_LINE_SPACING_24_LPI + CRLF + PCL_LINE_SPACING_8_LPI);
        }
        else if (line.getHeight() == LPI_4_HEIGHT)
        {
            mLines.add(PCL_LINE_SPACING_6_LPI + CRLF + PCL_LINE_SPACING_8_LPI);
        }
        else if (line.getHeight() == LPI_2_HEIGHT)
        {
            mLines.add(PCL_LINE_SPACING_4_LPI + CRLF + PCL_LINE_SPACING_8_LPI);
        }

        // For CPI17 or CPI20 the text is moved to column position 180 dots, which is 0.6 inch at
        // 300 dpi.
        if (line.getLowerFontDensity() == PrintElement.CPI17 || line.getLowerFontDensity() == PrintElement.CPI20)
        {
            text = PCL_MOVE_X.replace("#", String.valueOf(180)) + text;
        }

        text += getNewLine();
        // The Y position advances by the line's declared height, and this must match the spacing
        // written above. Otherwise the page-break checks lose track of the real position on paper.
        mCurrentRowNumber++;
        mCurrentPrintYPos += line.getHeight();
        mLines.add(text);
        // Each line starts again from the height set by the current density and size, so a tall
        // line does not carry its height into the next line.
        resetLineHeight();
    }

    /**
     * Resetuje wysokość linii po wstawieniu jej do wydruku.
     */
    @Override
    protected void resetLineHeight()
    {
        // Double wide marks the larger font. That font uses the taller line height for the active
        // density.
        boolean largerFont = isFontOptionEnable(mFontOptions, PrintElement.DOUBLE_WIDE);

        switch (mFontDensity)
        {
            case PrintElement.CPI17:
                mCurrentLpiHeight = (largerFont) ? LPI_6_HEIGHT : LPI_8_HEIGHT ;
                break;
            case PrintElement.CPI20:
                mCurrentLpiHeight = (largerFont) ? LPI_6_HEIGHT : LPI_8_HEIGHT;
                break;
            case PrintElement.CPI10:
                mCurrentLpiHeight = (largerFont) ? LPI_2_HEIGHT : LPI_6_HEIGHT;
                break;
            case PrintElement.CPI12:
                mCurrentLpiHeight = (largerFont) ? LPI_6_HEIGHT : LPI_8_HEIGHT;
                break;
            default:
                break;
        }

        mCurrentLineHeight = mCurrentLpiHeight; // Resetowanie wysokości wiersza po wstawieniu go do wydruku.
        // The lowest density is reset to CPI20, so each new line keeps the minimum density set
        // while it is built. setFontDensity lowers this value.
        mLowerFontDensity = PrintElement.CPI20;
    }

    /**
     * Ustawia mDensity i zwraca odpowiedni ciąg sterujący.
     */
    @Override
    protected String setFontDensity(int density)
    {
        String fontDensity =  super.setFontDensity(density);

        // Keeps the smallest density used on the current line, because addLine chooses the X
        // offset from it.
        if(mLowerFontDensity > density)
        {
            mLowerFontDensity = density;
        }

        return fontDensity;
    }

    @Override
    protected String setFont10Cpi()
    {
        // Each font setter makes the line at least as tall as its font needs, and never lowers it.
        // A line mixing fonts takes the tallest font's height.
        mCurrentLpiHeight = LPI_6_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI10;
    }

    @Override
    protected String setFont12Cpi()
    {
        mCurrentLpiHeight = LPI_8_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI12;
    }

    @Override
    protected String setFont17Cpi()
    {
        mCurrentLpiHeight = LPI_8_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI17;
    }

    @Override
    protected String setFont20Cpi()
    {
        mCurrentLpiHeight = LPI_8_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI20;
    }

    protected String setFont10CpiWide()
    {
        mCurrentLpiHeight = LPI_2_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI10_WIDE;
    }

    protected String setFont12CpiWide()
    {
        mCurrentLpiHeight = LPI_4_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI12_WIDE;
    }

    protected String setFont17CpiWide()
    {
        mCurrentLpiHeight = LPI_6_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI17_WIDE;
    }

    protected String setFont20CpiWide()
    {
        mCurrentLpiHeight = LPI_6_HEIGHT;
        if (mCurrentLineHeight < mCurrentLpiHeight)
        {
            mCurrentLineHeight = mCurrentLpiHeight;
        }
        return CPI20_WIDE;
    }

    /**
     * Ustawia pogrubienie zapisywanych wierszy.
     *
     * @param value flaga pogrubiania
     * @return ciąg sterujący ustawiający pogrubienie
     */
    @Override
    protected String setBold(boolean value)
    {
        String mask = "";

        mask = value ? PCL_STROKE_WEIGHT_BOLD : PCL_STROKE_WEIGHT_NORMAL;

        return mask;
    }

    /**
     * Ustawia kursywę zapisywanych wierszy.
     *
     * @param value flaga kursywy
     * @return ciąg sterujący ustawiający kursywę
     */
    @Override
    protected String setItalic(boolean value)
    {
        String mask = "";

        mask = value ? PCL_FONT_STYLE_ITALIC : PCL_FONT_STYLE_NORMAL;

        return mask;
    }

    /**
     * Ustawia podkreślenie zapisywanych wierszy.
     *
     * @param value flaga podkreślania
     * @return ciąg sterujący ustawiający podkreślenie
     */
    @Override
    protected String setUnderline(boolean value)
    {
        return value ? PCL_UNDERLINE_ON : PCL_UNDERLINE_OFF;
    }

    /**
     * Ustawia podwójną szerokość zapisywanych wierszy.
     *
     * @param value flaga podwójnej szerokości
     * @return ciąg sterujący ustawiający podwójnej szerokości
     */
    @Override
    protected String setDoubleWide(boolean value)
    {
        // Double width keeps the density's character pitch by choosing a font with half the pitch
        // and a taller line. Unknown densities are treated as 10 CPI.
        switch (mFontDensity)
        {
            case PrintElement.CPI12:
                return value ? setFont12CpiWide(): setFont12Cpi();
            case PrintElement.CPI17:
                return value ? setFont17CpiWide(): setFont17Cpi();
            case PrintElement.CPI20:
                return value ? setFont20CpiWide(): setFont20Cpi();
            default:
                return value ? setFont10CpiWide(): setFont10Cpi();
        }
    }

    /**
     * Ustawia podwójną wysokość zapisywanych wierszy.
     *
     * @param value flaga podwójnej wysokości
     * @return ciąg sterujący ustawiający podwójnej wysokości
     */
    @Override
    protected String setDoubleHeight(boolean value)
    {
        // Double height is not supported, and neither is a form feed. Pages are separated by
        // absolute Y moves and the running Y position.
        return "";
    }

    /**
     * Zwraca FormFeed
     *
     * @return FormFeed
     */
    @Override
    protected String getFormFeed()
    {
        return "";
    }

    /**
     * Zwraca ciąg sterujący oznaczający nowy wiersz.
     *
     * @return ciąg znaków
     */
    @Override
    protected String getNewLine()
    {
        return CRLF;
    }

    /**
     * Zwraca informację o tym, czy istnieje możliwość ustawienia podczas wydruku liczby kopii.
     *
     * @return czy podczas wydruku istnieje możliwość ustawienia liczby kopii
     */
    @Override
    public boolean canPrintMultipleCopies()
    {
        return false;
    }

    @Override
    public void setNumberOfCopies(int number)
    {
    }
}
