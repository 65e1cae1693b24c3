package ZallaTia.Replication;

/**
 * Zastępuje klasę java.lang.Integer w parsowaniu liczby całkowitej
 * ze strumienia bajtów.
 */
public class IntegerParser {
	/**
	 * Only decimal digits are expected.
	 */
	private static final int Radix = 10;	
	
	/**
	 * Odczytuje liczbę całkowitą zapisaną cyframi w tablicy bajtów.
	 */
	public static int getIntValue(byte[] bytes, int start, int length) {
		// Any non-digit byte gives -1 from Character.digit and skews the result silently; e.g.
		// bytes "42" give 4*10+2 = 42.
		int result = 0;
		// An empty array yields 0; the check looks at the whole array, not at the requested
		// length.
		if (bytes.length > 0) {
			result = Character.digit(bytes[start + 0], Radix);
			for (int i = 1; i < length; ++i) {
				int digit = Character.digit(bytes[i + start], Radix);
				result *= Radix;
				result += digit;
			}
		}
		return result;
	}
}
