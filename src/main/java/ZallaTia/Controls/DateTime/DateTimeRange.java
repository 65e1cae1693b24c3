/*
 * Lets the user pick a begin and an end value as a date, a time or a date with time, shown on a
 * two-line button with a clear icon beside it. Tapping the button opens a dialog where a segmented
 * control switches one picker, built by RangeViewFactory, between the begin side and the end side.
 * Working values stay in _tmpBeginDate and _tmpEndDate until the set button commits them through
 * setDateTimeBegin and setDateTimeEnd. Those setters normalize values, keep the begin from falling
 * after the end when range verification is on, fire property changes for bindings and refresh the
 * button text. The hard setters can lock the enabled, visible and required states.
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
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DateTime.Factory.OnDateTimeChanged;
import ZallaTia.Controls.DateTime.Factory.RangeViewFactory;
import ZallaTia.Controls.Dialog.Dialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.ImageView;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.SegmentedControl;
import ZallaTia.Controls.VerticalSpacer;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * A RelativeLayout holding the date button and the clear icon, with validation and binding
 * support. The dialog is built lazily on the first open and reused until setFormat discards it.
 */
public class DateTimeRange extends RelativeLayout implements IBindingSupport, IValidationInfoSupport, IControlExtensionSupport
{
	private static final String ControlValidationName = Dictionary.getInstance().translate("e1b0dc94-c719-4526-8e3f-59681e1a0169", "Wartość", ContextType.UserMessage);
	private static final String ControlBeginRequirementErrorMessage = Dictionary.getInstance().translate("6969f9d2-c848-4876-b56d-9486dd8aaf14", "Brak wymaganej wartości dla daty od.", ContextType.UserMessage);
	private static final String ControlEndRequirementErrorMessage = Dictionary.getInstance().translate("ea25f647-838f-4144-a8a8-0f687fbd3183", "Brak wymaganej wartości dla daty do.", ContextType.UserMessage);
	private static final String SetButtonText = Dictionary.getInstance().translate("27f204cc-784a-4d25-9d09-322c130048ae", "Ustaw", ContextType.UserMessage);
	private static final String CancelButtonText = Dictionary.getInstance().translate("4d11c1df-0acd-4dcc-b08d-1b25ff10b8fd", "Anuluj", ContextType.UserMessage);
	private static final String SelectDateTitle = Dictionary.getInstance().translate("de48fc6d-d250-478d-a58b-20cfcf70d23e", "Ustaw datę", ContextType.UserMessage);
	private static final String SegmentFromText = Dictionary.getInstance().translate("34d246b2-b5a7-4f83-bc57-4f085fa410cb", "od", ContextType.UserMessage);
	private static final String SegmentTillText = Dictionary.getInstance().translate("f153c8fc-84fd-4908-b0ad-515adbebd3b1", "do", ContextType.UserMessage);
	private static final int SegmentTopPadding = DisplayMeasure.getInstance().scalePixelLength(7);
	private static final int SegmentBottomPadding = DisplayMeasure.getInstance().scalePixelLength(4);
	private static final int BottomPadding = DisplayMeasure.getInstance().scalePixelLength(1);
	private static final int MarginPadding = DisplayMeasure.getInstance().scalePixelLength(21);
	private static final int LeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
	private static final int HPadding = DisplayMeasure.getInstance().scalePixelLength(5);
	private static final int SegmentWidth = DisplayMeasure.getInstance().scalePixelLength(196);
	private static final int Background = Color.rgb(242, 243, 244);
	private static final String AllDayText = Dictionary.getInstance().translate("b13360dd-44c7-41fa-a87a-fbca0dc9454f", "Całodniowe", ContextType.UserMessage);
	private static final String TodayLabel = Dictionary.getInstance().translate("058e6176-3d6a-420e-9eeb-67a5fb12fbdc", "Dziś", ContextType.UserMessage);
	private static final int TodayLabelColor = Color.rgb(0, 0, 0);
	private static final int NoDateTextColor = Color.rgb(102, 102, 102);
	/**
	 * Segment ids shared by the segmented control and every switch on _selectedSegmentId. They
	 * must match the ids placed in SegmentedControlItems.
	 */
	private static final int SegmentFrom = 1;
	private static final int SegmentTill = 2;
	/**
	 * View ids used only by RelativeLayout rules: the date button sits LEFT_OF the clear icon,
	 * which aligns to the parent's right.
	 */
	private static final int DateSelectId = 1;
	private static final int ClearButtonId = 2;
	/**
	 * Width of the date button in ems: LongEms when a time is also shown, Ems otherwise (see
	 * getEms).
	 */
	private static final int Ems = 6;
	private static final int LongEms = 8;
	/**
	 * Pairs each segment id with its translated label, so the radio id read back from the control
	 * equals SegmentFrom or SegmentTill.
	 */
	private static final String SegmentedControlItems = SegmentFrom + "," + SegmentFromText + ";" + SegmentTill + "," + SegmentTillText;
	private static final SpannableString NoBeginDateText;
	private static final SpannableString NoEndDateText;
	private static final SpannableString WithBeginDateText;
	private static final SpannableString WithEndDateText;
	private static final SpannableString DateAndTimeText;
	private static final SpannableString DateText;
	private static final SpannableString TimeText;
	/**
	 * Each static placeholder text is given NoDateTextColor once, so every use shows the same grey
	 * span without styling it again.
	 */
	static
	{
		NoBeginDateText = new SpannableString(Dictionary.getInstance().translate("fa5cfb27-1c79-456f-a1b3-43ee94a14be9", "Bez daty początkowej", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(NoBeginDateText, NoDateTextColor);
		NoEndDateText = new SpannableString(Dictionary.getInstance().translate("fbf20360-a199-421a-8941-647d9296e180", "Bez daty końcowej", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(NoEndDateText, NoDateTextColor);
		WithBeginDateText = new SpannableString(Dictionary.getInstance().translate("adff5fa4-4cd4-4b36-8c13-4e21c15df22c", "Z datą początkową", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(WithBeginDateText, NoDateTextColor);
		WithEndDateText = new SpannableString(Dictionary.getInstance().translate("f6a41fd9-b5f0-42e6-9765-0c99891f4305", "Z datą końcową", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(WithEndDateText, NoDateTextColor);
		DateAndTimeText = new SpannableString(Dictionary.getInstance().translate("75774818-248b-4afa-9ee1-e4a92c28b3b7", "Data i czas", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(DateAndTimeText, NoDateTextColor);
		DateText = new SpannableString(Dictionary.getInstance().translate("eb35e76f-8702-44af-876f-3d9c651f3c5d", "Data", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(DateText, NoDateTextColor);
		TimeText = new SpannableString(Dictionary.getInstance().translate("e9329251-13a2-4126-9b1c-031dc4ffadb7", "Czas", ContextType.UserMessage));
		SpannableTextUtils.setupTextColor(TimeText, NoDateTextColor);
	}
	/**
	 * Committed begin and end values. Null means no date on that side, and both null makes the
	 * button show the format's default text.
	 */
	private Calendar _dateTimeBegin = null;
	private Calendar _dateTimeEnd = null;
	/**
	 * Optional bounds for each side, handed to the picker for the selected segment when the dialog
	 * opens.
	 */
	private Date _dateTimeBeginMax = null;
	private Date _dateTimeBeginMin = null;
	private Date _dateTimeEndMax = null;
	private Date _dateTimeEndMin = null;
	/**
	 * When true, moving the begin date shifts the end date by the same amount (see
	 * setDateTimeBegin).
	 */
	private Boolean _dateTimeAutoAdjustment = false;
	/**
	 * When true, a begin after the end pulls the end forward to equal the begin.
	 */
	private Boolean _rangeVerification = true;
	private TimeDateFormat _format;
	private boolean _allDay;
	private boolean _dateCanBeEmpty;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	/**
	 * Set by setFormat and applied by zeroCalendar: Date format clears the hours and minutes, Time
	 * format resets the date to 1970-01-01.
	 */
	private boolean _shouldZeroTime;
	private boolean _shouldZeroDate;
	private final UUID _guid = UUID.randomUUID();
	private Object _value = null;
	private IControl.OnEnabledChanged _enabledChanged = null;
	private IControl.OnVisibleChanged _visibleChanged = null;
	private final PropertyChangeHandler _propChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<>();
	private Button _dateSelect;
	private ImageView _clearButton;
	private VerticalSpacer _dialogBottomSpacer;
	private LinearLayout _dialogBottomLayout;
	/**
	 * Every button tap opens the dialog on the begin segment.
	 */
	private final View.OnClickListener _dateSelectClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(final View view)
		{
			handleDateSelect(true);
		}
	};
	private Dialog _dialog;
	private SegmentedControl _segmentedControl;
	private CheckBox _allDayCheckBox;
	/**
	 * Working copies edited while the dialog is open. initTmpDates may point them at the committed
	 * Calendar objects themselves instead of copies.
	 */
	private Calendar _tmpBeginDate;
	private Calendar _tmpEndDate;
	private final ZallaTia.Controls.Dialog.OnClickListener _dateSetListener = new ZallaTia.Controls.Dialog.OnClickListener()
	{
		@Override
		public boolean onClick(final View v)
		{
			handleDateSelected();
			return true;
		}
	};
	/**
	 * Guards against opening the dialog twice. It is cleared by the set and cancel listeners.
	 */
	private boolean _shownDialog;
	private final ZallaTia.Controls.Dialog.OnClickListener _cancelListener = new ZallaTia.Controls.Dialog.OnClickListener()
	{
		@Override
		public boolean onClick(final View v)
		{
			_shownDialog = false;
			_dialog.dismiss();
			return true;
		}
	};
	private final OnSelectedChanged _segmentClicked = new OnSelectedChanged()
	{
		@Override
		public void selectedChanged() throws Exception
		{
			handleSegmentClicked();
		}
	};
	/**
	 * The segment whose value the picker currently shows. getCalendar, getDateTimeMin/Max and the
	 * title logic all read it.
	 */
	private int _selectedSegmentId = DateTimeRange.SegmentFrom;
	/**
	 * Called by the factory when the picker value changes, and used to rebuild the dialog title.
	 * Exceptions are routed to ExceptionHandler because the callback declares none.
	 */
	private final OnDateTimeChanged _dateTimeChanged = new OnDateTimeChanged()
	{
		@Override
		public void changed(final Calendar calendar)
		{
			try
			{
				handleDateTimeChanged(calendar);
			}
			catch (final Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};
	/**
	 * Null means unlocked. A non-null value makes setEnabled, setVisible or setRequired ignore
	 * later calls until the lock is released.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	private Boolean _hardRequired = null;
	private final View.OnClickListener _todayClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			handleTodayClicked();
		}
	};
	private final CompoundButton.OnCheckedChangeListener _allDayCheckedChanged = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
		{
			try
			{
				handleAllDayChanged(isChecked);
			}
			catch (final Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};
	private View.OnClickListener _clearButtonClicked = new View.OnClickListener()
	{
		@Override
		public void onClick(final View v)
		{
			handleClearButtonClicked();
		}
	};
	private CompoundButton.OnCheckedChangeListener _noDateChecked = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked)
		{
			try
			{
				handleNoDateChecked(isChecked);
			}
			catch (final Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	};
	/**
	 * Whether each side currently has a date, as toggled by the no-date check box. These flags
	 * only drop a side when _dateCanBeEmpty is true.
	 */
	private boolean _beginDateEnabled = true;
	private boolean _endDateEnabled = true;
	/**
	 * When false, enable(false) is forced regardless of requested state; the requested state is
	 * still recorded in the control extension.
	 */
	private boolean _canBeEnabled = true;
	private final ControlExtension _controlExtension;
	private final RangeViewFactory _factory;

	/**
	 * _controlExtension and _factory must exist before initialize, because setFormat inside it
	 * calls into the factory and the extension.
	 */
	public DateTimeRange(final Context context) throws LibraryException
	{
		super(context);
		_controlExtension = new ControlExtension(context, this);
		_factory = new RangeViewFactory(context, _dateTimeChanged, _noDateChecked);
		initialize(context);
	}

	/**
	 * The switch assignment also stores the current segment in _selectedSegmentId before updating
	 * that side's flag. Checked means the side has a date, so unchecking hides the bottom row
	 * (all-day and today) and refreshes the dialog title.
	 */
	protected void handleNoDateChecked(final boolean isChecked) throws Exception
	{
		switch (_selectedSegmentId = _segmentedControl.getCheckedRadioButtonId())
		{
			case DateTimeRange.SegmentFrom:
				_beginDateEnabled = isChecked;
				break;
			case DateTimeRange.SegmentTill:
				_endDateEnabled = isChecked;
				break;
		}
		if (_dateCanBeEmpty)
		{
			_factory.updateDateEnabled(isChecked);
		}
		final int visibility = isChecked ? VISIBLE : GONE;
		if (_dialogBottomSpacer != null)
		{
			_dialogBottomSpacer.setVisibility(visibility);
		}
		if (_dialogBottomLayout != null)
		{
			_dialogBottomLayout.setVisibility(visibility);
		}
		updateTitle();
	}

	protected void handleClearButtonClicked()
	{
		// Clearing begin first means the end setter's range check sees no begin.
		setDateTimeBegin(null);
		setDateTimeEnd(null);
		// Both setters just set the side flags to false for null values, so they are reset to true
		// afterwards for the next dialog session.
		_beginDateEnabled = _endDateEnabled = true;
		_clearButton.setEnabled(false);
		updateButtonText();
	}

	@Override
	public void addBinding(final Binding binding)
	{
		_bindings.add(binding);
	}

	@Override
	public void clearBindings()
	{
		// Each binding is told to clear itself before the list is emptied.
		for (final Binding binding : _bindings)
		{
			binding.clearBinding();
		}
		_bindings.clear();
	}

	private CheckBox createAllDayCheckBox(final Context context)
	{
		final CheckBox checkBox = new CheckBox(context);
		checkBox.setText(AllDayText);
		checkBox.setOnCheckedChangeListener(_allDayCheckedChanged);
		return checkBox;
	}

	/**
	 * Bottom row of the dialog: the all-day check box is created every time but only added for
	 * TimeDate. The today label takes the remaining width (weight 1) ahead of the today button.
	 */
	private LinearLayout createBottomLayout(final Context context)
	{
		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setPadding(MarginPadding, SegmentBottomPadding, MarginPadding, BottomPadding);
		layout.setBackgroundDrawable(getBottomLayoutDrawable());
		layout.setGravity(Gravity.CENTER_VERTICAL);
		_allDayCheckBox = createAllDayCheckBox(context);
		if (_format == TimeDateFormat.TimeDate)
		{
			layout.addView(_allDayCheckBox);
		}
		layout.addView(createTodayLabel(context));
		layout.addView(createTodayButton(context));
		return layout;
	}

	private Drawable getBottomLayoutDrawable()
	{
		return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xe0e3e8, 0xf2f3f4});
	}

	/**
	 * The date button fills the width up to the clear icon through the LEFT_OF rule. Its padding
	 * adds to the style's own padding instead of replacing it.
	 */
	private Button createButton(final Context context)
	{
		final Button button = new Button(context);
		button.setId(DateTimeRange.DateSelectId);
		button.setButtonStyle(ButtonStyle.GreyMini);
		button.setOnClickListener(_dateSelectClicked);
		button.setGravity(Gravity.LEFT);
		button.setLineSpacing(0, 1.2f);
		button.setPadding(button.getPaddingLeft() + LeftPadding, button.getPaddingTop() + HPadding, button.getPaddingRight() + LeftPadding, button.getPaddingBottom() + HPadding);
		final RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		layoutParams.addRule(RelativeLayout.LEFT_OF, ClearButtonId);
		button.setLayoutParams(layoutParams);
		return button;
	}

	/**
	 * Builds the dialog body top to bottom: segmented control, spacer, picker from the factory, a
	 * second spacer and the bottom row. The second spacer and the bottom row are kept in fields so
	 * the no-date toggle can hide them.
	 */
	private ScrollView createContentLayout(final Context context, final Calendar calendar)
	{
		final ScrollView scrollView = new ScrollView(context);
		final LinearLayout layout = new LinearLayout(context);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setBackgroundColor(Background);
		scrollView.addView(layout);
		_segmentedControl = createSegmentedControl(context);
		layout.addView(_segmentedControl);
		final VerticalSpacer verticalSpacer = new VerticalSpacer(context);
		layout.addView(verticalSpacer);
		layout.addView(_factory.create(calendar));
		_dialogBottomSpacer = new VerticalSpacer(context);
		layout.addView(_dialogBottomSpacer);
		_dialogBottomLayout = createBottomLayout(context);
		layout.addView(_dialogBottomLayout);
		// The dialog always starts on the begin segment, so the no-date check box starts with the
		// begin-side text.
		_factory.updateNoDateText(WithBeginDateText.toString());
		return scrollView;
	}

	/**
	 * Builds the dialog around the content layout. The set button commits through
	 * handleDateSelected, and cancel only dismisses.
	 */
	private Dialog createDialog(final Calendar calendar) throws Exception
	{
		final Context context = getContext();
		final Dialog.Builder builder = new Dialog.Builder(context);
		builder.setContentView(createContentLayout(context, calendar));
		builder.setActionButtonText(SetButtonText);
		builder.setActionButtonStyle(ButtonStyle.Blue);
		builder.setActionButtonListener(_dateSetListener);
		builder.setCancelButtonText(CancelButtonText);
		builder.setCancelButtonStyle(ButtonStyle.Grey);
		builder.setCancelButtonListener(_cancelListener);
		builder.setTitle(SelectDateTitle);
		builder.setTitleIcon(R.drawable.ico_dial_datepicker);
		final Dialog dialog = builder.create();
		dialog.getContentLayout().setGravity(Gravity.CENTER);
		return dialog;
	}

	private SegmentedControl createSegmentedControl(final Context context)
	{
		final SegmentedControl segmentedControl = new SegmentedControl(context);
		// The begin segment is selected before the items and the listener are added.
		segmentedControl.setSelectedValue(DateTimeRange.SegmentFrom);
		segmentedControl.setExtraItems(SegmentedControlItems);
		segmentedControl.addOnSelectedChanged(_segmentClicked);
		segmentedControl.setLayoutParams(new LayoutParams(SegmentWidth, LayoutParams.WRAP_CONTENT));
		segmentedControl.setBackgroundColor(Color.TRANSPARENT);
		segmentedControl.setPadding(0, SegmentTopPadding, 0, SegmentBottomPadding);
		return segmentedControl;
	}

	private ImageView createTodayButton(final Context context)
	{
		final ImageView imageView = new ImageView(context);
		imageView.setImageResource(R.drawable.ico_dzisiaj_bg);
		imageView.setClickable(true);
		imageView.setOnClickListener(_todayClicked);
		return imageView;
	}

	private Label createTodayLabel(final Context context)
	{
		final Label label = new Label(context);
		label.setText(TodayLabel);
		label.setTypeface(Typeface.BOLD);
		label.setTextSize(14.7F);
		label.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1F));
		label.setPadding(0, 0, HPadding, 0);
		label.setGravity(Gravity.RIGHT);
		label.setTextColor(TodayLabelColor);
		return label;
	}

	/**
	 * Only releases the reference and the owner activity. The next handleDateSelect sees null and
	 * builds a fresh dialog.
	 */
	private void destroyDialog()
	{
		if (_dialog != null)
		{
			_dialog.setOwnerActivity(null);
		}
		_dialog = null;
	}

	@Override
	public List<Binding> getBindings()
	{
		return _bindings;
	}

	/**
	 * Returns the working calendar for the selected segment, or null for an id that is neither
	 * segment.
	 */
	protected Calendar getCalendar()
	{
		final Calendar calendar;
		switch (_selectedSegmentId)
		{
			case DateTimeRange.SegmentFrom:
				calendar = _tmpBeginDate;
				break;
			case DateTimeRange.SegmentTill:
				calendar = _tmpEndDate;
				break;
			default:
				calendar = null;
		}
		return calendar;
	}

	@Override
	public ControlExtension getControlExtension()
	{
		return _controlExtension;
	}

	@Override
	public Unit getControlHeight()
	{
		// Measured size is in pixels and is converted to dip for the Unit. It is zero before the
		// first measure pass.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent()
	{
		final ViewParent parent = getParent();
		IControl control = null;
		if (parent instanceof IControl)
		{
			control = (IControl)parent;
		}
		return control;
	}

	/**
	 * Required check used under a hard-required lock. It yields one entry per side, an error when
	 * that side is null and a correct entry otherwise, so the list always has two items.
	 */
	private List<PropertyValidation> getControlValidationInfo()
	{
		final List<PropertyValidation> validations = new ArrayList<>();
		if (getDate() == null)
		{
			final PropertyValidation propertyValidation = PropertyValidation.getErrorValidation(ControlValidationName, ControlBeginRequirementErrorMessage);
			propertyValidation.setControl(_dateSelect);
			validations.add(propertyValidation);
		}
		else
		{
			validations.add(PropertyValidation.getCorrectValidation(ControlValidationName));
		}
		if (getEndDate() == null)
		{
			validations.add(PropertyValidation.getErrorValidation(ControlValidationName, ControlEndRequirementErrorMessage));
		}
		else
		{
			validations.add(PropertyValidation.getCorrectValidation(ControlValidationName));
		}
		return validations;
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	public Date getDate()
	{
		return getDateTimeBegin();
	}

	public Boolean getDateTimeAutoAdjustment()
	{
		return _dateTimeAutoAdjustment;
	}

	public Date getDateTimeBegin()
	{
		return _dateTimeBegin == null ? null : _dateTimeBegin.getTime();
	}

	public Date getDateTimeBeginMax()
	{
		return _dateTimeBeginMax;
	}

	public Date getDateTimeBeginMin()
	{
		return _dateTimeBeginMin;
	}

	public Date getDateTimeEnd()
	{
		return _dateTimeEnd == null ? null : _dateTimeEnd.getTime();
	}

	public Date getDateTimeEndMax()
	{
		return _dateTimeEndMax;
	}

	public Date getDateTimeEndMin()
	{
		return _dateTimeEndMin;
	}

	/**
	 * Bound for the selected segment only. For example, on the end segment the picker gets
	 * _dateTimeEndMax.
	 */
	private Date getDateTimeMax()
	{
		final Date max;
		switch (_selectedSegmentId)
		{
			case DateTimeRange.SegmentFrom:
				max = _dateTimeBeginMax;
				break;
			case DateTimeRange.SegmentTill:
				max = _dateTimeEndMax;
				break;
			default:
				max = null;
		}
		return max;
	}

	private Date getDateTimeMin()
	{
		final Date min;
		switch (_selectedSegmentId)
		{
			case DateTimeRange.SegmentFrom:
				min = _dateTimeBeginMin;
				break;
			case DateTimeRange.SegmentTill:
				min = _dateTimeEndMin;
				break;
			default:
				min = null;
		}
		return min;
	}

	/**
	 * For example, TimeDate with all-day off gives 8 ems for the longer date-time text. All-day,
	 * Date and Time give 6.
	 */
	private int getEms()
	{
		return _format == TimeDateFormat.TimeDate && !_allDay ? LongEms : Ems;
	}

	public Date getEndDate()
	{
		return getDateTimeEnd();
	}

	public TimeDateFormat getFormat()
	{
		return _format;
	}

	@Override
	public String getLabelText()
	{
		return _controlExtension.getLabelText();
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

	public Boolean getRangeVerification()
	{
		return _rangeVerification;
	}

	/**
	 * Returns the default text when both sides are empty. Otherwise it returns two lines, begin
	 * then end, using the grey placeholder for a missing side.
	 */
	private CharSequence getText()
	{
		final SpannableStringBuilder sb = new SpannableStringBuilder();
		if (_dateTimeBegin == null && _dateTimeEnd == null)
		{
			sb.append(getDefaultText());
		}
		else
		{
			CharSequence beginDateText = getDateText(_dateTimeBegin);
			if (beginDateText == null)
			{
				beginDateText = NoBeginDateText;
			}
			CharSequence endDateText = getDateText(_dateTimeEnd);
			if (endDateText == null)
			{
				endDateText = NoEndDateText;
			}
			sb.append(beginDateText);
			sb.append('\n');
			sb.append(endDateText);
		}
		return sb;
	}

	/**
	 * Placeholder chosen by format. Any other value yields an empty string.
	 */
	private CharSequence getDefaultText()
	{
		CharSequence text;
		switch (_format)
		{
			case Date:
				text = DateText;
				break;
			case TimeDate:
				text = DateAndTimeText;
				break;
			case Time:
				text = TimeText;
				break;
			default:
				text = "";
		}
		return text;
	}

	/**
	 * Builds the two-line dialog title. The side being edited uses the live picker value passed
	 * in, and the other side uses its working copy. A side is shown as missing only when empties
	 * are allowed and its flag is off.
	 */
	private String getDialogTitleText(final Calendar calendar)
	{
		Calendar beginDate;
		Calendar endDate;
		switch (_selectedSegmentId)
		{
			case DateTimeRange.SegmentFrom:
				beginDate = _beginDateEnabled || !_dateCanBeEmpty ? calendar : null;
				endDate = _endDateEnabled || !_dateCanBeEmpty ? _tmpEndDate : null;
				break;
			case SegmentTill:
				beginDate = _beginDateEnabled || !_dateCanBeEmpty ? _tmpBeginDate : null;
				endDate = _endDateEnabled || !_dateCanBeEmpty ? calendar : null;
				break;
			default:
				beginDate = null;
				endDate = null;
		}
		String beginDateText = getDateWithDayText(beginDate);
		if (beginDateText == null)
		{
			beginDateText = NoBeginDateText.toString();
		}
		String endDateText = getDateWithDayText(endDate);
		if (endDateText == null)
		{
			endDateText = NoEndDateText.toString();
		}
		return new StringBuilder().append(beginDateText).append('\n').append(endDateText).toString();
	}

	/**
	 * Appends the long weekday name to the formatted date, for example a formatted date followed
	 * by the weekday in parentheses. Null input gives null.
	 */
	private String getDateWithDayText(final Calendar calendar)
	{
		String result = null;
		if (calendar != null)
		{
			final StringBuilder sb = new StringBuilder();
			final String dateText = getDateText(calendar).toString();
			if (dateText != null)
			{
				final String dayString = DateUtils.getDayOfWeekString(calendar.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG);
				result = sb.
					append(dateText).
					append(" (").
					append(dayString).
					append(')').
					toString();
			}
		}
		return result;
	}

	/**
	 * With all-day on, TimeDate drops the time part and formats like Date. A null calendar or an
	 * unknown format gives null.
	 */
	private CharSequence getDateText(final Calendar calendar)
	{
		String text = null;
		if (calendar != null)
		{
			final Date date = calendar.getTime();
			switch (_format)
			{
				case Date:
					text = DateFormatter.getInstance().formatDate(date);
					break;
				case TimeDate:
					text = _allDay ? DateFormatter.getInstance().formatDate(date) : DateFormatter.getInstance().formatDateTime(date);
					break;
				case Time:
					text = DateFormatter.getInstance().formatTime(date);
					break;
			}
		}
		return text;
	}

	/**
	 * A hard-required lock uses the control's own check and ignores bindings. Otherwise each
	 * binding with a validated object adds its validation. The result is stored in the extension
	 * only when one of these branches ran, so with neither the extension keeps its previous state
	 * and an empty list is returned.
	 */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception
	{
		boolean validationsForControl = false;
		final List<PropertyValidation> validations = new ArrayList<>();
		if (_hardRequired != null && _hardRequired)
		{
			final List<PropertyValidation> validationInfo = getControlValidationInfo();
			if (validationInfo != null)
			{
				validations.addAll(validationInfo);
			}
			validationsForControl = true;
		}
		else if (_bindings != null && _bindings.size() > 0)
		{
			validationsForControl = true;
			for (final Binding binding : _bindings)
			{
				if (binding.getValidatedObject() != null)
				{
					final PropertyValidation validation = binding.getValidation();
					final String targetProperty = binding.getTargetPropertyName();
					if (validation != null)
					{
						validations.add(validation);
						updateValidationControl(targetProperty, validation);
					}
				}
			}
		}
		if (validationsForControl)
		{
			_controlExtension.setValidationInfoCollection(validations);
		}
		return validations;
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
	 * Updates the button width, the picker mode and the dialog title together so they stay
	 * consistent.
	 */
	protected void handleAllDayChanged(final boolean isChecked) throws Exception
	{
		setAllDay(isChecked);
		_factory.setAllDay(isChecked);
		updateTitle();
	}

	/**
	 * Opens the dialog unless it is already shown. fromSegment true opens on the from segment,
	 * false on the till segment. The dialog is created once and reused until setFormat destroys
	 * it.
	 */
	protected void handleDateSelect(final boolean fromSegment)
	{
		try
		{
			if (!_shownDialog)
			{
				// Runs before the segment is selected, so it uses the segment left from the
				// previous session.
				initTmpDates();
				int segment = SegmentFrom;
				boolean enabled;
				if (fromSegment)
				{
					enabled = _beginDateEnabled;
				}
				else
				{
					segment = SegmentTill;
					enabled = _endDateEnabled;
				}
				// Null on the first open, because the segmented control is created together with
				// the dialog below.
				if (_segmentedControl != null)
				{
					_segmentedControl.setSelectedValue(segment);
				}
				Calendar calendar = getCalendar();
				if (_dialog == null)
				{
					// A new dialog gets its title set once here. Later opens only push the
					// calendar into the existing picker.
					_dialog = createDialog(calendar);
					handleDateTimeChanged(calendar);
				}
				else
				{
					_factory.updateDate(calendar);
				}
				// The check box and picker are resynced to the committed all-day value, since a
				// cancelled session may have left them changed.
				_allDayCheckBox.setChecked(_allDay);
				_factory.setAllDay(_allDay);
				if (_dateCanBeEmpty)
				{
					_factory.updateDateEnabled(enabled);
				}
				_factory.setMinDate(getDateTimeMin());
				_factory.setMaxDate(getDateTimeMax());
				_dialog.show();
				_shownDialog = true;
			}
		}
		catch (final Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Seeds the working dates. A missing side gets the current time with seconds cleared, and the
	 * other missing side is set 30 minutes later or earlier. For example, at 10:15:42 on the begin
	 * segment with no dates, begin becomes 10:15:00 and end 10:45:00. The side flags are reset
	 * from the committed values only when at least one date exists.
	 */
	private void initTmpDates()
	{
		final Calendar nowDate = new GregorianCalendar();
		nowDate.set(Calendar.SECOND, 0);
		nowDate.set(Calendar.MILLISECOND, 0);
		Calendar endDate;
		Calendar beginDate;
		switch (_selectedSegmentId)
		{
			case DateTimeRange.SegmentFrom:
				if (_dateTimeBegin == null)
				{
					_tmpBeginDate = nowDate;
				}
				else
				{
					_tmpBeginDate = _dateTimeBegin;
				}
				if (_dateTimeEnd == null)
				{
					endDate = (Calendar) nowDate.clone();
					endDate.add(Calendar.MINUTE, 30);
					_tmpEndDate = endDate;
				}
				else
				{
					_tmpEndDate = _dateTimeEnd;
				}
				break;
			case DateTimeRange.SegmentTill:
				if (_dateTimeBegin == null)
				{
					beginDate = (Calendar) nowDate.clone();
					beginDate.add(Calendar.MINUTE, -30);
					_tmpBeginDate = beginDate;
				}
				else
				{
					_tmpBeginDate = _dateTimeBegin;
				}
				if (_dateTimeEnd == null)
				{
					_tmpEndDate = nowDate;
				}
				else
				{
					_tmpEndDate = _dateTimeEnd;
				}
				break;
		}
		if (_dateTimeBegin != null || _dateTimeEnd != null)
		{
			_beginDateEnabled = _dateTimeBegin != null;
			_endDateEnabled = _dateTimeEnd != null;
		}
	}

	/**
	 * Commits the dialog: the edited side comes from the picker, the other from its working copy,
	 * and a side whose flag is off becomes null when empties are allowed. Begin is set before end
	 * so the end setter's range check sees the new begin.
	 */
	private void handleDateSelected()
	{
		try
		{
			_shownDialog = false;
			_allDay = _allDayCheckBox.isChecked();
			Calendar beginDate;
			Calendar endDate;
			switch (_selectedSegmentId)
			{
				case DateTimeRange.SegmentFrom:
					beginDate = _beginDateEnabled || !_dateCanBeEmpty ? _factory.getCalendar() : null;
					endDate = _endDateEnabled || !_dateCanBeEmpty ? _tmpEndDate : null;
					break;
				case DateTimeRange.SegmentTill:
					beginDate = _beginDateEnabled || !_dateCanBeEmpty ? _tmpBeginDate : null;
					endDate = _endDateEnabled || !_dateCanBeEmpty ? _factory.getCalendar() : null;
					break;
				default:
					beginDate = null;
					endDate = null;
			}
			setDateTimeBegin(beginDate == null ? null : beginDate.getTime());
			setDateTimeEnd(endDate == null ? null : endDate.getTime());
			updateClearButtons();
			getValidationInfo();
		}
		catch (final Exception e)
		{
			ExceptionHandler.handleException(e);
		}
		// Outside the try so the button text is refreshed even if committing threw.
		updateButtonText();
	}

	protected void handleDateTimeChanged(final Calendar calendar) throws Exception
	{
		if (_dialog != null)
		{
			final String titleText = getDialogTitleText(calendar);
			_dialog.setWindowTitle(titleText);
		}
	}

	/**
	 * Saves the picker value into the working slot of the segment being left before loading the
	 * other one. Reading the factory calendar first is required, because updateDate replaces it.
	 * For example, switching to begin stores the picker value as _tmpEndDate and loads
	 * _tmpBeginDate.
	 */
	protected void handleSegmentClicked()
	{
		Calendar currentCalendar = _factory.getCalendar();
		String noDateText = null;
		boolean enabled = true;
		boolean opposite = false;
		switch (_selectedSegmentId = _segmentedControl.getCheckedRadioButtonId())
		{
			case DateTimeRange.SegmentFrom:
				_tmpEndDate = currentCalendar;
				currentCalendar = _tmpBeginDate;
				noDateText = WithBeginDateText.toString();
				enabled = _beginDateEnabled;
				opposite = _endDateEnabled;
				break;
			case DateTimeRange.SegmentTill:
				_tmpBeginDate = currentCalendar;
				currentCalendar = _tmpEndDate;
				noDateText = WithEndDateText.toString();
				enabled = _endDateEnabled;
				opposite = _beginDateEnabled;
				break;
		}
		_factory.updateDate(currentCalendar);
		_factory.updateNoDateText(noDateText);
		if (_dateCanBeEmpty)
		{
			_factory.updateDateEnabled(enabled);
			final int visibility = enabled ? VISIBLE : GONE;
			_dialogBottomSpacer.setVisibility(visibility);
			_dialogBottomLayout.setVisibility(visibility);
		}
		// Passes true only when empties are allowed and the other side still has a date.
		_factory.setDateCanBeEmpty(_dateCanBeEmpty && opposite);
	}

	/**
	 * Sets the selected side to now, through zeroCalendar, then shows it in the picker.
	 */
	protected void handleTodayClicked()
	{
		setCalendar(new GregorianCalendar());
		updateDialog();
	}

	/**
	 * The button must exist before setFormat, which sets its ems and hint. TimeDate is the default
	 * format.
	 */
	private void initialize(final Context context) throws LibraryException
	{
		_dateSelect = createButton(context);
		addView(_dateSelect);
		_clearButton = createClearButton(context);
		addView(_clearButton);
		setFormat(TimeDateFormat.TimeDate);
		_controlExtension.setDialogMode(true);
	}

	private ImageView createClearButton(final Context context)
	{
		final ImageView clearButton = new ImageView(context);
		clearButton.setId(DateTimeRange.ClearButtonId);
		clearButton.setPadding(LeftPadding, 0, 0, 0);
		clearButton.setEnabled(false);
		clearButton.setOnClickListener(_clearButtonClicked);
		clearButton.setImageDrawable(ButtonStyleFactory.createStateDrawable(context, R.drawable.del_act, R.drawable.del_unact_silver));
		final RelativeLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, DateSelectId);
		clearButton.setLayoutParams(layoutParams);
		return clearButton;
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
		return getVisibility() == VISIBLE;
	}

	@Override
	public void onError()
	{
		requestFocus();
	}

	@Override
	public void onPropertyChange(final String propertyName, final Object newValue)
	{
		if (_propChangeHandler != null)
		{
			_propChangeHandler.firePropertyChange(propertyName, newValue);
		}
	}

	public void setAllDay(final boolean allDay)
	{
		_allDay = allDay;
		updateEms();
	}

	/**
	 * All-day begin starts at 00:00, while the end is pushed to 23:59 in setAllDayEndHour. With
	 * seconds already cleared, an all-day range covers 00:00 to 23:59:00.
	 */
	private void setAllDayBeginHour()
	{
		if (_format == TimeDateFormat.TimeDate && _allDay && _dateTimeBegin != null)
		{
			_dateTimeBegin.set(Calendar.HOUR_OF_DAY, 0);
			_dateTimeBegin.set(Calendar.MINUTE, 0);
		}
	}

	private void setAllDayEndHour()
	{
		if (_format == TimeDateFormat.TimeDate && _allDay && _dateTimeEnd != null)
		{
			_dateTimeEnd.set(Calendar.HOUR_OF_DAY, 23);
			_dateTimeEnd.set(Calendar.MINUTE, 59);
		}
	}

	/**
	 * Writes the committed field and the working copy of the selected side to the same Calendar
	 * object. It bypasses setDateTimeBegin/End, so no property change or range check happens here.
	 */
	private void setCalendar(final Calendar calendar)
	{
		switch (_selectedSegmentId)
		{
			case DateTimeRange.SegmentFrom:
				_dateTimeBegin = calendar;
				_tmpBeginDate = calendar;
				break;
			case DateTimeRange.SegmentTill:
				_dateTimeEnd = calendar;
				_tmpEndDate = calendar;
				break;
		}
		zeroCalendar(calendar);
	}

	public void setDate(final Date beginDate)
	{
		setDateTimeBegin(beginDate);
	}

	public void setDateTimeAutoAdjustment(final Boolean autoAdjustment)
	{
		_dateTimeAutoAdjustment = autoAdjustment;
		onPropertyChange("DateTimeAutoAdjustment", autoAdjustment);
	}

	/**
	 * Works out any end change before storing the new begin, using the old begin. With auto
	 * adjustment, begin 9:00, end 10:00 and a new begin of 9:30 give delta 30 minutes and a new
	 * end of 10:30. With range verification, a new begin after the (adjusted) end makes the end
	 * equal to the begin, for example begin 11:00 against end 10:00 moves the end to 11:00. No
	 * adjustment happens unless the new begin and both current dates are non-null.
	 */
	public void setDateTimeBegin(final Date dateTimeBegin)
	{
		Date autoAdjustment = null;
		if (dateTimeBegin != null && _dateTimeBegin != null && _dateTimeEnd != null)
		{
			final Date dateTimeEnd = _dateTimeEnd.getTime();
			if (_dateTimeAutoAdjustment)
			{
				final Date beginDateTime = _dateTimeBegin.getTime();
				final long delta = dateTimeBegin.getTime() - beginDateTime.getTime();
				if (delta != 0)
				{
					autoAdjustment = new Date(dateTimeEnd.getTime() + delta);
				}
			}
			if (_rangeVerification && dateTimeBegin.after(autoAdjustment != null ? autoAdjustment : dateTimeEnd))
			{
				autoAdjustment = dateTimeBegin;
			}
		}
		if (dateTimeBegin != null)
		{
			if (_dateTimeBegin == null)
			{
				_dateTimeBegin = new GregorianCalendar();
			}
			// Reuses the existing Calendar when there is one, so references held elsewhere, such
			// as a working copy, see the new value.
			_dateTimeBegin.setTime(dateTimeBegin);
			zeroCalendar(_dateTimeBegin);
		}
		else
		{
			_dateTimeBegin = null;
		}
		setAllDayBeginHour();
		_beginDateEnabled = _dateTimeBegin != null;
		onPropertyChange("Date", getDateTimeBegin());
		// The end is set only after the begin property change has fired.
		if (autoAdjustment != null)
		{
			setDateTimeEnd(autoAdjustment);
		}
		updateButtonText();
	}

	/**
	 * Clears only the seconds of the caller's Date object, since the field keeps that reference.
	 */
	public void setDateTimeBeginMax(final Date dateTimeMax)
	{
		_dateTimeBeginMax = dateTimeMax;
		if (_format != null)
		{
			zeroTime(_dateTimeBeginMax);
		}
		onPropertyChange("DateTimeMax", _dateTimeBeginMax);
	}

	public void setDateTimeBeginMin(final Date dateTimeBeginMin)
	{
		_dateTimeBeginMin = dateTimeBeginMin;
		if (_format != null)
		{
			zeroTime(_dateTimeBeginMin);
		}
		onPropertyChange("DateTimeBeginMin", _dateTimeBeginMin);
	}

	public void setDateTimeEnd(final Date dateTimeEnd)
	{
		if (dateTimeEnd != null)
		{
			if (_dateTimeEnd == null)
			{
				_dateTimeEnd = new GregorianCalendar();
			}
			_dateTimeEnd.setTime(dateTimeEnd);
			zeroCalendar(_dateTimeEnd);
		}
		else
		{
			_dateTimeEnd = null;
		}
		setAllDayEndHour();
		_endDateEnabled = _dateTimeEnd != null;
		onPropertyChange("EndDate", getDateTimeEnd());
		// A begin after the end makes the end equal to the begin. The recursive call then finds
		// them equal and stops.
		if (_dateTimeBegin != null && _dateTimeEnd != null && _rangeVerification && _dateTimeBegin.after(_dateTimeEnd))
		{
			final Date beginDate = new Date();
			beginDate.setTime(_dateTimeBegin.getTime().getTime());
			setDateTimeEnd(beginDate);
			// The segmented control only exists once the dialog has been created
			if (_segmentedControl != null)
			{
				final Integer segmentControlId = _segmentedControl.getSelectedValue();
				_segmentedControl.setSelectedValue(SegmentTill);
				_factory.updateDate(_dateTimeEnd);
				_segmentedControl.setSelectedValue(segmentControlId);
			}
		}
		updateButtonText();
	}

	public void setDateTimeEndMax(final Date dateTimeEndMax)
	{
		_dateTimeEndMax = dateTimeEndMax;
		if (_format != null)
		{
			zeroTime(_dateTimeEndMax);
		}
		onPropertyChange("DateTimeEndMax", _dateTimeEndMax);
	}

	public void setDateTimeEndMin(final Date dateTimeEndMin)
	{
		_dateTimeEndMin = dateTimeEndMin;
		if (_format != null)
		{
			zeroTime(_dateTimeEndMin);
		}
		onPropertyChange("DateTimeEndMin", _dateTimeEndMin);
	}

	@Override
	public void setDialogMode(final boolean dialogMode)
	{
		_controlExtension.setDialogMode(dialogMode);
	}

	/**
	 * Under a hard lock the call is ignored entirely. Otherwise the requested state is recorded in
	 * the extension even when _canBeEnabled blocks the actual change.
	 */
	@Override
	public void setEnabled(final boolean enabled)
	{
		if (_hardEnabled == null)
		{
			_controlExtension.setEnabled(enabled);
			if (_canBeEnabled)
			{
				enable(enabled);
			}
		}
	}

	@Override
	public void setEnableValidation(final boolean enableValidation)
	{
		_controlExtension.setValidationEnabled(enableValidation);
	}

	public void setEndDate(final Date endDate)
	{
		setDateTimeEnd(endDate);
	}

	/**
	 * Changing the format resets the zeroing rules, switches the picker type, updates the button
	 * width and hint, and discards the dialog so the next open rebuilds its bottom row for the new
	 * format.
	 */
	public void setFormat(final TimeDateFormat format) throws LibraryException
	{
		_format = format;
		switch (_format)
		{
			case Date:
				_shouldZeroTime = true;
				_shouldZeroDate = false;
				break;
			case Time:
				_shouldZeroTime = false;
				_shouldZeroDate = true;
				break;
			default:
				_shouldZeroTime = _shouldZeroDate = false;
		}
		_factory.setChoiceType(format);
		updateEms();
		destroyDialog();
		updateHints();
	}

	/**
	 * The lock is cleared and setEnabled runs before the hard value is stored, because while a lock
	 * is stored setEnabled does nothing. Null only releases the lock.
	 */
	@Override
	public void setHardEnabled(final Boolean hardEnabled)
	{
		_hardEnabled = null;
		if (hardEnabled != null)
		{
			setEnabled(hardEnabled);
		}
		_hardEnabled = hardEnabled;
	}

	/**
	 * Follows the same lock pattern as setHardEnabled, applied to the required flag.
	 */
	@Override
	public void setHardRequired(final Boolean hardRequired)
	{
		_hardRequired = null;
		if (hardRequired != null)
		{
			setRequired(hardRequired);
		}
		_hardRequired = hardRequired;
	}

	/**
	 * Follows the same lock pattern as setHardEnabled, applied to visibility.
	 */
	@Override
	public void setHardVisible(final Boolean hardVisible)
	{
		_hardVisible = null;
		if (hardVisible != null)
		{
			setVisible(hardVisible);
		}
		_hardVisible = hardVisible;
	}

	@Override
	public void setHideValidation(final boolean hideValidation)
	{
		_controlExtension.setHideValidation(hideValidation);
	}

	@Override
	public void setLabelText(final String labelText)
	{
		_controlExtension.setLabelText(labelText);
	}

	/**
	 * The Unit length is scaled to pixels for the view's minimum height. A null unit throws here.
	 */
	@Override
	public void setMinHeight(final Unit minHeight)
	{
		_minHeight = minHeight;
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(final Unit minWidth)
	{
		_minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setNotificationInfo(final String notificationInfo)
	{
		_controlExtension.setNotificationInfo(notificationInfo);
	}

	@Override
	public void setOnControlValidation(final OnControlValidation onControlValidation)
	{
	}

	@Override
	public void setOnEnabledChanged(final IControl.OnEnabledChanged onEnabledChanged)
	{
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(final IControl.OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;
	}

	public void setRangeVerification(final Boolean rangeVerification)
	{
		_rangeVerification = rangeVerification;
	}

	@Override
	public void setRequired(final boolean required)
	{
		if (_hardRequired == null)
		{
			_controlExtension.setRequired(required);
		}
	}

	@Override
	public void setValidationView(final IControl validationView)
	{
		_controlExtension.setValidationView(validationView);
	}

	@Override
	public void setValue(final Object value)
	{
		_value = value;
	}

	/**
	 * Hidden means GONE, so the control takes no layout space. The listener is told after the
	 * visibility changes.
	 */
	@Override
	public void setVisible(final boolean visible)
	{
		if (_hardVisible == null)
		{
			try
			{
				if (visible)
				{
					setVisibility(VISIBLE);
				}
				else
				{
					setVisibility(GONE);
				}
				if (_visibleChanged != null)
				{
					_visibleChanged.visibleChanged(visible);
				}
			}
			catch (final Exception e)
			{
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * The clear icon is enabled only when the control is enabled and at least one date is set.
	 */
	private void updateClearButtons()
	{
		boolean enabled = isEnabled();
		if (enabled)
		{
			final Date dateTimeBegin = getDateTimeBegin();
			final Date dateTimeEnd = getDateTimeEnd();
			enabled = dateTimeBegin != null || dateTimeEnd != null;
		}
		_clearButton.setEnabled(enabled);
	}

	private void updateDialog()
	{
		final Calendar calendar = getCalendar();
		_factory.updateDate(calendar);
	}

	private void updateEms()
	{
		final int ems = getEms();
		_dateSelect.setEms(ems);
	}

	private void updateHints()
	{
		final String hint = _factory.getHint();
		_dateSelect.setHint(hint);
	}

	/**
	 * Rebuilds the dialog title from the current picker value.
	 */
	private void updateTitle() throws Exception
	{
		handleDateTimeChanged(_factory.getCalendar());
	}

	private void updateValidationControl(final String targetProperty, final PropertyValidation validation)
	{
		if (targetProperty != null && validation != null && _format != null)
		{
			if (targetProperty.equalsIgnoreCase("Date"))
			{
				validation.setControl(_dateSelect);
			}
			else
			{
				targetProperty.equalsIgnoreCase("EndDate");
			}
		}
	}

	/**
	 * Normalizes in place and returns the same calendar. For example, 14:37:22.500 in Date format
	 * becomes 00:00:00.000, and in Time format the date becomes 1970-01-01. Seconds and
	 * milliseconds are always cleared.
	 */
	private Calendar zeroCalendar(final Calendar calendar)
	{
		if (_shouldZeroTime)
		{
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
		}
		if (_shouldZeroDate)
		{
			calendar.set(Calendar.YEAR, 1970);
			calendar.set(Calendar.MONTH, Calendar.JANUARY);
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}

	private void zeroTime(final Date date)
	{
		if (date != null)
		{
			date.setSeconds(0);
		}
	}

	/**
	 * Re-enabling restores the state last recorded in the extension rather than forcing true.
	 */
	@Override
	public void setCanBeEnabled(final boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		if (canBeEnabled)
		{
			enable(_controlExtension.getEnabled());
		}
		else
		{
			enable(false);
		}
	}

	/**
	 * Calls the superclass to skip this class's lock and gate checks. Clear buttons are recomputed
	 * after the state changes because updateClearButtons reads isEnabled.
	 */
	private void enable(final boolean enabled)
	{
		super.setEnabled(enabled);
		try
		{
			_dateSelect.setEnabled(enabled);
			updateClearButtons();
			if (_enabledChanged != null)
			{
				_enabledChanged.enabledChanged(enabled);
			}
		}
		catch (final Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Stored here for the dialog logic and passed to the factory. handleSegmentClicked later
	 * narrows the factory's value to sessions where the other side has a date.
	 */
	public void setDateCanBeEmpty(final boolean dateCanBeEmpty)
	{
		_dateCanBeEmpty = dateCanBeEmpty;
		_factory.setDateCanBeEmpty(dateCanBeEmpty);
	}

	private void updateButtonText()
	{
		final CharSequence text = getText();
		_dateSelect.setText(text);
	}
}
