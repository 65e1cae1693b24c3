/*
 * Keeps a queue of one-shot listeners and fetches one location fix for all of them at a time.
 * getLocation opens the system location settings when both the GPS and network providers are off,
 * and restarts without that prompt once the settings screen returns through closed. Otherwise it
 * requests updates from each enabled provider and arms a timeout. The first acceptable fix stops
 * the session and is handed to every queued listener, while the timeout hands them
 * noLocationAvailable instead; in both cases the queue is emptied. initialize must run first, with
 * a context that is the WaproMobileApplication.
 */
package pl.zallatia.android.wapromobile.utils;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.OnActivityResult;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import pl.zallatia.android.wapromobile.WaproMobileApplication;

public class UserLocationManager implements OnActivityResult {
	private static volatile UserLocationManager _instance;

	/**
	 * Timeout in milliseconds for one session: 60 * 1000 = 60 s before the queued listeners are
	 * told that no location is available.
	 */
	private static Integer _timeoutValue = 60 * 1000;
	/**
	 * Listeners are served once: locationChanged and noLocationAvailable remove each one, so it
	 * must be added again before the next getLocation.
	 */
	private List<OnLocationChanged> _locationListeners;
	private Context _context;
	private LocationManager _locationManager;

	private boolean _isRunning;

	private Timer _timer;
	private TimerTask _timerTask;
	/**
	 * Location.getAccuracy is a radius in metres. 0 turns the accuracy check off; any other value
	 * is the largest rounded radius accepted.
	 */
	private int _minimalAccuracyValue = 0;
	private static final int GPS_SETTINGS_REQUEST = 1;
	/**
	 * Set back to true at each start, so the first network fix of every session is dropped, not
	 * just the first fix ever received.
	 */
	private boolean _isFirstReadNetwork;

	private UserLocationManager() {
		_locationListeners = new ArrayList<OnLocationChanged>();
		_isRunning = false;
		_isFirstReadNetwork = true;
	}

	/**
	 * Double-checked locking; the volatile field keeps other threads from seeing a half-built
	 * instance.
	 */
	public static UserLocationManager getInstance() {
		if (_instance == null) {
			synchronized (UserLocationManager.class) {
				if (_instance == null)
					_instance = new UserLocationManager();
			}
		}
		return _instance;
	}

    /**
     * Returns true only for the first network-provider fix since start, and consumes that skip.
     * Later network fixes, and all GPS fixes, pass.
     */
    private boolean skipFirstNetworkLocation(Location location)
    {
        boolean receivedFromNetwork = location.getProvider().equals(LocationManager.NETWORK_PROVIDER);
        if (receivedFromNetwork && _isFirstReadNetwork)
        {
            _isFirstReadNetwork = false;
            return true;
        }

        return false;
    }

	final LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The accuracy check runs first, so a first network fix that is too inaccurate is
			// rejected without using up the skip; the next network fix is then the one skipped.
			if (isLocationAcceptable(location) &&
                    !skipFirstNetworkLocation(location)) {
				// Stopping before notifying removes the updates and cancels the timeout, so
				// listener code never sees a second fix or a late noLocationAvailable from this
				// session.
				stop();
				try {
					UserLocationManager.this.locationChanged(location);
				} catch (Exception ex) {
					ExceptionHandler.handleException(ex);
				}
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	private void locationChanged(Location loc) throws Exception {
		// Each listener is removed before it is called, so each gets one call per result and the
		// list ends empty.
		while (_locationListeners.size() > 0) {
			OnLocationChanged listener = _locationListeners.remove(0);
			listener.locationChanged(loc);
		}
	}

	private void noLocationAvailable() throws Exception {
		while (_locationListeners.size() > 0) {
			OnLocationChanged listener = _locationListeners.remove(0);
			listener.noLocationAvailable();
		}
	}

	/**
	 * Must be called before getLocation: start uses _locationManager, and it casts _context to
	 * WaproMobileApplication to reach the current activity.
	 */
	public void initialize(Context context) throws LibraryException {
		_locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		_context = context;
	}

	public void addOnLocationChanged(OnLocationChanged listener) {
		if (listener != null)
			_locationListeners.add(listener);
	}

	public void removeOnLocationCahngedListener(OnLocationChanged listener) {
		if (listener != null)
			_locationListeners.remove(listener);
	}

	/**
	 * Does nothing while a session runs; listeners added in the meantime are served by the result
	 * of the running session.
	 */
	private void start(boolean showKonfirmationDialog) {
		if (!_isRunning) {

			boolean isGPSProviderEnabled = _locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
			boolean isNetworkProviderEnabled = _locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			// The settings prompt appears only when it is asked for and both providers are off.
			// After returning from settings, start(false) takes the else branch even if both are
			// still off: no updates are requested and the listeners get noLocationAvailable after
			// the 60 s timeout.
			if (showKonfirmationDialog && !isGPSProviderEnabled
					&& !isNetworkProviderEnabled) {
				Intent gpsOptionsIntent = new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				WaproMobileApplication currentApplication = (WaproMobileApplication) _context;

				IActivity currentActivity = currentApplication
						.getCurrentActivity();
				// Registers this object so that the settings screen's result comes back to closed.
				currentActivity.setOnActivityResult(this);
				currentActivity.startActivityForResult(gpsOptionsIntent,
						GPS_SETTINGS_REQUEST);

			}

			else {

				_isFirstReadNetwork = true;
				setIsRunning(true);

				receivePositionFromLocationDevice();

				// A new Timer is made for each session because stop cancels the old one, and a
				// cancelled Timer cannot schedule again.
				_timer = new Timer();
				_timerTask = new TimerTask() {
					@Override
					public void run() {
						stop();
						// The listeners are told on the main thread, where the fixes arrive too, so
						// listener code that needs a Looper (a dialog, a new request) has one, and
						// this timer thread ends.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							@Override
							public void run() {
								try {
									noLocationAvailable();
								} catch (Exception ex) {
									ExceptionHandler.handleException(ex);
								}
							}
						});
					}
				};

				_timer.schedule(_timerTask, _timeoutValue);
			}
		}
	}

	/**
	 * Zero minimum time and distance deliver every fix. Both providers can feed the same listener,
	 * and the first acceptable fix from either one ends the session.
	 */
	private void receivePositionFromLocationDevice() {
		boolean isNetworkProviderEnabled = _locationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (isNetworkProviderEnabled) {
			_locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}

		boolean isGPSProviderEnabled = _locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (isGPSProviderEnabled) {
			_locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
	}

	/**
	 * The _isRunning guard makes a second call do nothing, for example when the timeout fires
	 * after a fix has already stopped the session.
	 */
	private void stop() {
		if (_isRunning) {
			setIsRunning(false);
			_timerTask.cancel();
			_timer.cancel();
			_timer.purge();
			_locationManager.removeUpdates(locationListener);
		}
	}

	/**
	 * The session is stopped only when the last waiting listener leaves; otherwise the others
	 * still get the result.
	 */
	public void abortListenLocationChanged(OnLocationChanged listener) {
		removeOnLocationCahngedListener(listener);
		if (_locationListeners.size() == 0) {
			stop();
		}
	}

	private synchronized void setIsRunning(boolean value) {
		_isRunning = value;
	}

	public void getLocation() {
		start(true);
	}

	private boolean isLocationAcceptable(Location location) {
		// Rounded to whole metres. With a limit of 20, an accuracy of 20.4 rounds to 20 and is
		// accepted, while 20.5 rounds to 21 and is rejected.
		int locationAccuracy = Math.round(location.getAccuracy());

		if (_minimalAccuracyValue == 0
				|| (locationAccuracy <= _minimalAccuracyValue)) {
			return true;
		} else {
			return false;
		}
	}

	public void setMinimalAccuracyValue(int minimalAccuracyValue) {

		this._minimalAccuracyValue = minimalAccuracyValue;
	}

	@Override
	public void closed(int requestCode, int resultCode, Intent data)
			throws Exception {
		// Any result code from the settings screen restarts the request, this time without the
		// prompt, so it cannot loop back to settings.
		if (requestCode == GPS_SETTINGS_REQUEST)
			start(false);
	}

	public void turnGPSOn() {
		Intent intent = new Intent("android.location.GPS_ENABLED_CHANGE");
		intent.putExtra("enabled", true);
		_context.sendBroadcast(intent);

		String provider = Settings.Secure.getString(
				_context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		// The provider list is read and the settings widget broadcast is sent only when "gps" is
		// missing. turnGPSOff sends the same broadcast only when "gps" is present.
		if (!provider.contains("gps")) { // if gps is disabled
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			_context.sendBroadcast(poke);
		}
	}

	public void turnGPSOff() {
		String provider = Settings.Secure.getString(
				_context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
		if (provider.contains("gps")) {
			final Intent poke = new Intent();
			poke.setClassName("com.android.settings",
					"com.android.settings.widget.SettingsAppWidgetProvider");
			poke.addCategory(Intent.CATEGORY_ALTERNATIVE);
			poke.setData(Uri.parse("3"));
			_context.sendBroadcast(poke);
		}
	}
}
