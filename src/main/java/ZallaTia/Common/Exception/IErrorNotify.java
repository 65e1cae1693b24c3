/*
 * Callback that displays error notifications; ExceptionHandler.initialize registers it.
 */
package ZallaTia.Common.Exception;

public interface IErrorNotify {
    void showErrorNotification(String msg);

    void showErrorNotification(String title, String msg);
}
