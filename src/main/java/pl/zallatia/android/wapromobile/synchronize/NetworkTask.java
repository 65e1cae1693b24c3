/*
 * Runs the request off the UI thread and reduces its outcome to one nullable message: null means
 * success, any text goes to onError. The address is built from the stored replication login, the
 * decrypted password and the numeric system id, and UserListParser reads the downloaded reply. The
 * parsed accounts stay in the task for getUsersList once onOk fires.
 */
package pl.zallatia.android.wapromobile.synchronize;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.utils.preferences.ReplicationPref;

/**
 * Asks the account web service, in the background, for the accounts that the super user of the
 * replication settings may replicate as. The answer goes to the OnWebServiceResponse on the UI
 * thread.
 */
public class NetworkTask extends AsyncTask<NetworkTask.TaskType, Void, String> {

	public enum TaskType {
		UsersList
	}

	private static final String MsgOnlySuperUser = "Lista użytkowników jest dostępna tylko dla superużytkownika.";
	private static final String MsgConnectionError = "Błąd połączenia z serwerem.";

	private final OnWebServiceResponse _response;
	private final boolean _superUser;
	/**
	 * Set only when download and parse finish without throwing; stays null for a non-super-user
	 * task or after an exception.
	 */
	private List<UserIdentity> _usersList;

	public NetworkTask(OnWebServiceResponse response, boolean superUser) {
		_response = response;
		_superUser = superUser;
	}

	public List<UserIdentity> getUsersList() {
		return _usersList;
	}

	/**
	 * Returns null on success, otherwise the error message.
	 */
	@Override
	protected String doInBackground(TaskType... types) {
		if (!_superUser) {
			return MsgOnlySuperUser;
		}
		UserListParser parser = new UserListParser();
		try {
			ReplicationPref pref = new ReplicationPref(Application.getInstance().getApplication().getApplicationContext());
			String address = WebserviceAddressProvider.createSuperUserAddress(pref.getLogin(),
					pref.decryptValue(pref.getPassword()), Integer.valueOf(pref.getSystemId()));
			parser.parse(download(address));
		} catch (Exception e) {
			// A message from the parser wins over the generic connection error, so a rejected
			// reply is reported in its own words.
			return parser.getErrorMessage() != null ? parser.getErrorMessage() : MsgConnectionError;
		}
		_usersList = parser.getUserList();
		// The parser can report an error without throwing; onError then gets it even though the
		// list was stored.
		return parser.getErrorMessage();
	}

	@Override
	protected void onPostExecute(String errorMessage) {
		// Exceptions thrown by the callbacks go to ExceptionHandler instead of escaping on the UI
		// thread.
		try {
			if (errorMessage == null) {
				_response.onOk();
			} else {
				_response.onError(errorMessage);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private static String download(String address) throws Exception {
		// Reads the whole body into memory in 4 KB chunks and decodes it as UTF-8; disconnect runs
		// even when reading fails.
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			InputStream inStream = connection.getInputStream();
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int length;
			while ((length = inStream.read(buffer)) > 0) {
				outStream.write(buffer, 0, length);
			}
			inStream.close();
			return outStream.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
