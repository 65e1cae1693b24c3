/*
 * Listener contract with one no-argument callback that may throw.
 */
package ZallaTia.Controls.Calendar.Listeners;

public interface OnNewEvent{
    void createEvent() throws Exception;
}
