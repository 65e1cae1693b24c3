/*
 * Edits one barcode record for a product in a one-step wizard. onCreate reads the product,
 * warehouse and barcode ids from the starting intent. It then loads the existing barcode in edit
 * mode or creates a new one, and builds the wizard, whose base step binds its controls to that
 * barcode. Saving checks the code for duplicates through BarcodeRepository, persists it, returns
 * RESULT_OK and raises a per-day counter kept in the AppData shared preferences. A text link opens
 * the camera scanner, and its result comes back through _barcodeScannerClosed into the barcode
 * text box.
 */
package pl.zallatia.android.wapromobile.activity.product

import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Common.OnActivityResult
import ZallaTia.Controls.ComboBox.ComboBox
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.IApplication
import ZallaTia.Controls.KeyboardType
import ZallaTia.Controls.Panel
import ZallaTia.Controls.TextBox.TextBox
import ZallaTia.Controls.Wizard.OnEndClicked
import ZallaTia.Controls.Wizard.OnSaveClicked
import ZallaTia.Controls.Wizard.OnSwitchClicked
import ZallaTia.Controls.Wizard.Step
import ZallaTia.Controls.Wizard.Wizard
import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import pl.ellafen.android.wapromobile.entity.barcode.Barcode
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.activity.BaseEditActivity
import pl.zallatia.android.wapromobile.control.WizardHelper
import pl.zallatia.android.wapromobile.repository.product.BarcodeRepository
import pl.zallatia.android.wapromobile.repository.product.UnitRepository

class BarcodeEditActivity : BaseEditActivity() {
    companion object {
        private const val StepBaseInformationTitle: String = "Dane podstawowe"
    }

    /**
     * Copied from the start intent in onCreate; each defaults to 0 when its extra is missing.
     */
    private var _productId: Int = 0
    private var _productUniqueId: Int = 0
    /**
     * The record that every wizard control reads and writes; it stays null if loading or creating
     * it throws in onCreate.
     */
    private var _barcode: Barcode? = null
    private var _warehouseId: String =""
    private var _wizard: Wizard? = null
    private var _stepBaseInformation: Step? = null
    private var _br: BarcodeRepository? = null
    private var basePanel: Panel? = null
    private var _barcodeId: Int = 0
    private var _editMode: Boolean = false
    private var _barcodeBox: TextBox? = null
    private var _isDivisible: Boolean = false
    private var _unitCombo: ComboBox? = null
    /**
     * Assigned only in finish(true); the counter methods use safe calls on it, so they do nothing
     * while it is null.
     */
    private var _sharedPrefs: SharedPreferences? = null

    private var _context: Context? = null

    /**
     * Lets the wizard move forward unless its current step index equals 5.
     */
    private val _switchToNextClicked = object : OnSwitchClicked {
        override fun clicked() : Boolean {
            return _wizard?.currentStepIndex != 5
        }
    }
    private val _blockEditListener = object : OnClickListener {
        override fun onClick(control: View): Boolean {
            return true
        }
    }

    /**
     * In add mode, a null code or one that barcodeExists reports as taken stops the save with a
     * message. In edit mode the check also receives the barcode's own id (0 when the barcode is
     * null), and only a hit there blocks. Otherwise the record is persisted and the activity
     * closes with RESULT_OK.
     */
    private val _saveClicked = OnSaveClicked {

        val code = _barcode?.barcode
        val repo = BarcodeRepository()
        if (!_editMode && (code == null || repo.barcodeExists(code))) {
            val message = "Podany kod kreskowy już istnieje"

            showMessageDialog("Wystąpił problem", message)

            return@OnSaveClicked
        } else if (_editMode) {
            if (repo.barcodeExists(code, _barcode?.barcodeId ?: 0)) {
                val message = "Podany kod kreskowy już istnieje"

                showMessageDialog("Wystąpił problem", message)

                return@OnSaveClicked
            }
        }

        _barcode?.persist()
        finish(true)
    }

    /**
     * Clears the wizard and finishes without setting a result.
     */
    private val _endClicked = OnEndClicked {
        cancelWizard(false)
    }

    private val _barcodeScannerClosed = object : OnActivityResult
    {
        override fun closed(requestCode: Int, resultCode: Int, data: Intent?)
        {
            handleBarcode(resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)

        _context = this

        val startIntent = this.intent
        _editMode = startIntent.getBooleanExtra("EditMode", false)
        _productId = startIntent.getIntExtra("ProductId" , 0)
        _productUniqueId = startIntent.getIntExtra("ProductUniqueId" , 0)
        // The warehouse id arrives as an int and is kept as text, so 7 becomes "7" and a missing
        // extra becomes "0".
        _warehouseId = startIntent.getIntExtra("WarehouseId" , 0).toString()
        _barcodeId = startIntent.getIntExtra("BarcodeId" , 0)

        // An exception while loading or creating the barcode is caught with no handling, and
        // _barcode keeps its previous value.
        try {
            if (_editMode) {
                this.setWindowTitle("Zmień przypisany kod kreskowy")
                _barcode = BarcodeRepository.find(_barcodeId)
            }
            else {
                this.setWindowTitle("Dodaj kod kreskowy")
                _barcode = Barcode()
                _barcode!!.productId =_productId
                _barcode!!.warId = _warehouseId
            }

        }
        catch (e: Exception){

        }

        // The wizard must exist before the step is added below; the step, the switch handler,
        // afterInitialize and the focus request then follow in that order.
        initializeWizard()

        try {
            _stepBaseInformation = createBaseStep()
            _wizard?.addControl(_stepBaseInformation!!, ControlLayoutInfo(1, null))

            _wizard?.setOnSwitchToNextClicked(_switchToNextClicked)
            _wizard?.afterInitialize()
            _wizard?.requestFocus()
        }
        catch (e: Exception){
            ExceptionHandler.handleException(e)
        }
    }

    /**
     * Builds a full-screen vertical layout holding only the wizard, attaches the save and end
     * handlers and sets it as the content view.
     */
    private fun initializeWizard() {
        val context: Context = this
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        _wizard = Wizard(context)

        _wizard!!.setMenuCancelIcon(
            ContextCompat.getDrawable(context, R.drawable.ico_cancel)
        )

        _wizard?.setOnSaveClicked(_saveClicked)
        _wizard?.setOnEndClicked(_endClicked)

        layout.addView(_wizard)

        setContentView(layout)
    }

    private fun cancelWizard(isEndClicked: Boolean) {
        _wizard?.clear()
        this.finish()
    }
    /**
     * Preferences are loaded before incrementCounter because the counter methods read
     * _sharedPrefs; finish(false) skips both the result and the counter.
     */
    fun finish(success: Boolean) {
        if (success)
        {
            _sharedPrefs = getSharedPreferences("AppData", Context.MODE_PRIVATE)

            setResult(RESULT_OK, Intent())

            incrementCounter()
        }

        finish()
    }

    /**
     * Formats today as yyyy-MM-dd and compares it with the stored reset date; a missing or
     * different date sets the count to 0 and stores today.
     */
    fun checkAndResetCounterIfNewDay() {
        val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        val today = sdf.format(Date())
        val lastDate: String? = _sharedPrefs?.getString("last_barcode_reset_date", null)
        if (lastDate == null || lastDate != today) {
            // Reset for new day
            _sharedPrefs?.edit()?.putInt("event_barcode_count", 0)?.putString("last_barcode_reset_date", today)?.apply()
        }
    }

    /**
     * Example: a stored count of 4 with today's date becomes 5; a date from another day is first
     * reset to 0, then 1 is written.
     */
    fun incrementCounter() {
        checkAndResetCounterIfNewDay()
        var count = _sharedPrefs?.getInt("event_barcode_count", 0) ?: 0
        _sharedPrefs?.edit()?.putInt("event_barcode_count", count + 1)?.apply()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }



    private fun createBaseStep(): Step {
        val step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle)

        try {
            var pagePanel = WizardHelper.createPagePanel(this)
            basePanel = WizardHelper.createGroupPanel(this)
            _br = BarcodeRepository()
            // Names and ids come from two separate queries and are passed to the combo as parallel
            // arrays, so position i in one must match position i in the other.
            val unitsName: List<String> = UnitRepository().getUnitNamesForProduct(_productUniqueId)
            val unitIds: List<Int> = UnitRepository().getUnitIdsForProduct(_productUniqueId)

            val unitsNameArray: Array<String> = unitsName.toTypedArray()
            val unitIdsArray: Array<Int> = unitIds.toTypedArray()
            _barcodeBox = WizardHelper.addTextBoxControl(
                this,
                basePanel, 1,
                _barcode,"Barcode",
                resources.getString(R.string.txtBarcode),
                true,
                true,
                true)

            _barcodeBox?.setKeyboardType(KeyboardType.Numeric)


            // A plain TextView below the barcode field serves as the link that opens the scanner.
            val link = TextView(this)

            link.setText(getString(R.string.menu_barcode_scanner))
            link.setTextColor(getColor(R.color.colorPrimaryDark))
            link.setOnClickListener { handleBarcodeScannerClicked() }
            link.setGravity(Gravity.RIGHT)
            link.setPadding(0, 12, 23, 0)
            link.setTextSize(15f)

            basePanel?.addView(link)

            WizardHelper.addNumericTextBoxControl(this, basePanel, 2, _barcode, "BDDefQuantity", resources.getString(R.string.quantityBar) , true, 4, true, true)
            _unitCombo = WizardHelper.addComboBoxControl(
                this, basePanel, 3, _barcode,
                "UnitId",
                resources.getString(R.string.ColumnUnitName),
                unitsNameArray,
                unitIdsArray,
                false)
            // New barcodes preselect the first unit id. An empty unit list makes unitIds[0] throw,
            // which the catch below passes to ExceptionHandler, and the remaining controls are not
            // added.
            if(!_editMode){
                _unitCombo?.setSelectedValue(unitIds[0])
            }

            WizardHelper.addMultiLineTextBoxControl(
                this,
                basePanel,
                4,
                _barcode,
                "Description", resources.getString(R.string.DescriptionLabel), 3, false)

            pagePanel.addControl(basePanel, ControlLayoutInfo(1, null))
            step.addControl(pagePanel, ControlLayoutInfo(1, null))
        } catch (e: java.lang.Exception) {
            ExceptionHandler.handleException(e)
        }

        return step
    }

    /**
     * The result handler is registered first so the scanner's result reaches handleBarcode.
     * Without camera permission, only the permission request is made and the scanner is not shown
     * on this click.
     */
    protected fun handleBarcodeScannerClicked() {
        setOnActivityResult(_barcodeScannerClosed)

        if (ContextCompat.checkSelfPermission(this,  Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
        {
            val requestCodes = arrayOf(Manifest.permission.CAMERA)
            ActivityCompat.requestPermissions(this, requestCodes, REQUEST_CAMERA)
        }
        else
            (applicationContext as IApplication).showBarcodeScanner(this)
    }

    fun handleBarcode(resultCode: Int, data: Intent?): Boolean {
        // 3: skaner wyświetlony, 1: odczytano kod
        val barcodeShown = resultCode == 3

        // Only result code 1 changes the box, using the BarcodeId string extra; any other code
        // leaves the text as it is.
        if (resultCode == 1)
        {
            val extras = data?.extras
            if (extras != null) {
                val barcodeId = extras.getString("BarcodeId")
                useBarcode(barcodeId)
            }
        }

        return barcodeShown
    }

    /**
     * Puts the scanned value into the barcode text box.
     */
    fun useBarcode(code: String?) {
        _barcodeBox?.text = code
    }
}
