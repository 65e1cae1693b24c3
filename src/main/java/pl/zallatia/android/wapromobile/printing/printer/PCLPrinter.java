/*
 * Prints documents as PCL through an exporter chosen from the configured graphic model. HP Deskjet
 * and PCL3 share the PCL3 exporter, PCL5 gets its own, and any other model gets no exporter, so
 * print returns false. The exporter receives the code page and copy count and runs its export. It
 * then either saves to the given file or hands its byte buffers to the connection.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.export.PCL3Exporter;
import pl.zallatia.android.wapromobile.printing.export.PCL5Exporter;
import pl.zallatia.android.wapromobile.printing.export.PCLExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

public class PCLPrinter extends BasePrinter {

    private PCLExporter mPClExporter;

    public PCLPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception {
        boolean result = false;
        // Starts true so the copy loop runs. If the exporter returns no buffers, print reports
        // success with nothing sent.
        boolean sent = true;

        mPClExporter = getExporter(printBase);

        if (mPClExporter != null) {
            mPClExporter.setCodePage(mPrinterConfiguration.getCodePage());
            mPClExporter.setNumberOfCopies(printOptions.getNumOfCopies());
            mPClExporter.export();

            if (printOptions.isPrintToFile()) {   // print to file
                mPClExporter.saveToFile(filePath, mPrinterConfiguration.getCodePage());
                result = true;
            } else {    // print to printer

                List<byte[]> bytes = mPClExporter.getBytes(mPrinterConfiguration.getCodePage());
                // When the exporter can print multiple copies itself, the stream already carries
                // the copy count, so it is sent once. Otherwise it is sent once per copy, e.g. 3
                // copies means three passes.
                int copies = mPClExporter.canPrintMultipleCopies()
                        ? 1
                        : printOptions.getNumOfCopies();

                for (int i = 0; i < copies && sent; i++) {
                    for (byte[] buffer : bytes) {
                        sent = mConnection.sendBytes(buffer, buffer.length);
                        if (!sent) {
                            // Stops this copy, and the outer loop also ends because sent is false.
                            break;
                        }
                    }
                    // The 400 ms pause follows every copy, including the last.
                    if (printOptions.isPauseAfterFormFeed()) {
                        Thread.sleep(400);
                    }
                }
                result = sent;
            }
        }

        return result;
    }

    private PCLExporter getExporter(PrintBase source) {
        PCLExporter exporter = null;

        // A missing model setting is treated as code 0, which maps to UNKNOWN.
        int modelType = (mPrinterConfiguration.getPrinterGraphicModelType() != null) ? mPrinterConfiguration.getPrinterGraphicModelType(): 0;
        GraphicPrinterModelType graphicModel = GraphicPrinterModelType.getModel(modelType);

        switch (graphicModel){
            case HP_DESKJET:
            case PCL3:
                exporter = new PCL3Exporter(source, mPrinterConfiguration.getContext());
                break;
            case PCL5:
                exporter = new PCL5Exporter(source, mPrinterConfiguration.getContext());
                break;
            default:
                break;
        }

        return  exporter;
    }
}
