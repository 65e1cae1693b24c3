package ZallaTia.Common;

/** Format daty wyswietlanej. */
public enum TimeDateFormat {

    /** Data oraz godzina. */
    TimeDate(0),

    /** Data. */
    Date(1),

    /** Godzina. */
    Time(2);

    /** Identyfikator parametru. */
    private int _value;

    /** Konstruktor. @param value Identyfikator parametru. */
    TimeDateFormat(int value) {
        this._value = value;
    }

    /**
     * Pobierz rodzaj formatu. Jeśli rodzaj nie istnieje to metoda nie
     * nadaje nic.
     *
     * @param value Wartość parametru.
     * @return Rodzaj formatu po przekazanej wartości parametru lub null
     * jeśli nie istnieje dla wskazanej wartości.
     */
    public static TimeDateFormat getType(int value) {
        TimeDateFormat type = null;

        // przerwij pętlę gdy sprawdzono wszystkie lub znaleziono
        int valuesLength = values().length;
        // Returns null, not a default, for any value the enum does not define. The loop stops at
        // the first match.
        for (int i = 0; i < valuesLength && type == null; i++) {
            TimeDateFormat tempType = values()[i];
            if (tempType.getValue() == value) {
                type = tempType;
            }
        }

        return type;
    }

    /** Pobierz identyfikator parametru. */
    public int getValue() {
        return _value;
    }
}
