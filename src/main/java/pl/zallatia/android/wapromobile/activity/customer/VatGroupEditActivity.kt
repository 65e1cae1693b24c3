/*
 * Builds a one-step wizard screen that links a customer to a VAT group and saves the link.
 * onCreate reads the customer id first from the application's container data and, only if that is
 * absent, from saved state. It then builds the wizard and its step, which binds a repository combo
 * box and two date pickers to the shared CustomerVatGroup object, while two checkboxes update
 * plain flags through listeners. On save, the chosen group, customer id, role flag and optional
 * end date are copied onto that object and passed to the repository's modify, and the activity
 * finishes with RESULT_OK.
 */
package pl.zallatia.android.wapromobile.activity.customer

import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityData
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Controls.CheckBox
import ZallaTia.Controls.ComboBox.ComboBox
import ZallaTia.Controls.DatePicker.DatePickerView
import ZallaTia.Controls.Wizard.OnEndClicked
import ZallaTia.Controls.Wizard.OnSaveClicked
import ZallaTia.Controls.Wizard.Step
import ZallaTia.Controls.Wizard.Wizard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import java.util.Date

import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproMobileApplication
import pl.zallatia.android.wapromobile.activity.BaseEditActivity
import pl.zallatia.android.wapromobile.activity.WindowType
import pl.zallatia.android.wapromobile.control.WizardHelper
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.customer.CustomerVatGroup
import pl.zallatia.android.wapromobile.repository.RepositoryType
import pl.zallatia.android.wapromobile.repository.customer.CustomerVatGroupRepository

/**
 *
 * Okno edycji powiązanie klienta z grupą Vat.
 */
class VatGroupEditActivity : BaseEditActivity() {

    //<editor-fold desc="VatGroupEditActivity">

    companion object {
        private const val StepBaseInformationTitle = "Dane podstawowe"
        /**
         * Key under which a non-zero customer id is kept across recreation by onSaveInstanceState.
         */
        private const val KEY_CUSTOMER_ID = "customerId"
    }
    //</editor-fold>

    //<editor-fold desc="Pola klasy">

    private var _context: Context? = null
    /**
     * Both pickers write into the DateFrom and DateTo fields of _customerVatGroup.
     */
    private var _dateFromPicker: DatePickerView? = null
    private var _dateToPicker: DatePickerView? = null

    /**
     * Edytowane powiązanie klienta z grupą VAT.
     */
    private var _customerVatGroup: CustomerVatGroup? = null
    private var _wizard: Wizard? = null
    private var _stepBaseInformation: Step? = null

    /**
     * Id klienta, do którego przypisać Grupę Vat
     */
    private var _customerId: Int = 0

    /**
     * Checkbox ustawiający rolę przedstawiciela grupy VAT.
     */
    private var _checkBoxRole: CheckBox? = null

    /**
     * Wartość checkboxa.
     */
    private var _isRoleChecked = false

    /**
     * Lista grup Vat.
     */
    private var _vatGroupCombo: ComboBox? = null

    /**
     * Checkbox mówiący czy powiązanie ma określony termin ważności.
     */
    private var _checkBoxHasDateEnd: CheckBox? = null

    /**
     * Czy data końcowa powiązania jest ustawiona.
     */
    private var _hasDateEnd: Boolean = false
    //</editor-fold>

    //<editor-fold desc="Override">
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _context = this


        try {
            windowTitle = "Dodaj powiązanie z grupą VAT"

            // A new object is made on every onCreate, including recreation, so dates picked
            // earlier are not kept; it must exist before createBaseStep binds controls to it.
            _customerVatGroup = CustomerVatGroup()

            val application = application as WaproMobileApplication
            // Container data wins over saved state: when it is present, saved state is not read,
            // and when neither holds an id, _customerId stays 0.
            val data = application.getContainerData(WindowType.VatGroupEdit.value) as EntityData?
            when {
                data != null -> {
                    // A missing or null CustomerId leaves _customerId at 0.
                    val idCustomer = data.getValue(Entity(EntityType.Customer.value), "CustomerId") as Int?
                    if (idCustomer != null) _customerId = idCustomer
                }
                savedInstanceState != null -> {
                    if (savedInstanceState.containsKey(KEY_CUSTOMER_ID)) {
                        _customerId = savedInstanceState.getInt(KEY_CUSTOMER_ID)
                    }
                }
            }

        } catch (exception: Exception) {
        }


        // Runs outside both try blocks, so a failure here is not passed to ExceptionHandler; the
        // wizard must exist before the step is added below.
        initializeWizard()

        try {
            _stepBaseInformation = createBaseStep()
            _wizard?.addControl(_stepBaseInformation, ControlLayoutInfo(1, null))
            _wizard?.afterInitialize()
            _wizard?.requestFocus()
        } catch (exception: Exception) {
            ExceptionHandler.handleException(exception)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Zero counts as no customer, so nothing is written and a restore leaves the id at 0.
        if (_customerId != 0) {
            outState.putInt(KEY_CUSTOMER_ID, _customerId)
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Returning false lets the normal menu processing handle the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }
    //</editor-fold>

    //<editor-fold desc="Metody">

    /**
     * Initializes Wizard control
     */
    private fun initializeWizard() {
        // A full-screen vertical layout holds the wizard and becomes the content view.
        val linearLayout = LinearLayout(this)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        _wizard = Wizard(this)
        _wizard?.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel))
        // _saveClicked and _endClicked are property initializers, so they are already set when
        // onCreate calls this.
        _wizard?.setOnSaveClicked(_saveClicked)
        _wizard?.setOnEndClicked(_endClicked)

        linearLayout.addView(_wizard)
        setContentView(linearLayout)
    }

    /**
     * Only a successful save sets RESULT_OK; the other paths leave the activity's default result.
     */
    fun finish(success: Boolean) {
        if (success)
            setResult(Activity.RESULT_OK, Intent())

        finish()
    }

    private val _saveClicked = OnSaveClicked {
        try {
            // A null selection means no group was chosen; save stops with a message and the screen
            // stays open.
            val idGroup = _vatGroupCombo?.selectedValue

            if (idGroup == null) {
                showMessageDialog("Wystąpił problem", "Wybierz grupę VAT")
                return@OnSaveClicked
            }

            // createBaseStep sets today's date, so this branch fails only if the picker cleared
            // the start date.
            if (_customerVatGroup?.dateFrom != null) {
                _customerVatGroup?.customerId = _customerId
                // The combo value must be an Int; any other type throws here and is reported by
                // the catch below.
                _customerVatGroup?.customerGroupId = idGroup as Int
                _customerVatGroup?.type = "k"
                // Stored as 1 when the checkbox is ticked, otherwise 0.
                _customerVatGroup?.role = if (_isRoleChecked) 1 else 0

                // The end picker stays bound to DateTo even while disabled, so any date it holds
                // is dropped unless the checkbox is ticked.
                if (!_hasDateEnd)
                    _customerVatGroup?.dateTo = null


                // If modify throws, finish is skipped and the error goes to ExceptionHandler.
                CustomerVatGroupRepository(null).modify(_customerVatGroup)


                finish(true)
            } else {
                showMessageDialog("Wystąpił problem", "Podaj datę początkową")
            }
        } catch (exception: Exception) {
            ExceptionHandler.handleException(exception)
        }
    }

    /**
     * Kliknięcie przycisku Zakoncz
     */
    private val _endClicked = OnEndClicked {
        // Closes without setting a result, unlike a successful save.
        _wizard?.clear()
        finish()
    }


    private fun createBaseStep(): Step {
        // The same text is passed as both step arguments.
        val step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle)

        try {
            val pagePanel = WizardHelper.createPagePanel(this)
            val groupPanelVatGroup = WizardHelper.createGroupPanel(this)

            val parentEntityDataCustomer = EntityData()
            // Carries the customer id to the combo box as parent data.
            parentEntityDataCustomer.setValue(Entity(EntityType.Customer.value), "CustomerId", _customerId)

            _vatGroupCombo = WizardHelper.addRepositoryComboBoxControl(this,
                    groupPanelVatGroup,
                    1,
                    _customerVatGroup,
                    "CustomerGroupId",
                    RepositoryType.CustomerVatGroupList,
                    "Grupa VAT",
                    "Name",
                    "CustomerId",
                    true,
                    parentEntityDataCustomer,
                    true)

            // Set before the picker is created, so the picker starts on today's date.
            _customerVatGroup?.dateFrom = Date()

            _dateFromPicker = WizardHelper.addDatePickerViewControl(this, groupPanelVatGroup, 2, _customerVatGroup, "DateFrom", "Data początkowa", true, true)

            _checkBoxRole = WizardHelper.addAdditionalCheckBoxControl(this, groupPanelVatGroup, 3, "Przedstawiciel grupy VAT")
            _checkBoxRole?.setOnCheckedChangeListener { buttonView, isChecked ->
                _isRoleChecked = isChecked
            }

            _checkBoxHasDateEnd = WizardHelper.addAdditionalCheckBoxControl(this, groupPanelVatGroup, 4, "Podaj datę końcową")
            // Created with false, false where the start picker uses true, true; only the checkbox
            // listener below enables it.
            _dateToPicker = WizardHelper.addDatePickerViewControl(this, groupPanelVatGroup, 5, _customerVatGroup, "DateTo", "Data końcowa", false, false)

            _checkBoxHasDateEnd?.setOnCheckedChangeListener { buttonView, isChecked ->
                _hasDateEnd = isChecked
                // Ticking both enables the picker and sets the flag that save checks before
                // keeping DateTo.
                _dateToPicker?.isEnabled = isChecked
            }

            pagePanel.addControl(groupPanelVatGroup, ControlLayoutInfo(1, null))
            step.addControl(pagePanel, ControlLayoutInfo(1, null))
        } catch (exception: Exception) {
            ExceptionHandler.handleException(exception)
        }
        // The step is returned even if building its controls threw, so it may be partly filled.
        return step
    }
    //</editor-fold>
}
