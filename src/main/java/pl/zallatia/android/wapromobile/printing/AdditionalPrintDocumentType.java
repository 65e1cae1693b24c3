/*
 * Maps the additional print document kinds, none, offer and proforma invoice, to the fixed integer
 * codes 0, 1 and 2.
 */
package pl.zallatia.android.wapromobile.printing;

public enum AdditionalPrintDocumentType {
    None(0),
    Offer(1),
    ProformaInvoice(2);

    private int _value;

    AdditionalPrintDocumentType(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
