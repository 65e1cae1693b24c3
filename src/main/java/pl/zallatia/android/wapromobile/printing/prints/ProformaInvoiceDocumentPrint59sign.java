/*
 * Lays out a pro forma invoice for one order document as a series of print sections. create first
 * loads the DocumentOrderBL and its price form, then adds the sections in a fixed order. The order
 * is: the page header with parties and bank, a table header, one multi-line entry per item with a
 * closing rule, a totals row, the VAT table, the amount to pay with signature, and remarks with
 * the company footer. Every builder reads mDocument, mPriceForm and mPrintOptions, so init must
 * run before any of them. The table, totals and tax rows share one set of column widths, which
 * keeps their columns aligned.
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
 * Builds the 59-character-wide pro forma invoice for an order document with a signature block:
 * issue date, number, seller, buyer and payer one under another, bank details, a three-line item
 * table, VAT breakdown, amount to pay in words, signature and remarks. The column widths follow
 * TradeDocumentPrint59sign.
 */
public class ProformaInvoiceDocumentPrint59sign extends PrintBase
{
    /**
     * The same options object passed to the base constructor, narrowed so its trade-document print
     * flags can be read.
     */
    private PrintOptionsTradeDoc mPrintOptions;

    /**
     * Set in init; it stays null until create has run.
     */
    private DocumentOrderBL mDocument;

    /**
     * Set in init from the document. KNetto selects net prices in the item columns, and any other
     * form selects gross prices.
     */
    private PriceForm mPriceForm;

    /**
     * Width in characters of the date, party, signature and bank rows. The table rules use the
     * base class's PAGE_WIDTH instead.
     */
    private static final int LINE_WIDTH = 59;

    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    private static final String DETAIL_PKWIU_TEXT = "PKWiU";
    /**
     * The leading backslash separates the index caption from the product name caption it is
     * appended to in the table header.
     */
    private static final String TRADE_INDEX_TEXT = "\\Indeks han.";
    private static final String CATALOG_INDEX_TEXT = "\\Indeks kat.";
    private static final String DETAIL_QUANTITY_TEXT = "Ilość";
    private static final String DETAIL_MEASURE_UNIT_TEXT = "J.m.";
    private static final String DETAIL_NET_PRICE_TEXT = "C.netto b.R\\N";
    private static final String DETAIL_GROSS_PRICE_TEXT = "C.brutto b.R\\N";
    private static final String DETAIL_DISCOUNT_TEXT = "R\\N";
    private static final String DETAIL_NET_PRICE_DISCOUNT_TEXT = "C.netto";
    private static final String DETAIL_GROSS_PRICE_DISCOUNT_TEXT = "C.brutto";
    private static final String DETAIL_WORTH_NET_TEXT = "W.netto";
    private static final String DETAIL_TAX_VALUE_TEXT = "PTU";
    private static final String DETAIL_WORTH_TAX_TEXT = "Podatek";
    private static final String DETAIL_WORTH_GROSS_TEXT = "W.brutto";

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
    private static final String BANK_ACCOUNT_TEXT = "Nr konta:";

    private static final String SUM_WORTH_TEXT = "RAZEM:";
    /**
     * Printed in the tax code column of the overall row, which has no single rate.
     */
    private static final String NULL_TAX_TEXT = "XX";
    private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    /**
     * Printed only for a paid, cash, zero-term document; see createToPay.
     */
    private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";

    private static final String IN_WORDS_TEXT = "Słownie:";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";

    public ProformaInvoiceDocumentPrint59sign(PrintOptionsBase printOptions)
    {
        super(printOptions);
        // The options must be a PrintOptionsTradeDoc, or this cast throws ClassCastException.
        mPrintOptions = (PrintOptionsTradeDoc) printOptions;
    }

    @Override
    public void create(Integer documentId) throws Exception
    {
        // init must come first, because every later step reads the loaded document and the price
        // form.
        init(documentId);
        setFontDensity(PrintElement.CPI17);
        // Each call adds exactly one section: the page header, the print header, the body, and
        // then four summary sections.
        createPageHeader();
        createPrintHeader();
        createPrintBody();
        createPrintFooter();
        createPrintFooter1();
        createPrintFooter2();
        createPrintFooter3();
    }

    private void init(Integer documentId) throws Exception
    {
        mDocumentId = documentId;
        // The cast throws ClassCastException if find returns a document of another type.
        mDocument = (DocumentOrderBL) Document.find(mDocumentId, DocumentContextType.OrderDocument);
        Validate.notNull(mDocument);
        // Reads the customer's name, so this line throws for a document without a customer.
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        // Converts the document's stored price form into the PriceForm that every net-or-gross
        // choice below compares against.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    private void createPageHeader() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(section);
        // The company header is printed at 20 CPI, followed by the issue date, the number and the
        // parties, in that order.
        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createIssueDate(section);
        createInvoiceNumber(section);
        createSellerRecipient(section);
    }

    private void createPrintHeader() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        section.setKeepTogether(true);
        section.setFontDensity(PrintElement.CPI17);
        addSection(section);
        createDetailsTableHeader(section);
    }

    private void createPrintBody() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        section.setPrintHeaderOnNewPage(true);
        section.setFontDensity(PrintElement.CPI17);
        addSection(section);
        createDetailsTableRows(section);
    }

    private void createPrintFooter() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        section.setKeepTogether(true);
        section.setFontDensity(PrintElement.CPI17);
        addSection(section);
        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception
    {
        // Unlike the totals section, the tax table section is not set to keep together.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        section.setFontDensity(PrintElement.CPI17);
        addSection(section);
        createTaxTable(section);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        // Sets no font density of its own, unlike the table sections.
        addSection(section);
        createToPay(section);
        createSignatures(section);
    }

    private void createPrintFooter3() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);
        createDocumentRemarks(section);
        createCompanyPrintFooter(section, PrintElement.CPI20, false);

        // Called twice, for extra trailing space after the footer.
        addTwoEmptyLineToEnd(section);
        addTwoEmptyLineToEnd(section);
    }

    /**
     * A 47-character label and the 12-character date fill the 59-character line.
     */
    private void createIssueDate(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();
        // Bold is set on the row, so it applies to both the label and the date.
        row.addFontOption(PrintElement.BOLD);

        PrintElement text = new TextField.Builder(row).value(ISSUE_DATE_TEXT).widthChar(LINE_WIDTH - 12).alignText(PrintElement.ALIGN_RIGHT).build();
        row.add(text);

        DateTimeField date = new DateTimeField.Builder(row).value(mDocument.getIssueDate()).format("yyyy<date_sep>MM<date_sep>dd").widthChar(12).alignText(PrintElement.ALIGN_RIGHT).build();
        row.add(date);

        section.createEmptyRow();
    }

    private void createInvoiceNumber(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();

        PrintElement text = new TextField.Builder(row).value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber()).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.DOUBLE_WIDE).build();
        row.add(text);

        // The original/copy caption is added only when the options request it. It sits in its own
        // 12 CPI row between empty rows.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt())
        {
            section.createEmptyRow(true);
            row = section.createRow();
            row.setFontDensity(PrintElement.CPI12);

            text = new TextField.Builder(row).value(ORIGINAL_COPY_TEXT).widthChar(PrintBase.PAGE_WIDTH).alignText(PrintElement.ALIGN_CENTER).build();
            row.add(text);
        }

        section.createEmptyRow(true);
    }

    /**
     * Prints the seller (own company), then the customer captioned "Nabywca" when it is also the
     * payer, or "Odbiorca" followed by a separate "Nabywca" block for the payer, then the bank
     * lines. All of these rows appear only on the first page.
     */
    private void createSellerRecipient(PrintSection section) throws Exception
    {
        section.setFontDensity(PrintElement.CPI17);

        // The seller is built as an unsaved Customer from the company data so that it can go
        // through createPartyBlock like the buyer. Tax payer 1 makes its block show the NIP.
        Customer seller = new Customer();
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());

        Customer customer = mDocument.getCustomer();
        // Looks up the payer by the document's payer id.
        Customer payer = Customer.find(mDocument.getPayerId());
        // A missing payer means the customer also pays; a null customer counts as "not the same".
        if (payer == null)
            payer = customer;
        // Example: customer 15 with no payer is compared with itself, the ids compare equal, and a
        // single "Nabywca" block is printed. Payer 20 gives an "Odbiorca" block for 15 and then a
        // "Nabywca" block for 20.
        boolean sameCustomerAndPayer = customer != null && payer != null && customer.getCustomerId().compareTo(payer.getCustomerId()) == 0;

        createPartyBlock(section, SELLER_TEXT, seller);
        if (sameCustomerAndPayer)
        {
            createPartyBlock(section, RECIPIENT_PAYER_TEXT, customer);
        }
        else
        {
            createPartyBlock(section, RECIPIENT_TEXT, customer);
            createPartyBlock(section, RECIPIENT_PAYER_TEXT, payer);
        }

        PrintRow row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        PrintElement text = new TextField.Builder(row).value(BANK_TEXT + " ").addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
        row.add(text);
        List<String> bankNameRows = new ArrayList<String>();
        // The bank name wraps at 54 characters after the 5-character "Bank " label; later pieces
        // are indented by 5 to line up under it.
        textToRows(bankNameRows, mCompany.getBankName(), 54, 0);
        // If wrapping produced no piece, the row keeps only the "Bank " label.
        if (bankNameRows.size() > 0)
        {
            text = new TextField.Builder(row).value(bankNameRows.get(0)).widthChar(54).build();
            row.add(text);
        }
        // Each piece after the first gets its own first-page-only row starting at column 5,
        // directly under the first piece.
        for (int i = 1; i < bankNameRows.size(); i++)
        {
            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            text = new TextField.Builder(row).value(bankNameRows.get(i)).widthChar(54).xPosChar(5).build();
            row.add(text);
        }

        // The account row is a 10-character "Nr konta: " label followed by a 49-wide field, so 10
        // + 49 = 59.
        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        text = new TextField.Builder(row).value(BANK_ACCOUNT_TEXT + " ").addFontOption(PrintElement.BOLD).addFontOption(PrintElement.ITALIC).build();
        row.add(text);
        // The 12 CPI density lets the account number fit in the 49 characters after the label.
        text = new TextField.Builder(row).value(mCompany.getAccountNumber()).widthChar(49).fontDensity(PrintElement.CPI12).build();
        row.add(text);
        section.createEmptyRow(true);
    }

    /**
     * A bold caption, the name in bold and the address with the tax number below it.
     */
    private void createPartyBlock(PrintSection section, String caption, Customer customer) throws Exception
    {
        PrintRow row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        // The caption row is bold, underlined and italic, and it is limited to the first page like
        // the rest of the block.
        PrintElement text = new TextField.Builder(row).value(caption).widthChar(LINE_WIDTH).addFontOption(PrintElement.BOLD).addFontOption(PrintElement.UNDERLINE).addFontOption(PrintElement.ITALIC).build();
        row.add(text);

        List<String> rows = new ArrayList<String>();
        // The full name is wrapped into LINE_WIDTH pieces, and each piece is printed bold on its
        // own row.
        textToRows(rows, customer.getFullName(), LINE_WIDTH, 0);
        createPrintColumn(section, rows, PrintElement.BOLD);

        // The same list is reused for the address, so it is cleared only after the name rows have
        // been created.
        rows.clear();
        createCustomerAdressColumn(rows, customer);
        createPrintColumn(section, rows, PrintElement.NORMAL);
        section.createEmptyRow();
    }

    /**
     * The header spans three printed lines. Line 1: Lp(3) + name(40) + PKWiU(14). Line 2:
     * quantity(9) + unit(8), plus an optional price(13) and discount(8). Line 3: unit price(11),
     * net(13), tax code(5), tax(12), gross(13).
     */
    private void createDetailsTableHeader(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();
        HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
        row.add(line);

        // With no index mode set, the product name caption gets no suffix.
        String indexType = "";
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                indexType = CATALOG_INDEX_TEXT;
                break;
            case KPrintTradeIndex:
                indexType = TRADE_INDEX_TEXT;
                break;
            default:
                break;
        }

        row = section.createRow();
        addTableColum(row, DETAIL_ROWINDEX_TEXT, 3, PrintElement.ALIGN_LEFT);
        // Example: in trade index mode the caption reads "Nazwa towaru lub usługi\Indeks han.".
        addTableColum(row, DETAIL_PRODUCT_NAME_TEXT + indexType, 40, PrintElement.ALIGN_CENTER, "|");
        addTableColum(row, DETAIL_PKWIU_TEXT, 14, PrintElement.ALIGN_CENTER, "|");

        row = section.createRow();
        addTableColum(row, DETAIL_QUANTITY_TEXT, 9, PrintElement.ALIGN_CENTER);
        addTableColum(row, DETAIL_MEASURE_UNIT_TEXT, 8, PrintElement.ALIGN_CENTER, "|");
        // The price and discount columns of the second line appear only when discounts are
        // printed. Detail rows test the same flag, so the header and the rows stay aligned.
        if (mPrintOptions.isPrintDiscount())
        {
            addTableColum(row, mPriceForm == PriceForm.KNetto ? DETAIL_NET_PRICE_TEXT : DETAIL_GROSS_PRICE_TEXT, 13, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, DETAIL_DISCOUNT_TEXT, 8, PrintElement.ALIGN_CENTER, "|");
        }

        row = section.createRow();
        // The third line starts with a null separator, matching the detail rows and the totals
        // rows.
        addTableColum(row, mPriceForm == PriceForm.KNetto ? DETAIL_NET_PRICE_DISCOUNT_TEXT : DETAIL_GROSS_PRICE_DISCOUNT_TEXT, 11, PrintElement.ALIGN_CENTER, null);
        addTableColum(row, DETAIL_WORTH_NET_TEXT, 13, PrintElement.ALIGN_CENTER, "|");
        addTableColum(row, DETAIL_TAX_VALUE_TEXT, 5, PrintElement.ALIGN_CENTER, "|");
        addTableColum(row, DETAIL_WORTH_TAX_TEXT, 12, PrintElement.ALIGN_CENTER, "|");
        addTableColum(row, DETAIL_WORTH_GROSS_TEXT, 13, PrintElement.ALIGN_CENTER, "|");

        row = section.createRow();
        line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
        row.add(line);
    }

    private void createDetailsTableRows(PrintSection section) throws Exception
    {
        // Items print in the order of the document's list. After the last item, a dashed rule
        // closes the table.
        for (DocumentDetail documentDetail : mDocument.getDocumentDetailsList())
        {
            createDetailRow(section, documentDetail);
        }

        PrintRow row = section.createRow();
        HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
        row.add(line);
    }

    /**
     * Each item takes the three header lines; extra name, index and remark lines follow the first
     * line under the 40-wide name column.
     */
    private void createDetailRow(PrintSection section, DocumentDetail documentDetail) throws Exception
    {
        // Read once per item. It sets the number of decimal places used when the quantity is
        // rounded.
        Integer quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        Product product = documentDetail.getProductWarehouse().getProduct();

        PrintRow row = section.createRow();
        // The document position serves as the row number, right-aligned in the 3-wide Lp column.
        addTableColum(row, documentDetail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, "");

        String productName = product.getName();
        // Name2 is appended only when the option is set and Name2 is not null.
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
        {
            productName += " " + product.getName2();
        }

        List<String> nameRows = new ArrayList<String>();
        // The name pieces, the index line and the remark lines all go into one list. The first
        // entry shares its row with the number and PKWiU, and the rest become continuation rows.
        textToRows(nameRows, productName, 40, 0);
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                // The index is added as a single line, cut with the substring helper to the
                // 40-wide name column.
                nameRows.add(substring(product.getCatalogIndex(), 0, 40));
                break;
            case KPrintTradeIndex:
                nameRows.add(substring(product.getTradeIndex(), 0, 40));
                break;
            default:
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks() && documentDetail.getRemarks() != null)
        {
            // Line breaks in the remarks become spaces so the text rewraps at 40. CRLF is replaced
            // first so that it turns into one space and leaves no stray carriage return.
            textToRows(nameRows, documentDetail.getRemarks().replace("\r\n", " ").replace("\n", " "), 40, 0);
        }

        // nameRows must hold at least one entry here, namely the first piece of the product name.
        addTableColum(row, nameRows.get(0), 40, PrintElement.ALIGN_LEFT, " ");
        addTableColum(row, product.getPKWIU(), 14, PrintElement.ALIGN_LEFT, " ");
        for (int i = 1; i < nameRows.size(); i++)
        {
            row = section.createRow();
            // Continuation rows leave the Lp column blank so the text stays under the 40-wide name
            // column.
            addTableColum(row, "", 3, PrintElement.ALIGN_RIGHT);
            addTableColum(row, nameRows.get(i), 40, PrintElement.ALIGN_LEFT, " ");
        }

        row = section.createRow();
        // Quantity is shown in the document unit: stored quantity ÷ conversion rate, rounded and
        // trimmed, so 24 at rate 12 prints as 2.
        BigDecimal quantity = documentDetail.getQuantity().divide(documentDetail.getConversionRate(), MathContext.DECIMAL128);
        // The division uses DECIMAL128, so a non-terminating quotient such as 10 ÷ 3 does not
        // throw ArithmeticException before it is rounded here.
        addTableColum(row, Conversion.trimTrailingZeros(DocumentMath.roundToText(quantity, quantityDecPlaces)), 9, PrintElement.ALIGN_RIGHT);
        // The unit name comes from a MeasureUnit lookup by the item's unit id.
        addTableColum(row, MeasureUnit.find(documentDetail.getUnitId().intValue()).getName(), 8, PrintElement.ALIGN_LEFT, " ");

        if (mPrintOptions.isPrintDiscount())
        {
            // The price before discounts follows the price form: net for KNetto, gross otherwise.
            addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? documentDetail.getNetPrice() : documentDetail.getGrossPrice(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");
            // A missing discount prints as 0.
            BigDecimal discountTotal = documentDetail.getDiscountTotal() == null ? BigDecimal.ZERO : documentDetail.getDiscountTotal();
            addTableColum(row, ValueFormatter.getStringValue(discountTotal, "C"), 7, PrintElement.ALIGN_RIGHT, " ");
        }

        row = section.createRow();
        // The third line shows the price after all discounts, the net worth after all discounts
        // and the tax code, followed by the tax and the gross worth.
        addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? documentDetail.getNetPriceAllDiscounts() : documentDetail.getGrossPriceAllDiscounts(), "C"), 11, PrintElement.ALIGN_RIGHT, null);
        addTableColum(row, ValueFormatter.getStringValue(documentDetail.getWorthNetAllDiscounts(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, documentDetail.getTaxCode(), 5, PrintElement.ALIGN_RIGHT, " ");
        // Item VAT is gross minus net after all discounts, rounded to 2 places.
        BigDecimal worthTax = DocumentMath.roundToBigDecimal(documentDetail.getWorthGrossAllDiscounts().subtract(documentDetail.getWorthNetAllDiscounts(), MathContext.DECIMAL128), 2);
        // Example: a gross worth of 123.00 and a net worth of 100.00 print 23.00 in the tax
        // column.
        addTableColum(row, ValueFormatter.getStringValue(worthTax, "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(documentDetail.getWorthGrossAllDiscounts(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");
    }

    /**
     * Only the total for the document's price form is filled.
     */
    private void createDetailsTableSummary(PrintSection section) throws Exception
    {
        // A price form that is neither KNetto nor KBrutto leaves both totals null, and only the
        // label carries a value.
        BigDecimal worthNet = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal worthGross = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        PrintRow row = section.createRow();
        addTableColum(row, SUM_WORTH_TEXT, 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(row, ValueFormatter.getStringValue(worthNet, "C"), 13, PrintElement.ALIGN_RIGHT, " ");
        // The tax code and tax columns are left empty here. The totals per rate follow in the tax
        // table.
        addTableColum(row, null, 5, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, null, 12, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(worthGross, "C"), 13, PrintElement.ALIGN_RIGHT, " ");
    }

    private void createTaxTable(PrintSection section) throws Exception
    {
        // Prints one row per entry in the document's tax list, using the widths of the items'
        // third line with a blank first column.
        for (DocumentTax documentTax : mDocument.getDocumentTaxList())
        {
            PrintRow row = section.createRow();
            addTableColum(row, null, 11, PrintElement.ALIGN_RIGHT, "");
            addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthNet(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, documentTax.getTaxCode(), 5, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthTax(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
            addTableColum(row, ValueFormatter.getStringValue(documentTax.getWorthGross(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");
        }

        // Total VAT is derived from the document totals rather than summed from the tax rows.
        BigDecimal totalWorthTax = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128), 2);
        PrintRow row = section.createRow();
        // Example: net 100.00 and gross 123.00 print a tax of 23.00 in the overall row, whatever
        // the per-rate rows add up to.
        addTableColum(row, TOTAL_TEXT, 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, NULL_TAX_TEXT, 5, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(totalWorthTax, "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 13, PrintElement.ALIGN_RIGHT, " ");

        row = section.createRow();
        HorizontalLine line = new HorizontalLine.Builder(row).value("-").widthChar(PrintBase.PAGE_WIDTH).build();
        row.add(line);
    }

    private void createToPay(PrintSection section) throws Exception
    {
        // The bold, underline and double-wide options are set on the row, so they apply to the
        // label, the gross amount and the " zł" suffix alike.
        PrintRow row = section.createRow();
        row.addFontOption(PrintElement.BOLD);
        row.addFontOption(PrintElement.UNDERLINE);
        row.addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(new TextField.Builder(row).value(TO_PAY_TEXT + " ").build());
        row.add(new TextField.Builder(row).value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C")).build());
        row.add(new TextField.Builder(row).value(" zł").build());

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);
        row.add(new TextField.Builder(row).value(IN_WORDS_TEXT + " ").build());
        List<String> rows = new ArrayList<String>();
        // 49 characters follow the 9-character "Słownie: " label; later pieces get their own rows.
        textToRows(rows, (new AmountToWords()).ToWords(mDocument.getWorthGross().doubleValue(), false), 49, 0);
        // The first piece continues the label's row, and each later piece is placed in a new
        // italic row.
        for (int i = 0; i < rows.size(); i++)
        {
            if (i > 0)
            {
                row = section.createRow();
                row.addFontOption(PrintElement.ITALIC);
            }
            row.add(new TextField.Builder(row).value(rows.get(i)).build());
        }

        // "Left to pay" applies only when the document is unpaid, has positive payments and the
        // payments differ from the gross total; a paid-by-cash document without a term says so.
        Integer paid = mDocument.getPaid();
        // Example: gross 500.00, payments 200.00 and paid 0 print "POZOSTAŁO DO ZAPŁATY: 300.00".
        // Payments of 0, or payments equal to 500.00, print nothing here.
        if ((paid == null || paid == 0) && mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0 && mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0)
        {
            // The difference is rounded to 2 places before it is given to the numeric field.
            BigDecimal leftToPay = DocumentMath.roundToBigDecimal(mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128), 2);
            row = section.createRow();
            row.add(new TextField.Builder(row).value(LEFT_TO_PAY_TEXT + " ").addFontOption(PrintElement.BOLD).build());
            NumericField.Builder leftToPayBuilder = new NumericField.Builder(row);
            leftToPayBuilder.value(leftToPay, 2);
            row.add(leftToPayBuilder.build());
        }
        else if (paid != null && paid == 1 && mDocument.isPaidByCash() && mDocument.getPaymentTerm() == 0)
        {
            // Reached only when paid is exactly 1, payment is by cash and the payment term is 0.
            // Any other combination prints no payment line.
            row = section.createRow();
            row.add(new TextField.Builder(row).value(PAID_BY_CASH_TEXT).addFontOption(PrintElement.NORMAL).build());
        }
    }

    /**
     * One signature over the full line width: the dotted line and the two caption lines.
     */
    private void createSignatures(PrintSection section) throws Exception
    {
        // Two empty rows leave space above the dotted line for the signature.
        section.createEmptyRow();
        section.createEmptyRow();

        PrintRow row = section.createRow();
        // The dotted line is centred in a LINE_WIDTH column, like both caption rows below it.
        addTableColum(row, "...............................", LINE_WIDTH, PrintElement.ALIGN_CENTER);

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, LINE_WIDTH, PrintElement.ALIGN_CENTER);

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, LINE_WIDTH, PrintElement.ALIGN_CENTER);

        section.createEmptyRow();
    }

    private void createDocumentRemarks(PrintSection section) throws Exception
    {
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null)
        {
            // Carriage returns are dropped and the text is split on newlines, one row per line
            // with no wrapping. For example, "a\r\nb" prints rows "a" and "b". split drops
            // trailing empty lines, while blank lines in the middle print as empty rows.
            for (String remark : mDocument.getRemarks().replace("\r", "").split("\n"))
            {
                PrintRow row = section.createRow();
                row.add(new TextField.Builder(row).value(remark).build());
            }
        }
    }

    /**
     * Each string becomes its own first-page-only row, LINE_WIDTH wide, with the given font
     * option.
     */
    private void createPrintColumn(PrintSection section, List<String> rows, int fontOption) throws Exception
    {
        for (String value : rows)
        {
            PrintRow row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            row.add(new TextField.Builder(row).value(value).widthChar(LINE_WIDTH).fontOptions(fontOption).build());
        }
    }

    /**
     * Adds the street with locum number and the postal code with city, each wrapped to the line
     * width, then the NIP for tax payers (1) or the PESEL otherwise.
     */
    private void createCustomerAdressColumn(List<String> rows, Customer customer)
    {
        // Missing address parts become empty strings, so the joined lines below never contain the
        // text "null".
        String street = customer.getStreet() == null ? "" : customer.getStreet();
        String locumNumber = customer.getLocumNumber() == null ? "" : customer.getLocumNumber();
        String postalCode = customer.getPostalCode() == null ? "" : customer.getPostalCode();
        String city = customer.getCity() == null ? "" : customer.getCity();

        // Example: street "Main" and locum "5" give "Main 5". With both missing, the joined text
        // is a single space.
        textToRows(rows, street + " " + locumNumber, LINE_WIDTH, 0);
        textToRows(rows, postalCode + " " + city, LINE_WIDTH, 0);

        // A tax payer value of 1 selects the NIP and any other value selects the PESEL. A missing
        // number prints the caption followed by a space and nothing else.
        String taxNo = customer.getTaxPayer() == 1 ? customer.getNip() : customer.getPesel();
        String taxNoCaption = customer.getTaxPayer() == 1 ? NIP_TEXT : PESEL_TEXT;
        rows.add(taxNoCaption + " " + (taxNo != null ? taxNo : ""));
    }
}
