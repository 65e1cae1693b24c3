/*
 * Renders each checked document to a PDF file on one background thread and reports the outcome to
 * a Handler. Callers give it a handler, printer configuration, print options and document list
 * through the setters, then call execute. The background run forces the configuration to PDF file
 * output and builds one printer from it. It then pairs that printer with a per-document print
 * object, and in a finally block posts either Success or an Error carrying the companion's text.
 */
package pl.zallatia.android.wapromobile.utils.Mail

import ZallaTia.Common.Exception.ExceptionHandler

import android.os.Bundle
import android.os.Handler

import java.io.FileNotFoundException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration
import pl.zallatia.android.wapromobile.printing.PrinterFactory
import pl.zallatia.android.wapromobile.printing.PrinterType
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase
import pl.zallatia.android.wapromobile.utils.HandlerMessage

class ExecCreateAttachmentTask {
    private var _handler : Handler? = null;
    private var _listCheckedDocuments: List<DocumentCube>? = null;
    private var _printerConfig: PrinterConfiguration? = null;
    private var _options: PrintOptionsBase? = null;
    /**
     * A single-thread executor queues each execute call, so runs of one instance happen one after
     * another and never in parallel.
     */
    private val executorService: ExecutorService;

    constructor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    val handler: Handler?
        get() { return this._handler; }

    /**
     * Returns at once; the result arrives only as a handler message, so all setters must have been
     * called before this.
     */
    fun execute() {
        this.executorService.submit(Runnable { this.doInBackground(); })
    }

    private fun doInBackground() {
        var failed = false
        try {
            // With no printer configuration the run ends here; failed is still false, so the
            // finally block posts Success.
            val config = _printerConfig ?: return
            // The passed configuration object itself is changed to PDF file output, whatever type
            // it held before.
            config.printerType = PrinterType.KPdfFilePrintout.value
            val printer =
                PrinterFactory.getPrinter(config, _options!!.isPrintToFile)
            // Copies the forced type into the options so document printing sees the same printer
            // type; a null type maps to 0.
            _options!!.printerType = PrinterType.getType(config.printerType ?: 0)
            for (document in _listCheckedDocuments!!) {
                // The document's file name is set with the ".pdf" suffix before its filePath is
                // read below.
                document.setMailFileNamePath(".pdf")
                val documentPrint = DocumentPrintFactory.getDocumentPrint(
                    document.documentId,
                    document.documentType,
                    _options
                )
                val printOptionsPrint: PrintOptionsBase = _options ?: break
                // A document with no printer or no print object is skipped, and this does not
                // count as a failure.
                if (printer != null && documentPrint != null) {
                    try {
                        val filePath = document.filePath ?: ""
                        printer.print(documentPrint, printOptionsPrint, filePath)
                    } catch (e: FileNotFoundException) {
                        failed = true
                        // Stops at the first file that cannot be written, leaving the remaining
                        // documents unprinted; finally still runs and posts the Error.
                        return
                    }
                }
            }
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
            failed = true
        } finally {
            // Only a failed write or a handled exception is reported as an error.
            if (failed)
                sendMessage(HandlerMessage.Error, messageCannotWriteFile)
            else
                sendMessage(HandlerMessage.Success, "")
        }
    }

    /**
     * Each report carries its text under the "TEXT" bundle key, empty for Success; it needs a
     * handler set, or the !! throws.
     */
    private fun sendMessage(what: HandlerMessage, messageText: String) {
        val message = _handler!!.obtainMessage(what.value)
        val messageData = Bundle()
        messageData.putString("TEXT", messageText)
        message.data = messageData
        _handler!!.sendMessage(message)
    }

    fun setListCheckedDocuments(listCheckedDocuments: List<DocumentCube>) {
        _listCheckedDocuments = listCheckedDocuments
    }

    fun setHandler(handler: Handler) {
        _handler = handler
    }

    fun setPrinterConfig(printerConfig: PrinterConfiguration) {
        _printerConfig = printerConfig
    }

    fun setPrintOptions(options: PrintOptionsBase) {
        _options = options
    }

    companion object {
        private const val messageCannotWriteFile: String = "Nie udało się zapisać wydruku do pliku."
    }
}
