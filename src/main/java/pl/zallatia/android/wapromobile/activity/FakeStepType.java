/*
 * Fixed integer codes for fake step kinds, with a reverse lookup from code to constant.
 */
package pl.zallatia.android.wapromobile.activity;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum FakeStepType 
{
	UNKNOWN(0),
	DOCUMENT_SUMMARY(1),
	FILE_CHOOSER(2),
	CUSTOMER_SUMMARY(3),
	CUSTOMER_CONTACT(4),
	PRODUCT_SUMMARY(5),
	ROUTE_CONTACT(6);
	
	private static final Map<Integer, FakeStepType> _lookup = new HashMap<Integer, FakeStepType>();

	static 
	{
		// The map is filled once when the class loads; getType returns UNKNOWN for any code not in
		// it, such as 7 or -1.
		for (FakeStepType fakeStepType :  EnumSet.allOf(FakeStepType.class))
		{     	
			_lookup.put(fakeStepType.getValue(), fakeStepType);
		}
	}

	public static FakeStepType getType(int fakeStepType)
	{
		FakeStepType result = _lookup.get(fakeStepType);

		if (result == null)
		{
			result = UNKNOWN;
		}

		return result;
	}

	private Integer _value;

	private FakeStepType(int value)
	{
		_value = value;
	}

	public int getValue()
	{
		return _value;
	}
}
