/*
 * Geolocation modes, each with an integer code. getType maps a code back to its constant, so 1 is
 * WithoutConfirmation and 2 is WithConfirmation.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public enum GeolocationMode {
    WithoutConfirmation(1),
    WithConfirmation(2);

    private int _value;

    /**
     * Linear search over the constants that stops at the first match. Any code other than 1 or 2
     * returns null.
     */
    public static GeolocationMode getType(int value) {
        GeolocationMode geolocationMode = null;

        int count = GeolocationMode.values().length;
        for (int i = 0; i < count && geolocationMode == null; i++) {
            GeolocationMode gt = GeolocationMode.values()[i];

            if (gt.getValue() == value) {
                geolocationMode = gt;
            }
        }

        return geolocationMode;
    }

    private GeolocationMode(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
