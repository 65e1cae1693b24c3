/*
 * Callback reporting a changed boolean value.
 */
package ZallaTia.Controls;

public interface OnBooleanValueChanged {
    void changed(boolean value);
}
