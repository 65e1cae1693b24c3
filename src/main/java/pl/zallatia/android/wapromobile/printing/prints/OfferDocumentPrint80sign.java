/*
 * Turns one order-context document into a printable offer using the print builder from PrintBase.
 * create loads the document into mDocument, sets 20 CPI, then adds sections in a fixed order: page
 * header (company, date, offer number, customer block), column header, one group of rows per
 * detail line, totals, remarks, signatures, and the company footer with trailing blank lines.
 * Every section builder reads mDocument and mPrintOptions, so init must run first. Column widths
 * in the header, detail rows and totals must stay in step; the options decide whether the index,
 * price and discount columns exist.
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
 * Subclass of PrintBase whose create builds the whole offer; the fixed widths below are character
 * counts passed to widthChar or addTableColum.
 */
public class OfferDocumentPrint80sign extends PrintBase {
    //----------------DOCUMENT-TEXT-------------------
    private static final String OFERTA_TEXT = "Oferta nr: ";

    //----------------DIALOG-TEXT---------------------
    private static final String FOR_TEXT = "Dla:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String NIP_TEXT = "NIP:";
    private static final String ISSUE_DATE_TEXT = "Dnia:";
    private static final String PESEL_TEXT = "PESEL:";

    //----------------TABLE-TEXT----------------------
    private static final String EMPTY_STRING = "";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu";
    private static final String DETAIL_DISCOUNT_TEXT = "Rabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";

    /**
     * Assigned only in init; every create* method dereferences it, so calling them before init
     * throws NullPointerException.
     */
    private DocumentOrderBL mDocument;
    private static final String SUM_WORTH_TEXT = "RAZEM:";

    private static final String SIGNATURE_TITLE_STRING = "Ofertę sporządził:";

    /**
     * The same options object handed to the base class, kept under its concrete type so the
     * offer-specific switches (index mode, prices, discounts, remarks, trailing blank lines) can
     * be read.
     */
    private PrintOptionsOfferDoc mPrintOptions;

    public OfferDocumentPrint80sign(PrintOptionsBase printOptionBase) {
        super(printOptionBase);
        // Throws ClassCastException when given options that are not PrintOptionsOfferDoc.
        mPrintOptions = (PrintOptionsOfferDoc)printOptionBase;
    }

    @Override
    public void create(Integer documentId) throws Exception {
        // Sections are added in the order these calls run, so reordering them reorders the
        // printout; init must stay first because the others read mDocument.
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

    private void init(Integer documentId) throws Exception {
        this.mDocumentId = documentId;
        // Looks the id up in the order-document context and casts the result, so a document of
        // another concrete type fails here with ClassCastException.
        mDocument = (DocumentOrderBL)Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        // Metadata is the document number plus the customer name, so the customer must be present
        // as well.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
    }

    private void createPageHeader() throws Exception
    {
        PrintSection pageHeaderSection = new PrintSection(this, PrintSection.PAGE_HEADER);
        // Date, number and customer block are marked to stay together rather than split across a
        // page break.
        pageHeaderSection.setKeepTogether(true);
        addSection(pageHeaderSection);

        createCompanyPageHeader(pageHeaderSection, PrintElement.CPI20, false);
        createIssueDate(pageHeaderSection);
        createOrderNumber(pageHeaderSection);
        createOrdererSupplier(pageHeaderSection);
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection printHeaderSection = new PrintSection(this, PrintSection.PRINT_HEADER);
        printHeaderSection.setKeepTogether(true);
        addSection(printHeaderSection);

        createDetailsTableHeader(printHeaderSection);
    }

    private void createPrintBody() throws Exception
    {
        PrintSection printBodySection = new PrintSection(this, PrintSection.PRINT_BODY);
        // The body holds the detail rows; this flag ties it to the column-header section built
        // just before, so a table that runs onto another page can show its header there too.
        printBodySection.setPrintHeaderOnNewPage(true);
        addSection(printBodySection);

        createDetailsTableRows(printBodySection);
    }

    private void createPrintFooter() throws Exception
    {
        PrintSection footerSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        footerSection.setKeepTogether(true);
        addSection(footerSection);

        createDetailsTableSummary(footerSection);
    }

    private void createPrintFooter1() throws Exception
    {
        // Remarks, signatures and the company footer each get their own summary section; only the
        // totals section above is marked keep-together.
        PrintSection footerSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(footerSection);

        createDocumentRemarks(footerSection);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection footerSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(footerSection);

        createSignatures(footerSection);
    }

    private void createPrintFooter3() throws Exception
    {
        PrintSection footerSection  = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(footerSection);

        createCompanyPrintFooter(footerSection, PrintElement.CPI20, false);
        // Appends the configured number of blank lines after the company footer; a count of zero
        // or less adds none.
        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
        {
            addEmptyLineToEnd(footerSection);
        }
    }

    private void createIssueDate(PrintSection pageHeaderSection) throws Exception
    {
        PrintRow row = pageHeaderSection.createRow();
        row.setFontDensity(PrintElement.CPI20);
        row.addFontOption(PrintElement.BOLD);
        // Label and formatted issue date share one string, right-aligned across the full page
        // width.
        String textString = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());

        PrintElement textField = new TextField.Builder(row)
                .value(textString)
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_RIGHT)
                .build();
        row.add(textField);

        // Empty row separates the date from the offer number.
        pageHeaderSection.createEmptyRow();
    }

    private void createOrderNumber(PrintSection pageHeaderSection) throws Exception
    {
        PrintRow row = pageHeaderSection.createRow();
        String orderNumber = OFERTA_TEXT + mDocument.getNumber();

        // Offer number is centred, bold and double width on its own row.
        PrintElement textField = new TextField.Builder(row)
                .value(orderNumber)
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE)
                .build();

        row.add(textField);
        pageHeaderSection.createEmptyRow();
    }

    private void createOrdererSupplier(PrintSection pageHeaderSection) throws Exception
    {
        Customer customer = mDocument.getCustomer();
        PrintElement textField;

        // KONTRAHEBT
		// ---------------------------------------------------------
        {
            // Customer rows carry setPrintOnlyOnFirstPage, so the block appears on the first page
            // only even though it lives in the page-header section.
            PrintRow forCustomerRow = pageHeaderSection.createRow();
            forCustomerRow.setPrintOnlyOnFirstPage(true);

            textField = new TextField.Builder(forCustomerRow)
                    .value(FOR_TEXT)
                    .widthChar(13)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC)
                    .build();
            forCustomerRow.add(textField);

            // Replaces Windows line breaks with spaces and cuts the name to 67 characters, the
            // width of its field; label 13 plus value 67 gives 80 characters per row.
            String dialogName = customer.getFullName().replace("\r\n", " ");
            dialogName = substring(dialogName, 0, 67);
            textField = new TextField.Builder(forCustomerRow)
                    .value(dialogName)
                    .widthChar(67)
                    .build();

            forCustomerRow.add(textField);
        }
        // KONTRAHEBT ADRESS
		// ---------------------------------------------------------
        {
            PrintRow addressRow = pageHeaderSection.createRow();
            addressRow.setPrintOnlyOnFirstPage(true);

            textField = new TextField.Builder(addressRow)
                    .value(ADDRESS_TEXT)
                    .widthChar(13)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC)
                    .build();
            addressRow.add(textField);

            // Missing address parts become empty strings so concatenation never prints "null";
            // e.g. postal code "12-345", city "Town", no street, locum "5" gives "12-345 Town,
            // 5".
            String street = (customer.getStreet() == null) ? "" : customer.getStreet();
            String locumNumber = (customer.getLocumNumber() == null) ? "" : customer.getLocumNumber();
            String postalCode = (customer.getPostalCode() == null) ? "" : customer.getPostalCode();
            postalCode += " ";
            String city = (customer.getCity() != null) ? customer.getCity() : "";

            String dialogAddress = postalCode + city + ", " + street + " " + locumNumber;
            // Unlike the name, the address is not cut to 67 characters before going into its
            // 67-wide field.
            textField = new TextField.Builder(addressRow)
                    .value(dialogAddress)
                    .widthChar(67)
                    .build();
            addressRow.add(textField);
        }
        // KONTRAHEBT NIP/PESEL
		// ---------------------------------------------------------
        {
            PrintRow nipRow = pageHeaderSection.createRow();
            nipRow.setPrintOnlyOnFirstPage(true);
            String delaerNip;
            String nipTextString;

            // A tax-payer flag of 1 prints the NIP under a NIP label; any other value prints the
            // PESEL under a PESEL label.
            if (customer.getTaxPayer() == 1)
            {
                delaerNip = customer.getNip();
                nipTextString = NIP_TEXT;
            }
            else
            {
                delaerNip = customer.getPesel();
                nipTextString = PESEL_TEXT;
            }

            textField = new TextField.Builder(nipRow)
                    .value(nipTextString)
                    .widthChar(13)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC)
                    .build();
            nipRow.add(textField);

            textField = new TextField.Builder(nipRow)
                    .value(delaerNip)
                    .widthChar(25)
                    .build();

            nipRow.add(textField);
        }

        pageHeaderSection.createEmptyRow(true);
    }

    private void createDetailsTableHeader(PrintSection printHeaderSection) throws Exception {

        // Dashed line spanning the page opens the table header.
        PrintRow horizontalLineRow = printHeaderSection.createRow();

        PrintElement horizontalLineField = new HorizontalLine.Builder(horizontalLineRow)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH)
                .build();

        horizontalLineRow.add(horizontalLineField);


        //----------------Columns header-------------------
        int CountRows = 2;
        String sCatalogueIndex = "";
        boolean noIndex = true;

        // Only the catalogue or trade index mode adds an index column; any other mode leaves the
        // column out and widens the product name.
        switch (mPrintOptions.getIndexPrintMode()){
            case KPrintCatalogueIndex:
                sCatalogueIndex = (CATALOG_INDEX_TEXT);
                noIndex = false;
                break;
            case KPrintTradeIndex:
                sCatalogueIndex = (TRADE_INDEX_TEXT);
                noIndex = false;
                break;
            default:
                sCatalogueIndex = EMPTY_STRING;
                noIndex = true;
                break;
        }
        //----------------Columns with header--------------
        String[] RowIndex = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 2);
        String[] CatalogueIndex = splitRows(sCatalogueIndex, "\n", 2);
        String[] ProductName = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] Quantity = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] MeasureUnit = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] NetPrice = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] Discount = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 2);
        String[] NetPriceDiscount = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 2);
        String[] WorthNet = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] WorthGross = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        //----------------Columns value--------------------
        PrintRow tableHeaderRows = printHeaderSection.createRow();
        // First header line mirrors the first row of each detail: Lp 3 wide, optional index 17
        // wide, name 58 or 76 wide; 76 − 58 = 18, one more than the index width, since the index
        // brings its own separator.
        addTableColum(tableHeaderRows, RowIndex[0], 3, PrintElement.ALIGN_LEFT);
        if (noIndex == false) {
            addTableColum(tableHeaderRows, CatalogueIndex[0], 17, PrintElement.ALIGN_CENTER, "|");
        }
        addTableColum(tableHeaderRows, ProductName[0], (noIndex == true) ? 76 : 58, PrintElement.ALIGN_CENTER, "|");

        // Second and third header lines mirror the quantity row of each detail: quantity 10, unit
        // 7, then when prices print net price 10, optional discount 6, discounted price 10, net
        // worth 12, gross worth 12.
        for (int i = 0; i < CountRows; i++) {

            PrintRow tableRow = printHeaderSection.createRow();

            addTableColum(tableRow, Quantity[i], 10, PrintElement.ALIGN_CENTER);
            addTableColum(tableRow, MeasureUnit[i], 7, PrintElement.ALIGN_CENTER, "|");

            if (mPrintOptions.isPrintPrices()) {

                addTableColum(tableRow, NetPrice[i], 10, PrintElement.ALIGN_CENTER, "|");

                // Discount (field or not)
                if (mPrintOptions.isPrintDiscount()) {
                    addTableColum(tableRow, Discount[i], 6, PrintElement.ALIGN_CENTER, "|");
                }

                addTableColum(tableRow, NetPriceDiscount[i], 10, PrintElement.ALIGN_CENTER, "|");
                addTableColum(tableRow, WorthNet[i], 12, PrintElement.ALIGN_CENTER, "|");
                addTableColum(tableRow, WorthGross[i], 12, PrintElement.ALIGN_CENTER, "|");
            }
        }


        // Dashed line closes the header; it belongs to the header section, so it travels with the
        // header.
        PrintRow underlineRow = printHeaderSection.createRow();

        PrintElement underlineField = new HorizontalLine.Builder(underlineRow)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH)
                .build();

        underlineRow.add(underlineField);

    }

    private void createDetailsTableRows(PrintSection body) throws Exception
    {
        // One group of rows per detail in list order; an empty list leaves only the closing line
        // below.
        for(DocumentDetail documentDetail :  mDocument.getDocumentDetailsList())
        {
            createDetailRow(body,documentDetail);
        }

        // Dashed line between the last detail and the totals.
        PrintRow horizontalLineRow = body.createRow();

        PrintElement horizontalLineField = new HorizontalLine.Builder(horizontalLineRow)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH)
                .build();

        horizontalLineRow.add(horizontalLineField);


    }

    private void createDetailRow(PrintSection section, DocumentDetail documentDetail) throws Exception
    {
        // Number of quantity decimal places, read from the cached parameters once per detail row.
        Integer numberOfDecimalPoint = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);


        String catalog_Index = "";

        Product product = documentDetail.getProductWarehouse().getProduct();

        //----------------Columns with value--------------
        PrintRow mainRow = section.createRow();
        // Position number right-aligned in the 3-wide Lp column, with an empty separator.
        addTableColum(mainRow, documentDetail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, "");

        boolean noIndex = true;
        switch (mPrintOptions.getIndexPrintMode()){
            case KPrintCatalogueIndex:
                // Index text is cut to 17 characters to fit its column.
                catalog_Index = substring(product.getCatalogIndex(), 0, 17);
                noIndex = false;
                break;
            case KPrintTradeIndex:
                catalog_Index = substring(product.getTradeIndex(), 0, 17);
                noIndex = false;
                break;
            default:
                catalog_Index = EMPTY_STRING;
                noIndex = true;
                break;
        }


        if (noIndex == false){
            addTableColum(mainRow, catalog_Index, 17, PrintElement.ALIGN_LEFT, " ");
        }

        String productName = product.getName();
        // The second name is appended with a space only when the option is on and the product has
        // one.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
            productName += " " + product.getName2();
        }

        // Same name width as the header: 58 when an index column is shown, 76 otherwise.
        int productNameLength = (noIndex == true) ? 76 : 58;

        List<String> productNameLines = new ArrayList<String>();
        // Wraps the name into lines of the column width; detail remarks, with line breaks turned
        // into spaces, are wrapped into further lines of the same list after the name.
        textToRows(productNameLines, productName, productNameLength, 0);

        if (mPrintOptions.isPrintDetailRemarks()){
            String detailRemarks = documentDetail.getRemarks();
            if (detailRemarks != null) {
                textToRows(productNameLines, detailRemarks.replace("\r\n", " ").replace("\n", " "), productNameLength, 0);
            }
        }

        // get(0) needs textToRows to have produced at least one line; that first line shares the
        // row with Lp and the index.
        addTableColum(mainRow, productNameLines.get(0), productNameLength, PrintElement.ALIGN_LEFT, " ");

        // Continuation lines get a blank 3-wide Lp cell and the text, but no index cell.
        if (productNameLines.size() > 1) {
            for (int i = 1; i < productNameLines.size(); i++) {
                PrintRow row = section.createRow();
                addTableColum(row, "", 3, PrintElement.ALIGN_RIGHT);
                addTableColum(row, productNameLines.get(i), productNameLength, PrintElement.ALIGN_LEFT, " ");
            }
        }

        PrintRow row = section.createRow();
        // Quantity is divided by the conversion rate at 34-digit precision, rounded to the
        // configured places, then trailing zeros are trimmed; e.g. quantity 10 at rate 4 is 2.5,
        // rounded to "2.500" with 3 places before trimming. A zero rate throws
        // ArithmeticException.
        addTableColum(row, Conversion.trimTrailingZeros(DocumentMath.roundToText(documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128), numberOfDecimalPoint)), 10, PrintElement.ALIGN_RIGHT);
        // Unit name is looked up by the detail's unit id and shares the row with the quantity.
        addTableColum(row, MeasureUnit.find(documentDetail.getUnitId().intValue()).getName(), 7, PrintElement.ALIGN_LEFT, " ");

        if(mPrintOptions.isPrintPrices())
        {
            // Amounts go through ValueFormatter with format "C"; their columns and widths repeat
            // the header's, including the optional discount column.
            addTableColum(row, ValueFormatter.getStringValue(documentDetail.getNetPrice(), "C"), 10, PrintElement.ALIGN_RIGHT, " ");

            if(mPrintOptions.isPrintDiscount()){
                BigDecimal valueDiscountTotal = documentDetail.getDiscountTotal();
                // A missing discount total prints as zero instead of failing in the formatter.
                addTableColum(row, ValueFormatter.getStringValue((valueDiscountTotal == null) ? BigDecimal.ZERO : valueDiscountTotal, "C"), 6, PrintElement.ALIGN_RIGHT, " ");
            }

            // Unit price, net worth and gross worth after every discount.
            addTableColum(row, ValueFormatter.getStringValue(documentDetail.getNetPriceAllDiscounts(), "C"), 10, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        }




    }

    private void createDetailsTableSummary(PrintSection footer) throws Exception
    {
        // SUMMARY
		// ---------------------------------------------------------
        if (mPrintOptions.isPrintPrices())
        {
            PrintRow row = footer.createRow();
            row.addFontOption(PrintElement.BOLD);

            // 47 characters, when discount column is needed
            // 40 characters, when discount column is not needed
            addTableColum(row, SUM_WORTH_TEXT, (mPrintOptions.isPrintDiscount()) ? 47 : 40, PrintElement.ALIGN_RIGHT, "");
            // Document-level net and gross worth, formatted like the detail amounts.
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");

            // Dashed line under the totals.
            final PrintRow horizontalLineRow = footer.createRow();

            PrintElement horizontalLineField = new HorizontalLine.Builder(horizontalLineRow)
                    .value("-")
                    .widthChar(PrintBase.PAGE_WIDTH)
                    .build();

            horizontalLineRow.add(horizontalLineField);

        }
    }

    private void createDocumentRemarks(PrintSection footer) throws Exception {
        // Remarks are printed only when the option is on and the document has some.
        if(mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null) {
            // Carriage returns are dropped and the text is split on line feeds, one printed row
            // per line; blank lines inside stay as empty rows, while trailing empty lines are
            // discarded by split.
            String[] rowsList = mDocument.getRemarks().replace("\r", "").split("\n");

            for (String text : rowsList) {
                PrintRow tableRow = footer.createRow();
                PrintElement textField = new TextField.Builder(tableRow)
                        .value(text)
                        .build();
                tableRow.add(textField);
            }
        }
    }

    private void createSignatures(PrintSection footer) throws Exception
    {
        // Title cell 35 wide plus label cell 45 wide gives 80 characters, pushing the label to the
        // right part of the row.
        int titleWidth = 35;
        int labelWidth = 45;
        int elementType = PrintElement.TYPE_CELL;
        PrintRow row = footer.createRow();

        // Two-column table with relative widths 66 and 34, kept together so the signature block is
        // not split across pages.
        PrintElement signatureTable = new PrintTable.Builder(row)
                .columnsCount(2)
                .columsWidths(new float[] { 66, 34 })
                .keepTogether(true)
                .build();
        row.add(signatureTable);

        // Print two empty rows for signature fields
        ((PrintTable)signatureTable).createRow(footer);
        ((PrintTable)signatureTable).createRow(footer);

        PrintRow signatureTitle = ((PrintTable)signatureTable).createRow(footer);
        addTableColum(signatureTitle, EMPTY_STRING, titleWidth, PrintElement.ALIGN_LEFT, null, elementType);
        // The trailing titleWidth is passed along with the label cell after the empty 35-wide
        // cell; the label is centred in its 45 characters.
        addTableColum(signatureTitle, SIGNATURE_TITLE_STRING, labelWidth, PrintElement.ALIGN_CENTER, null, elementType, titleWidth);

        PrintRow userName = ((PrintTable)signatureTable).createRow(footer);
        addTableColum(userName, EMPTY_STRING, titleWidth, PrintElement.ALIGN_LEFT, null, elementType);
        // The signer shown is the current application user's name text, not a field of the
        // document.
        addTableColum(userName, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), labelWidth, PrintElement.ALIGN_CENTER, null, elementType, titleWidth);
    }

    /**
     * Adds nothing; create still calls it last, so page-footer content would be built here.
     */
    private void createPageFooter() throws Exception
    {

    }

}
