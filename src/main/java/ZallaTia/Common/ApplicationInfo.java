package ZallaTia.Common;

/**
 * The user of the current session: who logged in, and the login used for replication.
 */
public class ApplicationInfo {
	private int _userId;
	private String _login;
	private String _password;
	/**
	 * Starts empty rather than null, so callers can test the service login without a null check.
	 */
	private String _serviceLogin = "";
	private String _userNameText;
	private boolean _emptyDatabase;

	public int getUserId() {
		return _userId;
	}

	public void setUserId(int userId) {
		_userId = userId;
	}

	public String getLogin() {
		return _login;
	}

	/**
	 * Stores the login and password the user entered or the stored user holds.
	 */
	public void setUserCredential(String login, String password) {
		_login = login;
		// Login and password are replaced together, so a login never keeps the password of an
		// earlier one.
		_password = password;
	}

	/**
	 * A login chosen on the replication screen in place of the user's own; empty when none.
	 */
	public String getServiceLogin() {
		return _serviceLogin;
	}

	public void setServiceLogin(String serviceLogin) {
		_serviceLogin = serviceLogin;
	}

	public String getUserNameText() {
		return _userNameText;
	}

	public void setUserNameText(String userNameText) {
		_userNameText = userNameText;
	}

	/**
	 * Marks a login into a database that held no user, so the first replication has to fill it.
	 */
	public void setEmptyDatabase(boolean emptyDatabase) {
		_emptyDatabase = emptyDatabase;
	}
}
