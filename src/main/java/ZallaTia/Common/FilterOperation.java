package ZallaTia.Common;

/**
 * Operacje filtrowania.
 */
public enum FilterOperation {
	/**
	 * Wartosc pola zaczyna sie od...
	 */
	StartsWith(0),
	/**
	 * Wartosc pola jest rowna...
	 */
	IsEqualTo(1),
	/**
	 * Wartosc pola zawiera...
	 */
	Contains(2),
	/**
	 * Wartosc pola jest mniejsza niz...
	 */
	IsLessThan(3),
	/**
	 * Wartosc pola jest mniejsza lub rowna...
	 */
	IsLessThanOrEqualTo(4),
	/**
	 * Wartosc pola jest rozna od...
	 */
	IsNotEqualTo(5),
	/**
	 * Wartosc pola jest wieksza niz...
	 */
	IsGreaterThan(6),
	/**
	 * Wartosc pola jest wieksza lub rowna...
	 */
	IsGreaterThanOrEqualTo(7),
	/**
	 * Wartosc pola znajduje sie w...
	 */
	IsContainedIn(8),
	/**
	 * Wartosc pola konczy sie na...
	 */
	EndsWith(9),
	/**
	 * Wartosc pola miesci sie pomiedzy...
	 */
	Between(10);

	private int _value;

	/**
	 * Returns the first constant whose code matches, or null if none does.
	 */
	public static FilterOperation getType(final int value) {
		FilterOperation result = null;

		for (int i = 0, total = values().length; i < total && result == null; i++) {
			final FilterOperation elem = values()[i];
			if (elem.getValue() == value) {
				result = elem;
			}
		}

		return result;
	}

	private FilterOperation(int value) {
		_value = value;
	}

	/**
	 * Zwraca wartosc operacji
	 * 
	 * @return Wartosc
	 */
	public int getValue() {
		return _value;
	}
}
