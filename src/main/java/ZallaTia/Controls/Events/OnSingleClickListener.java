/*
 * Click listener that passes a click to onSingleClick only if no handler is running and
 * SingleEventListener's timeout has passed since the last handler finished.
 */
package ZallaTia.Controls.Events;

import android.view.View;

public abstract class OnSingleClickListener extends SingleEventListener implements View.OnClickListener {
    private boolean _processingEvent;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        synchronized (this) {
            if (!_processingEvent) {
                _processingEvent = true;

                if (markEventStart()) {
                    onSingleClick(v);
                    markEventEnd();
                }

                _processingEvent = false;
            }
        }
    }
}
