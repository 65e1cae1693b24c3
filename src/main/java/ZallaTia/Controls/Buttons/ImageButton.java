/*
 * Image button that takes part in the library's control, binding and button-style contracts, and
 * applies a default style through ButtonStyleFactory when constructed. Its enabled state passes
 * through two gates. A non-null value from setHardEnabled blocks later setEnabled calls, and
 * setCanBeEnabled can force the view disabled while _enabled remembers the last requested state so
 * it can be restored. setHardVisible locks visibility in the same way. Enabled and visibility
 * changes are reported to single listeners, and any exception they throw is passed to
 * ExceptionHandler.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.INotifyPropertyChange;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageButton;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressWarnings({ "unused", "Convert2Diamond" })
public class ImageButton extends AppCompatImageButton
        implements IControl, INotifyPropertyChange, IBindingSupport, IButton {

    // Random identifier created once per instance and returned by getObjectId.
    private final UUID _guid = UUID.randomUUID();
    private IControl.OnVisibleChanged _visibleChanged = null;
    private Unit _minHeight = null;
    private Unit _minWidth = null;
    private Object _value = null;
    private IControl.OnEnabledChanged _enabledChanged = null;
    private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
    private final List<Binding> _bindings = new ArrayList<Binding>();
    private final static ButtonStyle DefaultButtonStyle = ButtonStyle.Silver;
    private ButtonStyle _buttonStyle = null;
    private Integer _weight = null;
    // While these hold a non-null value, setEnabled and setVisible do nothing.
    private Boolean _hardEnabled = null;
    private Boolean _hardVisible = null;
    private boolean _canBeEnabled = true;
    // Last state requested through setEnabled. It is kept even while _canBeEnabled blocks it, so
    // that setCanBeEnabled(true) can restore it.
    private boolean _enabled = true;


    public ImageButton(Context context) {
        super(context);
        this.initialize();
    }

    public ImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initialize();
    }

    public ImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initialize();
    }

    @Override
    public void addBinding(Binding item) {
        this._bindings.add(item);
    }

    @Override
    public void clearBindings() {
        // Each binding is released before the list is emptied.
        for (Binding b : this._bindings) b.clearBinding();
        this._bindings.clear();
    }

    @Override
    public List<Binding> getBindings() {
        // Returns the live list, so changes made by a caller affect this button's bindings.
        return this._bindings;
    }

    @Override
    public ButtonStyle getButtonStyle() {
        return this._buttonStyle;
    }

    @Override
    public Unit getControlHeight() {
        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
        // The measured height is in pixels and is 0 before the first measure pass; scaleDipLength
        // converts it to the length stored in the Unit.
        int height = displayMeasure.scaleDipLength(this.getMeasuredHeight());
        return new Unit(height); //convert to dip
    }

    @Override
    public IControl getControlParent() {
        Object parent = this.getParent();
        if (parent instanceof IControl) return (IControl)parent;
        return null;
    }

    @Override
    public Unit getControlWidth() {
        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
        int width = displayMeasure.scaleDipLength(this.getMeasuredWidth());
        return new Unit(width); //convert to dip
    }

    @Override
    public Unit getMinHeightAsUnit() {
        return this._minHeight;
    }

    @Override
    public Unit getMinWidthAsUnit() {
        return this._minWidth;
    }

    @Override
    public UUID getObjectId() {
        return this._guid;
    }

    @Override
    public PropertyChangeHandler getPropertyHandler() {
        return this._propertyChangeHandler;
    }


    @Override
    public Object getValue() {
        return this._value;
    }

    private void initialize() {
        this.setButtonStyle(DefaultButtonStyle);
    }

    @Override
    public boolean isVisible() {
        // Only VISIBLE counts as visible; INVISIBLE and GONE both report false.
        if (this.getVisibility() == View.VISIBLE) return true;
        return false;
    }

    @Override
    public void onPropertyChange(String propertyName, Object value) {
        if (this._propertyChangeHandler != null)
            this._propertyChangeHandler.firePropertyChange(propertyName, value);
    }

    // ButtonStyleFactory calls this pixel overload for Navy buttons. The minimum height changes
    // only through setMinHeight(Unit).
    @Override
    public void setMinHeight(int pixel) {
        // ignored in this class
    }

    // Trace: with _canBeEnabled false, setEnabled(true) stores _enabled = true but leaves the view
    // disabled; a later setCanBeEnabled(true) then enables it.
    @Override
    public void setEnabled(boolean enabled) {
        if(this._hardEnabled == null) {
            this._enabled = enabled;
            if(this._canBeEnabled) this.enable(enabled);
        }
    }

    // The unit must not be null, because its length is read right away. It is stored and converted
    // to pixels for the view's minimum height.
    @Override
    public void setMinHeight(Unit unit) {
        this._minHeight = unit;
        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
        this.setMinimumHeight(displayMeasure.scalePixelLength(this._minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit unit) {
        this._minWidth = unit;
        DisplayMeasure displayMeasure = DisplayMeasure.getInstance();
        this.setMinimumWidth(displayMeasure.scalePixelLength(this._minWidth.getLength()));
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged event) {
        this._enabledChanged = event;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged event) {
        this._visibleChanged = event;
    }

    // Restyles only when the new style differs from the stored one. The null check lets the first
    // call, from initialize, always run.
    public void setButtonStyle(ButtonStyle style) {
        if (this._buttonStyle == null || !this._buttonStyle.equals(style)) {
            this._buttonStyle = style;
            this.updateButtonStyle();
        }
    }

    private void updateButtonStyle() {
        this._buttonStyle = ButtonStyle.WAPRO;
        ButtonStyleFactory.setupButtonForStyle(this);
    }

    @Override
    public void setValue(Object value) {
        this._value = value;
    }

    @Override
    public void setVisible(boolean visible) {
        // Hiding uses GONE, so the button also gives up its layout space.
        if(this._hardVisible == null) {
            try {
                if (visible) this.setVisibility(View.VISIBLE);
                else this.setVisibility(View.GONE);
                if (this._visibleChanged != null) this._visibleChanged.visibleChanged(visible);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    }

    public void setWeight(int weight) {
        this._weight = weight;
        this.setupLayoutParams();
    }


    // The weight applies only once layout params exist; if setWeight runs before the view has
    // params, the weight is stored but not applied. Only width and height are copied into the new
    // LinearLayout params.
    private void setupLayoutParams() {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        if (this._weight != null && params != null) {
            super.setLayoutParams(new LinearLayout.LayoutParams(params.width, params.height, this._weight));
        }
    }

    @Override
    public void setHardEnabled(Boolean value) {
        // The value is applied before it is stored because setEnabled ignores calls once
        // _hardEnabled is non-null. Passing null releases the lock without changing the current
        // state.
        if (value != null) this.setEnabled(value);
        this._hardEnabled = value;
    }

    @Override
    public void setHardVisible(Boolean value) {
        if (value != null) this.setVisible(value);
        this._hardVisible = value;
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        this._canBeEnabled = canBeEnabled;
        // Calls enable directly, so forcing the view disabled here bypasses the hard-enabled lock.
        if(this._canBeEnabled) {
            this.enable(this._enabled);
        }
        else {
            this.enable(false);
        }
    }

    /**
     * Ustawia {@param enabled} na przycisk oraz wywoluje zdarzenie
     */
    private void enable(boolean enabled) {
        // super.setEnabled changes the view itself and skips the gating in the override above. The
        // listener is notified on every call, even when the state did not change.
        super.setEnabled(enabled);
        try {
            if (this._enabledChanged != null) this._enabledChanged.enabledChanged(enabled);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

}
