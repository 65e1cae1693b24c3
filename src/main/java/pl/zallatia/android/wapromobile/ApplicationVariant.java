/*
 * Maps each application variant to a fixed int code and back.
 */
package pl.zallatia.android.wapromobile;

public enum ApplicationVariant {
    MobileTrader(1),
    MobileStorekeeper(2),
    MobileStocktakingBest(3),
    MobileStocktakingSoftlab(4);

    private int _value;

    /**
     * Scans values() for the first matching code and returns null when none matches: 4 yields
     * MobileStocktakingSoftlab, 0 yields null.
     */
    public static ApplicationVariant getApplicationVariant(int value) {
        ApplicationVariant result = null;
        for (ApplicationVariant applicationVariant : ApplicationVariant.values()) {
            if (applicationVariant.getValue() == value) {
                result = applicationVariant;
                break;
            }
        }
        return result;

    }

    private ApplicationVariant(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }
}
