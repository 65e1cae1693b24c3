package ZallaTia.Controls.TextBox;

import ZallaTia.Common.BigDecimalConverter;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Controls.Keyboard.Keyboard;

import android.content.Context;
import android.graphics.Rect;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TextBox extension for numeric value management.
 */
public class NumericTextBox extends BaseTextBox
{
	public NumericTextBox(Context context)
	{
		super(context);
		initialize();
	}

	public NumericTextBox(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initialize();
	}

	public NumericTextBox(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initialize();
	}

	/* Begin #region Constants */

	// default precision number
	private static final Integer DefaultPrecision = 2;

	// numeric string value
	private static final Pattern NUMERIC_PATTERN = Pattern.compile("(^-?([0-9]+(\\.|\\,)?[0-9]*)$)");

	// matcher for numeric pattern
	private static final Matcher NumericMatcher = NUMERIC_PATTERN.matcher("");

	// numeric special pattern like
	// -.
	// .
	// 0.
	private static final Pattern SPECIAL_PATTERN = Pattern.compile("(^0?((\\.|\\,)|-)$)");

	// special matcher for special numeric cases
	private static final Matcher SpecialMatcher = SPECIAL_PATTERN.matcher("");

	// max length of numeric string
	private static final int MaxNumericLength = 15;

	/* End #region Constants */

	/* Begin #region Non-Public Objects */

	// input keyboard filter
	private NumberKeyListener _decimalNumberFilter;

	// input keyboard filter
	private NumberKeyListener _decimalOnlyNaturalNumberFilter;

	// number format
	private NumberFormat _format;

	private boolean _isDecimal;

	// integer keyboard filter
	private NumberKeyListener _numberFilter;

	private NumberKeyListener _numberOnlyNaturalFilter;

	/* End #region Non-Public Objects */

	/* Begin #region Non-Public Properties */

	// control max value not to be exceeded (smaller range -start)
	private BigDecimal _maxValue = null;

	// control min value not to be exceeded (smaller range -start)
	private BigDecimal _minValue = null;

	// nullable numeric value
	private BigDecimal _nullableValue = null;

	// numeric precision
	private Integer _precision = null;

	// decimal separator
	private Character _decimalSeparator = null;

	// if trailing zeros are trimmed
	private boolean _trimTrailingZeros = false;

	/* End #region Non-Public Properties */

	/* Begin #region Filters */

	private boolean _setFromCode = false;

	private boolean _useDefaultMinValue = true;

	private boolean _onlyNatural = false;

	// filter checking only numeric value
	private final InputFilter _inputFilter = new InputFilter()
	{
		// When sequences are look up to be typed, then the source argument of this method contains the character sequence reported by the text box.
		// dest - Is contains of what is currently in the form field with changes. dstart - dstart argument is cursor position.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// prepare adding string
			String addingString = source.toString().substring(start, end);

			// check decimal separator
			boolean containsDecimalSeparator = dest.toString().contains(_decimalSeparator.toString());

			// look for decimal separator
			String filteredSource = (addingString.contains(_decimalSeparator.toString()) || addingString.contains("."))
					&& (!isDecimal() || containsDecimalSeparator) ? "" : null;

			// A typed dot is turned into the locale separator when the separator check above
			// accepts it.
			if( filteredSource == null && addingString.contains(".") )
			{
				return addingString.replace('.', _decimalSeparator);
			}

			return filteredSource;
		}
	};

	// filter checking numeric value precision
	private final InputFilter _precisionFilter = new InputFilter()
	{
		// When sequences are look up to be typed, then the source argument of this method contains the character sequence reported by the text box.
		// dest - Is contains of what is currently in the form field with changes. dstart - dstart argument is cursor position.
		@Override
		public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
		{
			// null means the change is accepted as typed; an empty string rejects it, and any
			// other string replaces the typed text.
			String filteredSource = null;

			try
			{
				// get value that is typed in provided range
				String addingString = source.toString().substring(start, end);
				// current text value from filed before change
				String currentFieldValue = dest.toString();
				// check field contains dot
				boolean containsDotAndDotNotAtBeginning = currentFieldValue.contains(".") || currentFieldValue.contains(",");
				// calculate new value
				String resultValue = currentFieldValue.substring(0, dstart) + addingString + currentFieldValue.substring(dend);

				// Check to see if the entry has a mantissa, and if the cursor
				// is after the the mantissa. If it is after the mantissa make sure
				// the new characters will not exceed the precision of the field.
				if( containsDotAndDotNotAtBeginning && dstart > 0 )
				{
					// find position on entry
					int dotIndex = resultValue.indexOf(".");
					// position of comma
					if( dotIndex == -1 )
					{
						dotIndex = resultValue.indexOf(",");
					}

					// store last value
					if( dotIndex != -1 )
					{
						// get part after dot value
						String decimalPart = resultValue.substring(dotIndex + 1);
						// check if is less than precision
						if( _precision != null && decimalPart.length() > _precision )
						{
							filteredSource = "";
						}
					}
				}

				// here validation is based only on previous changes
				if( filteredSource == null )
				{
					// validate numeric regex
					if( NumericMatcher.reset(resultValue).find() )
					{
						// check for min and max value
						if( !checkRange(resultValue) )
						{
							filteredSource = "";
						}

						// check for max length
						if( !checkLength(resultValue) )
						{
							filteredSource = "";
						}
					}
					else // validate the pattern as special number format
					if( !SpecialMatcher.reset(resultValue).find() )
					{
						filteredSource = "";
					}
				}

				// this validation roles are more important than the previous ones
				if( filteredSource == null )
				{
					// then replace . with ,
					if( addingString.contains(".") )
					{
						filteredSource = addingString.replace('.', _decimalSeparator);
					}

					// if range required start with a non-positive number
					// and does not allow for values less than 1
					// validate the add case
					if( addingString.startsWith(".") )
					{
						// and remove . at the first position
						if( resultValue.startsWith(".") )
						{
							filteredSource = "-" + (resultValue.length() > 1 ? resultValue.substring(1) : "");
						}
					}
				}
			}
			catch( Exception exception )
			{
				ExceptionHandler.handleException(exception);
			}

			return filteredSource;
		}
	};

	/* End #region Filters */

	/* Begin #region Public Methods */

	private boolean checkRange(String value) throws ParseException
	{
		boolean rangeStatus = true;

		if( value.length() > 0 )
		{
			BigDecimal resultValue = parseStringValue(value);

			resultValue = setupDecimalScale(resultValue);

			// primary max value check condition
			boolean maxValueCondition = (_maxValue == null) || resultValue.compareTo(_maxValue) != 1;
			// primary min value check
			boolean minValueCondition = (_minValue == null) || resultValue.compareTo(_minValue) != -1;
			// check values
			rangeStatus = maxValueCondition && minValueCondition;
		}

		return rangeStatus;
	}

	/**
	 * Method checks if a value has no more than 15 digits.
	 * 
	 * @param value
	 *            Value to check.
	 * @return
	 * 		<code>true</code> if digit count of passed value does not exceed MaxNumericLength (15).
	 */
	private boolean checkLength(String value)
	{
		// Only digits are counted, so sign and separator do not count toward the 15 digit limit.
		return value == null || value.replaceAll("\\D","").length() <= MaxNumericLength;
	}

	private void initialize()
	{
		// init decimal separator
		initDecimalSeparator();

		// Must run after initDecimalSeparator, because the accepted character lists use
		// _decimalSeparator.
		initFilterKeyboard();

		this._format = NumberFormat.getInstance();

		// Must run after _format is created, because updatePrecision writes to it.
		updatePrecision();

		// setIsDecimal sets defaults and clears the default flags through setMaxValue and
		// setMinValue; the flags are set back to true afterwards so later setIsDecimal calls keep
		// switching the defaults.
		setIsDecimal(false);
		setMaxValue(BigDecimalConverter.DefaultMaxValue);
		setMinValue(BigDecimalConverter.DefaultMinValue);
		setPrecision(DefaultPrecision);
		_useDefaultMaxValue = true;
		_useDefaultMinValue = true;

		this.setSelectAllOnFocus(true);
		// Installs the filter array; setKeyboard and setMaxLength call this again, and setFilters
		// replaces the whole array each time.
		setupFilters();
	}

	private void initFilterKeyboard()
	{
		// create number filter with decimal separator
		_decimalNumberFilter = new NumberKeyListener()
		{
			@Override
			public int getInputType()
			{
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}

			@Override
			protected char[] getAcceptedChars()
			{
				// Both the locale separator and '.' are accepted, because the input filters
				// convert '.' to the separator.
				return new char[] {'0','1','2','3','4','5','6','7','8','9','-',_decimalSeparator,'.'};
			}
		};

		// create only natural number filter
		_decimalOnlyNaturalNumberFilter = new NumberKeyListener()
		{
			@Override
			public int getInputType()
			{
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL;
			}

			@Override
			protected char[] getAcceptedChars()
			{
				return new char[] {'0','1','2','3','4','5','6','7','8','9',_decimalSeparator,'.'};
			}
		};

		// create number filter
		_numberFilter = new NumberKeyListener()
		{
			@Override
			public int getInputType()
			{
				return InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			}

			@Override
			protected char[] getAcceptedChars()
			{
				return new char[] {'0','1','2','3','4','5','6','7','8','9','-'};
			}
		};

		// create only natural number filter
		_numberOnlyNaturalFilter = new NumberKeyListener()
		{
			@Override
			public int getInputType()
			{
				return InputType.TYPE_CLASS_NUMBER;
			}

			@Override
			protected char[] getAcceptedChars()
			{
				return new char[] {'0','1','2','3','4','5','6','7','8','9'};
			}
		};
	}

	private void updatePrecision()
	{
		// set max fraction length to precision
		int fractionPartLength = 0;

		if( _precision == null )
		{
			// Without a precision, decimal mode shows two fraction digits and integer mode shows
			// none.
			fractionPartLength = _isDecimal ? 2 : 0;
		}
		else
		{
			fractionPartLength = _precision;
		}

		_format.setMaximumFractionDigits(fractionPartLength);
		// When trimming, no minimum is set so trailing zeros are dropped; otherwise every fraction
		// digit is shown.
		_format.setMinimumFractionDigits(!_trimTrailingZeros ? fractionPartLength : 0);
	}

	public BigDecimal getBigDecimalValue()
	{
		return _nullableValue;
	}

	public BigInteger getBigIntegerValue()
	{
		return _nullableValue == null ? null : _nullableValue.toBigInteger();
	}

	public Float getFloatValue()
	{
		return _nullableValue == null ? null : _nullableValue.floatValue();
	}

	public Double getDoubleValue()
	{
		return _nullableValue == null ? null : _nullableValue.doubleValue();
	}

	public Integer getIntegerValue()
	{
		return _nullableValue == null ? null : Integer.valueOf(_nullableValue.intValue());
	}

	public BigDecimal getMaxValue()
	{
		return _maxValue;
	}

	public BigDecimal getMinValue()
	{
		return _minValue;
	}

	private void initDecimalSeparator()
	{
		if( _decimalSeparator == null )
		{
			Locale locale = Locale.getDefault();
			DecimalFormatSymbols decimalFormatSymbol = new DecimalFormatSymbols(locale);
			// Read only once; after that the separator keeps its value even if the default locale
			// changes.
			_decimalSeparator = Character.valueOf(decimalFormatSymbol.getDecimalSeparator());
		}
	}

	public boolean isDecimal()
	{
		return _isDecimal;
	}

	private void notifyPropertyChanged() throws Exception
	{
		BigInteger bigIntegerValueInter = null;
		Integer integerValue = null;
		Float floatValue = null;
		String stringValue = null;

		if( _nullableValue != null )
		{
			bigIntegerValueInter = _nullableValue.toBigInteger();
			integerValue = _nullableValue.intValue();
			floatValue = _nullableValue.floatValue();
			// When the value is null, all derived properties, including the text, are reported as
			// null.
			stringValue = getTextValue();
		}

		// The "DoubleValue" property gets the float conversion, not a double.
		onPropertyChange("BigDecimalValue", _nullableValue);
		onPropertyChange("DoubleValue", floatValue);
		onPropertyChange("BigIntegerValue", bigIntegerValueInter);
		onPropertyChange("IntegerValue", integerValue);
		onPropertyChange("StringValue", stringValue);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect)
	{
		if( focused )
		{
			// set setted from code
			_setFromCode = false;

			// select all text
			selectAll();

			_inputMethodManager.showSoftInput(this, InputMethodManager.SHOW_FORCED);
		}
		else
		{
			// Set so that rewriting the text on focus loss does not count as user input.
			_setFromCode = true;

			if( _isDecimal && _nullableValue != null && _precision != null )
			{
				// Rewrites the text with the precision applied, for example "3,5" becomes "3.50"
				// with precision 2.
				setTextKeepState(getControlText());
			}
		}

		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}

	public void setBigDecimalValue(BigDecimal bigDecimalValue) throws Exception
	{
		_nullableValue = bigDecimalValue;

		String newText = getControlText();

		// Must be set just before setting the text so onTextChanged skips parsing and notifying;
		// onTextChanged resets it afterwards.
		_setFromCode = true;
		setTextKeepState(newText);

		notifyPropertyChanged();
	}

	public void setBigIntegerValue(BigInteger bigIntegerValueInter) throws Exception
	{

		if( bigIntegerValueInter == null )
		{
			_nullableValue = null;
		}
		else
		{
			_nullableValue = new BigDecimal(bigIntegerValueInter);
			_nullableValue = setupDecimalScale(_nullableValue);
		}

		String newText = getControlText();

		_setFromCode = true;
		setTextKeepState(newText);

		notifyPropertyChanged();
	}

	public void setFloatValue(Float floatValue) throws Exception
	{
		if( floatValue == null )
		{
			_nullableValue = null;
		}
		else
		{
			// new BigDecimal(float) keeps the binary value exactly; setupDecimalScale then rounds
			// HALF_UP to the control's scale.
			_nullableValue = new BigDecimal(floatValue.floatValue());
			_nullableValue = setupDecimalScale(_nullableValue);
		}

		String newText = getControlText();

		_setFromCode = true;
		setTextKeepState(newText);

		notifyPropertyChanged();
	}

	public void setDoubleValue(Double doubleValue) throws Exception
	{
		if( doubleValue == null )
		{
			_nullableValue = null;
		}
		else
		{
			_nullableValue = new BigDecimal(doubleValue.doubleValue());
			_nullableValue = setupDecimalScale(_nullableValue);
		}

		String newText = getControlText();

		_setFromCode = true;
		setTextKeepState(newText);

		notifyPropertyChanged();
	}

	private String getControlText()
	{
		String textValue;
		BigDecimal valueInterDecimal = _nullableValue;

		if( _nullableValue == null )
		{
			textValue = "";
		}
		else
		{

			if( !_isDecimal )
			{
				// Integer mode always shows the value rounded to a whole number, for example 2.5
				// is shown as 3.
				valueInterDecimal = valueInterDecimal.setScale(0, RoundingMode.HALF_UP);
			}
			else if( _precision != null )
			{
				valueInterDecimal = valueInterDecimal.setScale(_precision, RoundingMode.HALF_UP);
			}

			boolean trimTrailingZeros = _trimTrailingZeros;

			// get plain number value
			textValue = valueInterDecimal.toPlainString();

			if( trimTrailingZeros )
			{
				textValue = trimTrailingZeros(textValue);
			}
		}

		return textValue;
	}

	public void setFromCode(boolean setFromCode)
	{
		this._setFromCode = setFromCode;
	}

	public void setIntegerValue(Integer integerValueInter) throws Exception
	{
		if( integerValueInter == null )
		{
			_nullableValue = null;
		}
		else
		{
			_nullableValue = new BigDecimal(integerValueInter);
			_nullableValue = setupDecimalScale(_nullableValue);
		}

		String newText = getControlText();

		_setFromCode = true;
		setTextKeepState(newText);

		notifyPropertyChanged();
	}

	public void setIsDecimal(boolean decimalValue)
	{
		_isDecimal = decimalValue;
		// update input type
		int inputType = _isDecimal ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL
				: InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;

		setInputType(inputType);
		// _lastInputType holds the last set input type, kept in step with setInputType.
		_lastInputType = inputType;

		// check max value is default
		if( _useDefaultMaxValue )
		{
			setMaxValue(isDecimal() ? BigDecimalConverter.DefaultDecimalMaxValue : BigDecimalConverter.DefaultMaxValue);
		}

		// check min value is default
		if( _useDefaultMinValue )
		{
			setMinValue(isDecimal() ? BigDecimalConverter.DefaultDecimalMinValue : BigDecimalConverter.DefaultMinValue);
		}

		updatePrecision();
	}

	@Override
	public void setInputType(int type)
	{
		super.setInputType(type);
		// set keyboard after input type changed
		setupKeyboard();
	}

	private void setupKeyboard()
	{

		// update keyboard
		if( _isDecimal )
		{
			if( _onlyNatural )
			{
				this.setKeyListener(_decimalOnlyNaturalNumberFilter);
			}
			else
			{
				this.setKeyListener(_decimalNumberFilter);
			}
		}
		else
		{
			if( _onlyNatural )
			{
				this.setKeyListener(_numberOnlyNaturalFilter);
			}
			else
			{
				this.setKeyListener(_numberFilter);
			}
		}
	}

	@Override
	public void setKeyboard(Keyboard keyboard)
	{
		super.setKeyboard(keyboard);
		setupFilters();
	}

	public void setMaxValue(BigDecimal maxValue)
	{
		this._maxValue = maxValue;
		// Any explicit call, even with null, stops setIsDecimal from changing this limit.
		this._useDefaultMaxValue = false;
	}

	public void setMinValue(BigDecimal minValue)
	{
		this._minValue = minValue;
		this._useDefaultMinValue = false;
	}

	public void setPrecision(int precision)
	{
		this._precision = precision;
		this.updatePrecision();
	}

	@Override
	public void setMaxLength(int maxLen)
	{
		super.setMaxLength(maxLen);
		setupFilters();
	}

	private void setupFilters()
	{
		boolean hasKeyboard = _keyboard != null;

		// _precisionFilter is always used; _inputFilter is added only when a keyboard is set.
		InputFilter[] filters = new InputFilter[hasKeyboard ? 2 : 1];

		filters[0] = _precisionFilter;

		if( hasKeyboard )
		{
			filters[1] = _inputFilter;
		}

		this.setFilters(filters);
	}

	public void setStringValue(String value) throws Exception
	{
		String newText;

		if( value == null )
		{
			_nullableValue = null;
			newText = "";
		}
		else
		{
			setupValue(value);
			newText = getControlText();
		}

		_setFromCode = true;
		setTextKeepState(newText);

		// Reports the raw argument, not the formatted text, and does not notify the other value
		// properties.
		this.onPropertyChange("StringValue", value);
	}

	public String getStringValue()
	{
		String text = getTextValue();

		if( text != null && _trimTrailingZeros )
		{
			text = trimTrailingZeros(text);
		}

		return text;
	}

	public void setOnlyNatural(boolean onlyNatural)
	{
		_onlyNatural = onlyNatural;
		// update keyboard
		setupKeyboard();
	}

	public void setTrimTrailingZeros(boolean trimTrailingZeros)
	{
		this._trimTrailingZeros = trimTrailingZeros;
	}

	/* End #region Public Methods */

	/* Begin #region Protected Methods */

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
	{
		super.onTextChanged(text, start, lengthBefore, lengthAfter);

		if( !_setFromCode )
		{

			setupValue(text.toString());
			// User input is rounded to the control's scale before listeners see it.
			_nullableValue = setupDecimalScale(_nullableValue);

			try
			{
				if( _valueChanged != null )
				{
					_valueChanged.valueChanged();
				}
				notifyPropertyChanged();

				if( _controlExtension != null )
					_controlExtension.hideError();

				if( _onTextChanged != null )
					_onTextChanged.changed(text.toString());

			}
			catch( Exception exception )
			{
				ExceptionHandler.handleException(exception);
			}
		}

		// Cleared after every change, so _setFromCode suppresses exactly one text change.
		_setFromCode = false;
	}

	private void setupValue(String value)
	{
		_nullableValue = parseStringValue(value);
	}

	private BigDecimal parseStringValue(String value)
	{
		BigDecimal numericValueInter;
		// Anything the numeric pattern rejects, including empty text and "-", becomes null when
		// _emptyDefaultValue is set and zero otherwise.
		if( NumericMatcher.reset(value).find() )
		{
			// replace , with . to be able to set properly
			String convertedString = value.replace(',', '.');

			numericValueInter = new BigDecimal(convertedString);
		}
		else
		{
			numericValueInter = _emptyDefaultValue ? null : BigDecimal.ZERO;
		}

		return numericValueInter;
	}

	private BigDecimal setupDecimalScale(BigDecimal bigDecimal)
	{
		BigDecimal resultDecimal = null;

		if( bigDecimal != null )
		{
			int scale;

			if( _isDecimal )
				scale = _precision != null ? _precision.intValue() : DefaultPrecision;
			else
				scale = 0;

			resultDecimal = bigDecimal.setScale(scale, RoundingMode.HALF_UP);
		}

		return resultDecimal;
	}

	@Override
	protected PropertyValidation getControlPropertyValidation() throws Exception
	{
		PropertyValidation result = null;
		if( _onControlValidation != null )
		{
			String propertyName;
			Number propertyValue = null;
			if( isDecimal() )
			{
				propertyName = "BigDecimalValue";
				propertyValue = getBigDecimalValue();
			}
			else
			{
				propertyName = "IntegerValue";
				propertyValue = getIntegerValue();
			}

			// No validation is run while the value is null.
			if( propertyValue != null )
			{
				result = _onControlValidation.validateControlProperty(this, propertyName, propertyValue);
			}
		}

		return result;
	}

	/* End #region Protected Methods */

	/* Begin #region Private Methods */

	private boolean _emptyDefaultValue = false;
	private boolean _useDefaultMaxValue = true;

	public void setEmptyDefaultValue(boolean emptyDefaultValue) {
		this._emptyDefaultValue = emptyDefaultValue;
	}

	private String trimTrailingZeros(String text)
	{
		// Trims only text that has a separator: "12.500" becomes "12.5" and "12.000" becomes "12";
		// "100" is left as it is.
		int length = text.length() - 1;

		if( text.contains(".") || text.contains(",") )
		{
			while( length > 0 && text.charAt(length) == '0' )
			{
				length--;
			}

			if( text.charAt(length) == ',' || text.charAt(length) == '.' )
			{
				length--;
			}
		}

		return text.substring(0, length + 1);
	}

	/* End #region Private Methods */

}
