/*
 * Kinds of geolocation request, each with an integer code, plus a lookup from code to constant.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public enum GeolocationType {
    GeolocationRequest(1),
    VerificationRequest(2);

    private int _value;

    /**
     * Scans the constants until the code matches, so 2 gives VerificationRequest. Unknown codes
     * return null.
     */
    public static GeolocationType getType(int value) {
        GeolocationType geolocationType = null;

        int count = GeolocationType.values().length;
        for (int i = 0; i < count && geolocationType == null; i++) {
            GeolocationType gt = GeolocationType.values()[i];

            if (gt.getValue() == value) {
                geolocationType = gt;
            }
        }

        return geolocationType;
    }

    private GeolocationType(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
