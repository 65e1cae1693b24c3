/*
 * Runs a device connection attempt on a single background thread and reports its progress to the
 * caller through a Handler. Each run posts a Start message, then either an Error message or a
 * Success message, and every message carries its text in the bundle key "TEXT".
 */
package pl.zallatia.android.wapromobile.utils.connection

import android.os.Bundle
import android.os.Handler
import android.os.Message
import pl.zallatia.android.wapromobile.utils.HandlerMessage
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ExecConnectionTask(private val _connection: IConnection, private val _deviceIpMACAddress: String, private val _handler: Handler) {

    /**
     * There is a single worker thread, so calling execute twice queues the second connection
     * attempt behind the first instead of running both at once.
     */
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute() {
        executorService.submit {
            doInBackground()
        }
    }

    private fun doInBackground() {
        sendMessage(HandlerMessage.Start, MSG_START_CONNECTION)

        // connect blocks the executor thread. When it returns false, the error text comes from the
        // connection if it has one, and the fixed retry message is used otherwise.
        if (!_connection.connect(_deviceIpMACAddress)) {
            val errorMessage = _connection.getErrorMessage() ?: MSG_CANNOT_CONNECT
            sendMessage(HandlerMessage.Error, errorMessage)
            return
        }

        sendMessage(HandlerMessage.Success, "")
    }

    private fun sendMessage(what: HandlerMessage, messageText: String) {
        // The HandlerMessage value becomes Message.what, which is how the receiver tells Start,
        // Error and Success apart.
        val msg: Message = _handler.obtainMessage(what.value)
        val bData = Bundle()
        bData.putString("TEXT", messageText)
        msg.data = bData
        _handler.sendMessage(msg)
    }

    fun shutdown() {
        // shutdown accepts no new work but lets an attempt that is already queued or running
        // finish and post its messages.
        executorService.shutdown()
    }

    companion object {
        private const val MSG_START_CONNECTION = "Łączenie z urządzeniem..."
        private const val MSG_CANNOT_CONNECT = "Nie udało się połączyć. Spróbuj ponownie."
    }
}
