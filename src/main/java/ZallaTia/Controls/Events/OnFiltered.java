/*
 * Single-method callback signalled once filtering is done; it may throw.
 */
package ZallaTia.Controls.Events;

public interface OnFiltered {
    void filtered() throws Exception;
}
