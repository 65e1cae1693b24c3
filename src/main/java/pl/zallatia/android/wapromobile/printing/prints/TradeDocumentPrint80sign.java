/*
 * Builds an 80-column print of one trade document, an invoice or a receipt, as a run of
 * PrintSections appended to this PrintBase. create runs init first, which loads the document and
 * its price form into fields that every later step reads, and then appends sections in a fixed
 * order. That order is the page header (company, issue place and dates, number, seller and
 * recipient block, payment and bank data), the item table header, the item rows, the summary row,
 * the tax breakdown, the amount due with signatures, and the company footer. Item rows span two
 * print rows each, so the widths and separators chosen for the header, rows, summary and tax
 * tables must stay in step.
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

public class TradeDocumentPrint80sign extends PrintBase
{

    /**
     * NIP_TEXT and PESEL_TEXT prefix the third address line; createCustomerAdressColumn picks one
     * by the customer's tax-payer flag.
     */
    private static final String NIP_TEXT = "NIP:";                          
    private static final String PESEL_TEXT = "PESEL:";                                          
    private static final String PAYMENT_FORM_TEXT = "Sposób zapłaty:";      
    /**
     * The %d receives the payment term in days, and the due date is added after it as a separate
     * date field on the same row.
     */
    private static final String PAYMENT_TERM_TEXT = "Termin: %d dni upływa";
    private static final String IN_WORDS_TEXT = "Słownie:";                 
    private static final String SUM_WORTH_TEXT = "RAZEM:";                  
    private static final String TO_PAY_TEXT = "DO ZAPŁATY:";
    private static final String LEFT_TO_PAY_TEXT = "POZOSTAŁO DO ZAPŁATY:";
    /**
     * Printed on its own, with no amount, only for a document marked paid, paid by cash and with a
     * zero payment term.
     */
    private static final String PAID_BY_CASH_TEXT = "ZAPŁACONO GOTÓWKĄ";    
    private static final String TOTAL_TEXT = "OGÓŁEM:";                     
    private static final String RECEIPT_DATE_TEXT = "data odbioru";         
    private static final String RECIPIENT_SIGNATURE_TEXT1 = "podpis osoby upoważnionej";
    private static final String ISSUE_PLACE_TEXT = "Miejsce wystawienia:";  
    private static final String ISSUE_DATE_TEXT = "Data wystawienia:";      
    private static final String SELL_DATE_TEXT = "Data dostawy/wykonania usługi:";
    /**
     * Fills the tax-rate column of the OGÓŁEM row, because that row totals all rates.
     */
    private static final String NULL_TAX_TEXT = "XX";
    private static final String ORIGINAL_COPY_TEXT = "ORYGINAŁ / KOPIA";

    /**
     * These two labels replace the second header line of the product-name column when the index
     * print mode asks for catalogue or trade indexes.
     */
    private static final String CATALOG_INDEX_TEXT = "Indeks katalogowy";
    private static final String TRADE_INDEX_TEXT = "Indeks handlowy";

    private static final String SELLER_TEXT = "Sprzedawca";                 
    private static final String RECIPIENT_TEXT = "Odbiorca";                
    private static final String RECIPIENT_PAYER_TEXT = "Nabywca/płatnik";   
    private static final String WAREHOUSE_DOCUMENTS_TEXT = "Wydano wg dokumentów";
    private static final String DETAIL_ROWINDEX_TEXT = "Lp";
    private static final String DETAIL_PRODUCT_NAME_TEXT = "Nazwa towaru lub usługi";
    /**
     * A "\n" marks a header line break; splitRows cuts each label into three parts, so no column
     * header can use more than three rows.
     */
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

    private static final String BANK_TEXT = "Bank";
    private static final String BANK_ACCOUNT_TEXT = "Nr konta";

    /**
     * These three labels are not final because the constructor swaps them for receipt wording when
     * ticket is true.
     */
    private String INOVICE_NUMBER_TEXT = "Faktura nr";
    private String RECIPIENT_SIGNATURE_TEXT2 = "do odbioru faktury";
    private String SELLER_SIGNATURE_TEXT = "fakturę wystawił";

    /**
     * Set by init and read by every create* method, so it is null until create has started.
     */
    private DocumentTradeBL mDocument;
    /**
     * Net or gross pricing of the document; it picks the price columns in the item table and which
     * total the summary row shows.
     */
    private PriceForm mPriceForm;

    private PrintOptionsTradeDoc mPrintOptions;

    /**
     * The options passed in must be a PrintOptionsTradeDoc, because they are cast below; any other
     * PrintOptionsBase subtype throws ClassCastException here, after super has already run.
     */
    public TradeDocumentPrint80sign(PrintOptionsBase po, boolean ticket)
    {
        super(po);
        if (ticket)
        {
            INOVICE_NUMBER_TEXT = "Paragon nr";
            SELLER_SIGNATURE_TEXT = "paragon wystawił";
            RECIPIENT_SIGNATURE_TEXT2 = "do odbioru paragonu";
        }
        mPrintOptions = (PrintOptionsTradeDoc) po;
    }

    /**
     * Loads the document, then appends sections top to bottom; the call order is the order on
     * paper, so init must stay first and the footers last.
     */
    @Override
    public void create(Integer documentId) throws Exception
    {
        init(documentId);
        // The density is set before any section is built, so it serves as the default for all rows
        // that do not set their own.
        setFontDensity(PrintElement.CPI20);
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
        // The lookup runs in the trade-document context, and its result is cast to
        // DocumentTradeBL, which all payment and tax getters below rely on.
        mDocument = (DocumentTradeBL) Document.find(mDocumentId, DocumentContextType.TradeDocument);
        // The null check runs before getNumber and getCustomer are used for the metadata.
        Validate.notNull(mDocument);
        setMetaData(mDocument.getNumber(), mDocument.getCustomer().getName());
        // The numeric price form of the document is mapped to the PriceForm constant that the
        // table methods compare against KNetto and KBrutto.
        mPriceForm = PriceForm.getPriceForm(mDocument.getPriceForm());
    }

    private void createPageHeader() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PAGE_HEADER);
        addSection(section);

        // The company block comes first, then the dates, the document number and the party block;
        // swapping these calls reorders the printed header.
        createCompanyPageHeader(section, PrintElement.CPI20, false);
        createIssuePlaceDate(section);
        createInvoiceNumber(section);
        createSellerRecipient(section);

    }

    private void createPrintHeader() throws Exception
    {
        // Keep-together stops the multi-row table header from being split across pages.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_HEADER);
        section.setKeepTogether(true);
        addSection(section);

        createDetailsTableHeader(section);
    }

    private void createPrintBody() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_BODY);
        // With this flag set, the table header section is printed again when the item rows
        // continue on a new page.
        section.setPrintHeaderOnNewPage(true);
        addSection(section);

        createDetailsTableRows(section);
    }

    private void createPrintFooter() throws Exception
    {
        // Only this first summary section is kept together, so the RAZEM row is never split; the
        // tax, payment and footer sections may break across pages.
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        section.setKeepTogether(true);
        addSection(section);

        createDetailsTableSummary(section);
    }

    private void createPrintFooter1() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createTaxTable(section);
    }

    private void createPrintFooter2() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createToPay(section);
        createDocumentRemarks(section);
        createSignatures(section);
    }

    private void createPrintFooter3() throws Exception
    {
        PrintSection section = new PrintSection(this, PrintSection.PRINT_SUMMARY);
        addSection(section);

        createCompanyPrintFooter(section, PrintElement.CPI20, false);
        // The count comes from the print options; zero adds no trailing blank lines.
        for (int i = 0; i < mPrintOptions.getCountEndEmptyLine(); i++)
        {
            addEmptyLineToEnd(section);
        }
    }

    /**
     * Right-aligns labels and values in two columns whose widths depend on the length of the issue
     * place. The value column is the place length plus 2, clamped to 12..54, and the label column
     * takes the rest of the 80. For example, "Kraków" gives 6+2=8, raised to 12, so the labels get
     * 68. A 60-character place gives 62, cut to 54, so the labels get 26. Both date rows reuse the
     * same widths.
     */
    private void createIssuePlaceDate(PrintSection section) throws Exception
    {
        PrintRow row;

        // A null issue place counts as empty; its row is then skipped, but the clamped width of 12
        // still applies to the date rows.
        String issuePlace = mDocument.getIssuePlace() == null ? "" : mDocument.getIssuePlace();
        int textw = issuePlace.length() + 2;
        textw = textw > 54 ? 54 : (textw < 12 ? 12 : textw);
        int headw = 80 - textw;

        if (issuePlace.length() > 0)
        {
            row = section.createRow();
            row.addFontOption(PrintElement.BOLD);
            TextField.Builder cb = new TextField.Builder(row);
            cb.value(ISSUE_PLACE_TEXT)
                    .widthChar(headw)
                    .alignText(PrintElement.ALIGN_RIGHT);
            row.add(cb.build());

            cb = new TextField.Builder(row);
            cb.value(issuePlace)
                    .widthChar(textw)
                    .alignText(PrintElement.ALIGN_RIGHT);
            row.add(cb.build());
        }

        row = section.createRow();
        row.addFontOption(PrintElement.BOLD);
        TextField.Builder cb = new TextField.Builder(row);
        cb.value(ISSUE_DATE_TEXT)
                .widthChar(headw)
                .alignText(PrintElement.ALIGN_RIGHT);
        row.add(cb.build());

        DateTimeField.Builder cd = new DateTimeField.Builder(row);
        cd.value(mDocument.getIssueDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .widthChar(textw)
                .alignText(PrintElement.ALIGN_RIGHT);

        row.add(cd.build());

        row = section.createRow();
        row.addFontOption(PrintElement.BOLD);
        cb = new TextField.Builder(row);
        cb.value(SELL_DATE_TEXT)
                .widthChar(headw)
                .alignText(PrintElement.ALIGN_RIGHT);
        row.add(cb.build());

        cd = new DateTimeField.Builder(row);
        cd.value(mDocument.getSellDate())
                .format("yyyy<date_sep>MM<date_sep>dd")
                .widthChar(textw)
                .alignText(PrintElement.ALIGN_RIGHT);
        row.add(cd.build());

        
        section.createEmptyRow();

    }

    /**
     * The label reads "Paragon nr" when the print was created as a receipt.
     */
    private void createInvoiceNumber(PrintSection section) throws Exception
    {

        PrintRow row = section.createRow();
        TextField.Builder cb = new TextField.Builder(row);
        cb.value(INOVICE_NUMBER_TEXT + " " + mDocument.getNumber())
                .widthChar(PrintBase.PAGE_WIDTH)
                .alignText(PrintElement.ALIGN_CENTER)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.DOUBLE_WIDE);
        row.add(cb.build());

        // The optional "ORYGINAŁ / KOPIA" line is framed by empty rows in the smaller CPI12
        // density; without the option, only the closing empty row follows the number.
        if (mPrintOptions.isPrintTitleOrginalOrCopyt())
        {
            section.createEmptyRow(true);
            row = section.createRow();
            row.setFontDensity(PrintElement.CPI12);

            cb = new TextField.Builder(row);
            cb.value(ORIGINAL_COPY_TEXT)
                    .widthChar(PrintBase.PAGE_WIDTH)
                    .alignText(PrintElement.ALIGN_CENTER);
            row.add(cb.build());
        }
        section.createEmptyRow(true);
    }

    private void createSellerRecipient(PrintSection section) throws Exception
    {
        // The seller is built in memory from company data, not loaded. Its tax-payer flag is
        // forced to 1 so that createCustomerAdressColumn prints the company NIP rather than a
        // PESEL.
        Customer seller = new Customer();
        seller.prepareNew();
        seller.setFullName(mCompany.getCompanyFullName());
        seller.setNip(mCompany.getNip());
        seller.setTaxPayer(1);
        seller.setPostalCode(mCompany.getPostalCode());
        seller.setCity(mCompany.getCity());
        seller.setStreet(mCompany.getStreet());
        seller.setLocumNumber(mCompany.getLocumNumber());

        Customer recipient = mDocument.getCustomer();
        // The payer is looked up separately from the customer linked to the document.
        Customer payer = Customer.find(mDocument.getPayerId());
        // A missing payer means the recipient pays; otherwise customers count as equal only when
        // the recipient exists and their ids compare equal.
        boolean equalPayerAndRecipient = (payer == null || (recipient != null && recipient.getCustomerId().compareTo(payer.getCustomerId()) == 0));
        String payerAndRecipientTitle;

        List<String> sellerText = new ArrayList<String>();
        List<String> recipientText2 = new ArrayList<String>();
        List<String> additionalCart = new ArrayList<String>();
        if (equalPayerAndRecipient)
        {
            // When both parties count as equal, the payer entity is preferred if it exists, so the
            // name and address printed under "Nabywca/płatnik" come from the payer record.
            recipient = payer == null ? recipient : payer;
            payerAndRecipientTitle = RECIPIENT_PAYER_TEXT;
        }
        else
        {
            // payer differs from recipient: it is printed in an extra column on the right
            payerAndRecipientTitle = RECIPIENT_TEXT;
            // A missing payer never reaches this branch, so payer is set here.
            textToRows(additionalCart, payer.getFullName(), 39, 3);
            createCustomerAdressColumn(additionalCart, payer);
        }

        // Seller and recipient names are wrapped to 39 characters, the width of each half of the
        // 80-column page, with a 2-character gap between the halves.
        textToRows(sellerText, seller.getFullName(), 39, 3);
        textToRows(recipientText2, recipient.getFullName(), 39, 3);

        PrintRow row = section.createRow();
        // Every row of this block is marked first-page-only, so continuation pages start straight
        // with the item table.
        row.setPrintOnlyOnFirstPage(true);
        TextField.Builder cb = new TextField.Builder(row);
        cb.value(SELLER_TEXT)
                .widthChar(39)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.UNDERLINE)
                .addFontOption(PrintElement.ITALIC);

        row.add(cb.build());

        cb = new TextField.Builder(row);
        cb.value(payerAndRecipientTitle)
                .widthChar(39)
                .xPosChar(41)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.UNDERLINE)
                .addFontOption(PrintElement.ITALIC);

        row.add(cb.build());
        // Names print in bold in two columns; the lists are then cleared and reused for the plain
        // address lines of both parties.
        createPrintColumns(section, sellerText, recipientText2, 39, PrintElement.BOLD, true);
        sellerText.clear();
        recipientText2.clear();

        createCustomerAdressColumn(sellerText, seller);
        createCustomerAdressColumn(recipientText2, recipient);
        createPrintColumns(section, sellerText, recipientText2, 39, PrintElement.NORMAL, true);

        section.createEmptyRow();

        // The payment form is read from the cached dictionary by id; its name fills a 23-character
        // field after the 16-character label, keeping the left half at 39.
        PaymentForm paytype = (PaymentForm) CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.PaymentForm, mDocument.getPaymentFormId());

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        cb = new TextField.Builder(row);
        cb.value(PAYMENT_FORM_TEXT + " ")
                .widthChar(16)
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC);
        row.add(cb.build());

        cb = new TextField.Builder(row);
        String paymentName = paytype.getName();
        cb.value(paymentName)
                .widthChar(23);
        row.add(cb.build());

        // additionalCart is non-empty only when the payer differs from the recipient. Its title
        // then goes on the payment-form row at column 41, and its entries are placed one by one on
        // the right side of the rows that follow.
        if (additionalCart.size() > 0)
        {
            cb = new TextField.Builder(row);
            cb.value(RECIPIENT_PAYER_TEXT)
                    .widthChar(39)
                    .xPosChar(41)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.UNDERLINE)
                    .addFontOption(PrintElement.ITALIC);

            row.add(cb.build());
        }

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        // additionalindex is the next additionalCart entry to print; each right-side slot below
        // takes one entry and moves it forward.
        int additionalindex = 0;
        // The term and due date are printed only for a positive payment term; otherwise the left
        // side of this row stays empty, while the payer's first entry may still fill the right.
        if (mDocument.getPaymentTerm() > 0)
        {
            String paymentTerm = String.format(PAYMENT_TERM_TEXT, mDocument.getPaymentTerm());
            cb = new TextField.Builder(row);
            cb.value(paymentTerm + " ");
            row.add(cb.build());
            DateTimeField.Builder db = new DateTimeField.Builder(row);
            db.value(mDocument.getPaymentDate());
            row.add(db.build());

        }
        // Example: a payer with a one-row name has 4 entries. Entry 0 goes here, entry 1 on the
        // Bank row, entry 2 on the account row, and entry 3 on its own row in the final loop.
        if (additionalCart.size() > 0)
        {
            cb = new TextField.Builder(row);
            cb.value(additionalCart.get(0))
                    .widthChar(39)
                    .xPosChar(41)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC);
            row.add(cb.build());
            additionalindex++;
        }

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        cb = new TextField.Builder(row);
        cb.value(BANK_TEXT + " ")
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC);
        row.add(cb.build());

        List<String> rowlist = new ArrayList<String>();
        // The bank name wraps at 34 columns so it fits after the 5-column "Bank " label; extra
        // lines continue at column 5 below it.
        textToRows(rowlist, mCompany.getBankName(), 34, 0);
        if (rowlist.size() > 0)
        {
            cb = new TextField.Builder(row);
            cb.value(rowlist.get(0))
                    .widthChar(34);
            row.add(cb.build());
        }

        if (additionalCart.size() > additionalindex)
        {
            cb = new TextField.Builder(row);
            cb.value(additionalCart.get(additionalindex))
                    .widthChar(39)
                    .xPosChar(41)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC);
            row.add(cb.build());
            additionalindex++;
        }
        // Continuation lines of the bank name also carry right-side payer entries; here only
        // entries with index below 3 get bold italic.
        for (int i = 1; i < rowlist.size(); i++)
        {
            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            cb = new TextField.Builder(row);
            cb.value(rowlist.get(i))
                    .widthChar(34)
                    .xPosChar(5);
            row.add(cb.build());

            if (additionalCart.size() > additionalindex)
            {
                cb = new TextField.Builder(row);
                cb.value(additionalCart.get(additionalindex))
                        .widthChar(39)
                        .xPosChar(41);
                if (additionalindex < 3)
                {
                    cb.addFontOption(PrintElement.BOLD)
                            .addFontOption(PrintElement.ITALIC);
                }
                row.add(cb.build());
                additionalindex++;
            }
        }

        row = section.createRow();
        row.setPrintOnlyOnFirstPage(true);
        cb = new TextField.Builder(row);
        cb.value(BANK_ACCOUNT_TEXT + " ")
                .addFontOption(PrintElement.BOLD)
                .addFontOption(PrintElement.ITALIC);
        row.add(cb.build());

        cb = new TextField.Builder(row);
        cb.value(mCompany.getAccountNumber())
                .widthChar(30);
        row.add(cb.build());

        if (additionalCart.size() > additionalindex)
        {
            cb = new TextField.Builder(row);
            cb.value(additionalCart.get(additionalindex))
                    .widthChar(39)
                    .xPosChar(41)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC);
            row.add(cb.build());
            additionalindex++;
        }

        // Any payer entries left after the bank and account rows get rows of their own, right side
        // only, in the normal font.
        for (int i = additionalindex; i < additionalCart.size(); i++)
        {
            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            cb = new TextField.Builder(row);
            cb.value(additionalCart.get(i))
                    .widthChar(39)
                    .xPosChar(41);                 
            row.add(cb.build());
        }
        section.createEmptyRow(true);
        // The linked warehouse documents are listed under a dashed rule, wrapped at 78 characters,
        // only when the print options ask for them.
        if (mPrintOptions.isPrintWarehouseDocument())
        {
            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            cb = new TextField.Builder(row);
            cb.value(WAREHOUSE_DOCUMENTS_TEXT)
                    .addFontOption(PrintElement.BOLD)
                    .addFontOption(PrintElement.ITALIC);
            row.add(cb.build());

            row = section.createRow();
            row.setPrintOnlyOnFirstPage(true);
            HorizontalLine.Builder hb = new HorizontalLine.Builder(row);
            hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
            row.add(hb.build());

            List<String> warehouse2Rows = new ArrayList<String>();
            String warhouseDocumentList = mDocument.getWarehouseDocumentsDescription();
            textToRows(warehouse2Rows, warhouseDocumentList, 78, 0);

            for (String s : warehouse2Rows)
            {
                row = section.createRow();
                row.setPrintOnlyOnFirstPage(true);
                cb = new TextField.Builder(row);
                cb.value(s)
                        .addFontOption(PrintElement.NORMAL);                 
                row.add(cb.build());
            }
        }
    }

    /**
     * Draws the item table header as two blocks of rows that match the two print rows of each
     * item. The first block has 2 rows for Lp, name, PKWiU, quantity and unit. The second has 3
     * rows for the price, discount, worth and tax columns.
     */
    private void createDetailsTableHeader(PrintSection section) throws Exception
    {
        PrintRow row;

        row = section.createRow();
        HorizontalLine.Builder hb = new HorizontalLine.Builder(row);
        hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(hb.build());

        String[] rowIndex = splitRows(DETAIL_ROWINDEX_TEXT, "\n", 3);
        String[] value = splitRows(DETAIL_PRODUCT_NAME_TEXT, "\n", 3);
        String[] keyCode = splitRows(DETAIL_PKWIU_TEXT, "\n", 3);
        String[] quantity = splitRows(DETAIL_QUANTITY_TEXT, "\n", 3);
        String[] measureUnit = splitRows(DETAIL_MEASURE_UNIT_TEXT, "\n", 3);
        String[] netPrice = splitRows(DETAIL_NET_PRICE_TEXT, "\n", 3);
        String[] grossPrice = splitRows(DETAIL_GROSS_PRICE_TEXT, "\n", 3);
        String[] discount = splitRows(DETAIL_DISCOUNT_TEXT, "\n", 3);
        String[] netPriceDiscount = splitRows(DETAIL_NET_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] grossPriceDiscount = splitRows(DETAIL_GROSS_PRICE_DISCOUNT_TEXT, "\n", 3);
        String[] worthNet = splitRows(DETAIL_WORTH_NET_TEXT, "\n", 3);
        String[] taxValue = splitRows(DETAIL_TAX_VALUE_TEXT, "\n", 3);
        String[] worthTax = splitRows(DETAIL_WORTH_TAX_TEXT, "\n", 3);
        String[] worthGross = splitRows(DETAIL_WORTH_GROSS_TEXT, "\n", 3);

        // Only two of the three split parts are used here; none of the left-block labels has more
        // than two lines.
        for (int i = 0; i < 2; i++)
        {
            row = section.createRow();
            addTableColum(row, rowIndex[i], 3, PrintElement.ALIGN_LEFT);
            String nazwa = value[i];
            // The second line under "Nazwa towaru lub usługi" names the index printed under each
            // product, matching the extra item line added in createDetailRow.
            if (i == 1)
            {
                switch (mPrintOptions.getIndexPrintMode())
                {
                    case KPrintCatalogueIndex: nazwa = CATALOG_INDEX_TEXT;
                        break;
                    case KPrintTradeIndex: nazwa = TRADE_INDEX_TEXT;
                        break;
                }
            }
            addTableColum(row, nazwa, 43, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, keyCode[i], 14, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, quantity[i], 9, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, measureUnit[i], 7, PrintElement.ALIGN_CENTER, "|");
        }

        // The price and discount columns appear only with the discount option. Without it, the
        // discounted unit price starts the row and gets a null separator in place of "|".
        for (int i = 0; i < 3; i++)
        {
            row = section.createRow();
            if (mPrintOptions.isPrintDiscount())
            {
                // The net or gross header text is chosen by the document price form, in step with
                // the values chosen in createDetailRow.
                addTableColum(row, mPriceForm == PriceForm.KNetto ? netPrice[i] : grossPrice[i], 11, PrintElement.ALIGN_CENTER);
                addTableColum(row, discount[i], 6, PrintElement.ALIGN_CENTER, "|");
            }
            addTableColum(row, mPriceForm == PriceForm.KNetto ? netPriceDiscount[i] : grossPriceDiscount[i], 11, PrintElement.ALIGN_CENTER, mPrintOptions.isPrintDiscount() ? "|" : null);
            addTableColum(row, worthNet[i], 12, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, taxValue[i], 4, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, worthTax[i], 10, PrintElement.ALIGN_CENTER, "|");
            addTableColum(row, worthGross[i], 12, PrintElement.ALIGN_CENTER, "|");
        }

        row = section.createRow();
        hb = new HorizontalLine.Builder(row);
        hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(hb.build());
    }

    /**
     * Each detail adds its own rows, and a dashed rule closes the table after the last item; an
     * empty detail list leaves just the rule.
     */
    private void createDetailsTableRows(PrintSection section) throws Exception
    {
        List<DocumentDetail> details = mDocument.getDocumentDetailsList();

        for (DocumentDetail detail : details)
        {
            createDetailRow(section, detail);
        }

        PrintRow row = section.createRow();
        HorizontalLine.Builder hb = new HorizontalLine.Builder(row);
        hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(hb.build());
    }

    /**
     * Prints one item as a first row (position, first name line, PKWiU, quantity, unit), then
     * optional continuation rows for the rest of the name, the index and the remarks, then a row
     * of prices and worths. Each column width here must match the header built in
     * createDetailsTableHeader.
     */
    private void createDetailRow(PrintSection section, DocumentDetail detail) throws Exception
    {
        // The number of quantity decimal places is read from parameters for every detail.
        Integer qtyDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);

        Product product = detail.getProductWarehouse().getProduct();

        PrintRow row = section.createRow();
        addTableColum(row, detail.getDocumentPos().intValue(), 3, PrintElement.ALIGN_RIGHT, "");

        String detailName = product.getName();
        if (mPrintOptions.isPrintProductName2() && product.getName2() != null)
        {
            detailName += " ";
            detailName += product.getName2();
        }

        // items collects all text for the name column: the wrapped name, then the index cut to 43
        // characters, then the remarks. Only items.get(0) goes on the first row; the rest go on
        // continuation rows.
        List<String> items = new ArrayList<String>();
        textToRows(items, detailName, 43, 0);
        switch (mPrintOptions.getIndexPrintMode())
        {
            case KPrintCatalogueIndex:
                items.add(substring(product.getCatalogIndex(), 0, 43));
                break;
            case KPrintTradeIndex:
                items.add(substring(product.getTradeIndex(), 0, 43));
                break;
        }

        if (mPrintOptions.isPrintDetailRemarks())
        {

            String remarks = detail.getRemarks();
            if (remarks != null)
            {
                // Line breaks in remarks are turned into spaces so that textToRows rewraps them to
                // the 43-character column.
                remarks = remarks.replace("\r\n", " ");
                remarks = remarks.replace("\n", " ");
                textToRows(items, remarks, 43, 0);
            }
        }

        addTableColum(row, items.get(0), 43, PrintElement.ALIGN_LEFT, " ");
        addTableColum(row, product.getPKWIU(), 14, PrintElement.ALIGN_LEFT, " ");

        // The stored quantity is divided by the conversion rate to show it in the document unit; a
        // quantity of 12 with rate 4 prints 3. DECIMAL128 keeps the division from throwing on
        // results that do not terminate.
        BigDecimal quantity = detail.getQuantity().divide(detail.getConversionRate(), MathContext.DECIMAL128);
        // The result is rounded to the configured number of places, and trailing zeros are then
        // trimmed from the text.
        String qtys = Conversion.trimTrailingZeros(DocumentMath.roundToText(quantity, qtyDecPlaces.intValue()));
        addTableColum(row, qtys, 9, PrintElement.ALIGN_RIGHT, " ");

        MeasureUnit measureUnit = MeasureUnit.find(Integer.valueOf(detail.getUnitId().intValue()));
        addTableColum(row, measureUnit.getName(), 7, PrintElement.ALIGN_LEFT, " ");

        // Continuation rows leave the 3-character position column blank, so the text stays aligned
        // under the name column.
        if (items.size() > 1)
        {
            for (int i = 1; i < items.size(); i++)
            {
                row = section.createRow();
                addTableColum(row, "", 3, PrintElement.ALIGN_RIGHT);                 
                addTableColum(row, items.get(i), 43, PrintElement.ALIGN_LEFT, " ");
            }
        }

        row = section.createRow();

        if (mPrintOptions.isPrintDiscount())
        {
            addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPrice() : detail.getGrossPrice(), "C"), 11, PrintElement.ALIGN_RIGHT, null);

            BigDecimal discount = detail.getDiscountTotal();
            // A null total discount is shown as 0 rather than passed on to the formatter.
            discount = discount == null ? BigDecimal.ZERO : discount;

            addTableColum(row, ValueFormatter.getStringValue(discount, "C"), 6, PrintElement.ALIGN_RIGHT, " ");
        }

        // The discounted unit price follows the price form; with discounts hidden it becomes the
        // first column and gets no separator.
        addTableColum(row, ValueFormatter.getStringValue(mPriceForm == PriceForm.KNetto ? detail.getNetPriceAllDiscounts() : detail.getGrossPriceAllDiscounts(), "C"),
                11, PrintElement.ALIGN_RIGHT, mPrintOptions.isPrintDiscount() ? " " : null);

        addTableColum(row, ValueFormatter.getStringValue(detail.getWorthNetAllDiscounts(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, detail.getTaxCode(), 4, PrintElement.ALIGN_RIGHT, " ");

        // Tax per line is gross minus net after all discounts, rounded to 2 places; for example
        // 123.00 − 100.00 gives 23.00.
        BigDecimal worthTax = detail.getWorthGrossAllDiscounts().subtract(detail.getWorthNetAllDiscounts(), MathContext.DECIMAL128);
        worthTax = DocumentMath.roundToBigDecimal(worthTax, 2);
        addTableColum(row, ValueFormatter.getStringValue(worthTax, "C"), 10, PrintElement.ALIGN_RIGHT, " ");

        addTableColum(row, ValueFormatter.getStringValue(detail.getWorthGrossAllDiscounts(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");

    }

    /**
     * Only the total that matches the price form is filled: worth net for KNetto, worth gross for
     * KBrutto, and the other value is passed as null.
     */
    private void createDetailsTableSummary(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();
        BigDecimal netPrice = mPriceForm == PriceForm.KNetto ? mDocument.getWorthNet() : null;
        BigDecimal grossPrice = mPriceForm == PriceForm.KBrutto ? mDocument.getWorthGross() : null;

        // The label width of 30 or 11 follows the discount option, the same choice the tax rows
        // and OGÓŁEM row make, so the value columns of all three line up.
        addTableColum(row, SUM_WORTH_TEXT, mPrintOptions.isPrintDiscount() ? 30 : 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(row, ValueFormatter.getStringValue(netPrice, "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        // The tax-rate and tax-amount columns are left empty in this row; the tax breakdown
        // follows in the next section.
        addTableColum(row, null, 4, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, null, 10, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(grossPrice, "C"), 12, PrintElement.ALIGN_RIGHT, " ");
    }

    private void createTaxTable(PrintSection section) throws Exception
    {
        // One row per tax rate from the document's tax list, then the OGÓŁEM row, then a closing
        // dashed rule.
        List<DocumentTax> taxes = mDocument.getDocumentTaxList();

        for (DocumentTax tax : taxes)
        {
            createTaxRow(section, tax);
        }

        createTaxTableSummary(section);
        PrintRow row = section.createRow();
        HorizontalLine.Builder hb = new HorizontalLine.Builder(row);
        hb.value("-").widthChar(PrintBase.PAGE_WIDTH);
        row.add(hb.build());

    }

    private void createTaxRow(PrintSection section, DocumentTax tax) throws Exception
    {
        PrintRow row = section.createRow();

        addTableColum(row, null, mPrintOptions.isPrintDiscount() ? 30 : 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(row, ValueFormatter.getStringValue(tax.getWorthNet(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, tax.getTaxCode(), 4, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(tax.getWorthTax(), "C"), 10, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(tax.getWorthGross(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
    }

    private void createTaxTableSummary(PrintSection section) throws Exception
    {
        // The total tax is taken from the document totals, gross minus net, not summed from the
        // rate rows; for example 246.00 − 200.00 gives 46.00, rounded to 2 places.
        BigDecimal taxSum = mDocument.getWorthGross().subtract(mDocument.getWorthNet(), MathContext.DECIMAL128);
        taxSum = DocumentMath.roundToBigDecimal(taxSum, 2);

        PrintRow row;
        row = section.createRow();
        addTableColum(row, TOTAL_TEXT, mPrintOptions.isPrintDiscount() ? 30 : 11, PrintElement.ALIGN_RIGHT, "");
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthNet(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, NULL_TAX_TEXT, 4, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(taxSum, "C"), 10, PrintElement.ALIGN_RIGHT, " ");
        addTableColum(row, ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"), 12, PrintElement.ALIGN_RIGHT, " ");
    }

    /**
     * Prints the gross total in large bold type, the same amount in words, and a payment status
     * line when one of two cases holds.
     */
    private void createToPay(PrintSection section) throws Exception
    {
        PrintRow row = section.createRow();

        row.addFontOption(PrintElement.BOLD);
        row.addFontOption(PrintElement.UNDERLINE);
        row.addFontOption(PrintElement.DOUBLE_WIDE);

        TextField.Builder builder = new TextField.Builder(row);
        builder.value(TO_PAY_TEXT + " ");
        row.add(builder.build());

        builder = new TextField.Builder(row);
        builder.value(ValueFormatter.getStringValue(mDocument.getWorthGross(), "C"));
        row.add(builder.build());

        builder = new TextField.Builder(row);
        builder.value(" zł");
        row.add(builder.build());

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);

        AmountToWords converter = new AmountToWords();
        // The amount in words is built from the double value of the gross worth.
        String inWords = converter.ToWords(mDocument.getWorthGross().doubleValue(), false);
        builder = new TextField.Builder(row);
        builder.value(IN_WORDS_TEXT + " ");
        row.add(builder.build());

        List<String> inWordsRows = new ArrayList<String>();
        // The words wrap at 71 characters, which is 80 minus the 9 characters of "Słownie: ". The
        // first chunk shares the label's row, and later chunks get new italic rows.
        textToRows(inWordsRows, inWords, 71, 0);
        boolean firstIteration = true;

        for (String s : inWordsRows)
        {
            if (!firstIteration)
            {
                row = section.createRow();
                row.addFontOption(PrintElement.ITALIC);
            }
            builder = new TextField.Builder(row);
            builder.value(s);
            row.add(builder.build());
            firstIteration = false;
        }
        String text = null;
        BigDecimal value = null;

        // The remaining amount is shown only when the document is not marked paid, some payments
        // exist, and they differ from the gross total. For example, gross 500 with payments 200
        // prints 300.00.
        if ((mDocument.getPaid() == null || mDocument.getPaid() == 0) && (mDocument.getWorthPayments().compareTo(BigDecimal.ZERO) > 0)
                && (mDocument.getWorthGross().compareTo(mDocument.getWorthPayments()) != 0))
        {
            value = mDocument.getWorthGross().subtract(mDocument.getWorthPayments(), MathContext.DECIMAL128);
            value = DocumentMath.roundToBigDecimal(value, 2);
            text = LEFT_TO_PAY_TEXT + " ";
        }
        else if (mDocument.getPaid() != null && (mDocument.getPaid() == 1) && mDocument.isPaidByCash() && (mDocument.getPaymentTerm() == 0))
        {
            text = PAID_BY_CASH_TEXT;
        }

        if (text != null)
        {
            row = section.createRow();
            builder = new TextField.Builder(row);
            // The remaining-amount label is printed in bold and the cash-paid note in the normal
            // font.
            builder.value(text).addFontOption(value == null ? PrintElement.NORMAL : PrintElement.BOLD);
            row.add(builder.build());

            if (value != null)
            {
                NumericField.Builder nf = new NumericField.Builder(row);
                nf.value(value, 2);
                row.add(nf.build());
            }
        }
    }

    /**
     * Lays out two 40-wide signature columns across the 80-column page, for the recipient
     * signature and the receipt date, then a full-width line for the issuer. The labels below the
     * lines depend on the invoice or receipt wording chosen in the constructor.
     */
    private void createSignatures(PrintSection section) throws Exception
    {
        section.createEmptyRow();
        
        String signatureLine = "...............................";

        section.createEmptyRow();
        PrintRow row = section.createRow();
        addTableColum(row, signatureLine, 40, PrintElement.ALIGN_CENTER);
        addTableColum(row, signatureLine, 40, PrintElement.ALIGN_CENTER);

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT1, 40, PrintElement.ALIGN_CENTER);
        addTableColum(row, RECEIPT_DATE_TEXT, 40, PrintElement.ALIGN_CENTER);

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, RECIPIENT_SIGNATURE_TEXT2, 40, PrintElement.ALIGN_CENTER);
        // A blank second column keeps the two-column layout on the second label row.
        addTableColum(row, " ", 40, PrintElement.ALIGN_CENTER);

        
        section.createEmptyRow();
        section.createEmptyRow();
        
        row = section.createRow();
        addTableColum(row, signatureLine, 80, PrintElement.ALIGN_CENTER);

        row = section.createRow();
        row.addFontOption(PrintElement.ITALIC);
        addTableColum(row, SELLER_SIGNATURE_TEXT, 80, PrintElement.ALIGN_CENTER);

        
        section.createEmptyRow();
    }

    private void createDocumentRemarks(PrintSection section) throws Exception
    {

        // Remarks print only when the option is on and the document has remarks; each line of the
        // text gets its own row.
        if (mPrintOptions.isDocumentRemarks() && mDocument.getRemarks() != null)
        {
            // Carriage returns are dropped before splitting on "\n", so both "\r\n" and "\n" line
            // ends give one row per line. Blank lines in the middle become empty rows, but
            // trailing ones are dropped by split.
            String[] remarks = mDocument.getRemarks().replace("\r", "").split("\n");

            TextField.Builder builder;

            for (String remark : remarks)
            {
                PrintRow row = section.createRow();
                builder = new TextField.Builder(row);
                builder.value(remark);
                row.add(builder.build());
            }
        }
    }

    /**
     * Prints two lists side by side, one row per index, with the second column starting 2
     * characters after the first. The row count comes from value1, so value2 must have at least as
     * many entries.
     */
    private void createPrintColumns(PrintSection section, List<String> value1, List<String> value2, int colWidth, int options, boolean printOnlyOnFirstPage)
            throws Exception
    {
        for (int i = 0; i < value1.size(); i++)
        {
            PrintRow row = section.createRow();
            row.setPrintOnlyOnFirstPage(printOnlyOnFirstPage);
            TextField.Builder builder = new TextField.Builder(row);
            builder.value(value1.get(i))
                    .widthChar(colWidth)
                    .fontOptions(options);
            row.add(builder.build());
            builder = new TextField.Builder(row);
            builder.value(value2.get(i))
                    .widthChar(colWidth)
                    .xPosChar(colWidth + 2)
                    .fontOptions(options);

            row.add(builder.build());
        }
    }

    /**
     * Appends exactly three lines for the customer: street with locum number, postal code with
     * city, and a NIP or PESEL line. Null parts print as empty strings, so a missing street with
     * number "5" gives " 5".
     */
    private void createCustomerAdressColumn(List<String> column, Customer customer)
    {
        String street, locumNumber, postalCode, city;
        
        String text;

        if (customer.getStreet() == null)
        {
            street = "";
        }
        else
        {
            street = customer.getStreet();
        }

        if (customer.getLocumNumber() == null)
        {
            locumNumber = "";
        }
        else
        {
            locumNumber = customer.getLocumNumber();
        }

        if (customer.getPostalCode() == null)
        {
            postalCode = "";
        }
        else
        {
            postalCode = customer.getPostalCode();
        }

        if (customer.getCity() == null)
        {
            city = "";
        }
        else
        {
            city = customer.getCity();
        }

        text = street + " " + locumNumber;
        column.add(text);

        text = postalCode + " " + city;
        column.add(text);

        String taxCode, taxCodeDesc;

        // A tax-payer flag of 1 selects the NIP; any other value selects the PESEL.
        if (customer.getTaxPayer() == 1)
        {
            taxCode = customer.getNip();
            taxCodeDesc = NIP_TEXT;
        }
        else
        {
            taxCode = customer.getPesel();
            taxCodeDesc = PESEL_TEXT;
        }

        // A missing tax id still produces its line, showing only the label.
        if (taxCode == null)
        {
            taxCode = "";
        }

        text = taxCodeDesc + " " + taxCode;
        column.add(text);
    }
}
