/*
 * Shows one delivery address as a card: a bold header line built from the address fields, followed
 * by an attribute list of its data, on a single tab page whose tab strip is hidden. The address
 * identity comes either from application container data stored under this window type or, failing
 * that, from the saved instance bundle. onCreate loads the entity and builds the tab, and the page
 * is filled when the tab reports a selection change. Editing passes the identity to the edit
 * window and sets a flag, so onResume reloads the entity and repaints the page. Deleting is
 * refused when a document uses the address; otherwise the user confirms, the entity is saved with
 * the Deleted state, and the card closes.
 */
package pl.zallatia.android.wapromobile.activity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Entity.EntityElement
import ZallaTia.Common.Entity.EntityState
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.Repository.RepositoryIdentity
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.Events.OnSelectedChanged
import ZallaTia.Controls.Label
import ZallaTia.Controls.Tab.Tab
import ZallaTia.Controls.Tab.TabPage
import ZallaTia.Controls.Tab.TabsStyle

import android.content.Context
import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Toast

import androidx.core.content.res.ResourcesCompat

import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog
import pl.zallatia.android.wapromobile.control.AttributeList
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress
import pl.zallatia.android.wapromobile.repository.RepositoryType
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository
import pl.zallatia.android.wapromobile.utils.BinaryService

class DeliveryAddressCardActivity: BaseActivity() {
    //region private variables
    private val PageDetailsName = "DETAIL"
    /**
     * Page types that have been filled at least once. A page in this list has its attribute list
     * refreshed instead of built again with fillList.
     */
    private val _pagesFilled = ArrayList<PageType>()
    private var _tab: Tab? = null
    private var _deliveryAddressAttributesList: AttributeList? = null
    private var _deliveryAddress: DeliveryAddress? = null
    /**
     * Cleared in onResume after an edit, so the header label is rebuilt from the reloaded entity.
     */
    private var _isHeaderFilled = false
    /**
     * Set when the edit window is started. onResume consumes it once to reload the entity.
     */
    private var _isDataChanged = false
    /**
     * Inflated once, then detached and re-added at the top of the detail layout on every fill.
     */
    private var _deliveryAddressCardHeader: View? = null
    private var _deliveryAddressId: Int? = null
    private var _customerId: Int? = null
    /**
     * These four address fields are read and forwarded only when the customer id is null or -1.
     * They are not written to the saved bundle, so they stay null after a restore.
     */
    private var _customerCountryCode: String? = null
    private var _customerPostalCode: String? = null
    private var _customerCity: String? = null
    private var _customerStreet: String? = null

    //endregion
    //region events
    private val _selectedChanged = object : OnSelectedChanged {
        // Repaints the current page on a tab switch. Nothing happens until a page is selected and
        // the address has been loaded.
        override fun selectedChanged() {
            val currentPage = currentPage
            if (currentPage != null && _deliveryAddress != null) {
                fillPage(currentPage, _deliveryAddress!!)
            }
        }

    }
    //endregion

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setDisplayHomeAsUpEnabled(true)

        val app = application as WaproMobileApplication
        // Non-null container data means the card was opened from another window. Null falls back
        // to the saved bundle.
        val entityData = app.getContainerData(WindowType.DeliveryAddressCard.value) as EntityData?
        if (entityData != null) {
            val dataEntityElement = Entity(EntityType.DeliveryAddress.value)
            try {
                _deliveryAddressId = entityData.getValue(dataEntityElement, "DeliveryAddressId") as Int?
                _customerId = entityData.getValue(dataEntityElement, "CustomerId") as Int?
                _deliveryAddress = DeliveryAddress.find(_deliveryAddressId ?: 0)

                // A customer id of null or -1 takes this path, and only then are the separate
                // address fields read.
                if (_customerId == null || _customerId == -1) {
                    _customerCountryCode = entityData.getValue(dataEntityElement, "CountryCode") as String?
                    _customerPostalCode = entityData.getValue(dataEntityElement, "PostalCode") as String?
                    _customerCity = entityData.getValue(dataEntityElement, "City") as String?
                    _customerStreet = entityData.getValue(dataEntityElement, "Street") as String?
                }
            } catch(e: Exception) {
                ExceptionHandler.handleException(e)
            }
        } else {
            // Only the two ids are restored here. The address fields are not.
            if(savedInstanceState != null) {
                if (savedInstanceState.containsKey(KEY_ADDRESS_ID)) {
                    _deliveryAddressId = savedInstanceState.getInt(KEY_ADDRESS_ID)
                }

                if (savedInstanceState.containsKey(KEY_CUSTOMER_ID)) {
                    _customerId = savedInstanceState.getInt(KEY_CUSTOMER_ID)
                }

                try {
                    _deliveryAddress = DeliveryAddress.find(_deliveryAddressId ?: 0)
                } catch(e: Exception) {
                    ExceptionHandler.handleException(e)
                }
            }
        }

        // The tab is built even when no entity was found or loading failed.
        preapareTabPages()
    }

    override fun onResume() {
        super.onResume()

        if (_isDataChanged) {
            // The flag is cleared before the reload, so a failing reload is not retried on every
            // resume.
            _isDataChanged = false
            _isHeaderFilled = false

            try {
                _deliveryAddress = DeliveryAddress.find(_deliveryAddressId ?: 0)
                val pageType = currentPage
                if (pageType != null && _deliveryAddress != null)
                    fillPage(pageType, _deliveryAddress!!)
                else
                    return
            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        try {
            when (item.itemId) {
                // Handled items fall through to return true. An exception in a handler returns
                // false.
                MenuDeliveryAddressEdit -> { editDeliveryAddress()  }
                MenuDeliveryAddressDelete -> { askForDelete() }
                else ->  return super.onOptionsItemSelected(item)
            }
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
            return false
        }
        return true
    }

    //region private methods
    private fun fillPage(pageType: PageType, deliveryAddress: DeliveryAddress) {

        if (_deliveryAddressCardHeader == null) {
            // Inflated with no parent; it is attached in the step below.
            _deliveryAddressCardHeader = (getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.delivery_address_card_header, null)
        }

        // A view can have only one parent, and addView throws IllegalStateException for a view
        // that is still attached. The header is therefore removed from its current layout before
        // it is added again.
        val parent = _deliveryAddressCardHeader?.parent as LinearLayout?
        parent?.removeView(_deliveryAddressCardHeader)

        when (pageType) {
            PageType.DETAIL_PAGE -> {
                val layout = findViewById<View>(R.id.deliveryAddressCardDetailLayout) as LinearLayout?
                layout?.addView(_deliveryAddressCardHeader, 0)
                val baseScroll = layout?.parent as ScrollView?
                baseScroll?.fullScroll(ScrollView.FOCUS_UP)
            }
        }

        if (!_isHeaderFilled) {
            val nameLabel = findViewById<View>(R.id.deliveryAddressNameLabel) as Label
            // For example, country "PL", city "Gdańsk", street "Długa" and locum 5 give "PL,
            // Gdańsk, Długa 5". Without a locum number the text ends at the street.
            nameLabel.text = if(deliveryAddress.locumNumber != null)
                                deliveryAddress.countryCode + ", " + deliveryAddress.city + ", " + deliveryAddress.street + " " + deliveryAddress.locumNumber
                            else
                                deliveryAddress.countryCode + ", " + deliveryAddress.city + ", " + deliveryAddress.street
            nameLabel.textSize = 14.7f
            nameLabel.setTypeface(Typeface.BOLD)

            _isHeaderFilled = true
        }

        val layout = findViewById<View>(R.id.deliveryAddressCardDetailLayout) as LinearLayout?
        when (pageType) {
            PageType.DETAIL_PAGE -> {


                // Created once and appended after the header, which sits at index 0.
                if (_deliveryAddressAttributesList == null) {
                    _deliveryAddressAttributesList = AttributeList(this, BinaryService.getInstance())
                    layout?.addView(_deliveryAddressAttributesList)
                }

                if( _deliveryAddressAttributesList != null) {

                    val eData = EntityData()
                    eData.addEntityElement(Entity(EntityType.DeliveryAddress.value), deliveryAddress)

                    // Later fills only pass the new entity data. The first fill also hides the
                    // list header and loads the attribute definitions through the repository
                    // identity.
                    if(_pagesFilled.contains(pageType))
                        _deliveryAddressAttributesList!!.refresh(eData)
                    else
                    {
                        _deliveryAddressAttributesList!!.showHeader(false)
                        _deliveryAddressAttributesList!!.fillList(RepositoryIdentity(RepositoryType.DataCustomerCardDeliveryAddress.value),
                                                                  1,
                                                                  eData,
                                                                  true)
                    }
                }
            }
        }

        // Marks the page as filled, so the next fill takes the refresh branch.
        if (!_pagesFilled.contains(pageType))
            _pagesFilled.add(pageType)
    }

    private fun preapareTabPages() {
        val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        _tab = Tab(this)
        // The selection listener is the only path that fills the page on a tab switch. Hidden
        // style leaves just the page content visible.
        _tab!!.addOnSelectedChanged(_selectedChanged)
        _tab!!.tabsStyle = TabsStyle.Hidden
        setContentView(_tab)

        val tabDetails = TabPage(this)
        tabDetails.title = resources.getString(R.string.DeliveryAdress)
        tabDetails.indicator = resources.getString(R.string.Details)

        val detailPageView = layoutInflater.inflate(R.layout.delivery_address_card_detail_page, null) as ScrollView
        // FILL_PARENT is the older name of MATCH_PARENT, so the scroll view takes the whole page.
        detailPageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)
        tabDetails.addView(detailPageView)

        try {
            _tab!!.addPage(PageDetailsName, tabDetails)
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        if (super.onPrepareOptionsMenu(menu)) {
            try {

                // Items are rebuilt on each prepare. Edit appears only with the modify range and
                // Delete only with the delete range for delivery addresses. Items are added only
                // when the base class returns true.
                val accessDefinitionRepository = AccessDefinitionRepository(null)
                if(accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KModyfikacja, null, null)) {
                    menu.add(1, MenuDeliveryAddressEdit, 0, resources.getString(R.string.Edit))
                            .setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ico_edit, null))

                }

                if(accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KUsuwanie, null, null))
                    menu.add(1, MenuDeliveryAddressDelete, 0, resources.getString(R.string.Delete))
                            .setIcon(ResourcesCompat.getDrawable(resources, R.drawable.ico_delete, null))

            } catch (e: Exception) {
                ExceptionHandler.handleException(e)
            }
        }

        return true
    }

    private fun editDeliveryAddress() {
        val accessDefinitionRepository = AccessDefinitionRepository(null)
        // Filled by the access check with the denial reason, which is then shown as a toast.
        val errorMessage = StringBuffer()
        if (!accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAdresyDostaw, AccessRange.KModyfikacja, null, errorMessage)) {
            showToast(errorMessage.toString())
            return
        } else {
            val entityData = EntityData()
            val dataEntityElement = Entity(EntityType.DeliveryAddress.value)
            entityData.setValue(dataEntityElement, "DeliveryAddressId", _deliveryAddressId)
            entityData.setValue(dataEntityElement, "CustomerId", _customerId)
            // Same rule as in onCreate. The address fields travel only when there is no customer
            // id.
            if (_customerId == null || _customerId == -1) {
                entityData.setValue(dataEntityElement, "CountryCode", _customerCountryCode)
                entityData.setValue(dataEntityElement, "PostalCode", _customerPostalCode)
                entityData.setValue(dataEntityElement, "City", _customerCity)
                entityData.setValue(dataEntityElement, "Street", _customerStreet)
            }

            val app = application as WaproMobileApplication
            // The data is stored under the edit window's type before that window starts. It uses
            // the same keys that onCreate reads.
            app.addContainerData(WindowType.DeliveryAddressEdit.value, entityData)
            app.startActivity(WindowType.DeliveryAddressEdit)
            // Makes onResume reload this card when the user comes back from editing.
            _isDataChanged = true
            return
        }
    }

    private fun deleteDeliveryAddress() {
        try {
            val repository = DeliveryAddressRepository(null)
            // When no address is loaded, nothing is modified, but the card still closes.
            if (_deliveryAddress != null) {
                _deliveryAddress!!.state = EntityState.Deleted
                repository.modify(_deliveryAddress as EntityElement)
            }
            // Reached only if modify did not throw. On an exception the card stays open.
            finish()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    private fun askForDelete() {
        val documentRepository = DocumentRepository(null)
        // A null id is checked as 0. An address referenced by a document is not offered for
        // deletion.
        if(documentRepository.existsDeliveryAddressForDocument(_deliveryAddressId ?: 0)) {
            Toast.makeText(applicationContext,
                    resources.getString(R.string.CannotDeleteDeliveryAddressText),
                    Toast.LENGTH_LONG).show()
        } else {
            // Created on first use and reused for later delete requests.
            if (_closeQuestionDialog == null) {
                _closeQuestionDialog = QuestionDialog()
            }
            if (_closeQuestionDialog != null) {
                _closeQuestionDialog!!.showDialog(this, resources.getString(R.string.adressDel1), resources.getString(R.string.adressDel2), _deleteDeliveryAddressYesClick, null)
            }
        }
    }
    //endregion

    //region utility methods
    private val currentPage: DeliveryAddressCardActivity.PageType?
        get() = if (_tab?.isTabSelected(PageDetailsName) == true) PageType.DETAIL_PAGE else null
    //endregion

    /////////////////////////////////////
    //
    // EVENTS HANDLING
    //
    /////////////////////////////////////
    //
    // Saving instance state
    //

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only non-null ids are saved, and onCreate checks each key with containsKey before
        // reading it.
        if (_deliveryAddressId != null)
            outState.putInt(KEY_ADDRESS_ID, _deliveryAddressId!!)

        if (_customerId != null)
            outState.putInt(KEY_CUSTOMER_ID, _customerId!!)
    }

    // Enums
    enum class PageType {
        /**
         * Only one page type exists. It maps to the tab page named by PageDetailsName.
         */
        DETAIL_PAGE
    }

    private val _deleteDeliveryAddressYesClick = object : OnClickListener {
        // Confirming runs the delete, which closes the card on success.
        override fun onClick(v: View): Boolean {
            deleteDeliveryAddress()
            return true
        }
    }

    private var _closeQuestionDialog: QuestionDialog? = null

    companion object {
        /**
         * Menu item ids, compared against item.itemId in onOptionsItemSelected.
         */
        private val MenuDeliveryAddressDelete = 202
        private val MenuDeliveryAddressEdit   = 201
        /**
         * Bundle keys shared by onSaveInstanceState and the restore path in onCreate.
         */
        private val KEY_ADDRESS_ID = "deliveryAddressId"
        private val KEY_CUSTOMER_ID = "customerId"
    }
}
