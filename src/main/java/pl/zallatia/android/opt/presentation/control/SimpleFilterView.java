/*
 * Builds a vertical panel whose list rows are the business filter controls followed by the columns
 * the user may filter, and keeps a filter map keyed by field mapping that the owner reads after
 * the drawer closes. A row tap goes to editFilter, which opens the control itself, the custom
 * filter in a dialog, or a choice or text dialog. Each dialog result goes through setColumnFilter
 * into the map and then refreshFilters. The delete button of a row goes to clearFilter. onOpenView
 * resets _filterChanged and takes a snapshot of the business values, so the owner can tell column
 * changes and business changes apart.
 */
package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.ChoiceList.ChoiceList;
import ZallaTia.Controls.ChoiceList.ChoiceListCustomDataSourceDialog;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;
import ZallaTia.Controls.MultiRowList.Filter.FilterListAdapter;
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Filter panel of the opt lists, shown in their SlidingDrawer. The business filter controls come
 * first, then the columns that allow filtering. Tapping a column asks for its value: a choice of
 * the values the items hold (getValueAsString) for ChooseFromTheList columns, Tak/Nie ("1"/"0")
 * for check box columns, and a text for the others. The filter map is keyed by field mapping; the
 * owner puts the business values in it through addOrUpdateBusinesFilterMap.
 */
public abstract class SimpleFilterView extends LinearLayout
{
	/**
	 * These labels, used for the dialog button and the two rows of check box columns, are
	 * translated once when the class loads, so a later language change does not reach them.
	 */
	private static final String OkText = Dictionary.getInstance().translate("60f39f1f-0d9b-4830-9794-cddc9e8c6b09", "OK", ContextType.UserMessage);
	private static final String Yes = Dictionary.getInstance().translate("2afa3967-e1b3-4c32-b9d1-9058fb750ad5", "Tak", ContextType.UserMessage);
	private static final String No = Dictionary.getInstance().translate("23a7627e-2ab0-49f9-b0bf-6cce74145768", "Nie", ContextType.UserMessage);

	/**
	 * Row order matters: index i below _businessFilters.size() is business control i, and the rest
	 * are columns. editFilter and clearFilter rely on this to tell the two kinds apart.
	 */
	private final List<IColumnInfo> _filterItems = new ArrayList<IColumnInfo>();
	/**
	 * The caller's own list is kept, not copied, so its current items feed the ChooseFromTheList
	 * values and clearFilteredProductListCollection empties the caller's list.
	 */
	private final ArrayList _items;
	private final List<IControl> _businessFilters;
	/**
	 * Each column entry holds one operation and its value, because setFilterValue always puts a
	 * one-entry map; editFilter reads only the first entry.
	 */
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new HashMap<String, Map<FilterOperation, FilterValue>>();
	/**
	 * Holds the indexes of the business controls that have a non-null value. refreshFilters
	 * rebuilds it, and the adapter sees it by reference.
	 */
	private final List<Integer> _activeBusinessFilters = new ArrayList<Integer>();
	/** Business filter values when the panel was last opened. */
	private final List<String> _businessValues = new ArrayList<String>();
	private final FilterListAdapter _adapter;
	private final ListView _listView;
	/**
	 * Set by column edits, by column clears and by clearAllFilters, and reset only in onOpenView.
	 * Changes made on the business controls are reported by isBusinessFilterChanged instead.
	 */
	private boolean _filterChanged = false;

	public SimpleFilterView(Context context, List<IColumnInfo> columns, ArrayList items, SlidingDrawer slidingDrawer, List<IControl> businessFilters, RowItemsFactory.Type type) throws Exception
	{
		super(context);
		setOrientation(VERTICAL);
		_items = items;
		// A null list becomes empty, so the loops and the position checks below need no null test.
		_businessFilters = businessFilters != null ? businessFilters : new ArrayList<IControl>();

		// Each business control gets a header-only TextColumn row. Every control must be a
		// ComboBox or an ICustomFilter, or the cast fails.
		for (IControl control : _businessFilters) {
			TextColumn column = new TextColumn();
			column.setHeader(control instanceof ComboBox ? ((ComboBox) control).getLabelText() : ((ICustomFilter) control).getHeaderText());
			_filterItems.add(column);
			// A ComboBox selection refreshes the rows at once; a custom filter is refreshed by the
			// OK of its dialog in editFilter.
			if (control instanceof ComboBox)
				((ComboBox) control).addOnSelectedChanged(new OnSelectedChanged() {
					@Override
					public void selectedChanged() {
						refreshFilters();
					}
				});
		}
		for (IColumnInfo column : columns) {
			if (column.canUserFilter())
				_filterItems.add(column);
		}

		// The adapter shares _filterItems, _filterMap and _activeBusinessFilters by reference, so
		// refreshFilters only rebuilds the active list and calls refreshAdapter.
		_adapter = new FilterListAdapter(context, _filterItems, _filterMap, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFilter(v.getId());
			}
		}, _businessFilters, _activeBusinessFilters);
		// The list is not added to the panel here; onOpenView attaches it each time the drawer
		// opens.
		_listView = new ListView(context);
		_listView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A failure while building or showing a dialog is reported here and does not leave
				// the click handler.
				try {
					editFilter(position);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});
		// Taking the snapshot now gives _businessValues one entry per control before the first
		// open; without it, isBusinessFilterChanged would index an empty list.
		takeBusinessValues();
		refreshFilters();
	}

	/**
	 * Text of the item's value in the column, or null when it has none; drives the choice lists.
	 */
	public abstract String getValueAsString(String columnName, Object item);

	/**
	 * Called before the drawer opens; the owner removes all views after applying the filters.
	 */
	public void onOpenView()
	{
		// The owner removes all views after each use, so the list is attached again only when it
		// has no parent; adding a view that still has a parent throws.
		if (_listView.getParent() == null)
			addView(_listView);
		_filterChanged = false;
		takeBusinessValues();
		refreshFilters();
	}

	/**
	 * A copy, so the owner may set values while it walks the filters.
	 */
	public Map<String, Map<FilterOperation, FilterValue>> getFilterMap()
	{
		return new HashMap<String, Map<FilterOperation, FilterValue>>(_filterMap);
	}

	public boolean isFilterChanged()
	{
		return _filterChanged;
	}

	public boolean isBusinessFilterChanged()
	{
		for (int i = 0; i < _businessFilters.size(); i++) {
			// Both sides go through String.valueOf, so null compares as "null". For example, a
			// combo cleared from "X" gives "X" against "null", which counts as changed.
			if (!_businessValues.get(i).equals(String.valueOf(getBusinessValue(i))))
				return true;
		}
		return false;
	}

	public int getActriveFilterCount()
	{
		// Counts field mappings in the map, including business entries put by the owner; a
		// business control whose value was never put into the map is not counted.
		return _filterMap.size();
	}

	/**
	 * A null map removes the business filter.
	 */
	public void addOrUpdateBusinesFilterMap(String mapping, Map<FilterOperation, FilterValue> value)
	{
		// Neither _filterChanged nor the rows are touched here; the owner refreshes when it needs
		// to.
		if (value == null)
			_filterMap.remove(mapping);
		else
			_filterMap.put(mapping, value);
	}

	public void setFilterValue(String fieldName, FilterOperation operation, FilterValue value)
	{
		// Any earlier operation on this field is replaced by a single-entry map.
		Map<FilterOperation, FilterValue> map = new HashMap<FilterOperation, FilterValue>();
		map.put(operation, value);
		_filterMap.put(fieldName, map);
		_filterChanged = true;
		refreshFilters();
	}

	public void clearAllFilters()
	{
		// Removes the business entries the owner put as well as the column filters, then clears
		// each control and refreshes once at the end.
		_filterMap.clear();
		for (int i = 0; i < _businessFilters.size(); i++)
			clearBusinessValue(i);
		_filterChanged = true;
		refreshFilters();
	}

	public void refreshFilters()
	{
		_activeBusinessFilters.clear();
		for (int i = 0; i < _businessFilters.size(); i++) {
			if (getBusinessValue(i) != null)
				_activeBusinessFilters.add(i);
		}
		// refreshAdapter gets the index of the last business row, which is -1 when there are none.
		_adapter.refreshAdapter(_businessFilters.size() - 1);
	}

	public void clearFilteredProductListCollection()
	{
		_items.clear();
	}

	private void takeBusinessValues()
	{
		_businessValues.clear();
		for (int i = 0; i < _businessFilters.size(); i++)
			_businessValues.add(String.valueOf(getBusinessValue(i)));
	}

	private Object getBusinessValue(int index)
	{
		IControl control = _businessFilters.get(index);
		// A failing read is reported and treated as no value, so that control counts as inactive.
		try {
			if (control instanceof ComboBox)
				return ((ComboBox) control).getSelectedObject();
			return ((ICustomFilter) control).getValue();
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
			return null;
		}
	}

	private void clearBusinessValue(int index)
	{
		IControl control = _businessFilters.get(index);
		try {
			if (control instanceof ComboBox)
				((ComboBox) control).getManager().clearSelection();
			else
				((ICustomFilter) control).clearValue(this);
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * The delete button of a row: position is the row, as FilterListAdapter sets it as the id.
	 */
	private void clearFilter(int position)
	{
		// A business row clears its control and leaves _filterChanged as it is; a column row
		// removes the column's map entry.
		if (position < _businessFilters.size()) {
			clearBusinessValue(position);
		} else {
			_filterMap.remove(_filterItems.get(position).getFieldMapping());
			_filterChanged = true;
		}
		refreshFilters();
	}

	private void editFilter(int position) throws Exception
	{
		String title = _filterItems.get(position).getHeader();

		if (position < _businessFilters.size()) {
			IControl control = _businessFilters.get(position);
			if (control instanceof ComboBox) {
				((ComboBox) control).click();
				return;
			}
			// A custom filter (the category tree) is shown in the dialog itself.
			ICustomFilter filter = (ICustomFilter) control;
			// beforeShow runs before the view is detached and placed in the dialog.
			filter.beforeShow();
			View view = (View) control;
			// The control view can still sit in an earlier dialog's content, and a view with a
			// parent cannot be set as new content.
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			showDialog(title, view, new ZallaTia.Controls.Dialog.OnClickListener() {
				public boolean onClick(View v) {
					refreshFilters();
					return true;
				}
			});
			return;
		}

		final String mapping = _filterItems.get(position).getFieldMapping();
		Map<FilterOperation, FilterValue> current = _filterMap.get(mapping);
		// The value of the first entry only; it is a List of strings for choice columns and the
		// entered text for text columns.
		Object currentValue = current != null ? current.values().iterator().next().getValue() : null;
		ColumnType columnType = _filterItems.get(position).getColumnType();

		if (columnType == ColumnType.ChooseFromTheList) {
			// The TreeSet sorts the values and drops duplicates, and null and empty values are
			// skipped. For example, items holding "B", "A", "B" and "" give rows A (id 0) and B
			// (id 1).
			TreeSet<String> valueSet = new TreeSet<String>();
			for (Object item : _items) {
				String value = getValueAsString(mapping, item);
				if (value != null && value.length() > 0)
					valueSet.add(value);
			}
			List<ChoiceListRow> choices = new ArrayList<ChoiceListRow>();
			for (String value : valueSet) {
				ChoiceListRow choice = new ChoiceListRow(choices.size(), value, value);
				// Values already in the current filter list start out selected.
				choice.setSelected(currentValue instanceof List && ((List) currentValue).contains(value));
				choices.add(choice);
			}
			final ChoiceListCustomDataSourceDialog dialog = createChoiceDialog(title, ChoiceList.CHOICE_MODE_MULTIPLE, choices);
			dialog.setOnSelectedValues(new OnSelectedChanged() {
				@Override
				public void selectedChanged() {
					ArrayList<String> selected = new ArrayList<String>();
					for (ChoiceListRow row : dialog.getSelectedItems())
						selected.add((String) row.getValue());
					// Selecting nothing removes the filter; otherwise the column is filtered by
					// IsEqualTo on the list of selected texts.
					setColumnFilter(mapping, FilterOperation.IsEqualTo, selected.isEmpty() ? null : selected);
				}
			});
			dialog.showList();
		} else if (columnType == ColumnType.CheckBox || columnType == ColumnType.TriStateButton) {
			List<ChoiceListRow> choices = new ArrayList<ChoiceListRow>();
			// The filter values are the strings "1" and "0". In single mode the current value is
			// not preselected.
			choices.add(new ChoiceListRow(1, Yes, "1"));
			choices.add(new ChoiceListRow(0, No, "0"));
			final ChoiceListCustomDataSourceDialog dialog = createChoiceDialog(title, ChoiceList.CHOICE_MODE_SINGLE, choices);
			dialog.setOnSelectedValues(new OnSelectedChanged() {
				@Override
				public void selectedChanged() throws Exception {
					setColumnFilter(mapping, FilterOperation.IsEqualTo, dialog.getSelectedItem().getValue());
				}
			});
			dialog.showList();
		} else {
			final EditText editText = new EditText(getContext());
			editText.setSingleLine(true);
			if (currentValue != null)
				editText.setText(currentValue.toString());
			showDialog(title, editText, new ZallaTia.Controls.Dialog.OnClickListener() {
				public boolean onClick(View view) {
					// The text is trimmed; a blank entry removes the filter, and any other text
					// filters with Contains.
					String text = editText.getText().toString().trim();
					setColumnFilter(mapping, FilterOperation.Contains, text.length() > 0 ? text : null);
					return true;
				}
			});
		}
	}

	private ChoiceListCustomDataSourceDialog createChoiceDialog(String title, int choiceMode, List<ChoiceListRow> choices) throws Exception
	{
		ChoiceListCustomDataSourceDialog dialog = new ChoiceListCustomDataSourceDialog(getContext());
		dialog.setChoiceMode(choiceMode);
		dialog.setChoiceDialogTitle(title);
		dialog.setDataSource(choices);
		return dialog;
	}

	private void showDialog(String title, View content, ZallaTia.Controls.Dialog.OnClickListener okListener) throws Exception
	{
		Dialog.Builder builder = new Dialog.Builder(getContext());
		builder.setContentView(content);
		builder.setTitle(title);
		builder.setActionButtonText(OkText);
		builder.setActionButtonListener(okListener);
		builder.create().show();
	}

	/**
	 * A null value removes the column's filter.
	 */
	private void setColumnFilter(String mapping, FilterOperation operation, Object value)
	{
		try {
			// Both branches set _filterChanged and refresh: the null branch does it here, and the
			// other branch through setFilterValue.
			if (value == null) {
				_filterMap.remove(mapping);
				_filterChanged = true;
				refreshFilters();
			} else {
				setFilterValue(mapping, operation, new FilterValue(value));
			}
		} catch (Exception e) {
			// A failure is reported so that it does not leave the dialog callback.
			ExceptionHandler.handleException(e);
		}
	}
}
