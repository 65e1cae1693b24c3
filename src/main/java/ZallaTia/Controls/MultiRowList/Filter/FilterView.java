package ZallaTia.Controls.MultiRowList.Filter;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ChoiceList.ChoiceListCustomDataSourceDialog;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DateTime.DateTimeRange;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataRowCollection;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The filter panel of a list, shown in its sliding drawer. It lists the business filter controls
 * and then every column the user may filter by. Tapping an item edits its filter; the item's
 * delete button removes it. Column filters are kept in a map of field mapping to operation and
 * value, which the list applies when the drawer closes.
 */
public class FilterView extends LinearLayout {
	private static final String LackOfData = Dictionary.getInstance().translate("aaabf198-80f9-413c-a838-2dd59bfdbe58", "<brak>", ContextType.UserMessage);
	private static final String Yes = Dictionary.getInstance().translate("2afa3967-e1b3-4c32-b9d1-9058fb750ad5", "Tak", ContextType.UserMessage);
	private static final String No = Dictionary.getInstance().translate("23a7627e-2ab0-49f9-b0bf-6cce74145768", "Nie", ContextType.UserMessage);
	private static final String SetButtonText = Dictionary.getInstance().translate("27f204cc-784a-4d25-9d09-322c130048ae", "Ustaw", ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary.getInstance().translate("4d11c1df-0acd-4dcc-b08d-1b25ff10b8fd", "Anuluj", ContextType.UserMessage);
	private static final String FromText = Dictionary.getInstance().translate("678dce70-a8c4-4e61-be97-84724c79e7ac", "Od", ContextType.UserMessage);
	private static final String ToText = Dictionary.getInstance().translate("f8b57810-e05c-4ad7-ae1a-2bed80496272", "Do", ContextType.UserMessage);
	/**
	 * Flags are matched as text: "1" for set and "0" for not set.
	 */
	private static final String TrueValue = "1";
	private static final String FalseValue = "0";

	private final List<IColumnInfo> _columns;
	private final List<IControl> _businessFilterControls;
	private final List<IColumnInfo> _filterItems = new ArrayList<IColumnInfo>();
	/**
	 * Keeps one entry per field mapping in the order the filters were first set. Each entry maps
	 * an operation to its value.
	 */
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new LinkedHashMap<String, Map<FilterOperation, FilterValue>>();
	/**
	 * Positions in _businessFilterControls whose filter is active. This list is rebuilt by
	 * updateBusinessFilters and passed to the adapter.
	 */
	private final List<Integer> _businessActiveFilterList = new ArrayList<Integer>();
	/**
	 * Combo boxes that already have the selectedChanged listener, so each gets it only once. The
	 * list never shrinks.
	 */
	private final List<IControl> _observedControls = new ArrayList<IControl>();
	private DataRowCollection _rows;
	/**
	 * The first this-many items of _filterItems are business filters. A position below it indexes
	 * _businessFilterControls; a position at or above it is a column.
	 */
	private int _businessFilterCount = 0;
	private boolean _filterChanged = false;
	private boolean _businessFilterChanged = false;
	/**
	 * False until the first open, so that first open keeps the _businessFilterChanged value the
	 * constructor set.
	 */
	private boolean _opened = false;
	private FilterListAdapter _adapter;

	private final OnClickListener _deleteClicked = new OnClickListener() {
		public void onClick(View view) {
			try {
				// The delete button's view id is taken as the item position, so the adapter must
				// give each button its position as id.
				clearFilter(view.getId());
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	private final AdapterView.OnItemClickListener _itemClicked = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			try {
				editFilter(position);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * columns and businessFilterControls are the list's own collections, so later changes to them
	 * show up through updateFilterItems and createBusinessFilterItemsIfNotExists. rows give the
	 * values offered by the choice filters. The drawer and the list type do not change how the
	 * filters are built.
	 */
	public FilterView(Context context, List<IColumnInfo> columns, DataRowCollection rows, TouchSlidingDrawer slidingDrawer,
			List<IControl> businessFilterControls, RowItemsFactory.Type type) {
		super(context);
		_columns = columns;
		_rows = rows;
		_businessFilterControls = businessFilterControls;

		setOrientation(VERTICAL);
		setBackgroundColor(ColorManager.FilterViewPrimaryColor);
		setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		createFilterItems();
		// Business filters set before the panel (restored choices) are not in the loaded rows,
		// so the list's next filter() applies them.
		_businessFilterChanged = !_businessActiveFilterList.isEmpty();
	}

	/**
	 * The filter items: one per business filter control, then the columns the user may filter by.
	 */
	private void createFilterItems() {
		_filterItems.clear();
		// Stored so createBusinessFilterItemsIfNotExists can tell when controls were added.
		_businessFilterCount = _businessFilterControls.size();
		for (IControl control : _businessFilterControls) {
			// A business item is a text column used only for its header. Controls that are neither
			// a ComboBox nor an ICustomFilter get no header.
			TextColumn item = new TextColumn(ColumnType.Text);
			if (control instanceof ComboBox)
				item.setHeader(((ComboBox) control).getLabelText());
			else if (control instanceof ICustomFilter)
				item.setHeader(((ICustomFilter) control).getHeaderText());
			_filterItems.add(item);
		}
		for (IColumnInfo column : _columns) {
			// Columns the user may not filter by get no item.
			if (column.canUserFilter())
				_filterItems.add(column);
		}
		refreshFilters();
	}

	/**
	 * Adds the items of business filter controls added to the list since the items were built.
	 */
	public void createBusinessFilterItemsIfNotExists() {
		if (_businessFilterCount != _businessFilterControls.size())
			createFilterItems();
	}

	/**
	 * Rebuilds the items after the list's columns changed.
	 */
	public void updateFilterItems(List<IColumnInfo> columns) {
		createFilterItems();
	}

	/**
	 * New rows for the values offered by the choice filters; the set filters stay.
	 */
	public void updateFilterItems(DataRowCollection rows) {
		_rows = rows;
	}

	/**
	 * A copy of the column filters: field mapping to operation and value.
	 */
	public Map<String, Map<FilterOperation, FilterValue>> getFilterMap() {
		// Only the outer map is copied. The inner operation maps are the same objects held here.
		return new HashMap<String, Map<FilterOperation, FilterValue>>(_filterMap);
	}

	/**
	 * Sets the filter of a column; other operations already set on it stay. The list's next
	 * filter() applies it.
	 */
	public void setFilterValue(String member, FilterOperation filterOperation, FilterValue filterValue) {
		Map<FilterOperation, FilterValue> operations = _filterMap.get(member);
		if (operations == null) {
			// A HashMap, so the order of operations on one field is not kept.
			operations = new HashMap<FilterOperation, FilterValue>();
			_filterMap.put(member, operations);
		}
		operations.put(filterOperation, filterValue);
		_filterChanged = true;
	}

	/**
	 * Removes every column filter and clears every business filter control.
	 */
	public void clearAllFilters() throws Exception {
		// With |=, a change made earlier and not yet applied stays flagged.
		_filterChanged |= !_filterMap.isEmpty();
		_filterMap.clear();
		// Reads which controls are active, so that only those are cleared.
		updateBusinessFilters();
		for (int position = 0; position < _businessFilterCount; position++) {
			if (_businessActiveFilterList.contains(position))
				clearBusinessFilter(position);
		}
		refreshFilters();
	}

	/**
	 * True when a column filter was set or changed since the panel was last opened.
	 */
	public boolean isFilterChanged() {
		return _filterChanged;
	}

	/**
	 * True when the user changed a business filter since the panel was last opened, or one was
	 * set before the panel was built.
	 */
	public boolean isBusinessFilterChanged() {
		return _businessFilterChanged;
	}

	/**
	 * The number of filtered items: active business filters and columns with a filter.
	 */
	public int getActriveFilterCount() {
		updateBusinessFilters();
		int count = _businessActiveFilterList.size();
		// Column items start after the business items. For example, 2 business controls with one
		// active, plus 3 columns of which 1 is filtered, gives 2.
		for (int position = _businessFilterCount; position < _filterItems.size(); position++) {
			if (_filterMap.containsKey(_filterItems.get(position).getFieldMapping()))
				count++;
		}
		return count;
	}

	/**
	 * Shows the current filters in the panel, when it is open.
	 */
	public void refreshFilters() {
		updateBusinessFilters();
		if (_adapter != null)
			_adapter.refreshAdapter(_businessFilterCount - 1);
	}

	/**
	 * Builds the panel content each time the drawer opens (the list removes it when the drawer
	 * closes) and starts counting changes afresh.
	 */
	public void onOpenView() {
		// Column changes are counted from this open on.
		_filterChanged = false;
		// Business changes are reset only from the second open on, so a flag set by the
		// constructor lasts until the first close applies it.
		if (_opened)
			_businessFilterChanged = false;
		_opened = true;
		try {
			createBusinessFilterItemsIfNotExists();
			// Drops the list view built by the previous open.
			removeAllViews();
			_adapter = new FilterListAdapter(getContext(), _filterItems, _filterMap, _deleteClicked, _businessFilterControls, _businessActiveFilterList);
			ListView listView = new ListView(getContext());
			listView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			listView.setAdapter(_adapter);
			listView.setOnItemClickListener(_itemClicked);
			addView(listView);
			refreshFilters();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void clearFilter(int position) throws Exception {
		if (position < _businessFilterCount) {
			clearBusinessFilter(position);
		} else {
			// Removes every operation set on that field, not just one.
			_filterMap.remove(_filterItems.get(position).getFieldMapping());
			_filterChanged = true;
		}
		refreshFilters();
	}

	private void clearBusinessFilter(int position) throws Exception {
		IControl control = _businessFilterControls.get(position);
		if (control instanceof ComboBox)
			((ComboBox) control).getManager().clearSelection();
		else if (control instanceof ICustomFilter)
			((ICustomFilter) control).clearValue(this);
		// Marked as changed even when the control was already empty.
		_businessFilterChanged = true;
	}

	/**
	 * Reads which business filters are active, for the item list and the filter count.
	 */
	private void updateBusinessFilters() {
		// If one control throws, the error is reported and that control counts as inactive; the
		// rest are still read.
		_businessActiveFilterList.clear();
		for (int position = 0; position < _businessFilterCount; position++) {
			try {
				if (isBusinessFilterActive(_businessFilterControls.get(position)))
					_businessActiveFilterList.add(position);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * A business filter is active while its combo box has a selection, or its custom filter a
	 * value.
	 */
	private static boolean isBusinessFilterActive(IControl control) throws Exception {
		if (control instanceof ComboBox)
			return ((ComboBox) control).getSelectedObject() != null;
		if (control instanceof ICustomFilter)
			return ((ICustomFilter) control).getValue() != null;
		// Any other control type is never active.
		return false;
	}

	private void editFilter(final int position) throws Exception {
		if (position < _businessFilterCount) {
			editBusinessFilter(position);
			return;
		}

		IColumnInfo column = _filterItems.get(position);
		// The item is marked selected before its dialog opens.
		_adapter.setSelectedItem(column);
		switch (column.getColumnType()) {
			case ChooseFromTheList:
				editChoiceFilter(column);
				break;
			case CheckBox:
			case TriStateButton:
				// Check-box columns with dynamic properties offer the values found in the rows,
				// not yes and no.
				if (column.getDynamicColumnProperties() != null)
					editChoiceFilter(column);
				else
					editYesNoFilter(column);
				break;
			case Date:
				editDateFilter(column);
				break;
			case Number:
				editNumberFilter(column);
				break;
			default:
				editTextFilter(column);
				break;
		}
	}

	/**
	 * Opens the business filter's own chooser: the list of a combo box, or whatever a custom
	 * filter shows before use.
	 */
	private void editBusinessFilter(int position) throws Exception {
		IControl control = _businessFilterControls.get(position);
		if (control instanceof ComboBox) {
			ComboBox comboBox = (ComboBox) control;
			// The listener is added once per combo box, however often the item is tapped.
			if (!_observedControls.contains(comboBox)) {
				_observedControls.add(comboBox);
				comboBox.addOnSelectedChanged(new OnSelectedChanged() {
					public void selectedChanged() {
						_businessFilterChanged = true;
						refreshFilters();
					}
				});
			}
			// Opens the combo's own list; the new selection arrives through the listener above.
			comboBox.click();
		} else if (control instanceof ICustomFilter) {
			((ICustomFilter) control).beforeShow();
			// A custom filter counts as changed as soon as it is shown, whether or not its value
			// then changes.
			_businessFilterChanged = true;
		}
	}

	private void putFilter(IColumnInfo column, FilterOperation operation, FilterValue value) {
		// Replaces every operation on the field with this one, unlike setFilterValue, which adds
		// to them.
		Map<FilterOperation, FilterValue> operations = new HashMap<FilterOperation, FilterValue>();
		operations.put(operation, value);
		_filterMap.put(column.getFieldMapping(), operations);
		_filterChanged = true;
		refreshFilters();
	}

	private void removeFilter(IColumnInfo column) {
		_filterMap.remove(column.getFieldMapping());
		_filterChanged = true;
		refreshFilters();
	}

	private Object getFilterValue(IColumnInfo column, FilterOperation operation) {
		Map<FilterOperation, FilterValue> operations = _filterMap.get(column.getFieldMapping());
		// Null when the field has no filter, or none with this operation.
		FilterValue value = operations == null ? null : operations.get(operation);
		return value == null ? null : value.getValue();
	}

	/**
	 * Rows whose text contains the entered text; an empty text removes the filter.
	 */
	private void editTextFilter(final IColumnInfo column) throws Exception {
		final TextBox textBox = new TextBox(getContext());
		Object value = getFilterValue(column, FilterOperation.Contains);
		if (value != null)
			textBox.setText(value.toString());

		showDialog(column, textBox, new ZallaTia.Controls.Dialog.OnClickListener() {
			public boolean onClick(View view) throws Exception {
				// Trimmed, so text of only spaces removes the filter.
				String text = textBox.getText().toString().trim();
				if (text.length() == 0)
					removeFilter(column);
				else
					putFilter(column, FilterOperation.Contains, new FilterValue(text));
				return true;
			}
		});
	}

	/**
	 * Rows holding any of the chosen values. The values offered are those of the current rows;
	 * "<brak>" stands for an empty value.
	 */
	private void editChoiceFilter(final IColumnInfo column) throws Exception {
		// Each distinct value appears once, in row order. Both null and empty become LackOfData.
		Set<String> values = new LinkedHashSet<String>();
		if (_rows != null) {
			for (DataRow row : _rows) {
				String value = row.getValueAsString(column.getFieldMapping());
				values.add(value == null || value.length() == 0 ? LackOfData : value);
			}
		}

		Object current = getFilterValue(column, FilterOperation.IsContainedIn);
		List<ChoiceListRow> choices = new ArrayList<ChoiceListRow>();
		for (String value : values) {
			// The id is the position in the list; the value and the text are the same string.
			ChoiceListRow choice = new ChoiceListRow(choices.size(), value, value);
			// Values in the stored list start out selected.
			choice.setSelected(current instanceof List && ((List<?>) current).contains(value));
			choices.add(choice);
		}

		final ChoiceListCustomDataSourceDialog dialog = new ChoiceListCustomDataSourceDialog(getContext());
		dialog.setChoiceMode(ChoiceList.CHOICE_MODE_MULTIPLE);
		dialog.setChoiceDialogTitle(column.getHeader());
		dialog.setDataSource(choices);
		dialog.setOnSelectedValues(new OnSelectedChanged() {
			public void selectedChanged() throws Exception {
				ArrayList<String> chosen = new ArrayList<String>();
				for (ChoiceListRow row : dialog.getSelectedItems())
					chosen.add((String) row.getValue());
				// Choosing nothing removes the filter.
				if (chosen.isEmpty())
					removeFilter(column);
				else
					putFilter(column, FilterOperation.IsContainedIn, new FilterValue(chosen));
			}
		});
		dialog.showList();
	}

	/**
	 * Rows whose flag is set ("1") or not set ("0").
	 */
	private void editYesNoFilter(final IColumnInfo column) throws Exception {
		List<ChoiceListRow> choices = new ArrayList<ChoiceListRow>();
		choices.add(new ChoiceListRow(1, Yes, TrueValue));
		choices.add(new ChoiceListRow(0, No, FalseValue));

		final ChoiceListCustomDataSourceDialog dialog = new ChoiceListCustomDataSourceDialog(getContext());
		dialog.setChoiceMode(ChoiceList.CHOICE_MODE_SINGLE);
		dialog.setChoiceDialogTitle(column.getHeader());
		dialog.setDataSource(choices);
		dialog.setOnSelectedValues(new OnSelectedChanged() {
			public void selectedChanged() throws Exception {
				ChoiceListRow row = dialog.getSelectedItem();
				// With nothing selected, the filter stays as it was.
				if (row != null)
					putFilter(column, FilterOperation.IsEqualTo, new FilterValue(row.getValue()));
			}
		});
		dialog.showList();
	}

	/**
	 * Rows dated from the first to the last chosen day, both days whole; a missing end is open.
	 */
	private void editDateFilter(final IColumnInfo column) throws Exception {
		final DateTimeRange range = new DateTimeRange(getContext());
		range.setFormat(TimeDateFormat.Date);
		range.setDateCanBeEmpty(true);
		Object value = getFilterValue(column, FilterOperation.Between);
		// Stored as {begin, end}; either end may be null.
		if (value instanceof Object[]) {
			range.setDateTimeBegin((Date) ((Object[]) value)[0]);
			range.setDateTimeEnd((Date) ((Object[]) value)[1]);
		}

		showDialog(column, range, new ZallaTia.Controls.Dialog.OnClickListener() {
			public boolean onClick(View view) throws Exception {
				Date begin = range.getDateTimeBegin();
				Date end = range.getDateTimeEnd();
				if (begin == null && end == null) {
					removeFilter(column);
				} else {
					// The end is moved to the end of its day so that day is included whole. For
					// example, an end on the 5th at 00:00 becomes the 5th at 23:59:59.999.
					FilterValue filterValue = new FilterValue(new Object[] { begin, getEndOfDay(end) }, TimeDateFormat.Date);
					putFilter(column, FilterOperation.Between, filterValue);
				}
				return true;
			}
		});
	}

	/**
	 * The last millisecond of the day of date, or null.
	 */
	private static Date getEndOfDay(Date date) {
		if (date == null)
			return null;
		// Uses the default time zone, the same one the date picker shows.
		Calendar calendar = new GregorianCalendar();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		return calendar.getTime();
	}

	/**
	 * Rows with a number from the first to the second entered value; an empty box is open.
	 */
	private void editNumberFilter(final IColumnInfo column) throws Exception {
		final NumericTextBox fromBox = createNumberBox(FromText);
		final NumericTextBox toBox = createNumberBox(ToText);
		Object value = getFilterValue(column, FilterOperation.Between);
		if (value instanceof Object[]) {
			fromBox.setBigDecimalValue((BigDecimal) ((Object[]) value)[0]);
			toBox.setBigDecimalValue((BigDecimal) ((Object[]) value)[1]);
		}

		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(VERTICAL);
		layout.addView(fromBox);
		layout.addView(toBox);

		showDialog(column, layout, new ZallaTia.Controls.Dialog.OnClickListener() {
			public boolean onClick(View view) throws Exception {
				// An empty box gives null, which leaves that end of the range open.
				BigDecimal from = fromBox.getText().length() == 0 ? null : fromBox.getBigDecimalValue();
				BigDecimal to = toBox.getText().length() == 0 ? null : toBox.getBigDecimalValue();
				if (from == null && to == null)
					removeFilter(column);
				else
					putFilter(column, FilterOperation.Between, new FilterValue(new Object[] { from, to }));
				return true;
			}
		});
	}

	private NumericTextBox createNumberBox(String hint) {
		NumericTextBox textBox = new NumericTextBox(getContext());
		textBox.setIsDecimal(true);
		textBox.setHint(hint);
		return textBox;
	}

	private void showDialog(IColumnInfo column, View content, ZallaTia.Controls.Dialog.OnClickListener setListener) throws Exception {
		Dialog.Builder builder = new Dialog.Builder(getContext());
		builder.setContentView(content);
		builder.setTitle(column.getHeader());
		builder.setActionButtonText(SetButtonText);
		builder.setActionButtonListener(setListener);
		builder.setCancelButtonText(CancelButtonText);
		builder.create().show();
	}
}
