/*
 * Outcome codes for a geolocation attempt, numbered 1 to 5, with getType converting a stored code
 * back into the constant.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public enum GeolocationStatus {
    LocationIncompatible(1),
    LocationCompatible(2),
    NoLocation(3),
    NoReadLocation(4),
    Ok(5);

    private int _value;

    /**
     * Returns the constant whose code equals value, so 3 gives NoLocation. Any value outside 1 to
     * 5 returns null.
     */
    public static GeolocationStatus getType(int value) {
        GeolocationStatus geolocationStatus = null;

        int count = GeolocationStatus.values().length;
        for (int i = 0; i < count && geolocationStatus == null; i++) {
            GeolocationStatus gt = GeolocationStatus.values()[i];

            if (gt.getValue() == value) {
                geolocationStatus = gt;
            }
        }

        return geolocationStatus;
    }

    private GeolocationStatus(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
