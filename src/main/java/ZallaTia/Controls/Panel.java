/*
 * A LinearLayout container that wraps each added control through ControlExtension, keeps menu
 * items in a separate list outside the view tree, and carries data bindings and property-change
 * notification. Enabled and visible state pass through two locks: a hard value set by
 * setHardEnabled or setHardVisible makes the plain setters do nothing. A separate can-be-enabled
 * gate, which notifyChilds pushes down to nested controls, decides whether the stored enabled
 * value reaches the view. Optional top and bottom shadows enlarge the measured height in onMeasure
 * and are painted in onDraw. Each measure pass also reports soft-keyboard visibility to a
 * listener.
 */
package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.OnSoftKeyboardShown;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.IMargin;
import ZallaTia.Common.Layout.OffsetValue;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.Menu.MenuItem;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Klasa Panel.
 *
 * Panel integruje/konsoliduje kilka kontrolek graficznych w spójny obszar
 */
public class Panel extends LinearLayout implements IBindingSupport, IControlContainer, IMenuSupport, IMargin {

    /**
     * Enumerator MenuControl.
     *
     * Num definiujace typ elementu (kontrolki) zawierajacego dane Menu.
     */
    private static final int MenuControl = 1;
    /**
     * Height in pixels of the bottom shadow band; onMeasure adds it to the measured height and
     * onDraw paints the band just above that extra space.
     */
    private static final int ShadowHeight = 5;

    /**
     * Blur radius of the top shadow, scaled by DisplayMeasure once when the class loads; onMeasure
     * also adds it to the measured height.
     */
    private static final float TopShadowRadius = DisplayMeasure.getInstance().scalePixelLength(5);
    private static final int TopShadowColor = Color.argb(51, 0, 0, 0);

    /**
     * prywatny identyfikator.
     */
    private final UUID _guid = UUID.randomUUID();
    /**
     * delegat - zdarzenie zmiany widocznosci.
     *
     * Zdarzenie zmiany widocznosci.
     */
    private IControl.OnVisibleChanged _visibleChanged = null;
    /**
     * Last values passed to setMinHeight and setMinWidth, returned unchanged by the getters; null
     * until set.
     */
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    /**
     * Wartosc kontrolki (TODO jako Object - jak mapowac ?).
     *
     * Wartosc panelu.
     */
    private Object _value = null;
    /**
     * delegat - zdarzenie zmiany dostepnosci.
     *
     * Zdarzenie zmiany dostepnosci.
     */
    private IControl.OnEnabledChanged _enabledChanged = null;
    /**
     * Kolekcja elementow Menu.
     *
     * Kolekcja elementow Menu.
     */
    private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();

    /**
     * Layout weight; while it is null, setupLayoutParams passes params through unchanged.
     */
    private Float _weight = null;

    /**
     * Either flag turns drawing on through setWillNotDraw, without which LinearLayout skips
     * onDraw.
     */
    private boolean _showBottomShadow = false;
    private boolean _showTopShadow = false;

    /**
     * Obsluga zdarzen PropertyChange.
     *
     * Obsluga zdarzen PropertyChange.
     */
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    /**
     * Handling zdarzenia DataBinding.
     */
    protected final List<Binding> _bindings = new ArrayList<Binding>();
    /**
     * Read only by onMeasure, where the keyboard check runs only when this is an Activity.
     */
    private Context _context;
    private OnSoftKeyboardShown _onSoftKeyboardShown = null;
    /**
     * Visibility saved by setViewGone(true) and restored by setViewGone(false); it is 0, which is
     * View.VISIBLE, until the first hide.
     */
    private int _visiblityState;
    /**
     * Non-null values lock state: setEnabled, setVisible and setViewGone return without effect
     * while the matching field is set.
     */
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    /**
     * _canBeEnabled is the gate set by the enclosing control and _enabled is the last setEnabled
     * value; enable passes both combined to the children.
     */
    private boolean _canBeEnabled = true;
    private boolean _enabled = true;

    /**
     * Margines panelu.
     */
    private OffsetValue _margin;

    public Panel(Context context) {
        super(context);
        _context = context;
        initialize();
    }

    public Panel(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    @Override
    public void addControl(IControl control, ControlLayoutInfo layoutInfo)
            throws LibraryException {
        // A position id routes the control into the inner menu list; without one, it becomes a
        // real child view.
        Integer layoutPositionId = layoutInfo.getLayoutPositionId();

        if (layoutPositionId != null) {
            addInnerControl(layoutPositionId, control);
        } else {
            View view = (View) control;
            // The view returned by ControlExtension.createExtendedView is what gets added. If that
            // view is an EditText, the panel itself becomes focusable, also in touch mode.
            View extendedControl = ControlExtension.createExtendedView(getContext(), view, getOrientation());
            if (extendedControl instanceof EditText) {
                setFocusable(true);
                setFocusableInTouchMode(true);
            }

            addView(extendedControl);
        }
    }

    /**
     * Dodanie kontrolki wewnetrznej do kontrolki.
     * Specyficzne dla elementu Menu.
     *
     * Dodanie kontrolki wewnetrznej do kontrolki.
     *
     * @param index   indeks definiujacy typ dodawanej kontrolki.
     * @param control dodawana kontrolka.
     * @throws LibraryException Nieobsluwiony typ indeksu.
     */
    protected void addInnerControl(int index, IControl control)
            throws LibraryException {
        // Aktualnie obslugiwane inne elementy wewnetrzne.
        switch (index) {
            case MenuControl:
                // Index 1 is the only accepted kind, and the control must be a MenuItem or the
                // cast throws ClassCastException. It is kept in _menuItems and given this panel as
                // parent, but never added as a child view; any other index throws
                // LibraryException.
                MenuItem menuItem = (MenuItem) control;

                _menuItems.add(menuItem);
                menuItem.setParent(this);
                break;
            default:
                throw new LibraryException(Dictionary.getInstance().translate(
                        "9b7ff32c-fd1d-48b2-8135-ea61b6b980e2",
                        "Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
        }
    }

    @Override
    public void clear() {
        // Removes child views only; menu items and bindings stay.
        this.removeAllViews();
    }

    /**
     * Measured pixels are converted with scaleDipLength, so the result is 0 until the first
     * measure pass.
     */
    @Override
    public Unit getControlHeight() {
        // Wysokość kontrolki.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        // Kontrolka-rodzic.
        ViewParent parent = getParent();
        // Stays null when the parent is not an IControl, including when the panel has no parent.
        IControl result = null;

        if (parent instanceof IControl) {
            result = (IControl) parent;
        }

        return result;
    }

    @Override
    public Unit getControlWidth() {
        // Szerokość kontrolki.
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
    }

    @Override
    public List<MenuItem> getMenuItems() {
        // Returns the live list, so changes made by callers alter the panel's menu.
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

    @Override
    public Object getValue() {
        return _value;
    }

    @Override
    public OnActivityStateChanged getOnActivityStateChanged() {
        return null;
    }

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both give false.
     */
    @Override
    public boolean isVisible() {
        // Kontrolka widoczna/niewidoczna.
        return (this.getVisibility() == VISIBLE) ? true : false;
    }

    @Override
    public void removeControl(IControl control) {
        this.removeView((View) control);
    }

    @Override
    public void setMinHeight(Unit unit) {
        _minHeight = unit;
        // The Unit length is converted to pixels for setMinimumHeight; a null unit throws
        // NullPointerException at getLength, and setMinWidth works the same way.
        setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit minWidth) {
        _minWidth = minWidth;
        setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
    }

    @Override
    public void setOnEnabledChanged(
            IControl.OnEnabledChanged enabledChanged) {
        _enabledChanged = enabledChanged;
    }

    @Override
    public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
        _visibleChanged = visibleChanged;
    }

    @Override
    public void setValue(Object value) {
        _value = value;
    }

    @Override
    public void setVisible(boolean visible) {
        // While a hard visibility is set, the call is ignored and the listener is not told.
        if (_hardVisible == null) {
            try {
                if (visible == true) {
                    this.setVisibility(VISIBLE);
                } else {
                    // Hiding uses GONE, so the panel also gives up its layout space.
                    this.setVisibility(GONE);
                }
                if (_visibleChanged != null) {
                    _visibleChanged.visibleChanged(visible);
                }
            } catch (Exception e) {
                // Failures from setVisibility or from the listener are passed to ExceptionHandler
                // rather than thrown.
                ExceptionHandler.handleException(e);
            }
        }
    }

    public void setWeight(float weight) {
        _weight = weight;

        // Re-applying the current params lets setLayoutParams rebuild them with the new weight.
        // With no params yet, the weight waits for the next setLayoutParams call.
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (params != null) {
            this.setLayoutParams(params);
        }
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Weight is applied first because setupLayoutParams may replace the params object, and the
        // margins must be set on the object that is finally stored.
        params = setupLayoutParams(params);

        // Ustawienie marginesu
        if (_margin != null && params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).setMargins(
                    _margin.getLeft(), _margin.getTop(),
                    _margin.getRight(), _margin.getBottom());
        }
        super.setLayoutParams(params);
    }

    private ViewGroup.LayoutParams setupLayoutParams(ViewGroup.LayoutParams params) {
        LinearLayout.LayoutParams linearLayoutParams = null;

        if (_weight != null && params != null) {
            // The new params copy only width, height and the weight, so other fields of the
            // incoming params, such as margins or gravity, are dropped; margins come back only
            // through _margin. Example: params of 200 by WRAP_CONTENT with weight 1 become
            // LinearLayout.LayoutParams(200, WRAP_CONTENT, 1).
            linearLayoutParams = new LinearLayout.LayoutParams(params.width, params.height, _weight);
            params = linearLayoutParams;
        }

        return params;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (_showBottomShadow) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setShadowLayer(5, 0, 0, Color.argb(192, 0, 0, 0));
            int w = getWidth();
            // h sits ShadowHeight above the bottom edge, and the band spans another ShadowHeight
            // above that. With a height of 100, the rectangle runs from y 90 to 95, blurred by a
            // shadow radius of 5.
            int h = getHeight() - ShadowHeight;
            canvas.drawRect(0, h - ShadowHeight, w, h, p);
        }

        if (_showTopShadow) {
            int w = getWidth();
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setShadowLayer(TopShadowRadius, 0, 3, TopShadowColor);
            // The rectangle spans from y 0 to -TopShadowRadius, above the view's top edge, with
            // its shadow offset 3 pixels downward.
            canvas.drawRect(0, 0, w, -TopShadowRadius, p);
        }
    }

    public void setOnSoftKeyboardShown(OnSoftKeyboardShown onSoftKeyboardShown) {
        _onSoftKeyboardShown = onSoftKeyboardShown;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Runs on every measure pass: the visible window frame is compared with the full display
        // height, and a difference above 128 pixels is reported as a shown keyboard. Example:
        // display 1920, visible frame 1200, difference 720, so onKeyboardShown(true).
        if (_context instanceof Activity) {
            Activity activity = (Activity) _context;
            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int visibleFrameHeight = rect.height();
            int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
            int heightDifference = screenHeight - visibleFrameHeight;

            // The listener is called on each pass with true or false, not only when the state
            // changes.
            if (_onSoftKeyboardShown != null) {
                if (heightDifference > 128)
                    _onSoftKeyboardShown.onKeyboardShown(true);
                else
                    _onSoftKeyboardShown.onKeyboardShown(false);
            }
        }

        // The height grows by the shadow sizes after the normal measure so the shadows get room.
        // With both shadows shown and 100 pixels of content, the result is 100 + 5 +
        // TopShadowRadius, with the float radius truncated by the compound assignment.
        if (_showBottomShadow || _showTopShadow) {
            int width = getMeasuredWidth();
            int height = getMeasuredHeight();
            if (_showBottomShadow)
                height += ShadowHeight;
            if (_showTopShadow)
                height += TopShadowRadius;
            setMeasuredDimension(width, height);
        }
    }

    /**
     * Drawing stays on while either shadow is shown; turning both off sets willNotDraw so onDraw
     * is skipped, and showTopShadow follows the same rule.
     */
    public void showBottomShadow(boolean show) {
        _showBottomShadow = show;
        this.setWillNotDraw(!_showBottomShadow && !_showTopShadow);
    }

    public void showTopShadow(boolean show) {
        _showTopShadow = show;
        this.setWillNotDraw(!_showBottomShadow && !_showTopShadow);
    }

    public void setViewGone(boolean hide) {
        if (_hardVisible == null) {
            if (hide == true) {
                // The current visibility is saved so a later setViewGone(false) restores it. Two
                // hides in a row save GONE, so the restore then leaves the panel gone.
                _visiblityState = this.getVisibility();
                this.setVisibility(View.GONE);
            } else {
                this.setVisibility(_visiblityState);
            }
        }
    }

    @Override
    public PropertyChangeHandler getPropertyHandler() {
        return _propertyChangeHandler;
    }

    @Override
    public void onPropertyChange(String propName, Object oldValue) {
        PropertyChangeHandler handler = _propertyChangeHandler;

        if (handler != null) {
            handler.firePropertyChange(propName, oldValue);
        }
    }

    @Override
    public void addBinding(Binding binding) {
        _bindings.add(binding);
    }

    @Override
    public void clearBindings() {
        // Each binding is detached through clearBinding before the list is emptied.
        for (Binding binding : _bindings) {
            binding.clearBinding();
        }
        _bindings.clear();
    }

    @Override
    public List<Binding> getBindings() {
        // Returns the live list that addBinding and clearBindings change.
        return _bindings;
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
    }

    @Override
    public void setMargin(OffsetValue margin) {
        // Only stored here; it reaches the view on the next setLayoutParams call, and only for
        // MarginLayoutParams.
        _margin = margin;
    }

    /**
     * The lock is cleared and the value applied before it is stored, because setEnabled does
     * nothing while _hardEnabled is non-null. A null argument only releases the lock.
     */
    @Override
    public void setHardEnabled(Boolean enabled) {
        _hardEnabled = null;
        if (enabled != null)
            this.setEnabled(enabled);
        _hardEnabled = enabled;
    }

    @Override
    public void setHardVisible(Boolean visible) {
        // Same order as setHardEnabled: the lock is lifted so setVisible applies the value, then
        // the value is stored. A null argument only releases the lock and leaves visibility as it
        // is.
        _hardVisible = null;
        if (visible != null)
            this.setVisible(visible);
        _hardVisible = visible;
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        // Closing the gate disables the view without touching _enabled, so reopening restores the
        // last setEnabled value. This also acts while a hard enabled value is set, since enable is
        // called directly. Example: setEnabled(true), then setCanBeEnabled(false) disables, then
        // setCanBeEnabled(true) enables again.
        _canBeEnabled = canBeEnabled;
        if (canBeEnabled) {
            enable(_enabled);
        } else {
            enable(false);
        }
    }

    private void enable(boolean enabled) {
        // The view and the listener get the given value, but the children always get the combined
        // _canBeEnabled && _enabled.
        super.setEnabled(enabled);
        notifyChilds(this, _canBeEnabled && _enabled);
        try {
            if (_enabledChanged != null) {
                _enabledChanged.enabledChanged(enabled);
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (_hardEnabled == null) {
            // The value is stored even when the gate is closed, so it takes effect once
            // setCanBeEnabled(true) is called.
            _enabled = enabled;
            if (_canBeEnabled) {
                enable(_enabled);
            }
        }
    }

    private void notifyChilds(ViewGroup group, boolean enabled) {
        boolean forwarded;
        for (int i = 0; i < group.getChildCount(); i++) {
            forwarded = false;
            View child = group.getChildAt(i);
            // A child IControl gets the flag and handles its own subtree. Only ViewGroups that are
            // not IControl are descended into here, so each nested control is told once.
            if (child instanceof IControl) {
                ((IControl) child).setCanBeEnabled(enabled);
                forwarded = true;
            }
            if (!forwarded && child instanceof ViewGroup) {
                notifyChilds((ViewGroup) child, enabled);
            }
        }
    }

    /**
     * Inicjalizacja kontrolki.
     *
     * Inicjalizacja kontrolki.
     */
    private void initialize() {

    }
}
