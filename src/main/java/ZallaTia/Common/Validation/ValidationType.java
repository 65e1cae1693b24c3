package ZallaTia.Common.Validation;

public enum ValidationType {
    /**
     * Neznamy typ
     */
    Unknown(-1),

    /**
     * Stav je chybny.
     */
    Error(0),

    /**
     * Varovani.
     */
    Warning(1),

    /**
     * Doporuceni
     */
    Suggestion(2),

    /**
     * Stav je OK.
     */
    Ok(3);

    /**
     * @param value
     *            numericka hodnota pro enum
     * @return enum ValidationType
     */
    public static ValidationType getType(int value) {
        ValidationType result = Unknown;
        int count = values().length;
        // Returns the first match; an unmatched value gives Unknown.
        for (int i = 0; i < count && result == Unknown; i++) {
            if (values()[i].getValue() == value) {
                result = values()[i];
            }
        }
        return result;
    }

    /**
     * Numeric codes: -1 Unknown, 0 Error, 1 Warning, 2 Suggestion, 3 Ok; getType relies on them
     * being unique.
     */
    private int _value;

    /**
     * Konstruktor
     * 
     * @param value
     *            priradi hodnotu enumu.
     */
    ValidationType(int value) {
        _value = value;
    }

    /**
     * @return hodnota enumu.
     */
    public int getValue() {
        return _value;
    }
};
