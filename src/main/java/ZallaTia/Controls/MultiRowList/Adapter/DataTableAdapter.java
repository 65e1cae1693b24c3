/*
 * Turns a data source's rows into list row views for an Android list. When the data source
 * finishes loading, the rows are regrouped into a flat list of display items through a row-items
 * factory. getView then asks a row creator for a layout and fills each column view from the row's
 * values according to the column type. Click, long-click, check and tri-state listeners read the
 * adapter position stored on each view, update the data source's selection and the last selected
 * item id, and write edited values back into the data row. The last selected id and the editable
 * column mapping are shared state that textChanged and getSelectedText use to write and read the
 * single editable text column of the selected row.
 */
package ZallaTia.Controls.MultiRowList.Adapter;

import ZallaTia.Common.Bitmap.BitmapManager;
import ZallaTia.Common.ColumnAttribute;
import ZallaTia.Common.ColumnAttributes;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.Files.BinaryFile;
import ZallaTia.Common.Files.BinaryFileType;
import ZallaTia.Common.FilterManager;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterSpecification;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ColumnAttributeType;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Gallery.GalleryView;
import ZallaTia.Controls.ITextView;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory.Type;
import ZallaTia.Controls.MultiRowList.ImageCollection.BinaryFileCollection;
import ZallaTia.Controls.MultiRowList.ListButtonRow;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Controls.MultiRowList.RowCreator.IRowCreator;
import ZallaTia.Controls.MultiRowList.RowCreator.RowCreator.ViewHolder;
import ZallaTia.Controls.MultiRowList.RowPanel;
import ZallaTia.Controls.MultiRowList.Separator.ISeparator;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ProgressBar;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.OnCheckedChangeListener;
import ZallaTia.Controls.RadioButtons.TriStateButton;
import ZallaTia.Controls.TextBox.FakeTextBox;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.IDataRowChanged;
import ZallaTia.DataSource.IBaseDataSource.OnLoaded;
import ZallaTia.DataSource.IDataSource;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class DataTableAdapter extends BaseAdapter {
	/**
	 * Column names read from each row of the image collection data source when getImageMap builds
	 * gallery thumbnails.
	 */
	public static final String ImageCollectionHasValueMapping = "__HasValue";
	public static final String ImageCollectionIdMapping = "__ValueElementId";
	public static final String ImageCollectionValueMapping = "__Value";
	public static final String ImageCollectionValuePathMapping = "__ValuePath";
	public static final String ImageCollectionTypeIdMapping = "__TypeId";
	public static final String ImageCollectionExtensionMapping = "__ValueExtension";
	public static final String ImageCollectionValueNameMapping = "__ValueName";

	/**
	 * Registered on the data source in the constructor, so each completed load rebuilds the
	 * display items and notifies the list through refreshAdapter.
	 */
	protected OnLoaded _onLoaded = new OnLoaded() {
		@Override
		public void loaded() throws Exception {
			refreshAdapter();
		}
	};

	/**
	 * Default text colors that getTextColor uses when neither the column nor a row color mapping
	 * supplies one: index columns get white, level 1 or unleveled columns get black, and deeper
	 * levels get gray.
	 */
	protected static final int IndexColumnTextColor = Color.WHITE;
	protected static final int FirstLevelColor = Color.rgb(0, 0, 0);
	protected static final int OtherLevelColor = Color.rgb(102, 102, 102);

	/**
	 * Flattened rows as the list shows them. Adapter positions index this list, and
	 * groupDataSource clears and refills it on every refresh.
	 */
	protected List<DisplayItem> _displayItems = new ArrayList<DisplayItem>();
	protected RowItemsFactory _factory;
	protected final DecimalFormat _decimalFormatter;
	protected final AdapterParameters _parameters;
	
	/**
	 * This same list instance is handed to the factory in the constructor, and addButton appends
	 * to it.
	 */
	private final List<ListButtonRow> _listButtonRowCollection = new ArrayList<ListButtonRow>();
	
	//shown when the value of a thumbnail is missing
	private Bitmap _missingImageBitmap;

	/**
	 * View tag key under which fillDataView stores the adapter position on each column view. The
	 * check, tri-state, text and image listeners read it back.
	 */
	private final static int PositionTag = R.id.precision;
	protected final static Integer DefaultRowBackgroundColor = Color.WHITE;
	private final static Integer SelectedRowBackgroundColor = Color.rgb(220, 233, 247);
	/**
	 * Background for rows whose grouping level is above zero.
	 */
	protected static final int SlaveRowBackgroundColor = Color.rgb(224, 224, 224);

	/**
	 * Used by textChanged when an empty string is entered into a numeric column, and by
	 * getSelectedText when the numeric value is null. While it is null, empty input stores null.
	 */
	private BigDecimal _defaultNumericValue = null;
	/**
	 * Field that textChanged writes and getSelectedText reads. refreshColumns chooses it; if that
	 * leaves it null, the first editable text column filled in fillTextColumnData is taken
	 * instead.
	 */
	String _editableColumnMapping = null;

	/**
	 * When true, fillViewsWithData highlights the row whose item id equals _selectedItemId.
	 */
	boolean _backlightSelector = false;

	/**
	 * Set only from outside through setSelectedItemId and used only for backlighting. It is
	 * separate from _lastSelectedItemId, which the click handlers maintain.
	 */
	private Integer _selectedItemId = null;
	protected IRowCreator _rowCreator = null;

	/**
	 * Secondary source that fillImageCollectionColumnData filters per row by primary key values.
	 * It has to be set before any ImageCollection column is filled.
	 */
	private IDataSource _imageCollectionDataSource;
	
	/**
	 * The tag holds the column info and PositionTag holds the adapter position, both set during
	 * binding. Selection runs first, so the item click callback fires before the row value is
	 * written as 1 or 0.
	 */
	private CompoundButton.OnCheckedChangeListener _checkListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
			try {
				IColumnInfo columnInfo = (IColumnInfo) checkBox.getTag();
				Integer position = (Integer) checkBox.getTag(PositionTag);
				String fieldMapping = columnInfo.getFieldMapping();

				selectionChanged(checkBox, position);
				
				DataRow dataRow = _displayItems.get(position).getDataRow();
				if (dataRow != null) {
					dataRow.setValue(fieldMapping, isChecked ? 1 : 0);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};
	

	/**
	 * Selects the row of the tapped gallery image, then forwards the click to the optional
	 * onImageClicked callback.
	 */
	private OnClickListener _imageClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Integer itemPosition = (Integer) v.getTag(PositionTag);
				setSelectedItem(v, itemPosition);
				if (_parameters.onImageClicked != null) {
					_parameters.onImageClicked.onClick(v);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Unlike the plain check box listener, a null state is written as null, so the column can hold
	 * 1, 0 or no value. Exceptions here propagate to the button rather than being handled.
	 */
	private OnCheckedChangeListener _triStateClick = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(View v, Boolean isChecked) throws Exception {
			IColumnInfo columnInfo = (IColumnInfo) v.getTag();
			String fieldMapping = columnInfo.getFieldMapping();
			Integer position = (Integer) v.getTag(PositionTag);

			selectionChanged(v, position);

			DataRow dataRow = _displayItems.get(position).getDataRow();
			if (dataRow != null) {
				dataRow.setValue(fieldMapping, isChecked == null ? null : isChecked ? 1 : 0);
			}
		}
	};

	private OnClickListener _multiCheckClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Integer position = (Integer) v.getTag(PositionTag);
				multiSelectionChanged(v, position);
			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	private OnClickListener _textClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				Integer position = (Integer) v.getTag(PositionTag);
				selectionChanged(v, position);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	/**
	 * Returning true consumes the long press, so Android does not also deliver a click for it. The
	 * result is true even when handling throws.
	 */
	private OnLongClickListener _textLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View view) {
			try {
				Integer position = (Integer) view.getTag(PositionTag);
				itemLongClicked(view, position);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
			return true;
		}
	};

	/**
	 * Here the tag is the row ViewHolder, not a column info, so the position comes from the
	 * holder. The row becomes the only selected item before the button row's own listener runs, so
	 * that listener sees this row as the data source's selection.
	 */
	private final OnClickListener _itemTechnicalButtonClick = new OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				ViewHolder holder = (ViewHolder) view.getTag();
				Integer position = holder.getPosition();

				DisplayItem displayItem = _displayItems.get(position);
				DataRow dataRow = displayItem.getDataRow();

				_parameters.dataSource.clearSelectedItems();
				_parameters.dataSource.addSelectedItem(dataRow);

				ListButtonRow listButtonRow = displayItem.getButton();
				OnClickListener onClickListener = listButtonRow.getOnClickListener();
				if (onClickListener != null) {
					onClickListener.onClick(view);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Display item id of the current single selection, or -1 when there is none. It is a long so
	 * it can be passed as the id argument of the item click callbacks.
	 */
	long _lastSelectedItemId = -1;
	/**
	 * Text box currently marked active, kept so the next selection can deactivate it or toggle its
	 * highlight.
	 */
	private FakeTextBox _lastSelectedFakeTextBox = null;

	/**
	 * The row creator installs this on whole rows. In multi-choice mode a tap toggles the row in
	 * the selection instead of replacing the selection.
	 */
	private final OnClickListener _dataItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				ViewHolder vh = (ViewHolder) v.getTag();
				int position = vh.getPosition();
				if (_parameters.multiChoiceCheckBoxEnabled) {
					multiSelectionChanged(v, position);
				} else {
					selectionChanged(v, position);
				}
			} catch (LibraryException ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final OnLongClickListener _dataItemLongClick = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			try {
				ViewHolder viewHolder = (ViewHolder) v.getTag();
				int position = viewHolder.getPosition();
				itemLongClicked(v, position);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
			return true;
		}

	};

	/**
	 * Adapter-wide editable flag, combined with row and column settings in isRowEditable.
	 */
	private boolean _editable = true;

	/**
	 * The DecimalFormat uses the default locale and is set to parse into BigDecimal, which the
	 * Decimal branch of textChanged casts to. The load callback, factory and row creator are wired
	 * here, so the row creator receives the three row-level listeners before any view is built.
	 */
	public DataTableAdapter(AdapterParameters parameters) throws Exception {
		_parameters = parameters;
		_decimalFormatter = new DecimalFormat();
		_decimalFormatter.setParseBigDecimal(true);

		parameters.dataSource.setOnLoaded(_onLoaded);

		_factory = new RowItemsFactory(parameters, _listButtonRowCollection);
		_rowCreator = _factory.createRowCreator(_itemTechnicalButtonClick, _dataItemClick, _dataItemLongClick);
	}

	/**
	 * Rebuilds the display items in place. The list object itself is kept, so existing references
	 * to _displayItems stay valid.
	 */
	protected void groupDataSource() throws Exception {
		_displayItems.clear();
		_factory.createView(_displayItems);
	}

	public Type getType() {
		return _factory.getType();
	}

	/**
	 * The divider is switched on only for the last item in the list.
	 */
	void showLastElementDivider(int position, LinearLayout parentLayout) {
		if (parentLayout instanceof RowPanel) {
			RowPanel panel = (RowPanel) parentLayout;
			if (position == getCount() - 1) {
				panel.setShowDivider(true);
			}
		}
	}

	/**
	 * Applies to data rows and to hierarchical rows, whose types getItemViewType remaps to Length
	 * or above. Button and section rows keep their background. With showSelector off, the
	 * background becomes transparent.
	 */
	void setupSelector(int itemViewType, LinearLayout parentLayout) {
		if (parentLayout != null && (itemViewType == DisplayItemType.Data || itemViewType >= DisplayItemType.Length)) {
			if (_parameters.showSelector) {
				parentLayout.setBackgroundResource(R.drawable.list_selector_background);
			} else {
				parentLayout.setBackgroundColor(Color.TRANSPARENT);
			}
		}
	}

	/**
	 * Paints the selected color when the row's item id matches _selectedItemId. Other rows get the
	 * selector drawable only when showSelector is on; otherwise they keep their current
	 * background.
	 */
	void setBacklightRow(DisplayItem displayItem, LinearLayout parentLayout) throws Exception {
		int itemId = displayItem.getDataRow().getItemId();
		if (_selectedItemId != null && _selectedItemId == itemId) {
			parentLayout.setBackgroundColor(SelectedRowBackgroundColor);
		} else {
			if (_parameters.showSelector) {
				parentLayout.setBackgroundResource(R.drawable.list_selector_background);
			}
		}
	}

	/**
	 * Every TextView in the holder gets the button text, and the first child of every Panel, cast
	 * to ImageView, gets the button bitmap.
	 */
	protected void fillButtonRow(int position, DisplayItem data, ViewHolder holder) {
		ListButtonRow button = data.getButton();
		String text = button.getText();
		Bitmap bitmap = button.getBitmap();

		Iterator<View> columns = holder.getIterator();
		while (columns.hasNext()) {
			View view = columns.next();
			if (view instanceof TextView) {
				TextView textView = (TextView) view;
				textView.setText(text);
			} else if (view instanceof Panel) {
				Panel layout = (Panel) view;
				ImageView imageView = (ImageView) layout.getChildAt(0);
				imageView.setImageBitmap(bitmap);
			}
		}
	}

	void hideSeparator(View view, boolean hasValue) {
		view.setVisibility(hasValue ? View.VISIBLE : View.GONE);
	}

	/**
	 * Filters the shared image collection source to rows whose primary key columns equal this
	 * row's key values, then hands the resulting thumbnails to the gallery. When the filtered
	 * source is empty, the gallery gets a null collection and the method returns false.
	 */
	protected boolean fillImageCollectionColumnData(DataRow dataRow, View view, String fieldMapping, int position)
			throws Exception {
		GalleryView galleryView = (GalleryView) view;
		Map<String, String> primaryKeyValues = getPrimaryKeyValueList(dataRow, _parameters.dataSource.getPrimaryKeys());
		Integer dataSourceTypeId = galleryView.getBinarySourceTypeId();
		FilterManager filter = createFilterManager(primaryKeyValues);
		_imageCollectionDataSource.filter(filter);

		BinaryFileCollection map = null;
		if (_imageCollectionDataSource.getCount() > 0) {
			map = getImageMap(_imageCollectionDataSource, dataSourceTypeId);
		}
		galleryView.setImageData(map);
		galleryView.setOnImageClicked(_imageClick);

		return map != null ? true : false;
	}

	/**
	 * Builds one photo BinaryFile per filtered row, carrying the id, type id, name, path and
	 * extension from the mapping columns. A row with a null or empty blob gets the shared
	 * placeholder as its thumbnail instead of a decoded image.
	 */
	private BinaryFileCollection getImageMap(IDataSource imageCollectionDataSource, Integer typeId) throws Exception {
		BinaryFileCollection result = new BinaryFileCollection();
		DataRowCollection rows = imageCollectionDataSource.getDataRowCollection();
		if (rows != null) {
			for (DataRow row : rows.filteredIterator()) {
				int id = row.getValueAsInt(ImageCollectionIdMapping);
				byte[] value = row.getValueAsBlob(ImageCollectionValueMapping);
				String valueName = row.getValueAsString(ImageCollectionValueNameMapping);
				Integer typeIdValue = row.getValueAsInt(ImageCollectionTypeIdMapping);
				String path = row.getValueAsString(ImageCollectionValuePathMapping);
				String extension = row.getValueAsString(ImageCollectionExtensionMapping);

				Bitmap image;
				if (value != null && value.length > 0) {
					image = BitmapManager.getInstance().loadThumbnail(value, null);
				} else {
					image = getMissingImageBitmap();
				}

				BinaryFile binaryFile = new BinaryFile(id, typeIdValue, valueName, BinaryFileType.Photo, path, extension,
						null, null, null);
				binaryFile.setThumbnail(image);
				result.add(binaryFile);
			}
		}
		return result;
	}

	/**
	 * Loaded on first use and cached for the adapter's lifetime.
	 */
	private Bitmap getMissingImageBitmap() {
		if (_missingImageBitmap == null) {
			BitmapManager bitmapManager = BitmapManager.getInstance();
			_missingImageBitmap = bitmapManager.getResourceBitmap(R.drawable.small_icon);
		}
		return _missingImageBitmap;
	}

	/**
	 * Adds one IsEqualTo specification per primary key. An empty key map yields a manager with no
	 * specifications.
	 */
	private FilterManager createFilterManager(Map<String, String> primaryKeyValues) throws Exception {
		FilterManager filterManager = new FilterManager();
		for (Entry<String, String> entry : primaryKeyValues.entrySet()) {
			String key = entry.getKey();
			String value = entry.getValue();

			ElementDescription elementDescription = new ElementDescription(key);
			FilterValue filterValue = new FilterValue(value);
			FilterSpecification filterSpecification = new FilterSpecification(elementDescription,
					FilterOperation.IsEqualTo, filterValue);
			filterManager.add(filterSpecification);
		}
		return filterManager;
	}

	/**
	 * Values are read as strings and may be null. The key names come from the main data source,
	 * not from the image source.
	 */
	private Map<String, String> getPrimaryKeyValueList(DataRow dataRow, List<String> primaryKeys)
			throws LibraryException {
		Map<String, String> result = new HashMap<String, String>();
		for (String keyName : primaryKeys) {
			String value = dataRow.getValueAsString(keyName);
			result.put(keyName, value);
		}
		return result;
	}

	/**
	 * Returns whether the row holds any value for the field, regardless of the progress shown.
	 */
	protected boolean fillProgressBardColumnData(DataRow dataRow, View view, String fieldMapping)
			throws LibraryException {
		ProgressBar progressBar = (ProgressBar) view;
		Object value = dataRow.getValueAsObject(fieldMapping);

		fillProgressBar(progressBar, value);

		return value != null;
	}

	/**
	 * Float and BigDecimal values are truncated toward zero by intValue, so 42.9 shows as 42. Any
	 * other value is cast to Integer.
	 */
	void fillProgressBar(ProgressBar progressBar, Object value) {
		Integer progress = 0;

		if (value instanceof Float) {
			Float progressValue = (Float) value;
			progress = progressValue != null ? progressValue.intValue() : 0;
		} else if (value instanceof BigDecimal) {
			BigDecimal progressValue = (BigDecimal) value;
			progress = progressValue != null ? progressValue.intValue() : 0;
		} else {
			progress = (Integer) value;
		}
		progressBar.setProgress(progress);
	}

	/**
	 * Rows with a non-null, non-zero grouping level show the slave action image; all others show
	 * the normal one. The row and its position are stored on the panel's parent layout as its tag
	 * and id.
	 */
	protected boolean fillImageButtonColumnData(DataRow dataRow, int position, View view, Integer groupingLevel)
			throws Exception {
		Panel panel = (Panel) view;
		ImageView imageView = (ImageView) panel.getChildAt(0);

		int imageResourceId;
		if (groupingLevel != null && groupingLevel != 0) {
			imageResourceId = _parameters.slaveActionButtonImageId;
		} else {
			imageResourceId = _parameters.actionButtonImageId;
		}
		Bitmap bitmap = _parameters.binaryDataProvider.getBitmap(imageResourceId);
		imageView.setImageBitmap(bitmap);
		imageView.setScaleType(ScaleType.CENTER_INSIDE);

		LinearLayout layout = (LinearLayout) panel.getParent();
		layout.setTag(dataRow);
		layout.setId(position);
		return bitmap != null;
	}

	/**
	 * A null mapping or a null value shows unchecked. The listener is detached before setChecked;
	 * otherwise setChecked on a recycled box would fire _checkListener with the previous binding's
	 * tag and position, selecting that row and writing into it. Binding then sets the enabled
	 * state from isRowEditable. Always reports a value.
	 */
	protected boolean fillCheckBoxColumnData(DataRow dataRow, View view, IColumnInfo columnInfo, String fieldMapping,
			int position) throws LibraryException {
		CheckBox checkBox = (CheckBox) view;
		Boolean isChecked = false;
		if (fieldMapping != null) {
			Boolean value = dataRow.getValueAsBoolean(fieldMapping);
			if (value != null) {
				isChecked = value;
			}
		}
		checkBox.setOnCheckedChangeListener(null);
		checkBox.setChecked(isChecked);
		checkBox.setEnabled(true);

		if (checkBox.isEnabled()) {
			bindCheckedChanged(checkBox, position, columnInfo, fieldMapping);
		}
		return true;
	}

	/**
	 * The checked state mirrors the data source's selection set rather than a row field. Changes
	 * arrive through a click listener, not a checked-change listener, so rebinding does not alter
	 * the selection. Always reports a value.
	 */
	protected boolean fillMultiChoiceCheckBoxColumnData(DataRow dataRow, View view, IColumnInfo columnInfo,
			String fieldMapping, int position) throws NumberFormatException, LibraryException {
		CheckBox checkBox = (CheckBox) view;
		boolean isSelected = _parameters.dataSource != null ? _parameters.dataSource.isSelected(dataRow) : false;
		checkBox.setChecked(isSelected);
		checkBox.setEnabled(true);

		if (checkBox.isEnabled()) {
			bindMultiCheckedChanged(checkBox, position, columnInfo);
		}
		return true;
	}

	/**
	 * Reports a value only for a non-null state. The listener and enabled state are rebound only
	 * for editable columns.
	 */
	protected boolean fillTriStateButtonColumnData(DataRow dataRow, View view, IColumnInfo columnInfo,
			String fieldMapping, int position) throws LibraryException {
		TriStateButton triStateButton = (TriStateButton) view;
		Boolean isChecked = dataRow.getValueAsBoolean(fieldMapping);

		triStateButton.setIsChecked(isChecked);

		if (columnInfo.isEditable()) {
			bindCheckedChanged(triStateButton, position, columnInfo, fieldMapping);
		}

		return isChecked != null;
	}

	/**
	 * The row field holds a resource id that the binary data provider resolves. A null id clears
	 * the image and hides the whole panel.
	 */
	protected boolean fillImageColumnData(DataRow dataRow, View view, IColumnInfo columnInfo, String fieldMapping)
			throws LibraryException, Exception {
		boolean result = false;
		Panel panel = (Panel) view;
		ImageView imageView = (ImageView) panel.getChildAt(0);
		Integer resourceId = dataRow.getValueAsInt(fieldMapping);
		if (resourceId != null) {
			Bitmap bitmap = _parameters.binaryDataProvider.getBitmap(resourceId);
			imageView.setImageBitmap(bitmap);
			imageView.setScaleType(ScaleType.CENTER_INSIDE);
			result = true;
		} else {
			imageView.setImageBitmap(null);
		}
		view.setVisibility(resourceId != null ? View.VISIBLE : View.GONE);
		return result;
	}

	/**
	 * Sets only the enabled state from isRowEditable and the click and long-click selection
	 * listeners. Edited text reaches the row through textChanged.
	 */
	void bindTextChanged(FakeTextBox fakeTextBox, int position, IColumnInfo columnInfo, String fieldMapping)
			throws NumberFormatException, LibraryException {
		fakeTextBox.setEnabled(isRowEditable(position, columnInfo));
		fakeTextBox.setClickable(true);
		fakeTextBox.setOnClickListener(_textClick);
		fakeTextBox.setOnLongClickListener(_textLongClick);
	}

	private void bindMultiCheckedChanged(CheckBox checkBox, int position, IColumnInfo columnInfo)
			throws NumberFormatException, LibraryException {
		checkBox.setEnabled(isRowEditable(position, columnInfo));
		checkBox.setOnClickListener(_multiCheckClick);
	}

	private void bindCheckedChanged(CheckBox checkBox, int position, IColumnInfo columnInfo, String fieldMapping)
			throws NumberFormatException, LibraryException {
		checkBox.setEnabled(isRowEditable(position, columnInfo));
		checkBox.setOnCheckedChangeListener(_checkListener);
	}

	private void bindCheckedChanged(TriStateButton triStateButton, int position, IColumnInfo columnInfo,
			String fieldMapping) throws NumberFormatException, LibraryException {
		triStateButton.setEnabled(isRowEditable(position, columnInfo));
		triStateButton.setOnCheckedChangeListener(_triStateClick);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LinearLayout parentLayout = null;
		try {
			LinearLayout dataLayout;
			DisplayItem data = _displayItems.get(position);
			int displayItemType = data.getDisplayItemType();
			Integer groupingLevel = data.getGroupingLevel();

			if (convertView == null) {
				parentLayout = dataLayout = _rowCreator.createColumnControl(displayItemType, groupingLevel);
			} else {
				parentLayout = dataLayout = (LinearLayout) convertView;
			}

			ViewHolder holder = (ViewHolder) parentLayout.getTag();
			fillViewsWithData(position, holder, dataLayout, data);

			// dodanie koloru tła
			if ((displayItemType == DisplayItemType.Data || displayItemType >= DisplayItemType.HierarchicalItems)) {
				// This runs after fillViewsWithData, so for these rows this color becomes the
				// final background. A color from rowBackgroundColorMapping wins; otherwise rows
				// above level zero get gray and top-level rows get white.
				if (_parameters.rowBackgroundColorMapping != null) {
					if (!setBackgroundColor(position, dataLayout)) {
						if (groupingLevel != null && groupingLevel > 0) {
							dataLayout.setBackgroundColor(SlaveRowBackgroundColor);
						} else {
							dataLayout.setBackgroundColor(DefaultRowBackgroundColor);
						}
					}
				} else {
					if (groupingLevel != null && groupingLevel > 0) {
						dataLayout.setBackgroundColor(SlaveRowBackgroundColor);
					} else {
						dataLayout.setBackgroundColor(DefaultRowBackgroundColor);
					}
				}
			}

			// Only position 0 inside a MultiRowList gets a top offset: the header handler height
			// when the header is visible, else its own current padding. Every other row is set to
			// 0, which also clears an offset left on a recycled view that was once at position 0.
			int topPadding = 0;
			if (position == 0 && parent != null && parent.getParent() != null
					&& parent.getParent() instanceof MultiRowList) {
				MultiRowList multiRowList = (MultiRowList) parent.getParent();
				if (!multiRowList.isHeaderVisible()) {
					topPadding = dataLayout.getPaddingTop();
				} else {
					topPadding = multiRowList.getHandlerHeight();
				}
			}

			dataLayout.setPadding(dataLayout.getPaddingLeft(), topPadding, dataLayout.getPaddingRight(),
					dataLayout.getPaddingBottom());

			if (_parameters.actionButtonVisibilityMapping != null) {
				hideOrShowActionButtonLayout(position, holder);
			}

		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
			parentLayout = new LinearLayout(_parameters.context);
		}
		return parentLayout;
	}

	/**
	 * Always sets a color: the row's mapped value when present, else white. Returns false when no
	 * value was found, so getView can substitute the grouping-level color.
	 */
	protected boolean setBackgroundColor(int position, LinearLayout dataLayout) throws NumberFormatException,
			LibraryException {
		boolean result = false;
		Integer colorValue = DefaultRowBackgroundColor;
		String fieldMapping = _parameters.rowBackgroundColorMapping;
		if (fieldMapping != null) {
			DataRow dataRow = _displayItems.get(position).getDataRow();
			if (dataRow != null) {
				Integer value = dataRow.getValueAsInt(fieldMapping);
				if (value != null) {
					result = true;
					colorValue = value;
				}
			}
		}
		dataLayout.setBackgroundColor(colorValue);
		return result;
	}

	/**
	 * A true mapped value hides the action area and false shows it.
	 */
	protected void hideOrShowActionButtonLayout(int position, ViewHolder holder) throws NumberFormatException,
			LibraryException {
		LinearLayout actionLayout = holder.getActionLayout();
		if (actionLayout != null) {
			DisplayItem displayItem = _displayItems.get(position);
			DataRow dataRow = displayItem.getDataRow();
			if (dataRow != null) {
				boolean hideValue = dataRow.getValueAsBoolean(_parameters.actionButtonVisibilityMapping);
				actionLayout.setVisibility(hideValue ? View.GONE : View.VISIBLE);
			}
		}
	}

	public Integer getSelectedItemId() {
		return _selectedItemId;
	}

	public void setSelectedItemId(Integer value) {
		_selectedItemId = value;
	}

	/**
	 * Order matters: setSelectedItems searches the rebuilt display items, and the list is notified
	 * only after both steps.
	 */
	public void refreshAdapter() throws Exception {
		groupDataSource();
		setSelectedItems();
		notifyDataSetChanged();
	}

	/**
	 * Restores _lastSelectedItemId from the last row in the data source's selection. If that row
	 * has no display item after regrouping, the previous id is kept.
	 */
	private void setSelectedItems() {
		List<DataRow> items = _parameters.dataSource.getSelectedItems();
		DataRow lastSelectedDataRow;
		DisplayItem displayItem;
		int itemsCount = items.size();
		if (itemsCount > 0) {
			lastSelectedDataRow = items.get(itemsCount - 1);
			if (lastSelectedDataRow != null) {
				displayItem = findDisplayItemById(lastSelectedDataRow.getItemId());
				if (displayItem != null) {
					_lastSelectedItemId = displayItem.getItemId();
				}
			}
		}
	}

	public boolean isBacklightSelector() {
		return _backlightSelector;
	}

	public void setBacklightSelector(boolean value) {
		_backlightSelector = value;
	}

	public void addButton(ListButtonRow button) {
		_listButtonRowCollection.add(button);
	}

	/**
	 * The item click callback receives a null parent and the row's display item id.
	 */
	private void selectionChanged(View v, int position) throws LibraryException {
		setSelectedItem(v, position);
		if (_parameters.itemClick != null) {
			_parameters.itemClick.onItemClick(null, v, position, _lastSelectedItemId);
		}
	}

	/**
	 * Single selection: the data source's selection is cleared before the row is added, so only
	 * one row stays selected.
	 */
	private void setSelectedItem(View v, int position) throws LibraryException {
		DisplayItem displayItem = _displayItems.get(position);
		DataRow dataRow = displayItem.getDataRow();
		int itemId = displayItem.getItemId();
		_parameters.dataSource.clearSelectedItems();
		_parameters.dataSource.addSelectedItem(dataRow);
		_lastSelectedItemId = itemId;

		refreshFakeTextBoxState(v);
	}

	/**
	 * Performs the same selection steps as setSelectedItem, then calls the optional long-click
	 * callback.
	 */
	private void itemLongClicked(View v, int position) throws LibraryException {
		DisplayItem displayItem = _displayItems.get(position);
		DataRow dataRow = displayItem.getDataRow();
		int itemId = displayItem.getItemId();
		_parameters.dataSource.clearSelectedItems();
		_parameters.dataSource.addSelectedItem(dataRow);
		_lastSelectedItemId = itemId;

		refreshFakeTextBoxState(v);

		if (_parameters.itemLongClick != null) {
			_parameters.itemLongClick.onItemLongClick(null, v, position, _lastSelectedItemId);
		}
	}

	/**
	 * Finds the text box of the tapped row, either from the ViewHolder tag or from the view
	 * itself. Tapping the same box again toggles its highlight; a different box is activated and
	 * highlighted, and the previous one is deactivated. When no box is found, the previous one is
	 * deactivated and the reference cleared.
	 */
	private void refreshFakeTextBoxState(View v) {
		FakeTextBox currentFakeTextBox = null;

		Object tag = v.getTag();
		if (tag instanceof ViewHolder) {
			ViewHolder holder = (ViewHolder) tag;
			currentFakeTextBox = holder.getFakeTextBox();
		} else if (v instanceof FakeTextBox) {
			currentFakeTextBox = (FakeTextBox) v;
		}

		if (currentFakeTextBox != null) {
			if (_lastSelectedFakeTextBox != null && _lastSelectedFakeTextBox == currentFakeTextBox) {
				if (_lastSelectedFakeTextBox == currentFakeTextBox) {
					currentFakeTextBox.switchHighlightState();
				}
			} else {
				currentFakeTextBox.setActive(true);
				currentFakeTextBox.setupHighlight();
			}
		}

		if (_lastSelectedFakeTextBox != null && _lastSelectedFakeTextBox != currentFakeTextBox) {
			_lastSelectedFakeTextBox.setActive(false);
		}
		_lastSelectedFakeTextBox = currentFakeTextBox;
	}

	/**
	 * Toggles the row in the data source selection. Only adding updates _lastSelectedItemId and
	 * the active text box. Removing leaves both unchanged, so the click callback may then receive
	 * the id of an earlier row.
	 */
	private void multiSelectionChanged(View v, int position) throws LibraryException {
		DisplayItem displayItem = _displayItems.get(position);
		DataRow dataRow = displayItem.getDataRow();
		int itemId = displayItem.getItemId();
		
		if (_parameters.dataSource.isSelected(dataRow)) {
			_parameters.dataSource.deleteSelectedItem(dataRow);
		} else {
			_parameters.dataSource.addSelectedItem(dataRow);
			_lastSelectedItemId = itemId;
			
			refreshFakeTextBoxState(v);
		}
		if (_parameters.itemClick != null) {
			_parameters.itemClick.onItemClick(null, v, position, _lastSelectedItemId);
		}
	}

	public void setDataRowChanged(IDataRowChanged dataRowChangedEvent) {
		_parameters.dataSource.setDataRowChanged(dataRowChangedEvent);
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}

	public void setDefaultNumericValue(BigDecimal defaultValue) {
		_defaultNumericValue = defaultValue;
	}

	/**
	 * Writes edited text into the editable column of the last selected row, converting it by the
	 * field type of the editable column at that row's grouping level. Example with an English
	 * locale and an Int column: "12.7" parses to 12.7 and is stored as 12. "" stores 0 when the
	 * default is 0, or null when there is no default. A Decimal column parses "3.5" to BigDecimal
	 * 3.5 and stores 3.5f. Unparsable text makes the parse throw ParseException.
	 */
	public void textChanged(String value) throws Exception {
		if (_lastSelectedItemId > -1) {
			Object storedValue = value;
			// The last selected id may no longer exist among the display items. If a refresh
			// removed it, displayItem is null and nothing is written.
			DisplayItem displayItem = findDisplayItemById((int) _lastSelectedItemId);
			DataRow dataRow = displayItem != null ? displayItem.getDataRow() : null;
			if (dataRow != null) {
				Integer groupingLevel = displayItem.getGroupingLevel();
				IColumnInfo columnInfo = _rowCreator.getEditableColumnInfo(groupingLevel);
				if (columnInfo != null) {
					FieldType fieldType = columnInfo.getFieldType();
					switch (fieldType) {
					// Text columns store the input unchanged.
					case String:
						break;

					case Int:
						BigDecimal bigDecimal;
						if (value.equals("")) {
							bigDecimal = _defaultNumericValue;
						} else {
							Number number = NumberFormat.getInstance().parse(value);
							bigDecimal = new BigDecimal(number.toString());
						}
						if (bigDecimal != null) {
							storedValue = bigDecimal.intValue();
						} else {
							value = null;
							storedValue = null;
						}
						break;

					case Decimal:
						if (value.equals("")) {
							bigDecimal = _defaultNumericValue;
						} else {
							bigDecimal = (BigDecimal) _decimalFormatter.parse(value);
						}
						if (bigDecimal != null) {
							storedValue = bigDecimal.floatValue();
						} else {
							value = null;
							storedValue = null;
						}
						break;

					// Any other field type stores null.
					default:
						value = null;
						storedValue = null;
						break;
					}

					dataRow.setEditing(true);
					// The value goes to _editableColumnMapping, not to the column info's own
					// mapping, so both must name the same field for the value to appear in the
					// shown column.
					dataRow.setValue(_editableColumnMapping, storedValue);
					dataRow.setEditing(false);

				}
			}
		}
	}

	/**
	 * Mirrors textChanged by reading the editable column of the last selected row as text. Int
	 * values use toString, so 1500 gives "1500". A default of 1500, used when the value is null,
	 * is formatted by the locale instead, giving "1,500" in an English locale. Returns "" when no
	 * row, column info or value applies.
	 */
	public String getSelectedText() throws Exception {
		String result = "";
		DisplayItem displayItem = findDisplayItemById((int) _lastSelectedItemId);
		if (displayItem != null) {
			DataRow dataRow = displayItem.getDataRow();
			if (dataRow != null) {
				Integer groupingLevel = displayItem.getGroupingLevel();
				IColumnInfo columnInfo = _rowCreator.getEditableColumnInfo(groupingLevel);
				if (columnInfo != null) {
					FieldType fieldType = columnInfo.getFieldType();
					switch (fieldType) {
					case String:
						result = dataRow.getValueAsString(_editableColumnMapping);
						break;

					case Int:
						Integer intValue = dataRow.getValueAsInt(_editableColumnMapping);
						if (intValue != null) {
							result = intValue.toString();
						} else if (_defaultNumericValue != null) {
							result = NumberFormat.getInstance().format(_defaultNumericValue.intValue());
						} else {
							result = "";
						}
						break;

					case Decimal:
						Double value = dataRow.getValueAsDouble(_editableColumnMapping);
						if (value != null) {
							result = ValueFormatter.formatDoubleValue(value, null);
						} else if (_defaultNumericValue != null) {
							result = NumberFormat.getInstance().format(_defaultNumericValue.doubleValue());
						} else {
							result = "";
						}
						break;
					}

				}
			}
		}
		return result;
	}

	/**
	 * Linear scan that returns the first item with the id, or null.
	 */
	private DisplayItem findDisplayItemById(int itemId) {
		DisplayItem result = null;
		Iterator<DisplayItem> iterator = _displayItems.iterator();
		while (iterator.hasNext() && result == null) {
			DisplayItem displayItem = iterator.next();
			if (itemId == displayItem.getItemId()) {
				result = displayItem;
			}
		}
		return result;
	}

	/**
	 * Combines the adapter flag with row and column settings. With _editable true and a row
	 * mapping, the row value must be 1 and the column, if given, must be editable. With _editable
	 * true and no mapping, a non-editable column turns editing off. With _editable false, an
	 * editable column turns it back on, even when a row mapping exists. Example: _editable false,
	 * column editable, row value 0 gives true.
	 */
	public boolean isRowEditable(int position, IColumnInfo columnInfo) throws NumberFormatException, LibraryException {
		boolean editable = _editable;
		if (editable && _parameters.isRowEditableMapping != null) {
			DataRow dataRow = _displayItems.get(position).getDataRow();
			if (dataRow != null) {
				editable = dataRow.getValueAsInt(_parameters.isRowEditableMapping) == 1
						&& (columnInfo == null ? true : columnInfo.isEditable());
			}
		} else if (editable && columnInfo != null && !columnInfo.isEditable()) {
			editable = false;
		} else if (!editable && (columnInfo != null && columnInfo.isEditable())) {
			editable = true;

		}
		return editable;
	}

	public void setImageCollectionDataSource(IDataSource imageCollectionDataSource) {
		this._imageCollectionDataSource = imageCollectionDataSource;
	}

	/**
	 * Picks the first column that is editable, visible and of a text-like type as the target of
	 * textChanged and getSelectedText, leaving null when none qualifies. The columns are then
	 * passed on to the row creator.
	 */
	public void refreshColumns(List<IColumnInfo> columns) throws LibraryException {
		_editableColumnMapping = null;
		Iterator<IColumnInfo> iterator = columns.iterator();
		while (iterator.hasNext() && _editableColumnMapping == null) {
			IColumnInfo columnInfo = iterator.next();
			if (columnInfo.isEditable() && !columnInfo.isHidden()) {
				ColumnType columnType = columnInfo.getColumnType();
				switch (columnType) {
				case Text:
				case Date:
				case ChooseFromTheList:
				case Email:
				case WebAddress:
				case Number:
				case Identifier:
					_editableColumnMapping = columnInfo.getFieldMapping();
					break;
				}
			}
		}

		_rowCreator.refreshColumns(columns);
	}

	/**
	 * Looks only at the row's editable mapping value: 1 gives true, while any other value, a null
	 * value or no selected row gives false. The adapter flag and column settings are not
	 * consulted.
	 */
	public boolean isSelectedRowEditable() throws NumberFormatException, LibraryException {
		DisplayItem displayItem = findDisplayItemById((int) _lastSelectedItemId);
		boolean result = false;
		if (displayItem != null) {
			DataRow dataRow = displayItem.getDataRow();
			if (dataRow != null) {
				Integer isEditable = dataRow.getValueAsInt(_parameters.isRowEditableMapping);
				if (isEditable != null && isEditable == 1) {
					result = true;
				}
			}
		}
		return result;
	}

	public void setShowSelector(boolean value) {
		_parameters.showSelector = value;
	}

	/**
	 * Clears only the adapter's own selection state. The data source's selected items are
	 * untouched, and the deactivated text box stays referenced.
	 */
	public void clearSelection() {
		_lastSelectedItemId = -1;
		if (_lastSelectedFakeTextBox != null) {
			_lastSelectedFakeTextBox.setActive(false);
		}
	}

	public void setMultiChoiceCheckBoxEnabled(boolean show, boolean isEnable) {
		_factory.setMultiChoiceCheckBoxEnabled(show, isEnable);
	}

	/**
	 * The position is stored on the holder first because row-level listeners read it back when
	 * tapped. Selector and backlight backgrounds are applied after the contents are filled.
	 */
	protected void fillViewsWithData(int position, ViewHolder holder, LinearLayout dataLayout, DisplayItem data)
			throws Exception {
		holder.setPosition(position);
		int itemType = getItemViewType(position);
		switch (itemType) {
		// Other types are filled only when they are 5 or above, so types 3 and 4 get no data here.
		case DisplayItemType.Button:
			fillButtonRow(position, data, holder);
			showLastElementDivider(position, dataLayout);
			break;

		case DisplayItemType.Data:
		case DisplayItemType.Section:
			fillDataView(itemType, position, data, holder, dataLayout);
			break;

		default:
			if (itemType >= DisplayItemType.Length) {
				fillDataView(itemType, position, data, holder, dataLayout);
			}
			break;
		}

		setupSelector(itemType, dataLayout);

		if (_backlightSelector) {
			setBacklightRow(data, dataLayout);
		}
	}

	/**
	 * Walks the holder's views in order. Column views, tagged with their column info, are filled
	 * according to column type and get the position under PositionTag. A separator view is shown
	 * only when the column before it had a value. It is then remembered, so the next column can
	 * hide it again when that column is hidden-if-empty, or is empty and shows no name.
	 */
	protected void fillDataView(int dataViewType, int position, DisplayItem data, ViewHolder holder,
			LinearLayout dataLayout) throws Exception {
		Integer groupLevel = data.getGroupingLevel();
		DataRow dataRow = data.getDataRow();
		Iterator<View> columns = holder.getIterator();
		if (dataLayout instanceof RowPanel) {
			RowPanel rowPanel = (RowPanel) dataLayout;
			// Sections never show a divider; other rows show one unless the item asks to hide it.
			rowPanel.setShowTopShadow(data.isShowShadow());
			rowPanel.setShowDivider(data.isHideDivider() || dataViewType == DisplayItemType.Section ? false : true);
		}

		View separator = null;

		Integer previousLevel = null;
		boolean previousLevelFieldHasValue = false;
		boolean nextLevel = false;
		while (columns.hasNext()) {

			View view = columns.next();

			Boolean hasValue = false;
			if (view.getTag() instanceof IColumnInfo) {
				IColumnInfo columnInfo = (IColumnInfo) view.getTag();
				view.setTag(PositionTag, position);
				String fieldMapping = columnInfo.getFieldMapping();
				Integer currentLevel = columnInfo.getLevel();
				// Consecutive columns at the same level form a group whose value flag is OR-ed
				// below, so a separator after the group shows if any member had a value. Example:
				// A (level 1, filled), a separator, then B (level 1, empty, hidden if empty). The
				// separator is first shown, then hidden by B, yet B's flag becomes true through A,
				// so a following separator shows.
				if (previousLevel != null && previousLevel.equals(currentLevel)) {
					nextLevel = true;
				}

				ColumnType columnType = columnInfo.getColumnType();
				switch (columnType) {
				case Text:
				case Date:
				case ChooseFromTheList:
				case Email:
				case WebAddress:
				case Number:
				case Identifier:
					hasValue = fillTextColumnData(dataRow, view, columnInfo, fieldMapping, position);
					break;

				case Image:
					hasValue = fillImageColumnData(dataRow, view, columnInfo, fieldMapping);
					break;

				case CheckBox:
					// Check box columns with dynamic properties are rendered as text.
					if (columnInfo.getDynamicColumnProperties() != null) {
						hasValue = fillTextColumnData(dataRow, view, columnInfo, fieldMapping, position);
					} else {
						hasValue = fillCheckBoxColumnData(dataRow, view, columnInfo, fieldMapping, position);
					}
					break;

				case MultiChoiceCheckBox:
					hasValue = fillMultiChoiceCheckBoxColumnData(dataRow, view, columnInfo, fieldMapping, position);
					break;

				case ImageButton:
					hasValue = fillImageButtonColumnData(dataRow, position, view, groupLevel);
					break;

				case TriStateButton:
					hasValue = fillTriStateButtonColumnData(dataRow, view, columnInfo, fieldMapping, position);
					break;

				case ProgressBar:
					hasValue = fillProgressBardColumnData(dataRow, view, fieldMapping);
					break;

				case ImageCollection:
					hasValue = fillImageCollectionColumnData(dataRow, view, fieldMapping, position);
					break;
				default:
					hasValue = false;
					break;
				}

				if (separator != null && (columnInfo.isHiddenIfEmpty() || (!hasValue && !columnInfo.showName()))) {
					hideSeparator(separator, hasValue);
				}
				if (nextLevel) {
					hasValue |= previousLevelFieldHasValue;
				}

				separator = null;
				previousLevel = currentLevel;
				previousLevelFieldHasValue = hasValue;
				nextLevel = false;
			} else if (view instanceof ISeparator) {
				if (previousLevelFieldHasValue) {
					separator = view;
				}
				hideSeparator(view, previousLevelFieldHasValue);
			}
		}
	}

	/**
	 * A row without the column hides the view and reports no value. Otherwise the value is
	 * formatted with the row or column format, and the header is prefixed only when names are
	 * shown and the view is not hidden for being empty.
	 */
	protected boolean fillTextColumnData(DataRow dataRow, View view, IColumnInfo columnInfo, String fieldMapping,
			int position) throws Exception {
		ITextView textView = (ITextView) view;
		String format = getFormat(columnInfo, dataRow);
		boolean containsColumn = dataRow.containsColumn(fieldMapping);
		boolean hasValue = false;
		
		if (!containsColumn) {
			view.setVisibility(View.GONE);
		} else {
			Object value = dataRow.getValueAsObject(fieldMapping);
			String strValue = ValueFormatter.getStringValue(value, format);
			hasValue = strValue != null && strValue.length() > 0;

			boolean isHiddenIfEmpty = columnInfo.isHiddenIfEmpty() && !hasValue;

			
			SpannableString headerText = null;
			SpannableString columnText = null;
			SpannableStringBuilder resultText = new SpannableStringBuilder();
			if (columnInfo.showName() && !isHiddenIfEmpty) {
				headerText = createHeaderText(dataRow, columnInfo);
				if (headerText != null) {
					resultText.append(headerText);
				}
			}
			columnText = createColumnText(strValue, columnInfo, dataRow, hasValue);
			if (columnText != null) {
				resultText.append(columnText);
			}

			view.setVisibility(!isHiddenIfEmpty ? View.VISIBLE : View.GONE);
			textView.setTextValue(resultText);

			if (view instanceof FakeTextBox) {
				FakeTextBox fakeTextBox = (FakeTextBox) view;
				// Views are recycled, so the active state and the remembered active box are
				// recomputed from the selected id on every bind.
				boolean isActive = _lastSelectedItemId == dataRow.getItemId();
				fakeTextBox.setActive(isActive);
				bindTextChanged(fakeTextBox, position, columnInfo, fieldMapping);

				if (isActive) {
					_lastSelectedFakeTextBox = fakeTextBox;
				}
			}

			// Fallback for when refreshColumns found no editable column: the first editable column
			// filled becomes the editing target.
			if (columnInfo.isEditable() && _editableColumnMapping == null) {
				_editableColumnMapping = fieldMapping;
			}
		}
		return hasValue;
	}

	@Override
	public int getViewTypeCount() {
		// BaseAdapter requires getItemViewType to return values from 0 to this count minus one, so
		// remapped hierarchical types must stay below the level count plus Length.
		return _factory.getLevelCount() + DisplayItemType.Length;
	}

	/**
	 * A per-row format from the format mapping overrides the column's fixed format. A null mapped
	 * value falls back to the fixed format.
	 */
	protected String getFormat(IColumnInfo columnInfo, DataRow dataRow) throws LibraryException {
		String result = null;
		String formatFieldMapping = columnInfo.getFormatMapping();
		if (formatFieldMapping != null) {
			result = dataRow.getValueAsString(formatFieldMapping);
		}

		if (result == null) {
			result = columnInfo.getFormat();
		}
		return result;
	}

	/**
	 * Header text gets a trailing ": ", or just a space when it already ends with a colon after at
	 * least one character. So "Name" and "Name:" both give "Name: ", while "" stays empty. Color,
	 * size and style fall back from the header settings to the column's text settings.
	 */
	protected SpannableString createHeaderText(DataRow dataRow, IColumnInfo columnInfo) throws NumberFormatException,
			LibraryException {
		String header = columnInfo.getHeader().trim();
		SpannableString result = null;
		if (header != null) {
			StringBuilder sb = new StringBuilder(header);
			if (header.matches("((.)+:)$")) {
				sb.append(' ');
			} else {
				if (header.length() > 0) {
					sb.append(':');
					sb.append(' ');
				}
			}

			Integer headerTextColor = getHeaderTextColor(columnInfo, dataRow);
			if (headerTextColor == null) {
				headerTextColor = columnInfo.getColor();
			}
			
			Float textSize = columnInfo.getHeaderTextSize();
			if (textSize == null) {
				textSize = columnInfo.getTextSize();
			}
			Integer textStyle = columnInfo.getHeaderTextStyle();
			if (textStyle == null) {
				textStyle = columnInfo.getTextStyle();
			}

			result = SpannableTextUtils.createFormatedText(sb, headerTextColor, textSize, textStyle);
		}

		return result;
	}

	/**
	 * With a color mapping, the row value is used unless it is null or 0, in which case the
	 * column's header color applies. Without a mapping, the header color is used directly.
	 */
	protected Integer getHeaderTextColor(IColumnInfo columnInfo, DataRow dataRow) throws NumberFormatException,
			LibraryException {
		Integer color;
		String headerColorMapping = columnInfo.getHeaderTextColorMapping();
		color = columnInfo.getHeaderTextColor();
		if (headerColorMapping != null) {
			color = dataRow.getValueAsInt(headerColorMapping);
			if (color == null || color.equals(0)) {
				color = color == null ? columnInfo.getHeaderTextColor() : columnInfo.getHeaderTextColor();
			}
		}
		return color;
	}

	/**
	 * An empty value in a column not hidden when empty shows the column's empty-value text. When
	 * that text is null, no span is produced.
	 */
	protected SpannableString createColumnText(String strValue, IColumnInfo columnInfo, DataRow dataRow,
			boolean hasValue) throws NumberFormatException, LibraryException {
		SpannableString result = null;

		if ((!hasValue && !columnInfo.isHiddenIfEmpty())) {
			strValue = columnInfo.getEmptyValueText();
		}

		if (strValue != null) {
			Integer textColor = getTextColor(columnInfo, dataRow);
			Integer backgroundColor = getBackgroundColor(columnInfo, dataRow);
			Integer textStyle = columnInfo.getTextStyle();

			result = new SpannableString(strValue);
			SpannableTextUtils.setupTextColor(result, textColor);
			SpannableTextUtils.setupBackgroundColor(result, backgroundColor);
			SpannableTextUtils.setupTextStyle(result, textStyle);
		}
		return result;
	}

	/**
	 * A background mapping takes precedence even when its row value is null, which leaves no
	 * background color.
	 */
	protected Integer getBackgroundColor(IColumnInfo columnInfo, DataRow dataRow) throws NumberFormatException,
			LibraryException {
		Integer result = null;
		String backgroundColorMapping = columnInfo.getBackgroundColorMapping();
		if (backgroundColorMapping != null) {
			result = dataRow.getValueAsInt(backgroundColorMapping);
		} else {
			result = columnInfo.getBackgroundColor();
		}
		return result;
	}

	/**
	 * A mapped row color of null or 0 falls back to the column color. If that is still null, the
	 * default depends on the column: index columns get white, level null or 1 gets black, and
	 * other levels get gray.
	 */
	protected Integer getTextColor(IColumnInfo columnInfo, DataRow dataRow) throws NumberFormatException,
			LibraryException {
		Integer result;
		String colorMapping = columnInfo.getColorMapping();
		result = columnInfo.getColor();
		if (colorMapping != null) {
			result = dataRow.getValueAsInt(colorMapping);
			if (result == null || result.equals(0)) {
				result = result == null ? columnInfo.getColor() : columnInfo.getColor();
			}
		}

		if (result == null) {
			if (columnInfo.isInIndex()) {
				result = IndexColumnTextColor;
			} else if (columnInfo.getLevel() == null || columnInfo.getLevel() == 1) {
				result = FirstLevelColor;
			} else {
				result = OtherLevelColor;
			}
		}
		return result;
	}

	@Override
	public int getCount() {
		return _displayItems.size();
	}

	@Override
	public Object getItem(int position) {
		return _displayItems.get(position);
	}

	/**
	 * Positions past the end yield -1 instead of throwing.
	 */
	@Override
	public long getItemId(int position) {
		long result = -1;
		if (_displayItems.size() > position) {
			result = _displayItems.get(position).getItemId();
		}
		return result;
	}

	/**
	 * Types at or above HierarchicalItems are shifted to start at Length, so hierarchical type
	 * HierarchicalItems + 2 reports Length + 2.
	 */
	@Override
	public int getItemViewType(int position) {
		int result = _displayItems.get(position).getDisplayItemType();
		if (result >= DisplayItemType.HierarchicalItems) {
			result = result - DisplayItemType.HierarchicalItems + DisplayItemType.Length;
		}
		return result;
	}

	/**
	 * Applies the column's attributes to the label in order, and any attribute type not handled
	 * below throws a translated LibraryException. Text color defaults to black and is set once
	 * after the loop, so the last TextColor attribute wins.
	 */
	protected void setupTextAttributes(IColumnInfo columnInfo, Label label) throws LibraryException {
		ColumnAttributes columnAttributes = columnInfo.getColumnAttributes();
		int gravity = label.getGravity();
		int color = Color.BLACK;
		if (columnAttributes != null) {
			ColumnAttributeType columnAtribute;
			String value;
			for (Iterator it = columnAttributes.iterator(); it.hasNext();) {
				ColumnAttribute columnAttribute = (ColumnAttribute) it.next();
				value = columnAttribute.getValue();
				columnAtribute = ColumnAttributeType.getType(columnAttribute.getAttribute());
				switch (columnAtribute) {
				case HorizontalGravity:
					// Android keeps horizontal gravity in the low four bits and vertical gravity
					// in the next four, so each case keeps the other axis's bits. Example: 0x33
					// (top, left) with value 5 gives 0x35 (top, right).
					gravity = (gravity & 0xf0) | Integer.parseInt(value);
					label.setGravity(gravity);
					break;

				case VerticalGravity:
					gravity = (gravity & 0xf) | Integer.parseInt(value);
					label.setGravity(gravity);
					break;

				case TextColor:
					color = Integer.parseInt(value);
					break;

				case ColumnIsInIndex:
					break;

				case TextStyle:
					label.setTypeface(Integer.parseInt(value));
					break;

				case HideIfEmpty:
					// Only the value "1" hides the column; a null value leaves it shown.
					boolean hideIfEmpty = value != null ? Integer.parseInt(value) == 1 ? true : false : false;
					columnInfo.setHiddenIfEmpty(hideIfEmpty);
					break;

				case TextSize:
					float textSize = DisplayMeasure.getInstance().scaleDbFontSize(Float.parseFloat(value));
					label.setTextSize(textSize);
					break;

				default:
					throw new LibraryException(
							Dictionary.getInstance().translate("60c016b0-02c9-4200-81be-78c0bc578ddb",
									"Nieobs\u0142ugiwany atrybut kolumny.", ContextType.Error));

				}
			}
		}
		label.setTextColor(color);
	}

	/**
	 * Reads only HideIfEmpty from the attributes; other attribute types are ignored without error.
	 */
	protected void setupNameColumnAttributes(IColumnInfo columnInfo) throws LibraryException {
		ColumnAttributes columnAttributes = columnInfo.getColumnAttributes();

		if (columnAttributes != null) {
			ColumnAttributeType columnAtribute;
			String value;
			for (Iterator it = columnAttributes.iterator(); it.hasNext();) {
				ColumnAttribute columnAttribute = (ColumnAttribute) it.next();
				value = columnAttribute.getValue();
				columnAtribute = ColumnAttributeType.getType(columnAttribute.getAttribute());
				switch (columnAtribute) {
				case HideIfEmpty:
					boolean hideIfEmpty = value != null ? Integer.parseInt(value) == 1 ? true : false : false;
					columnInfo.setHiddenIfEmpty(hideIfEmpty);
					break;
				}
			}
		}

	}

	/**
	 * Returns the list position of the first item with the id, or null.
	 */
	public Integer findDisplayItemPositionById(int itemId) {
		Integer result = null;
		Iterator<DisplayItem> iterator = _displayItems.iterator();
		int i = 0;
		while (iterator.hasNext() && result == null) {
			DisplayItem displayItem = iterator.next();
			if (itemId == displayItem.getItemId()) {
				result = i;
			}
			i++;
		}
		return result;
	}

	/**
	 * Scans in list order for the first row whose upper-cased first letter does not come before
	 * the section text in the sort direction, compared with the collator; Unknown is treated as
	 * Ascending. Rows with blank values are skipped without being counted, so the index counts
	 * only rows with a non-blank value. Example, ascending, first letters A, B, C and section "B":
	 * A is counted, B matches, result 1. Returns null when nothing matches.
	 */
	public Integer findDisplayItemPositionByName(String fieldMapping, String sectionText,
			SortDirection sortDirection, Collator collator) throws Exception {
		Integer result = null;
		int i = 0;
		Iterator<DisplayItem> iterator = _displayItems.iterator();
		while (iterator.hasNext() && result == null) {
			DisplayItem displayItem = iterator.next();
			DataRow dataRow = displayItem.getDataRow();
			String value = dataRow.getValueAsString(fieldMapping);

			if (value != null && value.length() != 0 && value.trim().length() != 0) {
				value = value.substring(0, 1).toUpperCase();
				if (sortDirection == SortDirection.Ascending || sortDirection == SortDirection.Unknown) {
					if (collator.compare(value, sectionText) < 0) {
						i++;
					} else {
						result = i;
					}
				} else {
					if (sortDirection == SortDirection.Descending) {
						if (collator.compare(value, sectionText) > 0) {
							i++;
						} else {
							result = i;
						}
					} else {
						i++;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Considers only section items. Returns the position of the first section whose text is not
	 * smaller than the given text. If none qualifies, it returns the position of the last section,
	 * or 0 when there are no sections. Example: with sections "A" at 0, "C" at 4 and "E" at 9, "B"
	 * gives 4 and "F" gives 9.
	 */
	public Integer findSectionValuePosition(String fieldMapping, String sectionText) throws LibraryException {
		Iterator<DisplayItem> iterator = _displayItems.iterator();
		Integer result = 0;
		boolean found = false;
		int i = 0;
		while (iterator.hasNext() && !found) {
			DisplayItem displayItem = iterator.next();
			if (displayItem.getDisplayItemType() == DisplayItemType.Section) {
				DataRow dataRow = displayItem.getDataRow();
				String currentSectionText = dataRow.getValueAsString(fieldMapping);
				if (sectionText.compareTo(currentSectionText) < 1) {
					result = i;
					found = true;
				} else {
					result = i;
				}
			}
			i++;
		}
		return result;
	}

	/**
	 * Counts Data items only, unlike getCount, which includes every item such as sections and
	 * buttons.
	 */
	public int getItemCount() {
		int result = 0;
		Iterator<DisplayItem> iterator = _displayItems.iterator();
		while (iterator.hasNext()) {
			DisplayItem displayItem = iterator.next();
			if (displayItem.getDisplayItemType() == DisplayItemType.Data) {
				result++;
			}
		}
		return result;
	}
}
