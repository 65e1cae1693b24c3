/*
 * Wraps another ExecutorService so that a task shows a progress indicator while it runs. The style
 * given at construction picks a dialog shown through the activity's fragment manager, the
 * title-bar progress bar, or nothing. Lifecycle calls pass straight to the wrapped executor.
 * showProgress and hideProgess share the progressDialog and progressBar fields, and every run
 * pairs one show with one hide in a finally block, so the indicator is cleared even when the task
 * throws.
 */
package pl.zallatia.android.opt.presentation.shared

import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity

import java.util.concurrent.Callable
import java.util.concurrent.ExecutorService
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit

import pl.zallatia.android.wapromobile.R

class CustomExecutorService (private val executor : ExecutorService, private val context : AppCompatActivity, private val message : String?
        , private val style : Int, private var listener : DialogInterface.OnCancelListener?
       )  : ExecutorService {
    /**
     * Set only while a dialog is up; a second show while it is set does nothing, and the first
     * hide clears it.
     */
    private var progressDialog : ProgressDialog? = null
    private var progressBar : ProgressBar? = null
    /**
     * Tasks run on executor threads, so view changes are posted here to reach the UI thread.
     */
    private val mainThreadHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Used only to tag the log lines written when progress is shown or hidden.
     */
    var workKind : DataTask.WorkKind = DataTask.WorkKind.None

    /**
     * Unlike execute(Runnable), both show and hide run on the worker thread, and the callback is
     * posted to the main thread after the command ends, whether or not it threw.
     */
    fun execute (command : Runnable, callback : Runnable?) {
        executor.execute {
            showProgress()
            try {
              command.run()
            } finally {
                mainThreadHandler.post(Runnable {
                    callback?.run()
                })
                hideProgess()
            }
        }
    }

    fun showProgress() {
        try {
            if (style == STYLE_PROGRESS) {
                if (progressDialog == null) {
                    var ctx: FragmentActivity? = null
                    if (context is FragmentActivity) {
                        ctx = context
                    }
                    // A dialog needs a fragment manager, so a context that is not a
                    // FragmentActivity shows nothing.
                    var isErrorContext = (ctx == null || ctx.supportFragmentManager == null)
                    if (!isErrorContext) {
                        progressDialog = ProgressDialog().apply {
                            this.setContext(this@CustomExecutorService.context)
                        }

                        if (message != null && progressDialog != null) {
                            progressDialog?.setMessage(message)
                        }

                        progressDialog?.show(ctx!!.supportFragmentManager, "LoadDataProgress")
                        // The dialog stays non-cancelable unless a cancel listener was given, in
                        // which case cancelling it reports to that listener.
                        progressDialog?.isCancelable = false
                        Log.i("____showProgress__" + workKind, " OK ")
                        if (listener != null) {
                            progressDialog?.isCancelable = true
                            progressDialog?.setOnCancelListener(listener!!)
                        }
                    }
                }
            } else if (style == STYLE_PROGRESS_ON_TITLE_BAR) {
                 // Looked up on every call and kept in the field so hideProgess hides the same
                 // view.
                 progressBar = context.findViewById(R.id.title_progress_bar) as ProgressBar?
                if (progressBar != null) {
                    val bar = progressBar
                    mainThreadHandler.post { bar?.visibility = View.VISIBLE }
                }
            }
        } catch (ex : Exception) {
            // failures while showing progress are ignored
        }
    }

    fun hideProgess () {

            if (progressDialog != null) {
                try {
                    if (progressDialog != null)
                        progressDialog!!.dismiss()
                    // Clearing the field lets the next showProgress create a fresh dialog.
                    progressDialog = null
                } catch (ex: Exception) {
                    Log.i("____ex__" + workKind, " " + ex.message)
                }
            }
            if (progressBar != null) {
                val bar = progressBar
                mainThreadHandler.post { bar?.visibility = View.INVISIBLE }
            }

    }

    override fun shutdown() {
        executor.shutdown()
    }

    override fun shutdownNow(): MutableList<Runnable> {
        return executor.shutdownNow()
    }

    override fun isShutdown(): Boolean {
            return executor.isShutdown()
    }

    override fun isTerminated(): Boolean {
        return executor.isTerminated()
    }

    override fun awaitTermination(timeout: Long, unit: TimeUnit): Boolean {
        return executor.awaitTermination(timeout, unit)
    }

    override fun <T> invokeAll(collection: MutableCollection<out Callable<T>>): MutableList<Future<T>>? {
        return null
    }

    override fun <T> invokeAll(
        collection: MutableCollection<out Callable<T>>,
        timeout: Long,
        timeUnit: TimeUnit
    ): MutableList<Future<T>>? {
        return null
    }

    override fun <T> invokeAny(collection: MutableCollection<out Callable<T>>): T? {
       return null
    }

    override fun <T> invokeAny(collection: MutableCollection<out Callable<T>>, timeout: Long, timeUnit: TimeUnit): T? {
        return null
    }

    /**
     * Here progress is shown on the caller's thread before queuing, while hiding happens on the
     * worker thread after the command.
     */
    override fun execute(command: Runnable) {
        showProgress()
                executor.execute {
                    try {
                        command.run()
                    } finally {
                        hideProgess()
                    }
                }
            }

    /**
     * Returns the wrapped executor's future; showing and hiding both run inside the task on the
     * worker thread.
     */
    override fun submit(task: Runnable): Future<*> {
        val future = executor.submit(Runnable {
            showProgress()
            try {
                task.run()
            } finally {
                hideProgess()
            }
        })

        return future
    }

    override fun <T : Any?> submit(runnable: Runnable, result: T): Future<T>? {
        return null
    }

    override fun <T : Any?> submit(callable: Callable<T>): Future<T>? {
        return null
    }

    enum class WorkKind {
        None,
        LoadData,
        SortData,
        UpdateData
    }

    companion object {
        /**
         * With STYLE_NO_PROGRESS neither branch of showProgress matches, so tasks run with no
         * indicator.
         */
        const val STYLE_NO_PROGRESS = 0
        const val STYLE_PROGRESS = 1
        const val STYLE_PROGRESS_ON_TITLE_BAR = 2
    }
}
