/*
 * Wraps a single-choice, searchable choice-list dialog that lists the servers of an
 * ISynchronizationServerManager. The constructor builds the dialog and its rows, with the
 * manager's current selection preselected. When the user picks a row, _selectedChanged resolves
 * the row id back to a server, stores it in the manager and saves it, then notifies the optional
 * OnSynchronizationServerSet listener. Rows are built once at construction, so servers set on the
 * manager later do not appear until a new dialog is created.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Controls.ChoiceList.ChoiceListCustomDataSourceDialog;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.Events.OnSelectedChanged;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SynchronizationConfigDialog
{
	private final ISynchronizationServerManager _synchronizationServerList;

	private ChoiceListCustomDataSourceDialog _choiceDialog;
	private SynchronizationServerInfo _selectedServer;
	private OnSynchronizationServerSet _serverSetListener;
	
	/**
	 * Runs when the choice changes. The id read from the row must match a server id in the
	 * manager, because getServerById looks it up; persisting and notifying follow in
	 * savePreferences.
	 */
	private final OnSelectedChanged _selectedChanged = new  OnSelectedChanged() 
	{
		@Override
		public void selectedChanged() throws Exception 
		{
			ChoiceListRow selectedItem = _choiceDialog.getSelectedItem();
			int id = selectedItem.getId();
			_selectedServer = getServerById(id);
			savePreferences();						
		}
	};
	
	/**
	 * Static, so it is translated once when the class loads, and a later language change does not
	 * affect it.
	 */
	private static String TitleText = Dictionary.getInstance().translate(
					"5dd2e66b-036a-437e-af9e-79435d093f2b", "Wybierz system.",
					ContextType.UserMessage);
	
	public SynchronizationConfigDialog(Context context, ISynchronizationServerManager synchronizationServerList) throws Exception
	{
		 _synchronizationServerList = synchronizationServerList;
		initialize(context);
	}
		
	private void initialize(Context context) throws Exception
	{
		_choiceDialog = new ChoiceListCustomDataSourceDialog(context);
		_choiceDialog.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
		_choiceDialog.setOnSelectedValues(_selectedChanged);
		_choiceDialog.setEnableSearch(true);
		_choiceDialog.setChoiceDialogTitle(TitleText);
		_choiceDialog.setEnableSingleSelector(true);

		List<ChoiceListRow> choiceRows = initializeDatabaseList();
		_choiceDialog.setDataSource(choiceRows);
	}

	/**
	 * Besides building the rows, this seeds _selectedServer with the manager's current choice, so
	 * a save before any pick keeps that server.
	 */
	private List<ChoiceListRow> initializeDatabaseList()
	{
		SynchronizationServerInfo serverInfo = _synchronizationServerList.getSelectedServer();
		String selectedServerName = null;
		_selectedServer = serverInfo;
		if (serverInfo != null)
		{
			selectedServerName = serverInfo.getName();			
		}

		ArrayList<ChoiceListRow> choiceRows = new ArrayList<ChoiceListRow>();
		
		Iterator<SynchronizationServerInfo> iter = _synchronizationServerList.iterator();
		while (iter.hasNext())
		{
			SynchronizationServerInfo item = iter.next();
			String serverName = item.getName();
			int id = item.getId();
			ChoiceListRow choiceRow = new ChoiceListRow(id, serverName);

			// Preselection matches by name, not id: a selection rebuilt from preferences by
			// SynchronizationServerManager never gets an id, so its id stays 0.
			if (selectedServerName != null && selectedServerName.equals(serverName))
			{
				choiceRow.setSelected(true);
			}
			
			choiceRows.add(choiceRow);
		}

		return choiceRows;		
	}

	protected void loadPreferences()
	{
		_selectedServer = _synchronizationServerList.getSelectedServer();
	}

	/**
	 * The order matters: the manager must hold the new selection before save() writes it. The
	 * listener runs last and can receive null when no server matched the row id.
	 */
	protected void savePreferences() throws Exception 
	{
		_synchronizationServerList.setSelectedServer(_selectedServer);
		_synchronizationServerList.save();
		if (_serverSetListener != null)
		{
			_serverSetListener.serverSet(_selectedServer);
		}
	}

	public void setOnSynchServerSet(OnSynchronizationServerSet listener) 
	{
		_serverSetListener = listener;
	}

	/**
	 * Only the in-memory selection is cleared; nothing is written until the manager's save() runs.
	 */
	public void clearConfig()
	{
		_synchronizationServerList.setSelectedServer(null);
		_selectedServer = null;
	}
	
	public void setTitle(String title) throws Exception
	{
		_choiceDialog.setChoiceDialogTitle(title);
	}
	
	public void setActionButtonText(String text)
	{
		_choiceDialog.setChoiceActionText(text);
	}
	
	public void setCancelButtonText(String text)
	{
		_choiceDialog.setChoiceCancelText(text);
	}

	public void show() throws Exception
	{
		_choiceDialog.showList();
	}
	
	/**
	 * Linear scan that returns the first server with a matching id, or null. The sandbox entry is
	 * found by id -1.
	 */
	private SynchronizationServerInfo getServerById(int id)
	{
		SynchronizationServerInfo result = null;
		Iterator<SynchronizationServerInfo> iter = _synchronizationServerList.iterator();
		while (iter.hasNext() && result == null)
		{
			SynchronizationServerInfo serverInfo = iter.next();
			if (serverInfo.getId() == id)
			{
				result = serverInfo;
			}
		}
		return result;		
	}
}
