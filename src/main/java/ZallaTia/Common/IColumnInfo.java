/*
 * Contract for a column definition that extends IObjectIdentity. It covers a field mapping into
 * the data, format, size and size limits, and text and background colours given either as values
 * or as mappings. It also holds header appearance, user permissions to sort, reorder, resize and
 * filter, frozen, read-only, hidden and editable flags, padding, and dynamic-column
 * identification. Most properties come as setter and getter pairs; column type, separator text,
 * index membership and weight are getters only, and auto link is a setter only.
 */
package ZallaTia.Common;

public interface IColumnInfo extends IObjectIdentity {
	void setFieldMapping(String fieldMapping);

	String getFieldMapping();

	void setFormatMapping(String formatMapping);

	String getFormatMapping();

	void setWidth(int value);

	int getWidth();

	/**
	 * Width is a plain int both ways, while height is set through a nullable Integer but read back
	 * as int.
	 */
	void setHeight(Integer value);

	int getHeight();

	void setMinWidth(Integer value);

	Integer getMinWidth();

	void setMaxWidth(Integer value);

	Integer getMaxWidth();

	void setComponentColumnId(Integer value);

	Integer getComponentColumnId();

	void setLevel(Integer level);

	Integer getLevel();

	void setGroupingLevel(Integer value);

	Integer getGroupingLevel();

	/**
	 * Colours are set as int but read back as a nullable Integer.
	 */
	void setColor(int value);

	Integer getColor();

	void setColorMapping(String value);

	String getColorMapping();

	void setBackgroundColor(int value);

	Integer getBackgroundColor();

	void setBackgroundColorMapping(String value);

	String getBackgroundColorMapping();

	void setHeaderTextColor(Integer value);

	Integer getHeaderTextColor();

	void setHeaderTextColorMapping(String value);

	String getHeaderTextColorMapping();

	void setCanUserSort(boolean value);

	boolean canUserSort();

	void setCanUserReorder(boolean value);

	boolean canUserReorder();

	void setCanUserResize(boolean value);

	boolean canUserResize();

	void setCanUserFilter(boolean value);

	boolean canUserFilter();

	void setTextSize(Float textSize);

	Float getTextSize();

	void setTextStyle(Integer value);

	Integer getTextStyle();

	void setHeader(String header);

	String getHeader();

	void setHeaderTextSize(Float textSize);

	Float getHeaderTextSize();

	void setHeaderTextStyle(Integer value);

	Integer getHeaderTextStyle();

	void setIsFrozen(boolean value);

	boolean isFrozen();

	void setIsReadOnly(boolean value);

	boolean isReadOnly();

	void setFieldType(FieldType value);

	FieldType getFieldType();

	void setFormat(String value);

	String getFormat();

	void setIsEditable(boolean value);

	boolean isEditable();

	void setIsHidden(boolean value);

	boolean isHidden();

	ColumnType getColumnType();

	void setColumnId(int columnId);

	int getColumnId();

	void setEmptyValueText(String value);

	String getEmptyValueText();

	void setHiddenIfEmpty(boolean value);

	boolean isHiddenIfEmpty();

	/**
	 * showSeparator and showName return boolean, but their setters take a nullable Boolean.
	 */
	boolean showSeparator();

	void setShowSeparator(Boolean value);

	String getSeparatorText();

	boolean showName();

	void setShowName(Boolean value);

	int getLeftPadding();

	void setLeftPadding(int padding);

	int getRightPadding();

	void setRightPadding(int padding);

	int getTopPadding();

	void setTopPadding(int padding);

	int getBottomPadding();

	void setBottomPadding(int padding);

	boolean isInIndex();

	ColumnAttributes getColumnAttributes();

	void setColumnAttributes(ColumnAttributes value);

	DynamicColumnProperties getDynamicColumnProperties();

	/**
	 * DynamicColumnProperties compares by all three of its ids, so columns with equal ids hold
	 * equal properties.
	 */
	void setDynamicColumnProperties(DynamicColumnProperties value);

	void setAutoLink(int value);

	/**
	 * restoreOriginalValues pairs with setUpOriginalValues, which takes the optional, hidden and
	 * editable flags.
	 */
	void restoreOriginalValues();

	void setUpOriginalValues(boolean optional, boolean hidden, boolean editable);

	void setParentMapping(String value);

	String getParentMapping();

	Float getWeight();
}
