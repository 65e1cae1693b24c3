/*
 * Shows the rows of an IDataSource in a scrolling list built by ListViewFactory, with a sliding
 * drawer above it that holds the filter and quick-search panels, plus a sort dialog, menu items,
 * header and footer views, an empty-state view, a hidden FakeTextBox for editing the selected row,
 * and an optional docked keyboard. setDataSource builds the DataTableAdapter from the
 * configuration fields and creates the filter panel, so those setters should run before it.
 * refresh and refreshWithOldContextData load the data source, switch between the list and the
 * empty view, and re-apply the current filter and search maps. Filtering and sorting change the
 * DataTable in place and then redraw through refreshAdapter. Most of these paths reset
 * _lastSelectedPosition to -1, and sort and filter choices can be saved in the "AppData"
 * SharedPreferences file.
 */
package ZallaTia.Controls.MultiRowList;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FieldType;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.OnSearchButtonPressed;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.ContextMenu.ContextMenu;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.EmptyView;
import ZallaTia.Controls.Events.OnAfterDataSourceLoaded;
import ZallaTia.Controls.Events.OnApplyFilter;
import ZallaTia.Controls.Events.OnFiltered;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Events.OnSorted;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IColumnsComponent;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Keyboard.Keyboard;
import ZallaTia.Controls.Keyboard.KeyboardStyle;
import ZallaTia.Controls.List.IListView;
import ZallaTia.Controls.List.ListType;
import ZallaTia.Controls.List.ListViewFactory;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.Adapter.AdapterParameters;
import ZallaTia.Controls.MultiRowList.Adapter.DataTableAdapter;
import ZallaTia.Controls.MultiRowList.Filter.FilterView;
import ZallaTia.Controls.MultiRowList.Filter.QuickSearchView;
import ZallaTia.Controls.MultiRowList.Sort.SortDialog;
import ZallaTia.Controls.MultiRowList.Sort.SortParameters;
import ZallaTia.Controls.TextBox.FakeTextBox;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataRowChanged;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MultiRowList extends FrameLayout implements IBindingSupport,
		IControl, IMenuSupport, IControlContainer, IColumnsComponent,
		IListViewControl, IMargin, IMultiRowList {
	/**
	 * Position ids read from ControlLayoutInfo.getLayoutPositionId and dispatched by
	 * addInnerControl; an id that is not one of these seven makes it throw a LibraryException.
	 */
	private static final int AdditionalContentPanel = 4;
	private static final int ContextMenu = 5;
	private static final int FilterPanel = 2;
	private static final int Footer = 7;
	private static final int Header = 6;
	/**
	 * Height of the header strip in pixels, 25 scaled by DisplayMeasure;
	 * initializeAdditionalContent uses it as top padding while the header is visible.
	 */
	private static final int HeaderHeight = DisplayMeasure.getInstance()
			.scalePixelLength(25);
	private static final int ListButtonRowControl = 3;
	private static final int MenuControl = 1;

	/**
	 * Captions of the three built-in menu items, looked up through the Dictionary once, when the
	 * class is loaded.
	 */
	private static final String SortName = Dictionary.getInstance().translate(
			"1549397c-f676-429f-813d-f2f8e7b60194", "Sortuj",
			ContextType.UserMessage);
	private static final String FilterName = Dictionary.getInstance().translate(
			"3473d102-1171-4ff3-838e-c1b8af60dd70", "Filtruj",
			ContextType.UserMessage);
	private static final String SearchName = Dictionary.getInstance().translate(
			"54bec890-76fa-48f4-b8e5-df9e0fbbf35e", "Szukaj",
			ContextType.UserMessage);

	/**
	 * Background of the inner list view, set in initialize.
	 */
	private static final int BackgroundColor = Color.rgb(242, 243, 244);

	/**
	 * Scaled padding placed above and below the empty-state view by
	 * handleSlidingDrawerDimensionChanged.
	 */
	private static final int EmptyViewPadding = DisplayMeasure.getInstance()
			.scalePixelLength(15);

	/**
	 * The filter, sort and search items are created in initialize, grouped in _filterMenuItems,
	 * and added to or removed from _menuItems by hideSortFilterMenu and setDisableQuickSearch.
	 */
	private MenuItem _filterItem = null;
	private MenuItem _sortItem = null;
	private MenuItem _searchItem = null;
	/**
	 * Listener called from setVisible after the visibility has been applied.
	 */
	private IControl.OnVisibleChanged _visibleChanged = null;
	private IControl.OnWindowVisibilityChanged _windowVisibilityChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private IControl.OnEnabledChanged _enabledChanged = null;
	private OnApplyFilter _applyFilter = null;

	private final UUID _guid = UUID.randomUUID();

	private final List<IColumnInfo> _columns = new ArrayList<IColumnInfo>();
	private OnRefresh _refresh = null;
	private Integer _weight = null;
	private OnSelectedChanged _selectedChanged = null;
	private OnItemClicked _itemClicked = null;
	private OnItemClicked _itemActionButtonClicked = null;
	private OnItemClicked _itemLongClicked = null;
	private OnFiltered _filtered = null;
	private OnSorted _sorted = null;
	/**
	 * Primary-key values of the selected rows. While multi-choice checkboxes are on,
	 * updateSelectedObjectCollection rebuilds the list after each row click and publishes it as
	 * the "SelectedObjectList" property; setSelectedObjectList fills it from outside without
	 * firing that property.
	 */
	private List<Object> _selectedObjectList = new ArrayList<Object>();
	private OnAfterDataSourceLoaded _afterDataSourceLoaded = null;
	private LinearLayout _additionalContentView = null;
	private FilterView _filterView = null;
	private QuickSearchView _searchView = null;

	/**
	 * Mapping of the column the list is sorted by. It stays null until the sort dialog or
	 * setSortParameters assigns it, and it is passed back to the dialog each time the dialog
	 * opens.
	 */
	protected String _sortFieldMapping;

	private boolean _actionButtonEnabled = false;
	private boolean _multiChoiceCheckBoxEnabled = false;
	/**
	 * Passed unchanged into AdapterParameters together with the multi-choice flag, here and in
	 * setMultiChoiceCheckBoxEnabled.
	 */
	public boolean _multiChoiceNeedMoreSpace = false;

	/**
	 * Sent to the adapter only while _actionButtonEnabled is true; otherwise the adapter receives
	 * -1.
	 */
	private Integer _actionButtonBinaryDataId = null;

	/**
	 * Row is the default. Column presentation skips selection handling in the click listeners,
	 * turns the selector off in setPresentation, and decides between list and empty view by column
	 * count rather than by row count.
	 */
	private PresentationType _presentation = PresentationType.Row;
	/**
	 * Mirrors the last hideSortFilterMenu call. It controls whether the search key opens the
	 * panel, whether the record count is shown, and which menu items setDisableQuickSearch
	 * restores.
	 */
	private boolean _canSortFilter = true;
	private Integer _selectedItemId = null;
	private boolean _backlightSelector = false;
	/**
	 * Only stored and returned here; the click listeners track the selection in
	 * _lastSelectedPosition instead.
	 */
	private int _selectedItemPosition = -1;

	/**
	 * Both flags are set to true only by the two setRememberChoicesOptions methods and are never
	 * reset in this class.
	 */
	private Boolean _isRememberingChoices = false; // Pamieta ostatnia kolumne
													// i kierunek sortowania
	private Boolean _isRememberingFilterChoices = false; // Pamieta zaznaczone
															// elementy z filtra.
	private Gson gson = new Gson();

	/**
	 * Carries the "SelectedObjectList" and "RowsAmount" property changes to bound listeners.
	 */
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<Binding>();

	/**
	 * Row tap handler passed to the adapter. It fires the selection and click callbacks, records
	 * the position, and reads the row's editability and text so that enableEditable can switch the
	 * hidden text box on or off.
	 */
	private final AdapterView.OnItemClickListener _itemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> l, View v, int position, long id) {
			try {
				// This is computed before _lastSelectedPosition is updated below, so it compares
				// the tap against the previous selection; in Column presentation nothing below
				// changes it.
				boolean changeSelection = _lastSelectedPosition != position;
				boolean selectEnabled_column_presentation = false;
				String selectedText = "";

				if (_presentation != PresentationType.Column) {
					// When the drawer is open with its handle showing, the tap only closes the
					// drawer and the row underneath is not selected.
					if (_slidingDrawer == null
							|| (!_slidingDrawer.isHandlerVisible() || !_slidingDrawer
									.isOpen())) {
						// Rows that report an id of -1 are not selected and not checked for
						// editability, but invokeRowClicked below still runs for them.
						if (Long.valueOf(id) > -1) {
							if (position != _lastSelectedPosition)
								invokeSelectedChanged();

							_lastSelectedPosition = position;

							// Sprawdzenie czy rekord listy jest Edytowalny
							selectEnabled_column_presentation = _adapter
									.isRowEditable(position, null);
							selectedText = _adapter.getSelectedText();
						}

						invokeRowClicked(position);
						// Runs after the click callback so that the published selected keys match
						// the data source's selection at that point.
						updateSelectedObjectCollection();
					} else {
						// Klikniecie przy otwartym drawerze tylko go zamyka
						_slidingDrawer.setOpen(false, false);
					}
				}

				// Zmiana zaznaczenia wlacza lub wylacza edycje rekordu
				if (changeSelection)
					enableEditable(selectEnabled_column_presentation,
							selectedText);
				else { // Ponowne klikniecie ustawia kursor na koncu pola
					// A second tap on the row already selected moves the cursor to the end of the
					// text. For example, text "250" gives setSelection(3).
					int selectionStart = 0;
					if (_fakeTextBox.getText() != null)
						selectionStart = _fakeTextBox.getText().length();
					_fakeTextBox.setSelection(selectionStart);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Long-press counterpart of _itemClick. It also opens the context menu through
	 * invokeLongClick, and returns true so the long press is consumed.
	 */
	private AdapterView.OnItemLongClickListener _itemLongClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> list, View view,
				int position, long id) {
			try {
				boolean selectEnabled = false;
				String selectedText = "";
				if (_presentation != PresentationType.Column) {
					if (_slidingDrawer != null && _slidingDrawer.isHandlerVisible()
							&& _slidingDrawer.isOpen()) {
						_slidingDrawer.setOpen(false, false);
					} else {
						if (Long.valueOf(id) > -1) {
							if (position != _lastSelectedPosition)
								invokeSelectedChanged();

							invokeLongClick(position);
							_lastSelectedPosition = position;

							// Sprawdzenie czy rekord listy jest Edytowalny
							selectEnabled = _adapter.isRowEditable(position,
									null);
							selectedText = _adapter.getSelectedText();
						}
					}
				}

				// Unlike a plain tap, a long press always resets the text box, even on the row
				// that is already selected; with the drawer open it is reset to non-editable and
				// empty.
				enableEditable(selectEnabled, selectedText);

			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};

	// Edytowanie elementow listy
	private OnTextChanged _fakeTextBoxTextChanged = new OnTextChanged() {
		@Override
		public void changed(String text) throws Exception {
			_adapter.textChanged(text);
		}
	};

	private boolean _keyboardAlwaysVisible = false;

	private Keyboard _keyboard;

	/**
	 * Click handler for a row's action button. The button's view id is taken as the row position
	 * and its tag as the DataRow, and the data source's selection is replaced with that single row
	 * before the callbacks run.
	 */
	private final View.OnClickListener _itemActionButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			try {
				hideKeyboard();
				int position = view.getId();
				DataRow item = (DataRow) view.getTag();

				_dataSource.clearSelectedItems();
				_dataSource.addSelectedItem(item);

				if (position != _lastSelectedPosition)
					invokeSelectedChanged();

				if (_itemActionButtonClicked != null)
					_itemActionButtonClicked.itemClicked(position);

				// Sprawdzenie czy rekord listy jest Edytowalny
				boolean selectEnabled = _adapter.isRowEditable(position, null);
				enableEditable(selectEnabled);
				_lastSelectedPosition = position;
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Position of the last selected row, or -1 for none. Filtering, sorting, refreshing and
	 * refreshAdapter(true) put it back to -1 so that the next tap counts as a change of selection.
	 */
	private int _lastSelectedPosition = -1;

	protected SortDirection _sortDirection = SortDirection.Ascending;

	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();

	private final List<MenuItem> _filterMenuItems = new ArrayList<MenuItem>();

	/**
	 * Controls added at the FilterPanel position or through setBusinessFilterControls, handed to
	 * FilterView when the filter panel is created.
	 */
	private final List<IControl> _businessFilterControls = new ArrayList<IControl>();

	private DataTableAdapter _adapter;

	private String _rememberActivityName; // Potrzebna do sprzezenia z SP,
											// czyli do zapamietywania kolumn
	private ArrayList<String> _rememberColumnsList; // Lista kolumn, dla ktorych
													// zapamietywane jest sortowanie
	private String _rememberFilterActivityName; // Potrzebna do sprzezenia z SP,
												// czyli do zapamietywania
												// kolumn filtra
	private ArrayList<String> _rememberFilterColumnsList; // Lista kolumn
															// dostepnych do
															// filtrowania

	private LinearLayout _headerView;

	private LinearLayout _footerView;

	private boolean _isAutoHidden = false;

	private ContextMenu _contextMenu;

	private IDataSource _dataSource;

	private IDataSource _imageCollectionDataSource;

	private Integer _imageCollectionItemHeight;

	private ZallaTia.Controls.MultiRowList.ImageCollection.IImageCollectionProvider _imageCollectionProvider;

	/**
	 * When not null, hideSortFilterMenu hides the sort and filter items whatever argument it is
	 * given; the adapter receives the value only when it is built.
	 */
	private String _groupBy = null;

	/**
	 * Mappings of every column added with canUserFilter set, pushed to the data source in
	 * addColumnCollection, setDataSource and refreshDataSource.
	 */
	private final List<String> _filterColumns = new ArrayList<String>();

	private FakeTextBox _fakeTextBox; // Ukryte pole tekstowe do edycji
										// wybranego elementu

	private final List<View> _headerList = new ArrayList<View>();
	/**
	 * Views registered at the Header and Footer positions. showList places them in the list's
	 * header and footer containers, and hideList moves them into the empty-view layout.
	 */
	private final List<View> _footerList = new ArrayList<View>();

	private final ListViewFactory _factory = new ListViewFactory();

	private Header _header;

	/**
	 * Set only by the first constructor; the XML constructors leave it null.
	 */
	private final IBinaryService _binaryDataProvider;

	/**
	 * Vertical layout shown in place of the list when there is nothing to display; it holds the
	 * header views, _emptyView and the footer views.
	 */
	private LinearLayout _emptyViewLayout;

	private View _emptyView;

	/**
	 * Drawer holding the header, the filter panel and the quick-search panel; size changes are
	 * reported through _slidingDrawerDimensionChanged.
	 */
	private TouchSlidingDrawer _slidingDrawer;

	private OnValueChanged _slidingDrawerDimensionChanged = new OnValueChanged() {
		@Override
		public void valueChanged() {
			handleSlidingDrawerDimensionChanged();
		}
	};

	private OnCreateCustomAdapter _createCustomAdapter;

	private String _rowBackgroundColorMapping = null;

	private String _actionButtonVisibilityMapping = null;

	private boolean _showActionButtonSeparator = true;

	/**
	 * Registered on the activity in initializeHardwareButtons; both delegate to overridable
	 * protected methods.
	 */
	private OnBackButtonPressed _backButtonPressed = new OnBackButtonPressed() {
		@Override
		public boolean pressed() {
			return handleBackButtonPressed();
		}
	};

	private OnSearchButtonPressed _searchButtonPressed = new OnSearchButtonPressed() {
		@Override
		public boolean pressed() throws Exception {
			return handleSearchButtonPressed();
		}
	};
	/**
	 * Applied to the quick-search text box when createSearchPanel builds it, so it has to be set
	 * before the panel is first opened.
	 */
	View.OnFocusChangeListener _searchViewFocusListener = null;

	// Okno wyboru sortowania
	private SortDialog _sortDialog = null;
	/**
	 * Remembered sort and filter choices share this "AppData" file.
	 */
	private SharedPreferences pManager = getContext().getSharedPreferences("AppData", Context.MODE_PRIVATE);

	// Zamkniecie okna sortowania - sortuje liste wybranym sposobem
	private ZallaTia.Controls.Dialog.OnClickListener _sortDialogClose = new ZallaTia.Controls.Dialog.OnClickListener() {
		@Override
		public boolean onClick(View controlSender) {

			try {
				// The dialog's choice is copied into the fields before sorting, so
				// getSortParameters and the next openSortDialog show it.
				_sortFieldMapping = _sortDialog.getSortMapping();
				_sortDirection = _sortDialog.getDirection();

				sortDataSource(_sortFieldMapping, _sortDirection);

				// A sort is saved only when remembering is on and the chosen mapping is in the
				// configured column list. Keys are the activity name followed by "sortedByColumn"
				// or "sortedDirection".
				if(_isRememberingChoices) {
					if(_rememberColumnsList.contains(_sortFieldMapping)) {
						SharedPreferences.Editor editor = pManager.edit();
						editor.putString(_rememberActivityName + "sortedByColumn", _sortFieldMapping).commit();
						editor.putInt(_rememberActivityName + "sortedDirection", _sortDirection.getValue()).commit();
					}
				}
				_sortDialog.cancel();
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};

	private Integer _slaveActionButtonBinaryDataId = null;
	private boolean _showSelector = true;
	private int _rowsAmount = 0;
	private boolean _disableQuickSearch = false;
	private List<String> _excludedMappings = new ArrayList<String>();

	/**
	 * While not null, setEnabled calls are ignored; only setHardEnabled changes the state then.
	 */
	private Boolean _hardEnabled = null;

	/**
	 * While not null, setVisible calls are ignored; only setHardVisible changes the state then.
	 */
	private Boolean _hardVisible = null;

	private Integer _nameColumnWidthInColumnPresentation = null;
	/**
	 * Combined with _enabled: setCanBeEnabled(false) forces the control off, and
	 * setCanBeEnabled(true) restores the last value given to setEnabled.
	 */
	private boolean _canBeEnabled = true;
	private boolean _enabled = true;
	private int _listStyle = 0;

	/**
	 * The list, header and drawer must exist before initialize runs, because it configures them
	 * and adds them as children. The empty layout is needed early too, since initialize calls
	 * handleSlidingDrawerDimensionChanged, which reads it. The context must implement IActivity,
	 * because initializeHardwareButtons casts it.
	 */
	public MultiRowList(Context context, IBinaryService binaryDataProvider, ListType type) {
		super(context);
		_listView = _factory.build(type, context);
		_header = new Header(context);
		_binaryDataProvider = binaryDataProvider;
		_slidingDrawer = new TouchSlidingDrawer(context, _header);
		_slidingDrawer.setDimensionChanged(_slidingDrawerDimensionChanged);
		_emptyViewLayout = initEmptyView(context);
		initialize(context);
	}

	/**
	 * Used for inflation from XML with a style; no binary service is available, so
	 * _binaryDataProvider stays null.
	 */
	public MultiRowList(Context context, AttributeSet attrs, int defStyle, ListType type) {
		super(context, attrs, defStyle);
		_listView = _factory.build(type, context);
		_header = new Header(context);
		_binaryDataProvider = null;
		_slidingDrawer = new TouchSlidingDrawer(context, _header);
		_slidingDrawer.setDimensionChanged(_slidingDrawerDimensionChanged);
		_emptyViewLayout = initEmptyView(context);
		initialize(context);
	}

	public MultiRowList(Context context, AttributeSet attrs, ListType type) {
		super(context, attrs);
		_listView = _factory.build(type, context);
		_header = new Header(context);
		_binaryDataProvider = null;
		_slidingDrawer = new TouchSlidingDrawer(context, _header);
		_slidingDrawer.setDimensionChanged(_slidingDrawerDimensionChanged);
		_emptyViewLayout = initEmptyView(context);
		initialize(context);
	}

	public IListView getListView() {
		return _listView;
	}



	public boolean isBacklightSelector() {
		return _backlightSelector;
	}

	public void setBacklightSelector(boolean backlightSelector) {
		_backlightSelector = backlightSelector;

	}

	private IListView _listView;

	/**
	 * Rebuilds the selected-key list from the first primary key of the data source and publishes
	 * it. It does nothing unless multi-choice checkboxes are on, and it throws a LibraryException
	 * when the data source reports no primary key.
	 */
	private void updateSelectedObjectCollection() throws LibraryException {
		if (_multiChoiceCheckBoxEnabled) {
			_selectedObjectList.clear();
			List<String> primaryKeys = _dataSource.getPrimaryKeys();
			if (primaryKeys.size() < 1)
				throw new LibraryException(
						Dictionary.getInstance()
								.translate(
										"9f12bb8f-69dd-43eb-b0ec-f677fb5db921",
										"Brak mappingu klucza głównego repozytorium.",
										ContextType.Error));
			String colName = primaryKeys.get(0);

			List<DataRow> selectedItems = _dataSource.getSelectedItems();
			for (DataRow dataRow : selectedItems) {
				Object value = dataRow.getValueAsObject(colName);
				_selectedObjectList.add(value);
			}
			onPropertyChange("SelectedObjectList", _selectedObjectList);
		}
	}

	public void invokeSelectedChanged() throws Exception {
		if (_selectedChanged != null)
			_selectedChanged.selectedChanged();
	}

	/**
	 * The context menu, when one was added at the ContextMenu position, is shown before the
	 * long-click callback runs.
	 */
	private void invokeLongClick(int position) throws Exception {

		// Otworzenie Menu po przytrzymaniu
		if (_contextMenu != null) {
			_contextMenu.show();

		}

		if (_itemLongClicked != null) {
			_itemLongClicked.itemClicked(position);
		}
	}

	// Zezwala lub nie na edytowanie elementu listy
	private void enableEditable(boolean selectEnabled, String selectedText)
			throws Exception {
		// The listener is detached first so that the setText below is not passed to the adapter as
		// a user edit; it is attached again only when the row is editable.
		_fakeTextBox.setOnTextChanged(null);
		_fakeTextBox.setText(selectedText);
		_fakeTextBox.focusChanged(selectEnabled);
		_fakeTextBox.setEnabled(selectEnabled);
		// The keyboard stays visible when keyboard-always-visible is set, even for rows that
		// cannot be edited.
		setKeyboardVisibility(selectEnabled || _keyboardAlwaysVisible);
		if (selectEnabled) {
			_fakeTextBox.setOnTextChanged(_fakeTextBoxTextChanged);
			// Zaznaczenie calego tekstu
			int selectionEnd = 0;
			if (selectedText != null)
				selectionEnd = selectedText.length();
			// The whole value is selected so that typing replaces it; "12.5" gives a selection
			// from 0 to 4.
			_fakeTextBox.setSelection(0, selectionEnd);
		}
	}

	private void enableEditable(boolean selectEnabled) throws Exception {
		// Same switch as the overload above, but it keeps the current text; the action-button
		// handler uses it.
		_fakeTextBox.setOnTextChanged(null);
		_fakeTextBox.focusChanged(selectEnabled);
		_fakeTextBox.setEnabled(selectEnabled);
		setKeyboardVisibility(selectEnabled || _keyboardAlwaysVisible);
		if (selectEnabled) {
			_fakeTextBox.setOnTextChanged(_fakeTextBoxTextChanged);
		}
	}

	public void setKeyboardAlwaysVisible(boolean keyboardAlwaysVisible) {
		this._keyboardAlwaysVisible = keyboardAlwaysVisible;
	}

	@Override
	public DataTableAdapter getCustomAdapter() {
		return _adapter;
	}

	/**
	 * The XML constructors build a ListType.Normal list view.
	 */
	public MultiRowList(Context context, AttributeSet attrs) {
		this(context, attrs, ListType.Normal);
	}

	public MultiRowList(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, ListType.Normal);
	}

	/**
	 * Creates the layout and the EmptyView, but does not put the view into the layout; hideList
	 * adds it together with the header and footer views.
	 */
	private LinearLayout initEmptyView(Context context) {
		LinearLayout emptyViewLayout = new LinearLayout(context);
		emptyViewLayout.setLayoutParams(new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		emptyViewLayout.setOrientation(LinearLayout.VERTICAL);

		_emptyView = new EmptyView(context);

		return emptyViewLayout;
	}

	protected void hideKeyboard() {
		requestFocus();
		setKeyboardVisibility(true);
	}

	/**
	 * For each column, a mapping that allows user filtering goes into _filterColumns, and the
	 * column goes into _columns unless its mapping is excluded. An editable column sets the text
	 * box to text or numeric mode, so when several are editable the last one decides. Excluded
	 * mappings must be set before this call, and calling it twice appends the columns again.
	 */
	public void addColumnCollection(ColumnsData columnsCollection) {
		if (_presentation.equals(PresentationType.Row)
				|| columnsCollection != null) {
			for (IColumnInfo element : columnsCollection
					.getColumnColumnInfoList()) {
				boolean canUserFilter = element.canUserFilter();
				String mapping = element.getFieldMapping();
				if (canUserFilter)
					_filterColumns.add(mapping);

				if (!_excludedMappings.contains(mapping))
					_columns.add(element);
				if (element.isEditable())
					_fakeTextBox.setIsText(element.getFieldType() == FieldType.String);
			}

			if (_dataSource != null)
				_dataSource.setFilterColumns(_filterColumns);
		}
	}

	public void restoreOriginalValuesColumn() {
		for (IColumnInfo element : _columns)
			element.restoreOriginalValues();
	}

	/**
	 * Stops at the first column of ImageCollection type.
	 */
	private boolean hasImageCollectionColumn() {
		boolean found = false;
		Iterator<IColumnInfo> itr = _columns.iterator();
		while ((found == false) && (itr.hasNext())) {
			IColumnInfo column = itr.next();
			if (column.getColumnType() == ColumnType.ImageCollection) {
				found = true;
			}
		}
		return found;
	}

	/**
	 * With flag set to true the index from layoutInfo is used as the insert position, which
	 * addInnerControl honours only for menu items; otherwise -1 makes it append. A null position
	 * id is ignored without error.
	 */
	public void addControl(IControl control, ControlLayoutInfo layoutInfo,
			boolean flag) throws LibraryException {
		Integer index = layoutInfo.getLayoutPositionId();
		Integer i = -1;
		if (flag == true) {
			i = layoutInfo.getIndex();
			// Jesli flag true to indeks, jesli false
			// indeks bedzie domyslny, zalezny od kolejnosci dodawania same
			// control-i do pozycji
		}

		if (index != null)
			addInnerControl(index, i, control);
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
			throws LibraryException {
		addControl(control, layoutInfo, false);
	}

	/**
	 * Dispatches a child control to its slot by position id; casts assume the control matches its
	 * slot, such as a MenuItem for MenuControl.
	 */
	public void addInnerControl(int index, int i, IControl control)
			throws LibraryException {
		switch (index) {
		case MenuControl: {
			MenuItem item = (MenuItem) control;
			if (i > -1)
				_menuItems.add(i, item);
			else
				_menuItems.add(item);
			item.setParent(this);
			break;
		}
		case FilterPanel: {
			_businessFilterControls.add(control);
			break;
		}
		// Needs an adapter, so setDataSource must have been called before action-row buttons are
		// added.
		case ListButtonRowControl: {
			ListButtonRow button = (ListButtonRow) control;
			_adapter.addButton(button);
			break;
		}
		case AdditionalContentPanel: {
			if (_additionalContentView == null)
				initializeAdditionalContent();

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.TOP;

			// The additional-content panel holds a single control, so a new one replaces the
			// previous one.
			_additionalContentView.removeAllViews();
			_additionalContentView.addView((View) control);

			// Brought to the front again so the drawer stays above the panel that was just added.
			if (_slidingDrawer != null)
				_slidingDrawer.bringToFront();

			break;
		}
		case ContextMenu: {
			_contextMenu = (ContextMenu) control;
			_contextMenu.setControlParent(this);
			break;
		}
		case Header: {
			View view = (View) control;
			// Header and footer views are re-wrapped in AbsListView layout params because they are
			// later placed in the list's header and footer containers.
			view.setLayoutParams(new AbsListView.LayoutParams(view
					.getLayoutParams()));
			_headerList.add(view);
			break;
		}
		case Footer: {
			View view = (View) control;
			view.setLayoutParams(new AbsListView.LayoutParams(view
					.getLayoutParams()));
			_footerList.add(view);
			break;
		}
		default:
			throw new LibraryException(
					Dictionary.getInstance()
							.translate(
									"9b7ff32c-fd1d-48b2-8135-ea61b6b980e2",
									"Nieznany indeks kontrolki wewnętrznej.",
									ContextType.Error));
		}
	}

	/**
	 * Creates the panel below the header; its top padding is fixed when it is created, for example
	 * HeaderHeight while the header is visible and 0 when it is hidden.
	 */
	private void initializeAdditionalContent() {
		Context context = getContext();
		_additionalContentView = new LinearLayout(context);
		int topOffset = _header != null
				&& _header.getVisibility() == View.VISIBLE ? HeaderHeight : 0;
		_additionalContentView.setPadding(0, topOffset, 0, 0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		addView(_additionalContentView, params);
	}

	@Override
	public void clear() {
		_dataSource.clearSelectedItems();
	}

	public void filter() throws Exception {
		applyFilters();
	}

	/**
	 * A non-empty map filters the loaded table in place, taking grouping into account; an empty
	 * map restores the unfiltered rows and blanks the saved filter choices. Then the adapter is
	 * redrawn, the filtered callback fires, the "RowsAmount" property is updated, and the
	 * selection is reset. When the data source has no items, only the last two steps run.
	 */
	public void filterDataSource(Map<String, Map<FilterOperation, FilterValue>> columnFilterMap) throws Exception {
		IData iData = _dataSource.getItems();
		if (iData != null) {
			DataTable table = iData.getData();

			if (columnFilterMap.size() > 0) {
				table.filterData(columnFilterMap, _groupingLevelMapping);

				if (_isRememberingFilterChoices) {
					// Each remembered column is first blanked, so a column that is no longer
					// filtered does not keep an old saved value.
					for(int i = 0; i < _rememberFilterColumnsList.size(); i++) {
						SharedPreferences.Editor editor = pManager.edit();
						editor.putString(_rememberFilterActivityName + "chosenFilter" + _rememberFilterColumnsList.get(i), "").commit();
						if (columnFilterMap.containsKey(_rememberFilterColumnsList.get(i))) {

							switch(_rememberFilterColumnsList.get(i)) {
								// For these two columns the value of the Between operation is
								// saved as a Gson-serialized Object array.
								case "CreateDate":
								case "IssueDate":
									Map<FilterOperation, FilterValue> filterMap = columnFilterMap.get(_rememberFilterColumnsList.get(i));
									Object[] filterList = ((Object[])filterMap.get(FilterOperation.Between).getValue());
									String myJson = gson.toJson(filterList, Object[].class);
									editor.putString(_rememberFilterActivityName + "chosenFilter" + _rememberFilterColumnsList.get(i), myJson).commit();
									break;
								// The value of the IsContainedIn operation is saved as a
								// Gson-serialized list. The key equals the generic pattern,
								// activity name + "chosenFilter" + "StatusOpis".
								case "StatusOpis":
									filterMap = columnFilterMap.get(_rememberFilterColumnsList.get(i));
									ArrayList<Object> filterTable = ((ArrayList<Object>)filterMap.get(FilterOperation.IsContainedIn).getValue());
									myJson = gson.toJson(filterTable, ArrayList.class);
									editor.putString(_rememberFilterActivityName + "chosenFilterStatusOpis", myJson).commit();
									break;
							}
						}
					}
				}
			} else {
				table.restoreData();
				clearSavedFilterOptions();
			}
			refreshAdapter();

			if (_filtered != null)
				_filtered.filtered();
		}

		updateRowsInfo();

		_lastSelectedPosition = -1;
	}

	/**
	 * Writes an empty string for each remembered column rather than removing the key. It does
	 * nothing when setRememberFilterChoicesOptions was never called.
	 */
	public void clearSavedFilterOptions() {

		if(_rememberFilterColumnsList != null) {
			for (int i = 0; i < _rememberFilterColumnsList.size(); i++) {
				SharedPreferences.Editor editor = pManager.edit();
				editor.putString(_rememberFilterActivityName + "chosenFilter" + _rememberFilterColumnsList.get(i), "").commit();
			}
		}
	}

	/**
	 * Converts the measured pixel size to dip, so it returns 0 before the first measure pass;
	 * getControlWidth works the same way.
	 */
	@Override
	public Unit getControlHeight() {
		int pixelHeight = getMeasuredHeight();
		int dipHeight = DisplayMeasure.getInstance().scaleDipLength(pixelHeight);
		return new Unit(dipHeight);
	}

	/**
	 * Returns null when the parent view does not implement IControl.
	 */
	@Override
	public IControl getControlParent() {
		ViewParent parent = getParent();
		if (parent instanceof IControl)
			return (IControl) parent;
		return null;
	}

	@Override
	public Unit getControlWidth() {
		int pixelWidth = getMeasuredWidth();
		int dipWidth = DisplayMeasure.getInstance().scaleDipLength(pixelWidth);
		return new Unit(dipWidth);
	}

	public IDataSource getDataSource() {
		return _dataSource;
	}

	public Integer getSelectedItemId() {
		return _selectedItemId;
	}

	public void setSelectedItemId(Integer selectedItemId) {
		this._selectedItemId = selectedItemId;
		_adapter.setSelectedItemId(selectedItemId);
	}

	@Override
	public List<MenuItem> getMenuItems() {
		return _menuItems;
	}

	@Override
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	@Override
	public UUID getObjectId() {
		return _guid;
	}

	@Override
	public List<DataRow> getSelectedItems() {
		return _dataSource.getSelectedItems();
	}

	@Override
	public Object getValue() {
		return _value;
	}

	public int getSelectedItemPosition() {
		return _selectedItemPosition;
	}

	public void setSelectedItemPosition(int selectedItemPosition) {
		this._selectedItemPosition = selectedItemPosition;
	}

	/**
	 * Hiding, or any call while the list is grouped, removes the three built-in items and hides
	 * the drawer handle. Otherwise the handle is shown, the items are put back at the front of the
	 * menu if any is missing, and an existing search panel is attached again. The flag records
	 * !hide even when grouping forced the hide: hide false with a group set leaves the items
	 * removed but _canSortFilter true.
	 */
	public void hideSortFilterMenu(boolean hide) {
		if (hide || _groupBy != null) {
			_menuItems.removeAll(_filterMenuItems);
			_slidingDrawer.setHandlerVisibility(View.GONE);
		} else {
			if (!hide) {
				_slidingDrawer.setHandlerVisibility(View.VISIBLE);
				if (_menuItems.containsAll(_filterMenuItems) == false) {
					_menuItems.addAll(0, _filterMenuItems);
				}
				if (_searchView != null)
					_slidingDrawer.setSearchPanelView(_searchView);
			}
		}

		_canSortFilter = !hide;
	}

	/**
	 * Sets up the list view, the header and footer containers, the three built-in menu items and
	 * the drawer listener, then adds the children. Children of a FrameLayout added later are drawn
	 * on top, so the drawer covers the list and the empty layout.
	 */
	private void initialize(Context context) {
		_listView.setBackgroundColor(BackgroundColor);
		_listView.setCacheColorHint(Color.TRANSPARENT); // Przezroczysty Cache
														// Color Hint

		_listView.setDivider(null);
		_listView.setDividerHeight(0);

		// Ustawienie przezroczytego selectora
		StateListDrawable states = new StateListDrawable();
		// An empty state set matches every state, so the list's own selector draws nothing.
		states.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		_listView.setSelector(states);

		_headerView = new LinearLayout(context);
		_headerView.setOrientation(LinearLayout.VERTICAL);
		_headerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Header and footer containers are added once here; showList and hideList later change
		// only their children.
		_listView.addHeaderView(_headerView);

		_footerView = new LinearLayout(context);
		_footerView.setOrientation(LinearLayout.VERTICAL);
		_footerView.setLayoutParams(new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		_listView.addFooterView(_footerView);

		initializeEmptyView();
		handleSlidingDrawerDimensionChanged();

		_filterItem = new MenuItem();
		_filterItem.setName(FilterName);
		_filterItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openFilterDialog();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		_sortItem = new MenuItem();
		_sortItem.setName(SortName);
		_sortItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openSortDialog();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		_searchItem = new MenuItem();
		_searchItem.setName(SearchName);
		_searchItem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					openOrCloseSearchPanel();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		// The three items are inserted at the head of the menu, ahead of any MenuControl items
		// added later.
		_filterMenuItems.add(_filterItem);
		_filterMenuItems.add(_sortItem);
		_filterMenuItems.add(_searchItem);
		_menuItems.addAll(0, _filterMenuItems);

		// Closing the drawer applies the filters the user edited in it; just before it opens, the
		// filter view is told so it can prepare.
		_slidingDrawer
				.setOnTouchSlidingDrawerListener(new TouchSlidingDrawer.OnTouchSlidingDrawerListener() {

					@Override
					public void onTouchSlidingDrawerOpened(
							TouchSlidingDrawer slidingDrawer) {
					}

					@Override
					public void onTouchSlidingDrawerClosed(
							TouchSlidingDrawer slidingDrawer) throws Exception {
						handleApplyFilters();
					}

					@Override
					public void onTouchSlidingDrawerBeforeOpen(
							TouchSlidingDrawer slidingDrawer) {
						if (_filterView != null) {
							_filterView.onOpenView();
						}

					}
				});

		// Hidden, but it still takes text from the keyboard for editing the selected row.
		_fakeTextBox = new FakeTextBox(getContext()); // Ukryte pole tekstowe

		_fakeTextBox.setVisibility(View.GONE);

		initializeHardwareButtons();

		addView((View) _listView);
		addView(_emptyViewLayout);
		addView(_slidingDrawer);
		addView(_fakeTextBox);
	}

	/**
	 * Both handlers are registered on the hosting activity, so the context must implement
	 * IActivity.
	 */
	private void initializeHardwareButtons() {
		IActivity activity = ((IActivity) getContext());
		activity.setOnBackButtonPressed(_backButtonPressed);
		activity.setOnSearchButtonPressed(_searchButtonPressed);
	}

	protected void handleApplyFilters() throws Exception {
		applyFilters();
	}

	/**
	 * Does nothing unless the column or business filters changed. A business filter change fires
	 * the apply-filter callback first. A quick search over all columns ("__allColumns") is merged
	 * into the filter map, otherwise a stale entry of that key is dropped, and the data is then
	 * filtered. The filter view's children are removed after every call.
	 */
	public void applyFilters() throws Exception {

		if (_filterView != null) {
			if (_filterView.isFilterChanged()
					|| _filterView.isBusinessFilterChanged()) {
				if (_filterView.isBusinessFilterChanged()
						&& _applyFilter != null)
					_applyFilter.applyFilter();

				Map<String, Map<FilterOperation, FilterValue>> filterMap = _filterView
						.getFilterMap();

				if (_searchView != null) {
					Map<String, Map<FilterOperation, FilterValue>> searchMap = _searchView
							.getFilterMap();

					// For example, a search typed in the quick-search panel adds its
					// "__allColumns" entry to the column filters, so both restrict the rows
					// together.
					if (searchMap.containsKey("__allColumns"))
						filterMap.putAll(searchMap);
					else
						filterMap.remove("__allColumns");
				}
				filterDataSource(filterMap);
				updateFilterInfo();
			}
		}

		if (_filterView != null)
			_filterView.removeAllViews();
	}

	/**
	 * Skipped for the HeaderBright header style. Otherwise the drawer turns Yellow when at least
	 * one filter is active and Blue when none is. Needs the filter panel to exist.
	 */
	private void updateFilterInfo() throws Exception {
		if (_header.getCurrentBackgroundstyle().equals(
				BackgroundStyle.HeaderBright) == false) {

			int filtersCount = _filterView.getActriveFilterCount();

			_slidingDrawer
					.setStyle(filtersCount > 0 ? SlidingDrawerStyle.Yellow
							: SlidingDrawerStyle.Blue);

			updateHeaderDetails();
		}
	}

	/**
	 * The row count is shown when setShowListRecordsCount was never called and sorting and
	 * filtering are allowed, or when it was set to true. With false it is never shown; left unset
	 * with sorting hidden, it is not shown either.
	 */
	private void updateHeaderDetails() throws Exception {

		boolean setRowsAmount = _showListRecordsCount == null && _canSortFilter;
		setRowsAmount |= _showListRecordsCount != null
				&& _showListRecordsCount.booleanValue() == true;

		if (setRowsAmount) {
			int ra = getRowsAmount();
			_slidingDrawer.setHeaderValue(ra);

			// The count is also written as the activity subtitle when the host activity implements
			// IActivity.
			if (getContext() instanceof IActivity)
				((IActivity) getContext()).setSubtitle(ra + "");
		}

		boolean filterIconVisible = _filterView.getActriveFilterCount() > 0;
		_slidingDrawer.setHeaderIconVisible(filterIconVisible);

	}

	/**
	 * Creates the search panel on first use. A hidden panel, or any panel when the always-visible
	 * flag is set, is shown; a visible one is closed. The rows are invalidated afterwards so they
	 * redraw.
	 */
	public void openOrCloseSearchPanel() throws Exception {
		if (_searchView == null)
			createSearchPanel();

		boolean currentlyVisible = _searchView.getVisibility() == View.VISIBLE;

		if (!currentlyVisible || _searchPanelAlwaysVisible) {
			_slidingDrawer.setSearchPanelVisibility(View.VISIBLE);
		} else {
			_searchView.closePanel();
		}

		setKeyboardVisibility(currentlyVisible);
		_listView.invalidateViews();

	}

	/**
	 * Builds the filter panel from the columns and the currently loaded rows; rows stay null when
	 * nothing is loaded yet. It reads the adapter type, so an adapter must exist.
	 */
	private void createFilterPanel() throws Exception {
		DataRowCollection rows = null;

		if (_dataSource != null) {
			IData items = _dataSource.getItems();

			if (items != null) {
				DataTable data = items.getData();
				if (data != null)
					rows = data.getRows();
			}
		}

		_filterView = new FilterView(getContext(), _columns, rows,
				_slidingDrawer, _businessFilterControls, _adapter.getType());

		_slidingDrawer.addContentView(_filterView);

		updateFilterInfo();
	}

	private void createSearchPanel() {
		_searchView = new QuickSearchView(getContext(), this);
		_slidingDrawer.setSearchPanelView(_searchView);
		if (_searchViewFocusListener != null) {
			_searchView.setOnFocusChangeListenerOnTextBox(_searchViewFocusListener);
		}
	}

	public void setOnFocusChangeListenerOnSearchView(OnFocusChangeListener onFocusChangeListener) {
		_searchViewFocusListener = onFocusChangeListener;
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * Opens the drawer. A quick-search panel that is showing with no text typed is then toggled,
	 * which closes it.
	 */
	public void openFilterDialog() throws Exception {
		if (_slidingDrawer != null) {
			_slidingDrawer.setOpen(true, true);

			if (_searchView != null && _searchView.isShown()) {
				if (_searchView.getText().isEmpty())
					openOrCloseSearchPanel();
			}
		}
	}

	/**
	 * The dialog is created once with the current columns, and its close handler is set that one
	 * time; each opening starts from the current sort field and direction.
	 */
	public void openSortDialog() throws Exception {
		Context context = getContext();
		if (_sortDialog == null) {
			_sortDialog = new SortDialog(context, _columns);
			_sortDialog.setOnClickListener(_sortDialogClose);
		}

		SortParameters parameters = new SortParameters(_sortFieldMapping,
				_sortDirection);
		_sortDialog.show(parameters);
	}

	/**
	 * Returns the mapping of the first column with the given id, or null when no column matches.
	 */
	protected String getFieldMapping(int columnId) {
		String columnMapping = null;
		Iterator<IColumnInfo> itr = _columns.iterator();
		while ((columnMapping == null) && (itr.hasNext())) {
			IColumnInfo column = itr.next();
			if (column.getColumnId() == columnId) {
				columnMapping = column.getFieldMapping();
			}
		}

		return columnMapping;

	}

	/**
	 * Reloads with the context data already set on the source. Unlike refresh, it does not create
	 * business filter items and does not reload the image collection.
	 */
	public void refreshWithOldContextData() throws LibraryException, Exception {
		if (_dataSource != null)
			refreshDataSource();

		reloadFilterData();

		if (_refresh != null)
			_refresh.refresh();

		_lastSelectedPosition = -1;
	}

	/**
	 * Sets the new context data, makes sure business filter items exist, loads the rows and then
	 * the image collection. After that, saved filters and the quick search are re-applied and the
	 * refresh callback fires. With no data source, only the filter reload and the callback run.
	 */
	public void refresh(EntityData contextData) throws LibraryException,
			Exception {
		if (_dataSource != null) {
			_dataSource.setContextData(contextData);

			createBusinessFilterItems();
			
			refreshDataSource();
			refreshImageCollectionDataSource(contextData);
		}

		reloadFilterData();

		if (_refresh != null)
			_refresh.refresh();

		_lastSelectedPosition = -1;
	}

	private void createBusinessFilterItems() throws Exception  {
		if (_filterView != null)
			_filterView.createBusinessFilterItemsIfNotExists();
	}

	/**
	 * Runs only when an image collection source is set and some column is of ImageCollection type.
	 * Its context is built from the main source's primary keys through the provider and then
	 * merged with the given context, so the provider must be set.
	 */
	public void refreshImageCollectionDataSource(EntityData contextData)
			throws LibraryException, Exception {
		boolean hasImageCollectionColumn = hasImageCollectionColumn();
		if ((_imageCollectionDataSource != null) && (hasImageCollectionColumn)) {
			EntityData imageContextData = _imageCollectionProvider
					.createPrimaryKeyEntityData(_dataSource);
			imageContextData.merge(contextData);
			_imageCollectionDataSource.setContextData(imageContextData);
			refreshImageCollectionDataSource();
		}
	}

	private void refreshImageCollectionDataSource() throws LibraryException,
			Exception {
		_imageCollectionDataSource.load();
	}

	public void setOnCreateCustomAdapter(OnCreateCustomAdapter action) {
		_createCustomAdapter = action;
	}

	public void setImageCollectionProvider(
			ZallaTia.Controls.MultiRowList.ImageCollection.IImageCollectionProvider imageCollectionProvider) {
		_imageCollectionProvider = imageCollectionProvider;
	}

	/**
	 * The first call creates the filter panel. Later calls give the new rows to the filter items
	 * and re-apply a non-empty filter map, because a fresh load replaces the filtered table. A
	 * non-empty quick search is re-applied as well, with _actionButtonEnabled passed as its
	 * focused-out flag.
	 */
	private void reloadFilterData() throws Exception {
		DataRowCollection rows = null;
		boolean hasFilterItemsToRemove = false;
		if (_filterView == null) {
			createFilterPanel();
		} else {
			IData items = null;

			if (_dataSource != null) {
				items = _dataSource.getItems();

				if (items != null) {
					DataTable data = items.getData();

					if (data != null)
						rows = data.getRows();
				}
			}

			_filterView.updateFilterItems(rows);
			Map<String, Map<FilterOperation, FilterValue>> filterMap = _filterView
					.getFilterMap();

			if (filterMap.size() > 0)
				filterDataSource(filterMap);

			hasFilterItemsToRemove = true;
		}

		if (_searchView != null) {
			Map<String, Map<FilterOperation, FilterValue>> searchMap = _searchView
					.getFilterMap();

			if (searchMap.size() > 0)
				applyQuickSearch(searchMap, _actionButtonEnabled);

			hasFilterItemsToRemove = true;
		}

		if (hasFilterItemsToRemove)
			updateFilterInfo();

		updateRowsInfo();

	}

	/**
	 * After loading, Row presentation checks for rows and Column presentation checks for columns.
	 * When there are none, an auto-hidden control sets itself to GONE, and any other control stays
	 * visible and shows the empty view. For example, a Row list with no rows and auto-hide off
	 * shows the empty-state view with the header views above it.
	 */
	private void refreshDataSource() throws LibraryException, Exception {
		_dataSource.setFilterColumns(_filterColumns);
		_dataSource.load();
		if (_afterDataSourceLoaded != null)
			_afterDataSourceLoaded.afterDataSourceLoaded();

		if (_presentation.equals(PresentationType.Row)) {
			if (_dataSource.hasElements() == false)
				if (_isAutoHidden)
					setVisibility(View.GONE);
				else {
					setVisibility(View.VISIBLE);
					hideList();
				}
			else {
				showList();
			}
		} else {
			if (_columns.size() > 0 == false)
				if (_isAutoHidden)
					setVisibility(View.GONE);
				else {
					setVisibility(View.VISIBLE);
					hideList();
				}
			else {
				showList();
			}

		}
	}

	/**
	 * Header and footer views are moved out of the list containers first, because a view can have
	 * only one parent, and are then laid out around the empty view so they stay visible without
	 * rows. Nothing is done when the list is already GONE.
	 */
	private void hideList() {
		if (_listView.getVisibility() != View.GONE) {
			_headerView.removeAllViews();
			_footerView.removeAllViews();

			for (View view : _headerList) {
				_emptyViewLayout.addView(view);
			}

			_emptyViewLayout.addView(_emptyView);

			for (View view : _footerList) {
				_emptyViewLayout.addView(view);
			}

			_listView.setVisibility(View.GONE);
			_emptyViewLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Rebuilds the containers when the list was hidden or their child counts no longer match the
	 * registered views. For example, with two header views, hideList leaves the header container
	 * with 0 children, so 0 != 2 triggers the rebuild. Emptying the empty layout first detaches
	 * those views so they can be added to the list again.
	 */
	private void showList() {
		boolean upgradeHeaderList = _headerView.getChildCount() != _headerList
				.size();
		boolean upgradeFooterList = _footerView.getChildCount() != _footerList
				.size();
		if ((_listView.getVisibility() != View.VISIBLE)
				|| upgradeHeaderList || upgradeFooterList) {
			_emptyViewLayout.removeAllViews();

			if (upgradeHeaderList) {
				_headerView.removeAllViews();
				for (View view : _headerList) {
					_headerView.addView(view);
				}
			}

			if (upgradeFooterList) {
				_footerView.removeAllViews();
				for (View view : _footerList) {
					_footerView.addView(view);
				}
			}

			_listView.setVisibility(View.VISIBLE);
			_emptyViewLayout.setVisibility(View.GONE);

		}
	}

	/**
	 * The short overloads redraw without rebuilding and reset the selection.
	 */
	public void refreshAdapter() throws Exception {
		refreshAdapter(true);
	}

	public void refreshAdapter(boolean focusFirstRow) throws Exception {
		refreshAdapter(focusFirstRow, false);
	}

	/**
	 * refreshColumns rebuilds the adapter from the current configuration fields, the same way
	 * setDataSource does, before redrawing. Without an adapter no redraw happens, but
	 * focusFirstRow still resets the selection.
	 */
	public void refreshAdapter(boolean focusFirstRow, boolean refreshColumns)
			throws Exception {

		if (_adapter != null) {
			if (refreshColumns) {

				// -1 tells the adapter there is no action-button image.
				Integer actionButtonDataId = _actionButtonEnabled ? _actionButtonBinaryDataId
						: Integer.valueOf(-1);

				AdapterParameters parameters = new AdapterParameters(
						getContext(), _columns, actionButtonDataId,
						_slaveActionButtonBinaryDataId,
						_imageCollectionItemHeight, _groupBy,
						_technicalRowMapping, _isRowEditableMapping,
						_multiChoiceCheckBoxEnabled, _multiChoiceNeedMoreSpace,
						_showSelector, _presentation, _dataSource,
						_binaryDataProvider, _itemClick, _itemLongClick,
						_itemActionButtonClick, _onImageClicked,
						_binarySourceTypeId, _rowBackgroundColorMapping,
						_actionButtonVisibilityMapping,
						_nameColumnWidthInColumnPresentation,
						_groupingLevelMapping, _groupingParentMapping,
						_columnLayoutColumnMapping, _showActionButtonSeparator,
						_listStyle);

				// A custom adapter factory replaces the default adapter, and the backlight setting
				// is then not applied to it.
				if (_createCustomAdapter != null) {
					_adapter = _createCustomAdapter.create(parameters);
				} else {
					_adapter = new DataTableAdapter(parameters);
					_adapter.setBacklightSelector(_backlightSelector);
				}

				_listView.setAdapter(_adapter);
				if (_filterView == null) {
					createFilterPanel();
				}
				_adapter.setImageCollectionDataSource(_imageCollectionDataSource);
			}
			_adapter.refreshAdapter();
		}

		if (focusFirstRow) {
			_lastSelectedPosition = -1;
		}
	}

	/**
	 * Read only when an adapter is built, so this and setActionButtonEnabled must come before
	 * setDataSource or refreshAdapter(…, true).
	 */
	public void setActionButtonBinaryDataId(int actionButtonDataId) {
		this._actionButtonBinaryDataId = actionButtonDataId;
	}

	public void setSlaveActionButtonBinaryDataId(
			Integer slaveActionButtonBinaryDataId) {
		this._slaveActionButtonBinaryDataId = slaveActionButtonBinaryDataId;
	}

	public void setActionButtonEnabled(boolean actionButtonEnabled) {
		this._actionButtonEnabled = actionButtonEnabled;
	}

	/**
	 * Unlike most adapter options, this one is also passed straight to an existing adapter.
	 */
	public void setMultiChoiceCheckBoxEnabled(boolean multiChoiceCheckBoxEnabled,
			boolean multiChoiceNeedMoreSpace) {
		this._multiChoiceCheckBoxEnabled = multiChoiceCheckBoxEnabled;
		this._multiChoiceNeedMoreSpace = multiChoiceNeedMoreSpace;

		if (_adapter != null) {
			_adapter.setMultiChoiceCheckBoxEnabled(multiChoiceCheckBoxEnabled,
					multiChoiceNeedMoreSpace);
		}
	}

	/**
	 * Pushes grouping and filter columns to the source, then builds the adapter from every
	 * configuration field at this moment. Setters such as setPresentation, setGroupBy or
	 * setTechnicalRowMapping take effect only if called before this, or before a later
	 * refreshAdapter(…, true). The filter panel is created on the first call.
	 */
	@Override
	public void setDataSource(IDataSource dataSource) throws Exception {
		_dataSource = dataSource;
		_dataSource.setGroupingLevelMapping(_groupingLevelMapping);
		_dataSource.setFilterColumns(_filterColumns);

		Integer actionButtonDataId = _actionButtonEnabled ? _actionButtonBinaryDataId
				: Integer.valueOf(-1);

		AdapterParameters parameters = new AdapterParameters(getContext(),
				_columns, actionButtonDataId, _slaveActionButtonBinaryDataId,
				_imageCollectionItemHeight, _groupBy, _technicalRowMapping,
				_isRowEditableMapping, _multiChoiceCheckBoxEnabled,
				_multiChoiceNeedMoreSpace, _showSelector, _presentation,
				_dataSource, _binaryDataProvider, _itemClick, _itemLongClick,
				_itemActionButtonClick, _onImageClicked, _binarySourceTypeId,
				_rowBackgroundColorMapping, _actionButtonVisibilityMapping,
				_nameColumnWidthInColumnPresentation, _groupingLevelMapping,
				_groupingParentMapping, _columnLayoutColumnMapping, _showActionButtonSeparator, _listStyle);

		if (_createCustomAdapter != null) {
			_adapter = _createCustomAdapter.create(parameters);
		} else {
			_adapter = new DataTableAdapter(parameters);
			_adapter.setBacklightSelector(_backlightSelector);
		}

		_listView.setAdapter(_adapter);
		if (_filterView == null) {
			createFilterPanel();
		}
		_adapter.setImageCollectionDataSource(_imageCollectionDataSource);

	}

	/**
	 * Ignored while a hard lock is set. Otherwise the value is remembered, and it is applied only
	 * while setCanBeEnabled allows it.
	 */
	@Override
	public void setEnabled(boolean enabled) {
		if (_hardEnabled == null) {
			_enabled = enabled;
			if (_canBeEnabled)
				enable(enabled);
		}
	}

	public void setFilterIcon(Bitmap icon) {
		_filterItem.setImage(icon);
	}

	public void setFilterIcon(Drawable icon) {
		_filterItem.setImage(icon);
	}

	public void setSearchIcon(Bitmap icon) {
		_searchItem.setImage(icon);
	}

	public void setSearchIcon(Drawable icon) {
		_searchItem.setImage(icon);
	}

	public void setGroupBy(String groupBy) {
		_groupBy = groupBy;
	}

	public void setHeaderStyle(BackgroundStyle style) {
		_header.setHeaderBackground(style);
	}

	public void setHeaderText(String value) {
		_header.setTextValue(value);
	}

	public void setIsAutoHidden(boolean isAutoHidden) {
		_isAutoHidden = isAutoHidden;

	}

	/**
	 * A keyboard with the AlwaysVisible style and no parent yet is docked at the bottom of this
	 * control and shown, which also pads the list; the drawer is then brought back in front of it.
	 */
	public void setKeyboard(Keyboard keyboard) {
		_keyboard = keyboard;
		if (keyboard != null) {
			_fakeTextBox.setKeyboard(keyboard);

			if (_keyboard.getKeyboardStyle().equals(KeyboardStyle.AlwaysVisible)
					&& _keyboard.getParent() == null) {
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				params.gravity = Gravity.BOTTOM;

				_keyboard.setLayoutParams(params);

				addView(_keyboard);
				setKeyboardVisibility(true);
				if (_slidingDrawer != null)
					_slidingDrawer.bringToFront();
			}
		}
	}

	public Keyboard getKeyboard() {
		return _keyboard;
	}

	/**
	 * The value is in dip and is converted to pixels; setMinWidth does the same for width.
	 */
	@Override
	public void setMinHeight(Unit value) {
		_minHeight = value;
		int dipHeight = _minHeight.getLength();
		int pixelHeight = DisplayMeasure.getInstance().scalePixelLength(dipHeight);
		setMinimumHeight(pixelHeight);
	}

	@Override
	public void setMinWidth(Unit value) {
		_minWidth = value;
		int dipWidth = _minWidth.getLength();
		int pixelWidth = DisplayMeasure.getInstance().scalePixelLength(dipWidth);
		setMinimumWidth(pixelWidth);
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
		_enabledChanged = onEnabledChanged;
	}

	public void setOnFiltered(OnFiltered onFiltered) {
		_filtered = onFiltered;
	}

	public void setOnItemActionButtonClicked(OnItemClicked onItemActionButtonClicked) {
		_itemActionButtonClicked = onItemActionButtonClicked;
	}

	public void setOnItemClicked(OnItemClicked onItemClicked) {
		_itemClicked = onItemClicked;
	}

	public void setOnLongItemClicked(OnItemClicked onItemLongClicked) {
		_itemLongClicked = onItemLongClicked;
	}

	public void setOnRefresh(OnRefresh onRefresh) {
		_refresh = onRefresh;
	}

	public void setOnSelectedChanged(OnSelectedChanged onSelectedChanged) {
		_selectedChanged = onSelectedChanged;
	}

	public void setOnSorted(OnSorted onSorted) {
		_sorted = onSorted;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
		_visibleChanged = onVisibleChanged;
	}

	public void setOnWindowVisibilityChanged(
			OnWindowVisibilityChanged onWindowVisibilityChanged) {
		_windowVisibilityChanged = onWindowVisibilityChanged;
	}

	/**
	 * The callback receives true only for VISIBLE, so INVISIBLE and GONE both arrive as false.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		try {
			if (_windowVisibilityChanged != null) {
				_windowVisibilityChanged.windowVisibilityChanged(visibility == View.VISIBLE);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Column presentation turns the row selector off and any other presentation turns it on. It
	 * reaches the adapter only when the adapter is built.
	 */
	public void setPresentation(PresentationType value) {
		_presentation = value;
		if (_presentation != PresentationType.Column)
			_showSelector = true;
		else
			_showSelector = false;
	}

	public void setSortIcon(Bitmap sortIcon) {
		_sortItem.setImage(sortIcon);
	}

	public void setSortIcon(Drawable sortIcon) {
		_sortItem.setImage(sortIcon);
	}

	@Override
	public void setValue(Object value) {
		_value = value;

	}

	/**
	 * Ignored while a hard lock is set. Hiding uses GONE, so the control then takes no space in
	 * layout.
	 */
	@Override
	public void setVisible(boolean visible) {
		if (_hardVisible == null) {
			try {
				if (visible)
					setVisibility(View.VISIBLE);
				else
					setVisibility(View.GONE);

				if (_visibleChanged != null)
					_visibleChanged.visibleChanged(visible);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	public void showHeader(boolean visible) {
		int headerVisibility = View.GONE;
		if (visible)
			headerVisibility = View.VISIBLE;

		_header.setVisibility(headerVisibility);
	}

	public boolean isHeaderVisible() {
		boolean headerVisible = _header.getVisibility() == View.VISIBLE;
		return headerVisible;
	}

	public void sort() throws Exception {
		sortDataSource(_sortFieldMapping, _sortDirection);
	}

	/**
	 * Sorts by a single column, fires the sorted callback and clears the selection.
	 */
	private void sortDataSource(String columnName, SortDirection direction)
			throws Exception {
		sort(columnName, direction);
		if (_sorted != null)
			_sorted.sorted();

		_lastSelectedPosition = -1;
	}

	/**
	 * Adds the additional-content panel's measured height when its first child is visible; before
	 * layout that height is 0, so only the drawer handle counts.
	 */
	public int getHandlerHeight() {
		int handlerHeight = _slidingDrawer.getHandlerHeight();
		
		if (_additionalContentView != null) {
			View additionalView = _additionalContentView.getChildAt(0);
			if ((_additionalContentView.getChildCount() > 0)
					&& (additionalView != null)
					&& (additionalView.getVisibility() == View.VISIBLE)) {
				handlerHeight += _additionalContentView.getMeasuredHeight();
			}
		}
		return handlerHeight;
	}

	public void setOnApplyFilter(OnApplyFilter onApplyFilter) {
		_applyFilter = onApplyFilter;
	}

	/**
	 * Opens or closes the quick search only while the control is shown, not in Column
	 * presentation, with sorting and filtering allowed and the drawer visible. When quick search
	 * is disabled the key is still reported as handled, because processed starts out true.
	 */
	protected boolean handleSearchButtonPressed() throws Exception {
		boolean processed = true;

		if (_disableQuickSearch == false) {
			if (isShown() && _presentation != PresentationType.Column
					&& _canSortFilter
					&& _slidingDrawer.getVisibility() == View.VISIBLE) {
				openOrCloseSearchPanel();
			} else {
				processed = false;
			}
		}

		return processed;
	}

	/**
	 * Consumes the back key only to close a keyboard dialog that is showing while this control is
	 * shown.
	 */
	protected boolean handleBackButtonPressed() {
		boolean processed = false;
		if (isShown() && _keyboard != null && _keyboard.isKeyboardDialogShowing()) {
			_keyboard.hideKeyboardDialog();
			processed = true;
		}
		return processed;
	}

	/**
	 * Merges the current column filters into the search map and filters the data with it, then
	 * refreshes the header count. The caller's map is changed in place, and filter view entries
	 * overwrite search entries that have the same key.
	 */
	@Override
	public void applyQuickSearch(
			Map<String, Map<FilterOperation, FilterValue>> searchMap, boolean focusedOut) throws Exception {
		boolean withoutAllColumns = searchMap.containsKey("__allColumns") == false;
		// A search with no all-columns term that lost focus hides the panel, unless the panel is
		// pinned visible.
		if (withoutAllColumns && focusedOut && (_searchPanelAlwaysVisible != true)) {
			_slidingDrawer.setSearchPanelVisibility(View.GONE);
			setKeyboardVisibility(true);
		}

		if (_filterView != null) {
			searchMap.putAll(_filterView.getFilterMap());
		}

		// When the search itself had no all-columns term, one that came from the filter map is
		// removed, so only the column filters remain.
		if (withoutAllColumns && searchMap.containsKey("__allColumns")) {
			searchMap.remove("__allColumns");
		}
		filterDataSource(searchMap);
		updateHeaderDetails();
	}

	public void setOnAfterDataSourceLoaded(
			OnAfterDataSourceLoaded afterDataSourceLoaded) {
		_afterDataSourceLoaded = afterDataSourceLoaded;
	}

	public Map<String, Map<FilterOperation, FilterValue>> getFilterMap() {
		return _filterView.getFilterMap();
	}

	public SortParameters getSortParameters() {
		return new SortParameters(_sortFieldMapping, _sortDirection);
	}

	private String _technicalRowMapping;

	public void setTechnicalRowMapping(String columnName) {
		_technicalRowMapping = columnName;
	}

	private String _isRowEditableMapping;

	public void setIsRowEditableMapping(String columnName) {
		_isRowEditableMapping = columnName;
	}

	/**
	 * Re-applies the current layout params so the weight takes effect at once; before the view has
	 * params, it is applied on the next setLayoutParams.
	 */
	public void setWeight(int weight) {
		_weight = weight;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null)
			setLayoutParams(params);

	}

	private OffsetValue _margin;

	/**
	 * The weight is applied first because it replaces the params object; margins are then set on
	 * the new object so they are not lost.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {

		params = setupLayoutParams(params);

		if (_margin != null && params instanceof ViewGroup.MarginLayoutParams)
			((ViewGroup.MarginLayoutParams) params).setMargins(_margin.getLeft(),
					_margin.getTop(), _margin.getRight(), _margin.getBottom());

		super.setLayoutParams(params);

	}

	/**
	 * Only width and height carry over into the new LinearLayout params, so gravity and margins
	 * from the original params are dropped.
	 */
	private ViewGroup.LayoutParams setupLayoutParams(
			ViewGroup.LayoutParams params) {

		ViewGroup.LayoutParams result = params;

		if (_weight != null && params != null) {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					params.width, params.height, _weight);
			result = linearParams;
		}

		return result;
	}

	/**
	 * These three delegate to the adapter, so they need setDataSource to have been called.
	 */
	public void setDataRowChanged(IDataRowChanged onDataRowChanged) {
		_adapter.setDataRowChanged(onDataRowChanged);
	}

	public void setEditable(boolean editable) {
		_adapter.setEditable(editable);
	}

	public void setDefaultNumericValue(BigDecimal value) {
		_adapter.setDefaultNumericValue(value);
	}

	public void setFilterValue(String member, FilterOperation filterOperation,
			FilterValue filterValue) {
		_filterView.setFilterValue(member, filterOperation, filterValue);
	}

	/**
	 * Also blanks the saved filter choices and clears the quick search. Needs the filter panel to
	 * exist.
	 */
	public void clearFilters() throws Exception {
		_filterView.clearAllFilters();

		// Czyscimy tez zapamietane dane filtra
		clearSavedFilterOptions();

		if (_searchView != null) {
			_searchView.clearAllFilters();
		}
	}

	public void setImageCollectionDataSource(IDataSource dataSource) {
		_imageCollectionDataSource = dataSource;
		_adapter.setImageCollectionDataSource(dataSource);
	}

	public void setImageCollectionItemHeight(int height) {
		_imageCollectionItemHeight = height;
	}

	/**
	 * Counts the rows of the current, possibly filtered, table, and returns 0 with no data source
	 * or no loaded items.
	 */
	public Integer getRowsAmount() {
		Integer rowsAmount = 0;
		if (_dataSource != null && _dataSource.getItems() != null)
			rowsAmount = _dataSource.getItems().getData().getRows().size();

		return rowsAmount;
	}

	/**
	 * Fires "RowsAmount" only when the count changes; since the stored count starts at 0, a first
	 * load with no rows fires nothing.
	 */
	private void updateRowsInfo() {
		Integer rowsAmount = getRowsAmount();
		if (rowsAmount.compareTo(_rowsAmount) != 0) {
			onPropertyChange("RowsAmount", rowsAmount);
			_rowsAmount = rowsAmount;
		}
	}

	@Override
	public PropertyChangeHandler getPropertyHandler() {
		return _propertyChangeHandler;
	}

	@Override
	public void onPropertyChange(String propertyName, Object value) {
		PropertyChangeHandler handler = _propertyChangeHandler;
		if (handler != null)
			handler.firePropertyChange(propertyName, value);
	}

	@Override
	public void addBinding(Binding binding) {
		_bindings.add(binding);
	}

	/**
	 * Each binding is cleared before the list is emptied.
	 */
	@Override
	public void clearBindings() {
		for (Binding b : _bindings) {
			b.clearBinding();
		}
		_bindings.clear();
	}

	@Override
	public List<Binding> getBindings() {
		return _bindings;
	}

	/**
	 * Clears every filter, search and saved choice, then sets each operation of each column in the
	 * filter view and redraws. The table is not filtered here; that happens the next time
	 * applyFilters or reloadFilterData runs.
	 */
	public void setFilterMap(
			Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {
		clearFilters();
		for (Map.Entry<String, Map<FilterOperation, FilterValue>> column : filterMap
				.entrySet()) {
			for (Map.Entry<FilterOperation, FilterValue> filter : column
					.getValue().entrySet()) {
				setFilterValue(column.getKey(), filter.getKey(),
						filter.getValue());
			}
		}
		_filterView.refreshFilters();
		updateFilterInfo();
		refreshAdapter();
	}

	/**
	 * Same as setFilterMap, but existing filters are kept and new values are set over them.
	 */
	public void setFirstTimeFilterMap(
			Map<String, Map<FilterOperation, FilterValue>> filterMap) throws Exception {
		for (Map.Entry<String, Map<FilterOperation, FilterValue>> column : filterMap
				.entrySet()) {
			for (Map.Entry<FilterOperation, FilterValue> filter : column
					.getValue().entrySet()) {
				setFilterValue(column.getKey(), filter.getKey(),
						filter.getValue());
			}
		}
		_filterView.refreshFilters();
		updateFilterInfo();
		refreshAdapter();
	}

	/**
	 * A null argument keeps the current sort. The data is not re-sorted here, only redrawn.
	 */
	public void setSortParameters(SortParameters sortParameters)
			throws Exception {
		if (sortParameters != null) {
			_sortFieldMapping = sortParameters.getSortFieldMapping();
			_sortDirection = sortParameters.getSortDirection();
		}
		refreshAdapter();
	}

	/**
	 * Builds a one-entry sort map and sorts the loaded table in place; items must be loaded.
	 */
	private void sort(String columnMapping, SortDirection direction)
			throws Exception {
		Map<String, SortDirection> sortMap = new HashMap<String, SortDirection>();
		sortMap.put(columnMapping, direction);
		_dataSource.getItems().getData().sortData(sortMap);
		refreshAdapter();
	}

	/**
	 * Stored for later adapters and passed to the current one when it exists.
	 */
	public void disableSelector(boolean disableSelector) {
		_showSelector = !disableSelector;
		if (_adapter != null) {
			_adapter.setShowSelector(_showSelector);
		}
	}

	private OnClickListener _onImageClicked;

	public void setOnImageClicked(OnClickListener onImageClicked) {
		_onImageClicked = onImageClicked;
	}

	/**
	 * Applies only to a keyboard with the AlwaysVisible style that is docked inside this control.
	 * The list's bottom padding grows by the keyboard height so the last rows are not hidden:
	 * padding 0 and a keyboard height of 200 give 200.
	 */
	@Override
	public void setKeyboardVisibility(boolean setVisible) {
		if (_keyboard != null) {
			if (_keyboard.getKeyboardStyle().equals(
					KeyboardStyle.AlwaysVisible)) {
				View keyboardParent = (View) _keyboard.getParent();
				if (keyboardParent != null && keyboardParent == this) {
					int visibility = setVisible ? View.VISIBLE : View.GONE;
					_keyboard.setVisibility(visibility);

					int keyboardHeight = _keyboard.getKeyboardHeightConst();

					int top = getPaddingTop();
					int left = getPaddingLeft();
					int right = getPaddingRight();
					int bottom = getPaddingBottom() + (setVisible ? keyboardHeight : 0);

					_listView.setPadding(left, top, right, bottom);

				}
			}
		}
	}

	public void invokeRowClicked(int position) throws Exception {
		if (_itemClicked != null)
			_itemClicked.itemClicked(position);
	}

	private Integer _binarySourceTypeId;

	public void setBinarySourceTypeId(Integer binarySourceTypeId) {
		_binarySourceTypeId = binarySourceTypeId;
	}

	public void setRowBackgroundColorMapping(String rowBackgroundColorMapping) {
		_rowBackgroundColorMapping = rowBackgroundColorMapping;
	}

	public String getRowBackgroundColorMapping() {
		return _rowBackgroundColorMapping;
	}

	/**
	 * Removes the three built-in items and appends again the ones still allowed, at the end of the
	 * menu. Quick search disabled with sorting allowed leaves filter and sort; quick search
	 * enabled with sorting hidden leaves search only; both allowed restore all three; both off
	 * leave none.
	 */
	public void setDisableQuickSearch(boolean disableQuickSearch) {
		_disableQuickSearch = disableQuickSearch;
		_menuItems.removeAll(_filterMenuItems);

		if (_disableQuickSearch && _canSortFilter) {
			_menuItems.add(_filterItem);
			_menuItems.add(_sortItem);
		} else if (!_disableQuickSearch && !_canSortFilter) {
			_menuItems.add(_searchItem);
		} else if (!_disableQuickSearch && _canSortFilter) {
			_menuItems.addAll(_filterMenuItems);
		}
	}

	public void setColumnVisibility(String columnName, boolean isVisible) {
		setColumnVisibility(columnName, isVisible, null);
	}

	public void setColumnVisibility(String columnName, boolean isVisible,
			Boolean canUserFilter) {
		setColumnVisibility(columnName, isVisible, canUserFilter, null);
	}

	/**
	 * Without grouping, the loop stops at the first column with that mapping. With a grouping
	 * level mapping it scans every column and updates each one that matches. Null options leave
	 * the column's filter and sort permissions as they are.
	 */
	public void setColumnVisibility(String columnName, boolean isVisible,
			Boolean canUserFilter, Boolean canUserSort) {
		boolean columnFound = false;
		Iterator<IColumnInfo> itr = _columns.iterator();
		while ((!columnFound || _groupingLevelMapping != null) && itr.hasNext()) {
			IColumnInfo column = itr.next();
			columnFound = columnName.equals(column.getFieldMapping());
			if (columnFound) {
				column.setIsHidden(!isVisible);
				if (canUserFilter != null)
					column.setCanUserFilter(canUserFilter);
				if (canUserSort != null)
					column.setCanUserSort(canUserSort);
			}
		}
	}

	/**
	 * After the adapter is rebound to the columns, the text box is synced with the selected row's
	 * editability and text, then the list is redrawn.
	 */
	@Override
	public void refreshColumns() throws Exception {
		_adapter.refreshColumns(_columns);
		_listView.setAdapter(_adapter);
		enableEditable(_adapter.isSelectedRowEditable(), _adapter.getSelectedText());
		refreshAdapter();

	}

	@Override
	public void updateAvailableFilters() {
		if (_filterView != null)
			_filterView.updateFilterItems(_columns);
	}

	/**
	 * Uses the current group-by mapping as the section key.
	 */
	public void scrollToSectionValue(String sectionValue) throws LibraryException {
		final String groupBy = _groupBy;

		scrollToSectionValue(groupBy, sectionValue);
	}

	public void scrollToSectionValue(String groupBy, String sectionValue)
			throws LibraryException {
		int position = _adapter.findSectionValuePosition(groupBy, sectionValue);
		_listView.setSelection(position);
	}

	/**
	 * A null position means the item is not displayed, and the list is not scrolled.
	 */
	public void scrollToItemId(int itemId) {
		Integer position = _adapter.findDisplayItemPositionById(itemId);
		if (position != null)
			_listView.setSelection(position);
	}

	public void bringSlidingDrawerToFront() {
		_slidingDrawer.bringToFront();
	}

	public int getItemCount() {
		return _adapter.getItemCount();
	}

	public void setExcludedMappings(String excludedMappings) {
		findExcludedMappingCollection(excludedMappings);
	}

	/**
	 * Semicolon-separated mappings: "A;B" gives [A, B], and a trailing ";" adds no empty entry
	 * because split drops trailing empty strings. Only columns added afterwards are filtered by
	 * it.
	 */
	private void findExcludedMappingCollection(String excludedMappings) {
		_excludedMappings.clear();
		if (excludedMappings != null) {
			String[] mappings = excludedMappings.split(";");
			_excludedMappings.addAll(Arrays.asList(mappings));
		} else
			_excludedMappings = new ArrayList<String>();
	}

	private boolean _searchPanelAlwaysVisible;

	public void setSearchPanelAlwaysVisible(boolean searchPanelAlwaysVisible) {
		_searchPanelAlwaysVisible = searchPanelAlwaysVisible;

	}

	private Boolean _showListRecordsCount;

	public void setShowListRecordsCount(boolean showListRecordsCount) {
		_showListRecordsCount = showListRecordsCount;
	}

	@Override
	public void setHardEnabled(Boolean value) {
		// The lock is cleared first, because setEnabled ignores calls while _hardEnabled is
		// non-null; null only clears the lock.
		_hardEnabled = null;
		if (value != null)
			setEnabled(value);
		_hardEnabled = value;
	}

	@Override
	public void setHardVisible(Boolean value) {
		// Same lock pattern as setHardEnabled: the lock is lifted so setVisible runs, then stored.
		// Passing null lifts the lock and leaves visibility as it is.
		_hardVisible = null;
		if (value != null)
			setVisible(value);
		_hardVisible = value;
	}

	public List<String> getExcludedMappings() {
		return _excludedMappings;
	}

	/**
	 * Weight 1 lets the empty view take the space left between the header and footer views in the
	 * vertical empty layout.
	 */
	private void initializeEmptyView() {
		_emptyView
				.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT, 1));
	}

	/**
	 * Only while the empty layout is showing, the empty view is padded below the drawer handle and
	 * any visible additional content, plus EmptyViewPadding.
	 */
	private void handleSlidingDrawerDimensionChanged() {
		if (_emptyViewLayout.getVisibility() == View.VISIBLE) {
			int topPadding = EmptyViewPadding
					+ getHandlerHeight();
			_emptyView.setPadding(0, topPadding, 0, EmptyViewPadding);
		}
	}

	public void setEmptyInfoText(String text) {
		// Relies on EmptyView being a TextView.
		TextView textView = (TextView) _emptyView;
		textView.setText(text);
	}

	@Override
	public void setCacheColorHint(int color) {
		_listView.setCacheColorHint(color);

	}

	@Override
	public void setDivider(Drawable divider) {
		_listView.setDivider(divider);
	}

	@Override
	public void setDividerHeight(int height) {
		_listView.setDividerHeight(height);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		_listView.setAdapter(adapter);
	}

	@Override
	public void setTitle(String title) {
		setHeaderText(title);
	}

	/**
	 * Replaces the selected keys and selects the matching rows in the data source; no property
	 * change is fired.
	 */
	public void setSelectedObjectList(List<Object> selectedObjectList)
			throws Exception {
		_selectedObjectList.clear();
		_selectedObjectList.addAll(selectedObjectList);
		_dataSource.setSelectedSingleKeyValues(selectedObjectList);
	}

	/**
	 * Collects the key lists of all entries into one list, and passes each list to the data source
	 * in turn.
	 */
	public void setSelectedObjectList(
			HashMap<Integer, List<Object>> selectedObjectList) throws Exception {
		_selectedObjectList.clear();
		for (Map.Entry<Integer, List<Object>> entry : selectedObjectList
				.entrySet()) {
			_selectedObjectList.addAll(entry.getValue());
			_dataSource.setSelectedSingleKeyValues(entry.getValue());
		}
	}

	public List<Object> getSelectedObjectList() throws LibraryException {
		return _selectedObjectList;
	}

	@Override
	public Iterator<IColumnInfo> getColumnIterator() {

		return _columns.iterator();
	}

	public void setBusinessFilterControls(List<IControl> controls) {
		_businessFilterControls.clear();
		_businessFilterControls.addAll(controls);
	}

	public List<IColumnInfo> getColumns() {
		return _columns;
	}

	public String getActionButtonVisibilityMapping() {
		return _actionButtonVisibilityMapping;
	}

	public void setActionButtonVisibilityMapping(
			String actionButtonVisibilityMapping) {
		_actionButtonVisibilityMapping = actionButtonVisibilityMapping;
	}

	@Override
	public void setCustomText(String text) {
	}

	public void setNameColumnWidthInColumnPresentation(
			Integer nameColumnWidthInColumnPresentation) {
		_nameColumnWidthInColumnPresentation = nameColumnWidthInColumnPresentation;
	}

	public void setGroupingLevelMapping(String groupingLevelMapping) {
		_groupingLevelMapping = groupingLevelMapping;
	}

	public void setGroupingParentMapping(String groupingParentMapping) {
		_groupingParentMapping = groupingParentMapping;
	}

	public String getGroupingLevelMapping() {
		return _groupingLevelMapping;
	}

	public String getGroupingParentMapping() {
		return _groupingParentMapping;
	}

	/**
	 * Applies the stored enabled value when allowed, and forces the control off otherwise.
	 */
	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		_canBeEnabled = canBeEnabled;
		if (canBeEnabled)
			enable(_enabled);
		else
			enable(false);
	}

	/**
	 * Calls the base setEnabled directly, bypassing the hard-lock checks, then notifies the
	 * enabled listener.
	 */
	private void enable(boolean enabled) {
		super.setEnabled(enabled);
		try {
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public void setMargin(OffsetValue margin) {
		_margin = margin;
	}

	private String _groupingLevelMapping;
	
	private String _groupingParentMapping;

	public void setColumnLayoutColumnMapping(String columnLayoutColumnMapping) {
		_columnLayoutColumnMapping = columnLayoutColumnMapping;
	}

	private String _columnLayoutColumnMapping;

	public void clearAdapter() {
		_adapter.clearSelection();
	}

	/**
	 * Updates only the first column with that mapping.
	 */
	public void setColumnEditable(String colName, boolean isEditable) {
		boolean columnFound = false;
		Iterator<IColumnInfo> iterator = getColumnIterator();
		while (!columnFound && iterator.hasNext()) {
			IColumnInfo column = iterator.next();
			if (column.getFieldMapping().equals(colName)) {
				column.setIsEditable(isEditable);
				columnFound = true;
			}
		}
	}

	public void refreshRowsCount() throws Exception {
		refreshAdapter();
		updateRowsInfo();
		updateHeaderDetails();
	}

	/**
	 * Hidden columns do not count as present in the layout.
	 */
	public boolean existsColumnInLayout(String columnName) {
		boolean found = false;
		Iterator<IColumnInfo> itr = _columns.iterator();
		while (!found && itr.hasNext()) {
			IColumnInfo column = itr.next();
			if (columnName.equals(column.getFieldMapping()) && (!column.isHidden()))
				found = true;
		}
		return found;
	}
	
	public void setLastSelectedPosition(int pos){
		_lastSelectedPosition = pos;
	}

	public int getLastSelectedPosition() {
		return _lastSelectedPosition;
	}

	/**
	 * Syncs the text box with the selected row only when that row is editable.
	 */
	public void updateFakeTextBox() throws Exception {
		if (_adapter.isSelectedRowEditable()) {
			String selectedText = _adapter.getSelectedText();
			_fakeTextBox.setTextValue(selectedText);
		}
	}

	public void setShowActionButtonSeparator(boolean showActionButtonSeparator) {
		_showActionButtonSeparator = showActionButtonSeparator;
	}

	public void setListStyle(Integer listStyle) {
		_listStyle = listStyle;
	}

	public void setRowsAmount(Integer rowsAmount) {
	}

	public void setFakeTextBoxPrecision(int precision) {
		_fakeTextBox.setPrecision(precision);
	}

	/**
	 * Turns sort remembering on for good. The column list is checked with contains when a sort is
	 * chosen, so it must not be null.
	 */
	public void setRememberChoicesOptions(String activityName, ArrayList<String> columnsList)  {
		_isRememberingChoices = true;
		this._rememberActivityName = activityName;
		this._rememberColumnsList = columnsList;
	}

	// Opcja pamietania wybranych z listy filtra checkboxow
	public void setRememberFilterChoicesOptions(String activityName, ArrayList<String> columnsList) {
		// Turns filter remembering on for good. The list names the columns whose choices are
		// saved, under keys built from activityName + "chosenFilter" + column name.
		_isRememberingFilterChoices = true;
		this._rememberFilterActivityName = activityName;
		this._rememberFilterColumnsList = columnsList;
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {
		return null;
	}

	@Override
	public void removeControl(IControl control) {
	}
}
