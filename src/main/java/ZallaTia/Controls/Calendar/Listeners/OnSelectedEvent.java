/*
 * Listener contract with one no-argument callback that may throw.
 */
package ZallaTia.Controls.Calendar.Listeners;

public interface OnSelectedEvent{
    void selectedEvent() throws Exception;
}
