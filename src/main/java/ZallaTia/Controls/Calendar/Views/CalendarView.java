/*
 * Calendar control that stacks a swappable display view above a Footer of view-mode tabs, inside a
 * vertical LinearLayout; ViewFactory builds each display view from the shared CalendarData and
 * CalendarPaints. Footer tab changes, day taps, the date picker and horizontal swipes all write
 * the target date into CalendarData, then call setViewMode or changeDate, which rebuild the hosted
 * view and the title through updateViews and updateTitleBar. A Handler loop refreshes the current
 * view every 900000 ms (15 minutes) between activity resume and pause. The context must be an
 * Activity that also implements IActivity, because initialization casts it to both.
 */
package ZallaTia.Controls.Calendar.Views;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Controller.Sweep.SweepController;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IActivity;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.OnSearchButtonPressed;
import ZallaTia.Common.Service.Binary.IBinaryService;
import ZallaTia.Controls.Calendar.CalendarData;
import ZallaTia.Controls.Calendar.Listeners.OnCopyMoveEvent;
import ZallaTia.Controls.Calendar.Listeners.OnDaySelected;
import ZallaTia.Controls.Calendar.Listeners.OnNewEvent;
import ZallaTia.Controls.Calendar.Listeners.OnSelectedEvent;
import ZallaTia.Controls.Calendar.Listeners.OnViewModeChanged;
import ZallaTia.Controls.Calendar.Paints.CalendarPaints;
import ZallaTia.Controls.Calendar.Views.DisplayViews.Footer;
import ZallaTia.Controls.Calendar.Views.DisplayViews.IDisplayView;
import ZallaTia.Controls.Calendar.Views.DisplayViews.List.ListView;
import ZallaTia.Controls.Calendar.Views.Factory.ViewFactory;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnRefresh;
import ZallaTia.Controls.IColumnsComponent;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Data.DataRow;
import ZallaTia.DataSource.IDataSource;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.UUID;

/**
 * Widok kalendarza
 */
public class CalendarView extends LinearLayout implements
		IControl, IMenuSupport, IControlContainer, IColumnsComponent {


	/**
	 * Czas odświerzania interfejsu (w ms)
	 */
	private static final long							TimerIntervalMs	= 900000;

	/**
	 * Scaled offset used for both the x and y shift of the title text shadow.
	 */
	private static final float							ShadowD			= DisplayMeasure
																			.getInstance()
																			.scalePixelLength(
																					0.67f);

	/**
	 * Horizontal padding of the title label and left padding of the title frame, scaled once when
	 * the class loads.
	 */
	private static final float							VerticalMonthNamePadding;
	static {
		VerticalMonthNamePadding = DisplayMeasure.getInstance()
				.scalePixelLength(5.0f);
	}

	/**
	 * Nazwa pola dla wyszukiwania
	 */
	private static final String							FindName		= Dictionary
																			.getInstance()
																			.translate(
																					"3e757ca3-9872-4a80-9247-42c5013a2a57",
																					"Wyszukaj",
																					ContextType.UserMessage);

	/**
	 * Nazwa pola dla przejdź do
	 */
	private static final String							GotoName		= Dictionary
																			.getInstance()
																			.translate(
																					"9525fe2b-fae1-43e9-9ae6-a98fdb1f6c92",
																					"Przejdź do",
																					ContextType.UserMessage);

	/**
	 * Nazwa pola dla kopiuj/przenieś
	 */
	private static final String							CopyMoveName	= Dictionary
																			.getInstance()
																			.translate(
																					"263fef50-90d8-4fcb-9780-06cfc8cb2af1",
																					"Kopiuj/Przenieś",
																					ContextType.UserMessage);

	/**
	 * Nazwa pola dla nowej aktywności
	 */
	private static final String							NewEventName	= Dictionary
																			.getInstance()
																			.translate(
																					"68f1bb56-aa23-4582-b750-2095207f292e",
																					"Nowa aktywność",
																					ContextType.UserMessage);

	/**
	 * Dane wyświetlane na kalendarzu
	 */
	private CalendarData								_calendarData;

	/**
	 * Paleta kolorów wykorzystywana do malowania kalendarza
	 */
	private CalendarPaints								_calendarPaints;

	/**
	 * Bieżący widok głowny
	 */
	private IDisplayView									_calendarViewGroup;

	/**
	 * Źródło danych z kontrolki
	 */
	private IDataSource									_dataSource;

	/**
	 * Czy wyłączyć menu
	 */
	private boolean										_disableMenu;

	/**
	 * Zdarzenie na kliknięciu przycisku dodawania nowej aktywności
	 */
	private OnNewEvent									_onNewEvent;

	/**
	 * Zdarzenie na wybraniu aktywności
	 */
	private OnSelectedEvent								_onSelectedEvent;

	/**
	 * Zdarzenie na kliknięciu na element kopiuj/przenieś
	 */
	private OnCopyMoveEvent								_onCopyMoveEvent;

	/**
	 * Lista zakładek wyświetlanych w panelu
	 */
	private Footer										_footer;

	/**
	 * Label placed in the activity's title frame; updateTitleBar writes the same text to it and to
	 * the activity subtitle.
	 */
	private Label										_titleText;

	/**
	 * Obiekt tworzenia bieżących widoków
	 */
	private ViewFactory									_viewFactory;

	/**
	 * Holds one child at a time, the current display view; updateViews empties it and adds the new
	 * view.
	 */
	private LinearLayout								_viewLayout;

	private OnWindowVisibilityChanged					_windowVisibilityChanged	= null;

	private OnVisibleChanged							_visibleChanged				= null;

	/**
	 * Minimum sizes kept as Units for the getters; setMinHeight and setMinWidth also convert them
	 * to pixels.
	 */
	private Unit										_minHeight					= null;

	private Unit										_minWidth					= null;

	/**
	 * Held only for getValue and setValue; nothing else in this class reads it.
	 */
	private Object										_value						= null;

	private OnEnabledChanged							_enabledChanged				= null;

	/**
	 * Random identity per instance, returned by getObjectId.
	 */
	private final UUID									_guid						= UUID
																							.randomUUID();

	/**
	 * References to the four menu items, kept so the setIcon methods and the mode callback can
	 * change them after initializeMenu.
	 */
	private MenuItem									_newEvent					= null;

	private MenuItem									_findItem					= null;

	private MenuItem									_gotoItem					= null;

	private MenuItem									_copyMoveItem				= null;

	/**
	 * Starting mode; initialize passes it to setViewMode, so a new calendar opens in list mode.
	 */
	private ViewMode									_viewMode					= ViewMode.ListView;

	/**
	 * Called by the Footer when a tab is picked; the equality check skips rebuilding the view when
	 * the active tab is picked again.
	 */
	private final OnViewModeChanged						_onViewModeChanged			= new OnViewModeChanged() {

																						@Override
																						public void viewModeChanged(
																								ViewMode viewMode) throws Exception {
																							if (_viewMode != viewMode) {
																								setViewMode(viewMode);
																								updateTitleBar();

																								// Search is offered only in list mode, since
																								// handleListSearch acts only on a ListView.
																								boolean enableSearch = viewMode
																										.equals(ViewMode.ListView);
																								_findItem
																										.setEnabled(enableSearch);
																							}

																						}
																					};

	/**
	 * Filled by initializeMenu in the order new event, go to, find, copy/move; getMenuItems
	 * returns this same list.
	 */
	private final List<MenuItem>						_menuItems					= new ArrayList<>();

	/**
	 * Receives a day tapped in the display view, makes that day current and switches to the day
	 * view; a null date is ignored.
	 */
	private final OnDaySelected							_onDaySelected				= new OnDaySelected() {

																						@Override
																						public void selected(
																								Date selectedDate)
																								throws Exception {
																							if (selectedDate != null) {
																								final GregorianCalendar gc = new GregorianCalendar();
																								gc.setTime(selectedDate);
																								_calendarData
																										.setCurrentDate(gc);

																								setViewMode(ViewMode.DayView);
																								updateTitleBar();
																							}
																						}
																					};

	private final OnClickListener						_newEventListener			= new OnClickListener() {

																						@Override
																						public void onClick(
																								View v) {
																							// onClick cannot throw checked exceptions, so
																							// failures from the callback go to ExceptionHandler.
																							try {
																								if (_onNewEvent != null) {
																									_onNewEvent
																											.createEvent();
																								}
																							} catch (final Exception ex) {
																								ExceptionHandler
																										.handleException(ex);
																							}
																						}
																					};

	private final OnClickListener						_findListener				= new OnClickListener() {

																						@Override
																						public void onClick(
																								View v) {
																							try {
																								handleListSearch();
																							} catch (final Exception ex) {
																								ExceptionHandler
																										.handleException(ex);
																							}
																						}

																					};

	/**
	 * Opens a date picker preset to today's date from CalendarData, not the current date; the
	 * chosen date goes to _dateSetListener.
	 */
	private final OnClickListener						_gotoListener				= new OnClickListener() {

																						@Override
																						public void onClick(
																								View v) {
																							final GregorianCalendar gregorianCalendar = new GregorianCalendar();
																							gregorianCalendar
																									.setTime(_calendarData
																											.getTodayDate()
																											.getTime());

																							final int year = gregorianCalendar
																									.get(Calendar.YEAR);
																							// Calendar.MONTH is zero-based, as is the month
																							// argument of DatePickerDialog, so no adjustment is
																							// needed.
																							final int monthOfYear = gregorianCalendar
																									.get(Calendar.MONTH);
																							final int dayOfMonth = gregorianCalendar
																									.get(Calendar.DAY_OF_MONTH);

																							final DatePickerDialog datePickerDialog = new DatePickerDialog(
																									getContext(),
																									_dateSetListener,
																									year,
																									monthOfYear,
																									dayOfMonth);
																							datePickerDialog
																									.show();
																						}
																					};

	private final OnClickListener						_copyMoveListener			= new OnClickListener() {

																						@Override
																						public void onClick(
																								View view) {
																							try {
																								if (_onCopyMoveEvent != null) {
																									_onCopyMoveEvent
																											.copyMoveEvent();
																								}
																							} catch (final Exception ex) {
																								ExceptionHandler
																										.handleException(ex);
																							}
																						}
																					};

	/**
	 * Hardware search button callback; the boolean tells the activity whether the press was
	 * consumed.
	 */
	private OnSearchButtonPressed						_searchButtonPressed		= new OnSearchButtonPressed() {

																						@Override
																						public boolean pressed()
																								throws Exception {
																							return handleSearchButtonPressed();
																						}
																					};

	private final DatePickerDialog.OnDateSetListener	_dateSetListener			= new DatePickerDialog.OnDateSetListener() {

																						@Override
																						public void onDateSet(
																								DatePicker view,
																								int year,
																								int monthOfYear,
																								int dayOfMonth) {
																							try {
																								// The new calendar starts at the present moment and
																								// only year, month and day are overwritten, so the
																								// time of day stays the current time.
																								final GregorianCalendar gc = new GregorianCalendar();
																								gc.set(GregorianCalendar.YEAR, year);
																								gc.set(GregorianCalendar.MONTH, monthOfYear);
																								gc.set(GregorianCalendar.DAY_OF_MONTH,
																										dayOfMonth);

																								_calendarData
																										.setCurrentDate(gc);

																								setViewMode(ViewMode.DayView);
																								updateTitleBar();
																							} catch (final Exception ex) {
																								ExceptionHandler
																										.handleException(ex);
																							}
																						}
																					};

	/**
	 * Optional callback run after refresh and refreshWithOldContextData finish rebuilding the
	 * views.
	 */
	private OnRefresh									_refresh					= null;

	/**
	 * Registered with the activity; pause stops the refresh timer and resume restarts it, while
	 * start and stop do nothing.
	 */
	private final OnActivityStateChanged				_activityStateChanged		= new OnActivityStateChanged() {

																						@Override
																						public void onPause() {
																							handleOnPause();
																						}

																						@Override
																						public void onResume() {
																							handleOnResume();
																						}

																						@Override
																						public void onStart() {
																						}

																						@Override
																						public void onStop() {
																						}
																					};

	/**
	 * A left swipe moves forward one period (changeDate(1)) and a right swipe moves back
	 * (changeDate(-1)).
	 */
	private final OnHorizontalMovement					_horizontalMovement			= new OnHorizontalMovement() {
																						@Override
																						public void onMovementLeft()
																								throws Exception {
																							handleLeftMovement();
																						}

																						@Override
																						public void onMovementRight()
																								throws Exception {
																							handleRightMovement();
																						}
																					};
	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the view, so the
	 * timer runs on that thread.
	 */
	private final Handler								_timerHandler				= new Handler();
	/**
	 * Refreshes the current view, then reposts itself after TimerIntervalMs; handleOnResume calls
	 * run directly, so the first refresh is immediate.
	 */
	private final Runnable								_timer						= new Runnable() {

																						@Override
																						public void run() {
																							try {
																								_calendarViewGroup
																										.refresh();
																								_timerHandler
																										.postDelayed(
																												this,
																												TimerIntervalMs);
																							} catch (final Exception ex) {
																								// On failure the loop stops by removing any pending
																								// post, and it does not restart until the next
																								// resume.
																								_timerHandler
																										.removeCallbacks(_timer);
																								ExceptionHandler
																										.handleException(ex);
																							}
																						}
																					};

	/**
	 * Kontroler dotknięć dla przewiajnia
	 */
	private final SweepController						_sweepController			= new SweepController();

	/**
	 * A non-null hard value locks the state: setEnabled and setVisible ignore plain calls while it
	 * is set.
	 */
	private Boolean										_hardEnabled				= null;

	private Boolean										_hardVisible				= null;

	/**
	 * Gate from setCanBeEnabled; _enabled remembers the last requested state so it can be
	 * reapplied when the gate opens again.
	 */
	private boolean										_canBeEnabled				= true;

	private boolean										_enabled						= true;

	/**
	 * Storage is passed to ViewFactory; this form starts with no selected date and without extra
	 * days.
	 */
	public CalendarView(Context context, IBinaryService storage)
			throws Exception {
		super(context);
		initialize(context, storage, null, false);
	}

	public CalendarView(Context context, IBinaryService storage,
			Date selectedDate, boolean showExtraDays) throws Exception {
		super(context);
		initialize(context, storage, selectedDate, showExtraDays);
	}

	public CalendarView(Context context, AttributeSet attrs,
			IBinaryService storage) throws Exception {
		super(context, attrs);
		initialize(context, storage, null, false);
	}

	/**
	 * Toggles the search panel only when the current view is a ListView; in other modes it does
	 * nothing.
	 */
	private void handleListSearch() throws Exception {
		// otwarcie panelu wyszukiwania dla trybu listy
		if (_calendarViewGroup != null
				&& _calendarViewGroup instanceof ListView) {
			final ListView listView = (ListView) _calendarViewGroup;
			listView.openOrCloseSearchPanel();
		}
	}

	/**
	 * Routes the activity's hardware search button to this control; the context must implement
	 * IActivity.
	 */
	private void initializeHardwareButtons() {
		((IActivity) getContext())
				.setOnSearchButtonPressed(_searchButtonPressed);
	}

	/**
	 * Consumes the press only when the control is on screen and in list mode, otherwise returns
	 * false so the activity can handle it.
	 */
	protected boolean handleSearchButtonPressed() throws Exception {
		boolean result = false;

		if (isShown() && _viewMode.equals(ViewMode.ListView)) {
			handleListSearch();
			result = true;
		}

		return result;
	}

	/**
	 * Moves the date one day in direction (callers pass 1 or -1), recursing past days the calendar
	 * hides. With Saturday and Sunday hidden and +1 from Friday: the step gives Saturday, which
	 * recurses to Sunday, which recurses to Monday. The outer call's local is still Saturday, so
	 * its Sunday check does not fire again, and the result is Monday.
	 */
	private void addDayToDate(GregorianCalendar gregorianCalendar, int direction) {
		final boolean showSaturdays = _calendarData.showSaturdays();
		final boolean showSunday = _calendarData.showSunday();

		gregorianCalendar.add(Calendar.DATE, direction);
		final int dayOfWeek = gregorianCalendar
				.get(GregorianCalendar.DAY_OF_WEEK);
		if (!showSaturdays && dayOfWeek == Calendar.SATURDAY) {
			addDayToDate(gregorianCalendar, direction);
		}
		if (!showSunday && dayOfWeek == Calendar.SUNDAY) {
			addDayToDate(gregorianCalendar, direction);
		}
	}

	/**
	 * Moves the current date by one period of the active mode and publishes it as the selected
	 * date. List mode falls to default, so the date is unchanged but the view is still refreshed.
	 */
	private void changeDate(int direction) throws Exception {
		final GregorianCalendar currentDate = _calendarData.getCurrentDate();

		switch (_viewMode) {
		case MonthView:
			currentDate.add(GregorianCalendar.MONTH, direction);
			break;
		case DayView:
			addDayToDate(currentDate, direction);
			break;
		case WeekView:
			// A week step is daysInWeek days; with a five-day week, one step moves five days.
			currentDate.add(GregorianCalendar.DATE, direction
					* _calendarData.getDaysInWeek());
			break;
		default:
			break;
		}

		// The selected date is written after the move so the refreshed view and the title both use
		// the new date.
		_calendarData.setSelectedDate(currentDate.getTime());

		_calendarViewGroup.refresh();

		updateTitleBar();
	}

	private MenuItem createMenuItem(String menuItemName, OnClickListener listener) {
		final MenuItem menuItem = new MenuItem();
		menuItem.setName(menuItemName);
		menuItem.setOnClickListener(listener);
		return menuItem;
	}

	/**
	 * The measured height in pixels is converted to dip; it is 0 before the first measure pass.
	 */
	@Override
	public Unit getControlHeight() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(
				getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		final ViewParent parent = getParent();
		// Only parents that implement IControl are reported; any other parent yields null.
		if (parent instanceof IControl) {
			return (IControl) parent;
		}
		return null;
	}

	@Override
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(
				getMeasuredWidth()));
	}

	@Override
	public List<MenuItem> getMenuItems() {
		return _menuItems;
	}

	@Override
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	@Override
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	@Override
	public UUID getObjectId() {
		return _guid;
	}

	public Date getSelectedDate() {
		return _calendarData.getSelectedDate();
	}

	/**
	 * Wraps the single selected row; the list is empty when nothing is selected and never holds
	 * more than one row.
	 */
	@Override
	public List<DataRow> getSelectedItems() {
		final List<DataRow> result = new ArrayList<>();

		final DataRow selectedRow = getSelectedRow();

		if (selectedRow != null) {
			result.add(selectedRow);
		}

		return result;
	}

	public DataRow getSelectedRow() {
		return _calendarData.getSelectedRow();
	}

	@Override
	public Object getValue() {
		return _value;
	}

	private void handleLeftMovement() throws Exception {
		changeDate(1);
	}

	protected void handleOnPause() {
		_timerHandler.removeCallbacks(_timer);
	}

	protected void handleOnResume() {
		_timer.run();
	}

	private void handleRightMovement() throws Exception {
		changeDate(-1);
	}

	/**
	 * The order matters: setViewMode needs the factory and data, updateViews writes to _titleText
	 * and _footer, so both exist first. _viewLayout is added before the footer so the view sits
	 * above it.
	 */
	private void initialize(Context context, IBinaryService storage,
			Date selectedDate, boolean showExtraDays) throws Exception {

		_calendarPaints = new CalendarPaints();
		_calendarData = new CalendarData(selectedDate, showExtraDays);
		_viewFactory = new ViewFactory(storage, _calendarPaints, _calendarData);

		// LinearLayout skips onDraw by default; clearing this flag lets the view draw itself.
		setWillNotDraw(false);
		setOrientation(LinearLayout.VERTICAL);

		initializeTitleBar(context);

		_footer = new Footer(context);
		_footer.setOnViewModeChanged(_onViewModeChanged);
		_sweepController.setOnHorizontalMovement(_horizontalMovement);

		_viewLayout = new LinearLayout(context);
		// Weight 1 lets the view area take all height the footer leaves free.
		_viewLayout.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
		addView(_viewLayout);

		addView(_footer);

		// Builds the first display view; no previous view exists yet, so no scroll position is
		// saved.
		setViewMode(_viewMode);

		initializeMenu();
		initializeTimeTimer();

		initializeHardwareButtons();
	}

	private void initializeMenu() {
		MenuItem menuItem;

		// nowy event
		menuItem = createMenuItem(NewEventName, _newEventListener);
		_newEvent = menuItem;
		_menuItems.add(menuItem);

		// przejdz do
		menuItem = createMenuItem(GotoName, _gotoListener);
		_gotoItem = menuItem;
		_menuItems.add(menuItem);

		// wyszukaj, tylko w trybie listy
		menuItem = createMenuItem(FindName, _findListener);
		_findItem = menuItem;
		_menuItems.add(menuItem);

		// kopiuj/przenies
		menuItem = createMenuItem(CopyMoveName, _copyMoveListener);
		_copyMoveItem = menuItem;
		_menuItems.add(menuItem);
	}

	/**
	 * Registers the lifecycle listener only; the timer first runs when the activity reports
	 * onResume.
	 */
	private void initializeTimeTimer() {
		((IActivity) getContext())
				.setOnActivityStateChanged(_activityStateChanged);
	}

	/**
	 * Creates the bold white title label and tries to place it in the activity's own title frame.
	 */
	private void initializeTitleBar(Context context) {
		// Widget wyświetlający tytuł.
		_titleText = new Label(getContext());
		_titleText.setPadding((int) VerticalMonthNamePadding, 0,
				(int) VerticalMonthNamePadding, 0);
		_titleText.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
		_titleText.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		_titleText.setTextSize(14.0f);
		_titleText.setTypeface(Typeface.BOLD);
		_titleText.setTextColor(Color.WHITE);
		// Shadow of radius 1, offset by ShadowD on both axes, in translucent black.
		_titleText.setShadowLayer(1, ShadowD, ShadowD, 0xc0000000);

		// Neczysty hack, ale umozliwia zastapienie napisu tytulowego nowym polem tekstowym.
		final View titleView = ((Activity) context).findViewById(android.R.id.title);
		// When the activity has no android.R.id.title view, the label is never attached and only
		// the subtitle shows the title.
		if (titleView != null) {
			final FrameLayout titleLayout = (FrameLayout) titleView.getParent();
			if (titleLayout != null && titleLayout instanceof View) {
				titleLayout.setPadding((int) VerticalMonthNamePadding, 0, 0, 0);
				titleLayout.addView(_titleText);
			}
		}
	}

	@Override
	public boolean isVisible() {
		return getVisibility() == View.VISIBLE;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Whether to take the touch stream from children is decided by the sweep controller, which
		// also gets this view's parent.
		return _sweepController.handleInterceptTouchEvent(event, getParent());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean result = false;

		// A failure in swipe handling is reported and the event is returned as not handled.
		try {
			result = _sweepController.handleTouchEvent(event);
		} catch (final Exception ex) {
			ExceptionHandler.handleException(ex);
		}

		return result;
	}

	/**
	 * Passes new context data to the source and reloads it, rebuilds the view, then notifies the
	 * refresh callback. With no data source, only the rebuild and notification run.
	 */
	public void refresh(EntityData contextData) throws LibraryException,
			Exception {
		if (_dataSource != null) {
			_dataSource.setContextData(contextData);
			_dataSource.load();
		}

		updateViews();

		if (_refresh != null) {
			_refresh.refresh();
		}

	}

	/**
	 * Same as refresh but reloads with the context data already set on the source.
	 */
	public void refreshWithOldContextData() throws Exception {
		if (_dataSource != null) {
			_dataSource.load();
		}

		updateViews();

		if (_refresh != null) {
			_refresh.refresh();
		}

	}

	/**
	 * The view gets the source in updateViews; a null source is stored but is not pushed to the
	 * current view.
	 */
	public void setDataSource(IDataSource dataSource) throws Exception {
		_dataSource = dataSource;

		updateViews();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Ignored while a hard lock is set. Otherwise the request is remembered and applied only
		// when the control may be enabled.
		if (_hardEnabled == null) {
			_enabled = enabled;

			if (_canBeEnabled) {
				enable(enabled);
			}
		}
	}

	/**
	 * Ustawienie grafiki dla przycisku dodawania nowej aktywności
	 * 
	 * @param icon
	 *            Ikona do ustawienia
	 */
	public void setIconAdd(Drawable icon) {
		// initialize always creates the menu items in the constructor, so these setters only swap
		// icons.
		_newEvent.setImage(icon);
	}

	/**
	 * Ustawienie grafiki dla przycisku przejdź do
	 * 
	 * @param icon
	 *            Ikona do ustawienia
	 */
	public void setIconGoto(Drawable icon) {
		_gotoItem.setImage(icon);
	}

	/**
	 * Ustawienie grafiki dla przycisku wyszukiwania tekstu
	 * 
	 * @param icon
	 *            Ikona do ustawienia
	 */
	public void setIconSearch(Drawable icon) {
		_findItem.setImage(icon);
	}

	/**
	 * Ustawienie grafiki dla przycisku kopiuj/przenieś aktywność
	 * 
	 * @param icon
	 *            Ikona do ustawienia
	 */
	public void setIconCopyMove(Drawable icon) {
		_copyMoveItem.setImage(icon);
	}

	@Override
	public void setMinHeight(Unit length) {
		_minHeight = length;
		// The stored Unit is scaled to pixels for the platform minimum; a null length fails on
		// getLength.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(
				_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit length) {
		_minWidth = length;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(
				_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged callback) {
		_enabledChanged = callback;
	}

	/**
	 * Also given to the footer; the display view receives the callback at its next updateViews.
	 */
	public void setOnNewEvent(OnNewEvent event) {
		_onNewEvent = event;
		_footer.setOnNewEvent(event);
	}

	public void setOnRefresh(OnRefresh refreshCallback) {
		_refresh = refreshCallback;
	}

	/**
	 * Ustawienie obiektu zdarzenia onSelectedEvent
	 * 
	 * @param onSelectedEvent
	 *            Obiekt zdarzenie onSelectedEvent
	 */
	public void setOnSelectedEvent(OnSelectedEvent onSelectedEvent) {
		// Stored only; the current display view receives it at the next updateViews, for example
		// from setViewMode, setDataSource or refresh.
		_onSelectedEvent = onSelectedEvent;
	}

	/**
	 * Ustawienie obiektu <b>OnCopyMoveEvent</b> widoku
	 * 
	 * @param onCopyMoveEvent
	 *            Obiekt zdarzenie <b>OnCopyMoveEvent</b>
	 */
	public void setOnCopyMoveEvent(OnCopyMoveEvent onCopyMoveEvent) {
		_onCopyMoveEvent = onCopyMoveEvent;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged callback) {
		_visibleChanged = callback;
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	/**
	 * Saves the outgoing view's scroll position into CalendarData, swaps in the factory's view for
	 * the new mode and rebuilds. The restore is posted so it runs after the new view is laid out.
	 * The Runnable reads _calendarViewGroup when it runs, so after quick mode changes it scrolls
	 * the newest view.
	 */
	public void setViewMode(ViewMode viewMode) throws Exception {
		if (_calendarViewGroup != null) {
			final Date scrolledDate = _calendarViewGroup.getScrolledTime();
			_calendarData.setScrolledDate(scrolledDate);
		}

		_viewMode = viewMode;

		_calendarViewGroup = _viewFactory.getView(getContext(), _viewMode);

		updateViews();

		post(new Runnable() {

			@Override
			public void run() {
				final Date scrolledDate = _calendarData.getScrolledDate();
				_calendarViewGroup.setScrolledTime(scrolledDate);
			}
		});
	}

	@Override
	public void setVisible(boolean visible) {
		// Ignored while a hard lock is set. Hiding uses GONE, so the control also gives up its
		// layout space, and the callback is then told the new value.
		if (_hardVisible == null) {
			try {
				if (visible) {
					setVisibility(VISIBLE);
				} else {
					setVisibility(GONE);
				}
				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			} catch (final Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	/**
	 * Title text comes from the current view and is written to both the label and the activity
	 * subtitle.
	 */
	private void updateTitleBar() {
		final String viewTitle = _calendarViewGroup.getTitleName();
		_titleText.setText(viewTitle);
		((IActivity) getContext()).setSubtitle(viewTitle);
	}

	/**
	 * Highlights the active tab, then replaces the hosted child with the current view, even when
	 * it is the same object. The view is refreshed and wired with the four listeners, then shown
	 * and added. The data source is passed last, after the title is updated.
	 */
	private void updateViews() throws Exception {

		_footer.setSelectedView(_viewMode);

		final View selectedView = _viewLayout.getChildAt(0);
		if (selectedView != null) {
			// The old child is hidden before removal so it is not drawn while the new view is
			// being prepared.
			selectedView.setVisibility(View.INVISIBLE);
		}
		_viewLayout.removeAllViews();

		_calendarViewGroup.refresh();
		_calendarViewGroup.setOnDaySelected(_onDaySelected);
		_calendarViewGroup.setOnNewEvent(_onNewEvent);
		_calendarViewGroup.setOnSelectedEvent(_onSelectedEvent);
		_calendarViewGroup.setOnCopyMoveEvent(_onCopyMoveEvent);

		((View) _calendarViewGroup).setVisibility(VISIBLE);
		_viewLayout.addView((View) _calendarViewGroup);

		updateTitleBar();

		if (_dataSource != null) {
			_calendarViewGroup.setDataSource(_dataSource);
		}
	}

	/**
	 * Remembers the flag and asks the activity to hide or show its home menu item.
	 */
	public void disableMenu(boolean disableMenu) {
		_disableMenu = disableMenu;
		((IActivity) getContext()).setHideHomeMenuItem(_disableMenu);
	}

	public Date[] getCurrentViewDateRange() {
		return _calendarViewGroup.getCurrentViewDateRange();
	}

	/**
	 * Clearing and child management are no-ops: the hosted display view and footer are managed
	 * internally.
	 */
	@Override
	public void clear() {
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo info) {
		// CalendarView nie jest po to aby wizualnie dzieci trzymalo

	}

	@Override
	public void removeControl(IControl control) {
		// CalendarView nie jest po to aby wizualnie dzieci trzymalo

	}

	/**
	 * Returns null; the lifecycle listener is registered directly with the activity in
	 * initializeTimeTimer.
	 */
	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {
		return null;
	}

	/**
	 * The lock is cleared before setEnabled runs, so the hard value gets through it, and is then
	 * stored to block later plain calls. Passing null only removes the lock.
	 */
	@Override
	public void setHardEnabled(Boolean enabled) {
		_hardEnabled = null;
		if (enabled != null) {
			setEnabled(enabled);
		}
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		// Same lock pattern as setHardEnabled, applied to visibility.
		_hardVisible = null;
		if (visible != null) {
			setVisible(visible);
		}
		_hardVisible = visible;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		// Lets the factory drop the views it built once the control leaves the window.
		_viewFactory.clear();
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		// Disabling forces the control off without touching _enabled; enabling restores the last
		// requested state. The hard lock is not checked here.
		_canBeEnabled = canBeEnabled;

		if (canBeEnabled) {
			enable(_enabled);
		} else {
			enable(false);
		}
	}

	/**
	 * Applies the state to the underlying view, then notifies the enabled-changed callback,
	 * reporting any failure from it.
	 */
	private void enable(boolean enabled) {
		super.setEnabled(enabled);

		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enabled);
			}
		} catch (final Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	public void setOnWindowVisibilityChanged(
			OnWindowVisibilityChanged callback) {
		_windowVisibilityChanged = callback;
	}

	/**
	 * The callback gets true only for VISIBLE; INVISIBLE and GONE both report false.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		try {
			if (_windowVisibilityChanged != null) {
				_windowVisibilityChanged
						.windowVisibilityChanged(visibility == View.VISIBLE);
			}
		} catch (final Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}
}
