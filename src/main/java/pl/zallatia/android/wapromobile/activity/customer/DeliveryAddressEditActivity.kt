/*
 * Edits an existing delivery address or creates a new one in a single-step wizard. onCreate takes
 * the address and customer ids from the application's container data, or from the saved bundle
 * when there is no container data. It then loads the stored DeliveryAddress or builds a new
 * non-default one, and builds the form step with each control created against that entity and a
 * column name. The copy-from-customer checkbox fills the address controls from values cached out
 * of the container data or from the customer record. Saving checks uniqueness, may ask whether to
 * replace an existing default address, persists, returns the id to the caller and sets a
 * preference flag.
 */
package pl.zallatia.android.wapromobile.activity.customer

import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Controls.CheckBox
import ZallaTia.Controls.ComboBox.ComboBox
import ZallaTia.Controls.Dialog.MessageDialog
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.KeyboardType
import ZallaTia.Controls.TextBox.TextBox
import ZallaTia.Controls.Wizard.OnEndClicked
import ZallaTia.Controls.Wizard.OnSaveClicked
import ZallaTia.Controls.Wizard.Step
import ZallaTia.Controls.Wizard.Wizard

import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import java.io.Serializable

import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseEditActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.control.WizardHelper
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.customer.Customer
import pl.zallatia.android.wapromobile.entity.customer.DeliveryAddress
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository
import pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository

class DeliveryAddressEditActivity : BaseEditActivity() {

    /**
     * Created in initializeWizard before onCreate uses it, so the non-null assertions in onCreate
     * depend on that call order.
     */
    private var _wizard: Wizard? = null
    private var _stepBaseInformation: Step? = null
    /**
     * Shows the entity's default flag; the "no" branch of the replace-default dialog unchecks it
     * so the screen matches what is saved.
     */
    private var _checkBoxIsDef: CheckBox? = null
    /**
     * The entity being edited; every form control is created against this object with a column
     * name, and save() persists this same object.
     */
    private var _deliveryAddress: DeliveryAddress? = null
    /**
     * Created lazily on the first need and reused on later save attempts; its text and both
     * listeners are set again each time it is shown.
     */
    private var _dialogAskToChangeDefaultDeliveryAddress: MessageDialog? = null
    private var _checkBoxGetDataFromCustomer: CheckBox? = null


    /**
     * Kept as fields so the copy-from-customer checkbox can fill or clear them later.
     */
    private var _countryCodeComboBox: ComboBox? = null
    private var _postalCodeTextBox: TextBox? = null
    private var _cityTextBox: TextBox? = null
    private var _streetTextBox: TextBox? = null
    private var _localNumberTextBox: TextBox? = null

    /**
     * Filled only when no real customer id arrived in the container data;
     * setCustomerAddessFromCustomer then uses these instead of looking up a customer.
     */
    private var _customerCountryCode: String? = null
    private var _customerPostalCode: String? = null
    private var _customerCity: String? = null
    private var _customerStreet: String? = null

    /**
     * A duplicate address stops the save with a warning. A default address while the customer
     * already has another default goes through a confirmation dialog. Any other case saves at
     * once.
     */
    private val  _saveClicked = OnSaveClicked {
        if(!DeliveryAddressRepository(null).isUnique(_deliveryAddress)){
            showIsNotUniqueDialog()
            return@OnSaveClicked
        }
        if(_deliveryAddress != null && _deliveryAddress!!.isDefault() == 1 && _deliveryAddress!!.existDefaultDeliveryAddress()){
            showAskToChangeDefaultDeliveryAddressDialog()
        } else {
            save()
        }
    }

    /**
     * Closes without persisting or calling setResult, so the caller receives the cancelled result.
     */
    private val _endClicked = OnEndClicked{
        _wizard?.clear()
        finish()
    }

    /**
     * KEY_ADDRESS_ID is used both as a saved-state key and as the result extra that carries the
     * saved id back to the caller.
     */
    companion object {
        private const val KEY_ADDRESS_ID = "deliveryAddressId"
        private const val KEY_CUSTOMER_ID = "customerId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        windowTitle=resources.getString(R.string.DAWizardTitle)
        // The wizard must exist before the step is added to it further down.
        initializeWizard()
        try {
            // Container data registered for this window type takes precedence over saved instance
            // state.
            val containerData = (application as WaproMobileApplication).getContainerData(WindowType.DeliveryAddressEdit.value) as EntityData?
            var deliveryAddressId: Int? = null
            var customerId: Int? = null
            if (containerData != null) {
                val entity = Entity(EntityType.DeliveryAddress.value)
                deliveryAddressId = containerData.getValue(entity, "DeliveryAddressId") as Int?
                customerId = containerData.getValue(entity, "CustomerId") as Int?
                if(customerId == null || customerId == -1){
                    _customerCountryCode = containerData.getValue(entity, "CountryCode") as String?
                    _customerPostalCode = containerData.getValue(entity, "PostalCode") as String?
                    _customerCity = containerData.getValue(entity, "City") as String?
                    _customerStreet = containerData.getValue(entity, "Street") as String?
                }
                // Trace: container without CustomerId gives null, the address parts are cached,
                // the id becomes -1, and a new address gets customerId -1, which later selects the
                // cached values.
                if(customerId == null) customerId = -1
            } else if (savedInstanceState != null) {
                // getInt returns 0 for a missing key, so containsKey is checked to keep "absent"
                // as null rather than id 0.
                deliveryAddressId = if (savedInstanceState.containsKey(KEY_ADDRESS_ID)) {
                    savedInstanceState.getInt(KEY_ADDRESS_ID)
                } else {
                    null
                }

                customerId = if (savedInstanceState.containsKey(KEY_CUSTOMER_ID)) {
                    savedInstanceState.getInt(KEY_CUSTOMER_ID)
                } else {
                    null
                }
            }
            // An id means a stored address is edited. Without one, a new address is created for
            // the customer with the default flag 0. With neither container nor saved state,
            // customerId stays null.
            if (deliveryAddressId != null)
                _deliveryAddress = DeliveryAddress.find(deliveryAddressId)
            else {
                _deliveryAddress = DeliveryAddress()
                _deliveryAddress!!.customerId = customerId
                _deliveryAddress!!.setisDefault(0)
            }
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
        try {
            _stepBaseInformation = createBaseInformationStep()
            _wizard!!.addControl(_stepBaseInformation!!, ControlLayoutInfo(1, null))
            // Called after the step is added, so the wizard initializes with all its controls
            // present.
            _wizard!!.afterInitialize()
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
    }

    private fun initializeWizard()
    {
        // Full-size vertical panel that becomes the content view and hosts the wizard.
        val panel = LinearLayout(this).apply{
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
        _wizard = Wizard(this).apply{
            setMenuCancelIcon(ContextCompat.getDrawable(this@DeliveryAddressEditActivity, R.drawable.ico_cancel))
        }
        _wizard!!.setOnSaveClicked(_saveClicked)
        _wizard!!.setOnEndClicked(_endClicked)
        panel.addView(_wizard)
        setContentView(panel)
    }


    /**
     * Persists first and then reads deliveryAddressId for the result, so a new address returns the
     * id it has after persist(). The preference flag is set to true on every save, edits included.
     */
    private fun save(){
        _deliveryAddress?.persist()
        val intent = Intent()
        // The cast to Serializable? selects the Serializable overload of putExtra, which accepts a
        // null id.
        intent.putExtra(KEY_ADDRESS_ID, _deliveryAddress?.deliveryAddressId as Serializable?)
        setResult(RESULT_OK, intent)
        val prefs = PreferenceManager.getDefaultSharedPreferences(applicationContext)
        val editor = prefs.edit()
        editor.putBoolean("preferences_delivery_address_added", true)
        editor.apply()
        finish()
    }

    /**
     * Warning shown when the repository reports the address is not unique; saving does not
     * proceed.
     */
    private fun showIsNotUniqueDialog(){
        showMessageDialog(resources.getString(R.string.WarningDialogTitle),
                resources.getString(R.string.DAERRMSMG),
                OnClickListener { true },
                resources.getString(R.string.OKButtonText),
                R.drawable.ico_warning)
    }

    private fun showAskToChangeDefaultDeliveryAddressDialog(){
        if(_dialogAskToChangeDefaultDeliveryAddress == null) {
            _dialogAskToChangeDefaultDeliveryAddress = MessageDialog()
        }
        // A null customer id is looked up as 0.
        val customerId = _deliveryAddress?.customerId ?: 0
        val currentDeliveryAddress = DeliveryAddress.GetFirstDefaultDeliveryAddress(customerId)
        // Builds the name shown in the question: first "A", last "B" gives "A B"; first null, last
        // "B" gives "B"; first "A", last null gives "A ".
        var customerName = if(currentDeliveryAddress.firstName == null) "" else currentDeliveryAddress.firstName + " "
        customerName += if(currentDeliveryAddress.lastName == null)  "" else currentDeliveryAddress.lastName
        val msg = resources.getString(R.string.DAAskToChangeDefaultDeliveryAddressQuestion)
        _dialogAskToChangeDefaultDeliveryAddress?.createDialog(this, WaproDictionary.WarningDialogTitle, String.format(msg, customerName), R.drawable.toast_warning_ico)
        _dialogAskToChangeDefaultDeliveryAddress!!.setCancelButtonText(resources.getString(R.string.NIE))
        _dialogAskToChangeDefaultDeliveryAddress!!.setActionButtonText(resources.getString(R.string.TAK))
        // "Yes" saves with the default flag kept at 1.
        _dialogAskToChangeDefaultDeliveryAddress?.setActionButtonListener(object : OnClickListener {
            override fun onClick(view: View): Boolean {
                save()
                return true
            }
        })
        // "No" still saves, but clears the default flag and the checkbox first, so the address is
        // stored as non-default.
        _dialogAskToChangeDefaultDeliveryAddress?.setCancelButtonListener(object : OnClickListener {
            override fun onClick(view: View): Boolean {
                _deliveryAddress?.setisDefault(0)
                _checkBoxIsDef?.setChecked(false)
                save()
                return true
            }
        })
        _dialogAskToChangeDefaultDeliveryAddress?.showDialog()
    }

    /**
     * Runs when the copy-from-customer checkbox is unchecked: selects the first country entry and
     * empties the address text boxes.
     */
    private fun clearCustomerAddress(){
        _countryCodeComboBox?.setSelectedObject(0)
        _postalCodeTextBox?.setText("")
        _cityTextBox?.setText("")
        _streetTextBox?.setText("")
        _localNumberTextBox?.setText("")
    }

    private fun setCustomerAddessFromCustomer(){
        // customerId -1 marks an address whose customer data came through the container, so the
        // cached parts are used. Each null part leaves its control unchanged.
        if(_deliveryAddress != null && _deliveryAddress!!.customerId != null && _deliveryAddress!!.customerId == -1){
            _customerCountryCode?.let{
                _countryCodeComboBox?.setText(it)
                _deliveryAddress!!.countryCode = _customerCountryCode
            }
            _customerPostalCode?.let { _postalCodeTextBox?.setText(it) }
            _customerCity?.let { _cityTextBox?.setText(it) }
            _customerStreet?.let { _streetTextBox?.setText(it) }
            return
        }
        // The customer is looked up by CustomerId; if none is found, no control changes.
        val customer = CustomerRepository(null).find(EntityIdentity("CustomerId", _deliveryAddress?.customerId)) as Customer?
        customer?.countryCode?.let {
            _countryCodeComboBox?.setText(it)
            // The country code is also written to the entity, because the postal-code formatter
            // reads the entity's countryCode.
            _deliveryAddress?.countryCode = it
        }
        customer?.postalCode?.let { _postalCodeTextBox?.setText(it) }
        customer?.city?.let { _cityTextBox?.setText(it) }
        customer?.street?.let {
            _streetTextBox?.setText(it)
            // A trailing word containing a digit is taken as the local number
            val streetWords = it.split(" ".toRegex()).toTypedArray()
            if (streetWords.size > 1){
                if (streetWords[streetWords.size - 1].matches(""".*\d.*""".toRegex()))
                {
                    _localNumberTextBox?.setText(streetWords[streetWords.size - 1])
                    var _street = ""
                    for (i in 0 until streetWords.size - 1){
                        _street += " " +streetWords[i]
                    }
                    _streetTextBox?.setText(_street)
                }
            }
        }
        // A non-empty local number on the customer overrides the one split off the street: street
        // "Long 5" with locumNumber "7" leaves "7" in the box.
        customer?.locumNumber?.let { if(it != "") _localNumberTextBox?.setText(it) }
    }

    /**
     * Builds the single form step. On an exception it still returns the step with whatever
     * controls were added before the failure.
     */
    private fun createBaseInformationStep(): Step {
        val retVal = WizardHelper.createStep(this, resources.getString(R.string.DAStepBaseInformationTitle), resources.getString(R.string.DAStepBaseInformationTitle))
        try {
            val panel1 = WizardHelper.createGroupPanel(this)
            _checkBoxGetDataFromCustomer = WizardHelper.addAdditionalCheckBoxControl(this, panel1, 1, resources.getString(R.string.DAgetAddressFromCustomer))
            _checkBoxGetDataFromCustomer?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, value: Boolean) {
                    try {
                        if (value) {
                            setCustomerAddessFromCustomer()
                        } else
                            clearCustomerAddress()
                    } catch (ex: Exception) {
                        ExceptionHandler.handleException(ex)
                    }
                }
            })

            // Values 0 to 32 pair by index with the 33 display names below, so both arrays must
            // keep the same length and order.
            val countriesCodesValueMember = arrayOf(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32)
            val countriesCodesDisplayMember = arrayOf("PL - Polska", "AT - Austria", "BE - Belgia", "BG - Bulgaria", "BR - Bulgaria_BR", "HR - Chorwacja", "CY - Cypr", "CZ - Czechy", "DK - Dania", "EE - Estonia", "FI - Finlandia", "FR - Francja", "GR - Grecja", "EL - Grecja_EL", "ES - Hiszpania", "NL - Holandia", "IE - Irlandia", "JAP - Japonia", "LT - Litwa", "LU - Luksemburg", "LV - Łotwa", "MT - Malta", "DE - Niemcy", "PT - Portugalia", "RO - Rumunia", "SK - Slowacja", "SI - Slowienia", "SE - Szwecja", "EU - Unia Europejska", "USA", "HU - Węgry", "GB - Wielka Brytania", "IT - Włochy")
            _countryCodeComboBox = WizardHelper.addComboBoxControl(this, panel1, 2, _deliveryAddress, "CountryCode", resources.getString(R.string.ColumnCountryCodeName), countriesCodesDisplayMember, countriesCodesValueMember, true, true, true)

            // An empty or missing country code selects index 0, the first display entry.
            if(_deliveryAddress?.countryCode == null || _deliveryAddress?.countryCode == "") _countryCodeComboBox?.setSelectedObject(0)
            _countryCodeComboBox?.clear()
            _postalCodeTextBox = WizardHelper.addTextBoxControl(this, panel1, 3, _deliveryAddress, "PostalCode", resources.getString(R.string.ColumnPostalCodeName), true, true, true)
            _postalCodeTextBox?.keyboardType = KeyboardType.Numeric

            // Inserts the dash into Polish postal codes (NN-NNN) while typing
            _postalCodeTextBox?.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                    // The length before the edit lets afterTextChanged tell typing apart from
                    // deleting.
                    previousLength = s.length
                }

                override fun afterTextChanged(s: Editable) {
                    // Reformatting happens only while text grows, so backspacing over the dash is
                    // not undone. isUpdating stops the watcher's own setText from re-entering it.
                    // It applies only while the entity's countryCode is "PL".
                    if (!isUpdating && s.length >= previousLength) {
                        if ("PL" == _deliveryAddress?.countryCode) {
                            val str = s.toString().replace("-", "")
                            if (str.length >= 2) {

                                // Two or three digits without a dash get one inserted: "12"
                                // becomes "12-", "123" becomes "12-3". Five digits, as in "12345",
                                // don't match and are left alone.
                                if (str.matches("""\d{2,3}""".toRegex())) {
                                    isUpdating = true
                                    val formattedPostalCode = StringBuilder()
                                    formattedPostalCode.append(str.substring(0, 2)).append("-")
                                    if (str.length > 2)
                                        formattedPostalCode.append(str.substring(2))
                                    _postalCodeTextBox?.setText(formattedPostalCode.toString())
                                    // Moves the cursor to the end, after the inserted dash.
                                    _postalCodeTextBox?.setSelection(formattedPostalCode.length)
                                    isUpdating = false
                                }
                            }
                        }
                    }
                }

                // Kept per watcher instance, so the state belongs only to the postal-code box.
                private var isUpdating = false
                private var previousLength = 0
            })


            _cityTextBox = WizardHelper.addTextBoxControl(this, panel1, 4, _deliveryAddress, "City", resources.getString(R.string.placeTxt), true, true, true)
            _streetTextBox = WizardHelper.addTextBoxControl(this, panel1, 5, _deliveryAddress, "Street", resources.getString(R.string.ColumnStreetName), true, true, true)
            // Kept as a field because setCustomerAddessFromCustomer fills it from the street split
            // or the customer's local number.
            _localNumberTextBox = WizardHelper.addTextBoxControl(this, panel1, 6, _deliveryAddress, "LocumNumber", resources.getString(R.string.LocumNumberLabel), false, true, true)

            WizardHelper.addTextBoxControl(this, panel1, 7, _deliveryAddress, "FirmName", resources.getString(R.string.DAFirmNameLabel), false, true, true)
                    .apply {
                        // Caps the firm name at 100 characters.
                        maxLength = 100
                    }
            WizardHelper.addTextBoxControl(this, panel1, 8, _deliveryAddress, "FirstName", resources.getString(R.string.DAFirstNameLabel), false, true, true)
            WizardHelper.addTextBoxControl(this, panel1, 9, _deliveryAddress, "LastName", resources.getString(R.string.DALastNameLabel), false, true, true)
            WizardHelper.addTextBoxControl(this, panel1, 10, _deliveryAddress, "PhoneNo", resources.getString(R.string.DAPhoneNoLabel), false, true, true)
                    .apply {
                        keyboardType = KeyboardType.Phone
                    }
            WizardHelper.addTextBoxControl(this, panel1, 11, _deliveryAddress, "Email", resources.getString(R.string.DAEmailLabel), false, true, false)
                    .apply {
                        keyboardType = KeyboardType.Email
                    }
            WizardHelper.addMultiLineTextBoxControl(this, panel1, 12, _deliveryAddress, "Remarks", resources.getString(R.string.DARemarksLabel), 0, false)
            _checkBoxIsDef = WizardHelper.addAdditionalCheckBoxControl(this, panel1, 12, resources.getString(R.string.DAIsDefaultLabel))
            // The checkbox starts checked only when the entity's flag is exactly 1; null or 0
            // leaves it unchecked.
            if(_deliveryAddress != null && _deliveryAddress!!.isDefault() != null && _deliveryAddress!!.isDefault() == 1)
                _checkBoxIsDef?.isChecked = true
            // Registered after the initial check state is set, so that setup does not fire it.
            // Afterwards every toggle writes 1 or 0 to the entity's default flag.
            _checkBoxIsDef?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
                override fun onCheckedChanged(compoundButton: CompoundButton, value: Boolean) {
                    try {
                        if (value) {
                            _deliveryAddress?.setisDefault(1)
                        } else {
                            _deliveryAddress?.setisDefault(0)
                        }
                    } catch (ex: Exception) {
                        ExceptionHandler.handleException(ex)
                    }
                }
            })
            // The whole group panel is the step's only control.
            retVal.addControl(panel1, ControlLayoutInfo(1, null))
        } catch (ex: Exception) {
            ExceptionHandler.handleException(ex)
        }
        return retVal
    }

    /**
     * Stores only non-null ids. onCreate reads them back only when no container data exists for
     * this window.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        _deliveryAddress?.let{
            it.deliveryAddressId?.let { id -> outState.putInt(KEY_ADDRESS_ID, id) }
            it.customerId?.let { id -> outState.putInt(KEY_CUSTOMER_ID, id) }
        }
    }
}
