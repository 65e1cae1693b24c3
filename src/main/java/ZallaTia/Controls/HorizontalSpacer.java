/*
 * Draws a thin vertical separator: a one- or two-pixel-wide view that fills its parent's height
 * and paints one line, or two adjacent lines in different colors, inset by a fixed margin at the
 * top and bottom. It also implements IControl, keeping the id, value, minimum sizes and
 * enabled/visible listeners, with "hard" locks that make later setEnabled or setVisible calls do
 * nothing. Every constructor runs initialize last, after any colors are stored, because the layout
 * width depends on whether a second color was given.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.UUID;

public class HorizontalSpacer extends View implements IControl {
	// region Private constants
	private static final int Padding = 8;
	private static final int LineColor = Color.rgb(183, 188, 198);
	// endregion

	// region Private fields
	private Paint _paint;
	private int _lineColor = LineColor;
	// endregion

	private final UUID _guid = UUID.randomUUID();

	private Unit _minHeight = null;

	private Unit _minWidth = null;

	private Object _value = null;

	private OnEnabledChanged _enabledChanged = null;

	private OnVisibleChanged _visibleChanged = null;
	/**
	 * Non-null values are hard locks set through setHardEnabled/setHardVisible; while one is set,
	 * setEnabled or setVisible returns without doing anything.
	 */
	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;
	/**
	 * Optional second color; when non-null the view is two pixels wide and a second line is drawn
	 * at x=1.
	 */
	private Integer _secondLineColor;

	// region Constructors
	/**
	 * Inicjalizuje nową instancję kontrolki
	 * @param context
	 *            Kontekst
	 */
	public HorizontalSpacer(final Context context) {
		super(context);
		this.initialize();
	}

	/**
	 * Inicjalizuje nową instancję kontrolki opisanej w pliku zasobów
	 * @param context
	 *            Kontekst
	 * @param attributeSet
	 *            Atrybuty kontrolki w pliku zasobu
	 */
	public HorizontalSpacer(final Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		this.initialize();
	}

	/**
	 * Inicjalizuje nową instancję kontrolki opisanej w pliku zasobów
	 * @param context
	 *            Kontekst
	 * @param attributeSet
	 *            Atrybuty kontrolki w pliku zasobu
	 * @param styleAttr
	 *            Atrybut stylu
	 */
	public HorizontalSpacer(final Context context, AttributeSet attributeSet, int styleAttr) {
		super(context, attributeSet, styleAttr);
		this.initialize();
	}
	// endregion

	public HorizontalSpacer(Context context, int lineColor) {
		super(context);
		this._lineColor = lineColor;
		this.initialize();
	}

	public HorizontalSpacer(Context context, int color, Integer secondColor) {
		super(context);
		this._lineColor = color;
		this._secondLineColor = secondColor;
		this.initialize();
	}

	/**
	 * Inicjalizację obiektu
	 */
	private void initialize() {
		// Width is in raw pixels: 1 for a single line, 2 when a second color exists, so both the
		// x=0 and x=1 lines fit.
		int width = this._secondLineColor == null ? 1 : 2;
		this.setLayoutParams(new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
		this.setWillNotDraw(false);
		this._paint = new Paint();
		// Stroke width 0 draws a hairline, one device pixel wide at any scale, matching the
		// one-pixel column per color.
		this._paint.setStrokeWidth(0);
		this._paint.setStyle(Paint.Style.STROKE);
	}

	/**
	 * Wysokość pionowej linii
	 */
	@Override
	public Unit getControlHeight() {
		// Converts the measured pixel height with scaleDipLength; before the first measure pass
		// the measured height is 0, so the result is based on 0.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		// Stays null when the view is detached or its parent does not implement IControl.
		IControl parent = null;
		ViewParent viewParent = this.getParent();
		if (viewParent instanceof IControl)
			parent = (IControl) viewParent;
		return parent;
	}

	/**
	 * Szerokość pionowej linii
	 */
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
		int top = Padding;
		int height = this.getMeasuredHeight();
		int bottom = height - Padding;
		// The paint is shared by both lines, so its color is set before each draw.
		this._paint.setColor(this._lineColor);
		canvas.drawLine(0, top, 0, bottom, this._paint);
		if (this._secondLineColor != null) {
			this._paint.setColor(this._secondLineColor);
			canvas.drawLine(1, top, 1, bottom, this._paint);
		}
	}

	// Separator nie reaguje na blokowanie kontrolek
	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Applies the flag and then notifies the listener; listener exceptions go to
		// ExceptionHandler instead of reaching the caller.
		if (this._hardEnabled == null) {
			super.setEnabled(enabled);
			try {
				if (this._enabledChanged != null) {
					this._enabledChanged.enabledChanged(enabled);
				}
			} catch (Exception error) {
				ZallaTia.Common.Exception.ExceptionHandler.handleException(error);
			}
		}
	}

	@Override
	public void setMinHeight(Unit height) {
		this._minHeight = height;
		// height must not be null, since its length is read at once and converted with
		// scalePixelLength for the View minimum.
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
		// False maps to GONE, not INVISIBLE, so a hidden separator takes no layout space; the
		// listener runs only after visibility has changed.
		if (this._hardVisible == null) {
			try {
				if (value) {
					this.setVisibility(View.VISIBLE);
				} else {
					this.setVisibility(View.GONE);
				}

				if (this._visibleChanged != null) {
					this._visibleChanged.visibleChanged(value);
				}
			} catch (Exception error) {
				ZallaTia.Common.Exception.ExceptionHandler.handleException(error);
			}
		}

	}

	@Override
	public void setHardEnabled(Boolean value) {
		// The lock is cleared and the hard value applied before it is stored, because a set lock
		// makes setEnabled ignore it. Passing null only clears the lock.
		this._hardEnabled = null;
		if (value != null)
			this.setEnabled(value);
		this._hardEnabled = value;
	}

	@Override
	public void setHardVisible(Boolean value) {
		// Same lock order as setHardEnabled, applied to visibility.
		this._hardVisible = null;
		if (value != null)
			this.setVisible(value);
		this._hardVisible = value;
	}

	/**
	 * Takes effect the next time onDraw runs; nothing here requests a redraw.
	 */
	public void setLineColor(int lineColor) {
		this._lineColor = lineColor;
	}

}
