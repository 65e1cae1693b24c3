/*
 * Date picker control made of a text button that shows the chosen date and an image button that
 * clears it. Tapping the button builds a dialog with a DatePickerControl on first use and reuses
 * it later. Confirming the dialog takes the picked day, keeps or zeroes the time, clamps it to the
 * optional min/max bounds and stores it through setDate. setDate refreshes the button text and
 * clear-button state and fires a property change, which bindings listen to. Validation comes from
 * a hard-required check or the bindings, plus an optional custom validator, and the result is
 * pushed to the shared ControlExtension.
 */
package ZallaTia.Controls.DatePicker;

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
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * kontrolka typu selektor daty udostepniajaca interfejs IBindingSupport. Pozwala korzystac z dodatkowych funkcjonalnosci, jak np. walidacja.
 */
public class DatePickerView extends Panel implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport 
{
	/**
	 * Texts are looked up once, at class load, through the Dictionary, with the Polish text as the
	 * fallback.
	 */
	protected static final String ControlValidationName = Dictionary.getInstance().translate("800504de-b036-4194-abdb-6fcd11a98225", "Wartość", ContextType.UserMessage);
	protected static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("2ef0f48f-62f8-4a9c-9df7-df24342fbc14", "Pole jest wymagane.", ContextType.UserMessage);
	private static final String DateHint = Dictionary.getInstance().translate("ce74d0c0-f4db-419a-8193-ab79815a6635", "Data", ContextType.UserMessage);
	private static final String MinDateExceeded = Dictionary.getInstance().translate("8fef38a2-3087-44e0-bcb7-b7af5b16a095", "Przekroczono datę minimalną.", ContextType.UserMessage);
	private static final String MaxDateExceeded = Dictionary.getInstance().translate("d527b42a-19cf-4c9d-bcde-d28a4364c788", "Przekroczono datę maksymalną.", ContextType.UserMessage);
	/**
	 * Pixel sizes are scaled once from design units through DisplayMeasure, so they follow the
	 * screen density of the first use.
	 */
	private static final int MinWidth = DisplayMeasure.getInstance().scalePixelLength(100);
	private static final int Height = DisplayMeasure.getInstance().scalePixelLength(37);
	private static final int ClearButtonLeftPadding = DisplayMeasure.getInstance().scalePixelLength(2);
	private static final String SetButtonText = Dictionary.getInstance().translate("27f204cc-784a-4d25-9d09-322c130048ae", "Ustaw", ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary.getInstance().translate("4d11c1df-0acd-4dcc-b08d-1b25ff10b8fd", "Anuluj", ContextType.UserMessage);
	private static final String SelectDateTitle = Dictionary.getInstance().translate("de48fc6d-d250-478d-a58b-20cfcf70d23e", "Ustaw datę", ContextType.UserMessage);
	private static final int Padding = DisplayMeasure.getInstance().scalePixelLength(3);
	private Button _button;
	private ImageView _clearButton;
	/**
	 * When false, setDate(null) keeps the stored date and the clear button stays disabled.
	 */
	private boolean _canBeNull = true;
	/**
	 * Created together with the dialog in createDialog; the Set listener reads the picked day from
	 * it.
	 */
	private DatePickerControl _datePicker;
	private Dialog _dialog;
	private boolean _shownDialog = false;
	private OnControlValidation _onControlValidation;
	private final PropertyChangeHandler _propChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<Binding>();
	/**
	 * Current value; null means no date. Readers get copies through getDate, never this object.
	 */
	private Calendar _date = null;
	/**
	 * Optional upper bound; the Set listener clamps any later date to it.
	 */
	private Calendar _displayDateEnd = null;
	/**
	 * Optional lower bound; the Set listener clamps any earlier date to it.
	 */
	private Calendar _displayDateStart = null;
	private OnSelectedChanged _selectedChanged = null;
	/**
	 * When true, stored dates get hour and minute set to 0; when false, the Set listener keeps the
	 * hour and minute of the current value, or of now if there is none.
	 */
	private boolean _shouldZeroTime = true;

    /**
     * Runs when the dialog's Set button is pressed and turns the picker's day into the stored
     * value.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _dateSetListener = new ZallaTia.Controls.Dialog.OnClickListener()
    {
		@Override
		public boolean onClick(View v)
		{
			try
			{
				_shownDialog = false;
				
				Date currentDate = getDate();
				int year = _datePicker.getYear();
				int month = _datePicker.getMonth();
				int day = _datePicker.getDayOfMonth();
				
				// The custom listener gets a null view, since the call comes from the dialog and
				// not from the picker.
				if (_customDateChangedListener != null)
					_customDateChangedListener.onDateChanged(null, year, month, day);
				
				// With no stored value, the current time supplies hour and minute when time
				// zeroing is off.
				if (currentDate == null)
					currentDate = new Date();
				Calendar date = null;

				 // The month is zero-based, as Calendar expects; e.g. day 5 of month 2 with
				 // zeroing on gives 00:00 on the fifth of March.
				 if (_shouldZeroTime)
				 	date = new GregorianCalendar(year, month, day);
				 else
					date = new GregorianCalendar(year, month, day, currentDate.getHours(), currentDate.getMinutes());
		
				 date.set(Calendar.SECOND, 0);
				 date.set(Calendar.MILLISECOND, 0);
				 
				// The lower bound is checked first, so if both bounds are set and crossed the
				// upper bound wins.
				if (_displayDateStart != null && date.before(_displayDateStart))
				{
					date = _displayDateStart;
					Toast.makeText(getContext().getApplicationContext(), MinDateExceeded, Toast.LENGTH_SHORT).show();
				}
				
				if (_displayDateEnd != null && date.after(_displayDateEnd))
				{
					date = _displayDateEnd;
					Toast.makeText(getContext().getApplicationContext(), MaxDateExceeded, Toast.LENGTH_SHORT).show();
				}
				
				// setDate gets a fresh Date from getTime, so the bound calendars are not shared
				// with _date.
				setDate(date.getTime());
				
				if (_selectedChanged != null)
					_selectedChanged.selectedChanged();
		
				// The result is not used here; the call refreshes the validation state held by the
				// ControlExtension.
				getValidationInfo();
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
			// The click is always reported as handled, even after an error in the block above.
			return true;
		}
    };

    private final UUID _guid = UUID.randomUUID();
    private IControl.OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
    private IControl.OnEnabledChanged _enabledChanged = null;
    
    /**
     * Closes the dialog and leaves the stored date unchanged.
     */
    private final ZallaTia.Controls.Dialog.OnClickListener _cancelListener = new ZallaTia.Controls.Dialog.OnClickListener()
	{
		@Override
		public boolean onClick(View v)
		{
			_shownDialog = false;
			_dialog.dismiss();
			return true;
		}
	};
	
	/**
	 * Opens the date dialog from the main button, from show and from onError.
	 */
	private final View.OnClickListener _dateSelectListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
            	// Without a stored date the dialog starts on today.
            	Calendar calendar = new GregorianCalendar();
    			if (_date != null)
    				calendar = _date;
    			
            	// The dialog is built once; later openings only move the picker to the current
            	// value.
            	if (_dialog == null)
            	{
    				_dialog = createDialog(calendar);
            		// _dialog is assigned only after createDialog returns, so the title is set
            		// here rather than through the picker's init callback.
            		handleDateChanged(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                }
            	else
            	{
    				_datePicker.updateDate(calendar);
            	}
        		_dialog.show();
        		_shownDialog = true;
            }
            catch (Exception e)
            {
            	ExceptionHandler.handleException(e);
            }
        }
    };


    /**
     * Goes through setDate, so a disallowed null leaves the value in place but still refreshes
     * display and clear button.
     */
    private final View.OnClickListener _clearClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        	setDate(null);
        }
    };
    private DatePickerControl.OnDateChangedListener _customDateChangedListener = null;
	/**
	 * Forwards every day change in the open picker to handleDateChanged so the dialog title
	 * follows the selection.
	 */
	private final DatePickerControl.OnDateChangedListener _dateChanged = new DatePickerControl.OnDateChangedListener()
	{
		@Override
		public void onDateChanged(DatePickerControl view, int year, int monthOfYear, int dayOfMonth)
		{
			try
			{
				DatePickerView.this.handleDateChanged(year, monthOfYear, dayOfMonth);
			}
			catch (Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};

	/**
	 * Null means not set; once set, setRequired no longer reaches the ControlExtension and
	 * getValidationInfo uses the null-date check instead of the bindings.
	 */
	protected Boolean _hardRequired = null;
	private final ControlExtension _controlExtension;
    
    /**
	 * Tworzy nową instancję obiektu na podstawie kontekstu.
	 * @param context bieżący kontekst;
	 */
	public DatePickerView(Context context)
	{
		super(context);
		_controlExtension = new ControlExtension(context, this);
		initialize(context);
	}
	
	/**
	 * Tworzy nową instancję obiektu na podstawie kontekstu i atrybutów wyglądu.
	 * @param context bieżący kontekst;
	 * @param attrs atrybuty wyglądu zdefiniowane dla obiektu.
	 */
	public DatePickerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		_controlExtension = new ControlExtension(context, this);
		initialize(context);
	}
	
	public void setCustomOnDateChangedListener(DatePickerControl.OnDateChangedListener listener)
	{
		_customDateChangedListener = listener;
	}
	
    /**
     * Sets the dialog title to the formatted day; does nothing until the dialog exists.
     */
    protected void handleDateChanged(int year, int monthOfYear, int dayOfMonth) throws Exception
    {
        if (_dialog != null)
        {
        	Calendar c = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        	Date date = c.getTime();
        	
        	String displayText = getDisplayText(date);
            _dialog.setWindowTitle(displayText);
        }
    }

    /**
     * Formats through the shared DateFormatter; null gives null, which leaves the button showing
     * its hint.
     */
    private String getDisplayText(Date date)
    {
    	if (date == null)
    		return null;
    	
    	DateFormatter dateFormatter = DateFormatter.getInstance(); 
    	return dateFormatter.formatDate(date);
    }

	@Override
	public void addBinding(Binding binding)
	{
		_bindings.add(binding);
	}
	
	@Override
	public void clearBindings()
	{
		// Each binding is detached first, then the list is emptied.
		for (Binding binding : _bindings)
			binding.clearBinding();
		_bindings.clear();
	}
    
	private void createButton(Context context)
	{
		_button = new Button(context);
		_button.setButtonStyle(ButtonStyle.GreyMini);
		// Weight 1 lets the button take the width left over after the clear button.
		_button.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		_button.setHint(DateHint);
		_button.setMinWidth(MinWidth);
		_button.setHeight(Height);
	}
	
	private void createClearButton(Context context)
	{
		_clearButton = new ImageView(context);
		_clearButton.setPadding(ClearButtonLeftPadding, 0, 0, 0);
		// Starts disabled; updateClearButton enables it once a date is set.
		_clearButton.setEnabled(false);
		
		Drawable clearDrawable = ButtonStyleFactory.createStateDrawable(context, R.drawable.del_act, R.drawable.del_unact_silver);
		_clearButton.setImageDrawable(clearDrawable);
	}
	
	/**
	 * Parameters come in day, month, year order, while init takes year, month, day.
	 */
	private DatePickerControl createDatePicker(Context context, int day, int month, int year)
	{
        DatePickerControl datePicker = new DatePickerControl(context);
        datePicker.init(year, month, day, _dateChanged);
        datePicker.setLayoutParams(new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
        datePicker.setPadding(Padding, Padding, Padding, Padding);
		return datePicker;
	}

	/**
	 * Besides returning the dialog, this replaces _datePicker, so it must run before the Set
	 * listener reads the picker.
	 */
	protected Dialog createDialog(Calendar date) throws Exception
	{
		Context context = getContext();
		Dialog.Builder builder = new Dialog.Builder(context);
		_datePicker = createDatePicker(context, date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MONTH), date.get(Calendar.YEAR));
        builder.setContentView(_datePicker);
        
        builder.setActionButtonText(SetButtonText);
        builder.setActionButtonStyle(ButtonStyle.Blue);
        builder.setActionButtonListener(_dateSetListener);
        
        builder.setCancelButtonText(CancelButtonText);
        builder.setCancelButtonStyle(ButtonStyle.Grey);
        builder.setCancelButtonListener(_cancelListener);
		
        builder.setTitle(SelectDateTitle);
        builder.setTitleIcon(R.drawable.ico_dial_datepicker);
        Dialog dialog = builder.create();
        dialog.getContentLayout().setGravity(Gravity.CENTER);
        return dialog;
	}

	@Override
	public List<Binding> getBindings()
	{
		return _bindings;
	}
	
	@Override
	public ControlExtension getControlExtension()
	{
		return _controlExtension;
	}
	@Override
	public Unit getControlHeight()
	{
		// Uses the last measure pass, so it is 0 before the first layout; the pixel value is
		// converted with scaleDipLength.
		int measuredHeight = this.getMeasuredHeight();
		
		int newMeasuredHeight = DisplayMeasure.getInstance().scaleDipLength(measuredHeight);
		
		return new Unit(newMeasuredHeight);
	}
	
	@Override
	public IControl getControlParent()
	{
		// Returns null when the parent is not an IControl, e.g. a plain layout.
		ViewParent parent = getParent();
		if (!(parent instanceof IControl))
			return null;
		return (IControl)parent;
	}
	
	/**
	 * The custom validator is called only when one is set and a date is stored, under the property
	 * name Date.
	 */
	protected PropertyValidation getControlPropertyValidation() throws Exception
	{
		Date date = this.getDate();
		if (_onControlValidation == null || date == null)
			return null;
		
		PropertyValidation pv = _onControlValidation.validateControlProperty(this, "Date", date);
		return pv;
	}
	
	/**
	 * Builds the hard-required result: an error when no date is set, otherwise an empty
	 * ValidationInfo, so the collection is never empty.
	 */
	private PropertyValidation getControlValidationInfo()
	{
		PropertyValidation pv = new PropertyValidation();
		pv.setPropertyName(ControlValidationName);
		List<ValidationInfo> errorList = pv.getValidationInfoCollection();
		
		final Date date = getDate();
		
		if ((date == null))
		{
			ValidationInfo vi = new ValidationInfo();
			vi.setValidationType(ValidationType.Error);
			vi.setMessage(ControlRequirementErrorMessage);
			errorList.add(vi);
		}
		
		if (pv.getValidationInfoCollection().size() == 0)
			errorList.add( new ValidationInfo() );
		
		return pv;
	}

	@Override
	public Unit getControlWidth()
	{
		int measuredWidth = this.getMeasuredWidth();
		int newMeasuredWidth = DisplayMeasure.getInstance().scaleDipLength(measuredWidth);
		return new Unit(newMeasuredWidth);
	}
	
	public Date getDate()
	{
		// Calendar.getTime returns a new Date, so callers cannot change the stored value through
		// it.
		return _date != null ? _date.getTime() : null;
	}

	@Override
	public String getLabelText()
	{
		return _controlExtension.getLabelText();
	}
	
	public Date getMaxDate()
	{
		return _displayDateEnd != null ? _displayDateEnd.getTime() : null;
	}
	
	public Date getMinDate()
	{
		return _displayDateStart != null ? _displayDateStart.getTime() : null;
	}
	
	@Override
	public Unit getMinHeightAsUnit()
	{
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit()
	{
		return _minWidth;
	}

	@Override
	public String getNotificationInfo()
	{
		return _controlExtension.getNotificationInfo();
	}
	
	@Override
	public UUID getObjectId()
	{
		return _guid;
	}
	
	@Override
	public PropertyChangeHandler getPropertyHandler()
	{
		return _propChangeHandler;
	}
	
	/**
	 * With hard-required set, only the null-date check runs; otherwise each binding with a
	 * validated object adds its validation. The custom validator result is added in both cases,
	 * and the collection is pushed to the ControlExtension only when something handled it.
	 */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		List<PropertyValidation> collection = new ArrayList<PropertyValidation>();

		boolean isHandled = false;

		if ((_hardRequired != null) && (_hardRequired))
		{
			PropertyValidation pv = getControlValidationInfo();
			if (pv != null)
				collection.add(pv);

			isHandled = true;
		}
		else
		{
			if (_bindings == null)
				isHandled = false;
			else
			{
				for (Binding binding : _bindings)
				{
					// Bindings without a validated object are skipped.
					if (binding.getValidatedObject() == null)
						continue;

					PropertyValidation pv = binding.getValidation();
					if (pv != null)
						collection.add(pv);
				}

				isHandled = true;
			}
		}

		PropertyValidation pv = this.getControlPropertyValidation();
		if (pv != null)
		{
			collection.add(pv);
			isHandled = true;
		}

		if (isHandled)
			_controlExtension.setValidationInfoCollection(collection);

		return collection;
	}
	
	@Override
	public IControl getValidationView()
	{
		return _controlExtension.getValidationView();
	}

	@Override
	public Object getValue()
	{
		return _value;
	}

	/**
	 * Both buttons must exist before they are added; the main button is the view that shows
	 * validation state.
	 */
	private void initialize(Context context)
	{
		setGravity(Gravity.CENTER_VERTICAL);
        
        initializeButtons(context);

        this.addView(_button);
        this.addView(_clearButton);
        
        _controlExtension.setValidationView(_button);

        _button.setOnClickListener(_dateSelectListener);
        _clearButton.setOnClickListener(_clearClickListener);
        // Dialog mode is turned on by default for every instance.
        setDialogMode(true);
	}
	
	private void initializeButtons(Context context)
	{
		createButton(context);
		createClearButton(context);
	}
	
	@Override
	public boolean isDialogMode()
	{
		return _controlExtension.isDialogMode();
	}
	
	@Override
	public boolean isHideValidation()
	{
		return _controlExtension.isHideValidation();
	}

	@Override
	public boolean isRequired()
	{
		return _controlExtension.isRequired();
	}
	
	@Override
	public boolean isVisible()
	{
		return VISIBLE == this.getVisibility(); 
	}
	
	/**
	 * Requesting focus triggers onFocusChanged, which validates and shows the error, then the
	 * dialog opens so the user can fix the value.
	 */
	@Override
	public void onError()
	{
		this.setFocusableInTouchMode(true);
		this.requestFocus();
		
		_button.performClick();
	}
	
	/**
	 * Validation runs on every focus change; the error is shown while focused and hidden when
	 * focus leaves.
	 */
	@Override
	protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect)
	{
		super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

		try
		{
			getValidationInfo();

			if ((!gainFocus))
			{
				_controlExtension.hideError();
				return;
			}
			
			_controlExtension.showError();
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public void onPropertyChange(String propertyName, Object value)
	{
		if (_propChangeHandler != null)
			_propChangeHandler.firePropertyChange(propertyName, value);
	}
	
	/**
	 * Turning nulls off while empty stores now, with seconds and milliseconds at 0 and the time
	 * zeroed if enabled, and updates the text; no property change is fired and the clear button is
	 * not updated here.
	 */
	public void setCanBeNull(boolean value)
	{
		_canBeNull = value;
		if (!value && _date == null)
		{
			_date = new GregorianCalendar();
			_date.set(Calendar.SECOND, 0);
			_date.set(Calendar.MILLISECOND, 0);
			
			zeroCalendar(_date);
			updateDisplay();
		}
	}
	
	/**
	 * Stores a copy of the given moment in _date, reusing the existing Calendar when there is one.
	 */
	public void setDate(Date date)
	{
		if (date != null)
		{
			if (_date == null)
			{
				_date = new GregorianCalendar();
				_date.set(Calendar.SECOND, 0);
				_date.set(Calendar.MILLISECOND, 0);
			}
	
			// zeroDate changes the passed Date in place, so with zeroing on the caller's object
			// also becomes 00:00; seconds and milliseconds come from the argument, since setTime
			// replaces all fields.
			zeroDate(date);
			_date.setTime(date);
		}
		else
		{
			// A null clears the value only when nulls are allowed; otherwise the previous date
			// stays.
			if (_canBeNull)
				_date = null;
		}

		
		// Listeners get the argument as passed, fired before the display is refreshed.
		onPropertyChange("Date", date);

		updateDisplay();
		updateClearButton();
	}
		
	@Override
	public void setDialogMode(boolean value)
	{
		_controlExtension.setDialogMode(value);
	}
	
	public void setEms(int ems)
	{
		_button.setEms(ems);
	}

	public void setEnableClear(boolean value)
	{
		_clearButton.setVisible(value);
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		// The clear button state depends on isEnabled, so it is recomputed after the change.
		super.setEnabled(enabled);
		_button.setEnabled(enabled);
		
		updateClearButton();
		try
		{
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(enabled);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
	@Override
	public void setEnableValidation(boolean value)
	{
		_controlExtension.setValidationEnabled(value);
	}
	
	@Override
	public void setHardRequired(Boolean value)
	{
		// ustalamy wartosc okreslajaca czy ma byc wyswietlona ikona wymagalnosci pola
		setRequired(value);

		// Assigned after setRequired, because setRequired forwards only while _hardRequired is
		// null; in the other order the required flag would not reach the ControlExtension.
		_hardRequired = value;
	}
	
	@Override
	public void setHideValidation(boolean value)
	{
		_controlExtension.setHideValidation(value);
	}

	@Override
	public void setLabelText(String text)
	{
		_controlExtension.setLabelText(text);
	}
	
	/**
	 * date must not be null; it is zeroed in place like in setDate, then copied into the bound.
	 */
	public void setMaxDate(Date date)
	{
		if (_displayDateEnd == null)
		{
			_displayDateEnd = new GregorianCalendar();
			_displayDateEnd.set(Calendar.SECOND, 0);
			_displayDateEnd.set(Calendar.MILLISECOND, 0);
		}
		
		zeroDate(date);
		_displayDateEnd.setTime(date);
	}

	/**
	 * date must not be null; like setMaxDate, the caller's Date is zeroed in place when zeroing is
	 * on.
	 */
	public void setMinDate(Date date)
	{
		if (_displayDateStart == null)
			_displayDateStart = new GregorianCalendar();

		zeroDate(date);
		_displayDateStart.setTime(date);
	}
	
	/**
	 * value must not be null, since its length is scaled to pixels right away.
	 */
	@Override
	public void setMinHeight(Unit value)
	{
		_minHeight = value;
		int heightLength = DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength());
		setMinimumHeight(heightLength);
	}

	@Override
	public void setMinWidth(Unit value)
	{
		_minWidth = value;
		int widthLength = DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength());
		setMinimumWidth(widthLength);
	}

	@Override
	public void setNotificationInfo(String value)
	{
		_controlExtension.setNotificationInfo(value);
	}
	
	@Override
	public void setOnControlValidation(OnControlValidation ocv)
	{
		_onControlValidation = ocv;
	}
	
	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged handler)
	{
		_enabledChanged = handler;
	}
	
	public void setOnSelectedChanged(OnSelectedChanged selectedChanged)
	{
		_selectedChanged = selectedChanged;
	}
	
	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged handler)
	{
		_visibleChanged = handler;
	}
	
	/**
	 * Ignored once a hard-required value has been set.
	 */
	@Override
	public void setRequired(boolean value)
	{
		if (_hardRequired == null)
			_controlExtension.setRequired(value);
	}
	
	/**
	 * Affects only dates stored after this call; the current value is left as it is.
	 */
	public void setShouldZeroTime(boolean value)
	{
		_shouldZeroTime = value;
	}

	@Override
	public void setValidationView(IControl validationView)
	{
		_controlExtension.setValidationView(validationView);
	}

	@Override
	public void setValue(Object value)
	{
		_value = value;		
	}

	/**
	 * GONE removes the control from layout, so hidden pickers take no space.
	 */
	@Override
	public void setVisible(boolean visible)
	{
		try
		{
			if (visible)
				setVisibility(View.VISIBLE);
			else
				setVisibility(View.GONE);

			if (_visibleChanged != null)
				_visibleChanged.visibleChanged(visible);
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}
	
    /**
     * Opens the dialog as if the main button were tapped.
     */
    public void show()
    {
    	if (_dateSelectListener != null)
    		_dateSelectListener.onClick(this);
    }

	/**
	 * The clear button is enabled only when the control is enabled, a date is set and nulls are
	 * allowed; e.g. enabled with a date but nulls off gives false.
	 */
	private void updateClearButton()
	{
		boolean value = this.isEnabled();
		if (value)
		{
			if (this.getDate() != null && _canBeNull)
				value = true;
			else
				value = false;
		}

		_clearButton.setEnabled(value);
	}

    private void updateDisplay()
    {
    	String displyText = getDisplayText(getDate());
		_button.setText(displyText);
    }

    /**
     * Sets hour and minute to 0 only when zeroing is on, changing the passed Calendar itself.
     */
    private Calendar zeroCalendar(Calendar date)
    {
		 if (_shouldZeroTime)
		 {
			 date.set(Calendar.HOUR_OF_DAY, 0);
			 date.set(Calendar.MINUTE, 0);
		 }
		 return date;
    }

    /**
     * Same as zeroCalendar for a Date, through its hour and minute setters; the argument is
     * changed and returned.
     */
    private Date zeroDate(Date date)
    {
		 if (_shouldZeroTime)
		 {
			 date.setHours(0);
			 date.setMinutes(0);
		 }
		 return date;
    }
}
