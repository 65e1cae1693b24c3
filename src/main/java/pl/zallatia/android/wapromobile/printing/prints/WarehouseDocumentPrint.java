/*
 * Builds the print layout of one warehouse document as a series of print sections. The sections
 * are a page header (company data, issue date, title and party block), a column header, one table
 * row plus wrap rows per document detail, a totals row, a signature block and a company footer.
 * create loads the document by id and then calls the section builders in a fixed order; they share
 * mDocument, mPrintOptions and flags set along the way. createDetailsHeader sets isPrintPrice, and
 * printOneDetail accumulates mTotalQuantity and mLp; the summary reads all three, so the body must
 * be built before the footer. Every table has two layouts, with and without the five price
 * columns.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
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
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsWarehouseDoc;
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

public class WarehouseDocumentPrint extends PrintBase {

    /**
     * Label for the warehouse row that createTitle adds only for Wz, RW and PW documents.
     */
    private static final String WAREHOUSE_TEXT = "Wydanie towaru z magazynu:";

    /**
     * Column header labels; a "\n" inside a label splits it over the two header text rows that
     * createDetailsHeader builds with splitRows.
     */
    private static final String DETAIL_LP_TEXT = "Lp.";
    private static final String DETAIL_INDEKS_TEXT = "Indeks";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_PRODUCT_NAME_TEXT_REM = "Nazwa środka trwałego/wyposażenia";
    private static final String DETAIL_PKWIU_TEXT = "Symbol";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena\nnetto";
    private static final String DETAIL_VAT_TEXT = "St\n%";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto";
    private static final String DETAIL_WORTH_NET_TEXT_REM = "Wartość\nnetto";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena\nbrutto";
    private static final String DETAIL_GROSS_PRICE_TEXT_REM = "Cena\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto";
    private static final String DETAIL_WORTH_GROSS_TEXT_REM = "Wartość\nbrutto";

    /**
     * Title labels: createTitle picks the REM label for REM documents, otherwise the out or in
     * label according to isOutDocument.
     */
    private static final String DOC_NUMBER_TEXT_IN = "Dokument przyjęcia";
    private static final String DOC_NUMBER_TEXT_OUT = "Dokument wydania";
    private static final String DOC_NUMBER_TEXT_REM = "Raport inwentaryzacyjny";
    private static final String DOC_NUMBER_NUMBER_TEXT = "nr";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String ISSUE_DATE_TEXT_REM = "Data wydruku:";
    /**
     * Empty labels used in place of the party and address captions for REM documents, so those
     * cells print blank.
     */
    private static final String ODBIORCA_TEXT_REM = "";
    private static final String ADDRESS_TEXT_REM = "";
    private static final String DOSTAWCA_TEXT = "Dostawca:";
    private static final String ODBIORCA_TEXT = "Odbiorca:";
    private static final String ADDRESS_TEXT = "Adres:";
    private static final String INVOICE_NUM_TEXT = "Nr faktury:";
    private static final String REMARKS_TEXT = "Uwagi:";
    private static final String SUMMARY_TOTAL_QTY_TEXT = "RAZEM:";
    private static final String WYSTAWIL_TEXT = "Wystawił";
    private static final String ZATW_TEXT = "Zatwierdził";
    private static final String WYDAL_TEXT = "Wydał";
    private static final String ODEBRAL_TEXT = "Odebrał";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";
    private static final String CATALOG_INDEX_TEXT_REM = "Numer ewidencyjny";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    /**
     * Fill for each of the four signature lines in createSignatures.
     */
    private static final String SIGNATURE_DOTS_STRING = "............................................................";
    private static final String LF_STRING = "\n";
    private static final String CRLF_STRING = "\r\n";
    private static final String SPACE_STRING = " ";
    private static final String EMPTY_STRING = "";

    /**
     * Document loaded in init; every builder reads it, so it must be set before any section is
     * created.
     */
    private Document mDocument;
    /**
     * Running sum of the quantities as printed on the detail rows, printed in the summary; it
     * starts at zero and is not reset in init, so one instance builds one print.
     */
    private BigDecimal mTotalQuantity = null;
    /**
     * The constructor's options argument cast once to the warehouse-document options type, so
     * options of any other type fail with ClassCastException there.
     */
    private PrintOptionsWarehouseDoc mPrintOptions;
    /**
     * Whether price columns are shown; set by createDetailsHeader (always false for REM) and read
     * afterwards by printOneDetail and createSummary.
     */
    private boolean isPrintPrice;
    /**
     * False only for PW and PZ documents (see setInOutDocument); selects the in or out title label
     * and the supplier or recipient caption.
     */
    private boolean isOutDocument;
    /**
     * Ordinal printed in the first column of each detail row; starts at 1 and is raised once per
     * detail, never reset.
     */
    private int mLp = 1;
    /**
     * Number of decimal places for quantities, read from the QuantityDecPlaces parameter; used for
     * each detail quantity and for the total.
     */
    private int poPrzecinku;
    /**
     * True when output goes to a PDF file or another application; then names and remarks are added
     * as single lines instead of being split by textToRows.
     */
    private boolean mPdfFilePrinter = false;

    public WarehouseDocumentPrint(PrintOptionsBase aPrintOptions) {
        super(aPrintOptions);
        mPrintOptions = (PrintOptionsWarehouseDoc) aPrintOptions;
        mTotalQuantity = new BigDecimal(0.0d);
        // Both printer types count as file-style output for the wrapping decision in
        // printOneDetail.
        mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout
                || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;
        // If reading the parameter fails, the exception goes to the handler and construction
        // continues with poPrzecinku left at its default of 0, so quantities are rounded to whole
        // numbers.
        try {
            poPrzecinku = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Builds the whole print for one document id. Sections are added in the order page header,
     * print header, body, the three summary-type footers, then the page footer. The body must
     * precede createPrintFooter, because the summary reads the total quantity and the price flag
     * that the body fills in. Any exception from loading or building propagates to the caller.
     */
    @Override
    public void create(Integer aDocumentId) throws Exception {
        init(aDocumentId);
        Validate.notNull(mDocument);
        // Sets the base density to 17 cpi before any section is built; individual rows override it
        // where they call setFontDensity.
        setFontDensity(PrintElement.CPI17);
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPageFooter();
    }

    /**
     * Stores the id in the inherited field, loads the document in the trade-document context,
     * decides its direction and sets the print metadata. The metadata title is the in or out label
     * followed by "nr", the number and " z dnia " with the formatted issue date. The subject is
     * the customer name, or an empty string when the document has no customer.
     */
    private void init(Integer aDocumentId) throws Exception {
        mDocumentId = aDocumentId;
        mDocument = Document.find(mDocumentId, DocumentContextType.TradeDocument);
        setInOutDocument();
        Validate.notNull(mDocument);
        setMetaData((isOutDocument ? DOC_NUMBER_TEXT_OUT : DOC_NUMBER_TEXT_IN) + " nr " +
                mDocument.getNumber() + " z dnia " + DateTimeField.formatDateTime(mDocument.getIssueDate()),
                mDocument.getCustomer() != null ? mDocument.getCustomer().getName() : "");
    }

    /**
     * Maps the document's type code to a DocumentType; PW and PZ count as incoming, and every
     * other type, REM and Mw included, counts as outgoing.
     */
    private void setInOutDocument() {
        DocumentType docType = DocumentType.getType(mDocument.getType());
        switch (docType) {
            case PW:
            case PZ:
                isOutDocument = false;
                break;
            default:
                isOutDocument = true;
        }
    }

    /**
     * Page header content in order: company block at 17 cpi, the issue-date line, then the title
     * and party block.
     */
    private void createPageHeader() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(printSection);
        createCompanyPageHeader(printSection, PrintElement.CPI17, false);
        createIssueDate(printSection);
        createTitle(printSection);
    }

    /**
     * Builds two tables in the page header. The first is a one-column title block printed at 12
     * cpi in bold double width: the document kind label and "nr " plus the number. The second is a
     * 20/80 two-column table whose rows carry the party name and address, the source document
     * number, remarks and the issuing warehouse. Captions are 13 characters wide and values start
     * at character 13, so values line up under one another. Each optional row appears only when
     * its data is present.
     */
    private void createTitle(PrintSection aPrintSection) throws Exception {
        PrintRow row = aPrintSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);
        builder
                .headerRows(1).columnsCount(1).columsWidths(new float[]{100f}).keepTogether(true);
        PrintTable table = builder.build();
        row.add(table);

        row = table.createRow(aPrintSection);
        row.setFontDensity(PrintElement.CPI12);
        DocumentType docType = DocumentType.getType(mDocument.getType());
        TextField.Builder textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder.value(
                docType == DocumentType.REM ? DOC_NUMBER_TEXT_REM : isOutDocument ? DOC_NUMBER_TEXT_OUT : DOC_NUMBER_TEXT_IN).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE).elementType(PrintElement.TYPE_CELL);
        row.add(textFieldBuilder.build());
        row = table.createRow(aPrintSection);
        row.setFontDensity(PrintElement.CPI12);
        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder.value(
                DOC_NUMBER_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE).elementType(PrintElement.TYPE_CELL);
        row.add(textFieldBuilder.build());
        aPrintSection.createEmptyRow();

        builder = new PrintTable.Builder(row);
        builder
                .headerRows(1).columnsCount(2).columsWidths(new float[]{20f, 80f}).keepTogether(true);
        table = builder.build();
        row = aPrintSection.createRow();
        // Marks the party table's anchor row for the first page only, so the party, address and
        // remark lines do not repeat on later pages.
        row.setPrintOnlyOnFirstPage(true);
        row.add(table);
        Customer customer = Customer.find(mDocument.getCustomerId());
        // A Mw document with no customer prints neither a party row nor an address row.
        boolean isMWMagazineTransfer = customer == null && docType.equals(DocumentType.Mw);
        if (!isMWMagazineTransfer) {
            row = table.createRow(aPrintSection);
            row.setFontDensity(PrintElement.CPI17);
            String fullName = EMPTY_STRING;
            // A null customer or name leaves the value empty; CRLF pairs are replaced by spaces so
            // a multi-line stored name prints on one line.
            if (customer != null && customer.getFullName() != null)
                fullName = customer.getFullName().replace(CRLF_STRING, SPACE_STRING);
            textFieldBuilder = new TextField.Builder(row);
            // Caption choice: blank for REM, the recipient caption for outgoing documents, the
            // supplier caption for PW and PZ.
            textFieldBuilder.value(
                    docType == DocumentType.REM ? ODBIORCA_TEXT_REM : isOutDocument ? ODBIORCA_TEXT : DOSTAWCA_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT)
                    .addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());
            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(fullName).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());
            row = table.createRow(aPrintSection);
            row.setFontDensity(PrintElement.CPI17);
            String fullAddress = EMPTY_STRING;
            // For REM the address caption is not added and fullAddress stays empty, so the row
            // holds only an empty value cell.
            if (docType != DocumentType.REM) {
                if (customer != null) {
                    // Address built as postal code, space, city, comma and space, street, space,
                    // locum number, e.g. "00-001 City, Street 5". A null part is appended as the
                    // text "null" by string concatenation.
                    fullAddress += customer.getPostalCode() + " ";
                    fullAddress += customer.getCity();
                    fullAddress += ", ";
                    fullAddress += customer.getStreet() + " ";
                    fullAddress += customer.getLocumNumber();
                }

                textFieldBuilder = new TextField.Builder(row);
                textFieldBuilder
                        .value(ADDRESS_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
                row.add(textFieldBuilder.build());
            }
            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(fullAddress).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());
        }
        // The source document row is added only for a non-null, non-empty source number.
        if (mDocument.getSourceDocNumber() != null && mDocument.getSourceDocNumber().length() > 0) {
            row = table.createRow(aPrintSection);
            row.setFontDensity(PrintElement.CPI17);

            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(INVOICE_NUM_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());

            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(mDocument.getSourceDocNumber()).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());
        }

        // Remarks print only when the options enable document remarks and the document has
        // non-empty remarks.
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {

            row = table.createRow(aPrintSection);
            row.setPrintOnlyOnFirstPage(true);
            row.setFontDensity(PrintElement.CPI17);

            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(REMARKS_TEXT).widthChar(13).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());

            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(mDocument.getRemarks()).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());
        }

        // The warehouse row is added only for Wz, RW and PW, compared by their numeric type
        // values. The caption is still printed when the warehouse id is null or the lookup finds
        // nothing; only the name cell is left out then.
        if (mDocument.getType() == DocumentType.Wz.getValue() || mDocument.getType() == DocumentType.RW.getValue() || mDocument.getType() == DocumentType.PW.getValue()) {
            Warehouse warehouse = null;
            if (mDocument.getWarehouseId() != null)
                warehouse = Warehouse.find(mDocument.getWarehouseId());
            row = table.createRow(aPrintSection);
            row.setFontDensity(PrintElement.CPI17);
            textFieldBuilder = new TextField.Builder(row);
            textFieldBuilder
                    .value(WAREHOUSE_TEXT).widthChar(27).alignText(PrintElement.ALIGN_LEFT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(textFieldBuilder.build());
            if (warehouse != null) {
                textFieldBuilder = new TextField.Builder(row);
                textFieldBuilder
                        .value(warehouse.getName()).xPosChar(13).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_LEFT).elementType(PrintElement.TYPE_CELL_COLOR);
                row.add(textFieldBuilder.build());
            }
        }
        aPrintSection.createEmptyRow();
    }

    /**
     * Adds a right-aligned "date label + date" line above the title. The 91.17647/8.823529 percent
     * column split matches the 124 and 12 character widths: 124 / 136 ≈ 0.9118 and 12 / 136 ≈
     * 0.0882, so both measures fill the same 136-character line. REM documents get the print-date
     * label instead of the issue-date label, but the value is still the document's issue date.
     */
    private void createIssueDate(PrintSection aPrintSection) throws Exception {
        DocumentType docType = DocumentType.getType(mDocument.getType());
        String issueDate = Conversion.DateToStr(mDocument.getIssueDate());
        PrintRow row = aPrintSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);
        builder
                .columnsCount(2).columsWidths(new float[]{91.17647f, 8.823529f}).keepTogether(true);
        PrintTable table = builder.build();
        row.add(table);

        row = table.createRow(aPrintSection);
        row.setFontDensity(PrintElement.CPI17);
        TextField.Builder textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder
                .value(docType == DocumentType.REM ? ISSUE_DATE_TEXT_REM : ISSUE_DATE_TEXT).widthChar(124).alignText(PrintElement.ALIGN_RIGHT).elementType(PrintElement.TYPE_CELL);
        row.add(textFieldBuilder.build());

        textFieldBuilder = new TextField.Builder(row);
        textFieldBuilder.value(issueDate)
                .widthChar(12).alignText(PrintElement.ALIGN_RIGHT).elementType(PrintElement.TYPE_CELL);
        row.add(textFieldBuilder.build());
        aPrintSection.createEmptyRow();
    }

    /**
     * Stand-alone column header section, built with skipFirstHeader false; the body builds the
     * same header again with true.
     */
    private void createPrintHeader() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_HEADER);
        addSection(printSection);
        createDetailsHeader(printSection, false);
    }

    /**
     * Builds a detail table and fills its header rows: a dashed rule, two rows of column labels,
     * and another rule, which are the four text rows behind headerRowsTxt(4). It sets isPrintPrice
     * as a side effect, which later detail and summary code rely on. With prices there are 11
     * columns and a 32-character name column; without prices there are 6 columns and an
     * 80-character name column. It returns the table so detail rows can be appended to it.
     */
    private PrintTable createDetailsHeader(PrintSection aPrintSection, boolean amSkipFirstHeader) throws Exception {
        DocumentType docType = DocumentType.getType(mDocument.getType());
        if (docType == DocumentType.REM)
            isPrintPrice = false;
        else isPrintPrice = mPrintOptions.isPrintPrice();
        // Starts at the six-column layout and is raised to 11 only when prices are printed.
        int printPriceColumnCount = 6;
        float[] amColumsWidths;
        int printPriceProductNameWidth;
        if (isPrintPrice) {
            // Percent widths with prices: 3+14+25+12.5+6.5+5.5+2.5+7.5+8+7.5+8 = 100. Their
            // character widths 3,17,32,14,9,7,2,10,11,10,11 sum to 126, and the ten "|" separators
            // between them make 136, the length of the dashed rules.
            amColumsWidths = new float[]{3f, 14f, 25f, 12.5F, 6.5f, 5.5f, 2.5F, 7.5F, 8f, 7.5F, 8f};
            printPriceColumnCount = 11;
            printPriceProductNameWidth = 32;
        } else {
            // Without prices the name column takes the freed space: 3+14+58.5+12.5+6.5+5.5 = 100
            // percent, and the name width rises to 80 characters.
            amColumsWidths = new float[]{3f, 14f, 58.5F, 12.5F, 6.5f, 5.5f};
            printPriceProductNameWidth = 80;
        }
        // Index caption: REM uses the inventory-number label. Otherwise the print option picks the
        // catalogue or trade index label, and any other mode keeps the generic caption.
        String indexString = DETAIL_INDEKS_TEXT;
        if (docType == DocumentType.REM)
            indexString = CATALOG_INDEX_TEXT_REM;
        else {
            switch (mPrintOptions.getIndexPrintMode()) {
                case KPrintCatalogueIndex:
                    indexString = CATALOG_INDEX_TEXT;
                    break;
                case KPrintTradeIndex:
                    indexString = TRADE_INDEX_TEXT;
                    break;
            }
        }
        // Each label is split on "\n" into at most two lines. For example "Cena\nnetto" gives one
        // word per header row, and single-word labels fill the first row; the loop below reads
        // indexes 0 and 1, so each result needs two entries.
        String[] amLpStrings = splitRows(DETAIL_LP_TEXT, LF_STRING, 2);
        String[] amIndexStrings = splitRows(indexString, LF_STRING, 2);
        String[] amProductNames = splitRows(docType == DocumentType.REM ? DETAIL_PRODUCT_NAME_TEXT_REM : DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 2);
        String[] amPkwiuNames = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 2);
        String[] amQuantities = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 2);
        String[] amMeasures = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 2);
        String[] amVats = splitRows(DETAIL_VAT_TEXT, LF_STRING, 2);
        String[] amNetPrices = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 2);
        String[] amWorthNets = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 2);
        String[] amGrossPrices = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, 2);
        String[] amWorthGrosses = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 2);

        PrintRow row = aPrintSection.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.headerRows(2)
                .headerRowsTxt(4)
                .columnsCount(printPriceColumnCount).columsWidths(amColumsWidths).skipFirstHeader(amSkipFirstHeader);
        PrintTable table = tableBuilder.build();
        row.add(table);

        row = table.createRow(aPrintSection);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row);
        lineBuilder.value("-").widthChar(136);
        row.add(lineBuilder.build());
        // i = 0 and 1 are the two label rows. The first column has no separator and every later
        // one starts with "|", so the header cells sit in the same character columns as the detail
        // cells.
        for (int i = 0; i < 2; i++) {
            row = table.createRow(aPrintSection);

            addTableColum(row, amLpStrings[i], 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, amIndexStrings[i], 17, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, amProductNames[i], printPriceProductNameWidth, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, amPkwiuNames[i], 14, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, amQuantities[i], 9, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, amMeasures[i], 7, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            if (isPrintPrice) {
                addTableColum(row, amVats[i], 2, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row, amNetPrices[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row, amWorthNets[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row, amGrossPrices[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row, amWorthGrosses[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            }
        }
        row = table.createRow(aPrintSection);
        lineBuilder = new HorizontalLine.Builder(row);
        lineBuilder.value("-").widthChar(136);
        row.add(lineBuilder.build());
        return table;
    }

    /**
     * Body section that holds the detail table; setPrintHeaderOnNewPage lets the table's header
     * rows be printed again when the body runs onto a new page.
     */
    private void createPrintBody() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_BODY);
        printSection.setPrintHeaderOnNewPage(true);
        addSection(printSection);
        createDetailPositions(printSection);
    }

    /**
     * Builds the body table header with skipFirstHeader true, then adds each detail in list order.
     * That order fixes the ordinals and the running total. The product is reached through each
     * detail's product-warehouse link.
     */
    private void createDetailPositions(PrintSection aPrintSection) throws Exception {
        List<DocumentDetail> documentDetails = mDocument.getDocumentDetailsList();
        PrintTable table = createDetailsHeader(aPrintSection, true);
        for (DocumentDetail detail : documentDetails) {
            Product product = detail.getProductWarehouse().getProduct();

            printOneDetail(aPrintSection, detail, product, table);
        }
    }

    /**
     * Adds one detail as a main row plus extra rows for text that does not fit. detailLines
     * gathers the name (with name2 when the option is on), then the index, then the detail
     * remarks. Its first entry goes into the main row's name cell and each later entry gets its
     * own extra row with all other cells blank. The quantity is converted, rounded and added to
     * the running total, and mLp is incremented at the end, so each detail uses exactly one
     * ordinal.
     */
    private void printOneDetail(PrintSection aPrintSection, DocumentDetail aDetail, Product aProduct, PrintTable aTable) throws Exception {
        StringBuilder productName = new StringBuilder();
        int printPriceProductNameWidth;
        // Must match the name width createDetailsHeader used for the same isPrintPrice value (32
        // or 80), or the cells would no longer line up under the header.
        if (isPrintPrice)
            printPriceProductNameWidth = 32;
        else
            printPriceProductNameWidth = 80;
        productName.append(aProduct.getName());
        boolean printProductName2 = mPrintOptions.isPrintProductName2();
        if (printProductName2) {
            if (aProduct.getName2() != null && aProduct.getName2().length() > 0) {
                productName.append(SPACE_STRING).append(aProduct.getName2());
            }
        }
        List<String> detailLines = new ArrayList<String>();
        // textToRows splits the name into pieces no wider than the name column. File-style output
        // keeps it as one entry.
        if (mPdfFilePrinter)
            detailLines.add(productName.toString());
        else
            textToRows(detailLines, productName.toString(), printPriceProductNameWidth, 0);
        String index = null;
        // A print mode other than catalogue or trade index leaves index null, so no index line is
        // added and the index cell gets null.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                index = aProduct.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                index = aProduct.getTradeIndex();
                break;
        }
        // A non-empty index is also added as a line under the name. Up to 17 characters it is
        // added whole; a longer index goes through substring(index, 0, 17), while the index cell
        // on the main row gets the full value.
        if (index != null && index.length() > 0)
            if (index.length() <= 17)
                detailLines.add(index);
            else
                detailLines.add(substring(index, 0, 17));
        if (mPrintOptions.isPrintDetailRemarks() && aDetail.getRemarks() != null && aDetail.getRemarks().length() > 0) {
            if (mPdfFilePrinter) {
                detailLines.add(aDetail.getRemarks());
            } else {
                // CRLF and lone LF are turned into spaces before splitting, so line breaks in the
                // remarks do not survive into the fixed-width rows. CRLF is replaced first so each
                // pair becomes one space rather than two.
                textToRows(detailLines, aDetail.getRemarks().replace(CRLF_STRING, SPACE_STRING).replace(LF_STRING, SPACE_STRING), printPriceProductNameWidth, 0);
            }
        }

        // Quantity is divided by the detail's conversion rate at 34-digit precision, e.g. 12 / 6 =
        // 2. A zero rate makes divide throw ArithmeticException, which ends the whole create call.
        BigDecimal detailQuantity = aDetail.getQuantity().divide(aDetail.getConversionRate(), MathContext.DECIMAL128);
        String quantity = Conversion.trimTrailingZeros(DocumentMath.roundToText(detailQuantity, poPrzecinku));
        // The total adds the printed text, not the raw quotient. So the summary equals the sum of
        // the figures shown on the rows, e.g. two rows printed as 0.33 give a 0.66 total.
        mTotalQuantity = mTotalQuantity.add(new BigDecimal(quantity, MathContext.DECIMAL64));
        // The unit is looked up by the detail's unit id, and its name is read without a null
        // check.
        MeasureUnit unit = MeasureUnit.find(aDetail.getUnitId());

        PrintRow row = aTable.createRow(aPrintSection);
        // Cell widths 3,17,name,14,9,7 (and 2,10,11,10,11 with prices) repeat the header widths;
        // the first cell has no separator and the rest are separated by a space.
        addTableColum(row, String.valueOf(mLp), 3, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, index, 17, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, detailLines.get(0), printPriceProductNameWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, aProduct.getSWWKU(), 14, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, quantity, 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, unit.getName(), 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        if (isPrintPrice) {
            addTableColum(row, aDetail.getTaxCode(), 2, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            addTableColum(row, ValueFormatter.getStringValue(aDetail.getNetPriceAllDiscounts(), "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            addTableColum(row, ValueFormatter.getStringValue(aDetail.getWorthNetAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            addTableColum(row, ValueFormatter.getStringValue(aDetail.getGrossPriceAllDiscounts(), "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            addTableColum(row, ValueFormatter.getStringValue(aDetail.getWorthGrossAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        }
        // Extra rows keep the same column sequence with empty strings, so each continuation line
        // lands in the name column. They are flagged with setExtraRow so the table can tell them
        // apart from main rows.
        if (detailLines.size() > 1) {
            for (int i = 1; i < detailLines.size(); i++) {
                row = aTable.createRow(aPrintSection);
                row.setExtraRow(true);
                addTableColum(row, EMPTY_STRING, 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, EMPTY_STRING, 17, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, detailLines.get(i), printPriceProductNameWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, EMPTY_STRING, 14, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, EMPTY_STRING, 9, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, EMPTY_STRING, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                if (isPrintPrice) {
                    addTableColum(row, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(row, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(row, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(row, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(row, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                }
            }
        }
        mLp++;
    }


    /**
     * Totals section, built after the body so mTotalQuantity and isPrintPrice are final.
     */
    private void createPrintFooter() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);
        createSummary(printSection);
    }

    /**
     * Signature block in a separate summary section, after the totals.
     */
    private void createPrintFooter1() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);
        createSignatures(printSection);
    }

    /**
     * Company footer at 17 cpi in a third summary section, after the signatures.
     */
    private void createPrintFooter2() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);
        createCompanyPrintFooter(printSection, PrintElement.CPI17, false);
    }

    /**
     * Adds a one-row totals table between two dashed rules. Its first column spans ordinal, index,
     * name and symbol, so the total quantity sits under the quantity column. With prices the first
     * column is 54.5 percent (3+14+25+12.5) and 69 characters (3+17+32+14 plus three separators).
     * Without prices it is 88 percent and 117 characters (3+17+80+14 plus three). Net and gross
     * totals come from the document's own worth fields, not from the detail rows.
     */
    private void createSummary(PrintSection aPrintSection) throws Exception {

        int printPriceColumnCount = 3;
        float[] amColumsWidths = new float[]{88f, 6.5F, 5.5f};
        if (isPrintPrice) {
            amColumsWidths = new float[]{54.5F, 6.5F, 5.5f, 2.5F, 7.5F, 8f, 7.5F, 8f};
            printPriceColumnCount = 8;
        }

        PrintRow row = aPrintSection.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder
                .summaryRows(1).columnsCount(printPriceColumnCount).columsWidths(amColumsWidths);
        PrintTable table = tableBuilder.build();
        row.add(table);

        row = table.createRow(aPrintSection);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row);
        lineBuilder.value("-").widthChar(136);
        row.add(lineBuilder.build());
        // The total is rounded and trimmed the same way as each detail quantity, so it is
        // formatted like the column above it.
        String totalQuantity = Conversion.trimTrailingZeros(DocumentMath.roundToText(mTotalQuantity, poPrzecinku));
        row = table.createRow(aPrintSection);
        if (isPrintPrice) {
            addTableColum(row, SUMMARY_TOTAL_QTY_TEXT, 69, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, totalQuantity, 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, EMPTY_STRING, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        } else {
            addTableColum(row, SUMMARY_TOTAL_QTY_TEXT, 117, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, totalQuantity, 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
            addTableColum(row, null, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        }
        // The closing rule reuses the builder from the opening rule at 17 cpi.
        row = table.createRow(aPrintSection);
        row.setFontDensity(PrintElement.CPI17);
        row.add(lineBuilder.build());
    }

    /**
     * Four equal 25 percent columns. Two empty rows come first, as spacing before the signatures.
     * Next come the current user's name, the four dotted lines, then the four italic captions in
     * 34-character cells. The dotted lines' trailing arguments 2, 36, 70 and 104 step by 34, the
     * width each caption gets, and 4 × 34 = 136 covers the full line.
     */
    private void createSignatures(PrintSection aPrintSection) throws Exception {
        PrintRow row = aPrintSection.createRow();
        PrintTable.Builder builder = new PrintTable.Builder(row);
        builder
                .columnsCount(4)
                .columsWidths(new float[]{25f, 25f, 25f, 25f}).keepTogether(true);
        PrintTable table = builder.build();
        row.add(table);

        table.createRow(aPrintSection);
        table.createRow(aPrintSection);

        row = table.createRow(aPrintSection);
        addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);
        addTableColum(row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        row = table.createRow(aPrintSection);
        addTableColum(row, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 2);
        addTableColum(row, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 36);
        addTableColum(row, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 70);
        addTableColum(row, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 104);

        row = table.createRow(aPrintSection);
        row.setFontOptions(PrintElement.ITALIC);
        addTableColum(row, WYSTAWIL_TEXT, 34, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, ZATW_TEXT, 34, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, WYDAL_TEXT, 34, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, ODEBRAL_TEXT, 34, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
    }

    /**
     * Adds no page footer content; create still calls it last.
     */
    private void createPageFooter() throws Exception {
    }
}
