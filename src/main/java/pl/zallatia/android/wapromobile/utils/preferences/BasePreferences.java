/*
 * Base for the app's named preference stores: the constructor opens one SharedPreferences file by
 * name and creates one editor, which subclasses use through the typed getValue and setValue
 * overloads. Setters only stage values in that editor, and reads go to the stored file, so a
 * staged value is not visible to getValue until Save commits it. Helpers also encrypt or decrypt a
 * string with CipherAsseco and return null on failure.
 */
package pl.zallatia.android.wapromobile.utils.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import pl.zallatia.android.wapromobile.utils.crypto.CipherAsseco;

public class BasePreferences {


	protected Context _context = null;
	protected SharedPreferences _prefs = null;
	protected SharedPreferences.Editor _editor = null;
	private String _preferancesFileName = "";

    public BasePreferences(Context context, String preferancesFileName){
		_context = context;
		_preferancesFileName = preferancesFileName;
		loadPreferences();
	}

	/**
	 * MODE_MULTI_PROCESS is added on Honeycomb and later so the file is reloaded if another
	 * process changed it. Calling this again replaces the editor and drops any values staged in
	 * the old one that were not saved.
	 */
	public void loadPreferences(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            _prefs = _context.getSharedPreferences(_preferancesFileName, Context.MODE_PRIVATE | Context.MODE_MULTI_PROCESS);
        else
            _prefs = _context.getSharedPreferences(_preferancesFileName, Context.MODE_PRIVATE);

		_editor = _prefs.edit();
	}

    /**
     * When no store was opened, each getter returns a fixed empty value ("", 0, false) instead of
     * the caller's default.
     */
    public String getValue(String name, String defaultValue){
        return (_prefs == null) ? "" : _prefs.getString(name, defaultValue);
    }

    /**
     * Stages the value only; call Save to persist it.
     */
    public void setValue(String name, String value){
        if(_editor == null)
            return;

        _editor.putString(name, value);
    }

    public int getValue(String name, int defaultValue){
        return (_prefs == null) ? 0 : _prefs.getInt(name, defaultValue);
    }

    public void setValue(String name, int value){
        if(_editor == null)
            return;

        _editor.putInt(name, value);
    }

    public boolean getValue(String name, boolean defaultValue){
        return (_prefs == null) ? false : _prefs.getBoolean(name, defaultValue);
    }

    public void setValue(String name, boolean value){
        if(_editor == null)
            return;

        _editor.putBoolean(name, value);
    }

    /**
     * commit() writes synchronously; clear() and all setValue calls take effect only through this.
     */
    public void Save(){
		if(_editor == null)
			return;

		_editor.commit();
	}

	/**
	 * Stages removal of every key in this file, applied only on Save; the editor applies the clear
	 * before any puts in the same batch.
	 */
	public void clear(){
		if(_editor != null)
			_editor.clear();
	}

	/**
	 * Returns null for an empty string or when any listed crypto exception is thrown; a null value
	 * throws NullPointerException because none of the catches cover it.
	 */
	public String encryptValue(String value)
	{
		String encrypted = null;

		try {
			if(value.length()>0){
				CipherAsseco cipherAsseco = new CipherAsseco();
				encrypted = cipherAsseco.Encrypt(value);
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}

		return encrypted;
	}

	/**
	 * Catches every exception, so a null or undecryptable value gives null instead of throwing; an
	 * empty string also gives null.
	 */
	public String decryptValue(String value){
		String decrypted = null;
		try {
			if(value.length()>0){
                CipherAsseco cipherAsseco = new CipherAsseco();
                decrypted =  cipherAsseco.decrypt(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return decrypted;
	}


}
