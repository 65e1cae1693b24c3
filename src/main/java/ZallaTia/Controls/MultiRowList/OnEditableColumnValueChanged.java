package ZallaTia.Controls.MultiRowList;

import ZallaTia.Data.DataRow;

public interface OnEditableColumnValueChanged
{
	/**
	 * Is invoked after control's value was changed.
	 * @param column Name of column
	 * @param value Changed value
	 * @param dataRow Row of the changed value
	 */
	void valueChanged(String column, Object value, DataRow dataRow);
}
