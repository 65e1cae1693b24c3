/*
 * Orders data rows by a text key made of the first SqlDateFormatter.DateLength characters of
 * column _index followed by the string of column 5. Keys are compared with a default-locale
 * Collator at PRIMARY strength. A row whose indexed value is null sorts before any other, and
 * Descending negates the result.
 */
package ZallaTia.Data.Comparator;

import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Data.DataRow;

import java.text.Collator;

public class CreateDateNumberComparator extends IDataRowComparator
{
	final Collator	_collator;
	
	public CreateDateNumberComparator(
		SortDirection	direction,
		int				index
	)
	{
		super(direction, index);
		_collator = Collator.getInstance();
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
		// pierwsze 10 znaków daty i wartość kolumny 5
		if (str1 != null)
		{
			// Math.min keeps substring in range when the stored text is shorter than a full date,
			// so a short value is used whole.
			str1 = str1.substring(0, Math.min(SqlDateFormatter.DateLength, str1.length()));
			str1 += row1.getValueAsString(5);
		}
		if (str2 != null)
		{
			str2 = str2.substring(0, Math.min(SqlDateFormatter.DateLength, str2.length()));
			str2 += row2.getValueAsString(5);
		}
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
