package ZallaTia.Common;

/**
 * Typ pola
 */
public enum FieldType {
	/**
	 * Tekst
	 */
	String(1, true),
	/**
	 * Liczba z przecinkiem
	 */
	Decimal(2, true),
	/**
	 * Liczba całkowita
	 */
	Int(3, true),
	/**
	 * Data
	 */
	Datetime(4, false),
	/**
	 * Wartość logiczna
	 */
	Bool(5, true),
	/**
	 * Guid
	 */
	Guid(6, false),
	/**
	 * Obraz
	 */
	Image(7, false);

	/**
	 * Numeric code used by getType to map stored values back to constants.
	 */
	private int _value;
	private boolean _isSimpleType;

	/**
	 * Zwraca typ pola na podstawie wartości
	 * 
	 * @param value
	 *            Wartość
	 * @return Typ pola
	 */
	public static FieldType getType(int value) {
		FieldType result = null;

		for (int i = 0, total = values().length; i < total && result == null; i++) {
			FieldType type = values()[i];

			if (type.getValue() == value) {
				result = type;
			}
		}

		return result;
	}

	private FieldType(int value, boolean isSimpleType) {
		_value = value;
		_isSimpleType = isSimpleType;
	}

	/**
	 * Zwraca wartość pola
	 * 
	 * @return Wartość
	 */
	public int getValue() {
		return _value;
	}

	/**
	 * Zwraca, czy pole ma prostą wartość
	 * 
	 * @return Czy pole ma prostą wartość
	 */
	public boolean isSimpleType() {
		return _isSimpleType;
	}
}
