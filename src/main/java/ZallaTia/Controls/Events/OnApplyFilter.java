/*
 * Single-method callback asked to apply a filter; it may throw.
 */
package ZallaTia.Controls.Events;

public interface OnApplyFilter {
    void applyFilter() throws Exception;
}
