package pl.zallatia.android.wapromobile.utils;

import android.location.Location;

/**
 * Listener of UserLocationManager: one call with the location found, or one call when there is
 * none.
 */
public interface OnLocationChanged {

	void locationChanged(Location location) throws Exception;

	/**
	 * Both callbacks may throw any Exception, so implementations need not catch their own
	 * failures.
	 */
	void noLocationAvailable() throws Exception;
}
