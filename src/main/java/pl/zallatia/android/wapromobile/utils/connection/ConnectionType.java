/*
 * Maps connection kinds to stored integer codes and back.
 */
package pl.zallatia.android.wapromobile.utils.connection;

public enum ConnectionType
{
	NONE(0),
	BLUETOOTH(1),
	WIFI(2);
	
	private int _value;
	
	ConnectionType(int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}

	public static ConnectionType getType(int value)
	{
		ConnectionType ret = NONE;
		int count = ConnectionType.values().length;
		// The loop stops at the first match: getType(2) gives WIFI and getType(7) gives NONE.
		for(int i=0 ; i<count && ret==NONE ; i++)
		{
			ConnectionType type = ConnectionType.values()[i];
			if(type.getValue()==value)
				ret = type;
		}

		return ret;
	}
}
