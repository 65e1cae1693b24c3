/*
 * Wraps one event DataRow and turns its columns into typed values and icons for drawing. Each
 * getter reads its column on the first call and caches the result. On any exception it logs the
 * error and returns null, leaving the field empty so the next call tries again. Icons come from
 * the binary service and get the shared done or rejected badge from DisplayItem according to the
 * status column. Equality and hash code rest only on the Id column.
 */
package ZallaTia.Controls.Calendar.Items;

import ZallaTia.Common.Bitmap.BitmapMerge;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.Controls.Calendar.Drawer.GradientDrawer;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Data.DataRow;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.drawable.Drawable;

import java.util.Date;

/**
 * Subclasses implement draw and build on the protected icon getters, the status checks and
 * _calendarPaints.
 */
public abstract class EventItem extends DisplayItem
{
    /**
     * Corner radius and border width, in scaled pixels, for subclasses that draw the event
     * background.
     */
    protected static final float BackgroundRound = DisplayMeasure.getInstance().scalePixelLength(5);
    protected static final float BackgroundBorder = DisplayMeasure.getInstance().scalePixelLength(3);
    /**
     * Values of the Priority column that createLinearGradient maps to colour pairs.
     */
    private static final int HighPriority = 1;
    private static final int NormalPriority = 2;
    private static final int LowPriority = 3;
    /**
     * Values of the status column that select badged icons; any other value gives the plain icon.
     */
    private static final int StatusDone = 1;
    private static final int StatusRejected = 2;
    /**
     * Name of the DataRow column that holds the status.
     */
    private static final String StatusMapping = "Completed";

    /**
     * Lazily filled caches. Null, or 0 for the status, means the value has not been read yet or
     * the read failed.
     */
    private Integer _taskId = null;
    private Bitmap _smallIcon = null;
    private Bitmap _smallIconDone = null;
    private Bitmap _smallIconRejected = null;
    private Integer _priority = null;
    private Date _startDate = null;
    private Date _endDate = null;
    private Bitmap _bigIcon = null;
    private Bitmap _bigIconDone = null;
    private Bitmap _bigIconRejected = null;
    private String _header = null;
    private String _description = null;
    private String _partyName = null;
    private String _secondHeader = null;
    private String _address = null;
    private int _statusId = 0;
    /**
     * Source of every cached value below, read only through the getters.
     */
    private final DataRow _eventRow;
    private final IBinaryService _binaryProvider;

    protected final CalendarPaints _calendarPaints;

    public EventItem(Resources resources, final DataRow eventRow,
                     final IBinaryService binaryProvider,
                     final CalendarPaints calendarPaints)
    {
        super(resources);

        _eventRow = eventRow;
        _binaryProvider = binaryProvider;
        _calendarPaints = calendarPaints;
    }

    /**
     * Picks the begin and end colours for the given priority and passes them, with the begin and
     * end positions, to GradientDrawer. A priority other than 1, 2 or 3 leaves both colours 0,
     * which is fully transparent in Android's colour format.
     */
    public LinearGradient createLinearGradient(final float begin, final float end, final int priority)
    {
        int beginColor = 0;
        int endColor = 0;

        switch (priority)
        {
            case HighPriority:
                beginColor = _calendarPaints.getEventPriorityHighGradientBeginColor();
                endColor = _calendarPaints.getEventPriorityHighGradientEndColor();
                break;
            case NormalPriority:
                beginColor = _calendarPaints.getEventPriorityNormalGradientBeginColor();
                endColor = _calendarPaints.getEventPriorityNormalGradientEndColor();
                break;
            case LowPriority:
                beginColor = _calendarPaints.getEventPriorityLowGradientBeginColor();
                endColor = _calendarPaints.getEventPriorityLowGradientEndColor();
                break;
        }

        return GradientDrawer.createLinearGradient(begin, end, beginColor, endColor);
    }

    /**
     * Equality is by task id only; null or an object that is not an EventItem is never equal.
     */
    @Override
    public boolean equals(final Object obj)
    {
        if (!(obj instanceof EventItem))
        {
            return false;
        }

        final EventItem eventItem = (EventItem) obj;
        final Integer taskId = getTaskId();
        final Integer otherTaskId = eventItem.getTaskId();

        return taskId == null ? otherTaskId == null : taskId.equals(otherTaskId);
    }

    private Bitmap getBigIcon()
    {
        if (_bigIcon == null)
        {
            try
            {
                // The result is unboxed to int here, so a null value ends in the catch below,
                // along with any failed lookup.
                final int bigIconId = _eventRow.getValueAsInt("BigIconId");

                // These three ids are fetched as drawables, tinted white and rendered to a bitmap,
                // while every other id is fetched as a bitmap directly. mutate gives the drawable
                // its own state, so the tint does not carry over to other users of the same
                // drawable.
                if (bigIconId == 1277 || bigIconId == 1278 || bigIconId == 1280)
                {
                    Drawable icon = _binaryProvider.getDrawable(bigIconId).mutate();
                    icon = _binaryProvider.setTint(icon, Color.WHITE);
                    _bigIcon = _binaryProvider.drawableToBitmap(icon);
                }
                else
                {
                    _bigIcon = _binaryProvider.getBitmap(bigIconId);
                }
            }
            catch (final Exception e)
            {
                // On failure _bigIcon stays null, so the lookup is retried on the next call and
                // callers must handle a null icon.
                ExceptionHandler.logException(e, "Brak ikonki dla zdarzenia kalendarza: bigIcon");
            }
        }

        return _bigIcon;
    }

    private Bitmap getBigIconDone()
    {
        // Built once from the base icon, with the done badge placed in its bottom-right corner. If
        // the base icon is missing, nothing is cached and null is returned.
        if (_bigIconDone == null)
        {
            final Bitmap icon = getBigIcon();

            if (icon != null)
            {
                _bigIconDone = BitmapMerge.merge(icon, BigIconDone, BitmapMerge.Align.BottomRight);
            }
        }

        return _bigIconDone;
    }

    private Bitmap getBigIconRejected()
    {
        // Works like the done variant but uses the rejected badge.
        if (_bigIconRejected == null)
        {
            final Bitmap icon = getBigIcon();

            if (icon != null)
            {
                _bigIconRejected = BitmapMerge.merge(icon, BigIconRejected, BitmapMerge.Align.BottomRight);
            }
        }

        return _bigIconRejected;
    }

    public String getDescription()
    {
        if (_description == null)
        {
            try
            {
                // As in the other column getters, a null column value is also left uncached and is
                // read again on the next call.
                _description = _eventRow.getValueAsString("Description");
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak opisu dla zdarzenia kalendarza.");
            }
        }

        return _description;
    }

    public Date getEndDate()
    {
        if (_endDate == null)
        {
            try
            {
                // The column holds a SQL-style date string that is parsed here; a parse failure is
                // logged and leaves the date null.
                _endDate = SqlDateFormatter.parse(_eventRow.getValueAsString("EndDate"));
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak daty końcowej dla zdarzenia kalendarza.");
            }
        }

        return _endDate;
    }

    public DataRow getEventRow()
    {
        return _eventRow;
    }

    public String getHeader()
    {
        if (_header == null)
        {
            try
            {
                _header = _eventRow.getValueAsString("Header");
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak nagłówka dla zdarzenia kalendarza.");
            }
        }

        return _header;
    }

    public String getAddress()
    {
        if (_address == null)
        {
            try
            {
                _address = _eventRow.getValueAsString("Address");
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak adresu dla zdarzenia kalendarza.");
            }
        }

        return _address;
    }

    public String getPartyName()
    {
        if (_partyName == null)
        {
            try
            {
                // The party name comes from the Context column.
                _partyName = _eventRow.getValueAsString("Context");
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak nazwy podmiotu dla zdarzenia kalendarza.");
            }
        }

        return _partyName;
    }

    public Integer getPriority()
    {
        if (_priority == null)
        {
            try
            {
                // Kept boxed so that null can mark a value that is unread or could not be read.
                _priority = _eventRow.getValueAsInt("Priority").intValue();
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak priorytetu dla zdarzenia kalendarza.");
            }
        }

        return _priority;
    }

    public String getSecondHeader()
    {
        if (_secondHeader == null)
        {
            try
            {
                _secondHeader = _eventRow.getValueAsString("SecondHeader");
            }
            catch (Exception e)
            {
                ExceptionHandler.logException(e, "Brak opisu dla zdarzenia kalendarza.");
            }
        }

        return _secondHeader;
    }

    private Bitmap getSmallIcon()
    {
        if (_smallIcon == null)
        {
            try
            {
                final int smallIconId = _eventRow.getValueAsInt("SmallIconId");

                // The same white-tint path as for the big icon applies to these three ids.
                if (smallIconId == 1277 || smallIconId == 1278 || smallIconId == 1280)
                {
                    Drawable icon = _binaryProvider.getDrawable(smallIconId).mutate();
                    icon = _binaryProvider.setTint(icon, Color.WHITE);
                    _smallIcon = _binaryProvider.drawableToBitmap(icon);
                }
                else
                {
                    _smallIcon = _binaryProvider.getBitmap(smallIconId);
                }
            }
            catch (Exception e)
            {
                ExceptionHandler.logException(e, "Brak ikony dla zdarzenia kalendarza: smallIcon");
            }
        }

        return _smallIcon;
    }

    private Bitmap getSmallIconDone()
    {
        // Badge overlay as for the big icon, cached in its own field and skipped while the base
        // icon is missing.
        if (_smallIconDone == null)
        {
            final Bitmap icon = getSmallIcon();

            if (icon != null)
            {
                _smallIconDone = BitmapMerge.merge(icon, SmallIconDone, BitmapMerge.Align.BottomRight);
            }
        }

        return _smallIconDone;
    }

    private Bitmap getSmallIconRejected()
    {
        if (_smallIconRejected == null)
        {
            final Bitmap icon = getSmallIcon();

            if (icon != null)
            {
                _smallIconRejected = BitmapMerge.merge(icon, SmallIconRejected, BitmapMerge.Align.BottomRight);
            }
        }

        return _smallIconRejected;
    }

    public Date getStartDate()
    {
        if (_startDate == null)
        {
            try
            {
                _startDate = SqlDateFormatter.parse(_eventRow.getValueAsString("StartDate"));
            }
            catch (Exception e)
            {
                ExceptionHandler.logException(e, "Brak daty początkowej dla zdarzenia kalendarza.");
            }
        }

        return _startDate;
    }

    public Integer getTaskId()
    {
        if (_taskId == null)
        {
            try
            {
                // This value alone drives equals and hashCode.
                _taskId = _eventRow.getValueAsInt("Id").intValue();
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak identyfikatora dla zdarzenia kalendarza.");
            }
        }

        return _taskId;
    }

    @Override
    public int hashCode()
    {
        // Unboxes the task id, which keeps the hash consistent with equals, since equals also
        // compares only ids.
        return getTaskId();
    }

    protected Bitmap getEventBigIcon()
    {
        final Bitmap bigIcon;

        // Status 1 selects the icon with the done badge and 2 the one with the rejected badge. Any
        // other value, including an unreadable status, gives the plain icon.
        switch (getStatusId())
        {
            case StatusDone:
                bigIcon = getBigIconDone();
                break;

            case StatusRejected:
                bigIcon = getBigIconRejected();
                break;

            default:
                bigIcon = getBigIcon();
                break;
        }

        return bigIcon;
    }

    private final int getStatusId()
    {
        // 0 doubles as the not-yet-read marker. A row whose status is 0, or whose read fails, is
        // therefore read again on every call.
        if (_statusId == 0)
        {
            try
            {
                _statusId = _eventRow.getValueAsInt(StatusMapping);
            }
            catch (final Exception e)
            {
                ExceptionHandler.logException(e, "Brak statusu dla zdarzenia kalendarza.");
            }
        }

        return _statusId;
    }

    /**
     * Both status checks go through getStatusId, so whichever runs first triggers the read.
     */
    protected boolean isDone()
    {
        return getStatusId() == StatusDone;
    }

    protected boolean isRejected()
    {
        return getStatusId() == StatusRejected;
    }

    protected Bitmap getEventSmallIcon()
    {
        final Bitmap smallIcon;

        // Makes the same status choice as getEventBigIcon, using the small icon and the small
        // badges.
        switch (getStatusId())
        {
            case StatusDone:
                smallIcon = getSmallIconDone();
                break;

            case StatusRejected:
                smallIcon = getSmallIconRejected();
                break;

            default:
                smallIcon = getSmallIcon();
                break;
        }

        return smallIcon;
    }

    /**
     * Unlike the other sizes, this returns the shared badge itself rather than an event icon. It
     * returns null when the event is neither done nor rejected.
     */
    protected Bitmap getEventUltraSmallIcon()
    {
        final Bitmap ultraSmallIcon;

        switch (getStatusId())
        {
            case StatusDone:
                ultraSmallIcon = UltraSmallIconDone;
                break;

            case StatusRejected:
                ultraSmallIcon = UltraSmallIconRejected;
                break;

            default:
                ultraSmallIcon = null;
                break;
        }

        return ultraSmallIcon;
    }
}
