/*
 * Prints a document as a fiscal invoice on a Posnet-protocol device over the current connection,
 * identified only by the document's id. The print options and file path are ignored.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterProtocol;
import pl.zallatia.android.wapromobile.printing.export.TextPrinterExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.prints.FiscalDocumentPrint;

public class PosnetThermalPrinter extends BasePrinter {
    TextPrinterExporter mExporter;
    FiscalDocumentPrint printer;

    public PosnetThermalPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception {

        // A new fiscal printer object is created on every call, so setConnection must have run
        // first.
        printer = new FiscalDocumentPrint(mConnection, PrinterProtocol.POSNET);

        return printer.printInvoice(printBase.getDocumentId());
    }
}
