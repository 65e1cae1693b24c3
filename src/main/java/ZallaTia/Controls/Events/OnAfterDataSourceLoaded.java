/*
 * Single-method callback run after a data source has loaded; may throw.
 */
package ZallaTia.Controls.Events;

public interface OnAfterDataSourceLoaded {
    void afterDataSourceLoaded() throws Exception;
}
