/*
 * Maps document priority codes to enum constants, with KNoMatter as the fallback.
 */
package pl.zallatia.android.wapromobile.entity.document;

/**
 * Priorytet dokumentu
 *
 */
public enum DocumentPriority {

    KPriorityLow(0),
    KPriorityMedium(1),
    KPriorityHigh(2),
    KNoMatter(99);

    public static DocumentPriority getType(int value) {
        DocumentPriority result = DocumentPriority.KNoMatter;
        // The loop ends at the first match; getType(2) returns KPriorityHigh, while an unknown
        // value such as 5 leaves KNoMatter.
        for (int i = 0, c = values().length; i < c && result == KNoMatter; i++) {
            if (values()[i].getValue() == value) {
                result = values()[i];
            }
        }
        return result;
    }

    private int _value;

    DocumentPriority(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
