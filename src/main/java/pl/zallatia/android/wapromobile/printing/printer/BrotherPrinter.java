/*
 * Printer type that takes the common configuration, but its print sends nothing and always returns
 * false.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

public class BrotherPrinter extends BasePrinter {
    public BrotherPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase printBase, PrintOptionsBase printOptionsBase, String filePath) throws Exception {
        return false;
    }
}
