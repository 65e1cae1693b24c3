/*
 * Two keyboard display modes, each tied to an int code; getType maps a code back to its constant.
 */
package ZallaTia.Controls.Keyboard;

public enum KeyboardStyle {

    AlwaysVisible(0),
    Sliding(1);

    private int _value;

    private KeyboardStyle(int pValue) {
        _value = pValue;
    }

    public int getValue() {
        return _value;
    }

    /**
     * Linear search that returns the first match, e.g. 1 gives Sliding, and null for any unknown
     * code.
     */
    public static KeyboardStyle getType(int pValue) {
        KeyboardStyle type = null;

        int count = KeyboardStyle.values().length;

        for (int i = 0; (i < count) && (type == null); i++)
            if (KeyboardStyle.values()[i].getValue() == pValue)
                type = KeyboardStyle.values()[i];

        return type;
    }
}
