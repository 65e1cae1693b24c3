/*
 * Pairs each application version with an int code and looks constants up by that code.
 */
package pl.zallatia.android.wapromobile;

public enum ApplicationVersion {
    Start(1),
    Bussines(2);

    private int _value;

    /**
     * Linear scan: 2 yields Bussines, while any unknown code such as 3 yields null.
     */
    public static ApplicationVersion getApplicationVersion(int value) {
        ApplicationVersion result = null;
        for (ApplicationVersion applicationVersion : ApplicationVersion.values()) {
            if (applicationVersion.getValue() == value) {
                result = applicationVersion;
                break;
            }
        }
        return result;

    }

    private ApplicationVersion(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }
}
