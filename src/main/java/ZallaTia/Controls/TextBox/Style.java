/*
 * Maps integer codes to styles; getType returns the constant whose code matches, or Unknown if
 * none does.
 */
package ZallaTia.Controls.TextBox;

public enum Style {
	Unknown(-1), Mini(1);

	public static Style getType(int val)

	{
		Style result = Unknown;
		int len = values().length;
		for (int i = 0; i < len; i++) {
			// The loop stops after the first match.
			if (result != Unknown)

				break;
			Style comp = values()[i];
			if (comp.getValue() == val)

				result = comp;
		}
		return result;
	}

	private int _value;

	private Style(int val)

	{
		this._value = val;
	}

	public int getValue()

	{
		return this._value;
	}
}
