/*
 * Sends a print to a plain-text printer. The text exporter renders the document, and the result is
 * either saved to a file or sent over the connection as a list of byte buffers, once per requested
 * copy.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.export.TextPrinterExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Validate;

public class TextPrinter extends BasePrinter {

    private TextPrinterExporter mExporter;

    public TextPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception {
        boolean result = false;
        boolean sent = false;

        Validate.notNull(printBase);

        mExporter = new TextPrinterExporter(printBase, mPrinterConfiguration.getContext());
        mExporter.export();

        if (printOptions.isPrintToFile()) {     // print to file
            mExporter.saveToFile(filePath, mPrinterConfiguration.getCodePage());
            result = true;
        } else {    // print to printer
            List<byte[]> bytes = mExporter.getBytes(mPrinterConfiguration.getCodePage());

            // Set true so the copy loop can start. An empty buffer list leaves it true, which
            // counts as success.
            sent = true;

            // A failed send ends both loops, so the result reflects the first failure. With zero
            // copies nothing is sent and the result is true.
            for (int i = 0; i < printOptions.getNumOfCopies() && sent; i++) {
                int index = 1;
                int size = bytes.size();

                for (byte[] buffer : bytes) {
                    sent = mConnection.sendBytes(buffer, buffer.length);

                    if (!sent) {
                        break;
                    }

                    // Pauses 400 ms between buffers but not after the last one, e.g. three buffers
                    // give two pauses per copy.
                    if (index < size) {
                        try {
                            Thread.sleep(400);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    index++;
                }
            }

            result = sent;
        }

        return result;
    }

}
