/*
 * Maps the integer action codes stored in list rows to click actions. getAction scans every
 * constant and returns null when no code matches, for example for 4 to 9, which are unused.
 */
package pl.zallatia.android.wapromobile.control;

public enum AttributeListClickAction {
	NoAction(0), ShowUrl(1), Call(2), SendEmail(3), ShowUrlWithoutCheck(10), ShowContact(11);

	private int _value;

	private AttributeListClickAction(int value)
	{
		_value = value;
	}
	
	public static AttributeListClickAction getAction(int value)
	{
		AttributeListClickAction[] actions = values();
		for (AttributeListClickAction action : actions) 
		{
			if(action.getValue() == value)
				return action;
		}
		return null;
	}
	
	public int getValue()
	{
		return _value;
	}
}
