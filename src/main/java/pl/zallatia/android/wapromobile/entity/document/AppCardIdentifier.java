/*
 * Maps application card kinds to fixed integer codes, with None (-100) as the fallback.
 */
package pl.zallatia.android.wapromobile.entity.document;

public enum AppCardIdentifier {
    None(-100),
    Customer(2),
    Warehouse(13),
    Employee(24),
    CustomerPriceGroup(32),
    Product(43),
    Till(78),
    DocTradeDetails(90),
    DocWarhouseDetails(92),
    DocOrderDetails(94),
    DocOfferDetails(97),
    ProductPhoto(60001)
    ;

    private int _value;

    /**
     * Scans every constant in turn; for example, 13 yields Warehouse, while an unlisted code such
     * as 5 yields None rather than null.
     */
    public static AppCardIdentifier getType(int value) {
        for(AppCardIdentifier iType : AppCardIdentifier.values()) {
            if (iType.getValue() == value)
                return iType;
        }
        return None;
    }

    AppCardIdentifier(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

}
