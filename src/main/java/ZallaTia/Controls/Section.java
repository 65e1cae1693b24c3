/*
 * A vertical LinearLayout that stacks a header, a content LinearLayout and a VerticalSpacer, all
 * built by initialize during construction. Controls handed to addControl go into the content
 * layout, and the click, gravity and orientation setters also act on that inner layout rather than
 * on the section itself. The enabled state combines a requested value (_enabled), a permission
 * from the parent (_canBeEnabled) and an optional hard lock (_hardEnabled). enable applies the
 * combined state to this view, passes it down to nested IControl children through notifyChilds,
 * and fires the listener. Margin and weight are only applied when setLayoutParams is called.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.Settings.SectionSettings;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.UUID;

/**
 * @brief Kontrolka sekcji.
 */
public class Section extends LinearLayout implements IControl, IControlContainer, IMargin
{

  //=================================================================================================================

  private LinearLayout    _contentLayout;
  private Header          _header;
  /**
   * Holds the visibility saved by setViewGone(true) so that setViewGone(false) can restore it; as
   * an int it starts at 0, which equals View.VISIBLE.
   */
  private int             _visiblityState;
  /**
   * Stored by setMargin and read only in setLayoutParams, so a new margin has no effect until the
   * layout params are set again.
   */
  private OffsetValue     _margin;
  /**
   * A random identity created once per instance and returned by getObjectId.
   */
  private final UUID      _guid               = UUID.randomUUID();
  private OnVisibleChanged _visibleChanged    = null;
  private Unit _minHeight                     = null;
  private Unit _minWidth                          = null;
  private Object _value                        = null;
  private OnEnabledChanged _enabledChanged  = null;
  private Float _weight                          = null;
  /**
   * While non-null, setEnabled does nothing; only setHardEnabled changes or clears it.
   */
  private Boolean _hardEnabled               = null;
  /**
   * While non-null, both setVisible and setViewGone do nothing; only setHardVisible changes or
   * clears it.
   */
  private Boolean _hardVisible               = null;

  /**
   * _canBeEnabled is the permission pushed down by a parent, and _enabled is the state last
   * requested through setEnabled; the section is effectively enabled only when both are true.
   */
  private boolean _canBeEnabled              = true;
  private boolean _enabled                   = true;

  //=================================================================================================================
  //   Constructors
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Konstruktor.
   */
  public Section(Context context)
  {
    // super must run before initialize, because initialize reads getContext to build the header
    // and content layout.
    super(context);
    initialize();
  }
  
  //=================================================================================================================
  //   Public Methods
  //-----------------------------------------------------------------------------------------------------------------
  
  @Override
  public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException
  {
    // The control must actually be a View, otherwise this cast throws ClassCastException.
    View view = (View)control;
    // Children are wrapped by ControlExtension using the content layout's orientation, and the
    // wrapper is what gets added.
    view = ControlExtension.createExtendedView(this.getContext(), view, _contentLayout.getOrientation());
    _contentLayout.addView(view);
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void clear()
  {
    // Only the content layout is emptied; the header and the spacer are direct children of the
    // section and stay in place.
    _contentLayout.removeAllViews();
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getControlHeight()
  {
    // getMeasuredHeight is in pixels and is converted to dip. Before the first measure pass it is
    // 0, so the result is a zero Unit.
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public IControl getControlParent()
  {
    ViewParent parent = this.getParent();
    // Returns null when the section is detached or sits in a plain ViewGroup that is not an
    // IControl.
    return (parent instanceof IControl) ? (IControl)parent : null;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getControlWidth()
  {
    return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
  }

  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Pobiera layout z zawartoscia sekcji.
   */
  public LinearLayout getContentLayout()
  {
    return _contentLayout;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getMinHeightAsUnit() {
    return _minHeight;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public Unit getMinWidthAsUnit() {
    return _minWidth;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public UUID getObjectId() {
    return _guid;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public OnActivityStateChanged getOnActivityStateChanged(){
    // The section has no activity state handler.
    return null;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public Object getValue() {
    return _value;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public boolean isVisible() {
    // Both INVISIBLE and GONE count as not visible.
    return this.getVisibility() == VISIBLE;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void removeControl(IControl control)
  {
    // Removes the direct child of the content layout that holds the control, so a control wrapped
    // in addControl is removed together with its wrapper.
    View view = (View)control;
    // The loop also stops when the parent is no longer a View, for example when it reaches the
    // view root of a detached tree.
    while (view.getParent() instanceof View && view.getParent() != _contentLayout) {
      view = (View)view.getParent();
    }
    _contentLayout.removeView(view);
  }
  
  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setClickable(boolean clickable)
  {
    // Clickability and the click listener are set on the content layout, so taps on the header are
    // not affected by them.
    _contentLayout.setClickable(clickable);
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setEnabled(boolean enabled) {

    // While the hard lock is set, the whole call is dropped, and the requested value is not even
    // recorded in _enabled.
    if(_hardEnabled == null) {
      // The requested value is recorded even when _canBeEnabled is false, so that
      // setCanBeEnabled(true) can apply it later.
      _enabled = enabled;
      if(_canBeEnabled) {
        enable(enabled);
      }
    }
  }

  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia styl tla naglowka.
   */
  public void setHeaderStyle(BackgroundStyle backgroundStyle)
  {
    // Styling is delegated to the Header child.
    _header.setHeaderBackground(backgroundStyle);
  }

  //-----------------------------------------------------------------------------------------------------------------

  public void setHeaderText(String text)
  {
    _header.setTextValue(text);
  }

  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia poziome wyrownanie elementow wewnatrz sekcji.
   */
  public void setHorizontalSectionGravity(int gravity)
  {
    // The gravity applies to the content layout only; the header's own layout is not affected.
    _contentLayout.setHorizontalGravity(gravity);
  }
  
  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia pionowe wyrownanie elementow wewnatrz sekcji.
   */
  public void setVerticalSectionGravity(int gravity)
  {
    _contentLayout.setVerticalGravity(gravity);
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setMinHeight(Unit minHeight) {
    // The value is stored as a Unit, which getMinHeightAsUnit returns.
    _minHeight = minHeight;
    // Converts the dip length to pixels before applying it; a null minHeight throws here
    // after the field is already set.
    this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setMinWidth(Unit minWidth) {
    _minWidth = minWidth;
    // This works the same way as setMinHeight: the dip length is converted to pixels, and a null
    // minWidth throws after the field has been set.
    this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setOnEnabledChanged(OnEnabledChanged listener) {
    // Only one listener is kept, and each call replaces the previous one; null turns notification
    // off.
    _enabledChanged = listener;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setOnVisibleChanged(OnVisibleChanged listener) {
    // Only one listener is kept; a null value stops setVisible from notifying.
    _visibleChanged = listener;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setOnClickListener(OnClickListener listener)
  {
    _contentLayout.setOnClickListener(listener);
  }
  
  //-----------------------------------------------------------------------------------------------------------------

  public void setSectionOrientation(int orientation)
  {
    // addControl reads the content orientation at the moment each control is added. Controls that
    // are already wrapped were given the orientation in force when they were added.
    _contentLayout.setOrientation(orientation);
  }
  
  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setValue(Object value) {
    _value = value;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setVisible(boolean visible) {
    // While the hard lock is set, the call is ignored and the listener is not notified.
    if(_hardVisible == null) {
      try {
        if (visible) {
          this.setVisibility(VISIBLE);
        } else {
          // GONE, rather than INVISIBLE, removes the section from layout, so it takes up no space.
          this.setVisibility(GONE);
        }

        //Wywolanie zdarzenia:
        if (_visibleChanged != null) {
          // The listener receives the requested value, even when the visibility did not actually
          // change.
          _visibleChanged.visibleChanged(visible);
        }

      } catch (Exception e) {
        // Exceptions, including those thrown by the listener, go to ExceptionHandler and are not
        // passed to the caller.
        ExceptionHandler.handleException(e);
      }
    }
  }

  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Ustawia widocznosc layoutu.
   * @param value wartosc true ustawi stan layoutu na "GONE", false przywroci wartosc poprzednia.
   */
  public void setViewGone(boolean value)
  {
    if(_hardVisible == null) {
      if (value) {
        // The current visibility is saved on every hide. If setViewGone(true) runs twice, the
        // second call saves GONE, so a later setViewGone(false) leaves the section GONE.
        _visiblityState = this.getVisibility();
        this.setVisibility(View.GONE);
      }

      else {
        // Without an earlier hide, this restores the field's initial value 0, which is VISIBLE.
        this.setVisibility(_visiblityState);
      }
    }
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setHardEnabled(Boolean enabled) {
    // The lock is cleared before setEnabled runs, so each hard value is applied; a null
    // argument only clears the lock.
    _hardEnabled = null;
    if(enabled != null)
      setEnabled(enabled);
    // Once non-null, the stored lock makes later setEnabled calls no-ops until
    // setHardEnabled(null) is called.
    _hardEnabled = enabled;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setHardVisible(Boolean visible) {
    // The lock is cleared before setVisible runs so it is not blocked; a null argument only
    // clears the lock.
    _hardVisible = null;
    if(visible != null)
      setVisible(visible);
    // A non-null lock blocks setVisible and setViewGone from then on.
    _hardVisible = visible;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setCanBeEnabled(boolean canBeEnabled) {
    // This path does not check _hardEnabled, so a parent's permission is applied even while the
    // hard lock is set.
    _canBeEnabled = canBeEnabled;
    // When permission returns, the value last requested through setEnabled is restored. When
    // permission is withdrawn, the section is disabled but _enabled is kept for later.
    if(_canBeEnabled) {
      enable(_enabled);
    }
    else {
      enable(false);
    }
  }

  //-----------------------------------------------------------------------------------------------------------------

  private void enable(boolean enabled) {
    // ViewGroup.setEnabled changes only this view's own state, which is why the children are
    // handled separately below.
    super.setEnabled(enabled);

    // The flag passed to the children is computed from both fields, not taken from the argument.
    boolean canEnable = _canBeEnabled && _enabled;
    // Only the content layout is walked; the header and the spacer receive no setCanBeEnabled
    // call.
    notifyChilds(_contentLayout, canEnable);

    try {
      //Wywolanie zdarzenia:
      if (_enabledChanged != null) {
        // The listener receives the argument; exceptions are handled the same way as in
        // setVisible.
        _enabledChanged.enabledChanged(enabled);
      }
    } catch (Exception e) {
      ExceptionHandler.handleException(e);
    }
  }

  //-----------------------------------------------------------------------------------------------------------------

  private void notifyChilds(ViewGroup component, boolean canEnable) {

    // Walks the children in index order, from 0 to getChildCount() - 1.
    int max = component.getChildCount();
    for(int i=0; i<max; i++) {

      View child = component.getChildAt(i);
      // The recursion stops at an IControl, which is left to update its own descendants through
      // its setCanBeEnabled.
      if(child instanceof IControl) {
        ((IControl) child).setCanBeEnabled(canEnable);
      }
      else if(child instanceof ViewGroup) {
        // A plain ViewGroup is searched through, so controls nested inside it are still reached.
        notifyChilds((ViewGroup)child, canEnable);
      }
    }
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setMargin(OffsetValue value)
  {
    // Only stores the margin; see the note on the field.
    _margin = value;
  }

  //-----------------------------------------------------------------------------------------------------------------

  @Override
  public void setLayoutParams(ViewGroup.LayoutParams params)
  {
    // When a weight is set, the params can be replaced by new LinearLayout.LayoutParams. That
    // class extends MarginLayoutParams, so the margin check below still passes.
    params = setupLayoutParams(params);

    if(_margin != null)
    {
      // Plain ViewGroup.LayoutParams have no margins, so in that case the stored margin is
      // silently not applied.
      if(params instanceof MarginLayoutParams)
      {
        ((MarginLayoutParams)params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(), _margin.getBottom());
      }
    }
    super.setLayoutParams(params);
  }

  //=================================================================================================================
  //   Private Methods
  //-----------------------------------------------------------------------------------------------------------------

  private ViewGroup.LayoutParams setupLayoutParams(ViewGroup.LayoutParams params) {
    // With a weight, a new LinearLayout.LayoutParams object is built. It copies only the width and
    // height, so the caller's other settings, such as margins, are not carried over. For example,
    // (MATCH_PARENT, 0) with a weight of 1f becomes LinearLayout.LayoutParams(MATCH_PARENT, 0,
    // 1f).
    if(_weight != null && params != null) {
      ViewGroup.LayoutParams parms = new LinearLayout.LayoutParams(params.width, params.height, _weight);
      return parms;
    }
    // Without a weight, or with null params, the caller's object is passed on unchanged.
    return params;
  }

  //-----------------------------------------------------------------------------------------------------------------

  /**
   * Metoda inicjalizujaca.
   */
  private void initialize()
  {
    Context context = this.getContext();

    // Children are stacked top to bottom: the header at index 0, the content at index 1 and the
    // spacer at index 2.
    setOrientation(VERTICAL);

    //tworzenie naglowka:
    _header = new Header(context);
    // LayoutParams take pixels, so the header height is SectionSettings.MinimumHeight pixels.
    _header.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, SectionSettings.MinimumHeight));
    
    //tworzenie panelu z zawartoscia:
    _contentLayout = new LinearLayout(context);
    // A new LinearLayout defaults to horizontal orientation, so added controls line up side by
    // side until setSectionOrientation changes this.
    _contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    //dodawanie naglowka i panelu z zawartoscia do layoutu:
    this.addView(_header);
    this.addView(_contentLayout);
    // The spacer uses the default divider style and closes the section below its content.
    this.addView(new VerticalSpacer(context));
  }
  
  //=================================================================================================================
}
