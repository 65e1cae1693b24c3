package pl.zallatia.android.opt.presentation.control;

import ZallaTia.Common.ColumnType;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.IColumnInfo;
import ZallaTia.Common.IControl;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Columns.TextColumn;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.MultiRowList.Adapter.RowItemsCreator.RowItemsFactory;
import ZallaTia.Controls.MultiRowList.Filter.FilterListAdapter;
import ZallaTia.Controls.MultiRowList.Filter.ICustomFilter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
	private final List<IColumnInfo> _filterItems = new ArrayList<IColumnInfo>();
	private final ArrayList _items;
	private final List<IControl> _businessFilters;
	private final Map<String, Map<FilterOperation, FilterValue>> _filterMap = new HashMap<String, Map<FilterOperation, FilterValue>>();
	private final List<Integer> _activeBusinessFilters = new ArrayList<Integer>();
	/** Business filter values when the panel was last opened. */
	private final List<String> _businessValues = new ArrayList<String>();
	private final FilterListAdapter _adapter;
	private final ListView _listView;
	private boolean _filterChanged = false;

	public SimpleFilterView(Context context, List<IColumnInfo> columns, ArrayList items, SlidingDrawer slidingDrawer, List<IControl> businessFilters, RowItemsFactory.Type type) throws Exception
	{
		super(context);
		setOrientation(VERTICAL);
		_items = items;
		_businessFilters = businessFilters != null ? businessFilters : new ArrayList<IControl>();

		for (IControl control : _businessFilters) {
			TextColumn column = new TextColumn();
			column.setHeader(control instanceof ComboBox ? ((ComboBox) control).getLabelText() : ((ICustomFilter) control).getHeaderText());
			_filterItems.add(column);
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

		_adapter = new FilterListAdapter(context, _filterItems, _filterMap, new OnClickListener() {
			@Override
			public void onClick(View v) {
				clearFilter(v.getId());
			}
		}, _businessFilters, _activeBusinessFilters);
		_listView = new ListView(context);
		_listView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		_listView.setAdapter(_adapter);
		_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					editFilter(position);
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});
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
			if (!_businessValues.get(i).equals(String.valueOf(getBusinessValue(i))))
				return true;
		}
		return false;
	}

	public int getActriveFilterCount()
	{
		return _filterMap.size();
	}

	/**
	 * A null map removes the business filter.
	 */
	public void addOrUpdateBusinesFilterMap(String mapping, Map<FilterOperation, FilterValue> value)
	{
		if (value == null)
			_filterMap.remove(mapping);
		else
			_filterMap.put(mapping, value);
	}

	public void setFilterValue(String fieldName, FilterOperation operation, FilterValue value)
	{
		Map<FilterOperation, FilterValue> map = new HashMap<FilterOperation, FilterValue>();
		map.put(operation, value);
		_filterMap.put(fieldName, map);
		_filterChanged = true;
		refreshFilters();
	}

	public void clearAllFilters()
	{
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
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(_filterItems.get(position).getHeader());
		builder.setNegativeButton("Anuluj", null);

		if (position < _businessFilters.size()) {
			IControl control = _businessFilters.get(position);
			if (control instanceof ComboBox) {
				((ComboBox) control).click();
				return;
			}
			// A custom filter (the category tree) is shown in the dialog itself.
			ICustomFilter filter = (ICustomFilter) control;
			filter.beforeShow();
			View view = (View) control;
			if (view.getParent() != null)
				((ViewGroup) view.getParent()).removeView(view);
			builder.setView(view);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					refreshFilters();
				}
			});
			builder.show();
			return;
		}

		final String mapping = _filterItems.get(position).getFieldMapping();
		Map<FilterOperation, FilterValue> current = _filterMap.get(mapping);
		Object currentValue = current != null ? current.values().iterator().next().getValue() : null;
		ColumnType columnType = _filterItems.get(position).getColumnType();

		if (columnType == ColumnType.ChooseFromTheList) {
			TreeSet<String> valueSet = new TreeSet<String>();
			for (Object item : _items) {
				String value = getValueAsString(mapping, item);
				if (value != null && value.length() > 0)
					valueSet.add(value);
			}
			final String[] values = valueSet.toArray(new String[0]);
			final boolean[] checked = new boolean[values.length];
			for (int i = 0; i < values.length; i++)
				checked[i] = currentValue instanceof List && ((List) currentValue).contains(values[i]);
			builder.setMultiChoiceItems(values, checked, new DialogInterface.OnMultiChoiceClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which, boolean isChecked) {
					checked[which] = isChecked;
				}
			});
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ArrayList<String> selected = new ArrayList<String>();
					for (int i = 0; i < values.length; i++) {
						if (checked[i])
							selected.add(values[i]);
					}
					setColumnFilter(mapping, FilterOperation.IsEqualTo, selected.isEmpty() ? null : selected);
				}
			});
		} else if (columnType == ColumnType.CheckBox || columnType == ColumnType.TriStateButton) {
			builder.setItems(new String[] {"Tak", "Nie"}, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setColumnFilter(mapping, FilterOperation.IsEqualTo, which == 0 ? "1" : "0");
				}
			});
		} else {
			final EditText editText = new EditText(getContext());
			editText.setSingleLine(true);
			if (currentValue != null)
				editText.setText(currentValue.toString());
			builder.setView(editText);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					String text = editText.getText().toString().trim();
					setColumnFilter(mapping, FilterOperation.Contains, text.length() > 0 ? text : null);
				}
			});
		}
		builder.show();
	}

	/**
	 * A null value removes the column's filter.
	 */
	private void setColumnFilter(String mapping, FilterOperation operation, Object value)
	{
		try {
			if (value == null) {
				_filterMap.remove(mapping);
				_filterChanged = true;
				refreshFilters();
			} else {
				setFilterValue(mapping, operation, new FilterValue(value));
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
}
