/*
 * Turns any throwable into a log entry, a report to ACRA's ErrorReporter and a notice shown to the
 * user. handleException picks a category text from the exception's type, logs and reports the
 * throwable, then shows the category and the exception's own message through the notifier stored
 * by initialize. handleExceptionRethrow does the same and then rethrows. The notifier is shared
 * static state, so initialize must run before any path that shows a message. The logException
 * overloads only log and report; handleExceptionCustomMessage uses them and shows nothing.
 */
package ZallaTia.Common.Exception;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Logger;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;

import org.acra.ErrorReporter;

public class ExceptionHandler {

    /**
     * Notifier that showErrorMessage calls; only initialize sets it, and it is null until then.
     */
    private static IErrorNotify ErrorNotifier;

    ////////////
    // RESC ID: b13102f0-b955-4dbd-afa2-5093822488d4
    // CTXT: UserMessage
    // Wystąpił błąd w aplikacji.
    public static final String ErrorTitle = Dictionary.getInstance().translate("b13102f0-b955-4dbd-afa2-5093822488d4", "Wystąpił błąd w aplikacji.", ContextType.UserMessage);
    ////////////

    public static final void initialize(IErrorNotify notifier){
        // Replaces any earlier notifier, so all later notices go to the one registered last.
        ErrorNotifier = notifier;
    }

    /**
     * Lets a caller notify the user and still propagate the error; the same exception object is
     * rethrown after logging and notification.
     */
    public static void handleExceptionRethrow(Exception ex) throws Exception {
        ExceptionHandler.handleException(ex);
        throw ex;
    }

    public static void handleException(Throwable ex) {

        // The category is computed first, then the throwable is logged and reported, then shown.
        // The shown text is the category, a newline and ex.getMessage(); string concatenation
        // turns a null message into "null", so a bare NullPointerException shows its category line
        // followed by "null".
        String msgError = collectExceptionDetails(ex);

        ExceptionHandler.logException(ex);
        showErrorMessage(msgError+'\n'+ex.getMessage());
    }

    /**
     * Picks a category text from the throwable's runtime type; only the throwable itself is
     * checked, not its cause. Branches are tested in order and the first match wins.
     * UnknownHostException and SocketException are subclasses of IOException, so they must stay
     * above the IOException branch to keep their own texts. Any type that matches no branch gets
     * the generic text at the end.
     */
    private static String collectExceptionDetails(Throwable ex) {
        String categoryMessage = null;

        // The exception supplies its own description, which is returned as is and can be null.
        if (ex instanceof LibraryException) {
            categoryMessage = ((LibraryException) ex).getDescription();
        }
        //--Błędy NPE
        else if (ex instanceof NullPointerException) {
            ////////////
            // RESC ID: 5a7c8309-86d9-4777-b3b6-7daab08b7855
            // CTXT: UserMessage
            // Brak oczekiwanej wartości.
            categoryMessage = Dictionary.getInstance().translate("5a7c8309-86d9-4777-b3b6-7daab08b7855", "Brak oczekiwanej wartości.", ContextType.UserMessage);
            ////////////
        }
        //--Błędy konstrukcji struktury aplikacji oraz indeksowania obszarów pamięci
        else if (ex instanceof ClassNotFoundException || ex instanceof IllegalAccessException || ex instanceof InvocationTargetException
                || ex instanceof NoSuchFieldException || ex instanceof NoSuchMethodException || ex instanceof ArrayIndexOutOfBoundsException
                || ex instanceof ClassCastException || ex instanceof IndexOutOfBoundsException) {
            ////////////
            // RESC ID: a1fa48f6-b940-4ec2-97d8-e24dc449c0ba
            // CTXT: UserMessage
            // Błąd w strukturze aplikacji.
            categoryMessage = Dictionary.getInstance().translate("a1fa48f6-b940-4ec2-97d8-e24dc449c0ba", "Błąd w strukturze aplikacji.", ContextType.UserMessage);
            ////////////
        }
        //--Błędy komunikacji sieciowej
        else if (ex instanceof UnknownHostException) {
            // A literal text, not passed through the dictionary like the other categories.
            categoryMessage = "Niepoprawny adres IP lub nazwa hosta.";
        } else if (ex instanceof SocketException) {
            // Uses the socket exception's own localized message as the category, so this branch
            // can yield null.
            categoryMessage = ex.getLocalizedMessage();
        }
        //--Błędy dostępu do sieci/dysku
        else if (ex instanceof IOException) {
            ////////////
            // RESC ID: 918e02c1-caa1-4ad6-9d1a-ce8912de8332
            // CTXT: UserMessage
            // Błąd przy próbie dostępu do danych.
            categoryMessage = Dictionary.getInstance().translate("918e02c1-caa1-4ad6-9d1a-ce8912de8332", "Błąd przy próbie dostępu do danych.", ContextType.UserMessage);
            ////////////
        }
        //--Błędy konwersji liczb i dat
        else if (ex instanceof ParseException) {
            ////////////
            // RESC ID: f5c661ac-fdd4-4287-83ea-907e29f0d045
            // CTXT: UserMessage
            // Błąd przy probie konwersji danych.
            categoryMessage = Dictionary.getInstance().translate("f5c661ac-fdd4-4287-83ea-907e29f0d045", "Błąd przy probie konwersji danych.", ContextType.UserMessage);
            ////////////
        }
        //--Błędy związane z SQLem
        else if (ex instanceof SQLException) {
            ////////////
                // RESC ID: 8da07473-1421-4960-aac8-b6690f99ef90
                // CTXT: UserMessage
                // Błąd związany z bazą danych.
            categoryMessage = Dictionary.getInstance().translate("8da07473-1421-4960-aac8-b6690f99ef90", "Błąd związany z bazą danych.", ContextType.UserMessage);
            ////////////
        }

        //--Błędy obliczeń
        else if(ex instanceof ArithmeticException){
            ////////////
            // RESC ID: 23a59dbb-0555-4819-b0c8-df7aa30084a5
            // CTXT: UserMessage
            // Błąd w obliczeniach.
            categoryMessage = Dictionary.getInstance().translate("23a59dbb-0555-4819-b0c8-df7aa30084a5", "Błąd w obliczeniach.", ContextType.UserMessage);
            ////////////
        }
        else {
            ////////////
            // RESC ID: e83886ef-0471-43c1-a899-960dfae235cf
            // CTXT: UserMessage
            // Błąd nieokreślony.
            categoryMessage = Dictionary.getInstance().translate("e83886ef-0471-43c1-a899-960dfae235cf", "Błąd nieokreślony.", ContextType.UserMessage);
            ////////////
        }

        // Can be null from the LibraryException and SocketException branches.
        return categoryMessage;
    }

    private static void showErrorMessage(String msgError) {
        // Always uses the two-argument notification, with the shared translated title.
        ErrorNotifier.showErrorNotification(ErrorTitle, msgError);
    }


    /**
     * Logs customMessage and reports ex; unlike handleException, it shows nothing to the user.
     */
    public static void handleExceptionCustomMessage(Throwable ex,String customMessage)
    {
        ExceptionHandler.logException(ex,customMessage);
    }

    public static void logException(Throwable ex,String customMessage)
    {
        // Logs the caller's text and passes the exception message as a further argument; ex must
        // not be null.
        Logger.logMessage( Logger.LogType.Error
                , customMessage
                ,ex.getMessage());

        // Also hands the throwable to ACRA's ErrorReporter, as the one-argument overload does.
        ErrorReporter.getInstance().handleException(ex);
    }

    public static void logException(Throwable ex)
    {
        // Falls back to the class name when there is no message, so the logged text is never null;
        // for example, a bare NullPointerException logs "java.lang.NullPointerException".
        String message = ex.getMessage();
        if(message == null) {
            String className = ex.getClass().getName();
            message = className;
        }
        Logger.logMessage( Logger.LogType.Error, message);
        ErrorReporter.getInstance().handleException(ex);
    }

}
