/*
 * Shows a cancelable progress dialog, asks WifiManager to turn Wi-Fi on, and waits on a background
 * thread until Wi-Fi reports enabled. It then calls WifiWorkTask.doAfter and closes the dialog.
 * Cancelling the dialog cancels the Future, which cuts the wait short.
 */
package pl.zallatia.android.wapromobile.utils.connection

import android.app.Activity
import android.app.ProgressDialog
import android.content.DialogInterface
import android.net.wifi.WifiManager
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

class ExecWifiTurnOnTask (
        private val mContext: Activity,
        private val mWifiWorkTask: WifiWorkTask,
        private val mWifiManager: WifiManager,
        private val mTitle: String,
        private val mMessage: String
) {

    private var mProgressDialog: ProgressDialog? = null
    private var mFuture: Future<*>? = null
    private val executorService: ExecutorService = Executors.newSingleThreadExecutor()

    private val mOnCancelListener = DialogInterface.OnCancelListener {
        cancelTask()
    }

    fun execute() {
        onPreExecute()
        // mFuture is set only after submit returns. Until then the loop's null-safe cancel check
        // treats the task as not cancelled.
        mFuture = executorService.submit {
            doInBackground()
        }
    }

    private fun cancelTask() {
        mFuture?.cancel(true)
    }

    private fun doInBackground() {
        if (!mWifiManager.isWifiEnabled) {
            // Setting isWifiEnabled only starts the switch, so the loop below has to poll until
            // the state actually changes.
            mWifiManager.isWifiEnabled = true
        }

        var count = 0
        val max = 60
        // Checks once per second for up to 60 tries, about one minute, and stops earlier on cancel
        // or once Wi-Fi is enabled.
        while (mFuture?.isCancelled != true && !mWifiManager.isWifiEnabled && count < max) {
            try {
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
                // An interrupt from cancel(true) lands here. The flag is restored, and the loop
                // then exits through the isCancelled check.
                Thread.currentThread().interrupt()
            }
            count++
        }
        // This is reached on the executor thread whether Wi-Fi came on, the wait timed out or the
        // task was cancelled, so doAfter runs in every case.
        onPostExecute(null)
    }

    private fun onPreExecute() {
        mProgressDialog = ProgressDialog.show(mContext, mTitle, mMessage, true, true, mOnCancelListener)
    }

    private fun onPostExecute(result: Any?) {
        mWifiWorkTask.doAfter()
        dialogDismiss()
    }

    private fun dialogDismiss() {
        mProgressDialog?.dismiss()
    }

    fun onCancelled() {
        dialogDismiss()
    }
}
