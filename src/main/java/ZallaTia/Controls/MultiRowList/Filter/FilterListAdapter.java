/*
 * Adapts filterable columns to list rows, each drawn by a RowCreator from four fixed column
 * definitions: name, list icon, filter icon and filter value. Positions up to the last
 * business-filter index are business filters: a row is active when its position is in the active
 * list, and its text comes from the control at the same position. Later positions are standard
 * filters, looked up by field mapping in the shared filter map. getView reuses or creates a row,
 * tints it when a filter is set and fills each cell by its column type, while refreshAdapter sets
 * the business boundary and redraws.
 */
package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Logger;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.Columns.ImageColumn;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.DateTime.DateTimeRange;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.Adapter.DisplayItemType;
import ZallaTia.Controls.MultiRowList.PresentationType;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreatorParameters;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Adapter z widokiem listy filtra.
 */
public class FilterListAdapter extends BaseAdapter {

    /** Stratna wysokość wiersza */
    private static final int RowHeight   = DisplayMeasure.getInstance().scalePixelLength(47);

	/** Szerokość paddingów poziomych przycisku kasowania filtra */
	private static final int ButtonPanelHorizontalPadding = DisplayMeasure.getInstance().scalePixelLength(13);

	/**
	 * Wartość "Tak", do wyświetlania w kolumnie z wartością filtra, 
	 * dla kontrolek typu CheckBox i TriStateButton.
	 */
	private static final String Yes  = Dictionary.getInstance().translate("2afa3967-e1b3-4c32-b9d1-9058fb750ad5", "Tak", ContextType.UserMessage);
	
	/**
	 * Wartość "Nie", do wyświetlania w kolumnie z wartością filtra, 
	 * dla kontrolek typu CheckBox i TriStateButton.
	 */
	private static final String No   = Dictionary.getInstance().translate("23a7627e-2ab0-49f9-b0bf-6cce74145768", "Nie", ContextType.UserMessage);

  	/**
	 *  Nazwa kolumny Name.
	 */
	private static final String NameColumn = "Name";
	
	 /**
	 * Indeks kolumny Name.
	 */
	private static final int NameColumnIndex = 0;
    
	/**
	 *  Nazwa kolumny ListIcon.
	 */
	private static final String ListIconColumn = "ListIcon";
	
	 /**
	 * Indeks kolumny ListIcon.
	 */
	private static final int ListIconColumnIndex = 1;

	/**
	 * Nazwa kolumny FilterIcon.
	 */
	private static final String FilterIconColumn = "FilterIcon";
	
	/**
	 * Indeks kolumny FilterIcon.
	 */
	private static final int FilterIconColumnIndex = 2;
	
  	/**
  	 * Nazwa kolumny FilterValue.
  	 */
	private static final String FilterValueColumn = "FilterValue";
	
	 /**
	  * Indeks kolumny FilterValue.
	  */
	private static final int FilterValueColumnIndex = 3;
	
	/**
     * Kolor kolumny z wybraną wartością filtra.
     */
    private static final int FilteredColumnColor  = Color.rgb(255,251,219);
    
    /**
     * Scaled vertical padding for the first two row cells and the delete-button panel; it is also
     * the left padding of the filter icon panel.
     */
    private static final int Padding  = DisplayMeasure.getInstance().scalePixelLength(5);

	// lista kolumn filtra
	private final List<IColumnInfo> _filterItems;

	// mapa wybranych wartości filtrów
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap;
	
	// lista kontorlek filtrów biznesowych
	private final List<IControl> _businessFilterControls;
	
	// indeksy aktywnych filtrów biznesowych
	private final List<Integer>	_businessActiveFilterList;
		
	// indeks ostatniego filtra biznesowego
	private int _businessFilterLastItemIndex;
	
	// kontekst
	private final Context _context;

    /**
     *  Tworzony wiersz kontrolek
     */
    private RowCreator _rowCreator = null;

    /**
     * Kolory domyślne.
     */
    private static final int NonFilteredColumnColor = Color.WHITE;

    /**
     * Lista kolumn wiersza filtra.
     */
    final List<IColumnInfo> _filterListColumns = new ArrayList<IColumnInfo>();
    
	/**
	 * When set and carrying dynamic column properties, check-box and tri-state filter values are
	 * shown like list choices instead of the Yes/No texts.
	 */
	private IColumnInfo _selectedItem;
    
	/**
	 * Cache from a row column's field mapping to its index 0–3, filled the first time each mapping
	 * is seen in fillViewsWithData, so the string comparisons run once per mapping.
	 */
	private final Map<String, Integer> _columnMap = new HashMap<String, Integer>();
	
      /**
     * Konstruktor.
     * 
     * @param context Kontekst.
     * @param list Lista kolumn filtra.
     * @param filterMap Mapa wybranych wartości filtrów.
     * @param onClickListener Listener na zdarzenie wywołane przez naciśniecie przycisku usuwania filtra.
     * @param businessFilterControls - lista kontorlek filtrów biznesowych
     * @param businessActiveFilterList - indeksy aktywnych filtrów biznesowych
     * @throws LibraryException 
     */
    public FilterListAdapter(Context context, List<IColumnInfo> list,
    		Map<String, Map<FilterOperation, FilterValue>> filterMap,
    		View.OnClickListener onClickListener,
    		List<IControl> businessFilterControls, List<Integer> businessActiveFilterList)
    		throws LibraryException {
        
    	// The list, map and active-position list are stored as given, not copied, so later changes
    	// the caller makes to them are seen on the next redraw.
    	_context = context;
        _filterItems = list;
        _filterMap = filterMap;
        _businessFilterControls = businessFilterControls;
        _businessActiveFilterList = businessActiveFilterList;
        // The column definitions must exist before the RowCreator is built, because it receives
        // _filterListColumns and lays out every row from them.
        createColumnsList();
        RowCreatorParameters rcp = new RowCreatorParameters(context, true,
        		Color.rgb(214, 179, 80), PresentationType.Row,
        		onClickListener, true, true);
        _rowCreator = new RowCreator(rcp, _filterListColumns);
    }

    /**
     * Only changes how check-box and tri-state values are read on the next getView; no redraw is
     * triggered here.
     */
    public void setSelectedItem(IColumnInfo selectedItem){
    	_selectedItem = selectedItem;
    }
    
	/**
	 * The order of adding matters: positions 0 to 3 in the list match the *ColumnIndex constants,
	 * and each column's id is its index + 1, giving ids 1 to 4.
	 */
	private void createColumnsList() {
    	_filterListColumns.add(createNameColumn());
    	_filterListColumns.add(createListIconColumn());
    	_filterListColumns.add(createFilterIconColumn());
    	_filterListColumns.add(createFilterValueColumn());
	}
	
    /**
     * Level 1 text cell for the column header, filling the row and left-aligned, vertically
     * centred.
     */
    private IColumnInfo createNameColumn()
    {
            TextColumn col1 = new TextColumn(ColumnType.Text);
            col1.setColumnId(NameColumnIndex + 1);
            col1.setFieldMapping(NameColumn);
            col1.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            col1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            col1.setLevel(1);
            ColumnAttributes colAttrs = new ColumnAttributes();
            colAttrs.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
                            Integer.toString(Gravity.LEFT)));
            colAttrs.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),
                            Integer.toString(Gravity.CENTER_VERTICAL)));
            col1.setColumnAttributes(colAttrs);
            return col1;
    }
    
    /**
     * Level 1 image cell for the list icon; it wraps its content, is centred, and
     * fillImageColumnData always keeps it visible.
     */
    private IColumnInfo createListIconColumn()
    {
        ImageColumn col2 = new ImageColumn();
        col2.setColumnId(NameColumnIndex + 2);
        col2.setFieldMapping(ListIconColumn);
        col2.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        col2.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        col2.setLevel(1);
        ColumnAttributes colAttrs = new ColumnAttributes();
        colAttrs.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
                        Integer.toString(Gravity.CENTER_HORIZONTAL)));
        colAttrs.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),
                        Integer.toString(Gravity.CENTER_VERTICAL)));
        col2.setColumnAttributes(colAttrs);
        return col2;
    }
    
    /**
     * Level 2 image cell nested under the Name column through its parent mapping, top-aligned; it
     * is shown only when the row has a filter value.
     */
    private IColumnInfo createFilterIconColumn()
    {
    	ImageColumn col2 = new ImageColumn();
    	col2.setColumnId(NameColumnIndex + 3);
    	col2.setFieldMapping(FilterIconColumn);
    	col2.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
    	col2.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    	col2.setParentMapping(NameColumn);
    	col2.setLevel(2);
    	ColumnAttributes colAttrs = new ColumnAttributes();
    	colAttrs.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
    			Integer.toString(Gravity.CENTER_HORIZONTAL)));
    	colAttrs.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),
    			Integer.toString(Gravity.TOP)));
    	col2.setColumnAttributes(colAttrs);
    	return col2;
    }
    
    /**
     * Level 2 text cell under Name for the current filter value, with a line count of 5; it is
     * hidden when the value is empty.
     */
    private IColumnInfo createFilterValueColumn()
    {
    	TextColumn col1 = new TextColumn();
    	col1.setColumnId(NameColumnIndex + 4);
    	col1.setFieldMapping(FilterValueColumn);
    	col1.setLevel(2);
    	col1.setParentMapping(NameColumn);
    	col1.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    	col1.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
    	ColumnAttributes colAttrs = new ColumnAttributes();
    	colAttrs.add(new ColumnAttribute(ColumnAttributeType.HorizontalGravity.getValue(),
    			Integer.toString(Gravity.LEFT)));
    	colAttrs.add(new ColumnAttribute(ColumnAttributeType.VerticalGravity.getValue(),
    			Integer.toString(Gravity.CENTER_VERTICAL)));
    	colAttrs.add(new ColumnAttribute(ColumnAttributeType.LineCount.getValue(), "5"));
    	col1.setColumnAttributes(colAttrs);
    	return col1;
    }
    
    /* (non-Javadoc)
     * @see android.widget.Adapter#getCount()
     */
    @Override
    public int getCount() {
        // One row per filter column; business positions also index _businessFilterControls and
        // _businessActiveFilterList, so those must cover every position up to the boundary.
        return _filterItems.size();
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItem(int)
     */
    @Override
    public Object getItem(int position) {
        return _filterItems.get(position);
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getItemId(int)
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /* (non-Javadoc)
     * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	LinearLayout row;
    	try {
    		// A row is built only when no recycled view is offered; a recycled view is expected to
    		// come from the same RowCreator, since its tag is read as a ViewHolder.
    		if (null == convertView) {
    			row = _rowCreator.createColumnControl(DisplayItemType.Data, null);
    			row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    			row.setMinimumHeight(RowHeight);
    		} else {
    			row = (LinearLayout)convertView;
    		}
    		
			// The background is set on every call, not only on creation, because a recycled row
			// may still carry the tint of a filtered item.
			int rowColor = NonFilteredColumnColor;
			if (columnHasFilterValue(position)) {
				rowColor = FilteredColumnColor;
			}
			
			// The whole row is tinted, not only the value cell.
			row.setBackgroundColor(rowColor); //kolor ma być dla całego wiersza
			
			// The bound FilterValueColumnIndex - 1 = 2 means only the first two child views get
			// Padding at top and bottom, keeping their horizontal padding.
			for(int i=0;i<row.getChildCount() && i<FilterValueColumnIndex-1; i++){
				View view = row.getChildAt(i);
				view.setPadding(view.getPaddingLeft(), Padding, view.getPaddingRight() , Padding);
			}
			fillViewsWithData(position, (RowCreator.ViewHolder)row.getTag());
			// The cast in hideDivider requires rows from RowCreator to be RowPanel instances.
			hideDivider(row);
    	} catch (Exception e) {
    		// Any failure while building or filling is passed to the ExceptionHandler and an empty
    		// LinearLayout is returned, so the list shows a blank row rather than propagating the
    		// error.
    		ExceptionHandler.handleException(e);
    		row = new LinearLayout(_context);
    	}
    	return row;
    }

	private void hideDivider(LinearLayout viewGroup) {
		RowPanel rowPanel = (RowPanel)viewGroup;
        rowPanel.setShowDivider(false);
	}
	
	/**
	 * The delete button is enabled only for a row with a filter value that isn't static: an active
	 * business filter is always enabled, and a standard filter whose first value is static stays
	 * disabled. When enabled, the left padding is the scaled button padding minus 2 pixels while
	 * the right keeps the full value.
	 */
	public void fillImageButtonColumnData(int position, View view) throws LibraryException {
		Panel panel = (Panel) view;
		
		boolean isStaticFilter = isStaticFilter(position);
		boolean enabled = columnHasFilterValue(position) && !isStaticFilter;
		
		panel.setGravity(Gravity.CENTER);
		int horizontPadding = enabled ? ButtonPanelHorizontalPadding - 2 : ButtonPanelHorizontalPadding;
		panel.setPadding(horizontPadding, Padding, ButtonPanelHorizontalPadding, Padding);
		
		Drawable d = null;
		ImageView image = (ImageView) panel.getChildAt(0);
		if(enabled){
			d = _context.getResources().getDrawable(R.drawable.del_act);
		}
		else{
			d = _context.getResources().getDrawable(R.drawable.del_unact);
		}

		image.setEnabled(enabled);
		image.setImageDrawable(d);
		image.setScaleType(ScaleType.CENTER_INSIDE);
		
		// Stores the row position as the panel's id, so the position can be read back from the
		// view itself.
		panel.setId(position);
	}
	
	public void fillImageColumnData(IColumnInfo column, View view, Integer columnIndex, int position) throws LibraryException {
		Panel panel = (Panel) view;
		// The list icon gets ButtonPanelHorizontalPadding on both sides, and the filter icon gets
		// Padding on the left and none on the right.
		int horizontalPadding = columnIndex == ListIconColumnIndex ? ButtonPanelHorizontalPadding : Padding;
		int horizontalPadding2 = columnIndex == ListIconColumnIndex ? ButtonPanelHorizontalPadding : 0;
		panel.setPadding(horizontalPadding, 0, horizontalPadding2, 0);
		panel.setGravity(Gravity.CENTER);
			
		Drawable d = null;
		ImageView image = (ImageView) panel.getChildAt(0);
		if(columnIndex == ListIconColumnIndex){
			d = _context.getResources().getDrawable(R.drawable.ico_more_horizontal);
		}
		else{
			d = _context.getResources().getDrawable(R.drawable.lejek_grey);
		}
		
		image.setImageDrawable(d);
		image.setScaleType(ScaleType.FIT_END);
		
		// The list icon is always visible; the filter icon is GONE, taking no space, unless the
		// row has a filter value.
		if(columnIndex == ListIconColumnIndex || columnHasFilterValue(position))
			view.setVisibility(View.VISIBLE);
		else
			view.setVisibility(View.GONE);
	}
	

    public void fillTextColumnData(IColumnInfo column, View view, IColumnInfo parentColumn,
                    Integer columnIndex, int position) throws Exception {
		Label label = (Label) view;
		FilterValue filterValue = null;
		CharSequence value = null;
		
		// columnIndex comes from the _columnMap lookup in fillViewsWithData; only the name and
		// value cells produce text here.
		switch (columnIndex) {
			case NameColumnIndex:
				value = column.getHeader();
				break;
			case FilterValueColumnIndex:
				// For business filters the text comes from the control at the same position in
				// _businessFilterControls, chosen by the control's type.
				if (position <= _businessFilterLastItemIndex) {
					// filtry biznesowe
					if(columnHasFilterValue(position)){
						IControl businessFilterControl = _businessFilterControls.get(position);
						
						if (businessFilterControl instanceof ComboBox) {
							value = ((ComboBox)businessFilterControl).getSelectedText();
						} else if (businessFilterControl instanceof DateTimeRange){
							// A date range uses the column's format, or "DS" when the column has
							// none.
							String format =  column.getFormat();
							if(format == null)
								format = "DS";
							DateTimeRange dateTimeRange = (DateTimeRange)businessFilterControl;
							value = getRangeDisplayValue(new Object[]{ dateTimeRange.getDateTimeBegin(), dateTimeRange.getDateTimeEnd()}, format);
						} else if (businessFilterControl instanceof CheckBox) {
							value = ((CheckBox)businessFilterControl).getIsChecked() ? Yes : No;
						} else if(businessFilterControl instanceof DatePickerView){
							value = ((DatePickerView)businessFilterControl).getDate().toLocaleString();
						} else if(businessFilterControl instanceof ICustomFilter){
							value = ((ICustomFilter)businessFilterControl).getTextValue();
						} else {
							// An unknown control type raises LibraryException, which getView
							// catches, leaving a blank row.
							throw new LibraryException(Dictionary.getInstance().translate("34871599-8803-4339-92b8-cab6043fa84e", "Nieznany typ kontorlki filtru biznesowego.", ContextType.Error));
						}
						
					} else {
						value = null;
					}
				} else {
					// filtry standardowe
					Map<FilterOperation, FilterValue> filterOperationMap = _filterMap.get(column.getFieldMapping());
					// A column absent from the filter map has no value, so the value cell stays
					// null and is hidden below.
					if(filterOperationMap != null){
						Set<Map.Entry<FilterOperation, FilterValue>> set = filterOperationMap.entrySet();
						
						// wyświetlana jest tylko pierwsza wartość filtra
						for (Map.Entry<FilterOperation, FilterValue> entry : set) {
							// Which entry counts as first depends on the map's iteration order.
							filterValue = entry.getValue();
							break;
						}
						if (filterValue != null) {
							ColumnType columnType = column.getColumnType();
							// A check-box or tri-state column is treated like a list choice only
							// when a selected item with dynamic column properties is present.
							boolean isDynamicFilter = (columnType == ColumnType.CheckBox || columnType == ColumnType.TriStateButton) && _selectedItem != null && _selectedItem.getDynamicColumnProperties() != null;
							
							if(columnType == ColumnType.ChooseFromTheList || isDynamicFilter){
								// Drops the first and last characters of the value's string: "[A,
								// B]" becomes "A, B", while a string of two characters or fewer
								// gives null and hides the cell.
								String temp = filterValue.getValue().toString();
								if(temp.length() > 2)
									value = temp.substring(1, temp.length() - 1);
								else
									value = null;
							}
							else if(columnType == ColumnType.Date || columnType == ColumnType.Number){
								String format = column.getFormat();
								// Date and number filters hold an Object[] of begin and end, shown
								// as a range in the column's format.
								value = getRangeDisplayValue((Object[])filterValue.getValue(), format);
							} else if(columnType == ColumnType.TriStateButton || columnType == ColumnType.CheckBox){
								// Only the string "1" counts as checked; every other value shows
								// No.
								if(filterValue.getValue().equals("1"))
									value = Yes;
								else
									value = No;
							} else
								value = filterValue.getValue().toString();
						}
					}
				}
				break;
			default:
				Logger.logMessage(Logger.LogType.Warning, "Nieprawidłowy indeks kolumny");
				value = null;
		}
		
		// Strings pass through ValueFormatter with no format before display; other CharSequence
		// values are set unchanged.
		if (value instanceof String) {
			String stringValue = ValueFormatter.getStringValue(value, null);
			label.setTextValue(stringValue);
			value = stringValue;
		}
		else
			label.setTextValue(value);
		
		// Only the filter value cell hides when empty; the name cell stays visible even with an
		// empty header.
		int visibility = View.VISIBLE;
		boolean isLabelEmpty = value == null || value.length() == 0;
		if(columnIndex == FilterValueColumnIndex && isLabelEmpty)
			visibility = View.GONE;
		label.setVisibility(visibility);
    }
	
	/**
	 * Builds the range text: with both ends set it is "Od: A do: B", with only the end "do: B",
	 * with only the begin "Od: A", and with neither an empty string, which hides the value cell.
	 * The array must hold at least two elements.
	 */
	private String getRangeDisplayValue(Object[] valueArray, String format) throws Exception {
		StringBuilder builder = new StringBuilder("");
		if(valueArray[0] != null){
			builder.append("Od: ").append(ValueFormatter.getStringValue(valueArray[0], format));
		}
		if(valueArray[1] != null){
			if(valueArray[0] != null)
				builder.append(" ");
			builder.append("do: ").append(ValueFormatter.getStringValue(valueArray[1], format));
		}
		return builder.toString();
	}
	
	/**
	 * colInfo is this row's filter item and supplies the data, while each view's tagged column
	 * decides which cell it is and which filler runs; views without an IColumnInfo tag are
	 * skipped.
	 */
	private void fillViewsWithData(int position, RowCreator.ViewHolder holder) throws Exception {
	        //uzupełnij kontrolki kolumn danymi
            IColumnInfo colInfo = _filterItems.get(position);
            Iterator<View> viewIter = holder.getIterator();
            while (viewIter.hasNext()) {
                    View view = viewIter.next();
                    if(view.getTag() instanceof IColumnInfo) {
                            IColumnInfo columnInfo = (IColumnInfo) view.getTag();
                            String fieldMapping = columnInfo.getFieldMapping();
                            Integer columnIdx = _columnMap.get(fieldMapping);
                            // The index is resolved from the field mapping once and then reused
                            // from _columnMap.
                            if(columnIdx == null && fieldMapping != null){
                            	if(fieldMapping.equals(NameColumn))
                            		columnIdx = NameColumnIndex;
                            	else if(fieldMapping.equals(ListIconColumn))
                                	columnIdx = ListIconColumnIndex;
                            	else if(fieldMapping.equals(FilterIconColumn))
                            		columnIdx = FilterIconColumnIndex;
                            	else if(fieldMapping.equals(FilterValueColumn))
                            		columnIdx = FilterValueColumnIndex;
                            	_columnMap.put(fieldMapping, columnIdx);
                            }
                            ColumnType type = columnInfo.getColumnType();
                            // Text-like types go to the text filler, Image to the image filler and
                            // ImageButton to the delete-button filler; other types are left as
                            // created.
                            switch (type) {
                                    case Text:
                                    case Identifier:
                                    case Number:
                                    case Date:
                                    case Email:
                                    case WebAddress:
                                    case ChooseFromTheList:
                                            fillTextColumnData(colInfo, view, columnInfo, columnIdx, position );
                                            break;
                                    case Image:
                                            fillImageColumnData(colInfo, view, columnIdx, position );
                                            break;
                                    case ImageButton:
                                            fillImageButtonColumnData(position, view);
                                            break;
                                    default:
                                            break;
                            }
                    }
            }
	}
	
	/**
	 * A business row is active when its position is in the active list; a standard row is active
	 * when the filter map has any entry for its field mapping.
	 */
	private boolean columnHasFilterValue(int position) {
		String mapping = _filterItems.get(position).getFieldMapping();
		boolean isBusinessFilter = position <= _businessFilterLastItemIndex;
		boolean hasFilterValue = false;
		
		if(isBusinessFilter)
			hasFilterValue =  _businessActiveFilterList.contains(Integer.valueOf(position));
		else
			hasFilterValue =  _filterMap.containsKey(mapping);
		
		return hasFilterValue;
	}
	
	/**
	 * Business filters never count as static; a standard filter is static when the first value in
	 * its operation map says so, and a present operation map is expected to hold at least one
	 * entry.
	 */
	public boolean isStaticFilter(int position){
		String mapping = _filterItems.get(position).getFieldMapping();
		boolean isStaticFilter = false;
		boolean isBusinessFilter = position <= _businessFilterLastItemIndex;
		
		if(!isBusinessFilter){
			Map<FilterOperation, FilterValue> map = _filterMap.get(mapping);
			if (map != null) {
				FilterValue filterValue = map.entrySet().iterator().next().getValue();
				isStaticFilter = filterValue.isStatic();
			}
		}

		return isStaticFilter;
	}

	/**
	 * Until this is called the boundary is 0, so position 0 counts as a business filter;
	 * notifyDataSetChanged makes the list redraw its rows with the new boundary.
	 */
	public void refreshAdapter(int businessFilterLastItemIndex){
		_businessFilterLastItemIndex = businessFilterLastItemIndex;
		notifyDataSetChanged();
	}
}
