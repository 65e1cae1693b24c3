/*
 * Builds a printable warehouse issue document for one document id, laid out in rows of
 * character-width columns. create loads the Document, then adds sections to the PrintBase in a
 * fixed order: page header, column header, body, a kept-together summary, and a final footer
 * section. The header shows the issue date, the title and, depending on document type and options,
 * customer, source document number, remarks and warehouse rows. The body prints one block per
 * detail, advancing the shared counters mLp and mTotalQuantity. createSummary later prints that
 * total, so the body must be built before the summary.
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
 * Column widths are counted in characters. The body and summary rows reuse the header's widths so
 * their values line up under the right headings; for example, 3, 17 and 58 sum to 78, leaving room
 * for two separators in an 80-character row.
 */
public class WarehouseDocumentPrint80sign extends PrintBase {

    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String ODBIORCA_TEXT = "Odbiorca:";
    private static final String REMARKS_TEXT = "Uwagi:";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";
    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";
    private static final String DETAIL_LP_TEXT = "Lp.";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_PKWIU_TEXT = "Symbol\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_VAT_TEXT = "St\n%";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String WYSTAWIL_TEXT = "Wystawił";
    private static final String ZATW_TEXT = "Zatwierdził";
    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
    private static final String DOC_NUMBER_TEXT = "Dokument wydania";
    private static final String DOC_NUMBER_NUMBER_TEXT = "nr";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";

    /**
     * Ordinal printed in the first column of each detail. It starts at 1 and is incremented once
     * per detail in printOneDetail; init does not reset it.
     */
    private int mLp = 1;

    private Document mDocument;
    /**
     * Running total of the quantities as printed, rounded and trimmed, rather than of the raw
     * values. The constructor sets it to zero before any detail is added.
     */
    private BigDecimal mTotalQuantity = null;
    private PrintOptionsWarehouseDoc mPrintOptions;
    /**
     * Number of decimal places for quantities, read once in the constructor. If the parameter
     * lookup throws, the exception is handled and the field keeps the int default of 0.
     */
    private int poPrzecinku;

    public WarehouseDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);
        // The options must be a PrintOptionsWarehouseDoc; any other PrintOptionsBase subtype makes
        // this cast throw ClassCastException.
        mPrintOptions = (PrintOptionsWarehouseDoc) printOptions;
        mTotalQuantity = new BigDecimal(0);

        try {
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void create(Integer documentId) throws Exception {
        init(documentId);

        Validate.notNull(mDocument);

        // Whole-print density; the widths used below are sized for a page at this density.
        this.setFontDensity(PrintElement.CPI20);

        // Sections are added in print order. createPrintBody must run before createPrintSummary,
        // because createSummary reads the quantity total that the body builds.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintSummary();
        createPrintSummary1();
    }

    private void init(Integer documentId) throws Exception {
        this.mDocumentId = documentId;
        mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);

        // With no customer the metadata still gets an empty name rather than null.
        String customerName = "";
        if (mDocument.getCustomer() != null)
            customerName = mDocument.getCustomer().getName();

        setMetaData(mDocument.getNumber(), customerName);
    }

    //region Print page header
    private void createPageHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);

        addSection(section);

        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createIssueDate(section);
        createTitle(section);
    }

    /**
     * Builds the centred, double-wide title and number rows, then the optional labelled rows. Each
     * labelled row pairs a 13-character bold italic label with a value field starting at character
     * 13.
     */
    private void createTitle(PrintSection section) throws Exception {
        PrintRow row = section.createRow();

        TextField.Builder field = new TextField.Builder(row);
        field.value(DOC_NUMBER_TEXT).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(field.build());

        row = section.createRow();
        field = new TextField.Builder(row);
        field.value(DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber())
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(field.build());

        section.createEmptyRow();

        row = section.createRow();
        // The customer rows are flagged to print only on the first page.
        row.setPrintOnlyOnFirstPage(true);

        Customer customer = Customer.find(mDocument.getCustomerId());

        DocumentType documentType = DocumentType.getType(mDocument.getType());
        // Customer rows are skipped only for an Mw document with no customer. For every other type
        // they print even without a customer, with empty values after the labels.
        boolean dontPrintCustomerFields = customer == null && documentType.equals(DocumentType.Mw);

        if (!dontPrintCustomerFields) {
            String customerFullName = "";
            if (customer != null)
                customerFullName = customer.getFullName().replace("\r\n", " ");

            TextField.Builder fieldLabel = new TextField.Builder(row);
            fieldLabel.value(ODBIORCA_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT)
                    .addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            row.add(fieldLabel.build());

            TextField.Builder fieldData = new TextField.Builder(row);
            fieldData.value(customerFullName).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT);
            row.add(fieldData.build());

            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);

            String customerAddress = "";
            // Address is assembled as postal code, city, a comma, street and locum number; it
            // stays empty when there is no customer.
            if (customer != null)
                customerAddress = customer.getPostalCode() + " "
                        + customer.getCity() + ", "
                        + customer.getStreet() + " "
                        + customer.getLocumNumber();

            fieldLabel = new TextField.Builder(row);
            fieldLabel.value(ADDRESS_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            row.add(fieldLabel.build());

            fieldData = new TextField.Builder(row);
            fieldData.value(customerAddress).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT);
            row.add(fieldData.build());
        }

        // Printed only when the source number is non-empty; unlike the customer rows, this row is
        // not limited to the first page.
        if (mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0) {
            row = section.createRow();

            TextField.Builder fieldLabel = new TextField.Builder(row);
            fieldLabel.value(INVOICE_NUM_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            row.add(fieldLabel.build());

            TextField.Builder fieldData = new TextField.Builder(row);
            fieldData.value(mDocument.getSourceDocNumber()).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT);
            row.add(fieldData.build());
        }

        // Needs both the remarks option and non-empty document remarks.
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {
            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            row.setFontDensity(PrintElement.CPI20);
            TextField.Builder fieldLabel = new TextField.Builder(row);
            fieldLabel.value(REMARKS_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            row.add(fieldLabel.build());

            TextField.Builder fieldData = new TextField.Builder(row);
            fieldData.value(mDocument.getRemarks()).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT);
            row.add(fieldData.build());
        }

        // Only Wz documents get the warehouse row. The label is printed even when the warehouse id
        // is null or the lookup finds nothing, but the name field is added only when a warehouse
        // is found.
        if (mDocument.getType() == DocumentType.Wz.getValue()) {
            Warehouse warehouse = null;
            if (mDocument.getWarehouseId() != null)
                warehouse = Warehouse.find(mDocument.getWarehouseId());

            row = section.createRow();
            row.setFontDensity(PrintElement.CPI20);
            TextField.Builder fieldLabel = new TextField.Builder(row);
            // WAREHOUSE_TEXT is 26 characters, so a width of 27 leaves one space before the name
            // placed at character 27.
            fieldLabel.value(WAREHOUSE_TEXT).widthChar(27).alignText(PrintElement.ALIGN_LEFT)
                    .addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            row.add(fieldLabel.build());

            if (warehouse != null) {
                TextField.Builder fieldData = new TextField.Builder(row);
                fieldData.value(warehouse.getName()).xPosChar(27).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT);
                row.add(fieldData.build());
            }
        }
    }

    private void createIssueDate(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        row.setFontDensity(PrintElement.CPI20);
        row.addFontOption(PrintElement.BOLD);
        // The date is right-aligned across the full page width, followed by one empty row before
        // the title.
        String assembledString = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());

        TextField.Builder fieldData = new TextField.Builder(row);
        fieldData.value(assembledString).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_RIGHT);
        row.add(fieldData.build());

        section.createEmptyRow();
    }

    //endregion

    //region Print header

    private void createPrintHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        // Kept together so the dashed lines and two-line labels of the column header are not split
        // across pages.
        section.setKeepTogether(true);
        addSection(section);

        createDetailsHeader(section);
    }

    private void createDetailsHeader(PrintSection section) throws Exception {

        PrintRow row = section.createRow();
        HorizontalLine.Builder dashLine = new HorizontalLine.Builder(row);
        dashLine.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(dashLine.build());

        String indexName;
        // The column label follows the index mode. The default case uses the generic label,
        // matching the empty index that printOneDetail prints in that mode.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                indexName = TRADE_INDEX_TEXT;
                break;
            case KPrintCatalogueIndex:
                indexName = CATALOG_INDEX_TEXT;
                break;
            default:
                indexName = DETAIL_INDEKS_TEXT;
                break;
        }

        // The loop below reads indexes 0 and 1 of the arrays from the second header row, so each
        // split must yield two entries even for one-line labels such as DETAIL_QUANTITY_TEXT. Only
        // index 0 is used for the number, index and name labels.
        String[] lpText = splitRows(DETAIL_LP_TEXT, "\n", 2);
        String[] indexText = splitRows(indexName, "\n", 2);
        String[] nameText = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 2);
        String[] pkwiuText = splitRows(DETAIL_PKWIU_TEXT, "\n", 2);
        String[] quantityText = splitRows(DETAIL_QUANTITY_TEXT, "\n", 2);
        String[] measureUnitText = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 2);
        String[] vatText = splitRows(DETAIL_VAT_TEXT, "\n", 2);
        String[] netPriceText = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 2);
        String[] worthNetText = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 2);
        String[] grossPriceText = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 2);
        String[] worthGrossText = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 2);

        row = section.createRow();
        // The first header row mirrors the first detail row: number 3, index 17 and name 58
        // characters.
        addTableColum(row, lpText[0], 3, PrintElement.ALIGN_LEFT);
        addTableColum(row, indexText[0], 17, PrintElement.ALIGN_CENTER, "|");
        addTableColum(row, nameText[0], 58, PrintElement.ALIGN_CENTER, "|");

        // Two passes print the upper and lower halves of the two-line labels, such as the split of
        // DETAIL_PKWIU_TEXT.
        for (int i = 0; i < 2; i++) {
            row = section.createRow();
            addTableColum(row, pkwiuText[i], 14, PrintElement.ALIGN_CENTER);
            addTableColum(row, quantityText[i], 8, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, measureUnitText[i], 7, PrintElement.ALIGN_CENTER, "|");

            // The same isPrintPrice check guards the detail and summary price columns, so headers
            // and values stay aligned in both modes.
            if (mPrintOptions.isPrintPrice()) {
                addTableColum(row, vatText[i], 2, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, netPriceText[i], 10, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, worthNetText[i], 11, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, grossPriceText[i], 10, PrintElement.ALIGN_CENTER, "|");
                addTableColum(row, worthGrossText[i], 11, PrintElement.ALIGN_CENTER, "|");
            }
        }

        row = section.createRow();
        dashLine = new HorizontalLine.Builder(row);
        dashLine.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(dashLine.build());
    }

    //endregion

    //region Print page body

    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        // The body section is flagged so the column header section is repeated on each new page.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetailPositions(section);
    }

    private void createDetailPositions(PrintSection section) throws Exception {
        // Each detail's product warehouse and product must be non-null, since both are
        // dereferenced without checks.
        for (DocumentDetail detail : mDocument.getDocumentDetailsList()) {
            Product product = detail.getProductWarehouse().getProduct();
            printOneDetail(section, detail, product);
        }
    }

    /**
     * Emits one block per detail: a row with the number, index and first name line, extra rows for
     * any further name and remark lines, then a row with PKWiU, quantity, unit and optional
     * prices. It also adds to mTotalQuantity and advances mLp.
     */
    private void printOneDetail(PrintSection section, DocumentDetail detail, Product product) throws Exception {

        String strIndex;
        String strNazwa;
        String strPKWIU;
        List<String> nazwa = new ArrayList<String>();

        strNazwa = product.getName();

        // The second product name is appended after a space only when the option is on and name2
        // is non-empty.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null && product.getName2().length() > 0)
            strNazwa += " " + product.getName2();

        // The name is wrapped at 58 characters, the width of the name column. Detail remarks are
        // wrapped into the same list, so they print as extra lines under the name.
        textToRows(nazwa, strNazwa, 58, 0);

        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintTradeIndex:
                // The index is cut to 17 characters to fit its column.
                strIndex = substring(product.getTradeIndex(), 0, 17);
                break;
            case KPrintCatalogueIndex:
                strIndex = substring(product.getCatalogIndex(), 0, 17);
                break;
            default:
                strIndex = "";
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks() && detail.getRemarks() != null && detail.getRemarks().length() > 0) {
            // Both CRLF and lone LF are flattened to spaces before wrapping the remark.
            textToRows(nazwa, detail.getRemarks().replace("\r\n", " ").replace("\n", " "), 58, 0);
        }

        strPKWIU = product.getSWWKU();

        // The stored quantity is divided by the detail's conversion rate; for example, a quantity
        // of 24 with a rate of 12 prints as 2. A zero rate makes BigDecimal.divide throw
        // ArithmeticException.
        BigDecimal ilosc = detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);
        String strIlosc = DocumentMath.roundToText(ilosc, poPrzecinku);
        strIlosc = Conversion.trimTrailingZeros(strIlosc);
        // The total is built by parsing the printed string back, so it equals the sum of the shown
        // values; for example, printed 1.5 and 2.25 give 3.75.
        mTotalQuantity = mTotalQuantity.add(new BigDecimal(strIlosc, MathContext.DECIMAL64));

        // The unit's name is read without a null check, so the detail's unit id must resolve to a
        // unit.
        MeasureUnit unitOfMeasure = MeasureUnit.find(detail.getUnitId());

        PrintRow row = section.createRow();
        addTableColum(row, String.valueOf(mLp), 3, PrintElement.ALIGN_RIGHT);
        addTableColum(row, strIndex, 17, PrintElement.ALIGN_LEFT, " ");
        addTableColum(row, nazwa.get(0), 58, PrintElement.ALIGN_LEFT, " ");

        // Continuation rows keep a blank 3-character number column and omit the index column.
        if (nazwa.size() > 1) {
            for (int i = 1; i < nazwa.size(); i++) {
                row = section.createRow();
                addTableColum(row, "", 3, PrintElement.ALIGN_RIGHT);
                addTableColum(row, nazwa.get(i), 58, PrintElement.ALIGN_LEFT, " ");
            }
        }

        row = section.createRow();
        // Widths 14, 8 and 7 match the PKWiU, quantity and unit columns of the second header row.
        addTableColum(row, strPKWIU, 14, PrintElement.ALIGN_LEFT);
        addTableColum(row, strIlosc, 8, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, unitOfMeasure.getName(), 7, PrintElement.ALIGN_LEFT, " ");

        if (mPrintOptions.isPrintPrice()) {
            addTableColum(row, detail.getTaxCode(), 2, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getNetPriceAllDiscounts(), "C"), 10, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getGrossPriceAllDiscounts(), "C"), 10, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, " ");
        }

        // Incremented only after all rows of this detail are added, so its continuation rows do
        // not consume a number.
        mLp++;
    }

    //endregion

    //region Print page summary

    private void createPrintSummary() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        section.setKeepTogether(true);
        addSection(section);

        createSummary(section);
    }

    /**
     * A second summary section, not kept together, holds the company footer followed by as many
     * empty lines as the options request; a count of zero adds none.
     */
    private void createPrintSummary1() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createCompanyPrintFooter(section, PrintElement.CPI20, false);

        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++) {
            addEmptyLineToEnd(section);
        }
    }

    private void createSummary(PrintSection section) throws Exception {

        PrintRow row = section.createRow();
        HorizontalLine.Builder dashLine = new HorizontalLine.Builder(row);
        dashLine.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(dashLine.build());

        // The total is rounded and trimmed the same way as the detail quantities, so it shows the
        // same number of decimals.
        String strTotalQuantity = DocumentMath.roundToText(mTotalQuantity, poPrzecinku);
        strTotalQuantity = Conversion.trimTrailingZeros(strTotalQuantity);

        row = section.createRow();
        row.setFontOptions(PrintElement.BOLD);

        if (mPrintOptions.isPrintPrice()) {
            // A width of 23 covers the PKWiU column (14), a separator and the quantity column (8),
            // so the total ends under the detail quantities. The widths 23, 23, 11, 12 and 11 then
            // place the net and gross worth totals under their columns.
            addTableColum(row, strTotalQuantity, 23, PrintElement.ALIGN_RIGHT);
            addTableColum(row, "", 23, PrintElement.ALIGN_RIGHT);
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 11, PrintElement.ALIGN_RIGHT);
            addTableColum(row, "", 12, PrintElement.ALIGN_RIGHT);
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 11, PrintElement.ALIGN_RIGHT);
        } else {
            addTableColum(row, strTotalQuantity, 23, PrintElement.ALIGN_RIGHT);
        }

        row = section.createRow();
        row.setFontDensity(PrintElement.CPI20);
        // The same dash builder is built a second time to close the totals row.
        row.add(dashLine.build());

        section.createEmptyRow();
        section.createEmptyRow();

        row = section.createRow();
        // Two 40-character columns fill the 80-character row with two centred signature lines; the
        // row below holds their captions.
        addTableColum(row, "..............................", 40, PrintElement.ALIGN_CENTER);
        addTableColum(row, "..............................", 40, PrintElement.ALIGN_CENTER);
        row = section.createRow();
        row.setFontOptions(PrintElement.ITALIC);
        addTableColum(row, WYSTAWIL_TEXT, 40, PrintElement.ALIGN_CENTER);
        addTableColum(row, ZATW_TEXT, 40, PrintElement.ALIGN_CENTER);

        section.createEmptyRow();
        section.createEmptyRow();

        row = section.createRow();
        addTableColum(row, "..............................", 40, PrintElement.ALIGN_CENTER);
        addTableColum(row, "..............................", 40, PrintElement.ALIGN_CENTER);
        row = section.createRow();
        row.setFontOptions(PrintElement.ITALIC);
        addTableColum(row, WYDAL_TEXT, 40, PrintElement.ALIGN_CENTER);
        addTableColum(row, ODEBRAL_TEXT, 40, PrintElement.ALIGN_CENTER);
    }
    //endregion
}
