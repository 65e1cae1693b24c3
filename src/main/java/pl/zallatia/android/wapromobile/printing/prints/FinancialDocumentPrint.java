/*
 * Builds the printout of one financial document, labelled as Kp or as the other type, Kw, on the
 * section, row and table framework inherited from PrintBase. create loads the document by id and
 * then adds sections in a fixed order: the page header with the company block, title, number and
 * payer data; an optional table header; the detail table with its total and the amount in words;
 * remarks; signature blocks; and the company footer. Every builder reads the document that init
 * stores, so init must run first. Labels that differ between Kp and Kw come from a type check
 * repeated in each builder.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import ZallaTia.Common.ApplicationContext;

import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.Till;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocumentDetail;
import pl.zallatia.android.wapromobile.printing.AmountToWords;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsFinancialDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintTable;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.utils.Validate;

public class FinancialDocumentPrint extends PrintBase {

    /**
     * Dotted line printed above each signature caption; its cells are 30 characters wide.
     */
    private static final String SIGNATURE_DOTS_STRING = "......................................................";
    private static final String EMPTY_STRING = "";
    private static final String SPACE_STRING = " ";
    private static final String CR_STRING = "\r";
    private static final String LF_STRING = "\n";
    /**
     * Windows line break, replaced as one unit so that a CR LF pair collapses to a single space in
     * the payer name.
     */
    private static final String CRLF_STRING = CR_STRING + LF_STRING;

    private static final String KP_TEXT = "DOWÓD WPŁATY";
    private static final String KW_TEXT = "DOWÓD WYPŁATY";
    private static final String DETAILS_SUMMARY_TEXT = "Razem:";
    private static final String DOCUMENT_DETAILS_TEXT = "Pozycje dokumentu";
    private static final String DOCUMENT_KWOTA_TEXT = "Kwota";
    private static final String DOCUMENT_ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String DOCUMENT_WORDS_TEXT = "Słownie:";
    private static final String CURRENCY_TEXT = "Waluta:";
    private static final String TILL_TEXT = "Kasa:";
    private static final String PAYER_KW_TEXT = "Odbierający:";
    private static final String PAYER_KP_TEXT = "Wpłacający:";

    private static final String WYSTAWIL_TEXT = "wystawił";
    private static final String ZATW_TEXT = "zatwierdził";
    private static final String SPRAWDZIL_TEXT = "sprawdził";
    private static final String KW_WYPLACIL_TEXT = "wypłacił";
    private static final String KW_OTRZYMAL_TEXT = "otrzymał";
    private static final String KP_PRZYJAL_TEXT = "przyjął";
    private static final String KP_WPLACIL_TEXT = "wpłacił";

    private static final String KWOTA_TEXT = "Kwotę:";

    /**
     * The same options object passed to the base constructor, kept here under its concrete type so
     * that the detail and remarks switches can be read.
     */
    private PrintOptionsFinancialDoc mPrintOptions;
    /**
     * Document loaded by init. Every create* method reads it, so it must be set before any section
     * is built.
     */
    private FinancialDocument mDocument;

    /**
     * The cast throws ClassCastException if the options are not PrintOptionsFinancialDoc, so this
     * printout only accepts options of that type.
     */
    public FinancialDocumentPrint(PrintOptionsBase printOptions) {
        super(printOptions);
        mPrintOptions = (PrintOptionsFinancialDoc) printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception {
        init(documentId);

        // Sets the base density to 12 characters per inch. The title rows in createFinancialNumber
        // switch their own rows to CPI10.
        setFontDensity(PrintElement.CPI12);
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter1();
        createPrintSummary();
        createPrintSummary1();
        createPageFooter();
    }

    /**
     * Stores the id in the inherited field and loads the document. It then sets the print metadata
     * to a title and a second value. The title is the Kp or Kw caption, the number, " z dnia " and
     * the formatted issue date. The second value is the name of the document's customer.
     */
    private void init(Integer documentId) throws Exception {
        this.mDocumentId = documentId;
        mDocument = FinancialDocument.find(mDocumentId.intValue());
        // This line dereferences the type, number, issue date and customer of mDocument. If find
        // returned null, it fails here with a NullPointerException before the notNull check on the
        // next line runs.
        setMetaData(((DocumentType.getType(mDocument.getType().intValue()) == DocumentType.Kp) ? KP_TEXT : KW_TEXT) + " " + mDocument.getNumber() + " z dnia " + DateTimeField.formatDateTime(mDocument.getIssueDate()), mDocument.getCustomer().getName());
        Validate.notNull(mDocument);
    }

    private void createPageHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(section);

        createCompanyPageHeader(section);
        createFinancialNumber(section);
        createDocumentInfo(section);
    }

    /**
     * The table header here is added only when document details are printed. The body builds its
     * own copy of the header table either way.
     */
    private void createPrintHeader() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        addSection(section);

        if (mPrintOptions.isPrintDocDetails()) {
            createTableHeader(section, false);
        }
    }

    private void createPrintBody() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        // Asks the framework to reprint the print header section when the body runs onto a new
        // page, so a long detail list keeps its column captions.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetails(section);
    }

    /**
     * Holds only the signature blocks. Because of the call order in create, it follows the remarks
     * section.
     */
    private void createPrintSummary() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createSignatures(section);
    }

    private void createPrintSummary1() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        // The company footer section is marked keep-together, so the framework is asked not to
        // split it across pages.
        section.setKeepTogether(true);
        addSection(section);

        createCompanyPrintFooter(section);
    }

    /**
     * Adds a one-column, full-width, keep-together table with two bold, double-wide, centred rows
     * at CPI10. The first row holds the Kp or Kw caption and the second holds the document number.
     * An empty row follows as a spacer.
     */
    private void createFinancialNumber(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();

        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.headerRows(1);
        tableBuilder.columnsCount(1);
        tableBuilder.columsWidths(new float[]{100F});
        tableBuilder.keepTogether(true);

        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow rowField = table.createRow(printSection);
        rowField.setFontDensity(PrintElement.CPI10);

        TextField.Builder textFieldBuilder = new TextField.Builder(rowField);
        textFieldBuilder.value((DocumentType.getType(mDocument.getType().intValue()) == DocumentType.Kp) ? KP_TEXT : KW_TEXT);
        textFieldBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textFieldBuilder.alignText(PrintElement.ALIGN_CENTER);
        textFieldBuilder.addFontOption(PrintElement.BOLD);
        textFieldBuilder.addFontOption(PrintElement.DOUBLE_WIDE);
        textFieldBuilder.elementType(PrintElement.TYPE_CELL);
        rowField.add(textFieldBuilder.build());

        rowField = table.createRow(printSection);
        rowField.setFontDensity(PrintElement.CPI10);

        textFieldBuilder = new TextField.Builder(rowField);
        textFieldBuilder.value(mDocument.getNumber());
        textFieldBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textFieldBuilder.alignText(PrintElement.ALIGN_CENTER);
        textFieldBuilder.addFontOption(PrintElement.BOLD);
        textFieldBuilder.addFontOption(PrintElement.DOUBLE_WIDE);
        textFieldBuilder.elementType(PrintElement.TYPE_CELL);
        rowField.add(textFieldBuilder.build());

        printSection.createEmptyRow();
    }

    /**
     * Builds a two-column table (70% and 30% widths). It has three text rows: a 96-character dash
     * rule, the captions for details and amount, and the same rule again. That count matches
     * headerRowsTxt(3). The table is returned so the caller can append rows to it.
     */
    private PrintTable createTableHeader(PrintSection printSection, boolean skipFirstHeader) throws Exception {
        PrintRow row = printSection.createRow();

        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.headerRows(1);
        tableBuilder.headerRowsTxt(3);
        tableBuilder.columnsCount(2);
        tableBuilder.columsWidths(new float[]{70F, 30F});
        // createPrintHeader passes false and createDetails passes true. The body's copy of the
        // header is built with the first-header skip flag set, while the print header section's
        // copy is not.
        tableBuilder.skipFirstHeader(skipFirstHeader);

        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow rowField = table.createRow(printSection);

        HorizontalLine.Builder hlBuilder = new HorizontalLine.Builder(rowField);
        hlBuilder.value("-");
        hlBuilder.widthChar(96);
        rowField.add(hlBuilder.build());

        PrintRow tableRow = table.createRow(printSection);
        // The caption widths of 60 and 34 characters are the same widths the detail and summary
        // rows use, so the columns line up.
        addTableColum(tableRow, DOCUMENT_DETAILS_TEXT, 60, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_COLUMN_HEADER);
        addTableColum(tableRow, DOCUMENT_KWOTA_TEXT, 34, PrintElement.ALIGN_CENTER, "|", PrintElement.TYPE_COLUMN_HEADER);

        tableRow = table.createRow(printSection);
        // The same built HorizontalLine builder is reused here, so the closing rule matches the
        // opening one.
        tableRow.add(hlBuilder.build());

        return table;
    }

    /**
     * Appends rows to the table returned by createTableHeader. It adds one row per detail line
     * when details are enabled. It then adds a summary block of a rule, the "Razem:" total and
     * another rule, followed by a row giving the amount in words.
     */
    private void createDetails(PrintSection printSection) throws Exception {
        PrintTable headerTable = createTableHeader(printSection, true);

        PrintTable table = headerTable;

        // When detail printing is off, the table still gets its header rows and the total. Only
        // the per-line rows are omitted.
        if (mPrintOptions.isPrintDocDetails()) {
            PrintRow tableRow = null;
            for (FinancialDocumentDetail fdd : mDocument.getDocumentDetailsList()) {
                tableRow = table.createRow(printSection);

                // CR LF is replaced before a bare LF, so each line break becomes exactly one
                // space. For example, "Rent\r\nMarch" becomes "Rent March". Doing LF first would
                // leave the CR in the text. A lone CR is not replaced.
                addTableColum(tableRow, fdd.getTitle().replace(CR_STRING + LF_STRING, SPACE_STRING).replace(LF_STRING, SPACE_STRING), 60, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL_CHECKED);
                addTableColum(tableRow, fdd.getAmountInfoForPrinter(), 34, PrintElement.ALIGN_RIGHT, SPACE_STRING, PrintElement.TYPE_CELL_CHECKED);
            }
        }

        // Marks one summary row on the table before the total rows are appended.
        table.setSummaryRows(1);

        PrintRow tableRow = table.createRow(printSection);
        HorizontalLine.Builder hlBuilder = new HorizontalLine.Builder(tableRow);
        hlBuilder.value("-");
        hlBuilder.widthChar(96);
        tableRow.add(hlBuilder.build());

        tableRow = table.createRow(printSection);

        addTableColum(tableRow, DETAILS_SUMMARY_TEXT, 60, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);
        // The total text comes from the document with " / " as the separator passed to
        // getAmountInformation.
        addTableColum(tableRow, mDocument.getAmountInformation(true, " / "), 34, PrintElement.ALIGN_RIGHT, null, PrintElement.TYPE_COLUMN_SUMMARY);

        tableRow = table.createRow(printSection);
        tableRow.add(hlBuilder.build());

        PrintRow rowField = printSection.createRow();

        TextField.Builder textBuilder = new TextField.Builder(rowField);
        textBuilder.value(DOCUMENT_WORDS_TEXT + " ");
        // The label "Słownie: " is eight characters plus a space, which equals the width of 9. The
        // amount text therefore starts right after it, at xPosChar 9.
        textBuilder.widthChar(9);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        rowField.add(textBuilder.build());

        AmountToWords converter = new AmountToWords();
        textBuilder = new TextField.Builder(rowField);
        // The amount is passed to the words converter as a double. Any precision beyond a double
        // is lost before conversion.
        textBuilder.value(converter.ToWords(mDocument.getAmount().doubleValue(), false));
        textBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textBuilder.xPosChar(9);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        rowField.add(textBuilder.build());
    }

    /**
     * Builds a two-column (15% and 85%) block of labels and values. Labels are 26 characters wide
     * and values start at character 26. The block holds the issue date, currency, till, and payer
     * name and address, and ends with an empty row.
     */
    private void createDocumentInfo(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();

        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(2);
        tableBuilder.columsWidths(new float[]{15F, 85F});

        PrintTable table = tableBuilder.build();
        row.add(table);

        PrintRow rowField = table.createRow(printSection);
        TextField.Builder textBuilder = new TextField.Builder(rowField);
        textBuilder.value(DOCUMENT_ISSUE_DATE_TEXT);
        textBuilder.widthChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        DateTimeField.Builder dtBuilder = new DateTimeField.Builder(rowField);
        dtBuilder.value(mDocument.getIssueDate());
        // Year, month and day order, with the <date_sep> token between the parts left for
        // DateTimeField to handle.
        dtBuilder.format("yyyy<date_sep>MM<date_sep>dd");
        dtBuilder.xPosChar(26);
        dtBuilder.widthChar(PrintBase.PAGE_WIDTH);
        dtBuilder.alignText(PrintElement.ALIGN_LEFT);
        dtBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(dtBuilder.build());

        rowField = table.createRow(printSection);
        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(CURRENCY_TEXT);
        textBuilder.widthChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);

        rowField.add(textBuilder.build());

        // The currency symbol is added on a new row in the label position at width 26, not beside
        // the "Waluta:" label at xPosChar 26.
        rowField = table.createRow(printSection);
        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(mDocument.getCurrencySymbol());
        textBuilder.widthChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        rowField = table.createRow(printSection);
        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(TILL_TEXT);
        textBuilder.widthChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        String val1 = EMPTY_STRING;
        String val2 = EMPTY_STRING;

        // With no till id, both values stay empty and the cell prints "[] ". Otherwise it prints
        // the till symbol in brackets followed by its name, for example "[S] N".
        Integer tillId = mDocument.getTillId();
        if (tillId != null) {
            Till till = Till.find(mDocument.getTillId());
            val1 = till.getSymbol();
            val2 = till.getName();
        }

        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(String.format("[%s] %s", val1, val2));
        textBuilder.xPosChar(26);
        textBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        rowField = table.createRow(printSection);
        textBuilder = new TextField.Builder(rowField);
        // Kp documents label the payer with the depositor caption and all other types with the
        // recipient caption.
        textBuilder.value((DocumentType.getType(mDocument.getType().intValue()) == DocumentType.Kp) ? PAYER_KP_TEXT : PAYER_KW_TEXT);
        textBuilder.widthChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        // The payer is looked up by the document's payer id. This is separate from the customer
        // used for the metadata in init.
        Customer customer = Customer.find(mDocument.getPayerId());
        // Only CR LF pairs become spaces here. A bare LF in the full name is left as it is.
        val1 = customer.getFullName().replace(CRLF_STRING, SPACE_STRING);
        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(val1);
        textBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textBuilder.xPosChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        // An empty label cell keeps the address lines under the payer name in the value column.
        rowField = table.createRow(printSection);
        textBuilder = new TextField.Builder(rowField);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        // String.format prints "null" for a null street, locum number, postal code or city, so
        // missing address parts show as that word.
        val1 = String.format("%s %s", customer.getStreet(), customer.getLocumNumber());
        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(val1);
        textBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textBuilder.xPosChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        rowField = table.createRow(printSection);
        textBuilder = new TextField.Builder(rowField);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        val1 = String.format("%s %s", customer.getPostalCode(), customer.getCity());
        textBuilder = new TextField.Builder(rowField);
        textBuilder.value(val1);
        textBuilder.widthChar(PrintBase.PAGE_WIDTH);
        textBuilder.xPosChar(26);
        textBuilder.alignText(PrintElement.ALIGN_LEFT);
        textBuilder.elementType(PrintElement.TYPE_CELL_COLOR);
        rowField.add(textBuilder.build());

        printSection.createEmptyRow();
    }

    /**
     * Builds a three-column (33%, 34% and 33%) signature area in two blocks. Each block has a row
     * of dotted lines above a row of captions. The first block covers issued, checked and
     * approved. The second covers amount, received or paid out, and paid in or received, depending
     * on Kp or Kw.
     */
    private void createSignatures(PrintSection printSection) throws Exception {
        PrintRow row = printSection.createRow();

        PrintTable.Builder tableBuilder = new PrintTable.Builder(row);
        tableBuilder.columnsCount(3);
        tableBuilder.columsWidths(new float[]{33F, 34F, 33F});
        PrintTable table = tableBuilder.build();
        row.add(table);

        // Empty spacer rows
        PrintRow tableRow = table.createRow(printSection);
        tableRow = table.createRow(printSection);

        tableRow = table.createRow(printSection);
        // The current user's name text is centred in a 45-character cell above the first dotted
        // line, so the issuer's name is printed where they sign.
        addTableColum(tableRow, ApplicationContext.getInstance().getApplicationInfo().getUserNameText(), 45, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 91);
        addTableColum(tableRow, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);
        addTableColum(tableRow, EMPTY_STRING, 91, PrintElement.ALIGN_LEFT, null, PrintElement.TYPE_CELL);

        tableRow = table.createRow(printSection);
        // The trailing arguments 1, 33 and 65 step by 32, which is the width of the caption cells
        // in the row below.
        addTableColum(tableRow, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 1);
        addTableColum(tableRow, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 33);
        addTableColum(tableRow, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 65);

        tableRow = table.createRow(printSection);
        addTableColum(tableRow, WYSTAWIL_TEXT, 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(tableRow, SPRAWDZIL_TEXT, 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(tableRow, ZATW_TEXT, 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);

        // Two more empty rows separate the first signature block from the second.
        tableRow = table.createRow(printSection);
        tableRow = table.createRow(printSection);

        tableRow = table.createRow(printSection);
        // The first column has no dotted line in this block. A single space fills its cell so that
        // the Kwotę caption stands alone below it.
        addTableColum(tableRow, SPACE_STRING, 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(tableRow, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 33);
        addTableColum(tableRow, SIGNATURE_DOTS_STRING, 30, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL, 65);

        tableRow = table.createRow(printSection);
        addTableColum(tableRow, KWOTA_TEXT, 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        // Kp prints przyjął and wpłacił, while Kw prints wypłacił and otrzymał, so the two columns
        // follow the direction of the money.
        addTableColum(tableRow, ((DocumentType.getType(mDocument.getType().intValue()) == DocumentType.Kp) ? KP_PRZYJAL_TEXT : KW_WYPLACIL_TEXT), 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
        addTableColum(tableRow, ((DocumentType.getType(mDocument.getType().intValue()) == DocumentType.Kp) ? KP_WPLACIL_TEXT : KW_OTRZYMAL_TEXT), 32, PrintElement.ALIGN_CENTER, null, PrintElement.TYPE_CELL);
    }

    /**
     * Creates the remarks section with the PRINT_SUMMARY type. It is added before the signatures
     * section, so remarks print above the signatures.
     */
    private void createPrintFooter1() throws Exception {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);

        createDocumentRemarks(printSection);
    }

    private void createDocumentRemarks(PrintSection printSection) throws Exception {
        // Remarks print only when the option is on and the text is non-null and non-empty.
        // Otherwise the section stays without rows.
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null && mDocument.getRemarks().length() > 0) {
            // Every CR is removed first, so that splitting on LF treats both CR LF and LF endings
            // as one line break.
            String remarksText = mDocument.getRemarks().replace(CR_STRING, EMPTY_STRING);

            PrintRow row = printSection.createRow();
            TextField.Builder builder = new TextField.Builder(row);
            // The heading value starts with an LF, which puts a line break before "Uwagi:".
            builder.value(LF_STRING + "Uwagi:");
            row.add(builder.build());

            // String.split drops trailing empty strings but keeps inner ones. For example,
            // "a\n\nb\n\n" gives ["a", "", "b"]: one blank remark row in the middle and none at
            // the end.
            String[] parts = remarksText.split(LF_STRING);
            for (String part : parts) {
                PrintRow remarksRow = printSection.createRow();

                TextField.Builder remarkTextBuilder = new TextField.Builder(remarksRow);
                remarkTextBuilder.value(part);

                remarksRow.add(remarkTextBuilder.build());
            }
        }
    }

    /**
     * Adds no section, so the page footer call in create contributes nothing to the printout.
     */
    private void createPageFooter() throws Exception {

    }
}
