/*
 * Orders ChoiceListRows by display text using the default-locale Collator, so that sorting follows
 * the locale rather than raw character codes. In ascending order a null text sorts before any
 * text, and two nulls are equal. Descending order negates each result.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.SortDirection;

import java.text.Collator;
import java.util.Comparator;

public class ChoiceListRowComparator implements Comparator<ChoiceListRow> {
	final Collator _collator = Collator.getInstance();
	private final SortDirection _direction;

	public ChoiceListRowComparator(SortDirection direction) {
		_direction = direction;
		// porownanie ignoruje wielkosc liter i znaki diakrytyczne
		_collator.setStrength(Collator.PRIMARY);
	}
	
	@Override
	public int compare(ChoiceListRow o1, ChoiceListRow o2) {
	    final String displayValue1 = o1.getDisplayValue();
	    final String displayValue2 = o2.getDisplayValue();
	    int result;
	    
	    if ((displayValue1 != null) && (displayValue2 != null)) {
	    	result = _collator.compare(displayValue1, displayValue2);
	    }
	    else if ((displayValue1 == null) && (displayValue2 != null)) {
	    	// A null text goes first in ascending order; the negation below moves it last in
	    	// descending order.
	    	result = -1;
	    }
	    else if ((displayValue1 != null) && (displayValue2 == null)) {
	    	result = 1;
	    }
	    else {
	    	result = 0;
	    }
	    
	    if (_direction == SortDirection.Descending) {
	    	result *= -1;
	    }
	    
	    return result;
	}
}
