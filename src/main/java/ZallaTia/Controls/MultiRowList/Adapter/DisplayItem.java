/*
 * One entry of the adapter's flattened item list: either a row-backed item (section, data, button
 * or hierarchical level) or a column-presentation cell carrying a header name and a raw value. The
 * type id is fixed at construction; the item creators fill in the data row, button, column info
 * and the shadow and divider flags afterwards.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Data.DataRow;

public class DisplayItem {
    private ListButtonRow _button;
    private final int _displayItemType;
    private DataRow _dataRow;
    private final String _nameInColumnPresentation;
    private final Object _valueInColumnPresentation;
    private Integer _groupingLevel;
    private boolean _showShadow = false;
    private boolean _hideDivider = false;
    private IColumnInfo _columnInfo;

    /**
     * Column-presentation form; the grouping level stays null.
     */
    public DisplayItem(int displayItemType, String nameInColumnPresentation, Object valueInColumnPresentation) {
    	_displayItemType = displayItemType;
        _nameInColumnPresentation = nameInColumnPresentation;
        _valueInColumnPresentation = valueInColumnPresentation;
        _groupingLevel = null;
    }
    
    /**
     * Row form; name and value stay null and only the level is kept, for example 2 for an item of
     * type 1002.
     */
    public DisplayItem(int displayItemType, Integer groupingLevel) {
    	this (displayItemType, null, null);
    	_groupingLevel = groupingLevel;
    }

    public ListButtonRow getButton() {
        return _button;
    }

	public int getDisplayItemType() {
		return _displayItemType;
	}
    
	public DataRow getDataRow() {
		return _dataRow;
	}
	
    /**
     * Section items and items without a data row report -1, so a section header that carries its
     * first row never returns that row's id.
     */
    public int getItemId() {
    	return (_dataRow != null && _displayItemType != DisplayItemType.Section) ? _dataRow.getItemId() : -1;
    }

	public void setButton(ListButtonRow button) {
		_button = button;
    }
    
	public void setDataRow(DataRow dataRow) {
		_dataRow = dataRow;
	}

	public String getNameInColumnPresentation() {
		return _nameInColumnPresentation;
	}

	public Object getValueInColumnPresentation() {
		return _valueInColumnPresentation;
	}

	public Integer getGroupingLevel() {
		return _groupingLevel;
	}

	public boolean isShowShadow() {
		return _showShadow;
	}

	public void setShowShadow(boolean showShadow) {
		this._showShadow = showShadow;
	}

	public boolean isHideDivider() {
		return _hideDivider;
	}

	public void setHideDivider(boolean hideDivider) {
		this._hideDivider = hideDivider;
	}

	public void setColumnInfo(IColumnInfo columnInfo)
    {
        this._columnInfo = columnInfo;
    }

    public IColumnInfo getColumnInfo()
    {
        return _columnInfo;
    }
	
}
