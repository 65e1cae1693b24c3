/*
 * Single-method callback asked to refresh; it may throw any exception.
 */
package ZallaTia.Controls.Events;

public interface OnRefresh {
    void refresh() throws Exception;
}
