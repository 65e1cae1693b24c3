/*
 * Contract for printer back ends: render a print either to a file path or over a connection,
 * report success as a boolean, and report the page size.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PageSize;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public interface IPrinter {
    boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception;
    void setConnection(IConnection connection);
    PageSize getPageSize();

}
