/*
 * Maps a FilterOperation to the DataRowFilter subclass that implements it and builds that filter
 * with the mapping, value and grouping-level column. Only the Contains filter also receives the
 * allColumns list. An operation without a case leaves the result null. Construction can throw for
 * a FilterValue the chosen filter cannot use, such as a Between value that is not a two-element
 * array.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.List;

/**
 * Podaje odpowiedni filter do obsługi danych 
 *
 */
public class FilterFactory
{
	public static Filter<DataRow> getFilter(
		String mapping,
		FilterOperation filterOperation,
		FilterValue filterValue,
		List<Integer> allColumns,
		String groupingLevelMapping
	)
	{
		
		DataRowFilter filter = null;
		// Switching on a null filterOperation throws NullPointerException.
		switch (filterOperation)
		{
			case StartsWith:
			{
				filter = new StartWithFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case IsEqualTo:
			{
				filter = new IsEqualToFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case Contains:
			{
				filter = new ContainsFilter(mapping, filterValue, allColumns, groupingLevelMapping);
				break;
			}
			case IsLessThan:
			{
				filter = new IsLessThanFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case IsLessThanOrEqualTo:
			{
				filter = new IsLessThanOrEqualToFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case IsNotEqualTo:
			{
				filter = new IsNotEqualToFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case IsGreaterThan:
			{
				filter = new IsGreaterThanFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case IsGreaterThanOrEqualTo:
			{
				filter = new IsGreaterThanOrEqualToFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case IsContainedIn:
			{
				filter = new IsContainedInFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case EndsWith:
			{
				filter = new EndsWithFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
			case Between:
			{
				filter = new BetweenFilter(mapping, filterValue, groupingLevelMapping);
				break;
			}
		}
		return filter;
	}
	
}
