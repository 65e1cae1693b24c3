/*
 * Builds the column layout for a data grid as a ColumnsData object, one call per column, with the
 * columns registered in the order the add methods are called. The text, image, check and
 * progress-bar add methods share one id counter, so every column gets the next id whatever its
 * kind. Each method fills in mapping, header, level, width and flags, and packs the optional look
 * settings into a ColumnAttributes list of string values. It then adds the column to the shared
 * ColumnsData and returns it. setSort adds sort specifications to the same ColumnsData, so one
 * creator instance should describe exactly one grid.
 */
package pl.zallatia.android.wapromobile.repository;

import android.graphics.Typeface;
import android.view.ViewGroup;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.CheckColumn;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.ProgressBarColumn;
import ZallaTia.Controls.Columns.TextColumn;

public class ColumnsDataCreator {
	/**
	 * Created once in the constructor and handed out by reference, so columns and sorts added
	 * after getColumnsData is called still show up in the object the caller already holds.
	 */
	private ColumnsData _columnsData = null;
	/**
	 * Incremented before each column is built, so the first column gets id 1, the second 2, and so
	 * on, across all column kinds.
	 */
	private int _id = 0;
	
	public ColumnsDataCreator() {
		_columnsData = new ColumnsData();
	}
	
	public ColumnsData getColumnsData() {
		return _columnsData;
	}

    /**
     * Simplest text column, with no parent mapping, no name, no separator, no colour, size or
     * style overrides, and not hidden. Through the next overloads it also becomes a
     * ColumnType.Text column with no format that users can filter and sort.
     */
    public TextColumn addTextColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth) {
    	return addTextColumn(fieldMapping, header, idx, fieldType, textWidth, null, false, false, null, null, null, false);
    }

    public TextColumn addTextColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
    		boolean showName, Boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden) {

    	// Fills in the defaults canUserFilter = true, format = null and ColumnType.Text.
    	return addTextColumn(fieldMapping, header, idx, fieldType, textWidth, parentMapping, showName, showSeparator, textColor, textSize, textStyle, isHidden, true, null, ColumnType.Text);
    }

    public TextColumn addTextColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
    		boolean showName, Boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden, boolean canUserFilter, String format) {

    	return addTextColumn(fieldMapping, header, idx, fieldType, textWidth, parentMapping, showName, showSeparator, textColor, textSize, textStyle, isHidden, canUserFilter, format, ColumnType.Text);
    }
    
    public TextColumn addTextColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
    		boolean showName, Boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden, boolean canUserFilter, String format, ColumnType type) {
    	
    	// Sorting is allowed exactly when filtering is; only the full overload below can set the
    	// two apart.
    	return addTextColumn(fieldMapping, header, idx, fieldType, textWidth, parentMapping, showName, showSeparator, textColor, textSize, textStyle, isHidden, canUserFilter, format, type, canUserFilter);
    }
    
    /**
     * Every text overload ends here. The type argument selects the TextColumn variant, and idx is
     * stored as the column level.
     */
    public TextColumn addTextColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
    		boolean showName, Boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden, boolean canUserFilter, String format, ColumnType type, boolean canUserSort) {
    	_id++;

		TextColumn textColumn = new TextColumn(type);

		textColumn.setColumnId(_id);
		textColumn.setFieldMapping(fieldMapping);
		textColumn.setHeader(header);
		textColumn.setLevel(idx);
		textColumn.setWidth(textWidth);
		textColumn.setFieldType(fieldType);
		textColumn.setWidth(textWidth);
		// Height is always WRAP_CONTENT here, the same in every column kind built by this class.
		textColumn.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		textColumn.setShowName(showName);
		// showSeparator is a boxed Boolean and is passed to the column as given.
		textColumn.setShowSeparator(showSeparator);
		textColumn.setParentMapping(parentMapping);
		// Check and progress-bar columns set this flag to false too.
		textColumn.setHiddenIfEmpty(false);
		
		textColumn.setIsHidden(isHidden);
		
		textColumn.setCanUserFilter(canUserFilter);
        textColumn.setCanUserSort(canUserSort);
		
		textColumn.setFormat(format);
		
		// Holds only the settings the caller supplied, plus the fixed header style, so the list
		// ends up with one to four entries.
		ColumnAttributes columnAttributes = new ColumnAttributes(); 
		
		ColumnAttribute colorAttribute;
		// A null colour adds no attribute and leaves the column's own default in effect. The int
		// is stored as decimal text, so the colour 0xFFFF0000 is stored as "-65536".
		if(textColor != null){
			colorAttribute = new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(textColor));
			columnAttributes.add(colorAttribute);
		}
		
		ColumnAttribute textSizeAttribute;
		// Float.toString writes a whole size with a decimal part, so 14f is stored as "14.0".
		if(textSize != null){
			textSizeAttribute = new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(textSize));
			columnAttributes.add(textSizeAttribute);
		}
		
		ColumnAttribute textStyleAttribute;
		// The style int, for example Typeface.BOLD, is stored as its decimal string.
		if(textStyle != null){
			textStyleAttribute = new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(textStyle));
			columnAttributes.add(textStyleAttribute);
		}
		
		// The header style is always Typeface.NORMAL; callers cannot change it through this
		// class.
		ColumnAttribute headerStyleAttribute = new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextStyle.getValue(), Integer.toString(Typeface.NORMAL));
		columnAttributes.add(headerStyleAttribute);
        
		textColumn.setColumnAttributes(columnAttributes);
		
        // The column is registered before it is returned, and both refer to the same object, so
        // changes the caller makes to the returned column affect the registered one.
        _columnsData.addDataGridColumnInfo(textColumn);
        return textColumn;
    }

    /**
     * Builds an image column whose attribute list holds only gravity entries, zero to two of them.
     * It sets no text attributes, no header style, no filter or sort flags and no format.
     * textWidth becomes the column width.
     */
    public ImageColumn addImageColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
    		boolean showName, Boolean showSeparator, boolean isHidden, Integer horizontalGravity, Integer verticalGravity) {
    	
    	_id++;
		
    	ImageColumn imageColumn = new ImageColumn();
    	
    	ColumnAttributes columnAttributes = new ColumnAttributes();
    	ColumnAttribute gravityAttribute = null;
    	// The single gravityAttribute variable is used for both entries; each instance is added to
    	// the list before the variable is reassigned, so no entry is lost.
    	if(horizontalGravity != null){
    		gravityAttribute = new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(), Integer.toString(horizontalGravity));
    		columnAttributes.add(gravityAttribute);
    	}
    	if(verticalGravity != null){
    		gravityAttribute = new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(), Integer.toString(verticalGravity));
    		columnAttributes.add(gravityAttribute);
    	}
    	
		imageColumn.setColumnId(_id);
		imageColumn.setFieldMapping(fieldMapping);
		imageColumn.setHeader(header);
		imageColumn.setLevel(idx);
		imageColumn.setWidth(textWidth);
		imageColumn.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		imageColumn.setFieldType(fieldType);
		imageColumn.setShowName(showName);
		imageColumn.setShowSeparator(showSeparator);
		imageColumn.setParentMapping(parentMapping);
        imageColumn.setColumnAttributes(columnAttributes);
        
        _columnsData.addDataGridColumnInfo(imageColumn);
		return imageColumn;
    }
	
	/**
	 * Follows the same steps as the full text overload, but for a CheckColumn with no ColumnType
	 * choice. Sorting always follows canUserFilter.
	 */
	public CheckColumn addCheckColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
			boolean showName, Boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden, boolean canUserFilter, String format) {
		_id++;

		CheckColumn checkColumn = new CheckColumn();

		checkColumn.setColumnId(_id);
		checkColumn.setFieldMapping(fieldMapping);
		checkColumn.setHeader(header);
		checkColumn.setLevel(idx);
		checkColumn.setWidth(textWidth);
		checkColumn.setFieldType(fieldType);
		checkColumn.setWidth(textWidth);
		checkColumn.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		checkColumn.setShowName(showName);
		checkColumn.setShowSeparator(showSeparator);
		checkColumn.setParentMapping(parentMapping);
		checkColumn.setHiddenIfEmpty(false);
		
		checkColumn.setIsHidden(isHidden);
		
		checkColumn.setCanUserFilter(canUserFilter);
        checkColumn.setCanUserSort(canUserFilter);
		
		checkColumn.setFormat(format);
		
		ColumnAttributes columnAttributes = new ColumnAttributes(); 
		
		ColumnAttribute colorAttribute;
		if(textColor != null){
			colorAttribute = new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(textColor));
			columnAttributes.add(colorAttribute);
		}
		
		ColumnAttribute textSizeAttribute;
		if(textSize != null){
			textSizeAttribute = new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(textSize));
			columnAttributes.add(textSizeAttribute);
		}
		
		ColumnAttribute textStyleAttribute;
		if(textStyle != null){
			textStyleAttribute = new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(textStyle));
			columnAttributes.add(textStyleAttribute);
		}
		
		ColumnAttribute headerStyleAttribute = new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextStyle.getValue(), Integer.toString(Typeface.NORMAL));
		columnAttributes.add(headerStyleAttribute);
        
		checkColumn.setColumnAttributes(columnAttributes);
		
		_columnsData.addDataGridColumnInfo(checkColumn);
		return checkColumn;
	}
	
	/**
	 * Follows the same steps as addCheckColumn for a ProgressBarColumn: the same optional text
	 * attributes, the fixed header style, and sorting tied to canUserFilter.
	 */
	public ProgressBarColumn addProgressColumn(String fieldMapping, String header, int idx, FieldType fieldType, int textWidth, String parentMapping,
    		boolean showName, Boolean showSeparator, Integer textColor, Float textSize, Integer textStyle, boolean isHidden, boolean canUserFilter, String format) {
    	_id++;

		ProgressBarColumn progressBar = new ProgressBarColumn();

		progressBar.setColumnId(_id);
		progressBar.setFieldMapping(fieldMapping);
		progressBar.setHeader(header);
		progressBar.setLevel(idx);
		progressBar.setWidth(textWidth);
		progressBar.setFieldType(fieldType);
		progressBar.setWidth(textWidth);
		progressBar.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBar.setShowName(showName);
		progressBar.setShowSeparator(showSeparator);
		progressBar.setParentMapping(parentMapping);
		progressBar.setHiddenIfEmpty(false);
		
		progressBar.setIsHidden(isHidden);
		
		progressBar.setCanUserFilter(canUserFilter);
		progressBar.setCanUserSort(canUserFilter);
		
		progressBar.setFormat(format);
		
		ColumnAttributes columnAttributes = new ColumnAttributes(); 
		
		ColumnAttribute colorAttribute;
		if(textColor != null){
			colorAttribute = new ColumnAttribute(ColumnAttributeType.TextColor.getValue(), Integer.toString(textColor));
			columnAttributes.add(colorAttribute);
		}
		
		ColumnAttribute textSizeAttribute;
		if(textSize != null){
			textSizeAttribute = new ColumnAttribute(ColumnAttributeType.TextSize.getValue(), Float.toString(textSize));
			columnAttributes.add(textSizeAttribute);
		}
		
		ColumnAttribute textStyleAttribute;
		if(textStyle != null){
			textStyleAttribute = new ColumnAttribute(ColumnAttributeType.TextStyle.getValue(), Integer.toString(textStyle));
			columnAttributes.add(textStyleAttribute);
		}
		
		ColumnAttribute headerStyleAttribute = new ColumnAttribute(ColumnAttributeType.ColumnHeaderTextStyle.getValue(), Integer.toString(Typeface.NORMAL));
		columnAttributes.add(headerStyleAttribute);
        
		progressBar.setColumnAttributes(columnAttributes);
		
        _columnsData.addDataGridColumnInfo(progressBar);
        return progressBar;
	}
	
	/**
	 * Each call adds another sort specification for the given field mapping, so calling it for
	 * "Name" and then "Date" gives two sort keys in that order.
	 */
	public void setSort(String fieldMapping, SortDirection direction) {
		try {
			ElementDescription element = new ElementDescription(fieldMapping);
			SortSpecification sortSpecification =
					new SortSpecification(element, direction);
			
			_columnsData.addSortSpecification(sortSpecification);
		}
		catch (LibraryException e) {
			ExceptionHandler.handleException(e);
		}
	}
}
