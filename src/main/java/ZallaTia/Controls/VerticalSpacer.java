/*
 * A thin View that draws a DividerDrawable, chosen by DividerStyle, as its background. Every
 * constructor sets _style and _background before calling initialize. initialize sizes the view to
 * full width and to the drawable's height, and then installs the drawable. setLayoutParams forces
 * a height of 2 px for any style outside a fixed list, and after setStyle has changed the style it
 * stops accepting params altogether. Enabled and visible states can be locked through
 * setHardEnabled and setHardVisible. setCanBeEnabled has an empty body, so a parent's permission
 * never changes this control.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Drawable.DividerDrawable;
import ZallaTia.Controls.Drawable.DividerStyle;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.UUID;

//=====================================================================================================================
//   class VerticalSpacer
//---------------------------------------------------------------------------------------------------------------------

/**
 * @brief Kontrolka dzielaca pionowo zawartosc.
 */
public class VerticalSpacer extends View implements IControl
{
  //===================================================================================================================
  //   Public Methods
  //-------------------------------------------------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  public VerticalSpacer(Context context, DividerStyle style, int position)
  {
    super(context);
    // _style must be assigned before initialize runs, because initialize calls setLayoutParams,
    // which switches on _style.
    _style = style;
    _background = new DividerDrawable(context, _style);
    // Only TOP or BOTTOM reach the drawable. Any other value, including the 0 passed by the
    // two-argument constructor, leaves the drawable's gravity at its own setting.
    if(position == Gravity.BOTTOM || position == Gravity.TOP) {
        _background.setGravity(position);
    }
    initialize();
  }

  //-------------------------------------------------------------------------------------------------------------------

  public VerticalSpacer(Context context, AttributeSet attributeSet)
  {
    super(context, attributeSet);
    // The constructors used for inflation always use the Standard style and never set a gravity.
    _style = DividerStyle.Standard;
    _background = new DividerDrawable(context, _style);
    initialize();
  }
  
  //-------------------------------------------------------------------------------------------------------------------

  public VerticalSpacer(Context context, AttributeSet attributeSet, int defaultStyle)
  {
    super(context, attributeSet, defaultStyle);
    _style = DividerStyle.Standard;
    _background = new DividerDrawable(context, _style);
    initialize();
  }
  
  //-------------------------------------------------------------------------------------------------------------------

  public VerticalSpacer(Context context)
  {
    // Chains to (context, Standard), which then chains to (context, Standard, 0).
    this(context, DividerStyle.Standard);
  }

  //-------------------------------------------------------------------------------------------------------------------

  public VerticalSpacer(Context context, DividerStyle type)
  {
    this(context, type, 0);
  }

  //-------------------------------------------------------------------------------------------------------------------
  //   IControl Methods
  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getControlHeight()
  {
    // Converts the measured pixel height to dip; the result is 0 before the first measure pass.
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public IControl getControlParent()
  {
    ViewParent parent = this.getParent();
    // Returns null when the parent is missing or is not an IControl.
    return (parent instanceof IControl) ? (IControl)parent : null;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getControlWidth()
  {
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getMinHeightAsUnit() {
    return _minHeight;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getMinWidthAsUnit() {
    return _minWidth;
  }

  //-------------------------------------------------------------------------------------------------------------------

  public Unit getMinHeight() {
    // This returns the same field as getMinHeightAsUnit.
    return _minHeight;
  }

  //-------------------------------------------------------------------------------------------------------------------

  public Unit getMinWidth() {
    // This returns the same field as getMinWidthAsUnit.
    return _minWidth;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public UUID getObjectId() {
    return _guid;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public Object getValue() {
    return _value;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setValue(Object value) {
    _value = value;
  }
  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public boolean isVisible() {
    // INVISIBLE and GONE both report false.
    return this.getVisibility() == VISIBLE;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setVisible(boolean visible) {
    // While the hard lock is set, the call is ignored and the listener is not notified.
    if(_hardVisible == null) {
      try {
        if (visible) {
          this.setVisibility(VISIBLE);
        }
        else {
          // GONE removes the divider from layout, so it takes up no space.
          this.setVisibility(GONE);
        }

        //Wywolanie zdarzenia:
        if (_visibleChanged != null) {
          // The listener receives the requested value, whether or not the visibility actually
          // changed.
          _visibleChanged.visibleChanged(visible);
        }

      } catch (Exception e) {
        // Listener exceptions are routed to ExceptionHandler and not passed to the caller.
        ExceptionHandler.handleException(e);
      }
    }
  }

  //-------------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia kolor dolnej linii.
   * @param color Kolor do ustawienia.
   */
  public void setBottomLineColor(int color)
  {
    _background.setBottomLineColor(color);
  }

  //-------------------------------------------------------------------------------------------------------------------
  //   Overriden Methods
  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setEnabled(boolean enabled) {
    // While _hardEnabled is set, the call does nothing and the listener is not notified.
    if(_hardEnabled == null) {
      super.setEnabled(enabled);
      try
      {
        //Wywolanie zdarzenia:
        if(_enabledChanged != null)
        {
          // The listener fires with the argument on every accepted call, even if the state was
          // already the same.
          _enabledChanged.enabledChanged(enabled);
        }
      } catch (Exception e)
      {
        ExceptionHandler.handleException(e);
      }
    }
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setHardEnabled(Boolean enabled) {
    // The lock is cleared first so that setEnabled is not blocked. The new value is then stored as
    // the lock and blocks later setEnabled calls.
    _hardEnabled = null;
    setEnabled(enabled);
    _hardEnabled = enabled;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setHardVisible(Boolean visible) {
    // The lock is cleared so that setVisible goes through, and the value is then kept as the new
    // lock.
    _hardVisible = null;
    setVisible(visible);
    _hardVisible = visible;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setCanBeEnabled(boolean canBeEnabled) {
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params)
  {
    // After setStyle has changed the style, every later call is dropped and the current params
    // stay as they are.
    if(!_ignoreSetingLayoutParams) {
      if(params != null) {
        // The listed styles keep the caller's height. Every other style gets a height of 2 px, so,
        // for example, MATCH_PARENT by 10 with Standard becomes MATCH_PARENT by 2.
        switch (_style) {
          case TurquoiseBlue:
          case ErrorBottomBar:
          case ActionBarBackground:
          case WhiteWizardProgress:
          case ErrorList:
          case WarningBottomBar:
          case YellowWizardInactiveStepIndicator:
          case DarkReplicationSeparatorLine:
          case LightGreyAboutProgramSeparatorLine:
            break;
          default:
            // This writes into the caller's own params object.
            params.height = 2;
            break;
        }
      }

      // Only the width and height are copied into fresh LinearLayout.LayoutParams; margins, weight
      // and gravity from the given params are dropped.
      super.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height));
    }
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setMinHeight(Unit minHeight) {
    _minHeight = minHeight;
    this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setMinWidth(Unit minWidth) {
    _minWidth = minWidth;
    this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setOnEnabledChanged(OnEnabledChanged listener) {
    _enabledChanged = listener;
  }

  //-------------------------------------------------------------------------------------------------------------------

  @Override
  public void setOnVisibleChanged(OnVisibleChanged listener) {
    _visibleChanged = listener;
  }

  //-------------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia style rozdzialu.
   */
  public void setStyle(DividerStyle type)
  {
    // When the style is unchanged, only the field is reassigned and nothing is redrawn.
    boolean styleChanged = !_style.equals(type);
    _style = type;
    if(styleChanged) {
      // A new drawable replaces the old one. Line colors set earlier through setTopLineColor or
      // setBottomLineColor, and any gravity from the constructor, are not carried over.
      _background = new DividerDrawable(getContext(), _style);
      this.setBackgroundDrawable(_background);
      ViewGroup.LayoutParams params = this.getLayoutParams();
      // The height of 3 still goes through setLayoutParams, because the flag is set only
      // afterwards. That method can then lower it, so switching to Standard gives 2 px while
      // switching to TurquoiseBlue keeps 3 px.
      params.height = 3;
      this.setLayoutParams(params);
      // From here on, setLayoutParams ignores every call.
      _ignoreSetingLayoutParams = true;
      // Requests a redraw so the new background appears.
      this.invalidate();
    }
  }

  //-------------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia kolor gornej linii.
   * @param color Kolor do ustawienia.
   */
  public void setTopLineColor(int color)
  {
    // The color goes to the current drawable only; a later style change creates a new drawable
    // without it.
    _background.setTopLineColor(color);
  }

  //===================================================================================================================
  //   Private Methods
  //-----------------------------------------------------------------------------------------------------------------
  
  /**
   * Inicjalizator klasy.
   */
  private void initialize()
  {     
    // The drawable's height is the starting point, but for styles outside the list in
    // setLayoutParams it is replaced with 2 px.
    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, _background.getHeight());
    this.setLayoutParams(layoutParams);
    // Installing the background after the params means the drawable already in _background is the
    // one shown.
    this.setBackgroundDrawable(_background);
  }
  
  //===================================================================================================================
  //   Private Fields
  //-----------------------------------------------------------------------------------------------------------------
  
  protected DividerDrawable _background;
  /**
   * Read by setLayoutParams on every call to choose the height rule, and compared in setStyle.
   */
  protected DividerStyle _style;

  /**
   * A random identity per instance, returned by getObjectId.
   */
  private final UUID      _guid               = UUID.randomUUID();
  private OnVisibleChanged _visibleChanged    = null;
  private Unit _minHeight                     = null;
  private Unit _minWidth                      = null;
  private Object _value                       = null;
  private OnEnabledChanged _enabledChanged  = null;
  private Boolean _hardEnabled               = null;
  private Boolean _hardVisible               = null;

  /**
   * Starts false so initialize can set the params; setStyle sets it to true.
   */
  private boolean _ignoreSetingLayoutParams   = false;

  //===================================================================================================================
}
