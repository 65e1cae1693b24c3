/*
 * Shows a date, time or date-and-time value as a grey button with a clear icon beside it, and
 * edits it in a dialog whose content comes from RangeViewFactory. Tapping the button opens the
 * dialog. Confirming copies the factory's calendar into _dateTime and normalizes it for the
 * current format. It then fires the "Date" and "DateString" property changes, refreshes the clear
 * icon and validation, and notifies the selection listener. The enabled, visible and required
 * states each have a hard lock that makes later soft setters no-ops. setFormat must run before any
 * text or zeroing work, because those paths switch on _format; initialize does this with TimeDate.
 */
package ZallaTia.Controls.DateTime;

import ZallaTia.Common.DateFormatter;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.TimeDateFormat;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Controls.Buttons.Button;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ButtonStyleFactory;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DateTime.Factory.OnDateTimeChanged;
import ZallaTia.Controls.DateTime.Factory.RangeViewFactory;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.R;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Label, required, enabled, dialog-mode and validation settings live in the ControlExtension.
 * Value, format, range, dialog and hard locks are kept here.
 */
public class DateTimePicker extends LinearLayout implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport {
	
	/**
	 * Button width in ems: getEms picks LongEms only for TimeDate and Ems for Date and Time.
	 */
	private static final int Ems = 6;
	private static final int LongEms = 8;
	/**
	 * These translated strings are resolved once, when the class loads, and are shared by every
	 * instance.
	 */
	private static final String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Warto\u015b\u0107", ContextType.UserMessage);
	private static final String ControlRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Brak wymaganej warto\u015bci dla daty.", ContextType.UserMessage);
	private static final String SetButtonText = Dictionary.getInstance().translate("27f204cc-784a-4d25-9d09-322c130048ae", "Ustaw", ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary.getInstance().translate("4d11c1df-0acd-4dcc-b08d-1b25ff10b8fd", "Anuluj", ContextType.UserMessage);
	private static final String SelectDateTitle = Dictionary.getInstance().translate("de48fc6d-d250-478d-a58b-20cfcf70d23e", "Ustaw dat\u0119", ContextType.UserMessage);
	private static final int NoDateTextColor = Color.rgb(0x66, 0x66, 0x66);
	/**
	 * The three placeholder spans are coloured grey once in the static block, and every picker
	 * shows the same span objects.
	 */
	private static final SpannableString DateAndTimeText = new SpannableString(Dictionary.getInstance().translate("75774818-248b-4afa-9ee1-e4a92c28b3b7", "Data i czas", ContextType.UserMessage)); //$NON-NLS-1$
	private static final SpannableString TimeText = new SpannableString(Dictionary.getInstance().translate("e9329251-13a2-4126-9b1c-031dc4ffadb7", "Czas", ContextType.UserMessage)); //$NON-NLS-1$
	private static final SpannableString DateText = new SpannableString(Dictionary.getInstance().translate("eb35e76f-8702-44af-876f-3d9c651f3c5d", "Data", ContextType.UserMessage));
	/**
	 * Paddings are scaled to pixels once at class load. createButton and createClearButton add
	 * them to the style's own padding.
	 */
	private static final int LeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
	private static final int HPadding = DisplayMeasure.getInstance().scalePixelLength(5);
	private static final int Background = Color.rgb(242, 243, 244);
	/**
	 * The factory builds the dialog body and holds the calendar being edited, along with its min
	 * and max dates and its choice type.
	 */
	private final RangeViewFactory _factory;
	/**
	 * Null means no value; the button then shows the grey placeholder for the format.
	 */
	private Calendar _dateTime = null;
	/**
	 * Set only by setFormat and read by zeroCalendar to decide which fields to reset.
	 */
	private boolean _shouldZeroTime;
	private boolean _shouldZeroDate;
	private Date _dateTimeMax = null;
	private Date _dateTimeMin = null;
	private ImageView _clearButton;
	/**
	 * Created lazily on the first open and dropped by setFormat, so the next open rebuilds it for
	 * the new choice type.
	 */
	private Dialog _dialog;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private final ControlExtension _controlExtension;
	private final UUID _guid = UUID.randomUUID();
	private Object _value = null;
	private IControl.OnEnabledChanged _enabledChanged = null;
	private IControl.OnVisibleChanged _visibleChanged = null;
	private final PropertyChangeHandler _propChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<Binding>();
	private TimeDateFormat _format;
	private final View.OnClickListener _dateSelectClicked = new View.OnClickListener() {
		public void onClick(View v) {
			handleDateSelect(true);
		}
	};
	private Button _dateSelect;
	private final ZallaTia.Controls.Dialog.OnClickListener _dateSetListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		public boolean onClick(View v) {
			handleDateSelected();
			return true;
		}
	};
	/**
	 * Stops a second open while the dialog is up. The Set and Cancel handlers both clear it.
	 */
	private boolean _shownDialog = false;
	private LinearLayout _dialogBottomLayout;
	private VerticalSpacer _dialogBottomSpacer;
	private final ZallaTia.Controls.Dialog.OnClickListener _cancelListener = new ZallaTia.Controls.Dialog.OnClickListener() {
		public boolean onClick(View v) {
			_shownDialog = false;
			_dialog.dismiss();
			return true;
		}
	};
	/**
	 * Called by the factory while the user edits, so the dialog title follows the edited value.
	 * Failures go to ExceptionHandler instead of escaping into the factory.
	 */
	private final OnDateTimeChanged _dateTimeChanged = new OnDateTimeChanged() {
		public void changed(Calendar calendar) {
			try {
				handleDateTimeChanged(calendar);
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	};
	/**
	 * Hard locks: null means unlocked. A non-null value makes the matching soft setter do nothing.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	private Boolean _hardRequired = null;
	private View.OnClickListener _clearButtonClicked = new View.OnClickListener() {
		public void onClick(View v) {
			handleClearButtonClicked();
		}
	};
	/**
	 * Turns the factory's date part on or off and shows or hides the dialog's bottom spacer and
	 * layout to match. It then retitles the dialog from the factory's calendar.
	 */
	protected void handleNoDateChecked(boolean checked) throws Exception {
		_factory.updateDateEnabled(checked);
		int vis = checked ? LinearLayout.VISIBLE : LinearLayout.GONE;
		if(_dialogBottomSpacer != null)
			_dialogBottomSpacer.setVisibility(vis);
		if(_dialogBottomLayout != null)
			_dialogBottomLayout.setVisibility(vis);
		updateTitle();
	}

	/**
	 * setDateTime(null) fires "Date" and "DateString" with null. The icon is then disabled
	 * directly, because updateClearButtons is not called on this path.
	 */
	protected void handleClearButtonClicked() {
		setDateTime(null);
		_clearButton.setEnabled(false);
		updateButtonText();
	}
	private boolean _canBeEnabled = true;
	static {
		SpannableTextUtils.setupTextColor(DateAndTimeText, NoDateTextColor);
		SpannableTextUtils.setupTextColor(DateText, NoDateTextColor);
		SpannableTextUtils.setupTextColor(TimeText, NoDateTextColor);
	}
	/**
	 * The extension and factory must exist before initialize, because initialize calls setFormat,
	 * which uses _factory and the button.
	 */
	public DateTimePicker(Context context) throws LibraryException {
		super(context);
		_controlExtension = new ControlExtension(context, this);
		_factory = new RangeViewFactory(context, _dateTimeChanged, null);
		initialize(context);
	}
	public void addBinding(Binding binding) {
		_bindings.add(binding);
	}
	/**
	 * Each binding is released through clearBinding before the list is emptied.
	 */
	public void clearBindings() {
		for (Binding binding : _bindings)
			binding.clearBinding();
		_bindings.clear();
	}
	/**
	 * Adds the scaled paddings to the style's padding. For example, a style left padding of 10px
	 * with LeftPadding of 12px gives 22px on the left, and the right side gets the same extra.
	 * Weight 1 lets the button take the width left beside the clear icon.
	 */
	private Button createButton(Context context) {
		Button ret = new Button(context);
		ret.setButtonStyle(ButtonStyle.GreyMini);
		ret.setOnClickListener(_dateSelectClicked);
		ret.setGravity(Gravity.LEFT);
		ret.setLineSpacing(0f, 1.2f);
		int paddingLeft = LeftPadding;
		int paddingLeftFull = ret.getPaddingLeft() + paddingLeft;
		int hPadding = HPadding;
		int paddingTop = ret.getPaddingTop() + hPadding;
		int paddingRightFull = ret.getPaddingRight() + paddingLeft;
		int paddingBottom = ret.getPaddingBottom() + hPadding;
		ret.setPadding(paddingLeftFull, paddingTop, paddingRightFull, paddingBottom);
		ret.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
		return ret;
	}
	/**
	 * The factory view sits in a centered vertical layout inside a ScrollView, so a tall picker
	 * can scroll on small screens.
	 */
	private ScrollView createContentLayout(Context context, Calendar date) {
		ScrollView ret = new ScrollView(context);
		LinearLayout contentView = new LinearLayout(context);
		contentView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		contentView.setOrientation(LinearLayout.VERTICAL);
		contentView.setGravity(Gravity.CENTER);
		contentView.setBackgroundColor(Background);
		ret.addView(contentView);
		View dateTimeInternalLayout = _factory.create(date);
		contentView.addView(dateTimeInternalLayout);
		return ret;
	}
	/**
	 * Set routes to handleDateSelected and Cancel only clears _shownDialog and dismisses. Neither
	 * handler touches the stored value on cancel.
	 */
	private ZallaTia.Controls.Dialog.Dialog createDialog(Calendar calendar) throws Exception {
		Context context = getContext();
		
		Dialog.Builder builder = new Dialog.Builder(context);
		builder.setContentView(createContentLayout(context, calendar));
		
		builder.setActionButtonText(SetButtonText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(_dateSetListener);
		
		builder.setCancelButtonText(CancelButtonText);
		builder.setCancelButtonStyle(ButtonStyle.Grey);
		builder.setCancelButtonListener(_cancelListener);
		
		builder.setTitle(SelectDateTitle);
		builder.setTitleIcon(R.drawable.ico_dial_datepicker);
		
		Dialog ret = builder.create();
		ret.getContentLayout().setGravity(Gravity.CENTER);
		return ret;
	}
	/**
	 * Dropping the reference forces handleDateSelect to build a new dialog on the next open.
	 */
	private void destroyDialog() {
		if (_dialog != null)
			_dialog.setOwnerActivity(null);
		_dialog = null;
	}
	public List<Binding> getBindings() {
		return _bindings;
	}
	protected Calendar getCalendar() {
		return _dateTime;
	}
	public ControlExtension getControlExtension() {
		return _controlExtension;
	}
	/**
	 * The measured size is converted back to dip. It is 0 until the view has been measured.
	 */
	public Unit getControlHeight() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}
	public IControl getControlParent() {
		ViewParent parent = this.getParent();
		return (parent instanceof IControl) ? (IControl)parent : null;
	}
	/**
	 * Only checks presence. A missing value yields an error pointing at the date button, otherwise
	 * a correct entry; both use the same validation name.
	 */
	private List<PropertyValidation> getControlValidationInfo() {
		List<PropertyValidation> ret = new ArrayList<PropertyValidation>();
		Date date = this.getDate();
		PropertyValidation validation;
		if (date == null) {
			validation = PropertyValidation.getErrorValidation(ControlValidationName, ControlRequirementErrorMessage);
			validation.setControl(_dateSelect);
		} else {
			validation = PropertyValidation.getCorrectValidation(ControlValidationName);
		}
		ret.add(validation);
		return ret;
	}
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}
	public Date getDate() {
		return getDateTime();
	}
	public Date getDateTime() {
		Calendar cal = _dateTime;
		return (cal == null) ? null : cal.getTime();
	}
	private Date getDateTimeMax() {
		return _dateTimeMax;
	}
	private Date getDateTimeMin() {
		return _dateTimeMin;
	}
	private int getEms() {
		return (_format == TimeDateFormat.TimeDate ? LongEms : Ems);
	}
	public TimeDateFormat getFormat() {
		return _format;
	}
	public String getLabelText() {
		return _controlExtension.getLabelText();
	}
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}
	public String getNotificationInfo() {
		return _controlExtension.getNotificationInfo();
	}
	public UUID getObjectId() {
		return _guid;
	}
	public PropertyChangeHandler getPropertyHandler() {
		return _propChangeHandler;
	}
	/**
	 * Shows the grey placeholder for the format when empty, otherwise the value formatted by
	 * DateFormatter.
	 */
	private CharSequence getText() {
		SpannableStringBuilder ret = new SpannableStringBuilder();
		Calendar calendar = _dateTime;
		if (calendar == null) {
			CharSequence text = getDefaultText();
			ret.append(text);
		} else {
			CharSequence text = getDateText(calendar);
			ret.append(text);
		}
		return ret;
	}
	/**
	 * Any format other than Date, TimeDate or Time yields an empty placeholder.
	 */
	private CharSequence getDefaultText() {
		CharSequence ret;
		switch (_format) {
			case Date:
				ret = DateText;
				break;
			case TimeDate:
				ret = DateAndTimeText;
				break;
			case Time:
				ret = TimeText;
				break;
			default:
				ret = "";
				break;
		}
		return ret;
	}
	private String getDialogTitleText(Calendar calendar) {
		StringBuilder ret = new StringBuilder();
		String dateText = getDateWithDayText(calendar);
		ret.append((dateText == null) ? "" : dateText); //$NON-NLS-1$
		return ret.toString();
	}
	/**
	 * Builds text such as "<formatted value> (<long weekday name>)", taking the weekday from
	 * DAY_OF_WEEK. It returns null when the calendar is null.
	 */
	private String getDateWithDayText(Calendar calendar) {
		String ret = null;
		if (calendar != null) {
			StringBuilder builder = new StringBuilder();
			String dateText = getDateText(calendar).toString();
			if (dateText != null) {
				int day = calendar.get(Calendar.DAY_OF_WEEK);
				String dayString = DateUtils.getDayOfWeekString(day, DateUtils.LENGTH_LONG);
				builder.append(dateText).append(" (").append(dayString).append(')'); //$NON-NLS-1$
				ret = builder.toString();
			}
		}
		return ret;
	}
	private CharSequence getDateText(Calendar calendar) {
		String ret = null;
		if (calendar != null) {
			Date date = calendar.getTime();
			switch (_format) {
				case Date:
					ret = DateFormatter.getInstance().formatDate(date);
					break;
				case TimeDate:
					ret = DateFormatter.getInstance().formatDateTime(date);
					break;
				case Time:
					ret = DateFormatter.getInstance().formatTime(date);
					break;
			}
		}
		return ret;
	}
	/**
	 * Only the hard-required lock selects the presence check, and in that case bindings are
	 * ignored. Otherwise each binding with a validated object contributes its validation, and a
	 * "Date" target is pointed at the button. The list reaches the extension only when one of
	 * these paths ran; with no bindings and no lock, an empty list is returned and the extension
	 * is left untouched.
	 */
	public List<PropertyValidation> getValidationInfo() throws Exception {
		List<PropertyValidation> ret = new ArrayList<PropertyValidation>();
		boolean validate = false;
		if (_hardRequired != null && _hardRequired == true) {
			List<PropertyValidation> controlValidationInfo = getControlValidationInfo();
			if (controlValidationInfo != null) {
				ret.addAll(controlValidationInfo);
			}
			validate = true;
		} else {
			List<Binding> bindings = _bindings;
			int bindingCount = (bindings == null) ? 0 : bindings.size();
			if (bindingCount > 0) {
				validate = true;
				for (Binding binding : _bindings) {
					if (binding.getValidatedObject() != null) {
						PropertyValidation validation = binding.getValidation();
						String name = binding.getTargetPropertyName();
						if (validation != null) {
							ret.add(validation);
							updateValidationControl(name, validation);
						}
					}
				}
			}
		}
		if (validate) {
			_controlExtension.setValidationInfoCollection(ret);
		}
		return ret;
	}
	public IControl getValidationView() {
		return _controlExtension.getValidationView();
	}
	public Object getValue() {
		return _value;
	}
	/**
	 * When empty, the dialog starts from the current clock time with seconds and milliseconds
	 * zeroed. The first open builds the dialog and sets its title, while later opens push the
	 * calendar into the factory. Min and max are reapplied on every open, so changes made since
	 * the last open take effect.
	 */
	protected void handleDateSelect(boolean allowResetDate) {
		try {
			if (_shownDialog)
				return;
			Calendar calendar = getCalendar();
			if (calendar == null) {
				calendar = new GregorianCalendar();
				calendar.set(Calendar.SECOND, 0);
				calendar.set(Calendar.MILLISECOND, 0);
			}
			if (_dialog == null) {
				_dialog = createDialog(calendar);
				handleDateTimeChanged(calendar);
			} else
				_factory.updateDate(calendar);
			
			Date dateTimeMin = getDateTimeMin();
			_factory.setMinDate(dateTimeMin);
			Date dateTimeMax = getDateTimeMax();
			_factory.setMaxDate(dateTimeMax);
			_dialog.show();
			_shownDialog = true;
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	/**
	 * The flag is cleared first so the dialog can reopen even if a later step throws. The button
	 * text refresh sits outside the try so the label updates on failure too.
	 */
	private void handleDateSelected() {
		try {
			_shownDialog = false;
			Calendar calendar = _factory.getCalendar();
			setCalendar(calendar);
			onPropertyChange("Date", getDateTime()); //$NON-NLS-1$
			onPropertyChange("DateString", getDateString()); //$NON-NLS-1$
			updateClearButtons();
			getValidationInfo();
			if (_selectedChanged != null)
				_selectedChanged.selectedChanged();
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
		updateButtonText();
	}
	/**
	 * Does nothing until a dialog exists. The title is the formatted value plus its weekday.
	 */
	protected void handleDateTimeChanged(Calendar calendar) throws Exception {
		// called after initialization of date picker and change of current value
		if (_dialog != null) {
			String title = getDialogTitleText(calendar);
			_dialog.setWindowTitle(title);
		}
	}
	/**
	 * The button is added before the clear icon, so the icon sits at the right end of the row.
	 * TimeDate is the starting format.
	 */
	private void initialize(Context context) throws LibraryException {
		LinearLayout.LayoutParams selfLayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1);
		this.setLayoutParams(selfLayout);
		this.setGravity(Gravity.CENTER_VERTICAL);
		_dateSelect = createButton(context);
		this.addView(_dateSelect);
		_clearButton = createClearButton(context);
		this.addView(_clearButton);
		setFormat(TimeDateFormat.TimeDate);
		_controlExtension.setDialogMode(true);
	}
	/**
	 * The icon starts disabled; updateClearButtons enables it once a value exists and the control
	 * is enabled.
	 */
	private ImageView createClearButton(Context context) {
		ImageView clearButton = new ImageView(context);
		int leftMargin = LeftPadding;
		clearButton.setPadding(leftMargin, 0, 0, 0);
		clearButton.setEnabled(false);
		clearButton.setOnClickListener(_clearButtonClicked);
		clearButton.setImageDrawable(ButtonStyleFactory.createStateDrawable(context, R.drawable.del_act, R.drawable.del_unact_silver));
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		clearButton.setLayoutParams(layout);
		return clearButton;
	}
	public boolean isDialogMode() {
		return _controlExtension.isDialogMode();
	}
	public boolean isHideValidation() {
		return _controlExtension.isHideValidation();
	}
	public boolean isRequired() {
		return _controlExtension.isRequired();
	}
	public boolean isVisible() {
		return (this.getVisibility() == VISIBLE);
	}
	public void onError() {
		this.requestFocus();
	}
	public void onPropertyChange(String name, Object value) {
		PropertyChangeHandler propChangeHandler = _propChangeHandler;
		if (propChangeHandler != null)
			propChangeHandler.firePropertyChange(name, value);
	}
	/**
	 * Stores the given calendar object itself and normalizes it in place.
	 */
	private void setCalendar(Calendar calendar) {
		_dateTime = calendar;
		zeroCalendar(calendar);
	}
	/**
	 * Returns null when empty, otherwise the date part only. A new formatter is built on each
	 * call.
	 */
	public String getDateString() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = null;
		if (getDateTime() != null)
			date = sdf.format(getDateTime());
		return date;
	}
	/**
	 * A null string leaves the current value unchanged. Text not matching yyyy-MM-dd throws
	 * ParseException before anything is stored.
	 */
	public void setDateString(String date) throws ParseException {
		SimpleDateFormat sdf = new java.text.SimpleDateFormat("yyyy-MM-dd");
		if (date != null) {
			Date dat = sdf.parse(date);
			setDate(dat);
		}
	}
	public void setDate(Date value) {
		setDateTime(value);
	}
	/**
	 * Reuses the existing calendar when there is one and normalizes it. For example, with format
	 * Date, a value at 14:37:22.500 is stored at 00:00:00.000 on the same day. Property events
	 * fire even when the value is unchanged.
	 */
	public void setDateTime(Date value) {
		if (value != null) {
			if (_dateTime == null)
				_dateTime = new GregorianCalendar();
			_dateTime.setTime(value);
			zeroCalendar(_dateTime);
		} else {
			_dateTime = null;
		}
		onPropertyChange("Date", getDateTime()); //$NON-NLS-1$
		onPropertyChange("DateString", getDateString()); //$NON-NLS-1$
		updateButtonText();
	}
	/**
	 * zeroTime clears only the seconds, and Date.setSeconds changes the caller's Date object in
	 * place. The same applies to the minimum.
	 */
	public void setDateTimeMax(Date value) {
		_dateTimeMax = value;
		if (_format != null)
			zeroTime(_dateTimeMax);
		onPropertyChange("DateTimeMax", _dateTimeMax); //$NON-NLS-1$
	}
	public void setDateTimeMin(Date value) {
		_dateTimeMin = value;
		if (_format != null)
			zeroTime(_dateTimeMin);
		onPropertyChange("DateTimeMin", _dateTimeMin); //$NON-NLS-1$
	}
	public void setDialogMode(boolean value) {
		_controlExtension.setDialogMode(value);
	}
	/**
	 * While unlocked, the extension records the requested state even when _canBeEnabled is false,
	 * so setCanBeEnabled(true) can restore it later.
	 */
	public void setEnabled(boolean value) {
		if (_hardEnabled == null) {
			_controlExtension.setEnabled(value);
			if (_canBeEnabled) {
				enable(value);
			}
		}
	}
	public void setEnableValidation(boolean value) {
		_controlExtension.setValidationEnabled(value);
	}
	/**
	 * value must be non-null, since the switch on a null enum throws NullPointerException. Date
	 * zeroes the time, Time zeroes the date, and TimeDate zeroes neither. The stored value is not
	 * renormalized here.
	 */
	public void setFormat(TimeDateFormat value) throws LibraryException {
		_format = value;
		switch (_format) {
			case Date:
				_shouldZeroTime = true;
				_shouldZeroDate = false;
				break;
			case Time:
				_shouldZeroTime = false;
				_shouldZeroDate = true;
				break;
			default:
				_shouldZeroTime = false;
				_shouldZeroDate = false;
				break;
		}
		_factory.setChoiceType(value);
		updateEms();
		destroyDialog();
		updateHints();
	}
	/**
	 * Clears the lock and calls setEnabled before storing the hard value, because setEnabled is
	 * ignored while _hardEnabled is non-null. The same order applies to the required and visible
	 * variants. Passing null only releases the lock.
	 */
	public void setHardEnabled(Boolean value) {
		_hardEnabled = null;
		if (value != null)
			this.setEnabled(value);
		_hardEnabled = value;
	}
	public void setHardRequired(Boolean value) {
		_hardRequired = null;
		if (value != null)
			this.setRequired(value);
		_hardRequired = value;
	}
	public void setHardVisible(Boolean value) {
		_hardVisible = null;
		if (value != null)
			this.setVisible(value);
		_hardVisible = value;
	}
	public void setHideValidation(boolean value) {
		_controlExtension.setHideValidation(value);
	}
	public void setLabelText(String value) {
		_controlExtension.setLabelText(value);
	}
	/**
	 * value must be non-null; its length is scaled to pixels for the view minimum. setMinWidth
	 * below works the same way.
	 */
	public void setMinHeight(Unit value) {
		_minHeight = value;
		this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}
	public void setMinWidth(Unit value) {
		_minWidth = value;
		this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}
	public void setNotificationInfo(String value) {
		_controlExtension.setNotificationInfo(value);
	}
	public void setOnEnabledChanged(IControl.OnEnabledChanged value) {
		_enabledChanged = value;
	}
	public void setOnVisibleChanged(IControl.OnVisibleChanged value) {
		_visibleChanged = value;
	}
	/**
	 * Only the extension's required flag changes. getValidationInfo's presence check depends on
	 * the hard lock, not on this flag.
	 */
	public void setRequired(boolean value) {
		if (_hardRequired == null) {
			_controlExtension.setRequired(value);
		}
	}
	public void setValidationView(IControl value) {
		_controlExtension.setValidationView(value);
	}
	public void setValue(Object value) {
		_value = value;
	}
	/**
	 * GONE rather than INVISIBLE, so a hidden picker takes no layout space.
	 */
	public void setVisible(boolean value) {
		if (_hardVisible == null) {
			try {
				int vis = (value ? LinearLayout.VISIBLE : LinearLayout.GONE);
				this.setVisibility(vis);
				if (_visibleChanged != null)
					_visibleChanged.visibleChanged(value);
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}
	/**
	 * The icon is enabled only when the control is enabled and a value exists.
	 */
	private void updateClearButtons() {
		boolean clearEnabled = isEnabled();
		if(clearEnabled) {
			Date date = this.getDateTime();
			clearEnabled = (date != null);
		}
		_clearButton.setEnabled(clearEnabled);
	}
	private void updateEms() {
		int ems = getEms();
		_dateSelect.setEms(ems);
	}
	private void updateHints() {
		String hint = _factory.getHint();
		_dateSelect.setHint(hint);
	}
	private void updateTitle() throws Exception {
		Calendar calendar = _factory.getCalendar();
		handleDateTimeChanged(calendar);
	}
	private void updateValidationControl(String name, PropertyValidation validation) {
		if (name == null || validation == null || _format == null)
			return;
		if (name.equalsIgnoreCase("Date")) {
			validation.setControl(_dateSelect);
		}
	}
	/**
	 * Seconds and milliseconds are always cleared. For Time, the year becomes 0 and the day
	 * becomes January 1, while the hour and minute are kept. For Date, the hour and minute are set
	 * to 0.
	 */
	private Calendar zeroCalendar(Calendar calendar) {
		if (_shouldZeroTime) {
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
		}
		if (_shouldZeroDate) {
			calendar.set(Calendar.YEAR, 0);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DATE, 1);
		}
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
	private void zeroTime(Date date) {
		if (date != null) {
			date.setSeconds(0);
		}
	}
	/**
	 * False forces the control off regardless of requests. True restores whatever the extension
	 * last recorded.
	 */
	public void setCanBeEnabled(boolean value) {
		this._canBeEnabled = value;
		if(value) {
			this.enable(_controlExtension.getEnabled());
		} else {
			this.enable(false);
		}
	}
	/**
	 * Calls super.setEnabled to bypass this class's lock-aware override. It then syncs the button
	 * and clear icon and notifies the enabled listener.
	 */
	private void enable(boolean value) {
		super.setEnabled(value);
		try {
			_dateSelect.setEnabled(value);
			updateClearButtons();
			if (_enabledChanged != null)
				_enabledChanged.enabledChanged(value);
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
	private void updateButtonText() {
		CharSequence text = getText();
		_dateSelect.setText(text);
	}
	public void setOnControlValidation(OnControlValidation value) {
	}
	public void setForceDisplay24Hour(boolean value) {
	}
	/**
	 * Notified only after a confirmed pick in the dialog, not by setDateTime or the clear icon.
	 */
	private OnSelectedChanged _selectedChanged;
	public void setOnSelectedChanged(OnSelectedChanged value) {
		this._selectedChanged = value;
	}
}
