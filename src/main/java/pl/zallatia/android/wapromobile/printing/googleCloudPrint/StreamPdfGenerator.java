/*
 * Exports a PDF in memory for each document through PDFFileExporter and returns the output stream
 * of the last one exported; an empty list returns null.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.List;

import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory;
import pl.zallatia.android.wapromobile.printing.PrinterType;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;

public class StreamPdfGenerator {
    /**
     * The exporter is held in a static field shared by every call, and each document replaces it.
     */
    private static PDFFileExporter mPDFExporter;

    public static ByteArrayOutputStream getStream(Context context,
                                                  PrintOptionsBase printOptions,
                                                  List<DocumentCube> mDocList) throws Exception {
        ByteArrayOutputStream bos = null;
        for(DocumentCube doc : mDocList) {
            // The printer type is set to PDF file output before each document's builder is made,
            // so the builder is created for PDF export.
            printOptions.setPrinterType(PrinterType.KPdfFilePrintout);
            PrintBase printable = DocumentPrintFactory.getDocumentPrint
                    (doc.getDocumentId(), doc.getDocumentType(), printOptions);
            mPDFExporter = new PDFFileExporter(printable, context);
            mPDFExporter.setUseColors(printOptions.isUseColors());
            mPDFExporter.export();
            // bos is replaced on each pass, so only the last document's stream reaches the caller.
            bos = mPDFExporter.getOutputStream();
        }
        return bos;
    }
}
