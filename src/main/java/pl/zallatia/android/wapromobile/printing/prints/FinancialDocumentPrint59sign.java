/*
 * Lays out one financial document as a cash receipt or cash payment voucher, built as print
 * sections on a page of fixed character width. create loads the document by id into mDocument,
 * then adds sections in a fixed order: the page header (company data, title, number, document and
 * payer data), the column header, the body (detail rows, total, amount in words), the remarks, the
 * signature block and the company footer. Every builder reads the shared mDocument and
 * mPrintOptions fields, so init has to run before any of them. Whether the document type is Kp or
 * anything else decides the title, the payer label and the signature captions.
 */
package pl.zallatia.android.wapromobile.printing.prints;

import java.util.ArrayList;
import java.util.List;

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

public class FinancialDocumentPrint59sign extends PrintBase
{
	private final static String DETAILS_SUMMARY_TEXT = "Razem:";
	private final static String KWOTA_TEXT = "Kwotę:";
	private final static String DOCUMENT_DETAILS_TEXT = "Pozycje dokumentu";
	private final static String DOCUMENT_KWOTA_TEXT = "Kwota";
	private final static String DOCUMENT_INFO_TEXT = "Dane dokumentu";
	private final static String DOCUMENT_ISSUE_DATE_TEXT = "Data wystawienia:";
	private final static String CURRENCY_TEXT = "Waluta:";
	private final static String TILL_TEXT = "Kasa:";
	private final static String PAYER_KP_TEXT = "Wpłacający:";
	private final static String PAYER_KW_TEXT = "Odbierający:";
	private final static String WYSTAWIL_TEXT = "wystawił";
	private final static String SPRAWDZIL_TEXT = "sprawdził";
	private final static String ZATW_TEXT = "zatwierdził";
	private final static String KP_PRZYJAL_TEXT = "przyjął";
	private final static String KP_WPLACIL_TEXT = "wpłacił";
	private final static String KW_OTRZYMAL_TEXT = "otrzymał";
	private final static String KW_WYPLACIL_TEXT = "wypłacił";
	private final static String KP_TEXT = "DOWÓD WPŁATY";
	private final static String KW_TEXT = "DOWÓD WYPŁATY";
	private final static String DOCUMENT_WORDS_TEXT = "Słownie:";
	/**
	 * Set only by init and read by every section builder; it stays null until create has run.
	 */
	private FinancialDocument mDocument;
    /**
     * The constructor argument cast to the financial-document options; it switches the detail
     * table and the remarks on or off.
     */
    private PrintOptionsFinancialDoc mPrintOptions;

	public FinancialDocumentPrint59sign(PrintOptionsBase printOptions)
	{
		super(printOptions);

		// The cast throws ClassCastException when the options passed in are not
		// PrintOptionsFinancialDoc.
		this.mPrintOptions = (PrintOptionsFinancialDoc) printOptions;
	}

	@Override
	public void create(Integer documentId) throws Exception
	{
		// init comes first because every builder below dereferences mDocument; the density is set
		// before any section exists.
		init(documentId);
		setFontDensity(PrintElement.CPI17);

		// Each builder appends its section through addSection, so this call order is the order on
		// paper, with the remarks placed before the signature block.
		createPageHeader();
		createPrintHeader();
		createPrintBody();
		createPrintFooter1();
		createPrintSummary();
		createPrintSummary1();
	}

	private void init(Integer documentId) throws Exception
	{
		this.mDocumentId = documentId;
		// The document is loaded once here, and all later steps reuse this instance.
		this.mDocument = FinancialDocument.find(this.mDocumentId);
		setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());

		Validate.notNull(mDocument);
	}

	private void createPageHeader() throws Exception
	{
		PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
		section.setKeepTogether(true);
		addSection(section);

		// The company block in the page header is printed at CPI20, while the rest of the page
		// uses CPI17.
		createCompanyPageHeader(section, PrintElement.CPI20, false);
		createFinancialNumber(section);
		createDocumentInfo(section);
	}
	
	private void createFinancialNumber(PrintSection section) throws Exception
	{
		PrintRow row = section.createRow();
		TextField.Builder rtb = new TextField.Builder(row);
		// Kp gets KP_TEXT, and every other type falls through to KW_TEXT.
		String documentName = (DocumentType.getType(mDocument.getType()) == DocumentType.Kp ? KP_TEXT : KW_TEXT);
		rtb.value(documentName)
			.widthChar(PrintBase.PAGE_WIDTH)
			.alignText(PrintElement.ALIGN_CENTER)
			.addFontOption(PrintElement.BOLD)
			.addFontOption(PrintElement.DOUBLE_WIDE);
		row.add(rtb.build());
		
		row = section.createRow();
		rtb = new TextField.Builder(row);
		rtb.value(mDocument.getNumber())
			.widthChar(PrintBase.PAGE_WIDTH)
			.alignText(PrintElement.ALIGN_CENTER)
			.addFontOption(PrintElement.BOLD)
			.addFontOption(PrintElement.DOUBLE_WIDE);
		row.add(rtb.build());
		
		section.createEmptyRow();
	}

	private void createPrintHeader() throws Exception
	{
		PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
		section.setKeepTogether(true);
		addSection(section);
		
		createTableHeader(section);
	}

	private void createTableHeader(PrintSection section) throws Exception
	{
		// The column titles print only when details are enabled; otherwise this section has no
		// rows.
		if (mPrintOptions.isPrintDocDetails())
		{
			PrintRow row = section.createRow();

			HorizontalLine.Builder hlb = new HorizontalLine.Builder(row);
			hlb.value("-").widthChar(PrintBase.PAGE_WIDTH);
			row.add(hlb.build());

			row = section.createRow();
			// Widths 31 and 27 match the body columns: a 31-wide title, then a 26-wide amount plus
			// a 1-wide spacer, 26 + 1 = 27.
			addTableColum(row, DOCUMENT_DETAILS_TEXT, 31, PrintElement.ALIGN_CENTER);
			addTableColum(row, DOCUMENT_KWOTA_TEXT, 27, PrintElement.ALIGN_CENTER, "|");

			row = section.createRow();
			// The same line builder is built a second time, so the closing rule matches the
			// opening rule.
			row.add(hlb.build());
		}
	}

	private void createPrintBody() throws Exception
	{
		PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
		// Flags the body so the print header section is repeated when detail rows spill onto a new
		// page.
		section.setPrintHeaderOnNewPage(true);
		
		addSection(section);
		createDetails(section);
	}

	private void createDetails(PrintSection section) throws Exception
	{
		if (mPrintOptions.isPrintDocDetails())
		{
			PrintRow row;
			List<String> details;
			for (FinancialDocumentDetail detail : mDocument.getDocumentDetailsList())
			{
				row = section.createRow();
				// Line breaks are turned into spaces so textToRows wraps one continuous title; for
				// example, "A\r\nB" becomes "A B".
				String title = detail.getTitle().replace("\r\n", " ").replace("\n", " ");
				details = new ArrayList<String>();
				textToRows(details, title, 31, 0);
				
				// Only the first wrapped line carries the amount; continuation lines get a blank
				// 26-wide cell so the columns stay aligned. A title that wraps into three lines
				// gives three rows, with the amount on the first.
				for (int i = 0; i < details.size(); i++)
				{
					if (i > 0)
						row = section.createRow();
					
					addTableColum(row, details.get(i), 31, PrintElement.ALIGN_LEFT, " ");
					if (i == 0)
						addTableColum(row, detail.getAmountInfoForPrinter(), 26, PrintElement.ALIGN_RIGHT, "");
					else
						addTableColum(row, " ", 26, PrintElement.ALIGN_RIGHT, "");
					// A 1-wide spacer closes each row, giving 31 + 26 + 1 columns.
					addTableColum(row, " ", 1, PrintElement.ALIGN_RIGHT);
				}
			}
		}
		
		// The rule, the total and the amount in words are printed even when the detail table is
		// switched off.
		PrintRow row = section.createRow();
		HorizontalLine.Builder hlb = new HorizontalLine.Builder(row);
		hlb.value("-").widthChar(PrintBase.PAGE_WIDTH);
		row.add(hlb.build());

		row = section.createRow();
		row.setFontOptions(PrintElement.BOLD);
		// The total row uses 31 + 1 + 26 + 1 = 59 columns, the same split as the detail rows plus
		// a gap.
		addTableColum(row, DETAILS_SUMMARY_TEXT, 31, PrintElement.ALIGN_RIGHT);
		addTableColum(row, " ", 1, PrintElement.ALIGN_RIGHT);
		addTableColum(row, mDocument.getAmountInformation(true, " / "), 26, PrintElement.ALIGN_RIGHT, "");
		addTableColum(row, " ", 1, PrintElement.ALIGN_RIGHT);
		
		row = section.createRow();
		TextField.Builder rtb = new TextField.Builder(row);
		// The caption is fixed at 9 characters, and the words field after it has no width set.
		rtb.value(DOCUMENT_WORDS_TEXT)
			.widthChar(9)
			.alignText(PrintElement.ALIGN_LEFT);

		row.add(rtb.build());
		AmountToWords mAmountToWords = new AmountToWords();

		rtb = new TextField.Builder(row);
		// The document amount is converted to a double before AmountToWords spells it out.
		rtb.value(mAmountToWords.ToWords(mDocument.getAmount().doubleValue(), false))
			.alignText(PrintElement.ALIGN_LEFT);
		row.add(rtb.build());

		// Two blank rows separate the body from the next section.
		section.createEmptyRow();
		section.createEmptyRow();
	}

	private void createDocumentInfo(PrintSection section) throws Exception
	{
		PrintRow row1 = section.createRow();
		TextField.Builder rtb = new TextField.Builder(row1);
		rtb.value(DOCUMENT_INFO_TEXT)
			.widthChar(PrintBase.PAGE_WIDTH)
			.alignText(PrintElement.ALIGN_CENTER);

		row1.add(rtb.build());

		PrintRow row2 = section.createRow();
		HorizontalLine.Builder hlb = new HorizontalLine.Builder(row2);
		hlb.value("-").widthChar(PrintBase.PAGE_WIDTH);
		row2.add(hlb.build());

		PrintRow row3 = section.createRow();
		TextField.Builder rtb2 = new TextField.Builder(row3);
		// Every label in this block is 22 wide, and its value starts at xPosChar(22) so the value
		// columns line up.
		rtb2.value(DOCUMENT_ISSUE_DATE_TEXT)
				.widthChar(22)
				.alignText(PrintElement.ALIGN_LEFT);
		row3.add(rtb2.build());

		DateTimeField.Builder dtb = new DateTimeField.Builder(row3);
		dtb.value(mDocument.getIssueDate())
			.format("yyyy" + "<date_sep>" + "MM" + "<date_sep>" + "dd")
			.xPosChar(22)
			.widthChar(PrintBase.PAGE_WIDTH)
			.alignText(PrintElement.ALIGN_LEFT);
		row3.add(dtb.build());

		PrintRow row4 = section.createRow();
		TextField.Builder rtb3 = new TextField.Builder(row4);
		rtb3.value(CURRENCY_TEXT)
				.widthChar(22)
				.alignText(PrintElement.ALIGN_LEFT);
		row4.add(rtb3.build());

		rtb3 = new TextField.Builder(row4);
		rtb3.value(mDocument.getCurrencySymbol())
				.xPosChar(22)
				.widthChar(PrintBase.PAGE_WIDTH)
				.alignText(PrintElement.ALIGN_LEFT);
		row4.add(rtb3.build());
		
		PrintRow row5 = section.createRow();
		TextField.Builder rtb6 = new TextField.Builder(row5);
		rtb6.value(TILL_TEXT)
				.widthChar(22)
				.alignText(PrintElement.ALIGN_LEFT);
		row5.add(rtb6.build());
		Till till = null;

		// The till is looked up only when the document has a till id; without a till, the row
		// shows the label alone.
		if (mDocument.getTillId() != null)
			till = Till.find(mDocument.getTillId());

		if (till != null)
		{
			rtb6 = new TextField.Builder(row5);
			rtb6.value(String.format("[%s] %s", till.getSymbol(), till.getName()))
					.xPosChar(22)
					.widthChar(PrintBase.PAGE_WIDTH)
					.alignText(PrintElement.ALIGN_LEFT);
			row5.add(rtb6.build());
		}

		PrintRow row6 = section.createRow();
		TextField.Builder rtb7 = new TextField.Builder(row6);
		// Kp documents label the customer as the payer, and every other type labels them as the
		// receiver.
		rtb7.value((DocumentType.getType(mDocument.getType()) == DocumentType.Kp ? PAYER_KP_TEXT : PAYER_KW_TEXT))
				.widthChar(22)
				.alignText(PrintElement.ALIGN_LEFT);

		row6.add(rtb7.build());
		// The payer customer is reused below for the street and city rows.
		Customer customer = Customer.find(mDocument.getPayerId());
		String payName = customer.getFullName().replace("\r\n", " ");
		rtb7 = new TextField.Builder(row6);
		List<String> textList = new ArrayList<String>();
		// Wrapped at 37 characters and placed from column 22, so each line ends at 22 + 37 = 59,
		// the same total width as the tables.
		textToRows(textList, payName, 37, 0);

		// The first wrapped line goes on the label row; each extra line opens a new row. The same
		// builder is reused with a new value on every pass.
		for (int i = 0; i < textList.size(); i++)
		{
			if (i > 0)
				row6 = section.createRow();
			rtb7.value(textList.get(i))
					.widthChar(PrintBase.PAGE_WIDTH)
					.xPosChar(22)
					.alignText(PrintElement.ALIGN_LEFT);
			row6.add(rtb7.build());
		}
		
		PrintRow row7 = section.createRow();
		TextField.Builder rtb8 = new TextField.Builder(row7);
		// Street and house number are joined by a space and wrapped exactly like the name.
		String streeName = String.format("%s %s", customer.getStreet(), customer.getLocumNumber());
		textList = new ArrayList<String>();
		textToRows(textList, streeName, 37, 0);
		
		for (int i = 0; i < textList.size(); i++)
		{
			if (i > 0)
				row7 = section.createRow();
			rtb8.value(textList.get(i))
					.widthChar(PrintBase.PAGE_WIDTH)
					.xPosChar(22)
					.alignText(PrintElement.ALIGN_LEFT);
			row7.add(rtb8.build());
		}
		
		PrintRow row8 = section.createRow();
		TextField.Builder rtb9 = new TextField.Builder(row8);
		// Postal code and city are wrapped the same way, also starting at column 22.
		String cityName = String.format("%s %s", customer.getPostalCode(), customer.getCity());
		textList = new ArrayList<String>();
		textToRows(textList, cityName, 37, 0);
		
		for (int i = 0; i < textList.size(); i++)
		{
			if (i > 0)
				row8 = section.createRow();
			rtb9.value(textList.get(i))
					.widthChar(PrintBase.PAGE_WIDTH)
					.xPosChar(22)
					.alignText(PrintElement.ALIGN_LEFT);
			row8.add(rtb9.build());
		}
	}

   private void createPrintSummary() throws Exception
    {
        PrintSection footerSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(footerSection);
        createSummary(footerSection);
    }

	/**
	 * The company footer closes the print at CPI20, after the signature block.
	 */
	private void createPrintSummary1() throws Exception
	{
		PrintSection footerSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
		footerSection.setKeepTogether(true);
		addSection(footerSection);
		createCompanyPrintFooter(footerSection,PrintElement.CPI20,false);

		// Called twice to pad the end of the print with extra blank lines.
		addTwoEmptyLineToEnd(footerSection);
		addTwoEmptyLineToEnd(footerSection);
	}
	
	/**
	 * Two signature lines, each made of three centred columns 20 + 20 + 19 = 59 wide, with italic
	 * captions under the dotted lines.
	 */
	private void createSummary(PrintSection section) throws Exception
	{
		PrintRow row;
		row = section.createRow();
		String sign = ".................";
		addTableColum(row, sign, 20, PrintElement.ALIGN_CENTER);
		addTableColum(row, sign, 20, PrintElement.ALIGN_CENTER);
		addTableColum(row, sign, 19, PrintElement.ALIGN_CENTER);

		row = section.createRow();
		row.setFontOptions(PrintElement.ITALIC);
		addTableColum(row, WYSTAWIL_TEXT, 20, PrintElement.ALIGN_CENTER);
		addTableColum(row, SPRAWDZIL_TEXT, 20, PrintElement.ALIGN_CENTER);
		addTableColum(row, ZATW_TEXT, 19, PrintElement.ALIGN_CENTER);

		section.createEmptyRow();
		section.createEmptyRow();

		// The second signature line leaves the first column blank; the row below puts the amount
		// caption there instead of a signature caption.
		row = section.createRow();
		addTableColum(row, " ", 20, PrintElement.ALIGN_CENTER);
		addTableColum(row, sign, 20, PrintElement.ALIGN_CENTER);
		addTableColum(row, sign, 19, PrintElement.ALIGN_CENTER);

		row = section.createRow();
		addTableColum(row, KWOTA_TEXT, 20, PrintElement.ALIGN_CENTER);

		row.setFontOptions(PrintElement.ITALIC);
		// Kp prints przyjął then wpłacił; any other type prints wypłacił then otrzymał.
		String description = (DocumentType.getType(mDocument.getType()) == DocumentType.Kp ? KP_PRZYJAL_TEXT : KW_WYPLACIL_TEXT);
		addTableColum(row, description, 20, PrintElement.ALIGN_CENTER);
		description = (DocumentType.getType(mDocument.getType()) == DocumentType.Kp ? KP_WPLACIL_TEXT : KW_OTRZYMAL_TEXT);
		addTableColum(row, description, 19, PrintElement.ALIGN_CENTER);
	}

    private void createPrintFooter1() throws Exception
    {
        // This is a third PRINT_SUMMARY section, added before the signature section so the remarks
        // appear above the signatures.
        PrintSection footerSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(footerSection);
        createDocumentRemarks(footerSection);
    }
	
    private void createDocumentRemarks(PrintSection section) throws Exception
    {
		// Nothing is printed when the option is off, and nothing is printed when the document has
		// no remarks.
		if (!mPrintOptions.isDocumentRemarks())
			return;

		String remarks = mDocument.getRemarks();
		PrintRow row;
		if (remarks != null)
		{
			// Stripping \r lets both \r\n and \n endings split on \n; for example, "a\r\nb" prints
			// as two rows, "a" and "b".
			remarks = remarks.replace("\r", "");
			row = section.createRow();
			TextField.Builder rtb = new TextField.Builder(row);
			rtb.value("\nUwagi:");
			row.add(rtb.build());
			
			String[] lines = remarks.split("\n");
			
			// Each remark line gets its own row with no width set, including empty lines between
			// paragraphs.
			for (String s : lines)
			{
				row = section.createRow();
				rtb = new TextField.Builder(row);
				rtb.value(s);
				row.add(rtb.build());
			}
			
		}
    }

}
