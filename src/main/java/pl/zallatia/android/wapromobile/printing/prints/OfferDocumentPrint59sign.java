/*
 * Builds the printed form of an offer from an order document, laid out as a text page of fixed
 * character width. create first loads the document into mDocument, and every later builder reads
 * from it, so init must run before any section is added. The print is then assembled as sections
 * in a fixed order: a page header with the company block, issue date, offer number and customer, a
 * table header, a body with one block per detail line, and four summary sections with totals,
 * remarks, signature and company footer. Column layout follows the print options: an index mode
 * adds a 17-character index column and narrows the product name from 75 to 57 characters, and the
 * price and discount flags add or drop the money columns in the table header, the detail rows and
 * the totals alike.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Offer print whose sections are added in order on top of PrintBase, with text sizes set per
 * section and row.
 */
public class OfferDocumentPrint59sign extends PrintBase {

    private static final String EMPTY_STRING = "";
    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String OFERTA_TEXT = "Oferta nr: ";
    private static final String FOR_TEXT = "Dla:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String ISSUE_DATE_TEXT = "Dnia:";
    private static final String SIGNATURE_TITLE_STRING = "Ofertę sporządził:";

    /**
     * The options from the constructor, narrowed to the offer type so index mode, price, discount
     * and remark flags can be read.
     */
    private PrintOptionsOfferDoc mPrintOptions;
    /**
     * Order document loaded in init; null until then, and read by every section builder.
     */
    private DocumentOrderBL mDocument;

    /**
     * The options are cast to PrintOptionsOfferDoc, so passing any other options type fails here
     * with a ClassCastException.
     */
    public OfferDocumentPrint59sign(PrintOptionsBase printOptions) {
        super(printOptions);
        mPrintOptions = (PrintOptionsOfferDoc)printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        init(documentId);

        // Sets the default density for the print; the table sections and the company blocks
        // override it with CPI20.
        setFontDensity(PrintElement.CPI17);
        createPageHeader();

        // print header
        createPrintHeader();

        // print data
        createPrintBody();

        // print footer
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        createPageFooter();
    }

    /**
     * Loads the order document by id in the order-document context and checks it with
     * Validate.notNull before anything else reads it.
     */
    private void init(Integer documentId) throws Exception
    {
        mDocumentId = documentId;
        mDocument = (DocumentOrderBL) Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);

        // Reads the customer's name, so the document must have a customer attached or this line
        // fails.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
    }

    private void createPageHeader() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PAGE_HEADER);
        // Kept together so the company block, date, offer number and customer data are not split
        // across pages.
        sect.setKeepTogether(true);
        addSection(sect);

        createCompanyPageHeader(sect, PrintElement.CPI20, false);

        createIssueDate(sect);
        createOrderNumber(sect);
        createOrdererSupplier(sect);
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PRINT_HEADER);
        sect.setKeepTogether(true);
        // The table header uses the denser CPI20 so that all columns fit in the page width.
        sect.setFontDensity(PrintElement.CPI20);
        addSection(sect);

        createDetailsTableHeader(sect);
    }

    private void createPrintBody() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PRINT_BODY);
        // When the rows run onto a new page, the table header section is printed again above them.
        sect.setPrintHeaderOnNewPage(true);
        sect.setFontDensity(PrintElement.CPI20);
        addSection(sect);
        createDetailsTableRows(sect);
    }

    private void createPrintFooter() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        // The totals are kept together so the sum row and its closing line stay on one page.
        sect.setKeepTogether(true);
        addSection(sect);
        createDetailsTableSummary(sect);
    }

    private void createPrintFooter1() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(sect);
        createDocumentRemarks(sect);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(sect);
        createSignatures(sect);
    }

    private void createPrintFooter3() throws Exception
    {
        PrintSection sect = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(sect);
        createCompanyPrintFooter(sect, PrintElement.CPI20, false);

        addTwoEmptyLineToEnd(sect);
        addTwoEmptyLineToEnd(sect);

    }

    /**
     * The date row is bold CPI17, right-aligned across the full page width, and followed by a
     * blank row.
     */
    private void createIssueDate(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();
        row.setFontDensity(PrintElement.CPI17);
        row.addFontOption(PrintElement.BOLD);

        String buf = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        final TextField.Builder text = new TextField.Builder(row);
        text.value(buf).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_RIGHT);
        row.add(text.build());

        section.createEmptyRow();
    }

    /**
     * The offer number is centred over the page, bold and double wide, followed by a blank row.
     */
    private void createOrderNumber(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();

        final TextField.Builder text = new TextField.Builder(row);
        text.value(OFERTA_TEXT + mDocument.getNumber()).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(text.build());

        section.createEmptyRow();
    }

    /**
     * Builds the customer block as label/value rows: labels fill the first 13 characters and
     * values start at that offset. Every row is marked to print only on the first page. A value
     * that wraps gets extra rows with an empty label column.
     */
    private void createOrdererSupplier(PrintSection section) throws Exception
    {
        final int KColum1Width = 13;
        PrintRow row;
        String buf;

        Customer customer = mDocument.getCustomer();

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        TextField.Builder forLabel = new TextField.Builder(row);
        forLabel.value(FOR_TEXT).widthChar(KColum1Width).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        row.add(forLabel.build());

        buf = customer.getFullName();
        // Windows line breaks in the full name become spaces so the name wraps as one paragraph.
        buf = buf.replace("\r\n", " ");
        TextField.Builder nameText = new TextField.Builder(row);
        final List<String> nameLines = new ArrayList<String>();
        // Wraps the name at 46 characters; the first line shares the row with the label and each
        // further line opens a new first-page-only row.
        textToRows(nameLines, buf, 46, 0);
        for (int i = 0; i < nameLines.size(); i++)
        {
            if (i > 0)
            {
                row = section.createRow();
                row.setPrintOnlyOnFirstPage(true);
            }
            // The same builder is reused for each line; every build takes the value set just
            // before it.
            nameText.value(nameLines.get(i)).widthChar(PrintBase.PAGE_WIDTH).xPosChar(KColum1Width).alignText(PrintElement.ALIGN_LEFT);
            row.add(nameText.build());
        }

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        TextField.Builder addressLabel = new TextField.Builder(row);
        addressLabel.value(ADDRESS_TEXT).widthChar(KColum1Width).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        row.add(addressLabel.build());

        // Missing address parts become empty strings so the joined text never shows the word null.
        String street = customer.getStreet() == null ? EMPTY_STRING  : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? EMPTY_STRING  : customer.getLocumNumber();
        String postalCode = customer.getPostalCode() == null ? EMPTY_STRING  : customer.getPostalCode();
        String city = customer.getCity() == null ? EMPTY_STRING  : customer.getCity();
        // The address joins as "postal city, street number"; with every part missing it still
        // prints the comma and spaces.
        buf = postalCode + " " + city + ", " + street + " " + locumNumber;

        TextField.Builder addressText = new TextField.Builder(row);
        List<String> addressLines = new ArrayList<String>();
        textToRows(addressLines, buf, 46, 0);
        for (int i = 0; i < addressLines.size(); i++)
        {
            if (i > 0)
            {
                row = section.createRow();
                row.setPrintOnlyOnFirstPage(true);
            }
            addressText.value(addressLines.get(i)).widthChar(PrintBase.PAGE_WIDTH).xPosChar(KColum1Width).alignText(PrintElement.ALIGN_LEFT);
            row.add(addressText.build());
        }

        String taxIdentifier = "";
        String taxIdentifierText = "";
        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        // A tax-payer flag of 1 selects the NIP label and number; any other value prints the PESEL
        // instead.
        if (customer.getTaxPayer() == 1)
        {
            taxIdentifierText = NIP_TEXT;
            taxIdentifier = customer.getNip();
        }
        else
        {
            taxIdentifierText = PESEL_TEXT;
            taxIdentifier = customer.getPesel();
        }

        TextField.Builder taxLabel = new TextField.Builder(row);
        taxLabel.value(taxIdentifierText).widthChar(KColum1Width).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        row.add(taxLabel.build());

        TextField.Builder taxText = new TextField.Builder(row);
        // The tax number gets a fixed 25-character field after the label column.
        taxText.value(taxIdentifier).widthChar(25);
        row.add(taxText.build());

        section.createEmptyRow(true);
    }

    /**
     * Writes the table heading between two dashed lines: one row for Lp, the optional index and
     * the product name, then two rows with the two-line captions of the quantity and money
     * columns.
     */
    private void createDetailsTableHeader(PrintSection section) throws Exception
    {
        PrintRow row;

        int colText3Width;
        boolean hideText3Column;
        String text3Value;
        // This choice of index column must match the one in createDetailRow, or headings and
        // values will not line up.
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                text3Value = CATALOG_INDEX_TEXT;
                colText3Width = 17;
                hideText3Column = false;
                break;
            case KPrintTradeIndex:
                text3Value = TRADE_INDEX_TEXT;
                colText3Width = 17;
                hideText3Column = false;
                break;
            default:
                text3Value = EMPTY_STRING;
                colText3Width = 0;
                hideText3Column = true;
                break;
        }

        row = section.createRow();

        final HorizontalLine.Builder topLine = new HorizontalLine.Builder(row);
        topLine.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(topLine.build());

        final String KLpText = "Lp";
        final String KLpTextSeparator = "\n";
        final int KLpTextColumnWidth = 2;

        // Each caption is split at its line break into two lines; the loop below reads indexes 0
        // and 1, one for each heading row.
        String[] LpFormatedText = splitRows(KLpText, KLpTextSeparator, KLpTextColumnWidth);
        String[] text3Values = splitRows(text3Value, "\n", 2);
        String[] A1FormatedText = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] A2FormatedText = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] A3FormatedText = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] A4FormatedText = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] A5FormatedText = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        String[] A6FormatedText = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        String[] A7FormatedText = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] A8FormatedText = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        row = section.createRow();
        // Lp takes 3 characters (2 plus 1), the same width as the Lp cell in each detail row.
        addTableColum(row, LpFormatedText[0], KLpTextColumnWidth + 1, PrintElement.ALIGN_LEFT);

        if (!hideText3Column)
        {
            addTableColum(row, text3Values[0], colText3Width, PrintElement.ALIGN_CENTER, "|");
        }
        // The name heading is 75 characters wide without the index column and 57 with it, as in
        // the detail rows.
        addTableColum(row, A1FormatedText[0], hideText3Column ? 75 : 57, PrintElement.ALIGN_CENTER, "|");

        // The second and third heading rows carry the first and second caption lines, e.g. "Jedn."
        // and then "miary" for the unit column.
        for (int i = 0; i < 2; i++)
        {
            row = section.createRow();
            addTableColum(row, A2FormatedText[i], 10, PrintElement.ALIGN_CENTER);
            addTableColum(row, A3FormatedText[i], 7, PrintElement.ALIGN_CENTER, "|");

            // Price columns appear only when prices are printed, and the discount column only
            // inside that, so the header and rows share one layout.
            if (mPrintOptions.isPrintPrices())
            {
                addTableColum(row, A4FormatedText[i], 10, PrintElement.ALIGN_CENTER, "|");

                if (mPrintOptions.isPrintDiscount())
                    addTableColum(row, A5FormatedText[i], 6, PrintElement.ALIGN_CENTER, "|");

                addTableColum(row, A6FormatedText[i], 10, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, A7FormatedText[i], 14, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, A8FormatedText[i], 14, PrintElement.ALIGN_CENTER, "|");
            }
        }

        row = section.createRow();
        final HorizontalLine.Builder bottomLine = new HorizontalLine.Builder(row);
        bottomLine.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(bottomLine.build());
    }

    /**
     * Adds one block per detail line in list order, then a dashed line closing the table.
     */
    private void createDetailsTableRows(PrintSection section) throws Exception
    {
        PrintRow row;
        DocumentDetail detail;
        List<DocumentDetail> documentDetails = mDocument.getDocumentDetailsList();

        for (int i = 0; i < documentDetails.size(); i++)
        {
            detail = documentDetails.get(i);
            createDetailRow(section, detail);
        }

        row = section.createRow();
        final HorizontalLine.Builder line = new HorizontalLine.Builder(row);
        line.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(line.build());
    }

    /**
     * Each detail prints as a text row (Lp, optional index, wrapped name and remarks) followed by
     * a row of numbers: quantity, unit and, when enabled, the prices and worths.
     */
    private void createDetailRow(PrintSection section, DocumentDetail detail) throws Exception
    {
        PrintRow row;

        // Number of decimal places used to round the printed quantity, read from the application
        // parameters.
        final Integer numberDec = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = detail.getProductWarehouse().getProduct();

        row = section.createRow();
        final int KLpColumnWidth = 3;
        addTableColum(row, detail.getDocumentPos().intValue(), KLpColumnWidth, PrintElement.ALIGN_RIGHT, EMPTY_STRING);

        String text3;
        int colText3Width;
        boolean hideText3Column;
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                // The index is cut to 17 characters so it fits its column.
                text3 = substring(product.getCatalogIndex(), 0, 17);
                colText3Width = 17;
                hideText3Column = false;
                break;
            case KPrintTradeIndex:
                text3 = substring(product.getTradeIndex(), 0, 17);
                colText3Width = 17;
                hideText3Column = false;
                break;
            default:
                text3 = EMPTY_STRING;
                colText3Width = 0;
                hideText3Column = true;
                break;
        }

        if (!hideText3Column)
        {
            addTableColum(row, text3, colText3Width, PrintElement.ALIGN_LEFT, " ");
        }

        int colFullNameWidth = hideText3Column ? 75 : 57;

        String fullName = product.getName();
        // The second name is appended after a space only when the option is on and it exists.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
        {
            fullName += " ";
            fullName += product.getName2();
        }

        List<String> fullNameRows = new ArrayList<String>();
        textToRows(fullNameRows, fullName, colFullNameWidth, 0);

        if (mPrintOptions.isPrintDetailRemarks())
        {
            String remark = detail.getRemarks();
            if (remark != null)
            {
                remark = remark.replace("\r\n", " ");
                remark = remark.replace("\n", " ");

                // Remarks are wrapped into the same list as the name, so they continue in the name
                // column on further rows.
                textToRows(fullNameRows, remark, colFullNameWidth, 0);
            }
        }

        // The first wrapped line shares the row with Lp and the index; later lines go on new rows
        // with an empty Lp cell.
        addTableColum(row, fullNameRows.get(0), colFullNameWidth, PrintElement.ALIGN_LEFT, " ");
        if (fullNameRows.size() > 1)
        {
            for (int i = 1; i < fullNameRows.size(); i++)
            {
                row = section.createRow();
                addTableColum(row, EMPTY_STRING, KLpColumnWidth, PrintElement.ALIGN_RIGHT);
                addTableColum(row, fullNameRows.get(i), colFullNameWidth, PrintElement.ALIGN_LEFT, " ");
            }
        }

        row = section.createRow();

        BigDecimal quantity = detail.getQuantity();
        BigDecimal ratio = detail.getConversionRate();
        // The quantity is divided by the conversion rate to give it in the document's unit, e.g.
        // 24 with a rate of 12 prints 2. DECIMAL128 keeps non-terminating results such as 10/3
        // from throwing, while a rate of zero still throws ArithmeticException.
        quantity = quantity.divide(ratio, MathContext.DECIMAL128);
        // Rounded to the configured decimal places, then trailing zeros are trimmed for display.
        String quantityText = DocumentMath.roundToText(quantity, numberDec);
        quantityText = Conversion.trimTrailingZeros(quantityText);

        addTableColum(row, quantityText, 10, PrintElement.ALIGN_RIGHT);

        // The unit name is looked up by the detail's unit id, the unit the quantity above was
        // converted to.
        String unitName = MeasureUnit.find(detail.getUnitId()).getName();

        addTableColum(row, unitName, 7, PrintElement.ALIGN_LEFT, " ");

        if (mPrintOptions.isPrintPrices()) {
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPrice(), "C"), 10, PrintElement.ALIGN_RIGHT,
                    " ");

            // The discount cell sits between the list price and the discounted price; a missing
            // discount total prints as zero.
            if (mPrintOptions.isPrintDiscount()) {

                BigDecimal discountTotal = detail.getDiscountTotal();
                if (discountTotal == null)
                    discountTotal = BigDecimal.ZERO;

                addTableColum(row, ValueFormatter.getStringValue(discountTotal, "C"), 6, PrintElement.ALIGN_RIGHT, " ");
            }

            // The last three cells are the unit net price and the net and gross line worths, all
            // after every discount.
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 10,
                    PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 14,
                    PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 14,
                    PrintElement.ALIGN_RIGHT, " ");

        }

    }

    /**
     * Adds the totals row only when prices are printed; otherwise the section stays empty.
     */
    private void createDetailsTableSummary(PrintSection section) throws Exception
    {
        PrintRow totalRow;

        if (mPrintOptions.isPrintPrices()) {
            totalRow = section.createRow();
            totalRow.addFontOption(PrintElement.BOLD);
            // The label spans the quantity-to-unit-price columns so the two totals fall under the
            // worth columns. It is 47 wide with the discount column and 40 without; the difference
            // of 7 is the discount column's 6 characters plus one.
            addTableColum(totalRow, SUM_WORTH_TEXT, mPrintOptions.isPrintDiscount() ? 47 : 40, PrintElement.ALIGN_RIGHT, EMPTY_STRING);
            addTableColum(totalRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 14,
                    PrintElement.ALIGN_RIGHT, " ");
            addTableColum(totalRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 14,
                    PrintElement.ALIGN_RIGHT, " ");

            PrintRow row = section.createRow();
            final HorizontalLine.Builder line = new HorizontalLine.Builder(row);
            line.value("-").widthChar(PrintBase.PAGE_WIDTH);
            row.add(line.build());
        }
    }

    /**
     * Prints the document remarks, one row per line, only when the option is on and the document
     * has remarks.
     */
    private void createDocumentRemarks(PrintSection section) throws Exception
    {

        String remarks;

        PrintRow row;
        TextField.Builder remarkText;

        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null)
        {
            remarks = mDocument.getRemarks();
            // Carriage returns are removed before the split on line feeds, so "a\r\nb" gives two
            // rows, "a" and "b"; String.split also drops trailing empty lines.
            remarks = remarks.replace("\r", "");
            String[] remarksParts = remarks.split("\n");

            for (int i = 0; i < remarksParts.length; i++)
            {
                row = section.createRow();
                remarkText = new TextField.Builder(row);
                remarkText.value(remarksParts[i]);
                row.add(remarkText.build());
            }
        }
    }


    /**
     * Places the signature caption and the user name in a two-column table, each centred in a
     * 45-character cell after a 14-character empty cell.
     */
    private void createSignatures(PrintSection section) throws Exception
    {

        int indent = 14;
        int signatureWidth = 45;

        PrintRow row;
        PrintTable.Builder table;


        row = section.createRow();
        table = new PrintTable.Builder(row);
        // The two-column table uses 66/34 proportions. The signature caption and user name are
        // placed in it after the indent, and the rows are kept together so the signature does not
        // split across pages.
        table.columnsCount(2).columsWidths(new float[]{66,34}).keepTogether(true);
        PrintTable colTable = table.build();
        row.add(colTable);

        // two empty rows above the signature
        colTable.createRow(section);

        colTable.createRow(section);

        // The caption row, followed by a row with the name of the user running the application.
        row = colTable.createRow(section);
        addTableColum(row, EMPTY_STRING, indent, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row, SIGNATURE_TITLE_STRING, signatureWidth, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, indent);

        row = colTable.createRow(section);
        addTableColum(row, EMPTY_STRING, indent, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), signatureWidth, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, indent);

    }

    private void createPageFooter() throws Exception
    {
    }
}
