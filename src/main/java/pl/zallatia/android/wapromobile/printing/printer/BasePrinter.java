/*
 * Shared base for printers. It keeps the configuration given at construction and the connection
 * set later, and subclasses read both in print. The page size defaults to the 136-sign page unless
 * a subclass overrides it.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PageSize;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Validate;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public abstract  class BasePrinter implements IPrinter {
    protected IConnection mConnection;
    protected PrinterConfiguration mPrinterConfiguration;
    public BasePrinter(PrinterConfiguration printerConfiguration) {
        mPrinterConfiguration = printerConfiguration;
    }

    @Override
    public void setConnection(IConnection connection) {
        // setConnection must run before any print that sends bytes, because subclasses use
        // mConnection directly.
        mConnection = connection;
        Validate.notNull(mConnection);
    }

    @Override
    public abstract  boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception;

    @Override
    public PageSize getPageSize () {
        return PageSize.Page136Sign;
    }


}
