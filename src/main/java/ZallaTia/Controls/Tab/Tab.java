/*
 * A tabbed container built on a TabHost, with a strip of tab indicators inside a scroll view and a
 * TabFrameLayout that shows the current page. The constructors build the tree TabHost → vertical
 * layout → tabs strip plus content frame, and swap the strip below the frame for bottom tabs.
 * Pages are stored in a TabFactory under their indicator title, and that title is also the TabSpec
 * tag, so TabHost gets each page back by tag. Tab changes come from the change listener, frame
 * swipes and the circle header. They lead to scrolling the strip, recolouring toggle buttons,
 * notifying listeners, setting the window title and hiding the keyboard.
 */
package ZallaTia.Controls.Tab;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Controller.Sweep.OnHorizontalMovement;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.IMenuSupport;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.R;
import ZallaTia.Controls.RadioButtons.CircleProgress;
import ZallaTia.Controls.Settings.TabSettings;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.inputmethod.InputMethodManager;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Tab extends LinearLayout implements IControl, IControlContainer, IMenuSupport, IMargin
{

  /**
   * Layout position id that addControl routes to the menu item list instead of treating the
   * control as a page.
   */
  private static final int MenuControl = 1;

  @Override
  public OnActivityStateChanged getOnActivityStateChanged()
  {
    // No activity-state callback is provided; callers always receive null.
    return null;
  }
  
  private final static int _backgroundColor = Color.rgb(242, 243, 244);
  /**
   * Computed once when the class loads, through the DisplayMeasure singleton, so that instance
   * must be usable before this class is first touched.
   */
  private static final int BottomTabsHeight = DisplayMeasure.getInstance().scalePixelLength(61);
  private static final int ToggleButtonsPadding = DisplayMeasure.getInstance().scalePixelLength(6);

  private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();
  private final UUID _guid = UUID.randomUUID();

  private OnVisibleChanged _visibleChanged = null;
  private Unit _minHeight = null;
  private Unit _minWidth = null;
  private Object _value = null;
  private List<OnSelectedChanged> _selectedChangedCollection = null;
  private OnEnabledChanged _enabledChanged = null;

  /**
   * Runs whenever TabHost reports a new current tab tag; the steps below share the tag strings
   * kept in the fields that follow.
   */
  private final TabHost.OnTabChangeListener _itemClick = new TabHost.OnTabChangeListener()
  {
    @Override
    public void onTabChanged(String tag)
    {
      Tab tab = Tab.this;
      try
      {
        // Scrolls the strip before anything else so that the newly selected indicator is centred.
        tab.ensureTabIsVisible(tag);
        // Only toggle-button indicators are recoloured, because setButtonTextColor casts every
        // indicator to Label.
        if (tab._tabsStyle == TabsStyle.ToggleButtons)
          tab.setButtonTextColor();
        tab._currentSelectedPosition = tag;
        if (tab._selectedChangedCollection != null)
        {
          // Listeners fire only when the tag differs from the last handled one;
          // _lastSelectedPosition starts as "", so the first real selection notifies them.
          if (!tag.equals(tab._lastSelectedPosition))
            for (OnSelectedChanged onSelectedChanged : tab._selectedChangedCollection)
              onSelectedChanged.selectedChanged();
        }
        tab.setupPageAfterSwitch();
        tab.hideKeyboard();
        // Updated last so that the comparison above still sees the previous tag.
        tab._lastSelectedPosition = tag;
      }
      catch (Exception ex)
      {
        // An exception from any step goes to the shared handler, and the remaining steps for this
        // change are skipped.
        ExceptionHandler.handleException(ex);
      }
    }
  };

  private String _lastSelectedPosition = "";
  private String _currentSelectedPosition = "";
  private TabHost _tabHost;

  private TabWidget _tabWidget;

  private TabFactory _factory;
  private TabPageFactory _tabPageFactory;
  private TabFrameLayout _frameLayout;
  private OffsetValue _margin;

  /**
   * 0 wraps the strip in a HorizontalScrollView; any other value uses a vertical ScrollView. Only
   * a constructor sets it, before initialize builds the matching scroll view.
   */
  private int _tabsScrollOrientation = 0;
  private TabsStyle _tabsStyle = TabsStyle.Normal;

  private LinearLayout _tabsLayout;
  private LinearLayout _tabHostLayout;
  protected InputMethodManager _inputMethodManager;
  private HorizontalScrollView _horizontalScrollView;
  private Header _header = null;
  private CircleProgress _circleProgress;
  private ScrollView _verticalScrollView;

  private boolean _bottomTabs = false;
  private Float _weight = null;
  private Boolean _hardEnabled = null;
  private Boolean _hardVisible = null;
  private boolean _canBeEnabled = true;
  private boolean _enabled = true;

  /**
   * Every constructor except the boolean one calls initialize(), which also creates the header.
   */
  public Tab(Context context)
  {
    super(context);
    initialize();
  }

  public Tab(Context context, int tabsScrollOrientation)
  {
    super(context);
    _tabsScrollOrientation = tabsScrollOrientation;
    initialize();
  }

  public Tab(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    initialize();
  }

  public Tab(Context context, boolean createHeader)
  {
    super(context);
    initialize(createHeader);
  }

  /**
   * Casts the context to Activity. Above GINGERBREAD_MR1, with a visible action bar, it writes
   * into the custom view's left text view; in all other cases it sets the activity title in white.
   */
  protected void setWindowTitle(String title)
  {
    if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.GINGERBREAD_MR1)
    {
      ActionBar bar = ((Activity) getContext()).getActionBar();
      if (bar != null && bar.isShowing())
      {
        View view = bar.getCustomView();
        if (view != null)
          ((TextView) view.findViewById(R.id.actionBarLeftTextView)).setText(title);
      }
      else
      {
        ((Activity) getContext()).setTitleColor(Color.WHITE);
        ((Activity) getContext()).setTitle(title);
      }
    }
    else
    {
      ((Activity) getContext()).setTitleColor(Color.WHITE);
      ((Activity) getContext()).setTitle(title);
    }
  }

  @Override
  public void setHorizontalScrollBarEnabled(boolean enabled)
  {
    super.setHorizontalScrollBarEnabled(enabled);
    // The frame's scroll bars follow this view's setting, so the frame keeps the same horizontal
    // scroll bar state.
    _frameLayout.setHorizontalScrollBarEnabled(enabled);
  }

  /**
   * The selected indicator is coloured blue and every other indicator black, compared by index
   * against TabHost's current tab.
   */
  protected void setButtonTextColor()
  {
    int currentTabId = _tabHost.getCurrentTab();
    int childCount = _tabWidget.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      Label label = (Label) _tabWidget.getChildAt(i);
      int color = Color.rgb(0, 0, 0);
      if (i == currentTabId)
        color = Color.rgb(22, 77, 138);

      label.setTextColor(color);
    }

  }

  /**
   * Changes each indicator's existing layout params in place so that its width wraps its text.
   */
  public void setTabWidthForText()
  {
    int childCount = _tabWidget.getChildCount();
    for (int i = 0; i < childCount; i++)
    {
      Label label = (Label) _tabWidget.getChildAt(i);
      label.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
    }
  }

  /**
   * Centres the current indicator when its left edge is past mid-view. Example: view width 400
   * gives midScreen 200; a tab spanning 300–400 has midTab 50, so distance = 400 − 200 − 50 = 150,
   * and its centre at 350 lands at 200. Otherwise distance stays 0 and the strip scrolls back to
   * its start.
   */
  protected void ensureTabIsVisible(String tag)
  {
    View tabView = _tabHost.getCurrentTabView();
    int tabRightEdge = tabView.getRight();
    int tabLeftEdge = tabView.getLeft();
    int tabTop = tabView.getTop();
    int tabWidth = tabView.getWidth();
    int midScreen = getWidth() / 2;
    int midTab = tabWidth / 2;

    int distance = 0;
    if (tabLeftEdge >= 0)
    {
      if (tabLeftEdge > midScreen)
        distance = tabRightEdge - midScreen - midTab;
    }
    // The vertical scroll view receives the same x distance, with the tab's top as y.
    if (_tabsScrollOrientation == 0)
      _horizontalScrollView.smoothScrollTo(distance, tabTop);
    else
      _verticalScrollView.smoothScrollTo(distance, tabTop);

  }

  /**
   * A non-null layout position id marks an inner control such as a menu item; otherwise the
   * control must be a TabPage, added under its indicator text.
   */
  public void addControl(IControl control, ControlLayoutInfo ci) throws Exception
  {
    Integer indexId = ci.getLayoutPositionId();
    TabPage tp = null;

    if (indexId != null)
      addInnerControl(indexId, control);
    else
    {
      tp = ((TabPage) control);
      addPage(tp.getIndicator(), tp);
    }
  }

  private void addInnerControl(int controlId, IControl control) throws LibraryException
  {
    switch (controlId)
    {
      case Tab.MenuControl:
        MenuItem mi = ((MenuItem) control);
        _menuItems.add(mi);
        mi.setParent(this);
        break;
      default:
        // Any id other than MenuControl throws a translated LibraryException.
        throw new LibraryException(Dictionary.getInstance().translate("cfea9752-8b02-406d-b93a-86502e5cfc8b", "Nieznany indeks kontrolki wewn\u0119trznej.", ContextType.Error));
    }
  }

  public int addPage(String title, TabPage control) throws Exception
  {
    // Registered in the factory first, because addTab asks the factory for the content under this
    // same tag.
    _factory.addPage(title, control);
    TabHost.TabSpec tabSpec = _tabHost.newTabSpec(title);
    tabSpec.setContent(_factory);
    View view = null;
    // The text indicator is replaced two lines later by the view built for the current tabs style.
    tabSpec.setIndicator(title);
    view = _tabPageFactory.getPageView(_tabsStyle, control);
    tabSpec.setIndicator(view);

    _tabHost.addTab(tabSpec);

    // Index of the tab just added, because each indicator is one widget child.
    return _tabWidget.getChildCount() - 1;
  }

  /**
   * Empties the factory map only; tabs already added to TabHost keep their indicators.
   */
  public void clear()
  {
    _factory.clear();
  }

  public Unit getControlHeight()
  {
    // Converts the measured pixel height through scaleDipLength, so it is 0 before the first
    // measure pass.
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
  }

  public IControl getControlParent()
  {
    ViewParent parent = getParent();
    return (parent instanceof IControl) ? ((IControl) parent) : null;
  }

  public Unit getControlWidth()
  {
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
  }

  public Unit getMinHeightAsUnit()
  {
    return _minHeight;
  }

  public Unit getMinWidthAsUnit()
  {
    return _minWidth;
  }

  public UUID getObjectId()
  {
    return _guid;
  }

  public Object getValue()
  {
    return _value;
  }

  private void initCardScrollView(Context context)
  {
    if (_tabsScrollOrientation == 0)
    {
      _horizontalScrollView = new HorizontalScrollView(context);
      _horizontalScrollView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      _horizontalScrollView.setHorizontalScrollBarEnabled(false);
    }
    else
    {
      _verticalScrollView = new ScrollView(context);
      _verticalScrollView.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
      _verticalScrollView.setVerticalScrollBarEnabled(false);
    }
  }

  private void initTabsLayout(Context context)
  {
    _tabsLayout = new LinearLayout(context);
    _tabsLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  private void initFrameLayout(Context context)
  {
    _frameLayout = new TabFrameLayout(context);
    // Weight 1 lets the content frame take the height the strip leaves over.
    _frameLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1));
    // TabHost.setup() finds the content area and the strip by these framework ids, so both must be
    // set before setup runs in initialize.
    _frameLayout.setId(android.R.id.tabcontent);
    _frameLayout.setBackgroundColor(_backgroundColor);
    // A leftward swipe on the content goes to the next visible tab and a rightward swipe to the
    // previous one.
    _frameLayout.setOnHorizontalMovement(new OnHorizontalMovement()
    {
      @Override
      public void onMovementLeft()
      {
        switchToNextTab();
      }

      @Override
      public void onMovementRight()
      {
        switchToPreviousTab();
      }
    });
  }

  private void initHeader(Context context)
  {
    _circleProgress = new CircleProgress(getContext());
    _circleProgress.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      @Override
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        // The checked radio id is used directly as the tab index.
        setCurrentTab(checkedId);
      }
    });
    _header = new Header(getContext());
    _header.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  private void initialize()
  {
    initialize(true);
  }

  /**
   * Views are created and nested first. Then reorganizeTabs places the strip and frame, and the
   * layout is attached to TabHost before setup(), which searches its children for the tabs and
   * tabcontent ids. The change listener is registered last.
   */
  private void initialize(boolean createHeader)
  {
    Context context = getContext();
    initTabHost(context);
    initTabHostLayout(context);
    initTabsLayout(context);
    initCardScrollView(context);
    initTabWidget(context);
    initFrameLayout(context);
    // Without a header, _header and _circleProgress stay null.
    if (createHeader)
      initHeader(context);
    _factory = new TabFactory();
    _tabPageFactory = new TabPageFactory(context, _tabWidget);
    if (_tabsScrollOrientation == 0)
    {
      _horizontalScrollView.addView(_tabWidget);
      _tabsLayout.addView(_horizontalScrollView);
    }
    else
    {
      _verticalScrollView.addView(_tabWidget);
      _tabsLayout.addView(_verticalScrollView);
    }
    // Kept so hideKeyboard can close the soft keyboard after each tab change.
    _inputMethodManager = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
    reorganizeTabs();
    _tabHost.addView(_tabHostLayout);
    _tabHost.setup();
    addView(_tabHost);
    _tabHost.setOnTabChangedListener(_itemClick);
  }

  private void initTabHost(Context context)
  {
    _tabHost = new TabHost(context);
    _tabHost.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  private void initTabHostLayout(Context context)
  {
    _tabHostLayout = new LinearLayout(context);
    _tabHostLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    _tabHostLayout.setOrientation(LinearLayout.VERTICAL);
  }

  private void initTabWidget(Context context)
  {
    _tabWidget = new TabWidget(context);
    _tabWidget.setId(android.R.id.tabs);
    _tabWidget.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    _tabWidget.setPadding(0, TabSettings.TabPagesTopPadding, 0, 0);
  }

  public boolean isVisible()
  {
    return getVisibility() == View.VISIBLE;
  }

  /**
   * Removes the page from the factory only; its tab and indicator remain in TabHost.
   */
  public void removeControl(IControl control)
  {
    TabPage tb = (TabPage) control;
    _factory.removePage(tb.getIndicator());
  }

  /**
   * Scrolls so that the indicator's left edge sits at the start of the strip, unlike the centring
   * in ensureTabIsVisible.
   */
  private void scrollToTab(int val)
  {
    View tabView = _tabWidget.getChildTabViewAt(val);
    int tabLeftEdge = tabView.getLeft();
    int tabTop = tabView.getTop();

    if (_tabsScrollOrientation == 0)
      _horizontalScrollView.smoothScrollTo(tabLeftEdge, tabTop);
    else
      _verticalScrollView.smoothScrollTo(tabLeftEdge, tabTop);
  }

  public void setCurrentTab(int val)
  {
    _tabHost.setCurrentTab(val);

    // In Circles style the step indicator is kept on the same index as the tab.
    if (_tabsStyle == TabsStyle.Circles)
      _circleProgress.setCurrentStep(val);

    setupPageAfterSwitch();
  }

  public void setCurrentTab(int val, boolean ensureTabIsVisible)
  {
    setCurrentTab(val);
    if (ensureTabIsVisible)
      ensureTabIsVisible(_tabHost.getCurrentTabTag());
  }

  public boolean isTabSelected(String tabName)
  {
    // Compares against the tag recorded by the change listener.
    return _currentSelectedPosition.equals(tabName);
  }

  private void hideKeyboard()
  {
    _inputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
  }

  /**
   * Ignored while setHardEnabled holds a value. The request is remembered in _enabled and applied
   * now only if _canBeEnabled is true; otherwise setCanBeEnabled(true) applies it later.
   */
  public void setEnabled(boolean value)
  {
    if (_hardEnabled == null)
    {
      _enabled = value;
      if (_canBeEnabled)
        enable(value);
    }
  }

  public void setHideBackground(boolean value)
  {
    _frameLayout.setBackgroundDrawable(null);
  }

  public void setMinHeight(Unit minHeight)
  {
    _minHeight = minHeight;
    // Stores the unit and sets its length, converted to pixels, as the minimum; a null unit
    // throws.
    int minHeightPixels = DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength());
    setMinimumHeight(minHeightPixels);
  }

  public void setMinWidth(Unit minWidth)
  {
    _minWidth = minWidth;
    int minWidthPixels = DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength());
    setMinimumWidth(minWidthPixels);
  }

  public void setOnEnabledChanged(OnEnabledChanged value)
  {
    _enabledChanged = value;
  }

  public void addOnSelectedChanged(OnSelectedChanged onSelectedChanged)
  {
    // Null is ignored and the list is created on first use; adding the same listener twice makes
    // it fire twice.
    if (onSelectedChanged != null)
    {
      if (_selectedChangedCollection == null)
        _selectedChangedCollection = new ArrayList<OnSelectedChanged>();
      _selectedChangedCollection.add(onSelectedChanged);
    }
  }

  public void setOnVisibleChanged(OnVisibleChanged value)
  {
    _visibleChanged = value;
  }

  /**
   * Circles: left-aligned strip with the header above it. ToggleButtons: padding above and below
   * the strip, centred, no frame scroll bar. Normal: top padding, left-aligned. BottomTabs:
   * fixed-height strip with a background, centred and placed below the content. Any other style:
   * left-aligned.
   */
  public void setTabsStyle(TabsStyle value)
  {
    _tabsStyle = value;
    // Reset first so that leaving BottomTabs puts the strip back above the content.
    _bottomTabs = false;
    int tabsLayoutGravity = Gravity.CENTER_HORIZONTAL;
    boolean needHScroll = true;
    boolean needHeader = false;
    int topPadding = 0;
    int bottomPadding = 0;
    switch (_tabsStyle)
    {
      case Circles:
        tabsLayoutGravity = Gravity.LEFT;
        needHeader = true;
        break;
      case ToggleButtons:
        topPadding = ToggleButtonsPadding;
        bottomPadding = ToggleButtonsPadding;
        needHScroll = false;
        break;
      case Normal:
        topPadding = TabSettings.TabPagesTopPadding;
        tabsLayoutGravity = Gravity.LEFT;
        break;
      case BottomTabs:
        _bottomTabs = true;
        setupBottomTabsBackground();
        tabsLayoutGravity = Gravity.CENTER;
        needHScroll = false;
        break;
      default:
        tabsLayoutGravity = Gravity.LEFT;
        break;
    }

    _tabWidget.setPadding(0, topPadding, 0, bottomPadding);
    // Clears the header along with the strip and frame; reorganizeTabs then adds those two back
    // after the header.
    _tabHostLayout.removeAllViews();
    if (needHeader)
      _tabHostLayout.addView(_header);
    reorganizeTabs();
    _tabsLayout.setGravity(tabsLayoutGravity);
    _frameLayout.setHorizontalScrollBarEnabled(needHScroll);

  }

  private void setupBottomTabsBackground()
  {
    _tabsLayout.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, BottomTabsHeight));
    Drawable bg = getContext().getResources().getDrawable(R.drawable.dash_bg);
    _tabsLayout.setBackgroundDrawable(bg);
  }

  private void reorganizeTabs()
  {
    // Both views are removed before they are added back, so their order depends only on
    // _bottomTabs.
    _tabHostLayout.removeView(_frameLayout);
    _tabHostLayout.removeView(_tabsLayout);

    if (_bottomTabs)
    {
      _tabHostLayout.addView(_frameLayout);
      _tabHostLayout.addView(_tabsLayout);
    }
    else
    {
      _tabHostLayout.addView(_tabsLayout);
      _tabHostLayout.addView(_frameLayout);
    }
  }

  public void setValue(Object value)
  {
    _value = value;
  }

  /**
   * GONE is used rather than INVISIBLE, so the tab gives up its layout space; calls are ignored
   * while setHardVisible holds a value.
   */
  public void setVisible(boolean visible)
  {
    if (_hardVisible == null)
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
  }

  protected void switchToNextTab()
  {
    // Does nothing when getNextTab finds no other visible tab.
    int currentTabId = this._tabHost.getCurrentTab();
    int nextTab = getNextTab(currentTabId);
    if (currentTabId != nextTab)
    {
      setCurrentTab(nextTab);
      scrollToTab(nextTab);
    }
  }

  /**
   * Moves forward with wrap-around, skipping indicators that are not VISIBLE. Example: 4 tabs,
   * current 3, so the search starts at 0; if tab 0 is GONE it tries 1. The loop ends on a visible
   * tab or when it returns to the current one, and then the current index is returned.
   */
  private int getNextTab(int currentTabId)
  {
    int tabsCount = _tabWidget.getTabCount();
    int nextTab = currentTabId < tabsCount - 1 ? currentTabId + 1 : 0;
    boolean isNextTabFound = false;
    while (!isNextTabFound && nextTab != currentTabId)
    {
      View view = _tabWidget.getChildAt(nextTab);
      isNextTabFound = view.getVisibility() == View.VISIBLE;

      if (!isNextTabFound)
      {
        if (nextTab < tabsCount - 1)
          nextTab++;
        else
          nextTab = 0;
      }
    }

    return nextTab;
  }

  /**
   * The same as getNextTab but moving backwards: with 4 tabs and current 0 the search starts at 3,
   * then goes 2, 1 and so on while tabs are hidden.
   */
  private int getPrevTab(int currentTabId)
  {
    int tabsCount = _tabWidget.getTabCount();
    int prevTab = currentTabId > 0 ? currentTabId - 1 : tabsCount - 1;
    boolean isFound = false;
    while (!isFound && prevTab != currentTabId)
    {
      View view = _tabWidget.getChildAt(prevTab);
      isFound = view.getVisibility() == View.VISIBLE;

      if (!isFound)
      {
        if (prevTab > 0)
          prevTab--;
        else
          prevTab = tabsCount - 1;
      }
    }
    return prevTab;
  }

  protected void switchToPreviousTab()
  {
    int currentTabId = this._tabHost.getCurrentTab();
    int prevTab = getPrevTab(currentTabId);
    if (prevTab != currentTabId)
    {
      setCurrentTab(prevTab);
      scrollToTab(prevTab);
    }
  }

  @Override
  public List<MenuItem> getMenuItems()
  {
    return _menuItems;
  }

  /**
   * The current view is cast to TabPage. A non-empty title becomes the window title, and the
   * page's first child is made focusable so that it can take focus in touch mode.
   */
  private void setupPageAfterSwitch()
  {
    View currView = _tabHost.getCurrentView();
    if (currView != null)
    {
      TabPage tp = (TabPage) currView;
      String title = tp.getTitle();
      if (title != null)
      {
        if (title.compareTo("") != 0)
          setWindowTitle(title);
      }
      View view = tp.getChildAt(0);
      if (view != null)
      {
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
      }
    }
  }

  public void setTabPageWidth(int size)
  {
    _tabPageFactory.setTabPageWidth(size);
  }

  public void setTabPageHeight(int size)
  {
    _tabPageFactory.setTabPageHeight(size);
  }

  /**
   * The lock is cleared and setEnabled runs before the hard value is stored, so this call itself
   * applies. Later setEnabled calls are then ignored while the value is non-null.
   */
  public void setHardEnabled(Boolean hardEnabled)
  {
    _hardEnabled = null;
    // Passing null only releases the lock and leaves the current enabled state as it is.
    if (hardEnabled != null)
      setEnabled(hardEnabled);
    _hardEnabled = hardEnabled;
  }

  /**
   * Works like setHardEnabled: the call itself applies, later setVisible calls are ignored while
   * the value is non-null, and null only releases the lock.
   */
  public void setHardVisible(Boolean hardVisible)
  {
    _hardVisible = null;
    if (hardVisible != null)
      setVisible(hardVisible);
    _hardVisible = hardVisible;
  }

  /**
   * Passing the current layout params back through the override rebuilds them with the weight; if
   * none exist yet, the weight applies when params are first set.
   */
  public void setWeight(float weight)
  {
    _weight = weight;
    ViewGroup.LayoutParams oldLP = getLayoutParams();
    if (oldLP != null)
      setLayoutParams(oldLP);
  }

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params)
  {
    params = setupLayoutParams(params);
    // Margins are applied again here because setupLayoutParams builds new params that keep only
    // the width and height.
    if (_margin != null && (params instanceof MarginLayoutParams))
      ((MarginLayoutParams) params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());

    super.setLayoutParams(params);
  }

  private android.view.ViewGroup.LayoutParams setupLayoutParams(ViewGroup.LayoutParams params)
  {
    // The new LinearLayout params keep only the width, height and weight from the old ones.
    if (_weight != null && params != null)
      params = new LayoutParams(params.width, params.height, _weight);
    return params;
  }

  public void setMargin(OffsetValue value)
  {
    // Stored only; takes effect on the next setLayoutParams call.
    _margin = value;
  }

  @Override
  public void setCanBeEnabled(boolean canBeEnabled)
  {
    // False forces the view disabled without losing the requested state in _enabled; true applies
    // that state again. Neither case checks _hardEnabled.
    _canBeEnabled = canBeEnabled;
    if (canBeEnabled)
      enable(_enabled);
    else
      enable(false);
  }

  private void enable(boolean value)
  {
    // Applies the state to this view, then notifies the listener; any exception from the listener
    // goes to the shared handler.
    super.setEnabled(value);
    try
    {
      if (_enabledChanged != null)
        _enabledChanged.enabledChanged(value);
    }
    catch (Exception ex)
    {
      ExceptionHandler.handleException(ex);
    }
  }
  
  public List<View> getPagesViews()
  {
    // The order follows the factory's hash map, not the order of the tabs.
    return _factory.getPagesViews();
  }

}
