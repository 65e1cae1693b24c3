/*
 * Drawer colour styles with int codes; getType returns the first constant in declaration order
 * whose code matches, or null.
 */
package ZallaTia.Controls.MultiRowList;

public enum SlidingDrawerStyle
{
	Blue(0),
	Yellow(1),
	/**
	 * Yellow and Red share code 1, so getType(1) returns Yellow.
	 */
	Red(1);
	
	private int _value;
	
	public static SlidingDrawerStyle getType(int value)
	{
		SlidingDrawerStyle retValue = null;
		
		for (int i = 0, length = SlidingDrawerStyle.values().length; i < length && retValue == null; i++)
		{
			SlidingDrawerStyle currType = SlidingDrawerStyle.values()[i];
			
			if(currType.getValue() == value)
			{
				retValue = currType;
			}
		}
		
		return retValue;
	}
	
	SlidingDrawerStyle(int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
}
