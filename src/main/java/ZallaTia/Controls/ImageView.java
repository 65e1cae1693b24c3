/*
 * Image view that takes part in the control framework through IControl and can draw a one-pixel
 * border over its image. Its enabled state combines two inputs: the state last requested through
 * setEnabled and the permission given by setCanBeEnabled; the private enable method applies the
 * outcome to the view and calls the enabled listener. A non-null hard lock from setHardEnabled or
 * setHardVisible makes later setEnabled or setVisible calls do nothing until it is cleared with
 * null.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.UUID;

public class ImageView extends AppCompatImageView implements IControl {
    private final UUID _guid = UUID.randomUUID();

    private Unit _minHeight = null;

    private Unit _minWidth = null;

    private Object _value = null;

    private OnEnabledChanged _enabledChanged = null;

    private OnVisibleChanged _visibleChanged = null;
    private Boolean _hardEnabled;
    private Boolean _hardVisible;
    private static final float StrokeWidth = 1;

    /**
     * Static, so one paint is shared by every ImageView; it is built on the first setBorderColor
     * call and keeps that call's color, while later calls from any instance only turn on their own
     * border.
     */
    private static Paint BorderPaint;

    private boolean _showBorder = false;

    /**
     * Whether enabling is allowed; while false the view stays disabled, but _enabled still records
     * requests.
     */
    private boolean _canBeEnabled = true;

    /**
     * Last state requested through setEnabled, reapplied when setCanBeEnabled(true) is called.
     */
    private boolean _enabled = true;

    public ImageView(final Context context) {
        super(context);
    }

    public ImageView(final Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageView(final Context context, AttributeSet attributeSet, int styleAttr) {
        super(context, attributeSet, styleAttr);
    }

    @Override
    public Unit getControlHeight() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
    }

    @Override
    public IControl getControlParent() {
        IControl parent = null;
        ViewParent viewParent = this.getParent();
        if (viewParent instanceof IControl)
            parent = (IControl) viewParent;
        return parent;
    }

    @Override
    public Unit getControlWidth() {
        return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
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
    public Object getValue() {
        return this._value;
    }

    @Override
    public boolean isVisible() {
        return this.getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // _showBorder is only set by setBorderColor, which builds BorderPaint first, so the paint
        // is never null here; the border is drawn after the image, around the clip bounds.
        if (this._showBorder)
            canvas.drawRect(new RectF(canvas.getClipBounds()), BorderPaint);
    }

    public void setBorderColor(Integer color) {
        this._showBorder = true;
        if (BorderPaint == null) {
            BorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            BorderPaint.setColor(color);
            BorderPaint.setStrokeWidth(StrokeWidth);
            BorderPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public void setCanBeEnabled(boolean canBeEnabled) {
        // Example: setEnabled(true), then setCanBeEnabled(false) disables the view; a further
        // setEnabled(true) only updates _enabled; setCanBeEnabled(true) then re-enables it from
        // _enabled, and the listener fires on each applied change.
        this._canBeEnabled = canBeEnabled;
        if (canBeEnabled) {
            this.enable(this._enabled);
        } else {
            this.enable(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // While a hard lock is set the request is dropped entirely, so _enabled is not updated
        // either, and clearing the lock later does not restore it.
        if (this._hardEnabled == null) {
            this._enabled = enabled;
            if (this._canBeEnabled)
                this.enable(enabled);
        }
    }

    @Override
    public void setMinHeight(Unit height) {
        this._minHeight = height;
        // height must not be null, since its length is read at once and converted with
        // scalePixelLength.
        this.setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(this._minHeight.getLength()));
    }

    @Override
    public void setMinWidth(Unit width) {
        this._minWidth = width;
        this.setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(this._minWidth.getLength()));
    }

    @Override
    public void setOnEnabledChanged(OnEnabledChanged eventHandler) {
        this._enabledChanged = eventHandler;
    }

    @Override
    public void setOnVisibleChanged(OnVisibleChanged eventHandler) {
        this._visibleChanged = eventHandler;
    }

    @Override
    public void setValue(Object value) {
        this._value = value;
    }

    @Override
    public void setVisible(boolean value) {
        if (this._hardVisible == null) {
            try {
                // False maps to GONE, so a hidden image takes no layout space.
                if (value)
                    this.setVisibility(View.VISIBLE);
                else
                    this.setVisibility(View.GONE);
                if (_visibleChanged != null)
                    _visibleChanged.visibleChanged(value);
            } catch (Exception error) {
                ExceptionHandler.handleException(error);
            }
        }
    }

    @Override
    public void setHardEnabled(Boolean value) {
        // The lock is cleared so setEnabled applies the hard value, which is then stored.
        // Passing null only clears the lock.
        this._hardEnabled = null;
        // If _canBeEnabled is false, the hard value is stored in _enabled but is only applied once
        // enabling is allowed again.
        if (value != null)
            this.setEnabled(value);
        this._hardEnabled = value;
    }

    @Override
    public void setHardVisible(Boolean value) {
        this._hardVisible = null;
        if (value != null)
            this.setVisible(value);
        this._hardVisible = value;
    }

    /**
     * The only place that changes the underlying View enabled state; it calls super.setEnabled to
     * bypass the override, and listener exceptions go to ExceptionHandler.
     */
    private void enable(boolean enable) {
        super.setEnabled(enable);
        try {
            if (this._enabledChanged != null) {
                this._enabledChanged.enabledChanged(enable);
            }
        } catch (Exception error) {
            ExceptionHandler.handleException(error);
        }
    }
}
