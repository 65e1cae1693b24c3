package ZallaTia.Controls;

import ZallaTia.Common.ControlLayoutInfo;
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
import ZallaTia.Controls.Menu.MenuItem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Panel zawierający kontrolki
 * 
 * 
 */
public class ScrollPanel extends ScrollView implements IControl, IControlContainer, IMenuSupport, IMargin {

	/**
	 * Identifier fixed for this instance's lifetime and returned by getObjectId().
	 */
	private final UUID _guid = UUID.randomUUID();

	private OnVisibleChanged _visibleChanged = null;
	private Unit _minHeight = null;
	private Unit _minWidth = null;
	private Object _value = null;
	private OnEnabledChanged _enabledChanged = null;

	/**
	 * Kontrolka opakowująca kontrolki w panelu. Klasa LinearLayout pozwala na
	 * dodawanie kontrolek w pionie i poziomie
	 */
	private LinearLayout _contentLayout;

	private final List<MenuItem> _menuItems = new ArrayList<MenuItem>();

	private Float _weight = null;

	private Boolean _hardEnabled = null;
	private Boolean _hardVisible = null;

	private boolean _canBeEnabled = true;
	private boolean _enabled = true;

	// Id kontrolki wewnętrznej z menu
	private static final int MenuControl = 1;

	/**
	 * Kontruktor
	 * 
	 * @param context
	 *            kontekst aktywności
	 */
	public ScrollPanel(Context context) {
		super(context);
		initialize();
	}

	/**
	 * Kontruktor
	 * 
	 * @param context
	 *            kontekst aktywności
	 * @param attrs
	 *            Atrybuty kontrolki
	 */
	public ScrollPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();

	}

	/**
	 * Kontruktor
	 * 
	 * @param context
	 *            kontekst aktywności
	 * @param attrs
	 *            atrybuty kontrolki
	 * @param defStyle
	 *            definicja stylu
	 */
	public ScrollPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override
	public void addControl(IControl control, ControlLayoutInfo layoutInfo) throws LibraryException {

		Integer layoutPositionId = layoutInfo.getLayoutPositionId();
		// A non-null position id means the control belongs to an inner slot, such as the menu, and
		// does not go into the visible layout.
		if (layoutPositionId != null) { // Jesli nie equals z null, znaczy, ze
										// jest to kontrolka wewnętrzna
			addInnerControl(layoutPositionId, control);
		} else {
			// Tworzymy strukturę kontrolki dla danego widoku
			View view = (View) control;
			// The content layout's orientation is passed on so the extension can wrap the view to
			// fit horizontal or vertical stacking.
			final int orientation = _contentLayout.getOrientation();
			final View extendedView = ControlExtension.createExtendedView(getContext(), view, orientation);

			if (extendedView instanceof EditText) {
				// Odbieramy focus kontrolką (EditTextem) aby nie dostawała
				// focusa kontorlka w panelu
				setFocusable(true);
				setFocusableInTouchMode(true);
			}
			_contentLayout.addView(extendedView);
		}
	}

	@Override
	public void addView(View child) {
		// Redirects children into the inner layout, because a ScrollView accepts only one direct
		// child.
		_contentLayout.addView(child);
	}

	/**
	 * Dodaje kontrolkę wewnętrzną
	 * 
	 * @param layoutPositionId
	 *            Id kontrolki wewnętrznej
	 * @param control
	 *            kontrolka, którą chcemy dodać do menu
	 * @throws LibraryException
	 *             gdy Id kontrolki wewnętrznej jest nieznane
	 */
	private void addInnerControl(int layoutPositionId, IControl control) throws LibraryException {
		switch (layoutPositionId) {
		case MenuControl:
			// Assumes a control sent to the menu slot is a MenuItem; any other type fails here
			// with ClassCastException.
			MenuItem menuItem = (MenuItem) control;
			_menuItems.add(menuItem);
			menuItem.setParent(this);
			break;
		default:
			// Any id other than MenuControl is rejected, so a new slot needs its own case here.
			throw new LibraryException(Dictionary.getInstance().translate("9b7ff32c-fd1d-48b2-8135-ea61b6b980e2",
					"Nieznany indeks kontrolki wewnętrznej.", ContextType.Error));
		}

	}

	@Override
	public void clear() {
		_contentLayout.removeAllViews();

	}

	@Override
	public Unit getControlHeight() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		ViewParent parent = this.getParent();
		if (parent instanceof IControl) {
			return (IControl) parent;
		} else {
			return null;
		}
	}

	@Override
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(this.getMeasuredWidth()));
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

	@Override
	public Object getValue() throws Exception {
		return _value;
	}

	/**
	 * Metoda inicjalizująca panel
	 */
	private void initialize() {
		Context context = getContext();
		// Opakowanie
		_contentLayout = new LinearLayout(context);
		_contentLayout.setOrientation(LinearLayout.VERTICAL);
		final LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		_contentLayout.setLayoutParams(params);

		// Posted, so the scroll runs after the current layout pass rather than during
		// construction.
		autoScrollPanelToTop();
		// Wstawiamy opakowanie zawartości do panelu
		super.addView(_contentLayout);
	}

	private void autoScrollPanelToTop() {
		// Jeśli scrollpanel jest przescrollowany to gdy argumentem posta jest
		// runnable to w następnej pętli programu jest ustawiana pozycja
		// scrollpanela na (0,0)
		post(new Runnable() {

			@Override
			public void run() {
				scrollTo(0, 0);
			}
		});
	}

	@Override
	public boolean isVisible() {
		return this.getVisibility() == VISIBLE;
	}

	@Override
	public void removeControl(IControl control) {
		// Only direct children of the content layout are removed; a control that was added wrapped
		// in an extended view is not matched.
		_contentLayout.removeView((View) control);
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (_hardEnabled == null) {
			_enabled = enabled;
			if (_canBeEnabled) {
				enable(enabled);
			}
		}
	}

	@Override
	public void setMinHeight(Unit minHeight) {
		_minHeight = minHeight;
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));

	}

	@Override
	public void setMinWidth(Unit minWidth) {
		_minWidth = minWidth;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged enabledChanged) {
		_enabledChanged = enabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged visibleChanged) {
		_visibleChanged = visibleChanged;

	}

	/**
	 * Metoda ustawiająca orientacje kontrolek w panelu. Jeśli wartość jest 0
	 * panel jest poziomy, a jeśli wartość jest 1 to orientacja pionowa
	 * 
	 * @param orientation
	 *            Wartość orientacji
	 */
	public void setOrientation(int orientation) {
		_contentLayout.setOrientation(orientation);
	}

	/**
	 * Metoda pobierająca orientacje kontrolek w panelu
	 */
	public int getOrientation() {
		return _contentLayout.getOrientation();
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public void setVisible(boolean visible) {
		if (_hardVisible == null) {
			try {
				if (visible) {
					this.setVisibility(VISIBLE);
				} else {
					this.setVisibility(GONE);
				}
				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			} catch (Exception e) {
				ExceptionHandler.handleException(e);
			}
		}
	}

	/**
	 * Metoda do ustawiania wagi kontrolki
	 *
	 * @param weight
	 *            Wartość wagi
	 */
	public void setWeight(float weight) {
		_weight = weight;
		// Reapplies the current parameters so the weight takes effect at once; setupLayoutParams()
		// does nothing while they are still null.
		setLayoutParams(getLayoutParams());
	}

	@Override
	public void setLayoutParams(android.view.ViewGroup.LayoutParams params) {
		// Margins are applied after the conversion so they land on the final parameters object; a
		// null result is never passed on.
		params = setupLayoutParams(params);
		if (_margin != null && params instanceof MarginLayoutParams) {
			((MarginLayoutParams) params).setMargins(_margin.getLeft(), _margin.getTop(), _margin.getRight(),
					_margin.getBottom());
		}
		if (params != null) {
			super.setLayoutParams(params);
		}
	}

	/**
	 * Metoda ustawia odpowiedni typ ViewGroup.LayoutParams
	 *
	 * @param params
	 *            Aktualny LayoutParams
	 * @return Wartość LayoutParams
	 */
	private android.view.ViewGroup.LayoutParams setupLayoutParams(android.view.ViewGroup.LayoutParams params) {
		if (_weight != null) {
			if (params != null) {
				// The weight requires LinearLayout parameters, so any other kind is replaced,
				// keeping only width and height.
				return new LinearLayout.LayoutParams(params.width, params.height, _weight);
			}
		}
		return params;
	}

	public void removeAllViews() {
		_contentLayout.removeAllViews();
	}

	@Override
	public void setHardEnabled(Boolean enable) {
		_hardEnabled = null;
		if (enable != null) {
			this.setEnabled(enable);
		}
		// The state is applied first, while the guard is open, and then locked. A null argument
		// only releases the lock.
		_hardEnabled = enable;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		_hardVisible = null;
		if (visible != null) {
			this.setVisible(visible);
		}
		_hardVisible = visible;
	}

	private OffsetValue _margin;

	@Override
	public void setMargin(OffsetValue value) {
		// Takes effect only on the next setLayoutParams() call, not immediately.
		_margin = value;

	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {
		_canBeEnabled = canBeEnabled;
		if (_canBeEnabled) {
			enable(_enabled);
		} else {
			enable(false);
		}
	}

	private void enable(boolean enable) {
		super.setEnabled(enable);

		// Children follow the combined requested and allowed state, not the argument;
		// setCanBeEnabled(false) therefore disables them too.
		boolean children = (_canBeEnabled && _enabled);
		notifyChilds(_contentLayout, children);

		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enable);
			}
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}

	/**
	 * Recurses through plain ViewGroups but stops at any IControl, leaving that control to pass
	 * the state further down through its own setCanBeEnabled().
	 */
	private void notifyChilds(ViewGroup parent, boolean enable) {

		for (int i = 0, count = parent.getChildCount(); i < count; i++) {
			View view = parent.getChildAt(i);
			if (view instanceof IControl) {
				IControl control = (IControl) view;
				control.setCanBeEnabled(enable);
			} else if (view instanceof ViewGroup) {
				notifyChilds((ViewGroup) view, enable);
			}
		}
	}

	@Override
	public OnActivityStateChanged getOnActivityStateChanged() {
		return null;
	}

	public void setContentPanelBackgroundColor(int background) {
		_contentLayout.setBackgroundColor(background);
	}
}
