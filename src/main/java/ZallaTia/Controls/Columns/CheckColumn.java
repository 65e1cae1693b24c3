/*
 * Checkbox column that adds a three-state flag, which is false by default and changed only through
 * its setter.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnType;

public class CheckColumn extends Column {

	private boolean _isThreeState;

	public CheckColumn() {
		super(ColumnType.CheckBox);
		_isThreeState = false;
	}

	public boolean isThreeState() {
		return _isThreeState;
	}

	public void setIsThreeState(boolean value) {
		_isThreeState = value;
	}
}
