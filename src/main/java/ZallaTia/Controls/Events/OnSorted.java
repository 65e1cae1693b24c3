/*
 * Single-method callback signalled after sorting; it may throw any exception.
 */
package ZallaTia.Controls.Events;

public interface OnSorted {
    void sorted() throws Exception;
}
