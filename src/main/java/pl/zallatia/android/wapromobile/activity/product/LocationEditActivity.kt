/*
 * Lets the user assign a storage location and unit to a product, change an existing assignment, or
 * remove one, all within a single wizard step. onCreate reads the product, warehouse and
 * location-unit ids and the DeleteMode/EditMode flags from the intent, builds the wizard, and
 * calls createBaseStep, which fills a panel with a unit combo and the first location-level combo.
 * Each level combo's selection listener calls the next loadLvlNCombo method, which trims the panel
 * back to that level and adds the level below, so the chain of up to five combos follows the
 * choice above it. The save handler reads whichever combos exist and either deletes the deepest
 * chosen level or asks LocationRepository to assign the path, then closes with RESULT_OK unless
 * the assignment already exists.
 */
package pl.zallatia.android.wapromobile.activity.product

import ZallaTia.Common.ControlLayoutInfo
import ZallaTia.Common.Exception.ExceptionHandler
import ZallaTia.Controls.ComboBox.ComboBox
import ZallaTia.Controls.Dialog.OnClickListener
import ZallaTia.Controls.Panel
import ZallaTia.Controls.Wizard.OnEndClicked
import ZallaTia.Controls.Wizard.OnSaveClicked
import ZallaTia.Controls.Wizard.OnSwitchClicked
import ZallaTia.Controls.Wizard.Step
import ZallaTia.Controls.Wizard.Wizard

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.LinearLayout

import androidx.core.content.ContextCompat

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.wapromobile.R
import pl.zallatia.android.wapromobile.WaproDictionary
import pl.zallatia.android.wapromobile.activity.BaseEditActivity
import pl.zallatia.android.wapromobile.control.WizardHelper
import pl.zallatia.android.wapromobile.entity.product.ProductUnit
import pl.zallatia.android.wapromobile.repository.location.LocationRepository
import pl.zallatia.android.wapromobile.repository.product.UnitRepository

class LocationEditActivity : BaseEditActivity() {
    private var _context: Context? = null
    private var _wizard: Wizard? = null
    private var _stepBaseInformation: Step? = null
    /**
     * Product whose locations are listed and assigned; it is 0 when the intent carries no
     * ProductId.
     */
    private var _productId = 0
    private var _warehouseId = 0
    /**
     * Created in createBaseStep; every load method and the save handler dereference it with !!, so
     * they depend on that method having run first.
     */
    private var lr: LocationRepository? = null
    private val StepBaseInformationTitle = "Dane podstawowe"
    /**
     * The combos stay null until built; the save handler treats a null level combo as 0 and a null
     * unit combo as unit id 1.
     */
    private var _locUnitCombo: ComboBox? = null
    private var _locLevel1Combo: ComboBox? = null
    private var _locLevel2Combo: ComboBox? = null
    private var _locLevel3Combo: ComboBox? = null
    private var _locLevel4Combo: ComboBox? = null
    private var _locLevel5Combo: ComboBox? = null
    private var _pUnit: ProductUnit? = null
    private var _editMode = false
    private var _deleteMode = false
    /**
     * Id of the existing assignment in edit mode; it is used to look up the stored path and unit
     * and is passed on to assignLocation.
     */
    private var _locationUnitId = 0
    /**
     * In edit mode this holds the stored path as hyphen-separated level ids, so 3-7-12 gives level
     * 1 id 3, level 2 id 7 and level 3 id 12; it stays null otherwise.
     */
    private var _fullPathIds: String? = null
    private var _product: Product? = null
    private var basePanel: Panel? = null
    /**
     * This is false while the combos are first built, so edit mode restores the stored path; it is
     * true afterwards, so a rebuild selects each level's first entry instead.
     */
    private var _formChange = false
    private val _stepNumberWhenShowSummary = 5
    /**
     * Lets the wizard move forward unless it is on the step whose index equals
     * _stepNumberWhenShowSummary, which is 5.
     */
    private val _switchToNextClicked = OnSwitchClicked { _wizard!!.currentStepIndex != _stepNumberWhenShowSummary }
    /**
     * Button handler for the already-exists warning; it only returns true.
     */
    private val _blockEditListener = OnClickListener { true }
    private val _saveClicked = OnSaveClicked { // pobieramy wybrane elementy
        // A level whose combo was never built adds 0 to the path.
        val pathLvl1 = if (_locLevel1Combo != null) _locLevel1Combo!!.selectedValue as Int else 0
        val pathLvl2 = if (_locLevel2Combo != null) _locLevel2Combo!!.selectedValue as Int else 0
        val pathLvl3 = if (_locLevel3Combo != null) _locLevel3Combo!!.selectedValue as Int else 0
        val pathLvl4 = if (_locLevel4Combo != null) _locLevel4Combo!!.selectedValue as Int else 0
        val pathLvl5 = if (_locLevel5Combo != null) _locLevel5Combo!!.selectedValue as Int else 0
        val selectedValueLocationUnitId =
            if (_locUnitCombo != null) _locUnitCombo!!.selectedValue as Int else 1

        // przy usuwaniu liczy się najgłębszy wybrany poziom
        var deepestLvl = pathLvl1
        if (_locLevel2Combo != null) deepestLvl = pathLvl2
        if (_locLevel3Combo != null) deepestLvl = pathLvl3
        if (_locLevel4Combo != null) deepestLvl = pathLvl4
        if (_locLevel5Combo != null) deepestLvl = pathLvl5

        // This stays false in delete mode, so a delete always ends with finish(true).
        var assigned = false
        // In delete mode a deepest id of 0 means nothing is selected, so nothing is deleted.
        if (_deleteMode) {
            if (deepestLvl > 0) lr!!.deleteLocation(deepestLvl, _productId)
        } else {
            // A true result leads to the already-exists warning below, and the activity does not
            // close.
            assigned = lr!!.assignLocation(
                selectedValueLocationUnitId, _productId,
                pathLvl1, pathLvl2, pathLvl3, pathLvl4, pathLvl5,
                _editMode, _locationUnitId
            )
        }
        if (assigned) {
            // The activity stays open, so the user can pick another path and save again.
            showLocationAlreadySigned(_blockEditListener, WaproDictionary.CloseText)
        } else {
            // Sets RESULT_OK and closes, so the calling screen can tell a finished save from a
            // cancel.
            finish(true)
        }
    }
    private val _endClicked = OnEndClicked {
        // Closing through the wizard's end action sets no result, so the caller sees
        // RESULT_CANCELED, the Android default.
        cancelWizard(
            false
        )
    }

    /**
     * Shows a warning dialog saying the chosen assignment already exists, using the given button
     * text and listener.
     */
    private fun showLocationAlreadySigned(
        buttonListener: OnClickListener?,
        buttonText: String?
    ) {
        showMessageDialog(
            WaproDictionary.WarningDialogTitle, "Już istnieje takie przypisanie.",
            buttonListener, buttonText, R.drawable.toast_warning_ico
        )
    }

    /**
     * No menu item is handled here; returning false leaves every selection to default processing.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return false
    }

    /**
     * Returning true keeps the options menu displayed.
     */
    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Delete mode takes precedence over edit mode when the title is chosen, and it also decides
     * which data sources the combos use.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        _context = this
        _deleteMode = getIntent().getBooleanExtra("DeleteMode", false)
        _editMode = getIntent().getBooleanExtra(
            "EditMode",
            false
        )
        // Missing extras fall back to 0 for the ids and false for the flags.
        _productId = getIntent().getIntExtra("ProductId", 0)
        _warehouseId =
            getIntent().getIntExtra("WarehouseId", 0)
        _locationUnitId =
            getIntent().getIntExtra("LocationUnitId", 0)
        if (_deleteMode) {
            setWindowTitle("Usuń przypisaną lokalizację")
        } else if (_editMode) {
            setWindowTitle("Zmień przypisaną lokalizację")
        } else {
            setWindowTitle("Przypisz lokalizację")
        }
        // This must run before the step is attached, because the lines below use _wizard with !!.
        initializeWizard()
        try {
            _stepBaseInformation = createBaseStep()
            // Any failure while building or attaching the step goes to ExceptionHandler, and the
            // activity stays on screen with whatever was built.
            _wizard!!.addControl(_stepBaseInformation!!, ControlLayoutInfo(1, null))
            _wizard!!.setOnSwitchToNextClicked(_switchToNextClicked)
            _wizard!!.afterInitialize()
            _wizard!!.requestFocus()
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
    }

    /**
     * Wraps the wizard in a full-size vertical layout, connects the save and end handlers, and
     * makes the layout the activity's content.
     */
    private fun initializeWizard() {
        val _content = LinearLayout(this)
        _content.orientation = LinearLayout.VERTICAL
        _content.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        _wizard = Wizard(this)
        _wizard!!.setMenuCancelIcon(
            ContextCompat.getDrawable(
                this,
                R.drawable.ico_cancel
            )
        )
        _wizard!!.setOnSaveClicked(_saveClicked)
        _wizard!!.setOnEndClicked(_endClicked)
        _content.addView(_wizard)
        setContentView(_content)
    }

    /**
     * Clears the wizard and then closes the activity without setting a result.
     */
    private fun cancelWizard(dataInserted: Boolean) {
        _wizard!!.clear()
        finish()
    }

    /**
     * Used by the save handler; only a successful call sets RESULT_OK, with an empty Intent.
     */
    fun finish(success: Boolean) {
        if (success) setResult(RESULT_OK, Intent())
        finish()
    }

    /**
     * Builds the only step: it creates the repository, loads the edit path, and adds the unit and
     * level-1 combos. Later levels are added from level 1's selection listener. When the first
     * level has no entries, nothing is added and every combo stays null.
     */
    private fun createBaseStep(): Step {
        val res = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle)
        try {
            val pagePanel = WizardHelper.createPagePanel(this)
            basePanel = WizardHelper.createGroupPanel(this)
            lr = LocationRepository(null)

            // poziomy lokalizacji
            if (_editMode) {
                // Backslash-separated path ids become hyphen-separated, so each load method can
                // split them by "-".
                _fullPathIds = lr!!.getFullPathLocUnit(_locationUnitId, _warehouseId)
                _fullPathIds = _fullPathIds!!.replace("\\", "-")
            }

            // A parent id of 0 fetches the first level; delete mode takes entries from the
            // product's signed lists, and other modes take them from the warehouse lists.
            val locations1DataSource =
                if (_deleteMode) lr!!.getSignedLocationNames(0, _productId) else lr!!.getLocationNames(
                    0,
                    _warehouseId
                )
            val location1IdsDataSource =
                if (_deleteMode) lr!!.getSignedLocationIds(
                    0,
                    _productId,
                    _warehouseId
                ) else lr!!.getLocationIds(0, _warehouseId)
            if (locations1DataSource.isNotEmpty()) {
                // Names and ids are copied into separate arrays, each sized by its own list; entry
                // i in one matches entry i in the other only if the repository returns both lists
                // in the same order.
                val nameStr = arrayOfNulls<String>(locations1DataSource.size)
                val idsStr = arrayOfNulls<Int>(location1IdsDataSource.size)
                for (i in locations1DataSource.indices) {
                    nameStr[i] = locations1DataSource[i]
                }
                for (i in location1IdsDataSource.indices) {
                    idsStr[i] = location1IdsDataSource[i]
                }
                // The product's units fill the unit combo in the same two-array way.
                val _unitNamesDS = UnitRepository(null).getUnitNamesForProduct(_productId)
                val _unitIdsDS = UnitRepository(null).getUnitIdsForProduct(_productId)
                val unitNameStr = arrayOfNulls<String>(_unitNamesDS.size)
                val unitIdsStr = arrayOfNulls<Int>(_unitIdsDS.size)
                for (i in _unitNamesDS.indices) {
                    unitNameStr[i] = _unitNamesDS[i]
                }
                for (i in _unitIdsDS.indices) {
                    unitIdsStr[i] = _unitIdsDS[i]
                }


                // dodajemy combo z wyborem jednostki
                _locUnitCombo = WizardHelper.addComboBoxControl(
                    this,
                    basePanel,
                    1,
                    null,
                    "",
                    resources.getString(R.string.ColumnUnitName),
                    unitNameStr,
                    unitIdsStr,
                    false
                )
                // Edit mode restores the unit stored on the existing location unit. A new
                // assignment takes the product's first unit, and an empty unit list makes index 0
                // throw into the catch below.
                if (_editMode) {
                    _locUnitCombo!!.setSelectedValue(lr!!.getLocUnitUnitId(_locationUnitId, _warehouseId))
                } else {
                    _locUnitCombo!!.setSelectedValue(_unitIdsDS[0])
                }

                // dodajemy komponent z wyborem pierwszego poziomu
                _locLevel1Combo = WizardHelper.addComboBoxControl(
                    this,
                    basePanel,
                    2,
                    null,
                    "",
                    resources.getString(R.string.przejscie),
                    nameStr,
                    idsStr,
                    false
                )
                // Any change on level 1 rebuilds level 2 and everything below it.
                _locLevel1Combo!!.addOnSelectedChanged { loadLvl2Combo() }


                // When not editing, the first level-1 entry is selected. When editing, the first
                // path segment is selected, for example 3 from 3-7-12.
                if (!_editMode) {
                    _locLevel1Combo!!.setSelectedValue(location1IdsDataSource[0])
                } else {
                    if (_fullPathIds!!.split("-").toTypedArray().size > 0)
                        _locLevel1Combo!!.setSelectedValue(_fullPathIds!!.split("-").toTypedArray()[0].toInt())
                }
                // The panel is attached only after its combos exist, so a failure earlier in the
                // try leaves the step without this panel.
                pagePanel!!.addControl(basePanel!!, ControlLayoutInfo(1, null))
                res.addControl(pagePanel, ControlLayoutInfo(1, null))

                // od teraz zmiana poziomu wybiera pierwszą pozycję zamiast ścieżki z edycji
                if (_editMode) {
                    _formChange = true
                }
            }
        } catch (e: Exception) {
            ExceptionHandler.handleException(e)
        }
        // The step is returned even when it is empty or only partly built.
        return res
    }

    /**
     * Rebuilds the level-2 combo for the level-1 id now selected and resets every level below it,
     * so deeper combos never keep a stale parent.
     */
    private fun loadLvl2Combo() {
        if (_locLevel2Combo != null) {
            // Keeps the first two panel children, which the trim treats as the unit and level-1
            // combos, and drops the old lower levels. The fields are set to null so the save
            // handler sees those levels as absent.
            while (basePanel!!.childCount > 2) basePanel!!.removeViewAt(2)
            _locLevel2Combo = null
            _locLevel3Combo = null
            _locLevel4Combo = null
            _locLevel5Combo = null
        }
        val locations2DataSource =
            if (_deleteMode) lr!!.getSignedLocationNames(
                _locLevel1Combo!!.selectedValue as Int,
                _productId
            ) else lr!!.getLocationNames(_locLevel1Combo!!.selectedValue as Int, _warehouseId)
        val locations2IdsDataSource =
            if (_deleteMode) lr!!.getSignedLocationIds(
                _locLevel1Combo!!.selectedValue as Int,
                _productId,
                _warehouseId
            ) else lr!!.getLocationIds(
                _locLevel1Combo!!.selectedValue as Int,
                _warehouseId
            )
        if (locations2IdsDataSource.isEmpty()) return
        val nameStr = arrayOfNulls<String>(locations2DataSource.size)
        val idsStr = arrayOfNulls<Int>(locations2DataSource.size)
        for (i in locations2DataSource.indices) {
            nameStr[i] = locations2DataSource[i]
        }
        for (i in locations2IdsDataSource.indices) {
            idsStr[i] = locations2IdsDataSource[i]
        }
        _locLevel2Combo = WizardHelper.addComboBoxControl(
            this,
            basePanel,
            3,
            null,
            "",
            resources.getString(R.string.zatoka),
            nameStr,
            idsStr,
            false
        )
        // The first entry is chosen when not editing or once _formChange is set. Because && binds
        // tighter than ||, _formChange alone is enough. Otherwise edit mode restores the second
        // path segment, for example 7 from 3-7-12.
        _locLevel2Combo!!.addOnSelectedChanged { loadLvl3Combo() }
        // Level 2 is skipped when the id list is empty, like levels 3 to 5, so index 0 of the id
        // list is only read when there is at least one level 2 entry under the chosen level 1.
        if (locations2IdsDataSource[0] != null && !_editMode || _formChange) {
            _locLevel2Combo!!.setSelectedValue(locations2IdsDataSource[0])
        } else {
            if (_fullPathIds!!.split("-").toTypedArray().size > 1 && _editMode)
                _locLevel2Combo!!.setSelectedValue(_fullPathIds!!.split("-").toTypedArray()[1].toInt())
        }
    }

    /**
     * Follows the same pattern one level down: it keeps three panel children, resets levels 3 to
     * 5, and adds level 3 only when the selected level-2 id has named entries.
     */
    private fun loadLvl3Combo() {
        if (_locLevel3Combo != null) {
            while (basePanel!!.childCount > 3) basePanel!!.removeViewAt(3)
            _locLevel3Combo = null
            _locLevel4Combo = null
            _locLevel5Combo = null
        }
        val locations3DataSource =
            if (_deleteMode) lr!!.getSignedLocationNames(
                _locLevel2Combo!!.selectedValue as Int,
                _productId
            ) else lr!!.getLocationNames(_locLevel2Combo!!.selectedValue as Int, _warehouseId)
        // Unlike level 2, this level tests the names list for emptiness and loads the ids only
        // when names exist.
        if (locations3DataSource.isNotEmpty()) {
            val locations3IdsDataSource =
                if (_deleteMode) lr!!.getSignedLocationIds(
                    _locLevel2Combo!!.selectedValue as Int,
                    _productId,
                    _warehouseId
                ) else lr!!.getLocationIds(
                    _locLevel2Combo!!.selectedValue as Int,
                    _warehouseId
                )
            val nameStr = arrayOfNulls<String>(locations3DataSource.size)
            val idsStr = arrayOfNulls<Int>(locations3DataSource.size)
            for (i in locations3DataSource.indices) {
                nameStr[i] = locations3DataSource[i]
            }
            for (i in locations3IdsDataSource.indices) {
                idsStr[i] = locations3IdsDataSource[i]
            }
            _locLevel3Combo = WizardHelper.addComboBoxControl(
                this,
                basePanel,
                4,
                null,
                "",
                resources.getString(R.string.locations),
                nameStr,
                idsStr,
                false
            )
            _locLevel3Combo!!.addOnSelectedChanged { loadLvl4Combo() }
            // In edit mode path segment index 2 is restored, for example 12 from 3-7-12. A path
            // with fewer than three segments leaves level 3 without an explicit selection.
            if (!_editMode && locations3IdsDataSource[0] != null || _formChange) {
                _locLevel3Combo!!.setSelectedValue(locations3IdsDataSource[0])
            } else {
                if (_fullPathIds!!.split("-").toTypedArray().size > 2)
                    _locLevel3Combo!!.setSelectedValue(_fullPathIds!!.split("-").toTypedArray()[2].toInt())
            }
        }
    }

    /**
     * Repeats the pattern for level 4: it keeps four panel children, resets levels 4 and 5, and
     * builds level 4 from the level-3 selection.
     */
    private fun loadLvl4Combo() {
        if (_locLevel4Combo != null) {
            while (basePanel!!.childCount > 4) basePanel!!.removeViewAt(4)
            _locLevel4Combo = null
            _locLevel5Combo = null
        }
        val locations4DataSource =
            if (_deleteMode) lr!!.getSignedLocationNames(
                _locLevel3Combo!!.selectedValue as Int,
                _productId
            ) else lr!!.getLocationNames(_locLevel3Combo!!.selectedValue as Int, _warehouseId)
        if (locations4DataSource.isNotEmpty()) {
            val locations4IdsDataSource =
                if (_deleteMode) lr!!.getSignedLocationIds(
                    _locLevel3Combo!!.selectedValue as Int,
                    _productId,
                    _warehouseId
                ) else lr!!.getLocationIds(
                    _locLevel3Combo!!.selectedValue as Int,
                    _warehouseId
                )
            val nameStr = arrayOfNulls<String>(locations4DataSource.size)
            val idsStr = arrayOfNulls<Int>(locations4DataSource.size)
            for (i in locations4DataSource.indices) {
                nameStr[i] = locations4DataSource[i]
            }
            for (i in locations4IdsDataSource.indices) {
                idsStr[i] = locations4IdsDataSource[i]
            }
            _locLevel4Combo = WizardHelper.addComboBoxControl(
                this,
                basePanel,
                5,
                null,
                "",
                resources.getString(R.string.regal),
                nameStr,
                idsStr,
                false
            )
            _locLevel4Combo!!.addOnSelectedChanged { loadLvl5Combo() }
            // In edit mode path segment index 3 is used, for example 20 from 3-7-12-20.
            if (!_editMode && locations4IdsDataSource[0] != null || _formChange) {
                _locLevel4Combo!!.setSelectedValue(locations4IdsDataSource[0])
            } else {
                if (_fullPathIds!!.split("-").toTypedArray().size > 3)
                    _locLevel4Combo!!.setSelectedValue(_fullPathIds!!.split("-").toTypedArray()[3].toInt())
            }
        }
    }

    /**
     * Builds the last level from the level-4 selection; it gets no selection listener because no
     * level lies below it.
     */
    private fun loadLvl5Combo() {
        if (_locLevel5Combo != null) {
            // Keeps five children, so only the previous level-5 combo is dropped.
            while (basePanel!!.childCount > 5) basePanel!!.removeViewAt(5)
            _locLevel5Combo = null
        }
        val locations5DataSource =
            if (_deleteMode) lr!!.getSignedLocationNames(
                _locLevel4Combo!!.selectedValue as Int,
                _productId
            ) else lr!!.getLocationNames(_locLevel4Combo!!.selectedValue as Int, _warehouseId)
        if (locations5DataSource.isNotEmpty()) {
            val locations5IdsDataSource =
                if (_deleteMode) lr!!.getSignedLocationIds(
                    _locLevel4Combo!!.selectedValue as Int,
                    _productId,
                    _warehouseId
                ) else lr!!.getLocationIds(
                    _locLevel4Combo!!.selectedValue as Int,
                    _warehouseId
                )
            val nameStr = arrayOfNulls<String>(locations5DataSource.size)
            val idsStr = arrayOfNulls<Int>(locations5DataSource.size)
            for (i in locations5DataSource.indices) {
                nameStr[i] = locations5DataSource[i]
            }
            for (i in locations5IdsDataSource.indices) {
                idsStr[i] = locations5IdsDataSource[i]
            }
            _locLevel5Combo = WizardHelper.addComboBoxControl(
                this,
                basePanel,
                6,
                null,
                "",
                resources.getString(R.string.polka),
                nameStr,
                idsStr,
                false
            )
            // A first build in edit mode restores segment index 4, while later rebuilds and new
            // assignments take the first entry.
            if (!_editMode && locations5IdsDataSource[0] != null || _formChange) {
                _locLevel5Combo!!.setSelectedValue(locations5IdsDataSource[0])
            } else {
                if (_fullPathIds!!.split("-").toTypedArray().size > 4)
                    _locLevel5Combo!!.setSelectedValue(_fullPathIds!!.split("-").toTypedArray()[4].toInt())
            }
        }
    }
}
