package ZallaTia.Common.Validation;

/**
 * Describes all possible control behaviors
 */
public enum BehaviorType {

    /**
     * Unknown behavior type. Should not be obtained.
     */
    Unknown(-1),

    /**
     * Control with this behavior should be read only
     */
    ReadOnly(0),

    /**
     * Control with this behavior should be required
     */
    Required(1),

    /**
     * Control with this behavior should be visible
     */
    Visible(2);

    /**
     * @param value
     *            specifies a numeric value for the behavior type
     * @return the behavior type
     */
    public static BehaviorType getType(int value) {
        // Linear search; an unmatched value returns Unknown, and so does -1.
        BehaviorType found = Unknown;
        final int len = BehaviorType.values().length;
        // Calls values() each pass, which copies the array every time.
        for (int i = 0; (i < len) && (found == Unknown); i++) {
            final BehaviorType val = BehaviorType.values()[i];
            if (val.getValue() == value) {
                found = val;
            }
        }
        return found;
    }

    private int _value;

    BehaviorType(int value) {
        _value = value;
    }

    /**
     * @return the _value
     */
    public int getValue() {
        return _value;
    }
}
