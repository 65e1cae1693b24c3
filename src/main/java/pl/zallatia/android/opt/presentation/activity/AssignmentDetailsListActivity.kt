/*
 * Lets the user set quantities on a document's positions for one of two assignment types, starting
 * from amounts computed for the details the document already has. onCreate takes the document and
 * the type from the application's container data. loadData then fetches products and per-product
 * amount rows on a background executor, and initialize turns those rows into quantities on new
 * details and removes the original details from the document. Editing goes through
 * dispatchKeyEvent, with mQuanityValueBuilder as the text buffer for the selected row's
 * mDocumentDetail. Cancel puts the original details back; confirm does the same but also publishes
 * the new details' product ids and quantities in the companion arrays before returning RESULT_OK.
 */
package pl.zallatia.android.opt.presentation.activity

import ZallaTia.Common.Component.IComponentData
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.FilterOperation
import ZallaTia.Common.FilterValue
import ZallaTia.Common.IColumnInfo
import ZallaTia.Common.OnActivityStateChanged
import ZallaTia.Controls.DisplayMeasure
import ZallaTia.Controls.EmptyView
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TableLayout

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.Toolbar

import java.math.BigDecimal
import java.math.RoundingMode
import java.util.Date
import java.util.IdentityHashMap
import java.util.concurrent.Executors

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.domain.model.DocumentModel
import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.domain.specifications.DocumentDetailModelSelectedPositionsSpecification
import pl.zallatia.android.opt.presentation.adapter.DocumentDetailsListAdapter
import pl.zallatia.android.opt.presentation.control.ActionButtonListener
import pl.zallatia.android.opt.presentation.control.ClearSelectedItemListener
import pl.zallatia.android.opt.presentation.control.Keyboard
import pl.zallatia.android.opt.presentation.control.SelectItemListener
import pl.zallatia.android.opt.presentation.control.SimpleProductFilterView
import pl.zallatia.android.opt.presentation.control.SlidingDrawer
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService
import pl.zallatia.android.opt.repository.ProductRepository
import pl.zallatia.android.opt.tools.specification.Specification
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.SysUtils
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.document.DocumentDetailEditActivity
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.document.Document
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory
import pl.zallatia.android.wapromobile.entity.document.DocumentType
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory
import pl.zallatia.android.wapromobile.repository.RepositoryType
import pl.zallatia.android.wapromobile.repository.product.ProductRepository as PZProductRepository
import pl.zallatia.android.wapromobile.repository.product.UnitRepository

/**
 * Keeps one selected row at a time: mDocumentDetail, mSelectedProductUniqueId and
 * mQuanityValueBuilder must describe the same row, so every path that changes the selection reads
 * the row's detail first and reloads the buffer after it.
 */
class AssignmentDetailsListActivity : BaseActivity() {

    /** 1 = deposit positions, 2 = related positions */
    private var _assType = 0
    /** Document whose positions are edited. */
    private var _doc: Document? = null

    /**
     * Created in initialize; while it is null the count helpers treat the list as having zero
     * rows.
     */
    private var adapter: DocumentDetailsListAdapter? = null
    private var listView: ListView? = null
    private var emptyView: EmptyView? = null

    private var mDocumentModel: DocumentModel? = null
    private var productList: List<Product> = ArrayList()

    /**
     * Unique id of the selected row's product, -1 when none; createDocumentDetail builds new
     * details for this product, so readDocumentDetailFromAdapter must set it before a detail is
     * created.
     */
    private var mSelectedProductUniqueId = -1
    /**
     * Edit buffer for the selected row's quantity text, using '.' as decimal separator; it stays
     * null until initialize, and several handlers return early while it is null.
     */
    private var mQuanityValueBuilder: StringBuilder? = null

    private var detailsInput: List<DocumentDetail>? = null
    private var detailsOutput: List<DocumentDetail>? = null

    /**
     * Detail of the selected row; a detail matching DocumentDetail.EMPTY marks a row with no
     * detail yet, which createAndInitDocumentDetailIfEmpty replaces with a real one on the first
     * edit.
     */
    private var mDocumentDetail: DocumentDetail? = null
    /**
     * Set while the card started by showDocumentDetailCard is open and cleared by
     * detailInfoWindowClosed, so a second card is not started on top of it.
     */
    private var mDetailInfoOpen = false

    /**
     * Quantity decimal places read from parameters; used only to decide whether
     * updateAdapterQuantityView hides the fractional part.
     */
    private var mDecimalPlaces = 2
    /**
     * Identity map of the details the document had before any transfer; identity comparison means
     * only these exact instances are replaced and later removed, whatever DocumentDetail.equals
     * would say.
     */
    private val mSourceDetailsSet = IdentityHashMap<DocumentDetail, Boolean>()
    /**
     * The same details in their original order, used to put the document back on cancel and on
     * confirm.
     */
    private val mSourceDetailsList: MutableList<DocumentDetail> = ArrayList()
    /**
     * True once initialize has captured the source details; before that, cancel and confirm leave
     * the document's list untouched.
     */
    private var mSourceCaptured = false
    /**
     * Divisibility of unit 1, queried once in the background so initialize needs no repository
     * call for that unit.
     */
    private var mUnitOneDivisible = true
    /**
     * Amount rows keyed as productUniqueId_number_quantity, filled by loadData, then consumed and
     * cleared by initialize.
     */
    private var mPreloadedResults: MutableMap<String, Array<BigDecimal>>? = null

    private var mFilterView: SimpleProductFilterView? = null
    private var mSlidingDrawer: SlidingDrawer? = null
    private var mKeyboard: Keyboard? = null
    /**
     * Set by addNewDocumentDetail so the adapter's next onSelect callback re-reads the row and
     * redraws its quantity once; the digit and separator handlers skip their own redraw while it
     * is set.
     */
    private var mRefreshSelection = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Routes resume and pause through activityStateChanged to onResumeTasks and onPauseTasks.
        super.setOnActivityStateChanged(activityStateChanged)

        setContentView(R.layout.assignment_details_list_opt)

        try {
            // A failed cast or missing data leaves _doc null, and loadData then does nothing, so
            // the list stays empty.
            val app = getApplication() as? WaproMobileApplication
            val data = app?.getContainerData(WindowType.AssignmentDetailsList.value) as? EntityData

            if (data != null) {
                val docEntity = Entity(EntityType.Document.value)
                if (data.isEntityValueFromDataCollection("Document", docEntity)) {
                    _doc = data.getValue(docEntity, "Document") as? Document
                    _assType = data.getValue(docEntity, "AssType") as? Int ?: 0
                }
            }
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

        // Any type other than 1 or 2 keeps the default title.
        when (_assType) {
            2 -> this.setWindowTitle(getString(R.string.relatedPosTitle))
            1 -> this.setWindowTitle(getString(R.string.depositPosTitle))
        }

        createEmptyView()
        setDisplayHomeAsUpEnabled(true)
        setupAutoModeToolbar()
        loadData()
    }

    /**
     * Inflates the shared assignment menu and hides every item listed here; returning true still
     * lets the menu show whatever remains.
     */
    public override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        menuInflater.inflate(R.menu.activity_assignment_list, menu)
        menu.findItem(R.id.menu_add)?.isVisible = false
        menu.findItem(R.id.menu_filter)?.isVisible = false
        menu.findItem(R.id.menu_sort)?.isVisible = false
        menu.findItem(R.id.menu_search)?.isVisible = false
        menu.findItem(R.id.menu_selection_mode_on)?.isVisible = false
        menu.findItem(R.id.menu_selection_mode_off)?.isVisible = false
        menu.findItem(R.id.menu_schedule_visits)?.isVisible = false
        return true
    }

    /**
     * Does the slow loading on a single-thread executor with a progress message and calls
     * initialize in the completion block. Exceptions are caught inside the loading block, so a
     * failure partway leaves productList or mPreloadedResults only partly filled for initialize.
     */
    private fun loadData() {
        if (!isTaskCanDoWork()) return
        val doc = _doc ?: return

        val executor = CustomExecutorService(
            Executors.newSingleThreadExecutor(),
            this,
            resources.getString(R.string.loadProductList),
            CustomExecutorService.STYLE_PROGRESS,
            null
        )

        executor.execute(
            {
                try {
                    productList = ProductRepository(
                        doc.getWarehouseId(),
                        null,
                        null,
                        null,
                        true,
                        _assType == 1
                    ).getData()

                    // Amount rows for all products are fetched in one batch call rather than one
                    // call per detail.
                    val prodRepo = PZProductRepository(null)
                    val details = doc.documentDetailsList
                    // One id per detail, in detail order; a detail without a product unique id
                    // contributes -1.
                    val productIds = ArrayList<Int>(details.size)
                    for (det in details) {
                        productIds.add(det.getProductUniqueId() ?: -1)
                    }

                    // Type 2 asks for amount type T, type 1 for K, and any other type passes null.
                    val amountType: String? = when (_assType) {
                        2 -> "T"
                        1 -> "K"
                        else -> null
                    }
                    val batchKeys = prodRepo.getAssAmountsBatch(productIds, amountType)

                    // Key format: <productUniqueId>_<productId>_<detail quantity>
                    mPreloadedResults = HashMap()
                    // Re-keys each batch entry for every detail of its product. For example, a
                    // detail of product 12 with quantity 10 and a batch key 12_7 gives the entry
                    // 12_7_10. Two details of one product with different quantities give separate
                    // entries, while equal quantities overwrite each other. A suffix that is not
                    // an integer throws and stops the loop, keeping the entries built so far.
                    for (det in details) {
                        val productId = det.getProductUniqueId() ?: -1
                        val detQty = det.getQuantity()
                        val prefix = "${productId}_"
                        for ((key, value) in batchKeys) {
                            if (key.startsWith(prefix)) {
                                val rowNumber = key.substring(prefix.length).toInt()
                                val resultKey = "${productId}_${rowNumber}_${detQty.toPlainString()}"
                                mPreloadedResults!![resultKey] = value
                            }
                        }
                    }

                    mUnitOneDivisible = UnitRepository(null).getUnitDivisible(1)
                } catch (e: Exception) {
                    ExceptionHandler.handleException(e)
                }
            },
            {
                try {
                    initialize()
                } catch (e: Exception) {
                    ExceptionHandler.handleException(e)
                }
            }
        )

        executor.shutdown()
    }

    /**
     * Adds a hidden placeholder, padded by 15 scaled pixels top and bottom, over the content;
     * showEmptyViewIfNoItem toggles it.
     */
    private fun createEmptyView() {
        val padding = DisplayMeasure.getInstance().scalePixelLength(15)
        emptyView = EmptyView(this).also { ev ->
            ev.setPadding(0, padding, 0, padding)
            ev.visibility = View.GONE
            addContentView(ev, TableLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        }
    }

    /**
     * Uses the wizard toolbar as the action bar when the layout has one; its back button cancels
     * and its next button confirms.
     */
    private fun setupAutoModeToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.wizard_toolbar)
        if (toolbar != null) {
            toolbar.setVisibility(View.VISIBLE)
            setSupportActionBar(toolbar)
        }

        val backButton = findViewById<AppCompatImageButton>(R.id.btn_back)
        val confirmButton = findViewById<AppCompatImageButton>(R.id.btn_next)

        backButton?.setOnClickListener { cancelAndFinish() }
        confirmButton?.setOnClickListener { confirmAutoMode() }
    }

    /**
     * Puts the captured source details back into the document in their original order and
     * recalculates its value, dropping details created by transfers or edits, then finishes with
     * RESULT_CANCELED. Before initialize has run, the document is left as it is; with no document,
     * the method returns without finishing.
     */
    private fun cancelAndFinish() {
        val doc = _doc ?: return
        try {
            if (mSourceCaptured) {
                // The cast needs the document's list to be mutable; if restoring fails, the
                // exception is reported and the activity still finishes.
                val details = doc.documentDetailsList as MutableList<DocumentDetail>
                details.clear()
                details.addAll(mSourceDetailsList)
                doc.calculateValue()
            }
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
        setResult(Activity.RESULT_CANCELED)
        finish()
    }

    /**
     * The hardware back key takes the same restore path as the toolbar back button.
     */
    override fun onBackPressed() {
        cancelAndFinish()
    }

    /**
     * Copies the edited details, then restores the source details, so the document returns to its
     * original state and the edits travel only as ids and quantities.
     */
    private fun confirmAutoMode() {
        val doc = _doc ?: return

        // initialize removed the source details from this list, so they are not part of the
        // snapshot.
        val snapshot = ArrayList(doc.documentDetailsList)

        try {
            // Same restore as cancel, done before the background step.
            if (mSourceCaptured) {
                val details = doc.documentDetailsList as MutableList<DocumentDetail>
                details.clear()
                details.addAll(mSourceDetailsList)
                doc.calculateValue()
            }
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

        val executor = CustomExecutorService(
            Executors.newSingleThreadExecutor(),
            this, "", CustomExecutorService.STYLE_NO_PROGRESS, null
        )

        executor.execute(
            {
                // Builds two parallel arrays in which index i describes snapshot detail i: the
                // product unique id (-1 when absent) and the user quantity as plain text ("0" when
                // null). A detail of product 12 with quantity 4.50 gives 12 and "4.50".
                val ids = IntArray(snapshot.size)
                val qtys = arrayOfNulls<String>(snapshot.size)
                var i: Int
                var detail: DocumentDetail? = null
                i = 0
                while (i < snapshot.size) {
                    detail = snapshot.get(i)
                    ids[i] = detail!!.getProductUniqueId() ?: -1
                    qtys[i] = (detail!!.getUserQuantity() ?: BigDecimal.ZERO).toPlainString()
                    i++
                }

                // Published through companion fields, not the result Intent; they stay set until
                // something overwrites them.
                sPendingProductUniqueIds = ids
                sPendingQuantities = qtys
            },
            {
                setResult(Activity.RESULT_OK)
                finish()
            }
        )

        executor.shutdown()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return super.onOptionsItemSelected(item)
    }

    /**
     * Shows the placeholder only when there is no adapter or it reports zero rows.
     */
    private fun showEmptyViewIfNoItem() {
        val count = if (adapter != null) adapter!!.getCount() else 0
        emptyView?.setVisibility(if (count != 0) View.GONE else View.VISIBLE)
    }

    /**
     * Builds the model and adapter, captures the source details, and turns each preloaded amount
     * row into a transfer onto a new detail. It then removes the source details from the document
     * and sets up the drawer, filter, keyboard and counters.
     */
    @Throws(LibraryException::class, Exception::class)
    protected fun initialize() {
        val doc = _doc ?: return

        // The model is kept across calls; a repeated call only replaces its details list.
        if (mDocumentModel == null) {
            mDocumentModel = DocumentModel(doc)
        }

        listView = findViewById<ListView>(R.id.listViewAssignments)
        listView?.setClickable(true)
        listView?.setPadding(0, 0, 0, 0)

        val details = doc.documentDetailsList

        // Uses the products loaded in the background, and loads them here on the current thread
        // only when that list came back empty.
        if (mDocumentModel!!.products == null) {
            mDocumentModel!!.setLists(
                if (productList.isEmpty()) ProductRepository(
                    doc.getWarehouseId(),
                    null,
                    null,
                    null,
                    true,
                    _assType == 1
                ).getData() else productList,
                details
            )
        } else {
            mDocumentModel!!.setDetailsList(details)
        }

        // The adapter is built over the model; its row action button does nothing on this screen.
        adapter = DocumentDetailsListAdapter(this, mDocumentModel!!, null, true)
        adapter!!.setActionButtonListener(object : ActionButtonListener {
            override fun onClick(position: Int) {
            }
        })
        if (adapter != null) {
            // Reacts only to the refresh requested by addNewDocumentDetail, reloading the new
            // detail and its quantity buffer once.
            adapter!!.setSelectItemListener(object : SelectItemListener {
                override fun onSelect(position: Int) {
                    if (mRefreshSelection) {
                        mRefreshSelection = false
                        readDocumentDetailFromAdapter(position)
                        initQuanityValueBuilder()
                        updateAdapterQuantityView()
                    }
                }
            })
        }
        if (adapter != null) {
            adapter!!.setClearSelectedItemListener(object : ClearSelectedItemListener {
                override fun onClear() {
                    clearSelectedItem()
                }
            })
        }

        if (listView?.getAdapter() == null) {
            listView?.setAdapter(adapter)
        }

        // A missing parameter and a failed lookup both fall back to 2 decimal places.
        try {
            val dec = ParameterManager.getInteger(ParameterType.QuantityDecPlaces)
            mDecimalPlaces = dec ?: 2
        } catch (exception: Exception) {
            mDecimalPlaces = 2
        }

        // A fresh buffer here is what enables clearSelectedItem and the quantity edits.
        mQuanityValueBuilder = StringBuilder()
        val preloaded = mPreloadedResults ?: HashMap<String, Array<BigDecimal>>()

        // Captures the document's details as they are now; cancel and confirm restore exactly this
        // list.
        mSourceDetailsSet.clear()
        mSourceDetailsList.clear()
        for (d in details) {
            mSourceDetailsSet.put(d, true)
            mSourceDetailsList.add(d)
        }
        mSourceCaptured = true

        // Maps product id to row; when several rows share a product the last row wins, unlike
        // findAdapterPositionByProductId, which returns the first.
        val productIdToAdapterPosition = HashMap<Int, Int>()
        if (adapter != null) {
            run {
                var i = 0
                while (i < adapter!!.getCount()) {
                    val item = adapter!!.getItem(i) as? DocumentDetailModel
                    if (item != null && item.getProduct() != null) {
                        productIdToAdapterPosition.put(item.getProduct()!!.getProductId(), i)
                    }
                    i++
                }
            }
        }

        // Each key comes from loadData as productUniqueId_number_quantity; parts[1] is used as the
        // product id for the row lookup and parts[2] as the document quantity.
        for ((key, value) in preloaded) {
            val parts = key.split("_")
            val pzQty = BigDecimal(parts[2])
            val productId = parts[1].toInt()

            // In each row, value[0] (ilosc) is the divisor, value[1] (wartosc) the multiplier and
            // value[2] (oldQty) a lower bound; value[3] and value[4] are optional.
            val ilosc = value[0]
            val wartosc = value[1]
            val oldQty = value[2]

            // Rows whose document quantity is below oldQty are skipped.
            if (pzQty.compareTo(oldQty) < 0) continue

            // 1 rounds indivisible quantities up, anything else rounds them down
            val roundingCode = value.getOrNull(3)?.toInt() ?: 1
            val unitId = value.getOrNull(4)?.toInt() ?: -1
            // An unknown unit (-1) or a failed lookup counts as divisible, so no rounding is
            // applied.
            val unitDivisible: Boolean = if (unitId != -1) {
                if (unitId == 1) mUnitOneDivisible
                else try {
                    UnitRepository(null).getUnitDivisible(unitId)
                } catch (e: Exception) {
                    true
                }
            } else true

            // Example: quantity 10, ilosc 3 and wartosc 2 give 10/3 = 3.33 at scale 2, times 2 =
            // 6.66. For an indivisible unit, code 1 rounds this to 7 and any other code to 6. An
            // ilosc of zero makes divide throw, which ends initialize at this point.
            var qtyToTransfer = pzQty.divide(ilosc, 2, RoundingMode.HALF_UP).multiply(wartosc)
            if (!unitDivisible) {
                qtyToTransfer = qtyToTransfer.setScale(0, if (roundingCode == 1) RoundingMode.CEILING else RoundingMode.FLOOR)
            }

            // A product with no row in the adapter maps to -1, which execTransfer ignores.
            val adapterPosition = productIdToAdapterPosition.get(productId) ?: -1
            execTransfer(adapterPosition, qtyToTransfer)
        }
        // Cleared so a later initialize does not apply the same amounts twice.
        mPreloadedResults = null

        (doc.documentDetailsList as MutableList<DocumentDetail>).removeIf { d -> mSourceDetailsSet.containsKey(d) }
        mDocumentModel!!.refresh()
        adapter?.refresh()

        adapter?.notifyDataSetChanged()
        // The drawer must exist before createFilterPanel, and the filter panel before the default
        // filter is applied.
        setupSlidingDrawer()
        createFilterPanel()
        applySelectedPositionFilter()
        setupKeyboard()
        showEmptyViewIfNoItem()
        setItemsCountText()
    }

    /**
     * Linear scan that returns the first row whose product has the given id, or -1 when there is
     * no such row or no adapter yet.
     */
    fun findAdapterPositionByProductId(productId: Int): Int {
        if (adapter == null) return -1
        for (i in 0 until adapter!!.getCount()) {
            val item = adapter!!.getItem(i) as? DocumentDetailModel
            if (item != null && item.getProduct() != null
                && item.getProduct()!!.getProductId() == productId) {
                return i
            }
        }
        return -1
    }

    /** Adds [quantityToTransfer] to the document detail at [adapterPosition]. */
    @Throws(Exception::class)
    private fun execTransfer(adapterPosition: Int, quantityToTransfer: BigDecimal) {
        if (adapterPosition == -1) return
        readDocumentDetailFromAdapter(adapterPosition)
        // Source positions are not edited in place; a new detail is created for them
        val currentDetail = mDocumentDetail
        // Only instances captured in mSourceDetailsSet are swapped for a placeholder; any other
        // detail read from the row is edited in place, so its quantity accumulates.
        if (currentDetail != null && mSourceDetailsSet.containsKey(currentDetail)) {
            mDocumentDetail = DocumentDetail.EMPTY
        }
        createAndInitDocumentDetailIfEmpty(adapterPosition)
        initQuanityValueBuilder()
        // The buffer now holds the target detail's current quantity text, which is empty for a
        // newly created detail.
        val quantityBuilder = mQuanityValueBuilder ?: return

        // Example: a buffer of "2.5" plus a transfer of 1.50 gives 4.00, which is stored back as
        // "4" after trailing zeros are stripped.
        val current = if (quantityBuilder.length > 0) BigDecimal(quantityBuilder.toString().replace(",", "."))
                      else BigDecimal.ZERO
        val newValue = current.add(quantityToTransfer)
        quantityBuilder.setLength(0)
        quantityBuilder.append(newValue.stripTrailingZeros().toPlainString())

        // Written without the first-quantity warning, since no key was pressed.
        updateDocumentDetailQuantityValue(false)
    }

    /**
     * Inserts a filter drawer as the third child of the list layout; closing the drawer re-applies
     * the filters, and before it opens the filter view is told to prepare.
     */
    private fun setupSlidingDrawer() {
        val listLayout = findViewById<LinearLayout>(R.id.assignmentsDetailsLayout)

        mSlidingDrawer = SlidingDrawer(this, null)
        mSlidingDrawer!!.setLayoutParams(
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        )
        listLayout.addView(mSlidingDrawer, 2)

        mSlidingDrawer!!.setOnSlidingDrawerListener(object : SlidingDrawer.OnSlidingDrawerListener {
            override fun onSlidingDrawerOpened(slidingDrawer: SlidingDrawer) {
            }

            @Throws(Exception::class)
            override fun onSlidingDrawerClosed(sd: SlidingDrawer) {
                applyFilters()
            }

            override fun onSlidingDrawerBeforeOpen(slidingDrawer: SlidingDrawer) {
                if (mFilterView != null) mFilterView!!.onOpenView()
            }
        })
    }

    /**
     * Builds the filter view from the detail-list column definitions, keeping only columns mapped
     * to SelectedPosition, so the panel offers only those (none if no column matches).
     */
    private fun createFilterPanel() {
        if (mSlidingDrawer == null) return

        var cdFactory = ColumnsDataFactory()
        cdFactory.createColumnsData(RepositoryType.DocumentDetailList)
        val cd = cdFactory.getColumnsData()
        val mCustomColumns = if (cd != null) ArrayList<IColumnInfo>(cd.getColumnColumnInfoList()) else ArrayList<IColumnInfo>()

        val selectedPositionColumnMapping = SELECTED_POSITION_COLUMN_NAME
        val selectedPositionColumn: MutableList<IColumnInfo?> = ArrayList<IColumnInfo?>()
        for (columnInfo in mCustomColumns) {
            if (selectedPositionColumnMapping == columnInfo.getFieldMapping()) {
                selectedPositionColumn.add(columnInfo)
            }
        }

        try {
            mFilterView = SimpleProductFilterView(
                this,
                selectedPositionColumn,
                mDocumentModel?.getProducts() ?: emptyList(),
                mSlidingDrawer,
                null
            )
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

        mSlidingDrawer?.addContentView(mFilterView)
    }

    /**
     * Starts the list filtered on SelectedPosition equal to "1", marked static, then applies that
     * filter to the adapter and recolours the drawer handle.
     */
    private fun applySelectedPositionFilter() {
        if (mFilterView == null) return
        try {
            val filterValue = FilterValue("1")
            filterValue.setIsStatic(true)
            mFilterView!!.setFilterValue(SELECTED_POSITION_COLUMN_NAME, FilterOperation.IsEqualTo, filterValue)
            mFilterView!!.refreshFilters()
            filterDataSource(mFilterView!!.getFilterMap())
            updateFilterInfo()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    @Throws(Exception::class)
    private fun applyFilters() {
        if (mFilterView != null) {
            filterDataSource(mFilterView!!.getFilterMap())
            updateFilterInfo()
        }
    }

    /**
     * Turns the filter map into an adapter specification. Only the SelectedPosition column is
     * read, and if it holds several operations the value of the last one iterated wins. With no
     * such filter the adapter gets null. The value must be a String or the cast throws.
     */
    @Throws(Exception::class)
    private fun filterDataSource(filters: Map<String, Map<FilterOperation, FilterValue>>?) {
        var specification: Specification<DocumentDetailModel?>? = null
        if (filters != null && filters.containsKey(SELECTED_POSITION_COLUMN_NAME)) {
            val column = filters.get(SELECTED_POSITION_COLUMN_NAME)
            if (column != null) {
                for (entry in column.entries) {
                    val filterValue = entry.value.getValue() as String
                    specification = DocumentDetailModelSelectedPositionsSpecification(filterValue)
                }
            }
        }
        if (adapter != null) {
            adapter!!.setSpecification(specification)
        }
        showEmptyViewIfNoItem()
    }

    private fun updateFilterInfo() {
        if (mSlidingDrawer != null && mFilterView != null) {
            // Yellow handle when any filter is active, blue otherwise.
            mSlidingDrawer!!.setStyle(if (mFilterView!!.getActriveFilterCount() > 0) SlidingDrawerStyle.Yellow else SlidingDrawerStyle.Blue)
        }
    }

    /**
     * Drops the current selection; before initialize has created the buffer it does nothing.
     */
    private fun clearSelectedItem() {
        if (mQuanityValueBuilder != null) {
            mDocumentDetail = null
            mSelectedProductUniqueId = -1
            mQuanityValueBuilder?.setLength(0)
            adapter?.clearSelectedPosition()
        }
    }

    fun detailInfoWindowClosed() {
        mDetailInfoOpen = false
    }

    /**
     * Returns null for a missing adapter or an item that is not a DocumentDetailModel.
     */
    private fun getDocumentDetailModel(itemPosition: Int): DocumentDetailModel? {
        return adapter?.getItem(itemPosition) as? DocumentDetailModel
    }

    /**
     * Opens the detail edit screen for one row. The detail, the document and the product's unique
     * id are packed into EntityData and stored under the edit window's container key, which is how
     * that screen receives them. Request code 1990 marks the result, and mDetailInfoOpen blocks a
     * second card.
     */
    private fun showDocumentDetailCard(itemPosition: Int) {
        if (mDetailInfoOpen) return
        mDetailInfoOpen = true

        clearSelectedItem()

        val dd: DocumentDetailModel? = getDocumentDetailModel(itemPosition)
        if (dd == null || dd.getDocumentDetail() == null) return

        val app = getApplication() as? WaproMobileApplication
        if (app == null) return

        val value = EntityData()
        val entity = Entity(EntityType.Document.value)
        val detEntity = Entity(EntityType.DocumentDetail.value)

        value.addEntityElement(detEntity, dd.getDocumentDetail() as EntityElement?)
        value.addEntityElement(entity, _doc as EntityElement?)
        value.setValue(detEntity, "ProductUniqueId", if (dd.getProduct() != null) dd.getProduct()!!.getUniqueId() else null)

        val data = value as IComponentData?
        app.addContainerData(WindowType.DocumentDetailEdit.value, data)

        val intent = Intent(app, DocumentDetailEditActivity::class.java)
        intent.putExtra("notDialog", true)
        intent.putExtra("Position", itemPosition)

        startActivityForResult(intent, DOCUMENT_DETAIL_CARD_CODE)
    }

    /**
     * The subtitle shows the adapter's row count here, while quantity edits later set it to the
     * document's detail count.
     */
    protected fun setItemsCountText() {
        val count = if (adapter != null) adapter!!.getCount() else 0
        setSubtitle(count.toString())
    }

    /**
     * Adds the on-screen keyboard over the bottom of the frame, hidden until a row is selected.
     */
    private fun setupKeyboard() {
        val frameLayout = findViewById<FrameLayout>(R.id.assignmentsFrameLayout)

        mKeyboard = Keyboard(this)
        mKeyboard!!.setOrientation(LinearLayout.VERTICAL)

        val params = FrameLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT,
            Gravity.BOTTOM
        )
        mKeyboard?.setLayoutParams(params)
        frameLayout.addView(mKeyboard)

        mKeyboard?.setVisibility(View.GONE)

        // Forwards key events from the on-screen keyboard to this activity
        val view = object : View(this) {
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                return this@AssignmentDetailsListActivity.dispatchKeyEvent(event)
            }
        }
        mKeyboard?.setCurrentView(view)

        // Tapping a row selects it, shows the keyboard and loads its quantity into the buffer.
        listView?.setOnItemClickListener(object : AdapterView.OnItemClickListener {
            override fun onItemClick(listView: AdapterView<*>?, view: View?, position: Int, id: Long) {
                handleSelectedItem(view!!, position)
            }
        })
    }

    /**
     * Measures with unspecified constraints so the height is known even while the keyboard is
     * hidden; returns 0 when there is no keyboard.
     */
    fun getKeyboardHeight(): Int {
        mKeyboard?.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        return mKeyboard?.getMeasuredHeight() ?: 0
    }

    /**
     * Returns early when the keyboard is already in the requested state. The list gets top padding
     * equal to the drawer handle and bottom padding equal to the keyboard, so no row sits under
     * either.
     */
    public override fun showKeyboard(show: Boolean) {
        if (show && mKeyboard?.getVisibility() == View.VISIBLE) return
        if (!show && mKeyboard?.getVisibility() == View.GONE) return

        mKeyboard?.setVisibility(if (show) View.VISIBLE else View.GONE)

        val handleBarHeight = if (mSlidingDrawer != null) mSlidingDrawer!!.getHandlerHeight() else 0
        val bottom = if (show) getKeyboardHeight() else 0
        listView?.setPadding(0, handleBarHeight, 0, bottom)
    }

    /**
     * Order matters: the adapter selects the row, then its detail is read, and only then is the
     * buffer reloaded from that detail.
     */
    private fun handleSelectedItem(buttonView: View, itemPosition: Int) {
        adapter?.selectRow(buttonView, itemPosition)
        showKeyboard(true)
        readDocumentDetailFromAdapter(itemPosition)
        initQuanityValueBuilder()
    }

    /**
     * Lifecycle callbacks registered in onCreate; only resume and pause do any work.
     */
    private val activityStateChanged = object : OnActivityStateChanged {
        override fun onResume() {
            onResumeTasks()
        }

        override fun onPause() {
            onPauseTasks()
        }

        override fun onStart() {
        }

        override fun onStop() {
        }
    }

    /**
     * Moves the selection for the page keys; positions outside 0..count-1 are ignored, so paging
     * stops at the first and last rows.
     */
    private fun SelectItem(itemPosition: Int) {
        if (adapter != null && itemPosition > -1 && itemPosition < adapter!!.getCount()) {
            listView?.setSelection(itemPosition)
            val list = listView
            if (list != null) {
                handleSelectedItem(getViewByPosition(itemPosition, list), itemPosition)
            }
        }
    }

    /**
     * A negative position or a non-model item leaves the previous selection untouched; a row
     * without a product sets the id to -1.
     */
    private fun readDocumentDetailFromAdapter(itemPosition: Int) {
        if (itemPosition > -1) {
            val item = getDocumentDetailModel(itemPosition)
            if (item != null) {
                mDocumentDetail = item.getDocumentDetail()
                mSelectedProductUniqueId = if (item.getProduct() != null) item.getProduct()!!.getUniqueId() else -1
            }
        }
    }

    /**
     * Creates a detail of the document's type for mSelectedProductUniqueId; returns null when
     * there is no document.
     */
    @Throws(Exception::class)
    private fun createDocumentDetail(): DocumentDetail? {
        val doc = _doc
        if (doc == null) return null

        val documentDetail = DocumentDetailFactory().createDocumentDetail(
            doc.getType(),
            mSelectedProductUniqueId,
            null
        )

        return documentDetail
    }

    /**
     * Acts only when the current detail matches DocumentDetail.EMPTY: it creates a real detail,
     * initializes it with the current date and registers it for the row. A null detail or a
     * missing document does nothing, and a failed creation is reported with the placeholder left
     * in place.
     */
    private fun createAndInitDocumentDetailIfEmpty(itemPosition: Int) {
        if (mDocumentDetail == null) return

        val doc = _doc
        if (doc == null) return

        if (mDocumentDetail!!.sameAs(DocumentDetail.EMPTY)) {
            try {
                val documentDetail: DocumentDetail? = createDocumentDetail()
                if (documentDetail != null) {
                    documentDetail.initialize(doc, Date(), false)

                    mDocumentDetail = documentDetail

                    addNewDocumentDetail(documentDetail, itemPosition)
                }
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
            }
        }
    }

    /**
     * Registers the new detail in the model and points the adapter row at its model position. The
     * selection is cleared and mRefreshSelection set, so onSelect reloads the row once the adapter
     * selects it again.
     */
    private fun addNewDocumentDetail(documentDetail: DocumentDetail, itemPosition: Int) {
        if (mDocumentModel == null) return

        adapter?.clearSelectedPosition()
        mRefreshSelection = true
        val pos = mDocumentModel!!.addDocumentDetail(documentDetail, true)
        adapter?.updateDataSourcePosition(pos, itemPosition)
    }

    /**
     * Reloads the buffer from the current detail with '.' as decimal separator, or leaves it empty
     * when there is no detail or only a placeholder.
     */
    private fun initQuanityValueBuilder() {
        if (mQuanityValueBuilder == null) return

        mQuanityValueBuilder!!.setLength(0)

        if (mDocumentDetail == null || mDocumentDetail!!.sameAs(DocumentDetail.EMPTY)) return

        var txt: String? = mDocumentDetail!!.getUserQuantityText()
        txt = if (txt != null) txt.replace(",", ".") else ""
        mQuanityValueBuilder!!.append(txt)
    }

    /**
     * Steps the row's quantity by newValue, which the numpad keys pass as -1 or +1, then writes it
     * with the warning and redraws the row.
     */
    fun setDocumentDetailValue(position: Int, newValue: Int) {
        try {
            readDocumentDetailFromAdapter(position)

            val doc = _doc
            val quantityBuilder = mQuanityValueBuilder
            if (mDocumentDetail == null || quantityBuilder == null) return

            // For a row with no detail yet, a negative step is dropped unless the document type is
            // RO.
            if (mDocumentDetail!!.sameAs(DocumentDetail.EMPTY) && newValue < 0) {
                if (doc == null || doc.getType() == null || doc.getType() != DocumentType.RO.value) return
            }

            createAndInitDocumentDetailIfEmpty(position)

            initQuanityValueBuilder()

            if (quantityBuilder.length > 0) {
                // Parsing through Double and truncating drops any fraction: "2.75" plus 1 becomes
                // 3.
                val quantity = quantityBuilder.toString().toDouble().toInt()
                val newQuantity = quantity + newValue
                // A result below zero is accepted only for RO documents; otherwise the buffer
                // keeps its old text.
                if (newQuantity >= 0) {
                    quantityBuilder.setLength(0)
                    quantityBuilder.append(newQuantity)
                } else if (doc != null && doc.getType() != null && doc.getType() == DocumentType.RO.value) {
                    quantityBuilder.setLength(0)
                    quantityBuilder.append(newQuantity)
                }
            } else {
                // An empty buffer starts from the step when it is positive and from 0 otherwise.
                if (newValue > 0) {
                    quantityBuilder.append(newValue)
                } else {
                    quantityBuilder.append(0)
                }
            }

            updateDocumentDetailQuantityValue(true)

            updateAdapterQuantityView()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    /**
     * Empties the quantity of an existing detail (key E); placeholder rows are left alone.
     */
    private fun clearDocumentDetailValue(itemPosition: Int) {
        try {
            readDocumentDetailFromAdapter(itemPosition)

            if (mDocumentDetail == null || mQuanityValueBuilder == null ||
                mDocumentDetail!!.sameAs(DocumentDetail.EMPTY)) return

            mQuanityValueBuilder!!.setLength(0)
            updateDocumentDetailQuantityValue(true)

            updateAdapterQuantityView()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    /**
     * Pushes the buffer text into the detail. Only when the detail accepts it does the document
     * recalculate and the subtitle show its detail count. The product warning is offered at most
     * once per detail and only when showWarrning is true, though the shown flag is set either way.
     */
    @Throws(Exception::class)
    private fun updateDocumentDetailQuantityValue(showWarrning: Boolean) {
        if (mDocumentDetail == null || mQuanityValueBuilder == null) return

        val doc = _doc
        if (doc == null) return

        if (mDocumentDetail!!.setUserQuantityText(mQuanityValueBuilder.toString())) {
            if (!mDocumentDetail!!.isWarningShown) {
                if (showWarrning) {
                    showWarrning(mQuanityValueBuilder.toString())
                }
                mDocumentDetail!!.setIsWarningShown(true)
            }
            doc.calculateValue()
            setSubtitle(doc.getDocumentDetailsListCount().toString())
        }
    }

    /**
     * Shows the buffer on the selected row with ',' as separator; with fewer than 1 decimal place
     * only the integer part is shown, so "3.5" appears as "3". Only the display changes, not the
     * stored quantity.
     */
    private fun updateAdapterQuantityView() {
        val view = if (adapter != null) adapter!!.getSelectedQuantityView() else null
        if (view != null && mQuanityValueBuilder != null) {
            var txt: String = mQuanityValueBuilder.toString()
            txt = txt.replace(".", ",")

            if (mDecimalPlaces < 1) {
                txt = txt.split(",")[0]
            }

            view.setText(txt)

            if (adapter != null) {
                adapter!!.notifyDataSetChanged()
            }
        }
    }

    /**
     * Shows the product's warning when a quantity is first entered. The detail's previous quantity
     * must be 0, the new text numeric and non-zero, and the product must flag a warning with
     * non-blank text. A failure to show the dialog is only printed.
     */
    private fun showWarrning(quantityText: String) {
        var quantityText = quantityText
        quantityText = quantityText.trim()
        quantityText = quantityText.replace(',', '.')

        if (quantityText.length > 0 && SysUtils.isNumeric(quantityText)) {
            val quantity = quantityText.toFloat()

            if (mDocumentDetail != null && mDocumentDetail!!.previousQuantity != null &&
                mDocumentDetail!!.previousQuantity!!.toFloat() == 0f) {
                if (quantity == 0f) return
                val product = if (mDocumentDetail != null) mDocumentDetail!!.getProductOpt() else null
                if (product != null) {
                    if (product.isShowWarning) {
                        var warningText = product.warning
                        warningText = if (warningText != null) warningText.trim() else ""
                        if (warningText.length > 0) {
                            try {
                                showMessageDialog(
                                    resources.getString(R.string.WarningDialogTitle),
                                    warningText,
                                    { _ -> true },
                                    resources.getString(R.string.TAK),
                                    R.drawable.ico_warning
                                )
                            } catch (ex: Exception) {
                                ex.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the row's view: a visible row is reused from the list's children, otherwise the
     * adapter builds a detached view. For example, first visible 5 with 4 children covers 5..8, so
     * position 7 is child 2 and position 10 comes from getView.
     */
    fun getViewByPosition(pos: Int, listView: ListView): View {
        val firstListItemPosition = listView.getFirstVisiblePosition()
        val lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1

        return if (pos < firstListItemPosition || pos > lastListItemPosition) {
            listView.getAdapter().getView(pos, null, listView)!!
        } else {
            val childIndex = pos - firstListItemPosition
            listView.getChildAt(childIndex)!!
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val key = event.getKeyCode()
        val eventaction = event.getAction()

        // Only non-UP events, plus MENU, are handled. Every other UP event except BACK is consumed
        // and returns true without reaching the superclass.
        if (key == KeyEvent.KEYCODE_MENU || eventaction != KeyEvent.ACTION_UP) {
            // Edits act on the adapter's selected row; -1 means no row is selected.
            val selectedPosition = if (adapter != null) adapter!!.getSelectedPosition() else -1

            when (key) {
                // Digits need a selected row and a current detail. A placeholder becomes a real
                // detail first, highlighted text is replaced by the digit, and the buffer is
                // capped at 14 characters. key - KEYCODE_0 gives the digit because KEYCODE_0 to
                // KEYCODE_9 are consecutive codes.
                KeyEvent.KEYCODE_0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_3, KeyEvent.KEYCODE_4, KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_6, KeyEvent.KEYCODE_7, KeyEvent.KEYCODE_8, KeyEvent.KEYCODE_9 -> if (selectedPosition > -1 && mDocumentDetail != null) {
                    createAndInitDocumentDetailIfEmpty(selectedPosition)
                    if (adapter != null && adapter!!.isCurrentQuantityTextSelected()) {
                        mQuanityValueBuilder?.setLength(0)
                    }
                    if (adapter != null) {
                        adapter!!.setTextSelected(false)
                    }
                    if ((mQuanityValueBuilder?.length ?: 0) < 14) {
                        mQuanityValueBuilder?.append(key - KeyEvent.KEYCODE_0)

                        try {
                            updateDocumentDetailQuantityValue(true)
                            // When a new detail was just added, the redraw is left to the
                            // adapter's onSelect callback.
                            if (!mRefreshSelection) updateAdapterQuantityView()
                        } catch (e: Exception) {
                            ExceptionHandler.handleException(e)
                        }
                    }
                }

                // On highlighted text, DEL resets the quantity to "0"; otherwise it removes the
                // last character. Placeholder rows are ignored.
                KeyEvent.KEYCODE_DEL -> if (selectedPosition > -1 && mDocumentDetail != null && !mDocumentDetail!!.sameAs(
                        DocumentDetail.EMPTY
                    )
                ) {
                    val quantityBuilder = mQuanityValueBuilder
                    if (adapter != null && adapter!!.isCurrentQuantityTextSelected()) {
                        if (quantityBuilder != null) {
                            quantityBuilder.setLength(0)
                            quantityBuilder.append(0)
                        }
                    } else {
                        if (quantityBuilder != null && quantityBuilder.length > 0) {
                            quantityBuilder.deleteCharAt(quantityBuilder.length - 1)
                        }
                    }

                    try {
                        updateDocumentDetailQuantityValue(false)
                        updateAdapterQuantityView()
                    } catch (ex: Exception) {
                        ExceptionHandler.handleException(ex)
                    }
                }

                // Adds a single '.' as the decimal point and ignores a second separator; the
                // buffer is written without the warning.
                KeyEvent.KEYCODE_COMMA, KeyEvent.KEYCODE_PERIOD -> if (selectedPosition > -1 && mDocumentDetail != null) {
                    createAndInitDocumentDetailIfEmpty(selectedPosition)

                    if (adapter != null && adapter!!.isCurrentQuantityTextSelected()) {
                        mQuanityValueBuilder?.setLength(0)
                    }

                    if ((mQuanityValueBuilder?.length ?: 0) < 14) {
                        if (adapter != null) {
                            adapter!!.setTextSelected(false)
                        }

                        val quantityBuilder = mQuanityValueBuilder
                        if (quantityBuilder != null && quantityBuilder.indexOf(".") == -1) {
                            quantityBuilder.append(".")
                        }

                        try {
                            updateDocumentDetailQuantityValue(false)
                            if (!mRefreshSelection) updateAdapterQuantityView()
                        } catch (ex: Exception) {
                            ExceptionHandler.handleException(ex)
                        }
                    }
                }

                // E clears the quantity, numpad minus and plus step it by 1, the page keys move
                // the selection and MEDIA_CLOSE hides the keyboard; all other keys go to the
                // superclass.
                KeyEvent.KEYCODE_E -> clearDocumentDetailValue(selectedPosition)

                KeyEvent.KEYCODE_NUMPAD_SUBTRACT -> setDocumentDetailValue(selectedPosition, -1)

                KeyEvent.KEYCODE_NUMPAD_ADD -> setDocumentDetailValue(selectedPosition, 1)

                KeyEvent.KEYCODE_PAGE_DOWN -> SelectItem(selectedPosition + 1)

                KeyEvent.KEYCODE_PAGE_UP -> SelectItem(selectedPosition - 1)

                KeyEvent.KEYCODE_MEDIA_CLOSE -> showKeyboard(false)

                else -> return super.dispatchKeyEvent(event)
            }
            // Handled keys are consumed so no other handler sees them.
            return true
        }
        if (key == KeyEvent.KEYCODE_BACK) return super.dispatchKeyEvent(event)
        return true
    }

    companion object {
        /**
         * Request code passed to startActivityForResult for the detail card.
         */
        const val DOCUMENT_DETAIL_CARD_CODE = 1990

        /**
         * Parallel to sPendingQuantities, so index i of both arrays describes the same confirmed
         * detail; written by confirmAutoMode and, being static, kept after this activity finishes.
         */
        @JvmField
        var sPendingProductUniqueIds: IntArray? = null

        @JvmField
        var sPendingQuantities: Array<String?>? = null

        /**
         * Field mapping used both to find the filter column and as the key of that column in the
         * filter map.
         */
        const val SELECTED_POSITION_COLUMN_NAME = "SelectedPosition"
    }
}
