/*
 * Maps customer states to the integer codes 0, 1 and 100; getCustomerStatus scans every constant
 * and returns null for an unmatched code such as 2.
 */
package pl.zallatia.android.wapromobile.entity.customer;

public enum CustomerStatus
{
	CustomerNew(0), CustomerAccepted(1), CustomerNotExist(100);
	
	private int _value;
	
	public static CustomerStatus getCustomerStatus(int value)
	{
		for (CustomerStatus status : values())
			if (status.getValue() == value)
				return status;
		return null;
	}
	
	private CustomerStatus(int value)
	{
		_value = value;
	}
	
	public int getValue()
	{
		return _value;
	}
}
