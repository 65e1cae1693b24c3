/*
 * Ways to order document lines, each with a stored int code from 1 to 6.
 */
package pl.zallatia.android.wapromobile.entity.document;

public enum DocumentDetailSortMode
{
    Alphabetically(1),
    Entry(2),
    TradeIndex(3),
    CatalogIndex(4),
    Location(5),
    DocumentPosition(6);

    private int _value;

    public int getValue()
    {
        return _value;
    }

    DocumentDetailSortMode(int value)
    {
        this._value = value;
    }

    /**
     * Returns {@link pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode} for given value
     *
     * @param value Value
     * @return {@link pl.zallatia.android.wapromobile.entity.document.DocumentDetailSortMode} for given value
     */
    public static DocumentDetailSortMode getSortMode(int value)
    {
        // Starting from null means any code outside 1 to 6, including 0, yields null rather than a
        // default, so callers must check the result.
        DocumentDetailSortMode returnValue = null;
        for(DocumentDetailSortMode enumItem : DocumentDetailSortMode.values())
        {
            if (enumItem.getValue() == value)
            {
                returnValue = enumItem;
                // The codes are unique, so the first match ends the loop.
                break;
            }
        }
        return returnValue;
    }
}
