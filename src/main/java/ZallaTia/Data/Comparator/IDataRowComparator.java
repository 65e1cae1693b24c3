/*
 * Base of the row comparators: it holds the sort direction and column index that each subclass's
 * compare reads.
 */
package ZallaTia.Data.Comparator;

import ZallaTia.Common.SortDirection;
import ZallaTia.Data.DataRow;

import java.util.Comparator;

public abstract class IDataRowComparator implements Comparator<DataRow>
{
	
	protected final SortDirection _direction;
	protected final int _index;
	
	IDataRowComparator(
		SortDirection	direction,
		int				index
	)
	{
		_direction = direction;
		_index = index;
	}
}
