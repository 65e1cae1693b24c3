/*
 * Lists the points at which geolocation can run. Each point carries a fixed integer code, and
 * getType converts a stored code back into a constant.
 */
package pl.zallatia.android.wapromobile.entity.gps;

public enum GeolocationExecutionPoint {
    StartOfCommunication(1),
    CreateSurvey(2),
    CreateDocument(3),
    CustomerCard(4);

    private int _value;

    /**
     * Scans the constants in declaration order and stops at the first one whose code matches. For
     * example, 4 gives CustomerCard, while 0 or any unlisted code gives null, so callers must
     * handle null.
     */
    public static GeolocationExecutionPoint getType(int value) {
        GeolocationExecutionPoint executionPoint = null;

        int count = GeolocationExecutionPoint.values().length;
        for (int i = 0; i < count && executionPoint == null; i++) {
            GeolocationExecutionPoint gt = GeolocationExecutionPoint.values()[i];

            if (gt.getValue() == value) {
                executionPoint = gt;
            }
        }

        return executionPoint;
    }

    private GeolocationExecutionPoint(int value) {
        _value = value;
    }

    public int getValue() {
        return _value;
    }
}
