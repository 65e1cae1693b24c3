package ZallaTia.Controls.DateTime.Factory;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.DatePicker.DatePickerControl;
import ZallaTia.Controls.TimePicker.TimePickerControl;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Builds the picker part of the date and time dialogs: an optional "with date" check box, a date
 * picker and a time picker, as the choice type asks. It keeps the picked value within the minimum
 * and maximum dates.
 */
public class RangeViewFactory {
	private static final String DateAndTimeHint = Dictionary.getInstance().translate("75774818-248b-4afa-9ee1-e4a92c28b3b7", "Data i czas", ContextType.UserMessage);
	private static final String TimeHint = Dictionary.getInstance().translate("e9329251-13a2-4126-9b1c-031dc4ffadb7", "Czas", ContextType.UserMessage);
	private static final String DateHint = Dictionary.getInstance().translate("eb35e76f-8702-44af-876f-3d9c651f3c5d", "Data", ContextType.UserMessage);

	private final Context _context;
	private final OnDateTimeChanged _dateTimeChanged;
	private final CompoundButton.OnCheckedChangeListener _noDateChecked;
	/**
	 * Holds the picked value; the pickers only ever show it, and every change goes through
	 * handleChanged.
	 */
	private final Calendar _calendar = new GregorianCalendar();
	private TimeDateFormat _choiceType = TimeDateFormat.TimeDate;
	private boolean _allDay = false;
	private boolean _dateCanBeEmpty = false;
	private Date _minDate;
	private Date _maxDate;
	private String _noDateText;
	private CheckBox _noDateCheckBox;
	private DatePickerControl _datePicker;
	private TimePickerControl _timePicker;
	/**
	 * True while updateViews pushes _calendar into the pickers, so the picker listeners do not
	 * treat that as a user change and call handleChanged again.
	 */
	private boolean _updating = false;

	private final DatePickerControl.OnDateChangedListener _dateChanged = new DatePickerControl.OnDateChangedListener() {
		public void onDateChanged(DatePickerControl view, int year, int month, int day) {
			// Changes echoed back by updateViews are ignored.
			if (!_updating) {
				// Keeps hour and minute. The month is passed straight to Calendar, so it must be
				// zero-based as Calendar counts it.
				_calendar.set(year, month, day);
				handleChanged();
			}
		}
	};

	private final TimePickerControl.OnTimeChangedListener _timeChanged = new TimePickerControl.OnTimeChangedListener() {
		public void onTimeChanged(TimePickerControl view, int hourOfDay, int minute) {
			if (!_updating) {
				_calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				_calendar.set(Calendar.MINUTE, minute);
				handleChanged();
			}
		}
	};

	/**
	 * Without a noDateChecked listener no "with date" check box is built.
	 */
	public RangeViewFactory(Context context, OnDateTimeChanged dateTimeChanged, CompoundButton.OnCheckedChangeListener noDateChecked) {
		_context = context;
		_dateTimeChanged = dateTimeChanged;
		_noDateChecked = noDateChecked;
		// The pickers have no seconds, so a fresh calendar starts with seconds and milliseconds at
		// zero.
		_calendar.set(Calendar.SECOND, 0);
		_calendar.set(Calendar.MILLISECOND, 0);
	}

	/**
	 * Builds new views showing calendar; views built by an earlier call are no longer updated.
	 */
	public View create(Calendar calendar) {
		LinearLayout layout = new LinearLayout(_context);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);

		// Forget a check box built by an earlier create, so only the new views are updated.
		_noDateCheckBox = null;
		if (_noDateChecked != null) {
			_noDateCheckBox = new CheckBox(_context);
			// Starts ticked, meaning the value has a date.
			_noDateCheckBox.setChecked(true);
			_noDateCheckBox.setText(_noDateText);
			_noDateCheckBox.setOnCheckedChangeListener(_noDateChecked);
			layout.addView(_noDateCheckBox);
		}

		_datePicker = new DatePickerControl(_context);
		layout.addView(_datePicker);

		_timePicker = new TimePickerControl(_context);
		_timePicker.setIs24HourView(DateFormat.is24HourFormat(_context));
		_timePicker.setOnTimeChangedListener(_timeChanged);
		layout.addView(_timePicker);

		// The value is moved within the limits before the date picker is initialised, so the
		// picker never starts out of range.
		_calendar.setTime(calendar.getTime());
		applyLimits();
		_datePicker.init(_calendar.get(Calendar.YEAR), _calendar.get(Calendar.MONTH), _calendar.get(Calendar.DAY_OF_MONTH), _dateChanged);
		updateViews();
		return layout;
	}

	/**
	 * A copy of the picked date and time.
	 */
	public Calendar getCalendar() {
		return (Calendar) _calendar.clone();
	}

	/**
	 * Shows calendar in the pickers, moved within the minimum and maximum dates.
	 */
	public void updateDate(Calendar calendar) {
		_calendar.setTime(calendar.getTime());
		applyLimits();
		updateViews();
	}

	/**
	 * Ticks the "with date" check box and enables the pickers, or the reverse.
	 */
	public void updateDateEnabled(boolean enabled) {
		if (_noDateCheckBox != null)
			_noDateCheckBox.setChecked(enabled);
		if (_datePicker != null)
			_datePicker.setEnabled(enabled);
		if (_timePicker != null)
			_timePicker.setEnabled(enabled);
	}

	public void updateNoDateText(String text) {
		_noDateText = text;
		if (_noDateCheckBox != null)
			_noDateCheckBox.setText(text);
	}

	/**
	 * An all-day value has no time, so the time picker is hidden.
	 */
	public void setAllDay(boolean allDay) {
		_allDay = allDay;
		updateViews();
	}

	/**
	 * Null removes the limit.
	 */
	public void setMinDate(Date minDate) {
		_minDate = minDate;
		// The pickers are redrawn only when the value had to move.
		if (applyLimits())
			updateViews();
	}

	/**
	 * Null removes the limit.
	 */
	public void setMaxDate(Date maxDate) {
		_maxDate = maxDate;
		if (applyLimits())
			updateViews();
	}

	/**
	 * The "with date" check box is shown only while the date may be left empty.
	 */
	public void setDateCanBeEmpty(boolean dateCanBeEmpty) {
		_dateCanBeEmpty = dateCanBeEmpty;
		updateViews();
	}

	public void setChoiceType(TimeDateFormat choiceType) {
		_choiceType = choiceType;
		updateViews();
	}

	/**
	 * What the value holds: "Data", "Czas" or "Data i czas".
	 */
	public String getHint() {
		switch (_choiceType) {
			case Date:
				return DateHint;
			case Time:
				return TimeHint;
			default:
				return DateAndTimeHint;
		}
	}

	private void handleChanged() {
		// A value outside the limits is moved back and the pickers redrawn; the listener always
		// gets the moved value, never the out-of-range one.
		if (applyLimits())
			updateViews();
		if (_dateTimeChanged != null)
			_dateTimeChanged.changed(getCalendar());
	}

	/**
	 * Moves the value to the minimum or maximum date when it is outside; true when it moved.
	 */
	private boolean applyLimits() {
		// The minimum is checked first. If the minimum lies after the maximum, the value ends at
		// the minimum.
		if (_minDate != null && _calendar.getTime().before(_minDate)) {
			_calendar.setTime(_minDate);
			return true;
		}
		if (_maxDate != null && _calendar.getTime().after(_maxDate)) {
			_calendar.setTime(_maxDate);
			return true;
		}
		return false;
	}

	private void updateViews() {
		// Before create there are no pickers; the setters only store their values until then.
		if (_datePicker == null)
			return;

		_updating = true;
		try {
			if (_noDateCheckBox != null)
				_noDateCheckBox.setVisibility(_dateCanBeEmpty ? View.VISIBLE : View.GONE);
			_datePicker.setVisibility(_choiceType == TimeDateFormat.Time ? View.GONE : View.VISIBLE);
			// Hidden for a date-only choice and for an all-day value.
			_timePicker.setVisibility(_choiceType == TimeDateFormat.Date || _allDay ? View.GONE : View.VISIBLE);
			_datePicker.updateDate(_calendar);
			_timePicker.setCurrentHour(_calendar.get(Calendar.HOUR_OF_DAY));
			_timePicker.setCurrentMinute(_calendar.get(Calendar.MINUTE));
		} finally {
			_updating = false;
		}
	}
}
