/*
 * Lays out an order document for printing as a series of print sections handed to PrintBase.
 * create first calls init to load the document and set the document-type flag, then adds sections
 * in a fixed order. That order is the page header (company, issue date, title, parties), the
 * column headings, the body with one or more rows per document detail, and then four summary
 * sections: totals, remarks, signatures and the company footer. All builders read the shared
 * fields mDocument, mIsOrderForRecipient, mPrintOptions and mPdfFilePrinter, so init must run
 * before any of them. The column layout depends on whether prices are printed and whether the
 * order is for a recipient, and the heading and detail rows must use the same layout.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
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
 * Builds one printout per create call; the fields set in init describe the document currently
 * being laid out.
 */
public class OrderDocumentPrint extends PrintBase {


    private static final String EMPTY_STRING = "";
    /**
     * Line-break markers: CRLF and LF are turned into spaces to flatten names and remarks into one
     * row, while CR is stripped before document remarks are split on LF.
     */
    private static final String CRLF_STRING = "\r\n";
    private static final String SPACE_STRING = " ";
    private static final String LF_STRING = "\n";
    private static final String CR_STRING = "\r";

    /**
     * True when output goes to a PDF file or to another application; detail names and remarks are
     * then added unwrapped instead of being cut into rows of maxTextWidth characters.
     */
    private boolean mPdfFilePrinter = false;

    private PrintOptionsOrderDoc mPrintOptions;
    /**
     * Loaded in init; it stays null until then, so every builder depends on init having run.
     */
    private DocumentOrderBL mDocument;
    /**
     * Selects the recipient-order layout: "Zamawiający" instead of "Dostawca", an extra party
     * column, the customer's order number, and the net-price and discount columns.
     */
    private boolean mIsOrderForRecipient;
    private DocumentType mDocType;

    /**
     * Printed labels; the ones containing "\n" are two-line column headings that
     * createDetailsTableHeader splits into one line per heading row.
     */
    private static final String ORDER_NUMBER_TEXT = "Zamówienie nr";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String ORDERER_TEXT = "Zamawiający:";
    private static final String SUPPLIER_TEXT = "Dostawca:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";
    private static final String SOURCE_DOC_TEXT = "Numer zamówienia kontrahenta:";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String SIGNATURE_DOTS_STRING = "..................................................................................";
    private static final String STAMP_AND_SIGNATURE_TEXT = "pieczęć i podpisy";

    /**
     * The cast means options of any other PrintOptionsBase subtype fail here with
     * ClassCastException.
     */
    public OrderDocumentPrint(PrintOptionsBase PrintOptions){
        super(PrintOptions);
        mPrintOptions = (PrintOptionsOrderDoc) PrintOptions;
        mPdfFilePrinter = (mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication);
    }


    /**
     * Section order matters because sections print in the order they are added, and init must come
     * first since every later step reads mDocument.
     */
    @Override
    public void create(Integer documentId) throws Exception {

        init(documentId);
        // The CPI17 density is set before any section is built, so the whole printout uses it
        // unless a row overrides it, as the title row does with CPI12.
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

    /**
     * Loads the document in the order-document context and casts it to DocumentOrderBL. A missing
     * document is rejected by Validate.notNull before any field is used.
     */
    private void init(Integer documentId) throws Exception{
        mDocumentId = documentId;
        mDocument = (DocumentOrderBL) Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        mDocType = DocumentType.getType(mDocument.getType());
        // Any type other than ZamowienieOdb gets the supplier-order layout.
        mIsOrderForRecipient = mDocType == DocumentType.ZamowienieOdb;
        // Metadata title reads "Zamówienie nr <number> z dnia <formatted issue date>", paired with
        // the customer name.
        setMetaData(ORDER_NUMBER_TEXT + " " + mDocument.getNumber() + " z dnia " + DateTimeField.formatDateTime(mDocument.getIssueDate()),
                mDocument.getCustomer().getName());

    }

    /**
     * The page header holds the company block, the issue date, the title and the party block; the
     * party rows are flagged to print only on the first page.
     */
    private void createPageHeader() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(ps);

        createCompanyPageHeader(ps, PrintElement.CPI17, false);
        createIssueDate(ps);
        createOrderNumber(ps);
        createOrdererSupplier(ps);
    }

    /**
     * Standalone heading table, built with addOnFirstPage false so skipFirstHeader is off.
     */
    private void createPrintHeader() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PRINT_HEADER);
        addSection(ps);

        createDetailsTableHeader(ps, false);
    }

    private void createPrintBody() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PRINT_BODY);
        // Repeats the print header on every new page, so column headings reappear after a page
        // break.
        ps.setPrintHeaderOnNewPage(true);
        addSection(ps);
        // The body builds its own heading table with skipFirstHeader set, because this section's
        // heading duplicates the print header's.
        createDetailsTableRows(ps);
    }

    /**
     * Totals come first among the summary sections; the next three add remarks, signatures and the
     * company footer, in that order.
     */
    private void createPrintFooter() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(ps);
        createDetailsTableSummary(ps);
    }

    /**
     * Separate section for document remarks, so they follow the totals.
     */
    private void createPrintFooter1() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(ps);
        createDocumentRemarks(ps);
    }

    /**
     * Signature block section, placed after the remarks.
     */
    private void createPrintFooter2() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(ps);
        createSignatures(ps);
    }

    /**
     * Company footer, the last section added.
     */
    private void createPrintFooter3() throws Exception {

        PrintSection ps = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(ps);
        createCompanyPrintFooter(ps, PrintElement.CPI17, false);
    }


    /**
     * Right-aligned issue date row; the percentages match the character widths, since 124/136 ≈
     * 91.18% and 12/136 ≈ 8.82% of a 136-character line.
     */
    private void createIssueDate(PrintSection ps) throws Exception{

        String issueDate = Conversion.DateToStr(mDocument.getIssueDate());

        float columnsWidths[] = new float[] {91.17647f, 8.823529f};
        PrintRow headerRow1 = ps.createRow();
        PrintTable.Builder pb1 = new PrintTable.Builder(headerRow1);
        pb1.columnsCount(2)
                .columsWidths(columnsWidths)
                .keepTogether(true);
        // keepTogether keeps the label and the date on the same page.
        PrintTable issueDateTable = pb1.build();
        headerRow1.add(issueDateTable);

        PrintRow tr = issueDateTable.createRow(ps);
        tr.setFontDensity(PrintElement.CPI17);

        TextField.Builder fb = new TextField.Builder(tr);
        fb.value(ISSUE_DATE_TEXT)
                .widthChar(124)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        tr.add(fb.build());

        fb = new TextField.Builder(tr);
        fb.value(issueDate)
                .widthChar(12)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        tr.add(fb.build());

        // The empty row separates the date from the title.
        ps.createEmptyRow();
    }

    /**
     * Centred title "Zamówienie nr <number>" in bold, double-wide CPI12 spanning PAGE_WIDTH.
     */
    private void createOrderNumber(PrintSection ps) throws Exception {

        PrintRow titleRow = ps.createRow();
        PrintTable.Builder pb1 = new PrintTable.Builder(titleRow);
        pb1.headerRows(1)
                .columnsCount(1)
                .columsWidths(new float[]{100.0f})
                .keepTogether(true);
        PrintTable titleTable = pb1.build();
        titleRow.add(titleTable);

        PrintRow titleTableRow = titleTable.createRow(ps);
        titleTableRow.setFontDensity(PrintElement.CPI12);

        TextField.Builder fb = new TextField.Builder(titleTableRow);
        fb.value(ORDER_NUMBER_TEXT + " " + mDocument.getNumber())
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE)
                .elementType(PrintElement.TYPE_CELL);
        titleTableRow.add(fb.build());
        ps.createEmptyRow();
    }

    /**
     * Party block printed only on the first page. Recipient orders use three columns (9/51/40%),
     * others use two (9/91%). The first two rows fill the third column with an empty cell so each
     * row has as many cells as the table has columns.
     */
    private void createOrdererSupplier(PrintSection ps) throws Exception {

        Customer customer  = mDocument.getCustomer();

        float columnsWidths[] = null;
        int numCols = 0 ;
        if(mIsOrderForRecipient){
            numCols = 3;
            columnsWidths = new float[] {9.0f, 51.0f, 40.0f};
        } else{
            numCols = 2;
            columnsWidths = new float[] {9.0f, 91.0f};
        }

        PrintRow headerRow1 = ps.createRow();
        // Both the outer row and each inner row are flagged first-page-only, so none of the block
        // repeats on later pages.
        headerRow1.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder pb1 = new PrintTable.Builder(headerRow1);
        pb1.columnsCount(numCols)
                .columsWidths(columnsWidths)
                .keepTogether(true);

        PrintTable ordererSupplierTable = pb1.build();
        headerRow1.add(ordererSupplierTable);

        PrintRow tr = ordererSupplierTable.createRow(ps);
        String customerText = null;
        if(mIsOrderForRecipient){
            customerText = ORDERER_TEXT;
        } else {
            customerText = SUPPLIER_TEXT;
        }

        TextField.Builder fb = new TextField.Builder(tr);
        fb.value(customerText)
                .widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        tr.add(fb.build());

        // Line breaks in the full name become spaces, and the name is cut to the 123 characters of
        // the cell.
        String customerName = substring(customer.getFullName().replace(CRLF_STRING, SPACE_STRING),0,123);

        fb = new TextField.Builder(tr);
        fb.value(customerName)
                .widthChar(123)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        tr.add(fb.build());
        if(mIsOrderForRecipient){
            tr.add(new TextField.Builder(tr).elementType(PrintElement.TYPE_CELL_COLOR).build());
        }

        tr = ordererSupplierTable.createRow(ps);
        tr.setPrintOnlyOnFirstPage(true);
        fb = new TextField.Builder(tr);
        fb.value(ADDRESS_TEXT)
                .widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        tr.add(fb.build());

        // Null parts become empty strings, so the separators always print; for example postal code
        // "12-345", city "Town", street "Main", number "7" give "12-345 Town, Main 7".
        String address = (customer.getPostalCode() == null ? EMPTY_STRING : customer.getPostalCode()) + " " +
                (customer.getCity() == null ? EMPTY_STRING : customer.getCity()) + ", " +
                (customer.getStreet() == null ? EMPTY_STRING : customer.getStreet()) + " " +
                (customer.getLocumNumber() == null ? EMPTY_STRING : customer.getLocumNumber());

        fb = new TextField.Builder(tr);
        fb.value(address)
                .widthChar(123)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        tr.add(fb.build());
        if(mIsOrderForRecipient){
            tr.add(new TextField.Builder(tr).elementType(PrintElement.TYPE_CELL_COLOR).build());
        }

        tr = ordererSupplierTable.createRow(ps);
        tr.setPrintOnlyOnFirstPage(true);
        String taxIdText = null;
        String taxIdValue = null;
        // A taxpayer flag of 1 prints the NIP; any other value prints the PESEL.
        if(customer.getTaxPayer().intValue() == 1){
            taxIdValue = customer.getNip();
            taxIdText = NIP_TEXT;
        } else{
            taxIdValue = customer.getPesel();
            taxIdText = PESEL_TEXT;
        }
        fb = new TextField.Builder(tr);
        fb.value(taxIdText)
                .widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        tr.add(fb.build());
        fb = new TextField.Builder(tr);
        fb.value(taxIdValue)
                .widthChar(25)
                .elementType(PrintElement.TYPE_CELL_COLOR);
        tr.add(fb.build());
        // Recipient orders use the third cell for the customer's own order number; a null number
        // leaves just the label.
        if(mIsOrderForRecipient){
            fb = new TextField.Builder(tr);
            fb.value(SOURCE_DOC_TEXT + " " + (mDocument.getSourceDocNumber() != null ? mDocument.getSourceDocNumber() : EMPTY_STRING ))
                    .widthChar(94)
                    .alignText(PrintElement.ALIGN_RIGHT)
                    .elementType(PrintElement.TYPE_CELL_COLOR);
            tr.add(fb.build());
        }

        ps.createEmptyRow(true);

        // Completion date row, also first page only: a plain label followed by a DateTimeField
        // that formats the date.
        PrintRow dateRow = ps.createRow();
        dateRow.setPrintOnlyOnFirstPage(true);
        TextField.Builder tb = new TextField.Builder(dateRow);
        tb.value(COMPLETION_DATE_TEXT + " ");
        dateRow.add(tb.build());
        DateTimeField.Builder sb = new DateTimeField.Builder(dateRow);
        sb.value(mDocument.getCompletionDate());
        dateRow.add(sb.build());

    }

    /**
     * Builds the details heading table and returns it so detail rows can be added to it.
     * maxTextWidth, the product-column width in characters, is 61, 79 or 113 depending on the
     * layout. It must stay equal to the value in createDetailRow, or heading and rows will not
     * line up.
     */
    private PrintTable createDetailsTableHeader(PrintSection ps, boolean addOnFirstPage) throws Exception{

        float columnsWidths[] = null;
        int numCols = 0 ;
        int maxTextWidth =0;
        if(mPrintOptions.isPrintPrices()){
            if(mIsOrderForRecipient){
                numCols = 9;
                maxTextWidth = 61;
                columnsWidths = new float[] {3f, 46f, 7.5f, 6f, 8f, 5.5f, 8f, 8f, 8f};
            } else{
                numCols = 7;
                maxTextWidth = 79;
                columnsWidths = new float[] {3f, 59.5f, 7.5f, 6f, 8f, 8f, 8f};
            }
        } else {
            numCols = 4;
            maxTextWidth = 113;
            columnsWidths = new float[] {3f, 83.5f, 7.5f, 6f};
        }

        PrintRow headerRow = ps.createRow();
        PrintTable.Builder pb = new PrintTable.Builder(headerRow);
        // Four rows are created below: a dashed line, two heading text rows and a closing dashed
        // line.
        pb.headerRows(2)
                .headerRowsTxt(4)
                .columnsCount(numCols)
                .columsWidths(columnsWidths)
                .skipFirstHeader(addOnFirstPage);

        PrintTable detailsTable = pb.build();
        headerRow.add(detailsTable);

        PrintRow tableHeaderRow = detailsTable.createRow(ps);

        HorizontalLine.Builder hb = new HorizontalLine.Builder(tableHeaderRow);
        hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
        tableHeaderRow.add(hb.build());

        // Each label is split on LF into two heading lines; for example "Cena netto\nbez rabatu"
        // gives "Cena netto" and "bez rabatu".
        String rowIndexText[] = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 2);
        String productNameText[] = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 2);

        String quantityText[] = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 2);
        String measureUnitText[] = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 2);
        String netPriceText[] = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 2);
        String netPriceAllDiscountsText[] = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 2);
        String discountText[] = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 2);

        String worthNetText[]= splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 2);
        String worthGrossText[] = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 2);

        // i selects which line of each split label goes into heading row 0 or 1.
        for(int i=0; i<2;i++){

            tableHeaderRow = detailsTable.createRow(ps);

            addTableColum(tableHeaderRow, rowIndexText[i], 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_COLUMN_HEADER);
            String elementValue = productNameText[i];
            // With an index print mode set, the second line under the product-name heading shows
            // the index label; other modes keep the label's own second line.
            if(i==1){
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintCatalogueIndex:
                        elementValue = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        elementValue = TRADE_INDEX_TEXT;
                        break;
                }
            }
            addTableColum(tableHeaderRow, elementValue, maxTextWidth, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(tableHeaderRow, quantityText[i], 9, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(tableHeaderRow, measureUnitText[i], 7, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);

            // The extra price columns here follow the same conditions and order as the cells added
            // in createDetailRow.
            if(mPrintOptions.isPrintPrices()) {
                if(mIsOrderForRecipient){

                    addTableColum(tableHeaderRow, netPriceText[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                    addTableColum(tableHeaderRow, discountText[i], 6, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                }
                addTableColum(tableHeaderRow, netPriceAllDiscountsText[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(tableHeaderRow, worthNetText[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(tableHeaderRow, worthGrossText[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            }
        }
        tableHeaderRow = detailsTable.createRow(ps);
        hb = new HorizontalLine.Builder(tableHeaderRow);
        hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
        tableHeaderRow.add(hb.build());

        return detailsTable;
    }

    /**
     * Adds rows for each detail in list order under a heading table of its own; an empty detail
     * list leaves only that heading.
     */
    private void createDetailsTableRows(PrintSection ps) throws Exception {

        List<DocumentDetail> detailList = mDocument.getDocumentDetailsList();

        PrintTable detailsTable = createDetailsTableHeader(ps, true);

        for(DocumentDetail documentDetail : detailList){
            createDetailRow(ps, documentDetail, detailsTable);
        }
    }

    /**
     * Adds one main row with every column and then continuation rows carrying only further lines
     * in the product column. Those lines come from the wrapped name, the product index and the
     * detail remarks, collected in detailAndRemarksList.
     */
    private void createDetailRow(PrintSection ps, DocumentDetail detail, PrintTable detailsTable) throws Exception{

        int maxTextWidth = 0;
        if(mPrintOptions.isPrintPrices()) {
            if(mIsOrderForRecipient) {
                maxTextWidth = 61;
            } else{
                maxTextWidth = 79;
            }
        } else {
            maxTextWidth = 113;
        }

        // Number of decimal places used to round the quantity shown.
        Integer qtyPrecision = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = detail.getProductWarehouse().getProduct();

        PrintRow tableRow = detailsTable.createRow(ps);
        addTableColum(tableRow, detail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);

        String detailText = product.getName();
        // The second name is appended after a space only when the option is on and the value is
        // not null.
        if(mPrintOptions.isPrintProductName2() && product.getName2() != null)
            detailText = detailText + SPACE_STRING + product.getName2();

        List<String> detailAndRemarksList = new ArrayList<String>();
        if(mPdfFilePrinter){
            detailAndRemarksList.add(detailText);
        } else {
            // For text printers the name is wrapped into rows of at most maxTextWidth characters,
            // each becoming one list entry.
            textToRows(detailAndRemarksList, detailText, maxTextWidth, 0);
        }

        String index = null;
        // The product index follows the same print mode as the heading label, so the printed index
        // matches its heading.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                index = product.getTradeIndex();
                break;
            case KPrintCatalogueIndex:
                index = product.getCatalogIndex();
                break;
        }

        // Empty or null indexes are skipped; longer ones are cut to maxTextWidth, so the index
        // always takes exactly one line.
        if(index != null && index.length() > 0){
            if(index.length() <= maxTextWidth){
                detailAndRemarksList.add(index);
            } else {
                detailAndRemarksList.add(substring(index, 0, maxTextWidth));
            }
        }

        if(mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null){
            if(mPdfFilePrinter){
                detailAndRemarksList.add(detail.getRemarks());
            } else {
                // Line breaks in remarks become spaces before wrapping, so rows break only at the
                // column width.
                String remarks = detail.getRemarks().replace(CRLF_STRING, SPACE_STRING).replace(LF_STRING,SPACE_STRING);
                textToRows(detailAndRemarksList, remarks, maxTextWidth, 0);
            }
        }

        // The first collected line shares the main row with the numeric columns.
        addTableColum(tableRow, detailAndRemarksList.get(0), maxTextWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // Quantity is divided by the conversion rate to show it in the document's unit; for
        // example 12 at a rate of 6 prints 2. DECIMAL128 lets non-terminating results such as 1/3
        // round instead of throwing ArithmeticException.
        String quantityValue = Conversion.trimTrailingZeros(DocumentMath.roundToText(detail.getQuantity().divide(detail.getConversionRate(),
                MathContext.DECIMAL128), qtyPrecision.intValue()));

        addTableColum(tableRow, quantityValue, 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        // The unit name is looked up by the detail's unit id.
        addTableColum(tableRow, MeasureUnit.find(detail.getUnitId().intValue()).getName(), 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        if(mPrintOptions.isPrintPrices()) {

            if(mIsOrderForRecipient){

                // Recipient orders also show the net price before discount and the total discount
                // percent; a null discount prints as zero.
                addTableColum(tableRow, ValueFormatter.getStringValue(detail.getNetPrice(), "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                BigDecimal discountValue = detail.getDiscountTotal();
                if(discountValue == null) {
                    discountValue = BigDecimal.ZERO;
                }
                addTableColum(tableRow, ValueFormatter.getStringValue(discountValue, "C"), 6, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            }
            // Price after all discounts, net worth and gross worth, all formatted with the "C"
            // format.
            addTableColum(tableRow, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            addTableColum(tableRow, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            addTableColum(tableRow, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        }

        // Each further collected line gets its own extra row. The other cells are empty but keep
        // the heading widths and order, so the cell count matches the columns.
        if(detailAndRemarksList.size() > 1){
            for(int i = 1; i < detailAndRemarksList.size(); i++){
                tableRow = detailsTable.createRow(ps);
                tableRow.setExtraRow(true);
                addTableColum(tableRow, EMPTY_STRING, 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(tableRow, detailAndRemarksList.get(i), maxTextWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(tableRow, EMPTY_STRING, 9, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(tableRow, EMPTY_STRING, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

                if(mPrintOptions.isPrintPrices()) {
                    if(mIsOrderForRecipient) {
                        addTableColum(tableRow, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                        addTableColum(tableRow, EMPTY_STRING, 6, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    }
                    addTableColum(tableRow, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(tableRow, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(tableRow, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                }
            }
        }
    }

    /**
     * Totals are printed only when prices are printed. They are the document's net and gross
     * worth, not sums of the printed rows, under the last two columns of the 84/8/8% summary
     * table.
     */
    private void createDetailsTableSummary(PrintSection ps) throws Exception {

        if(mPrintOptions.isPrintPrices()) {

            PrintRow headerRow = ps.createRow();
            PrintTable.Builder pb = new PrintTable.Builder(headerRow);
            pb.summaryRows(1)
                    .columnsCount(3)
                    .columsWidths(new float[]{84.0f, 8.0f, 8.0f});
            PrintTable summaryTable = pb.build();
            headerRow.add(summaryTable);

            PrintRow tableSummaryRow = summaryTable.createRow(ps);
            HorizontalLine.Builder hb = new HorizontalLine.Builder(tableSummaryRow);
            hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
            tableSummaryRow.add(hb.build());

            tableSummaryRow = summaryTable.createRow(ps);
            // The label spans the width left of the two 11-character totals, right-aligned so it
            // sits next to them.
            addTableColum(tableSummaryRow, SUM_WORTH_TEXT, 112, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);

            addTableColum(tableSummaryRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(tableSummaryRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);

            tableSummaryRow = summaryTable.createRow(ps);
            hb = new HorizontalLine.Builder(tableSummaryRow);
            hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
            tableSummaryRow.add(hb.build());

        }
    }

    /**
     * Signature block in a two-column table whose 66/34% split matches 91 and 45 characters of a
     * 136-character line. Two blank rows add spacing, then the user's name, a dotted line and the
     * caption are centred in the right column, with an empty left cell in each row.
     */
    private void createSignatures(PrintSection ps) throws Exception {

        float columnsWidth[] = new float[] {66, 34};

        PrintRow headerRow = ps.createRow();

        PrintTable.Builder tb = new PrintTable.Builder(headerRow);
        tb.columnsCount(2)
                .columsWidths(columnsWidth)
                .keepTogether(true);

        PrintTable signerTable = tb.build();
        headerRow.add(signerTable);
        // Rows with no cells serve as vertical spacing above the signature.
        signerTable.createRow(ps);
        signerTable.createRow(ps);

        PrintRow row = signerTable.createRow(ps);
        addTableColum(row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        // The user name comes from the application-wide context, not from the document.
        addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        row = signerTable.createRow(ps);
        addTableColum(row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row, SIGNATURE_DOTS_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        row = signerTable.createRow(ps);
        addTableColum(row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row, STAMP_AND_SIGNATURE_TEXT, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

    }

    /**
     * Document remarks print only when the option is on and the text is non-empty. CR is removed
     * first, so both CRLF and LF end a line. Each line becomes its own row, so "a\r\nb" prints as
     * "a" and "b". String.split drops trailing empty strings, so blank lines at the end do not
     * print.
     */
    private void createDocumentRemarks(PrintSection ps) throws Exception {

        if(mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0){
            String remarksStr = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING);
            String[] remarksArray = remarksStr.split(LF_STRING);
            for(String line:remarksArray){
                PrintRow tr = ps.createRow();
                TextField.Builder tb = new TextField.Builder(tr);
                tb.value(line);
                tr.add(tb.build());
            }
        }
    }

    private void createPageFooter() throws Exception {


    }

}
