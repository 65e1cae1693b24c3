/*
 * Builds a printable warehouse issue document from a stored Document as sections of rows and text
 * fields for the PrintBase layout engine. create() loads the document in init and then adds the
 * sections in a fixed order: page header (company block, issue date, title, customer, invoice
 * number, remarks and warehouse), a column caption header, a body with one block of rows per line
 * item, a totals and signatures summary, and a company footer. The body and the summary share
 * state: printOneDetail adds each printed quantity to mTotalQuantity and advances mLp, and
 * createSummary later prints that total. Neither counter is reset, so each instance is meant for
 * one create call.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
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
 * Labels are Polish. The table uses two rows per line item: first the ordinal, index and name,
 * then PKWiU/SWW, quantity, unit and optional price columns. The cell widths used in
 * createDetailsHeader, printOneDetail and createSummary must be changed together to keep the
 * columns aligned.
 */
public class WarehouseDocumentPrint59sign extends PrintBase {

    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
    private static final String ZATW_TEXT = "Zatwierdził";
    private static final String WYSTAWIL_TEXT = "Wystawił";

    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";

    private static final String DETAIL_LP_TEXT = "Lp.";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_PKWIU_TEXT = "Symbol\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";

    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String DETAIL_VAT_TEXT = "St\n%";

    private static final String REMARKS_TEXT    = "Uwagi:";
    private static final String ODBIORCA_TEXT   = "Odbiorca:";
    private static final String ADDRESS_TEXT    = "Adres:";

    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String DOC_NUMBER_TEXT = "Dokument wydania";
    private static final String DOC_NUMBER_NUMBER_TEXT = "nr";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";


    /**
     * Set by init from the document id passed to create, and null until then. Every section
     * builder reads it.
     */
    private Document mDocument;
    /**
     * Cast from the options given to the constructor. It decides the index mode, the price
     * columns, the product name 2, and the document and line remarks.
     */
    private PrintOptionsWarehouseDoc mPrintOptions;

    /**
     * Number of decimal places for quantities, read from the QuantityDecPlaces parameter. If that
     * lookup throws, the exception is handled and the field keeps its default of 0.
     */
    private int poPrzecinku;

    /**
     * Running sum of the rounded quantity strings printed per line. Set to zero in the
     * constructor, increased in printOneDetail and read in createSummary.
     */
    private BigDecimal mTotalQuantity = null;

    /**
     * Ordinal printed in the first column of each line item. It starts at 1 and is incremented
     * after each detail.
     */
    private int mLp = 1;

    // <editor-fold desc="Constructors">
    public WarehouseDocumentPrint59sign(PrintOptionsBase printOptions) {
        super(printOptions);
        // Throws ClassCastException if options of any other subtype are passed in.
        mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;
        mTotalQuantity = new BigDecimal(0);
        try {
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        }
        catch (Exception ex){
            // The exception is not rethrown, so construction still succeeds and the quantity
            // precision falls back to 0.
            ExceptionHandler.handleException(ex);
        }
    }
    // </editor-fold>

    // <editor-fold desc="Public methods">
    @Override
    public void create(Integer documentId)
            throws Exception {
        // init must run first because every create* method reads mDocument.
        init(documentId);
        Validate.notNull(mDocument);

        // setFontDensity sets CPI17 for the whole print. Sections that need a denser table set
        // their own CPI20.
        setFontDensity(PrintElement.CPI17);
        // Order matters: the body must be built before createPrintSummary, because the summary
        // prints mTotalQuantity, which only the body fills in.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintSummary();
        createPrintSummary1();
    }
    // </editor-fold>

    // <editor-fold desc="Private methods">

    private void init(final Integer documentId)
            throws Exception {
        // Stores the id in the field inherited from PrintBase before the lookup.
        mDocumentId = documentId;

        // Loaded in the trade document context. A missing document fails the notNull check below
        // and aborts the print.
        mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);
        String customerName = "";
        if (mDocument.getCustomer() != null) customerName = mDocument.getCustomer().getName();
        // The customer name falls back to an empty string, so a document without a customer still
        // gets metadata.
        setMetaData(mDocument.getNumber(), customerName);
    }

    private void createPageHeader()
            throws Exception{
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(section);

        // Company header printed at CPI20, followed by the issue date and the title block, in that
        // order.
        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createIssueDate(section);
        createTitle(section);
    }

    private void createTitle(PrintSection printSection)
            throws Exception{
        PrintRow row = printSection.createRow();
        TextField.Builder builder =new TextField.Builder(row);
        // Two centred, bold, double-wide rows: the title and then "nr" followed by the document
        // number.
        builder.value(DOC_NUMBER_TEXT)
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(builder.build());

        row = printSection.createRow();
        builder =new TextField.Builder(row);
        builder.value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber())
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(builder.build());

        printSection.createEmptyRow();

        row = printSection.createRow();
        // The customer block rows are flagged to print only on the first page. The invoice and
        // warehouse rows below are not.
        row.setPrintOnlyOnFirstPage(true);

        Customer customer = Customer.find(mDocument.getCustomerId());
        final DocumentType documentType = DocumentType.getType(mDocument.getType());

        // The customer block is skipped only for an Mw document with no customer. For other types
        // a missing customer still prints the labels with an empty name and address.
        boolean customerNotAssigned = (customer == null) && documentType.equals(DocumentType.Mw);

            String name = "";
            if (!customerNotAssigned) {
                // CRLF is turned into spaces so a multi-line full name wraps as one paragraph.
                name = customer != null ? customer.getFullName().replace("\r\n", " ") : "";
                builder=new TextField.Builder(row);
                builder.value(ODBIORCA_TEXT)
                        .widthChar(13)
                        .alignText(PrintElement.ALIGN_LEFT)
                        .addFontOption(PrintElement.BOLD)
                        .addFontOption(PrintElement.ITALIC);;
                row.add(builder.build());

                builder=new TextField.Builder(row);
                List<String> textNameRows = new ArrayList<String>();

                // Wraps the name to a 46-character width. The first line shares the label row at
                // column 13. Each later line opens a new first-page-only row, so a name needing
                // three lines takes the label row plus two extra rows.
                textToRows(textNameRows, name, 46, 0);

                for (int idx = 0; idx < textNameRows.size(); idx++) {
                    if (idx > 0) {
                        row = printSection.createRow(); //tworzymy nowy wiersz
                        row.setPrintOnlyOnFirstPage(true);
                    }

                    builder.value(textNameRows.get(idx))
                            .widthChar(PrintBase.PAGE_WIDTH)
                            .xPosChar(13)
                            .alignText(PrintElement.ALIGN_LEFT);
                    row.add(builder.build());
                }

                row = printSection.createRow(); //tworzymy nowy wiersz
                row.setPrintOnlyOnFirstPage(true);

                String address = "";
                if (customer != null) {
                    // Address layout is "<postal code> <city>, <street> <locum number>", built
                    // only when a customer exists. Otherwise the Adres label prints with an empty
                    // value.
                    address = customer.getPostalCode() + " ";

                    address = address + customer.getCity();
                    address = address + ", ";

                    address = address + customer.getStreet();
                    address = address + " ";
                    address = address + customer.getLocumNumber();
                }

                builder=new TextField.Builder(row);
                builder.value(ADDRESS_TEXT)
                        .widthChar(13)
                        .alignText(PrintElement.ALIGN_LEFT)
                        .addFontOption(PrintElement.BOLD)
                        .addFontOption(PrintElement.ITALIC);
                row.add(builder.build());

                builder=new TextField.Builder(row);
                List<String> textAddressRows = new ArrayList<String>();

                // Same wrapping scheme as the name: width 46, text at column 13, extra rows only
                // for continuation lines.
                textToRows(textAddressRows, address, 46, 0);

                for (int idx = 0; idx < textAddressRows.size(); idx++)
                {
                    if (idx > 0) {
                        row = printSection.createRow(); //tworzymy nowy wiersz
                        row.setPrintOnlyOnFirstPage(true);
                    }

                    builder.value(textAddressRows.get(idx)).
                            widthChar(PrintBase.PAGE_WIDTH).
                            xPosChar(13).
                            alignText(PrintElement.ALIGN_LEFT);
                    row.add(builder.build());
                }
        }

        String invoiceText = "";
        // The invoice number row appears only when the source document number is non-empty.
        if (mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0){
            row = printSection.createRow(); //tworzymy nowy wiersz
            builder = new TextField.Builder(row);
            builder.value(INVOICE_NUM_TEXT)
                    .widthChar(13)
                    .alignText(PrintElement.ALIGN_LEFT)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC);
            row.add(builder.build());

            // Always true here, given the enclosing check.
            if (mDocument.getSourceDocNumber() != null) {
                invoiceText = mDocument.getSourceDocNumber();
            }
            builder=new TextField.Builder(row);
            List<String> textRows = new ArrayList<String>();

            textToRows(textRows, invoiceText, 46, 0);

            for (int idx = 0; idx < textRows.size(); idx++)
            {
                if (idx > 0)
                    row = printSection.createRow(); //tworzymy nowy wiersz

                builder.value(textRows.get(idx)).
                        widthChar(PrintBase.PAGE_WIDTH).
                        xPosChar(13).
                        alignText(PrintElement.ALIGN_LEFT);
                row.add(builder.build());
            }
        }

        // Document remarks print only when the option is on and the remarks are non-empty. They
        // are wrapped at 46 characters like the customer fields.
        if (mPrintOptions.isDocumentRemarks() == true) {
            if(mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0)
            {
                row = printSection.createRow(); //tworzymy nowy wiersz
                row.setPrintOnlyOnFirstPage(true);
                row.setFontDensity(PrintElement.CPI17);

                builder=new TextField.Builder(row);
                builder.value(REMARKS_TEXT)
                        .widthChar(13)
                        .alignText(PrintElement.ALIGN_LEFT)
                        .addFontOption(PrintElement.BOLD)
                        .addFontOption(PrintElement.ITALIC);
                row.add(builder.build());

                builder=new TextField.Builder(row);
                List<String> textNameRows = new ArrayList<String>();

                textToRows(textNameRows, mDocument.getRemarks(), 46, 0);

                for (int i = 0; i < textNameRows.size(); i++) {
                    if (i > 0) {
                        row = printSection.createRow(); //tworzymy nowy wiersz
                        row.setPrintOnlyOnFirstPage(true);
                    }

                    builder.value(textNameRows.get(i)).
                            widthChar(PrintBase.PAGE_WIDTH).
                            xPosChar(13).
                            alignText(PrintElement.ALIGN_LEFT);
                    row.add(builder.build());
                }
            }
        }
        // The warehouse line is printed only for Wz documents. The label takes 27 characters, and
        // the warehouse name is wrapped to 32 characters starting at column 27.
        if (mDocument.getType() == DocumentType.Wz.getValue()) {
            Warehouse warehouse = null;
            if (mDocument.getWarehouseId() != null)
                warehouse = Warehouse.find(mDocument.getWarehouseId());
            row = printSection.createRow(); //tworzymy nowy wiersz
            row.setFontDensity(PrintElement.CPI17);

            builder = new TextField.Builder(row);
            builder.value(WAREHOUSE_TEXT)
                    .widthChar(27)
                    .alignText(PrintElement.ALIGN_LEFT)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC);
            row.add(builder.build());

            // If the warehouse id is null or not found, only the label is printed.
            if (warehouse != null) {
                builder = new TextField.Builder(row);
                List<String> textRows = new ArrayList<String>();

                textToRows(textRows, warehouse.getName(), 32, 0);

                for (int idx = 0; idx < textRows.size(); idx++) {
                    if (idx > 0)
                        row = printSection.createRow(); //tworzymy nowy wiersz

                    builder.value(textRows.get(idx)).
                            widthChar(PrintBase.PAGE_WIDTH).
                            xPosChar(27).
                            alignText(PrintElement.ALIGN_LEFT);
                    row.add(builder.build());
                }
            }
        }
    }

    private void createIssueDate(PrintSection printSection)
            throws Exception {
        PrintRow row = printSection.createRow();
        row.setFontDensity(PrintElement.CPI17);
        row.addFontOption(PrintElement.BOLD);
        // Issue date right-aligned, bold, at CPI17, followed by one empty row before the title.
        final String data = ISSUE_DATE_TEXT + " " +
                Conversion.DateToStr(mDocument.getIssueDate());
        TextField.Builder builder = new TextField.Builder(row);
        builder.value(data).widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_RIGHT);
        row.add(builder.build());
        printSection.createEmptyRow();
    }

    private void createPrintHeader()
            throws Exception {
        PrintSection section =new PrintSection(this, PrintSection.PRINT_HEADER);
        // Caption rows are kept together and printed at CPI20 so the wide table fits the page.
        section.setKeepTogether(true);
        section.setFontDensity(PrintElement.CPI20);
        addSection(section);
        createDetailsHeader(section);
    }

    private void createDetailsHeader(final PrintSection printSection)
            throws Exception {

        PrintRow row = printSection.createRow();
        HorizontalLine.Builder builder =new HorizontalLine.Builder(row);
        builder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(builder.build());

        // The caption stays "Indeks" when the mode is neither catalogue nor trade. In that case
        // the body prints an empty index cell.
        String indexText = DETAIL_INDEKS_TEXT;
        switch (mPrintOptions.getIndexPrintMode()){
            case KPrintCatalogueIndex:
                indexText = CATALOG_INDEX_TEXT;
                break;
            case KPrintTradeIndex:
                indexText = TRADE_INDEX_TEXT;
                break;
        }


        // The loop below reads entries 0 and 1 of each caption array, so every caption is split
        // with a limit of 2. For example, "Cena\nnetto" gives "Cena" and "netto".
        String[] lpNameLines = splitRows(DETAIL_LP_TEXT, "\n",  2);
        String[] indeksNameLines = splitRows(indexText, "\n",  2);
        String[] productNameLines = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n",  2);
        String[] pkwiuNameLines = splitRows(DETAIL_PKWIU_TEXT, "\n",  2);
        String[] quantityNameLines = splitRows(DETAIL_QUANTITY_TEXT, "\n",  2);
        String[] measureUnitNameLines = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n",  2);
        String[] vatNameLines = splitRows(DETAIL_VAT_TEXT, "\n",  2);
        String[] netPriceNameLines = splitRows(DETAIL_NET_PRICE_TEXT, "\n",  2);
        String[] worthNetNameLines = splitRows(DETAIL_WORTH_NET_TEXT, "\n",  2);

        String[] grossPriceNameLines = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n",  2);
        String[] worthGrossNameLines = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n",  2);

        PrintRow row1 = printSection.createRow();

        // addTableColum(PrintRow printRow, String value, int wCells, int alignment)
        addTableColum(row1, lpNameLines[0], 3, PrintElement.ALIGN_LEFT);
        addTableColum(row1, indeksNameLines[0], 17, PrintElement.ALIGN_CENTER, "|");
        addTableColum(row1, productNameLines[0], 57, PrintElement.ALIGN_CENTER, "|");


        // Two caption rows for the second table row. The widths 14, 8 and 7, and with prices 2, 9,
        // 11, 10 and 11, match the second row built in printOneDetail.
        for (int idx = 0; idx < 2; idx++) {
            PrintRow row2 = printSection.createRow();
            // int wCells, int alignment, String brdRight
            addTableColum(row2, pkwiuNameLines[idx], 14, PrintElement.ALIGN_CENTER);
            addTableColum(row2, quantityNameLines[idx], 8, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row2, measureUnitNameLines[idx], 7, PrintElement.ALIGN_CENTER, "|");
            // Price captions depend on the same isPrintPrice flag as the body and summary columns,
            // so all three stay consistent.
            if (mPrintOptions.isPrintPrice()) {
                addTableColum(row2, vatNameLines[idx], 2, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row2, netPriceNameLines[idx], 9, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row2, worthNetNameLines[idx], 11, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row2, grossPriceNameLines[idx], 10, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row2, worthGrossNameLines[idx], 11, PrintElement.ALIGN_CENTER, "|");
            }
        }

        row = printSection.createRow();
        builder =new HorizontalLine.Builder(row);
        builder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(builder.build());
    }

    private void createPrintBody()
            throws Exception {
        PrintSection section =new PrintSection(this, PrintSection.PRINT_BODY);
        // The body is flagged so the print header is printed on new pages, and it uses the dense
        // CPI20 font like the caption header.
        section.setPrintHeaderOnNewPage(true);
        section.setFontDensity(PrintElement.CPI20);

        addSection(section);
        createDetailPositions(section);
    }

    private void createDetailPositions (PrintSection printSection)
            throws Exception {
        // Each detail's product comes through its product-warehouse link, and the details print in
        // list order.
        for(DocumentDetail documentDetail : mDocument.getDocumentDetailsList()){
            final Product product = documentDetail.getProductWarehouse().getProduct();
            printOneDetail(printSection, documentDetail, product);
        }

    }

    private void printOneDetail(PrintSection printSection, DocumentDetail documentDetail, Product product)
            throws Exception {
        String productName = product.getName();
        // Name 2 is appended after a space only when the option is on and the value is non-empty.
        if (mPrintOptions.isPrintProductName2() == true && product.getName2() != null && product.getName2().length() > 0)
            productName = productName + " " + product.getName2();

        // Name lines and, later, remark lines are collected in this one list, so remarks continue
        // in the name column under the product.
        List textRows = new ArrayList<String>();
        textToRows(textRows, productName, 57, 0);

        String indexText = "";
        switch (mPrintOptions.getIndexPrintMode()){
            case KPrintCatalogueIndex:
                indexText = product.getCatalogIndex();
                // Index cut to the 17-character column width. For any other index mode the cell
                // stays empty.
                indexText = substring(indexText, 0, 17);
                break;
            case KPrintTradeIndex:
                indexText = product.getTradeIndex();
                indexText = substring(indexText, 0, 17);
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks() == true && documentDetail.getRemarks() != null && documentDetail.getRemarks().length() > 0)
        {
            // CRLF and LF are both replaced with spaces before wrapping at 57, so the remarks form
            // one paragraph.
            String remarks = documentDetail.getRemarks().replace("\r\n", " ");
            remarks = remarks.replace("\n", " ");
            textToRows(textRows, remarks, 57, 0);
        }

        // Converts the stored quantity into the line's unit by dividing by the conversion rate;
        // for example, 12 with rate 6 gives 2. DECIMAL128 keeps the division from failing on
        // non-terminating results. The result is then rounded to poPrzecinku places.
        String quantity = DocumentMath.roundToText(documentDetail.getQuantity()
                .divide(documentDetail.getConversionRate(), MathContext.DECIMAL128), poPrzecinku);
        quantity = Conversion.trimTrailingZeros(quantity); //usuwamy kończace zera ułamka
        // The total is built from the rounded, printed strings. It therefore equals the sum of the
        // numbers shown on the lines rather than the unrounded quantities.
        mTotalQuantity= mTotalQuantity.add(new BigDecimal(quantity, MathContext.DECIMAL64));

        MeasureUnit measureUnit = MeasureUnit.find(documentDetail.getUnitId());

        PrintRow row1 = printSection.createRow();
        // First row of the item: ordinal right-aligned in 3 cells, the index in 17, and the first
        // name line in 57.
        addTableColum(row1, String.valueOf(mLp) , 3, PrintElement.ALIGN_RIGHT);
        addTableColum(row1, indexText, 17, PrintElement.ALIGN_LEFT, " ");
        addTableColum(row1, textRows.get(0).toString(), 57, PrintElement.ALIGN_LEFT, " ");

        if (textRows.size() > 1) {
            // Each further name or remark line gets its own row with a blank ordinal cell.
            for (int r = 1; r < textRows.size(); r++) {
                row1 = printSection.createRow();
                addTableColum(row1, "", 3, PrintElement.ALIGN_RIGHT);
                addTableColum(row1, textRows.get(r).toString(), 57, PrintElement.ALIGN_LEFT, " ");
            }
        }
        row1 = printSection.createRow();
        // Second row of the item: product symbol, quantity and unit name. With prices it adds the
        // tax code and the net and gross price and worth after all discounts, in currency format
        // "C".
        addTableColum(row1, product.getSWWKU(), 14, PrintElement.ALIGN_LEFT);
        addTableColum(row1, quantity, 8, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row1, measureUnit.getName(), 7, PrintElement.ALIGN_LEFT, " ");
        if (mPrintOptions.isPrintPrice()){
            addTableColum(row1, documentDetail.getTaxCode(), 2, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row1,ValueFormatter.getStringValue(documentDetail.getNetPriceAllDiscounts(), "C"), 9, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row1, ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C") , 11, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row1, ValueFormatter.getStringValue(documentDetail.getGrossPriceAllDiscounts(), "C") , 10, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row1, ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, " ");
        }
        // Incremented only after both rows are added, so the first item prints 1.
        mLp++;
    }

    private void createPrintSummary()
            throws Exception {
        PrintSection section =new PrintSection(this, PrintSection.PRINT_SUMMARY);
        // The totals and signature block is kept together on one page.
        section.setKeepTogether(true);
        addSection(section);
        createSummary(section);
    }


    /**
     * Separate summary section with the company footer at CPI20. The two calls add four empty
     * lines at the end.
     */
    private void createPrintSummary1() throws Exception{
        PrintSection section =new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createCompanyPrintFooter(section, PrintElement.CPI20, false);
        addTwoEmptyLineToEnd(section);
        addTwoEmptyLineToEnd(section);
    }

    private void createSummary(PrintSection printSection) throws Exception{
        PrintRow row = printSection.createRow();
        HorizontalLine.Builder builder =new HorizontalLine.Builder(row);
        builder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(builder.build());

        String quantity = "";
        // The total quantity gets the same rounding and trailing-zero trimming as the line
        // quantities.
        quantity = DocumentMath.roundToText(mTotalQuantity, poPrzecinku);
        quantity = Conversion.trimTrailingZeros(quantity); //usuwamy kończace zera ułamka


        PrintRow sumRow = printSection.createRow();
        sumRow.setFontOptions(PrintElement.BOLD);
        // With prices, the quantity sits in 17 cells, followed by the document's net worth and
        // gross worth. Without prices, only the quantity is printed in 23 cells.
        if (mPrintOptions.isPrintPrice()) {
            addTableColum(sumRow, quantity, 17, PrintElement.ALIGN_RIGHT);
            addTableColum(sumRow, "", 11, PrintElement.ALIGN_RIGHT);
            addTableColum(sumRow, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 14, PrintElement.ALIGN_RIGHT);
            addTableColum(sumRow, "", 3, PrintElement.ALIGN_RIGHT);
            addTableColum(sumRow, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 14, PrintElement.ALIGN_RIGHT);
        }
        else
        {
            addTableColum(sumRow, quantity, 23, PrintElement.ALIGN_RIGHT);
        }
        PrintRow Row = printSection.createRow();
        // Reuses the dash line builder from the top of the summary, so the totals row sits between
        // two identical separators.
        Row.add(builder.build());

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        // Two signature pairs, each a dotted line with an italic caption under it in 30- and
        // 29-character cells: issued and approved first, then handed over and received.
        Row = printSection.createRow();
        addTableColum(Row, ".........................", 30, PrintElement.ALIGN_CENTER);
        addTableColum(Row, ".........................", 29, PrintElement.ALIGN_CENTER);

        Row = printSection.createRow();
        Row.setFontOptions(PrintElement.ITALIC);
        addTableColum(Row, WYSTAWIL_TEXT, 30, PrintElement.ALIGN_CENTER);
        addTableColum(Row, ZATW_TEXT, 29, PrintElement.ALIGN_CENTER);

        printSection.createEmptyRow();
        printSection.createEmptyRow();

        Row = printSection.createRow();
        addTableColum(Row, ".........................", 30, PrintElement.ALIGN_CENTER);
        addTableColum(Row, ".........................", 29, PrintElement.ALIGN_CENTER);

        Row = printSection.createRow();
        Row.setFontOptions(PrintElement.ITALIC);
        addTableColum(Row, WYDAL_TEXT, 30, PrintElement.ALIGN_CENTER);
        addTableColum(Row, ODEBRAL_TEXT, 29, PrintElement.ALIGN_CENTER);
    }


//</editor-fold>
}
