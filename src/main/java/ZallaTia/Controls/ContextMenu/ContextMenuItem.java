package ZallaTia.Controls.ContextMenu;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Controls.Events.OnItemClicked;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.UUID;

/**
 * Klasa reprezentująca kontrolkę pozycji z menu kontekstowego
 */
public class ContextMenuItem implements IControl {

	/**
	 * Stan aktywności
	 */
	private boolean _isEnabled = true;

	/**
	 * Obiekt parenta
	 */
	private IControl _parent;

	/**
	 * Widoczność
	 */
	private boolean _isVisible = true;

	/**
	 * Identyfikator
	 */
	private final UUID _guid = UUID.randomUUID();

	/**
	 * Obsługa zmiany widoczności
	 */
	private OnVisibleChanged _visibleChanged;

	/**
	 * Wartość
	 */
	private Object _value;

	/**
	 * Obsługa zmiany wartości aktywności
	 */
	private OnEnabledChanged _enabledChanged;

	/**
	 * Stan włączenia
	 */
	private Boolean _hardEnabled = null;

	/**
	 * Stan widoczności
	 */
	private Boolean _hardVisible = null;

	/**
	 * Tekst
	 */
	private CharSequence _text;

	/**
	 * Obrazek
	 */
	private Drawable _image;

	/**
	 * Kolor tekstu
	 */
	private Integer _textColor;

	/**
	 * Rozmiar tekstu
	 */
	private Float _textSize;

	/**
	 * Styl tekstu
	 */
	private Typeface _textStyle;

	/**
	 * Obsługa stanu pozycji
	 */
	private OnItemStateChanged _stateChanged;

	/**
	 * Obsługa kliknięcia pozycji
	 */
	private OnItemClicked _onClicked;

	/**
	 * Konstruktor pozycji menu
	 */
	public ContextMenuItem(Context context) {

	}

	//region IControl

	@Override
	public IControl getControlParent() {
		return _parent;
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
	public boolean isEnabled() {
		return _isEnabled;
	}

	@Override
	public boolean isVisible() {
		return _isVisible;
	}

	/**
	 * Powiadamia o zmienie stanu pozycji
	 */
	private void notifyItemStateChanged() {
		// Only one state listener is held; ContextMenu sets it when the item is added.
		if (_stateChanged != null) {
			_stateChanged.stateChanged();
		}
	}

	/**
	 * Wywoływane przy kliknięciu pozycji
	 *
	 * @throws Exception
	 */
	public void selected() throws Exception {
		if (_onClicked != null) {
			// The handler always receives -1, as the item has no position of its own.
			_onClicked.itemClicked(-1);
		}
	}

	@Override
	public void setBackgroundColor(int color) {

	}

	@Override
	public void setCanBeEnabled(boolean canBeEnabled) {

	}

	@Override
	public void setEnabled(boolean enabled) {
		if (_hardEnabled == null) {
			try {
				_isEnabled = enabled;
				if (_enabledChanged != null) {
					_enabledChanged.enabledChanged(enabled);
				}
				// The owning menu is notified after the value changes, so the adapter rebuilds its
				// visible list with the new state.
				notifyItemStateChanged();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	@Override
	public void setHardEnabled(Boolean enabled) {
		// The value is applied before the lock is stored; once _hardEnabled is non-null,
		// setEnabled does nothing. A null argument releases the lock without changing the value.
		_hardEnabled = null;
		if (enabled != null) {
			setEnabled(enabled);
		}
		_hardEnabled = enabled;
	}

	@Override
	public void setHardVisible(Boolean visible) {
		// As with setHardEnabled, visibility is applied and then locked against further setVisible
		// calls.
		_hardVisible = null;
		if (visible != null) {
			setVisible(visible);
		}
		_hardVisible = visible;
	}

	@Override
	public void setOnEnabledChanged(OnEnabledChanged onEnabledChanged) {
		_enabledChanged = onEnabledChanged;
	}

	@Override
	public void setOnVisibleChanged(OnVisibleChanged onVisibleChanged) {
		_visibleChanged = onVisibleChanged;
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	@Override
	public void setVisible(boolean visible) {
		if (_hardVisible == null) {
			try {
				_isVisible = visible;
				if (_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
				// A visibility change affects which rows the menu shows, so the menu is told to
				// refresh.
				notifyItemStateChanged();
			} catch (Exception ex) {
				ExceptionHandler.handleException(ex);
			}
		}
	}

	//endregion

	//region Gettery settery

	/**
	 * Zwraca obrazek elementu listy.
	 *
	 * @return Obrazek.
	 */
	public Drawable getImage() {
		return _image;
	}

	/**
	 * Ustawia obrazek elementu listy.
	 *
	 * @param drawable Obrazek.
	 */
	public void setImage(Drawable drawable) {
		// Text, image and style setters do not notify the menu; the change shows only after the
		// list is redrawn for another reason.
		_image = drawable;
	}

	/**
	 * Zwraca tekst elementu listy.
	 *
	 * @return Tekst.
	 */
	public CharSequence getText() {
		return _text;
	}

	/**
	 * Ustawia tekst elementu listy.
	 *
	 * @param text Tekst.
	 */
	public void setText(CharSequence text) {
		this._text = text;
	}

	/**
	 * Zwraca kolor elementu listy.
	 *
	 * @return Kolor.
	 */
	public Integer getTextColor() {
		return _textColor;
	}

	/**
	 * Ustawia kolor tekstu elementu listy.
	 *
	 * @param color {@link Integer}
	 */
	public void setTextColor(Integer color) {
		this._textColor = color;
	}

	/**
	 * Zwraca rozmiar czcionki tekstu elementu listy.
	 *
	 * @return Rozmiar czcionki.
	 */
	public Float getTextSize() {
		return _textSize;
	}

	/**
	 * Ustawia rozmiar czcionki tekstu elementu listy.
	 *
	 * @param size Rozmiar czcionki.
	 */
	public void setTextSize(Float size) {
		this._textSize = size;
	}

	/**
	 * Zwraca styl czcionki tekstu elementu listy.
	 *
	 * @return Styl czcionki.
	 */
	public Typeface getTextStyle() {
		return _textStyle;
	}

	/**
	 * Ustawia styl czcionki tekstu elementu listy.
	 *
	 * @param typeface Styl czcionki.
	 */
	public void setTextStyle(Typeface typeface) {
		this._textStyle = typeface;
	}

	/**
	 * Ustawia obsługę zdarzenia kliknięcia na pozycję menu.
	 *
	 * @param onItemClicked Obsługa zdarzenia
	 */
	public void setOnItemClicked(OnItemClicked onItemClicked) {
		_onClicked = onItemClicked;
	}

	/**
	 * Ustawia obsługę zdarzenia zmiany stanu pozycji menu.
	 *
	 * @param itemStateChanged Obsługa zdarzenia
	 */
	public void setOnItemStateChanged(OnItemStateChanged itemStateChanged) {
		_stateChanged = itemStateChanged;
	}

	/**
	 * Ustawia parent pozycji menu. Powinno być ustawione na menu kontekstowe, do którego należy.
	 *
	 * @param parent Menu kontekstowe, w którym znajduje się.
	 */
	public void setParent(IControl parent) {
		_parent = parent;
	}

	//endregion

	@Override
	public Unit getControlHeight() {
		return null;
	}

	@Override
	public Unit getControlWidth() {
		return null;
	}

	@Override
	public Unit getMinHeightAsUnit() {
		return null;
	}

	@Override
	public Unit getMinWidthAsUnit() {
		return null;
	}

	@Override
	public void setMinHeight(Unit unit) {

	}

	@Override
	public void setMinWidth(Unit unit) {

	}
}
