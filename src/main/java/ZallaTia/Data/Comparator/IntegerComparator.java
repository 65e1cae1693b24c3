/*
 * Orders data rows by the Integer that getValueAsInt returns for column _index. A null sorts
 * before any number, two nulls compare equal, and Descending negates the result.
 */
package ZallaTia.Data.Comparator;

import ZallaTia.Common.SortDirection;
import ZallaTia.Data.DataRow;

public class IntegerComparator extends IDataRowComparator
{
	public IntegerComparator(
		SortDirection	direction,
		int				index
	)
	{
		super(direction,index);
	}

	public int compare(
		DataRow	row1, 
		DataRow	row2
	)
	{
		int result = 0;
		Integer integer1 = row1.getValueAsInt(_index);
		Integer integer2 = row2.getValueAsInt(_index);
		if (integer1 == null && integer2 != null)
		{
			result = -1;
		}
		else
		{
			if (integer1 != null && integer2 == null)
			{
				result = 1;
			}
			else
			{
				if (integer1 != null && integer2 != null)
				{
					result = integer1.compareTo(integer2);
				}
			}
		}
		// Integer.compareTo yields -1, 0 or 1, so the negation cannot overflow.
		return (_direction == SortDirection.Descending ? -result : result);
		
	}
}
