/*
 * Decides whether a ChoiceListRow matches a search text. The mapping picks the field to test:
 * Value, DisplayValue (names compared case-insensitively), or any other name such as All, which
 * tests both. A field matches when it contains the text literally as a case-insensitive substring.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.FilterValue;
import ZallaTia.Data.Filter.Filter;

import java.util.regex.Pattern;

public class ChoiceListFilter extends Filter<ChoiceListRow> {
	public static final String DisplayValueMapping = "DisplayValue";
	public static final String AllValuesMapping = "All";
	public static final String ValueMapping = "Value";
	
	public ChoiceListFilter(String mapping, FilterValue value) {
		super(mapping, value, null);
	}
	
	/**
	 * A null text never matches. Quoting makes the search literal, so "a.b" matches only a real
	 * "a.b", and "an" matches "Anna".
	 */
	private boolean checkDisplayValue(String displayValue, String filterVal) {
		if (displayValue != null) {
			//Wildcardy nie są obsługiwane, szukany tekst jest dopasowywany jako fragment bez względu na wielkość liter
			Pattern pattern = Pattern.compile(Pattern.quote(filterVal), Pattern.CASE_INSENSITIVE);
			return pattern.matcher(displayValue).find();
		}
		
		return false;
	}
	
	/**
	 * A value is matched through its toString text, and a null value fails.
	 */
	private boolean checkValue(Object value, String filterVal) {
		if (value != null) {
			return checkDisplayValue(value.toString(), filterVal);
		}
		
		return false;
	}

	@Override
	public boolean passes(ChoiceListRow row) {
		String filter = this.getFilterValue().toString();
		String mapping = getMapping();
		boolean passesValue = true;
		boolean passesDisplayValue = true;
		
		if (mapping.equalsIgnoreCase(ValueMapping)) {
			passesValue = checkValue(row.getValue(), filter);
		}
		else if (mapping.equalsIgnoreCase(DisplayValueMapping)) {
			passesDisplayValue = checkDisplayValue(row.getDisplayValue(), filter);
		}
		else {
			passesDisplayValue = checkValue(row.getDisplayValue(), filter);
			Object rowValue = row.getValue();
			if (rowValue != null) {
				passesValue = checkValue(rowValue, filter);
			}
			else {
				passesValue = true;
			}
		}
			
		return passesValue && passesDisplayValue;
	}

	@Override
	protected void initialize() {
	}
}
