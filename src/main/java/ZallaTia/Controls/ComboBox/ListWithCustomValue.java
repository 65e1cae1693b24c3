/*
 * Shows a list of choices with an editable text box beneath it as the list footer, where a custom
 * value can be typed instead of picking an item. The box starts disabled and becomes usable
 * through setCustomText with non-empty text or setContextTextEnabled(true). clear and
 * setContextTextEnabled(false) empty it again. Most IListViewControl calls are forwarded to the
 * inner ListView. The adapter is also kept as a ComboBoxAdapter for column refreshes and for
 * resetting the last selected position.
 */
package ZallaTia.Controls.ComboBox;

import ZallaTia.Common.IColumnInfo;
import ZallaTia.Controls.IListViewControl;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Controls.TextBox.TextBox;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.Iterator;

public class ListWithCustomValue extends LinearLayout implements IListViewControl {
	private static final int ContextTextLines = 5;
	private ListView _listView;
	private TextBox _editText;
	private ComboBoxAdapter _adapter;

	public ListWithCustomValue(final Context context) {
		super(context);
		initialize(context);
	}

	public ListWithCustomValue(final Context context, final AttributeSet attributeSet) {
		super(context, attributeSet);
		initialize(context);
	}

	public String getContextText() {
		return _editText.getTextValue();
	}

	/**
	 * Calls the superclass setter directly because this class overrides setLayoutParams to do
	 * nothing. This keeps the view filling its parent whatever layout params callers later pass.
	 */
	private void initialize(final Context context) {
		super.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		setOrientation(LinearLayout.VERTICAL);
		_listView = createListView(context);
		addView(_listView);
		_editText = createTextBox(context);
		// Added as a footer so the text box scrolls with the list items; this happens before any
		// adapter is set.
		_listView.addFooterView(_editText);
	}

	@Override
	public void setAdapter(final ListAdapter adapter) {
		_listView.setAdapter(adapter);
		// The cast throws ClassCastException for any adapter that is not a ComboBoxAdapter.
		_adapter = (ComboBoxAdapter) adapter;
	}

	@Override
	@Deprecated
	public void setLayoutParams(final ViewGroup.LayoutParams params) {
	}

	@Override
	public void setCacheColorHint(final int color) {
		_listView.setCacheColorHint(color);
	}

	private ListView createListView(final Context context) {
		final ListView listView = new ListView(context);
		final LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(layoutParams);
		return listView;
	}

	public void setContextTextChanged(final OnTextChanged callBack) {
		_editText.setOnTextChanged(callBack);
	}

	public void setContextTextEnabled(final boolean value) {
		_editText.setEnabled(value);
		if (!value) {
			_editText.setText(null);
			// Focus moves back to the list so the disabled, emptied box does not keep it.
			_listView.requestFocus();
		}
	}

	private TextBox createTextBox(final Context context) {
		final TextBox textBox = new TextBox(context);
		// A ListView footer needs AbsListView layout params, not LinearLayout ones.
		final AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		textBox.setLayoutParams(layoutParams);
		textBox.setTextLines(ContextTextLines);

		textBox.setEnabled(false);

		return textBox;
	}

	@Override
	public void setDataSource(IDataSource dataSource) throws Exception {
		_listView.setDataSource(dataSource);
	}

	@Override
	public void setTitle(String title) {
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
	public void updateAvailableFilters() {
	}

	@Override
	@Deprecated
	public Adapter getCustomAdapter() {
		return _adapter;
	}

	@Override
	public Iterator<IColumnInfo> getColumnIterator() {
		return _listView.getColumnIterator();
	}

	@Override
	public void refreshColumns() throws Exception {
		// Reattaches the stored adapter so the list uses it again before its columns are rebuilt.
		_listView.setAdapter(_adapter);
		_listView.refreshColumns();
	}

	@Override
	public void setCustomText(String text) {
		_editText.setText(text);
		// A null or empty text leaves the box disabled: "" disables it, while "abc" shows that
		// text and enables it.
		_editText.setEnabled(text != null && text.length() > 0);
	}

	@Override
	public void clear() {
		_editText.setText(null);
		_editText.setEnabled(false);
		// Requires setAdapter to have run first, since _adapter is only assigned there; otherwise
		// this call fails on a null adapter.
		_adapter.setLastSelectedItemPosition(-1);
	}
}
