/*
 * Listener contract whose single callback receives a selected date.
 */
package ZallaTia.Controls.Calendar.Listeners;

import java.util.Date;

public interface OnDaySelected{
    void selected(Date date) throws Exception;
}
