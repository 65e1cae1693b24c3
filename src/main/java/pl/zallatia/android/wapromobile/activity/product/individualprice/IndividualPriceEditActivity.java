/*
 * Edits one individual price of a product in a single-step wizard. onCreate builds the wizard
 * first. It then reads the ProductWarehouse and an optional IndividualPrice from the container
 * data stored under this window's type. Without a price it starts a new one seeded from the
 * product, and in both cases it binds the price's fields to the step's controls. Saving sets
 * RESULT_OK, and for a new price it also places the price in the product edit window's container
 * data. Ending clears the wizard, and both exits finish the activity.
 */
package pl.zallatia.android.wapromobile.activity.product.individualprice;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.Wizard;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.RepositoryType;

/**
 * Wizard for one individual price of the product passed in the container data. A new price goes
 * back to the product edit window through its container data; an edited one is changed in place.
 */
public class IndividualPriceEditActivity extends BaseEditActivity {
    private static final String WizardTitle = "Cena indywidualna";
    private static final String SourceTypeLabel = "Rodzaj ceny";
    private static final String CustomerLabel = "Kontrahent";
    private static final String CustomerGroupLabel = "Grupa kontrahenta";
    private static final String PriceProductModeLabel = "Cena według cennika";
    private static final String PriceLabel = "Cennik";
    private static final String NetPriceLabel = "Cena netto";
    private static final String GrossPriceLabel = "Cena brutto";
    private static final String DiscountLabel = "Rabat";

    /**
     * Created in initializeWizard. onCreate relies on it existing before the step is added and
     * afterInitialize is called.
     */
    private Wizard _wizard;
    /**
     * The price being edited: either the one found in the container data or a new one built in
     * onCreate. The wizard controls read and write its fields.
     */
    private IndividualPrice _individualPrice;
    /**
     * True only when the container data held no price. It enables the source type combo and
     * decides whether saving passes the price on.
     */
    private boolean _isNew = false;
    /**
     * Filter for the price list combo: the product's price list, stored under the ProductPrice
     * entity key.
     */
    private EntityData _priceListData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setWindowTitle(WizardTitle);
        // The wizard is built outside the try block. The layout is therefore on screen, and the
        // end handler can still clear the wizard, even when reading the data below fails.
        initializeWizard();

        try {
            // If nothing was stored under this window's type, the first getFirstElement call
            // throws NullPointerException. The catch below hands it to ExceptionHandler, and the
            // wizard is left with no step.
            EntityData data = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.IndividualPriceEditActivity.getValue());
            Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
            ProductWarehouse productWarehouse = (ProductWarehouse) data.getFirstElement(productWarehouseEntity);
            _individualPrice = (IndividualPrice) data.getFirstElement(new Entity(EntityType.IndividualPrice.getValue()));

            if (_individualPrice == null) {
                _isNew = true;
                _individualPrice = new IndividualPrice();
                // Runs before any of the setters below, so their values are applied on top of
                // whatever prepareNew sets.
                _individualPrice.prepareNew();
                // The caller may preset the source type under the product warehouse entity. When
                // it is absent, the new price keeps the value it had after prepareNew.
                Integer sourceType = (Integer) data.getValue(productWarehouseEntity, "SourceType");
                if (sourceType != null)
                    _individualPrice.setSourceType(sourceType);
                // Only a new price takes the product's unique id; an edited price keeps its own.
                _individualPrice.setProductUniqueId(productWarehouse.getProductUniqueId());
            }
            // Product and price list are set for new and edited prices alike, overwriting whatever
            // an edited price carried before.
            _individualPrice.setProduct(productWarehouse.getProduct());
            _individualPrice.setPriceList(productWarehouse.getPriceList());

            // The price list combo offers only the prices of this product.
            _priceListData = new EntityData();
            _priceListData.setValue(new Entity(EntityType.ProductPrice.getValue()), "ProductPriceList", productWarehouse.getPriceList());

            // The step is the wizard's only control, at position 1. afterInitialize is called once
            // the step has been added.
            _wizard.addControl(createBaseInformationStep(), new ControlLayoutInfo(1, null));
            _wizard.afterInitialize();
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    private void initializeWizard() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        // Both handlers are final fields, initialised when the activity object is constructed.
        // They are therefore already non-null when registered here in onCreate.
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);
        layout.addView(_wizard);
        setContentView(layout);
    }

    private Step createBaseInformationStep() throws Exception {
        Step step = WizardHelper.createStep(this, WizardTitle, WizardTitle);
        Panel panel = WizardHelper.createGroupPanel(this);

        // The source kind is fixed once the price exists.
        WizardHelper.addRepositoryComboBoxControl(this, panel, 1, _individualPrice, "SourceType", RepositoryType.IndividualPriceSource,
                SourceTypeLabel, "Name", "SourceType", true, null, _isNew).setEnableClear(false);
        // The customer is written to SourceId and the customer group to SourceId2. Each is picked
        // by its own id column from its own repository.
        WizardHelper.addRepositoryMultiRowComboBoxControl(this, panel, 2, _individualPrice, "SourceId", RepositoryType.CustomerList,
                CustomerLabel, "Name", "CustomerId", EntityType.Customer, false, null, null, null, true);
        WizardHelper.addRepositoryComboBoxControl(this, panel, 3, _individualPrice, "SourceId2", RepositoryType.CustomerGroupList,
                CustomerGroupLabel, "Name", "GroupId", false, null, true);
        WizardHelper.addCheckBoxControl(this, panel, 4, _individualPrice, "PriceProductMode", PriceProductModeLabel);
        // Passing _priceListData as the combo's data ties its choices to the price list taken from
        // the product in onCreate.
        WizardHelper.addRepositoryComboBoxControl(this, panel, 5, _individualPrice, "PriceId", RepositoryType.PriceList,
                PriceLabel, "Name", "PriceId", false, _priceListData, true);
        WizardHelper.addNumericTextBoxControl(this, panel, 6, _individualPrice, "NetPrice", NetPriceLabel, true, 2, false, true);
        WizardHelper.addNumericTextBoxControl(this, panel, 7, _individualPrice, "GrossPrice", GrossPriceLabel, true, 2, false, true);
        WizardHelper.addNumericTextBoxControl(this, panel, 8, _individualPrice, "Discount", DiscountLabel, true, 2, false, true);

        step.addControl(panel, new ControlLayoutInfo(1, null));
        return step;
    }

    private final OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            // ProductEditActivity adds the price to the product's list only for a new price.
            if (_isNew) {
                // A fresh EntityData carries only the new price, under the IndividualPrice entity
                // key.
                EntityData entityData = new EntityData();
                entityData.addEntityElement(new Entity(EntityType.IndividualPrice.getValue()), _individualPrice);
                ((WaproMobileApplication) getApplication()).addContainerData(WindowType.ProductEdit.getValue(), entityData);
            }
            setResult(RESULT_OK);
            finish();
        }
    };

    private final OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) throws Exception {
            // Ending ignores the save flag. It clears the wizard and finishes without setting a
            // result, so the caller receives RESULT_CANCELED unless a result was set earlier.
            _wizard.clear();
            finish();
        }
    };
}
