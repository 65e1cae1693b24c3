/*
 * Callback run when a window closes, reporting whether it was replaced.
 */
package ZallaTia.Controls;

import ZallaTia.Common.IActivity;

public interface OnWindowClosed {
    void onWindowClosed(IActivity details, boolean wasReplaced) throws Exception;
}
