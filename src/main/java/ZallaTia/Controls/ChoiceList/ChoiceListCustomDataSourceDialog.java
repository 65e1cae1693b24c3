/*
 * Shows a choice dialog over an in-memory list of ChoiceListRow objects, and keeps each row's
 * selection state on the row itself. The constructor builds the list and search views. showList
 * attaches a ChoiceListCollectionAdapter and builds the dialog the first time it is called, so the
 * mode, search and single-selector settings take effect only if set before that first call. Row
 * clicks come back through listeners registered on the adapter. In single mode the clicked row
 * becomes the only selection, the dialog closes and the listener is notified. In multiple mode
 * clicks toggle rows, and the listener is notified only when the action button is pressed.
 */
package ZallaTia.Controls.ChoiceList;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ScrollPanel;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ChoiceListCustomDataSourceDialog
{
	/**
	 * Its own height is used as the list's divider height in createList.
	 */
	private final DividerDrawable _dividerDrawable = new DividerDrawable();
	/**
	 * Translated once per instance. In multiple mode createDialog applies it after any custom
	 * action text, so a text set before the first showList is replaced by this one.
	 */
	private final String SelectButtonText = Dictionary.getInstance().translate("991a8996-9316-4d46-86b8-f83288a4183f", "Wybierz", ContextType.UserMessage);

	private boolean			   _enableSearch;
	private boolean			   _enableSingleSelector;
	private Dialog             _dialog;
	private ChoiceList         _listView;
	private ChoiceListSearchView _searchView;
	/**
	 * Owned list whose reference is handed to the adapter in appendAdapter. setDataSource refills
	 * it in place so that reference stays valid.
	 */
	private ArrayList<ChoiceListRow>    _dataSource = new ArrayList<ChoiceListRow>();
	private int                _choiceMode         = android.widget.ListView.CHOICE_MODE_SINGLE;
	private OnSelectedChanged  _selectedChanged    = null;
	private String _choiceDialogTitle;
	private String _choiceDialogActionText;
	private String _choiceDialogCancelText;
	private View.OnClickListener _choiceClicked    = null;
	private final Context _context;
	
	public ChoiceListCustomDataSourceDialog(Context context)
	{
		_context = context;
		initialize(context);
	}

	/**
	 * The adapter receives _dataSource itself, so selection flags set on rows here are the ones
	 * the adapter sees. Must run before createDialog, which casts the list's custom adapter.
	 */
	private void appendAdapter()
	{
		ChoiceListCollectionAdapter adapter = new ChoiceListCollectionAdapter(_context, _dataSource, _choiceMode);
		adapter.setEnableSingleSelector(_enableSingleSelector);
		_listView.setAdapter(adapter);
		
		StateListDrawable stateListDrawable = new StateListDrawable();
		// An empty state set matches every state, so the transparent drawable hides the list's
		// built-in highlight in all states.
		stateListDrawable.addState(new int[] {}, new ColorDrawable(android.graphics.Color.TRANSPARENT));
		_listView.setSelector(stateListDrawable);
	}
	
	private void clearSelection()
	{
		for (ChoiceListRow choiceRow : _dataSource)
		{
			choiceRow.setSelected(false);
		}
	}

	/**
	 * Builds the dialog once from the current settings. The search view is placed above the list
	 * only when search is enabled. Any mode other than single or multiple, for example
	 * CHOICE_MODE_NONE, ends in a LibraryException and leaves _dialog null.
	 */
	private void createDialog()throws Exception
	{
		Dialog.Builder dialogBuilder = new Dialog.Builder(_context);

		ScrollPanel panel = new ScrollPanel(_context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		
		if (_enableSearch)
		{
			panel.addView(_searchView);
		}
		
		panel.addView(_listView);
		
		dialogBuilder.setContentView(panel);
		dialogBuilder.setTitle(_choiceDialogTitle);
		if (_choiceDialogActionText != null)
		{
			dialogBuilder.setActionButtonText(_choiceDialogActionText);
		}
		
		if (_choiceDialogCancelText != null)
		{
			dialogBuilder.setCancelButtonText(_choiceDialogCancelText);
		}
		
		switch (_choiceMode)
		{
			case ListView.CHOICE_MODE_SINGLE:
				initializeSingleChoiceList(dialogBuilder);
				break;

			case ListView.CHOICE_MODE_MULTIPLE:
				initializeMultiChoiceList(dialogBuilder);
				break;

			default:
				String errorText = Dictionary.getInstance().translate("dd3f2282-de73-4bbb-9163-de3be75b3e4c", "Błąd w danych listy.", ContextType.Error);
				throw new LibraryException(errorText, "Nie obsługiwany typ wyboru z listy: " + Integer.toString(_choiceMode));
		}
		
		_dialog = dialogBuilder.create();
		
		// The action listener is set on the created Dialog rather than the builder, so it can only
		// be attached after create().
		if (_choiceMode == ListView.CHOICE_MODE_MULTIPLE)
		{
			_dialog.setActionButtonListener(_multiChoiceSelectionEnd);
		}
	}
	
	private void createList(Context context)
	{
		_listView = new ChoiceList(context);
		_listView.setCacheColorHint(android.graphics.Color.TRANSPARENT);
		// Zero height with weight 1 makes the list take whatever space the search view leaves in
		// the vertical panel.
		_listView.setLayoutParams(new LinearLayout.LayoutParams(ListView.LayoutParams.MATCH_PARENT, 0, 1.0f));
		_listView.setDivider(_dividerDrawable);
		_listView.setDividerHeight(_dividerDrawable.getHeight());
	}
	
	private void createSearchView(Context context)
	{
		_searchView = new ChoiceListSearchView(context);
		_searchView.setOnSearchChanged(_searchChanged);
	}
	
	/**
	 * Returns the current data source and all selected rows.
	 * note: do not use this method if you want to retrieve the selected row.
	 * @return the current records list.
	 */
	public List<ChoiceListRow> getDataSource()
	{
		return _dataSource;
	}
	
	/**
	 * Linear scan that returns the first row whose id equals the given id, or null when none
	 * matches. The loop stops at the first hit, so with duplicate ids the earliest row wins.
	 */
	private ChoiceListRow getItemById(int id)
	{
		ChoiceListRow foundRow = null;
		
		for (int i = 0; i < _dataSource.size() && foundRow == null; i++)
		{
			ChoiceListRow row = _dataSource.get(i);
			if (id == Integer.valueOf(row.getId()))
			{
				foundRow = row;
			}
		}
		
		return foundRow;
	}
	
	/**
	 * Returns the currently selected row.<br>
	 * @return the currently selected row.
	 * @throws LibraryException 
	 */
	public ChoiceListRow getSelectedItem()throws LibraryException
	{
		// A single item only makes sense in single mode; multiple-mode callers must use
		// getSelectedItems.
		if (_choiceMode != ListView.CHOICE_MODE_SINGLE)
		{
			String errorText = Dictionary.getInstance().translate("f336de08-0bd2-493d-94f2-02575be5cb70", "Nie można zwrócić jednego elementu dla listy z wieloktornym wyborem!", ContextType.Error);
			throw new LibraryException(errorText);
		}
		
		List<ChoiceListRow> selectedRows = getSelectedItems();
		// Returns the first selected row in data-source order, or null when nothing is selected.
		return selectedRows != null && selectedRows.size() > 0? selectedRows.get(0) : null;
	}
	
	/**
	 * Returns the currently selected rows.<br>
	 * @return the currently selected rows.
	 */
	public List<ChoiceListRow> getSelectedItems()
	{
		// Builds a new list on each call, in data-source order, and returns it empty when nothing
		// is selected.
		List<ChoiceListRow> selectedRows = new ArrayList<ChoiceListRow>();
		
		for (ChoiceListRow dataRow : _dataSource)
		{
			if (dataRow.isSelected())
			{
				selectedRows.add(dataRow);
			}
		}
		
		return selectedRows;
	}
	
	/**
	 * Handle multiple rows selection by checking / unchecking selected / deselected rows.
	 * @param id the clicked row id.
	 * @param view the check box of the clicked row.
	 */
	protected void handleMultiChoice(int id, View view)
	{
		// Flips the row's selection and mirrors it onto the check box, which the cast assumes the
		// view is. An unknown id leaves both untouched.
		ChoiceListRow choiceRow = getItemById(id);
		CheckBox checkBox       = (CheckBox)view;
		boolean  checkedState   = false;
		
		if (choiceRow != null)
		{
			checkedState = !choiceRow.isSelected();
			choiceRow.setSelected(checkedState);
			checkBox.setChecked(checkedState);
		}
	}

	/**
	 * Handle multiple rows selection action end.
	 * @throws Exception 
	 */
	protected void handleMultiChoiceSelectedChange()throws Exception
	{
		// Runs only from the action button, not on each toggle, so the listener sees the finished
		// multiple selection.
		if (_selectedChanged != null)
		{
			_selectedChanged.selectedChanged();
		}
	}
	
	/**
	 * Handle single row selection.
	 * @param id the selected row id.
	 */
	protected void handleSingleChoice(int id)throws Exception
	{
		// The row is looked up before clearing, and clearing every row first keeps at most one row
		// selected. An unknown id still closes the dialog and notifies the listener, with nothing
		// selected.
		ChoiceListRow choiceRow = getItemById(id);
		
		clearSelection();
		
		if (choiceRow != null)
		{
			choiceRow.setSelected(true);
		}
		
		// Dismissed before the callback, so the listener runs with the dialog closed and the row
		// flags already updated.
		_dialog.dismiss();
		
		if (_selectedChanged != null)
		{
			_selectedChanged.selectedChanged();
		}
	}
	
	private void initialize(Context context)
	{
		createList(context);
		createSearchView(context);
	}

	private void initializeMultiChoiceList(Dialog.Builder dialogBuilder)
	{
		dialogBuilder.setActionButtonText(SelectButtonText);
		
		// The cast relies on appendAdapter having set a ChoiceListCollectionAdapter.
		ChoiceListCollectionAdapter adapter = (ChoiceListCollectionAdapter)_listView.getCustomAdapter();
		adapter.setOnItemClickListener(_multiChoiceListener);
	}
	
	private void initializeSingleChoiceList(Dialog.Builder dialogBuilder)
	{
		ChoiceListCollectionAdapter adapter = (ChoiceListCollectionAdapter)_listView.getCustomAdapter();
		adapter.setOnItemClickListener(_singleChoiceListener);
	}
	
	/**
	 * Sets the title of the dialog with the chosen options.<br>
	 * @param title
	 * @throws Exception 
	 */
	public void setChoiceDialogTitle(String title)throws Exception
	{
		// Stored for the first build; a dialog that already exists is updated directly.
		_choiceDialogTitle = title;
		if (_dialog != null)
		{
			_dialog.setWindowTitle(title);
		}
	}
	
	/**
	 * Sets the action text of the dialog with the selected button.<br>
	 * @param actionText
	 */
	public void setChoiceActionText(String actionText)
	{
		_choiceDialogActionText = actionText;
		if (_dialog != null)
		{
			_dialog.setActionButtonText(actionText);
		}
	}
	
	/**
	 * Sets the cancel text of the dialog with the selected button.<br>
	 * @param cancelText
	 */
	public void setChoiceCancelText(String cancelText)
	{
		_choiceDialogCancelText = cancelText;
		if (_dialog != null)
		{
			_dialog.setCancelButtonText(cancelText);
		}
	}
	
	/**
	 * Sets single or multiple choice mode.
	 * @param choiceMode the choice mode: ListView.CHOICE_MODE_SINGLE / ListView.CHOICE_MODE_MULTIPLE
	 */
	public void setChoiceMode(int choiceMode)
	{
		// After the dialog is built this does not rewire the adapter or its click listeners, which
		// keep the mode used when showList first ran.
		_choiceMode = choiceMode;
		_listView.setChoiceMode(choiceMode);
	}
	
	/**
	 * Sets the data source and creates a list adapters.
	 * @param dataSource the data source.
	 */
	public void setDataSource(List<ChoiceListRow> dataSource)
	{
		// Refilled in place rather than replaced, because the adapter created in appendAdapter
		// holds this list's reference.
		_dataSource.clear();
		_dataSource.addAll(dataSource);
		
		ChoiceListCollectionAdapter adapter = (ChoiceListCollectionAdapter)_listView.getCustomAdapter();
		if (adapter != null)
		{
			adapter.setDataSource(dataSource);
		}

	}
	
	/**
	 * Sets clicked action.
	 * @param onClickListener the callback.
	 */
	public void setOnClickedListener(View.OnClickListener onClickListener)
	{
		_choiceClicked = onClickListener;
	}
	
	/**
	 * Sets the action called when selected values has changed.
	 * @param selectedListener the selected values listener.
	 */
	public void setOnSelectedValues(OnSelectedChanged selectedListener)
	{
		_selectedChanged = selectedListener;
	}
	
	/**
	 * Sets the current row selection. 
	 * @param position the row position to be selected.
	 */
	public void setSelectedItem(int position)
	{
		// Takes a list position, not a row id, and delegates to the ChoiceList.
		_listView.setSelectedItem(position);
	}
	
	/**
	 * Sets the current rows selection. 
	 * @param positions the rows positions to be selected.
	 */
	public void setSelectedItems(List<Integer> positions)
	{
		_listView.setSelectedItems(positions);
		_listView.invalidateData();
	}
	
	/**
	 * Shows a list dialog.
	 * @throws Exception
	 */
	public void showList()throws Exception
	{
		// Later calls reuse the built dialog, so they ignore changes to the mode and search
		// settings.
		if (_dialog == null)
		{
			appendAdapter();
			createDialog();
		}
		
		if (_choiceClicked != null)
		{
			// Called with a null view on every show, before the dialog appears.
			_choiceClicked.onClick(null);
		}
		
		_dialog.show();
	}

	public void setEnableSearch(boolean enableSearch)
	{
		_enableSearch = enableSearch;
	}
	
	/**
	 * Does nothing until appendAdapter has attached an adapter.
	 */
	private void filterList(ChoiceListFilter filter)
	{
		ChoiceListCollectionAdapter adapter = (ChoiceListCollectionAdapter)_listView.getCustomAdapter();
		if (adapter != null)
		{
			adapter.filter(filter);
		}
	}
	
	private void clearListFilter()
	{
		ChoiceListCollectionAdapter adapter = (ChoiceListCollectionAdapter)_listView.getCustomAdapter();
		if (adapter != null)
		{
			adapter.clearFilter();
		}
	}

	/**
	 * onItemClick cannot throw checked exceptions, so failures from handleSingleChoice go to
	 * ExceptionHandler. The long id is narrowed to int to match getItemById.
	 */
	private AdapterView.OnItemClickListener _singleChoiceListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			try
			{
				handleSingleChoice((int)id);
			}
			catch(Exception e)
			{
				ExceptionHandler.handleException(e);
			}	
		}
	};
	
	private AdapterView.OnItemClickListener _multiChoiceListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			handleMultiChoice((int)id, view); 
		}
	};

	/**
	 * Wraps handleMultiChoiceSelectedChange so its checked exception is routed to
	 * ExceptionHandler.
	 */
	private OnClickListener _multiChoiceSelectionEnd = new OnClickListener()
	{
		
		@Override
		public boolean onClick(View view)
		{
			try
			{
				handleMultiChoiceSelectedChange();
				
			}
			catch(Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			
			return true;
		}
	};
	
	/**
	 * Field initializers run before the constructor body, so this listener already exists when
	 * createSearchView registers it.
	 */
	private OnSearchChanged _searchChanged = new OnSearchChanged()
	{
		@Override
		public void searchChanged(ChoiceListFilter filter)
		{
			filterList(filter);
		}
		
		@Override
		public void clearSearch()
		{
			clearListFilter();
		}
	};

	/**
	 * Read only in appendAdapter, so it must be set before the first showList.
	 */
	public void setEnableSingleSelector(boolean enableSingleSelector)
	{
		_enableSingleSelector = enableSingleSelector;
	}
}
