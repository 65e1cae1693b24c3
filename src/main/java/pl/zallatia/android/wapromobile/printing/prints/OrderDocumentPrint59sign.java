/*
 * Builds a printable order document: a header with issue date, order number and customer details,
 * then a table of items, then totals, remarks, a signature field and the company footer. create
 * loads the order by id in init, which fills the fields that every later step reads. It then adds
 * sections in a fixed order: page header, table header, table body and four summary sections.
 * Whether the order is for a recipient (DocumentType.ZamowienieOdb) decides the customer label,
 * whether the source order number is printed, and whether the price columns include the
 * undiscounted price and the discount. The print options decide which index column, prices, second
 * product name and remarks are printed.
 */
package pl.zallatia.android.wapromobile.printing.prints;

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
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsOrderDoc;
import pl.zallatia.android.wapromobile.printing.printbuilder.DateTimeField;
import pl.zallatia.android.wapromobile.printing.printbuilder.HorizontalLine;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintElement;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintRow;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintSection;
import pl.zallatia.android.wapromobile.printing.printbuilder.TextField;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

public class OrderDocumentPrint59sign extends PrintBase {

    /**
     * Loaded order document; set by init and read by every section builder, so create must call
     * init first.
     */
    private DocumentOrderBL mDocument;
    /**
     * Document type resolved from the loaded document's type code in init.
     */
    private DocumentType mDocType;
	/**
	 * Options cast once in the constructor so the index mode and print flags can be read without
	 * casting again.
	 */
	private PrintOptionsOrderDoc mPrintOptions;

    private final static String DETAIL_ROWINDEX_TEXT = "Lp";
    private final static String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private final static String TRADE_INDEX_TEXT = "Indeks handlowy";
    private final static String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub us\u0142ugi";
    private final static String DETAIL_QUANTITY_TEXT = "Ilo\u015b\u0107";
    private final static String DETAIL_MEASURE_UNIT_TEXT = "Jedn." +
            "\nmiary";
    private final static String DETAIL_NET_PRICE_TEXT = "Cena netto" +
            "\nbez rabatu";
    private final static String DETAIL_DISCOUNT_TEXT = "Rabat" +
            "\n%";
    private final static String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn." +
            "\nnetto";
    private final static String DETAIL_WORTH_NET_TEXT = "Warto\u015b\u0107" +
            "\nnetto";
    private final static String DETAIL_WORTH_GROSS_TEXT = "Warto\u015b\u0107" +
            "\nbrutto";
    private final static String SUM_WORTH_TEXT = "RAZEM:";
    private static final String PESEL_TEXT = "PESEL:";
    private static final String NIP_TEXT = "NIP:";
    private static final String SUPPLIER_TEXT = "Dostawca:";
    private static final String ORDERER_TEXT = "Zamawiaj\u0105cy:";
    private static final String ADDRESS_TEXT = "Adres:";
    private final static String ORDER_NUMBER_TEXT = "Zam\u00f3wienie nr";
    private final static String SOURCE_DOC_TEXT = "Numer zam\u00f3wienia kontrahenta:";
    private final static String ISSUE_DATE_TEXT = "Data wystawienia:";
    private final static String COMPLETION_DATE_TEXT = "Termin realizacji (dostawy):";

    private final static String STAMP_AND_SIGNATURE_TEXT = "piecz\u0119\u0107 i podpisy";
    /**
     * True only for recipient orders; chooses the customer label, adds the source number block and
     * adds two extra price columns in the header and item rows.
     */
    private boolean mIsOrderForRecipient;

    /**
     * The options passed in must be a PrintOptionsOrderDoc, or the cast below throws
     * ClassCastException.
     */
    public OrderDocumentPrint59sign(PrintOptionsBase aPrintOptions) {

        super(aPrintOptions);
		mPrintOptions = (PrintOptionsOrderDoc)aPrintOptions;
    }


    @Override
    public void create(Integer aDocumentId) throws Exception {

        // init must run first, because every section builder reads mDocument, mDocType or
        // mIsOrderForRecipient.
        init(aDocumentId);
        // The default density is set before any section is built, and the table sections override
        // it with CPI20.
        setFontDensity(PrintElement.CPI17);
		// Sections are added in call order, so the sequence below is the printed order: header,
		// table, totals, remarks, signatures, company footer.
		createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
        createPageFooter();
    }

    /**
     * Loads the order in the order-document context and stops with Validate.notNull if nothing was
     * found, before any field is used. It sets the print metadata from the document number and
     * customer name. It also derives the recipient flag from the resolved type.
     */
    private void init(Integer aDocumentId) throws Exception {

        mDocumentId = aDocumentId;
        mDocument = (DocumentOrderBL)Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        Customer customer = mDocument.getCustomer();
        setMetaData(mDocument.getNumber(), customer.getName());
        mDocType = DocumentType.getType(mDocument.getType());
        mIsOrderForRecipient = mDocType == DocumentType.ZamowienieOdb;
    }

    /**
     * Page header kept together on one page: company block, issue date, order number, then the
     * customer block.
     */
    private void createPageHeader() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        section.setKeepTogether(true);
        addSection(section);
        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createIssueDate(section);
        createOrderNumber(section);
        createOrdererSupplier(section);
    }

    private void createPrintHeader() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        section.setKeepTogether(true);
        // The table header uses the denser CPI20 so its wide columns fit the page, overriding the
        // default CPI17 set in create.
        section.setFontDensity(PrintElement.CPI20);
        addSection(section);
        createDetailsTableHeader(section);
    }

    private void createPrintBody() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        // The body is flagged to reprint the table header on each new page, so long item lists
        // keep their column titles.
        section.setPrintHeaderOnNewPage(true);
        section.setFontDensity(PrintElement.CPI20);
        addSection(section);
        createDetailsTableRows(section);
    }

    /**
     * Totals section is kept together so the total row and its closing line are not split across
     * pages.
     */
    private void createPrintFooter() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        section.setKeepTogether(true);
        addSection(section);
        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createDocumentRemarks(section);
    }

    private void createPrintFooter2() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createSignatures(section);
    }

    private void createPrintFooter3() throws Exception {

        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        // Company footer at CPI20, followed by two calls of addTwoEmptyLineToEnd that pad the end
        // of the print.
        createCompanyPrintFooter(section, PrintElement.CPI20, false);
        addTwoEmptyLineToEnd(section);
        addTwoEmptyLineToEnd(section);

    }


    /**
     * Two empty rows leave space for signing above a dotted line. The label below uses the same
     * 34-character width at x position 25, so both are centred on the same span.
     */
    private void createSignatures(PrintSection aSection) throws Exception {

        aSection.createEmptyRow();
        aSection.createEmptyRow();
        PrintRow row = aSection.createRow();
        TextField.Builder text = new TextField.Builder(row);
        text.value( ".........................").widthChar(34).xPosChar(25).alignText(PrintElement.ALIGN_CENTER);
        row.add(text.build());
        row = aSection.createRow();
        text = new TextField.Builder(row);
        text.value(STAMP_AND_SIGNATURE_TEXT).widthChar(34).xPosChar(25).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.ITALIC);
        row.add(text.build());
        aSection.createEmptyRow();
    }

    /**
     * Issue date is right-aligned across the full page width in bold CPI17, with an empty row
     * after it.
     */
    private void createIssueDate(PrintSection aSection) throws Exception {

        PrintRow row = aSection.createRow();
        row.setFontDensity(PrintElement.CPI17);
        row.addFontOption(PrintElement.BOLD);
        String date = ISSUE_DATE_TEXT + " " + Conversion.DateToStr(mDocument.getIssueDate());
        TextField.Builder text = new TextField.Builder(row);
        text.value(date).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_RIGHT);
        row.add(text.build());
        aSection.createEmptyRow();
    }

    /**
     * Order number is centred across the page in bold double-wide text.
     */
    private void createOrderNumber(PrintSection aSection) throws Exception {

        PrintRow row = aSection.createRow();
        PrintElement.Builder text = new TextField.Builder(row);
        String orderNumberText = ORDER_NUMBER_TEXT+" "+mDocument.getNumber();
        text.value(orderNumberText).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(text.build());
        aSection.createEmptyRow();
    }

    /**
     * Customer block, printed only on the first page. It has a name, an address and a NIP or PESEL
     * row, each with a 13-character italic bold label. Long values wrap onto extra rows starting
     * at x position 13. For recipient orders it also prints the source order number, and it ends
     * with the completion date.
     */
    private void createOrdererSupplier(PrintSection aSection) throws Exception {
        Customer customer = mDocument.getCustomer();

        PrintRow row ;
        PrintElement.Builder text;

        row = aSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        text = new TextField.Builder(row);
        // Recipient orders label the customer with ORDERER_TEXT; all other types use
        // SUPPLIER_TEXT.
        text.value(mIsOrderForRecipient ?ORDERER_TEXT:SUPPLIER_TEXT).widthChar(13).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        row.add(text.build());

        String customerFullName =customer.getFullName() ;
        // CRLF line breaks in the stored name become spaces, so that textToRows wraps the name as
        // one line.
        customerFullName=customerFullName.replace("\r\n", " " );


        text = new TextField.Builder(row);
        List<String> strings = new ArrayList<String>();
        // split string to 46 chars.
        textToRows(strings,customerFullName,46,0);
        // The first wrapped piece goes into the label row. Each further piece gets a new
        // first-page-only row, so a 100-character name takes three rows (46, 46 and 8 characters).
        for(int i = 0; i < strings.size(); i ++){
            if (i > 0 ) {
                row = aSection.createRow();
                row.setPrintOnlyOnFirstPage(true);
            }
            text.value(strings.get(i) ).widthChar(PrintBase.PAGE_WIDTH).xPosChar(13).alignText(PrintElement.ALIGN_LEFT);
            row.add(text.build());
        }




        // address
        row = aSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        text = new TextField.Builder(row);
        text.value(ADDRESS_TEXT).widthChar(13).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        row.add(text.build());

            // Each address part that is null becomes an empty string, so the concatenation never
            // prints the word "null".
            String street = customer.getStreet() ;
            String locum = customer.getLocumNumber() ;
            if (street == null ){
                 street = "" ;
             } else {
                street = customer.getStreet();
            }
            
             if (locum == null ){
                 locum = "" ;
               }
               else { locum = customer.getLocumNumber();
               } 

            String postalcode;
            String city;
            if (customer.getPostalCode() == null){
                    postalcode = "";
                } else {
                    postalcode = customer.getPostalCode();}
            if (customer.getCity() == null){
                    city = "";
                } else {
                    city = customer.getCity();}

            // Format is postal code, space, city, comma, street, space, locum. With street and
            // locum both null the line ends with ", " followed by one more space.
            String address = postalcode + " " + city + ", " + street + " " + locum;

            text = new TextField.Builder(row);

            strings = new ArrayList<String>();
            // split string to 46 chars.
            textToRows(strings,address,46,0);
            for(int i = 0; i < strings.size(); i ++){
                if (i > 0 ) {
                    row = aSection.createRow();
                    row.setPrintOnlyOnFirstPage(true);
                }
                text.value(strings.get(i) ).widthChar(PrintBase.PAGE_WIDTH).xPosChar(13).alignText(PrintElement.ALIGN_LEFT);
                row.add(text.build());
            }






        String nip = "";
        String tax="";
        // nip or pesel
        row  = aSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        // A taxpayer flag of 1 prints the NIP with its label; any other value prints the PESEL
        // instead.
        if (customer.getTaxPayer().intValue() == 1) {
            nip = customer.getNip();
            tax = NIP_TEXT;
        } else {
            nip = customer.getPesel();
            tax = PESEL_TEXT;
        }
        text = new TextField.Builder(row);
        text.value(tax).widthChar(13).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        row.add(text.build());
        text = new TextField.Builder(row);
        text.value(nip).widthChar(25);
        row.add(text.build());


        // Only recipient orders print the customer's source order number. It is wrapped at 29
        // characters after a 30-character label, and a null number prints as empty.
        if (mIsOrderForRecipient) {
            row = aSection.createRow();
            text = new TextField.Builder(row);
            text.value(SOURCE_DOC_TEXT).widthChar(30).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            row.add(text.build());
            String sourceDocNumber = mDocument.getSourceDocNumber() != null ? mDocument.getSourceDocNumber() : "";
            text = new TextField.Builder(row);



            strings = new ArrayList<String>();
            // split string to 29 chars.
            textToRows(strings,sourceDocNumber,29,0);
            for(int i = 0; i < strings.size(); i ++){
                if (i > 0 ) {
                    row = aSection.createRow();
                }
                text.value(strings.get(i) ).widthChar(PrintBase.PAGE_WIDTH).xPosChar(30).alignText(PrintElement.ALIGN_LEFT);
                row.add(text.build());

            }


        }


        // Blank row before the completion date. The date goes into a DateTimeField placed right
        // after the label text in the same row.
        aSection.createEmptyRow(true);
        row = aSection.createRow();
        row.setPrintOnlyOnFirstPage(true);
        TextField.Builder completionText = new TextField.Builder(row);
        completionText.value(COMPLETION_DATE_TEXT+" ");
        row.add(completionText.build());
        DateTimeField.Builder textDate = new DateTimeField.Builder(row);
        textDate.value(mDocument.getCompletionDate());
        row.add(textDate.build());
        
 
    }

    /**
     * Table header between two full-width dashed lines. The first row holds the position, optional
     * index and product name titles. The next two rows hold the two-line titles of the quantity,
     * unit and price columns.
     */
    private void createDetailsTableHeader(PrintSection aSection) throws Exception {

        PrintRow lineRow = aSection.createRow();
        HorizontalLine.Builder line = new HorizontalLine.Builder(lineRow);
        line.value("-").widthChar(PrintBase.PAGE_WIDTH);
        lineRow.add(line.build());

        String indexNameText;
        boolean hideIndex;
		
		// Only the catalogue and trade index modes show an index column; any other mode hides it
		// and leaves its title empty.
		switch (mPrintOptions.getIndexPrintMode()){
			case KPrintCatalogueIndex:
			{
				hideIndex = false;
				indexNameText = CATALOG_INDEX_TEXT;
			}
				break;
			case KPrintTradeIndex:
			{
				hideIndex = false;
				indexNameText = TRADE_INDEX_TEXT;
			}
				break;
			default:
			{
				hideIndex = true;
				indexNameText = "";
			}
				break;
		}

            // Each title is split on "\n" into 2 parts. The loop below reads parts 0 and 1, so
            // one-line titles such as "Lp" must still yield an array of length 2.
            String[] idTextRows = splitRows(DETAIL_ROWINDEX_TEXT,"\n",2);
            String[] indexRows = splitRows(indexNameText,"\n",2);
            String[] nameRows = splitRows(DETAIL_PRODUCT_NAME_TEXT,"\n",2);
            String[] quantityRows = splitRows(DETAIL_QUANTITY_TEXT,"\n",2);
            String[] measureUnitRows = splitRows(DETAIL_MEASURE_UNIT_TEXT,"\n",2);
            String[] netPriceNoDiscRows = splitRows(DETAIL_NET_PRICE_TEXT,"\n",2);
            String[] discountRows = splitRows(DETAIL_DISCOUNT_TEXT,"\n",2);
            String[] netPriceDiscRows = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT,"\n",2);
            String[] worthNetRows = splitRows(DETAIL_WORTH_NET_TEXT,"\n",2);
            String[] worthGrossRows = splitRows(DETAIL_WORTH_GROSS_TEXT,"\n",2);

			PrintRow row = aSection.createRow();
			addTableColum(row,idTextRows[0],3,PrintElement.ALIGN_LEFT);
			if (!hideIndex)
			{
				addTableColum(row,indexRows[0],17,PrintElement.ALIGN_CENTER,"|");
			}

			// Without the 17-character index column the product name column grows from 57 to 75
			// characters. createDetailRow uses the same rule, so item text lines up with this
			// header.
			int mProductNameColumnLenth=hideIndex ? 75 : 57;
			addTableColum(row,nameRows[0],mProductNameColumnLenth,PrintElement.ALIGN_CENTER,"|");

			// Row i prints line i of each two-line title, for example "Jedn." in the first row and
			// "miary" in the second.
			for (int i=0;i<2;i++)
            {
                row = aSection.createRow();
                addTableColum(row,quantityRows[i],10,PrintElement.ALIGN_CENTER);
                addTableColum(row,measureUnitRows[i],7,PrintElement.ALIGN_CENTER,"|");

                // Price titles appear only when prices are printed. Recipient orders add the
                // 10-character undiscounted price and 6-character discount columns before the
                // discounted price and the net and gross worth. That gives 10+7+10+6+10+14+14 = 71
                // characters instead of 55.
                if (mPrintOptions.isPrintPrices()) {
                    // w zamowieniu dla odbiorcy kolumna dodatkowa
                    if (mIsOrderForRecipient) {
                        addTableColum(row,netPriceNoDiscRows[i],10,PrintElement.ALIGN_CENTER,"|");
                        addTableColum(row,discountRows[i],6,PrintElement.ALIGN_CENTER,"|");
                    }
                    addTableColum(row,netPriceDiscRows[i],10,PrintElement.ALIGN_CENTER,"|");
                    addTableColum(row,worthNetRows[i],14,PrintElement.ALIGN_CENTER,"|");
                    addTableColum(row,worthGrossRows[i],14,PrintElement.ALIGN_CENTER,"|");
                }
            }

        lineRow = aSection.createRow();
        line = new HorizontalLine.Builder(lineRow);
        line.value("-").widthChar(PrintBase.PAGE_WIDTH);
        lineRow.add(line.build());
    }


    /**
     * One block of rows per item, in list order, followed by a dashed line that closes the table.
     */
    private void createDetailsTableRows(PrintSection aSection) throws Exception {

        for (DocumentDetail detail : mDocument.getDocumentDetailsList()) {
            createDetailRow(aSection, detail);
        }



        PrintRow lineRow = aSection.createRow();
        HorizontalLine.Builder line = new HorizontalLine.Builder(lineRow);
        line.value("-").widthChar(PrintBase.PAGE_WIDTH);
        lineRow.add(line.build());
    }


    /**
     * Prints one item as a first row with position, optional index and the first name line. Extra
     * rows follow for any wrapped name and remarks. A last row holds quantity, unit and, if
     * enabled, prices, in the same column order and widths as createDetailsTableHeader.
     */
    private void  createDetailRow(PrintSection aSection, final DocumentDetail aDetail) throws Exception {
        // The number of quantity decimal places comes from the parameter cache and is read for
        // each item row.
        final Integer quantityPrecision = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        final Product product = aDetail.getProductWarehouse().getProduct();

        String indexNameText;
        boolean hideIndex;

		// Same index mode rule as the header. The catalogue or trade index goes through
		// substring(…, 0, 17) to suit the 17-character column.
		switch (mPrintOptions.getIndexPrintMode()){
			case KPrintCatalogueIndex:
			{
				hideIndex = false;
				indexNameText = substring(product.getCatalogIndex(), 0, 17);
			}
				break;
			case KPrintTradeIndex:
			{
				hideIndex = false;
				indexNameText = substring(product.getTradeIndex(), 0, 17);
			}
				break;
			default:
			{
				hideIndex = true;
				indexNameText = "";
			}
				break;
		}

        PrintRow row = aSection.createRow();

        addTableColum(row, aDetail.getDocumentPos(), 3, PrintElement.ALIGN_RIGHT, "");

        if (!hideIndex)
		{
			addTableColum(row, indexNameText, 17, PrintElement.ALIGN_LEFT, " ");
		}
		int mProductNameColumnLenth=hideIndex ? 75 : 57;
		// nazwa towaru
		String description = product.getName();
		// The second product name is added after a space only when the option is on and the name
		// exists.
		if(mPrintOptions.isPrintProductName2() && product.getName2() != null)
		{
			description += " ";
			description += product.getName2();
		}

		List<String> descriptionStringList = new ArrayList<>();
		// textToRows appends wrapped lines to the list. Detail remarks, when enabled, are appended
		// after the name lines, so they print as continuation rows under the product name.
		textToRows(descriptionStringList, description, mProductNameColumnLenth, 0);

		if( mPrintOptions.isPrintDetailRemarks() && aDetail.getRemarks() != null )
		{
			// Both CRLF and LF are turned into spaces so that the remarks wrap as one flowing text
			// and not at their own line breaks.
			String remarks = aDetail.getRemarks().replace("\r\n", " ").replace("\n", " ");
			textToRows(descriptionStringList, remarks, mProductNameColumnLenth, 0);
		}
		// get(0) needs textToRows to have added at least one line for the description.
		addTableColum(row, descriptionStringList.get(0), mProductNameColumnLenth, PrintElement.ALIGN_LEFT, " ");
		if (descriptionStringList.size() > 1)
		{
			// Continuation rows start with an empty 3-character position cell, followed by the
			// next description line at the name column width.
			for (int i=1 ; i < descriptionStringList.size(); i++)
			{
				row = aSection.createRow();
				addTableColum(row,"",3,PrintElement.ALIGN_RIGHT);
				addTableColum(row, descriptionStringList.get(i), mProductNameColumnLenth, PrintElement.ALIGN_LEFT, " ");
			}
		}
        // wartosci
        row = aSection.createRow();
        // Shows the quantity in the document unit by dividing the stored quantity by the
        // conversion rate. DECIMAL128 lets a non-terminating quotient round instead of throwing.
        // Example: 12 / 4 = 3, which is rounded to the parameter's decimal places, and trailing
        // zeros are then trimmed. A zero conversion rate makes divide throw ArithmeticException.
        addTableColum(row,Conversion.trimTrailingZeros(DocumentMath.roundToText( aDetail.getQuantity().divide(aDetail.getConversionRate(),MathContext.DECIMAL128), quantityPrecision)),10,PrintElement.ALIGN_RIGHT);
        // The unit name is looked up by the detail's unit id for each row.
        addTableColum(row,MeasureUnit.find(aDetail.getUnitId()).getName(),7,PrintElement.ALIGN_LEFT," ");

        if (mPrintOptions.isPrintPrices()) {
            // w zamowieniu dla odbiorcy kolumna dodatkowa
            if (mIsOrderForRecipient) {
                // Recipient orders also show the net price before discounts and the total discount
                // percentage; a null discount prints as zero.
                addTableColum(row,ValueFormatter.getStringValue(aDetail.getNetPrice(), "C"),10,PrintElement.ALIGN_RIGHT," ");
                BigDecimal docDetailDiscount = aDetail.getDiscountTotal();
                addTableColum(row,ValueFormatter.getStringValue(docDetailDiscount == null ? BigDecimal.ZERO : docDetailDiscount, "C"),6,PrintElement.ALIGN_RIGHT," ");
            }
            // Discounted net unit price, net worth and gross worth use the same widths as their
            // header columns: 10, 14 and 14.
            addTableColum(row,ValueFormatter.getStringValue(aDetail.getNetPriceAllDiscounts(), "C"),10,PrintElement.ALIGN_RIGHT," ");
            addTableColum(row,ValueFormatter.getStringValue(aDetail.getWorthNetAllDiscounts(), "C"),14,PrintElement.ALIGN_RIGHT," ");
            addTableColum(row,ValueFormatter.getStringValue(aDetail.getWorthGrossAllDiscounts(), "C"),14,PrintElement.ALIGN_RIGHT," ");
        }
	}

	/**
	 * The totals row is printed only when prices are printed. It is a bold label right-aligned in
	 * 36 characters, then the document's net and gross worth in 10 characters each, closed by a
	 * dashed line.
	 */
	private void createDetailsTableSummary(PrintSection aSection) throws Exception {

        if (mPrintOptions.isPrintPrices()){
            PrintRow row = aSection.createRow();
            row.addFontOption(PrintElement.BOLD);
            addTableColum(row,SUM_WORTH_TEXT,36,PrintElement.ALIGN_RIGHT,"");
            addTableColum(row,ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"),10,PrintElement.ALIGN_RIGHT," ");
            addTableColum(row,ValueFormatter.getStringValue(mDocument.getWorthGross(),"C"),10,PrintElement.ALIGN_RIGHT," ");
            PrintRow lineRow = aSection.createRow();
            HorizontalLine.Builder line = new HorizontalLine.Builder(lineRow);
            line.value("-").widthChar(PrintBase.PAGE_WIDTH);
            lineRow.add(line.build());
        }
	}

	private void createPageFooter() throws Exception {
	}


    /**
     * Document remarks are printed only when the option is on and the remarks are non-null. CR
     * characters are removed and the text is split on LF, so each line gets its own row. Empty
     * remarks still print one blank row, because "".split("\n") returns one empty string.
     */
    private void createDocumentRemarks(PrintSection aSection) throws Exception {

		if (mPrintOptions.isDocumentRemarks())
		{
			if (mDocument.getRemarks() != null) {
				String remarks = mDocument.getRemarks().replace("\r", "");
				String[] remarkRows = remarks.split("\n");
				for (String text : remarkRows) {
					PrintRow row = aSection.createRow();
					PrintElement.Builder t = new TextField.Builder(row);
					t.value(text);
					row.add(t.build());
				}
			}
		}
	}
}
