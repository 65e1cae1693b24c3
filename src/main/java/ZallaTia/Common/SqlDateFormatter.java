package ZallaTia.Common;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Udostępnia: konwersję obiektu {@link java.util.Date} do ciągu znaków w
 * formacie SQL; dekonwersję ciągu znaków w formacie SQL do obiektu {@link
 * java.util.Date} */
public final class SqlDateFormatter {

    /* Formaty SQL. Zakłada się, że wszystkie opierają się na formacie ISO. */

    /** Format: Data i czas. */
    public static final String DateTimePattern = "yyyy-MM-dd HH:mm:ss.SSS";
    /** Format: Data. */
    public static final String DatePattern = "yyyy-MM-dd";
    /** Format: Czas. */
    public static final String TimePattern = "HH:mm:ss.SSS";
    /** Długość formatu: Data i czas (np: 2010-06-09 17:30:26.550). */
    public static final int DateTimeLength = 23;
    /** Długość formatu: Data (np: 2010-06-09). Inaczej długość formatu ISO. */
    public static final int DateLength = 10;
    /** Długość formatu: Czas (np: 11:30:26.550). */
    public static final int TimeLength = 12;

    /** Format: Data i czas. */
    private static final SimpleDateFormat DateTimeFormatter =
            new SimpleDateFormat(DateTimePattern);
    /**
     * Format Data. Inaczej format ISO.
     */
    private static final SimpleDateFormat DateFormatter =
            new SimpleDateFormat(DatePattern);
    /** Format Czas. */
    private static final SimpleDateFormat TimeFormatter =
            new SimpleDateFormat(TimePattern);

    /**
     * Private constructor, so the class holds only static helpers.
     */
    private SqlDateFormatter() {
        // To jest klasa statyczna. Nie da się utworzyć instancji.
    }

    /** Formatuje podaną datę do postaci SQL.
     * @param date Obiekt daty który powinien zostać przedstawiony jako
     *             ciąg znaków w formacie SQL. Jeśli wartość ta jest null,
     *             to zwrócona będzie wartość null.
     * @return Data w formacie SQL lub null, jeśli podana w argumencie data
     *          nie była zdefiniowana. */
    public static String format(java.util.Date date) {
        // Uses the full date-time pattern, for example "2010-06-09 17:30:26.550". Null input gives
        // null.
        String result;
        if (date == null) {
            result = null;
        }
        else {
            // Przekaż do konwersji obiektu daty.
            synchronized (DateTimeFormatter) {
                result = DateTimeFormatter.format(date);
            }
        }
        return result;
    }

    /** Parsuje podaną datę w formacie SQL.
     * @param dateTime Obiekt daty w formacie SQL.
     * @return Obiekt daty parsowany z podanej daty w formacie SQL lub null,
     *          jeśli długość ciągu nie odpowiada żadnemu formatowi.
     * @throws Exception Jeśli nie udało się sparsować daty w formacie SQL.
     *          Przyczyną błędu może być:
     *          <ul>
     *              <li>Podana data jest poza zakresem daty i czasu java.
     *              (Typowy błąd Java).</li>
     *              <li>Niepoprawny format daty.</li>
     *          </ul>*/
    public static java.util.Date parse(String dateTime) throws Exception {
        try {
            // Chcemy wybrać odpowiedni obiekt formatujący dopasowany do
            // długości ciągu znaków.
            SimpleDateFormat formatter = null;
            // The formatter is chosen by length alone, 23, 10 or 12 characters. Any other length
            // returns null, not an error. A null string throws NullPointerException, which is not
            // wrapped.
            switch (dateTime.length()) {
                case DateTimeLength:
                    formatter = DateTimeFormatter;
                    break;
                case DateLength:
                    formatter = DateFormatter;
                    break;
                case TimeLength:
                    formatter = TimeFormatter;
                    break;
            }

            Date result = null;
            if (formatter != null) {
                // SimpleDateFormat is not thread-safe, and these static instances are shared, so
                // each use is synchronized on the formatter instance.
                synchronized (formatter) {
                    result = formatter.parse(dateTime);
                }
            }
            return result;
        } catch (ParseException pEx) {
            // Nie potrafiliśmy sparsować daty z ciągu SQL.
            throw new Exception(Dictionary
                    .getInstance()
                    .translate("8fa08611-ce9d-497a-b0fa-24cd369c71aa",
                            "Nie udało się sparsować daty.",
                            ContextType.Error), pEx);
        }
    }
}
