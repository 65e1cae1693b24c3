package pl.zallatia.android.wapromobile.activity.debug

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Fills a vertical LinearLayout with a query result: a bold header row of column names, then one
 * row per result row. Every column has the width of its longest value, so the cells line up.
 */
object DbTableRenderer {

    private const val CELL_PADDING_DP = 6
    private const val TEXT_SIZE_SP = 12f
    private const val NULL_TEXT = "NULL"

    fun render(layout: LinearLayout, result: DbInspectorHelper.QueryResult) {
        layout.removeAllViews()
        val ctx = layout.context

        // This TextView is never added; its bold paint only measures text, so each width fits the
        // bold header as well as the cells.
        val header = TextView(ctx).apply { textSize = TEXT_SIZE_SP; setTypeface(null, Typeface.BOLD) }
        val widths = result.columns.indices.map { i ->
            val texts = listOf(result.columns[i]) + result.rows.map { it.getOrNull(i) ?: NULL_TEXT }
            // A 100 px longest text at density 2 gets 2 × 12 px padding: 124 px.
            texts.maxOf { header.paint.measureText(it) }.toInt() + 2 * dp(ctx, CELL_PADDING_DP)
        }

        layout.addView(createRow(ctx, result.columns, widths, true, Color.parseColor("#CFD8DC")))
        result.rows.forEachIndexed { index, row ->
            // Alternate row colors keep long rows readable.
            val background = if (index % 2 == 0) Color.WHITE else Color.parseColor("#F5F5F5")
            layout.addView(createRow(ctx, row, widths, false, background))
        }
    }

    private fun createRow(ctx: Context, values: List<String?>, widths: List<Int>, bold: Boolean, background: Int): LinearLayout =
        LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(background)
            // The cell count follows the columns: values past the last column are dropped, and
            // missing ones show as NULL.
            widths.forEachIndexed { i, width ->
                val value = values.getOrNull(i)
                addView(TextView(ctx).apply {
                    text = value ?: NULL_TEXT
                    textSize = TEXT_SIZE_SP
                    // A SQL NULL is greyed so it is not mistaken for the text "NULL".
                    setTextColor(if (value == null && !bold) Color.GRAY else Color.BLACK)
                    if (bold) setTypeface(null, Typeface.BOLD)
                    isSingleLine = true
                    val padding = dp(ctx, CELL_PADDING_DP)
                    setPadding(padding, padding / 2, padding, padding / 2)
                    layoutParams = LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT)
                })
            }
        }

    /**
     * Truncates toward zero: 6 dp at density 1.5 gives 9 px.
     */
    private fun dp(ctx: Context, value: Int): Int =
        (value * ctx.resources.displayMetrics.density).toInt()
}
