/*
 * Row of a choice list: a fixed integer ID, display text and an optional value (null from the
 * two-argument constructor), plus a mutable selected flag that starts false.
 */
package ZallaTia.Controls.ChoiceList;

public class ChoiceListRow {
	private final String _displayValue;
	private final Object _value;
	private final int _id;
	private boolean _selected;
	
	public ChoiceListRow(int id, String displayValue) {
		_id = id;
		_displayValue = displayValue;
		_value = null;
	}
	
	public ChoiceListRow(int id, String displayValue, Object value) {
		_id = id;
		_displayValue = displayValue;
		_value = value;
	}

	public String getDisplayValue() {
		return _displayValue;
	}

	public int getId() {
		return _id;
	}

	public Object getValue() {
		return _value;
	}
	
	public boolean isSelected() {
		return _selected;
	}
	
	public void setSelected(boolean selected) {
		_selected = selected;
	}
}
