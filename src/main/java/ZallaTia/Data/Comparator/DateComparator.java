/*
 * Orders data rows by the java.util.Date held in column _index. A null date sorts before any date,
 * two nulls compare equal, and Descending negates the result.
 */
package ZallaTia.Data.Comparator;

import ZallaTia.Common.SortDirection;
import ZallaTia.Data.DataRow;

import java.util.Date;

public class DateComparator extends IDataRowComparator
{
	public DateComparator(
		SortDirection	direction,
		int				index
	)
	{
		super(direction, index);
	}

	public int compare(
		DataRow	row1, 
		DataRow	row2
	)
	{
		int result = 0;
		// The cast throws ClassCastException if the column holds anything other than a Date.
		Date date1 = (Date)row1.getValueAsObject(_index);
		Date date2 = (Date)row2.getValueAsObject(_index);
		if (date1 == null && date2 != null)
		{
			result = -1;
		}
		else
		{
			if (date1 != null && date2 == null)
			{
				result = 1;
			}
			else
			{
				if (date1 != null && date2 != null)
				{
					result = date1.compareTo(date2);
				}
			}
		}
		return (_direction == SortDirection.Descending ? -result : result);
		
	}
}
