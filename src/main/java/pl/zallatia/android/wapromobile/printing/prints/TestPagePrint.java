/*
 * Builds a printer test page as one body section of rows that show 17, 12 and 10 cpi text in
 * normal and double-wide form, with column rulers and Polish letters set left, middle and right
 * with underline, italic and bold. create sets the metadata and a 12 cpi document density, then
 * createPrintBody adds the section and calls createTestPrint for 17, 12, 10, 12 and 17 cpi in
 * turn, ending with createWideTestPrint. Rows are added to the section in call order, so the order
 * of the calls is the order of the printed rows.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;

public class TestPagePrint extends PrintBase
{
    /**
     * Row labels naming each density; each wide label is the normal label with a suffix, so both
     * read alike on paper.
     */
    private static final String FONT_17_CPI = "Czcionka 17 cpi";
    private static final String FONT_17_CPI_WIDE = FONT_17_CPI+" szeroka";
    private static final String FONT_12_CPI = "Czcionka 12 cpi";
    private static final String FONT_12_CPI_WIDE = FONT_12_CPI+" szeroka";
    private static final String FONT_10_CPI = "Czcionka 10 cpi";
    private static final String FONT_10_CPI_WIDE = FONT_10_CPI+" szeroka";

    /**
     * Nine lowercase and nine uppercase Polish letters; joined with two spaces they make a
     * 20-character sample that shows whether the printer's code page renders them.
     */
    private static final String POLISH_LOWERCASE = "ąćęłńóśźż";
    private static final String POLISH_UPPERCASE = "ĄĆĘŁŃÓŚŹŻ";

    /**
     * Column rulers for 17 cpi: the third line repeats units digits over 136 columns, the second
     * puts the tens digit at every tenth column, and this line adds the hundreds digit over
     * columns 100, 110, 120 and 130, since the line passes 100.
     */
    private static final String TEST_LINE_17_CPI_1 =      "                                                                                                   1         1         1         1      ";
    private static final String TEST_LINE_17_CPI_2 =      "         1         2         3         4         5         6         7         8         9         0         1         2         3      ";
    private static final String TEST_LINE_17_CPI_3 =      "1234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456";
    /**
     * Double-wide rulers are half as long, 68 columns, because each character takes two normal
     * columns.
     */
    private static final String TEST_LINE_17_CPI_WIDE_1 = "         1         2         3         4         5         6        ";
    private static final String TEST_LINE_17_CPI_WIDE_2 = "12345678901234567890123456789012345678901234567890123456789012345678";

    /**
     * Rulers for 12 cpi span 96 columns, so a tens line and a units line are enough and no
     * hundreds line is needed.
     */
    private static final String TEST_LINE_12_CPI_1 =      "         1         2         3         4         5         6         7         8         9      ";
    private static final String TEST_LINE_12_CPI_2 =      "123456789012345678901234567890123456789012345678901234567890123456789012345678901234567890123456";
    private static final String TEST_LINE_12_CPI_WIDE_1 = "         1         2         3         4        ";
    private static final String TEST_LINE_12_CPI_WIDE_2 = "123456789012345678901234567890123456789012345678";

    /**
     * Rulers for 10 cpi span 80 columns, and 40 when double wide.
     */
    private static final String TEST_LINE_10_CPI_1 =      "         1         2         3         4         5         6         7         8";
    private static final String TEST_LINE_10_CPI_2 =      "12345678901234567890123456789012345678901234567890123456789012345678901234567890";
    private static final String TEST_LINE_10_CPI_WIDE_1 = "         1         2         3         4";
    private static final String TEST_LINE_10_CPI_WIDE_2 = "1234567890123456789012345678901234567890";

    public TestPagePrint(PrintOptionsBase pOptions)
    {
        super(pOptions);
    }

    @Override
    public void create(Integer pDocumentId) throws Exception
    {
        setMetaData("Wydruk testowy", "Wydruk testowy");
        // Document-wide density; every row below sets its own density, so this is only the
        // starting value.
        setFontDensity(PrintElement.CPI12);
        createPrintBody();
    }

    private void createPrintBody() throws Exception
    {
        PrintSection sectionBody = new PrintSection(this, PrintSection.PRINT_BODY);
        addSection(sectionBody);
        // pTestLineLength must equal the ruler width for that density (136, 96, 80), since field
        // positions are worked out from it; only the 17 cpi calls pass a third ruler line.
        createTestPrint(sectionBody, PrintElement.CPI17, FONT_17_CPI, FONT_17_CPI_WIDE, 136, TEST_LINE_17_CPI_1, TEST_LINE_17_CPI_2, TEST_LINE_17_CPI_3, TEST_LINE_17_CPI_WIDE_1, TEST_LINE_17_CPI_WIDE_2);
        createTestPrint(sectionBody, PrintElement.CPI12, FONT_12_CPI, FONT_12_CPI_WIDE, 96, TEST_LINE_12_CPI_1, TEST_LINE_12_CPI_2, null, TEST_LINE_12_CPI_WIDE_1, TEST_LINE_12_CPI_WIDE_2);
        createTestPrint(sectionBody, PrintElement.CPI10, FONT_10_CPI, FONT_10_CPI_WIDE, 80, TEST_LINE_10_CPI_1, TEST_LINE_10_CPI_2, null, TEST_LINE_10_CPI_WIDE_1, TEST_LINE_10_CPI_WIDE_2);
        createTestPrint(sectionBody, PrintElement.CPI12, FONT_12_CPI, FONT_12_CPI_WIDE, 96, TEST_LINE_12_CPI_1, TEST_LINE_12_CPI_2, null, TEST_LINE_12_CPI_WIDE_1, TEST_LINE_12_CPI_WIDE_2);
        createTestPrint(sectionBody, PrintElement.CPI17, FONT_17_CPI, FONT_17_CPI_WIDE, 136, TEST_LINE_17_CPI_1, TEST_LINE_17_CPI_2, TEST_LINE_17_CPI_3, TEST_LINE_17_CPI_WIDE_1, TEST_LINE_17_CPI_WIDE_2);

        createWideTestPrint(sectionBody);
    }

    private void createTestPrint(PrintSection pPrintSection, int pDensity, String pFontName, String pFontNameWide, int pTestLineLength, String pTestLine1, String pTestLine2, String pTestLine3, String pWideTestLine1, String pWideTestLine2) throws Exception
    {
        // Example for 17 cpi: 136 gives half 68 and quarter 34, while 96 gives 48 and 24 and 80
        // gives 40 and 20; integer division is exact for all three.
        int halfTestLineLength = pTestLineLength / 2;
        int quarterTestLineLength = pTestLineLength / 4;
        PrintRow tempPrintRow;

        tempPrintRow = pPrintSection.createRow();
        tempPrintRow.setFontDensity(pDensity);
        tempPrintRow.add(
            new TextField.Builder(tempPrintRow).value(pFontName).addFontOption(PrintElement.UNDERLINE).build()
        );
        // Each ruler row is optional and skipped when null, so callers can pass fewer rulers
        // without empty rows.
        if (pTestLine1 != null)
        {
            tempPrintRow = pPrintSection.createRow();
            tempPrintRow.setFontDensity(pDensity);
            tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(pTestLine1).addFontOption(PrintElement.UNDERLINE).build()
            );
        }
        if (pTestLine2 != null)
        {
            tempPrintRow = pPrintSection.createRow();
            tempPrintRow.setFontDensity(pDensity);
            tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(pTestLine2).addFontOption(PrintElement.UNDERLINE).build()
            );
        }
        if (pTestLine3 != null)
        {
            tempPrintRow = pPrintSection.createRow();
            tempPrintRow.setFontDensity(pDensity);
            tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(pTestLine3).addFontOption(PrintElement.UNDERLINE).build()
            );
        }
        // Three copies of the 20-character sample start at column 0, at half minus 10 and at
        // length minus 20; for 136 that is 0, 58 and 116, so the centre copy straddles the middle
        // and the right copy ends on the last column.
        tempPrintRow = pPrintSection.createRow();
        tempPrintRow.setFontDensity(pDensity);
        tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(POLISH_LOWERCASE+"  "+POLISH_UPPERCASE).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.UNDERLINE).build()
        );
        tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(POLISH_LOWERCASE+"  "+POLISH_UPPERCASE).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).xPosChar(halfTestLineLength-10).build()
        );
        tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(POLISH_LOWERCASE+"  "+POLISH_UPPERCASE).alignText(PrintElement.ALIGN_RIGHT).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.BOLD).xPosChar(pTestLineLength-20).build()
        );

        // wide rows
        tempPrintRow = pPrintSection.createRow();
        tempPrintRow.setFontDensity(pDensity);
        // Double wide is set on the whole row, which makes every field in it print wide; the
        // later rows repeat it because each createRow starts fresh.
        tempPrintRow.addFontOption(PrintElement.DOUBLE_WIDE);
        tempPrintRow.add(
            new TextField.Builder(tempPrintRow).value(pFontNameWide).addFontOption(PrintElement.UNDERLINE).build()
        );
        if (pWideTestLine1 != null)
        {
            tempPrintRow = pPrintSection.createRow();
            tempPrintRow.setFontDensity(pDensity);
            tempPrintRow.addFontOption(PrintElement.DOUBLE_WIDE);
            tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(pWideTestLine1).addFontOption(PrintElement.UNDERLINE).build()
            );
        }
        if (pWideTestLine2 != null)
        {
            tempPrintRow = pPrintSection.createRow();
            tempPrintRow.setFontDensity(pDensity);
            tempPrintRow.addFontOption(PrintElement.DOUBLE_WIDE);
            tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(pWideTestLine2).addFontOption(PrintElement.UNDERLINE).build()
            );
        }
        tempPrintRow = pPrintSection.createRow();
        tempPrintRow.setFontDensity(pDensity);
        tempPrintRow.addFontOption(PrintElement.DOUBLE_WIDE);
        tempPrintRow.add(
            new TextField.Builder(tempPrintRow).value(POLISH_LOWERCASE+"  "+POLISH_UPPERCASE).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.UNDERLINE).build()
        );
        // Double-wide rows have half the columns, so positions use quarter and half instead of
        // half and length. The centre copy is added only for 17 cpi (half 68). At 12 cpi the wide
        // line is 48 columns: the left copy fills 0 to 19 and the right starts at 28. A centre
        // copy at 24 minus 10, column 14, would overlap the left one.
        if (halfTestLineLength >= 60)
            tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(POLISH_LOWERCASE+"  "+POLISH_UPPERCASE).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).xPosChar(quarterTestLineLength-10).build()
            );
        // For 17 cpi this puts the right copy at 68 minus 20, column 48, so it ends on the last of
        // the 68 wide columns.
        tempPrintRow.add(
                new TextField.Builder(tempPrintRow).value(POLISH_LOWERCASE+"  "+POLISH_UPPERCASE).alignText(PrintElement.ALIGN_RIGHT).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.BOLD).xPosChar(halfTestLineLength-20).build()
        );
    }

    /**
     * Prints every pairing of a double-wide density with a normal density, three by three giving
     * nine pairs and eighteen rows. Each pair puts a wide row at one density directly above a
     * normal row at another, so any change to the line after a switch in width or density shows on
     * paper. Each field is given the page width.
     */
    private void createWideTestPrint(PrintSection pPrintSection) throws Exception
    {
        PrintRow tempPrintRow;
        // The three arrays are read in parallel by index: the outer loop takes its count from the
        // wide names and the inner loop from the normal names, while both index fontDensityList,
        // so all three must keep the same length and the same 17, 12, 10 order.
        int[] fontDensityList = new int[]{PrintElement.CPI17, PrintElement.CPI12, PrintElement.CPI10};
        String[] fontNameWideList = new String[]{FONT_17_CPI_WIDE, FONT_12_CPI_WIDE, FONT_10_CPI_WIDE};
        String[] fontNameList = new String[]{FONT_17_CPI, FONT_12_CPI, FONT_10_CPI};

        for (int i=0;i<fontNameWideList.length;i++)
            for (int j=0;j<fontNameList.length;j++)
            {
                // The wide row takes its density from the outer index i and carries the
                // double-wide option at row level.
                tempPrintRow = pPrintSection.createRow();
                tempPrintRow.setFontDensity(fontDensityList[i]);
                tempPrintRow.addFontOption(PrintElement.DOUBLE_WIDE);
                tempPrintRow.add(
                    new TextField.Builder(tempPrintRow).value(fontNameWideList[i]+" "+POLISH_LOWERCASE+" "+POLISH_UPPERCASE).addFontOption(PrintElement.UNDERLINE).widthChar(PrintBase.PAGE_WIDTH).build()
                );
                // The normal row takes its density from the inner index j and adds no width
                // option.
                tempPrintRow = pPrintSection.createRow();
                tempPrintRow.setFontDensity(fontDensityList[j]);
                tempPrintRow.add(
                    new TextField.Builder(tempPrintRow).value(fontNameList[j]+" "+POLISH_LOWERCASE+" "+POLISH_UPPERCASE).addFontOption(PrintElement.UNDERLINE).widthChar(PrintBase.PAGE_WIDTH).build()
                );
            }
    }
}
