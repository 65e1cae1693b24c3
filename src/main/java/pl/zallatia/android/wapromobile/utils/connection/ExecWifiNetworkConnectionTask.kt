/*
 * Shows a cancelable progress dialog while a background thread waits for the Wi-Fi supplicant to
 * reach the COMPLETED state, then runs the caller's WifiWorkTask.doAfter and closes the dialog.
 * execute must be called first, because it opens the dialog before the polling is submitted.
 * Cancelling the dialog cancels the Future, which ends the polling early.
 */
package pl.zallatia.android.wapromobile.utils.connection

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.wifi.SupplicantState
import android.net.wifi.WifiManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ExecWifiNetworkConnectionTask(
    private val mContext: Activity,
    private val mWifiWorkTask: WifiWorkTask,
    private val mWifiManager: WifiManager,
    private val mTitle: String,
    private val mMessage: String
) {

    private var mProgressDialog: ProgressDialog? = null
    /**
     * This is assigned only after submit returns, so the worker may briefly read null here. The
     * null-safe check in the loop counts that as not cancelled.
     */
    private var mFuture: Future<*>? = null
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    /**
     * The dialog is created as cancelable, so dismissing it with back or an outside tap reaches
     * this listener and interrupts the worker.
     */
    private val mOnCancelListener = DialogInterface.OnCancelListener {
        cancelTask()
    }

    fun execute() {
        onPreExecute()
        mFuture = executorService.submit {
            doInBackground()
        }
    }

    protected fun cancelTask() {
        mFuture?.cancel(true)
    }

    private fun doInBackground() {
        var wifiInfo = mWifiManager.connectionInfo
        var count = 0
        val max = 120
        // Polls every 500 ms for at most 120 rounds, which is about 60 seconds. It stops early
        // when the Future is cancelled or the supplicant reports COMPLETED.
        while (mFuture?.isCancelled != true && wifiInfo.supplicantState != SupplicantState.COMPLETED && count < max) {
            wifiInfo = mWifiManager.connectionInfo
            try {
                Thread.sleep(500)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // cancel(true) interrupts the sleep. Restoring the flag here keeps the interrupt
                // visible, and the next loop check sees isCancelled and exits.
                Thread.currentThread().interrupt()
            }
            count++
        }
        // This runs on the executor thread however the loop ended, so doAfter is called after
        // success, timeout and cancel alike.
        onPostExecute(null)
    }

    private fun onPreExecute() {
        mProgressDialog = ProgressDialog.show(mContext, mTitle, mMessage, true, true, mOnCancelListener)
    }

    private fun onPostExecute(result: Any?) {
        mWifiWorkTask.doAfter()
        dialogDismiss()
    }

    protected fun onCancelled() {
        mWifiManager.disconnect()
        dialogDismiss()
    }

    private fun dialogDismiss() {
        mProgressDialog?.dismiss()
    }
}
