/*
 * Contract for calendar display views. A view receives a data source, refreshes or clears its
 * contents, reports its visible date range and title, and can be moved to a given time. It also
 * forwards user actions to copy/move, selected-event, day-selected and new-event listeners.
 */
package ZallaTia.Controls.Calendar.Views.DisplayViews;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnDaySelected;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.DataSource.IDataSource;

import java.util.Date;

public interface IDisplayView
{
    /**
     * Both this method and refresh declare Exception, so callers must handle any checked failure.
     */
    public void setDataSource(IDataSource dataSource) throws LibraryException, Exception;

    public void refresh() throws LibraryException, Exception;

    public void clear();

    public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent);

    public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent);

    public Date[] getCurrentViewDateRange();

    public void setOnDaySelected(OnDaySelected onDaySelected);

    public void setOnNewEvent(OnNewEvent onNewEvent);

    /**
     * Sets the date that should be shown in this view.
     */
    public void setScrolledTime(Date date);
    
    /**
     * Returns the currently selected date in this view.
     */
    public Date getScrolledTime();

    public String getTitleName();

}
