/*
 * Builds the printed offer for one order document as a list of print sections. create loads the
 * document into mDocument, then appends the sections in order: a page header with company data,
 * issue date, title and customer block; a print header holding the item column captions; a body
 * that repeats those captions on each new page and adds one or more rows per item; and four
 * summary sections for totals, document remarks, signatures and the company footer. The options
 * object decides whether price and discount columns exist, which changes the column count and the
 * width of the name column. PDF and other-application output get product names and item remarks as
 * whole strings instead of text wrapped to the name column width.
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
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOfferDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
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
 * Offer printout built on PrintBase. The options passed in fix the column layout and the wrapping
 * mode, and create fills the sections for one document id.
 */
public class OfferDocumentPrint extends PrintBase
{

    /**
     * Polish labels printed on the offer. OFERTA_TEXT also starts the metadata title set in init.
     */
    private static final String OFERTA_TEXT                 = "Oferta";
    private static final String OFERTA_NR_TEXT              = "Oferta nr: ";
    private static final String SUM_WORTH_TEXT              = "RAZEM:";
    private static final String FOR_TEXT                    = "Dla:";
    private static final String ADDRESS_TEXT                = "Adres:";
    private static final String NIP_TEXT                    = "NIP:";
    private static final String PESEL_TEXT                  = "PESEL:";
    private static final String SIGNATURE_TITLE_STRING      = "Ofertę sporządził:";
 
    private static final String ISSUE_DATE_TEXT             = "Dnia:";

    private static final String DETAIL_ROWINDEX_TEXT        = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT    = "Nazwa towaru lub usługi";
    private static final String DETAIL_QUANTITY_TEXT        = "Ilość";
    /**
     * Labels holding a "\n" become two caption lines in createDetailsTableHeader. Each split
     * result is read at index 0 and 1, so even a one-line label such as "Lp" is expected to come
     * back from splitRows with two entries.
     */
    private static final String DETAIL_MEASURE_UNIT_TEXT    = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT       = "Cena netto\nbez rabatu";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_DISCOUNT_TEXT        = "Rabat\n%";
    private static final String DETAIL_WORTH_NET_TEXT       = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT     = "Wartość\nbrutto";

    private static final String CATALOG_INDEX_TEXT          = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT            = "Indeks handlowy";

    /**
     * Line-break constants used to flatten the customer name, item remarks and document remarks
     * into single lines, or to split them on LF.
     */
    private static final String EMPTY_STRING                = "";
    private static final String SPACE_STRING                = " ";
    private static final String LF_STRING                   = "\n";
    private static final String CRLF_STRING                 = "\r\n";
    private static final String CR_STRING                   = "\r";

    /**
     * True for PDF file output and for output handed to another application. In that case product
     * names and item remarks are added as one text entry each instead of being wrapped to
     * nameWidth.
     */
    private boolean                 mPdfFilePrinter     = false;
    /**
     * Set by init and read by every later create step, so init must run before any section is
     * built.
     */
    private DocumentOrderBL         mDocument           = null;
    private PrintOptionsOfferDoc    mPrintOptions       = null;

    /**
     * The cast throws ClassCastException when the options are not PrintOptionsOfferDoc. The
     * printer type is checked once here and stored in mPdfFilePrinter.
     */
    public OfferDocumentPrint(PrintOptionsBase printOptionsBase)
    {
                super(printOptionsBase);
        mPrintOptions = (PrintOptionsOfferDoc) printOptionsBase;
        mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout ||
                          mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        // init has to come first because all section builders read mDocument. The sections below
        // are added in this call order.
        init(documentId);
        // CPI17 is set as the print's density before any section is created. Individual rows, such
        // as the title, can override it.
        setFontDensity(PrintElement.CPI17);
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        createPageFooter();
    }

    private void init(Integer documentId) throws Exception
    {
        mDocumentId = documentId;

        // The document is looked up in the order-document context and cast to DocumentOrderBL, so
        // a record of another type would fail here with ClassCastException.
        mDocument = (DocumentOrderBL) Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);

        // Stops before getCustomer is called on a missing document, both in the metadata below and
        // in the customer block.
        Validate.notNull(mDocument);

        // Metadata title is "Oferta  z dnia " followed by the formatted issue date. The customer
        // name is passed as the second value.
        setMetaData(OFERTA_TEXT + "  z dnia " +
                DateTimeField.formatDateTime(mDocument.getIssueDate()),
                mDocument.getCustomer().getName());
    }

    private void createPageHeader() throws Exception
    {
        PrintSection pageHeader = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(pageHeader);

        createCompanyPageHeader(pageHeader, PrintElement.CPI17, false);

        createIssueDate(pageHeader);
        createDocumentTitle(pageHeader);
        createOrdererSupplier(pageHeader);
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection printHeader = new PrintSection(this, PrintSection.PRINT_HEADER);
        addSection(printHeader);

        // Column captions for the print header, with skipFirstHeader false. The body builds a
        // second table of the same shape with skipFirstHeader true.
        createDetailsTableHeader(printHeader, false);
    }

    private void createPrintBody() throws Exception
    {
        PrintSection printBody = new PrintSection(this, PrintSection.PRINT_BODY);
        // The body's print header is printed again whenever the item rows continue on a new page.
        printBody.setPrintHeaderOnNewPage(true);
        addSection(printBody);

        createDetailsTableRows(printBody);
    }

    /**
     * Totals, remarks, signatures and company footer each get their own PRINT_SUMMARY section,
     * added in that order.
     */
    private void createPrintFooter() throws Exception
    {
        PrintSection printFooter = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printFooter);

        createDetailsTableSummary(printFooter);
    }
    private void createPrintFooter1() throws Exception
    {
        PrintSection printFooter = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printFooter);

        createDocumentRemarks(printFooter);

    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection printFooter = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printFooter);

        createSignatures(printFooter);

    }

    private void createPrintFooter3() throws Exception
    {
        PrintSection printFooter = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printFooter);
        createCompanyPrintFooter(printFooter, PrintElement.CPI17, false);
    }

    /**
     * No page footer content is produced.
     */
    private void createPageFooter() throws Exception
    {
    }

    private void createIssueDate(PrintSection sectionParent) throws Exception
    {
        // Issue date as text via Conversion, while the metadata title uses DateTimeField
        // formatting.
        String issueDateStr = Conversion.DateToStr(mDocument.getIssueDate());

        PrintRow docType = sectionParent.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(docType);
        // The percentages equal 124/136 and 12/136, the character widths of the label and date
        // cells below. Keep them in proportion if either cell width changes.
        tableBuilder.columnsCount(2)
                .columsWidths(new float[] { 91.17647f, 8.823529f })
                .keepTogether(true);
        PrintTable dateTable = tableBuilder.build();
        docType.add(dateTable);

        PrintRow row0 = dateTable.createRow(sectionParent);
        row0.setFontDensity(PrintElement.CPI17);
        TextField.Builder textFieldBuilder = new TextField.Builder(row0);
        textFieldBuilder.value(ISSUE_DATE_TEXT).widthChar(124)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        row0.add(textFieldBuilder.build());
        textFieldBuilder = new TextField.Builder(row0);
        textFieldBuilder.value(issueDateStr).widthChar(12)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        row0.add(textFieldBuilder.build());

        // Blank row separating the date from the title.
        sectionParent.createEmptyRow();
    }

    private void createDocumentTitle(PrintSection sectionParent) throws Exception
    {
        PrintRow docType = sectionParent.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(docType);
        // Single full-width column for the centred offer number.
        tableBuilder.headerRows(1)
                .columnsCount(1)
                .columsWidths(new float[] { 100f })
                .keepTogether(true);
        PrintTable dateTable = tableBuilder.build();
        docType.add(dateTable);

        PrintRow row0 = dateTable.createRow(sectionParent);
        // The title row switches to CPI12 and is bold and double wide. This differs from the CPI17
        // used by the rest of the page header.
        row0.setFontDensity(PrintElement.CPI12);
        TextField.Builder textFieldBuilder = new TextField.Builder(row0);
        textFieldBuilder.value(OFERTA_NR_TEXT + mDocument.getNumber()).widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE)
                .elementType(PrintElement.TYPE_CELL);
        row0.add(textFieldBuilder.build());

        sectionParent.createEmptyRow();
    }

    private void createOrdererSupplier(PrintSection sectionParent) throws Exception
    {
        Customer customer = mDocument.getCustomer();

        // Sekcja zamawiajacego.
        PrintRow ordererSupplier = sectionParent.createRow();
        // The whole customer block is limited to the first page. Rows 2 and 3 set the same flag on
        // themselves.
        ordererSupplier.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder tableBuilder = new PrintTable.Builder(ordererSupplier);
        tableBuilder.columnsCount(2)
                .columsWidths(new float[] { 9f, 91f })
                .keepTogether(true);
        PrintTable supplierTable = tableBuilder.build();
        ordererSupplier.add(supplierTable);


        // Linia z nazwa.
        PrintRow row1 = supplierTable.createRow(sectionParent);
        TextField.Builder textFieldBuilder = new TextField.Builder(row1);
        textFieldBuilder.value(FOR_TEXT).widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        row1.add(textFieldBuilder.build());
        // CRLF inside the full name becomes a space so the name is a single line. It is then cut
        // with the 0..123 bounds, matching the 123-character value cell.
        String purchaserName = customer.getFullName().replace(CRLF_STRING, SPACE_STRING);
        purchaserName = substring(purchaserName, 0, 123);
        textFieldBuilder = new TextField.Builder(row1);
        textFieldBuilder.value(purchaserName)
                .widthChar(123)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        row1.add(textFieldBuilder.build());

        // Linia z adresem.
        PrintRow row2 = supplierTable.createRow(sectionParent);
        row2.setPrintOnlyOnFirstPage(true);
        textFieldBuilder = new TextField.Builder(row2);
        textFieldBuilder.value(ADDRESS_TEXT).widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        row2.add(textFieldBuilder.build());

        // Null address parts become empty strings before the address is assembled as postal code,
        // space, city, comma plus space, street, space, locum number. For example "00-001",
        // "Town", "Main", "5" gives "00-001 Town, Main 5".
        String streetStr = customer.getStreet() == null ? EMPTY_STRING : customer.getStreet();
        String locumStr  = customer.getLocumNumber() == null ? EMPTY_STRING : customer.getLocumNumber();
        String postalCodeStr = customer.getPostalCode() == null ? EMPTY_STRING : customer.getPostalCode();
        String cityStr = customer.getCity() == null? EMPTY_STRING : customer.getCity();
        String addrOrderer = postalCodeStr + (cityStr != null ? " " + cityStr : EMPTY_STRING) +
                                           (streetStr != null ? ", " + streetStr : EMPTY_STRING) +
                                           (locumStr != null ? " " + locumStr : EMPTY_STRING);

        textFieldBuilder = new TextField.Builder(row2);
        textFieldBuilder.value(addrOrderer).widthChar(123)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        row2.add(textFieldBuilder.build());

        // NIP/PESEL.
        PrintRow row3 = supplierTable.createRow(sectionParent);
        row3.setPrintOnlyOnFirstPage(true);
        String nipStr = EMPTY_STRING;
        String nipText = EMPTY_STRING;
        // A taxpayer flag of exactly 1 prints the NIP label and number. Any other value prints the
        // PESEL label and number.
        if (customer.getTaxPayer() == 1)
        {
            nipStr = customer.getNip();
            nipText = NIP_TEXT;
        }
        else
        {
            nipStr = customer.getPesel();
            nipText = PESEL_TEXT;
        }
        textFieldBuilder = new TextField.Builder(row3);
        textFieldBuilder.value(nipText).widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        row3.add(textFieldBuilder.build());

        textFieldBuilder = new TextField.Builder(row3);
        textFieldBuilder.value(nipStr).
                widthChar(123)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        row3.add(textFieldBuilder.build());

        // Two blank rows separate the customer block from the item table.
        sectionParent.createEmptyRow(true);
        sectionParent.createEmptyRow(true);
    }

    /**
     * Builds an item table and its caption rows, then returns the table so the body can add item
     * rows to it. The name column is 61 characters with prices and discount, 68 with prices only,
     * and 113 without prices. createDetailRow repeats the same rule, so both must change together.
     */
    private PrintTable createDetailsTableHeader(PrintSection sectionParent, boolean skipFirstHeader) throws Exception
    {
        int nameWidth = 68;
        if (mPrintOptions.isPrintPrices())
            nameWidth = mPrintOptions.isPrintDiscount() ? 61 : 68;
        else
            nameWidth = 113;

        float[] widths = mPrintOptions.isPrintPrices() ?
                        (mPrintOptions.isPrintDiscount() ? new float[] { 3.0f, 46.0f, 7.5f, 6.0f, 8.0f, 5.5f, 8.0f, 8.0f, 8.0f } :  new float[] { 3.0f, 46.0f, 7.5f, 6.0f, 8.0f, 8.0f, 8.0f, 8.0f }) :
                        new float[] { 3.0f, 83.5f, 7.5f, 6.0f };

        // The column count (9, 8 or 4) must match the length of the chosen widths array and the
        // number of addTableColum calls per row. The caption loop, createDetailRow and its extra
        // rows all add columns under the same conditions.
        int tableCount = mPrintOptions.isPrintPrices() ? (mPrintOptions.isPrintDiscount() ? 9 : 8) : 4;
        PrintRow row0 = sectionParent.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row0);
        // The table gets four rows: a dashed line, two caption rows and a second dashed line.
        tableBuilder.headerRows(2).
                headerRowsTxt(4).columnsCount(tableCount)
                .columsWidths(widths)
                .skipFirstHeader(skipFirstHeader);
        PrintTable detailsTable = tableBuilder.build();
        row0.add(detailsTable);

        // Linia.
        PrintRow horizontalLine1 = detailsTable.createRow(sectionParent);
        HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(horizontalLine1);
        horizontalLineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        horizontalLine1.add(horizontalLineBuilder.build());


        String[] arrayRowIndex          = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 2);
        String[] arrayProductName       = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 2);
        String[] arrayQuantity          = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 2);
        String[] arrayMeasureUnit       = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 2);
        String[] arrayNetPrice          = splitRows(DETAIL_NET_PRICE_TEXT,LF_STRING, 2);
        String[] arrayDiscountValue     = splitRows(DETAIL_DISCOUNT_TEXT,LF_STRING, 2);
        String[] arrayNetPriceDiscount  = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT,LF_STRING, 2);
        String[] arrayWorthNet          = splitRows(DETAIL_WORTH_NET_TEXT,LF_STRING, 2);
        String[] arrayWorthGross        = splitRows(DETAIL_WORTH_GROSS_TEXT,LF_STRING, 2);


        // Two caption rows; i selects the first or second line of each split label.
        for (int i = 0; i < 2; i++)
        {
            PrintRow row1 = detailsTable.createRow(sectionParent);

            addTableColum(row1, arrayRowIndex[i], 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_COLUMN_HEADER);

                String value        = arrayProductName[i];

                // On the second caption line the name column shows the index caption for catalogue
                // or trade index mode. Any other mode keeps the label's own second line, since the
                // switch has no default.
                if (i == 1)
                    switch (mPrintOptions.getIndexPrintMode())
                    {
                        case KPrintCatalogueIndex:
                            value = CATALOG_INDEX_TEXT;
                            break;
                        case KPrintTradeIndex:
                            value = TRADE_INDEX_TEXT;
                            break;
                    }

                // The first column is added with a null separator and every later one with "|".
                addTableColum(row1, value, nameWidth, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row1, arrayQuantity[i], 9, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row1, arrayMeasureUnit[i], 7, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                if (mPrintOptions.isPrintPrices())
                {
                    addTableColum(row1, arrayNetPrice[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                    if (mPrintOptions.isPrintDiscount())
                        addTableColum(row1, arrayDiscountValue[i], 6, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                    addTableColum(row1, arrayNetPriceDiscount[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                    addTableColum(row1, arrayWorthNet[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                    addTableColum(row1, arrayWorthGross[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                }
        }

        PrintRow horizontalLine2 = detailsTable.createRow(sectionParent);
        horizontalLineBuilder = new HorizontalLine.Builder(horizontalLine2);
        horizontalLineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        horizontalLine2.add(horizontalLineBuilder.build());

        return detailsTable;
    }

    /**
     * The body uses its own table, built with skipFirstHeader true. Items are added in list order,
     * and an empty list leaves only the caption rows.
     */
    private void createDetailsTableRows(PrintSection sectionParent) throws Exception
    {
        List<DocumentDetail> detailsList = mDocument.getDocumentDetailsList();
        PrintTable detailsTable = createDetailsTableHeader(sectionParent, true);
        for (DocumentDetail detail : detailsList)
        {
            createDetailRow(sectionParent, detail, detailsTable);
        }
    }

    /**
     * Adds one main row for an item, plus one extra row for each further line of name, index or
     * remarks text. The extra rows carry empty cells in every other column.
     */
    private void createDetailRow(PrintSection sectionParent, DocumentDetail detail,
                                 PrintTable detailTable) throws Exception
    {
        // Szerokość kolumny nazwy.
        int nameWidth = 68;

        if (mPrintOptions.isPrintPrices())
            nameWidth = mPrintOptions.isPrintDiscount() ? 61 : 68;
        else
            nameWidth = 113;

        // Decimal places for the quantity come from the parameter store and are read once per
        // item.
        int quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        // The product is reached through the item's warehouse entry, and its names and indexes
        // fill the name column.
        Product product = detail.getProductWarehouse().getProduct();

        PrintRow row = detailTable.createRow(sectionParent);

        // Kolumna numeru porządkowego.
        addTableColum(row, detail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);
        // Kolumna nazwy produktu.
        String productName = product.getName();

        // The second name is appended after a space only when the option is on and the value is
        // non-null.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
            productName = productName + SPACE_STRING + product.getName2();

        List<String> textRows = new ArrayList<String>();

        // PDF output keeps the whole name as one entry. Otherwise textToRows appends the name
        // split to nameWidth, starting with the entry that goes into the main row.
        if (mPdfFilePrinter)
            textRows.add(productName);
        else
            textToRows(textRows, productName, nameWidth, 0);

        String index = null;

        // The index follows the same mode as the caption. Other modes leave index null, so no
        // index line is added.
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                index = product.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                index = product.getTradeIndex();
                break;
        }

        if (index != null && index.length() > 0)
        {
            // The length check uses nameWidth for PDF output too, so the index is cut even where
            // the name is not.
            if (index.length() <= nameWidth)
                textRows.add(index);
            else
            {
                // Przycięcie indeksu do szerokości kolumny.
                textRows.add(substring(index, 0, nameWidth));
            }
        }

        // Uwagi do pozycji dokumentu.
        if (mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null)
        {
            // Brak ograniczenia szerokości dla drukarek PDF.
            if (mPdfFilePrinter)
                textRows.add(detail.getRemarks());
            else
            {
                // CRLF and LF both become spaces, so remark lines are re-split only by column
                // width rather than by their original line breaks.
                String remarks = detail.getRemarks().replace(CRLF_STRING, SPACE_STRING).
                                                     replace(LF_STRING, SPACE_STRING);

                textToRows(textRows, remarks, nameWidth, 0);
            }
        }

        // The first text entry goes into the main row, and the remaining entries go into the extra
        // rows added at the end.
        addTableColum(row, textRows.get(0), nameWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        // Kolumna ilości.
        addTableColum(row, Conversion.trimTrailingZeros(DocumentMath.roundToText(detail.getQuantity().
                divide(detail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces)), 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        // Kolumna jednostki miary.
        String measureUnitName = MeasureUnit.find(Integer.valueOf(detail.getUnitId().intValue())).getName();
        addTableColum(row, measureUnitName, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);


        if (mPrintOptions.isPrintPrices())
        {
            // Kolumna ceny netto.
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPrice(), "C"),
                          10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

            if (mPrintOptions.isPrintDiscount())
            {
                // Rabat.
                BigDecimal discountValue = detail.getDiscountTotal();

                // A null discount total prints as zero.
                if (discountValue == null)
                    discountValue = BigDecimal.ZERO;
                addTableColum(row, ValueFormatter.getStringValue(discountValue, "C"),
                        6, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            }

            // Kolumna cena netto + rabat.
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"),
                          10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

            // Kolumna wartości netto.
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"),
                          11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

            // Kolumna wartości brutto.
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"),
                          11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        }

        // Each further text line gets its own row marked as an extra row. Its cell list must
        // mirror the main row's columns under the same price and discount conditions, or the
        // column count would no longer match the table.
        if (textRows.size() > 1)
            for (int i = 1; i < textRows.size(); i++)
            {
                PrintRow extraRow = detailTable.createRow(sectionParent);
                extraRow.setExtraRow(true);
                // Numer pozycji.
                addTableColum(extraRow, EMPTY_STRING, 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_CHECKED);
                // Nazwa towaru.
                addTableColum(extraRow, textRows.get(i), nameWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

                addTableColum(extraRow, EMPTY_STRING, 9, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(extraRow, EMPTY_STRING, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);



                if (mPrintOptions.isPrintPrices())
                {
                    addTableColum(extraRow, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    if (mPrintOptions.isPrintDiscount())
                        addTableColum(extraRow, EMPTY_STRING, 6, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(extraRow, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(extraRow, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(extraRow, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                }
            }

    }

    /**
     * Totals are printed only when prices are printed. The 112-character label cell places the net
     * and gross totals in two 11-character cells at the right.
     */
    private void createDetailsTableSummary(PrintSection sectionParent) throws Exception
    {
        if (mPrintOptions.isPrintPrices())
        {
            PrintRow row0 = sectionParent.createRow();
            PrintTable.Builder tableBuilder = new PrintTable.Builder(row0);
            tableBuilder.summaryRows(1)
                    .columnsCount(3)
                    .columsWidths(new float[] { 84.0f, 8.0f, 8.0f });
            PrintTable detailsTable = tableBuilder.build();
            row0.add(detailsTable);

            PrintRow horizontalLine1 = detailsTable.createRow(sectionParent);
            HorizontalLine.Builder horizontalLineBuilder = new HorizontalLine.Builder(horizontalLine1);
            horizontalLineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
            horizontalLine1.add(horizontalLineBuilder.build());

            PrintRow row1 = detailsTable.createRow(sectionParent);

            // The totals come from the document's own net and gross worth, not from adding up the
            // printed item rows.
            addTableColum(row1, SUM_WORTH_TEXT, 112, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row1, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 11,
                    PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row1, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 11,
                    PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);

            PrintRow horizontalLine2 = detailsTable.createRow(sectionParent);
            horizontalLineBuilder = new HorizontalLine.Builder(horizontalLine2);
            horizontalLineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
            horizontalLine2.add(horizontalLineBuilder.build());
        }
    }

    /**
     * Printed only when the option is on and the remarks are non-empty. CR characters are removed
     * and the text is split on LF, giving one row per line. String.split drops trailing empty
     * strings, so "A\r\nB\n\n" prints two rows.
     */
    private void createDocumentRemarks(PrintSection sectionParent) throws Exception
    {
        if (mPrintOptions.isDocumentRemarks())
        {
            if (mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0)
            {
                String remarks = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING);
                String[] arrayRemarks = remarks.split(LF_STRING);

                for (String remark : arrayRemarks)
                {
                    PrintRow remarkRow = sectionParent.createRow();
                    TextField.Builder textFieldBuilder = new TextField.Builder(remarkRow);
                    textFieldBuilder.value(remark);
                    remarkRow.add(textFieldBuilder.build());
                }
            }
        }
    }

    /**
     * Two-column signature block: two blank rows for spacing, then the caption and the current
     * user's name, each in a centred 45-character cell after an empty 91-character cell.
     */
    private void createSignatures(PrintSection sectionParent) throws Exception
    {
        PrintRow signRow = sectionParent.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(signRow);
        tableBuilder.columnsCount(2)
                .columsWidths(new float[] { 66f, 34f })
                .keepTogether(true);
        PrintTable signTable = tableBuilder.build();
        signRow.add(signTable);

        // These two rows are created with no cells and act as spacing above the caption.
        signTable.createRow(sectionParent);

        signTable.createRow(sectionParent);

        PrintRow line3Row = signTable.createRow(sectionParent);
        addTableColum(line3Row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(line3Row, SIGNATURE_TITLE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        PrintRow line4Row = signTable.createRow(sectionParent);
        addTableColum(line4Row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        // The name under the caption is the application's current user text, not a value stored
        // with the document.
        addTableColum(line4Row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);
    }
}
