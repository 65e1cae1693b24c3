/*
 * Singleton wrapper over SharedPreferences for the login, the synchronization server settings, and
 * a saved copy of the last login and server name. initialize has to be called with the preferences
 * object before any other method, since every method uses _preferences. The save methods write
 * with commit, which blocks and returns whether the write succeeded. updatePreviousDetails writes
 * with apply and returns nothing.
 */
package pl.zallatia.android.wapromobile.utils;

import android.content.SharedPreferences;

public class UserPreferences {

	private static final String LoginName = "login";
	private static final String SynchronizationServerLangPreference = "SynchronizationServerLang";
	private static final String SynchronizationServerNamePreference = "SynchronizationServerName";
	private static final String SynchronizationServerHostPreference = "SynchronizationServerHost";
	private static final String SynchronizationServerPortPreference = "SynchronizationServerPort";
	private static final String SynchronizationServerSuperUserPreference = "SynchronizationServerSuperUser";
	private static final String PreviousLogin = "PreviousLogin";
	private static final String PreviousSystemAddress = "PreviousSystemAddress";

	private static volatile UserPreferences _instance;
	private SharedPreferences _preferences;

	public static UserPreferences getInstance() {
		if (_instance == null) {
			synchronized (UserPreferences.class) {
				if (_instance == null) {
					_instance = new UserPreferences();
				}
			}
		}
		return _instance;
	}

	private UserPreferences() {
	}

	public void initialize(SharedPreferences preferences) {
		_preferences = preferences;
	}

    public boolean saveLogin(String login) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putString(LoginName, login);
		return editor.commit();
	}

	public String getLogin() {
		return _preferences.getString(LoginName, "");
	}

	/**
	 * lang, port and superUser are unboxed, so a null in any of them throws NullPointerException
	 * before commit, and nothing from the call is written.
	 */
	public boolean saveSynchronizationServer(Integer lang, String name,
                                             String host, Integer port, Boolean superUser) {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.putInt(SynchronizationServerLangPreference, lang.intValue());
		editor.putString(SynchronizationServerNamePreference, name);
		editor.putString(SynchronizationServerHostPreference, host);
		editor.putInt(SynchronizationServerPortPreference, port.intValue());
		editor.putBoolean(SynchronizationServerSuperUserPreference, superUser.booleanValue());
		return editor.commit();
	}

	/**
	 * Missing keys give defaults: 0 for lang and port, "" for strings, false for the super-user
	 * flag.
	 */
	public Integer getSynchronizationServerLang() {
		return _preferences.getInt(SynchronizationServerLangPreference, 0);
	}

	public String getSynchronizationServerName() {
		return _preferences.getString(SynchronizationServerNamePreference, "");
	}

	public String getSynchronizationServerHost() {
		return _preferences.getString(SynchronizationServerHostPreference, "");
	}

	public Integer getSynchronizationServerPort() {
		return _preferences.getInt(SynchronizationServerPortPreference, 0);
	}

	public Boolean getSynchronizationServerSuperUser() {
		return _preferences.getBoolean(SynchronizationServerSuperUserPreference, false);
	}

	/**
	 * Removes every key in these preferences, including the saved previous login and address, and
	 * ignores the result of commit.
	 */
	public void clear() {
		SharedPreferences.Editor editor = _preferences.edit();
		editor.clear();
		editor.commit();
	}

	public String getPreviousLogin() {
		return _preferences.getString(PreviousLogin, "");
	}

	public String getPreviousSystemAddress() {
		return _preferences.getString(PreviousSystemAddress, "");
	}
        
        /**
         * Copies the current login and the server name (not the host) into the previous-login and
         * previous-address keys. apply changes memory at once and writes to disk later.
         */
        public void updatePreviousDetails()
        {
            SharedPreferences.Editor editor = _preferences.edit();
            String login = getLogin();
            String sysAddr = getSynchronizationServerName();
            editor.putString(PreviousLogin,login);
            editor.putString(PreviousSystemAddress,sysAddr);
            editor.apply();
        }
}
