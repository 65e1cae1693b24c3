/*
 * Runs one GpsSupport at most once and then forgets it. process() starts it unless a run is
 * active. The completion wrapper calls the caller's callback, then detaches this processor from a
 * BaseActivity context and drops the GpsSupport, after which process() does nothing.
 */
package pl.zallatia.android.wapromobile.entity.gps;

import android.content.Context;

import pl.zallatia.android.wapromobile.activity.BaseActivity;

public class GpsSupportProcessor {

    private GpsSupport _gpsSupport = null;
    private boolean _isProcessing = false;
    private GpsJobComplete _gpsJobCompleteCallback = null;

    /**
     * The callback runs first, while _gpsSupport is still set.
     */
    private GpsJobComplete _gpsJobComplete = new GpsJobComplete() {
        @Override
        public void complete() throws Exception {
            if (_gpsJobCompleteCallback != null) {
                _gpsJobCompleteCallback.complete();
            }

            afterDone();
        }
    };

    public void process() throws Exception {
        if (_isProcessing == false) {
            processCurrent();
        }
    }

    private void processCurrent() throws Exception {

        if (_gpsSupport != null) {
            // Set before starting because the run can finish synchronously, for example with no
            // definitions, and afterDone() then resets it to false.
            _isProcessing = true;
            _gpsSupport.setGpsJobComplete(_gpsJobComplete);
            _gpsSupport.process();
        }
    }

    private void afterDone() throws Exception {
        if(_gpsSupport != null) {
            Context context = _gpsSupport.getContext();
            if (context != null) {
                if (context instanceof BaseActivity) {
                    BaseActivity baseActivity = (BaseActivity) context;
                    baseActivity.removeGpsSupport(this);
                }
            }
            _isProcessing = false;
            _gpsSupport = null;
        }
    }

    public void clearContext() {
        if(_gpsSupport != null) {
            _gpsSupport.setContext(null);
        }
    }

    public GpsSupportProcessor(GpsSupport gpsSupport) {
        _gpsSupport = gpsSupport;
    }

    /**
     * Read only when the run completes, so it may be set after process().
     */
    public void setGpsJobComplete(GpsJobComplete gpsJobComplete) {
        _gpsJobCompleteCallback = gpsJobComplete;

    }
}
