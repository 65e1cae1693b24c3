/*
 * A numeric entry box that cannot take focus by touch and shows a state-list background, switching
 * to the focused look when setActive marks it active. Input is limited by up to three
 * InputFilters: each call to setFilters in initialize, setIsText or setKeyboard replaces the
 * earlier set, so the last call wins. While _setFromCode is set, setTextValue skips the base
 * onTextChanged. setupHighlight paints the whole text with a background span, and any other text
 * change clears it again.
 */
package ZallaTia.Controls.TextBox;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Controls.Keyboard.Keyboard;
import ZallaTia.Controls.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;

import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FakeTextBox extends TextBox {

	private final static int MaxDecimalLength = 15;
	private final static int MaxNumericLength = 6;
	private final static int HighlighColor = Color.rgb(169, 213, 125);
	/**
	 * Custom drawable state that onCreateDrawableState merges in while _isActive is true; it
	 * selects the active background entry.
	 */
	private static final int[] StateActive = { R.attr.state_fake_active };

	private boolean _isActive;
	private boolean _isDecimal;
	private boolean _isText;

	private boolean _setFromCode;
	private Drawable[] _drawables = null;

	private boolean _isHighlighted = false;
	private boolean _isProccesingHighlight = false;

	/**
	 * Both matchers are reused through reset. NumericMatcher accepts an optional minus followed by
	 * any digits, so "" and "-" match. DecimalMatcher needs at least one digit before an optional
	 * dot or comma.
	 */
	final Matcher NumericMatcher = Pattern.compile("(^-?([0-9]*)$)").matcher("");
	final Matcher DecimalMatcher = Pattern.compile("(^-?([0-9]+(\\.|\\,)?[0-9]*)$)").matcher("");

	private Character _decimalSeparator = null;

	private final InputFilter _inputFilter = new InputFilter() {

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			String srcValue = source.toString().substring(start, end);
			boolean destHasPoint = dest.toString().contains(_decimalSeparator.toString());
			// Text holding the locale separator is dropped ("") unless the box is in text mode and
			// dest has no separator yet; null keeps the input as typed.
			String resultingTxt = srcValue.contains(_decimalSeparator.toString()) && !(_isText && !destHasPoint) ? "" : null;

			// A typed '.' is rewritten to the locale separator under the same rule as above, so
			// "1.5" becomes "1,5" under a comma locale.
			if (resultingTxt == null && srcValue.contains(".")) {
				resultingTxt = _isText && !destHasPoint ? srcValue.replace('.', _decimalSeparator) : "";
			}			
			return resultingTxt;
		}
	};

	private final InputFilter _precisionFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			String inputText = source.toString().substring(start, end);
			String destText = dest.toString();
			boolean containsDot = destText.contains(".") || destText.contains(",");

			// Insertions at position 0 are never checked. The input is appended to the end of dest
			// whatever dstart is, and the characters after the first dot or comma are counted:
			// with precision 2, dest "3.14" plus "1" gives mantissa "141", which is three
			// characters, so the input is rejected.
			if (containsDot && dstart > 0) {
				String value = destText + inputText;
				int dotPos = value.indexOf(".");
				if (dotPos == -1) {
					dotPos = value.indexOf(",");
				}
				if (dotPos != -1) {
					String mantis = value.substring(dotPos + 1);
					if (_precision != null && mantis.length() > _precision) {
						return "";
					}
				}

			}
			return null;
		}

	};

	private final InputFilter _lengthFilter = new InputFilter() {
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			String s = source.toString().substring(start, end);
			String destStr = dest.toString();

			// Builds the would-be text by inserting s at dstart, keeping all of dest.
			destStr = destStr.substring(0, dstart) + s + destStr.substring(dstart);

			// Text mode allows 15 characters against the decimal pattern; otherwise 6 against the
			// numeric pattern.
			int maxLength = _isText ? MaxDecimalLength : MaxNumericLength;

			Matcher m = _isText ? DecimalMatcher : NumericMatcher;

			Matcher matcher = m.reset(destStr);
			boolean fullMatch = matcher.find();
			if (fullMatch) {
				// For example, in numeric mode "123456" plus "7" gives seven characters, which is
				// more than 6, so the input is dropped.
				if (destStr.length() > maxLength)
					return "";
			} else {
				// When the whole text fails the pattern, each character is tested alone. Input is
				// rejected only once more than maxLength characters match on their own; otherwise
				// null accepts it.
				String res = "";
				for (int i = 0; i < destStr.length(); i++) {
					char val = destStr.charAt(i);
					s = "" + val;
					matcher = m.reset(s);
					if (matcher.find()) {
						if (res.length() < maxLength) {
							res += s;
						} else {
							return "";
						}
					}
				}
			}
			return null;
		}
	};

	private Integer _precision = null;

	public FakeTextBox(Context context) {
		super(context);
		initialize();
	}

	public FakeTextBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	public FakeTextBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	/**
	 * StateListDrawable uses the first entry that matches, so the final enabled-only entry serves
	 * as a fallback after the active and inactive entries.
	 */
	private Drawable getDrawables() {
		StateListDrawable bg = new StateListDrawable();

		Drawable normalDrawable = _drawables[0];
		Drawable disabledDrawable = _drawables[1];

		Drawable activeDrawable = _drawables[2];

		bg.addState(new int[] { android.R.attr.state_enabled,
				-R.attr.state_fake_active }, normalDrawable);
		bg.addState(new int[] { -android.R.attr.state_enabled,
				-R.attr.state_fake_active }, disabledDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled,
				R.attr.state_fake_active }, activeDrawable);
		bg.addState(new int[] { android.R.attr.state_enabled }, normalDrawable);

		return bg;

	}

	/**
	 * Loads the normal, disabled and focused drawables once, at indexes 0, 1 and 2, which
	 * getDrawables reads.
	 */
	private void initDrawables() {
		if (_drawables == null) {
			_drawables = new Drawable[3];
			Resources res = getContext().getResources();
			_drawables[0] = res.getDrawable(R.drawable.textbox_style_normal);
			_drawables[1] = res.getDrawable(R.drawable.textbox_style_disabled);
			_drawables[2] = res.getDrawable(R.drawable.textbox_style_focused);
		}
	}

	private void initialize() {

		// The separator must be set before any filter runs, because _inputFilter calls toString on
		// it.
		initDecimalSeparator();

		this.enableAlwaysSetTextColor(true);
		setFocusable(false);
		setFocusableInTouchMode(false);

		initDrawables();
		setBackgroundDrawable(getDrawables());
		setFilters(new InputFilter[] { _precisionFilter });
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {

		if (_isActive) {
			// extraSpace + 1 reserves room for the single extra state merged in.
			int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
			mergeDrawableStates(drawableState, StateActive);
			return drawableState;
		} else {
			int[] drawableState = super.onCreateDrawableState(extraSpace);
			return drawableState;
		}
	}

	public void setActive(boolean active) {
		this._isActive = active;
		refreshDrawableState();
	}

	/**
	 * Toggles the background highlight of the whole text while the box is active.
	 */

	public void setupHighlight() {

		// Toggles only while active; when inactive it forces the highlight off, and the text is
		// still rewritten with a transparent span.
		_isHighlighted = _isActive ? !_isHighlighted : false;

		CharSequence text = this.getText();
		SpannableString span = new SpannableString(text);
		span.setSpan(new BackgroundColorSpan(_isHighlighted ? HighlighColor : Color.TRANSPARENT), 0,
				text.length(), 0);

		// Without this flag, onTextChanged would call clearHighlight and undo the highlight just
		// applied.
		_isProccesingHighlight = true;
		setText(span);
		_isProccesingHighlight = false;

	}
	
	@Override
	public void focusChanged(boolean focused) throws Exception {
		super.focusChanged(focused);
		CharSequence text = this.getText();
		// Re-sets the current text, then selects all of it.
		setText(text);	
		this.setSelection(0, text.length());
	}

	public void setIsDecimal(boolean decimal) {
		this._isDecimal = decimal;
		int type = decimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL : InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
		setInputType(type);
		// Also stores the type in the inherited _lastInputType.
		_lastInputType = type;
	}

	public void setIsText(boolean text) {
		this._isText = text;
		if (text) {
			setInputType(InputType.TYPE_NULL);
			setFilters(new InputFilter[] { _precisionFilter, _inputFilter, _lengthFilter });
		} else {
			// Turning text mode off restores signed integer input but leaves the filters installed
			// earlier in place.
			setIsDecimal(false);
		}
	}

	@Override
	public void setKeyboard(Keyboard keyboard) {
		super.setKeyboard(keyboard);
		if (keyboard != null) {
			// A non-null keyboard replaces the filters with the separator and length filters,
			// which drops the precision filter.
			setFilters(new InputFilter[] { _inputFilter, _lengthFilter });
		}
	}

	@Override
	public void setTextValue(CharSequence value) throws LibraryException, Exception {

		// Marks the change as programmatic so onTextChanged skips base handling; the flag is reset
		// once setTextKeepState returns.
		_setFromCode = true;
		super.setTextKeepState(value);
		_setFromCode = false;
	}

	@Override
	public void setTextValue(String value) {

		_setFromCode = true;
		super.setTextKeepState(value);
		_setFromCode = false;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {

		if (!_setFromCode) {
			super.onTextChanged(text, start, lengthBefore, lengthAfter);
		}
		// Any change not made by the highlight code clears an active highlight.
		if (!_isProccesingHighlight) {
			clearHighlight(text);
		}
	}

	private void clearHighlight(CharSequence txt) {
		if (_isHighlighted && txt != null) {
			_isHighlighted = false;

			SpannableString span = new SpannableString(txt);
			span.setSpan(new BackgroundColorSpan(Color.TRANSPARENT), 0, txt.length(), 0);

			_isProccesingHighlight = true;
			setText(span);
			_isProccesingHighlight = false;
		}
	}

	public void handleTextChanged(CharSequence text, int start,
			int lengthBefore, int lengthAfter) {
		// Calls the base handler directly, bypassing both the _setFromCode check and highlight
		// clearing.
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}

	private void initDecimalSeparator() {

		// Read once from the default locale, for example a comma in many European locales.
		if (_decimalSeparator == null) {
			Locale currentLocale = Locale.getDefault();
			DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(currentLocale);
			_decimalSeparator = otherSymbols.getDecimalSeparator();
		}

	}

	public boolean isDecimal() {
		return this._isDecimal;
	}

	public void setPrecision(int value) {
		// Until this is called, _precision stays null and the precision filter never rejects
		// input.
		this._precision = value;
	}

	public void switchHighlightState() {
		// Acts only when highlighted. setupHighlight then turns the highlight off, either by
		// toggling while active or by forcing it when inactive, and the caret moves to the end.
		if (_isHighlighted) {
			setupHighlight();
			setSelection(getText().length());
		}
	}
}
