package ZallaTia.Data.Filter;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtr sprawdzający, czy wartość zawiera tekst filtra.
 *
 */
public class ContainsFilter extends DataRowFilter
{
	
	/**
	 * Copy of the searchable column indexes, so the caller's list can change afterwards.
	 */
	private final List<Integer>		_filterColumns;
	private Matcher		_compiledMatcher;
	
	public ContainsFilter(
		String mapping,
		FilterValue filterValue,
		List<Integer> filterColumns,
		String groupingLevelMapping
	)
	{
		super(mapping, filterValue, groupingLevelMapping);
		_filterColumns = new ArrayList<Integer>();
		_filterColumns.addAll(filterColumns);
		
	}
	
	
	/**
	 * Sprawdza czy ktorakolwiek z wybranych kolumn zawiera tekst filtra.
	 * 
	 * @param dataRow		biezacy wiersz danych
	 * 
	 * @return	true, jesli tekst filtra zostal odnaleziony, false, jesli nie.
	 */
	public boolean compareAllValues(
		DataRow dataRow
	)
	{
		boolean result = false;
		// Stops at the first listed column whose text contains the filter text.
		for (int i=0; i < dataRow.getColumnCount() && !result; ++i)
		{
			if (_filterColumns.contains(i))
			{
				Object value = dataRow.getValueAsObject(i);
				if (value != null)
				{
					String str = value.toString();
					if (str != null)
					{
						// The one Matcher is reused, so the filter is not safe for concurrent use.
						result = _compiledMatcher.reset(str).find();
					}
				}
			}
		}
		return result;
	}
	
	public boolean compareValue(
		DataRow dataRow
	) throws LibraryException
	{
		boolean result = false;
		Object value = dataRow.getValueAsObject(getMapping());
		if (value != null)
		{
			String str = value.toString();
			if (str != null)
			{
				result = _compiledMatcher.reset(str).find();	
			}
		}
		return result;
	}

	/**
	 * Runs from the Filter constructor before this class's fields are set, so it must not use
	 * _filterColumns.
	 */
	@Override
	protected void initialize()
	{
		// Pattern.quote makes the text literal, e.g. "a.b" does not match "axb"; matching ignores
		// case.
		Pattern p = Pattern.compile(Pattern.quote(getFilterValue().toString()), Pattern.CASE_INSENSITIVE);
        _compiledMatcher = p.matcher("");	
	}

	
	/**
	 * Sprawdza, czy wartość kolumny wskazanej mapowaniem (lub dowolnej z wybranych kolumn) zawiera tekst filtra.
	 * 
	 * @param dataRow		przekazywany rekord
	 * 
	 * @return	wartosc logiczna - czy rekord zawiera wartosc filtra
	 */
	public boolean passes(
		DataRow dataRow
	)throws Exception
	{
		boolean filterPassed = super.passes(dataRow);
		if(!filterPassed)
		{
			// The "__allColumns" mapping searches every listed column instead of one.
			if (getMapping().equals("__allColumns"))
			{
				filterPassed = compareAllValues(dataRow);
			}
			else
			{
				filterPassed = compareValue(dataRow);		
			}	
		}
		return filterPassed;
	}
}
