/*
 * Orders data rows by the Double that getValueAsDouble returns for column _index. A null sorts
 * before any number, two nulls compare equal, and Descending negates the result.
 */
package ZallaTia.Data.Comparator;

import ZallaTia.Common.SortDirection;
import ZallaTia.Data.DataRow;

public class RealComparator extends IDataRowComparator
{
	public RealComparator(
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
		Double double1 = row1.getValueAsDouble(_index);
		Double double2 = row2.getValueAsDouble(_index);
		if (double1 == null && double2 != null)
		{
			result = -1;
		}
		else
		{
			if (double1 != null && double2 == null)
			{
				result = 1;
			}
			else
			{
				if (double1 != null && double2 != null)
				{
					// Double.compareTo places NaN above every other value and -0.0 below 0.0.
					result = double1.compareTo(double2);
				}
			}
		}
		return (_direction == SortDirection.Descending ? -result : result);
		
	}
}
