/*
 * Numeration categories, whose integer values go into the DocumentCategory key column of counter
 * rows.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

public enum DocumentCategory {

    TradeDocument(1),
    WarehouseDocument(2),
    FinancialDocument(3),
    Order(4);

    private int _value;

    DocumentCategory(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

}
