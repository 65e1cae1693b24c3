/*
 * Shows the rows of an IDataSource in a ChoiceList inside a Dialog and lets the user pick one row
 * or several. The selection lives in two places: the list holds the chosen IDs, and the data
 * source holds the matching DataRows. selectItems rebuilds the row selection from the list's IDs.
 * The setters for data source, ID and display mappings, choice mode and title must run before the
 * first showList, which builds the adapter, dialog and clear button once. In single mode a tap
 * commits the choice and closes the dialog; in multiple mode the action button commits the checked
 * rows and cancel restores the last committed IDs.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Buttons.Bottom.AdditionalContentLocation;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ButtonStyleFactory;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.R;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IData;
import ZallaTia.DataSource.IBaseDataSource;
import ZallaTia.DataSource.IDataSource;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListDialog {
	/**
	 * Label of the action button used only in multiple mode; it is resolved once, when the class
	 * is initialised.
	 */
	private static final String SelectButtonText = Dictionary.getInstance().translate("8446de09-5eac-4cdd-9a54-551f383a00ed", "Wybierz", ContextType.UserMessage);
	
	private ChoiceListDataSourceAdapter _adapter;
	private View.OnClickListener _choiceClicked;
	private String _choiceDialogTitle;
	/**
	 * Must be ChoiceList.CHOICE_MODE_SINGLE or CHOICE_MODE_MULTIPLE by the time createDialog runs;
	 * any other value makes it throw.
	 */
	private int _choiceMode;
	private final Context _context;
	private final DividerDrawable _dividerDrawable = new DividerDrawable();
	private IDataSource _dataSource;
	/**
	 * Stays null until the first showList, and that null check is what makes the one-time build
	 * run exactly once.
	 */
	private Dialog _dialog;
	private String _displayMapping;
	private String _idMapping;
	private ChoiceList _listView;
	private OnSelectedChanged _selectedChanged;
	/**
	 * The adapter's item id, cast to int, is what handleSingleChoice passes to getRow as the row
	 * position.
	 */
	private AdapterView.OnItemClickListener _singleChoiceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			try {
				handleSingleChoice((int) id);
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	/**
	 * The clicked view is cast to the row's CheckBox, whose checked state is read as already
	 * reflecting this tap.
	 */
	private AdapterView.OnItemClickListener _multiChoiceListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
			try {
				handleMultiChoice((int) id, view);
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	//Obsluga klikniecia na przycisk wybierz w przypadku wielokrotnego zaznaczania zaznaczen.
	private OnClickListener _multiChoiceSelectionEnd = new OnClickListener() {
		@Override
		public boolean onClick(View v) {
			try {
				handleMultiChoiceSelectedChange();
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};
	
	//Obsluga klikniecia na przycisk anuluj - przywraca poprzednie zaznaczenie.
	private OnClickListener _cancelClickListener = new OnClickListener() {
		@Override
		public boolean onClick(View v) {
			try {
				handleCancelSelection();
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};
	
	private ImageButton _clearButton;
	private boolean _clearEnabled = true;
	/**
	 * Last committed set of IDs; cancel in multiple mode restores it. It is rewritten by the
	 * action button, setSelectedItems, setSelectedItem and clear.
	 */
	private List<Integer> _prevSelectedItems = new ArrayList<Integer>();
	
	/**
	 * Refreshes the adapter after every data source load; before the first showList there is no
	 * adapter, so such loads only update the data.
	 */
	private IBaseDataSource.OnLoaded _onLoaded = new IBaseDataSource.OnLoaded() {
		@Override
		public void loaded() throws Exception {
			if (_adapter != null) {
				_adapter.notifyDataSetChanged();
			}
		}
	};

	public ChoiceListDialog(Context context) {
		_context = context;
		// The list view is created here rather than in showList so that setChoiceMode and
		// setSelectedItems can reach it before the dialog exists.
		initialize(context);
	}
	
	/**
	 * Commits the checked rows by copying the list's IDs into the baseline, so a later cancel
	 * returns to this state, then notifies the handler; it does not close the dialog itself.
	 */
	protected void handleMultiChoiceSelectedChange() throws Exception {
		List<Integer> selectedItems = _listView.getSelectedItems();
		_prevSelectedItems.clear();
		_prevSelectedItems.addAll(selectedItems);
		if(_selectedChanged != null)
			_selectedChanged.selectedChanged();
	}

	/**
	 * Applies one checkbox toggle to both the data source and the list's ID set so they stay in
	 * step. Example: tapping an unchecked row whose ID column holds 7 leaves the box checked, so
	 * the row is added and 7 joins the list's IDs; a null row changes nothing.
	 */
	protected void handleMultiChoice(int position, View view) throws LibraryException {
		DataRow row = _dataSource.getRow(position);
		CheckBox cb = (CheckBox)view;

		if (row != null) {
			Integer id = row.getValueAsInt(_idMapping).intValue();
			Boolean cbValue = cb.getIsChecked();

			// A null checked state counts as unchecked and removes the row.
			if (cbValue != null && cbValue.booleanValue()) {
				_dataSource.addSelectedItem(row);
				_listView.addSelectedItem(id);
			}
			else {
				_dataSource.deleteSelectedItem(row);
				_listView.removeSelectedItem(id);
			}

			updateClearButton();
		}
	}

	/**
	 * Replaces any earlier choice with the tapped row, closes the dialog and then notifies. The
	 * baseline in _prevSelectedItems is left as it was. A null row leaves the selection empty.
	 */
	protected void handleSingleChoice(int position) throws Exception {
		DataRow row = _dataSource.getRow(position);
		_dataSource.clearSelectedItems();
		_listView.clearSelectedItems();

		if (row != null) {
			_dataSource.addSelectedItem(row);
			_listView.addSelectedItem(row.getValueAsInt(_idMapping).intValue());
		}
		_dialog.dismiss();

		if (_selectedChanged != null) {
			_selectedChanged.selectedChanged();
		}

		updateClearButton();
	}

	/**
	 * On the first call the build order matters: the adapter must exist before createDialog
	 * fetches it from the list, and the clear button can only be added once the dialog exists.
	 * Later calls only refresh the clear button and show the same dialog again, so mappings or
	 * mode changed afterwards are not applied to the adapter.
	 */
	public void showList() throws LibraryException, Exception {
		if (_dialog == null) {
			appendAdapter();
			createDialog();
			loadList();
			createClearButton();
			addClearButton();
		}
		
		updateClearButton();

		if (_choiceClicked != null) {
			// The listener is invoked with a null view before each show.
			_choiceClicked.onClick(null);
		}
		
		_dialog.show();
	}
	
	/**
	 * Reloads the data, then re-derives the selected rows from the list's IDs so they point at the
	 * freshly loaded rows.
	 */
	public void loadList() throws LibraryException, Exception {
		_dataSource.load();
		selectItems();
	}
	
	private void appendAdapter() {
		// The adapter captures the data source, display mapping and choice mode as they are at
		// this moment.
		_adapter = new ChoiceListDataSourceAdapter(_context, _dataSource, _displayMapping, _choiceMode);
		_listView.setAdapter(_adapter);
		
		//korekta koloru podswietlenia wiersza po dotknieciu w przypadku liktu z checkboxem
		StateListDrawable selectorDrawable = new StateListDrawable();
		// An empty state set matches every state, so touching a row draws a transparent highlight.
		selectorDrawable.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
		_listView.setSelector(selectorDrawable);
	}
	
	/**
	 * Builds the content layout and wires the item click listener for the current mode. An
	 * unsupported mode throws a LibraryException carrying a translated message and the raw mode
	 * number. Action and cancel listeners are attached only in multiple mode, because in single
	 * mode the tap itself commits.
	 */
	private void createDialog() throws Exception {
		Dialog.Builder diagBuilder = new Dialog.Builder(_context);

		LinearLayout mainLayout = new LinearLayout(_context);
		mainLayout.setOrientation(LinearLayout.VERTICAL);
		mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mainLayout.addView(_listView);
		diagBuilder.setContentView(mainLayout);

		diagBuilder.setTitle(_choiceDialogTitle);
		switch (_choiceMode) {
			case ChoiceList.CHOICE_MODE_SINGLE:
				initializeSingleChoiceList(diagBuilder);
				break;
				
			case ChoiceList.CHOICE_MODE_MULTIPLE:
				initializeMultiChoiceList(diagBuilder);
				break;

			default:
				String msg = Dictionary.getInstance().translate("55e69c11-0286-4cee-a8ee-39d7c6313107", "B\u0142\u0105d w danych listy.", ContextType.Error);
				throw new LibraryException(msg, "Nie obs\u0142ugiwany typ wyboru z listy: " + Integer.toString(_choiceMode));
		}
		
		_dialog = diagBuilder.create();
		
		if (_choiceMode == ChoiceList.CHOICE_MODE_MULTIPLE) {
			_dialog.setActionButtonListener(_multiChoiceSelectionEnd);
			_dialog.setCancelButtonListener(_cancelClickListener);
		}
	}

	private void initializeMultiChoiceList(Dialog.Builder builder) {
		builder.setActionButtonText(SelectButtonText);
		// The cast relies on getCustomAdapter returning the ChoiceListDataSourceAdapter installed
		// by appendAdapter.
		ChoiceListDataSourceAdapter adapter = (ChoiceListDataSourceAdapter)_listView.getCustomAdapter();
		adapter.setOnItemClickListener(_multiChoiceListener);
	}

	private void initializeSingleChoiceList(Dialog.Builder builder) {
		ChoiceListDataSourceAdapter adapter = (ChoiceListDataSourceAdapter)_listView.getCustomAdapter();
		adapter.setOnItemClickListener(_singleChoiceListener);
	}
	
	public void setChoiceDialogTitle(String title) {
		_choiceDialogTitle = title;
	}

	private void initialize(Context context) {
		createList(context);
	}
	
	private void createClearButton() {
		// The button starts disabled until updateClearButton sees a selected row, and it is shown
		// only while _clearEnabled holds.
		_clearButton = new ImageButton(_context);
		_clearButton.setButtonStyle(ButtonStyle.RedSand);
		
		Drawable imageDrawable = ButtonStyleFactory.createStateDrawable(_context, R.drawable.clear_on, R.drawable.clear_off);
		_clearButton.setImageDrawable(imageDrawable);
		_clearButton.setOnClickListener(_clearClicked);
		_clearButton.setEnabled(false);
		_clearButton.setVisible(_clearEnabled);
	}
	
	private final View.OnClickListener _clearClicked  = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				handleClearClicked();
			}
			catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	
	private void createList(Context context) {
		_listView = new ChoiceList(context);
		// A transparent cache colour hint stops the list from painting a solid colour behind rows
		// while scrolling.
		_listView.setCacheColorHint(Color.TRANSPARENT);
		// wysokosc wg zawartosci, lista wypelnia pozostale miejsce dzieki wadze
		_listView.setLayoutParams(new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT, 
			1));
		_listView.setDivider(_dividerDrawable);
		// The divider height is taken from the drawable so the spacing matches what it paints.
		_listView.setDividerHeight(_dividerDrawable.getHeight());
	}

	/**
	 * The load listener is registered on each non-null source. Most other methods dereference
	 * _dataSource, so a source must be set before use.
	 */
	public void setDataSource(IDataSource dataSource) {
		_dataSource = dataSource;
		if (dataSource != null) {
			dataSource.setOnLoaded(_onLoaded);
		}
	}
	
	public void setIdMapping(String idMapping) {
		_idMapping = idMapping;
	}
	
	public void setDisplayMapping(String displayMapping) {
		_displayMapping = displayMapping;
	}
	
	public void setChoiceMode(int choiceMode) {
		_choiceMode = choiceMode;
		// The mode is forwarded to the list at once, but the click listeners are chosen only when
		// the dialog is first built.
		_listView.setChoiceMode(choiceMode);
	}

	/***
	 * Zwraca listę obiektów wybranych na liście
	 * @return lista wybranych obiektów listy
	 */
	public List<DataRow> getSelectedItems() {
		return _dataSource.getSelectedItems();
	}
	
	/***
	 * Zwraca pojedynczy wybrany obiekt listy
	 * @return obiekt DataRow
	 * 
	 * @throws LibraryException jeśli lista nie jest listą pojedynczego wyboru
	 */
	public DataRow getSelectedItem() throws LibraryException {
		// Even a multiple-choice list holding exactly one row is refused. Otherwise the first
		// selected row is returned, or null when nothing is selected.
		if (_choiceMode != ChoiceList.CHOICE_MODE_SINGLE) {
			String msg = Dictionary.getInstance().translate("f336de08-0bd2-493d-94f2-02575be5cb70", "Nie można zwrócić jednego elementu dla listy z wieloktornym wyborem!", ContextType.Error);
			throw new LibraryException(msg);
		}
		
		List<DataRow> selectedItems = getSelectedItems();
		if (selectedItems != null && selectedItems.size() > 0) {
			return selectedItems.get(0);
		}
		
		return null;
	}

	public void setOnSelectedValues(OnSelectedChanged handler) {
		_selectedChanged = handler;
	}

	/**
	 * Clears the data source selection, then scans every loaded row and re-adds those whose ID
	 * column value is in the list's ID set. Example: IDs {3, 5} with loaded rows 1, 3 and 5 select
	 * rows 3 and 5; an ID with no loaded row stays in the list but selects nothing. With no IDs,
	 * or no data or table, the selection stays empty.
	 */
	public void selectItems() throws NumberFormatException, LibraryException {
		_dataSource.clearSelectedItems();
		
		if (_listView.getSelectedItemsCount() > 0) {
			IData data = _dataSource.getItems();
			if (data != null) {
				DataTable table = data.getData();
				if (table != null) {
					for (DataRow row : table.getRows()) {
						int id = row.getValueAsInt(_idMapping);
						//sprawdzamy, czy element powinien być oznaczony jako zaznaczony
						if (_listView.containsSelectedId(id)) {
							_dataSource.addSelectedItem(row);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Sets both the committed baseline and the current IDs, rebuilds the rows and redraws the
	 * list; setSelectedItem below does the same for one ID but without the redraw.
	 */
	public void setSelectedItems(List<Integer> items) throws NumberFormatException, LibraryException {
		_prevSelectedItems.clear();
		_prevSelectedItems.addAll(items);
		_listView.setSelectedItems(items);
		selectItems();
		_listView.invalidateData();
	}

	public void setSelectedItem(int id) throws NumberFormatException, LibraryException {
		_prevSelectedItems.clear();
		_prevSelectedItems.add(id);
		_listView.setSelectedItem(id);
		selectItems();
	}

	public void setOnClickedListener(View.OnClickListener listener) {
		_choiceClicked = listener;
	}
	
	/**
	 * Empties the baseline, the IDs and the rows, redraws the list, closes the dialog and
	 * notifies, in either mode.
	 */
	private void handleClearClicked() throws Exception {
		_prevSelectedItems.clear();
		_listView.clearSelectedItems();
		selectItems();
		_listView.invalidateData();
		_dialog.dismiss();
		if (_selectedChanged != null) {
			_selectedChanged.selectedChanged();
		}
	}
	
	private void updateClearButton() {
		// The enabled state follows the data source's row count, not the list's ID count. The
		// clear button must already exist, which showList ensures on its first call.
		boolean clearEnabled = _dataSource.getSelectedItemCount() > 0;
		_clearButton.setEnabled(clearEnabled);
	}
	
	private void addClearButton() {
		TextBottomButtons buttons = _dialog.getBottomButtons();
		buttons.setAdditionalContent(_clearButton);
		// The clear button sits on the right of the dialog's bottom button bar.
		buttons.setAdditionalContentLocation(AdditionalContentLocation.Right);
	}

	private void handleCancelSelection() throws Exception {
		// Puts the last committed IDs back into the list and rebuilds the rows from them,
		// discarding any toggles made since.
		_listView.setSelectedItems(_prevSelectedItems);
		selectItems();
		_listView.invalidateData();
	}
	
	public void setEnableClear(boolean enabled) {
		// The flag is stored so that createClearButton applies it, and it is applied at once if
		// the button already exists.
		_clearEnabled = enabled;
		if (_clearButton != null) {
			_clearButton.setVisible(_clearEnabled);
		}
	}
}
