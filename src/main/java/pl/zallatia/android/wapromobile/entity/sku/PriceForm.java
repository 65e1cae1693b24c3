/*
 * Pairs the net and gross price forms with integer codes 0 and 1, and converts a stored code back
 * to its constant.
 */
package pl.zallatia.android.wapromobile.entity.sku;

public enum PriceForm {
    KNetto(0),
    KBrutto(1);

    private int _value;
    public int getValue()
    {
        return _value;
    }
    private PriceForm(int Value)
    {
        _value = Value;
    }

    /**
     * Stops at the first match and returns null for any other code; a null argument fails when it
     * is unboxed for the int comparison.
     */
    public static PriceForm getPriceForm (Integer iPriceFrom) {
        PriceForm result = null;
        PriceForm[] defs = PriceForm.values();
        int iIndex = 0, iCount = defs.length;
        while (iIndex < iCount && result == null) {
            if (defs[iIndex].getValue() == iPriceFrom)
            {
                result = defs[iIndex];
            }
            ++iIndex;
        }
        return result;
    }
}
