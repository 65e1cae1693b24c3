package ZallaTia.Common;

/**
 * One display attribute of a column: a ColumnAttributeType code and its value as text.
 */
public class ColumnAttribute {
	private final int _attribute;
	/**
	 * Immutable: both fields are final and set only by the constructor.
	 */
	private final String _value;

	public ColumnAttribute(int attribute, String value) {
		_attribute = attribute;
		_value = value;
	}

	/**
	 * The ColumnAttributeType code, e.g. ColumnAttributeType.Weight.getValue().
	 */
	public int getAttribute() {
		return _attribute;
	}

	public String getValue() {
		return _value;
	}
}
