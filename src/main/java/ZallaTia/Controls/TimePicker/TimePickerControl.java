/*
 * Keeps the chosen time as an hour of day (0..23) and a minute, and shows it in two NumberPickers
 * plus an AM/PM button. User steps on either picker and presses of the AM/PM button update those
 * two fields and then tell the listener. The setters and setIs24HourView only push the fields back
 * into the pickers through updatePickers. That method uses setCurrent, so it raises no picker
 * callbacks. In the 12-hour view the hour picker holds 1..12, and the half of the day lives only
 * in _hourOfDay.
 */
package ZallaTia.Controls.TimePicker;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.NumberPicker.NumberPicker;
import ZallaTia.Controls.NumberPicker.NumberPicker.OnChangedListener;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.DateFormatSymbols;

/**
 * Hour and minute pickers side by side, with an AM/PM button in the 12-hour view.
 */
public class TimePickerControl extends FrameLayout {
	private static final int Width = DisplayMeasure.getInstance().scalePixelLength(80);
	private static final int Margin = DisplayMeasure.getInstance().scalePixelLength(1);
	private static final int HoursInHalfDay = 12;

	/**
	 * Called when the user changes the time; hourOfDay is 0..23 in both views.
	 */
	public interface OnTimeChangedListener {
		void onTimeChanged(TimePickerControl view, int hourOfDay, int minute);
	}

	private final NumberPicker _hourPicker;
	private final NumberPicker _minutePicker;
	private final Button _amPmButton;
	private final String _amText;
	private final String _pmText;
	private int _hourOfDay = 0;
	private int _minute = 0;
	private boolean _is24HourView = true;
	private OnTimeChangedListener _onTimeChangedListener;

	public TimePickerControl(Context context) {
		super(context);

		// The default locale's AM and PM markers, at indexes 0 and 1.
		String[] amPm = new DateFormatSymbols().getAmPmStrings();
		_amText = amPm[0];
		_pmText = amPm[1];

		_hourPicker = createPicker(context);
		_hourPicker.setOnChangeListener(new OnChangedListener() {
			// isAm reads the hour before it is replaced, so a step keeps the current half. In PM,
			// stepping 11 to 12 gives hour 12, and 12 to 1 gives 13; only the AM/PM button moves
			// between halves.
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// In the 12-hour view the picker shows 12, 1..11; 12 stands for hour 0 of the half day.
				_hourOfDay = _is24HourView ? newVal : (newVal % HoursInHalfDay) + (isAm() ? 0 : HoursInHalfDay);
				notifyTimeChanged();
			}
		});

		_minutePicker = createPicker(context);
		// The minute range never changes, and a wrap from 59 to 0 leaves the hour as it is.
		_minutePicker.setRange(0, 59);
		_minutePicker.setOnChangeListener(new OnChangedListener() {
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				_minute = newVal;
				notifyTimeChanged();
			}
		});

		_amPmButton = new Button(context);
		_amPmButton.setButtonStyle(ButtonStyle.GreyMini);
		_amPmButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Moves the hour by half a day, e.g. 9 becomes 21 and 15 becomes 3. The hour
				// picker's number stays the same, so updatePickers only relabels the button.
				_hourOfDay = (_hourOfDay + HoursInHalfDay) % (2 * HoursInHalfDay);
				updatePickers();
				notifyTimeChanged();
			}
		});

		LinearLayout parent = new LinearLayout(context);
		parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		parent.setOrientation(LinearLayout.HORIZONTAL);
		parent.setGravity(Gravity.CENTER);
		parent.addView(_hourPicker);
		parent.addView(_minutePicker);
		parent.addView(_amPmButton);
		addView(parent);

		// Applies the starting 24-hour state: range 0..23, hour 0, minute 0 and the button hidden.
		updatePickers();
	}

	private NumberPicker createPicker(Context context) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Width, LayoutParams.WRAP_CONTENT);
		params.leftMargin = Margin;
		params.rightMargin = Margin;
		NumberPicker picker = new NumberPicker(context);
		picker.setLayoutParams(params);
		picker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		// Holding a button steps every 100 ms instead of the picker's default 300.
		picker.setSpeed(100);
		return picker;
	}

	private void updatePickers() {
		// setRange runs before setCurrent because it clamps the old value into the new range;
		// setCurrent then puts in the exact value. In the 12-hour view hours 0 and 12 both show as
		// 12, and 13 shows as 1.
		if (_is24HourView) {
			_hourPicker.setRange(0, 2 * HoursInHalfDay - 1);
			_hourPicker.setCurrent(_hourOfDay);
			_amPmButton.setVisibility(GONE);
		} else {
			int hour = _hourOfDay % HoursInHalfDay;
			_hourPicker.setRange(1, HoursInHalfDay);
			_hourPicker.setCurrent(hour == 0 ? HoursInHalfDay : hour);
			_amPmButton.setText(isAm() ? _amText : _pmText);
			_amPmButton.setVisibility(VISIBLE);
		}
		_minutePicker.setCurrent(_minute);
	}

	private void notifyTimeChanged() {
		if (_onTimeChangedListener != null)
			_onTimeChangedListener.onTimeChanged(this, _hourOfDay, _minute);
	}

	public void setIs24HourView(boolean is24HourView) {
		// Changes only the display; the stored time and the listener are left alone.
		_is24HourView = is24HourView;
		updatePickers();
	}

	/**
	 * The hour the picker shows: 0..23 in the 24-hour view, 1..12 in the 12-hour view (see isAm).
	 */
	public Integer getCurrentHour() {
		// Reads the picker, not _hourOfDay, so in the 12-hour view midnight and noon both return
		// 12.
		return _hourPicker.getCurrent();
	}

	/**
	 * hourOfDay is 0..23 in both views.
	 */
	public void setCurrentHour(Integer hourOfDay) {
		// Stored as given, with no range check, and no listener is told; the Integer is unboxed,
		// so it must not be null.
		_hourOfDay = hourOfDay;
		updatePickers();
	}

	public Integer getCurrentMinute() {
		return _minute;
	}

	public void setCurrentMinute(Integer minute) {
		_minute = minute;
		updatePickers();
	}

	public boolean isAm() {
		// Hours 0..11 count as AM.
		return _hourOfDay < HoursInHalfDay;
	}

	public void setOnTimeChangedListener(OnTimeChangedListener listener) {
		_onTimeChangedListener = listener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_hourPicker.setEnabled(enabled);
		_minutePicker.setEnabled(enabled);
		_amPmButton.setEnabled(enabled);
	}
}
