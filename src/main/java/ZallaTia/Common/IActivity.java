/*
 * Contract for the activity that hosts controls. It exposes Android context services (application
 * context, resources, content resolver, external cache directory) and starting other activities,
 * with or without a result. It also covers window title and subtitle, toast messages, finishing
 * with a success status, and the key event entry points. Listeners for state, orientation, back,
 * search and activity-result events are attached through setters.
 */
package ZallaTia.Common;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.KeyEvent;
import android.view.View;

import java.io.File;

/**
 * Interfejs aktywnosci hosta kontrolek
 */
public interface IActivity {
	/**
	 * Identyfikator bazowej kontrolki
	 */
	int getContainerId();

	/**
	 * Identyfikator bazowej kontrolki
	 */
	int getContainerBaseViewId();

	Context getApplicationContext();

	Resources getResources();

	ContentResolver getContentResolver();

	File getExternalCacheDir();

	void startActivity(Intent intent);

	void startActivityForResult(Intent intent, int requestCode);

	/**
	 * Pokazuje wiadomość typu Toast
	 * 
	 * @param value
	 *            Tekst do wyświetlenia
	 */
	void showToast(String value);

	/**
	 * Kończy aktywność
	 */
	void finish();

	void setWindowTitle(String windowTitle);

	void setSubtitle(String subtitle);

	void setHideHomeMenuItem(boolean hide);

	void setIgnoreBackKey(boolean value);

	int getOrientation();

	/**
	 * Ustaw status zakończenia aktywności
	 * 
	 * @param success
	 *            Czy zakończenie zakończyło się sukcesem
	 */
	void setSuccess(boolean success);

	/**
	 * These match the Android Activity key callback signatures; the returned boolean tells whether
	 * the event was handled.
	 */
	boolean onKeyDown(int keyCode, KeyEvent event);

	boolean onKeyUp(int keyCode, KeyEvent event);

	boolean onKeyLongPress(int keyCode, KeyEvent event);

	void setOnActivityStateChanged(OnActivityStateChanged onActivityStateChanged);

	void setOnOrientationChanged(OnOrientationChanged orientationChanged);

	void setOnBackButtonPressed(OnBackButtonPressed onBackButtonPressed);

	void setOnSearchButtonPressed(OnSearchButtonPressed onSearchButtonPressed);

	void setOnActivityResult(OnActivityResult onActivityResult);

	View getContentView();

	int getUniqueContainerId();

	int getUniqueCommandContainerId();

	int getCommandContainerId();
}
