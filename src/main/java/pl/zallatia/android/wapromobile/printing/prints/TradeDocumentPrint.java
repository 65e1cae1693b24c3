/*
 * Builds the print layout of a trade document from the sections, rows, tables and text fields that
 * PrintBase provides. The layout is an invoice, or a receipt when the constructor flag is set.
 * create loads the document through init and then appends sections in a fixed order: company
 * header with issue place and dates, title, seller and buyer block, the item table header and
 * rows, the value summary, the VAT rate table, the amount to pay with remarks, the signatures and
 * the company footer. All methods read mDocument, mPriceForm and mPrintOptions, so init must run
 * before any of them. They also share one StringBuilder, which each use resets before writing.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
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
 * Layout state lives in instance fields, so a second call to create on the same instance replaces
 * the document loaded by the first and reads the labels chosen at construction.
 */
public class TradeDocumentPrint extends PrintBase {

    /**
     * Captions placed before the tax number in each address block; createCustomerAdressColumn
     * picks one of them from the customer's tax payer flag.
     */
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String SELL_DATE_TEXT = "Data dostawy/wykonania us\u0142ugi:";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINA\u0141 / KOPIA";

    private static final String SELLER_TEXT = "Sprzedawca";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca/p\u0142atnik";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upowa\u017Cnionej";
    private static final String RECEIPT_DATE_TEXT = "data odbioru";
    /**
     * Dotted line drawn above each of the three signature captions, centered in a 43-char cell.
     */
    private static final String SIGNATURE_DOTS_STRING = "..................................................................................";
    private static final String PAYMENT_FORM_TEXT = "Spos\u00F3b zap\u0142aty:";
    /**
     * String.format pattern: %d takes the payment term in days as an int and %s the due date
     * already formatted by DateTimeField.
     */
    private static final String PAYMENT_TERM_TEXT = "Termin: %d dni up\u0142ywa %s";
    private static final String BANK_TEXT = "Bank:";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta:";
    private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokument\u00f3w";

    /**
     * Item table header texts. Newlines split each one into header lines, and
     * createDetailsTableHeader asks splitRows for exactly three parts per column, one for each
     * header row.
     */
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub us\u0142ugi";
    private static final String DETAIL_PKWIU_TEXT = "Symbol\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilo\u015b\u0107";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(z\u0142)";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(z\u0142)";
    private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(z\u0142)";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(z\u0142)";
    private static final String DETAIL_WORTH_NET_TEXT = "Warto\u015B\u0107\nnetto\n(z\u0142)";
    private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(z\u0142)";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Warto\u015B\u0107\nbrutto\n(z\u0142)";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";

    /**
     * VAT table header texts, split at their newline into the two header rows built by
     * createTaxTable.
     */
    private static final String TAX_TABLE_TAX_VALUE_TEXT = "Stawka VAT\n (%)";
    private static final String TAX_TABLE_WORTH_NET_TEXT = "Warto\u015B\u0107 netto\n(z\u0142)";
    private static final String TAX_TABLE_WORTH_TAX_TEXT = "Kwota podatku\n(z\u0142)";
    private static final String TAX_TABLE_WORTH_GROSS_TEXT = "Warto\u015B\u0107 brutto\n(z\u0142)";
    private static final String TOTAL_TEXT = "OG\u00D3\u0141EM:";

    private static final String TO_PAY_TEXT = "DO ZAP\u0141ATY:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTA\u0141O DO ZAP\u0141ATY:";
    private static final String PAID_BY_CASH_TEXT = "ZAP\u0141ACONO GOT\u00D3WK\u0104";
    private static final String IN_WORDS_TEXT = "S\u0142ownie:";

    private static final String SUM_WORTH_TEXT = "RAZEM:";

    /**
     * CR_STRING and LF_STRING are used to normalise and split the document remarks and to split
     * header texts; EMPTY_STRING fills blank cells and address lines.
     */
    private static final String SPACE_STRING = " ";
    private static final String EMPTY_STRING = "";
    private static final String CR_STRING = "\r";
    private static final String LF_STRING = "\n";

    /**
     * Not final because the constructor swaps these three labels for receipt wording. The title in
     * init and createInvoiceNumber reads INOVICE_NUMBER_TEXT, and createSignatures reads the other
     * two.
     */
    private String SELLER_SIGNATURE_TEXT = "faktur\u0119 wystawi\u0142";
    private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";
    private String INOVICE_NUMBER_TEXT = "Faktura nr";
    /**
     * Price form of the loaded document, resolved in init. KNetto selects net unit prices and the
     * net total, and other forms select the gross ones, both in the item rows and in the summary.
     */
    private PriceForm mPriceForm;
    private DocumentTradeBL mDocument;
    /**
     * Decimal places for printed quantities, read once in the constructor and used by
     * createDetailRow.
     */
    private int decimalPlaces;
    /**
     * Scratch buffer used by init, the title, the payment captions, the totals and the address
     * builder. Every use starts with setLength(0), so text must be copied out with toString before
     * the next helper call reuses it.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * True for PDF file output or output handed to another application. Product names, remarks,
     * long indexes and warehouse references then go into one cell each instead of being wrapped or
     * cut by textToRows to fixed character widths.
     */
    private boolean mPdfFilePrinter = false;
    private PrintOptionsTradeDoc mPrintOptions;

    /**
     * options must be a PrintOptionsTradeDoc; any other PrintOptionsBase subtype makes the cast
     * below throw ClassCastException.
     */
    public TradeDocumentPrint(PrintOptionsBase options, boolean printReceipt) {
        super(options);

        // Receipt mode only changes the title and two signature captions; every table and column
        // stays the same as for an invoice.
        if (printReceipt) {
            INOVICE_NUMBER_TEXT = "Paragon nr";
            SELLER_SIGNATURE_TEXT = "paragon wystawi\u0142";
            RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
        }

        mPrintOptions = (PrintOptionsTradeDoc) options;
        mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;

        // Any failure reading the quantity decimals parameter falls back to 2 places, so building
        // this object does not fail on that lookup.
        try {
            decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        } catch (Exception e) {
            decimalPlaces = 2;
        }
    }

    @Override
    public void create(Integer documentId) throws Exception {
        // init has to run first because every create* step below reads the loaded document and its
        // price form.
        init(documentId);

        // CPI17 is the default for the whole print. Single rows can override it, as the invoice
        // title does with CPI12.
        setFontDensity(PrintElement.CPI17);

        // Sections are appended in the order they appear on paper, so the order of these calls is
        // the order of the printout.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        createPrintFooter4();
        createPageFooter();
    }

    /**
     * Loads the trade document by id and checks it with Validate.notNull before any of its fields
     * are read; the customer name is then read without its own check.
     */
    private void init(Integer documentId) throws Exception {
        this.mDocumentId = documentId;
        this.mDocument = (DocumentTradeBL) Document.find(mDocumentId.intValue(), DocumentContextType.TradeDocument);
        Validate.notNull(mDocument);

        // Builds the metadata title as label, space, document number, " z dnia " and the formatted
        // issue date; the customer's name goes in as the second metadata value.
        mStringBuilder.setLength(0);
        mStringBuilder.append(INOVICE_NUMBER_TEXT);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append(mDocument.getNumber());
        mStringBuilder.append(" z dnia ");
        mStringBuilder.append(DateTimeField.formatDateTime(mDocument.getIssueDate()));

        setMetaData(mStringBuilder.toString(), mDocument.getCustomer().getName());
        // Maps the stored price form code to the PriceForm enum that every net or gross choice
        // below compares against.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }


    /**
     * Page header section: company block at CPI17, issue place and dates, the title, and the
     * parties and payment block.
     */
    private void createPageHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(section);

        createCompanyPageHeader(section, PrintElement.CPI17, false);
        createIssuePlaceDate(section);
        createInvoiceNumber(section);
        createSellerRecipient(section);
    }

    /**
     * Holds the item table header; setPrintHeaderOnNewPage asks for it again when item rows
     * continue on a new page.
     */
    private void createPrintHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        section.setPrintHeaderOnNewPage(true);

        addSection(section);

        createDetailsTableHeader(section, false);
    }

    /**
     * Item rows go in their own body section, also flagged to repeat the print header on each new
     * page.
     */
    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetailsTableRows(section);
    }

    /**
     * Each footer part is a separate PRINT_SUMMARY section appended after the body: item totals,
     * the VAT table, the amount to pay, the signatures and the company footer.
     */
    private void createPrintFooter() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createTaxTable(section);
    }

    private void createPrintFooter2() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        // keepTogether keeps the amount to pay, the amount in words, the balance or cash line and
        // the document remarks in one block.
        section.setKeepTogether(true);
        addSection(section);

        createToPay(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter3() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createSignatures(section);
    }

    private void createPrintFooter4() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createCompanyPrintFooter(section, PrintElement.CPI17, false);
    }

    private void createPageFooter() throws Exception {
    }

    /**
     * Right-aligns the issue place, issue date and sale date in a two-column table on a 136-char
     * line. The right column's width follows the length of the issue place, and the left column
     * holds the captions.
     */
    private void createIssuePlaceDate(PrintSection section) throws Exception {
        int indentPos;
        String issuePlace = mDocument.getIssuePlace() == null ? EMPTY_STRING : mDocument.getIssuePlace();

        // The value column gets the place length plus 2, clamped to 12..110 chars. A 9-char place
        // gives 11, which is raised to 12, so the caption column gets 136 - 12 = 124 chars.
        int textIndent = issuePlace.length() + 2;

        if (textIndent > 110) {
            textIndent = 110;
        } else if (textIndent < 12) {
            textIndent = 12;
        }

        indentPos = 136 - textIndent;

        PrintRow row = section.createRow();

        // Turns the char width into a percentage of 136. For a textIndent of 12 this gives 12 /
        // 136 * 100 ≈ 8.82, so the columns are about 91.18% and 8.82%.
        float width = (float) textIndent / 136.0f * 100f;
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(2)
                .columsWidths(100 - width, width)
                .keepTogether(true);
        PrintTable table = tableBuilder.build();

        row.add(table);

        // The issue place row is left out when the place is null or empty; both date rows are
        // always printed.
        if (issuePlace.length() > 0) {
            PrintRow row1 = table.createRow(section);
            row1.setFontDensity(PrintElement.CPI17);

            TextField.Builder textBuilder = new TextField.Builder(row1);
            textBuilder.value(ISSUE_PLACE_TEXT)
                    .widthChar(indentPos)
                    .alignText(PrintElement.ALIGN_RIGHT)
                    .elementType(PrintElement.TYPE_CELL);
            row1.add(textBuilder.build());

            TextField.Builder textBuilder1 = new TextField.Builder(row1);
            textBuilder1.value(issuePlace)
                    .widthChar(textIndent)
                    .alignText(PrintElement.ALIGN_RIGHT)
                    .elementType(PrintElement.TYPE_CELL);
            row1.add(textBuilder1.build());
        }

        PrintRow row1 = table.createRow(section);
        row1.setFontDensity(PrintElement.CPI17);

        TextField.Builder textBuilder = new TextField.Builder(row1);
        textBuilder.value(ISSUE_DATE_TEXT)
                .widthChar(indentPos)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        row1.add(textBuilder.build());

        DateTimeField.Builder dateTextBuilder = new DateTimeField.Builder(row1);
        dateTextBuilder.value(mDocument.getIssueDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .widthChar(textIndent)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        row1.add(dateTextBuilder.build());

        PrintRow row2 = table.createRow(section);
        row2.setFontDensity(PrintElement.CPI17);
        TextField.Builder textBuilder2 = new TextField.Builder(row2);
        textBuilder2.value(SELL_DATE_TEXT)
                .widthChar(indentPos)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        row2.add(textBuilder2.build());

        DateTimeField.Builder dateTextBuilder2 = new DateTimeField.Builder(row2);
        dateTextBuilder2.value(mDocument.getSellDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .widthChar(textIndent)
                .alignText(PrintElement.ALIGN_RIGHT)
                .elementType(PrintElement.TYPE_CELL);
        row2.add(dateTextBuilder2.build());

        section.createEmptyRow();
    }

    /**
     * Prints the title, made of the label, a space and the document number, centered, bold and
     * double wide at CPI12 across the full page width.
     */
    private void createInvoiceNumber(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        PrintTable.Builder titleTableBuilder = new PrintTable.Builder(row);
        titleTableBuilder.columnsCount(1)
                .columsWidths(100)
                .keepTogether(true);
        PrintTable titleTable = titleTableBuilder.build();
        row.add(titleTable);

        PrintRow row1 = titleTable.createRow(section);
        row1.setFontDensity(PrintElement.CPI12);

        TextField.Builder textBuilder = new TextField.Builder(row1);
        mStringBuilder.setLength(0);
        mStringBuilder.append(INOVICE_NUMBER_TEXT);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append(mDocument.getNumber());
        textBuilder.value(mStringBuilder.toString())
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE)
                .elementType(PrintElement.TYPE_CELL);
        row1.add(textBuilder.build());

        if (mPrintOptions.isPrintTitleOrginalOrCopyt()) {
            // An empty table row separates the title from the original/copy line when that option
            // is on.
            titleTable.createRow(section);

            PrintRow row3 = titleTable.createRow(section);
            row3.setFontDensity(PrintElement.CPI12);
            TextField.Builder textBuilder2 = new TextField.Builder(row3);
            textBuilder2.value(ORIGINAL_COPY_TEXT)
                    .widthChar(PrintBase.PAGE_WIDTH)
                    .alignText(PrintElement.ALIGN_CENTER)
                    .elementType(PrintElement.TYPE_CELL);

            row3.add(textBuilder2.build());
        }

        section.createEmptyRow(true);
    }

    /**
     * Builds the parties block: seller and buyer columns, then a payment table whose right column
     * may list a separate payer, then optionally the warehouse document references. Character
     * widths follow a 67 + 2 + 67 split of the line.
     */
    private void createSellerRecipient(PrintSection section) throws Exception {
        // The seller is a temporary Customer filled from the company data so it goes through the
        // same name and address helpers as the buyer; setTaxPayer(1) makes its tax line use the
        // NIP caption and number.
        Customer sellerCustomer = new Customer();
        sellerCustomer.prepareNew();

        sellerCustomer.setFullName(mCompany.getCompanyFullName());
        sellerCustomer.setNip(mCompany.getNip());
        sellerCustomer.setTaxPayer(1);
        sellerCustomer.setPostalCode(mCompany.getPostalCode());
        sellerCustomer.setCity(mCompany.getCity());
        sellerCustomer.setStreet(mCompany.getStreet());
        sellerCustomer.setLocumNumber(mCompany.getLocumNumber());

        Customer recipientCustomer = mDocument.getCustomer();
        // When the document has no payer id, or no customer is found for it, the buyer also counts
        // as the payer.
        Customer payerCustomer = Customer.find(mDocument.getPayerId());
        if (payerCustomer == null) {
            payerCustomer = recipientCustomer;
        }

        // Payer and buyer are the same when both exist and their customer ids compare equal; one
        // combined header is then printed and the payment table's right column stays empty.
        boolean payerRecipientEqual = recipientCustomer != null && payerCustomer != null &&
                recipientCustomer.getCustomerId().compareTo(payerCustomer.getCustomerId()) == 0;

        List<String> sellerColumnText = new ArrayList<>();
        List<String> payerColumnText = new ArrayList<>();
        List<String> recipientColumnText = new ArrayList<>();

        String sellerText, payerText, recipientText;

        sellerText = SELLER_TEXT;

        if (payerRecipientEqual) {
            recipientText = RECIPIENT_PAYER_TEXT;
        } else {
            // a separate payer is printed below the payment data, the right column shows the recipient
            textToRows(recipientColumnText, payerCustomer.getFullName(), 67, 0);

            createCustomerAdressColumn(recipientColumnText, payerCustomer);

            recipientText = RECIPIENT_TEXT;
            // From here on payerCustomer holds the buyer, so the top right column shows the buyer
            // under RECIPIENT_TEXT. recipientColumnText keeps the separate payer's name and
            // address for the payment table.
            payerCustomer = recipientCustomer;
        }

        // Names are wrapped to 67 chars, the width of each half of the parties table.
        textToRows(sellerColumnText, sellerCustomer.getFullName(), 67, 0);
        textToRows(payerColumnText, payerCustomer.getFullName(), 67, 0);

        PrintRow row003 = section.createRow();
        // The parties table prints on the first page only; the rows added by createPrintColumns
        // get the same flag.
        row003.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder tableSellerRecipientBuilder = new PrintTable.Builder(row003);
        // The 48/2/48 percent widths correspond to 67, 2 and 67 characters, so the right header
        // starts at char 69, which is 67 + 2.
        tableSellerRecipientBuilder.headerRows(1).columnsCount(3).columsWidths(48, 2, 48).keepTogether(true);
        PrintTable tableSellerRecipient = tableSellerRecipientBuilder.build();
        row003.add(tableSellerRecipient);

        PrintRow row004 = tableSellerRecipient.createRow(section);
        TextField.Builder textBuilder002 = new TextField.Builder(row004);
        textBuilder002.value(sellerText).widthChar(67).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row004.add(textBuilder002.build());
        addTableColum(row004, EMPTY_STRING, 2, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        textBuilder002 = new TextField.Builder(row004);
        textBuilder002.value(recipientText).widthChar(67).xPosChar(69).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row004.add(textBuilder002.build());

        // Names are printed first in bold and addresses second in the normal font. The two lists
        // are cleared and reused between the passes.
        createPrintColumns(section, tableSellerRecipient, sellerColumnText, payerColumnText, 67, PrintElement.BOLD, true);

        sellerColumnText.clear();
        payerColumnText.clear();

        createCustomerAdressColumn(sellerColumnText, sellerCustomer);
        // The seller address is built before the buyer's because both calls reuse mStringBuilder.
        // Each adds three lines, so the two columns end level.
        createCustomerAdressColumn(payerColumnText, payerCustomer);

        createPrintColumns(section, tableSellerRecipient, sellerColumnText, payerColumnText, 67, PrintElement.NORMAL, true);

        section.createEmptyRow();

        // The payment form comes from the cached dictionary by the document's payment form id, and
        // its name is printed after the caption.
        PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance()
                .getDictionaryElement(EntityType.PaymentForm, mDocument.getPaymentFormId());

        PrintRow row002 = section.createRow();
        row002.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder tableBuilder2 = new PrintTable.Builder(row002);
        // Payment table layout: the 12% and 36% columns hold each caption and value within the
        // 67-char left half, the 2% column is the gap, and the 48% column carries the separate
        // payer.
        tableBuilder2.headerRows(1).columnsCount(4).columsWidths(12, 36, 2, 48).keepTogether(true);
        PrintTable table2 = tableBuilder2.build();
        row002.add(table2);
        PrintRow row2 = table2.createRow(section);

        mStringBuilder.setLength(0);
        mStringBuilder.append(PAYMENT_FORM_TEXT);
        mStringBuilder.append(SPACE_STRING);

        // The caption length, trailing space included, sets where values start. For the payment
        // form caption that is 15 + 1 = 16 chars, so the name gets 67 - 16 = 51 chars.
        int payCaptionLen = mStringBuilder.length();

        TextField.Builder textBuilder21 = new TextField.Builder(row2);
        textBuilder21.value(mStringBuilder.toString()).widthChar(payCaptionLen).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
        row2.add(textBuilder21.build());
        TextField.Builder textBuilder22 = new TextField.Builder(row2);
        textBuilder22.value(paymentForm.getName()).widthChar(67 - payCaptionLen).elementType(PrintElement.TYPE_CELL_COLOR);
        row2.add(textBuilder22.build());

        addTableColum(row2, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // A non-empty recipientColumnText means a separate payer exists. Its header then fills the
        // right column of this row; otherwise an empty plain cell does.
        if (recipientColumnText.size() > 0) {
            TextField.Builder textBuilder23 = new TextField.Builder(row2);
            textBuilder23.value(RECIPIENT_PAYER_TEXT).widthChar(67).xPosChar(69)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.UNDERLINE)
                    .addFontOption(PrintElement.ITALIC)
                    .elementType(PrintElement.TYPE_COLUMN_HEADER);
            row2.add(textBuilder23.build());
        } else {
            TextField.Builder textBuilder23 = new TextField.Builder(row2);
            textBuilder23.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);

            row2.add(textBuilder23.build());
        }

        PrintRow row3 = table2.createRow(section);

        // A positive term prints an empty caption cell and the term text starting at the caption
        // width, so a 14-day term shows 14 and the formatted due date from char 16. With no term,
        // two shaded blank cells of 18 and 30 chars fill the left half.
        if (mDocument.getPaymentTerm() > 0) {
            row3.add(new TextField.Builder(row3).elementType(PrintElement.TYPE_CELL_COLOR).build());

            String payTermText = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm(), DateTimeField.formatDateTime(mDocument.getPaymentDate()));
            TextField.Builder textBuilder3 = new TextField.Builder(row3);
            textBuilder3.value(payTermText).xPosChar(payCaptionLen).elementType(PrintElement.TYPE_CELL_COLOR);
            row3.add(textBuilder3.build());
        } else {
            addTableColum(row3, EMPTY_STRING, 18, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
            addTableColum(row3, EMPTY_STRING, 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        }

        addTableColum(row3, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // currentRow counts the payer lines already placed. They flow down beside the term, bank
        // and account rows, and any that are left get rows of their own afterwards.
        int currentRow = 0;

        if (recipientColumnText.size() > 0) {
            TextField.Builder textBuilder31 = new TextField.Builder(row3);
            textBuilder31.value(recipientColumnText.get(0)).widthChar(67).xPosChar(69)
                    .elementType(PrintElement.TYPE_CELL_COLOR);
            row3.add(textBuilder31.build());

            currentRow = 1;
        } else {
            TextField.Builder textBuilder32 = new TextField.Builder(row3);
            textBuilder32.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);

            row3.add(textBuilder32.build());
        }

        PrintRow row05 = table2.createRow(section);

        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_TEXT);
        mStringBuilder.append(SPACE_STRING);

        // "Bank:" plus a space is 6 chars, so bank name lines may be 67 - 6 = 61 chars long.
        int bankCaptionLen = mStringBuilder.length();

        TextField.Builder textBuilder050 = new TextField.Builder(row05);
        textBuilder050.value(mStringBuilder.toString())
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);

        row05.add(textBuilder050.build());

        List<String> bankRows = new ArrayList<>();
        String bankName = mCompany.getBankName();
        int maxBankRowLen = 67 - bankCaptionLen;

        // The bank name is wrapped to the width left after the caption. The first line sits beside
        // the caption, and further lines go into continuation rows.
        textToRows(bankRows, bankName, maxBankRowLen, 0);

        if (bankRows.size() > 0) {
            TextField.Builder textBuilderBank = new TextField.Builder(row05);
            textBuilderBank.value(bankRows.get(0)).widthChar(maxBankRowLen).elementType(PrintElement.TYPE_CELL_COLOR);

            row05.add(textBuilderBank.build());
        } else {
            // When textToRows yields no lines, a shaded blank 30-char cell keeps the row's left
            // half filled.
            addTableColum(row05, EMPTY_STRING, 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        }

        addTableColum(row05, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // The second payer line, if there is one, goes beside the bank caption.
        if (recipientColumnText.size() > currentRow) {
            TextField.Builder textBuilder33 = new TextField.Builder(row05);
            textBuilder33.value(recipientColumnText.get(currentRow)).widthChar(67).xPosChar(69)
                    .elementType(PrintElement.TYPE_CELL_COLOR);
            row05.add(textBuilder33.build());

            currentRow++;
        } else {
            TextField.Builder textBuilder35 = new TextField.Builder(row05);
            textBuilder35.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);

            row05.add(textBuilder35.build());
        }

        // Continuation rows for the bank name start at bankCaptionLen so they line up under the
        // first line. Each also takes the next payer line while any are left.
        for (int i = 1; i < bankRows.size(); ++i) {
            PrintRow rowN = table2.createRow(section);
            addTableColum(rowN, EMPTY_STRING, 12, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);

            TextField.Builder textBuilderBankN = new TextField.Builder(rowN);
            textBuilderBankN.value(bankRows.get(i)).widthChar(maxBankRowLen).xPosChar(bankCaptionLen).elementType(PrintElement.TYPE_CELL_COLOR);
            rowN.add(textBuilderBankN.build());

            addTableColum(rowN, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

            if (recipientColumnText.size() > currentRow) {
                TextField.Builder textBuilderN1 = new TextField.Builder(rowN);
                textBuilderN1.value(recipientColumnText.get(currentRow++)).widthChar(67).xPosChar(69);
                // Only the first few payer rows get TYPE_CELL_COLOR. Later rows keep the builder
                // default.
                if (currentRow < 4) {
                    textBuilderN1.elementType(PrintElement.TYPE_CELL_COLOR);
                }
                rowN.add(textBuilderN1.build());
            } else if (currentRow > 0) {
                addTableColum(rowN, EMPTY_STRING, 48, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
            } else {
                addTableColum(rowN, EMPTY_STRING, 48, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
            }
        }

        PrintRow row4 = table2.createRow(section);

        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_ACCOUNT_TEXT);
        mStringBuilder.append(SPACE_STRING);

        // "Nr konta:" plus a space is 10 chars, leaving 57 chars for the account number.
        int bankAccCaptionLen = mStringBuilder.length();

        TextField.Builder textBuilder0 = new TextField.Builder(row4);
        textBuilder0.value(mStringBuilder.toString())
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC)
                .elementType(PrintElement.TYPE_CELL_COLOR);

        row4.add(textBuilder0.build());
        TextField.Builder textBuilder04 = new TextField.Builder(row4);
        textBuilder04.value(mCompany.getAccountNumber()).widthChar(67 - bankAccCaptionLen).elementType(PrintElement.TYPE_CELL_COLOR);

        row4.add(textBuilder04.build());

        addTableColum(row4, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // The next unused payer line goes beside the account number; with none left the right cell
        // stays empty.
        if (recipientColumnText.size() > currentRow) {
            TextField.Builder textBuilderN4 = new TextField.Builder(row4);
            textBuilderN4.value(recipientColumnText.get(currentRow++)).widthChar(67).xPosChar(69)
                    .elementType(PrintElement.TYPE_CELL_COLOR);
            row4.add(textBuilderN4.build());
        } else {
            TextField.Builder textBuilderN4 = new TextField.Builder(row4);
            textBuilderN4.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);
            row4.add(textBuilderN4.build());
        }

        // Payer lines still unplaced after the account row get rows of their own, with shaded
        // blank 12- and 30-char cells on the left and the gap before the text.
        for (int i = currentRow; i < recipientColumnText.size(); ++i) {
            PrintRow row5 = table2.createRow(section);
            addTableColum(row5, EMPTY_STRING, 12, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
            addTableColum(row5, EMPTY_STRING, 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
            addTableColum(row5, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

            TextField.Builder textBuilder5 = new TextField.Builder(row5);
            textBuilder5.value(recipientColumnText.get(i)).widthChar(67).xPosChar(69)
                    .elementType(PrintElement.TYPE_CELL_COLOR);

            row5.add(textBuilder5.build());
        }

        section.createEmptyRow(true);

        // Optional one-column table with the document's warehouse documents description. Character
        // printers get it wrapped to 134 chars per row; PDF output gets it as one row.
        if (mPrintOptions.isPrintWarehouseDocument()) {
            PrintRow row7 = section.createRow();
            row7.setPrintOnlyOnFirstPage(true);
            PrintTable.Builder tableBuilderWarehouseDocuments = new PrintTable.Builder(row7);
            tableBuilderWarehouseDocuments.headerRows(1).columnsCount(1).columsWidths(100).keepTogether(true);
            PrintTable tableWarehouseDocuments = tableBuilderWarehouseDocuments.build();
            row7.add(tableWarehouseDocuments);

            PrintRow row8 = tableWarehouseDocuments.createRow(section);

            TextField.Builder textBuilder = new TextField.Builder(row8);
            textBuilder.value(WAREHOUSE_DOCUMENTS_TEXT)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC)
                    .elementType(PrintElement.TYPE_COLUMN_HEADER);

            row8.add(textBuilder.build());

            List<String> warehouseDocumentRows = new ArrayList<>();

            if (mPdfFilePrinter) {
                warehouseDocumentRows.add(mDocument.getWarehouseDocumentsDescription());
            } else {
                textToRows(warehouseDocumentRows, mDocument.getWarehouseDocumentsDescription(), 134, 0);
            }

            for (String warehouseDocumentRow : warehouseDocumentRows) {
                PrintRow row9 = tableWarehouseDocuments.createRow(section);

                TextField.Builder textBuilderBuilderWarehouseDocuments = new TextField.Builder(row9);
                textBuilderBuilderWarehouseDocuments.value(warehouseDocumentRow)
                        .addFontOption(PrintElement.NORMAL)
                        .elementType(PrintElement.TYPE_CELL_COLOR);

                row9.add(textBuilderBuilderWarehouseDocuments.build());
            }

            section.createEmptyRow(true);
        }
    }

    /**
     * Builds the item table header: a dashed line, three header text rows and a closing dashed
     * line. It has 12 columns when discounts are printed and 10 otherwise. headerTextOnly is
     * passed to skipFirstHeader, and the body calls this with true to get a table with the same
     * columns for its rows. The table is returned so rows can be added to it.
     */
    private PrintTable createDetailsTableHeader(PrintSection section, boolean headerTextOnly) throws Exception {
        // The product column is 30 chars wide with the price and discount columns shown and 49
        // without them.
        int productWidth = mPrintOptions.isPrintDiscount() ? 30 : 49;

        // Each header text is split at newlines into exactly three parts, one per header row.
        // DETAIL_NET_PRICE_TEXT fills all three, while DETAIL_ROWINDEX_TEXT has text for one.
        String[] detailRowIndexRows = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 3);
        String[] detailProductNameRows = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 3);
        String[] detailPKWiURows = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 3);
        String[] detailQuantityRows = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 3);
        String[] detailMeasureUnitRows = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 3);
        String[] detailNetPriceRows = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 3);
        String[] detailGrossPriceRows = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, 3);
        String[] detailDiscountRows = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 3);
        String[] detailNetPriceDiscountRows = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String[] detailGrossPriceDiscountRows = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String[] detailWorthNetRows = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 3);
        String[] detailTaxValueRows = splitRows(DETAIL_TAX_VALUE_TEXT, LF_STRING, 3);
        String[] detailWorthTaxRows = splitRows(DETAIL_WORTH_TAX_TEXT, LF_STRING, 3);
        String[] detailWorthGrossRows = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 3);

        int colCount;
        float[] colWidths;

        // The product column's percent width is 25 with discounts and 39 without. The 14 points
        // are those of the price (8.5) and discount (5.5) columns, so both layouts add up to the
        // same total.
        if (mPrintOptions.isPrintDiscount()) {
            colCount = 12;
            colWidths = new float[]{
                    3.0f, 25.0f, 11.5f, 6.5f, 5.5f, 8.5f,
                    5.5f, 8.5f, 8.0f, 2.5f, 7.5f, 8.0f
            };
        } else {
            colCount = 10;
            colWidths = new float[]{
                    3.0f, 39.0f, 11.5f, 6.5f, 5.5f, 8.5f,
                    8.0f, 2.5f, 7.5f, 8.0f
            };
        }

        PrintRow row = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        // The table gets three header rows for the text lines and five rows in all, counting the
        // dashed line above and below them.
        tableBuilder.headerRows(3).headerRowsTxt(5).columnsCount(colCount).columsWidths(colWidths).skipFirstHeader(headerTextOnly);
        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow row01 = table.createRow(section);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row01);
        lineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row01.add(lineBuilder.build());

        for (int i = 0; i < 3; ++i) {
            PrintRow rowi = table.createRow(section);
            addTableColum(rowi, detailRowIndexRows[i], 3, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_COLUMN_HEADER);
            String productNameText = detailProductNameRows[i];

            // Only the middle header line of the product column is replaced, by the catalogue or
            // trade index caption, when that index is printed; other modes keep the normal text.
            if (i == 1) {
                switch (mPrintOptions.getIndexPrintMode()) {
                    case KPrintCatalogueIndex:
                        productNameText = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        productNameText = TRADE_INDEX_TEXT;
                        break;
                }
            }

            addTableColum(rowi, productNameText, productWidth, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailPKWiURows[i], 14, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailQuantityRows[i], 9, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailMeasureUnitRows[i], 7, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);

            // In discount mode the price column header uses net wording for KNetto and gross
            // wording otherwise, followed by the discount column header.
            if (mPrintOptions.isPrintDiscount()) {
                addTableColum(rowi, mPriceForm == PriceForm.KNetto ? detailNetPriceRows[i] : detailGrossPriceRows[i],
                        11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(rowi, detailDiscountRows[i], 6, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            }

            addTableColum(rowi, mPriceForm == PriceForm.KNetto ? detailNetPriceDiscountRows[i] : detailGrossPriceDiscountRows[i],
                    10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailWorthNetRows[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailTaxValueRows[i], 2, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailWorthTaxRows[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(rowi, detailWorthGrossRows[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
        }

        PrintRow row03 = table.createRow(section);
        HorizontalLine.Builder lineBuilder1 = new HorizontalLine.Builder(row03);
        lineBuilder1.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row03.add(lineBuilder1.build());

        return table;
    }

    /**
     * Adds one row group per document detail in list order, then a dashed line closing the table.
     */
    private void createDetailsTableRows(PrintSection section) throws Exception {
        List<DocumentDetail> documentDetails = mDocument.getDocumentDetailsList();

        // The body gets its own header table built with headerTextOnly true, so item rows attach
        // to a table with the same column widths as the repeated print header.
        PrintTable table = createDetailsTableHeader(section, true);

        for (DocumentDetail documentDetail : documentDetails) {
            createDetailRow(section, table, documentDetail);
        }

        PrintRow row07 = table.createRow(section);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row07);
        lineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row07.add(lineBuilder.build());
    }

    /**
     * Prints one item. The main row carries every column, and extra rows carry only further lines
     * of the product column: wrapped name, index and remarks.
     */
    private void createDetailRow(PrintSection section, PrintTable table, DocumentDetail detail) throws Exception {
        int productWidth = mPrintOptions.isPrintDiscount() ? 30 : 49;
        Product product = detail.getProductWarehouse().getProduct();

        PrintRow row = table.createRow(section);
        addTableColum(row, detail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);

        mStringBuilder.setLength(0);
        // The product text is the name, plus name2 after a space when that option is on and name2
        // is not null.
        mStringBuilder.append(product.getName());

        if (mPrintOptions.isPrintProductName2() && product.getName2() != null) {
            mStringBuilder.append(SPACE_STRING);
            mStringBuilder.append(product.getName2());
        }

        String productName = mStringBuilder.toString();

        List<String> productRow = new ArrayList<>();

        if (mPdfFilePrinter) {
            productRow.add(productName);
        } else {
            textToRows(productRow, productName, productWidth, 0);
        }

        String indexRow = null;

        // The index line comes from the catalogue or the trade index according to the print
        // option; any other mode leaves indexRow null, so no index line is added.
        switch (mPrintOptions.getIndexPrintMode()) {
            case KPrintCatalogueIndex:
                indexRow = product.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                indexRow = product.getTradeIndex();
                break;
        }

        if (indexRow != null && indexRow.length() > 0) {
            // On character printers an index longer than the column is cut to productWidth chars
            // rather than wrapped, so it always takes exactly one line.
            if (indexRow.length() > productWidth && !mPdfFilePrinter) {
                productRow.add(substring(indexRow, 0, productWidth));
            } else {
                productRow.add(indexRow);
            }
        }

        // Detail remarks follow the name and index lines, wrapped to the product width unless the
        // output is PDF.
        if (mPrintOptions.isPrintDetailRemarks()) {
            String detailRemarks = detail.getRemarks();
            if (detailRemarks != null && detailRemarks.length() > 0) {
                if (mPdfFilePrinter) {
                    productRow.add(detailRemarks);
                } else {
                    textToRows(productRow, detailRemarks, productWidth, 0);
                }
            }
        }

        // The first product line goes in the main row; the remaining lines become extra rows after
        // the numeric columns are filled.
        addTableColum(row, productRow.get(0), productWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, product.getPKWIU(), 14, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        // The stored quantity is divided by the conversion rate, so a quantity of 24 with a rate
        // of 12 prints as 2. DECIMAL128 limits the quotient to 34 significant digits, so a result
        // such as 10 / 3 is rounded instead of throwing.
        BigDecimal quantity = detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);

        // The quantity is rounded to decimalPlaces and its decimal point is replaced by a comma,
        // so 2.5 at 2 places gives 2,50 before trailing zeros are trimmed.
        String sQuantity = DocumentMath.roundToText(quantity, decimalPlaces).replace('.', ',');

        sQuantity = Conversion.trimTrailingZeros(sQuantity);

        addTableColum(row, sQuantity, 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, MeasureUnit.find(Integer.valueOf(detail.getUnitId().intValue())).getName(), 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        if (mPrintOptions.isPrintDiscount()) {
            BigDecimal price = mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice();
            addTableColum(row, ValueFormatter.getStringValue(price, "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

            // A null total discount prints as zero instead of passing null to the formatter.
            BigDecimal detailDiscount = detail.getDiscountTotal();
            if (detailDiscount == null) {
                detailDiscount = BigDecimal.ZERO;
            }

            addTableColum(row, ValueFormatter.getStringValue(detailDiscount, "C"), 6, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        }

        // The unit price after all discounts is net for KNetto and gross otherwise; the worth
        // column is always the net worth after discounts.
        addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts(),
                "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, detail.getTaxCode(), 2, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // Line tax is the gross worth minus the net worth after discounts, rounded to 2 places:
        // 123.00 - 100.00 = 23.00. It is computed here, not read from the detail.
        BigDecimal worthTax = detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        worthTax = DocumentMath.roundToBigDecimal(worthTax, 2);

        addTableColum(row, ValueFormatter.getStringValue(worthTax, "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // Extra rows are flagged with setExtraRow and fill every column except the product one
        // with blanks. They use the same column count and widths as the main row, including the
        // discount columns when those are shown.
        if (productRow.size() > 1) {
            for (int i = 1; i < productRow.size(); ++i) {
                PrintRow rowi = table.createRow(section);
                rowi.setExtraRow(true);
                addTableColum(rowi, EMPTY_STRING, 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, productRow.get(i), productWidth, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 14, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 9, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

                if (mPrintOptions.isPrintDiscount()) {
                    addTableColum(rowi, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(rowi, EMPTY_STRING, 6, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                }

                addTableColum(rowi, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 2, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(rowi, EMPTY_STRING, 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            }
        }
    }

    /**
     * One total row under the item table: a 97-char label cell, then the net total only for KNetto
     * or the gross total only for KBrutto. The other total is passed to ValueFormatter as null,
     * and the rate and tax cells are null.
     */
    private void createDetailsTableSummary(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        // The widths 74/8/2.5/7.5/8 line up with the item table: 74 is the sum of every column
        // before net worth in both layouts, for example 3 + 39 + 11.5 + 6.5 + 5.5 + 8.5 without
        // discounts, and the last four match 8.0, 2.5, 7.5 and 8.0.
        tableBuilder.summaryRows(1).columnsCount(5).columsWidths(74, 8, 2.5f, 7.5f, 8);
        PrintTable table = tableBuilder.build();
        row.add(table);

        BigDecimal worthNet = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal worthGross = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        PrintRow row01 = table.createRow(section);
        addTableColum(row01, SUM_WORTH_TEXT, 97, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row01, ValueFormatter.getStringValue(worthNet, "C"), 11, PrintElement.ALIGN_RIGHT, " ", PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row01, null, 2, PrintElement.ALIGN_RIGHT, " ", PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row01, null, 10, PrintElement.ALIGN_RIGHT, " ", PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row01, ValueFormatter.getStringValue(worthGross, "C"), 11, PrintElement.ALIGN_RIGHT, " ", PrintElement.TYPE_COLUMN_SUMMARY);

        PrintRow row1 = table.createRow(section);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row1);
        lineBuilder.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row1.add(lineBuilder.build());
    }

    /**
     * Builds the VAT rate table on the right of the page. Every row starts with a blank 75-char
     * cell, and the dashed lines are 61 chars long from char 75, reaching char 136. Rows follow in
     * this order: a dashed line, two header rows, a dashed line, one row per tax entry, the total
     * row and a closing dashed line.
     */
    private void createTaxTable(PrintSection section) throws Exception {
        List<DocumentTax> documentTaxes = mDocument.getDocumentTaxList();

        String[] taxTableTaxValueRows = splitRows(TAX_TABLE_TAX_VALUE_TEXT, LF_STRING, 2);
        String[] taxTableWorthNetRows = splitRows(TAX_TABLE_WORTH_NET_TEXT, LF_STRING, 2);
        String[] taxTableWorthTaxRows = splitRows(TAX_TABLE_WORTH_TAX_TEXT, LF_STRING, 2);
        String[] taxTableWorthGrossRows = splitRows(TAX_TABLE_WORTH_GROSS_TEXT, LF_STRING, 2);

        section.createEmptyRow();
        PrintRow row1 = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row1);
        // Two header text rows between two dashed lines make four header rows; the total row is
        // declared as the one summary row.
        tableBuilder.headerRows(2).headerRowsTxt(4).columnsCount(5).columsWidths(57, 10, 12, 11, 12)
                .keepTogether(true).summaryRows(1);
        PrintTable taxTable = tableBuilder.build();
        row1.add(taxTable);

        PrintRow row02 = taxTable.createRow(section);
        HorizontalLine.Builder lineBuilder = new HorizontalLine.Builder(row02);
        lineBuilder.value("-").widthChar(61).xPosChar(75);
        row02.add(lineBuilder.build());

        for (int i = 0; i < 2; ++i) {
            PrintRow row03 = taxTable.createRow(section);
            addTableColum(row03, null, 75, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
            addTableColum(row03, taxTableTaxValueRows[i], 12, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row03, taxTableWorthNetRows[i], 15, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row03, taxTableWorthTaxRows[i], 15, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row03, taxTableWorthGrossRows[i], 16, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
        }

        PrintRow row04 = taxTable.createRow(section);
        HorizontalLine.Builder lineBuilder1 = new HorizontalLine.Builder(row04);
        lineBuilder1.value("-").widthChar(61).xPosChar(75);
        row04.add(lineBuilder1.build());

        // One row per tax rate as stored on the document. The total row below reads the document
        // totals and does not add up these rows.
        for (DocumentTax documentTax : documentTaxes) {
            createTaxRow(section, taxTable, documentTax);
        }

        createTaxTableSummary(section, taxTable);

        PrintRow row06 = taxTable.createRow(section);
        HorizontalLine.Builder lineBuilder2 = new HorizontalLine.Builder(row06);
        lineBuilder2.value("-").widthChar(61).xPosChar(75);
        row06.add(lineBuilder2.build());
    }

    private void createTaxRow(PrintSection section, PrintTable taxTable, DocumentTax documentTax) throws Exception {
        PrintRow row05 = taxTable.createRow(section);
        addTableColum(row05, null, 75, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL);
        addTableColum(row05, documentTax.getTaxCode(), 12, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row05, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"),
                15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row05, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"),
                15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row05, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"),
                16, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
    }

    /**
     * The tax total is the document's gross minus its net, rounded to 2 places: 1230.00 - 1000.00
     * = 230.00. This is the same way the per-item tax is computed.
     */
    private void createTaxTableSummary(PrintSection section, PrintTable taxTable) throws Exception {
        BigDecimal worthTax = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        worthTax = DocumentMath.roundToBigDecimal(worthTax, 2);
        PrintRow row05 = taxTable.createRow(section);
        addTableColum(row05, null, 75, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL);
        addTableColum(row05, TOTAL_TEXT, 12, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row05, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"),
                15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row05, ValueFormatter.getStringValue(worthTax, "C"),
                15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row05, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"),
                16, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
    }

    /**
     * Prints the total to pay in bold, underlined, double-wide type with the currency suffix, then
     * the gross total in words in italics, then either the remaining balance or a paid-by-cash
     * note.
     */
    private void createToPay(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        row.addFontOption(PrintElement.BOLD);
        row.addFontOption(PrintElement.UNDERLINE);
        row.addFontOption(PrintElement.DOUBLE_WIDE);

        TextField.Builder textBuilder = new TextField.Builder(row);

        mStringBuilder.setLength(0);
        mStringBuilder.append(TO_PAY_TEXT);
        mStringBuilder.append(SPACE_STRING);

        textBuilder.value(mStringBuilder.toString()).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row.add(textBuilder.build());
        TextField.Builder textBuilder1 = new TextField.Builder(row);
        textBuilder1.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        row.add(textBuilder1.build());
        TextField.Builder textBuilderZl = new TextField.Builder(row);

        mStringBuilder.setLength(0);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append("z\u0142");

        textBuilderZl.value(mStringBuilder.toString()).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row.add(textBuilderZl.build());
        PrintRow row1 = section.createRow();

        row1.addFontOption(PrintElement.ITALIC);

        AmountToWords amountToWords = new AmountToWords();

        // The gross total is passed to AmountToWords as a double, so the words come from that
        // binary value rather than from the BigDecimal.
        String worthWords = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);

        TextField.Builder textBuilder2 = new TextField.Builder(row1);
        mStringBuilder.setLength(0);
        mStringBuilder.append(IN_WORDS_TEXT);
        mStringBuilder.append(SPACE_STRING);
        textBuilder2.value(mStringBuilder.toString()).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row1.add(textBuilder2.build());
        TextField.Builder textBuilder21 = new TextField.Builder(row1);
        textBuilder21.value(worthWords).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row1.add(textBuilder21.build());

        String leftToPayText = null;
        BigDecimal leftToPay = null;

        // The balance line appears only when the document is not marked paid (null or 0), payments
        // are above zero and differ from the gross total. For example, a gross of 500.00 with
        // payments of 200.00 prints 300.00. A document marked paid (1), paid by cash and with a
        // zero term gets the cash note instead; any other case prints no line.
        if ((mDocument.getPaid() == null || mDocument.getPaid() == 0) &&
                mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0 &&
                mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0) {
            mStringBuilder.setLength(0);
            mStringBuilder.append(LEFT_TO_PAY_TEXT);
            mStringBuilder.append(SPACE_STRING);

            leftToPayText = mStringBuilder.toString();
            leftToPay = mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128);
            leftToPay = DocumentMath.roundToBigDecimal(leftToPay, 2);
        } else if (mDocument.getPaid() != null && mDocument.getPaid() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm() == 0) {
            leftToPayText = PAID_BY_CASH_TEXT;
        }

        if (leftToPayText != null) {
            PrintRow row2 = section.createRow();

            TextField.Builder textBuilder3 = new TextField.Builder(row2);
            // The remaining amount line is bold. The cash note has no numeric field.
            textBuilder3.value(leftToPayText).addFontOption(leftToPay == null ? PrintElement.NORMAL : PrintElement.BOLD);
            row2.add(textBuilder3.build());

            if (leftToPay != null) {
                NumericField.Builder fieldBuilder = new NumericField.Builder(row2);
                // The balance goes into a NumericField with 2 decimals, after the bold caption in
                // the same row.
                fieldBuilder.value(leftToPay, 2);
                row2.add(fieldBuilder.build());
            }
        }
    }

    /**
     * Three-column signature block: two blank rows, the user's name above the right column, a
     * dotted line per column, then two caption rows. The second caption row has text only in its
     * first cell; the other two cells hold a space each.
     */
    private void createSignatures(PrintSection section) throws Exception {
        PrintRow row = section.createRow();
        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(3).columsWidths(33, 34, 33).keepTogether(true);
        PrintTable table2 = tableBuilder.build();
        row.add(table2);

        table2.createRow(section);
        table2.createRow(section);
        PrintRow row3 = table2.createRow(section);
        addTableColum(row3, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(row3, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        // The last argument is the start position in chars. The dotted lines start at 1, 46 and
        // 91, and the user's name is also placed at 91 so it sits above the issuer's line.
        addTableColum(row3, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        PrintRow row4 = table2.createRow(section);
        addTableColum(row4, SIGNATURE_DOTS_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 1);
        addTableColum(row4, SIGNATURE_DOTS_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 46);
        addTableColum(row4, SIGNATURE_DOTS_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        PrintRow row5 = table2.createRow(section);
        row5.addFontOption(PrintElement.ITALIC);
        addTableColum(row5, RECIPIENT_SIGNATURE_TEXT1, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row5, RECEIPT_DATE_TEXT, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row5, SELLER_SIGNATURE_TEXT, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);

        PrintRow row6 = table2.createRow(section);
        row6.addFontOption(PrintElement.ITALIC);
        addTableColum(row6, RECIPIENT_SIGNATURE_TEXT2, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row6, SPACE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row6, SPACE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
    }

    /**
     * When the option is on and remarks are non-empty, carriage returns are removed and each
     * newline-separated line becomes its own unwrapped row, so CRLF and LF text give the same
     * rows. String.split drops trailing empty lines but keeps blank lines in the middle as empty
     * rows.
     */
    private void createDocumentRemarks(PrintSection section) throws Exception {
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {
            String docRemarks = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING);
            String[] rows = docRemarks.split(LF_STRING);

            for (String row : rows) {
                PrintRow row1 = section.createRow();
                TextField.Builder textBuilder = new TextField.Builder(row1);
                textBuilder.value(row);
                row1.add(textBuilder.build());
            }
        }
    }

    /**
     * Prints two lists side by side, one row per index, padding the shorter list with null text.
     * The right column starts after the left width plus a 2-char gap.
     */
    private void createPrintColumns(PrintSection section, PrintTable table, List<String> leftColumnRows, List<String> rightColumnRows,
                                    int columnWidth, int fontOptions, boolean printOnlyOnFirstPage) throws Exception {
        String leftText, rightText;

        // maxRows is the size of the longer list: 3 seller lines against 5 buyer lines give 5
        // rows, the last two with a null left text.
        int maxRows = leftColumnRows.size() > rightColumnRows.size() ? leftColumnRows.size() : rightColumnRows.size();

        for (int i = 0; i < maxRows; ++i) {
            rightText = null;

            if (leftColumnRows.size() > i) {
                leftText = leftColumnRows.get(i);
            } else {
                leftText = null;
            }

            if (rightColumnRows.size() > i) {
                rightText = rightColumnRows.get(i);
            }

            PrintRow rowi = table.createRow(section);
            // Each row carries the printOnlyOnFirstPage flag passed in; the parties block passes
            // true so the block stays off later pages.
            rowi.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
            TextField.Builder textBuilderL = new TextField.Builder(rowi);
            textBuilderL.value(leftText).widthChar(columnWidth).fontOptions(fontOptions).elementType(PrintElement.TYPE_CELL_COLOR);
            rowi.add(textBuilderL.build());
            addTableColum(rowi, EMPTY_STRING, 2, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
            TextField.Builder textBuilderR = new TextField.Builder(rowi);
            textBuilderR.value(rightText).widthChar(columnWidth).xPosChar(columnWidth + 2).fontOptions(fontOptions).elementType(PrintElement.TYPE_CELL_COLOR);
            rowi.add(textBuilderR.build());
        }
    }

    /**
     * Appends exactly three lines for a customer: street with locum number, postal code with city,
     * and the tax caption with its number. An address line with no data is added as an empty
     * string, so the seller and buyer columns always get the same count.
     */
    private void createCustomerAdressColumn(List<String> rows, Customer customer) {

        String street = customer.getStreet();
        String locumNumber = customer.getLocumNumber();
        String postCode = customer.getPostalCode();
        String city = customer.getCity();
        String taxCaption;
        String taxNumber;

        mStringBuilder.setLength(0);

        if (street != null) {
            mStringBuilder.append(street);
            // A space goes between street and number only when both are present, so "Long" with
            // "3" gives "Long 3" and a number alone gives "3".
            mStringBuilder.append(locumNumber != null ? SPACE_STRING : EMPTY_STRING);
        }

        if (locumNumber != null) {
            mStringBuilder.append(locumNumber);
        }

        if (mStringBuilder.length() > 0) {
            rows.add(mStringBuilder.toString());
        } else {
            rows.add(EMPTY_STRING);
        }

        mStringBuilder.setLength(0);

        if (postCode != null) {
            mStringBuilder.append(postCode);
            // The same rule joins postal code and city: one space only when both are present.
            mStringBuilder.append(city != null ? SPACE_STRING : EMPTY_STRING);
        }

        if (city != null) {
            mStringBuilder.append(city);
        }

        if (mStringBuilder.length() > 0) {
            rows.add(mStringBuilder.toString());
        } else {
            rows.add(EMPTY_STRING);
        }

        // A tax payer flag of 1 selects the NIP caption and number; any other value selects the
        // PESEL caption and number.
        if (customer.getTaxPayer() == 1) {
            taxCaption = NIP_TEXT + SPACE_STRING;
            taxNumber = customer.getNip();
        } else {
            taxCaption = PESEL_TEXT + SPACE_STRING;
            taxNumber = customer.getPesel();
        }

        mStringBuilder.setLength(0);
        mStringBuilder.append(taxCaption);
        mStringBuilder.append(EMPTY_STRING);

        // A null tax number leaves the line with only its caption.
        if (taxNumber != null) {
            mStringBuilder.append(taxNumber);
        }

        rows.add(mStringBuilder.toString());
    }
}
