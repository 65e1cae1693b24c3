/*
 * Shows a list of products for an optional source product and, in choose mode, returns the tapped
 * product to the caller. onCreate reads the mode and the source id from the application's
 * container data for the assignment list window. It then builds a hidden empty view and starts a
 * background load through CustomExecutorService. The load's completion callback calls initialize,
 * which builds the adapter and the list and then updates the empty view and the item count in the
 * subtitle. Resume and pause are passed on to the base activity's tasks through a state listener.
 */
package pl.zallatia.android.opt.presentation.activity

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.OnActivityStateChanged
import ZallaTia.Controls.DisplayMeasure
import ZallaTia.Controls.EmptyView

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TableLayout

import java.util.ArrayList
import java.util.concurrent.Executors

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.domain.service.ProductService
import pl.zallatia.android.opt.presentation.adapter.ProductListAdapter
import pl.zallatia.android.opt.presentation.shared.CustomExecutorService
import pl.zallatia.android.opt.repository.ProductRepository
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.control.IndexPanel
import pl.zallatia.android.wapromobile.entity.EntityType

class AssignmentListActivity : BaseActivity() {

    /**
     * Registered with the base activity in onCreate; only resume and pause do any work.
     */
    private val activityStateChanged = object : OnActivityStateChanged {
        override fun onStart() {
        }

        override fun onResume() {
            onResumeTasks()
        }

        override fun onPause() {
            onPauseTasks()
        }

        override fun onStop() {
        }
    }

    /**
     * Id of the product whose assignments are listed. It is passed to the repository and returned
     * in the result intent, and it stays null when the container data has no PrId.
     */
    private var sourcePrId: Int? = null
    /**
     * When true, most menu actions are hidden and tapping a row ends the activity with that
     * product as the result.
     */
    private var chooseAssignmentMode: Boolean = false
    private lateinit var listView: ListView
    private lateinit var emptyView: EmptyView
    private lateinit var adapter: ProductListAdapter
    /**
     * Starts empty and is replaced by the background load before initialize builds the adapter
     * from it.
     */
    private var productList: List<Product> = ArrayList()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        super.setOnActivityStateChanged(activityStateChanged)

        setWindowTitle(getString(R.string.relatedPosTitle))
        setContentView(R.layout.assignment_list_opt)

        try {
            val entityData =
                    (application as WaproMobileApplication).getContainerData(WindowType.AssignmentList.value)
                            as EntityData?

            if (entityData != null) {
                val prEntity = Entity(EntityType.ProductAssignment.value)

                // A missing value counts as false. A value that is not a Boolean throws, and the
                // catch below then skips reading PrId.
                this.chooseAssignmentMode =
                        if (entityData.getValue(prEntity, "ChooseAssignmentMode") != null)
                            entityData.getValue(prEntity, "ChooseAssignmentMode") as Boolean
                        else false

                // PrId is read only when it comes from the data collection; otherwise sourcePrId
                // stays null.
                if (entityData.isEntityValueFromDataCollection("PrId", prEntity))
                    sourcePrId = entityData.getValue(prEntity, "PrId") as Int

            }
        } catch (ex: Exception) {
            // The error is handled here and onCreate goes on, so the list still loads with
            // whatever was read before the failure.
            ExceptionHandler.handleException(ex)
        }

        // Must run before loadData, because initialize sets the empty view's visibility when the
        // load ends.
        createEmptyView()
        setDisplayHomeAsUpEnabled(true)
        loadData()
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        super.onPrepareOptionsMenu(menu)
        menuInflater.inflate(R.menu.activity_assignment_list, menu)
        // Choose mode hides the add, filter, sort, search, selection and visit scheduling actions.
        if (chooseAssignmentMode) {
            menu.findItem(R.id.menu_add).isVisible = false
            menu.findItem(R.id.menu_filter).isVisible = false
            menu.findItem(R.id.menu_sort).isVisible = false
            menu.findItem(R.id.menu_search).isVisible = false
            menu.findItem(R.id.menu_selection_mode_on).isVisible = false
            menu.findItem(R.id.menu_selection_mode_off).isVisible = false
            menu.findItem(R.id.menu_schedule_visits).isVisible = false
        }

        return true
    }

    private fun loadData() {
        // Nothing loads when the base activity says tasks may not run, and the list is then never
        // initialised.
        if(!isTaskCanDoWork) return

        val executor = Executors.newSingleThreadExecutor()
        val service = CustomExecutorService(
                executor!!,
                this,
                resources.getString(R.string.loadProductList),
                CustomExecutorService.STYLE_PROGRESS,
                null
        )
        // The first lambda fills productList for sourcePrId and the second builds the list from
        // it. Errors in initialize go to ExceptionHandler, and any error thrown by the handler
        // itself is dropped.
        service.execute({ productList = ProductRepository(sourcePrId, true).data }, {
            try {
                initialize()
            } catch (e: Exception) {
                try {
                    ExceptionHandler.handleException(e)
                } catch (e: Exception) {
                }
            }
        })
        service.shutdown()
    }

    private fun createEmptyView() {
        // 15 is scaled for the display and used as the empty view's top and bottom padding.
        val emptyViewMarginPadding = DisplayMeasure.getInstance().scalePixelLength(15)

        this.emptyView = EmptyView(this)
        this.emptyView.setPadding(0, emptyViewMarginPadding, 0, emptyViewMarginPadding)
        this.emptyView.visibility = View.GONE

        // Added to the content at full size with weight 1 and stays hidden until
        // showEmptyViewIfNoItem finds no rows.
        addContentView(this.emptyView, TableLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f))
    }

    protected fun initialize() {
        val listView = this.findViewById<ListView>(R.id.listViewAssignments)
        this.listView = listView
        val adapter = ProductListAdapter(this, productList, ProductService())
        this.adapter = adapter
        this.listView.isClickable = true
        // The right padding leaves room for the width of the index panel.
        this.listView.setPadding(0, 0, IndexPanel.IndexPanelWidth, 0)

        this.listView.adapter = adapter

        this.listView.setOnItemClickListener { parent, view, position, id ->
            try {
                if (chooseAssignmentMode) {
                    val selectedProduct = this.adapter.getItem(position) as Product

                    val intent = Intent().apply {
                        putExtra(
                                "SelectedProductId",
                                selectedProduct.productIdKt
                        )
                        putExtra("SourceProductId", sourcePrId)
                    }


                    // A result is set only in choose mode; in browse mode a tap does nothing.
                    setResult(RESULT_OK, intent)
                    finish()
                }
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
            }
        }

        showEmptyViewIfNoItem()
        setItemsCountText()
    }

    private fun showEmptyViewIfNoItem() {
        // The empty view shows when the adapter has no rows, for example when the repository
        // returned an empty list.
        this.emptyView.visibility = if ((adapter.count ?: 0) == 0) View.VISIBLE else View.GONE
    }

    protected fun setItemsCountText() {
        // The subtitle shows the row count, so 12 products give "12".
        setSubtitle("${adapter.count ?: 0}")
    }
}
