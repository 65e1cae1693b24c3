/*
 * Maps integer codes to header discount modes.
 */
package pl.zallatia.android.wapromobile.entity.document;

public enum HdrDiscountMode
{
    KZmienNaWszystkichPozycjach(0),
    KZmienGdyObecnyZerowy(1),
    KKumulujZObecnym(2);

    private int _value;

    /**
     * Scans the values for a matching code; an unknown code such as 7 falls back to
     * KKumulujZObecnym.
     */
    public static HdrDiscountMode getType(final int typeValue)
    {
        HdrDiscountMode type = HdrDiscountMode.KKumulujZObecnym;
        final int typesCount = HdrDiscountMode.values().length;
        for (int index = 0; index < typesCount; index++)
        {
            HdrDiscountMode checkedType = HdrDiscountMode.values()[index];
            if (checkedType.getValue() == typeValue)
            {
                type = checkedType;
                break;
            }
        }
        return type;
    }

    HdrDiscountMode(int value)
    {
        _value = value;
    }

    public int getValue()
    {
        return _value;
    }
}
