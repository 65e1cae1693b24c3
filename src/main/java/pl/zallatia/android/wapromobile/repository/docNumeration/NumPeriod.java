/*
 * Span over which a counter runs before a new period key starts it again; getPeriod turns this
 * into the Period key column.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

public enum NumPeriod {

    Continuous(0),
    Year(1),
    Month(2);

    private int _value;

    NumPeriod(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * The loop stops at the first match, since retVal then leaves Continuous; unknown values, and
     * 0 itself, return Continuous.
     */
    public static NumPeriod getType(int value) {

        NumPeriod retVal = Continuous;

        for (int i = 0, len = NumPeriod.values().length; i < len && retVal == Continuous; i++) {

            NumPeriod type = NumPeriod.values()[i];
            if (type.getValue() == value) {
                retVal = type;
            }
        }

        return retVal;
    }
}
