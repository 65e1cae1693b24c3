/*
 * Fills a financial document position from a bill in the currency of the owning document.
 */
package pl.zallatia.android.wapromobile.entity.document;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class FinancialDocumentDetailBL
        extends FinancialDocumentDetail
{

    public FinancialDocumentDetailBL() throws Exception
    {
        super();
    }

    /**
     * The implicit super() runs setDefault first; the explicit symbol and converter then replace
     * the PLN values that setCurrencyId(1) may have set.
     */
    public FinancialDocumentDetailBL(final String currencySymbol, final BigDecimal currencyConverter) throws Exception
    {
        setCurrencyId(FinancialDocument.findCurrencyId(currencySymbol));
        setCurrencySymbol(currencySymbol);
        setCurrencyConverter(currencyConverter);
    }

    /**
     * Amounts are stored as absolute values, so a negative bill payment yields a positive
     * position.
     */
    public FinancialDocumentDetail CreateDetail(final Bill bill, boolean isApnormalBehavior) throws Exception
    {
        this.setBillId(bill.getBillId());
        if (isApnormalBehavior)
            setBill(bill);

        // The currency amount is set first because setCurrencyAmount recomputes the base amount,
        // which setAmount below then replaces with the bill's own value.
        if (!FinancialDocument.isPLN(this.getCurrencySymbol()))
        {
            BigDecimal currencyAmount = bill.getCurrentPayCurrencyAmount() != null ? bill.getCurrentPayCurrencyAmount() : BigDecimal.ZERO;
            this.setCurrencyAmount(currencyAmount.abs());
        }

        BigDecimal amount = bill.getCurrPayAmount() != null ? bill.getCurrPayAmount() : BigDecimal.ZERO;
        // Null payments count as zero, and a payment of -50 is stored as 50.
        this.setAmount(amount.abs());
        this.setPrevAmount(Cloner.clone(this.getAmount()));
        this.setTitle(bill.getNumber());
        this.setDocumentId(bill.getDocumentId());

        // The trade document is loaded only in the abnormal mode and only when the bill refers to
        // a document.
        if (isApnormalBehavior && bill.getDocumentId() != null)
        {
            Document document = Document.find(bill.getDocumentId(), DocumentContextType.FinancialDocument);
            this.setTradeDocument(document);
        }

        return this;
    }
}
