/*
 * Wraps a single-choice, searchable choice-list dialog that shows server accounts by first and
 * last name and records which one the user picks. setUserList turns each UserIdentity into a row
 * keyed by its full login. When the selection changes, the listener copies the selected row's
 * value into the selected login and then calls the registered OnUserIdentityChoosed callback, so
 * getSelectedUserLogin is current from inside that callback onwards. The list must be set before
 * show, which only displays the data source last filled.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Controls.ChoiceList.ChoiceListCustomDataSourceDialog;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.Events.OnSelectedChanged;

import android.content.Context;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog do wyboru konta serwerowego spośród znalezionych na serwerze po danych logowania.
 */
public class UserChoiceListDialog {

	private List<UserIdentity> _users;
	private String _selectedUserLogin;
	private OnUserIdentityChoosed _onUserIdentityChoosed;
	
	private ChoiceListCustomDataSourceDialog _choiceDialog;

	/**
	 * The login is stored before the callback fires, so a callback that reads getSelectedUserLogin
	 * sees the new choice; with no callback set the choice is only recorded.
	 */
	private final OnSelectedChanged _selectedChanged = new OnSelectedChanged() {
		public void selectedChanged() throws Exception {

			ChoiceListRow selectedItem = _choiceDialog.getSelectedItem();
			
			_selectedUserLogin = (String) selectedItem.getValue();
			
			if(_onUserIdentityChoosed != null)
			{
				_onUserIdentityChoosed.userChoosed();
			}
		}
	};

	public UserChoiceListDialog(Context context) {

		initialize(context);
	}
	
	/**
	 * The display text joins first and last name with one space (first "X", last "Y" gives "X Y"),
	 * and the full login is passed as the row's key.
	 */
	private ChoiceListRow createRow(int rowId, UserIdentity user) {

		String key = user.getFullLogin();
		String value = user.getFirstName() + " " + user.getLastName();

		return new ChoiceListRow(rowId, value, key);

	}

	/**
	 * Row ids run 0, 1, 2 in list order; a null list leaves the dialog with an empty data source
	 * rather than failing.
	 */
	private void fillListWithData() {
		ArrayList<ChoiceListRow> choiceRows = new ArrayList<ChoiceListRow>();

		int rowId = 0;
		if (_users != null) {
			for (UserIdentity user : _users) {
				choiceRows.add(createRow(rowId, user));
				++rowId;
			}
		}
		_choiceDialog.setDataSource(choiceRows);
	}
	
	public String getSelectedUserLogin() {
		return _selectedUserLogin;
	}

	private void initialize(Context context) {

		initUserListDialog(context);
	}
	
	/**
	 * Single choice mode with the single selector keeps at most one row picked, and search filters
	 * over the rows.
	 */
	private void initUserListDialog(Context context) {

		_choiceDialog = new ChoiceListCustomDataSourceDialog(context);
		_choiceDialog.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		_choiceDialog.setOnSelectedValues(_selectedChanged);
		_choiceDialog.setEnableSearch(true);
		_choiceDialog.setEnableSingleSelector(true);
	}
	
	public void setOnUserIdentityChoosed(OnUserIdentityChoosed onUserIdentityChoosed) {
		_onUserIdentityChoosed = onUserIdentityChoosed;
	}

	public void setTitle(String text) throws Exception {
		_choiceDialog.setChoiceDialogTitle(text);
	}

	public void setActionButtonText(String text) {
		_choiceDialog.setChoiceActionText(text);
	}

	public void setCancelButtonText(String text) {
		_choiceDialog.setChoiceCancelText(text);
	}
	
	/**
	 * Replaces the previous list and rebuilds every row at once; the stored selection is not
	 * cleared.
	 */
	public void setUserList(List<UserIdentity> userList) {
		_users = userList;
		fillListWithData();
	}
	
	public void show() throws Exception {
		_choiceDialog.showList();
	}
}
