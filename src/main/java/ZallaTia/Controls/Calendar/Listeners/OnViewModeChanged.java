package ZallaTia.Controls.Calendar.Listeners;

import ZallaTia.Controls.Calendar.Views.ViewMode;

/**
 * Callback after the calendar display mode changes; it receives the new mode.
 */
public interface OnViewModeChanged{
    /**
     * zdarzenie wywolamne po zmianie trybu kalendarza
     * @param vm tryb po zmianie
     */
    void viewModeChanged(ViewMode vm) throws Exception;
}
