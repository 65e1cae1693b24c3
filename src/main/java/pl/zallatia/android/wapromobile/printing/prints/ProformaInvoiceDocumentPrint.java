/*
 * Builds the printout of a pro forma invoice for an order document as a series of print sections.
 * The sections are a page header (company data, issue date, title, party block and bank block),
 * the detail table header and rows, a totals row, a per-rate tax table, the amount due with its
 * wording and payment status, signatures, remarks and a company footer. create drives the build
 * and must start with init, which loads the order document and its price form into fields that
 * every later builder reads. The price form decides whether net or gross prices are shown, and the
 * print options decide discount columns, index lines, second product names, remarks and the
 * original/copy line. Column widths are given twice, as table percentages and as per-cell
 * character counts, and both must change together.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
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
 * Relies on members of PrintBase that this class does not declare, among them addSection,
 * addTableColum, textToRows, splitRows, substring, setMetaData, mCompany, mDocumentId and
 * PAGE_WIDTH.
 */
public class ProformaInvoiceDocumentPrint extends PrintBase
{

    /**
     * CR_STRING and LF_STRING are used to normalise and split document remarks; LF_STRING also
     * splits the multi-line column labels below.
     */
    private static final String CR_STRING = "\r";
    private static final String LF_STRING = "\n";
    private static final String SPACE_STRING = " ";
    /**
     * Printed in a 43-character cell of the right signature column as the line to sign on, between
     * the user name and the caption rows.
     */
    private static final String SIGNATURE_DOTS_STRING = "..................................................................................";

    /**
     * When an index print mode is set, one of these replaces the middle header row of the product
     * name column. This matches the index line that each detail row adds under the product name.
     */
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";

    private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";
    /**
     * Line feeds in the detail header labels separate header text rows. createDetailsTableHeader
     * splits each label into three pieces, one per header text row, so a label can use at most
     * three lines.
     */
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_PKWIU_TEXT = "Symbol\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
    private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
    private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";
    private static final String SUM_WORTH_TEXT = "RAZEM:";

    /**
     * The tax table labels are split at the line feed into the two header text rows of the tax
     * table.
     */
    private static final String TAX_TABLE_TAX_VALUE_TEXT = "Stawka VAT\n (%)";
    private static final String TAX_TABLE_WORTH_NET_TEXT = "Wartość netto\n(zł)";
    private static final String TAX_TABLE_WORTH_TAX_TEXT = "Kwota podatku\n(zł)";
    private static final String TAX_TABLE_WORTH_GROSS_TEXT = "Wartość brutto\n(zł)";
    private static final String TOTAL_TEXT = "OGÓŁEM:";
    private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
    /**
     * Starts both the metadata title built in init and the printed title built in
     * createInvoiceNumber.
     */
    private static final String INOVICE_NUMBER_TEXT = "Faktura PRO Forma wg zam. nr";
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String BANK_TEXT = "Bank:";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta:";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String SELLER_TEXT = "Sprzedawca/podatnik";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca";
    private static final String IN_WORDS_TEXT = "Słownie:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis i pieczęć osoby upoważnionej";
    private static final String RECIPIENT_SIGNATURE_TEXT2 = "do wystawienia faktury";

    private static final String EMPTY_STRING = "";

    /**
     * Set in init and dereferenced by every section builder, so create must call init before any
     * builder runs.
     */
    private DocumentOrderBL mDocument;
    /**
     * Net or gross price form of the document. It chooses which unit price column labels appear,
     * which unit prices are printed and which total appears in the totals row.
     */
    private PriceForm mPriceForm;
    /**
     * Shared scratch buffer; each user resets it with setLength(0) first. A method that is
     * building a string in it must not call another helper that also uses it, such as
     * createCustomerAdressColumn, before reading its result.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * True for the PDF file and other-application printer types. Then the product name and detail
     * remarks are kept as one entry each instead of being split by textToRows at the column width,
     * and the index text is not cut.
     */
    private boolean mPdfFilePrinter = false;
    private PrintOptionsTradeDoc mPrintOptions;
    /**
     * Decimal places used when printing quantities, read from the parameter store in the
     * constructor.
     */
    private int decimalPlaces;

    public ProformaInvoiceDocumentPrint(PrintOptionsBase printOptions)
    {
        super(printOptions);

        // The cast requires callers to pass trade document options; any other options type throws
        // ClassCastException here.
        mPrintOptions = (PrintOptionsTradeDoc)printOptions;
        mPdfFilePrinter = mPrintOptions.getPrinterType() == PrinterType.KPdfFilePrintout || mPrintOptions.getPrinterType() == PrinterType.KOtherApplication;
        try
        {
            decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        }
        catch (Exception ex)
        {
            // Any exception from the parameter read, not only a missing parameter, falls back to
            // two places, so this read cannot make construction fail.
            decimalPlaces = 2;
        }
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        // init has to come first: it sets mDocument and mPriceForm, which all the following
        // builders dereference.
        init(documentId);
        // Sets the default font density before any section is added; single rows, such as the
        // title row, set their own density.
        setFontDensity(PrintElement.CPI17);
        // Sections are added in print order, so the order of these calls is the order of blocks on
        // paper.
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

    private void init(Integer documentId) throws Exception
    {
        // The id is stored in the inherited mDocumentId before the lookup uses it.
        mDocumentId = documentId;

        // Looks the id up as an order document, and the cast requires the result to be a
        // DocumentOrderBL. Validate.notNull stops the print before any section is built when the
        // lookup returns null.
        mDocument = (DocumentOrderBL)Document.find(mDocumentId.intValue(), DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);

        // The metadata title is the invoice text, a space, the document number, the literal date
        // separator and the formatted issue date. The printed title in createInvoiceNumber leaves
        // out the date part.
        mStringBuilder.setLength(0);
        mStringBuilder.append(INOVICE_NUMBER_TEXT);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append(mDocument.getNumber());
        mStringBuilder.append(" z dnia ");
        mStringBuilder.append(DateTimeField.formatDateTime(mDocument.getIssueDate()));

        // set document metadata
        setMetaData(mStringBuilder.toString(), mDocument.getCustomer().getName());

        // Converts the document's integer price form code, so getPriceForm() must be non-null
        // here.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm().intValue());
    }

    private void createPageHeader() throws Exception
    {
        // The party tables added to this section mark their rows to print on the first page only.
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(section);

        // company header
        createCompanyPageHeader(section, PrintElement.CPI17, false);

        // create issue date
        createIssuePlaceDate(section);

        // create invoice number
        createInvoiceNumber(section);

        // create seller and recipient
        createSellerRecipient(section);
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        // Asks for the detail column header to be printed again when the output continues on a new
        // page.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        // create details table header
        createDetailsTableHeader(section, false);
    }

    private void createPrintBody() throws Exception
    {
        // The body builds its own copy of the detail header, created with skipFirstHeader true by
        // createDetailsTableRows, and also repeats it on new pages.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        // create detail table rows
        createDetailsTableRows(section);
    }

    private void createPrintFooter() throws Exception
    {
        // The totals row sits in its own summary section directly under the detail rows.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        // create details table summary
        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception
    {
        // The tax table gets a separate summary section, after the totals row.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        // create tax table
        createTaxTable(section);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        // Keeps the amount due, its wording and the payment status line together in one section.
        section.setKeepTogether(true);
        addSection(section);

        // create to pay part
        createToPay(section);
    }

    private void createPrintFooter3() throws Exception
    {
        // Signatures get a separate summary section, before the remarks and the footer.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        // create signatures
        createSignatures(section);
    }

    private void createPrintFooter4() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        // Document remarks print before the company footer, within the same section.
        createDocumentRemarks(section);

        // company footer
        createCompanyPrintFooter(section, PrintElement.CPI17, false);
    }

    private void createIssuePlaceDate(PrintSection printSection) throws Exception
    {
        // The percentages equal the character widths of the two cells below, 124 and 12, divided
        // by their sum of 136: 124 / 136 = 91.18 % and 12 / 136 = 8.82 %.
        float[] columnsWidth = new float[] { 91.17647F, 8.823529F };

        PrintRow headerRow = printSection.createRow();
        PrintTable.Builder headerTableBld = new PrintTable.Builder(headerRow);
        headerTableBld.columnsCount(2).columsWidths(columnsWidth).keepTogether(true);
        PrintTable headerTable = headerTableBld.build();
        headerRow.add(headerTable);

        // The row has a single line, and the right-aligned label ends where the date cell begins,
        // so the date prints at the right edge.
        PrintRow row2 = headerTable.createRow(printSection);
        row2.setFontDensity(PrintElement.CPI17);
        // create issue date field
        TextField.Builder issueDateLabelBld = new TextField.Builder(row2);
        // The label is 124 characters wide and right-aligned, which pushes it against the
        // 12-character date field that follows.
        issueDateLabelBld.value(ISSUE_DATE_TEXT).widthChar(124).alignText(PrintElement.ALIGN_RIGHT).elementType(PrintElement.TYPE_CELL);
        row2.add(issueDateLabelBld.build());

        DateTimeField.Builder issueDateValueBld = new DateTimeField.Builder(row2);
        // The pattern with its <date_sep> markers is passed to DateTimeField as given.
        issueDateValueBld.value(mDocument.getIssueDate()).format("yyyy<date_sep>MM<date_sep>dd").widthChar(12).alignText(PrintElement.ALIGN_RIGHT).elementType(PrintElement.TYPE_CELL);
        row2.add(issueDateValueBld.build());

        // A blank row separates the date from the title.
        printSection.createEmptyRow();
    }

    private void createInvoiceNumber(PrintSection printSection) throws Exception
    {
        // A one-column, full-width table holds the title and, optionally, the original/copy line.
        PrintRow row = printSection.createRow();
        PrintTable.Builder headerTableBld = new PrintTable.Builder(row);
        float[] columnsWidth = new float[] { 100.0F };
        headerTableBld.columnsCount(1).columsWidths(columnsWidth).keepTogether(true);

        PrintTable headerTable = headerTableBld.build();
        row.add(headerTable);

        PrintRow elementRow = headerTable.createRow(printSection);
        elementRow.setFontDensity(PrintElement.CPI12);
        // create invoice number field
        TextField.Builder invoiceNumberValueBld = new TextField.Builder(elementRow);

        // The printed title is the invoice text, a space and the document number, without the date
        // part used in the metadata title.
        mStringBuilder.setLength(0);
        mStringBuilder.append(INOVICE_NUMBER_TEXT);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append(mDocument.getNumber());

        invoiceNumberValueBld.value(mStringBuilder.toString()).widthChar(PrintBase.PAGE_WIDTH).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE).alignText(PrintElement.ALIGN_CENTER).elementType(PrintElement.TYPE_CELL);
        elementRow.add(invoiceNumberValueBld.build());

        // When this print option is off, only the title row is added to the table.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt())
        {
            // create empty row
            elementRow = headerTable.createRow(printSection);
            // The row created just above gets no fields and serves as a spacer; this second row
            // carries the original/copy text.
            elementRow = headerTable.createRow(printSection);
            elementRow.setFontDensity(PrintElement.CPI12);
            // create invoice original or copy
            TextField.Builder invoiceOrginalOrCopyBld = new TextField.Builder(elementRow);
            invoiceOrginalOrCopyBld.value(ORIGINAL_COPY_TEXT).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).elementType(PrintElement.TYPE_CELL);
            elementRow.add(invoiceOrginalOrCopyBld.build());
        }

        printSection.createEmptyRow(true);
    }

    /**
     * Builds two first-page tables. The first has three columns: seller on the left, buyer on the
     * right, each shown as name lines then address lines. The second has four columns, with the
     * bank name and account number on the left and, when the payer differs from the recipient, the
     * payer block on the right. Each side's lines are first gathered into string lists and then
     * laid out row by row.
     */
    private void createSellerRecipient(PrintSection printSection) throws Exception
    {
        // seller is built from the company data
        Customer seller = new Customer();
        // The seller is an unsaved Customer filled from mCompany, so createCustomerAdressColumn
        // can format it like any customer. setTaxPayer(1) makes its third address line use the NIP
        // label.
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());

        Customer recipient = mDocument.getCustomer();
        // The payer is looked up by id; a missing payer means the recipient also pays.
        Customer payer = Customer.find(mDocument.getPayerId());
        if (payer == null)
            payer = recipient;

        // Sameness is decided by customer id, not by object identity. A missing payer has already
        // been replaced by the recipient, so it compares equal.
        boolean samePayerAndRecipient = recipient != null && payer != null && recipient.getCustomerId().compareTo(payer.getCustomerId()) == 0;

        List<String> sellerCol = new ArrayList<String>();
        List<String> recipientCol = new ArrayList<String>();
        List<String> payerCol = new ArrayList<String>();

        // the second column shows the payer, or the recipient when the payer differs
        Customer buyer = payer;
        String recipientTitle;
        // Same party: one block in the right column, titled RECIPIENT_PAYER_TEXT, and payerCol
        // stays empty. Different parties: the recipient fills the right column under
        // RECIPIENT_TEXT, and the payer's lines go to payerCol for the bank table.
        if (samePayerAndRecipient)
        {
            recipientTitle = RECIPIENT_PAYER_TEXT;
        }
        else
        {
            // a separate payer is printed next to the bank data
            textToRows(payerCol, payer.getFullName(), 67, 0);
            createCustomerAdressColumn(payerCol, payer);
            buyer = recipient;
            recipientTitle = RECIPIENT_TEXT;
        }

        // Both names are split at 67 characters, the character width of each side column.
        textToRows(sellerCol, seller.getFullName(), 67, 0);
        textToRows(recipientCol, buyer.getFullName(), 67, 0);

        // create seller and recipient table
        PrintRow row = printSection.createRow();
        // Only the first page carries the party block.
        row.setPrintOnlyOnFirstPage(true);
        PrintTable.Builder tableBld = new PrintTable.Builder(row);
        // The 48/2/48 percentages mirror the character layout of two 67-character columns with a
        // 2-character gap, so the right column starts at character 69 (67 + 2).
        tableBld.headerRows(1).columnsCount(3).columsWidths(new float[] { 48.0F, 2.0F, 48.0F }).keepTogether(true);
        PrintTable headerTable = tableBld.build();
        row.add(headerTable);

        // create row title
        PrintRow titleRow = headerTable.createRow(printSection);
        TextField.Builder sellerLabelBld = new TextField.Builder(titleRow);
        sellerLabelBld.value(SELLER_TEXT).widthChar(67).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_COLUMN_HEADER);
        titleRow.add(sellerLabelBld.build());
        // create separator
        addTableColum(titleRow, "", 2, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        TextField.Builder buyerLabelBld = new TextField.Builder(titleRow);
        buyerLabelBld.value(recipientTitle).widthChar(67).xPosChar(69).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_COLUMN_HEADER);
        titleRow.add(buyerLabelBld.build());

        // names
        createPrintColumns(printSection, headerTable, sellerCol, recipientCol, 67, PrintElement.BOLD, true);

        // The same lists are reused for the address lines, so they are cleared after the names
        // have been printed.
        sellerCol.clear();
        recipientCol.clear();

        // addresses
        createCustomerAdressColumn(sellerCol, seller);
        createCustomerAdressColumn(recipientCol, buyer);
        // Address lines use normal weight, while the names above are bold.
        createPrintColumns(printSection, headerTable, sellerCol, recipientCol, 67, PrintElement.NORMAL, true);

        printSection.createEmptyRow();

        // bank data and separate payer table
        float[] columnsWidth = new float[] { 12.0F, 36.0F, 2.0F, 48.0F };
        row = printSection.createRow();
        row.setPrintOnlyOnFirstPage(true);

        PrintTable.Builder tableBld1 = new PrintTable.Builder(row);
        tableBld1.headerRows(1).columnsCount(4).columsWidths(columnsWidth).keepTogether(true);
        PrintTable headerTable1 = tableBld1.build();
        row.add(headerTable1);

        // row1 and row2 leave the left side blank and carry the payer title and the payer's first
        // line. As a result, the bank lines start level with the payer's second line.
        PrintRow row1 = headerTable1.createRow(printSection);
        addTableColum(row1, "", 18, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        addTableColum(row1, "", 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        addTableColum(row1, "", 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // Without a separate payer, the right cell is an empty TYPE_CELL instead of a title.
        if (payerCol.size() > 0)
        {
            TextField.Builder titleElementBld1 = new TextField.Builder(row1);
            titleElementBld1.value(RECIPIENT_PAYER_TEXT).widthChar(67).xPosChar(69).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_COLUMN_HEADER);
            row1.add(titleElementBld1.build());
        }
        else
        {
            TextField.Builder fieldElementBld1 = new TextField.Builder(row1);
            fieldElementBld1.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);
            row1.add(fieldElementBld1.build());
        }
        PrintRow row2 = headerTable1.createRow(printSection);
        addTableColum(row2, "", 18, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        addTableColum(row2, "", 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        addTableColum(row2, "", 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // index counts the payer lines already placed. Each right-hand cell that takes a payer
        // line advances it, so later rows continue from the next line.
        int index = 0;
        if (payerCol.size() > 0)
        {
            TextField.Builder fieldElementBld1 = new TextField.Builder(row2);
            fieldElementBld1.value(payerCol.get(index)).widthChar(67).xPosChar(69).elementType(PrintElement.TYPE_CELL_COLOR);
            row2.add(fieldElementBld1.build());
            index++;
        }
        else
        {
            TextField.Builder fieldElementBld1 = new TextField.Builder(row2);
            fieldElementBld1.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);
            row2.add(fieldElementBld1.build());
        }

        // Bank row: the label is BANK_TEXT plus one space, 6 characters, so the bank name is split
        // by textToRows at the remaining 67 - 6 = 61 characters.
        PrintRow rowx = headerTable1.createRow(printSection);
        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_TEXT);
        mStringBuilder.append(SPACE_STRING);
        int rowTitleWidth = mStringBuilder.length();
        TextField.Builder bankLabelBld = new TextField.Builder(rowx);
        bankLabelBld.value(mStringBuilder.toString()).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
        rowx.add(bankLabelBld.build());

        List<String> text = new ArrayList<String>();
        int bankNameWidth = 67 - rowTitleWidth;
        textToRows(text, mCompany.getBankName(), bankNameWidth, 0);
        // When textToRows yields no lines for the bank name, a 30-character blank cell keeps the
        // left side of the row in place.
        if (text.size() > 0)
        {
            TextField.Builder bankValueBld = new TextField.Builder(rowx);
            bankValueBld.value(text.get(0)).widthChar(bankNameWidth).elementType(PrintElement.TYPE_CELL_COLOR);
            rowx.add(bankValueBld.build());
        }
        else
        {
            addTableColum(rowx, "", 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
        }

        addTableColum(rowx, "", 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        if (payerCol.size() > index)
        {
            TextField.Builder fieldElementBld2x = new TextField.Builder(rowx);
            fieldElementBld2x.value(payerCol.get(index)).widthChar(67).xPosChar(69).elementType(PrintElement.TYPE_CELL_COLOR);

            rowx.add(fieldElementBld2x.build());
            index++;
        }
        else
        {
            TextField.Builder fieldElementBld2x = new TextField.Builder(rowx);
            fieldElementBld2x.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);
            rowx.add(fieldElementBld2x.build());
        }
        // remaining bank name rows
        for (int i = 1; i < text.size(); i++)
        {

            // Later lines of a long bank name start at rowTitleWidth, under the first line, with a
            // blank cell under the label. Payer lines keep filling the right side beside them.
            PrintRow row3 = headerTable1.createRow(printSection);
            addTableColum(row3, "", 12, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);

            TextField.Builder bankValueBld = new TextField.Builder(row3);
            bankValueBld.value(text.get(i)).widthChar(bankNameWidth).xPosChar(rowTitleWidth).elementType(PrintElement.TYPE_CELL_COLOR);
            row3.add(bankValueBld.build());

            addTableColum(row3, "", 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

            if (payerCol.size() > index)
            {
                TextField.Builder fieldElementBld3x = new TextField.Builder(row3);
                fieldElementBld3x.value(payerCol.get(index)).widthChar(67).xPosChar(69);

                // Payer lines from index 3 on keep the builder's default element type instead of
                // TYPE_CELL_COLOR.
                if (index < 3)
                    fieldElementBld3x.elementType(PrintElement.TYPE_CELL_COLOR);
                row3.add(fieldElementBld3x.build());
                index++;
            }
            else
            {
                // Once payer lines have started, the blank cell keeps the same element type as the
                // payer lines; before that it uses TYPE_CELL.
                if (index > 0)
                    addTableColum(row3, "", 48, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
                else
                    addTableColum(row3, "", 48, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
            }
        }

        // Account row: BANK_ACCOUNT_TEXT plus a space is 10 characters, leaving 67 - 10 = 57 for
        // the account number, which is given as a single field.
        PrintRow row4 = headerTable1.createRow(printSection);
        mStringBuilder.setLength(0);
        mStringBuilder.append(BANK_ACCOUNT_TEXT);
        mStringBuilder.append(SPACE_STRING);
        rowTitleWidth = mStringBuilder.length();
        TextField.Builder bankAccountLabelBld = new TextField.Builder(row4);
        bankAccountLabelBld.value(mStringBuilder.toString()).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).elementType(PrintElement.TYPE_CELL_COLOR);
        row4.add(bankAccountLabelBld.build());

        TextField.Builder bankAccountValueBld1 = new TextField.Builder(row4);
        bankAccountValueBld1.value(mCompany.getAccountNumber()).widthChar(67 - rowTitleWidth).elementType(PrintElement.TYPE_CELL_COLOR);
        row4.add(bankAccountValueBld1.build());

        addTableColum(row4, "", 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        // Puts the next payer line, if any remain, beside the account number.
        if (payerCol.size() > index)
        {
            TextField.Builder fieldElementBld4x = new TextField.Builder(row4);
            fieldElementBld4x.value(payerCol.get(index)).widthChar(67).xPosChar(69).elementType(PrintElement.TYPE_CELL_COLOR);
            row4.add(fieldElementBld4x.build());
            index++;
        }
        else
        {
            TextField.Builder fieldElementBld4x = new TextField.Builder(row4);
            fieldElementBld4x.value(EMPTY_STRING).elementType(PrintElement.TYPE_CELL);
            row4.add(fieldElementBld4x.build());
        }

        // remaining payer rows
        for (int i = index; i < payerCol.size(); i++)
        {
            PrintRow rowy = headerTable1.createRow(printSection);
            addTableColum(rowy, "", 12, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
            addTableColum(rowy, "", 30, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_COLOR);
            addTableColum(rowy, "", 2, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

            TextField.Builder fieldElementBld6 = new TextField.Builder(rowy);
            fieldElementBld6.value(payerCol.get(i)).widthChar(67).xPosChar(69).elementType(PrintElement.TYPE_CELL_COLOR);
            rowy.add(fieldElementBld6.build());
        }

        printSection.createEmptyRow(true);
    }

    /**
     * Builds the detail table with its header: a top rule, three text rows of column labels and a
     * bottom rule. It returns the table so callers can add rows with the same column layout. With
     * discount printing on, there are 12 columns and the name column is 30 characters wide. With
     * it off, the base price and discount columns are dropped, leaving 10 columns and a
     * 49-character name column.
     */
    private PrintTable createDetailsTableHeader(PrintSection printSection, boolean skipFisrtHeader) throws Exception
    {
        String name = null;
        int productNameLenght = mPrintOptions.isPrintDiscount() ? 30 : 49;

        // splitRows breaks each label at line feeds. The loop below reads indexes 0 to 2, so every
        // array must hold at least three entries.
        String lp[] = splitRows(DETAIL_ROWINDEX_TEXT, LF_STRING, 3);
        String prodName[] = splitRows(DETAIL_PRODUCT_NAME_TEXT, LF_STRING, 3);
        String pkwiu[] = splitRows(DETAIL_PKWIU_TEXT, LF_STRING, 3);
        String qty[] = splitRows(DETAIL_QUANTITY_TEXT, LF_STRING, 3);

        String morg[] = splitRows(DETAIL_MEASURE_UNIT_TEXT, LF_STRING, 3);
        String specPrice[] = splitRows(DETAIL_NET_PRICE_TEXT, LF_STRING, 3);
        String specGross[] = splitRows(DETAIL_GROSS_PRICE_TEXT, LF_STRING, 3);

        String discount[] = splitRows(DETAIL_DISCOUNT_TEXT, LF_STRING, 3);
        String firmPrice[] = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, LF_STRING, 3);
        String worthGross[] = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, LF_STRING, 3);

        String worthNet[] = splitRows(DETAIL_WORTH_NET_TEXT, LF_STRING, 3);
        String tax[] = splitRows(DETAIL_TAX_VALUE_TEXT, LF_STRING, 3);
        String worthTax[] = splitRows(DETAIL_WORTH_TAX_TEXT, LF_STRING, 3);
        String worthGross1[] = splitRows(DETAIL_WORTH_GROSS_TEXT, LF_STRING, 3);
        boolean printDiscount = mPrintOptions.isPrintDiscount();

        int columnsCount = 12;
        float[] columnsWidth = null;
        if (printDiscount)
        {
            // Both width sets add up to 100 percent. Without discount columns, their 5.5 + 8.5 =
            // 14 percent goes to the product name, which grows from 25 to 39.
            columnsWidth = new float[] { 3.0F, 25.0F, 11.5F, 6.5F, 5.5F, 8.5F, 5.5F, 8.5F, 8.0F, 2.5F, 7.5F, 8.0F };
        }
        else
        {
            columnsWidth = new float[] { 3.0F, 39.0F, 11.5F, 6.5F, 5.5F, 8.5F, 8.0F, 2.5F, 7.5F, 8.0F };
            columnsCount = 10;
        }

        PrintRow headerRow = printSection.createRow();
        String lpText;
        // lp|name|pkwiu|qty|mu|spec_gross|discount|firm_gross|worth_net|tax|worth_tax|worth_gross
        PrintTable.Builder headerTableBld = new PrintTable.Builder(headerRow);
        // headerRowsTxt(5) matches the five rows created below: two rules plus three text rows.
        // skipFirstHeader is passed on from the caller.
        headerTableBld.headerRows(3).headerRowsTxt(5).columnsCount(columnsCount).columsWidths(columnsWidth).skipFirstHeader(skipFisrtHeader);
        PrintTable headerTable = headerTableBld.build();
        headerRow.add(headerTable);

        // line 1
        PrintRow rowx = headerTable.createRow(printSection);
        HorizontalLine.Builder hcbuild = new HorizontalLine.Builder(rowx);
        hcbuild.value("-").widthChar(PrintBase.PAGE_WIDTH);
        rowx.add(hcbuild.build());

        for (int i = 0; i < 3; i++)
        {

            PrintRow row = headerTable.createRow(printSection);

            addTableColum(row, lp[i], 3, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_COLUMN_HEADER);
            name = prodName[i];
            // Only the middle text row of the name column changes. It shows the index label when
            // an index mode is set, matching the index line that the detail rows put under the
            // name.
            if (i == 1)
            {
                switch (mPrintOptions.getIndexPrintMode())
                {
                    case KPrintCatalogueIndex:
                        name = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        name = TRADE_INDEX_TEXT;
                        break;
                    default:
                        break;
                }
            }
            addTableColum(row, name, productNameLenght, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, pkwiu[i], 14, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, qty[i], 9, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, morg[i], 7, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);

            // The base price and discount headers exist only in the discount layout. Their price
            // label follows the price form: net labels for KNetto, gross labels otherwise.
            if (mPrintOptions.isPrintDiscount())
            {
                lpText = mPriceForm == PriceForm.KNetto ? specPrice[i] : specGross[i];
                addTableColum(row, lpText, 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
                addTableColum(row, discount[i], 6, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            }
            // The discounted unit price column is present in both layouts; its label also follows
            // the price form.
            lpText = mPriceForm == PriceForm.KNetto ? firmPrice[i] : worthGross[i];
            addTableColum(row, lpText, 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, worthNet[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, tax[i], 2, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, worthTax[i], 10, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, worthGross1[i], 11, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);

        }
        // bottom line

        rowx = headerTable.createRow(printSection);
        hcbuild = new HorizontalLine.Builder(rowx);
        hcbuild.value("-").widthChar(PrintBase.PAGE_WIDTH);
        rowx.add(hcbuild.build());

        return headerTable;
    }

    private void createDetailsTableRows(PrintSection printSection) throws Exception
    {
        // Rows go into the table returned by createDetailsTableHeader with skipFirstHeader true,
        // so they share its column layout; the header section has already built the same header
        // with false.
        List<DocumentDetail> detailsList = mDocument.getDocumentDetailsList();
        PrintTable headerTable = createDetailsTableHeader(printSection, true);
        for (DocumentDetail detail : detailsList)
        {
            createDetailRow(printSection, headerTable, detail);
        }

        // A closing rule goes under the last detail. An empty detail list leaves only this rule
        // after the header.
        PrintRow rowx = headerTable.createRow(printSection);
        HorizontalLine.Builder hcbuild = new HorizontalLine.Builder(rowx);
        hcbuild.value("-").widthChar(PrintBase.PAGE_WIDTH);
        rowx.add(hcbuild.build());
    }

    /**
     * Adds one detail as a main row holding every value, plus extra rows for any further
     * name-column text. The name column gathers, in order, the product name (with the second name
     * when enabled), the selected index and the detail remarks. Only the first of these lines goes
     * into the main row.
     */
    private void createDetailRow(PrintSection printSection, PrintTable headerTable, final DocumentDetail detail) throws Exception
    {
        // Must match the name width chosen in createDetailsTableHeader: 30 with the discount
        // columns, 49 without.
        int productNameLenght = 30;
        boolean printDiscount = mPrintOptions.isPrintDiscount();
        if (!printDiscount)
            productNameLenght = 49;
        Product product = detail.getProductWarehouse().getProduct();

        // create row with data of product
        PrintRow row = headerTable.createRow(printSection);
        // POS --------------------------------
        addTableColum(row, detail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);

        // name of product ------------------------------
        mStringBuilder.setLength(0);
        mStringBuilder.append(product.getName());
        // The second name is appended after a space only when the option is on and the product has
        // one.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
        {
            mStringBuilder.append(SPACE_STRING);
            mStringBuilder.append(product.getName2());
        }
        String productName = mStringBuilder.toString();

        List<String> products = new ArrayList<String>();
        // For PDF and other-application output, the whole name stays one entry. For other printers
        // it is split by textToRows at productNameLenght characters.
        if (mPdfFilePrinter)
        {
            products.add(productName);
        }
        else
            textToRows(products, productName, productNameLenght, 0);

        String indeks = null;
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                indeks = product.getCatalogIndex();
                break;
            case KPrintTradeIndex:
                indeks = product.getTradeIndex();
                break;
            default:
                break;
        }

        // A null or empty index adds nothing. For non-PDF output, a longer index is cut to the
        // name width instead of being split, so it takes exactly one entry.
        if (indeks != null && indeks.length() > 0)
        {
            if (indeks.length() > productNameLenght && !mPdfFilePrinter)
                indeks = substring(indeks, 0, productNameLenght);
            products.add(indeks);
        }

        // Detail remarks are added only when the option is on and the remarks are non-empty;
        // non-PDF output splits them at the name width.
        if (mPrintOptions.isPrintDetailRemarks())
        {
            String remarks = detail.getRemarks();
            if (remarks != null && remarks.length() > 0)
            {
                if (mPdfFilePrinter)
                    products.add(remarks);
                else
                    textToRows(products, remarks, productNameLenght, 0);
            }
        }
        // products.get(0) requires the name step to have produced at least one entry.
        addTableColum(row, products.get(0), productNameLenght, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // PKWIU ----------------------------------------
        addTableColum(row, product.getPKWIU(), 14, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // The quantity in the detail's unit is the stored quantity divided by the conversion rate
        // at DECIMAL128 (34-digit) precision, rounded to decimalPlaces, with the point turned into
        // a comma. Example: quantity 10 with rate 4 gives 2.5 before rounding. A zero rate makes
        // divide throw ArithmeticException.
        String qty = DocumentMath.roundToText(detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128), decimalPlaces).replace('.', ',');
        qty = Conversion.trimTrailingZeros(qty);
        addTableColum(row, qty, 9, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // JM ----------------------------------------
        addTableColum(row, MeasureUnit.find(Integer.valueOf(detail.getUnitId().intValue())).getName(), 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        BigDecimal value;

        // The base price and the total discount are printed only in the discount layout. A null
        // discount prints as zero.
        if (printDiscount)
        {
            // NET /GROSS SPEC PRICE ------------------------------
            value = mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice();
            addTableColum(row, ValueFormatter.getStringValue(value, "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

            // DISCOUNT_FIRM ----------------------------------------
            BigDecimal discountFirmPrice = detail.getDiscountTotal();
            addTableColum(row, ValueFormatter.getStringValue(discountFirmPrice == null ? BigDecimal.ZERO : discountFirmPrice, "C"), 6, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        }

        // NET /GROSS FIRM PRICE ------------------------------
        value = mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts();
        // The discounted unit price printed here is net for KNetto documents and gross otherwise,
        // matching the header label.
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // WORTH NET ----------------------------------------
        value = detail.getWorthNetAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // TAX ----------------------------------------
        addTableColum(row, detail.getTaxCode(), 2, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // WORTH TAX ----------------------------------------
        value = DocumentMath.roundToBigDecimal(detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128), 2);
        // The tax amount printed here is gross minus net, both after all discounts, rounded to 2
        // places. Example: gross 123.00 and net 100.00 give 23.00.
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // WORTH GROSS ----------------------------------------
        value = detail.getWorthGrossAllDiscounts();
        addTableColum(row, ValueFormatter.getStringValue(value, "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

        // Each further name-column line gets its own row flagged with setExtraRow, with blank
        // cells in every other column. The two discount-layout blanks are added only when
        // printDiscount is set, so the cell count always equals the main row's.
        if (products.size() > 1)
        {
            // extra rows with the rest of the product description
            for (int i = 1; i < products.size(); i++)
            {
                row = headerTable.createRow(printSection);
                row.setExtraRow(true);
                addTableColum(row, "", 3, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_CHECKED);

                addTableColum(row, products.get(i), productNameLenght, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 14, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 9, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 7, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);

                if (printDiscount)
                {
                    addTableColum(row, "", 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                    addTableColum(row, "", 6, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                }

                addTableColum(row, "", 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 2, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 10, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(row, "", 11, PrintElement.ALIGN_LEFT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            }
        }
    }

    /**
     * Adds one totals row under the details: the label, then the document net total under the net
     * worth column and the gross total under the gross worth column. Only one total is filled: net
     * for KNetto, gross for KBrutto. The other total and the tax columns receive null.
     */
    private void createDetailsTableSummary(PrintSection printSection) throws Exception
    {
        // row summary ------------------------------
        float[] columnsWidth = new float[] { 74.0F, 8.0F, 2.5F, 7.5F, 8.0F };

        // The first width, 74 percent, equals the sum of all detail columns before net worth in
        // both layouts (3+25+11.5+6.5+5.5+8.5+5.5+8.5 and 3+39+11.5+6.5+5.5+8.5). This lines the
        // four value columns up with the detail table.
        PrintRow row = printSection.createRow();
        PrintTable.Builder tableBld = new PrintTable.Builder(row);
        tableBld.summaryRows(1).columnsCount(5).columsWidths(columnsWidth);
        PrintTable table = tableBld.build();
        row.add(table);

        BigDecimal netVal = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal grossVal = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        // net worth ---------------------------------------
        row = table.createRow(printSection);
        // The label spans 97 characters and is right-aligned against the value cells that follow.
        addTableColum(row, SUM_WORTH_TEXT, 97, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, ValueFormatter.getStringValue(netVal, "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, null, 2, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, null, 10, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, ValueFormatter.getStringValue(grossVal, "C"), 11, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);

        PrintRow rowx = table.createRow(printSection);
        HorizontalLine.Builder hcbuild = new HorizontalLine.Builder(rowx);
        hcbuild.value("-").widthChar(PrintBase.PAGE_WIDTH);
        rowx.add(hcbuild.build());
    }

    /**
     * Adds a blank row, then a tax table pushed right by a blank first column. The table holds a
     * rule, two label rows, a rule, one row per tax rate, the totals row and a closing rule.
     */
    private void createTaxTable(PrintSection printSection) throws Exception
    {

        List<DocumentTax> taxList = mDocument.getDocumentTaxList();

        // Each label is split into two pieces; the header loop reads indexes 0 and 1.
        String taxTxt[] = splitRows(TAX_TABLE_TAX_VALUE_TEXT, LF_STRING, 2);
        String netTxt[] = splitRows(TAX_TABLE_WORTH_NET_TEXT, LF_STRING, 2);
        String taxxTxt[] = splitRows(TAX_TABLE_WORTH_TAX_TEXT, LF_STRING, 2);
        String grossTxt[] = splitRows(TAX_TABLE_WORTH_GROSS_TEXT, LF_STRING, 2);

        // row 1 -------------------------
        printSection.createEmptyRow();

        // create tax table -------------------------------
        float[] columnsWidth2 = new float[] { 57.0F, 10.0F, 12.0F, 11.0F, 12.0F };
        PrintRow row = printSection.createRow();
        PrintTable.Builder tableBld = new PrintTable.Builder(row);
        // headerRowsTxt(4) matches the header rows built next: the rule, two label rows and the
        // rule.
        tableBld.headerRows(2).headerRowsTxt(4).columnsCount(5).columsWidths(columnsWidth2).keepTogether(true).summaryRows(1);
        PrintTable taxTable = tableBld.build();
        row.add(taxTable);

        row = taxTable.createRow(printSection);
        HorizontalLine.Builder hcbuild = new HorizontalLine.Builder(row);
        // Rules start at character 75, after the 75-character blank first cell, so they cover only
        // the value columns.
        hcbuild.value("-").widthChar(61).xPosChar(75);
        row.add(hcbuild.build());

        for (int i = 0; i < 2; i++)
        {
            row = taxTable.createRow(printSection);
            addTableColum(row, null, 75, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
            addTableColum(row, taxTxt[i], 12, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, netTxt[i], 15, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, taxxTxt[i], 15, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
            addTableColum(row, grossTxt[i], 16, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);
        }

        row = taxTable.createRow(printSection);
        hcbuild = new HorizontalLine.Builder(row);
        hcbuild.value("-").widthChar(61).xPosChar(75);
        row.add(hcbuild.build());

        // An empty tax list leaves just the header, the totals row and the closing rule.
        for (DocumentTax documentTax : taxList)
        {
            createTaxRow(printSection, taxTable, documentTax);
        }

        createTaxTableSummary(printSection, taxTable);

        row = taxTable.createRow(printSection);
        hcbuild = new HorizontalLine.Builder(row);
        hcbuild.value("-").widthChar(61).xPosChar(75);
        row.add(hcbuild.build());
    }

    private void createTaxRow(PrintSection printSection, PrintTable taxTable, final DocumentTax documentTax) throws Exception
    {
        // tax rate row -----------------------------------
        PrintRow row = taxTable.createRow(printSection);
        // A blank 75-character cell comes first so the rate and amounts fall under their header
        // columns; the amounts are the stored per-rate totals.
        addTableColum(row, null, 75, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL);
        addTableColum(row, documentTax.getTaxCode(), 12, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"), 15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"), 15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
        addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"), 16, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
    }

    /**
     * Adds the totals row of the tax table. The tax total is not summed from the rate rows but
     * derived from the document totals as gross minus net, rounded to 2 places. Example: net
     * 200.00 and gross 246.00 print 46.00.
     */
    private void createTaxTableSummary(PrintSection printSection, PrintTable taxTable) throws Exception
    {
        // last line summary -----------------------------------

        BigDecimal taxVal = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128), 2);

        PrintRow row = taxTable.createRow(printSection);
        addTableColum(row, null, 75, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_CELL);
        addTableColum(row, TOTAL_TEXT, 12, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, ValueFormatter.getStringValue(taxVal, "C"), 15, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 16, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_COLUMN_SUMMARY);
    }

    /**
     * Adds the amount due line (label, gross total, currency text), the amount in words and, where
     * one applies, a payment status line.
     */
    private void createToPay(PrintSection printSection) throws Exception
    {
        PrintRow row;
        TextField.Builder valueElementBld;
        String name = null;
        String value = null;
        BigDecimal valueX = null;

        row = printSection.createRow();

        // These font options are set on the row, which holds all three fields: label, amount and
        // currency text.
        row.addFontOption(PrintElement.BOLD);
        row.addFontOption(PrintElement.UNDERLINE);
        row.addFontOption(PrintElement.DOUBLE_WIDE);

        valueElementBld = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(TO_PAY_TEXT);
        mStringBuilder.append(SPACE_STRING);
        value = mStringBuilder.toString();
        valueElementBld.value(value).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row.add(valueElementBld.build());
        valueElementBld = new TextField.Builder(row);
        // The amount due is the document gross total, formatted with the same "C" format as every
        // other amount in this print.
        value = ValueFormatter.getStringValue(mDocument.getWorthGross(), "C");
        valueElementBld.value(value);
        row.add(valueElementBld.build());
        valueElementBld = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(SPACE_STRING);
        mStringBuilder.append("zł");
        value = mStringBuilder.toString();
        valueElementBld.value(value).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row.add(valueElementBld.build());

        row = printSection.createRow();
        row.addFontOption(PrintElement.ITALIC);

        AmountToWords amountToWords = new AmountToWords();
        // The gross total is passed to AmountToWords as a double, together with the false
        // argument.
        String amountInWords = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);
        valueElementBld = new TextField.Builder(row);
        mStringBuilder.setLength(0);
        mStringBuilder.append(IN_WORDS_TEXT);
        mStringBuilder.append(SPACE_STRING);
        value = mStringBuilder.toString();
        valueElementBld.value(value).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row.add(valueElementBld.build());
        valueElementBld = new TextField.Builder(row);
        valueElementBld.value(amountInWords).elementType(PrintElement.TYPE_COLUMN_HEADER);
        row.add(valueElementBld.build());
        // create payment status text
        Integer paid = mDocument.getPaid();
        // && binds tighter than ||, so this branch is taken when the paid flag is non-zero, when
        // recorded payments are zero or less, or when payments equal the gross total. Only the
        // remaining case, a partial payment without a paid flag, produces a balance line.
        if (paid != null && paid.intValue() != 0 || mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) <= 0 || mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) == 0)
        {
            // Within this branch, only a paid flag of 1 together with cash payment and a zero
            // payment term gives the cash line. Any other case here prints no status row.
            if (paid != null && paid.intValue() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm().intValue() == 0)
            {
                name = PAID_BY_CASH_TEXT;
            }
        }
        else
        {
            mStringBuilder.setLength(0);
            mStringBuilder.append(LEFT_TO_PAY_TEXT);
            mStringBuilder.append(SPACE_STRING);
            name = mStringBuilder.toString();
            // The balance is gross minus payments, rounded to 2 places; for example, gross 500.00
            // with 200.00 paid gives 300.00.
            valueX = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
        }

        // name stays null when no status applies, and then no row is added.
        if (name != null)
        {
            row = printSection.createRow();
            // create payment text and value
            TextField.Builder nameElementBld = new TextField.Builder(row);
            // Bold only when an amount follows, that is, on the balance line.
            nameElementBld.value(name).addFontOption(valueX == null ? PrintElement.NORMAL : PrintElement.BOLD);
            row.add(nameElementBld.build());
            if (valueX != null)
            {
                NumericField.Builder valueXElementBld = new NumericField.Builder(row);
                // The balance goes into a NumericField with 2 decimals, after the bold label.
                valueXElementBld.value(valueX, 2);
                row.add(valueXElementBld.build());
            }
        }

    }

    /**
     * Builds a three-column signature table. Two spacer rows come first, then the right column
     * carries the user name, the dotted line and two caption lines, while the left and middle
     * cells stay blank.
     */
    private void createSignatures(PrintSection printSection) throws Exception
    {
        // create row with signatures
        PrintRow row = printSection.createRow();
        // create table with signatures
        float[] columnsWidth = new float[] { 33.0F, 34.0F, 33.0F };
        PrintTable.Builder tableBld = new PrintTable.Builder(row);
        tableBld.columnsCount(3).columsWidths(columnsWidth).keepTogether(true);
        PrintTable signatureTable = tableBld.build();
        row.add(signatureTable);

        // Both rows created here receive no cells and only add space above the signature lines.
        row = signatureTable.createRow(printSection);
        row = signatureTable.createRow(printSection);

        row = signatureTable.createRow(printSection);
        // The last argument takes the values 1, 46 and 91, 45 apart, one per column.
        addTableColum(row, EMPTY_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 1);
        addTableColum(row, EMPTY_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 46);
        // The user name comes from the application-wide ApplicationContext, not from the document.
        addTableColum(row, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        row = signatureTable.createRow(printSection);
        addTableColum(row, EMPTY_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 1);
        addTableColum(row, EMPTY_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 46);
        addTableColum(row, SIGNATURE_DOTS_STRING, 43, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);

        row = signatureTable.createRow(printSection);
        // The caption rows are italic and use the overload without the last argument.
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, SPACE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, SPACE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);

        row = signatureTable.createRow(printSection);
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, SPACE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, SPACE_STRING, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
    }

    /**
     * Prints the document remarks, one line per row, when the option is on and the remarks are
     * non-empty. Carriage returns are removed first, so CRLF and LF line ends split the same way.
     * String.split drops trailing empty strings: blank lines at the end print nothing, while blank
     * lines in the middle print empty rows.
     */
    private void createDocumentRemarks(PrintSection printSection) throws Exception
    {

        if (mPrintOptions.isDocumentRemarks())
        {
            if (mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0)
            {
                String remarks = mDocument.getRemarks();
                remarks = remarks.replace(CR_STRING, EMPTY_STRING);
                String[] rem = remarks.split(LF_STRING);
                for (String s : rem)
                {
                    PrintRow row = printSection.createRow();
                    TextField.Builder labelBld = new TextField.Builder(row);
                    labelBld.value(s);
                    row.add(labelBld.build());
                }
            }
        }
    }

    /**
     * Lays two string lists side by side, one row per index, for as many rows as the longer list
     * has; where the shorter list runs out, its cell gets null. Example: a three-line seller and a
     * one-line buyer give three rows, with a null buyer cell on the last two. The second column
     * starts at colWidth + 2, after the gap cell, and every row takes the same first-page-only
     * flag.
     */
    private void createPrintColumns(PrintSection printSection, PrintTable table, List<String> col1, List<String> col2, int colWidth, int fontOptions, boolean printOnlyOnFirstPage) throws Exception
    {
        PrintRow row;
        TextField.Builder elementBld;
        String value1, value2;
        int rows = col1.size() > col2.size() ? col1.size() : col2.size();
        for (int i = 0; i < rows; i++)
        {
            value1 = col1.size() > i ? col1.get(i) : null;
            value2 = col2.size() > i ? col2.get(i) : null;
            row = table.createRow(printSection);
            row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
            elementBld = new TextField.Builder(row);
            elementBld.value(value1).widthChar(colWidth).fontOptions(fontOptions).elementType(PrintElement.TYPE_CELL_COLOR);
            // add first column
            row.add(elementBld.build());
            addTableColum(row, "", 2, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
            // add second column
            elementBld = new TextField.Builder(row);
            elementBld.value(value2).widthChar(colWidth).xPosChar(colWidth + 2).fontOptions(fontOptions).elementType(PrintElement.TYPE_CELL_COLOR);
            row.add(elementBld.build());
        }
    }

    /**
     * Appends exactly three lines to col: street with locum number, postal code with city, and a
     * tax id line. It overwrites mStringBuilder. Parts are joined by a space only when both are
     * present, and a line with no parts is added as an empty string, so the count stays three.
     * Example: a null street with locum 5 gives "5".
     */
    private void createCustomerAdressColumn(List<String> col, Customer customer)
    {
        String street;
        String locumNumber;
        String postalCode;
        String city;
        String nip;
        String nipTxt;
        street = customer.getStreet();
        locumNumber = customer.getLocumNumber();

        postalCode = customer.getPostalCode();
        city = customer.getCity();

        mStringBuilder.setLength(0);
        if (street != null)
        {
            mStringBuilder.append(street);
            mStringBuilder.append(locumNumber != null ? SPACE_STRING : EMPTY_STRING);
        }

        if (locumNumber != null)
            mStringBuilder.append(locumNumber);

        if (mStringBuilder.length() > 0)
            col.add(mStringBuilder.toString());
        else
            col.add(EMPTY_STRING);

        mStringBuilder.setLength(0);
        if (postalCode != null)
        {
            mStringBuilder.append(postalCode);
            mStringBuilder.append(city != null ? SPACE_STRING : EMPTY_STRING);
        }

        if (city != null)
            mStringBuilder.append(city);

        if (mStringBuilder.length() > 0)
            col.add(mStringBuilder.toString());
        else
            col.add(EMPTY_STRING);

        // The tax id line uses the NIP when the tax payer flag is 1 and the PESEL otherwise. It
        // keeps its label even when the number is null, and the flag itself must be non-null.
        if (customer.getTaxPayer().intValue() == 1)
        {
            nip = customer.getNip();
            nipTxt = NIP_TEXT;
        }
        else
        {
            nip = customer.getPesel();
            nipTxt = PESEL_TEXT;
        }
        mStringBuilder.setLength(0);
        mStringBuilder.append(nipTxt);
        mStringBuilder.append(SPACE_STRING);
        if (nip != null)
            mStringBuilder.append(nip);

        col.add(mStringBuilder.toString());
    }

    /**
     * Called last by create; it adds no section.
     */
    private void createPageFooter() throws Exception
    {
        // No page footer required
    }
}
