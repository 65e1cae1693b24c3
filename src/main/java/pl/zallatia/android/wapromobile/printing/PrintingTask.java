/*
 * Prints a list of selected documents on a background thread and reports each step to an Android
 * Handler. Before execute, a caller sets the document list, the handler, the connection and the
 * flag for opening another app through the setters. doInBackground gets a printer from
 * PrinterFactory, builds a PrintBase for each document, prints it, and raises the document's print
 * count in the database. Each message uses a HandlerMessage value as its what and carries its text
 * under the key TEXT. On the UI thread, onPostExecute either passes a caught exception to
 * ExceptionHandler or, when asked, merges the written PDFs and opens them in a viewer.
 */
package pl.zallatia.android.wapromobile.printing;

import ZallaTia.Common.Exception.ExceptionHandler;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.printing.export.BaseExporter;
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter;
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase;
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase;
import pl.zallatia.android.wapromobile.printing.printer.IPrinter;
import pl.zallatia.android.wapromobile.printing.printer.ThermalPrinter;
import pl.zallatia.android.wapromobile.utils.HandlerMessage;
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube;
import pl.zallatia.android.wapromobile.utils.connection.IConnection;

public class PrintingTask extends AsyncTask<Object, Object, Object>
{
    private static final String msgStartPrint = "Rozpoczęcie drukowania...";
    private static final String msgDefaultErrorPrint = "Drukowanie nie powiodło się.\n";
    private static final String msgSuccessPrint = "Drukowanie zakończone powodzeniem.";
    private static final String msgPrintBodyNotDefined = "Wydruk dla tej drukarki nie jest zdefiniowany.";
    private static final String msgErrorWriteToFilePrint = "Błąd zapisu do pliku.";
    private static final String msgErrorSendBytesPrint = "Problem z połączeniem.";
    private static final String msgErrorUpdateDataBase = "Problem z zapisem do bazy.";
    private  static final String MsgSendingProgress = "Dokument %s z %s";

    /**
     * Set by setListCheckedDocuments, which also sizes files to the same length; doInBackground
     * walks it in order, so the counter in progress messages runs from 1 to its size.
     */
    private List<DocumentCube> _listCheckedDocuments = null;

    private Handler _handler;
    private IConnection _connection;

    /**
     * One PDF path per printed document, filled in order only when _startOtherPrintingApp is true;
     * onPostExecute reads it to merge or open the output.
     */
    private String[] files;
    private boolean _startOtherPrintingApp = false;
    /**
     * Written on the background thread and read in onPostExecute, which runs after doInBackground
     * returns; when it is non-null it replaces the PDF-opening step.
     */
    private Exception _exceptionFromPrintProcess = null;

    private PrintOptionsBase _printoutOptions;
    private PrinterConfiguration _printerConfig;

    public PrintingTask(PrintOptionsBase printoutOptions, PrinterConfiguration printerConfig)
    {
       _printoutOptions = printoutOptions;
       _printerConfig = printerConfig;
    }

    @Override
    protected Object doInBackground(Object... params) {

        // Start is posted before the printer lookup, so the receiver sees it even when the lookup
        // fails.
        sendMessage(HandlerMessage.Start, msgStartPrint);

        try{

            // isPrintToFile lets the factory pick a printer for file output; a null result becomes
            // an exception, which the outer catch reports.
            IPrinter printer = PrinterFactory.getPrinter(_printerConfig, _printoutOptions.isPrintToFile());
            if( printer == null ) {
                throw new Exception("Brak drukarki dla procesu drukowania.");
            }

            // Must run before the loop: for a ThermalPrinter it copies the printer's trailing
            // empty line count into the options that every PrintBase receives.
            actualizePrintOptions(printer);
            if (!_printoutOptions.isPrintToFile())
            {
                // A file printer gets no connection; for device printing, setConnection must be
                // called before execute.
                printer.setConnection(_connection);
            }

            boolean isCommonPrintError = false;
            int counter = 0, index = 0;

            String fileName = "";

            // For each document: build the print body, post progress, print, record the file name,
            // then update the print count. A missing body or a FileNotFoundException ends the run
            // with an Error and no Success, while a failed print breaks the loop after an Error.
            for (DocumentCube cube : _listCheckedDocuments) {
                PrintBase p = DocumentPrintFactory.getDocumentPrint(cube.getDocumentId(), cube.getDocumentType(), _printoutOptions, printer.getPageSize());
                if( p == null ) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgPrintBodyNotDefined);
                    return null;
                }
                counter++;
                // Example: with three documents, the second pass fills the format with 2 and 3.
                sendMessage(HandlerMessage.Progress, String.format(MsgSendingProgress, String.valueOf(counter), _listCheckedDocuments.size()));
                try {
                    // print returns false on failure, so the flag stores its inverse; the cube's
                    // file path is passed as the output name.
                    isCommonPrintError = !printer.print(p, _printoutOptions, cube.getFilePath());
                    fileName = cube.getFilePath();
                    if (_startOtherPrintingApp)
                    {
                        // The cube path has no extension, so the PDF one is appended both for the
                        // merge list and for the name shown in the Success text; index advances
                        // only on this branch.
                        files[index++] = cube.getFilePath() + BaseExporter.FILE_EXTENSION_PDF;
                        fileName += BaseExporter.FILE_EXTENSION_PDF;
                    }
                } catch (FileNotFoundException e) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorWriteToFilePrint);
                    return null;
                }

                if (isCommonPrintError) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorSendBytesPrint);
                    break;
                }
                // Runs only after a successful print; its own failures post an Error but do not
                // stop the loop.
                AfterPrintSuccess(cube.getDocumentType(), cube.getDocumentId());
            }

            // The flag holds only the last document's result, and the loop breaks on the first
            // failure, so this is true only when every document printed. An empty list also posts
            // Success, with an empty file name.
            if (!isCommonPrintError) {
                sendMessage(HandlerMessage.Success, msgSuccessPrint + "\n\n" + fileName );
            }
        }
        catch (Exception ex)
        {
            // Any other exception posts a generic Error and is kept, so the exception handler runs
            // later on the UI thread.
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint);
            _exceptionFromPrintProcess = ex;
        }
        return null;
    }
    /**
     * Only a ThermalPrinter changes the options; for other printers the end-line count stays as
     * the caller set it.
     */
    private void actualizePrintOptions(IPrinter printer)
    {
        if (printer instanceof ThermalPrinter)
        {
            _printoutOptions.setCountEndEmptyLine(((ThermalPrinter) printer).getmCountEndLine());
        }
    }

    @Override
    protected void onPostExecute(Object result) {

        // An exception from the background run skips the PDF hand-off entirely.
        if( _exceptionFromPrintProcess != null ) {
            ExceptionHandler.handleException(_exceptionFromPrintProcess );
        }
        else {
            if (_startOtherPrintingApp)
            {
                try {
                    WaproMobileApplication application = Application.getInstance().getApplication();
                    String fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf");
                    // Several PDFs are merged into one temporary file in the configured write
                    // location; a single PDF is opened under its own path.
                    if (files.length > 1) {
                        PDFFileExporter.mergePDFFiles(files, fileName);
                    } else fileName = files[0];

                    Log.d("PRINTING", "fileName=\"" + fileName + "\"");

                    File file = new File(fileName);
                    // The authority is the package name plus .provider and must match a
                    // FileProvider declared for the app, otherwise getUriForFile throws and the
                    // catch below handles it.
                    Uri pdfUri = FileProvider.getUriForFile(
                            _printerConfig.getContext(), _printerConfig.getContext()
                                    .getApplicationContext()
                                    .getPackageName() + ".provider", file);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(pdfUri, "application/pdf");
                    // The read grant lets the viewer open the content URI; NEW_TASK is needed
                    // because the activity starts from the application context rather than an
                    // activity.
                    intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION );
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    List<ResolveInfo> resInfoList = application.getPackageManager()
                            .queryIntentActivities(intent, 0);

                    // Without an app that can view PDFs the intent is dropped, instead of throwing
                    // ActivityNotFoundException.
                    if (resInfoList.size() > 0) {
                        application.startActivity(intent);
                    }
                }catch (Exception e)
                {
                    ExceptionHandler.handleException(e);
                }
            }
        }

        super.onPostExecute(result);
    }

    /**
     * Maps the numeric type through DocumentType.getType. Trade documents and cash documents are
     * looked up through different entity classes, and a receipt counts only when printed on a
     * KPosnetThermal printer. Unlisted types and documents that are not found are left unchanged.
     */
    private void AfterPrintSuccess(Integer documentType, Integer documentId) {

        try
        {
            switch (DocumentType.getType(documentType)) {
                case Faktura:
                case Wz:
                case Mw:
                case Su:
                case ZamowienieOdb:
                case ZamowienieDost:
                case Offer:
                {
                    Document doc = Document.find(documentId);
                    if (doc != null)
                        doc.UpdatePrintCount();
                    break;
                }
                case Kp:
                case Kw:
                {
                    FinancialDocument doc = FinancialDocument.find(documentId);
                    if (doc != null)
                        doc.UpdatePrintCount();
                    break;
                }
                case Paragon:
                {
                    if (_printoutOptions.getPrinterType() == PrinterType.KPosnetThermal) {
                        Document doc = Document.find(documentId);
                        if (doc != null)
                            doc.UpdatePrintCount();
                    }
                    break;
                }
            }
        }
        catch (Exception e)
        {
            sendMessage(HandlerMessage.Error, msgDefaultErrorPrint + msgErrorUpdateDataBase);
            e.printStackTrace();
        }
    }

    /**
     * _handler must be set before execute, or this throws on the first message.
     */
    private void sendMessage(HandlerMessage type, final String text)
    {
        Message msg = _handler.obtainMessage(type.getValue());
        Bundle b = new Bundle();
        b.putString("TEXT", text);
        msg.setData(b);
        _handler.sendMessage(msg);
    }

    public void setListCheckedDocuments(List<DocumentCube> listCheckedDocuments) {
        this._listCheckedDocuments = listCheckedDocuments;
        // Because files is sized here, this setter must run before execute.
        files = new String[listCheckedDocuments.size()];
    }

    public void setStartOtherPrintingApp(boolean _startOtherPrintingApp) {
        this._startOtherPrintingApp = _startOtherPrintingApp;
    }

    public void setHandler(Handler _handler) {
        this._handler = _handler;
    }

    public void setConnection(IConnection mConnection) {
        this._connection = mConnection;
    }
}
