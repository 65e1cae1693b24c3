/*
 * Builds a proforma-invoice printout for one order document out of PrintBase sections, rows and
 * fixed-width fields. create() loads the document in init() and then adds, in order, a page
 * header, a table header, the item rows, a totals line, a VAT breakdown, the amount to pay with
 * signature lines, and the remarks with the company footer. Every builder reads the shared fields
 * mDocument, mPriceForm and mPrintOptions, so init() must run before any of them. Column widths
 * are repeated as local numbers in several methods, and those numbers must match for the header,
 * item rows and summary rows to line up.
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
import pl.zallatia.android.wapromobile.entity.document.DocumentTax;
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
 * Each instance renders one document per create() call and keeps that document in its fields, so
 * the builder methods only work after init() has filled them.
 */
public class ProformaInvoiceDocumentPrint80sign extends PrintBase
{
    /**
     * The same options object the base class receives, kept here as the trade-document subtype so
     * discount, index, remark and empty-line switches can be read.
     */
    private PrintOptionsTradeDoc mPrintOptions;

    /**
     * The order document being printed, loaded by init(); items, VAT rows, totals, payments and
     * remarks all come from it.
     */
    private DocumentOrderBL mDocument;

    /**
     * Decides whether the price columns and the table total show net (KNetto) or gross (KBrutto)
     * values.
     */
    private PriceForm mPriceForm;

    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    /**
     * Header captions use "\n" to mark their lines; splitRows cuts them into at most three
     * strings, one for each header row of the table.
     */
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "Cena jedn.\nnetto\n(zł)";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "Cena jedn.\nbrutto\n(zł)";
    private static final String DETAIL_WORTH_NET_TEXT = "Wartość\nnetto\n(zł)";
    private static final String DETAIL_TAX_VALUE_TEXT = "St\n%";
    private static final String DETAIL_WORTH_TAX_TEXT = "Kwota\npodatku\n(zł)";
    private static final String DETAIL_WORTH_GROSS_TEXT = "Wartość\nbrutto\n(zł)";

    private static final String DETAIL_PKWIU_TEXT = "Symbol\nPKWiU";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "Jedn.\nmiary";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_GROSS_PRICE_TEXT = "Cena brutto\nbez rabatu\n(zł)";
    private static final String DETAIL_NET_PRICE_TEXT = "Cena netto\nbez rabatu\n(zł)";
    private static final String DETAIL_DISCOUNT_TEXT = "Narzut\nRabat\n%";
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";

    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis i pieczęć osoby upoważnionej";
    private static final String RECIPIENT_SIGNATURE_TEXT2 = "do wystawienia faktury";
    private static final String RECIPIENT_TEXT = "Odbiorca";
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca";
    private static final String SELLER_TEXT = "Sprzedawca/podatnik";

    private static final String INOVICE_NUMBER_TEXT = "Faktura PRO Forma wg zam. nr";
    private static final String TOTAL_TEXT = "OGÓŁEM:";

    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";
    private static final String NIP_TEXT = "NIP:";
    private static final String PESEL_TEXT = "PESEL:";

    private static final String BANK_TEXT = "Bank";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta";

    private static final String SUM_WORTH_TEXT = "RAZEM:";
    /**
     * Put in the VAT-rate column of the grand-total row, where no single rate applies.
     */
    private static final String NULL_TAX_TEXT = "XX";
    private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";

    private static final String IN_WORDS_TEXT = "Słownie:";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";


    public ProformaInvoiceDocumentPrint80sign(PrintOptionsBase printOptions)
    {
        super(printOptions);
        // The cast throws ClassCastException unless the caller passes PrintOptionsTradeDoc, so
        // this printout cannot be built from any other options type.
        mPrintOptions = (PrintOptionsTradeDoc)printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        // Must come first, because every builder below reads mDocument and mPriceForm, which
        // init() sets.
        init(documentId);
        setFontDensity(PrintElement.CPI20);
        // Sections are added in this order: page header, table header, item rows, then four
        // summary sections.
        createPageHeader();           // naglowek strony
        createPrintHeader();          // naglowek wydruku
        createPrintBody();            // tresc wydruku
        createPrintFooter();          // stopka wydruku

        // The three extra footers are separate PRINT_SUMMARY sections, so only the first one, the
        // totals line, is marked keep-together.
        createPrintFooter1();          // stopka wydruku
        createPrintFooter2();          // stopka wydruku
        createPrintFooter3();          // stopka wydruku

    }

    private void init(Integer documentId) throws Exception
    {
        mDocumentId = documentId;
        // The document is looked up in the order-document context, and the cast fails if that
        // lookup returns another Document subtype.
        mDocument = (DocumentOrderBL)Document.find(mDocumentId, DocumentContextType.OrderDocument);
        // Stops the print early when no document exists for the id, before any section is built.
        Validate.notNull(mDocument);

        // The document number and customer name are passed to the base class as metadata; the
        // customer must be loaded here, or this call throws.
        this.setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        // The document's stored price form code is converted once into the enum that is compared
        // in the header, detail and summary builders.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());

    }

    private void createPageHeader() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(printSection);
        createCompanyPageHeader(printSection, PrintElement.CPI20, false);
        createIssuePlaceDate(printSection);
        createInvoiceNumber(printSection);
        createSellerRecipient(printSection);
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_HEADER);
        // The column-caption rows are kept together so the table header is never split across
        // pages.
        printSection.setKeepTogether(true);
        addSection(printSection);
        createDetailsTableHeader(printSection);
    }

    private void createPrintBody() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_BODY);
        // Only the body section carries this flag; the table header it goes with is the
        // PRINT_HEADER section added just before.
        printSection.setPrintHeaderOnNewPage(true);
        addSection(printSection);
        createDetailsTableRows(printSection);
    }

    private void createPrintFooter() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        printSection.setKeepTogether(true);
        addSection(printSection);
        createDetailsTableSummary(printSection);
    }

    private void createPrintFooter1() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);
        createTaxTable(printSection);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);
        createToPay(printSection);
        createSignatures(printSection);
    }
    private void createPrintFooter3() throws Exception
    {
        PrintSection printSection = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(printSection);
        createDocumentRemarks(printSection);
        createCompanyPrintFooter(printSection, PrintElement.CPI20, false);

        // Adds the configured number of blank lines after the company footer; zero or a negative
        // count adds none.
        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
        {
            addEmptyLineToEnd(printSection);
        }
    }



    private void createIssuePlaceDate(PrintSection printSection) throws Exception
    {
        PrintRow pr = printSection.createRow();
        pr.addFontOption(PrintElement.BOLD);

        // data wystawienia
        TextField.Builder tf = new TextField.Builder(pr);
        // 68 label characters plus the 12-character date make 80 characters, the same total as the
        // two 40-character signature columns.
        tf.value(ISSUE_DATE_TEXT).widthChar(68).alignText(PrintElement.ALIGN_RIGHT);
        pr.add(tf.build());
        DateTimeField.Builder dtf = new DateTimeField.Builder(pr);
        // The <date_sep> placeholder is passed through to the date formatter as part of the format
        // string.
        dtf.value(mDocument.getIssueDate()).format("yyyy<date_sep>MM<date_sep>dd").widthChar(12).alignText(PrintElement.ALIGN_RIGHT);
        pr.add(dtf.build());
        printSection.createEmptyRow();
    }

    private void createInvoiceNumber(PrintSection printSection) throws Exception
    {
        PrintRow pr = printSection.createRow();

        TextField.Builder tf = new TextField.Builder(pr);
        tf.value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE);
        pr.add(tf.build());

        // The optional "ORYGINAŁ / KOPIA" line is printed at CPI12 between the title and the
        // trailing blank row.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt())
        {
            printSection.createEmptyRow(true);
            pr = printSection.createRow();
            pr.setFontDensity(PrintElement.CPI12);
            tf = new TextField.Builder(pr);
            tf.value(ORIGINAL_COPY_TEXT).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER);
            pr.add(tf.build());
        }
        printSection.createEmptyRow(true);
    }

    private void createSellerRecipient(PrintSection printSection) throws Exception
    {

        // Left column is 39 characters wide and the right column starts at position 41, which
        // leaves a two-character gap.
        int columnWidth = 39;

        //// dane sprzedawcy ///
        Customer seller = new Customer();
        // A throwaway Customer is filled from company data so the seller's address block can reuse
        // createCustomerAdressColumn; taxpayer flag 1 makes it print the NIP line.
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());

        //// dane odbiorcy/nabywcy ////
        Customer customer = mDocument.getCustomer();
        Customer payer = Customer.find(mDocument.getPayerId());
        // A missing payer means the document customer is also the payer.
        if (payer == null)
            payer = customer;
        // Ids are compared with compareTo, so equal values match even when they are different
        // boxed objects. A null customer counts as "not the same".
        boolean sameCustomerAndPayer = customer != null && payer != null && customer.getCustomerId().compareTo(payer.getCustomerId()) == 0;

        List<String> rowsSeller = new ArrayList<String>();    // dane sprzedawcy
        List<String> rowsPayer = new ArrayList<String>();
        List<String> rowsRecipient = new ArrayList<String>();

        String buyerCaption = RECIPIENT_TEXT;
        // With one party, its block is captioned "Nabywca" in the right column. With two, the
        // payer's name and address go into rowsRecipient for the lower block, and the variable is
        // then pointed at the customer so the upper right block shows the customer under
        // "Odbiorca".
        if (sameCustomerAndPayer)
        {
            buyerCaption = RECIPIENT_PAYER_TEXT;
        }
        else
        {
            textToRows(rowsRecipient, payer.getFullName(), columnWidth, 3);
            createCustomerAdressColumn(rowsRecipient, payer);
            payer = customer;
        }

        // Names are wrapped to the 39-character column, at most three rows each, and printed in
        // bold by the createPrintColumns call below.
        textToRows(rowsSeller, seller.getFullName(), columnWidth, 3);
        textToRows(rowsPayer, payer.getFullName(), columnWidth, 3);

        PrintRow pr = printSection.createRow();
        // Every row of the seller and buyer blocks is flagged to print only on the first page.
        pr.setPrintOnlyOnFirstPage(true);

        TextField.Builder tf = new TextField.Builder(pr);
        tf.value(SELLER_TEXT).widthChar(columnWidth).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC);
        pr.add(tf.build());

        tf = new TextField.Builder(pr);
        tf.value(buyerCaption).widthChar(columnWidth).xPosChar(columnWidth + 2).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC);
        pr.add(tf.build());

        createPrintColumns(printSection, rowsSeller, rowsPayer, columnWidth, PrintElement.BOLD, true);
        rowsSeller.clear();
        rowsPayer.clear();

        // Both address lists get exactly three rows (street, postal code with city, and the tax
        // id), so the second createPrintColumns call pairs rows one to one.
        createCustomerAdressColumn(rowsSeller, seller);
        createCustomerAdressColumn(rowsPayer, payer);
        createPrintColumns(printSection, rowsSeller, rowsPayer, columnWidth, PrintElement.NORMAL, true);
        printSection.createEmptyRow();

        // The "Nabywca" caption for the separate payer block goes in the right column; the left
        // cell holds a single space.
        if (rowsRecipient.size() > 0)
        {
            pr = printSection.createRow();
            pr.setPrintOnlyOnFirstPage(true);
            tf = new TextField.Builder(pr);
            tf.value(" ").widthChar(columnWidth);
            pr.add(tf.build());
            tf = new TextField.Builder(pr);
            tf.value(RECIPIENT_PAYER_TEXT).widthChar(columnWidth).xPosChar(columnWidth + 2);
            tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC);
            pr.add(tf.build());
        }

        // Counts how many rowsRecipient lines have been printed so far. The payer block is laid
        // out beside the bank name and account number lines, and whatever lines remain go on rows
        // of their own.
        int row = 0;
        if (rowsRecipient.size() > 0)
        {
            pr = printSection.createRow();
            pr.setPrintOnlyOnFirstPage(true);

            tf = new TextField.Builder(pr);
            tf.value(rowsRecipient.get(row));
            tf.widthChar(columnWidth).xPosChar(columnWidth + 2);
            tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            pr.add(tf.build());
            row++;
        }

        pr = printSection.createRow();
        pr.setPrintOnlyOnFirstPage(true);

        tf = new TextField.Builder(pr);
        // "Bank " is five characters long, so later bank-name lines start at xPos 5 and line up
        // under the first one.
        tf.value("Bank ");
        tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        pr.add(tf.build());

        List<String> rowsBank = new ArrayList<String>();
        // The bank name is wrapped at 34 characters; a name that yields no rows leaves the label
        // row without a value.
        textToRows(rowsBank, mCompany.getBankName(), 34, 0);

        if (rowsBank.size() > 0)
        {
            tf = new TextField.Builder(pr);
            tf.value(rowsBank.get(0)).widthChar(34);
            pr.add(tf.build());
        }

        // The second payer line goes on the same row as the first bank line.
        if (rowsRecipient.size() > row)
        {
            tf = new TextField.Builder(pr);
            tf.value(rowsRecipient.get(row));
            tf.widthChar(columnWidth).xPosChar(columnWidth + 2);
            tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            pr.add(tf.build());
            row++;
        }
        // Each further bank-name line takes its own row and carries the next payer line beside it.
        // Only payer lines with index below 3 are set bold and italic here.
        for (int i = 1; i < rowsBank.size(); i++)
        {
            pr = printSection.createRow();
            pr.setPrintOnlyOnFirstPage(true);

            tf = new TextField.Builder(pr);
            tf.value(rowsBank.get(i)).widthChar(34).xPosChar(5);
            pr.add(tf.build());
            if (rowsRecipient.size() > row)
            {
                tf = new TextField.Builder(pr);
                tf.value(rowsRecipient.get(row));
                tf.widthChar(columnWidth).xPosChar(columnWidth + 2);

                if (row < 3)
                {
                    tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
                }

                pr.add(tf.build());
                row++;
            }
        }

        pr = printSection.createRow();
        pr.setPrintOnlyOnFirstPage(true);

        tf = new TextField.Builder(pr);
        tf.value("Nr konta ");
        tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
        pr.add(tf.build());

        tf = new TextField.Builder(pr);
        // The account number is printed in one 30-character field, with no wrapping.
        tf.value(mCompany.getAccountNumber()).widthChar(30);
        pr.add(tf.build());

        if (rowsRecipient.size() > row)
        {
            tf = new TextField.Builder(pr);
            tf.value(rowsRecipient.get(row));
            tf.widthChar(columnWidth).xPosChar(columnWidth + 2);
            tf.addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC);
            pr.add(tf.build());
            row++;
        }

        // Payer lines left after the bank and account rows are printed alone in the right column,
        // in the plain font.
        while (row < rowsRecipient.size())
        {
            pr = printSection.createRow();
            pr.setPrintOnlyOnFirstPage(true);

            tf = new TextField.Builder(pr);
            tf.value(rowsRecipient.get(row));
            tf.widthChar(columnWidth).xPosChar(columnWidth + 2);
            pr.add(tf.build());
            row++;
        }

        printSection.createEmptyRow(true);
    }

    private void createDetailsTableHeader(PrintSection printSection) throws Exception
    {
        // These widths must equal the ones in createDetailRow and the summary methods, or the
        // captions drift away from their columns.
        int rowIndexWidth = 3;
        int productNameWidth = 43;
        int pkwiuWidth = 14;
        int quantityWidth = 9;
        int measureUnitWidth = 7;
        int netPriceWidth = 11;
        int grossPriceAfterDiscountWidth = 11;

        PrintRow pr = printSection.createRow();

        HorizontalLine.Builder hl = new HorizontalLine.Builder(pr);
        // A dashed line across the page width opens the table.
        hl.value("-").widthChar(PrintBase.PAGE_WIDTH);
        pr.add(hl.build());

        //// tresc naglowka ////
        String[] detailRowIndexTable = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 3);
        String[] detailProductNameTable = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 3);
        String[] detailPkwiuTable = splitRows(DETAIL_PKWIU_TEXT, "\n", 3);
        String[] detailQuantityTable = splitRows(DETAIL_QUANTITY_TEXT, "\n", 3);
        String[] detailMeasureUnitTable = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 3);
        String[] detailNetPriceTable = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 3);
        String[] detailGrossPriceTable = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 3);

        String[] detailDiscountTable = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 3);
        String[] detailNetPriceDiscountTable = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] detailGrossPriceDiscountTable = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, "\n", 3);

        String[] detailWorthNetTable = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 3);
        String[] detailTaxTable = splitRows(DETAIL_TAX_VALUE_TEXT, "\n", 3);
        String[] detailWorthTaxTable = splitRows(DETAIL_WORTH_TAX_TEXT, "\n", 3);
        String[] detailWorthGrossTable = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 3);

        // The first two header lines label the item's first printed row: position, name, PKWiU,
        // quantity and unit.
        for (int row = 0; row < 2; row++)
        {
            pr = printSection.createRow();
            //RowIndex
            addTableColum(pr, detailRowIndexTable[row], rowIndexWidth, PrintElement.ALIGN_LEFT);
            //ProductName or indexes
            String indexOrName;
            indexOrName = detailProductNameTable[row];

            // On the second caption line the name column is relabelled when a catalogue or trade
            // index is printed, since createDetailRow adds that index under the name. Any other
            // mode keeps the name caption's second line.
            if (row == 1)
                switch (mPrintOptions.getIndexPrintMode())
                {
                    case KPrintCatalogueIndex:
                        indexOrName = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex:
                        indexOrName = TRADE_INDEX_TEXT;
                        break;
                }

            addTableColum(pr, indexOrName, productNameWidth, PrintElement.ALIGN_CENTER, "|");
            //PKWiU
            addTableColum(pr, detailPkwiuTable[row], pkwiuWidth, PrintElement.ALIGN_CENTER, "|");
            //Quantity
            addTableColum(pr, detailQuantityTable[row], quantityWidth, PrintElement.ALIGN_CENTER, "|");
            //MeasureUnit
            addTableColum(pr, detailMeasureUnitTable[row], measureUnitWidth, PrintElement.ALIGN_CENTER, "|");
        }


        // The next three header lines label the item's price row; with discounts on, it starts
        // with a price and a discount column.
        for (int row = 0; row < 3; row++)
        {
            pr = printSection.createRow();
            // The undiscounted price and the discount columns appear only with the discount
            // option. Both the price captions here and the values in createDetailRow switch
            // between net and gross using mPriceForm.
            if (mPrintOptions.isPrintDiscount())
            {
                //NetPrice
                addTableColum(pr, mPriceForm == PriceForm.KNetto ? detailNetPriceTable[row] : detailGrossPriceTable[row], netPriceWidth, PrintElement.ALIGN_CENTER);
                //Discount
                addTableColum(pr, detailDiscountTable[row], rowIndexWidth + 3, PrintElement.ALIGN_CENTER, "|");
            }
            //NetPriceAfterDiscount
            addTableColum(pr, mPriceForm == PriceForm.KNetto ? detailNetPriceDiscountTable[row] : detailGrossPriceDiscountTable[row], grossPriceAfterDiscountWidth, PrintElement.ALIGN_CENTER, mPrintOptions.isPrintDiscount() ? "|" : null);
            //WorthNet
            addTableColum(pr, detailWorthNetTable[row], grossPriceAfterDiscountWidth + 1, PrintElement.ALIGN_CENTER, "|");
            //Tax
            addTableColum(pr, detailTaxTable[row], rowIndexWidth + 1, PrintElement.ALIGN_CENTER, "|");
            //WorthTax
            addTableColum(pr, detailWorthTaxTable[row], 10, PrintElement.ALIGN_CENTER, "|");
            //WorthGross
            addTableColum(pr, detailWorthGrossTable[row], grossPriceAfterDiscountWidth + 1, PrintElement.ALIGN_CENTER, "|");
        }

        pr = printSection.createRow();

        hl = new HorizontalLine.Builder(pr);
        hl.value("-").widthChar(PrintBase.PAGE_WIDTH);
        pr.add(hl.build());
    }

    private void createDetailsTableRows(PrintSection printSection) throws Exception
    {
        //// tresc pozycji detali
        for (DocumentDetail documentDetails : mDocument.getDocumentDetailsList())
        {
            // Each detail adds at least two rows: a description row and a price row, plus one
            // extra row for each wrapped name, index or remark line.
            createDetailRow(printSection, documentDetails);
        }
        // A closing dashed line separates the last item from the totals that follow.
        PrintRow pr = printSection.createRow();
        HorizontalLine.Builder hl = new HorizontalLine.Builder(pr);
        hl.value("-").widthChar(PrintBase.PAGE_WIDTH);
        pr.add(hl.build());
    }

    private void createDetailRow(PrintSection printSection, DocumentDetail documentDetails) throws Exception
    {
        // Same widths as createDetailsTableHeader: 3, 43, 14, 9 and 7 for the first row, then 11,
        // 6, 12, 4, 10 and 12 for the price row.
        int rowIndexWidth = 3;
        int productNameWidth = 43;
        int pkwiuWidth = 14;
        int quantityWidth = 9;
        int measureUnitWidth = 7;

        int netGrossPriceWidth = 11;
        int discountWidth = 6;
        int grossPriceAfterDiscountWidth = 12;        // wartosc netto

        int taxValueWidth = 4;
        int worthTaxWidth = 10;
        int worthGrossWidth = 12;

        // The quantity is rounded to the number of decimal places set in the parameters.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        // The product is reached through the detail's product-warehouse link and supplies the
        // name, indexes and PKWiU.
        Product product = documentDetails.getProductWarehouse().getProduct();
        PrintRow pr;

        BigDecimal buf;

        pr = printSection.createRow();

        //RowIndex
        addTableColum(pr, documentDetails.getDocumentPos().intValue(), rowIndexWidth, PrintElement.ALIGN_RIGHT,"");

        String strName = product.getName();
        // With the option on, a non-null second name is appended after a space and wrapped
        // together with the first.
        if (mPrintOptions.isPrintProductName2() && (product.getName2() != null))
        {
            strName += " " + product.getName2();
        }
        List<String> rows = new ArrayList<String>();
        // The name is wrapped to 43 characters. Index and remark lines are appended to the same
        // list, so all of them stack in the name column.
        textToRows(rows, strName, productNameWidth, 0);

        // The selected index goes on one line, cut to the 43-character column. Other modes add no
        // index line.
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                rows.add(substring(product.getCatalogIndex(), 0, productNameWidth));
                break;
            case KPrintTradeIndex:
                rows.add(substring(product.getTradeIndex(), 0, productNameWidth));
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks())
        {
            String remarks = documentDetails.getRemarks();
            if (remarks != null)
            {
                // Line breaks in item remarks are turned into spaces so the wrap at 43 characters
                // decides where lines break.
                textToRows(rows, remarks.replace("\r\n"," ").replace("\n"," "), productNameWidth, 0);
            }
        }

        // Only the first wrapped line goes on the row with PKWiU, quantity and unit; the rest are
        // printed by the loop below.
        addTableColum(pr, rows.get(0), productNameWidth, PrintElement.ALIGN_LEFT, " ");
        addTableColum(pr, product.getPKWIU(), pkwiuWidth, PrintElement.ALIGN_LEFT, " ");
        // The stored quantity is divided by the conversion rate at DECIMAL128 precision, so it
        // shows in the detail's own unit. For example, 12 with a rate of 4 prints as 3, rounded to
        // the parameter's decimal places and passed through Conversion.trimTrailingZeros.
        addTableColum(pr, Conversion.trimTrailingZeros(DocumentMath.roundToText(documentDetails.getQuantity().divide(documentDetails.getConversionRate(), MathContext.DECIMAL128), quantityDecPlaces)), quantityWidth, PrintElement.ALIGN_RIGHT, " ");
        // The unit name comes from a lookup by the detail's unit id; the lookup must find the
        // unit, or getName() fails.
        addTableColum(pr, MeasureUnit.find(documentDetails.getUnitId().intValue()).getName(), measureUnitWidth, PrintElement.ALIGN_LEFT, " ");

        // Extra name, index or remark lines get their own rows, with an empty position cell so the
        // text stays in the name column.
        if (rows.size() > 1)
            for (int i = 1; i < rows.size(); i++)
            {
                pr = printSection.createRow();
                addTableColum(pr, "", rowIndexWidth, PrintElement.ALIGN_RIGHT);   // puste pole
                addTableColum(pr, rows.get(i), productNameWidth, PrintElement.ALIGN_LEFT, " ");
            }

        // A new row holds the prices, laid out under the three-line price header.
        pr = printSection.createRow();

        // With no discount columns, the discounted price opens the row and no separator is passed
        // before it. With discount columns, a space separates them.
        String separator = null; //domyślnie puste miejsce po kolumnie, w zależności od parametru zmieniam na separator

        if (mPrintOptions.isPrintDiscount())
        {
            //wyświetlamy kolumnę z ceną jednostkową i zmieniamy separator
            separator = " ";
            BigDecimal totalDiscount;

            // The undiscounted unit price is net or gross according to mPriceForm, like the
            // caption chosen in the header.
            addTableColum(pr, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? documentDetails.getNetPrice() : documentDetails.getGrossPrice(), "C"), netGrossPriceWidth, PrintElement.ALIGN_RIGHT, null);

            // A missing total discount is printed as zero instead of being passed on as null.
            totalDiscount = documentDetails.getDiscountTotal();
            if (totalDiscount == null)
                totalDiscount = BigDecimal.ZERO;
            
            addTableColum(pr, ValueFormatter.getStringValue(totalDiscount, "C"), discountWidth, PrintElement.ALIGN_RIGHT, " ");
        }
        //NetPriceAfterDiscount
        addTableColum(pr, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? documentDetails.getNetPriceAllDiscounts() : documentDetails.getGrossPriceAllDiscounts(), "C"), netGrossPriceWidth, PrintElement.ALIGN_RIGHT, separator);
        //WorthNet
        addTableColum(pr, ValueFormatter.getStringValue(documentDetails.getWorthNetAllDiscounts(), "C"), grossPriceAfterDiscountWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, documentDetails.getTaxCode(), taxValueWidth, PrintElement.ALIGN_RIGHT, " ");
        // The VAT amount of the item is not read from the detail. It is gross minus net after all
        // discounts, rounded to 2 places: for example 61.50 − 50.00 gives 11.50.
        buf = documentDetails.getWorthGrossAllDiscounts();
        buf = buf.subtract(documentDetails.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        buf = DocumentMath.roundToBigDecimal(buf, 2);
        addTableColum(pr, ValueFormatter.getStringValue(buf, "C"), worthTaxWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, ValueFormatter.getStringValue(documentDetails.getWorthGrossAllDiscounts(), "C"), worthGrossWidth, PrintElement.ALIGN_RIGHT, " ");
    }

    private void createDetailsTableSummary(PrintSection printSection) throws Exception
    {
        int grossPriceAfterDiscountWidth = 12;        // wartosc netto

        int taxValueWidth = 4;
        int worthTaxWidth = 10;
        int worthGrossWidth = 12;

        //// dolna część tabeli
        BigDecimal totalWorthNet = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        // Only the total matching the price form is filled in; the other one is passed as null, so
        // the row shows either the net or the gross total.
        BigDecimal totalWorthGross = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        PrintRow pr = printSection.createRow();
        // The label width fills the columns before net worth: 11 + 6 + 11 plus separators (30)
        // with discounts, or the single 11-character price column without them. The totals then
        // fall under the net-worth column.
        addTableColum(pr, SUM_WORTH_TEXT, mPrintOptions.isPrintDiscount() ? 30 : 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(pr, ValueFormatter.getStringValue(totalWorthNet, "C"), grossPriceAfterDiscountWidth, PrintElement.ALIGN_RIGHT, " ");
        // Null cells keep the VAT-rate and VAT-amount columns empty so the gross total lands in
        // the last column.
        addTableColum(pr, null, taxValueWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, null, worthTaxWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, ValueFormatter.getStringValue(totalWorthGross, "C"), worthGrossWidth, PrintElement.ALIGN_RIGHT, " ");
    }

    private void createTaxTable(PrintSection printSection) throws Exception
    {
        // One row per VAT rate of the document, followed by a grand-total row and a dashed line.
        for (DocumentTax documentTax : mDocument.getDocumentTaxList())
        {
            createTaxRow(printSection, documentTax);
        }

        // The grand total comes from the document totals, not from adding up the rows printed
        // above.
        createTaxTableSummary(printSection);

        PrintRow pr = printSection.createRow();
        HorizontalLine.Builder hl = new HorizontalLine.Builder(pr);
        hl.value("-").widthChar(PrintBase.PAGE_WIDTH);
        pr.add(hl.build());
    }

    private void createTaxRow(PrintSection printSection, DocumentTax documentTax) throws Exception
    {
        int grossPriceAfterDiscountWidth = 12;        // wartosc netto

        int taxValueWidth = 4;
        int worthTaxWidth = 10;
        int worthGrossWidth = 12;

        PrintRow pr = printSection.createRow();

        //// wiersz sumy netto / stawka VAT / kwota VAT / suma brutto
        addTableColum(pr, null, mPrintOptions.isPrintDiscount() ? 30 : 11, PrintElement.ALIGN_RIGHT, "");
        // A leading empty cell of the same 30 or 11 characters as the label cells keeps these
        // values under the item table's net, rate, VAT and gross columns.
        addTableColum(pr, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"), grossPriceAfterDiscountWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, documentTax.getTaxCode(), taxValueWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"), worthTaxWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"), worthGrossWidth, PrintElement.ALIGN_RIGHT, " ");
    }

    // sumaryczna kwota podatku
    private void createTaxTableSummary(PrintSection printSection) throws Exception
    {
        int grossPriceAfterDiscountWidth = 12;        // wartosc netto

        int taxValueWidth = 4;
        int worthTaxWidth = 10;
        int worthGrossWidth = 12;

        BigDecimal totalWorthNet = mDocument.getWorthNet();
        BigDecimal totalWorthGross = mDocument.getWorthGross();
        // Total VAT is the document's gross minus net, rounded to 2 places, for example 1230.00 −
        // 1000.00 = 230.00, instead of a sum of the per-rate tax amounts.
        BigDecimal totalWorthTax = DocumentMath.roundToBigDecimal(totalWorthGross.subtract(totalWorthNet, MathContext.DECIMAL128), 2);

        PrintRow pr = printSection.createRow();

        addTableColum(pr, TOTAL_TEXT, mPrintOptions.isPrintDiscount() ? 30 : 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(pr, ValueFormatter.getStringValue(totalWorthNet, "C"), grossPriceAfterDiscountWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, NULL_TAX_TEXT, taxValueWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, ValueFormatter.getStringValue(totalWorthTax, "C"), worthTaxWidth, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(pr, ValueFormatter.getStringValue(totalWorthGross, "C"), worthGrossWidth, PrintElement.ALIGN_RIGHT, " ");
    }

    private void createToPay(PrintSection printSection) throws Exception
    {
        TextField.Builder tf;

        // The amount due is the document's gross worth, printed bold, underlined and double-wide,
        // followed by the currency text.
        PrintRow pr = printSection.createRow();
        pr.addFontOption(PrintElement.BOLD);
        pr.addFontOption(PrintElement.UNDERLINE);
        pr.addFontOption(PrintElement.DOUBLE_WIDE);

        tf = new TextField.Builder(pr);
        tf.value(TO_PAY_TEXT + " ");
        pr.add(tf.build());

        tf = new TextField.Builder(pr);
        tf.value(ValueFormatter.getStringValue(mDocument.getWorthGross(),"C"));
        pr.add(tf.build());
        tf = new TextField.Builder(pr);
        tf.value(" zł");
        pr.add(tf.build());

        pr = printSection.createRow();
        pr.addFontOption(PrintElement.ITALIC);
        // The gross amount is converted to double for AmountToWords; the false flag is passed as
        // it stands.
        String textWorthGross = (new AmountToWords()).ToWords(mDocument.getWorthGross().doubleValue(), false);
        tf = new TextField.Builder(pr);
        tf.value(IN_WORDS_TEXT + " ");
        pr.add(tf.build());
        List<String> rows = new ArrayList<String>();
        // The amount in words is wrapped at 71 characters, which fits after the 9-character
        // "Słownie: " caption.
        textToRows(rows, textWorthGross, 71, 0);

        // The first wrapped line goes on the caption's row; each later line gets its own italic
        // row.
        boolean printCaption = true;
        for (String str : rows)
        {
            if (!printCaption)
            {
                pr = printSection.createRow();
                pr.addFontOption(PrintElement.ITALIC);
            }
            else
                printCaption = false;

            tf = new TextField.Builder(pr);
            tf.value(str);
            pr.add(tf.build());
        }

        BigDecimal leftToPay = null;
        String leftToPayCaption = null;

        // When no paid flag is set, partial payments exist and they differ from the gross worth,
        // the rounded remainder is shown; gross 500.00 with payments of 200.00 prints 300.00.
        // Failing that, a document flagged paid in cash with a payment term of zero gets the cash
        // caption and no amount.
        if ((mDocument.getPaid() == null || mDocument.getPaid() == 0) && mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0 && mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0)
        {
            leftToPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
            leftToPayCaption = LEFT_TO_PAY_TEXT + " ";
        }
        else if((mDocument.getPaid() != null && mDocument.getPaid() == 1 && mDocument.isPaidByCash()) && mDocument.getPaymentTerm() == 0)
        {
            leftToPayCaption = PAID_BY_CASH_TEXT;
        }

        // When neither case applies, nothing is printed after the amount in words.
        if (leftToPayCaption != null)
        {
            pr = printSection.createRow();
            tf = new TextField.Builder(pr);
            // Only the amount line is bold. The cash caption uses the normal font.
            tf.value(leftToPayCaption).addFontOption(leftToPay == null ? PrintElement.NORMAL : PrintElement.BOLD);
            pr.add(tf.build());

            if (leftToPay != null)
            {
                // The remainder is printed with 2 decimal places after the bold caption.
                NumericField.Builder nf = new NumericField.Builder(pr);
                nf.value(leftToPay, 2);
                pr.add(nf.build());
            }
        }
    }

    private void createSignatures(PrintSection printSection) throws Exception
    {
        // wiersze puste
        printSection.createEmptyRow();
        // Two blank rows leave room above the dotted signature line.
        printSection.createEmptyRow();

        PrintRow pr = printSection.createRow();

        // A blank 40-character left cell pushes the dotted line and its captions into the right
        // half.
        addTableColum(pr, " ", 40, PrintElement.ALIGN_CENTER);
        addTableColum(pr, "...............................", 40, PrintElement.ALIGN_CENTER);
        pr = printSection.createRow();
        pr.addFontOption(PrintElement.ITALIC);
        addTableColum(pr, " ", 40, PrintElement.ALIGN_CENTER);
        addTableColum(pr, RECIPIENT_SIGNATURE_TEXT1, 40, PrintElement.ALIGN_CENTER);

        pr = printSection.createRow();
        pr.addFontOption(PrintElement.ITALIC);

        addTableColum(pr, " ", 40, PrintElement.ALIGN_CENTER);
        addTableColum(pr, RECIPIENT_SIGNATURE_TEXT2, 40, PrintElement.ALIGN_CENTER);

        printSection.createEmptyRow();
    }

    private void createDocumentRemarks(PrintSection printSection) throws Exception
    {
        // Remarks are printed only when the option is on and the document has them.
        if (mPrintOptions.isDocumentRemarks())
        {
            if (mDocument.getRemarks() != null)
            {
                // Carriage returns are removed before splitting on "\n", so Windows and Unix line
                // breaks both give one printed row per remark line; an empty remark string still
                // yields one empty row.
                String[] rows = mDocument.getRemarks().replace("\r", "").split("\n");
                for (String row : rows)
                {
                    PrintRow pr = printSection.createRow();
                    TextField.Builder tf = new TextField.Builder(pr);
                    tf.value(row);
                    pr.add(tf.build());
                }
            }
        }
    }

    private void createPrintColumns(PrintSection printSection, List<String> rowsData, List<String> rowLabels, int columnWidth, int fontOption, boolean onlyOnFirstPage) throws Exception
    {
        // The row count comes from rowsData, so rowLabels must have at least as many entries. Each
        // row prints the left value at position 0 and the right value at columnWidth + 2.
        for (int row = 0; row < rowsData.size(); row++)
        {
            PrintRow pr = printSection.createRow();
            pr.setPrintOnlyOnFirstPage(onlyOnFirstPage);

            TextField.Builder tf = new TextField.Builder(pr);
            // fontOptions is given a single option value here, and it applies to both cells of the
            // row.
            tf.value(rowsData.get(row)).widthChar(columnWidth).fontOptions(fontOption);
            pr.add(tf.build());
            tf = new TextField.Builder(pr);
            tf.value(rowLabels.get(row)).widthChar(columnWidth).xPosChar(columnWidth + 2).fontOptions(fontOption);
            pr.add(tf.build());
        }
    }

    /**
     * Adds exactly three rows to the list: street with locum number, postal code with city, and a
     * tax-id line. Null parts are replaced by empty strings.
     */
    private void createCustomerAdressColumn(List<String> rowsData, Customer customer)
    {
        String locumNumber;
        String postalCode;
        String city;
        String taxNo;
        String taxNoCaption;

        locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        postalCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        city = customer.getCity() == null ? "" : customer.getCity();

        // Street and locum number are joined with a space, so with both missing the row is a
        // single space.
        rowsData.add((customer.getStreet() == null ? "" : customer.getStreet()) + " " + locumNumber);
        rowsData.add(postalCode + " " + city);

        // A taxpayer flag of 1 selects the NIP; any other value prints the PESEL instead. The
        // caption is always printed, with an empty value if the number is null.
        if (customer.getTaxPayer() == 1)
        {
            taxNo = customer.getNip();
            taxNoCaption = NIP_TEXT;
        }
        else
        {
            taxNo = customer.getPesel();
            taxNoCaption = PESEL_TEXT;
        }

        rowsData.add(taxNoCaption + " " + (taxNo != null ? taxNo : ""));
    }
}
