/*
 * Lists receipt print errors with integer codes; getType maps a code back to its constant, or to
 * KNoError if no code matches.
 */
package pl.zallatia.android.wapromobile.printing.fiskalPrinter;

/**
 * Typy błędów wydruku paragonu
 */
public enum ReceiptPrintError {
	ErrPaperOut(1), ErrPrintingMechanism(2), ErrCommunication(3), KNoError(99);

	private int _value;

	private ReceiptPrintError(int val) {
		this._value = val;
	}

	public int getValue() {
		return _value;
	}

	public static ReceiptPrintError getType(int value) {
		ReceiptPrintError en = ReceiptPrintError.KNoError;
		// The loop stops at the first match; e.g. getType(3) gives ErrCommunication and getType(5)
		// gives KNoError.
		for (int i = 0, l = ReceiptPrintError.values().length; (i < l && en == KNoError); i++) {
			ReceiptPrintError t = ReceiptPrintError.values()[i];
			if (t.getValue() == value)
				en = t;
		}
		return en;
	}

}
