/*
 * Renders a list of documents to PDF files on one background thread, merges them into a single
 * file when there is more than one, reads that file into memory and hands it to the cloud-print
 * window. Progress, errors and success go to a Handler as messages with the text under the "TEXT"
 * key, so setHandler must be called before execute. The cancelPrintJob flag links the loop and
 * onPostExecute: only a successful print clears it, and onPostExecute does nothing while it is
 * set. Call shutdown once no further execute calls are needed.
 */
package pl.zallatia.android.wapromobile.printing.googleCloudPrint

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import android.os.Bundle
import android.os.Handler
import android.util.Log
import com.itextpdf.text.DocumentException
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.printing.DocumentPrintFactory
import pl.zallatia.android.wapromobile.printing.PrinterConfiguration
import pl.zallatia.android.wapromobile.printing.PrinterFactory
import pl.zallatia.android.wapromobile.printing.PrinterType
import pl.zallatia.android.wapromobile.printing.export.PDFFileExporter
import pl.zallatia.android.wapromobile.printing.printOptions.PrintOptionsBase
import pl.zallatia.android.wapromobile.utils.HandlerMessage
import pl.zallatia.android.wapromobile.utils.Mail.DocumentCube
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExecCloudPrintPdfTask(
    private val _printoutOptions: PrintOptionsBase,
    private val _printerConfig: PrinterConfiguration,
    listDocuments: List<DocumentCube>
) {
    private val _listDocuments: List<DocumentCube> = listDocuments
    private var _handler: Handler? = null
    /**
     * One output path per document, indexed by list position; an entry stays null until its
     * document has been printed.
     */
    private val files: Array<String?> = arrayOfNulls(_listDocuments.size)
    /**
     * Starts true, so an empty document list produces no file and no message: the loop never runs
     * and onPostExecute skips everything.
     */
    private var cancelPrintJob = true
    private val executorService: ExecutorService

    init {
        // Forces the options to the PDF-file printer type before PrinterFactory picks a printer
        // from them.
        _printoutOptions.setPrinterType(PrinterType.KPdfFilePrintout)
        // A single thread runs the task, so each execute call is queued behind the previous one.
        executorService = Executors.newSingleThreadExecutor()
    }

    fun setHandler(handler: Handler) {
        _handler = handler
    }

    fun execute() {
        executorService.submit { doInBackground() }
    }

    private fun doInBackground() {
        try {
            val printer = PrinterFactory.getPrinter(
                _printerConfig,
                _printoutOptions.isPrintToFile
            )
            if (printer == null) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf)
                cancelPrintJob = true
                onPostExecute()
                // The early return skips the trailing onPostExecute call at the end of the method.
                return;

            }
            var i = 0
            for (cube in _listDocuments) {
                val doc = DocumentPrintFactory.getDocumentPrint(
                    cube.documentId,
                    cube.documentType,
                    _printoutOptions,
                    printer.pageSize
                )
                // Progress is numbered from one, so the second of five documents reports "Dokument
                // 2 z 5".
                sendMessage(
                    HandlerMessage.Progress,
                    java.lang.String.format(msgPreparePdfProgress, (i + 1).toString(), _listDocuments.size.toString())
                )
                if (doc == null) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf)
                    cancelPrintJob = true
                    onPostExecute()
                    return
                }
                try {

                    // A false result from print sets the flag, and the check below then stops the
                    // loop; a null file path is passed as an empty string.
                    cancelPrintJob = !printer.print(
                        doc,
                        _printoutOptions,
                        cube.filePath ?: ""
                    )
                    // Records the path with ".pdf" appended as the file to merge, e.g. "/x/doc1"
                    // becomes "/x/doc1.pdf".
                    files[i] = "${cube.filePath ?: ""}.pdf"
                } catch (e: FileNotFoundException) {
                    sendMessage(
                        HandlerMessage.Error,
                        "$msgDefaultErrorPreparePdf$msgErrorWriteToFile"
                    )
                    cancelPrintJob = true
                    onPostExecute()
                    return
                }
                // After a failed print, no further documents are printed, and the final
                // onPostExecute call does nothing because the flag is still set.
                if (cancelPrintJob) {
                    sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf)
                    break
                }
                i++
            }
        } catch (e: Exception) {
            // Any other failure, including a missing document in the factory call, ends the same
            // way, and the stack trace is printed.
            sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf)
            cancelPrintJob = true
            e.printStackTrace()
        }
        onPostExecute()
    }

    private fun onPostExecute() {
        if (!cancelPrintJob) {
            var fileName = ""
            try {
                // Merged output goes to temp_printout.pdf. With a single document its own file is
                // sent instead, and the temp path is used only if that entry is null.
                fileName = Configuration.getFullPathForFileToWrite("temp_printout.pdf")
                // files has one slot per listed document, and every slot is filled once all prints
                // have succeeded.
                if (files.size > 1) {
                    PDFFileExporter.mergePDFFiles(
                        files,
                        fileName
                    )
                } else fileName = files[0] ?: fileName
                Log.d("PRINTING", "fileName=\"$fileName\"")
                val file = File(fileName)
                val fis = FileInputStream(file)

                // The buffer is sized from available(), and the loop keeps reading until the
                // stream reports its end.
                val bytArray = ByteArray(fis.available())
                try {
                    while (true) {
                        if (fis.read(bytArray) == -1) break
                    }
                } catch (e: Exception) {
                    println("Got exception while is -> bytearr conversion: $e")
                }
                // The bytes are copied into a ByteArrayOutputStream because that object is what is
                // passed to the cloud-print window under "FileToPrint".
                val open_cloud_print = ByteArrayOutputStream()
                open_cloud_print.write(bytArray)
                open_cloud_print.close()
                fis.close()
                sendMessage(HandlerMessage.Success, msgSuccessPreparePdf)
                runCloudPrintActivity(open_cloud_print)
            } catch (e: DocumentException) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf)
                e.printStackTrace()
            } catch (e: IOException) {
                sendMessage(HandlerMessage.Error, msgDefaultErrorPreparePdf)
                e.printStackTrace()
            }
        }
    }

    private fun sendMessage(what: HandlerMessage, messageText: String) {
        // The non-null assertion throws if setHandler was never called.
        val msg = _handler!!.obtainMessage(what.value)
        val bundle = Bundle()
        bundle.putString("TEXT", messageText)
        msg.data = bundle
        _handler!!.sendMessage(msg)
    }

    private fun runCloudPrintActivity(open_cloud_print: ByteArrayOutputStream) {
        val application: WaproMobileApplication = Application.getInstance().application
        val data_to_pass = EntityData()
        val e_parametrs = Entity(EntityType.Parameter.getValue())
        data_to_pass.setValue(e_parametrs, "FileToPrint", open_cloud_print)
        data_to_pass.setValue(e_parametrs, "Title", "Dokument z androida")
        data_to_pass.setValue(e_parametrs, "Type", "application/pdf")
        // The data is registered under the PrinterOptions window key before the GoogleCloudPrint
        // window is started, so it is already in place when that window opens.
        application
            .addContainerData(WindowType.PrinterOptions.getValue(), data_to_pass)
        application.startActivity(WindowType.GoogleCloudPrint)
    }

    fun shutdown() {
        // shutdown() lets an already submitted task finish but refuses new ones, so later execute
        // calls throw.
        executorService.shutdown()
    }

    companion object {
        /**
         * The general error text ends with a newline, so the write-error text appended after it
         * shows on its own line.
         */
        private const val msgDefaultErrorPreparePdf =
            "Przygotowanie pliku PDF nie powiodło się.\n"
        private const val msgErrorWriteToFile = "Błąd zapisu do pliku."
        private const val msgSuccessPreparePdf =
            "Przygotowanie pliku zakończone powodzeniem."
        private const val msgPreparePdfProgress = "Dokument %s z %s"
    }
}
