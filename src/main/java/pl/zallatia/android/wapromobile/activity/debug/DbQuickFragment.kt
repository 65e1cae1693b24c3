/*
 * Shows a debug screen where the user picks a database table, then sorts, filters and limits its
 * rows, and the rows are drawn into a layout. Control runs from onViewCreated to loadTables, which
 * fetches table names on a worker thread and posts them back to the main thread. Choosing a table
 * runs onTableSelected, which loads that table's columns, refills the sort and filter spinners,
 * and calls refresh. refresh runs the query off the main thread and passes the result to
 * DbTableRenderer. The suppressEvents flag and the queryGeneration counter are shared by these
 * steps, and selectTable may be called before the table list exists.
 */
package pl.zallatia.android.wapromobile.activity.debug

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import pl.zallatia.android.wapromobile.R

class DbQuickFragment : Fragment() {

    private var spinnerTable: Spinner? = null
    private var spinnerSortCol: Spinner? = null
    private var spinnerSortDir: Spinner? = null
    private var spinnerLimit: Spinner? = null
    private var spinnerFilterCol: Spinner? = null
    private var etFilter: EditText? = null
    private var tvRowCount: TextView? = null
    private var tableLayout: LinearLayout? = null

    private var tables: List<String> = emptyList()
    private var columns: List<String> = emptyList()
    /**
     * A table name asked for through selectTable before the list loaded; loadTables reads it once
     * and clears it.
     */
    private var pendingTable: String? = null
    private var suppressEvents = false
    /**
     * Raised by each refresh; a posted result whose captured number no longer matches is dropped,
     * so an older, slower query cannot overwrite a newer one.
     */
    private var queryGeneration = 0

    /**
     * Bound to the main looper: worker threads post their results here, and the filter debounce is
     * scheduled here too.
     */
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Matched by index to the limit spinner labels; -1 is the "all" entry and becomes a null limit
     * in refresh.
     */
    private val LIMIT_VALUES = listOf(50, 200, 1000, -1)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_db_quick, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)
        setupStaticSpinners()
        loadTables()
    }

    private fun bindViews(view: View) {
        spinnerTable = view.findViewById(R.id.spinner_table)
        spinnerSortCol = view.findViewById(R.id.spinner_sort_col)
        spinnerSortDir = view.findViewById(R.id.spinner_sort_dir)
        spinnerLimit = view.findViewById(R.id.spinner_limit)
        spinnerFilterCol = view.findViewById(R.id.spinner_filter_col)
        etFilter = view.findViewById(R.id.et_filter)
        tvRowCount = view.findViewById(R.id.tv_quick_row_count)
        tableLayout = view.findViewById(R.id.table_layout_quick)

        view.findViewById<Button>(R.id.btn_clear_filter).setOnClickListener {
            etFilter?.setText("")
        }
    }

    private fun setupStaticSpinners() {
        val ctx = context ?: return

        // Sort direction
        spinnerSortDir?.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item,
            listOf("ASC", "DESC")).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // Limit — last entry depends on locale string, built here
        val limitLabels = listOf("50", "200", "1000", getString(R.string.db_quick_limit_all))
        spinnerLimit?.adapter = ArrayAdapter(ctx, android.R.layout.simple_spinner_item,
            limitLabels).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        // Shared by the sort, direction, limit and filter-column spinners: any change reruns the
        // query with the current settings.
        val listener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                if (!suppressEvents) refresh()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
        spinnerSortCol?.onItemSelectedListener = listener
        spinnerSortDir?.onItemSelectedListener = listener
        spinnerLimit?.onItemSelectedListener = listener
        spinnerFilterCol?.onItemSelectedListener = listener
        // A table change needs that table's columns first, so it goes through onTableSelected
        // rather than straight to refresh.
        spinnerTable?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, pos: Int, id: Long) {
                if (!suppressEvents) onTableSelected()
            }
            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        etFilter?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (suppressEvents) return
                // Debounce: refresh only after typing pauses
                handler.removeCallbacksAndMessages(null)
                // The fragment may be detached by the time the delay ends.
                handler.postDelayed({ if (isAdded) refresh() }, 400)
            }
        })
    }

    private fun loadTables() {
        val ctx = context ?: return
        tvRowCount?.text = getString(R.string.db_quick_loading_tables)
        Thread {
            val result = DbInspectorHelper.getTables(ctx)
            handler.post {
                // The worker may finish after the fragment has left its activity.
                if (!isAdded) return@post
                val c = context ?: return@post
                tables = result

                spinnerTable?.adapter = ArrayAdapter(c, android.R.layout.simple_spinner_item,
                    tables).also {
                    it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }

                val target = pendingTable
                pendingTable = null
                if (target != null) {
                    val idx = tables.indexOf(target)
                    // A found name is selected, and the table listener then loads its columns. A
                    // missing name falls back to loading the current selection directly.
                    if (idx >= 0) spinnerTable?.setSelection(idx) else onTableSelected()
                } else if (tables.isNotEmpty()) {
                    onTableSelected()
                }
            }
        }.start()
    }

    private fun onTableSelected() {
        val ctx = context ?: return
        // selectedItemPosition is -1 when nothing is selected; getOrNull then gives null and the
        // method returns.
        val tableName = tables.getOrNull(spinnerTable?.selectedItemPosition ?: -1) ?: return

        Thread {
            val cols = DbInspectorHelper.getColumns(ctx, tableName)
            handler.post {
                if (!isAdded) return@post
                val c = context ?: return@post
                columns = cols
                // Listeners skip their work while this is set, as the sort and filter adapters are
                // replaced below.
                suppressEvents = true

                // A "no sort" entry sits at position 0, so column i appears at position i + 1;
                // refresh subtracts 1 to map it back.
                spinnerSortCol?.adapter = ArrayAdapter(c, android.R.layout.simple_spinner_item,
                    listOf(getString(R.string.db_quick_no_sort)) + columns).also {
                    it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }
                spinnerFilterCol?.adapter = ArrayAdapter(c, android.R.layout.simple_spinner_item,
                    listOf(getString(R.string.db_quick_any_column)) + columns).also {
                    it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                }

                suppressEvents = false
                // Run explicitly, since the listeners were told to skip their work while the
                // adapters changed.
                refresh()
            }
        }.start()
    }

    /**
     * If tables are not loaded yet, the name is kept in pendingTable. Once they are loaded, an
     * unknown name is ignored.
     */
    fun selectTable(name: String) {
        if (tables.isEmpty() || !isAdded) {
            pendingTable = name
            return
        }
        val idx = tables.indexOf(name)
        if (idx >= 0) spinnerTable?.setSelection(idx)
    }

    private fun refresh() {
        val ctx = context ?: return
        val tableName = tables.getOrNull(spinnerTable?.selectedItemPosition ?: -1) ?: return

        val sortColIdx = (spinnerSortCol?.selectedItemPosition ?: 0)
        // For example, position 3 maps to columns[2]; position 0 means no sort.
        val sortCol = if (sortColIdx > 0) columns.getOrNull(sortColIdx - 1) else null
        // Position 0 is "ASC", so any other position sorts descending.
        val sortAsc = (spinnerSortDir?.selectedItemPosition ?: 0) == 0
        val limitValue = (spinnerLimit?.selectedItemPosition ?: 0).let {
            // An out-of-range position falls back to 50. Position 3 gives -1, which the next line
            // turns into null, meaning no limit.
            if (it >= 0 && it < LIMIT_VALUES.size) LIMIT_VALUES[it] else 50
        }
        val limit = if (limitValue < 0) null else limitValue
        val filterColIdx = (spinnerFilterCol?.selectedItemPosition ?: 0)
        val filterCol = if (filterColIdx > 0) columns.getOrNull(filterColIdx - 1) else null
        // Empty or whitespace-only text becomes null, meaning no filter.
        val filterVal = etFilter?.text?.toString()?.takeIf { it.isNotBlank() }

        // Captured here so the posted callback can tell whether a later refresh has started.
        val gen = ++queryGeneration
        tvRowCount?.text = getString(R.string.db_quick_querying)
        // Old rows are cleared at once, so stale data is not shown while the query runs.
        tableLayout?.removeAllViews()

        Thread {
            // Counts the whole table, ignoring the filter; a negative value is handled below as
            // unknown.
            val total = DbInspectorHelper.getRowCount(ctx, tableName)
            val result = DbInspectorHelper.executeQuickQuery(
                ctx, tableName, sortCol, sortAsc, limit, filterCol, filterVal)
            handler.post {
                // A newer refresh or a detached fragment makes this result obsolete.
                if (!isAdded || gen != queryGeneration) return@post
                val layout = tableLayout ?: return@post
                if (result.error != null) {
                    tvRowCount?.text = getString(R.string.db_quick_error, result.error)
                } else {
                    val shown = result.rows.size
                    // When the total is unknown (negative), the shown count is passed as the total
                    // as well, e.g. 50 rows shown with total -1 reports 50 and 50.
                    val countText = if (total >= 0)
                        getString(R.string.db_quick_rows_shown, shown, total)
                    else
                        getString(R.string.db_quick_rows_shown, shown, shown.toLong())
                    tvRowCount?.text = countText
                    DbTableRenderer.render(layout, result)
                }
            }
        }.start()
    }
}
