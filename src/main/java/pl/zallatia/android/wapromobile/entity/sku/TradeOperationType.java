/*
 * Encodes sale and purchase as integer codes 0 and 1 and resolves a stored code back to its
 * constant.
 */
package pl.zallatia.android.wapromobile.entity.sku;

public enum TradeOperationType {
    Sale(0),
    Purchase(1);


    private int _value;
    public int getValue()
    {
        return _value;
    }
    private TradeOperationType(int Value)
    {
        _value = Value;
    }

    /**
     * Scans until a match is found; any code other than 0 or 1 yields null, so callers must handle
     * a missing type.
     */
    public static TradeOperationType getTradeOperationType (int id) {

        TradeOperationType operationType = null;
        TradeOperationType[] types = TradeOperationType.values();
        int iIndex = 0, iCount = types.length;
        while (iIndex < iCount && operationType == null)
        {
            if (types[iIndex].getValue() == id)
            {
                operationType = types[iIndex];
            }
            ++iIndex;
        }
        return operationType;
    }
}
