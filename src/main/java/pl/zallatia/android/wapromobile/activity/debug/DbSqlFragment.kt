/*
 * Builds its views in code in onCreateView and keeps the editor, status line and table container
 * in nullable fields that onDestroyView clears. The run button calls execute, which runs the
 * editor's SQL on a new background thread through DbInspectorHelper.executeQuery. It then posts
 * the result back through a main-looper Handler. There it shows either the error text or the row
 * count together with the table drawn by DbTableRenderer.
 */
package pl.zallatia.android.wapromobile.activity.debug

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.InputType
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import pl.zallatia.android.wapromobile.R

/**
 * Runs the SQL typed by the user and shows the result as a table. The view is built in code: an
 * editor, a run button, a status line and the scrollable result table.
 */
class DbSqlFragment : Fragment() {

    /**
     * Bound to the main looper, so the result handling, which touches views, runs on the UI
     * thread.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * These exist only between onCreateView and onDestroyView; the posted result checks
     * tableLayout before use.
     */
    private var etSql: EditText? = null
    private var tvStatus: TextView? = null
    private var tableLayout: LinearLayout? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val ctx = inflater.context
        val sql = EditText(ctx).apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
            minLines = 3
            gravity = Gravity.TOP or Gravity.START
            hint = "SELECT * FROM sqlite_master"
        }
        val run = Button(ctx).apply {
            text = "Wykonaj"
            setOnClickListener { execute() }
        }
        val status = TextView(ctx)
        val table = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL }

        etSql = sql
        tvStatus = status
        tableLayout = table

        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            addView(sql, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(run, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(status, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(ScrollView(ctx).apply {
                addView(HorizontalScrollView(ctx).apply { addView(table) })
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        etSql = null
        tvStatus = null
        tableLayout = null
    }

    private fun execute() {
        // The context is captured before the thread starts; with no context, as when the fragment
        // is detached, nothing runs.
        val ctx = context ?: return
        // Blank text runs nothing.
        val sql = etSql?.text?.toString()?.takeIf { it.isNotBlank() } ?: return

        // The status changes and the old table is cleared before the query starts, so no stale
        // rows stay visible while it runs.
        tvStatus?.text = getString(R.string.db_quick_querying)
        tableLayout?.removeAllViews()

        Thread {
            val result = DbInspectorHelper.executeQuery(ctx, sql)
            handler.post {
                // The view may be gone when the query ends. A detached fragment, or a tableLayout
                // cleared by onDestroyView, drops the result.
                if (!isAdded) return@post
                val layout = tableLayout ?: return@post
                if (result.error != null) {
                    tvStatus?.text = getString(R.string.db_quick_error, result.error)
                } else {
                    val shown = result.rows.size
                    tvStatus?.text = getString(R.string.db_quick_rows_shown, shown, shown.toLong())
                    DbTableRenderer.render(layout, result)
                }
            }
        }.start()
    }
}
