/*
 * Single-method callback signalled when a value changes; it may throw.
 */
package ZallaTia.Controls.Events;

public interface OnValueChanged {
    void valueChanged() throws Exception;
}
