/*
 * Builds the printable layout of one order document, loaded by id, as a stack of sections added in
 * a fixed order. The page header holds the company header, issue date, order number and the other
 * party's data. A print header holds the item-table column headings, the body holds one block of
 * rows per document line, and summary sections hold totals, remarks, a signature area and the
 * company footer. init stores the document, its type and the recipient-order flag in fields that
 * every builder method reads, so create runs it before building any section. The header and row
 * builders pick their columns from the same options and must stay in step.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Fills the sections it registers through addSection; after create, an instance holds the one
 * document it printed.
 */
public class OrderDocumentPrint80sign extends PrintBase {

    /**
     * The cast means any options object that is not a PrintOptionsOrderDoc fails here with a
     * ClassCastException, before anything is printed.
     */
    public  OrderDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);
        mPrintOptions = (PrintOptionsOrderDoc) printOptions;
    }
    /**
     * Typed view of the options passed to the constructor, read by the section builders for index
     * mode, price, remark, product-name and trailing-line settings.
     */
    private PrintOptionsOrderDoc mPrintOptions;

    private static final String STAMP_AND_SIGNATURE_TEXT = "pieczęć i podpisy";

    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    /**
     * A "\n" in a heading label splits it over the two heading lines built in
     * createDetailsTableHeader, for example "Jedn." above "miary".
     */
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";

    private static final String SUM_WORTH_TEXT = "RAZEM:";
    private static final String SOURCE_DOC_TEXT = "Numer zamówienia kontrahenta:";

    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String ORDER_NUMBER_TEXT = "Zamówienie nr";
    private static final String ORDERER_TEXT = "Zamawiający:";
    private static final String SUPPLIER_TEXT = "Dostawca:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";

    private static final String ADDRESS_TEXT = "Adres:";

    /**
     * Set by init and read by every builder; null until create has run.
     */
    private DocumentOrderBL mDocument;
    private DocumentType mDocType;
    /**
     * True only for the ZamowienieOdb type; it switches the party label to orderer, adds the
     * source document row, and adds the net price and discount columns.
     */
    private boolean mIsOrderForRecipient;

    @Override
    public void create(Integer documentId) throws Exception {
        init(documentId);

        setFontDensity(PrintElement.CPI20);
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
     * Loads the document in the order-document context and casts it to DocumentOrderBL.
     * Validate.notNull is meant to stop an unknown id before the metadata step dereferences the
     * document and its customer.
     */
    private void init(Integer documentId) throws Exception {
        mDocumentId = documentId;

        mDocument = (DocumentOrderBL) Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());

        mDocType = DocumentType.getType(mDocument.getType());

        mIsOrderForRecipient = mDocType == DocumentType.ZamowienieOdb;
    }

    /**
     * Kept together so the company header, date, number and party block are not split across a
     * page break.
     */
    private void createPageHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        section.setKeepTogether(true);
        addSection(section);

        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createIssueDate(section);
        createOrderNumber(section);
        createOrdererSupplier(section);
    }

    /**
     * Column headings go in their own section so the body can repeat them on each new page.
     */
    private void createPrintHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        section.setKeepTogether(true);
        addSection(section);

        createDetailsTableHeader(section);
    }

    /**
     * With setPrintHeaderOnNewPage on, the column headings are reprinted when the item rows run
     * onto another page.
     */
    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetailsTableRows(section);
    }

  /**
   * Totals are kept together so the total line and its closing rule stay on one page.
   */
  private void createPrintFooter() throws Exception {
    PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
    section.setKeepTogether(true);
    addSection(section);
    createDetailsTableSummary(section);
  }

    /**
     * Remarks get a separate section without keep-together, so long remarks may break across
     * pages.
     */
    private void createPrintFooter1() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createSignatures(section);
    }
    /**
     * Adds as many trailing empty lines as the options ask for; a count of zero or below adds
     * none.
     */
    private void createPrintFooter3() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createCompanyPrintFooter(section, PrintElement.CPI20, false);
        for (int i = 0; i<mPrintOptions.getCountEndEmptyLine();i++){
            addEmptyLineToEnd(section);
        }
    }

    /**
     * Intentionally empty: nothing is printed as a page footer.
     */
    private void createPageFooter() throws Exception {

    }

    /**
     * The date spans the full page width and is right-aligned, and a blank row follows it.
     */
    private void createIssueDate(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        row.setFontDensity(PrintElement.CPI20);
        row.addFontOption(PrintElement.BOLD);
        String issueDate = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        row.add(new TextField.Builder(row)
                .value(issueDate)
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_RIGHT)
                .build());
        section.createEmptyRow();
    }

    /**
     * Centered bold double-wide title with the document number, followed by a blank row.
     */
    private void createOrderNumber(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        PrintElement text = new TextField.Builder(row)
                .value(ORDER_NUMBER_TEXT + " " + mDocument.getNumber())
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE)
                .build();
        row.add(text);
        section.createEmptyRow();
    }

    /**
     * Each party row is a 13-character italic bold label plus a value. Most rows are flagged to
     * print on the first page only.
     */
    private void createOrdererSupplier(PrintSection section) throws Exception {
        Customer customer = mDocument.getCustomer();
        PrintRow row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        String ordererSupplierText = mIsOrderForRecipient ? ORDERER_TEXT : SUPPLIER_TEXT;

        row.add(new TextField.Builder(row)
                .value(ordererSupplierText)
                .widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .build());

        // Line breaks inside the full name become spaces so the name fits one row, and it is then
        // cut to the 67-character field width.
        String customerName = customer.getFullName().replace("\r\n", " ");
        customerName = substring(customerName, 0, 67);
        row.add(new TextField.Builder(row)
                .value(customerName)
                .widthChar(67)
                .build());

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);

        row.add(new TextField.Builder(row)
                .value(ADDRESS_TEXT)
                .widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .build());


        // Missing address parts become empty strings; for example postCode "12-345", city "Town"
        // and no street or locum number give "12-345 Town,  ".
        String street = customer.getStreet() == null ? "" : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        String postCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        String city = customer.getCity() == null ? "" : customer.getCity();

        String adress = postCode + " " + city + ", " + street + " " + locumNumber;
        row.add(new TextField.Builder(row)
                .value(adress)
                .widthChar(67)
                .build());

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        String taxNumberText, taxValue;
        // A taxPayer value of 1 prints the NIP; any other value prints the PESEL.
        if (customer.getTaxPayer() == 1) {
            taxValue = customer.getNip();
            taxNumberText = NIP_TEXT;
        } else {
            taxValue = customer.getPesel();
            taxNumberText = PESEL_TEXT;
        }

        row.add(new TextField.Builder(row)
                .value(taxNumberText)
                .widthChar(13)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .build());

        row.add(new TextField.Builder(row)
                .value(taxValue)
                .widthChar(25)
                .build());

        // Only recipient orders get the customer's order number row. Unlike the rows around it,
        // this row is not limited to the first page, and a null number prints as empty.
        if (mIsOrderForRecipient) {
            row = section.createRow();
            row.add(new TextField.Builder(row)
                    .value(SOURCE_DOC_TEXT)
                    .widthChar(30)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC)
                    .build());

            String sourceNumber = "";
            if (mDocument.getSourceDocNumber() != null)
                sourceNumber = mDocument.getSourceDocNumber();

            row.add(new TextField.Builder(row)
                    .value(sourceNumber)
                    .widthChar(50)
                    .alignText(PrintElement.ALIGN_LEFT)
                    .build());

        }

        section.createEmptyRow(true);

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);

        row.add(new TextField.Builder(row)
                .value(COMPLETION_DATE_TEXT + " ")
                .build());

        // The completion date goes into a DateTimeField, so its formatting is left to that field
        // type.
        row.add(new DateTimeField.Builder(row)
                .value(mDocument.getCompletionDate())
                .build());
    } 

    /**
     * Builds a ruled, three-line heading. The first line holds Lp, the optional index and the
     * product name, and the next two lines hold the split labels of the quantity and price
     * columns.
     */
    private void createDetailsTableHeader(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        row.add(new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH)
                .build());

        // The index column is shown only for the trade or catalogue index modes; any other mode
        // hides it.
        boolean isHideIndexColumn = true;
        String indexColumnTitle = "";

        switch(mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                indexColumnTitle = TRADE_INDEX_TEXT;
                isHideIndexColumn = false;
                break;
            case KPrintCatalogueIndex:
                indexColumnTitle = CATALOG_INDEX_TEXT;
                isHideIndexColumn = false;
                break;
            default:
                isHideIndexColumn = true;
                break;
        }

        // The loop below reads elements 0 and 1 of each array, including labels with no "\n" such
        // as "Ilość", so splitRows must return at least two entries for limit 2.
        String[] rowIndexRows = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
        String[] productIndexRows = splitRows(indexColumnTitle, "\n", 2);
        String[] productNameRows = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] quantityRows = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] measureUnitRows = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] netPriceRows = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] discountRows = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        String[] netPriceDiscountRows = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        String[] worthNetRows = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] worthGrossRows = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        row = section.createRow();
        addTableColum(row, rowIndexRows[0], 3, PrintElement.ALIGN_LEFT);

        if(!isHideIndexColumn) {
            addTableColum(row, productIndexRows[0], 17, PrintElement.ALIGN_CENTER, "|");
        }

        // The name column widens from 58 to 76 when the 17-character index column is hidden,
        // keeping the first heading line close to the same width.
        int col2Length = isHideIndexColumn ? 76 : 58;
        addTableColum(row, productNameRows[0], col2Length, PrintElement.ALIGN_CENTER, "|");

        // Runs twice, once for each heading line, so two-part labels print their first part on the
        // first line and their second part on the second.
        for(int i=0;i<2;i++) {
            row = section.createRow();
            addTableColum(row, quantityRows[i], 10, PrintElement.ALIGN_CENTER);
            addTableColum(row, measureUnitRows[i], 7, PrintElement.ALIGN_CENTER, "|");
            // These conditions must match the ones in createDetailRow, or headings and values
            // would shift against each other.
            if (mPrintOptions.isPrintPrices()) {
                if (mIsOrderForRecipient) {
                    addTableColum(row, netPriceRows[i], 10, PrintElement.ALIGN_CENTER, "|");
                    addTableColum(row, discountRows[i], 6, PrintElement.ALIGN_CENTER, "|");
                }
                addTableColum(row, netPriceDiscountRows[i], 10, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, worthNetRows[i], 12, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, worthGrossRows[i], 12, PrintElement.ALIGN_CENTER, "|");
            }
        }
        row = section.createRow();
        row.add(new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH)
                .build());
    }

    /**
     * Emits each document line in list order, then closes the table with a full-width rule.
     */
    private void createDetailsTableRows(PrintSection section) throws Exception {
        List<DocumentDetail> documentDetails = mDocument.getDocumentDetailsList();
        for(DocumentDetail detail : documentDetails)
        {
            createDetailRow(section, detail);
        }
        PrintRow row = section.createRow();
        row.add(new HorizontalLine.Builder(row)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH)
                .build());
    }

    /**
     * Each document line prints as a first row (position, index, first name segment), optional
     * continuation rows for the rest of the name and remark, and a final row of quantity, unit and
     * prices.
     */
    private void createDetailRow(PrintSection section, DocumentDetail detail) throws Exception {
        // Read once per document line; this decimal-place setting is used to round the displayed
        // quantity.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = detail.getProductWarehouse().getProduct();
        String productIndex = "";

        PrintRow row = section.createRow();

        addTableColum(row, detail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, "");

        // This must choose the same modes as createDetailsTableHeader so the index values line up
        // under their heading.
        boolean isHideIndexColumn = false;
        switch(mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                // Cut to the 17-character index column width.
                productIndex = substring(product.getTradeIndex(), 0, 17);
                isHideIndexColumn = false;
                break;
            case KPrintCatalogueIndex:
                productIndex = substring(product.getCatalogIndex(), 0, 17);
                isHideIndexColumn = false;
                break;
            default:
                isHideIndexColumn = true;
                break;
        }

        if(!isHideIndexColumn) {
            addTableColum(row, productIndex, 17, PrintElement.ALIGN_LEFT, " ");
        }

        int nameMaxLength = isHideIndexColumn ? 76 : 58;
        String productNameFromDetail;
        productNameFromDetail =  product.getName();

        // When enabled, the second name is appended after a space and wraps together with the
        // first.
        if (mPrintOptions.isPrintProductName2()){
            if (product.getName2() != null)
                productNameFromDetail += " "  + product.getName2();
        }

        List<String>productNameRows = new ArrayList<>();

        // textToRows appends wrapped pieces to the shared list, so the remark, with its line
        // breaks flattened to spaces, continues after the name on new rows rather than sharing
        // one.
        textToRows(productNameRows, productNameFromDetail, nameMaxLength, 0);
        if (mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null){
            String remark = detail.getRemarks();
            remark = remark.replace("\r\n", " ").replace("\n", " ");
            textToRows(productNameRows, remark, nameMaxLength, 0);
        }


        // The first name segment shares the row with the position and index; any further segments
        // go on their own rows below.
        addTableColum(row, productNameRows.get(0), nameMaxLength, PrintElement.ALIGN_LEFT, " ");

        if(productNameRows.size() > 1) {
            for(int i=1;i<productNameRows.size();i++) {
                row = section.createRow();
                // Continuation rows reserve only the 3-character Lp column, so their text starts
                // right after it whether or not an index column is shown.
                addTableColum(row, "", 3,
                        PrintElement.ALIGN_RIGHT);
                addTableColum(row, productNameRows.get(i), nameMaxLength,
                        PrintElement.ALIGN_LEFT, " ");
            }
        }

        row = section.createRow();
        // The stored quantity is divided by the conversion rate at DECIMAL128 precision before
        // rounding. For example, quantity 12 with rate 4 gives 3, and quantity 10 with rate 3
        // gives 3.333…, which is then rounded to the configured places. A zero rate makes
        // BigDecimal.divide throw ArithmeticException.
        addTableColum(row, Conversion.trimTrailingZeros(DocumentMath.roundToText(detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces.intValue())), 10,
                PrintElement.ALIGN_RIGHT);
        // The unit id is converted to an Integer to look up the unit whose name is printed.
        addTableColum(row, MeasureUnit.find(Integer.valueOf(detail.getUnitId().intValue())).getName(), 7,
                PrintElement.ALIGN_LEFT, " ");

        if (mPrintOptions.isPrintPrices()) {
            if (mIsOrderForRecipient) {
                addTableColum(row, ValueFormatter.getStringValue(detail.getNetPrice(), "C"), 10,
                        PrintElement.ALIGN_RIGHT, " ");
                // A missing discount prints as zero instead of passing null to the formatter.
                BigDecimal discountTotalTmp = detail.getDiscountTotal();
                if(discountTotalTmp == null)
                    discountTotalTmp = BigDecimal.ZERO;
                addTableColum(row, ValueFormatter.getStringValue(discountTotalTmp, "C"), 6,
                        PrintElement.ALIGN_RIGHT, " ");
            }
            // Prices after all discounts are printed for both order types; only the pre-discount
            // price and the discount depend on the recipient flag.
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 10,
                    PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 12,
                    PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 12,
                    PrintElement.ALIGN_RIGHT, " ");
        }
    }

    /**
     * Prints only when prices are printed. The label takes 47 right-aligned characters, followed
     * by the document's net and gross totals in 12-character columns and a closing rule.
     */
    private void createDetailsTableSummary(PrintSection section) throws Exception {
        if (mPrintOptions.isPrintPrices()) {
            PrintRow row = section.createRow();
            row.addFontOption(PrintElement.BOLD);
            int col1Length = 47;
            int col2Length = 12;
            int col3Length = 12;
            addTableColum(row, SUM_WORTH_TEXT, col1Length, PrintElement.ALIGN_RIGHT, "");
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), col2Length,
                    PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), col3Length,
                    PrintElement.ALIGN_RIGHT, " ");

            row = section.createRow();
            HorizontalLine horizontalLine = new HorizontalLine.Builder(row)
                    .value("-")
                    .widthChar(PrintBase.PAGE_WIDTH)
                    .build();
            row.add(horizontalLine);
        }
    }

    /**
     * Two blank rows leave room for a stamp above a dotted signature line. The line is 45
     * characters wide and placed at character 35, and the caption is centered under it.
     */
    private void createSignatures(PrintSection section) throws Exception {
        section.createEmptyRow();
        section.createEmptyRow();
        PrintRow row = section.createRow();

        row.add(new TextField.Builder(row)
                .value(".........................................")
                .widthChar(45)
                .xPosChar(35)
                .alignText(PrintElement.ALIGN_CENTER)
                .build());

        row = section.createRow();
        row.add(new TextField.Builder(row)
                .value(STAMP_AND_SIGNATURE_TEXT)
                .widthChar(45)
                .xPosChar(35)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.ITALIC)
                .build());

        section.createEmptyRow();
    }

    /**
     * Prints only when the option is on and remarks exist. Carriage returns are removed and the
     * text is split on line feeds, so "a\r\nb" gives two rows; String.split keeps blank lines in
     * the middle but drops trailing ones.
     */
    private void createDocumentRemarks(PrintSection section) throws Exception {
        if ((mPrintOptions.isDocumentRemarks()) && (mDocument.getRemarks() != null))
        {
            String[] stringTable = mDocument.getRemarks().replace("\r", "").split("\n");

            for (String value: stringTable) {
                PrintRow row = section.createRow();
                row.add(new TextField.Builder(row)
                        .value(value)
                        .build());
            }
        }
    }

}
