/*
 * Categories of translation context, each carrying a fixed integer code.
 */
package ZallaTia.Common.Dictionary;

public enum ContextType
{
	Error(1),
	Bussiness(2),
	@Deprecated
	UserInterface(3),
	UserMessage(4),
	Database(5)
	;
	
	private int _value;
	
	public int getValue() {
		return _value;
	}
	
	ContextType(int value) {
		_value = value;
	}
	
	/**
	 * Linear search by code; returns the first match, or null when no constant has the value, as
	 * with getType(6).
	 */
	public static ContextType getType(int value)
	{
		ContextType returnValue = null;
		for (int index = 0, length = ContextType.values().length; returnValue == null && index < length; index++)
		{
			ContextType type = ContextType.values()[index];
			if (type.getValue() == value)
			{
				returnValue = type;
			}
		}
		return returnValue;
	}
}
