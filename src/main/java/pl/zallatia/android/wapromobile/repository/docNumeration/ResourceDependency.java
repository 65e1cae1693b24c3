/*
 * Says whether a definition's counter is kept per resource. Independent makes
 * DocNumerationRepository key the counter with resource 0, while the other values keep the real
 * resource for non-trade documents.
 */
package pl.zallatia.android.wapromobile.repository.docNumeration;

public enum ResourceDependency {

    DependencyDefault(0),
    Dependent(1),
    Independent(2);

    private int _value;

    ResourceDependency(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Returns the matching constant or DependencyDefault for an unknown value. The loop ends as
     * soon as retVal changes, and a value of 0 maps to DependencyDefault through the default.
     */
    public static ResourceDependency getType(int value) {

        ResourceDependency retVal = DependencyDefault;

        for (int i = 0, len = ResourceDependency.values().length; i < len && retVal == DependencyDefault; i++) {

            ResourceDependency type = ResourceDependency.values()[i];
            if (type.getValue() == value) {
                retVal = type;
            }
        }

        return retVal;
    }
}
