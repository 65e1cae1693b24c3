/*
 * Passes a row when the mapped column's value lies in an inclusive range whose ends come from a
 * two-element array in the FilterValue. A null end leaves that side open. Date limits make the row
 * value be parsed as text through SqlDateFormatter, then compared as whole instants or, in Time
 * format, by hour and minute only. Number limits compare as floats. A row passed by the base rules
 * skips the range test. Otherwise, a null value, two null limits, or limits of another type leave
 * the row failing.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.FilterValue;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Data.DataRow;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Klasa implementująca szczególny rodzaj filtra IDataRowFilter - selekcję wartości z zakresu (daty, czasu lub liczby)
 *
 */

public class BetweenFilter extends DataRowFilter
{
	private final Object _lowerLimit;
	private final Object _upperLimit;
	private final TimeDateFormat _timeDateForamt;

	
	public BetweenFilter(
		String mapping,
		FilterValue filterValue,
		String groupingLevelMapping
	)
	{
		super(mapping, filterValue, groupingLevelMapping);
		// The FilterValue must hold an Object array with at least two elements, index 0 lower and
		// index 1 upper; otherwise the cast or index throws here.
		Object[] values = (Object[])filterValue.getValue();
		_lowerLimit = values[0];
		_upperLimit = values[1];
		_timeDateForamt = filterValue.getTimeDateFormat();
	}

	
	private boolean compareDates(
		Object value
	) throws Exception
	{
		// The row value is converted with toString and parsed, and any exception from parsing
		// propagates out of passes.
		Date date = SqlDateFormatter.parse(value.toString());
		Date lowerLimit = (Date)_lowerLimit;
		Date upperLimit = (Date)_upperLimit;
		return (_timeDateForamt == TimeDateFormat.Time ? compareTime(date, lowerLimit, upperLimit) : compareDate(date, lowerLimit, upperLimit));
	}
	
	private boolean compareTime(
		Date date,
		Date lowerLimit,
		Date upperLimit
	)
	{
		Calendar calendar = GregorianCalendar.getInstance();
		calendar.setTime(date);
		// Time of day in seconds since midnight, with seconds ignored: 14:30 gives 14*3600 + 30*60
		// = 52200. The calendar day is dropped, so a range of 08:00 to 17:00 passes 14:30 on any
		// date.
		Integer value = calendar.get(Calendar.HOUR_OF_DAY)*SecondsInHour + calendar.get(Calendar.MINUTE)*SecondsInMinute;
		Integer lower = null;
		Integer upper = null;
		if (lowerLimit != null)
		{
			calendar.setTime(lowerLimit);
			lower = calendar.get(Calendar.HOUR_OF_DAY)*SecondsInHour + calendar.get(Calendar.MINUTE)*SecondsInMinute;
		}
		if (upperLimit != null)
		{
			calendar.setTime(upperLimit);
			upper = calendar.get(Calendar.HOUR_OF_DAY)*SecondsInHour + calendar.get(Calendar.MINUTE)*SecondsInMinute;
		}
		// Both ends are inclusive. A lower end of 22:00 (79200) with an upper end of 02:00 (7200)
		// passes no value, because none is both at least 79200 and at most 7200.
		boolean result = (lower == null || value.compareTo(lower) >= 0);
		boolean result2 = (upper == null || value.compareTo(upper) <= 0);
		return (result && result2);
	}
	
	private boolean compareDate(
		Date date,
		Date lowerLimit,
		Date upperLimit
	)
	{
		boolean result = (lowerLimit == null || !date.before(lowerLimit));
		boolean result2 = (upperLimit == null || !date.after(upperLimit));
		return (result && result2);
	}

	private boolean compareNumbers(
		Object value
	)
	{
		Number l = _lowerLimit == null ? null : (Number)_lowerLimit;
		Number u = _upperLimit == null ? null : (Number)_upperLimit;
		Float lower = l == null ? null : l.floatValue();
		Float upper = u == null ? null :  u.floatValue();
		// The row value must be a Number. Converting to float merges close large values: 16777217
		// and 16777216 become equal above 2^24.
		Float item = ((Number)value).floatValue();
		return ((lower == null || lower <= item) && (upper == null || item <= upper));
	}
	
	/**
	 * Sprawdza, czy wartość kolumny wskazanej mapowaniem mieści się w zakresie filtra.
	 * 
	 * @param dataRow		przekazywany rekord
	 * 
	 * @return	wartosc logiczna - czy rekord spełnia warunek filtra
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
				if (_lowerLimit != null || _upperLimit != null)
				{
					// The Date test is checked first. When only one limit is set, that limit's
					// type alone decides which comparison runs.
					if (_lowerLimit instanceof Date || _upperLimit instanceof Date)
					{
						filterPassed = compareDates(value);
					}
					else
					{
						if (_lowerLimit instanceof Number || _upperLimit instanceof Number)
						{
							filterPassed = compareNumbers(value);
						}
					}
				}
			}
		}
		return filterPassed;
	}


	/**
	 * The Filter constructor calls this before this class's fields are assigned, so it prepares
	 * nothing.
	 */
	@Override
	protected void initialize() 
	{		
	}
	
	
	private final static int SecondsInHour = 3600; 
	private final static int SecondsInMinute = 60; 
}
