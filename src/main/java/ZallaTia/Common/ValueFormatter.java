package ZallaTia.Common;

import android.content.Context;
import android.text.format.DateFormat;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Klasa formatująca wartości do odpowiednich wyświetleń
 */
public class ValueFormatter {

    /**
     * oznaczenie formatu waluty
     */
    public static final String CurrencyFormat = "C";
    /**
     * oznaczenie formatu długiej daty
     */
    private static final String DateFormatLong = "DL";
    /**
     * oznaczenie formatu średniego daty
     */
    @Deprecated
    private static final String DateFormatMedium = "DM";
    /**
     * oznaczenie formatu krótkiej daty
     */
    private static final String DateFormatShort = "DS";
    /**
     * oznaczenie formatu daty
     */
    public static final String DateTimeFormat = "DT";
    /**
     * oznaczenie formatu dnia, krótkiej daty i czasu
     */
    public static final String DayShortDateFormat = "DSD";
    /**
     * oznaczenie formatu odleglosci
     */
    public static final String DistanceFormat = "NDS";
    /**
     * oznaczenie formatu odleglosci geograficznej
     */
    private static final String GeoDistance = "GD";
	/**
     * oznaczenie formatu godziny
     */
    private static final String TimeFormatShort = "TS";
	/**
     * oznaczenie formatu liczb
     */
    public static final String NumericFormat = "NF";
	/**
     * oznaczenie formatu procentowego
     */
    public static final String PercentFormat = "P";
    /**
     * oznaczenie formatu procentowego całości
     */
    public static final String OverallPercentFormat = "OP";
    /**
     * oznaczenie formatu wartosci jednostkowej
     */
    private static final String UnitAmountFormat = "UA";
	
    /**
     * obiekt do formatowania liczb
     */
	private static final DecimalFormatSymbols DecimalSymbols = new DecimalFormatSymbols();
    /**
     * kontekst aplikacji
     */
	private static Context _application;

    /**
     * Funkcja formatująca date do odpowiedniego formatu
     *
     * @param dateValue   wartosc do sformatowania
     * @param format      format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
	public static String formatDateValue(Date dateValue, String format) {
		// An empty string is returned for a null date; a null format falls back to the platform's
		// locale-dependent toString form.
		String result = "";
		if (dateValue != null) {
			if (format != null) {
				Format formatter;
				// Codes are matched case-insensitively; any string that is not a known code is
				// treated as a SimpleDateFormat pattern.
				if (format.equalsIgnoreCase(DateFormatShort)){
					// The short, time, medium and long branches read the context set by
					// setApplication, so that must be called first.
					formatter = DateFormat.getDateFormat(_application);					
					result = formatter.format(dateValue);
				} else if (format.equalsIgnoreCase(TimeFormatShort)) {
					formatter = DateFormat.getTimeFormat(_application);					
					result = formatter.format(dateValue);
				} else if (format.equalsIgnoreCase(DateFormatMedium)) {
					formatter = DateFormat.getMediumDateFormat(_application);					
					result = formatter.format(dateValue);
				} else if (format.equalsIgnoreCase(DateFormatLong)) {
					formatter = DateFormat.getLongDateFormat(_application);					
					result = formatter.format(dateValue);
				} else if (format.equalsIgnoreCase(DateTimeFormat)) {
					result = DateFormatter.getInstance().formatDateTime(dateValue);
				} else if (format.equalsIgnoreCase(DayShortDateFormat)){
					result = DateFormatter.getInstance().formatDayShortDate(dateValue);
				} else {
					// An unknown code that is not a valid pattern makes SimpleDateFormat throw
					// IllegalArgumentException.
					formatter = new SimpleDateFormat(format);
					result = formatter.format(dateValue);
				}
			} else {
				result = dateValue.toLocaleString();
			}
		}
		return result;
	}

    /**
     * Funkcja formatująca liczbę zmiennoprzecinkową do odpowiedniego formatu
     *
     * @param floatValue wartosc do sformatowania
     * @param format     format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
	public static String formatFloatValue(double floatValue, String format){
		return formatDoubleValue(floatValue, format);
	}

    /**
     * Funkcja formatująca liczbę zmiennoprzecinkową do odpowiedniego formatu
     *
     * @param doubleValue wartosc do sformatowania
     * @param format      format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
    public static String formatDoubleValue(double doubleValue, String format) {
        // A null or unrecognized format leaves getFormatter returning null, and the default number
        // instance is used instead.
        NumberFormat formatter = getFormatter(format);
        if (formatter == null) {
            formatter = NumberFormat.getNumberInstance();
        }
        return formatter.format(doubleValue);
    }

    /**
     * Funkcja formatująca liczbę zmiennoprzecinkową do odpowiedniego formatu
     *
     * @param bigDecimal wartosc do sformatowania
     * @param format     format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
    public static String formatBigDecimalValue(BigDecimal bigDecimal, String format) {
        NumberFormat formatter = getFormatter(format);
        if (formatter == null) {
            formatter = NumberFormat.getNumberInstance();
        }
        return formatter.format(bigDecimal);
    }

    /**
     * Funkcja pobierająca formatter dla podanego typu
     *
     * @param format format zgodny z współczesnymi formatowaniami
     * @return formatter
     */
	private static NumberFormat getFormatter(String format){
		if (format != null) {
			if (format.equalsIgnoreCase(CurrencyFormat)) {
				// Currency here is a plain number with exactly two decimals and fixed separators,
				// so 1234.5 prints as "1 234,50" whatever the locale, with no currency symbol.
				NumberFormat numberFormat = NumberFormat.getInstance();
				numberFormat.setMaximumFractionDigits(2);
				numberFormat.setMinimumFractionDigits(2);
				if (numberFormat instanceof DecimalFormat) {
					DecimalFormat decimalFormat = (DecimalFormat)numberFormat;
					DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
					symbols.setDecimalSeparator(',');
					symbols.setGroupingSeparator(' ');
					decimalFormat.setDecimalFormatSymbols(symbols);
				}
				return numberFormat;
			} else if (format.equalsIgnoreCase(PercentFormat)) {
				// The percent formatter multiplies by 100, so 0.1234 prints as 12.34%, while the
				// overall percent variant keeps the default fraction digits.
				NumberFormat number = NumberFormat.getPercentInstance();
				number.setMaximumFractionDigits(2);
				return number;
            } else if (format.equalsIgnoreCase(OverallPercentFormat)) {
                return NumberFormat.getPercentInstance();
            } else if (format.equalsIgnoreCase(GeoDistance)) {
                return new GeoDistanceFormatter();
			} else if (format.equalsIgnoreCase(NumericFormat)) {
				return NumberFormat.getNumberInstance();
            } else if (format.equalsIgnoreCase(UnitAmountFormat)) {
                NumberFormat number = NumberFormat.getInstance();
                // Unit amounts keep up to three decimals, so 2.12345 prints as 2.123.
                number.setMaximumFractionDigits(3);
                return number;
            } else if (format.equalsIgnoreCase(DistanceFormat)) {
                return new DistanceFormatter();
			}
		}

		return null;
	}

    /**
     * Funkcja formatująca liczbę do odpowiedniego formatu
     *
     * @param number wartosc do sformatowania
     * @param format format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
    public static String formatNumberValue(Number number, String format) {
        NumberFormat formatter = null;
        if (format != null) {
            // Unlike getFormatter, currency here uses the locale currency instance, so the symbol
            // and separators follow the device locale.
            if (format.equalsIgnoreCase(CurrencyFormat)) {
                formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(2);
                formatter.setMinimumFractionDigits(2);
            } else if (format.equalsIgnoreCase(PercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
            } else if (format.equalsIgnoreCase(NumericFormat)) {
                formatter = NumberFormat.getNumberInstance();
            } else if (format.equalsIgnoreCase(OverallPercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
            } else if (format.equalsIgnoreCase(DistanceFormat)) {
                formatter = new DistanceFormatter();
            }
        }

        if (formatter == null) {
            formatter = NumberFormat.getInstance();
        }

        return formatter.format(number);
    }

    /**
     * Funkcja parsująca liczbę do odpowiedniego formatu
     *
     * @param value  wartosc do sformatowania
     * @param format format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
    public static Number parseToNumberValue(String value, String format) throws ParseException {
        NumberFormat formatter = null;
        String additionalString = "";
        if (format != null) {
            if (format.equalsIgnoreCase(CurrencyFormat)) {
                formatter = NumberFormat.getCurrencyInstance();
                formatter.setMaximumFractionDigits(2);
                formatter.setMinimumFractionDigits(2);
            } else if (format.equalsIgnoreCase(PercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
                additionalString = "%";
            } else if (format.matches(NumericFormat)) {
                formatter = NumberFormat.getNumberInstance();
            } else if (format.equalsIgnoreCase(OverallPercentFormat)) {
                formatter = NumberFormat.getPercentInstance();
                additionalString = "%";
            }
        }
        // Percent parsing needs the trailing sign, so "12" becomes "12%" before parsing; with the
        // empty suffix contains is always true and nothing is appended.
        if (!value.contains(additionalString)) {
            value += additionalString;
        }

        if (formatter == null) {
            formatter = NumberFormat.getInstance();
        }
        // Dots are turned into the default locale's decimal separator so "1.5" parses where the
        // comma is the separator.
        return formatter.parse(value.replace('.', DecimalSymbols.getDecimalSeparator()));
    }

    /**
     * Funkcja formatująca wartosc do odpowiednigo formatu
     *
     * @param value  wartosc do sformatowania
     * @param format format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     * @throws Exception rzucona w przypadku błędu parsowania daty zapisanej w tekście
     */
	public static String getStringValue(Object value, String format) throws Exception {
		String result = "";
		// Types other than those listed, and null, give an empty string.
		if (value != null) { if (value instanceof Integer) {
			result = formatIntegerValue((Integer) value, format);
		} else if (value instanceof Long) {
			// Long values are formatted exactly through BigDecimal.
			result = formatBigDecimalValue(BigDecimal.valueOf((Long) value), format);
		} else if (value instanceof Float) {
			result = formatFloatValue((Float) value, format);
		} else if (value instanceof String) {
			result = formatStringValue((String) value, format);
		} else if (value instanceof Date) {
			result = formatDateValue((Date) value, format);
		} else if (value instanceof Double) {
			result = formatFloatValue((Double)value, format);
        } else if (value instanceof BigDecimal) {
            result = formatBigDecimalValue((BigDecimal)value, format);
		}}
		return result;
	}

    /**
     * Funkcja formatująca wartosc
     *
     * @param value  wartosc do sformatowania
     * @param format format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     */
	private static String formatIntegerValue(Integer value, String format){
		return formatDoubleValue(value.doubleValue(), format);
	}

    /**
     * Funkcja formatująca wartosc do odpowiednigo formatu
     *
     * @param value  wartosc do sformatowania
     * @param format format zgodny z współczesnymi formatowaniami
     * @return sformatowana wartosc
     * @throws Exception rzucona w przypadku błędu parsowania daty zapisanej w tekście
     */
	public static String formatStringValue(String value, String format) throws Exception{
		String result = value;
		if(format != null ){
			// "C2" is matched case-sensitively; every other non-null format treats the text as a
			// SQL date and reformats it.
			if (format.equals("C2") && value != null) {
				result = tryParseStringWithTwoNumbers(value);
			} else {
				Date dateValue = SqlDateFormatter.parse(value);
				result = formatDateValue(dateValue, format);
			}
		}
		return result;
	}

    /**
     * Funkcja próbująca parsować dwie liczby w notacji zmiennoprzecinkowej
     *
     * @param value wartosc do sformatowania
     * @return sformatowana wartosc
     */
	public static String tryParseStringWithTwoNumbers(String value) {
		
		// Matches an optional minus, digits and at most two decimals after a comma or dot, e.g.
		// "10.5-20,25" yields "10.5" and then "-20,25".
		Pattern p = Pattern.compile("[-]?[0-9]+([,.][0-9]{1,2})?");
		Matcher m = p.matcher(value);
		int shift = 0;
		try {
			// Errors, such as BigDecimal rejecting a comma decimal, are swallowed and that number
			// stays unformatted.
			if(m.find()) {
				String firstNumber =  m.group();
				// Only the matched position is replaced; the length change is kept for the
				// second match.
				String formatted = getStringValue(new BigDecimal(firstNumber),CurrencyFormat);
				value = value.substring(0, m.start()) + formatted + value.substring(m.end());
				shift = formatted.length() - firstNumber.length();
			}
		} catch (Exception e) {
			
		}
		try {
			// The matcher keeps searching from the original text, not the already replaced value.
			if(m.find()){
				String secondNumber = m.group();
				value = value.substring(0, m.start() + shift) + getStringValue(new BigDecimal(secondNumber),CurrencyFormat) + value.substring(m.end() + shift);
			}
		} catch (Exception e) {
				
		}
		
		return value;
	}

    /**
     * Funkcja ustawiająca daną aplikację dla obiektu formatującego
     *
     * @param application obiekt aplikacji
     */
	public static void setApplication(Context application) {
		_application = application;
	}
}
