/*
 * Chooses whether a denied access check appends its message to the caller's buffer, with a numeric
 * code for each choice.
 */
package pl.zallatia.android.wapromobile.repository.accessDefinition;

public enum AccessMsg {
    KAccessMsgShow(0),
    KAccessMsgDontShow(1);

    private int _value;

    private AccessMsg(int value) {
        this._value = value;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Unknown numbers fall back to KAccessMsgDontShow, so only 0 maps to KAccessMsgShow; for
     * example, getType(5) gives KAccessMsgDontShow.
     */
    public static AccessMsg getType(int value) {
        AccessMsg accessMsg = KAccessMsgDontShow;
        for (int i = 0, length = AccessMsg.values().length; i < length &&
                accessMsg == KAccessMsgDontShow; i++) {
            if (AccessMsg.values()[i].getValue() == value) {
                accessMsg = AccessMsg.values()[i];
            }
        }
        return accessMsg;
    }
}
