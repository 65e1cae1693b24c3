package ZallaTia.Common;

/** Typ kolejności sortowania */
public enum SortDirection {
    /** nieznany kierunek sortowania */
    Unknown(0),
    /** sortowanie rosnące */
    Ascending(1),
    /** sortowanie malejące */
    Descending(2);

    /**
     * Wartość identyfikatora
     */
    private int _value;

    /**
     * Zwraca kierunek o podanej wartości lub Unknown
     * @param value
     */
    public static SortDirection getType(int value) {
        SortDirection type = SortDirection.Unknown;

        // przerwij pętlę gdy sprawdzono wszystkie lub znaleziono
        int valuesLength = values().length;
        // The loop stops at the first match. Any value not defined by the enum comes back as
        // Unknown, never null.
        for (int i = 0; i < valuesLength
                && type == SortDirection.Unknown; i++) {
            SortDirection tempType = values()[i];
            if (tempType.getValue() == value)
                type = tempType;
        }

        return type;
    }

    /**
     * Konstruktor
     * @param value
     */
    SortDirection(int value) {
        this._value = value;
    }

    /**
     * Zwraca wartość identyfikatora
     */
    public int getValue() {
        return _value;
    }
}
