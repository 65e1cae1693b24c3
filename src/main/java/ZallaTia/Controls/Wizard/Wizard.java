/*
 * A multi-step form control built on an Android TabHost: each Step becomes one tab whose content
 * comes from a StepsFactory, while a CircleProgress in the header shows progress in place of the
 * tab strip. Steps are collected through addControl, and afterInitialize turns them into tabs
 * according to DialogState; Edit with more than one step puts a begin page in front that lists
 * each step with its error count. Each tab change runs setupSteps, which refreshes the header, the
 * red validation drawer and the bottom buttons. Button, menu and back-key actions first ask
 * optional OnSwitchClicked hooks, then move, validate, save or end.
 */
package ZallaTia.Controls.Wizard;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnBackButtonPressed;
import ZallaTia.Common.OnCloseFiltersWindow;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.CloseQuestionDialog;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.Circle;
import ZallaTia.Controls.RadioButtons.CircleProgress;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Wizard extends FrameLayout implements IControl, IControlContainer, IMenuSupport, IMargin
{
	/**
	 * New walks the steps forward with validation. Edit adds a begin page and drops Summary and
	 * End steps. Review hides buttons and circles, and setCurrentTab skips validation.
	 */
	public enum DialogState
	{
		New,
		Edit,
		Review
	}

	/**
	 * Holds the owning wizard so the static class can reach its private state on every tab switch.
	 */
	private static class OnTabChangedListener implements TabHost.OnTabChangeListener
	{
		private Wizard _wizard;

		public OnTabChangedListener(Wizard wizard)
		{
			_wizard = wizard;
		}

		@Override
		public void onTabChanged(String tabId)
		{
			try
			{
				if (_wizard._selectedChanged != null)
				{
					if (!tabId.equals(_wizard._lastSelectedPosition))
					{
						_wizard._selectedChanged.selectedChanged();
					}
				}

				// Runs on every switch so the header, the drawer and the lazily created buttons
				// follow the new tab, and the keyboard opened for the previous step's fields is
				// closed.
				this._wizard.setupSteps();
				this._wizard.hideKeyboard();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	}

	/**
	 * Before the error drawer opens it hides the keyboard and clears the inline error marks of the
	 * current step's failing controls, so errors show only in the drawer list.
	 */
	private static class InnerOnDrawerListener implements TouchSlidingDrawer.OnTouchSlidingDrawerListener
	{
		Wizard _wizard = null;

		public InnerOnDrawerListener(Wizard wizard)
		{
			_wizard = wizard;
		}

		@Override
		public void onTouchSlidingDrawerOpened(TouchSlidingDrawer drawer)
		{

		}

		@Override
		public void onTouchSlidingDrawerClosed(TouchSlidingDrawer drawer)
		{

		}

		@Override
		public void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer drawer)
		{
			drawer.hideSystemSoftwareKeyboard();
			List<IValidationInfoSupport> errorsCollection = _wizard.getCurrentStep().getErrors();

			for (IValidationInfoSupport value : errorsCollection)
			{
				// Each error source must implement IControlExtensionSupport or the cast throws;
				// only extensions that exist are asked to hide their error.
				IControlExtension controlExtension = ((IControlExtensionSupport)value).getControlExtension();
				if (controlExtension != null)
				{
					controlExtension.hideError();
				}
			}
		}
	}

	/**
	 * The only layout position id addInnerControl accepts; any other id throws a LibraryException.
	 */
	private static final int MenuControl = 1;
	/**
	 * Translated once, when the class loads, through Dictionary by a fixed key with a built-in
	 * fallback text.
	 */
	private static final String CancelTitle = Dictionary.getInstance().translate("d9b74514-31f9-4978-afae-49f226a16920","Anuluj", ContextType.UserMessage);
	private static final String ErrorTitle = Dictionary.getInstance().translate("d8effe43-7625-405c-9c9a-51f8b6398fd6", "Formularz zawiera błędy", ContextType.UserMessage);
	private static final String BeginTitle = Dictionary.getInstance().translate("afc2877b-2dd2-44bf-97b3-52a350486238", "Wstęp", ContextType.UserMessage);
	private static final String EndWizardTitle = Dictionary.getInstance().translate("77b6f587-48de-4498-9124-41f4cc4aaad9", "Ostrzeżenie", ContextType.UserMessage);
	private static final String EndWizardMessage = Dictionary.getInstance().translate("1c4bd5b9-e45c-4e45-b695-929772abc465", "Wprowadzone zmiany nie zostaną zapisane.\nCzy chcesz kontynuować?", ContextType.UserMessage);

	/**
	 * Created only for Edit with more than one counted step, otherwise null; addStep and
	 * updateOptionCounter check for null before using it.
	 */
	private BeginStep _beginStep;
	protected InputMethodManager _inputMethodManager;
	private IControl _beginTopControl;
	private ErrorListPanel _errorListPanel;
	private TouchSlidingDrawer _validationDrawer;
	private FrameLayout _frameLayout = null;
	private LinearLayout _wizardContent = null;
	private LinearLayout _tabHostLayout = null;
	private StepsFactory _factory;
	private CircleProgress _circleProgress;
	private MenuItem _item;
	private CloseQuestionDialog _closeQuestionDialog = null;
	private DialogState _dialogState = DialogState.New;
	private Header _header;
	private OnCloseFiltersWindow _closeFiltersWindow = null;
	/**
	 * Used as top padding for the content while the error drawer takes the header's place.
	 */
	private int _titlePanelHeight;

	private String _addedObjectName;
	private final UUID _guid = UUID.randomUUID();
	private OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private OnSelectedChanged _selectedChanged = null;
	private OnEnabledChanged _enabledChanged = null;

	/**
	 * A back hook that returns false cancels the move; an exception from the hook or the move is
	 * handed to ExceptionHandler.
	 */
	private final OnClickListener _backListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				boolean ok = true;
				if (_switchToBackClicked != null)
				{
					ok = _switchToBackClicked.clicked();
				}

				if (ok)
				{
					backClicked();
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final OnClickListener _backToBeginListener = new OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			try
			{
				backToBeginClicked();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final OnClickListener _nextListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				handleNextClicked();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final OnClickListener _saveListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				handleSaveClicked();
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final OnClickListener _endListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			try
			{
				endClicked(true);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	};

	private final ZallaTia.Controls.Dialog.OnClickListener _closeListener = new ZallaTia.Controls.Dialog.OnClickListener()
	{
		@Override
		public boolean onClick(View v)
		{
			try
			{
				endClicked(false);
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			return true;
		}
	};

	private final OnClickListener _cancelListener = new OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// cancelWizard catches its own exceptions, so no try block is needed here.
			cancelWizard();
		}
	};

	private final TabHost.OnTabChangeListener _tabChangedListener = new OnTabChangedListener(this);

	private TabHost _tabHost;
	private TabWidget _tabWidget;

	private OnSaveClicked _onSaveClicked;
	private OnEndClicked _onEndClicked;
	private OnSwitchClicked _switchToCancelClicked;
	private OnSwitchClicked _switchToBackClicked;
	private OnSwitchClicked _switchToSaveClicked;
	/**
	 * Tab index recorded by the last setupSteps, -1 before any tab is shown. updateCurrentHeader
	 * uses it to stay on the tab that failed validation, and validateCurrentStep uses it to pick
	 * the circle to mark.
	 */
	private int _lastSelectedPosition = -1;
	private OnSwitchStep _onSwitchStep = null;

	private final List<MenuItem> _menuList = new ArrayList<>();
	private final List<Step> _stepList = new ArrayList<>();

	/**
	 * Clicks on the begin page's option list; optionItemClicked turns the item id into a tab
	 * index.
	 */
	private final AdapterView.OnItemClickListener _itemSelectorListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> list, View view, int pos, long id)
		{
			optionItemClicked(id);
		}
	};

	/**
	 * Result of the last validateStep call. saveClicked stops at the first invalid step, so after
	 * the loop false means some step failed and true means all passed.
	 */
	private boolean _canBeSaved = false;
	/**
	 * Set by afterInitialize when exactly one Standard or End step exists; it changes the button
	 * modes and the save path.
	 */
	private boolean _oneStepMode = false;
	/**
	 * When non-null, it replaces the computed button mode in New and Edit.
	 */
	private WizardButtons.ButtonsMode _staticButtonsMode = null;
	private final InnerOnDrawerListener _drawerListener = new InnerOnDrawerListener(this);
	private String _saveButtonText = null;
	private boolean _disableCancel = false;
	private boolean _disableCancelConfirm = false;
	public OnSwitchClicked _switchToNextClicked;
	/**
	 * Registered with the activity in initialize; it replays a synthetic back key-down through
	 * dispatchKeyEvent, so the hardware key and the activity hook share one path.
	 */
	private OnBackButtonPressed _backButtonPressed = new OnBackButtonPressed()
	{
		@Override
		public boolean pressed() throws Exception
		{
			return handleBackButtonPressed();
		}
	};
	/**
	 * Once either flag is non-null, later setEnabled or setVisible calls are ignored.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	/**
	 * The control and its steps are really enabled only when both flags are true.
	 */
	private boolean _canBeEnabled = true;
	private boolean _enabled = true;

	/**
	 * Filled by putAllEntitiesToPersist; a later put with the same Entity key replaces that key's
	 * list. The getter returns this same map.
	 */
	final Map<Entity, List<IEntityElement>> _entitiesToPersist = new HashMap<>();

	public Wizard(Context context)
	{
		super(context);
		// initialize casts the context to IActivity, so a context that does not implement it
		// throws ClassCastException.
		initialize();
	}

	public Wizard(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	/**
	 * Same gate as the back button: a next hook that returns false keeps the current tab.
	 */
	public void handleNextClicked() throws Exception
	{
		boolean ok = true;
		if (_switchToNextClicked != null)
		{
			ok = _switchToNextClicked.clicked();
		}

		if (ok)
		{
			nextClicked();
		}
	}

	public void handlePrevClicked() throws Exception
	{
		boolean ok = true;
		if (_switchToBackClicked != null)
		{
			ok = _switchToBackClicked.clicked();
		}

		if (ok)
		{
			backClicked();
		}
	}

	/**
	 * Review ends at once. Otherwise nothing happens while cancel is disabled; else it ends
	 * directly or asks first. Ending with false lets the cancel hook decide the flag passed to
	 * OnEndClicked.
	 */
	public void cancelWizard()
	{
		try
		{
			if (_dialogState == DialogState.Review)
			{
				endClicked(false);
			}
			else if (!_disableCancel)
			{
				if (_disableCancelConfirm)
				{
					endClicked(false);
				}
				else
				{
					askForClose();
				}
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	public void setStaticButtonsMode(WizardButtons.ButtonsMode buttonsMode)
	{
		_staticButtonsMode = buttonsMode;
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
	{
		// A null position id marks the control as a Step; anything else without an id fails the
		// cast.
		Integer id = layoutInfo.getLayoutPositionId();
		if (id != null)
		{
			this.addInnerControl(id.intValue(), control);
		}
		else
		{
			Step step = (Step)control;
			// Steps are kept in declaration order and become tabs only in afterInitialize.
			_stepList.add(step);
		}
	}

	private void addInnerControl(int index, IControl control) throws LibraryException
	{
		switch (index)
		{
			case MenuControl:
				// A menu control doubles as the begin page's top control and as a menu entry with
				// this wizard as its parent.
				_beginTopControl = control;
				MenuItem item = (MenuItem)control;
				_menuList.add(item);
				item.setParent(this);
				break;
			default:

				throw new LibraryException(Dictionary.getInstance().translate("acbbe9ad-2f9c-45da-af19-a66b8ec4e455", "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
		}
	}

	private int addStep(int pageNumber, Step step) throws Exception
	{
		// In Edit, Summary and End steps get no tab and no circle.
		if (!((_dialogState == DialogState.Edit) && ((step.getStepType() == StepType.Summary) ||
				(step.getStepType() == StepType.End))))
		{
			View view = createCirclesView(step);
			String tag = Integer.toString(pageNumber);
			// The tag is the page number as text. The second setIndicator replaces the text
			// indicator with a zero-size view, so the tab strip takes no space and CircleProgress
			// shows progress instead.
			TabHost.TabSpec spec = this._tabHost.newTabSpec(tag);
			spec.setContent(this._factory);
			spec.setIndicator(tag);
			spec.setIndicator(view);
			// The page is registered before addTab because the first added tab becomes current at
			// once, and the TabHost then asks the factory for its content.
			this._factory.addPage(pageNumber, step);
			this._tabHost.addTab(spec);
			// Seeds the begin page's list: the step is validated now so its option shows a count,
			// e.g. index 2 with 3 errors adds option (2, 3, title).
			if ((this._beginStep != null) && (step.getStepType() != StepType.Begin))
			{
				int stepIndex = 0;
				int errors = 0;
				step.validate();
				stepIndex = step.getIndex();
				errors = step.getErrorCount();
				this._beginStep.addOption(stepIndex, errors, step.getTitle());
			}
		}

		// Index of the last tab in the strip, which is the new tab only when one was added.
		return _tabWidget.getChildCount() - 1;
	}

	/**
	 * Reads the steps and the dialog state, so call it after all addControl calls and after
	 * setDialogState.
	 */
	public void afterInitialize() throws Exception
	{
		int standardStepCount = countStandardSteps();
		// Example: Standard, End and Summary steps count as 2, so the wizard is not in one-step
		// mode.
		_oneStepMode = standardStepCount == 1;
		if (_circleProgress != null)
		{
			if (_dialogState == DialogState.New)
			{
				int visibility = VISIBLE;
				if (_oneStepMode)
				{
					visibility = INVISIBLE;
				}

				_circleProgress.setVisibility(visibility);
			}
		}

		int pageNumber = 0;
		// The begin page takes tab 0, so the real steps start at page 1.
		if ((_dialogState == DialogState.Edit) && !_oneStepMode)
		{
			createBeginStep();
			_beginStep.setIndex(0);
			_beginStep.addWizardButtons(_saveButtonText, _disableCancel);
			addStep(0, _beginStep);
			pageNumber++;
		}

		for (Step step : _stepList)
		{

			// Skips every non-Standard step in Edit only; New and Review keep all step types.
			if (!((step.getStepType() == StepType.Standard) || ((_dialogState == DialogState.New) || ((_dialogState == DialogState.Review)))))
			{
				continue;
			}
			step.setIndex(pageNumber);
			addStep(pageNumber, step);
			pageNumber++;
		}
		if (_circleProgress != null)
		{
			_circleProgress.setCurrentStep(1);
		}

		if (_dialogState == DialogState.Review)
		{
			// Review skips validation, so each tab is made current in turn. This makes the factory
			// build every page and runs setupSteps for it, and the last tab stays current.
			for (int i = 0, size = _stepList.size(); i < size; i++)
			{
				setCurrentTab(i);
			}

			_circleProgress.setVisibility(GONE);
		}
	}

	/**
	 * One dialog is created and reused; clear closes it. Confirming runs _closeListener, which
	 * ends as not persisted.
	 */
	public void askForClose() throws Exception
	{
		if (_closeQuestionDialog == null)
		{
			_closeQuestionDialog = new CloseQuestionDialog();
		}
		_closeQuestionDialog.showDialog(getContext(), EndWizardTitle, EndWizardMessage, _closeListener, null);
	}

	public void setOnSwitchToBackClicked(OnSwitchClicked onSwitchToBackClicked)
	{
		_switchToBackClicked = onSwitchToBackClicked;
	}

	public void setOnSwitchToNextClicked(OnSwitchClicked onSwitchToNextClicked)
	{
		_switchToNextClicked = onSwitchToNextClicked;
	}

	public void setOnSwitchToCancelClicked(OnSwitchClicked onSwitchToCancelClicked)
	{
		_switchToCancelClicked = onSwitchToCancelClicked;
	}

	private boolean handleBackButtonPressed() throws Exception
	{

		// A key-down is enough, since dispatchKeyEvent acts on the down action only.
		KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		return dispatchKeyEvent(event);
	}

	/**
	 * On the first tab it behaves like cancel, without the Review case. Otherwise it moves back
	 * one tab without validating, notifies the switch hook and refreshes the header.
	 */
	public void backClicked() throws Exception
	{
		int currentTab = _tabHost.getCurrentTab();
		if (currentTab == 0)
		{
			if (!_disableCancel)
			{
				if (_disableCancelConfirm)
				{
					endClicked(false);
				}
				else
				{
					askForClose();
				}
			}
		}
		else
		{
			_tabHost.setCurrentTab(currentTab - 1);
			if (_onSwitchStep != null)
			{
				_onSwitchStep.previousStep();
			}
			Step step = getCurrentStep();
			updateHeader(step);
		}
	}

	/**
	 * Used in Edit. Index 0 is the begin page, or the only step in one-step Edit where no begin
	 * page exists, so that case is taken before _beginStep is read. Any other step refreshes its
	 * error count on the begin page and jumps there.
	 */
	private void backToBeginClicked() throws Exception
	{
		Step currentStep = getCurrentStep();
		if (currentStep.getIndex() == 0)
		{
			if (!_disableCancel)
			{
				if (_disableCancelConfirm)
				{
					endClicked(false);
				}
				else
				{
					askForClose();
				}
			}
		}
		else
		{
			int stepIndex = _beginStep.getIndex();
			updateOptionCounter(currentStep);
			_tabHost.setCurrentTab(stepIndex);
		}
	}

	@Override
	public void clear()
	{
		if (_closeQuestionDialog != null)
		{
			_closeQuestionDialog.close();
			_closeQuestionDialog = null;
		}

		_factory.clear();
	}

	/**
	 * Begin and Summary steps are not counted.
	 */
	private int countStandardSteps()
	{
		int count = 0;
		for (Step step : _stepList)
		{
			StepType stepType = step.getStepType();
			if ((stepType == StepType.Standard) || (stepType == StepType.End))
			{
				++count;
			}
		}
		return count;
	}

	private void createBeginStep() throws Exception
	{

		_beginStep = new BeginStep(getContext(), _header);
		_beginStep.setTitle(BeginTitle);

		if (_beginTopControl != null)
		{
			_beginStep.setTopControl(_beginTopControl);
		}

		_beginStep.setOnItemSelectListener(_itemSelectorListener);
	}

	/**
	 * Adds one circle per tab, so circle positions line up with tab indexes.
	 */
	private View createCirclesView(Step step)
	{
		String stepTitle = step.getTitle();
		_circleProgress.addStep(stepTitle);
		return createHiddenCardsView();
	}

	private View createHiddenCardsView()
	{
		View view = new View(getContext());
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(0, 0);
		view.setLayoutParams(layoutParams);
		return view;
	}

	/**
	 * A back key-down is always consumed, even when handling throws. An open drawer closes first,
	 * then a filter window gets a chance to close, then the dialog state picks the action. Key-ups
	 * and other keys go to the superclass.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
		{
			try
			{
				if (_validationDrawer.isOpen())
				{
					_validationDrawer.setOpen(false, true);
				}
				else
				{
					if ((_closeFiltersWindow != null) && (_closeFiltersWindow.closeFilterDialog()))
					{
						return true;
					}

					switch (_dialogState)
					{
						case New:
							boolean ok = true;
							if (_switchToBackClicked != null)
							{
								ok = _switchToBackClicked.clicked();
							}

							if (ok)
							{
								backClicked();
							}
							break;
						case Edit:
							backToBeginClicked();
							break;
						case Review:
							endClicked(false);
							break;
						default:
							break;
					}
				}
			}
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * true is passed on unchanged. false lets the cancel hook decide, and without a hook the flag
	 * stays false; e.g. a hook returning true sends endClicked(true) to OnEndClicked.
	 */
	public void endClicked(boolean isPersisted) throws Exception
	{
		boolean ok = isPersisted;

		if (!isPersisted)
		{
			if (_switchToCancelClicked != null)
			{
				ok = _switchToCancelClicked.clicked();
			}
		}

		if (_onEndClicked != null)
		{
			_onEndClicked.endClicked(ok);
		}
	}

	@Override
	public Unit getControlHeight()
	{
		// Converts the measured pixel height through DisplayMeasure; it is zero before the first
		// measure pass.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent()
	{
		ViewParent parent = getParent();
		if (parent instanceof IControl)
		{
			return (IControl)parent;
		}

		return null;
	}

	@Override
	public Unit getControlWidth()
	{
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	private Step getCurrentStep()
	{
		// Factory pages must be Step views for this cast; it returns null before any tab exists.
		return (Step)_tabHost.getCurrentView();
	}

	public List<Step> getSteps()
	{
		// The live list is returned, not a copy.
		return _stepList;
	}

	@Override
	public List<MenuItem> getMenuItems()
	{
		return _menuList;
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
	public UUID getObjectId()
	{
		return _guid;
	}

	@Override
	public Object getValue()
	{
		return _value;
	}

	private void initErrorDrawer(Context context)
	{
		// Builds a red drawer with its own error header; it stays hidden until
		// updateValidationDrawer shows it for an invalid step.
		Header header = new Header(context);
		header.setHeaderBackground(BackgroundStyle.HeaderError);
		header.setTextColor(Color.WHITE);
		header.setInfoColor(Color.WHITE);
		header.setInfoIcon(getResources().getDrawable(R.drawable.error_white));
		_validationDrawer = new TouchSlidingDrawer(context, header);
		_validationDrawer.setVisibility(GONE);
		_validationDrawer.setStyle(SlidingDrawerStyle.Red);
		_validationDrawer.setHeaderText(ErrorTitle);
		_validationDrawer.setOnTouchSlidingDrawerListener(_drawerListener);

	}

	private void initErrorListPanel(Context context)
	{
		// The panel is built with the drawer, so initErrorDrawer must run first.
		_errorListPanel = new ErrorListPanel(context, _validationDrawer);
		_validationDrawer.addContentView(_errorListPanel);
	}

	private void initFrameLayout(Context context)
	{
		_frameLayout = new FrameLayout(context);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		_frameLayout.setLayoutParams(lp);
		// TabHost.setup looks up its children by android.R.id.tabs and android.R.id.tabcontent, so
		// these ids are required.
		_frameLayout.setId(android.R.id.tabcontent);
	}

	private void initHeader(Context context)
	{
		_circleProgress = new CircleProgress(context);
		_header = new Header(getContext());
		LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		_circleProgress.setLayoutParams(lp);
		_header.addView(_circleProgress);
	}

	@SuppressWarnings("deprecation")
	private void initialize()
	{
		Context context = getContext();
		((IActivity)context).setOnBackButtonPressed(_backButtonPressed);
		_titlePanelHeight = DisplayMeasure.getInstance().getTitleHeight();
		_wizardContent = new LinearLayout(context);
		_wizardContent.setOrientation(LinearLayout.VERTICAL);
		this.addView(_wizardContent);
		initTabHost(context);
		initTabHostLayout(context);

		initTabWidget(context);
		initFrameLayout(context);
		initHeader(context);
		// Runs from the constructor while _disableCancel is still false, so the cancel item always
		// exists; setDisableCancel later removes or restores it.
		initMenu(context);

		_factory = new StepsFactory();

		_tabHostLayout.addView(_tabWidget);
		_tabHostLayout.addView(_frameLayout);
		_tabHost.addView(_tabHostLayout);
		// setup must run after the tabs and tabcontent children are attached and before any
		// addTab.
		_tabHost.setup();
		_tabHost.setOnTabChangedListener(_tabChangedListener);
		_inputMethodManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

		_circleProgress.setCurrentStep(0);
		_wizardContent.addView(_tabHost);

		initErrorDrawer(context);
		initErrorListPanel(context);
		// Tells the activity to hide its home menu item while the wizard is shown.
		initializeHideHomeMenuItem(context);
	}

	private void initializeHideHomeMenuItem(Context context)
	{
		((IActivity)context).setHideHomeMenuItem(true);
	}

	private void initMenu(Context context)
	{
		if (!_disableCancel)
		{
			_item = new MenuItem();
			_item.setName(CancelTitle);
			_item.setOnClickListener(_cancelListener);
			_menuList.add(_item);
		}
	}

	private void initTabHost(Context context)
	{
		_tabHost = new TabHost(context);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		_tabHost.setLayoutParams(layoutParams);
	}

	private void initTabHostLayout(Context context)
	{
		_tabHostLayout = new LinearLayout(context);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		_tabHostLayout.setLayoutParams(layoutParams);
		_tabHostLayout.setOrientation(LinearLayout.VERTICAL);
	}

	private void initTabWidget(Context context)
	{
		_tabWidget = new TabWidget(context);
		_tabWidget.setId(android.R.id.tabs);
		LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		_tabWidget.setLayoutParams(layoutParams);
	}

	@Override
	public boolean isVisible()
	{
		return getVisibility() == VISIBLE;
	}

	/**
	 * The move goes through setCurrentTab, so it happens only if the current step validates; the
	 * switch hook is told only on success and when isNotify is true.
	 */
	public void nextClicked(boolean isNotify) throws Exception
	{
		int tabIndex = _tabHost.getCurrentTab() + 1;
		if (setCurrentTab(tabIndex))
		{
			if (_onSwitchStep != null && isNotify)
			{
				_onSwitchStep.nextStep();
			}
		}
	}

	public void nextClicked() throws Exception
	{
		this.nextClicked(true);
	}

	/**
	 * Begin-page options are offset by the begin tab, so option id 0 opens tab 1.
	 */
	private void optionItemClicked(long id)
	{
		_tabHost.setCurrentTab((int)id + 1);
	}

	public int getCurrentStepIndex()
	{
		return _tabHost.getCurrentTab();
	}

	public String getCurrentStepTitle()
	{
		Step step = getCurrentStep();

		if (step != null)
		{
			return step.getTitle();
		}

		return "";
	}

	/**
	 * In New with tabs left after the current one, it moves on with validation; otherwise it ends
	 * as persisted. With 3 tabs, position 1 moves on and position 2 ends.
	 */
	public void persisted() throws Exception
	{
		int pos = _tabHost.getCurrentTab();
		boolean canProceed = (_tabWidget.getTabCount() - 1) > pos;
		if (canProceed && (_dialogState == DialogState.New))
		{
			nextClicked();
		}
		else
		{
			endClicked(true);
		}
	}

	@Override
	public void removeControl(IControl control)
	{
		// Only the factory page stored under the step's index is dropped; the tab and the step
		// list entry stay as they are.
		Step step = (Step)control;
		_factory.removePage(step.getIndex());
	}

	/**
	 * One-step mode validates the current step. Otherwise it validates the factory pages in order
	 * and stops at the first invalid one. The drawer is refreshed here only in one-step mode.
	 */
	public void saveClicked() throws Exception
	{
		if (_oneStepMode)
		{
			validateStep(getCurrentStep());
		}
		else
		{
			boolean canBeSaved = true;
			Iterator<Step> iterator = _factory.iterator();
			while (iterator.hasNext() && canBeSaved)
			{
				canBeSaved = validateStep(iterator.next());
			}
		}

		if (_canBeSaved)
		{
			if (_onSaveClicked != null)
			{
				_onSaveClicked.saveClicked();
			}
		}
		else if (_oneStepMode)
		{
			updateValidationDrawer(getCurrentStep(), _canBeSaved);
		}
	}

	public void setAddedObjectName(String addedObjectName)
	{
		_addedObjectName = addedObjectName;
	}

	/**
	 * Validates the step being left unless in Review. Moving to tab 0 is always allowed. When the
	 * step is invalid, the target becomes _lastSelectedPosition, so on tab 2 a request for 3 stays
	 * on 2 and shows its errors. Review returns false yet still switches.
	 */
	public boolean setCurrentTab(int tabIndex) throws Exception
	{
		boolean isSuccess = false;
		if (_dialogState != DialogState.Review)
		{
			boolean isStepValid = validateCurrentStep();
			if ((tabIndex == 0) || isStepValid)
			{
				isSuccess = true;
			}
			else
			{
				tabIndex = updateCurrentHeader();
			}
		}
		_tabHost.setCurrentTab(tabIndex);
		return isSuccess;
	}

	/**
	 * Switches without validating; the result is false only in Review, where the tab still
	 * changes.
	 */
	public boolean setCurrentTabWithoutValidating(int tabIndex) throws Exception
	{

		boolean isSuccess = false;
		if (_dialogState != DialogState.Review)
		{
			isSuccess = true;
		}
		else
		{
			isSuccess = false;
		}
		_tabHost.setCurrentTab(tabIndex);
		return isSuccess;
	}

	/**
	 * Points the circles back at the last shown tab and refreshes its header and drawer; the index
	 * is returned so the caller can stay there.
	 */
	public int updateCurrentHeader() throws Exception
	{
		Step step = getCurrentStep();
		int tabIndex = _lastSelectedPosition;
		_circleProgress.setCurrentStep(tabIndex);
		updateHeader(step);
		return tabIndex;
	}

	/**
	 * Marks the circle of the last shown tab; with -1, getChildAt returns null and no circle is
	 * marked.
	 */
	public boolean validateCurrentStep() throws Exception
	{
		Step step = getCurrentStep();

		boolean isStepValid = false;

		if ((step != null) && step.validate())
		{
			isStepValid = true;
		}

		Circle circle = (Circle)_circleProgress.getChildAt(_lastSelectedPosition);

		if (circle != null)
		{
			circle.setIsValid(isStepValid);
		}
		return isStepValid;
	}

	/**
	 * Edit uses INVISIBLE, so the circles keep their space. Call this before afterInitialize.
	 */
	public void setDialogState(DialogState dialogState)
	{
		_dialogState = dialogState;
		if (dialogState == DialogState.Edit)
		{
			_circleProgress.setVisibility(INVISIBLE);
		}
		else
		{
			_circleProgress.setVisibility(VISIBLE);
		}
	}

	/**
	 * Ignored once a hard value is set. The flag is stored, and it is applied only while the
	 * control can be enabled.
	 */
	@Override
	public void setEnabled(boolean enabled)
	{

		if (_hardEnabled == null)
		{
			_enabled = enabled;
			if (_canBeEnabled)
			{
				enable(enabled);
			}
		}
	}

	public void setDisableCancelConfirm(boolean disableCancelConfirm)
	{
		_disableCancelConfirm = disableCancelConfirm;
	}

	public void setHideBackground(boolean value)
	{
		_frameLayout.setBackgroundDrawable(null);
	}

	/**
	 * _item is created in initialize, so it exists even while cancel is disabled.
	 */
	public void setMenuCancelIcon(Drawable drawable)
	{
		_item.setImage(drawable);
	}

	@Override
	public void setMinHeight(Unit minHeight)
	{
		_minHeight = minHeight;
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit minWidth)
	{
		_minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged)
	{
		_enabledChanged = onEnabledChanged;

	}

	public void setOnEndClicked(OnEndClicked onEndClicked)
	{
		_onEndClicked = onEndClicked;
	}

	public void setOnSaveClicked(OnSaveClicked onSaveClicked)
	{
		_onSaveClicked = onSaveClicked;
	}

	public void setOnSelectedChanged(OnSelectedChanged onSelectedChanged)
	{
		_selectedChanged = onSelectedChanged;
	}

	public void setOnCloseFiltersWindow(OnCloseFiltersWindow onCloseFiltersWindow)
	{
		_closeFiltersWindow = onCloseFiltersWindow;
	}

	public void setOnSwitchStep(OnSwitchStep onSwitchStep)
	{
		_onSwitchStep = onSwitchStep;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged)
	{
		_visibleChanged = onVisibleChanged;

	}

	/**
	 * Review hides the buttons instead of wiring them.
	 */
	private void setupButtons(Step step, WizardButtons buttons)
	{
		switch (_dialogState)
		{
			case New:
				setupButtonsNewEntity(step, buttons);
				break;
			case Edit:
				setupButtonsEditEntity(step, buttons);
				break;
			case Review:
				buttons.setVisibility(GONE);
				break;
			default:
				break;
		}
	}

	/**
	 * Applies the button layout, then attaches the listeners that mode uses; modes not listed get
	 * no listeners.
	 */
	private void setupButtons(WizardButtons buttons, WizardButtons.ButtonsMode mode)
	{
		buttons.setupButtons(mode);
		switch (mode)
		{
			case CancelNext:
				setupButtonsCancelNext(buttons);
				break;
			case BackNext:
				setupButtonsBackNext(buttons);
				break;
			case BackOnly:
				setupButtonsBackOnly(buttons);
				break;
			case SaveCancel:
				setupButtonsSaveCancel(buttons);
				break;
			case BackSave:
				setupButtonsBackSave(buttons);
				break;
			case EndOnly:
				setupButtonsEndOnly(buttons);
				break;
			default:
				break;
		}
	}

	/**
	 * Only the layout changes; listeners attached earlier stay.
	 */
	public void disableBackButton()
	{
		Step step = getCurrentStep();

		if (step != null)
		{
			WizardButtons buttons = step.getWizardButtons();
			buttons.setupButtons(WizardButtons.ButtonsMode.CancelNext);
		}
	}

	public void setupButtonsCancelNext(WizardButtons buttons)
	{
		buttons.setOnActionButtonClicked(_nextListener);
		buttons.setOnCancelButtonClicked(_cancelListener);
	}

	public void setupButtonsBackNext(WizardButtons buttons)
	{
		buttons.setOnActionButtonClicked(_nextListener);
		buttons.setOnCancelButtonClicked(_backListener);
	}

	/**
	 * In this mode back returns to the begin page instead of the previous tab.
	 */
	public void setupButtonsBackOnly(WizardButtons buttons)
	{
		buttons.setOnCancelButtonClicked(_backToBeginListener);
	}

	public void setupButtonsBackSave(WizardButtons buttons)
	{
		buttons.setOnActionButtonClicked(_saveListener);
		buttons.setOnCancelButtonClicked(_backListener);
	}

	/**
	 * Without a static mode, one-step Edit and the begin page get Save and Cancel; every other
	 * step gets only Back.
	 */
	private void setupButtonsEditEntity(Step step, WizardButtons buttons)
	{
		WizardButtons.ButtonsMode mode = _staticButtonsMode;

		if (mode == null)
		{
			if (_oneStepMode)
			{
				mode = WizardButtons.ButtonsMode.SaveCancel;
			}
			else
			{
				Step currStep = getCurrentStep();
				if (currStep.getStepType() == StepType.Begin)
				{
					mode = WizardButtons.ButtonsMode.SaveCancel;
				}
				else
				{
					mode = WizardButtons.ButtonsMode.BackOnly;
				}
			}
		}

		buttons.setupButtons(mode);
		setupButtons(buttons, mode);
	}

	public void setupButtonsEndOnly(WizardButtons buttons)
	{
		buttons.setOnActionButtonClicked(_endListener);
	}

	/**
	 * Without a static mode and with several steps, an End step gets Back and Save, index 0 gets
	 * Cancel and Next, and the rest get Back and Next; e.g. Standard, Standard, End give
	 * CancelNext, BackNext, BackSave.
	 */
	private void setupButtonsNewEntity(Step step, WizardButtons buttons)
	{
		WizardButtons.ButtonsMode mode = _staticButtonsMode;

		if (mode == null)
		{
			int index = step.getIndex();
			if (_oneStepMode)
			{
				mode = WizardButtons.ButtonsMode.SaveCancel;
			}
			else
			{
				if (step.getStepType() == StepType.End)
				{
					mode = WizardButtons.ButtonsMode.BackSave;
				}
				else if (index == 0)
				{
					mode = WizardButtons.ButtonsMode.CancelNext;
				}
				else if ((step == null) || (step.getStepType() == StepType.End))
				{
					mode = WizardButtons.ButtonsMode.BackSave;

				}
				else
				{
					mode = WizardButtons.ButtonsMode.BackNext;
				}
			}
		}

		setupButtons(buttons, mode);
	}

	public void setupButtonsSaveCancel(WizardButtons buttons)
	{
		buttons.setOnActionButtonClicked(_saveListener);
		buttons.setOnCancelButtonClicked(_cancelListener);
	}

	/**
	 * Buttons are created the first time a step is shown, unless its button style is None.
	 * _lastSelectedPosition changes only at the end, so during updateHeader it still holds the
	 * previous tab.
	 */
	public void setupSteps() throws Exception
	{
		int position = _tabHost.getCurrentTab();
		Step step = getCurrentStep();
		if (step != null)
		{
			_circleProgress.clearCheck();
			_circleProgress.setCurrentStep(position);
			updateHeader(step);

			if ((step.getWizardButtons() == null) && (step.getStepButtonStyle() != BottomButtonStyle.None))
			{
				step.addWizardButtons(_saveButtonText, _disableCancel);
				setupButtons(step, step.getWizardButtons());
			}
		}

		_lastSelectedPosition = position;
	}

	@Override
	public void setValue(Object value)
	{
		_value = value;
	}

	@Override
	public void setVisible(boolean visible)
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
			catch (Exception ex)
			{
				ExceptionHandler.handleException(ex);
			}
		}
	}

	/**
	 * In New, the first visit marks the step Active and counts it as valid, so a fresh page does
	 * not open with errors; later visits validate it.
	 */
	private void updateHeader(Step step) throws Exception
	{
		if (step == null)
		{
			return;
		}

		boolean isStepValid = false;

		if (step.getStepState().equals(StepState.Unvisited) && _dialogState.equals(DialogState.New))
		{
			step.setStepState(StepState.Active);
			isStepValid = true;
		}
		else
		{
			isStepValid = step.validate();
		}

		updateValidationDrawer(step, isStepValid);

		_header.setTextValue(step.getTitle());
	}

	/**
	 * Rebuilds this view's children on each call. The drawer is added after the content only when
	 * the step is invalid, so it lies on top, and the padding moves the content below the drawer's
	 * header.
	 */
	private void updateValidationDrawer(Step step, boolean isValid) throws Exception
	{
		removeAllViews();
		addView(_wizardContent);

		if (isValid)
		{
			_validationDrawer.setVisibility(GONE);
			_header.setVisibility(VISIBLE);
			_wizardContent.setPadding(0, 0, 0, 0);
		}
		else
		{
			_wizardContent.setPadding(0, _titlePanelHeight, 0, 0);
			_header.setVisibility(GONE);
			_validationDrawer.setVisibility(VISIBLE);
			List<IValidationInfoSupport> errorList = step.getErrors();

			_validationDrawer.setHeaderValue(step.getErrorCount());
			addView(_validationDrawer);
			_errorListPanel.refreshList(errorList);
		}

		_header.setTextValue(step.getTitle());

	}

	/**
	 * Validates the step again so the begin page shows its current error count.
	 */
	private void updateOptionCounter(Step step) throws Exception
	{
		if ((step != null) && (_beginStep != null))
		{

			step.validate();
			int errors = step.getErrorCount();
			int stepIndex = step.getIndex();
			_beginStep.setOptionCounter(stepIndex, errors);
		}
	}

	private boolean validateStep(Step step) throws Exception
	{

		_canBeSaved = step.validate();
		return _canBeSaved;
	}

	/**
	 * Shows the drawer for the current step whatever the validation result.
	 */
	public void validationError() throws Exception
	{
		Step currentStep = getCurrentStep();

		validateStep(currentStep);

		updateValidationDrawer(currentStep, false);
	}

	public void putAllEntitiesToPersist(Map<Entity, List<IEntityElement>> entitiesToPersist)
	{
		_entitiesToPersist.putAll(entitiesToPersist);
	}

	public Map<Entity, List<IEntityElement>> getEntitiesToPersistColletion()
	{
		return _entitiesToPersist;
	}

	public void setSaveButtonText(String saveButtonText)
	{
		this._saveButtonText = saveButtonText;
	}

	/**
	 * Restored at the front so Cancel stays the first menu entry.
	 */
	public void setDisableCancel(boolean disableCancel)
	{
		this._disableCancel = disableCancel;
		if (_disableCancel)
		{
			_menuList.remove(_item);
		}
		else
		{
			if (!_menuList.contains(_item))
			{
				_menuList.add(0, _item);
			}
		}
	}

	private void hideKeyboard()
	{
		_inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
	}

	/**
	 * The value is applied before it is locked, because setEnabled ignores calls once _hardEnabled
	 * is non-null.
	 */
	@Override
	public void setHardEnabled(Boolean hardEnabled)
	{
		this.setEnabled(hardEnabled);
		this._hardEnabled = hardEnabled;
	}

	@Override
	public void setHardVisible(Boolean hardVisible)
	{
		this.setVisible(hardVisible);
		this._hardVisible = hardVisible;
	}

	public OnEndClicked getOnEndClicked()
	{
		return this._onEndClicked;
	}

	/**
	 * Switches to Review and hides the current step's buttons if it already has them.
	 */
	public void setReadOnly()
	{
		this.setDialogState(DialogState.Review);

		Step currentStep = getCurrentStep();

		if (currentStep != null)
		{
			WizardButtons steppButtons = currentStep.getWizardButtons();
			if (steppButtons != null)
			{
				this.setupButtons(currentStep, steppButtons);
			}
		}
	}

	private OffsetValue _margin;

	@Override
	public void setMargin(OffsetValue margin)
	{
		_margin = margin;
	}

	/**
	 * Margins from setMargin are copied only into MarginLayoutParams, so setMargin must come
	 * before the layout params are set.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
	{
		if ( _margin != null && layoutParams instanceof MarginLayoutParams)
		{
			MarginLayoutParams positions = (MarginLayoutParams)layoutParams;
			positions.setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
		}

		super.setLayoutParams(layoutParams);
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled)
	{
		_canBeEnabled = canBeEnabled;
		if (canBeEnabled)
		{
			enable(_enabled);
		}
		else
		{
			enable(false);
		}
	}

	/**
	 * The control takes the given value, while the steps get the combined flag; with _enabled true
	 * and _canBeEnabled false, both are disabled.
	 */
	private void enable(boolean enabled)
	{
		super.setEnabled(enabled);
		notifyChilds(_canBeEnabled && _enabled);

		try
		{
			if (_enabledChanged != null)
			{
				_enabledChanged.enabledChanged(enabled);
			}
		}
		catch (Exception e)
		{
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Reaches every added step, including those that got no tab.
	 */
	private void notifyChilds(boolean canBeEnabled)
	{
		for (int i = 0, size = _stepList.size(); i < size; i++)
		{
			_stepList.get(i).setCanBeEnabled(canBeEnabled);
		}
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged()
	{
		return null;
	}

	public void setSwitchToSaveClicked(OnSwitchClicked onSwitchToSaveClicked)
	{
		_switchToSaveClicked = onSwitchToSaveClicked;
	}

	/**
	 * A save hook that returns false cancels validation and saving.
	 */
	public void handleSaveClicked() throws Exception
	{
		boolean ok = true;
		if (_switchToSaveClicked != null)
		{
			ok = _switchToSaveClicked.clicked();
		}

		if (ok)
		{
			saveClicked();
		}
	}
}
