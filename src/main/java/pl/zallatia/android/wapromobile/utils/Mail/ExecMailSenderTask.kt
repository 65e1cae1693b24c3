/*
 * Mails each checked document's file on one background thread and reports through a Handler. It
 * posts a Start message, then one Progress message per document, then a single Success or Error.
 * Failures for one document are caught, so the loop moves on, and their texts build up into one
 * numbered error list. Temporary mail files are deleted in the finally block whatever the outcome.
 * setListCheckedDocuments and setHandler must both be called before execute.
 */
package pl.zallatia.android.wapromobile.utils.Mail

import ZallaTia.Common.Exception.ExceptionHandler

import android.os.Bundle
import android.os.Handler

import java.io.UnsupportedEncodingException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import javax.mail.MessagingException

import pl.zallatia.android.wapromobile.utils.HandlerMessage

class ExecMailSenderTask {
    private var _handler : Handler? = null;
    private var _listCheckedDocuments : List<DocumentCube>? = null;
    private val executorService: ExecutorService;
    protected val _mailManager: MailSenderManager = MailSenderManager();
    /**
     * Numbers the error entries; it starts at 1 and is a field, so the numbering carries on across
     * several execute calls on the same instance.
     */
    private var errorCount = 1;

    constructor() {
        executorService = Executors.newSingleThreadExecutor();
    }

    val handler : Handler?
        get() { return this._handler; }

    fun execute() {
        this.executorService.submit(Runnable { this.doInBackground(); })
    }

    private fun doInBackground() {
        try {
            sendMessage(HandlerMessage.Start, MsgStartSending)
            var counter = 0;

            var result = true
            var errors = "";
            for (documentCube in _listCheckedDocuments!!)
            {
                // The counter is pre-incremented so the first document reports 1; for the third of
                // five documents the placeholders receive "3" and 5.
                sendMessage(HandlerMessage.Progress, java.lang.String.format(MsgSendingProgress, (++counter).toString(), _listCheckedDocuments!!.size))
                try {
                    val filePaths: MutableList<String> = ArrayList<String>()
                    // Each mail has exactly one attachment, the document's file path with
                    // extension, and a null path becomes an empty string.
                    val path = documentCube.filePathWithExtension ?: ""
                    filePaths.add(path)

                    // A false return counts as a failure with the generic message, the same text
                    // used for an unexpected exception.
                    if (!this._mailManager.SendMail(documentCube.mails ?: arrayOf<String>(), documentCube.number ?: "", filePaths))
                    {
                        result = false
                        errors = addMsgError(errors, MsgCannotSending);
                    }
                }
                catch (e: UnsupportedEncodingException) {
                    result = false
                    errors = addMsgError(errors, MsgCannotSending + errorExtension + e.toString());
                }
                catch (e: MessagingException) {
                    result = false
                    // This message names the document number and appends the message of the nested
                    // exception as detail.
                    val errorMessage : String = java.lang.String.format(MsgCannotSendingShort, documentCube.number ?: "") + errorExtension + e.nextException?.message;
                    errors = addMsgError(errors, errorMessage)
                }
                catch (e: Exception) {
                    result = false
                    errors = addMsgError(errors, MsgCannotSending)
                }
            }
            // result turns false on any failed document, so one failure makes the whole run report
            // Error even if the other mails went out.
            if (result) {
                sendMessage(HandlerMessage.Success, MsgSendingSuccess)
            } else {
                sendMessage(HandlerMessage.Error, errors)
            }
        } catch (ex: Exception) {
            // Errors outside the per-document catches go only to ExceptionHandler; no final
            // Success or Error is posted in that case.
            ExceptionHandler.handleException(ex);
        } finally {
            // Runs after both success and failure, so temporary mail files are removed whichever
            // way the run ends.
            MailSenderManager.deleteMailTemp();
        }
    }

    /**
     * Example: errors "" with errorCount 1 and error "X" gives "1: X\n\n", and the next entry is
     * numbered 2.
     */
    private fun addMsgError(errors : String, error : String) : String {
        return errors + (errorCount++).toString() + ": " + error + "\n\n";
    }

    /**
     * Packs the text under the "TEXT" bundle key; a handler must already be set, or the !! throws.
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

    fun setHandler(mailHd: Handler) {
        _handler = mailHd
    }

    companion object {
        const val MsgStartSending = "Rozpoczęcie wysyłania."
        const val MsgSendingProgress = "Dokument %s z %s"
        const val MsgCannotSending = "Nie udało się wysłać dokumentu. Sprawdź konfigurację poczty."
        const val MsgCannotSendingShort = "Wystąpił błąd podczas wysyłania dokumentu %s."
        const val MsgSendingSuccess = "Wysyłanie zakończone powodzeniem."
        private const val errorExtension = "\n\nSzczegóły błędu:\n "
    }
}
