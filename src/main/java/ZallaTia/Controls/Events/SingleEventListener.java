/*
 * Debounce base: markEventStart reports whether more than the timeout in milliseconds has passed
 * since markEventEnd last recorded a time, and that time is static, so every listener instance
 * shares it.
 */
package ZallaTia.Controls.Events;

public abstract class SingleEventListener {
    private int _timeout = 600;
    private static Long _lastExecution;

    public int getTimeout() {
        return _timeout;
    }

    public void setTimeout(int value) {
        _timeout = value;
    }

    protected boolean markEventStart() {
        long ellapsedTime = 0;

        if (_lastExecution != null) {
            long currentTime = System.currentTimeMillis();
            if (currentTime < _lastExecution) {
                // Clock went backwards, treat the timeout as expired
                ellapsedTime = _timeout + 1;
            }
            else {
                // Calculate the time since the last event
                ellapsedTime = currentTime - _lastExecution;
            }
        }

        // The comparison is strict: with a 600 ms timeout, a last end at 1000 and now 1600 gives
        // 600 and is rejected, while 1601 passes.
        return _lastExecution == null || ellapsedTime > _timeout;
    }

    protected void markEventEnd() {
        _lastExecution = System.currentTimeMillis();
    }
}
