/*
 * Implements a clickable LinearLayout that serves as a button and as a container for other
 * controls. It applies its style through ButtonStyleFactory and supports unit-based minimum sizes
 * and an optional layout weight. Padding passed to setPadding is added to the padding found at
 * construction. The enabled state combines the last requested value with the canBeEnabled flag,
 * and listeners hear each applied value. A hard enabled or visible value is applied once and then
 * causes later setEnabled, setVisible and setViewGone calls to be ignored.
 */
package ZallaTia.Controls.Buttons;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.IControl;
import ZallaTia.Common.IControlContainer;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnActivityStateChanged;
import ZallaTia.Controls.ControlExtension;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.IButton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.UUID;

public class PanelButton extends LinearLayout implements IControl,
		IControlContainer, IButton {
	private static final ButtonStyle DefaultButtonStyle = ButtonStyle.Silver;
	/**
	 * A random identifier for each instance, returned by getObjectId.
	 */
	private final UUID _guid = UUID.randomUUID();
	private OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private OnEnabledChanged _enabledChanged = null;
	/**
	 * Null means no weight, and setupLayoutParams then leaves the params as given.
	 */
	private Float _weight = null;
	/**
	 * Visibility saved by setViewGone(true) and restored by setViewGone(false). It defaults to 0,
	 * which is View.VISIBLE.
	 */
	private int _visiblityState;

	// margines oryginalny
	private int _orginalLeftPadding = 0;
	private int _orginalRightPadding = 0;
	private int _orginalTopPadding = 0;
	private int _orginalBottomPadding = 0;

	// styl przycisku
	private ButtonStyle _buttonStyle = null;

	// flaga oznaczajaca, ze wartosc Enabled nie moze byc zmieniana
	private Boolean _hardEnabled = null;
	// flaga oznaczajaca, ze wartosc Visible nie moze byc zmieniane
	private Boolean _hardVisible = null;

	// flaga oznaczajaca czy kontrolka moze zmieniac stan enabled
	private boolean _canBeEnabled = true;
	// ostatnio zadany stan Enable
	private boolean _enabled = true;

	public PanelButton(Context context) {
		super(context);
		// Padding must be captured before initialize, because the overridden setPadding adds these
		// values; capturing it later would count padding added during setup.
		getOrginalPadding();
		initialize();
	}

	public PanelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		getOrginalPadding();
		initialize();
	}

	private void getOrginalPadding() {
		_orginalLeftPadding = getPaddingLeft();
		_orginalRightPadding = getPaddingRight();
		_orginalTopPadding = getPaddingTop();
		_orginalBottomPadding = getPaddingBottom();
	}

	private void initialize() {
		setGravity(Gravity.CENTER);
		setClickable(true);
		setButtonStyle(DefaultButtonStyle);
		setPadding();
	}

	// zostawia tylko roznice pomiedzy marginesem gornym i dolnym
	private void setPadding() {
		int l = getPaddingLeft();
		int top = 0;
		int bottom = 0;
		int t = getPaddingTop();
		int r = getPaddingRight();
		int b = getPaddingBottom();
		int t_b = t - b;

		if (t_b > 0) {
			top = Math.abs(t_b);
		} else {
			bottom = Math.abs(t_b);
		}
		super.setPadding(l, top, r, bottom);
	}

	@Override
	public void setPadding(int left, int top, int right, int bottom) {
		// Every caller, including style setup, is offset by the construction padding. For example,
		// an original left of 4 and setPadding(2, …) give a left padding of 6.
		super.setPadding(left + _orginalLeftPadding,
				top + _orginalTopPadding, right + _orginalRightPadding,
				bottom + _orginalBottomPadding);
	}

	// IControlContainer
	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo)
			throws LibraryException {
		// The control must be a View, or this cast throws.
		View v = (View) control;
		View extendedView = ControlExtension.createExtendedView(getContext(),
				v, this.getOrientation());
		// jesli w panelu znajduje sie edit to wymagane jest ustawienie innych
		// flagow
		if (extendedView instanceof EditText) {
			this.setFocusable(true);
			this.setFocusableInTouchMode(true);
		}
		this.addView(extendedView);
	}

	@Override
	public void clear() {
		this.removeAllViews();
	}

	// IControl
	@Override
	public Unit getControlHeight() {
		// Converts the measured height from pixels through scaleDipLength; the value is 0 before
		// the first measure pass.
		return new Unit(
				DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		ViewParent parent = getParent();
		// Returns null when the parent is not an IControl.
		return (parent instanceof IControl) ? (IControl) parent
				: null;
	}

	@Override
	public Unit getControlWidth() {
		return new Unit(
				DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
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
	public boolean isVisible() {
		return (getVisibility() == View.VISIBLE);
	}

	@Override
	public void removeControl(IControl control) {
		this.removeView((View) control);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// While a hard value is set, the request is dropped, not even remembered.
		if (_hardEnabled == null) {
			// jesli wartosc enabled nie jest ustawiona jako zarezerwowana
			_enabled = enabled;
			// When enabling is blocked, the request is only stored in _enabled, and
			// setCanBeEnabled(true) applies it later.
			if (_canBeEnabled) {
				enable(enabled);
			}
		}
	}

	@Override
	public void setMinHeight(Unit height) {
		_minHeight = height;
		// The unit length is converted to pixels for the platform minimum; a null height throws
		// here.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(
				_minHeight.getLength()));
	}

	@Override
	public void setMinWidth(Unit width) {
		_minWidth = width;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(
				_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
		_enabledChanged = enabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
		_visibleChanged = visibleChanged;
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {
		return null;
	}

	@Override
	public void setVisible(boolean visible) {
		// While a hard value is set, the call is ignored. Errors from setVisibility or the
		// listener go to ExceptionHandler instead of propagating.
		if (_hardVisible == null) {
			try {
				if (visible) {
					this.setVisibility(VISIBLE);
				} else {
					this.setVisibility(GONE);
				}
				if (_visibleChanged != null) {
					// The listener fires on every call, even when the visibility did not change.
					_visibleChanged.visibleChanged(visible);
				}
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}

	}

	public void setWeight(float weight) {
		_weight = weight;
		setupLayoutParams();
	}

	/**
	 * Po ustawieniu parametrow ponownie uwzglednia wage kontrolki.
	 */
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		setupLayoutParams();
	}

	private void setupLayoutParams() {
		ViewGroup.LayoutParams vgParams = super.getLayoutParams();
		if (_weight != null && vgParams != null) {
			// Rebuilds the params as LinearLayout params that carry width, height, weight and any
			// margins; no other field of the original params is copied.
			LinearLayout.LayoutParams lyParams = new LinearLayout.LayoutParams(
					vgParams.width, vgParams.height, _weight);
			if (vgParams instanceof ViewGroup.MarginLayoutParams) {
				ViewGroup.MarginLayoutParams mglParams = (ViewGroup.MarginLayoutParams) vgParams;
				lyParams.setMargins(mglParams.leftMargin, mglParams.topMargin,
						mglParams.rightMargin, mglParams.bottomMargin);
			}
			// Calls super, not the override, so setupLayoutParams is not called again.
			super.setLayoutParams(lyParams);
		}

	}

	/**
	 * Ukrywa kontrolke lub przywraca jej poprzednia widocznosc.
	 * 
	 * @param viewGone
	 *            - jesli <b>true</b> to ustawia {@link View#GONE} zapamietujac
	 *            dotychczasowa widocznosc, jesli <b>false</b> to przywraca
	 *            zapamietana widocznosc.
	 */
	public void setViewGone(boolean viewGone) {
		if (_hardVisible == null) {
			if (viewGone) {
				// Restoring without an earlier hide uses the default 0, which makes the view
				// visible.
				_visiblityState = getVisibility();
				setVisibility(GONE);
			} else {
				setVisibility(_visiblityState);
			}
		}
	}

	/**
	 * Ustawia styl przycisku.
	 * 
	 * @param style
	 *            Styl przycisku
	 */
	public void setButtonStyle(ButtonStyle style) {
		// The style is applied again only when it changes; the first call always applies it,
		// because the field starts as null.
		if (_buttonStyle == null || !_buttonStyle.equals(style)) {
			_buttonStyle = style;
			updateButtonStyle();
		}
	}

	private void updateButtonStyle() {
		ButtonStyleFactory.setupButtonForStyle(this);
	}

	@Override
	public ButtonStyle getButtonStyle() {
		return _buttonStyle;
	}

	@Override
	public void setMinHeight(int height) {
		setMinHeight(new Unit(height));
	}

	@Override
	public void setHardEnabled(Boolean hardEnabled) {
		// The value is applied before the lock is stored, so it takes effect only if no hard value
		// existed yet. Once the lock is stored, later setEnabled calls are ignored.
		this.setEnabled(hardEnabled);
		_hardEnabled = hardEnabled;
	}

	@Override
	public void setHardVisible(Boolean hardVisible) {
		// As with setHardEnabled, the visibility is applied while any earlier lock is still in
		// force, and only then is the lock stored.
		this.setVisible(hardVisible);
		_hardVisible = hardVisible;
	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		this._canBeEnabled = canBeEnabled;

		if (canBeEnabled) {
			// For example, setEnabled(true) while blocked, then setCanBeEnabled(true), enables the
			// button.
			enable(_enabled);
		} else {
			enable(false);
		}
	}

	private void enable(boolean enabled) {
		// Calls super directly to skip the lock checks. The listener is told the applied value on
		// each call, and its exceptions go to ExceptionHandler.
		super.setEnabled(enabled);

		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enabled);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

}
