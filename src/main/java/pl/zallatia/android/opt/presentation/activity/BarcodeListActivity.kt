/*
 * Shows a list of barcodes in an activity, loads it in the background, and lets the user search,
 * filter and sort it. Barcodes can also be picked from the list and returned to the caller.
 * onCreate reads the launch flags from the application's container data, builds two sliding
 * drawers, and starts loadData. When loading completes, initialize wires the adapter, the filter
 * panel and a default barcode-ascending sort. Search, filter and sort all set specifications or
 * sort keys on BarcodeListAdapter and then call sortData. sortData reorders the rows on a
 * single-thread executor and refreshes the list afterwards. The filter specification is kept in
 * the adapter's specTemporary, and every later search pattern is ANDed onto it.
 */
package pl.zallatia.android.opt.presentation.activity

import ZallaTia.Common.Dictionary.ContextType
import ZallaTia.Common.Dictionary.Dictionary
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Exception.LibraryException
import ZallaTia.Common.FilterOperation
import ZallaTia.Common.FilterValue
import ZallaTia.Common.IColumnInfo
import ZallaTia.Common.Logger
import ZallaTia.Common.OnActivityStateChanged
import ZallaTia.Common.SortDirection
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.DisplayMeasure
import ZallaTia.Controls.EmptyView
import ZallaTia.Controls.Events.OnApplyFilter
import ZallaTia.Controls.MultiRowList.Sort.SortDialog
import ZallaTia.Controls.MultiRowList.Sort.SortParameters

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TableLayout
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import java.util.concurrent.Executors

import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.domain.specifications.BarcodeBarcodeSpecification
import pl.zallatia.android.opt.domain.specifications.BarcodeDescriptionSpecification
import pl.zallatia.android.opt.domain.specifications.BarcodeProductIdSpecification
import pl.zallatia.android.opt.domain.specifications.BarcodeUnitIdSpecification
import pl.zallatia.android.opt.domain.specifications.BarcodeWarehouseIdSpecification
import pl.zallatia.android.opt.presentation.BarcodeSortFields
import pl.zallatia.android.opt.presentation.adapter.BarcodeListAdapter
import pl.zallatia.android.opt.presentation.control.OnSearchListener
import pl.zallatia.android.opt.presentation.control.QuickSearchView
import pl.zallatia.android.opt.presentation.control.SimpleBarcodeFilterView
import pl.zallatia.android.opt.presentation.control.SimpleFilterView
import pl.zallatia.android.opt.presentation.control.SlidingDrawer
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService
import pl.zallatia.android.opt.repository.BarcodeRepository
import pl.zallatia.android.opt.tools.BoolOperations
import pl.zallatia.android.opt.tools.specification.Specification
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.control.IndexPanel
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.repository.ColumnsDataFactory
import pl.zallatia.android.wapromobile.repository.RepositoryType
import pl.zallatia.android.wapromobile.utils.BinaryService
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref

class BarcodeListActivity : BaseActivity() {

    /**
     * Application configuration read in onCreate. Its flags control index-panel padding, the
     * sort-dialog hints and whether the options menu opens automatically on resume.
     */
    private var _appConfig: AppConfigurationPref? = null;

    /**
     * Starts empty and is replaced by the background load in loadData. The adapter and the filter
     * view built in initialize both receive this same list object.
     */
    private var barcodeList: MutableList<Barcode> = mutableListOf()

    private var listView: ListView? = null
    /**
     * Built in initialize once the data has loaded. Most later methods dereference it with !!, so
     * they expect initialize to have run first.
     */
    private var adapter: BarcodeListAdapter? = null
    /**
     * Placeholder view added over the content in createEmptyView. It is shown only while the
     * adapter reports zero rows.
     */
    private var emptyView: EmptyView? = null

    private var searchView: QuickSearchView? = null
    /**
     * Created once in createFilterPanel and reused. applyFilters reads its change flag and filter
     * map each time a drawer closes.
     */
    private var filterView: SimpleFilterView? = null

    /**
     * Two drawers share the listener osdl. The search drawer sits in the emptyLayout container and
     * the filter drawer sits at the top of the products frame.
     */
    private var slidingDrawerSearch: SlidingDrawer? = null
    private var slidingDrawerFilter: SlidingDrawer? = null
    private var onApplyFilter: OnApplyFilter? = null

    /**
     * Barcode passed in through the context data. It becomes the repository key in loadData, with
     * null replaced by an empty string.
     */
    private var barcode: String? = null
    /**
     * Container with id emptyLayout that hosts the search drawer. It is looked up lazily in both
     * onCreate and showSearchView, so whichever runs first resolves it.
     */
    private var hideLayout: LinearLayout? = null
    private var showAlikeBarcodes: Boolean = false
    /**
     * When true, the menu is reduced and tapping a row returns that barcode to the caller and
     * finishes the activity.
     */
    private var chooseBarcodeMode = false

    /**
     * Built on the first sort request and reused afterwards, so its column list is created only
     * once.
     */
    var sortDialog: SortDialog? = null
    /**
     * Selects the branch in sortData. initialize sets it to the barcode field, and
     * _sortDialogClose updates it together with sortAsc.
     */
    private var sortFieldId: Int = BarcodeSortFields.SORT_UNDEFINE
    private var sortAsc: Boolean = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // activityStateChanged is a property initialized during construction, so it is already
        // non-null when onCreate registers it here.
        super.setOnActivityStateChanged(activityStateChanged)

        setWindowTitle("Kody kreskowe")

        setContentView(R.layout.product_list_opt)
        _appConfig = Application.getInstance().application.appConfigurationPrefs

        try {
            // Container data stored by the application under the barcodes-list window key. When
            // none exists, every launch flag keeps its default.
            val cont = (application as WaproMobileApplication).getContainerData(WindowType.BarcodesList.value) as EntityData?
            if (cont != null) {

                val entity = Entity(EntityType.Barcode.value)

                // A missing ChooseBarcodeMode value counts as false. Any present value is cast to
                // Boolean.
                chooseBarcodeMode =
                    if (cont.getValue(entity, "ChooseBarcodeMode") == null) false
                    else cont.getValue(entity, "ChooseBarcodeMode") as Boolean


                val cd = cont.getValue(entity, "ContextData") as EntityData?
                if (cd != null) {
                    // Each value is read only when the collection reports it as present, so absent
                    // keys leave the field defaults untouched.
                    if (cd.isEntityValueFromDataCollection("Barcode", entity))
                        barcode = cd.getValue(entity, "Barcode") as String?

                    if (cd.isEntityValueFromDataCollection("ShowAlikeBarcodes", entity))
                        showAlikeBarcodes = cd.getValue(entity, "ShowAlikeBarcodes") as Boolean
                }
            }

        } catch (ex: LibraryException) {

            // Both catch branches log and hand the error on, then let onCreate continue with
            // whatever flags were read before the failure.
            Logger.logMessage(
                Logger.LogType.Error,
                "BarcodeListActivity/OnCreate/EntityData... " + ex.message
            )

            ExceptionHandler.handleException(ex)

        } catch (ex: Exception) {

            Logger.logMessage(
                Logger.LogType.Error,
                "BarcodeListActivity/OnCreate/EntityData... " + ex.message
            )

            ExceptionHandler.handleException(ex)

        }

        createEmptyView()

        setDisplayHomeAsUpEnabled(true)

        slidingDrawerSearch = SlidingDrawer(this, null)
        slidingDrawerFilter = SlidingDrawer(this, null)

        val fm = findViewById<View>(R.id.productsFrameLayout) as FrameLayout
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        // Index 0 places the filter drawer above the list inside the products frame.
        fm.addView(slidingDrawerFilter, 0, lp)

        if (hideLayout == null) {
            hideLayout = findViewById<LinearLayout>(R.id.emptyLayout)
        }

        hideLayout!!.addView(slidingDrawerSearch)

        // When the index panel is enabled, both drawers get right padding equal to its width so
        // their content is not covered by it.
        if (_appConfig!!.getValue("UseIndexPanelOnDocumentPositions", false)) {
            slidingDrawerSearch!!.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0)
            slidingDrawerFilter!!.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0)
        }

        // Loading starts before the drawer listeners are attached below. Both listeners come from
        // osdl, which already exists as a property.
        loadData()

        slidingDrawerSearch!!.setOnSlidingDrawerListener(osdl)
        slidingDrawerFilter!!.setOnSlidingDrawerListener(osdl)

    }


    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)

        this.menuInflater.inflate(R.menu.activity_barcode_list, menu)

        // In choose mode only picking is offered, so add, selection, scheduling, filter and sort
        // are hidden while search stays available.
        if (chooseBarcodeMode) {

            menu.findItem(R.id.menu_add).isVisible = false
            menu.findItem(R.id.menu_selection_mode_on).isVisible = false
            menu.findItem(R.id.menu_selection_mode_off).isVisible = false
            menu.findItem(R.id.menu_schedule_visits).isVisible = false
            menu.findItem(R.id.menu_filter).isVisible = false
            menu.findItem(R.id.menu_sort).isVisible = false

        } else {

            menu.findItem(R.id.menu_schedule_visits).isVisible = true
            menu.findItem(R.id.menu_selection_mode_off).isVisible = false
            menu.findItem(R.id.menu_selection_mode_on).isVisible = true

            val addBtn = menu.findItem(R.id.menu_add)
            addBtn.isVisible = true
            addBtn.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)

            // mutate() gives this item its own drawable state, so the white tint does not change
            // other users of the same icon resource.
            addBtn.icon = BinaryService.getInstance().setTint(
                ResourcesCompat.getDrawable(resources, R.drawable.ico_add_circle, null)!!.mutate(),
                Color.WHITE
            )

        }

        // Returning true keeps the freshly inflated menu displayed.
        return true

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        try {

            // Every branch ends with the method returning true. For unhandled ids, the result from
            // the base class is discarded.
            when (item.itemId) {

                R.id.menu_search -> {

                    onSearchRequested()

                }

                R.id.menu_sort -> {

                    onSortRequested()

                }

                R.id.menu_filter -> {

                    onFilterRequested()

                }

                // The add item is shown outside choose mode but triggers no action here.
                R.id.menu_add -> {
                }

                else -> super.onOptionsItemSelected(item)

            }

        } catch (e: Exception) {

            ExceptionHandler.handleException(e)

        }

        return true

    }

    private fun loadData() {

        // The isTaskCanDoWork guard from the base activity stops loading when it is false. In that
        // case initialize never runs and the adapter stays null.
        if (!isTaskCanDoWork) return

        // A fresh single-thread executor is created for each call and shut down after submission.
        // The progress text is shown while the task runs.
        val customExecutorService = CustomExecutorService(
            Executors.newSingleThreadExecutor(),
            this, "Wczytywanie listy kodów kreskowych...",
            CustomExecutorService.STYLE_PROGRESS, null
        )
        // The first lambda fetches the barcodes similar to the barcode key. The second lambda
        // builds the screen from whatever barcodeList holds at that point.
        customExecutorService.execute(
            {
                try {
                    // If the repository throws, barcodeList keeps its previous contents, which is
                    // the empty list on first load.
                    barcodeList = BarcodeRepository(barcode ?: "").alikeBarcodesList
                } catch (e: Exception) {
                    // the list stays as it was when loading fails
                }
            },
            {
                try {
                    // Errors from building the screen go to ExceptionHandler. A failure inside the
                    // handler itself is swallowed.
                    initialize()
                } catch (e: Exception) {
                    try {
                        ExceptionHandler.handleException(e)
                    } catch (e1: Exception) {
                    }
                }
            }
        )

        customExecutorService.shutdown()

    }

    /**
     * progressStyle lets callers pick the progress display. Search uses STYLE_NO_PROGRESS so
     * typing does not trigger a dialog.
     */
    protected fun sortData(progressStyle: Int) {

        if (!isTaskCanDoWork) return

        val customExecutorService = CustomExecutorService(
            Executors.newSingleThreadExecutor(),
            this, "Trwa sortowanie...", progressStyle, null
        )

        customExecutorService.execute(
            {
                try {
                    // SORT_UNDEFINE and SORT_BARCODE_DEFQUANTITY match no branch, so the rows keep
                    // their order and only the refresh step runs. For example, sortFieldId
                    // SORT_BARCODE_UNITID with sortAsc false calls sortByUnit(false).
                    when (sortFieldId) {
                        BarcodeSortFields.SORT_BARCODE_PRODUCTID -> {
                            adapter!!.sortByProduct(sortAsc)
                        }
                        BarcodeSortFields.SORT_BARCODE_UNITID -> {
                            adapter!!.sortByUnit(sortAsc)
                        }
                        BarcodeSortFields.SORT_BARCODE_BARCODE -> {
                            adapter!!.sortByBarcode(sortAsc)
                        }
                        BarcodeSortFields.SORT_BARCODE_WAREHOUSEID -> {
                            adapter!!.sortByWarehouse(sortAsc)
                        }
                        BarcodeSortFields.SORT_BARCODE_DESCRIPTION -> {
                            adapter!!.sortByDescription(sortAsc)
                        }
                    }
                } catch (e: Exception) {
                    // sorting errors leave the current order
                }
            },
            {
                try {
                    // Notifying the adapter after the sort makes the list show the new order and
                    // any new specification.
                    adapter!!.notifyDataSetChanged()
                } catch (e: Exception) {
                    try {
                        ExceptionHandler.handleException(e)
                    } catch (e1: Exception) {
                    }
                }
            }
        )
        customExecutorService.shutdown()

    }

    private fun createEmptyView() {

        val mDisplayMeasure = DisplayMeasure.getInstance()
        // Padding of 15 is scaled for the display before being applied above and below the
        // placeholder.
        val padding = mDisplayMeasure.scalePixelLength(15)

        emptyView = EmptyView(this)
        emptyView?.setPadding(0, padding, 0, padding)
        emptyView?.visibility = View.GONE

        // The placeholder is added on top of the existing layout, not into the list. The third
        // argument gives it a layout weight of 1.
        this.addContentView(
            emptyView,
            TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                TableLayout.LayoutParams.MATCH_PARENT,
                1f
            )
        )

    }

    private fun showEmptyViewIfNoItem() {
        // A missing adapter counts as zero rows, so the placeholder is shown.
        val count = adapter?.count ?: 0
        emptyView?.visibility = if (count == 0) View.VISIBLE else View.GONE
    }

    protected fun initialize() {
        listView = findViewById(R.id.listViewProducts)
        listView!!.isClickable = true;
        // Right padding equal to the index panel width is always applied here, while the drawers
        // get it only when the configuration flag is set.
        listView!!.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0)

        // The adapter wraps the loaded list. Searches and filters narrow it through specifications
        // set on the adapter, not by replacing the list.
        adapter = BarcodeListAdapter(this, barcodeList)
        listView?.adapter = adapter

        listView?.setOnItemClickListener { adapterView, view, position, id ->
            try {

                // A tap while a drawer is open only closes that drawer and selects nothing. The
                // search drawer is checked first.
                if (slidingDrawerSearch!!.isOpen) {
                    slidingDrawerSearch!!.setOpen(false, false)
                    return@setOnItemClickListener
                }

                if (slidingDrawerFilter!!.isOpen) {
                    slidingDrawerFilter!!.setOpen(false, true)
                    return@setOnItemClickListener
                }

                if (chooseBarcodeMode) {

                    // The chosen row's barcode text travels back under the Barcode extra with
                    // RESULT_OK. Outside choose mode a tap does nothing.
                    var item = adapter!!.getItem(position) as Barcode
                    val intent = Intent()

                    intent.putExtra("Barcode", item.barcode)
                    setResult(Activity.RESULT_OK, intent)
                    finish()

                }

            } catch (e: Exception) {

                ExceptionHandler.handleException(e)

            }
        }

        showEmptyViewIfNoItem()

        // The filter panel is built only once, so a later initialize keeps the existing panel.
        if (null == filterView) {
            createFilterPanel()
        }

        setItemsCountText()

        IndexPanel(this, listView)

        // These defaults match the initial _sortFieldMapping and _sortDirection, so the sort
        // dialog opens showing the order actually in use. The sort runs only when there are rows.
        sortFieldId = BarcodeSortFields.SORT_BARCODE_BARCODE
        sortAsc = true
        if (adapter!!.count > 0) {
            sortData(CustomExecutorService.STYLE_PROGRESS)
        }

    }

    protected fun setItemsCountText() {
        // The subtitle is just the adapter count as text, for example 12. It is refreshed after
        // every search or filter change.
        setSubtitle("" + adapter!!.count)
    }

    override fun onResume() {
        super.onResume()

        // Each resume re-sorts with the current sortFieldId and sortAsc.
        sortData(CustomExecutorService.STYLE_PROGRESS)

        // The 100 ms delay posts the menu opening after resume completes. The menu opens only when
        // the configuration flag is set.
        Handler().postDelayed({
            if (_appConfig!!.getValue("Open_ConsumerAndProduct_List_Options_Menu", false)) {
                openOptionsMenu()
            }
        }, 100)

    }

    fun onSortRequested() {

        try {

            // Columns come from the barcode-list column definitions. A null columns object yields
            // an empty column list.
            if (sortDialog == null) {

                val columnsDataFactory = ColumnsDataFactory()
                columnsDataFactory.createColumnsData(RepositoryType.BarcodeList)
                val columnsData = columnsDataFactory.columnsData

                sortDialog = SortDialog(
                    this, columnsData?.columnColumnInfoList.orEmpty().toMutableList()
                )
                sortDialog!!.setOnClickListener(_sortDialogClose)

            }

            // Passing the current mapping and direction lets the dialog show the active sort when
            // it opens.
            val parameters = SortParameters(this._sortFieldMapping, this._sortDirection)
            sortDialog!!.show(parameters)

        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

    }

    protected fun search() {
        // With no search view, the text is empty. Empty text skips pattern matching and only
        // re-sorts under whatever specification the adapter already holds.
        val text = if (null != searchView) searchView!!.text else ""
        if (text.length > 0) {
            search(text)
            return
        }
        sortData(CustomExecutorService.STYLE_PROGRESS)
    }

    protected fun search(pattern: String) {
        // A row passes if either the barcode specification or the description specification
        // accepts the pattern.
        var spec = BarcodeBarcodeSpecification(pattern)
            .or(BarcodeDescriptionSpecification(pattern))

        val specTemporary: Specification<Barcode>? = adapter!!.specTemporary
        // The stored filter is ANDed in front of the search terms. For example, with a UnitId 2
        // filter and pattern 59, the result is UnitId 2 AND (barcode 59 OR description 59).
        if (null != specTemporary) {
            spec = BoolOperations.addSpecification(specTemporary, spec, BoolOperations.BoolOperation.AND) as Specification<Barcode>
        }
        // The combined specification replaces any previous one, so each search starts from the
        // filter, not from the last search.
        adapter!!.specification = spec
        setItemsCountText()
        sortData(CustomExecutorService.STYLE_NO_PROGRESS)
    }

    override fun onSearchRequested(): Boolean {
        if (null == searchView) {
            createQuickSearchView()
        }

        // Each call toggles the panel: it shows the search view when hidden and hides it when
        // shown.
        if (!searchView!!.isShown) {
            showSearchView(true)
        } else {
            showSearchView(false)
        }

        return true
    }

    private fun createQuickSearchView() {
        searchView = QuickSearchView(this).also {
            // Each submitted text runs search(text) directly. The cancel button only hides the
            // panel and leaves the text as it is.
            it.setOnSearchListener(object : OnSearchListener {
                override fun onSearch(text: String) {
                    search(text)
                }
            })
            it.setCancelButtonOnClickListener { v: View? ->
                showSearchView(
                    false
                )
            }
        }
        slidingDrawerSearch!!.setSearchPanelView(searchView)

    }

    protected fun showSearchView(show: Boolean) {

        try {

            // The emptyLayout height is reset to the drawer handle height plus 15 for both showing
            // and hiding.
            slidingDrawerSearch!!.setSearchPanelVisibility(if (show) View.VISIBLE else View.GONE)
            if (hideLayout == null) {
                hideLayout = findViewById<LinearLayout>(R.id.emptyLayout)
            }

            hideLayout!!.layoutParams = TableLayout.LayoutParams(
                TableLayout.LayoutParams.MATCH_PARENT,
                slidingDrawerSearch!!.handlerHeight + 15
            )

        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    private fun onFilterRequested() {
        try {

            if (slidingDrawerFilter == null) {
                return
            }

            // The filter drawer opens before the search check, so opening happens even if the
            // search view is absent.
            slidingDrawerFilter!!.setOpen(true, true)
            // an empty, visible search panel is hidden when the filter opens
            if (searchView != null && searchView!!.isShown && searchView!!.text.length == 0) {
                clearSearch()
            }

        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    private fun clearSearch() {
        if (null == searchView) return
        // The visibility is read before clear() so the panel can be hidden afterwards only if it
        // was showing.
        val isShown: Boolean = searchView!!.isShown
        searchView!!.clear()
        if (isShown)
            showSearchView(false)
    }

    private fun createFilterPanel() {

        val columnsNameList = mutableListOf<IColumnInfo>()

        val columnsDataFactory = ColumnsDataFactory()
        columnsDataFactory.createColumnsData(RepositoryType.BarcodeList)
        val columnsData = columnsDataFactory.columnsData

        // Column definitions are copied into a new list so the filter view does not share the
        // factory's list.
        columnsData?.columnColumnInfoList.orEmpty().forEach {
            columnsNameList.add(it)
        }

        try {

            // The filter view receives the same list object as the adapter plus its drawer. If
            // construction throws, filterView stays null.
            filterView = SimpleBarcodeFilterView(
                this,
                columnsNameList,
                barcodeList,
                slidingDrawerFilter!!
            )

        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

        slidingDrawerFilter!!.addContentView(filterView)
    }

    /**
     * Runs whenever either drawer closes. Specifications are rebuilt only if the filter view
     * reports a change.
     */
    fun applyFilters() {

        val sdf = filterView
        if (null != sdf) {

            if (sdf.isFilterChanged) {
                if (null != onApplyFilter) onApplyFilter!!.applyFilter()
                filterDataSource(sdf.filterMap)

                setItemsCountText()
            }
        }

        // The filter view's children are removed after each close. osdl calls onOpenView before
        // the drawer next opens.
        if (null != filterView) filterView!!.removeAllViews()

    }

    fun filterDataSource(filterMap: Map<String, Map<FilterOperation, FilterValue>>?) {

        // A null map throws LibraryException. An empty map yields a null specification, which
        // clears both the filter and any search narrowing.
        if (null == filterMap) {
            throw LibraryException("Mapa warunków filtrowania nie może być nullowa.")
        }

        // spec starts at null, and each recognized condition is folded in with
        // BoolOperations.addSpecification. The conditions for different columns are joined with
        // AND.
        var spec: Specification<Barcode>? = null

        if (filterMap.size > 0) {

            val entryIter1 = filterMap.iterator()
            while (entryIter1.hasNext()) {
                val entry1 = entryIter1.next()

                val operations = entry1.value
                // Only the value of each operation entry is used. The FilterOperation key does not
                // change which specification is built.
                val entryIter2 = operations.iterator()
                while (entryIter2.hasNext()) {
                    val entry2 = entryIter2.next()

                    val opValue = entry2.value
                    when (entry1.key) {

                        "UnitId" -> {
                            // A null unit id becomes 0 before the condition is built.
                            val value = opValue.value as Int?
                            spec = BoolOperations.addSpecification(
                                spec,
                                BarcodeUnitIdSpecification(value ?: 0),
                                BoolOperations.BoolOperation.AND
                            )
                        }

                        "Description" -> {
                            val values = opValue.value as ArrayList<String>
                            var subSpec: Specification<Barcode>? = null
                            // The listed descriptions are ORed together. The group is ANDed into
                            // spec only when the list produced at least one term.
                            for (value in values) {
                                subSpec = BoolOperations.addSpecification(
                                    subSpec,
                                    BarcodeDescriptionSpecification(value),
                                    BoolOperations.BoolOperation.OR
                                )
                            }

                            if (null != subSpec) {
                                spec = BoolOperations.addSpecification(
                                    spec,
                                    subSpec,
                                    BoolOperations.BoolOperation.AND
                                )
                            }
                        }

                        "ProductId" -> {
                            // A null product id becomes 0, as with UnitId.
                            val value = opValue.value as Int?
                            spec = BoolOperations.addSpecification(
                                spec,
                                BarcodeProductIdSpecification(value ?: 0),
                                BoolOperations.BoolOperation.AND
                            )
                        }

                        "Barcode" -> {
                            val values = opValue.value as ArrayList<String>
                            var subSpec: Specification<Barcode>? = null
                            // Same pattern as Description. For example, the list [590, 400]
                            // becomes (590 OR 400), which is then ANDed with the other columns.
                            // Keys with no branch are ignored.
                            for (value in values) {
                                subSpec = BoolOperations.addSpecification(
                                    subSpec,
                                    BarcodeBarcodeSpecification(value),
                                    BoolOperations.BoolOperation.OR
                                )
                            }

                            if (null != subSpec) {
                                spec = BoolOperations.addSpecification(
                                    spec,
                                    subSpec,
                                    BoolOperations.BoolOperation.AND
                                )
                            }
                        }

                        "WarehouseId" -> {
                            // The warehouse id is read as a String, unlike the numeric unit and
                            // product ids. Null becomes an empty string.
                            val value = (opValue.value as String?) ?: ""
                            spec = BoolOperations.addSpecification(
                                spec,
                                BarcodeWarehouseIdSpecification(value),
                                BoolOperations.BoolOperation.AND
                            )
                        }

                    }

                }

            }

        }

        // specTemporary stores the filter so that later searches AND onto it. specification is
        // also set, so any active search pattern is dropped until the search runs again.
        adapter!!.specTemporary = spec
        adapter!!.specification = spec
        setItemsCountText()
        // The subtitle is updated before the sort runs. Sorting shows a progress display because
        // the filter can change many rows.
        sortData(CustomExecutorService.STYLE_PROGRESS)

    }

    var osdl: SlidingDrawer.OnSlidingDrawerListener = object : SlidingDrawer.OnSlidingDrawerListener {
        override fun onSlidingDrawerOpened(slidingDrawer: SlidingDrawer) {
        }

        // Before either drawer opens, the filter view's onOpenView is called.
        override fun onSlidingDrawerBeforeOpen(slidingDrawer: SlidingDrawer) {
            if (null != filterView) {
                filterView!!.onOpenView()
            }
        }

        override fun onSlidingDrawerClosed(slidingDrawer: SlidingDrawer) {
            // Filters are applied first. Then a visible search with text runs again, which
            // restores the pattern that filterDataSource dropped.
            applyFilters()
            if (searchView != null) {
                if (searchView!!.isShown) {
                    if (searchView!!.text.isEmpty()) return
                    searchView!!.searchAgain()
                }
            }
        }
    }

    /**
     * Must stay consistent with the sortFieldId set in initialize (SORT_BARCODE_BARCODE). Otherwise
     * the sort dialog opens showing a different column than the list is sorted by.
     */
    var _sortFieldMapping: String = "Barcode"
    /**
     * Starts as Ascending to match sortAsc being true.
     */
    var _sortDirection: SortDirection = SortDirection.Ascending

    private val _sortDialogClose = OnClickListener {

        try {
            // The direction is stored in both forms: the enum for reopening the dialog, and the
            // boolean for sortData.
            this@BarcodeListActivity._sortDirection = sortDialog!!.direction
            this@BarcodeListActivity.sortAsc =
                sortDialog!!.direction == SortDirection.Ascending

            this@BarcodeListActivity._sortFieldMapping = sortDialog!!.sortMapping

            // When the index panel is enabled, any mapping other than Name shows two hint toasts,
            // one long and one short.
            if (_appConfig!!.getValue("UseIndexPanelOnDocumentPositions", false) && this@BarcodeListActivity._sortFieldMapping != "Name") {

                Toast.makeText(
                    this.applicationContext, FirstSideBarInfo,
                    Toast.LENGTH_LONG
                ).show()
                Toast.makeText(
                    this.applicationContext,
                    SecondSideBarInfo,
                    Toast.LENGTH_SHORT
                ).show()
            }

            // These ids must match the branches in sortData. "DefQuantity" and unknown
            // mappings match no branch there, so the rows keep their current order and the
            // list is only refreshed.
            sortFieldId = when (this@BarcodeListActivity._sortFieldMapping) {
                "ProductId" -> {
                    BarcodeSortFields.SORT_BARCODE_PRODUCTID
                }
                "UnitId" -> {
                    BarcodeSortFields.SORT_BARCODE_UNITID
                }
                "DefQuantity" -> {
                    BarcodeSortFields.SORT_BARCODE_DEFQUANTITY
                }
                "Barcode" -> {
                    BarcodeSortFields.SORT_BARCODE_BARCODE
                }
                "WarehouseId" -> {
                    BarcodeSortFields.SORT_BARCODE_WAREHOUSEID
                }
                "Description" -> {
                    BarcodeSortFields.SORT_BARCODE_DESCRIPTION
                }
                else -> {
                    BarcodeSortFields.SORT_UNDEFINE
                }
            }

            // After the dialog is cancelled, search() reapplies the current search text. With no
            // text it only runs sortData with the new key. For example, WarehouseId descending
            // calls sortByWarehouse(false).
            sortDialog!!.cancel()
            search()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }

        // The listener returns true after handling the dialog result.
        true
    }

    companion object {
        /**
         * Both hint texts come from Dictionary translate calls and are evaluated once, when the
         * companion object is initialized.
         */
        private val FirstSideBarInfo: String =
            Dictionary.getInstance().translate(
                "3bcb3ea6-c124-4a06-a2f2-93cdcae8090c",
                "Boczny pasek nawigacji uwzględnia kryterium sortowania.",
                ContextType.UserMessage
            )

        private val SecondSideBarInfo: String =
            Dictionary.getInstance().translate(
                "a1a36a7a-d685-4a64-b976-27ec0c6a5de1",
                "Zalecamy sortowanie po nazwie",
                ContextType.UserMessage
            )
    }

    /**
     * Forwards resume and pause to the base activity's onResumeTasks and onPauseTasks. Start and
     * stop are ignored.
     */
    private val activityStateChanged: OnActivityStateChanged =
        object : OnActivityStateChanged {
            override fun onResume() {
                onResumeTasks()
            }

            override fun onPause() {
                onPauseTasks()
            }

            override fun onStart() {}
            override fun onStop() {}
        }

}
