/*
 * A text view that shows either plain text or a number formatted to a fixed number of decimals,
 * and reports every change through a property change handler so bindings can follow it. Numeric
 * setters store one BigDecimal, format it into the text and then announce the integer, float,
 * double and BigDecimal forms. Enabled and visible state each take a lock: a non-null "hard" value
 * freezes further changes. A separate "can be enabled" switch keeps the label disabled while
 * remembering the last requested state. It can also hide itself while its text is empty, and draw
 * a shadow built from stored settings.
 */
package ZallaTia.Controls;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FontManager;
import ZallaTia.Common.IControl;
import ZallaTia.Common.Layout.Unit;
import ZallaTia.Common.OnControlValidation;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.Validation.IBindingSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyChangeHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Controls.Events.OnValueChanged;
import ZallaTia.Controls.Settings.TextColorSettings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Label extends AppCompatTextView implements IBindingSupport, IValidationInfoSupport, ITextView {

	/**
	 * Default shadow settings, used only when showShadow(true) is called: offsets scaled through
	 * DisplayMeasure, radius 1 and black with alpha 192 of 255.
	 */
	private float _shadowXOffset = DisplayMeasure.getInstance().scalePixelLength(0.67f);
	private float _shadowYOffset = DisplayMeasure.getInstance().scalePixelLength(0.67f);
	private float _shadowRadius = 1;
	private int _shadowColor = Color.argb(192,0,0,0);

	/**
	 * Receives every property notification this label raises, keyed by property name.
	 */
	private final PropertyChangeHandler _propertyChangeHandler = new PropertyChangeHandler(this);
	private final List<Binding> _bindings = new ArrayList<>();
	private final UUID _guid = UUID.randomUUID();
	/**
	 * The colour the caller asked for, kept apart from the drawn colour because a disabled label
	 * is drawn in TextColorSettings.DisabledTextColor instead.
	 */
	private int _textColor;
	public Label(Context context) {
		super(context);
		initialize();
	}

	public Label(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public Label(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	@Override
	public void addBinding(Binding binding) {
		_bindings.add(binding);
	}

	/**
	 * Each binding is released through clearBinding before the list is emptied, so none stays
	 * attached to this label.
	 */
	@Override
	public void clearBindings() {
		for (final Binding binding : _bindings) {
			binding.clearBinding();
		}
		_bindings.clear();
	}

	/**
	 * Zwraca wartosc przypisana do kontrolki jako wartosc liczbowa
	 * @return Wartosc liczbowa
	 */
	public BigDecimal getBigDecimalValue() {
		return _decimal;
	}

	@Override
	public List<Binding> getBindings() {
		// Returns the live list, so changes made by a caller affect this label's bindings.
		return _bindings;
	}

	@Override
	public Unit getControlHeight() {
		// Measured pixels are converted through DisplayMeasure, so the result is zero until the
		// view has been measured.
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredHeight()));
	}

	@Override
	public IControl getControlParent() {
		final ViewParent parent = getParent();
		// Returns null when the parent is absent or is not an IControl.
		return parent instanceof IControl ? (IControl) parent : null;
	}
	@Override
	public Unit getControlWidth() {
		return new Unit(DisplayMeasure.getInstance().scaleDipLength(getMeasuredWidth()));
	}

	/**
	 * Null when no number is set; otherwise converted from the stored BigDecimal.
	 */
	public Float getFloatValue() {
		return _decimal == null ? null : _decimal.floatValue();
	}

	public Double getDoubleValue() {
		return _decimal == null ? null : _decimal.doubleValue();
	}

	/**
	 * BigDecimal.intValue drops the fraction, so 3.9 gives 3 and -3.9 gives -3.
	 */
	public Integer getIntegerValue() {
		return _decimal == null ? null : _decimal.intValue();
	}

	/**
	 * Zwraca minimalna wysokosc jako Unit
	 * @return Minimalna wysokosc
	 */
	public Unit getMinHeightAsUnit() {
		return _minHeight;
	}

	/**
	 * Zwraca minimalna szerokosc jako Unit
	 * @return Minimalna szerokosc
	 */
	public Unit getMinWidthAsUnit() {
		return _minWidth;
	}

	@Override
	public UUID getObjectId() {
		return _guid;
	}
	/**
	 * Zwraca helpera powiadamiajacego o zmianie wartosci
	 * @return Helper powiadamiajacy o zmianie wartosci
	 */
	public PropertyChangeHandler getPropertyHandler() {
		return _propertyChangeHandler;
	}

	public String getTextValue() {
		return super.getText().toString();
	}

	/**
	 * Only bindings that have a validated object and return a non-null validation are included; an
	 * empty list means nothing to check.
	 */
	@Override
	public List<PropertyValidation> getValidationInfo() throws Exception {
		final List<PropertyValidation> list = new ArrayList<>();
		if (_bindings != null) {
			for (final Binding binding : _bindings) {
				if (binding.getValidatedObject() != null) {
					final PropertyValidation validation = binding.getValidation();
					if (validation != null) {
						list.add(validation);
					}
				}
			}
		}
		return list;
	}

	@Override
	public Object getValue() {
		// This object is stored apart from the text and the numeric value, and setting it raises
		// no notification.
		return _value;
	}
	private Unit _minHeight = null;
	private Unit _minWidth = null;

	private void initialize() {
		// Taken after the superclass constructor, so it captures any colour set from XML
		// attributes. The number format uses the default locale and starts with precision 0.
		_textColor = getCurrentTextColor();
		_format = NumberFormat.getInstance();
		updatePrecision();
	}

	private IControl.OnVisibleChanged _visibleChanged = null;

	private Object _value = null;

	private IControl.OnEnabledChanged _enabledChanged = null;

	private OnValueChanged _valueChanged;

	private void updatePrecision() {
		// Equal minimum and maximum give a fixed count: with precision 2, 3.5 is shown as 3.50 and
		// 1234.5 as 1,234.50 in an English locale.
		_format.setMaximumFractionDigits(_precision);
		_format.setMinimumFractionDigits(_precision);
	}

	@Override
	public boolean isVisible() {
		// True only for VISIBLE; INVISIBLE and GONE both count as hidden.
		return getVisibility() == View.VISIBLE;
	}
	/**
	 * Powiadamia helpera o zmianie wlasnosci
	 * @param propertyName Nazwa wlasnosci
	 * @param value Wartosc wlasnosci
	 */
	@Override
	public void onPropertyChange(String propertyName, Object value) {
		if (_propertyChangeHandler != null) {
			_propertyChangeHandler.firePropertyChange(propertyName, value);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// Reports every text change to the handler, including changes made through plain setText.
		onPropertyChange("TextValue", text);
	}
	private BigDecimal _decimal = null;

	/**
	 * Formats the value into the text and announces all numeric forms; a null value clears the
	 * text.
	 */
	public void setBigDecimalValue(BigDecimal value) throws Exception {
		_decimal = value;
		notifyPropertyChanged();
	}
	public void setFloatValue(Float value) throws Exception {
		if (value == null) {
			_decimal = null;
		} else {
			// The float is widened to double and converted exactly, so 0.1f is stored as
			// 0.100000001490116119384765625 rather than 0.1.
			_decimal = new BigDecimal(value);
		}
		notifyPropertyChanged();
	}
	public void setDoubleValue(Double value) throws Exception {
		if (value == null) {
			_decimal = null;
		} else {
			_decimal = new BigDecimal(value);
		}
		notifyPropertyChanged();
	}

	private void notifyPropertyChanged() throws Exception
	{
		// With no number every form, and the text, stays null, and setting null text gives an
		// empty label.
		Integer intValue = null;
		Float floatValue = null;
		Double doubleValue = null;
		String text = null;
		if(_decimal != null)
		{
			intValue = _decimal.intValue();
			floatValue = _decimal.floatValue();
			doubleValue = _decimal.doubleValue();
			// Rounding follows NumberFormat's half-even default: with precision 0, 2.5 is shown as
			// 2 and 3.5 as 4.
			text = _format.format(_decimal.doubleValue());
		}

		// The text is set first, so text listeners and the value-changed callback fire before the
		// four numeric properties are reported, in the order integer, float, double, BigDecimal.
		setTextValue(text);
		onPropertyChange("IntegerValue", intValue);
		onPropertyChange("FloatValue", floatValue);
		onPropertyChange("DoubleValue", doubleValue);
		onPropertyChange("BigDecimalValue", _decimal);
	}

	/**
	 * Null means unlocked; any other value makes setEnabled ignore calls.
	 */
	private Boolean _hardEnabled = null;

	@Override
	public void setEnabled(boolean enabled) {
		if(_hardEnabled == null)
		{
			// The request is remembered even while the label is held disabled, so
			// setCanBeEnabled(true) can restore it later.
			_enabled = enabled;
			if(_canBeEnabled) // Jesli label ma byc nieaktywny dopoki nie nastapia zmiany, to nie robimy nic
			{
				enable(enabled);
			}
		}
	}

	public void setIntegerValue(Integer value) throws Exception {
		if (value == null) {
			_decimal = null;
		} else {
			// Integers convert exactly, with a scale of 0.
			_decimal = new BigDecimal(value);
		}
		notifyPropertyChanged();
	}

	@Override
	public void setMinHeight(Unit height) {
		_minHeight = height;
		// The Unit must not be null, because its length is read at once to set the pixel minimum.
		setMinimumHeight(DisplayMeasure.getInstance().scalePixelLength(_minHeight.getLength()));
	}

    /**
     * Ustawia minimalna szerokosc kontrolki
     * @param width Szerokosc
     */
	public void setMinWidth(Unit width) {
		_minWidth = width;
		setMinimumWidth(DisplayMeasure.getInstance().scalePixelLength(_minWidth.getLength()));
	}

	@Override
	public void setOnEnabledChanged(IControl.OnEnabledChanged enabledChanged) {
		_enabledChanged = enabledChanged;
	}

	public void setOnValueChanged(OnValueChanged valueChanged) { _valueChanged = valueChanged; }

	@Override
	public void setOnVisibleChanged(IControl.OnVisibleChanged visibleChanged) {
		_visibleChanged = visibleChanged;
	}

	/**
	 * Changes only how later numeric values are formatted; the text already shown is not
	 * reformatted.
	 */
	public void setPrecision(int precision) {
		_precision = precision;
		updatePrecision();
	}

	@Override
	public void setStrikeThroughtText(boolean isStriked) {
		final int flags = getPaintFlags();
		// Sets or clears only the strike-through bit, leaving the other paint flags as they are.
		setPaintFlags(isStriked ? (flags | Paint.STRIKE_THRU_TEXT_FLAG) : (flags & ~(Paint.STRIKE_THRU_TEXT_FLAG)));
	}

	public void setTextColor(Integer color) {
		// A null colour is ignored, keeping the current one.
		if(color != null) {
			setTextColor((int) color);
		}
	}

	@Override
	public void setTextColor(int color) {
		// Stored before drawing, so updateTextColor can swap in the disabled colour; listeners
		// receive the requested colour.
		_textColor = color;
		updateTextColor();
		onPropertyChange("TextColor", _textColor);
	}

	@Override
	public void setTextValue(String text) throws Exception {
		setTextValue((CharSequence)text);
	}

	@Override
	public void setAutoLink(int mask)
	{
		super.setAutoLinkMask(mask);
	}

	@Override
	public void setTypeface(int style) {
		// The style is resolved to a font by FontManager.
		super.setTypeface(FontManager.getInstance().getFont(style));
	}

	@Override
	public void setTypeface(Typeface typeface) {
		super.setTypeface(typeface);
	}

	@Override
	public void setTypeface(Typeface typeface, int style) {
		super.setTypeface(FontManager.getInstance().getFont(style));
	}

	@Override
	public void setValue(Object value) {
		_value = value;
	}

	/**
	 * When set, any text change hides the label while its text is empty and shows it otherwise.
	 */
	private boolean _autoHide = false;
	/**
	 * Ukrywa lub pokazuje widget, o ile widocznosc nie zostala zablokowana
	 * @param gone true - ukryty, false - widoczny
	 *
	 */
	public void setViewGone(boolean gone) {
		// Unlike setVisible, this does not notify the visibility listener.
		if(_hardVisible == null) {
			if (gone) {
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Null means unlocked; any other value makes setVisible and setViewGone ignore calls.
	 */
	private Boolean _hardVisible = null;


	@Override
	public void setVisible(boolean visible) {

		// Hiding uses GONE, so a hidden label gives up its layout space.
		if(_hardVisible == null) {
			try {
				if(visible)
				{
					setVisibility(VISIBLE);
				}
				else
				{
					setVisibility(GONE);
				}

				if(_visibleChanged != null) {
					_visibleChanged.visibleChanged(visible);
				}
			}
			catch (Exception ex)
			{
				// Errors from the listener are passed to ExceptionHandler rather than thrown to
				// the caller.
				ExceptionHandler.handleException(ex);
			}
		}
	}

	@Override
	public void showShadow(boolean visible) {

		if (visible) {
			// Uses the shadow settings current at call time; later setter calls take effect only
			// on the next showShadow(true).
			setShadowLayer(_shadowRadius, _shadowXOffset, _shadowYOffset, _shadowColor);
		} else {
			// A radius of 0 removes the shadow layer.
			setShadowLayer(0, 0, 0, 0);
		}
	}


	/**
	 * While _canBeEnabled is false the label stays disabled, and _enabled keeps the last requested
	 * state for when it is allowed again.
	 */
	private boolean _canBeEnabled = true;
	private boolean _enabled = true;

	private void updateTextColor() {
		// The drawn colour depends on the enabled state at call time.
		super.setTextColor(this.isEnabled() ? _textColor : TextColorSettings.DisabledTextColor);
	}


	private Float _weight = null;

	private void setupLayoutParams()
	{
		final ViewGroup.LayoutParams params = getLayoutParams();
		// Nothing changes while the view has no layout params yet; then the weight is only stored.
		if(_weight != null && params != null) {
			// Width and height are kept and the weight is added, which only a LinearLayout parent
			// uses.
			final LinearLayout.LayoutParams newParams = new LinearLayout.LayoutParams(params.width, params.height, _weight);
			super.setLayoutParams(newParams);
		}
	}

	public void setWeight(Float weigth) {
		_weight = weigth;
		setupLayoutParams();
	}

	public void onError(){
		requestFocus();
	}

	@Override
	public void setEnableValidation(boolean enableValidation) {
		// Label nie musi sprawdzac poprawnosci danych
	}

	@Override
	public void setOnControlValidation(OnControlValidation onControlValidation) {
		// Label nie musi sprawdzac poprawnosci danych
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{
		// TextView's one-argument setText also passes through this method, so auto-hide applies to
		// setTextValue and the numeric setters as well.
		super.setText(text, type);
		if(_autoHide)
		{
			setViewGone(!hasText());
		}
	}

	private boolean hasText()
	{
		final String text = getTextValue();

		return text != null && text.length() > 0;
	}

	/**
	 * Wlacza lub wylacza autoHide
	 * @param autoHide true - wlacza ukrywanie, false - wylacza
	 */
	public void setEnableAutoHide(boolean autoHide)
	{
		_autoHide = autoHide;
		// Applied at once to the current text, not only to later changes.
		if(_autoHide)
		{
			setViewGone(!hasText());
		}
	}

	/**
	 * Ustawia aktywnosc kontrolki; wartosc rozna od null blokuje dalsze zmiany aktywnosci
	 * @param hardEnabled true - aktywna, false - nieaktywna
	 */
	@Override
	public void setHardEnabled(Boolean hardEnabled) {
		// The lock is cleared and the state applied before the new lock is stored, because
		// setEnabled ignores every call once _hardEnabled is set. A null argument only clears the lock.
		_hardEnabled = null;
		if (hardEnabled != null) {
			setEnabled(hardEnabled);
		}
		_hardEnabled = hardEnabled;
	}


	@Override
	public void setHardVisible(Boolean hardVisible) {
		// Same order as setHardEnabled: unlock, apply the state, then store the new lock.
		_hardVisible = null;
		if (hardVisible != null) {
			setVisible(hardVisible);
		}
		_hardVisible = hardVisible;
	}

	private int _precision = 0;

	@Override
	public void setTextValue(CharSequence value) throws LibraryException, Exception {
		super.setText(value);
		// Reported in addition to the report made in onTextChanged, and followed by the
		// value-changed callback, which runs on every set, even when the text is the same.
		onPropertyChange("TextValue", value);
		if(_valueChanged != null) {
			_valueChanged.valueChanged();
		}
	}

	private NumberFormat _format;

	/**
	 * Pozwala wylaczyc blokade zmiany stanu aktywnosci Label'a. Jesli ustawiono true to funkcja setEnabled zadziala natychmiast.
	 * @param canBeEnabled true - przywraca zapamietany stan aktywnosci, false - dezaktywuje
	 */
	public void setCanBeEnabled(boolean canBeEnabled) {
		_canBeEnabled = canBeEnabled;
		// True restores the last state passed to setEnabled; false disables without changing that
		// state.
		if(_canBeEnabled) {
			enable(_enabled);
		}
		else{
			enable(false);
		}
	}

	private void enable(boolean enabled)
	{
		// Bypasses the locks in setEnabled, and notifies the enabled listener even when the state
		// does not change.
		super.setEnabled(enabled);
		try {
			if (_enabledChanged != null) {
				_enabledChanged.enabledChanged(enabled);
			}
		}
		catch (Exception ex)
		{
			ExceptionHandler.handleException(ex);
		}
	}

	/**
	 * Zmiana koloru cienia dla Labela
	 * @param shadowColor
	 */
	public void setShadowColor(int shadowColor) {
		_shadowColor = shadowColor;
	}

	public void setShadowRadius(float shadowRadius) {
		_shadowRadius = shadowRadius;
	}

	/**
	 * Zmiana offset'u x dla cienia labela
	 * @param x
	 */
	public void setShadowXOffset(float x){
		_shadowXOffset = x;
	}

	/**
	 * Zmiana offset'u y dla cienia labela
	 * @param y
	 */
	public void setShadowYOffset(float y){
		_shadowYOffset = y;
	}

	/**
	 * Ustawia Label na clickable oraz emuluje zachowanie przycisku
	 * @param isClickable czy clickable
	 */
	public void setLabelClickable(boolean isClickable){
		setBackgroundResource(R.drawable.list_selector_background);
		super.setClickable(isClickable);
	}

	/**
	 * Zwraca kolor tekstu
	 * @return kolor
	 */
	public Integer getTextColor() {
		// Returns the requested colour, which may differ from the drawn colour while disabled.
		return _textColor;
	}
}
