/*
 * Bill direction codes stored as ints: 1 for income, 2 for outcome, 0 for all.
 */
package pl.zallatia.android.wapromobile.entity.document;

public enum BillType
{
	KBillTypeAll(0),
	KBillTypeIncome(1),
	KBillTypeOutcome(2);

 	private int _value;

	BillType(int value)
	{
		_value = value;
	}

	/**
	 * @return the value of current enum
	 */
	public int getValue()
	{
		return _value;
	}

	/**
	 * Unknown values fall back to KBillTypeAll, as does 0.
	 */
	public static BillType getType(int value)
	{
		BillType item = KBillTypeAll;
		for (int i = 0, max = values().length; i < max && item == KBillTypeAll; i++)
		{
			if (values()[i].getValue() == value)
				item = values()[i];
		}
		return item;
	}
}
