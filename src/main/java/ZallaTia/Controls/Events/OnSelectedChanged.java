/*
 * Single-method callback signalled when a selection changes; it may throw.
 */
package ZallaTia.Controls.Events;

public interface OnSelectedChanged {
    void selectedChanged() throws Exception;
}
