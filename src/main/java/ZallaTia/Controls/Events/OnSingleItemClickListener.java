/*
 * Item-click counterpart of OnSingleClickListener: onItemClick hands parent, view, position and id
 * to onSingleItemClick only when none is being handled and SingleEventListener's timeout has
 * elapsed.
 */
package ZallaTia.Controls.Events;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnSingleItemClickListener extends SingleEventListener implements AdapterView.OnItemClickListener {
    private boolean _processingEvent;

    public abstract void onSingleItemClick(AdapterView<?> parent, View view, int position, long id);

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        synchronized (this) {
            // The flag blocks re-entrant calls from the same thread, which the reentrant
            // synchronized block alone would let through.
            if (!_processingEvent) {
                _processingEvent = true;

                if (markEventStart()) {
                    this.onSingleItemClick(parent, view, position, id);
                    markEventEnd();
                }

                _processingEvent = false;
            }
        }
    }
}
