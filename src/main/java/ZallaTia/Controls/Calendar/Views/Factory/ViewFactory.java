/*
 * Creates and caches one display view per view mode, handing each the binary service, paints and
 * calendar data given to the constructor. getView builds a view the first time its mode is asked
 * for and returns that same instance afterwards, so a view keeps its state when the mode changes,
 * and the context passed on later calls is not used for it. clear forwards to each view created so
 * far.
 */
package ZallaTia.Controls.Calendar.Views.Factory;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.Day.DayView;
import ZallaTia.Controls.Calendar.Views.DisplayViews.IDisplayView;
import ZallaTia.Controls.Calendar.Views.DisplayViews.List.ListView;
import ZallaTia.Controls.Calendar.Views.DisplayViews.Month.MonthView;
import ZallaTia.Controls.Calendar.Views.DisplayViews.Week.WeekView;
import ZallaTia.Controls.Calendar.Views.ViewMode;

import android.content.Context;

public class ViewFactory {

    /**
     * One cached instance per mode; null until that mode is first requested.
     */
    private IDisplayView _dayScrollView;
    private IDisplayView _weekScrollView;
    private IDisplayView _monthLayout;
    private IDisplayView _listLayout;
    private CalendarPaints _calendarPaints;
    private IBinaryService _binaryProvider;
    private CalendarData _calendarData;

    public ViewFactory(IBinaryService binaryProvider, CalendarPaints calendarPaints, CalendarData calendarData) {
        _binaryProvider = binaryProvider;
        _calendarPaints = calendarPaints;
        _calendarData = calendarData;
    }

    /**
     * The month view is built without the binary service and the list view without the paints. A
     * mode not matched by any case returns null.
     */
    public IDisplayView getView(Context context, ViewMode viewMode) throws LibraryException {
        IDisplayView display = null;

        switch (viewMode) {
            case DayView:
                if (_dayScrollView == null) {
                    _dayScrollView = new DayView(context, _binaryProvider, _calendarPaints, _calendarData);
                }

                display = _dayScrollView;
                break;
            case WeekView:
                if (_weekScrollView == null) {
                    _weekScrollView = new WeekView(context, _binaryProvider, _calendarPaints, _calendarData);
                }

                display = _weekScrollView;
                break;
            case MonthView:
                if (_monthLayout == null) {
                    _monthLayout = new MonthView(context, _calendarPaints, _calendarData);
                }

                display = _monthLayout;
                break;
            case ListView:
                if (_listLayout == null) {
                    _listLayout = new ListView(context, _binaryProvider, _calendarData);
                }

                display = _listLayout;
                break;
        }

        return display;
    }

    /**
     * clear views bitmaps
     */
    public void clear() {
        if (_dayScrollView != null) {
            _dayScrollView.clear();
        }
        if (_listLayout != null) {
            _listLayout.clear();
        }
        if (_monthLayout != null) {
            _monthLayout.clear();
        }
        if (_weekScrollView != null) {
            _weekScrollView.clear();
        }
    }
}
