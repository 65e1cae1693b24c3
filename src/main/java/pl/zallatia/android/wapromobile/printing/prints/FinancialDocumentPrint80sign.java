/*
 * Builds a printable cash deposit or withdrawal slip for one financial document, with signature
 * lines. create() is the entry point: init must run first, because it loads the document that
 * every other builder reads through mDocument. create then adds sections in a fixed order: company
 * header with the slip title, number and payer data; an optional table header; the detail rows,
 * total and amount in words; remarks; two signature blocks; and the company footer with trailing
 * blank lines. Labels and signature captions depend on whether the document type is Kp, and print
 * options decide whether details and remarks appear.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Every text label is a constant below, so the layout code only positions fields and never spells
 * out captions.
 */
@SuppressWarnings("ALL")
public class FinancialDocumentPrint80sign extends PrintBase {
    private final static String DOCUMENT_INFO_TEXT = "Dane dokumentu";
	private final static String DOCUMENT_ISSUE_DATE_TEXT = "Data wystawienia:";
	private final static String KP_TEXT = "DOWÓD WPŁATY";
	private final static String KW_TEXT = "DOWÓD WYPŁATY";
    private final static String PAYER_KP_TEXT = "Wpłacający:";
	private final static String PAYER_KW_TEXT = "Odbierający:";
	private final static String CURRENCY_TEXT = "Waluta:";
	private final static String DOCUMENT_KWOTA_TEXT = "Kwota";
	private final static String DOCUMENT_DETAILS_TEXT = "Pozycje dokumentu";
	private final static String DETAILS_SUMMARY_TEXT = "Razem:";
    private final static String DOCUMENT_WORDS_TEXT = "Słownie:";
	private final static String TILL_TEXT = "Kasa:";

    /**
     * Captions printed under the dotted signature lines in createSummary.
     */
    private final static String WYSTAWIL_TEXT = "wystawił";
    private final static String ZATW_TEXT = "zatwierdził";
    private final static String SPRAWDZIL_TEXT = "sprawdził";
    private final static String KWOTA_TEXT = "Kwotę:";
    private final static String KP_WPLACIL_TEXT = "wpłacił";
    private final static String KP_PRZYJAL_TEXT = "przyjął";
    private final static String KW_OTRZYMAL_TEXT = "otrzymał";
    private final static String KW_WYPLACIL_TEXT = "wypłacił";

    /**
     * Set by init and read by every builder, so it is null until create has called init.
     */
    private FinancialDocument mDocument;
    /**
     * The same options object given to the superclass, cast once here; any other PrintOptionsBase
     * subtype fails this cast in the constructor.
     */
    private PrintOptionsFinancialDoc mPrintOptions;

    public FinancialDocumentPrint80sign(PrintOptionsBase printOptions) {
        super(printOptions);

        mPrintOptions = (PrintOptionsFinancialDoc) printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception {
        // Must come first: the section builders below dereference mDocument without checking it.
        init(documentId);
        // Density is set before any section is built, so all rows are laid out at 20 characters
        // per inch.
        setFontDensity(PrintElement.CPI20);
        createPageHeader();

        createPrintHeader();

        createPrintBody();

        createPrintFooter1();

        createPrintSummary();
        createPrintSummary1();
    }

	private void init(Integer documentId) throws Exception {
		this.mDocumentId = documentId;
		mDocument = FinancialDocument.find(this.mDocumentId);
        // Print metadata uses the document number and the name of the document's own customer, not
        // the payer looked up later in createDocumentInfo.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
		Validate.notNull(mDocument);
	}

    private void createPageHeader() throws Exception {
		PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        // Title, number and document data are kept in one block.
        section.setKeepTogether(true);
        addSection(section);

        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createFinancialNumber(section);
        createDocumentInfo(section);
    }

    private void createFinancialNumber(PrintSection section) throws Exception {
		PrintRow prow;

		DocumentType type = DocumentType.getType(mDocument.getType());
		// Only Kp selects the deposit title; every other type, including one getType cannot match,
		// gets the withdrawal title.
		String typeText = type == DocumentType.Kp ? KP_TEXT : KW_TEXT;

		prow = section.createRow();
		TextField.Builder textField = (TextField.Builder) new TextField.Builder(prow)
                .value(typeText)
				.widthChar(PrintBase.PAGE_WIDTH)
				.alignText(PrintElement.ALIGN_CENTER)
				.addFontOption(PrintElement.BOLD)
				.addFontOption(PrintElement.DOUBLE_WIDE);
		prow.add(textField.build());

		prow = section.createRow();
		textField = (TextField.Builder) new TextField.Builder(prow)
				.value(mDocument.getNumber())
				.widthChar(PrintBase.PAGE_WIDTH)
				.alignText(PrintElement.ALIGN_CENTER)
				.addFontOption(PrintElement.BOLD)
				.addFontOption(PrintElement.DOUBLE_WIDE);
		prow.add(textField.build());

		// Blank row separates the bold double-wide title and number from the document data below.
		section.createEmptyRow();
	}

	private void createPrintHeader()throws Exception{

        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        section.setKeepTogether(true);
        addSection(section);

        createTableHeader(section);
    }

    private void createTableHeader(PrintSection section) throws Exception {

        // With details turned off nothing is added, so the print header section stays empty.
        if (mPrintOptions.isPrintDocDetails()) {
            PrintRow srow;

            srow = section.createRow();

            HorizontalLine.Builder horizontalLine = new HorizontalLine.Builder(srow)
                    .value("-")
                    .widthChar(PrintBase.PAGE_WIDTH);
            srow.add(horizontalLine.build());

            srow = section.createRow();
            // Column widths 50 and 28 match the detail and total columns built in createDetails.
            addTableColum(srow, DOCUMENT_DETAILS_TEXT, 50, PrintElement.ALIGN_CENTER);
            addTableColum(srow, DOCUMENT_KWOTA_TEXT, 28, PrintElement.ALIGN_CENTER, "|");

            // The same line builder is built a second time to close the header with a rule of
            // identical width.
            PrintRow row = section.createRow();
            row.add(horizontalLine.build());
        }
    }

    private void createPrintBody() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        // This is set on the body section that follows the PRINT_HEADER section holding the table
        // header.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);
        createDetails(section);
    }

	private void createDetails(PrintSection section) throws Exception {
        PrintRow srow;

        if (mPrintOptions.isPrintDocDetails()) {
			// Rows are emitted in list order, one row per detail, with no paging logic here.
			for(FinancialDocumentDetail detail : mDocument.getDocumentDetailsList()) {
				srow = section.createRow();
                // "\r\n" is replaced before "\n" so a Windows line break becomes one space, not
                // two; for example "Rent\r\nMay" prints as "Rent May".
                addTableColum(srow, detail.getTitle().replace("\r\n", " ").replace("\n", " "), 50, PrintElement.ALIGN_LEFT, " ");
                addTableColum(srow, detail.getAmountInfoForPrinter(), 27, PrintElement.ALIGN_RIGHT, "");
            }
		}

        // The rule, total and amount in words are printed whether or not the details are shown.
        srow = section.createRow();
        HorizontalLine.Builder horizontalLine = new HorizontalLine.Builder(srow)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH);
        srow.add(horizontalLine.build());

        srow = section.createRow();
        srow.setFontOptions(PrintElement.BOLD);
        // Widths 50 + 1 + 28 + 1 add up to 80 characters, with single-space spacer columns around
        // the amount.
        addTableColum(srow, DETAILS_SUMMARY_TEXT, 50, PrintElement.ALIGN_RIGHT);
        addTableColum(srow, " ", 1, PrintElement.ALIGN_RIGHT);
        addTableColum(srow, mDocument.getAmountInformation(true, " / "), 28, PrintElement.ALIGN_RIGHT ,"");
        addTableColum(srow, " ", 1, PrintElement.ALIGN_RIGHT);

        srow = section.createRow();
        TextField.Builder textField = (TextField.Builder) new TextField.Builder(srow)
                .value(DOCUMENT_WORDS_TEXT)
                .widthChar(9)
                .alignText(PrintElement.ALIGN_LEFT);
        srow.add(textField.build());

        AmountToWords toSlowo = new AmountToWords();
        textField = (TextField.Builder) new TextField.Builder(srow)
                .value(toSlowo.ToWords(mDocument.getAmount().doubleValue(), false))
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_LEFT);
        srow.add(textField.build());

        // Two blank rows separate the body from the remarks and signature sections.
        section.createEmptyRow();
        section.createEmptyRow();
    }

    private void createDocumentInfo(PrintSection section) throws Exception {
		PrintRow prow;

		prow = section.createRow();
		TextField.Builder textField = (TextField.Builder) new TextField.Builder(prow)
				.value(DOCUMENT_INFO_TEXT)
				.widthChar(PrintBase.PAGE_WIDTH)
				.alignText(PrintElement.ALIGN_CENTER);
		prow.add(textField.build());

        prow = section.createRow();
        HorizontalLine.Builder horizontalLine = new HorizontalLine.Builder(prow)
                .value("-")
                .widthChar(PrintBase.PAGE_WIDTH);
        prow.add(horizontalLine.build());

		prow = section.createRow();
		textField = (TextField.Builder) new TextField.Builder(prow)
				.value(DOCUMENT_ISSUE_DATE_TEXT)
				.widthChar(22)
				.alignText(PrintElement.ALIGN_LEFT);
		prow.add(textField.build());

		DateTimeField.Builder dateTimeField = new DateTimeField.Builder(prow)
				.value(mDocument.getIssueDate())
				.format("yyyy<date_sep>MM<date_sep>dd")
				.xPosChar(22)
				.widthChar(PrintBase.PAGE_WIDTH)
				.alignText(PrintElement.ALIGN_LEFT);
		prow.add(dateTimeField.build());

		prow = section.createRow();
		textField = (TextField.Builder) new TextField.Builder(prow)
				.value(CURRENCY_TEXT)
				.widthChar(22)
				.alignText(PrintElement.ALIGN_LEFT);
		prow.add(textField.build());

		textField = (TextField.Builder) new TextField.Builder(prow)
				.value(mDocument.getCurrencySymbol())
				.xPosChar(22)
				.widthChar(PrintBase.PAGE_WIDTH)
				.alignText(PrintElement.ALIGN_LEFT);
		prow.add(textField.build());

        prow = section.createRow();
        textField = (TextField.Builder) new TextField.Builder(prow)
                .value(TILL_TEXT)
                .widthChar(22)
                .alignText(PrintElement.ALIGN_LEFT);
        prow.add(textField.build());

        // The till is looked up only when the document has a till id; with no id, or no till
        // found, the row prints the label alone.
        Till till = null;
        if(mDocument.getTillId() != null)
            till = Till.find(mDocument.getTillId());

        if(till != null) {
            textField = (TextField.Builder) new TextField.Builder(prow)
                    .value(String.format("[%s] %s", till.getSymbol(), till.getName()))
                .xPosChar(22)
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_LEFT);
        prow.add(textField.build());
        }

        prow = section.createRow();
        DocumentType type = DocumentType.getType(mDocument.getType());
        // Same rule as the title: Kp gets the payer label, and any other type gets the receiver
        // label.
        String payerText = type == DocumentType.Kp ? PAYER_KP_TEXT : PAYER_KW_TEXT;
        textField = (TextField.Builder) new TextField.Builder(prow)
                .value(payerText)
                .widthChar(22)
                .alignText(PrintElement.ALIGN_LEFT);
        prow.add(textField.build());

        // The name and address come from the payer id, which can differ from the customer used in
        // init.
        Customer customer = Customer.find(mDocument.getPayerId());
        // Only "\r\n" pairs are flattened here, unlike detail titles, where a bare "\n" is
        // replaced too.
        String customerName = customer.getFullName().replace("\r\n", " ");
        textField = (TextField.Builder) new TextField.Builder(prow)
                .value(customerName)
                .widthChar(PrintBase.PAGE_WIDTH)
                .xPosChar(22)
                .alignText(PrintElement.ALIGN_LEFT);
        prow.add(textField.build());

        // Street with locum number, then postal code with city, print under the name at the same
        // 22-character offset.
        prow = section.createRow();
        textField = (TextField.Builder) new TextField.Builder(prow)
                .value(String.format("%s %s", customer.getStreet(), customer.getLocumNumber()))
                .widthChar(PrintBase.PAGE_WIDTH)
                .xPosChar(22)
                .alignText(PrintElement.ALIGN_LEFT);
        prow.add(textField.build());

        prow = section.createRow();
        textField = (TextField.Builder) new TextField.Builder(prow)
                .value(String.format("%s %s", customer.getPostalCode(), customer.getCity()))
                .widthChar(PrintBase.PAGE_WIDTH)
                .xPosChar(22)
                .alignText(PrintElement.ALIGN_LEFT);
        prow.add(textField.build());
	}

    private void createPrintSummary() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createSummary(section);
    }

    /**
     * Company footer first, then getCountEndEmptyLine blank lines; a count of zero or less adds
     * none.
     */
    private void createPrintSummary1() throws Exception {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        section.setKeepTogether(true);
        addSection(section);
        createCompanyPrintFooter(section, PrintElement.CPI20, false);
        for(int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++){
            addEmptyLineToEnd(section);
        }
    }

    /**
     * Two signature blocks, each laid out as three 26-character columns (78 characters): a dotted
     * line row followed by an italic caption row.
     */
    private void createSummary(PrintSection section) throws Exception {

        PrintRow row = section.createRow();
        addTableColum(row, "....................", 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, "....................", 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, "....................", 26, PrintElement.ALIGN_CENTER);

        row = section.createRow();
        row.setFontOptions(PrintElement.ITALIC);
        addTableColum(row, WYSTAWIL_TEXT, 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, SPRAWDZIL_TEXT, 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, ZATW_TEXT, 26, PrintElement.ALIGN_CENTER);

        section.createEmptyRow();
        section.createEmptyRow();
        // The first column is blank on the dotted row, so the "Kwotę:" label sits at the left,
        // beside the two signature lines.
        row = section.createRow();
        addTableColum(row, " ", 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, "....................", 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, "....................", 26, PrintElement.ALIGN_CENTER);
        row = section.createRow();
        addTableColum(row, KWOTA_TEXT, 26, PrintElement.ALIGN_CENTER);
        row.setFontOptions(PrintElement.ITALIC);
        DocumentType type = DocumentType.getType(mDocument.getType());
        // For Kp the columns read received then paid in; for any other type they read paid out
        // then received.
        addTableColum(row, type == DocumentType.Kp ? KP_PRZYJAL_TEXT : KW_WYPLACIL_TEXT, 26, PrintElement.ALIGN_CENTER);
        addTableColum(row, type == DocumentType.Kp ? KP_WPLACIL_TEXT : KW_OTRZYMAL_TEXT, 26, PrintElement.ALIGN_CENTER);

    }

    /**
     * Remarks get their own summary section, placed between the body and the signature blocks.
     */
    private void createPrintFooter1()throws Exception{

        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createDocumentRemarks(section);
    }

    private void createDocumentRemarks(PrintSection section) throws Exception {
        // Nothing is printed when the option is off or the remarks are null; an empty string still
        // prints the heading and one empty row, because splitting "" yields one element.
        if (!mPrintOptions.isDocumentRemarks()
                || mDocument.getRemarks() == null)
            return;

        // Stripping "\r" makes "\r\n" and "\n" both split on "\n"; a lone "\r" is simply removed.
        String remarks = mDocument.getRemarks().replace("\r", "");
        PrintRow prow;
        prow = section.createRow();
        TextField.Builder textField = new TextField.Builder(prow);
        textField.value("\nUwagi:");
        prow.add(textField.build());

        // split drops trailing empty strings, so "a\nb\n\n" yields two rows, "a" and "b".
        String[] remarksRows = remarks.split("\n");
        for (String r : remarksRows) {
            prow = section.createRow();
            textField = new TextField.Builder(prow);
            textField.value(r);
            prow.add(textField.build());
        }

    }
}
