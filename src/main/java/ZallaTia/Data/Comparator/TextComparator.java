/*
 * Orders data rows by the string in column _index using a default-locale Collator. A null string
 * sorts before any text, two nulls compare equal, and Descending negates the result.
 */
package ZallaTia.Data.Comparator;

import ZallaTia.Common.SortDirection;
import ZallaTia.Data.DataRow;

import java.text.Collator;

public class TextComparator extends IDataRowComparator
{
	final Collator	_collator;
	
	public TextComparator(
		SortDirection	direction,
		int				index
	)
	{
		super(direction, index);
		_collator = Collator.getInstance();
		// At PRIMARY strength only base-letter differences count, so in typical locales "abc" and
		// "ABC" compare as 0.
		_collator.setStrength(Collator.PRIMARY);	
	}

	public int compare(
		DataRow	row1, 
		DataRow	row2
	)
	{
		int result = 0;
		String str1 = row1.getValueAsString(_index);
		String str2 = row2.getValueAsString(_index);
		if (str1 == null && str2 != null)
		{
			result = -1;
		}
		else
		{
			if (str1 != null && str2 == null)
			{
				result = 1;
			}
			else
			{
				if (str1 != null && str2 != null)
				{
					result = _collator.compare(str1, str2);
				}
			}
		}
		return (_direction == SortDirection.Descending ? -result : result);
		
	}
}
