/*
 * Drives thermal printers, choosing the exporter, page width and end-line count from the
 * configured thermal model code. A missing code is treated as 0 (UNKNOWN). print exports through
 * the chosen exporter, then either saves to a file or sends the byte buffers over the connection
 * for each copy, with short gaps between buffers. An UNKNOWN or unmatched model gets no exporter,
 * so print returns false, while the page size falls back to the 136-sign default.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import java.util.List;

import pl.zallatia.android.wapromobile.printing.PageSize;
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.export.ExtechExporter;
import pl.zallatia.android.wapromobile.printing.export.MefaImprimantaExporter;
import pl.zallatia.android.wapromobile.printing.export.ThermalPrinterExporter;
import pl.zallatia.android.wapromobile.printing.export.ThermalPrinterExporter80sign;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Validate;

public class ThermalPrinter extends BasePrinter {

    private ThermalPrinterExporter mExporter;

    public ThermalPrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);
    }

    @Override
    public boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception {
        boolean result = false;
        boolean sent = false;

        Validate.notNull(printBase);

        mExporter = getExporter(printBase);

        if (mExporter != null) {
            mExporter.export();

            if (printOptions.isPrintToFile()) {     // print to file
                mExporter.saveToFile(filePath, mPrinterConfiguration.getCodePage());
                result = true;
            } else {    // print to printer
                List<byte[]> bytes = mExporter.getBytes(mPrinterConfiguration.getCodePage());

                // Starts true so the first copy runs; a failed send stops every remaining copy.
                sent = true;


                for (int i = 0; i < printOptions.getNumOfCopies() && sent; i++) {
                    int index = 1;
                    int size = bytes.size();
                    for (byte[] buffer : bytes) {


                        sent = mConnection.sendBytes(buffer, buffer.length);

                        if (!sent) {
                            break;
                        }

                        // A 100 ms gap between buffers, skipped after the last one; e.g. four
                        // buffers give three gaps per copy.
                        if (index < size) {
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }

                        index++;
                    }

                    // When pausing after form feed is enabled, waits 5 seconds after each copy,
                    // including the last. Unlike the in-loop sleep, an interrupt here propagates
                    // to the caller.
                    if(printOptions.isPauseAfterFormFeed()) {
                        Thread.sleep(5000);
                    }
                }

                result = sent;
            }
        }

        return result;
    }

    /**
     * MEFA and VLINE share the 80-sign exporter, and only MEFA IMPRIMANTA also receives the code
     * page. Every model passes the A4 print-length setting.
     */
    private ThermalPrinterExporter getExporter(PrintBase source) {
        ThermalPrinterExporter exporter = null;
        int modelType = (mPrinterConfiguration.getPrinterThermalModelType() != null) ? mPrinterConfiguration.getPrinterThermalModelType(): 0;
        ThermalPrinterModelType printerType = ThermalPrinterModelType.getModel(modelType);

        switch (printerType) {
            case MEFA:
            case VLINE:
                exporter = new ThermalPrinterExporter80sign(source, mPrinterConfiguration.getContext(), mPrinterConfiguration.getPrintLengthA4());
                break;

            case MEFA_IMPRIMANTA:
                exporter = new MefaImprimantaExporter(source, mPrinterConfiguration.getContext(), mPrinterConfiguration.getCodePage(), mPrinterConfiguration.getPrintLengthA4());
                break;

            case EXTECH:
                exporter = new ExtechExporter(source, mPrinterConfiguration.getContext(), mPrinterConfiguration.getPrintLengthA4()) ;
                break;
            default:
                break;
        }

        return exporter;
    }

    @Override
    public PageSize getPageSize () {
        PageSize pageSize = PageSize.Page136Sign;

        int modelType = (mPrinterConfiguration.getPrinterThermalModelType() != null) ? mPrinterConfiguration.getPrinterThermalModelType(): 0;
        ThermalPrinterModelType printerType = ThermalPrinterModelType.getModel(modelType);

        switch (printerType) {
            case MEFA:
            case VLINE:
            case EXTECH:
                pageSize = PageSize.Page80Sign;
                break;

            case MEFA_IMPRIMANTA:
                pageSize = PageSize.Page59Sign;
                break;
        }

        return  pageSize;
    }

    /**
     * Number of end lines: 4 for VLINE and EXTECH, and 2 for every other model, including UNKNOWN.
     */
    public int getmCountEndLine () {
        int endLine = 2;
        int modelType = (mPrinterConfiguration.getPrinterThermalModelType() != null) ? mPrinterConfiguration.getPrinterThermalModelType(): 0;
        ThermalPrinterModelType printerType = ThermalPrinterModelType.getModel(modelType);

        switch (printerType) {
            case VLINE:
            case EXTECH:
                endLine = 4;
                break;
            default:
                break;
        }

        return endLine;
    }
}
