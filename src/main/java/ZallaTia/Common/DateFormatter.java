package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Process-wide singleton holding the display formats. Call initialize before formatting or
 * parsing, because the formats are null until it runs.
 */
public final class DateFormatter {
	private static volatile DateFormatter _instance = null;

	private boolean _is24Hour = true;
	private DateFormat _dateFormat;
	private DateFormat _timeFormat;
	private DateFormat _dateTimeFormat;

	/**
	 * Double-checked locking. The volatile field lets readers that skip the lock still see a fully
	 * built instance.
	 */
	public static DateFormatter getInstance() {
		if (_instance == null) {
			synchronized (DateFormatter.class) {
				if (_instance == null) {
					_instance = new DateFormatter();
				}
			}
		}

		return _instance;
	}

	private DateFormatter() {

	}

	/**
	 * Ustawia format daty
	 * 
	 * @param dateFormat
	 *            Format daty
	 */
	public void setDateFormat(final DateFormat dateFormat) {
		// Replaces only the date format. The time format, the 24-hour flag and the fixed date-time
		// parser stay as they are.
		_dateFormat = dateFormat;
	}

	/**
	 * Inicjalizuje klase
	 * 
	 * @param dateFormat
	 *            Format daty
	 * @param timeFormat
	 *            Format czasu
	 * @param is24Hour
	 *            Czas jest w formacie 24 godzinnym
	 */
	public void initialize(final DateFormat dateFormat, final DateFormat timeFormat, boolean is24Hour) {
		_dateFormat = dateFormat;
		_timeFormat = timeFormat;
		_is24Hour = is24Hour;
		// The date-time parser always uses this fixed pattern, whatever formats are passed in.
		// Text from formatDateTime, built from the date and time formats, may therefore not parse
		// back here.
		_dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	}

	public boolean is24Hour() {
		return _is24Hour;
	}

	/**
	 * Formatuje date
	 * 
	 * @param date
	 *            Data
	 * @return Data w formacie daty
	 */
	public String formatDate(final Date date) {
		// A null date gives an empty string instead of an exception. formatTime and formatDateTime
		// follow the same rule.
		return date != null ? _dateFormat.format(date) : "";
	}

	/**
	 * Formatuje czas
	 * 
	 * @param date
	 *            Data
	 * @return Czas w formacie czasu
	 */
	public String formatTime(final Date date) {
		return date != null ? _timeFormat.format(date) : "";
	}

	/**
	 * Formatuje date i czas
	 * 
	 * @param date
	 *            Data
	 * @return Data + spacja + czas
	 */
	public String formatDateTime(final Date date) {
		return date != null ? (_dateFormat.format(date) + " " + _timeFormat.format(date)) : "";
	}

	/**
	 * Parsuje date
	 * 
	 * @param date
	 *            Data
	 * @return Data
	 * @throws LibraryException
	 */
	public Date parseDate(final String date) throws LibraryException {
		try {
			// Wraps ParseException in LibraryException with a translated message, keeping the
			// rejected text in the detail message.
			return _dateFormat.parse(date);
		} catch (ParseException e) {
			throw new LibraryException(Dictionary.getInstance().translate("8fa54683-f97f-4c77-ad5e-350ad2acab3e", "Błąd przy parsowaniu daty.", ContextType.Error), "Data ma nieprawidłowy foramt: " + date,
					e);
		}
	}

	/**
	 * Parsuje czas
	 * 
	 * @param time
	 *            Czas
	 * @return Czas
	 * @throws LibraryException
	 */
	public Date parseTime(final String time) throws LibraryException {
		try {
			return _timeFormat.parse(time);
		} catch (ParseException e) {
			throw new LibraryException(Dictionary.getInstance().translate("36256946-4d70-4939-8637-744e5b5654bd", "Błąd przy parsowaniu czasu.", ContextType.Error), "Czas ma nieprawidłowy format: " + time,
					e);
		}
	}

	public Date parseDateTime(final String dateTime) throws LibraryException {
		try {
			return _dateTimeFormat.parse(dateTime);
		} catch (ParseException e) {
			throw new LibraryException(Dictionary.getInstance().translate("e1089b5c-00d3-41a1-bc66-1d0e86e60ca9", "Błąd przy parsowaniu daty.", ContextType.Error), "Data i czas mają nieprawidłowy format: "
					+ dateTime, e);
		}
	}

	/**
	 * Formatuje date poprzedzona nazwa dnia tygodnia
	 * 
	 * @param date
	 *            Data
	 * @return Dzien tygodnia + przecinek + data w formacie daty
	 */
	public String formatDayShortDate(final Date date) {
		if (date != null) {
			final GregorianCalendar calendar = new GregorianCalendar();
			calendar.setTime(date);

			// Calendar.DAY_OF_WEEK (Sunday = 1) is the numbering DateUtils.getDayOfWeekString
			// expects. Example output: "Monday, " followed by the formatted date.
			return capitalizeFirstCharacter(DateUtils.getDayOfWeekString(calendar.get(Calendar.DAY_OF_WEEK), DateUtils.LENGTH_LONG)) + ", " + _dateFormat.format(date);
		} else {
			return "";
		}
	}

	/**
	 * Expects a non-empty string. A single character is upper-cased as a whole, otherwise only the
	 * first character changes.
	 */
	private String capitalizeFirstCharacter(final String toCapitalize) {
		if (toCapitalize.length() == 1) {
			return toCapitalize.toUpperCase();
		} else {
			return Character.toUpperCase(toCapitalize.charAt(0)) + toCapitalize.substring(1);
		}
	}
}
