package ZallaTia.Common;

import android.util.Log;

/** Klasa wspomagająca logowanie wiadomości. */
public class Logger {

    /**
     * Typy logu
     */
    public enum LogType {
        Error,
        Warning,
        Debug,
    }

    /**
     *
     * @param logType
     *            typ logu
     * @param message
     *            wiadomość do zalogowania
     */
    public static void logMessage(LogType logType, String message) {
        // Nothing is logged outside debug builds, and null messages are always dropped. The tag
        // comes from Tag, so it is null until Tag.setName has been called.
        if (Debug.isDebug()
                && message != null) {
            String fullName = Tag.getName();
            switch (logType) {
                case Error:
                    Log.e(fullName, message);
                    break;
                case Warning:
                    Log.w(fullName, message);
                    break;
                case Debug:
                    Log.d(fullName, message);
                    break;
            }
        }
    }

    /**
     *
     * @param logType
     *            typ logu
     * @param hint
     *            wyraźna wskazówka w komunikacie loga (np. nazwa metody)
     * @param message
     *            wiadomość do zalogowania
     */
    public static void logMessage(LogType logType, String hint, String message) {
        // The hint goes first, followed by one space and then the message.
        logMessage(logType, buildMessage(hint, message));
    }

    /**
     *
     * @param hint
     *            wyraźna wskazówka w komunikacie loga (np. nazwa metody)
     * @param message
     *            wiadomość do zalogowania
     * @return połączony komunikat z wskazówki i komunikatu
     */
    private static String buildMessage(String hint, String message) {
        // A null hint makes this constructor throw, so the hint is required. A null message leaves
        // the hint on its own, for example "load" with a null message gives "load".
        StringBuilder sb = new StringBuilder(hint);
        if (message != null) {
            sb.append(' ');
            sb.append(message);
        }
        return sb.toString();
    }

}
