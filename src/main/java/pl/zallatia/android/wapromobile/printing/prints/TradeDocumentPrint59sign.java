/*
 * Builds the print layout of one trade document, either an invoice or a receipt depending on a
 * constructor flag, as a sequence of PrintSection objects filled with text, date, numeric and line
 * elements. create loads the document once through init into mDocument and mPriceForm, and every
 * section builder reads those two fields. The sections follow a fixed order: page header with
 * company data, dates, number, parties and payment, then the detail table headings, the detail
 * rows, the totals, the tax table, the amount due with remarks and signatures, and the company
 * footer. The price form decides whether the price columns show net or gross values, and
 * mPrintOptions switches optional parts on or off.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsTradeDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.NumericField;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Subclass of PrintBase. It relies on inherited members such as mCompany, mDocumentId, addSection,
 * textToRows and addTableColum to turn this document into rows.
 */
public class TradeDocumentPrint59sign extends PrintBase {

	/**
	 * Set in the constructor by casting the options passed to the base class. It is read by the
	 * header, detail, signature and remarks builders to decide which optional rows and columns to
	 * emit.
	 */
	private PrintOptionsTradeDoc mPrintOptions = null;
	private static final String TOTAL_TEXT = "OGÓŁEM:";
	private static final String BANK_TEXT = "Bank";
	private static final String BANK_ACCOUNT_TEXT = "Nr konta:";
	private static final String NIP_TEXT = "NIP:";
	private static final String PESEL_TEXT = "PESEL:";
	private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";
	private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
	private static final String SELL_DATE_TEXT = "Data dostawy/wykonania usługi:";
	private static final String RECEIPT_DATE_TEXT = "data odbioru";
	private static final String PAYMENT_FORM_TEXT = "Sposób zapłaty:";
	/**
	 * The %d is filled with the payment term in days in createSellerRecipient, and the payment
	 * date is appended after it on the same row.
	 */
	private static final String PAYMENT_TERM_TEXT = "Termin: %d dni upływa";
	private static final String SUM_WORTH_TEXT = "RAZEM:";
	/**
	 * Goes into the tax-code column of the tax table's total row, because that row sums across all
	 * rates.
	 */
	private static final String NULL_TAX_TEXT = "XX";
	private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
	private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
	private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";
	private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokumentów";
	private static final String IN_WORDS_TEXT = "Słownie:";
	private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";

	private static final String DETAIL_ROWINDEX_TEXT = "Lp";
	private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
	private static final String DETAIL_PKWIU_TEXT = "PKWiU";
	/**
	 * Java reads "\\" as a single backslash, so the name column heading becomes "Nazwa towaru lub
	 * usługi\Indeks han." when trade indexes are printed.
	 */
	private static final String TRADE_INDEX_TEXT = "\\Indeks han.";
	private static final String CATALOG_INDEX_TEXT = "\\Indeks kat.";
	private static final String DETAIL_QUANTITY_TEXT = "Ilość";
	private static final String DETAIL_MEASURE_UNIT_TEXT = "J.m.";
	/**
	 * createDetailsTableHeader prints only element [0] of what splitRows returns for this text, so
	 * the lines after the first "\n" do not reach the header.
	 */
	private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
	private static final String DETAIL_DISCOUNT_TEXT = "R\\N";
	private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
	private static final String DETAIL_NET_PRICE_TEXT = "C.netto b.R\\N)";
	private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "C.netto";
	private static final String DETAIL_WORTH_NET_TEXT = "W.netto";
	private static final String DETAIL_TAX_VALUE_TEXT = "PTU";
	private static final String DETAIL_WORTH_TAX_TEXT = "Podatek";
	private static final String DETAIL_WORTH_GROSS_TEXT = "W.brutto";

	private static final String RECIPIENT_TEXT = "Odbiorca";
	private static final String RECIPIENT_PAYER_TEXT = "Nabywca/płatnik";
	private static final String SELLER_TEXT = "Sprzedawca";
	/**
	 * Not final, because the constructor replaces it with the receipt wording when isReceiptPrint
	 * is true. The same applies to the two fields below.
	 */
	private String SELLER_SIGNATURE_TEXT = "fakturę wystawił";


  private String INOVICE_NUMBER_TEXT = "Faktura nr";
  private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";

	private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upoważnionej";

	/**
	 * Loaded by init and read by almost every builder, so create must call init before building
	 * any section.
	 */
	private DocumentTradeBL mDocument;
	/**
	 * KNetto makes the price columns and the totals row show net values. Otherwise gross prices
	 * are printed, and the totals row shows the gross sum only for KBrutto.
	 */
	private PriceForm mPriceForm;
  @Override
  public void create(Integer documentId) throws Exception
  {
    // Must run first, because each create* method below dereferences mDocument or mPriceForm.
    init(documentId);
    setFontDensity(PrintElement.CPI17);
    // Each builder calls addSection, so the order of these calls is the order in which sections
    // are added to the print.
    createPageHeader();
    createPrintHeader();
    createPrintBody();

    createPrintFooter();
    createPrintFooter1();
    createPrintFooter2();
    createPrintFooter3();
  }



  /**
   * printOptions must be a PrintOptionsTradeDoc, otherwise the cast below throws
   * ClassCastException. With isReceiptPrint true, the number label, the issuer signature caption
   * and the second recipient caption switch to their receipt wording.
   */
  public TradeDocumentPrint59sign(PrintOptionsBase printOptions, boolean isReceiptPrint)
	{
		super(printOptions);
    if(isReceiptPrint)
    {
      INOVICE_NUMBER_TEXT = "Paragon nr";
      SELLER_SIGNATURE_TEXT = "paragon wystawił";
      RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
    }
		mPrintOptions = (PrintOptionsTradeDoc) printOptions;
	}

	private void init(Integer documentId) throws Exception {
		mDocumentId = documentId;
		// The document is looked up in the trade-document context and cast to DocumentTradeBL,
		// because later code uses its payment and warehouse-document accessors.
		mDocument = (DocumentTradeBL)Document.find(mDocumentId, DocumentContextType.TradeDocument);
		Validate.notNull(mDocument);
		// getCustomer is dereferenced here, so a document without a customer fails already at this
		// point.
		setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
		mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
	}




	/**
	 * Company header at 20 CPI, followed by the issue place and dates, the document number and the
	 * seller, buyer and payment block.
	 */
	private void createPageHeader() throws Exception {
		PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
		addSection(section);
		createCompanyPageHeader(section, PrintElement.CPI20, false);

		createIssuePlaceDate(section);
    createInvoiceNumber(section);
    createSellerRecipient(section);
  }

	private void createPrintHeader() throws Exception {

		PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
		// Keeps the table heading rows together as one block.
		section.setKeepTogether(true);
    section.setFontDensity(PrintElement.CPI17);
    addSection(section);
		createDetailsTableHeader(section);
	}

	private void createPrintBody() throws Exception {

		PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
		// Marks the body so that the column-heading section is printed again on each page the body
		// continues onto.
		section.setPrintHeaderOnNewPage(true);
    section.setFontDensity(PrintElement.CPI17);
    addSection(section);
		createDetailsTableRows(section);
    }

	private void createPrintFooter() throws Exception {

		// Totals row directly under the detail table, kept together as one block.
		PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
		section.setKeepTogether(true);
    section.setFontDensity(PrintElement.CPI17);
    addSection(section);
		createDetailsTableSummary(section);
	}

	/**
	 * Tax table in its own summary section at 17 CPI.
	 */
	private void createPrintFooter1() throws Exception {
		PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
    section.setFontDensity(PrintElement.CPI17);
    addSection(section);
    createTaxTable(section);
	}

	/**
	 * Amount due, amount in words, document remarks and signatures, with no explicit font density
	 * set on this section.
	 */
	private void createPrintFooter2() throws Exception {
		PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
    addSection(section);
    createToPay(section);
    createDocumentRemarks(section);
    createSignatures(section);
	}

	/**
	 * Company footer at 20 CPI, followed by two calls that each append trailing empty lines.
	 */
	private void createPrintFooter3() throws Exception {
		PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
		addSection(section);
		createCompanyPrintFooter(section, PrintElement.CPI20, false);

		addTwoEmptyLineToEnd(section);
		addTwoEmptyLineToEnd(section);
	}




	/**
	 * Right-aligned block of issue place, issue date and sell date. The value column is 2
	 * characters wider than the issue place and clamped to 12..28, and the label fills the rest of
	 * 59. Example: "Warszawa" (8) gives 10, which is raised to 12, so the label is 47 wide. A
	 * 16-character place gives 18 and a 41-wide label. A 40-character place gives 42, so it is
	 * wrapped into 28-character rows and the label is 31 wide.
	 */
	private void createIssuePlaceDate(PrintSection parentSection) throws Exception
	{
	  List<String> rows = new ArrayList<String>();
	  String issuePlace = mDocument.getIssuePlace() == null ? "" : mDocument.getIssuePlace();
	  PrintRow row;
	  PrintElement text;
	  int columnWidth = 2 + issuePlace.length();

    // Only the over-long case is wrapped; in the other two cases the place stays on a single row.
    if(columnWidth > 28)
    {
      textToRows(rows, issuePlace, 28, 0);
      columnWidth = 28;
    }
    else if(columnWidth < 12)
    {
      rows.add(issuePlace);
      columnWidth = 12;
    }
    else
    {
      rows.add(issuePlace);
    }

    // The same labelWidthChar and columnWidth are reused for both date rows, so the three values
    // share one right-aligned column.
    int labelWidthChar = 59 - columnWidth;

    // An empty or null issue place leaves out the place row entirely, while the date rows still
    // use the 12-character minimum width.
    if(issuePlace.length() > 0)
    {
      row = parentSection.createRow();
      row.addFontOption(PrintElement.BOLD);

      text = new TextField.Builder(row).value(ISSUE_PLACE_TEXT).widthChar(labelWidthChar).alignText(PrintElement.ALIGN_RIGHT).build();
      row.add(text);

      // kolejne wiersze miejsca wystawienia zajmują całą szerokość
      TextField.Builder valueBuilder = new TextField.Builder(row);
      int valueWidthChar = columnWidth;
      // The first chunk sits next to the label at columnWidth, and later chunks get new rows.
      for (int i = 0, c = rows.size(); i < c; i++)
      {
        if (i > 0)
        {
          row = parentSection.createRow();
          // Continuation rows are 59 wide and right-aligned, so their text ends at the same right
          // edge as the first chunk.
          valueWidthChar = 59;
        }
        text = valueBuilder.value(rows.get(i)).widthChar(valueWidthChar).alignText(PrintElement.ALIGN_RIGHT).build();
        row.add(text);
      }
    }

    row = parentSection.createRow();
	  row.addFontOption(PrintElement.BOLD);

    text = new TextField.Builder(row).value(ISSUE_DATE_TEXT).widthChar(labelWidthChar).alignText(PrintElement.ALIGN_RIGHT).build();
	  row.add(text);

    DateTimeField date = new DateTimeField.Builder(row).value(mDocument.getIssueDate()).format("yyyy<date_sep>MM<date_sep>dd").widthChar(columnWidth).alignText(PrintElement.ALIGN_RIGHT).build();
	  row.add(date);

    row = parentSection.createRow();
		row.addFontOption(PrintElement.BOLD);

    text = new TextField.Builder(row).value(SELL_DATE_TEXT).widthChar(labelWidthChar).alignText(PrintElement.ALIGN_RIGHT).build();
		row.add(text);

    date = new DateTimeField.Builder(row).value(mDocument.getSellDate()).format("yyyy<date_sep>MM<date_sep>dd").widthChar(columnWidth).alignText(PrintElement.ALIGN_RIGHT).build();
		row.add(date);

    parentSection.createEmptyRow();
	}

	private void createInvoiceNumber(PrintSection parentSection) throws Exception
	{
    PrintRow row = parentSection.createRow();

    // The label is either "Faktura nr" or "Paragon nr", chosen in the constructor.
    PrintElement text = new TextField.Builder(row).value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE).build();
    row.add(text);

    // Optional "ORYGINAŁ / KOPIA" line at 12 CPI, placed between two empty rows.
    if(mPrintOptions.isPrintTitleOrginalOrCopyt())
    {
      parentSection.createEmptyRow(true);
      row = parentSection.createRow();
      row.setFontDensity(PrintElement.CPI12);

      text = new TextField.Builder(row).value(ORIGINAL_COPY_TEXT).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).build();
      row.add(text);
    }

    parentSection.createEmptyRow(true);
  }

	private void createSellerRecipient(PrintSection parentSection) throws Exception {

		PrintElement text;
		PrintRow row;
		parentSection.setFontDensity(PrintElement.CPI17);
		// The seller is built as an unsaved Customer from company data so it can go through
		// createCustomerAdressColumn like a real customer.
		Customer saler = new Customer();
		saler.prepareNew();
		saler.setFullName(mCompany.getCompanyFullName());
		saler.setNip(mCompany.getNip());
		// A tax-payer value of 1 makes createCustomerAdressColumn print the company NIP rather
		// than a PESEL.
		saler.setTaxPayer(1);
		saler.setPostalCode(mCompany.getPostalCode());
		saler.setCity(mCompany.getCity());
		saler.setStreet(mCompany.getStreet());
		saler.setLocumNumber(mCompany.getLocumNumber());

		Customer recipient = mDocument.getCustomer();
		Customer payer = Customer.find(mDocument.getPayerId());
		if (payer == null)
			payer = recipient;

		// Recipient and payer count as one party only when both exist and their ids compare equal.
		// A missing payer is replaced by the recipient above, so it prints as one party.
		boolean singleCustomer = (recipient != null && payer != null && recipient.getCustomerId().compareTo(payer.getCustomerId()) == 0);

		// Everything here is one 59-character column. createPrintColumns is always called with a
		// null right column, so it prints only the left list.
		int columnWidth = 59;
		List<String> salerKeyList = new ArrayList<>();
		List<String> recipientKeyList = new ArrayList<>();
		List<String> recpGiverColList = new ArrayList<>();

		String recipientLabel;
		if (singleCustomer)
		{
			recipientLabel = RECIPIENT_PAYER_TEXT;
		}
		else
		{
			// When the payer differs from the recipient, the payer's name and address are
			// collected now and printed later under the "Nabywca/płatnik" heading, after the
			// recipient block.
			String customerText = payer.getFullName();
			textToRows(recpGiverColList, customerText, columnWidth, 0);
			createCustomerAdressColumn(recpGiverColList, payer, columnWidth);
			// dalej pod tą zmienną drukowany jest odbiorca
			payer = recipient;
			recipientLabel = RECIPIENT_TEXT;
		}

		textToRows(salerKeyList, saler.getFullName(), columnWidth, 0);
		// payer holds the recipient at this point in both branches, either because it is the same
		// party or because it was reassigned above.
		textToRows(recipientKeyList, payer.getFullName(), columnWidth, 0);
		int nameFontOptions = PrintElement.BOLD;
		int addressFontOptions = PrintElement.NORMAL;

		row = parentSection.createRow();
		// The party, payment and bank rows are flagged to print only on the first page.
		row.setPrintOnlyOnFirstPage(true);
		text = new TextField.Builder(row).value(SELLER_TEXT).widthChar(columnWidth).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).build();
		row.add(text);

		// Name rows are bold and address rows use the normal font.
		createPrintColumns(parentSection, salerKeyList, null, columnWidth, nameFontOptions, true);

		// The list is reused for the address, so it is cleared first to avoid printing the name
		// rows again.
		salerKeyList.clear();
		createCustomerAdressColumn(salerKeyList, saler, columnWidth);
		createPrintColumns(parentSection, salerKeyList, null, columnWidth, addressFontOptions, true);
		parentSection.createEmptyRow();

		row = parentSection.createRow();
		row.setPrintOnlyOnFirstPage(true);
		text = new TextField.Builder(row).value(recipientLabel).widthChar(columnWidth).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).build();
		row.add(text);

		createPrintColumns(parentSection, recipientKeyList, null, columnWidth, nameFontOptions, true);

		recipientKeyList.clear();
		createCustomerAdressColumn(recipientKeyList, payer, columnWidth);
		createPrintColumns(parentSection, recipientKeyList, null, columnWidth, addressFontOptions, true);
		parentSection.createEmptyRow();

		// Non-empty only in the separate-payer branch above.
		if (recpGiverColList.size() > 0)
		{
			row = parentSection.createRow();
			row.setPrintOnlyOnFirstPage(true);
			text = new TextField.Builder(row).value(RECIPIENT_PAYER_TEXT).widthChar(columnWidth).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).build();
			row.add(text);

			for(int i = 0; recpGiverColList.size() > i; i++){
				row = parentSection.createRow();
				row.setPrintOnlyOnFirstPage(true);
				text = new TextField.Builder(row).value(recpGiverColList.get(i)).widthChar(columnWidth).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
				row.add(text);
			}
			parentSection.createEmptyRow();
		}

    // The payment form is read from the cached dictionary by id. Its getName is called without a
    // null check, so the id must resolve to a cached element.
    PaymentForm paymentForm = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, mDocument.getPaymentFormId());

		row = parentSection.createRow();
		row.setPrintOnlyOnFirstPage(true);
		// A 16-character label plus a 43-character value gives the full 59-character row.
		text = new TextField.Builder(row).value("Sposób zapłaty: ").widthChar(16).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
		row.add(text);
		text = new TextField.Builder(row).value(paymentForm.getName()).widthChar(43).build();
		row.add(text);

		row = parentSection.createRow();
		row.setPrintOnlyOnFirstPage(true);
		// Example: a term of 14 prints "Termin: 14 dni upływa " followed by the payment date. With
		// a term of 0 the row is created but stays empty.
		if(mDocument.getPaymentTerm() > 0)
		{
			String termen = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm()) + " ";
			text = new TextField.Builder(row).value(termen).build();
			row.add(text);

			DateTimeField date = new DateTimeField.Builder(row).value(mDocument.getPaymentDate()).build();
			row.add(date);
		}


		row = parentSection.createRow();
		row.setPrintOnlyOnFirstPage(true);
		text = new TextField.Builder(row).value(BANK_TEXT + " ").addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
		row.add(text);
		List<String> bankNameRows = new ArrayList<>();
		// The bank name wraps at 54, which is 59 minus the 5 characters of "Bank ". Continuation
		// rows start at xPosChar(5), so they line up under the first chunk.
		textToRows(bankNameRows, mCompany.getBankName(), 54, 0);
		if(bankNameRows.size() > 0)
		{
			text = new TextField.Builder(row).value(bankNameRows.get(0)).widthChar(54).build();
			row.add(text);
		}
		for (int i = 1; i < bankNameRows.size(); i++) {
			row = parentSection.createRow();
			row.setPrintOnlyOnFirstPage(true);
			text = new TextField.Builder(row).value(bankNameRows.get(i)).widthChar(54).xPosChar(5).build();
			row.add(text);
		}
		row = parentSection.createRow();
		row.setPrintOnlyOnFirstPage(true);
		text = new TextField.Builder(row).value(BANK_ACCOUNT_TEXT + " ").addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
		row.add(text);
		// 49 characters follow the 10-character "Nr konta: " label. The 12 CPI density is used here
		// so the account number fits.
		text = new TextField.Builder(row).value(mCompany.getAccountNumber()).widthChar(49).fontDensity(PrintElement.CPI12).build();
		row.add(text);
		parentSection.createEmptyRow(true);

		// Optional list of related warehouse documents, under a dashed line and wrapped at 59
		// characters.
		if(mPrintOptions.isPrintWarehouseDocument())
		{
			row = parentSection.createRow();
			row.setPrintOnlyOnFirstPage(true);
			text = new TextField.Builder(row).value(WAREHOUSE_DOCUMENTS_TEXT).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
			row.add(text);

			row = parentSection.createRow();
			row.setPrintOnlyOnFirstPage(true);
			HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
			row.add(line);

			List<String> documentList = new ArrayList<String>();
			textToRows(documentList, mDocument.getWarehouseDocumentsDescription(), 59, 0);
			for (String description: documentList) {
				row = parentSection.createRow();
				row.setPrintOnlyOnFirstPage(true);
				text = new TextField.Builder(row).value(description).addFontOption(PrintElement.NORMAL).build();
				row.add(text);
			}
		}

	}

	/**
	 * Three heading rows that mirror the three rows createDetailRow prints for each item. Row 1
	 * holds Lp 3, name 40 and PKWiU 14. Row 2 holds quantity 9, unit 8 and the optional price and
	 * discount. Row 3 holds unit price 11, net worth 13, rate 5, tax 12 and gross worth 13.
	 * Changing a width here needs the same change in createDetailRow and in the totals and tax
	 * rows.
	 */
	private void createDetailsTableHeader(PrintSection parentSection) throws Exception {

		PrintRow row = parentSection.createRow();
		HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
		row.add(line);

		String columnSeparator = "\n";
		int rowStringHeigth = 3;
		String[] cell1 = splitRows(DETAIL_ROWINDEX_TEXT, columnSeparator, rowStringHeigth);
		String[] cell2 = splitRows(DETAIL_PRODUCT_NAME_TEXT, columnSeparator, rowStringHeigth);
		String[] cell4 = splitRows(DETAIL_PKWIU_TEXT, columnSeparator, rowStringHeigth);
		String[] cell5 = splitRows(DETAIL_QUANTITY_TEXT, columnSeparator, rowStringHeigth);
		String[] cell6 = splitRows(DETAIL_MEASURE_UNIT_TEXT, columnSeparator, rowStringHeigth);
		String[] cell7 = splitRows(DETAIL_NET_PRICE_TEXT, columnSeparator, rowStringHeigth);
		String[] cell7_1 = splitRows(DETAIL_GROSS_PRICE_TEXT, columnSeparator, rowStringHeigth);
		String[] cell8 = splitRows(DETAIL_DISCOUNT_TEXT, columnSeparator, rowStringHeigth);
		String[] cell9 = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, columnSeparator, rowStringHeigth);
		String[] cell10 = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, columnSeparator, rowStringHeigth);
		String[] cell11 = splitRows(DETAIL_WORTH_NET_TEXT, columnSeparator, rowStringHeigth);
		String[] cell12 = splitRows(DETAIL_TAX_VALUE_TEXT, columnSeparator, rowStringHeigth);
		String[] cell13 = splitRows(DETAIL_WORTH_TAX_TEXT, columnSeparator, rowStringHeigth);
		String[] cell14 = splitRows(DETAIL_WORTH_GROSS_TEXT, columnSeparator, rowStringHeigth);

		row = parentSection.createRow();

		addTableColum(row, cell1[0],3, PrintElement.ALIGN_LEFT);
		String indexType  = "";
		// The chosen index label is appended to the name heading, to match the extra index line
		// that createDetailRow adds under each product name.
		switch(mPrintOptions.getIndexPrintMode()){
			case KPrintCatalogueIndex:
				indexType = CATALOG_INDEX_TEXT;
				break;
			case KPrintTradeIndex:
				indexType = TRADE_INDEX_TEXT;
				break;
			default:
				break;

		}
    addTableColum(row, cell2[0] + indexType,40, PrintElement.ALIGN_CENTER,"|");
		addTableColum(row, cell4[0],14, PrintElement.ALIGN_CENTER,"|");

		row = parentSection.createRow();

		addTableColum(row, cell5[0],9, PrintElement.ALIGN_CENTER);
		addTableColum(row, cell6[0],8, PrintElement.ALIGN_CENTER,"|");

		// The same option gates the price-before-discount and discount columns in createDetailRow,
		// which keeps headings and values aligned.
		if(mPrintOptions.isPrintDiscount())
    {
      // KNetto selects the net heading; any other price form selects the gross one.
      addTableColum(row, mPriceForm == PriceForm.KNetto?cell7[0]:cell7_1[0],13, PrintElement.ALIGN_CENTER,"|");
      addTableColum(row, cell8[0],8, PrintElement.ALIGN_CENTER,"|");
    }

		row = parentSection.createRow();
		addTableColum(row, mPriceForm == PriceForm.KNetto?cell9[0]:cell10[0],11, PrintElement.ALIGN_CENTER, null);
		addTableColum(row, cell11[0],13, PrintElement.ALIGN_CENTER,"|");
		addTableColum(row, cell12[0],5, PrintElement.ALIGN_CENTER,"|");
		addTableColum(row, cell13[0],12, PrintElement.ALIGN_CENTER,"|");
		addTableColum(row, cell14[0],13, PrintElement.ALIGN_CENTER,"|");

		row = parentSection.createRow();
		line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
		row.add(line);
	}

	/**
	 * Each document detail yields one group of rows, and a dashed line closes the table.
	 */
	private void createDetailsTableRows(PrintSection parentSection) throws Exception {
    for (DocumentDetail documentDetail : mDocument.getDocumentDetailsList())
    {
			createDetailRow(parentSection,documentDetail);
    }

    PrintRow row = parentSection.createRow();
		HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
		row.add(line);
  }

	private void createDetailRow(PrintSection parentSection,DocumentDetail documentDetail) throws Exception {

    PrintRow row;
	  // The quantity precision parameter is read again for every detail row.
	  Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
		Product product = documentDetail.getProductWarehouse().getProduct();

		row = parentSection.createRow();



		// The first column shows the document position of the item.
		addTableColum(row, documentDetail.getDocumentPos(),3, PrintElement.ALIGN_RIGHT,"");

    String productName = product.getName();
		if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
    {
      productName += " " + product.getName2();
    }

    List<String> nameRows = new ArrayList<String>();
    // The name is wrapped at 40 characters, the width of the name column.
    textToRows(nameRows, productName, 40, 0);
    switch(mPrintOptions.getIndexPrintMode()){
      case KPrintCatalogueIndex:
        // The index line is cut to 40 characters so it fits the name column.
        nameRows.add(substring(product.getCatalogIndex(),0,40));
        break;
      case KPrintTradeIndex:
        nameRows.add(substring(product.getTradeIndex(),0,40));
        break;
      default:
        break;
    }

		if (mPrintOptions.isPrintDetailRemarks())
		{
			String accompanyingDescription = documentDetail.getRemarks();
			if (accompanyingDescription != null)
			{
				// CRLF and LF in the detail remark are replaced with spaces, so the remark is
				// wrapped as one paragraph after the name lines.
				String altdescr = accompanyingDescription.replace("\r\n", " ").replace("\n", " ");
				textToRows(nameRows, altdescr, 40,0);
			}
		}
		addTableColum(row,nameRows.get(0),40, PrintElement.ALIGN_LEFT, " ");
    addTableColum(row,product.getPKWIU(),14, PrintElement.ALIGN_LEFT, " ");
    // Extra name lines go on their own rows behind an empty 3-character Lp cell, keeping them
    // under the name column. PKWiU appears only on the first row.
    if (nameRows.size() > 1) {
      for (int i = 1; i < nameRows.size(); i++) {
        row = parentSection.createRow();
        addTableColum(row,"",3, PrintElement.ALIGN_RIGHT);
        addTableColum(row,nameRows.get(i),40, PrintElement.ALIGN_LEFT, " ");
      }
    }
    row = parentSection.createRow();

		// The stored quantity is divided by the conversion rate to show it in the document unit.
		// Example: 24 with rate 12 gives 2. DECIMAL128 keeps non-terminating results such as 10/3
		// from throwing, though a zero rate still throws.
		BigDecimal quantity = documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128);
		// The quantity is rounded to the configured number of places and then passed through
		// trimTrailingZeros before it is printed.
		String quantityString = Conversion.trimTrailingZeros(DocumentMath.roundToText(quantity, quantityDecPlaces));
		addTableColum(row,quantityString,9, PrintElement.ALIGN_RIGHT);

		MeasureUnit measureUnit = MeasureUnit.find(documentDetail.getUnitId().intValue());
		addTableColum(row,measureUnit.getName(),8, PrintElement.ALIGN_LEFT," ");

		if(mPrintOptions.isPrintDiscount())
		{
			addTableColum(row,ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto?documentDetail.getNetPrice():documentDetail.getGrossPrice(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");

			// A null discount total is printed as zero.
			BigDecimal discountTotal = documentDetail.getDiscountTotal() == null ? BigDecimal.ZERO
							: documentDetail.getDiscountTotal();
			addTableColum(row,ValueFormatter.getStringValue(discountTotal, "C"), 7, PrintElement.ALIGN_RIGHT, " ");
		}

		row = parentSection.createRow();
		// Unit price after all discounts, net or gross depending on the price form, in the same
		// 11-character column as its heading.
		addTableColum(row,ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto?documentDetail.getNetPriceAllDiscounts():documentDetail.getGrossPriceAllDiscounts(), "C"),11,PrintElement.ALIGN_RIGHT,null);

		addTableColum(row,ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C"),13,PrintElement.ALIGN_RIGHT," ");

		addTableColum(row,documentDetail.getTaxCode(),5,PrintElement.ALIGN_RIGHT," ");

    // The tax amount is not read from the detail. It is the gross worth minus the net worth,
    // rounded to 2 places. Example: 123.00 minus 100.00 gives 23.00.
    String worthTax = ValueFormatter.getStringValue(DocumentMath.roundToBigDecimal(
            documentDetail.getWorthGrossAllDiscounts().subtract(
                    documentDetail.getWorthNetAllDiscounts(), MathContext.DECIMAL128), 2), "C");
    addTableColum(row,worthTax,12,PrintElement.ALIGN_RIGHT," ");

    addTableColum(row,ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C"),13,PrintElement.ALIGN_RIGHT," ");

  }

	/**
	 * The totals row uses the same column widths as the third detail row. Only one of the two
	 * worths is set, depending on the price form, and the other is passed as null. Empty columns
	 * hold the positions of the rate and tax-amount columns.
	 */
	private void createDetailsTableSummary(PrintSection parentSection) throws Exception {

    BigDecimal worthNet = (mPriceForm == PriceForm.KNetto) ? mDocument.getWorthNet() : null;
    BigDecimal worthGross = (mPriceForm == PriceForm.KBrutto) ? mDocument.getWorthGross() : null;
      PrintRow row = parentSection.createRow();

		addTableColum(row,SUM_WORTH_TEXT,11,PrintElement.ALIGN_RIGHT,"");

		addTableColum(row,ValueFormatter.getStringValue(worthNet, "C"),13,PrintElement.ALIGN_RIGHT," ");

    addTableColum(row,null,2,5,PrintElement.ALIGN_RIGHT," ");
    addTableColum(row,null,2,12,PrintElement.ALIGN_RIGHT," ");

    addTableColum(row,ValueFormatter.getStringValue(worthGross, "C"),13,PrintElement.ALIGN_RIGHT," ");
  }

	/**
	 * Rows are written in the order the document returns them: one per tax rate, then the grand
	 * total and a closing line.
	 */
	private void createTaxTable(PrintSection parentSection) throws Exception {


       for (DocumentTax documentTax : mDocument.getDocumentTaxList())
			createTaxRow(parentSection, documentTax);

		createTaxTableSummary(parentSection);

		PrintRow row = parentSection.createRow();
		HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
		row.add(line);
	}

	private void createTaxRow(PrintSection parentSection, DocumentTax documentTax) throws Exception {

    PrintRow row = parentSection.createRow();
		// An empty 11-character cell stands in for the unit-price column, so the values line up
		// under the detail columns.
		addTableColum(row,null,11,PrintElement.ALIGN_RIGHT,"");
		addTableColum(row,ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"),13,PrintElement.ALIGN_RIGHT," ");

		addTableColum(row,documentTax.getTaxCode(),5,PrintElement.ALIGN_RIGHT," ");

    addTableColum(row,ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"),12,PrintElement.ALIGN_RIGHT," ");

    addTableColum(row,ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"),13,PrintElement.ALIGN_RIGHT," ");
  }

	private void createTaxTableSummary(PrintSection parentSection) throws Exception {

		// As with the detail rows, the total tax is derived as gross minus net, rounded to 2
		// places, rather than read from the document.
		BigDecimal taxWorth = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128), 2);
		PrintRow row = parentSection.createRow();
		addTableColum(row,TOTAL_TEXT,11,PrintElement.ALIGN_RIGHT,"");
		addTableColum(row,ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"),13,PrintElement.ALIGN_RIGHT," ");

		addTableColum(row,NULL_TAX_TEXT,5,PrintElement.ALIGN_RIGHT," ");
		addTableColum(row,ValueFormatter.getStringValue(taxWorth, "C"),12,PrintElement.ALIGN_RIGHT," ");

		addTableColum(row,ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"),13,PrintElement.ALIGN_RIGHT," ");
	}
  /**
   * The amount due is always the document's gross worth, printed bold, underlined and double wide.
   */
  private void createToPay(PrintSection parentSection) throws Exception {

    PrintRow row = parentSection.createRow();
    row.addFontOption(PrintElement.BOLD);
    row.addFontOption(PrintElement.UNDERLINE);
    row.addFontOption(PrintElement.DOUBLE_WIDE);

    PrintElement field = new TextField.Builder(row).value(TO_PAY_TEXT + " ").build();
    row.add(field);

    field = new TextField.Builder(row).value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C")).build();
    row.add(field);

    field = new TextField.Builder(row).value(" zł").build();
    row.add(field);

    row = parentSection.createRow();
    row.addFontOption(PrintElement.ITALIC);
    AmountToWords amountToWords = new AmountToWords();
    // AmountToWords gets the gross worth converted to a double.
    String words = amountToWords.ToWords(mDocument.getWorthGross().doubleValue(), false);
    field = new TextField.Builder(row).value(IN_WORDS_TEXT + " ").build();
    row.add(field);

    List<String> rows = new ArrayList<String>();
    // The words are wrapped at 49 characters. The first chunk goes on the row that already holds
    // the "Słownie: " label, and each further chunk opens a new italic row.
    textToRows(rows, words, 49, 0);
    boolean isNewLine = true;
    for(String wordRow : rows)
    {
      if(!isNewLine)
      {
        row = parentSection.createRow();
        row.addFontOption(PrintElement.ITALIC);
      }

      field = new TextField.Builder(row).value(wordRow).build();
      row.add(field);
      isNewLine = false;
    }

    Integer paid = mDocument.getPaid();
    boolean print = paid != null && mDocument.getPaid().intValue() != 0 ;
    // No remaining balance is printed if the paid flag is non-zero, if payments are zero or
    // negative, or if payments equal the gross worth. Within that case, "ZAPŁACONO GOTÓWKĄ"
    // appears only when the paid flag is 1, the document is paid by cash and the term is 0.
    if (print
            || mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) <= 0
            || mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) == 0)
    {
      if (paid != null && paid.intValue() == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm() == 0) {
        row = parentSection.createRow();
        PrintElement text = new TextField.Builder(row).value(PAID_BY_CASH_TEXT).addFontOption(PrintElement.NORMAL).build();
        row.add(text);
      }
    }
    else
    {
      // Example: gross 500.00 with payments 200.00 and a paid flag of 0 prints 300.00 as the
      // amount left to pay.
      BigDecimal leftToPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
      row = parentSection.createRow();
      PrintElement text = new TextField.Builder(row).value(LEFT_TO_PAY_TEXT + " ").addFontOption(PrintElement.BOLD).build();
      row.add(text);

      NumericField.Builder leftToPayBuilder = new NumericField.Builder(row);
      leftToPayBuilder.value(leftToPay, 2);
      row.add(leftToPayBuilder.build());
    }

  }

	/**
	 * Two 30 and 29 column signature fields (recipient signature and receipt date, 59 in total),
	 * then a full-width issuer signature. The second recipient caption and the issuer caption use
	 * the invoice or receipt wording chosen in the constructor.
	 */
	private void createSignatures(PrintSection parentSection) throws Exception {

		PrintRow row;

		for(int i = 0; i < 2; i++)
			parentSection.createEmptyRow();

    row = parentSection.createRow();
    addTableColum(row,".........................",30,PrintElement.ALIGN_CENTER);
    addTableColum(row,".........................",29,PrintElement.ALIGN_CENTER);

    row = parentSection.createRow();
    row.addFontOption(PrintElement.ITALIC);
    addTableColum(row,RECIPIENT_SIGNATURE_TEXT1,30, PrintElement.ALIGN_CENTER);
    addTableColum(row,RECEIPT_DATE_TEXT,29, PrintElement.ALIGN_CENTER);

    row = parentSection.createRow();
    row.addFontOption(PrintElement.ITALIC);
    addTableColum(row,RECIPIENT_SIGNATURE_TEXT2,30, PrintElement.ALIGN_CENTER);
    addTableColum(row," ",29, PrintElement.ALIGN_CENTER);

    parentSection.createEmptyRow();
    parentSection.createEmptyRow();

    row = parentSection.createRow();
    addTableColum(row,".........................",59, PrintElement.ALIGN_CENTER);

    row = parentSection.createRow();
    row.addFontOption(PrintElement.ITALIC);
    addTableColum(row,SELLER_SIGNATURE_TEXT,59, PrintElement.ALIGN_CENTER);

    parentSection.createEmptyRow();
	}
  private void createDocumentRemarks(PrintSection parentSection) throws Exception
  {
	  // Printed only when the option is on and the document has remarks. Removing "\r" before
	  // splitting lets both CRLF and LF end a line, and each line becomes one row without
	  // wrapping.
	  if(mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null){
      String remarks[] = mDocument.getRemarks().replace("\r","").split("\n");

      PrintRow row;
      PrintElement text;
	    for (String remark : remarks)
      {
        row = parentSection.createRow();
        text = new TextField.Builder(row).value(remark).build();
        row.add(text);
      }
    }
  }
	/**
	 * Wypisuje dwie kolumny linii (np. Nabywca/Sprzedawca)
	 * @param parentSection sekcja, w której drukowane są kolumny
	 * @param leftColumn kolumna po lewej
	 * @param rightColumn kolumna po prawej
	 * @param width szerokość kolumny
	 * @param fontOptions opcje czcionki tekstu kolumn
	 * @param printOnlyOnFirstPage czy wiersze drukować tylko na pierwszej stronie
	 */
	private void createPrintColumns(PrintSection parentSection, List<String> leftColumn, List<String> rightColumn,int width, int fontOptions, boolean printOnlyOnFirstPage) throws Exception {
		PrintRow row;
		PrintElement text;
		// With both lists, rows run to the longer list, the shorter side is padded with "", and
		// the right column starts at width+2.
		if(rightColumn != null && leftColumn != null){

      int lenght = Math.max(leftColumn.size(), rightColumn.size());

      for(int i = 0; i < lenght; i++){
				row = parentSection.createRow();
        row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);

				text = new TextField.Builder(row).value(i < leftColumn.size() ? leftColumn.get(i) : "").widthChar(width).fontOptions(fontOptions).build();
				row.add(text);

				text = new TextField.Builder(row).value(i < rightColumn.size() ? rightColumn.get(i) : "").widthChar(width).xPosChar(width+2).fontOptions(fontOptions).build();
				row.add(text);

			}
		}else if(leftColumn != null){

			for(int i = 0; i < leftColumn.size(); i++){
				row = parentSection.createRow();
          row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
          text = new TextField.Builder(row).value(i < leftColumn.size() ? leftColumn.get(i) : "").widthChar(width).fontOptions(fontOptions).build();
				row.add(text);
			}
		}else if(rightColumn != null){
			for(int i = 0; i < rightColumn.size(); i++){
				row = parentSection.createRow();
        row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);

        text = new TextField.Builder(row).value(i < rightColumn.size() ? rightColumn.get(i) : "").widthChar(width).xPosChar(width+2).fontOptions(fontOptions).build();
				row.add(text);
			}
		}
	}
	/**
	 * Appends rows to columnCell in this order: street with locum number, then postal code with
	 * city, each wrapped to columnWidth, and finally a NIP or PESEL line. Null fields become "".
	 * Example: a tax payer whose NIP is null gives "NIP: ".
	 */
	private void createCustomerAdressColumn(List<String> columnCell, Customer customer, int columnWidth)
	{

		String customerNipPesel = "";
		String customerAdres = "";
		String customerStreetText = customer.getStreet() == null ? "" : customer.getStreet();
		String customerLocumNumberText = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
		String customerPostal = customer.getPostalCode() == null ? "" : customer.getPostalCode();
		String customerCity = customer.getCity() == null ? "" : customer.getCity();

		String nipPeselLabel;
		// A tax-payer value of 1 selects NIP; every other value selects PESEL.
		if (customer.getTaxPayer() == 1)
		{
			customerNipPesel = customer.getNip();
			nipPeselLabel = NIP_TEXT;
		}
		else
		{
			customerNipPesel = customer.getPesel();
			nipPeselLabel = PESEL_TEXT;
		}
		customerAdres = customerStreetText + ' ' + customerLocumNumberText;
		textToRows(columnCell, customerAdres, columnWidth, 0);
		customerAdres = customerPostal + ' ' + customerCity;
		textToRows(columnCell, customerAdres, columnWidth, 0);
		columnCell.add(nipPeselLabel + " " + (customerNipPesel != null ? customerNipPesel : ""));
	}
}
