/*
 * Edits a single product unit through a one-step wizard. onCreate builds the wizard, takes an
 * existing ProductUnit from the application's container data for this window type or prepares a
 * new one, and then adds a step whose unit, divisible and conversion-rate controls are bound to
 * that object. Saving normalizes the unit's state, name and conversion rate. It then passes the
 * object back by storing it in the container data under the product edit window's key and finishes
 * with RESULT_OK. In edit mode, a delete menu item asks for confirmation, marks the unit Deleted
 * and finishes without storing data or setting a result.
 */
package pl.zallatia.android.wapromobile.activity.product.productunit;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class ProductUnitEditActivity extends BaseEditActivity {

    /* -- Etykiety --------------------------------------------- */
    private static final String NameLabel = "Nazwa";
    private static final String DivisableLabel = "Czy podzielna ";
    private static final String ConversionRateLabel = "Przelicznik";

    private static final String DeleteTitle = "Usuwanie jednostki";
    private static final String DeleteMessage = "Czy chcesz usunąć wybraną jednostkę?";

    private static final String WizardTitle = "Jednostka magazynowania";

    private static final String StepBaseInformationTitle = "Jednostka magazynowania";

    /**
     * Item id used both when adding the delete menu entry and when recognizing it in
     * onOptionsItemSelected.
     */
    private static final int MenuDelete = 201;

    private Wizard _wizard;

    private Step _stepBaseInformation;

    private ProductUnit _productUnit;

    private ComboBox _unitCombo;

    private QuestionDialog _closeQuestionDialog = null;

    /**
     * Set only when a unit was found in the container data; it decides whether the delete menu
     * entry is shown.
     */
    private boolean _isEdition = false;

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            save();
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked() {
        public void endClicked(boolean save) throws Exception {
            // The wizard is cleared before the activity finishes, whether or not the save flag is
            // set.
            _wizard.clear();
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        {
            setWindowTitle(WizardTitle);

            // Must run first, because _wizard is created there and the step is added to it below.
            initializeWizard();

            try {
                EntityData containerData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType
                        .ProductUnitEditActivity.getValue());
                if (containerData != null) {
                    Entity productUnitEntity = new Entity(EntityType.ProductUnit.getValue());
                    try {
                        // A failure in this lookup is handled locally, so _productUnit stays null
                        // and the code below falls back to a new unit.
                        if (containerData.getFirstElement(productUnitEntity) != null) {
                            _productUnit = (ProductUnit) containerData.getFirstElement(productUnitEntity);
                        }

                    } catch (Exception ex) {
                        ExceptionHandler.handleException(ex);
                    }
                }
                // Null here when there was no container data, no ProductUnit element in it, or the
                // lookup failed; a fresh unit is then prepared and the screen stays in add mode.
                if (_productUnit == null) {
                    _productUnit = new ProductUnit();
                    _productUnit.prepareNew();
                } else {
                    _isEdition = true;
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }

            try {
                // Built only after _productUnit is settled, because the step's controls bind
                // directly to that object's properties.
                _stepBaseInformation = createBaseInformationStep();
                _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

                // Called once, after every control has been added to the wizard.
                _wizard.afterInitialize();
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    }

    private void initializeWizard() {
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        _wizard = new Wizard(this);

        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));

        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        linearLayout.addView(_wizard);

        setContentView(linearLayout);
    }

    private void save() throws Exception {
        Intent intent = new Intent();

        // A unit that was marked deleted and is saved again gets revived. It becomes New when it
        // has no product unique id and Changed otherwise.
        if (_productUnit.getState().equals(EntityState.Deleted)) {
            if (_productUnit.getProductUniqueId() == null) {
                _productUnit.setState(EntityState.New);
            } else {
                _productUnit.setState(EntityState.Changed);
            }
        }

        // The displayed name is copied from the Unit found by the selected UnitId, so the list
        // shows the chosen unit's name.
        Unit unit = Unit.find(_productUnit.getUnitId());
        _productUnit.setName(unit.getName());

        BigDecimal conversionRate;

        // The entered rate is kept only for divisible units with a rate set. For example, a
        // non-divisible unit entered with a rate of 2.5 is saved with a rate of 1.
        if (_productUnit.getConversionRate() != null && _productUnit.getDivisible()) {
            conversionRate = _productUnit.getConversionRate();
        } else {
            conversionRate = BigDecimal.valueOf(1);
        }

        _productUnit.setConversionRate(conversionRate);

        WaproMobileApplication application = ((WaproMobileApplication) getApplication());
        EntityData entityData = new EntityData();
        entityData.addEntityElement(new Entity(EntityType.ProductUnit.getValue()), _productUnit);
        // The edited unit is handed to the product edit screen through the application's container
        // data under that window's key, not through the result intent.
        application.addContainerData(WindowType.ProductEdit.getValue(), entityData);

        setResult(RESULT_OK, intent);
        finish();
    }

    private Step createBaseInformationStep() {
        // The same text serves as both of the step's title arguments.
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {
            Panel panel = WizardHelper.createGroupPanel(this);

            // The combo lists the UnitList repository, shows each entry's Name and writes the
            // chosen UnitId into the unit's UnitId property; the number 1 is its place in the
            // panel.
            _unitCombo = WizardHelper.addRepositoryComboBoxControl(this, panel, 1, _productUnit, "UnitId", RepositoryType.UnitList,
                    NameLabel, "Name", "UnitId", true, null, true);
            // Clearing is disabled so that a unit stays selected, because save looks the unit up
            // by this id.
            _unitCombo.setEnableClear(false);

            WizardHelper.addCheckBoxControl(this, panel, 2, _productUnit, "Divisible", DivisableLabel);

            WizardHelper.addNumericTextBoxControl(this, panel, 3, _productUnit, "ConversionRate",
                    ConversionRateLabel, true, 2, false, true);

            step.addControl(panel, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /* -- Menu ---------------------------------------------------------------------- */

    @Override
    public boolean onPrepareOptionsMenu(Menu iMenu) {
        // The delete entry is added only when the base menu preparation succeeds and an existing
        // unit is being edited; the menu is shown in every case.
        if (super.onPrepareOptionsMenu(iMenu)) {
            if (_isEdition) {
                iMenu.add(Menu.FIRST, MenuDelete, 0, "Usuń")
                        .setIcon(getResources().getDrawable(R.drawable.ico_delete));
            }
        }

        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem iItem) {
        boolean result = false;

        try {
            switch (iItem.getItemId()) {
                case MenuDelete:
                    askForDelete();
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(iItem);
                    break;
            }
        } catch (Exception e) {
            // Any exception while handling an item is reported and the selection is treated as not
            // handled.
            ExceptionHandler.handleException(e);

            result = false;
        }

        return result;
    }

    /**
     * Runs only when the user confirms the delete question.
     */
    private final OnClickListener _deletePositionYesClick = new OnClickListener() {
        public boolean onClick(View view) {
            deletePosition();
            return true;
        }
    };

    private void deletePosition() {
        try {
            _productUnit.setState(EntityState.Deleted);
            finish();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void askForDelete() throws Exception {
        // The dialog is created on first use and reused for later delete requests.
        if (_closeQuestionDialog == null) {
            _closeQuestionDialog = new QuestionDialog();
        }
        _closeQuestionDialog.showDialog(this, DeleteTitle, DeleteMessage, _deletePositionYesClick, null);
    }
}
