/*
 * Names the kind of operation being checked, numbered 1 to 6; AccessDefinitionRepository sends the
 * number as @Range in its access query.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

public enum AccessRange {
    KOdczyt(1),
    KModyfikacja(2),
    KUsuwanie(3),
    KDodawanie(4),
    KZatwierdzanie(5),
    KKopiowanie(6);

    private int _value;

    private AccessRange(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Any number outside 2 to 6 falls back to KOdczyt, the same constant that 1 maps to; for
     * example, getType(0) and getType(1) both give KOdczyt.
     */
    public static AccessRange getType(int value) {
        AccessRange accessRange = KOdczyt;
        for (int i = 0, length = AccessRange.values().length; i < length &&
                accessRange == KOdczyt; i++) {
            if (AccessRange.values()[i].getValue() == value) {
                accessRange = AccessRange.values()[i];
            }
        }
        return accessRange;
    }
}
