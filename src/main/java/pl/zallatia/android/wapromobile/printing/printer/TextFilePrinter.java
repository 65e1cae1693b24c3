/*
 * Writes a print to a file rather than a device, in the configured code page. It produces PDF for
 * the PDF printout, other-application and cloud print types, and plain text for every other type.
 */
package pl.zallatia.android.wapromobile.printing.printer;

import pl.zallatia.android.wapromobile.printing.PrinterConfiguration;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.export.TextFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;

public class TextFilePrinter extends BasePrinter {

    private TextFileExporter mExporter;
    private PDFFileExporter mPDFExporter;


    public TextFilePrinter(PrinterConfiguration printerConfiguration) {
        super(printerConfiguration);

    }

    @Override
    public boolean print(PrintBase printBase, PrintOptionsBase printOptions, String filePath) throws Exception {

        // Only the PDF path honours the colour option; the text path ignores the print options
        // entirely.
        switch (PrinterType.getType(mPrinterConfiguration.getPrinterType())) {
            case KPdfFilePrintout: case KOtherApplication: case KGoogleCloudPrint:
                // The exporter is recreated on each call, so nothing carries over between prints.
                mPDFExporter = new PDFFileExporter(printBase, mPrinterConfiguration.getContext());
                mPDFExporter.setUseColors(printOptions.isUseColors());
                mPDFExporter.export();
                mPDFExporter.saveToFile(filePath, mPrinterConfiguration.getCodePage());
            break;
        default:
            mExporter = new TextFileExporter(printBase, mPrinterConfiguration.getContext());
            mExporter.export();
            mExporter.saveToFile(filePath, mPrinterConfiguration.getCodePage());
        }

        // Always reports success; failures surface only as exceptions thrown by the exporters.
        return true;
    }
}
