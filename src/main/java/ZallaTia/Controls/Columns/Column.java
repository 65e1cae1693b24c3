/*
 * Abstract base that holds the display and behaviour settings of one grid column, with each
 * subclass fixing its ColumnType through the constructor. Most members are plain accessors, but a
 * few derive values: height and max width fall back to layout constants when unset, showName and
 * showSeparator treat an unset value as false, and setFormat turns an empty string into null.
 * Attribute-driven values come from the ColumnAttributes passed to setColumnAttributes: the
 * in-index flag is read there at once, weight is read lazily on the first getWeight call, and
 * separator text is read on every call. setUpOriginalValues records hidden, sort and filter flags
 * that restoreOriginalValues later copies back. Equality and hashing use the column id and
 * grouping level.
 */
package ZallaTia.Controls.Columns;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.DynamicColumnProperties;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.ColumnAttributeType;
import android.view.ViewGroup;

import java.util.Iterator;
import java.util.UUID;

public abstract class Column implements IColumnInfo {
	private boolean _isInIndex = false;
	private boolean _canUserReorder = true;
	private boolean _canUserResize = true;
	private boolean _canUserSort = true;
	private boolean _canUserFilter = true;
	private Integer _backgroundColor;
	private Integer _color;
	private DynamicColumnProperties _dynamicColumnProperties;
	private boolean _isFrozen = false;
	private boolean _isReadOnly = false;
	private boolean _isHidden = false;
	/**
	 * Random identifier created once per instance and returned by getObjectId; it does not depend
	 * on the column id, so it differs even between two columns that compare equal.
	 */
	private final UUID _guid = UUID.randomUUID();
	private FieldType _fieldTypeId;
	private int _columnId = 0;
	private String _fieldMapping;
	private Integer _level;
	private ColumnAttributes _columnAttributes = null;
	private Integer _maxWidth;
	private Integer _minWidth;
	private String _parentMapping;
	private Integer _componentColumnId = null;
	private String _colorMapping;
	private String _backgroundColorMapping;
	private boolean _isEditable = false;
	private Integer _height;
	private Float _textSize;
	private Integer _textStyle;
	private String _header;
	private Float _headerTextSize;
	private Integer _headerTextStyle;
	private Integer _headerTextColor;
	public String _headerTextColorMapping;
	private Boolean _showSeparator;
	private String _format;
	private String _formatMapping;
	private Boolean _showName;
	private String _emptyValueText;
	private int _leftPadding = 0;
	private int _rightPadding = 0;
	private int _topPadding = 0;
	private int _bottomPadding = 0;
	/**
	 * Final and set only by the constructor, so a column's type cannot change after creation.
	 */
	private final ColumnType _columnType;

	private int _width;
	private boolean _isHiddenIfEmpty;
	/**
	 * Weight cache; once _weightFound is true, a null _weight means the lookup ran and found no
	 * Weight attribute.
	 */
	private Float _weight = null;
	private boolean _weightFound = false;
	private Integer _groupingLevel;
	/**
	 * Snapshot defaults match the live defaults, so calling restoreOriginalValues before
	 * setUpOriginalValues leaves the column shown, sortable and filterable.
	 */
	private boolean _originalIsHidden = false;
	private boolean _originalCanUserSort = true;
	private boolean _originalCanUSerFilter = true;
	public int _autoLink;

	public Column(ColumnType columnType) {
		_columnType = columnType;
	}

	public boolean canUserFilter() {
		return _canUserFilter;
	}

	public boolean canUserReorder() {
		return _canUserReorder;
	}

	public boolean canUserResize() {
		return _canUserResize;
	}

	public boolean canUserSort() {
		return _canUserSort;
	}

	@Override
	public boolean equals(Object otherObj) {
		if (otherObj == this)
			return true;
		Column otherCol = (Column) otherObj;
		int colId = otherCol.getColumnId();
		Integer grpLevel = otherCol.getGroupingLevel();
		// A column always equals itself; otherwise equal only when ids match and both grouping
		// levels are set and equal, so two distinct columns with null grouping levels never
		// compare equal.
		if ((colId == _columnId) && (grpLevel != null) && (_groupingLevel != null) && (grpLevel.equals(_groupingLevel)))
			return true;
		return false;
	}

	public Integer getBackgroundColor() {
		return _backgroundColor;
	}

	public String getBackgroundColorMapping() {
		return _backgroundColorMapping;
	}

	public int getBottomPadding() {
		return _bottomPadding;
	}

	public Integer getColor() {
		return _color;
	}

	public String getColorMapping() {
		return _colorMapping;
	}

	public ColumnAttributes getColumnAttributes() {
		return _columnAttributes;
	}

	public int getColumnId() {
		return _columnId;
	}

	public ColumnType getColumnType() {
		return _columnType;
	}

	public Integer getComponentColumnId() {
		return _componentColumnId;
	}

	public DynamicColumnProperties getDynamicColumnProperties() {
		return _dynamicColumnProperties;
	}

	public String getFieldMapping() {
		return _fieldMapping;
	}

	public FieldType getFieldType() {
		return _fieldTypeId;
	}

	public String getFormat() {
		return _format;
	}

	public String getHeader() {
		return _header;
	}

	public Integer getHeaderTextColor() {
		return _headerTextColor;
	}

	public Float getHeaderTextSize() {
		return _headerTextSize;
	}

	public Integer getHeaderTextStyle() {
		return _headerTextStyle;
	}

	/**
	 * An unset height yields WRAP_CONTENT, so the row view sizes itself to its content.
	 */
	public int getHeight() {
		return _height != null ? _height : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public int getLeftPadding() {
		return _leftPadding;
	}

	public Integer getLevel() {
		return _level;
	}

	/**
	 * An unset max width yields MATCH_PARENT, while getMinWidth has no fallback and can return
	 * null.
	 */
	public Integer getMaxWidth() {
		return _maxWidth != null ? _maxWidth : ViewGroup.LayoutParams.MATCH_PARENT;
	}

	public Integer getMinWidth() {
		return _minWidth;
	}

	public UUID getObjectId() {
		return _guid;
	}

	public String getParentMapping() {
		return _parentMapping;
	}

	public int getRightPadding() {
		return _rightPadding;
	}

	/**
	 * Scans the attributes in iteration order and stops at the first one whose type equals
	 * SeparatorText. It returns null when there are no attributes or none match, and it is
	 * recomputed on every call, unlike the weight.
	 */
	public String getSeparatorText() {
		String separatorText = null;
		if (_columnAttributes != null) {
			ColumnAttribute attr = null;
			Iterator<ColumnAttribute> iterator = _columnAttributes.iterator();
			while (iterator.hasNext() && (attr == null)) {
				ColumnAttribute check = iterator.next();
				if (check.getAttribute() == ColumnAttributeType.SeparatorText.getValue())
					attr = check;
			}
			if (attr != null)
				separatorText = attr.getValue();
		}
		return separatorText;
	}

	public Float getTextSize() {
		return _textSize;
	}

	public Integer getTextStyle() {
		return _textStyle;
	}

	public int getTopPadding() {
		return _topPadding;
	}

	/**
	 * Looks up the Weight attribute once and parses its text with Float.valueOf, so a value of
	 * "2.5" gives 2.5f and a non-numeric value throws NumberFormatException. The flag is set
	 * whether or not an attribute was found, so attributes replaced later through
	 * setColumnAttributes are not read again and a missing attribute keeps returning null.
	 */
	public Float getWeight() {
		if (!_weightFound) {
			if (_columnAttributes != null) {
				ColumnAttribute attr = _columnAttributes.getAttribute(ColumnAttributeType.Weight.getValue());
				if (attr != null) {
					_weight = Float.valueOf(attr.getValue());
				}
			}
			_weightFound = true;
		}
		return _weight;
	}

	public int getWidth() {
		return _width;
	}

	/**
	 * Uses the id alone, which stays consistent with equals because equal columns share an id;
	 * columns that differ only in grouping level land in the same hash bucket but still compare
	 * unequal.
	 */
	@Override
	public int hashCode() {
		return _columnId;
	}

	public boolean isEditable() {
		return _isEditable;
	}

	public boolean isFrozen() {
		return _isFrozen;
	}

	public boolean isHidden() {
		return _isHidden;
	}

	public boolean isHiddenIfEmpty() {
		return _isHiddenIfEmpty;
	}

	public boolean isInIndex() {
		return _isInIndex;
	}

	public boolean isReadOnly() {
		return _isReadOnly;
	}

	/**
	 * Takes an int that is boxed into the field, so getBackgroundColor returns null only while no
	 * color has been set.
	 */
	public void setBackgroundColor(int value) {
		this._backgroundColor = value;
	}

	public void setBackgroundColorMapping(String value) {
		_backgroundColorMapping = value;
	}

	public void setBottomPadding(int value) {
		_bottomPadding = value;
	}

	public void setCanUserFilter(boolean value) {
		_canUserFilter = value;
	}

	public void setCanUserReorder(boolean value) {
		_canUserReorder = value;
	}

	public void setCanUserResize(boolean value) {
		_canUserResize = value;
	}

	public void setCanUserSort(boolean value) {
		_canUserSort = value;
	}

	public void setColor(int value) {
		_color = value;
	}

	public void setColorMapping(String value) {
		_colorMapping = value;
	}

	/**
	 * The field is assigned before setIsInIndex runs because that method reads _columnAttributes,
	 * not its argument.
	 */
	public void setColumnAttributes(ColumnAttributes value) {
		_columnAttributes = value;
		this.setIsInIndex(value);
	}

	public void setColumnId(int value) {
		_columnId = value;
	}

	public void setComponentColumnId(Integer value) {
		_componentColumnId = value;
	}

	public void setDynamicColumnProperties(DynamicColumnProperties value) {
		_dynamicColumnProperties = value;
	}

	public void setFieldMapping(String value) {
		_fieldMapping = value;
	}

	public void setFieldType(FieldType value) {
		_fieldTypeId = value;
	}

	/**
	 * An empty string is stored as null, so readers only need a null check to detect "no format";
	 * null itself passes through unchanged.
	 */
	public void setFormat(String value) {
		if ((value != null) && (value.length() == 0))
			_format = null;
		else
			_format = value;
	}

	public void setHeader(String value) {
		_header = value;
	}

	public void setHeaderTextColor(Integer value) {
		_headerTextColor = value;
	}

	public void setHeaderTextSize(Float value) {
		_headerTextSize = value;
	}

	public void setHeaderTextStyle(Integer value) {
		_headerTextStyle = value;
	}

	public void setHeight(Integer value) {
		_height = value;
	}

	public void setHiddenIfEmpty(boolean value) {
		_isHiddenIfEmpty = value;
	}

	public void setIsEditable(boolean value) {
		_isEditable = value;
	}

	public void setIsFrozen(boolean value) {
		_isFrozen = value;
	}

	public void setIsHidden(boolean value) {
		_isHidden = value;
	}

	/**
	 * Sets _isInIndex from the first ColumnIsInIndex attribute: "1" gives true, and any other
	 * integer gives false. A non-integer value throws NumberFormatException. When the attributes
	 * are null or contain no such entry, _isInIndex keeps whatever value it already had, which
	 * starts as false.
	 */
	private void setIsInIndex(ColumnAttributes columnAttributes) {
		if (_columnAttributes == null)
			return;
		Boolean value = null;
		Iterator<ColumnAttribute> iterator = _columnAttributes.iterator();
		// The loop ends as soon as value is set, so the first matching attribute wins over any
		// later duplicates.
		while (iterator.hasNext() && (value == null)) {
			ColumnAttribute item = iterator.next();
			if (item.getAttribute() == ColumnAttributeType.ColumnIsInIndex.getValue()) {
				value = (Integer.valueOf(item.getValue()) == 1);
				_isInIndex = value;
			}
		}
	}

	public void setIsReadOnly(boolean value) {
		_isReadOnly = value;
	}

	public void setLeftPadding(int value) {
		_leftPadding = value;
	}

	public void setLevel(Integer value) {
		_level = value;
	}

	public void setMaxWidth(Integer value) {
		_maxWidth = value;
	}

	public void setMinWidth(Integer value) {
		_minWidth = value;
	}

	public void setParentMapping(String value) {
		_parentMapping = value;
	}

	public void setRightPadding(int value) {
		_rightPadding = value;
	}

	public void setShowName(Boolean value) {
		_showName = value;
	}

	public void setShowSeparator(Boolean value) {
		_showSeparator = value;
	}

	public void setTextSize(Float value) {
		_textSize = value;
	}

	public void setTextStyle(Integer value) {
		_textStyle = value;
	}

	public void setTopPadding(int value) {
		_topPadding = value;
	}

	public void setWidth(int value) {
		_width = value;
	}

	/**
	 * A null setting means it was never set and is treated as false; showSeparator below follows
	 * the same rule.
	 */
	public boolean showName() {
		return _showName != null ? _showName : false;
	}

	public boolean showSeparator() {
		return _showSeparator != null ? _showSeparator : false;
	}

	@Override
	public Integer getGroupingLevel() {
		return _groupingLevel;
	}

	@Override
	public void setGroupingLevel(Integer value) {
		_groupingLevel = value;
	}

	/**
	 * Copies only the three recorded flags back into the live ones; every other setting changed
	 * since then stays as it is.
	 */
	@Override
	public void restoreOriginalValues() {
		_isHidden = _originalIsHidden;
		_canUserSort = _originalCanUserSort;
		_canUserFilter = _originalCanUSerFilter;
	}

	/**
	 * Records the values without touching the live flags, so the column changes only when
	 * restoreOriginalValues is called.
	 */
	@Override
	public void setUpOriginalValues(boolean isHidden, boolean canUserSort, boolean canUserFilter) {
		_originalIsHidden = isHidden;
		_originalCanUserSort = canUserSort;
		_originalCanUSerFilter = canUserFilter;
	}

	@Override
	public void setFormatMapping(String value) {
		_formatMapping = value;
	}

	@Override
	public String getFormatMapping() {
		return _formatMapping;
	}

	@Override
	public void setEmptyValueText(String emptyValueText) {
		_emptyValueText = emptyValueText;
	}

	@Override
	public String getEmptyValueText() {
		return _emptyValueText;
	}

	@Override
	public void setHeaderTextColorMapping(String headerTextColorMapping) {
		_headerTextColorMapping = headerTextColorMapping;
	}

	@Override
	public void setAutoLink(int autoLink) {
		_autoLink = autoLink;
	}

	@Override
	public String getHeaderTextColorMapping() {
		return _headerTextColorMapping;
	}
}
