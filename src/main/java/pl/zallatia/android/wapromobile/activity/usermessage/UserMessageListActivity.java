/*
 * Lists user messages newest first in a MultiRowList fed by the UserMessageList repository.
 * onCreate reads optional Limit and Status filters from the container data, keeping a limit of
 * 10000 and no status when they are missing, then builds and sorts the list. Clicking a row stores
 * that row's MessageId as container data for the message card window and opens it. It also sets
 * _isDataChanged, so the next onResume reloads the list once with the current filters and sorts it
 * again.
 */
package pl.zallatia.android.wapromobile.activity.usermessage;

import ZallaTia.Common.ColumnsData;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Common.SortDirection;
import ZallaTia.Controls.Events.OnItemClicked;
import ZallaTia.Controls.MultiRowList.MultiRowList;
import ZallaTia.Data.DataRow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import java.util.List;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseListActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class UserMessageListActivity extends BaseListActivity {
	private final String UserMessageListTitle = "Wiadomości";
	private boolean _isDataChanged;

	/**
	 * Row limit used when the container data gives none.
	 */
	private Integer _limit = 10000;
	private Integer _status = null;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);

		setWindowTitle(UserMessageListTitle);
		EntityData ed = ((EntityData) ((WaproMobileApplication) getApplication())
				.getContainerData(WindowType.UserMessages.getValue()));
		if (ed != null) {
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			try {

				// Missing or non-Integer values are ignored, so the defaults above stay in force.
				Object limitKey = ed.getValue(entity, "Limit");
				if (limitKey != null && (limitKey instanceof Integer))
					_limit = (Integer) limitKey;

				Object statusKey = ed.getValue(entity, "Status");
				if (statusKey != null && (statusKey instanceof Integer)) {
					_status = (Integer) statusKey;
				}

			} catch (LibraryException e) {
				ExceptionHandler.handleException(e);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		} else {
			// Without container data the list is initialised with Limit only; Status is left out,
			// not set to null.
			ed = new EntityData();
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			ed.setValue(entity, "Limit", _limit);
		}

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View mainView = layoutInflater
				.inflate(R.layout.user_messages_list, null);
		setContentView(mainView);

		_listView = (MultiRowList) findViewById(R.id.userMessagesListView);
		_listView.setTitle(UserMessageListTitle);

		ColumnsDataFactory factory = new ColumnsDataFactory();
		factory.createColumnsData(RepositoryType.UserMessageList);
		// Rows are sorted by MessageDate descending, and the same sort is applied again once the
		// list has been initialised.
		factory.setSort("MessageDate", SortDirection.Descending);
		ColumnsData cld = factory.getColumnsData();

		_listView.setOnItemClicked(_onItemClicked);

		initializeList(
				new RepositoryIdentity(RepositoryType.UserMessageList.getValue()), 1, cld,
				ed);
		sort("MessageDate", SortDirection.Descending);
	}

	/**
	 * Builds new filter data from the current fields, Status possibly null, then reloads the rows
	 * and sorts them again.
	 */
	private void filterList() throws LibraryException, Exception {
		EntityData ed = new EntityData();
		Entity entity = new Entity(EntityType.UserMessage.getValue());
		ed.setValue(entity, "Limit", _limit);
		ed.setValue(entity, "Status", _status);

		_listView.refresh(ed);
		_listView.sort();
	}

	@Override
	public void onResume() {
		super.onResume();

		try {
			if (_isDataChanged) {
				// The flag is cleared before filtering, so if filterList throws, the next resume
				// does not retry.
				_isDataChanged = false;

				// filtrowanie komunikatów
				filterList();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/** Zdarzenie kliknięcia na element listy. */
	private OnItemClicked _onItemClicked = new OnItemClicked() {
		@Override
		public void itemClicked(int item) throws Exception {
			showUserMessage();
		}
	};

	private void showUserMessage() throws NumberFormatException,
			LibraryException {
		List<DataRow> selectedItemsCollection = _listView
				.getSelectedItems();
		// An empty selection does nothing; with several rows selected, only the first is opened.
		if (selectedItemsCollection.size() > 0) {
			DataRow selectItemData = selectedItemsCollection.get(0);

			// Declared NumberFormatException covers a MessageId value that cannot be read as an
			// int.
			Integer messageId = selectItemData.getValueAsInt("MessageId");

			WaproMobileApplication app = (WaproMobileApplication) getApplication();

			EntityData ed = new EntityData();
			Entity entity = new Entity(EntityType.UserMessage.getValue());
			ed.setValue(entity, "MessageId", messageId);

			// The card window's onCreate reads this MessageId back under the same window key.
			app.addContainerData(WindowType.UserMessageCard.getValue(), ed);
			app.startActivity(WindowType.UserMessageCard);

			// Set only after the card has been opened, so returning from it triggers a reload in
			// onResume.
			_isDataChanged = true;
		}
	}

}
