/*
 * Shows a date as three number pickers for day, month and year, placed in a horizontal row whose
 * order follows the locale's date pattern. The fields _year, _month and _day hold the chosen date.
 * Picker listeners and the month dialog write to these fields, clamp the day to the month's
 * length, push values back into the pickers and then call the optional OnDateChangedListener. The
 * constructor starts at today's date with no listener. Saved state carries only the three fields,
 * and restoring it rebuilds the pickers from them.
 */
package ZallaTia.Controls.DatePicker;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ChoiceList.ChoiceListCustomDataSourceDialog;
import ZallaTia.Controls.ChoiceList.ChoiceListRow;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.NumberPicker.NumberPicker;
import ZallaTia.Controls.NumberPicker.NumberPicker.OnChangedListener;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DatePickerControl extends FrameLayout {

	/**
	 * Width of the day and month pickers in scaled pixels; the year picker uses the wider
	 * YearWidth.
	 */
	private static final int Width = DisplayMeasure.getInstance().scalePixelLength(80);
	private static final int Margin = DisplayMeasure.getInstance().scalePixelLength(1);
	private static final int YearWidth = DisplayMeasure.getInstance().scalePixelLength(95);
	/**
	 * Title of the month choice dialog, looked up through Dictionary with a fallback text.
	 */
	private static final String SelectMonthText = Dictionary.getInstance().translate("892059cf-7586-4a44-8344-9d5232df70dd", "Miesi\u0105c", ContextType.UserMessage);
	/**
	 * Lowest and highest years passed to the year picker's setRange.
	 */
	private static final int DefaultStartYear = 1970;
	private static final int DefaultEndYear = 2036;

	/**
	 * A callback interface that users of this class can implement to be notified of changes in the
	 * date.
	 */
	public interface OnDateChangedListener {
		/**
		 * Called upon a date change.
		 */
		void onDateChanged(DatePickerControl view, int year, int month, int day);
	}

	private final NumberPicker _dayPicker;
	private final NumberPicker _monthPicker;
	private final NumberPicker _yearPicker;
	/**
	 * _month is zero-based as in Calendar.MONTH, while the month picker shows 1 to 12, so values
	 * moving between them gain or lose one.
	 */
	private int _day;
	private int _month;
	private int _year;
	private OnDateChangedListener _onDateChangedListener;

	private LinearLayout _parent;
	/**
	 * Month choice dialog, created on the first click on the month text and reused afterwards.
	 */
	private ChoiceListCustomDataSourceDialog _dialog;

	public DatePickerControl(Context context) {
		this(context, null);
	}

	public DatePickerControl(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DatePickerControl(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(Width,
				LayoutParams.WRAP_CONTENT);
		param.leftMargin = Margin;
		param.rightMargin = Margin;
		_dayPicker = new NumberPicker(context);
		_dayPicker.setLayoutParams(param);
		_dayPicker.setFocusable(true);
		_dayPicker.setFocusableInTouchMode(true);
		_dayPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
		_dayPicker.setSpeed(100);
		_dayPicker.setOnChangeListener(new OnChangedListener() {
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// Stores the day and notifies; unlike month and year changes, no clamping or
				// picker refresh follows.
				_day = newVal;
				notifyDateChanged();
			}
		});

		param = new FrameLayout.LayoutParams(Width, LayoutParams.WRAP_CONTENT);
		param.leftMargin = Margin;
		param.rightMargin = Margin;
		_monthPicker = new NumberPicker(context);
		_monthPicker.setLayoutParams(param);
		_monthPicker.setFocusable(true);
		_monthPicker.setFocusableInTouchMode(true);
		_monthPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);

		DateFormatSymbols symbols = new DateFormatSymbols(); 
		String[] shortMonths = symbols.getShortMonths();
		// When the locale's short month names are numeric (the first starts with "1"), the labels
		// become plain 1 to 12; reorderPickers applies the same test to choose the date format.
		if(shortMonths[0].startsWith("1"))
		{
			for (int it = 0; it < shortMonths.length; it++) {
				shortMonths[it] = String.valueOf(it+1);
			}
		}
		
		_monthPicker.setRange(1, 12, shortMonths);
		_monthPicker.setSpeed(200);
		_monthPicker.setOnChangeListener(new OnChangedListener() {
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// The day is clamped before notifying, so the listener sees a valid date: moving
				// 31 March to February 2023 gives 28. The day picker then gets the new range.
				_month = newVal - 1;
				adjustMaxDay();
				notifyDateChanged();
				updateDaySpinner();
			}
		});
		
		// Clicking the month text opens a list of full month names; errors go to ExceptionHandler
		// instead of escaping the click handler.
		_monthPicker.setOnTextClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					handleMonthClicked();
				} catch (Exception e) {
					ExceptionHandler.handleException(e);
				}
			}
		});

		param = new FrameLayout.LayoutParams(YearWidth, LayoutParams.WRAP_CONTENT);
		param.leftMargin = param.rightMargin = Margin;
		_yearPicker = new NumberPicker(context);
		_yearPicker.setLayoutParams(param);
		_yearPicker.setFocusable(true);
		_yearPicker.setFocusableInTouchMode(true);
		_yearPicker.setSpeed(100);
		_yearPicker.setOnChangeListener(new OnChangedListener() {
			public void onChanged(NumberPicker picker, int oldVal, int newVal) {
				// Year changes matter for February: 29 February 2024 moved to 2023 is clamped to
				// 28.
				_year = newVal;
				adjustMaxDay();
				notifyDateChanged();
				updateDaySpinner();
			}
		});
		_yearPicker.setRange(DefaultStartYear, DefaultEndYear);

		// init touches only the pickers, so it can run before _parent exists.
		final Calendar calendar = Calendar.getInstance();
		init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
				.get(Calendar.DAY_OF_MONTH), null);

		_parent = new LinearLayout(context);
		_parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		_parent.setOrientation(LinearLayout.HORIZONTAL);
		_parent.setGravity(Gravity.CENTER);
		addView(_parent);

		reorderPickers(shortMonths);
		
		// Re-applies a disabled state through the overridden setEnabled so the three child pickers
		// are disabled too.
		if (!isEnabled()) {
			setEnabled(false);
		}
	}

	protected void handleMonthClicked() throws Exception {
		if(_dialog == null)
		{
			createDialog();
		}
		_dialog.showList();
	}

	private void createDialog() throws Exception {
		_dialog = new ChoiceListCustomDataSourceDialog(getContext());
		_dialog.setChoiceDialogTitle(SelectMonthText);
		List<ChoiceListRow> months = prepareDataSource();
		_dialog.setDataSource(months);
		_dialog.setOnSelectedValues(new OnSelectedChanged() {
			@Override
			public void selectedChanged() throws Exception {
				// Row ids are 0 to 11 from prepareDataSource, so the id is already a zero-based
				// month. Here the pickers are refreshed before the listener is notified.
				ChoiceListRow row = _dialog.getSelectedItem();
				int selectedId = row.getId();
				_month = selectedId;
				adjustMaxDay();
				updateSpinners();
				notifyDateChanged();
			}
		});
		
	}

	/**
	 * One row per month, with id 0 to 11 and the long month name from DateUtils.
	 */
	private List<ChoiceListRow> prepareDataSource() {
		List<ChoiceListRow> months = new ArrayList<ChoiceListRow>(12);
		for(int it = 0; it < 12; it++)
		{
			String title = DateUtils.getMonthString(it, DateUtils.LENGTH_LONG);
			months.add(new ChoiceListRow(it, title));
		}
		return months;
	}

	private void adjustMaxDay() {
		// Day is set to 1 first so a lenient Calendar holding today's date, such as the 31st, does
		// not roll into the next month before the maximum is read. Example: _day 31 with _month 3
		// (April) gives max 30, so _day becomes 30.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, _year);
		calendar.set(Calendar.MONTH, _month);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		int max = calendar.getActualMaximum(Calendar.DATE);
		if (_day > max) {
			_day = max;
		}
	}

	/**
	 * Override so we are in complete control of save / restore for this widget.
	 */
	@Override
	protected void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
		// Restores only this view's own state, so the child pickers skip theirs;
		// onRestoreInstanceState sets them from the saved fields.
		dispatchThawSelfOnly(container);
	}

	public int getDayOfMonth() {
		// Read from the picker, not from _day.
		return _dayPicker.getCurrent();
	}

	public int getMonth() {
		// Shifts the picker's 1 to 12 down to a zero-based month.
		return _monthPicker.getCurrent() - 1;
	}

	public int getYear() {
		return _yearPicker.getCurrent();
	}

	/**
	 * Initialize the state.
	 * 
	 * @param year The initial year.
	 * @param monthOfYear The initial month <strong>starting from zero</strong>.
	 * @param dayOfMonth The initial day of the month.
	 * @param onDateChangedListener How user is notified date is changed by user, can be null.
	 */
	public void init(int year, int monthOfYear, int dayOfMonth,
			OnDateChangedListener onDateChangedListener) {
		// Values are stored as given, without clamping, and pushed into the pickers; the listener
		// is not called here.
		_year = year;
		_month = monthOfYear;
		_day = dayOfMonth;
		_onDateChangedListener = onDateChangedListener;
		updateSpinners();
	}

	private void notifyDateChanged() {
		if (_onDateChangedListener != null) {
			_onDateChangedListener.onDateChanged(this, _year, _month, _day);
		}
	}

	@Override
	protected void onRestoreInstanceState(Parcelable state) {
		// Expects the SavedState built by onSaveInstanceState; the superclass gets its own part
		// back before the fields are restored.
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(ss.getSuperState());

		_year = ss.getYear();
		_month = ss.getMonth();
		_day = ss.getDay();
		updateSpinners();
	}

	/**
	 * Any unsaved changes to the picked date will be included in the state.
	 */
	@Override
	protected Parcelable onSaveInstanceState() {
		Parcelable superState = super.onSaveInstanceState();
		return new SavedState(superState, _year, _month, _day);
	}

	/**
	 * Orders the pickers by the first d, the first M or L, and the first y in the date pattern,
	 * skipping quoted text. Any picker not found is appended in month, day, year order. For
	 * example, "dd.MM.yyyy" gives day, month, year and "MMM d, y" gives month, day, year.
	 */
	private void reorderPickers(String[] shortMonths) {
		DateFormat format;
		String order;
		// Numeric month names pair with the short numeric date format; named months use the medium
		// format.
		if(shortMonths[0].startsWith("1"))
		{
			format = android.text.format.DateFormat.getDateFormat(getContext());
		}
		else
		{
			format = android.text.format.DateFormat.getMediumDateFormat(getContext());
		}

		if (format instanceof SimpleDateFormat) {
			order = ((SimpleDateFormat) format).toPattern();
		} else {
			// Without a pattern string, the locale's field order characters serve as the pattern.
			order = new String(android.text.format.DateFormat.getDateFormatOrder(getContext()));
		}

		// Clears the row so repeated calls from updateDate do not add the pickers twice.
		_parent.removeAllViews();
		boolean dateEndAdded = false;
		boolean monthAdded = false;
		boolean yearAdded = false;
		boolean quotAdded = false;

		for (int i = 0; i < order.length(); i++) {
			char a = order.charAt(i);

			// An apostrophe toggles quoted mode, so letters inside literal text such as 'de' are
			// ignored; a doubled apostrophe toggles twice and leaves the mode unchanged.
			if (a == '\'') {
				quotAdded = !quotAdded;
			}

			if (quotAdded)
				continue;

			if ((a == 'd') && !dateEndAdded) {
				_parent.addView(_dayPicker);
				dateEndAdded = true;
			} else if (((a == 'M') || (a == 'L')) && !monthAdded) {
				_parent.addView(_monthPicker);
				monthAdded = true;
			} else if (((a == 'y')) && !yearAdded) {
				_parent.addView(_yearPicker);
				yearAdded = true;
			}
		}

		if (!monthAdded) {
			_parent.addView(_monthPicker);
		}

		if (!dateEndAdded) {
			_parent.addView(_dayPicker);
		}

		if (!yearAdded) {
			_parent.addView(_yearPicker);
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Passes the state on to all three pickers.
		super.setEnabled(enabled);
		_dayPicker.setEnabled(enabled);
		_monthPicker.setEnabled(enabled);
		_yearPicker.setEnabled(enabled);
	}

	public void updateDate(Calendar calendar) {

		// Takes the date from the calendar without clamping, refreshes the pickers, rebuilds the
		// order for the current locale and, unlike init, notifies the listener.
		_day = calendar.get(Calendar.DATE);
		_month = calendar.get(Calendar.MONTH);
		_year = calendar.get(Calendar.YEAR);
		updateSpinners();
		DateFormatSymbols symbols = new DateFormatSymbols(); // this object contains month name
		String[] shortMonths = symbols.getShortMonths();
		reorderPickers(shortMonths);

		notifyDateChanged();
	}

	private void updateDaySpinner() {
		final Calendar calendar = Calendar.getInstance();
		// The stored date selects the month whose length sets the day picker's range of 1 to max.
		calendar.set(_year, _month, _day);
		int max = calendar.getActualMaximum(Calendar.DATE);
		_dayPicker.setCurrent(_day);
		_dayPicker.setRange(1, max);
	}

	private void updateSpinners() {
		updateDaySpinner();
		_yearPicker.setCurrent(_year);
		// Adding one turns the zero-based month into the picker's 1 to 12.
		_monthPicker.setCurrent(_month + 1);
	}

	/**
	 * Class that stores the state of year, month, day
	 */
	private static class SavedState extends BaseSavedState {

		/**
		 * Android reads this static CREATOR to rebuild SavedState from a parcel.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Creator<SavedState>() {

			@Override
			public SavedState createFromParcel(Parcel source) {
				return new SavedState(source);
			}

			@Override
			public SavedState[] newArray(int size) {
				return new SavedState[size];
			}
		};

		private final int _year;
		private final int _month;
		private final int _day;

		private SavedState(Parcelable superState, int year, int month, int day) {
			super(superState);
			_year = year;
			_month = month;
			_day = day;
		}

		private SavedState(Parcel in) {
			super(in);
			// Reads year, month and day in the order writeToParcel writes them; changing one order
			// without the other mixes up the values.
			_year = in.readInt();
			_month = in.readInt();
			_day = in.readInt();
		}

		public int getDay() {
			return _day;
		}

		public int getMonth() {
			return _month;
		}

		public int getYear() {
			return _year;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// Superclass data goes first so that super(in) in the Parcel constructor reads it
			// before the three ints.
			super.writeToParcel(dest, flags);
			dest.writeInt(_year);
			dest.writeInt(_month);
			dest.writeInt(_day);
		}
	}
}
