package pl.zallatia.android.wapromobile.repository.docNumeration;

/**
 * A document number as text, built from the numbering template, with the counter value it took.
 */
public class DocumentNumber {

    private final String _number;
    /**
     * The counter value the number was built with, kept apart from the formatted text.
     */
    private final int _nextNumber;

    public DocumentNumber(String number, int nextNumber) {
        _number = number;
        _nextNumber = nextNumber;
    }

    public String getNumber() {
        return _number;
    }

    public int getNextNumber() {
        return _nextNumber;
    }
}
