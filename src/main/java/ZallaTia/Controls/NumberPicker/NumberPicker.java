package ZallaTia.Controls.NumberPicker;

import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;

/**
 * A number chooser: a "+" button, the current value and a "-" button, stacked. A step past either
 * end of the range wraps to the other end. Holding a button repeats the step every speed
 * milliseconds.
 */
public class NumberPicker extends LinearLayout {
	/**
	 * Delay in milliseconds between repeated steps while a button is held; setSpeed replaces it
	 * per picker.
	 */
	private static final long DefaultSpeed = 300;

	/**
	 * Turns a value into its text.
	 */
	public interface Formatter {
		String toString(int value);
	}

	/**
	 * Called when the user steps the value; setCurrent does not call it.
	 */
	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	/**
	 * Two digits with a leading zero, e.g. 5 gives "05".
	 */
	public static final Formatter TWO_DIGIT_FORMATTER = new Formatter() {
		public String toString(int value) {
			return String.format(Locale.US, "%02d", value);
		}
	};

	private final Button _incrementButton;
	private final Button _decrementButton;
	private final TextView _text;
	/**
	 * Bound to the thread that builds the picker, so repeated steps run on that thread.
	 */
	private final Handler _handler = new Handler();
	private int _start = 0;
	private int _end = 0;
	private int _current = 0;
	private String[] _displayedValues;
	private long _speed = DefaultSpeed;
	private Formatter _formatter;
	private OnChangedListener _listener;
	private int _repeatStep = 0;

	/**
	 * Reposts itself every _speed milliseconds while _repeatStep is non-zero. The check lets a run
	 * that was already posted stop once the finger lifts.
	 */
	private final Runnable _repeater = new Runnable() {
		public void run() {
			if (_repeatStep != 0) {
				step(_repeatStep);
				_handler.postDelayed(this, _speed);
			}
		}
	};

	public NumberPicker(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);

		_incrementButton = createButton(context, "+", 1);
		_text = new TextView(context);
		_text.setGravity(Gravity.CENTER);
		_text.setTextSize(20);
		_decrementButton = createButton(context, "-", -1);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(_incrementButton, params);
		addView(_text, params);
		addView(_decrementButton, params);
		updateText();
	}

	/**
	 * A tap steps once; a long press keeps stepping until the finger lifts.
	 */
	private Button createButton(Context context, String text, final int direction) {
		Button button = new Button(context);
		button.setButtonStyle(ButtonStyle.GreyMini);
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				step(direction);
			}
		});
		button.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {
				_repeatStep = direction;
				_handler.post(_repeater);
				// Returning true marks the long click as handled, so the tap's single step does
				// not run on top of the repeating.
				return true;
			}
		});
		button.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getActionMasked();
				if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					_repeatStep = 0;
					_handler.removeCallbacks(_repeater);
				}
				// Returns false so the button still sees the events it needs for its own click and
				// long click.
				return false;
			}
		});
		return button;
	}

	private void step(int direction) {
		int oldValue = _current;
		// Wraps instead of clamping. With range 0..59, 59 + 1 gives 0 and 0 - 1 gives 59. When
		// start equals end the value stays put and the listener is not called.
		int newValue = _current + direction;
		if (newValue > _end)
			newValue = _start;
		else if (newValue < _start)
			newValue = _end;
		_current = newValue;
		updateText();
		if (_listener != null && oldValue != newValue)
			_listener.onChanged(this, oldValue, newValue);
	}

	private void updateText() {
		String text;
		// A displayed value is used only while current lies inside the array. For example, start 1
		// with {"a", "b"} shows "b" for 2, and 3 falls back to the formatter or the plain number.
		if (_displayedValues != null && _current >= _start && _current - _start < _displayedValues.length)
			text = _displayedValues[_current - _start];
		else if (_formatter != null)
			text = _formatter.toString(_current);
		else
			text = Integer.toString(_current);
		_text.setText(text);
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/**
	 * displayedValues, when given, are shown in place of the numbers: the first for start, and so
	 * on. A current value outside the new range moves to its nearest end.
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		_start = start;
		_end = end;
		_displayedValues = displayedValues;
		// Range 1..12 with current 0 gives 1; current 20 gives 12.
		_current = Math.max(start, Math.min(end, _current));
		updateText();
	}

	public int getCurrent() {
		return _current;
	}

	public void setCurrent(int current) {
		// Not clamped to the range; from a value outside it the next step wraps to an end.
		_current = current;
		updateText();
	}

	public void setSpeed(long speed) {
		_speed = speed;
	}

	public void setFormatter(Formatter formatter) {
		_formatter = formatter;
		updateText();
	}

	public void setOnChangeListener(OnChangedListener listener) {
		_listener = listener;
	}

	/**
	 * Called on a tap on the value text.
	 */
	public void setOnTextClickListener(OnClickListener listener) {
		_text.setOnClickListener(listener);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_incrementButton.setEnabled(enabled);
		_decrementButton.setEnabled(enabled);
		_text.setEnabled(enabled);
	}
}
