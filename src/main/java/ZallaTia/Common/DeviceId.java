package ZallaTia.Common;

import android.telephony.TelephonyManager;

/**
 * The device identifier the telephony service reports.
 */
public class DeviceId {
	private final TelephonyManager _telephonyManager;

	public DeviceId(TelephonyManager telephonyManager) {
		_telephonyManager = telephonyManager;
	}

	/**
	 * Null without a telephony service, or where the system does not give the identifier to
	 * applications (Android 10 and later).
	 */
	@SuppressWarnings("deprecation")
	public String getDeviceId() {
		if (_telephonyManager == null)
			return null;
		try {
			return _telephonyManager.getDeviceId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
