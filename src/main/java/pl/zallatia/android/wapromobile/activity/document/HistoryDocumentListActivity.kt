/*
 * Shows a filterable list of past documents, with an expandable panel below it that lists the line
 * items of the document the user opens. onCreate builds the columns and reads optional preset
 * customer, product and add-mode values from the application container. It then adds the customer
 * and product choose filters, applies a default one-year issue-date filter and a sort, and appends
 * the hidden detail panel under the list. showCard toggles the panel: loadPositions queries the
 * items on a background task and hands them to PositionListAdapter, which renders each row and, in
 * add mode, tracks a selection that doAddPositions returns to the caller as parallel arrays. The
 * fields _activeCustomerId and _activeProductUniqueId drive the list filter, and the product id
 * also drives the item order and highlight.
 */
package pl.zallatia.android.wapromobile.activity.document

import ZallaTia.Common.ColumnAttribute
import ZallaTia.Common.ColumnType
import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.FieldType
import ZallaTia.Common.FilterOperation
import ZallaTia.Common.FilterValue
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Common.SortDirection
import ZallaTia.Common.TimeDateFormat
import ZallaTia.Common.ValueFormatter
import ZallaTia.Controls.ColumnAttributeType
import ZallaTia.Data.DataRow
import ZallaTia.Data.DbType
import ZallaTia.Data.SqlClient.DataBaseManager
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery
import ZallaTia.Data.SqlClient.DbParameter
import ZallaTia.Data.SqlClient.DbParameterSingleValue

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.AsyncTask
import android.os.Bundle
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.Date

import kotlin.math.abs

import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.Configuration
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener
import pl.zallatia.android.wapromobile.activity.product.ProductChooseListener
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.repository.RepositoryType

/**
 * Extends BaseListDocumentActivity and configures its list view, column creator, saved filter map
 * and sort helpers. The view fields below are created once by buildDetailPanel and are null until
 * it runs.
 */
class HistoryDocumentListActivity : BaseListDocumentActivity() {

    /**
     * Holds the divider, the header and the item list. It stays GONE until expandPanel shows it,
     * and collapsePanel or hideDetailPanel hide it again.
     */
    private var _detailPanel: LinearLayout? = null
    private var _detailPanelTitle: TextView? = null
    private var _detailProgressBar: ProgressBar? = null
    /**
     * Replaced by a new adapter each time a document's items finish loading, so its net and gross
     * flags follow the current parameter value. It is null until the first load completes, and the
     * header buttons' click handlers return early while it is null.
     */
    private var _positionAdapter: PositionListAdapter? = null
    private var _positionsRecyclerView: RecyclerView? = null
    /**
     * Created only when _addPositionsMode is true. Otherwise this and the next field stay null,
     * and updateAddSelectedButtonState then has nothing to update.
     */
    private var _addAllButton: TextView? = null
    private var _addSelectedButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must be set before any dp() call, including the calls in buildDetailPanel at the end of
        // this method.
        _density = resources.displayMetrics.density
        setWindowTitle(resources.getString(R.string.HistoryDocListTitle))
        // Prefixes the stored sort keys read below and keys the remembered column choices, so
        // preferences stored under a different name would not be read back.
        _activityName = "HistoryDocumentListActivity"

        try {
            // Each addTextColumn call registers a column with the shared column creator and
            // returns it, so its attribute list can be extended afterwards. The contractor column
            // uses ColumnType.ChooseFromTheList.
            val contractorAttributes = get_columnsCreator()
                .addTextColumn(
                    "Name",
                    resources.getString(R.string.TDContractorHeader),
                    2,
                    FieldType.String,
                    -1,
                    "Number",
                    false,
                    false,
                    null,
                    null,
                    0,
                    false,
                    true,
                    null,
                    ColumnType.ChooseFromTheList
                ).columnAttributes
            // A weight of 1.0 on this column and on the two amount columns makes the three columns
            // share the row width equally.
            contractorAttributes.add(ColumnAttribute(ColumnAttributeType.Weight.value, "1.0"))

            // Net and gross amounts use the "C" format string, the same one that summarize and the
            // item adapter pass to ValueFormatter. They are right aligned by the gravity attribute
            // added after each column.
            val netAttributes = get_columnsCreator()
                .addTextColumn(
                    "WorthNet",
                    resources.getString(R.string.TDNettoHeader),
                    2,
                    FieldType.Decimal,
                    -1,
                    "Number",
                    true,
                    false,
                    null,
                    8.0f,
                    1,
                    false,
                    false,
                    "C"
                ).columnAttributes
            netAttributes.add(ColumnAttribute(ColumnAttributeType.HorizontalGravity.value, Gravity.RIGHT.toString()))
            netAttributes.add(ColumnAttribute(ColumnAttributeType.Weight.value, "1.0"))

            val grossAttributes = get_columnsCreator()
                .addTextColumn(
                    "WorthGross",
                    resources.getString(R.string.TDBruttoHeader),
                    3,
                    FieldType.Decimal,
                    -1,
                    "Number",
                    true,
                    false,
                    null,
                    8.0f,
                    1,
                    false,
                    false,
                    "C"
                ).columnAttributes
            grossAttributes.add(ColumnAttribute(ColumnAttributeType.HorizontalGravity.value, Gravity.RIGHT.toString()))
            grossAttributes.add(ColumnAttribute(ColumnAttributeType.Weight.value, "1.0"))

            // columnsData holds every column known to the creator, including any added outside
            // this method. The loop switches off user filtering for the DocumentId, CreateDate and
            // StatusOpis mappings. The !! throws when no column data exists, and the outer catch
            // passes that to ExceptionHandler.
            val columnsData = get_columnsCreator().columnsData!!
            for (columnInfo in columnsData.columnColumnInfoList) {
                when (columnInfo.fieldMapping) {
                    "DocumentId",
                    "CreateDate",
                    "StatusOpis" -> columnInfo.canUserFilter = false
                }
            }

            val activity = this
            // Container data for this window type is optional. When it is present, each key is
            // read in its own try block, so a missing or failing key leaves only that one value
            // unset. Values of an unexpected type are skipped by the is checks.
            val containerData = (application as WaproMobileApplication).getContainerData(WindowType.HistoryDocument.value) as EntityData?
            var preselectedCustomerName: String? = null
            var preselectedProductName: String? = null

            if (containerData != null) {
                // The DocumentList entity is only the lookup key for the values below.
                val entity = Entity(EntityType.DocumentList.value)
                try {
                    if (containerData.isEntityValueFromDataCollection("CustomerId", entity)) {
                        val value = containerData.getValue(entity, "CustomerId")
                        if (value is Int) {
                            _activeCustomerId = value
                        }
                    }
                } catch (ignored: Exception) {
                }

                try {
                    if (containerData.isEntityValueFromDataCollection("ProductUniqueId", entity)) {
                        val value = containerData.getValue(entity, "ProductUniqueId")
                        if (value is Int) {
                            _activeProductUniqueId = value
                        }
                    }
                } catch (ignored: Exception) {
                }

                try {
                    if (containerData.isEntityValueFromDataCollection("CustomerName", entity)) {
                        val value = containerData.getValue(entity, "CustomerName")
                        if (value is String) {
                            preselectedCustomerName = value
                        }
                    }
                } catch (ignored: Exception) {
                }

                try {
                    if (containerData.isEntityValueFromDataCollection("ProductName", entity)) {
                        val value = containerData.getValue(entity, "ProductName")
                        if (value is String) {
                            preselectedProductName = value
                        }
                    }
                } catch (ignored: Exception) {
                }

                try {
                    // _addPositionsMode has to be known before buildDetailPanel runs, because that
                    // method decides whether to create the add buttons.
                    if (containerData.isEntityValueFromDataCollection("AddPositionsMode", entity)) {
                        val value = containerData.getValue(entity, "AddPositionsMode")
                        if (value is Boolean) {
                            _addPositionsMode = value
                        }
                    }
                } catch (ignored: Exception) {
                }
            }

            // Creating or deleting documents is not offered from this history list.
            setVisibleNewMenuItem(false)
            setVisibleDeleteDocServMenuItem(false)

            // Clearing either filter only resets the active id; the list picks up the change the
            // next time the filter is applied. A preselected name from container data is shown in
            // the filter without a new pick.
            val customerFilter = CustomerChooseFilter(activity).apply {
                setOnClear { activity.clearCustomerFilter() }
                preselectedCustomerName?.let { setSelectedCustomer(it) }
            }
            _customerChooseFilter = customerFilter
            _listView?.addControl(customerFilter, ControlLayoutInfo(0, 2))

            val productFilter = ProductChooseFilter(activity).apply {
                setOnClear { activity.clearProductFilter() }
                preselectedProductName?.let { setSelectedProduct(it) }
            }
            _productChooseFilter = productFilter
            _listView?.addControl(productFilter, ControlLayoutInfo(1, 2))

            // Binds the list to the HistoryDocumentList repository, using the columns built above
            // and the container data read earlier (null when none was stored).
            initializeList(
                RepositoryIdentity(RepositoryType.HistoryDocumentList.value),
                1,
                columnsData,
                containerData
            )

            _listView?.setTitle(resources.getString(R.string.HistoryDocListTitle))
            // On every filter apply, the open panel is hidden and the expanded id is reset before
            // the refresh, because the refreshed rows may no longer contain that document. The
            // customer and product ids travel as entity data, not as column filters.
            _listView?.setOnApplyFilter {
                try {
                    activity.hideDetailPanel()
                    activity._expandedDocId = null
                    activity._listView?.refresh(activity.buildFilterEntityData())
                } catch (e: Exception) {
                    ExceptionHandler.handleException(e)
                }
            }
            // Only these columns take part in the remembered choices, stored under _activityName.
            val rememberChoicesColumns = arrayListOf(
                "Number",
                "IssueDate",
                "Name",
                "WorthNet",
                "WorthGross"
            )
            _listView?.setRememberChoicesOptions(_activityName, rememberChoicesColumns)

            // Default filter: documents issued within the last year
            val endDate = Date()
            // One year in milliseconds: 365 * 24 * 3600 * 1000 = 31,536,000,000. The 365L literal
            // keeps the product in Long, since the result exceeds Int's maximum of 2,147,483,647.
            // Leap days are ignored.
            val startDate = Date(endDate.time - 365L * 24 * 3600 * 1000)
            val issueDateValue = FilterValue(arrayOf<Any>(startDate, endDate))
            // The two bounds are treated as dates by the Between operation set below.
            issueDateValue.timeDateFormat = TimeDateFormat.Date
            val issueDateFilter = HashMap<FilterOperation, FilterValue>()
            issueDateFilter[FilterOperation.Between] = issueDateValue
            // _savedFilterMap belongs to the base class. It is passed as the first-time filter,
            // and filter() then runs the list with it.
            _savedFilterMap["IssueDate"] = issueDateFilter
            _listView?.setFirstTimeFilterMap(_savedFilterMap)
            _listView?.filter()

            // Sort preferences are stored per activity name. A stored direction of -1 is taken as
            // no saved sort, and the list then sorts by issue date, newest first.
            val sortedByColumn = getPManager().getString(_activityName + "sortedByColumn")
            val sortedDirection = getPManager().getInt(_activityName + "sortedDirection")
            if (sortedDirection != -1) {
                sort(sortedByColumn, SortDirection.getType(sortedDirection))
            } else {
                sort("IssueDate", SortDirection.Descending)
            }

            val mainViewLayout = activity.findViewById<LinearLayout>(R.id.mainViewLayout)
            // Zero height with weight 1 lets the list fill the remaining height of mainViewLayout,
            // so the detail panel appended next keeps its own fixed height below it.
            _listView?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f)
            buildDetailPanel(mainViewLayout)
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    /**
     * Returns an empty query for every mode.
     */
    override fun PrepareSrvDocDelQuery(aMode: SrvDocDelMode): String {
        return ""
    }

    /**
     * Called to open a row, and uses only the first selected row. Opening the document that is
     * already expanded collapses the panel, and any other document replaces the panel content. A
     * row without HistoryDocId returns without changing anything.
     */
    override fun showCard() {
        val selectedRows: MutableList<DataRow>? = _listView?.selectedItems

        if(selectedRows == null || selectedRows.isEmpty()) return

        val row = selectedRows[0]
        val docId: Int?
        val docNumber: String?
        try {
            docId = row.getValueAsInt("HistoryDocId")
            docNumber = row.getValueAsString("Number")
            if (docId == null) return
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
            return
        }

        // Example: the first tap on document 42 sets _expandedDocId to 42 and loads its items; a
        // second tap finds 42 == 42 and collapses the panel.
        if (docId == _expandedDocId) {
            collapsePanel()
        } else {
            _expandedDocId = docId
            loadPositions(docId, docNumber)
        }
    }

    /**
     * Builds the panel in code and appends it to rootLayout after the list. It is called once from
     * onCreate and assigns the title, the progress bar, the recycler and, in add mode, the two
     * action buttons.
     */
    private fun buildDetailPanel(rootLayout: LinearLayout) {
        val ctx: Context = this

        // Divider between list and panel
        val divider = View(ctx)
        divider.setBackgroundColor(COLOR_DIVIDER)
        divider.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(2))

        // Header bar
        val header = LinearLayout(ctx).apply {
            orientation = LinearLayout.HORIZONTAL
            setBackgroundColor(COLOR_HEADER)
            setPadding(dp(14), dp(10), dp(10), dp(10))
            gravity = Gravity.CENTER_VERTICAL
        }

        _detailPanelTitle = TextView(ctx).apply {
            layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            textSize = 13f
            setTypeface(null, Typeface.BOLD)
            setTextColor(COLOR_TITLE)
        }

        val closeBtn = TextView(ctx).apply {
            text = "✕"
            textSize = 16f
            setTextColor(COLOR_CLOSE)
            setPadding(dp(12), dp(4), dp(4), dp(4))
            setOnClickListener { collapsePanel() }
        }

        _detailProgressBar = ProgressBar(ctx).apply {
            // A small spinner in the header, shown only while loadPositions is reading items.
            layoutParams = LinearLayout.LayoutParams(dp(20), dp(20)).also {
                it.marginEnd = dp(8)
            }
            visibility = View.GONE
        }

        header.addView(_detailPanelTitle)
        header.addView(_detailProgressBar)

        // "Dodaj wszystkie" — always visible in add mode
        if (_addPositionsMode) {
            _addAllButton = makeHeaderActionButton("Dodaj wszystkie").also { btn ->
                btn.setOnClickListener {
                    // getAllRows returns a copy of the adapter's rows, so the click does nothing
                    // before the first load has created an adapter.
                    val adapter = _positionAdapter ?: return@setOnClickListener
                    doAddPositions(adapter.getAllRows())
                }
            }
            header.addView(_addAllButton)

            // "Dodaj zaznaczone" — enabled only when something is checked
            _addSelectedButton = makeHeaderActionButton("Dodaj zaznaczone").also { btn ->
                btn.isEnabled = false
                // Starts disabled and dimmed, because no row is selected when the panel is built.
                btn.alpha = 0.4f
                btn.setOnClickListener {
                    val adapter = _positionAdapter ?: return@setOnClickListener
                    // hasSelected is checked again at click time, so an empty selection never
                    // closes the window.
                    if (adapter.hasSelected()) doAddPositions(adapter.getSelectedRows())
                }
            }
            header.addView(_addSelectedButton)
        }

        header.addView(closeBtn)

        // Position list — half of the screen height
        val metrics = DisplayMetrics()
        // Half the display height in pixels, measured once; for example, a 1920 px tall display
        // gives a 960 px item list whatever the number of items.
        windowManager.defaultDisplay.getMetrics(metrics)
        val panelHeight = metrics.heightPixels / 2
        _positionsRecyclerView = RecyclerView(ctx).apply {
            layoutManager = LinearLayoutManager(ctx)
            setBackgroundColor(COLOR_PANEL)
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, panelHeight)
        }

        // Panel container (divider + header + recyclerview)
        _detailPanel = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            visibility = View.GONE
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            addView(divider)
            addView(header)
            addView(_positionsRecyclerView)
        }

        rootLayout.addView(_detailPanel)
    }

    /** Returns a flat action button for the "Dodaj wszystkie" / "Dodaj zaznaczone" header buttons. */
    private fun makeHeaderActionButton(label: String): TextView = TextView(this).apply {
        text = label
        textSize = 13f
        setTextColor(COLOR_PRIMARY)
        setPadding(dp(8), dp(4), dp(8), dp(4))
    }

    /**
     * Sets the title, shows the spinner and empties the current adapter, then expands the panel
     * only if it is not already visible, so switching documents does not replay the fade-in. The
     * query runs in doInBackground, and the adapter is rebuilt in onPostExecute on the main
     * thread.
     */
    private fun loadPositions(docId: Int?, docNumber: String?) {
        _detailPanelTitle?.text = "Pozycje $docNumber"
        _detailProgressBar?.visibility = View.VISIBLE
        _positionAdapter?.clearAll()

        val panel = _detailPanel
        if (panel?.visibility != View.VISIBLE) expandPanel()

        @SuppressLint("StaticFieldLeak")
        val task = object : AsyncTask<Int?, Void, MutableList<PositionRow>>() {
            override fun doInBackground(vararg params: Int?): MutableList<PositionRow> {
                val list = mutableListOf<PositionRow>()
                try {
                    // The connection comes from the database named by Configuration.
                    val connector = DataBaseManager.getInstance(Application.getInstance().application.applicationContext)
                        .getDbManager(Configuration.getDatabaseName()).dbConnector
                    val sq = DbExecuteSingleQuery()
                    sq.queryTemplate = POSITIONS_QUERY
                    val queryParams = ArrayList<DbParameter>()
                    // The document id is bound as @TradeDocumentId, which POSITIONS_QUERY matches
                    // against WD.TradeDocumentId.
                    queryParams.add(DbParameterSingleValue("@TradeDocumentId", DbType.Integer, params[0]))
                    sq.parameterList = queryParams
                    val r = connector.executeReader(sq)
                    // Ordinals are looked up once by the aliases in POSITIONS_QUERY, so each row
                    // is read by index; renaming an alias needs the same change here.
                    val iName     = r.getOrdinal("ProductName")
                    val iUniqueId = r.getOrdinal("ProductUniqueId")
                    val iProdId   = r.getOrdinal("ProductId")
                    val iQty      = r.getOrdinal("Quantity")
                    val iNet      = r.getOrdinal("NetPrice")
                    val iGross    = r.getOrdinal("GrossPrice")
                    val iDisc     = r.getOrdinal("Discount")
                    val iUnitName = r.getOrdinal("UnitName")
                    val iUnitId   = r.getOrdinal("UnitId")
                    val iConvRate = r.getOrdinal("ConversionRate")
                    val iType     = r.getOrdinal("ProductType")
                    val iCurrency = r.getOrdinal("CurrencySymbol")

                    // A null column falls back to a default: empty name and unit, zero quantity
                    // and prices, rate 1.0, type 0 and currency "PLN". Both product ids, the unit
                    // id and the discount stay null.
                    while (r.nextResult()) {
                        val row = PositionRow()
                        row.productName    = if (r.isDBNull(iName))     ""     else r.getString(iName)  ?: ""
                        row.productUniqueId= if (r.isDBNull(iUniqueId)) null   else r.getInt32(iUniqueId)
                        row.productId      = if (r.isDBNull(iProdId))   null   else r.getInt32(iProdId)
                        row.quantity       = if (r.isDBNull(iQty))      0.0    else r.getDouble(iQty)
                        row.netPrice       = if (r.isDBNull(iNet))      0.0    else r.getDouble(iNet)
                        row.grossPrice     = if (r.isDBNull(iGross))    0.0    else r.getDouble(iGross)
                        row.discount       = if (r.isDBNull(iDisc))     null   else r.getDouble(iDisc)
                        row.unitName       = if (r.isDBNull(iUnitName)) ""     else r.getString(iUnitName) ?: ""
                        row.unitId         = if (r.isDBNull(iUnitId))   null   else r.getInt32(iUnitId)
                        row.conversionRate = if (r.isDBNull(iConvRate)) 1.0    else r.getDouble(iConvRate)
                        row.productType    = if (r.isDBNull(iType))     0      else r.getInt32(iType)
                        row.currencySymbol = if (r.isDBNull(iCurrency)) "PLN"  else r.getString(iCurrency) ?: "PLN"
                        list += row
                    }
                    r.close()
                    // Partition: positions of the filtered product first
                    if (_activeProductUniqueId != null) {
                        list.sortWith(Comparator { a, b ->
                            val aMatch = _activeProductUniqueId == a.productUniqueId
                            val bMatch = _activeProductUniqueId == b.productUniqueId
                            if (aMatch == bMatch) 0 else if (aMatch) -1 else 1
                        })
                    }
                } catch (e: Exception) {
                    // On failure, the items read so far are still returned, so the panel ends with
                    // a partial or empty list instead of staying in the loading state.
                    ExceptionHandler.handleException(e)
                }
                return list
            }

            override fun onPostExecute(rows: MutableList<PositionRow>) {
                _detailProgressBar?.visibility = View.GONE
                val showNetto: Boolean
                val showBrutto: Boolean
                // The parameter is read with a default of 1, and a failed read gives null, which
                // shows both prices. Value 4 hides both prices, 3 hides only net, 2 hides only
                // gross, and any other value shows both.
                val spValue = try {
                    ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 1)
                } catch (ignored: Exception) { null }
                showNetto  = spValue == null || spValue != 4 && spValue != 3
                showBrutto = !(spValue != null && (spValue == 4 || spValue == 2))

                // A new adapter per load keeps its flags in step with the parameter. setRows also
                // clears any earlier selection and refreshes the add-selected button.
                _positionAdapter = PositionListAdapter(showNetto, showBrutto)
                _positionsRecyclerView?.adapter = _positionAdapter
                _positionAdapter!!.setRows(rows)
                updateAddSelectedButtonState()
            }
        }

        @Suppress("DEPRECATION")
        task.execute(docId)
    }

    /** Returns the chosen positions to the calling document as parallel arrays and closes the window. */
    private fun doAddPositions(rows: List<PositionRow>) {
        // An empty list returns at once, so adding all items of a document with no items leaves
        // the window open.
        if (rows.isEmpty()) return
        val productUniqueIds = IntArray(rows.size)
        val quantities = DoubleArray(rows.size)
        val netPrices = DoubleArray(rows.size)
        val grossPrices = DoubleArray(rows.size)
        val discounts = DoubleArray(rows.size)
        val unitIds = IntArray(rows.size)
        val currencies = arrayOfNulls<String>(rows.size)
        for (i in rows.indices) {
            val row = rows[i]
            // Missing ids become 0 and missing amounts 0.0, so each array holds exactly one entry
            // per row, at the same index in every array.
            productUniqueIds[i] = row.productUniqueId ?: 0
            // Quantity is divided by the conversion rate, the same way it is shown in the row; for
            // example, 12 with rate 6 returns 2. A rate of 0 is treated as 1, so there is no
            // division by zero.
            val rate = row.conversionRate.takeIf { it != 0.0 } ?: 1.0
            quantities[i] = (row.quantity ?: 0.0) / rate
            netPrices[i] = row.netPrice ?: 0.0
            grossPrices[i] = row.grossPrice ?: 0.0
            discounts[i] = row.discount ?: 0.0
            unitIds[i] = row.unitId ?: 0
            currencies[i] = row.currencySymbol
        }
        val intent = Intent()
        // Each extra holds one array, indexed in step with the others, so entry i of every array
        // describes rows[i].
        intent.putExtra("h_product_unique_ids", productUniqueIds)
        intent.putExtra("h_quantities", quantities)
        intent.putExtra("h_net_prices", netPrices)
        intent.putExtra("h_gross_prices", grossPrices)
        intent.putExtra("h_discounts", discounts)
        intent.putExtra("h_unit_ids", unitIds)
        intent.putExtra("h_currencies", currencies)
        // Sets the result for the activity that started this one and then closes this window.
        setResult(RESULT_OK, intent)
        finish()
    }

    /**
     * Called after every selection change and every row reset. With no button (outside add mode)
     * it returns; with no adapter, hasSelected counts as false and the button is dimmed.
     */
    private fun updateAddSelectedButtonState() {
        val btn = _addSelectedButton ?: return
        val enabled = _positionAdapter?.hasSelected() == true
        btn.isEnabled = enabled
        btn.alpha = if (enabled) 1.0f else 0.4f
    }

    private fun expandPanel() {
        _detailPanel?.visibility = View.VISIBLE
        // Alpha starts at 0, so the panel fades in over ANIM_DURATION_MS.
        _detailPanel?.alpha = 0f
        _detailPanel?.animate()?.alpha(1f)?.setDuration(ANIM_DURATION_MS)?.start()
    }

    /**
     * Clears the expanded id and rows at once, but hides the panel only when the fade-out ends,
     * then restores alpha to 1 so the next expandPanel starts from a known value.
     */
    private fun collapsePanel() {
        _expandedDocId = null
        _positionAdapter?.clearAll()
        _detailPanel?.animate()?.alpha(0f)?.setDuration(ANIM_DURATION_MS)?.withEndAction {
            _detailPanel?.visibility = View.GONE
            _detailPanel?.alpha = 1f
        }?.start()
    }

    /**
     * Immediate variant without animation, used before a list refresh. The expanded id is reset
     * even when the panel was already hidden.
     */
    private fun hideDetailPanel() {
        val panel = _detailPanel
        if (panel != null && panel.visibility == View.VISIBLE) {
            panel.visibility = View.GONE
            panel.alpha = 1f
            _positionAdapter?.clearAll()
        }
        _expandedDocId = null
    }

    /**
     * Rounds to the nearest pixel; for example, dp(14) at density 2.75 is 38.5, which rounds to
     * 39.
     */
    private fun dp(value: Int): Int = Math.round(value * _density)

    @Throws(LibraryException::class)
    override fun summarize(): CharSequence? {
        val rows = _listView?.dataSource?.items?.data?.rows
        var totalNet   = 0.0
        var totalGross = 0.0
        if (rows != null) {
            for (row in rows.filteredIterator()) {
                val n = row.getValueAsDouble("WorthNet")   ?: 0.0
                val g = row.getValueAsDouble("WorthGross") ?: 0.0
                totalNet   += n
                totalGross += g
            }
        }
        if (totalNet == 0.0 && totalGross == 0.0) return null
        val sb = SpannableStringBuilder()
        val ssHeader = SpannableString(resources.getString(R.string.HistoryDocListTitle))
        ssHeader.setSpan(StyleSpan(Typeface.BOLD), 0, ssHeader.length, 0)
        sb.append(ssHeader)
        // Each of the two lines starts with a newline and two tabs, then a label, the amount
        // formatted with "C" and the currency label.
        val sumText = String.format("\n\t\t%s: %s %s\n\t\t%s: %s %s",
            resources.getString(R.string.strNetto),
            ValueFormatter.getStringValue(totalNet, "C"),
            resources.getString(R.string.CurrencyLabel),
            resources.getString(R.string.strBrutto),
            ValueFormatter.getStringValue(totalGross, "C"),
            resources.getString(R.string.CurrencyLabel))
        val ssSum = SpannableString(sumText)
        ssSum.setSpan(StyleSpan(Typeface.NORMAL), 0, ssSum.length, 0)
        sb.append(ssSum)
        return sb
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Base class request handling runs first; the two branches below react only to the
        // customer and product picker codes.
        super.onActivityResult(requestCode, resultCode, data)
        // The customer picker result: an id of 0 or an empty name leaves the current filter
        // unchanged.
        if (requestCode == CustomerChooseListener.CustomerChooseCode && resultCode == RESULT_OK && data != null) {
            try {
                val resultCustomerId = data.getIntExtra("CustomerId", 0)
                val resultCustomerName = data.getStringExtra("Name")
                // The list is not refreshed here either; buildFilterEntityData uses the new id on
                // the next filter apply.
                if (resultCustomerId > 0 && resultCustomerName != null && resultCustomerName.length > 0) {
                    _activeCustomerId = resultCustomerId
                    _customerChooseFilter?.setSelectedCustomer(resultCustomerName)
                }
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
            }
        }
        // The product picker result: the new id only takes effect on the next filter apply.
        if (requestCode == ProductChooseListener.ProductChooseCode && resultCode == RESULT_OK && data != null) {
            try {
                val resultProductUniqueId = data.getIntExtra("ProductUniqueId", 0)
                val resultProductName = data.getStringExtra("Name")
                if (resultProductUniqueId > 0 && resultProductName != null && resultProductName.length > 0) {
                    _activeProductUniqueId = resultProductUniqueId
                    _productChooseFilter?.setSelectedProduct(resultProductName)
                }
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
            }
        }
    }

    /**
     * Only ids that are set are written, so a cleared filter is absent from the entity data rather
     * than stored as null.
     */
    private fun buildFilterEntityData(): EntityData {
        val ed = EntityData()
        val cardEntity = Entity(EntityType.DocumentList.value)
        if (_activeCustomerId != null) {
            ed.setValue(cardEntity, "CustomerId", _activeCustomerId)
        }
        if (_activeProductUniqueId != null) {
            ed.setValue(cardEntity, "ProductUniqueId", _activeProductUniqueId)
        }
        return ed
    }

    private fun clearCustomerFilter() { _activeCustomerId = null }

    private fun clearProductFilter() { _activeProductUniqueId = null }

    /**
     * Type 1 uses the services icon, types 2 and 5 use the packages icon, and every other value,
     * including the default 0, uses the product icon.
     */
    private fun getProductTypeIcon(productType: Int): Int = when (productType) {
        1       -> R.drawable.ico_header_services
        2,
        5       -> R.drawable.ico_header_packages
        else    -> R.drawable.ico_header_product
    }

    // ── Position row data holder ──────────────────────────────────────────────

    private class PositionRow {
        /**
         * PositionRow is a plain class without equals, so the adapter's selection set compares
         * rows by identity, and two identical items stay separate selections.
         */
        var productName: String = ""
        var productUniqueId: Int? = null
        var productId: Int? = null
        var quantity: Double? = null
        var netPrice: Double? = null
        var grossPrice: Double? = null
        var discount: Double? = null
        var unitName: String = ""
        var unitId: Int? = null
        var conversionRate: Double = 1.0
        var productType: Int = 0
        var currencySymbol: String = "PLN"
    }

    // ── Inner RecyclerView adapter ────────────────────────────────────────────

    private inner class PositionListAdapter(
        private val mShowNetto: Boolean,
        private val mShowBrutto: Boolean
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * mRows is replaced as a whole, never changed in place. mSelected holds row objects rather
         * than positions, so it stays valid for as long as mRows is the same list.
         */
        private var mRows: List<PositionRow> = emptyList()
        private val mSelected: MutableSet<PositionRow> = HashSet()

        /**
         * A null list becomes the empty list, which is shown as a single placeholder row.
         */
        fun setRows(rows: List<PositionRow>?) {
            mRows = rows ?: emptyList()
            mSelected.clear()
            notifyDataSetChanged()
            updateAddSelectedButtonState()
        }

        fun clearAll() {
            mRows = emptyList()
            mSelected.clear()
            notifyDataSetChanged()
            updateAddSelectedButtonState()
        }

        /**
         * Both getters return copies, so doAddPositions works on a snapshot. The selected rows
         * come from a HashSet, so their order need not match the display order.
         */
        fun getAllRows(): MutableList<PositionRow> = mRows.toMutableList()

        fun getSelectedRows(): MutableList<PositionRow> = mSelected.toMutableList()

        fun hasSelected(): Boolean = mSelected.isNotEmpty()

        /**
         * Out-of-range positions are ignored, including index 0 of the placeholder row when there
         * are no rows.
         */
        fun toggle(adapterPos: Int) {
            if (adapterPos < 0 || adapterPos >= mRows.size) return
            val row = mRows[adapterPos]
            if (mSelected.contains(row)) mSelected.remove(row) else mSelected.add(row)
            notifyItemChanged(adapterPos)
            updateAddSelectedButtonState()
        }

        /**
         * The placeholder type is used only when there are no rows; then the count below is 1. For
         * example, 0 rows give one TYPE_EMPTY item, and 3 rows give three TYPE_POSITION items.
         */
        override fun getItemViewType(position: Int): Int =
            if (mRows.isEmpty()) TYPE_EMPTY else TYPE_POSITION

        override fun getItemCount(): Int = if (mRows.isEmpty()) 1 else mRows.size

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == TYPE_EMPTY) {
                val tv = TextView(this@HistoryDocumentListActivity).apply {
                    text = "—"
                    textSize = 13f
                    setTextColor(COLOR_EMPTY)
                    setPadding(dp(14), dp(12), dp(14), dp(12))
                }
                EmptyVH(tv)
            } else {
                createPositionVH()
            }
        }

        /**
         * Views are recycled, so the steps below set the background, listeners, texts and
         * visibility again for each bound row.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is EmptyVH) return
            val posHolder = holder as PositionVH
            val pos = mRows[position]

            val selectedProductUniqueId = _activeProductUniqueId
            val isProductMatch = selectedProductUniqueId != null && selectedProductUniqueId == pos.productUniqueId
            // Selection wins over the filtered-product highlight, which wins over the odd-row
            // stripe.
            posHolder.itemView.setBackgroundColor(when {
                mSelected.contains(pos) -> COLOR_SEL
                isProductMatch          -> COLOR_FILTER
                position % 2 != 0       -> COLOR_ODD
                else                    -> Color.WHITE
            })

            val productTypeIcon = getProductTypeIcon(pos.productType)
            posHolder.typeIcon.setImageResource(productTypeIcon)

            // Tapping the type icon opens the product card through the application container.
            // Items without a unique id get no listener, so a recycled view does not keep an
            // earlier row's listener.
            if (pos.productUniqueId != null) {
                posHolder.typeIcon.setOnClickListener {
                    val entityData = EntityData()
                    val entity = Entity(EntityType.ProductWarehouse.value)
                    entityData.setValue(entity, "ProductUniqueId", pos.productUniqueId)
                    entityData.setValue(entity, "ProductId", pos.productId)
                    val application = this@HistoryDocumentListActivity.application as WaproMobileApplication
                    application.addContainerData(WindowType.ProductCard.value, entityData)
                    application.startActivity(WindowType.ProductCard)
                }
            } else {
                posHolder.typeIcon.setOnClickListener(null)
            }

            posHolder.nameView.text = if (pos.productName.isNotEmpty()) pos.productName else "—"

            // The shown quantity is divided by the conversion rate, and each total is that
            // quantity times the unit price. For example, quantity 10, rate 2 and net price 3.50
            // show 5 and a net total of 17.50.
            val qty  = pos.quantity ?: 0.0
            val rate = if (pos.conversionRate == 0.0) 1.0 else pos.conversionRate
            val qtyConverted = qty / rate
            val netPrice   = pos.netPrice   ?: 0.0
            val grossPrice = pos.grossPrice ?: 0.0
            val totalNet   = qtyConverted * netPrice
            val totalGross = qtyConverted * grossPrice
            // A currency suffix is added to totals only for a non-empty symbol other than "PLN".
            val currSuffix = if (pos.currencySymbol.isNotEmpty() && pos.currencySymbol != "PLN") " ${pos.currencySymbol}" else ""

            var qtyStr      = ""
            var netStr      = ""
            var grossStr    = ""
            var totalNetStr = ""
            var totalGrossStr = ""
            // If formatting fails, raw numbers are shown with net values only, and the method
            // returns before the price-flag, discount and add-mode steps below.
            try {
                qtyStr        = ValueFormatter.getStringValue(qtyConverted, "N")
                netStr        = ValueFormatter.getStringValue(netPrice,     "C")
                grossStr      = ValueFormatter.getStringValue(grossPrice,   "C")
                totalNetStr   = ValueFormatter.getStringValue(totalNet,     "C")
                totalGrossStr = ValueFormatter.getStringValue(totalGross,   "C")
            } catch (ignored: Exception) {
                qtyStr        = qtyConverted.toString()
                netStr        = netPrice.toString()
                totalNetStr   = totalNet.toString()
                val fallbackUnit = if (pos.unitName.isNotEmpty()) pos.unitName else ""
                posHolder.qtyChip.text = if (fallbackUnit.isEmpty()) qtyStr else "$qtyStr $fallbackUnit"
                posHolder.priceChip.text = netStr
                posHolder.totalView.text = totalNetStr
                return
            }

            val unitSuffix = if (pos.unitName.isNotEmpty()) pos.unitName else ""
            posHolder.qtyChip.text = if (unitSuffix.isEmpty()) qtyStr else "$qtyStr $unitSuffix"

            // The labels follow the two flags: with both set, the text reads "n: … / b: …"; with
            // one set, only that amount is shown; with neither, the price and total views are
            // hidden.
            if (mShowNetto || mShowBrutto) {
                posHolder.priceChip.text =
                    if (mShowNetto && mShowBrutto) "n: $netStr / b: $grossStr"
                    else if (mShowNetto) "netto: $netStr"
                    else "brutto: $grossStr"
                posHolder.priceChip.visibility = View.VISIBLE

                val totalLabel =
                    if (mShowNetto && mShowBrutto) "n: $totalNetStr / b: $totalGrossStr$currSuffix"
                    else if (mShowNetto) "$totalNetStr$currSuffix"
                    else "$totalGrossStr$currSuffix"
                posHolder.totalView.text = totalLabel
                posHolder.totalRow.visibility = View.VISIBLE

                val disc = pos.discount
                // A null or zero discount hides the view. Otherwise the absolute value is
                // formatted with "N" and a sign is put in front: plus with COLOR_DISC_P for
                // positive values, minus with COLOR_DISC_N for negative ones.
                if (disc != null && disc != 0.0) {
                    val sign = if (disc > 0) "+" else "-"
                    var discStr = ""
                    try { discStr = ValueFormatter.getStringValue(abs(disc), "N") }
                    catch (ignored2: Exception) { discStr = abs(disc).toString() }
                    posHolder.discountView.text = "    ${sign}${discStr}%"
                    posHolder.discountView.setTextColor(if (disc > 0) COLOR_DISC_P else COLOR_DISC_N)
                    posHolder.discountView.visibility = View.VISIBLE
                } else {
                    posHolder.discountView.visibility = View.GONE
                }
            } else {
                posHolder.priceChip.visibility = View.GONE
                posHolder.totalRow.visibility  = View.GONE
            }

            // In add mode, each row gets an add button that returns just this item, plus the
            // selection gestures. Otherwise all listeners are cleared, so no row reacts to taps.
            if (_addPositionsMode) {
                posHolder.addRow.visibility = View.VISIBLE
                posHolder.addBtn.setOnClickListener {
                    doAddPositions(listOf(pos))
                }
                posHolder.itemView.isLongClickable = true
                // Long press starts selection; once something is selected, a tap toggles rows
                posHolder.itemView.setOnLongClickListener {
                    // bindingAdapterPosition is read at click time rather than captured at bind,
                    // so it follows shifted items, and NO_POSITION is skipped. A long press on a
                    // row that is already selected does nothing.
                    val p = posHolder.bindingAdapterPosition
                    if (p != RecyclerView.NO_POSITION && !mSelected.contains(pos)) {
                        toggle(p)
                    }
                    true
                }
                posHolder.itemView.setOnClickListener {
                    val p = posHolder.bindingAdapterPosition
                    if (p != RecyclerView.NO_POSITION && mSelected.isNotEmpty()) {
                        toggle(p)
                    }
                }
            } else {
                posHolder.addRow.visibility = View.GONE
                posHolder.addBtn.setOnClickListener(null)
                posHolder.itemView.setOnLongClickListener(null)
                posHolder.itemView.setOnClickListener(null)
            }
        }

        /**
         * Holds the views built by createPositionVH, so onBindViewHolder can update them without
         * lookups.
         */
        inner class PositionVH(
            root: View,
            val typeIcon: ImageView,
            val nameView: TextView,
            val qtyChip: TextView,
            val priceChip: TextView,
            val totalRow: LinearLayout,
            val totalView: TextView,
            val discountView: TextView,
            val addRow: LinearLayout,
            val addBtn: TextView
        ) : RecyclerView.ViewHolder(root)

        /**
         * Wraps the dash placeholder; onBindViewHolder returns at once for it.
         */
        inner class EmptyVH(v: View) : RecyclerView.ViewHolder(v)

        /**
         * Builds one row in code: the type icon on the left, then a column with the name, a line
         * with quantity and price, a right-aligned total with discount, and a hidden add row. A 1
         * px separator closes the item.
         */
        private fun createPositionVH(): PositionVH {
            val ctx = this@HistoryDocumentListActivity

            val root = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(14), dp(8), dp(14), dp(8))
            }

            val topRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }

            val typeIcon = ImageView(ctx).apply {
                layoutParams = LinearLayout.LayoutParams(dp(33), dp(33)).also {
                    it.marginEnd = dp(8)
                }
                scaleType = ImageView.ScaleType.FIT_CENTER
            }

            val infoColumn = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                setPadding(dp(10), 0, 0, 0)
                layoutParams = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
            }

            val nameView = TextView(ctx).apply {
                textSize = 15f
                setTypeface(null, Typeface.NORMAL)
                setTextColor(COLOR_CHIP)
            }

            val chipRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                setPadding(0, dp(3), 0, 0)
            }

            val qtyChip = TextView(ctx).apply {
                textSize = 13.5f
                setTypeface(null, Typeface.BOLD)
                setTextColor(COLOR_CHIP)
                setPadding(0, 0, dp(12), 0)
            }

            val priceChip = TextView(ctx).apply {
                textSize = 13.5f
                setTypeface(null, Typeface.NORMAL)
                setTextColor(COLOR_CHIP)
                setPadding(0, 0, dp(12), 0)
                // The initial visibility follows the price flags, and onBindViewHolder sets it
                // again on each bind.
                visibility = if (mShowNetto || mShowBrutto) View.VISIBLE else View.GONE
            }

            chipRow.addView(qtyChip)
            chipRow.addView(priceChip)

            val totalRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.END
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.topMargin = dp(3)
                }
                visibility = if (mShowNetto || mShowBrutto) View.VISIBLE else View.GONE
            }

            val totalView = TextView(ctx).apply {
                textSize = 14f
                setTextColor(COLOR_TOTAL)
                setTypeface(null, Typeface.BOLD)
            }

            val discountView = TextView(ctx).apply {
                textSize = 14f
                setTypeface(null, Typeface.BOLD)
                visibility = View.GONE
            }

            totalRow.addView(totalView)
            totalRow.addView(discountView)

            val addRow = LinearLayout(ctx).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.END
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).also {
                    it.topMargin = dp(4)
                }
                // Shown by onBindViewHolder only in add mode.
                visibility = View.GONE
            }

            val addBtn = TextView(ctx).apply {
                val ss = SpannableStringBuilder("+ Dodaj")
                // The span enlarges only the first character, the plus sign, by 1.6 times.
                ss.setSpan(RelativeSizeSpan(1.6f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                text = ss
                textSize = 13f
                setTextColor(COLOR_PRIMARY)
                setPadding(dp(10), dp(4), dp(10), dp(4))
            }
            addRow.addView(addBtn)

            infoColumn.addView(nameView)
            infoColumn.addView(chipRow)
            infoColumn.addView(totalRow)
            infoColumn.addView(addRow)

            topRow.addView(typeIcon)
            topRow.addView(infoColumn)
            root.addView(topRow)

            val sep = View(ctx).apply {
                setBackgroundColor(COLOR_SEP)
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1)
            }
            root.addView(sep)

            return PositionVH(root, typeIcon, nameView, qtyChip, priceChip, totalRow, totalView, discountView, addRow, addBtn)
        }

    }

    companion object {
        /**
         * Colours shared by the panel and the adapter, parsed once when the companion object is
         * initialised.
         */
        private val COLOR_PRIMARY    = Color.parseColor("#D8272F")
        private val COLOR_FILTER     = Color.parseColor("#88FFF9C4")
        private val COLOR_ODD        = Color.parseColor("#F5F5F5")
        private val COLOR_SEL        = Color.parseColor("#FFEBEE")
        private val COLOR_SEP        = Color.parseColor("#E0E0E0")
        private val COLOR_PANEL      = Color.parseColor("#FAFAFA")
        private val COLOR_DIVIDER    = Color.parseColor("#BDBDBD")
        private val COLOR_HEADER     = Color.parseColor("#EEEEEE")
        private val COLOR_CHIP       = Color.parseColor("#212121")
        private val COLOR_TOTAL      = Color.parseColor("#263238")
        private val COLOR_DISC_P     = Color.parseColor("#E53935")
        private val COLOR_DISC_N     = Color.parseColor("#43A047")
        private val COLOR_TITLE      = Color.parseColor("#424242")
        private val COLOR_CLOSE      = Color.parseColor("#757575")
        private val COLOR_EMPTY      = Color.parseColor("#9E9E9E")

        /**
         * Reads the items of one document in their stored order. LEFT JOINs keep an item even when
         * its product, unit or header row is missing, and coalesce supplies empty names, rate 1.0,
         * type 0 and currency "PLN"; the unit falls back to the product's sale unit. The aliases
         * must match the getOrdinal names in doInBackground.
         */
        private const val POSITIONS_QUERY = "SELECT coalesce(P.Name, '') AS ProductName, WD.ProductUniqueId, PW.ProductId, WD.Quantity, WD.NetPrice, WD.GrossPrice, WD.Discount, coalesce(U.Name, '') AS UnitName, coalesce(WD.UnitId, PW.SaleUnitId) AS UnitId, coalesce(WD.ConversionRate, 1.0) AS ConversionRate, coalesce(P.ProductType, 0) AS ProductType, coalesce(H.CurrencySymbol, 'PLN') AS CurrencySymbol FROM dbo_WarehouseDocDetail WD LEFT JOIN dbo_HistoryDoc H ON H.HistoryDocId = WD.TradeDocumentId LEFT JOIN dbo_ProductWarehouse PW ON WD.ProductUniqueId = PW.ProductUniqueId LEFT JOIN dbo_Unit U ON U.UnitId = coalesce(WD.UnitId, PW.SaleUnitId) LEFT JOIN dbo_Product P ON PW.ProductId = P.ProductId WHERE WD.TradeDocumentId = @TradeDocumentId ORDER BY WD.WarehouseDocDetailId"

        /**
         * Used for both the fade-in and the fade-out of the detail panel.
         */
        private const val ANIM_DURATION_MS = 220L
        // View type constants
        private const val TYPE_POSITION = 0
        /**
         * Returned by getItemViewType only while the adapter has no rows.
         */
        private const val TYPE_EMPTY    = 1
    }

    // ── State ─────────────────────────────────────────────────────────────────

    private var _density = 0f
    /**
     * The id of the document whose items the panel shows, or null. showCard compares against it to
     * choose between collapsing and reloading.
     */
    private var _expandedDocId: Int? = null
    /**
     * Filter state, together with the product id below: set from container data or picker results,
     * cleared by the choose filters, and read by buildFilterEntityData.
     */
    private var _activeCustomerId: Int? = null
    /**
     * Also orders the loaded items and highlights matching rows, read at load and at bind time.
     */
    private var _activeProductUniqueId: Int? = null
    /**
     * Read by buildDetailPanel once, and by each onBindViewHolder call.
     */
    private var _addPositionsMode: Boolean = false

    /**
     * Kept so picker results can update the name shown in the customer filter; the product filter
     * below is kept for the same reason.
     */
    private var _customerChooseFilter: CustomerChooseFilter? = null

    private var _productChooseFilter: ProductChooseFilter? = null

}
