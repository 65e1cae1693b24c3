/*
 * Edits one product price in a single-step wizard and returns it to the caller as Intent extras.
 * onCreate reads the container data the application holds for this window type. An existing
 * ProductPrice found there switches the screen to edit mode; otherwise a fresh price is prepared.
 * A ProductWarehouse found there supplies the product. The step's controls bind directly to
 * properties of _productPrice by name, so save only reads the entity back. In edit mode the menu
 * also offers delete, which marks the entity Deleted after a confirmation dialog.
 */
package pl.zallatia.android.wapromobile.activity.product.productprice;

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

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

public class ProductPriceEditActivity extends BaseEditActivity {

    private static final int MenuDelete = 201;
    private static final String NameLabel = "Nazwa";
    private static final String NetLabel = "Netto";
    private static final String GrossLabel = "Brutto";
    private static final String DefaultLabel = "Czy ma być domyślna? ";
    private static final String StepBaseInformationTitle = "Cena";
    private static final String DeleteTitle = "Usuwanie ceny";
    private static final String DeleteMessage = "Czy chcesz usunąć wybraną cenę?";
    private static final String WizardTitle = "Cena";
    private ProductPrice _productPrice;
    private Wizard _wizard;
    private Step _stepBaseInformation;
    private ComboBox _priceCombo;
    private QuestionDialog _closeQuestionDialog = null;
    /**
     * True only when the container data held an existing ProductPrice; it gates the delete menu
     * item.
     */
    private boolean _isEdition = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(WizardTitle);

        // The wizard must exist before the data block below, because the step built afterwards is
        // added to it.
        initializeWizard();

        // Any failure while reading container data is only reported, and the step is still built
        // around whatever _productPrice holds.
        try {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
            EntityData data = (EntityData) application.getContainerData(WindowType.ProductPriceEditActivity.getValue());
            // Without container data _productPrice stays null here, and createBaseInformationStep
            // binds its controls to null.
            if (data != null) {
                Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
                Entity productPriceEntity = new Entity(EntityType.ProductPrice.getValue());
                try {
                    // Looked up with the ProductPrice entity type; a hit means an existing price is
                    // being edited.
                    if (data.getFirstElement(productPriceEntity) != null)
                        _productPrice = (ProductPrice) data.getFirstElement(productPriceEntity);

                    if (_productPrice == null) {
                        _productPrice = new ProductPrice();
                        _productPrice.prepareNew();
                    } else {
                        _isEdition = true;
                    }

                    // The price is linked to the warehouse record's product for new and edited
                    // prices alike.
                    if (data.getFirstElement(productWarehouseEntity) != null) {
                        ProductWarehouse productWarehouse = (ProductWarehouse) data.getFirstElement(productWarehouseEntity);
                        _productPrice.setProduct(productWarehouse.getProduct());
                    }
                } catch (Exception e) {
                    ExceptionHandler.handleException(e);
                }
            }
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        try {
            _stepBaseInformation = createBaseInformationStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));
            // Called only after every step has been added.
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {
        LinearLayout mainLayout = new LinearLayout(this);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this,R.drawable.ico_cancel));
        // Save writes the result and finishes; end clears the wizard and finishes without a
        // result.
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        mainLayout.addView(_wizard);
        setContentView(mainLayout);
    }

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            ProductPriceEditActivity.this.save();
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) throws Exception {
            // The save flag is not read, so ending never stores anything.
            _wizard.clear();
            finish();
        }
    };

    /**
     * Hands the edited price back through setResult. The fields travel as primitive extras, so the
     * caller rebuilds the entry from them rather than receiving the entity.
     */
    private void save() throws Exception {
        Intent data = new Intent();

        // A price that arrived already marked deleted is restored on save. With no ProductUniqueId
        // it becomes New, otherwise Changed; a price in any other state keeps it.
        if (_productPrice.getState().equals(EntityState.Deleted)) {
            if (_productPrice.getProductUniqueId() == null) {
                _productPrice.setState(EntityState.New);
            } else {
                _productPrice.setState(EntityState.Changed);
            }
        }

        // The display name is not edited directly: it is copied from the price list entry chosen
        // in the combo, looked up by PriceId.
        Price price = Price.find(_productPrice.getPriceId());
        _productPrice.setName(price.getName());
        // A missing product id is sent as 0, and a null net or gross price as 0 as well.
        data.putExtra("ProductUniqueId", (_productPrice.getProductUniqueId() == null) ? 0 : _productPrice.getProductUniqueId().intValue());
        data.putExtra("PriceId", _productPrice.getPriceId().intValue());
        data.putExtra("IsDefault", _productPrice.getIsDefault().booleanValue());
        data.putExtra("NetPrice", (_productPrice.getNetPrice() != null) ? _productPrice.getNetPrice().floatValue() : 0);
        data.putExtra("GrossPrice", (_productPrice.getGrossPrice() != null) ? _productPrice.getGrossPrice().floatValue() : 0);
        data.putExtra("Name", _productPrice.getName());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the one step from a group panel of four controls, each bound to a _productPrice
     * property by name. A failure while adding controls is reported, and the step is returned with
     * whatever was added.
     */
    private Step createBaseInformationStep() {
        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, WizardTitle);

        Panel priceGroup;
        try {
            priceGroup = WizardHelper.createGroupPanel(this);
            // The combo lists the PriceList repository and writes the chosen entry's PriceId into
            // the entity's PriceId.
            _priceCombo = WizardHelper.addRepositoryComboBoxControl(this, priceGroup, 1, _productPrice, "PriceId", RepositoryType.PriceList, "Nazwa", "Name", "PriceId", true, null, true);
            // Clearing is turned off so a chosen price cannot be emptied again.
            _priceCombo.setEnableClear(false);
            WizardHelper.addCheckBoxControl(this, priceGroup, 2, _productPrice, "IsDefault", DefaultLabel);
            WizardHelper.addNumericTextBoxControl(this, priceGroup, 3, _productPrice, "NetPrice", NetLabel, true, 2, false, true);
            WizardHelper.addNumericTextBoxControl(this, priceGroup, 3, _productPrice, "GrossPrice", GrossLabel, true, 2, false, true);
            step.addControl(priceGroup, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The delete item is added only when the base menu is shown and an existing price is being
        // edited. This method returns true either way.
        if (super.onPrepareOptionsMenu(menu)) {
            if (_isEdition) {
                menu.add(1, MenuDelete, Menu.NONE, "Usuń").setIcon(getResources().getDrawable(R.drawable.ico_delete));
            }
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == MenuDelete) {
                askForDelete();
                return true;
            }
            // Reaching the final return false requires an exception from the delete handling or
            // from the base class.
            return super.onOptionsItemSelected(item);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return false;
    }

    /**
     * Marks the entity Deleted and closes without setResult, so no extras are sent for a deletion.
     */
    private void deletePosition() {
        try {
            _productPrice.setState(EntityState.Deleted);
            this.finish();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * The dialog is created once and reused on later requests. Only a yes answer has a handler, so
     * any other answer leaves the price unchanged.
     */
    private void askForDelete() throws Exception {
        if (this._closeQuestionDialog == null)
            this._closeQuestionDialog = new QuestionDialog();
        this._closeQuestionDialog.showDialog(this, DeleteTitle, DeleteMessage, this._deletePositionYesClick, null);
    }

    private final OnClickListener _deletePositionYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            deletePosition();
            return true;
        }
    };
}
