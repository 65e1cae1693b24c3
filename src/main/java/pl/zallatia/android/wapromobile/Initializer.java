/*
 * Process-wide singleton that prepares the app in stages selected by InitializeLevel. initialize
 * must be called first, because every stage reads _application. The Database stage creates or
 * opens the database; on any failure it deletes the database file and raises a translated
 * LibraryException. The Application stage pushes colours, directories, notification and toast
 * setup, date formats, system services and version data into static library managers. The
 * DataCache stage loads the cached dictionary manager, and clear empties both dictionaries and
 * then requests a garbage collection.
 */
package pl.zallatia.android.wapromobile;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Files.ExternalFileManager;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.Notification.NotificationMessage;
import ZallaTia.Controls.Notification.ToastMessage;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.view.ViewConfiguration;

import java.io.File;
import java.text.DateFormat;

import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.utils.BinaryService;
import pl.zallatia.android.wapromobile.utils.UserLocationManager;

public class Initializer implements IInitializer {

	private WaproMobileApplication _application;
	/**
	 * volatile, so the double-checked locking in getInstance publishes a fully constructed
	 * instance to other threads.
	 */
	private static volatile Initializer _instance;
	public static final Initializer getInstance() {
		if (_instance == null) {
			synchronized (Initializer.class) {
				if (_instance == null)
					_instance = new Initializer();
			}
		}
		return _instance;
	}

	private Initializer() {
	}

	/**
	 * Both dictionary caches are emptied before the gc request, so their contents can be reclaimed
	 * by it.
	 */
	public void clear() {
		Dictionary.getInstance().clear();
		CachedDictionaryManager.getInstance().clear();
		Runtime.getRuntime().gc();
	}

	public void initialize(WaproMobileApplication application) {
		_application = application;
	}

	private boolean initializeApplication() throws Exception {

		Resources resources = _application.getResources();
		// Theme colours are copied into static fields so that library code can read them without a
		// Context.
		ColorManager.ColorPrimary = resources.getColor(R.color.colorPrimary);
		ColorManager.ColorPrimaryDark = resources.getColor(R.color.colorPrimaryDark);

		ViewConfiguration vc = ViewConfiguration.get(_application);
		// The same scaled touch slop is passed as both SweepController thresholds; a device
		// reporting 24 px gives (24, 24).
		int threshold = vc.getScaledTouchSlop();
		SweepController.initialize(threshold, threshold);

		File appFileDirectory = _application.getFilesDir();
		// getExternalCacheDir can return null when shared storage is unavailable, and that value
		// is passed on unchanged.
		File cacheDirectory = _application.getExternalCacheDir();

		ExternalFileManager.getInstance().initialize(appFileDirectory,
				cacheDirectory);

		BinaryService.getInstance().initialize(
				_application.getApplicationContext());

		String appName = resources.getString(R.string.app_name);
		NotificationManager n = (NotificationManager) _application.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationMessage.initialize(n,
				appName);
		ToastMessage.initialize(_application);

		DateFormat datePattern = android.text.format.DateFormat.getDateFormat(_application);
		DateFormat timePattern = android.text.format.DateFormat.getTimeFormat(_application);
		ValueFormatter.setApplication(_application);
		// Date format, time format and 12/24-hour style all come from the device's system
		// settings.
		boolean is24Format = android.text.format.DateFormat.is24HourFormat(_application);
		DateFormatter.getInstance().initialize(datePattern,
				timePattern, is24Format);

		TelephonyManager telephonyManager = (TelephonyManager) _application.getSystemService(Context.TELEPHONY_SERVICE);
		// The version name comes from getCodeVersionName and is empty when the package lookup
		// fails.
		Configuration.initialize(telephonyManager, getCodeVersionName());
		Configuration.initializeConnectionSettings(_application.getApplicationContext());

		ApplicationInfo info = new ApplicationInfo();
		ApplicationContext.getInstance().setApplicationInfo(info);
		
		UserLocationManager.getInstance().initialize(_application);

		return true;
	}

	/**
	 * Reads versionName from this package's PackageInfo. On NameNotFoundException it logs the
	 * error and returns an empty string.
	 */
	private String getCodeVersionName() {
		String versionName = "";

		try {
			PackageInfo pInfo = _application.getPackageManager().getPackageInfo(
					_application.getPackageName(), 0);
			versionName = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException ex) {
			ExceptionHandler.logException(ex,
					"Nie udało się pobrac wersji aplikacji.");
		}

		return versionName;
	}

	/**
	 * The application's demo flag decides whether demo data is copied into the database.
	 */
	private boolean initializeDatabase() throws LibraryException {
		DatabaseInitializer databaseInitializer = new DatabaseInitializer(
				_application);
		try {
			databaseInitializer.createDatabase(_application.isDemoVersion());

		} catch (Exception e) {
			// Deleting the file means the next createDatabase call finds it missing and rebuilds
			// it from scratch. Only the translated message is carried into the LibraryException.
			databaseInitializer.deleteDatabase();
			String msg = Dictionary.getInstance()
					.translate("bf3e1edb-7f57-4e67-9a3d-60a634687fa3",
							"Nie udało się zainicjalizować bazy danych.",
							ContextType.Error);
			throw new LibraryException(msg);
		}
		return true;
	}

	/**
	 * Runs one stage per call, and callers decide the order. The stage methods' boolean results
	 * are discarded, so a failure shows up only as an exception.
	 */
	public void initializeElements(InitializeLevel level) throws Exception {
		switch (level) {
		case Database:
			initializeDatabase();
			break;
		case Application:
			initializeApplication();
			break;
		case DataCache:
			initializeCachedDictionaryManager();
			break;
		}
	}
	
	private void initializeCachedDictionaryManager() throws Exception
	{
		CachedDictionaryManager.getInstance().initialize();
	}
}
