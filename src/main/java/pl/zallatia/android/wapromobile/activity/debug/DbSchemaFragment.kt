/*
 * Shows a browsable list of the database's tables, each expandable to its columns. The fragment
 * calls DbInspectorHelper.getAllSchemas on a plain background thread, then posts the result to the
 * main thread, where it sets a summary text and installs a SchemaAdapter. The adapter keeps one
 * flat list that RecyclerView positions index into. It starts with one collapsed header per table,
 * and a tap on a header splices that table's column rows in or out directly after it. A long press
 * on a header passes the table name to the hosting DbInspectorActivity. All row views are built in
 * code rather than inflated.
 */
package pl.zallatia.android.wapromobile.activity.debug

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import pl.zallatia.android.wapromobile.R

class DbSchemaFragment : Fragment() {

    /**
     * Bound to the main looper so the worker thread can hand its result back to the UI thread,
     * where views may be touched.
     */
    private val handler = Handler(Looper.getMainLooper())

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_db_schema, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val rvSchema     = view.findViewById<RecyclerView>(R.id.rv_schema)
        val tvSchemaInfo = view.findViewById<TextView>(R.id.tv_schema_info)

        rvSchema.layoutManager = LinearLayoutManager(requireContext())
        tvSchemaInfo.text      = getString(R.string.db_schema_loading)

        // The context is captured before the thread starts, so the worker never calls
        // requireContext, which throws if the fragment has already detached.
        val ctx = requireContext()
        Thread {
            val schemas = DbInspectorHelper.getAllSchemas(ctx)
            handler.post {
                // The fragment may have been removed during loading; without this check getString
                // and the view updates would run against a detached fragment.
                if (!isAdded) return@post
                tvSchemaInfo.text = getString(R.string.db_schema_info, schemas.size)
                // If the host activity is not a DbInspectorActivity, the safe cast yields null and
                // a long press does nothing.
                rvSchema.adapter  = SchemaAdapter(schemas) { tableName ->
                    (activity as? DbInspectorActivity)?.navigateToQuick(tableName)
                }
            }
        }.start()
    }

    private class SchemaAdapter(
        private val schemas: List<DbInspectorHelper.TableSchema>,
        private val onNavigate: (String) -> Unit
    ) : RecyclerView.Adapter<SchemaAdapter.VH>() {

        sealed class Item {
            /**
             * expanded is mutable and flipped in place by toggleTable, so the same instance stays
             * in display and can be found again with indexOf.
             */
            data class TableHeader(val schema: DbInspectorHelper.TableSchema, var expanded: Boolean = false) : Item()
            data class ColumnRow(val info: DbInspectorHelper.ColumnInfo) : Item()
        }

        private val allHeaders: List<Item.TableHeader> = schemas.map { Item.TableHeader(it) }
        /**
         * Invariant: an expanded header is followed immediately by exactly schema.columns.size
         * ColumnRow items, and a collapsed header by none.
         */
        private val display = mutableListOf<Item>().apply { addAll(allHeaders) }

        /**
         * Each holder keeps its row and finds child TextViews by the ids that buildTableView or
         * buildColumnView assign.
         */
        abstract class VH(view: View) : RecyclerView.ViewHolder(view) {
            class TableVH(private val row: LinearLayout) : VH(row) {
                fun bind(item: Item.TableHeader) {
                    row.findViewById<TextView>(R.id.db_schema_arrow).text =
                        if (item.expanded) "▼" else "▶"
                    row.findViewById<TextView>(R.id.db_schema_table_name).text =
                        item.schema.name
                    row.findViewById<TextView>(R.id.db_schema_col_count).text =
                        "(${item.schema.columns.size})"
                }
            }
            class ColumnVH(private val row: LinearLayout) : VH(row) {
                fun bind(item: Item.ColumnRow) {
                    row.findViewById<TextView>(R.id.db_schema_col_name).text = item.info.name
                    row.findViewById<TextView>(R.id.db_schema_col_type).text =
                        item.info.type.ifEmpty { "—" }
                    // With pk and notNull both set this gives "PK NN"; with pk alone, "PK " is
                    // trimmed to "PK"; with neither, the flags cell is empty.
                    val flags = buildString {
                        if (item.info.pk)      append("PK ")
                        if (item.info.notNull) append("NN")
                    }.trim()
                    row.findViewById<TextView>(R.id.db_schema_col_flags).text = flags
                }
            }
        }

        override fun getItemViewType(position: Int): Int =
            if (display[position] is Item.TableHeader) TYPE_TABLE else TYPE_COLUMN

        override fun getItemCount(): Int = display.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
            if (viewType == TYPE_TABLE) VH.TableVH(buildTableView(parent))
            else VH.ColumnVH(buildColumnView(parent))

        override fun onBindViewHolder(holder: VH, position: Int) {
            val item = display[position]
            if (item is Item.TableHeader) {
                (holder as VH.TableVH).bind(item)
                // Listeners are set again on every bind, so they always capture the item currently
                // at this position.
                holder.itemView.setOnClickListener { toggleTable(item) }
                // Long press opens the table in the query view
                holder.itemView.setOnLongClickListener {
                    onNavigate(item.schema.name)
                    // Returning true consumes the long press, so the ordinary click, and with it
                    // toggleTable, does not fire as well.
                    true
                }
            } else {
                (holder as VH.ColumnVH).bind(item as Item.ColumnRow)
            }
        }

        /**
         * Example: display is [A, B, C] and A has 3 columns. Expanding A at index 0 inserts its
         * columns at 1..3, which moves B to 4. Collapsing A then removes positions 1..3.
         * notifyItemChanged redraws the arrow.
         */
        private fun toggleTable(header: Item.TableHeader) {
            val idx = display.indexOf(header)
            // A header that is no longer in display is ignored.
            if (idx < 0) return
            if (header.expanded) {
                val count = header.schema.columns.size
                // Relies on the display invariant; clearing the subList view removes those rows
                // from display itself.
                display.subList(idx + 1, idx + 1 + count).clear()
                header.expanded = false
                notifyItemChanged(idx)
                notifyItemRangeRemoved(idx + 1, count)
            } else {
                val cols = header.schema.columns.map { Item.ColumnRow(it) }
                display.addAll(idx + 1, cols)
                header.expanded = true
                notifyItemChanged(idx)
                notifyItemRangeInserted(idx + 1, cols.size)
            }
        }

        /**
         * The ids set on the children below are the ones TableVH.bind looks up, so the two must
         * stay in step.
         */
        private fun buildTableView(parent: ViewGroup): LinearLayout {
            val ctx = parent.context
            return LinearLayout(ctx).apply {
                orientation  = LinearLayout.HORIZONTAL
                setPadding(dp(ctx, 12), dp(ctx, 10), dp(ctx, 12), dp(ctx, 10))
                setBackgroundColor(Color.parseColor("#ECEFF1"))
                // RecyclerView layout params with full width make the tappable header span the
                // whole list.
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )

                addView(TextView(ctx).apply {
                    id          = R.id.db_schema_arrow
                    text        = "▶"
                    textSize    = 10f
                    setTextColor(Color.parseColor("#607D8B"))
                    layoutParams = LinearLayout.LayoutParams(dp(ctx, 20), LinearLayout.LayoutParams.WRAP_CONTENT)
                })
                addView(TextView(ctx).apply {
                    id       = R.id.db_schema_table_name
                    textSize = 13f
                    setTypeface(null, Typeface.BOLD)
                    setTextColor(Color.parseColor("#263238"))
                    // Zero width with weight 1 lets the table name fill the space between the
                    // fixed-width arrow and the count.
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                addView(TextView(ctx).apply {
                    id        = R.id.db_schema_col_count
                    textSize  = 11f
                    setTextColor(Color.parseColor("#90A4AE"))
                    layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                })
            }
        }

        private fun buildColumnView(parent: ViewGroup): LinearLayout {
            val ctx = parent.context
            return LinearLayout(ctx).apply {
                orientation  = LinearLayout.HORIZONTAL
                // The 32dp left padding, against 12dp on headers, indents column rows under their
                // table.
                setPadding(dp(ctx, 32), dp(ctx, 5), dp(ctx, 12), dp(ctx, 5))
                setBackgroundColor(Color.parseColor("#FAFAFA"))
                layoutParams = RecyclerView.LayoutParams(
                    RecyclerView.LayoutParams.MATCH_PARENT,
                    RecyclerView.LayoutParams.WRAP_CONTENT
                )

                addView(TextView(ctx).apply {
                    id       = R.id.db_schema_col_name
                    textSize = 12f
                    setTextColor(Color.parseColor("#212121"))
                    layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
                })
                addView(TextView(ctx).apply {
                    id       = R.id.db_schema_col_type
                    textSize = 11f
                    setTextColor(Color.parseColor("#757575"))
                    layoutParams = LinearLayout.LayoutParams(dp(ctx, 80), LinearLayout.LayoutParams.WRAP_CONTENT)
                })
                addView(TextView(ctx).apply {
                    id       = R.id.db_schema_col_flags
                    textSize = 10f
                    setTextColor(Color.parseColor("#1565C0"))
                    // Fixed widths for type and flags keep these cells aligned from one column row
                    // to the next.
                    layoutParams = LinearLayout.LayoutParams(dp(ctx, 36), LinearLayout.LayoutParams.WRAP_CONTENT)
                })
            }
        }

        /**
         * Converts dp to pixels and truncates; at density 1.5, 10dp becomes 15px and 12dp becomes
         * 18px.
         */
        private fun dp(ctx: Context, value: Int): Int =
            (value * ctx.resources.displayMetrics.density).toInt()

        companion object {
            // View-type codes returned by getItemViewType and checked in onCreateViewHolder.
            private const val TYPE_TABLE  = 0
            private const val TYPE_COLUMN = 1
        }
    }
}
