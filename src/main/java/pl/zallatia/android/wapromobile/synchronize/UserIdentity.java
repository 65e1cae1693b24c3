/*
 * Immutable holder for one account from the parsed user list, keeping the full login together with
 * the first and last name given to the constructor.
 */
package pl.zallatia.android.wapromobile.synchronize;

/**
 * A server account that a super user may replicate as.
 */
public class UserIdentity {

	private final String _fullLogin;
	private final String _firstName;
	private final String _lastName;

	public UserIdentity(String fullLogin, String firstName, String lastName) {
		_fullLogin = fullLogin;
		_firstName = firstName;
		_lastName = lastName;
	}

	public String getFullLogin() {
		return _fullLogin;
	}

	public String getFirstName() {
		return _firstName;
	}

	public String getLastName() {
		return _lastName;
	}
}
