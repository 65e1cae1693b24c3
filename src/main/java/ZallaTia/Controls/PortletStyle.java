/*
 * Styles for Portlet with fixed int codes; getType maps a code back to its style, falling back to
 * Dark.
 */
package ZallaTia.Controls;

/**
 * Enumeracja PortletStyle.
 *
 * Stylu renderowanej kontrolki Portlet.
 */
public enum PortletStyle {


    /**
     * Ciemne tło.
     */
    Dark(0),
    /**
     * Jasne tło.
     */
    Light(1);

    public static PortletStyle getType(int value) {
        PortletStyle result = null;

        // A linear scan stops at the first match. getType(1) gives Light and an unknown code such
        // as 7 gives Dark, so the result is never null.
        for (int i = 0, limit = PortletStyle.values().length; i < limit && result == null; i++) {
            if (PortletStyle.values()[i].getValue() == value) {
                result = PortletStyle.values()[i];
            }
        }

        return result != null ? result : PortletStyle.Dark;
    }

    private int _value;

    PortletStyle(int value) {
        this._value = value;
    }

    public int getValue() {
        return this._value;
    }
}
