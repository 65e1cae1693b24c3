package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.DataRow;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Filtr sprawdzający, czy wartość kończy się tekstem filtra.
 *
 */
public class EndsWithFilter extends DataRowFilter
{
	
	/**
	 * Created in initialize, which the Filter constructor calls first.
	 */
	private Matcher		_compiledMatcher;
	

	public EndsWithFilter(
		String mapping,
		FilterValue filterValue,
		String  groupingLevelMapping
	)
	{
		super(mapping, filterValue,groupingLevelMapping);	
	}


	@Override
	protected void initialize() 
	{
		// Quoted text anchored at end, matched case-insensitively, e.g. "ABC" ends with "bc".
		String str = Pattern.quote(getFilterValue().toString())+"$";
        Pattern p = Pattern.compile(str, Pattern.CASE_INSENSITIVE);
        _compiledMatcher = p.matcher("");
	}

	
	/**
	 * Sprawdza, czy wartość kolumny wskazanej mapowaniem kończy się tekstem filtra.
	 * 
	 * @param dataRow		przekazywany rekord
	 * 
	 * @return	wartosc logiczna - czy wartosc rekordu konczy sie wartoscia filtra
	 */
	public boolean passes(
		DataRow dataRow
	)throws Exception
	{	
		boolean filterPassed = super.passes(dataRow);
		if (!filterPassed)
		{
			Object value = dataRow.getValueAsObject(getMapping());
			if (value != null)
			{
				String str = value.toString();
				if (str != null)
				{
					// The shared Matcher makes this filter single-threaded.
					filterPassed = _compiledMatcher.reset(str).find();
				}
			}
		}
		return filterPassed;
	}
	
}
