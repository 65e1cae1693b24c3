/*
 * Implements a time-of-day input: a button shows the chosen time, and an icon beside it clears it.
 * Clicking the button opens a dialog holding a time picker. The dialog and picker are built on the
 * first opening and reused afterwards, and _shownDialog stops a second opening while one is
 * pending. The dialog's set action converts the picker's hour to a 0–23 value and passes it
 * through setDate. That method stores the time in the _date calendar, moves the date part to
 * 1970-01-01 when zeroing is on, refreshes the button text and the clear icon, and fires the
 * "Date" and "Value" property changes. Validation merges a hard-required check or the bindings'
 * results with an optional external validator, and hands the list to the ControlExtension.
 */
package ZallaTia.Controls.TimePicker;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ButtonStyleFactory;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.R;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Widok umożliwiający wybór czasu
 */
public class TimePickerView extends Panel implements IBindingSupport, IValidationInfoSupport,
		IControlExtensionSupport {

	/**
	 * Each label is looked up once at class load through Dictionary, by a fixed key with a
	 * fallback text; these two form the property name and message of the required-value error
	 * built in getControlValidationInfo.
	 */
	protected static final String ControlValidationName = Dictionary.getInstance().translate(
			"8c2af4a0-b436-4f29-bf8f-f67541e438a1", "Warto\u015b\u0107", ContextType.UserMessage);
	protected static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate(
			"75c1b218-2db0-4193-9fc5-103f2615228c", "Pole jest wymagane.", ContextType.UserMessage);
	private static final String TimeHint = Dictionary.getInstance().translate("cb392a63-7b30-439b-8a9a-5504adccaf20",
			"Czas", ContextType.UserMessage);
	/**
	 * Base lengths are scaled once at class load; the button uses MinWidth and Height, and the
	 * picker uses Padding on all four sides.
	 */
	private static final int MinWidth = DisplayMeasure.getInstance().scalePixelLength(55);
	private static final int Height = DisplayMeasure.getInstance().scalePixelLength(37);
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(3);
	/**
	 * Shared by every instance and used only when _forceDisplay24Hour is set; it renders 14:05 for
	 * five past two in the afternoon.
	 */
	private static final SimpleDateFormat _hours24Format = new SimpleDateFormat("HH:mm");
	private static final int ClearButtonLeftPadding = DisplayMeasure.getInstance().scalePixelLength(2);
	private static final String SetButtonText = Dictionary.getInstance().translate(
			"83603ea6-d691-4d6f-9d7f-adfd662309b1", "Ustaw", ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary.getInstance().translate(
			"bd2044b5-69c9-4526-b3c1-04147a64b8fd", "Anuluj", ContextType.UserMessage);
	private static final String SelectTimeTitle = Dictionary.getInstance().translate(
			"a9d472ce-c0de-4aa0-82ad-4ef0594826a7", "Ustaw czas", ContextType.UserMessage);

	private Button _button;
	private ImageView _clearButton;
	private Dialog _dialog;
	/**
	 * When false, updateClearButton keeps the clear icon disabled, and setCanBeNull(false) fills
	 * an empty value.
	 */
	private boolean _canBeNull = true;
	/**
	 * Set when the dialog is shown and reset by the set and cancel actions; while true,
	 * createTimePickerControl does nothing.
	 */
	private boolean _shownDialog = false;
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<Binding>();
	/**
	 * Null means no time is chosen; getDate and getTime return its instant, and the dialog opens
	 * on its hour and minute.
	 */
	private Calendar _date = null;
	/**
	 * Read once in initialize from DateFormatter; it picks the 12- or 24-hour picker unless
	 * _forceDisplay24Hour overrides it.
	 */
	private boolean _is24Hour;
	/**
	 * Metoda wyzwalana przez kliknięcie przycisku ustaw w oknie z wybiórką
	 * czasu
	 */
	private final ZallaTia.Controls.Dialog.OnClickListener _timeSetListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		// Reads the picker's hour and minute, turns a 12-hour reading into 0–23, and writes it
		// onto the current date (or now) through setDate.
		public boolean onClick(final View view) {
			try {
				// Cleared first, so the dialog can be opened again even if a later step throws.
				_shownDialog = false;
				Date date = getDate();
				Calendar calendar = new GregorianCalendar();
				int hourOfDay = _timePicker.getCurrentHour();
				int minuteOfHour = _timePicker.getCurrentMinute();

				// In 24-hour view the picker hour is already 0–23 and is used as is.
				if (_is24Hour || _forceDisplay24Hour) {
					// nop
				} else {
					boolean isPM = !_timePicker.isAm();
					// 12 AM becomes 0 and 12 PM stays 12; any other PM hour gains 12, so 3 PM
					// gives 15, and AM hours from 1 to 11 pass unchanged.
					if (hourOfDay == 12) {
						if (isPM) {
							// nop
						} else {
							hourOfDay = 0;
						}
					} else {
						if (isPM) {
							hourOfDay += 12;
						}
					}
				}

				// Starting from the stored instant keeps its date part; with no value, today is
				// used, and setDate then moves it to 1970-01-01 when zeroing is on.
				if (date != null) {
					calendar.setTime(date);
				}
				// Seconds and milliseconds are cleared so that only hour and minute carry the
				// selection.
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
				calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
				calendar.set(Calendar.MINUTE, minuteOfHour);
				date = calendar.getTime();
				// setDate runs first, so the selection listener below already sees the new value,
				// button text and clear-icon state.
				setDate(date);
				// informowanie o zmianie czasu przez kontrolkę
				if (_selectedChanged != null) {
					_selectedChanged.selectedChanged();
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
			return true;
		}
	};
	/**
	 * Created by createDialog on the first opening; it is null until then.
	 */
	private TimePickerControl _timePicker;
	/**
	 * A random id per instance, returned by getObjectId.
	 */
	private final UUID _guid = UUID.randomUUID();
	private IControl.OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;

	private Unit _minWidth = null;
	private Object _value = null;
	/**
	 * Null means not set; once non-null, setRequired stops reaching the extension, and true
	 * switches getValidationInfo to the built-in required check.
	 */
	protected Boolean _hardRequired = null;
	private OnSelectedChanged _selectedChanged = null;
	private IControl.OnEnabledChanged _enabledChanged = null;

	/**
	 * Closes the dialog and frees the guard; the stored time is left as it was.
	 */
	private final ZallaTia.Controls.Dialog.OnClickListener _cancelListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		public boolean onClick(final View view) {
			// anulowanie wyboru czasu
			_dialog.dismiss();
			_shownDialog = false;
			return true;
		}

	};

	/**
	 * Metoda wyzwalana przyciskiem selekcji czasu
	 */
	private final View.OnClickListener _timeSelectListener = new View.OnClickListener() {

		// Opens the dialog unless one is already pending.
		public void onClick(final View view) {
			/*
			 * wyświetlenie timepickera
			 */
			createTimePickerControl();
		}
	};

	/**
	 * Metoda wyzwalana przez kliknięcie ikonki do czyszczenia pola
	 */
	private final View.OnClickListener _clearClickListener = new View.OnClickListener() {

		public void onClick(final View view) {
			// Going through setDate(null) blanks the text, disables the clear icon and fires both
			// property changes with null.
			setDate(null);
		}
	};

	private final ControlExtension _controlExtension;
	/**
	 * When true, it wins over _is24Hour for both the picker view and the button text.
	 */
	private boolean _forceDisplay24Hour = false;
	private OnControlValidation _onControlValidation;

	/**
	 * When true, setDate and setCanBeNull move the value to 1970-01-01, so only the time of day is
	 * kept.
	 */
	private boolean _shouldZeroDate = true;

	/**
	 * Konstruktor
	 * 
	 * @param context
	 *            kontekst
	 */
	public TimePickerView(final Context context) {
		// The extension must exist before initialize, which sets its validation view.
		super(context);
		_controlExtension = new ControlExtension(context, this);
		initialize(context);
	}

	/**
	 * Konstruktor
	 * 
	 * @param context
	 *            kontekst
	 * @param attrs
	 *            atrybuty
	 */
	public TimePickerView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		_controlExtension = new ControlExtension(context, this);
		initialize(context);
	}

	/**
	 * Metoda wywoływana aby wyświetlić TimePickerControl
	 */
	@SuppressWarnings("deprecation")
	private void createTimePickerControl() {
		try {
			// A pending dialog blocks a second opening, as _shownDialog stays true until set or
			// cancel.
			if ((_shownDialog == false)) {
				Calendar calendar = new GregorianCalendar();
				// The stored calendar itself is used here, but it is only read.
				if (_date != null) {
					calendar = _date;
				}

				// The forced flag wins; otherwise the locale setting read in initialize decides.
				boolean is24Hour = _forceDisplay24Hour;
				if (!is24Hour) {
					is24Hour = _is24Hour;
				}
				int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
				int minuteOfHour = calendar.get(Calendar.MINUTE);
				// The first opening builds the dialog and picker with the starting values; later
				// openings reuse them and only re-seed the view mode, hour and minute.
				if (_dialog == null) {
					_dialog = createDialog(hourOfDay, minuteOfHour, is24Hour);
					// Sets the dialog title to the starting time before the user moves the picker.
					handleTimeChanged(hourOfDay, minuteOfHour);
				} else {
					_timePicker.setIs24HourView(is24Hour);
					_timePicker.setCurrentHour(hourOfDay);
					_timePicker.setCurrentMinute(minuteOfHour);
				}
				_dialog.show();
				_shownDialog = true;
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Builds a Date for today with the given hour and minute through the deprecated setters,
	 * formats it with getDisplayText and shows it as the dialog window title; the picker listener
	 * calls it on every change.
	 */
	protected void handleTimeChanged(final int hourOfDay, final int minuteOfHour) throws Exception {
		Date date = new Date();
		date.setHours(hourOfDay);
		date.setMinutes(minuteOfHour);
		String value = getDisplayText(date);

		if (_dialog != null) {
			_dialog.setWindowTitle(value);
		}
	}

	/**
	 * A null time gives null text; otherwise the text is "HH:mm" when forced, or DateFormatter's
	 * time format.
	 */
	private String getDisplayText(final Date time) {

		String value = null;
		if (time != null) {
			if (_forceDisplay24Hour) {
				value = _hours24Format.format(time);
			} else {
				value = DateFormatter.getInstance().formatTime(time);
			}
		}
		return value;
	}

	/**
	 * @see ZallaTia.Common.Validation.IBindingSupport#addBinding(ZallaTia.Common
	 *      .Validation.Binding)
	 */
	public void addBinding(final Binding binding) {
		// Bindings are appended without any duplicate check, so adding one twice validates it
		// twice.
		_bindings.add(binding);
	}

	/**
	 * @see ZallaTia.Common.Validation.IBindingSupport#clearBindings()
	 */
	public void clearBindings() {
		// Each binding is released before the list is emptied.
		for (final Binding binding : _bindings) {
			binding.clearBinding();
		}

		_bindings.clear();
	}

	private void createButton(final Context context) {
		_button = new Button(context);
		_button.setButtonStyle(ButtonStyle.GreyMini);
		// Weight 1 lets the button take the width the clear icon leaves free.
		_button.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f));
		_button.setHint(TimeHint);
		_button.setMinWidth(MinWidth);
		_button.setHeight(Height);
	}

	private void createClearButton(final Context context) {
		_clearButton = new ImageView(context);
		_clearButton.setPadding(ClearButtonLeftPadding, 0, 0, 0);
		// Starts disabled, since there is no value yet; updateClearButton changes it later.
		_clearButton.setEnabled(false);

		// A state drawable that switches between the active and inactive delete images.
		Drawable background = ButtonStyleFactory.createStateDrawable(context, R.drawable.del_act,
				R.drawable.del_unact_silver);
		_clearButton.setImageDrawable(background);
	}

	/**
	 * Assigns _timePicker as a side effect and wires the set and cancel actions; an override must
	 * still leave _timePicker set, because later openings and the set action read it.
	 */
	protected Dialog createDialog(int hourOfDay, int minuteOfHour, boolean is24Hour) throws Exception {
		Dialog.Builder builder = new Dialog.Builder(getContext());
		final Context context = getContext();
		_timePicker = createTimePicker(context, hourOfDay, minuteOfHour, is24Hour);
		builder.setContentView(_timePicker);
		builder.setActionButtonText(SetButtonText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(_timeSetListener);
		builder.setCancelButtonText(CancelButtonText);
		builder.setCancelButtonStyle(ButtonStyle.Grey);
		builder.setCancelButtonListener(_cancelListener);
		builder.setTitle(SelectTimeTitle);
		builder.setTitleIcon(R.drawable.ico_dial_timepicker);
		final Dialog dialog = builder.create();

		// Centers the picker inside the dialog's content area.
		dialog.getContentLayout().setGravity(Gravity.CENTER);
		return dialog;
	}

	/**
	 * The change listener attached here retitles the dialog on every hour or minute change.
	 */
	private TimePickerControl createTimePicker(final Context context, int hourOfDay, int minuteOfHour, boolean is24Hour) {
		TimePickerControl timePicker = new TimePickerControl(context);
		timePicker.setIs24HourView(is24Hour);
		timePicker.setCurrentHour(hourOfDay);
		timePicker.setCurrentMinute(minuteOfHour);

		final LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		timePicker.setLayoutParams(layoutParams);
		timePicker.setPadding(Padding, Padding, Padding, Padding);
		timePicker.setOnTimeChangedListener(_timeChangedListener);
		return timePicker;
	}

	/**
	 * @see ZallaTia.Common.Validation.IBindingSupport#getBindings()
	 */
	public List<Binding> getBindings() {
		return _bindings;
	}

	/**
	 * @see ZallaTia
	 *      .Common.IControlExtensionSupport#getControlExtension()
	 */
	public ControlExtension getControlExtension() {
		return _controlExtension;
	}

	/**
	 * @see ZallaTia.Common.IControl#getControlHeight()
	 */
	public Unit getControlHeight() {
		// Converts the measured pixel height to dip; it is 0 before the first layout pass.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	/**
	 * @see ZallaTia.Common.IControl#getControlParent()
	 */
	public IControl getControlParent() {
		ViewParent parent = getParent();
		// Null when the parent view is not an IControl.
		return (parent instanceof IControl) ? (IControl) parent : null;
	}

	/**
	 * The external validator runs only when one is set and a time is chosen; it is passed the
	 * property name "Date" and the current Date.
	 */
	protected PropertyValidation getControlPropertyValidation() throws Exception {
		final Date value = getDate();
		PropertyValidation validation = null;
		if (_onControlValidation != null && value != null) {
			validation = _onControlValidation.validateControlProperty(this, "Date", value);
		}
		return validation;
	}

	/**
	 * Builds the required-value check: an error when no time is chosen, otherwise a single empty
	 * ValidationInfo, so the collection is never empty.
	 */
	private PropertyValidation getControlValidationInfo() {
		final PropertyValidation validation = new PropertyValidation();
		validation.setPropertyName(ControlValidationName);
		final List<ValidationInfo> validationInfoCollection = validation.getValidationInfoCollection();

		if (getTime() == null) {
			final ValidationInfo validationInfo = new ValidationInfo();
			validationInfo.setValidationType(ValidationType.Error);
			validationInfo.setMessage(ControlRequirementErrorMessage);
			validationInfoCollection.add(validationInfo);
		}

		if (validation.getValidationInfoCollection().size() == 0) {
			validationInfoCollection.add(new ValidationInfo());
		}
		return validation;
	}

	/**
	 * @see ZallaTia.Common.IControl#getControlWidth()
	 */
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	/**
	 * Pobiera wartość daty. Uwaga jeżeli nie został wybrany czas zwrócona
	 * będzie wartość null.
	 * 
	 * @return data
	 */
	public Date getDate() {
		// Same result as getTime: a new Date from the stored calendar, or null.
		Date date = null;
		if (_date != null) {
			date = _date.getTime();
		}
		return date;
	}

	/**
	 * Returns the stored calendar itself; changing it alters the value without refreshing the
	 * button or firing property changes.
	 */
	public Calendar getDisplayDate() {
		return _date;
	}

	/**
	 * @return the forceDisplay24Hour
	 */
	public boolean getForceDisplay24Hour() {
		return _forceDisplay24Hour;
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#getLabelText()
	 */
	public String getLabelText() {
		return _controlExtension.getLabelText();
	}

	/**
	 * @see ZallaTia.Common.IControl#getMinHeightAsUnit()
	 */
	public Unit getMinHeightAsUnit() {
		return _minHeight;

	}

	/**
	 * @see ZallaTia.Common.IControl#getMinWidthAsUnit()
	 */
	public Unit getMinWidthAsUnit() {
		return _minWidth;

	}

	/**
	 * @see ZallaTia
	 *      .Common.Validation.IValidationInfoSupport#getNotificationInfo()
	 */
	public String getNotificationInfo() {
		return _controlExtension.getNotificationInfo();
	}

	public UUID getObjectId() {
		return _guid;
	}

	public PropertyChangeHandler getPropertyHandler() {
		return _propertyChangeHandler;
	}

	/**
	 * Pobiera wybraną godzinę
	 * 
	 * @return czas
	 * @see ZallaTia.Controls.TimePicker.TimePickerView#getDate()
	 */
	public Date getTime() {
		Date date = null;
		if (_date != null) {
			date = _date.getTime();
		}
		return date;
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#getValidationInfo()
	 */
	public List<PropertyValidation> getValidationInfo() throws Exception {
		// With the hard-required flag set to true, only the built-in required check is used;
		// otherwise each binding that has a validated object contributes its validation. In both
		// cases the external validator's result is appended.
		final List<PropertyValidation> validationHandlerInfo = new ArrayList<PropertyValidation>();
		boolean addedValidationInfo = false;

		if (_hardRequired != null && _hardRequired) {

			PropertyValidation validation = getControlValidationInfo();
			if (validation != null) {
				validationHandlerInfo.add(validation);
			}

			addedValidationInfo = true;
		} else {
			if (_bindings != null) {
				for (final Binding binding : _bindings) {
					// Bindings without a validated object are skipped.
					if (binding.getValidatedObject() != null) {
						PropertyValidation validation = binding.getValidation();
						if (validation != null) {
							validationHandlerInfo.add(validation);
						}
					}
				}
				addedValidationInfo = true;
			}
		}
		PropertyValidation validation = getControlPropertyValidation();
		if (validation != null) {
			validationHandlerInfo.add(validation);
			addedValidationInfo = true;
		}

		// Both branches above set the flag, so the extension's collection is replaced on every
		// call.
		if (addedValidationInfo) {
			_controlExtension.setValidationInfoCollection(validationHandlerInfo);
		}
		return validationHandlerInfo;
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#getValidationView
	 *      ()
	 */
	public IControl getValidationView() {
		return _controlExtension.getValidationView();
	}

	public Object getValue() {
		return _value;
	}

	private void initialize(final Context context) {
		// The buttons must exist before they are added, anchored and given listeners below.
		setGravity(Gravity.CENTER_VERTICAL);
		initializeButtons(context);
		addView(_button);
		addView(_clearButton);
		// Validation messages are anchored on the main button.
		_controlExtension.setValidationView(_button);
		_button.setOnClickListener(_timeSelectListener);
		_clearButton.setOnClickListener(_clearClickListener);
		// Read once at construction; a later change of the system setting is not picked up.
		_is24Hour = DateFormatter.getInstance().is24Hour();
		setDialogMode(true);
	}

	private void initializeButtons(Context context) {
		createButton(context);
		createClearButton(context);
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#isDialogMode()
	 */
	public boolean isDialogMode() {
		return _controlExtension.isDialogMode();
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#isHideValidation()
	 */
	public boolean isHideValidation() {
		return _controlExtension.isHideValidation();
	}

	/**
	 * Sprawdza czy wymagana jest wartość.
	 * 
	 * @return true jeżeli wartość jest wymagana.
	 */
	public boolean isRequired() {
		return _controlExtension.isRequired();
	}

	/**
	 * Sprawdza czy kontrolka jest widoczna
	 * 
	 * @return true jeżeli widoczna
	 */
	public boolean isVisible() {
		return getVisibility() == VISIBLE;
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#onError()
	 */
	public void onError() {
		// Opens the dialog (a no-op if one is pending), takes focus and then clicks the picker;
		// the picker is always set at this point, because the first opening creates it.
		createTimePickerControl();
		setFocusableInTouchMode(true);
		requestFocus();
		_timePicker.performClick();
	}

	/**
	 * Metoda wywoływana przy zmianie fokusu; sprawdza poprawność i pokazuje lub
	 * ukrywa błąd.
	 */
	@Override
	protected void onFocusChanged(final boolean gainFocus, final int direction, final Rect previouslyFocusedRect) {
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		try {
			// The result is discarded; the call refreshes the extension's validation list before
			// the error is shown or hidden.
			getValidationInfo();
			if (gainFocus == false) {
				_controlExtension.hideError();
			} else {
				_controlExtension.showError();
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	@Override
	public void onPropertyChange(String propertyName, Object value) {
		if (_propertyChangeHandler != null) {
			_propertyChangeHandler.firePropertyChange(propertyName, value);
		}
	}

	/**
	 * ustawia czy czas może być w stanie null
	 * 
	 * @param canBeNull
	 *            true jeżeli może
	 */
	public void setCanBeNull(final boolean canBeNull) {
		// Disallowing null fills an empty value with the current time, with seconds and
		// milliseconds cleared.
		_canBeNull = canBeNull;
		if (canBeNull == false) {
			if (_date == null) {
				_date = new GregorianCalendar();
				_date.set(Calendar.SECOND, 0);
				_date.set(Calendar.MILLISECOND, 0);
				// At 14:37:52, for example, the value becomes 14:37:00 on 1970-01-01 when zeroing
				// is on, and the button then shows that time.
				zeroCalendar(_date);
				updateDisplay();
			}
		}
	}

	/**
	 * ustawia datę
	 * 
	 * @param date
	 *            data
	 */
	public void setDate(final Date date) {
		// With zeroing on, the Date passed in is itself changed to 1970-01-01 before being copied,
		// so callers see their object altered.
		if (date != null) {
			// The calendar is created once and reused; setTime below overwrites all of its fields,
			// including seconds.
			if (_date == null) {
				final Calendar calendar = new GregorianCalendar();
				_date = calendar;
				_date.set(Calendar.SECOND, 0);
				_date.set(Calendar.MILLISECOND, 0);
			}

			zeroDate(date);
			_date.setTime(date);

		} else {
			_date = null;
		}

		updateDisplay();
		updateClearButton();
		// "Date" carries the caller's Date after zeroing, and "Value" carries the stored calendar;
		// both are null when the value is cleared.
		onPropertyChange("Date", date);
		onPropertyChange("Value", _date);
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#setDialogMode(boolean
	 *      )
	 */
	public void setDialogMode(final boolean dialogMode) {
		_controlExtension.setDialogMode(dialogMode);
	}

	/**
	 * Ustawia liczbę znaków używaną do wyliczenia szerokości przycisku
	 * 
	 * @param ems
	 *            liczba znaków
	 */
	public void setEms(final int ems) {
		_button.setEms(ems);
	}

	/**
	 * Ustawia czy wyświetlany ma być przycisk usunięcia wartości
	 * 
	 * @param enable
	 *            true jeżeli tak
	 */
	public void setEnableClear(final boolean enable) {
		// Controls only visibility; whether the icon is enabled still follows updateClearButton.
		_clearButton.setVisible(enable);
	}

	/**
	 * @see android.view.View#setEnabled(boolean)
	 */
	@Override
	public void setEnabled(final boolean enabled) {
		// The button is updated first, then the clear icon is re-evaluated; an exception from the
		// listener is passed to ExceptionHandler instead of being thrown.
		super.setEnabled(enabled);
		_button.setEnabled(enabled);
		updateClearButton();

		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enabled);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#setEnableValidation(boolean
	 *      )
	 */
	public void setEnableValidation(final boolean enableValidation) {
		_controlExtension.setValidationEnabled(enableValidation);
	}

	public void setForceDisplay24Hour(final boolean forceDisplay24Hour) {
		// Takes effect on the next dialog opening or display refresh; the current button text is
		// not redrawn.
		_forceDisplay24Hour = forceDisplay24Hour;
	}

	/**
	 * @see ZallaTia
	 *      .Common.Validation.IValidationInfoSupport#setHardRequired(java.lang
	 *      .Boolean)
	 */
	public void setHardRequired(final Boolean hardRequired) {
		// setRequired runs before the flag is stored, so it still reaches the extension; after
		// that, plain setRequired calls are ignored. For example, setHardRequired(true) followed
		// by setRequired(false) stays required.
		setRequired(hardRequired);
		_hardRequired = hardRequired;
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#setHideValidation(boolean)
	 */
	public void setHideValidation(final boolean hideValidation) {
		_controlExtension.setHideValidation(hideValidation);
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#setLabelText(java.lang.String)
	 */
	public void setLabelText(final String labelText) {
		_controlExtension.setLabelText(labelText);
	}

	/**
	 * @see ZallaTia.Common.IControl#setMinHeight(ZallaTia.Common.Layout.Unit)
	 */
	public void setMinHeight(Unit unit) {
		_minHeight = unit;
		// The unit's length is scaled to pixels, so a non-null unit is expected.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	/**
	 * @see ZallaTia.Common.IControl#setMinWidth(ZallaTia.Common.Layout.Unit)
	 */
	public void setMinWidth(Unit unit) {
		_minWidth = unit;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	/**
	 * @see ZallaTia.Common.Validation.IValidationInfoSupport#setNotificationInfo(java.lang.String)
	 */
	public void setNotificationInfo(final String notificationInfo) {
		_controlExtension.setNotificationInfo(notificationInfo);
	}

	/**
	 * @see ZallaTia
	 *      .Common.Validation.IValidationInfoSupport#setOnControlValidation
	 *      (ZallaTia.Common.OnControlValidation)
	 */
	public void setOnControlValidation(final OnControlValidation onControlValidation) {
		_onControlValidation = onControlValidation;
	}

	/**
	 * @see ZallaTia.Common.IControl#setOnEnabledChanged(ZallaTia
	 *      .Common.IControl.OnEnabledChanged)
	 */
	public void setOnEnabledChanged(IControl.OnEnabledChanged onEnabledChanged) {
		_enabledChanged = onEnabledChanged;
	}

	/**
	 * Ustawia obiekt powiadamiany o zmianie wybranego czasu
	 * 
	 * @param selectedChanged
	 *            obiekt powiadamiany
	 */
	public void setOnSelectedChanged(OnSelectedChanged selectedChanged) {
		_selectedChanged = selectedChanged;
	}

	public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
		_visibleChanged = visibleChanged;
	}

	/**
	 * Ignored once a hard-required value has been set.
	 */
	public void setRequired(boolean required) {
		if (_hardRequired == null)
			_controlExtension.setRequired(required);
	}

	/**
	 * @see ZallaTia
	 *      .Common.Validation.IValidationInfoSupport#setValidationView(ZallaTia
	 *      .Common.IControl)
	 */
	public void setValidationView(final IControl validationView) {
		_controlExtension.setValidationView(validationView);
	}

	/**
	 * Ustawia datę
	 * 
	 * @see ZallaTia.Controls.TimePicker.TimePickerView#setDate(java.util.Date)
	 */
	public void setValue(final Date value) {
		// The Date overload goes through setDate; a call with a static type of Object goes to the
		// overload below.
		setDate(value);
	}

	public void setValue(Object value) {
		// Only stores the object for getValue; the shown time, the display and the property
		// changes are left untouched.
		_value = value;
	}

	/**
	 * @see ZallaTia
	 *      .Common.Validation.IValidationInfoSupport#setVisible(boolean)
	 */
	public void setVisible(boolean visible) {
		// set visible/invisible the object
		try {
			if (visible) {
				setVisibility(View.VISIBLE);
			} else {
				// GONE, so the hidden control takes no layout space.
				setVisibility(View.GONE);
			}

			if (_visibleChanged != null) {
				_visibleChanged.visibleChanged(visible);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	private void updateClearButton() {
		// The clear icon is enabled only when the control is enabled, a time is chosen and null is
		// allowed.
		boolean state = isEnabled();

		if (state == true) {
			Date date = getDate();
			if (date == null) {
				state = false;
			} else if (_canBeNull == false) {
				state = false;
			}
		}

		_clearButton.setEnabled(state);
	}

	private void updateDisplay() {
		Date time = getTime();
		// A null time gives null button text.
		String value = getDisplayText(time);
		_button.setText(value);
	}
	/**
	 * Metoda wyzwalana przy zmianie wartości w oknie dialogowym wyboru czasu
	 */
	private TimePickerControl.OnTimeChangedListener _timeChangedListener = new TimePickerControl.OnTimeChangedListener() {
		public void onTimeChanged(TimePickerControl view, int hourOfDay, int minute) {
			try {
				// Retitles the dialog with each new picker value; exceptions go to
				// ExceptionHandler.
				handleTimeChanged(hourOfDay, minute);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Sets year, month and day to 1970-01-01 while keeping the time fields.
	 */
	private void zeroCalendar(Calendar cal) {
		if (_shouldZeroDate) {
			// Calendar.set with year, month and day leaves the hour, minute and second fields as
			// they are.
			cal.set(1970, Calendar.JANUARY, 1);
		}
	}

	@SuppressWarnings("deprecation")
	private void zeroDate(Date date) {
		if (_shouldZeroDate && date != null) {
			// Date years count from 1900, so 70 means 1970, and months start at 0 for January.
			date.setYear(1970 - 1900);
			date.setMonth(0);
			date.setDate(1);
		}
	}

	/**
	 * Ustawia czy ma być wyzerowana data
	 * 
	 * @param clearDate
	 *            <code>true</code> jeżeli ma być wyzerowana data
	 */
	public void setShouldZeroDate(boolean clearDate) {
		// Affects only later calls to setDate and setCanBeNull; the stored value is not re-zeroed.
		_shouldZeroDate = clearDate;
	}
}
