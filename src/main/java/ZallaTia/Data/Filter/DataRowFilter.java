/*
 * Shared pre-check for row filters. A row passes outright while it is being edited, or when a
 * grouping-level column is set and holds a value above zero; otherwise the result is false and
 * subclasses apply their own test.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

public abstract class DataRowFilter extends Filter<DataRow>
{
	public DataRowFilter(
		String mapping,
		FilterValue filterValue,
		String groupingLevelMapping
	)
	{
		super(mapping, filterValue,groupingLevelMapping);
	}

	
	public boolean passes(
		DataRow dataRow
	)throws Exception
	{
		boolean filterPassed = false;
		if (dataRow.isEditing())
		{
			filterPassed = true;
		}
		else
		{
			if (_groupingLevelMapping != null)
			{
				Integer level = dataRow.getValueAsInt(_groupingLevelMapping);
				if (level != null && level > 0)
				{
					filterPassed = true;
				}
			}
		}
		return filterPassed;
	}


}
