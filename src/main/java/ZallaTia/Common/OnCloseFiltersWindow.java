/*
 * Callback with one method that returns a boolean and may throw any Exception.
 */
package ZallaTia.Common;

public interface OnCloseFiltersWindow {

    boolean closeFilterDialog() throws Exception;
}
