package ZallaTia.Controls.ComboBox;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

/**
 * Style type of controls. Value is static and suits to only one type of component.
 */
public enum ComboBoxStyle {
    Unknown(0),
    ComboBox(1),
    Button(2);

    /**
     * Numeric value of style.
     */
    private int _value;

    /**
     * Gets the style depending on the value given.
     *
     * @param value Enum value.
     * @return Style appropriate to value or ComboBoxStyle.Unknown if not found.
     */
    public static ComboBoxStyle getType(final int value) {
        // Returns the first style whose number matches. Unmatched numbers give Unknown, for
        // example getType(7) returns Unknown.
        ComboBoxStyle result = ComboBoxStyle.Unknown;
        ComboBoxStyle[] styles = ComboBoxStyle.values();
        int count = styles.length;

        for (int i = 0; i < count && result == ComboBoxStyle.Unknown; i++) {
            if (styles[i].getValue() == value)
                result = styles[i];
        }

        return result;
    }

    /**
     * Gets activity from context, or null if context does not wrap an activity.
     */
    public static Activity getActivity(Context context) {
        // Unwraps nested ContextWrappers until an Activity is found. A context that is not a
        // wrapper ends the search with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity)
                return (Activity) context;

            context = ((ContextWrapper) context).getBaseContext();
        }

        return null;
    }

    /**
     * @param value Value of Enum
     */
    private ComboBoxStyle(final int value) {
        _value = value;
    }

    /**
     * Gets value.
     *
     * @return Value of Enum (number).
     */
    public int getValue() {
        return _value;
    }
}
