/*
 * Runs a tabbed form that either edits an existing product-warehouse record or creates a new
 * product, and on a valid save persists it and returns its unique id to the caller. onCreate reads
 * any handed-over data from the application container for this window type, builds the product,
 * attribute and warehouse objects that the five pages bind to, and wires the action button. On a
 * press, validate walks every view under each page, counting Error-type entries per enabled
 * control. A clean pass persists product, warehouse row and attributes in that order; a failing
 * pass shows an error drawer listing the failing controls.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControlExtension;
import ZallaTia.Common.IControlExtensionSupport;
import ZallaTia.Common.Validation.IValidationInfoSupport;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Header;
import ZallaTia.Controls.MultiRowList.SlidingDrawerStyle;
import ZallaTia.Controls.MultiRowList.TouchSlidingDrawer;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.Wizard.ErrorListPanel;
import ZallaTia.Replication.DBExecutor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.FakeStepActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.control.CardActivityHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductAttributes;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.PriceRepository;

/**
 * Relies on inherited addContent, createBottomPanel and getBottomButtons to place the tabs, the
 * button bar and the error drawer.
 */
public class AddProductActivity extends FakeStepActivity {

    /**
     * Loaded through the warehouse record in edit mode, otherwise a new Product; every page helper
     * receives it.
     */
    private Product _product;
    /**
     * A freshly prepared attribute set; in edit mode its entries are overlaid with stored values,
     * and it is this object that gets saved, so a null here skips attribute saving.
     */
    private ProductAttributes _productAttributes;
    /**
     * Stored attributes read in edit mode, used only as the source of values copied into
     * _productAttributes.
     */
    private ProductAttributes _productAttributesData;
    /**
     * Found by ProductUniqueId in edit mode, otherwise new; its unique id is what the result
     * intent carries.
     */
    private ProductWarehouse _productWarehouse;

    /**
     * Taken from the "WarehouseId" intent extra, 0 when absent, and passed only to the general
     * page.
     */
    private Integer _warehouseId;

    /**
     * Roots that validate walks; each stays null if page building throws before reaching it, and
     * validateChildren skips null roots.
     */
    private ViewGroup _generalValidateGr;
    private ViewGroup _unitsValidateGr;
    private ViewGroup _producersValidateGr;
    private ViewGroup _descriptionValidateGr;
    private ViewGroup _otherValidateGr;

    /**
     * Total Error entries from the last validate, summed over failing controls and shown as the
     * drawer header value.
     */
    private int _errorCount = 0;

    private boolean _isValid = false;

    /**
     * Controls with at least one error, in traversal order; the error list panel and the drawer
     * listener both read it.
     */
    private final List<IValidationInfoSupport> _errors = new ArrayList<>();
    /**
     * Used only as the entity key when reading ProductUniqueId from the container data.
     */
    private final Entity _productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
    /**
     * True only when the container data led to a stored warehouse record that has a product; it is
     * passed to the general page and stops the stock reset on save.
     */
    private boolean _isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WaproMobileApplication waproMobileApplication = (WaproMobileApplication) getApplication();

        // A null container means nothing was handed over, so the activity opens in add mode.
        EntityData data = (EntityData) waproMobileApplication.getContainerData(WindowType.AddProductActivity.getValue());

        if(data != null) {
            try {
                // Each lookup step can yield null, and any null or exception leaves _product null,
                // so the code below falls back to add mode.
                Integer productUniqueId = (Integer) data.getValue(_productWarehouseEntity, "ProductUniqueId");

                if(productUniqueId != null) {
                    _productWarehouse = ProductWarehouse.find(productUniqueId);

                    if(_productWarehouse != null) {
                        _product = _productWarehouse.getProduct();
                        if(_product != null) {
                            _product.resetIndexes(true);
                            _isEdit = true;
                        }
                    }
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }

        if(_product == null) {
            // Add mode: new product; if prepareNew throws, _productAttributes stays null and
            // saving later skips attributes.
            _product = new Product();

            try {
                _productAttributes = ProductAttributes.prepareNew();
            } catch (Exception e) {
                e.printStackTrace();
            }

            _product.resetIndexes(true);
        } else {
            try {
                // Starts from a full fresh attribute set so every attribute is present, then
                // replaces entries with stored ones that share an attribute id.
                _productAttributes = ProductAttributes.prepareNew();
                Integer productId = _product.getProductId();
                if(productId != null) {
                    _productAttributesData = ProductAttributes.find(productId);

                    List<AttributeValue> attributesValues = _productAttributesData.getAttrValueList();
                    List<AttributeValue> attributesNew = _productAttributes.getAttrValueList();

                    if(attributesValues != null && !attributesValues.isEmpty() && attributesNew != null) {
                        // Example: fresh ids [1,2,3] and stored values for 2 and 3 leave position
                        // 0 as the fresh default and put stored objects at 1 and 2; a stored id
                        // missing from the fresh list is dropped.
                        for(int i = 0; i < _productAttributesData.getSize(); i++) {
                            AttributeValue attributeValue = _productAttributesData.getAttributeValueObj(i);

                            for(int j = 0; j < attributesNew.size(); j++) {
                                if(Objects.equals(attributesNew.get(j).getAttributeId(), attributeValue.getAttributeId())) {
                                    attributesNew.set(j, attributeValue);
                                    // Stops at the first match, so with duplicate ids in the fresh
                                    // list only the first is replaced.
                                    break;
                                }
                            }
                        }
                    }
                }
            } catch(Exception exc) {
                exc.printStackTrace();
            }
        }

        // Covers add mode and an edit lookup that found no record.
        if (_productWarehouse == null) {
            _productWarehouse = new ProductWarehouse();
        }

        Intent intent = getIntent();
        // Read before the pages are built because the general page needs it.
        _warehouseId = intent.getIntExtra("WarehouseId", 0);

        // Pages must exist before any validate call, since they set the validation roots.
        prepareTabPages();

        // The bottom panel is created before getBottomButtons is used to attach the listener.
        createBottomPanel();

        getBottomButtons().setOnActionButtonClickListener(v -> {

            try {
                // Each press rebuilds the error list and count from scratch.
                boolean validation = validate();

                if(validation) {
                    PriceRepository priceRepository = new PriceRepository(null);
                    // Id from PriceRepository.getDetalId, stored as the warehouse row's default
                    // price id.
                    Integer defaultPriceTypeId = priceRepository.getDetalId();

                    // These flags and the default retail price type are set on every save,
                    // including edits, before anything is persisted. Zero stock and reservation
                    // are set only for a new product.
                    _product.setWarehouseLock(false);
                    _product.setProductType(0);
                    _product.setStockChange(false);
                    _productWarehouse.setDefaultPriceId(defaultPriceTypeId);
                    if (!_isEdit) {
                        _productWarehouse.setStock(new BigDecimal(0));
                        _productWarehouse.setLocalReserved(new BigDecimal(0));
                    }
                    // The product is persisted first because its id links the warehouse row and
                    // the attributes.
                    _product.persist();

                    // Only the product id is copied here, on this thread, before the persist
                    // calls below.
                    try {
                        Integer productId = _product.getProductId();

                        // An edited warehouse row keeps the product id it already has; a new row
                        // takes the just-persisted product's id.
                        if (_productWarehouse.getProductId() == null) {
                            _productWarehouse.setProductId(productId);
                        }

                        if (_productAttributes != null) {
                            _productAttributes.setSourceId(productId);
                        }
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                    // Persisted after the id copy so both records carry the link to the product.
                    _productWarehouse.persist();
                    if (_productAttributes != null) {
                        _productAttributes.persist();
                    }
                    // The unique id is read on the database write executor, and the result is then
                    // applied back on the UI thread.
                    DBExecutor.getDatabaseWriteExecutor().execute(() -> {

                        Integer productUniqueId = _productWarehouse.getProductUniqueId();

                        runOnUiThread(() -> {
                            // Skips setting a result on an activity that finished or was destroyed
                            // while the background task ran.
                            if (!isFinishing() && !isDestroyed()) {
                                Intent returnIntent = new Intent();
                                // With no unique id the result is still RESULT_OK but carries no
                                // extra, so callers must cope with its absence.
                                if (productUniqueId != null) {
                                    returnIntent.putExtra("ProductUniqueId", productUniqueId.intValue());
                                }
                                setResult(Activity.RESULT_OK, returnIntent);

                                finish();
                            }
                        });
                    });
                } else {
                    // A short toast, then the drawer is shown and filled from the errors just
                    // collected.
                    Toast.makeText(this.getApplicationContext(), "Niepoprawne dane", Toast.LENGTH_SHORT).show();
                    updateValidationDrawer(false);
                }

            } catch (Exception e) {
                // Failures in validation or any persist are reported and the activity stays open.
                ExceptionHandler.handleException(e);
            }
        });

        // The drawer must exist before initErrorListPanel, which hands it to the panel and puts
        // the panel inside it.
        createValidationDrawer();

        initErrorListPanel();
    }

    /**
     * Metoda odpowiedzialna za stworzenie tabów i ich wrzucenie do widoku na aktywności dodawania produktu.
     */
    private void prepareTabPages() {
        Tab tab = new Tab(this);
        // The tab view fills its parent.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        tab.setLayoutParams(params);
        tab.setTabsStyle(TabsStyle.Normal);

        // Pages are added in the fixed order BASIC, UNITS, PRODUCER, REMARKS, OTHER; if a helper
        // throws, later pages are left out but the tab is still added with the pages built so far.
        try {
            TabPage tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string._basicGroupName));
            ScrollView scrollView = CardActivityHelper.createScrollViewForGeneralPage(this, _product, _productWarehouse, _warehouseId, _isEdit, _productAttributes);
            tabPage.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.addPage("BASIC", tabPage);

            _generalValidateGr = scrollView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.UnitsAndPrices));
            scrollView = CardActivityHelper.createScrollViewForUnitsPage(this, _product, _productWarehouse);
            tabPage.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.addPage("UNITS", tabPage);
            _unitsValidateGr = scrollView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.txtIdProducer));
            scrollView = CardActivityHelper.createScrollViewForProducerPage(this, _product);
            tabPage.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.addPage("PRODUCER", tabPage);
            _producersValidateGr = scrollView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.DHColumnRemarksName));
            scrollView = CardActivityHelper.createScrollViewForDescriptionRemarksPage(this, _product);
            tabPage.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.addPage("REMARKS", tabPage);
            _descriptionValidateGr = scrollView;

            tabPage = new TabPage(this);
            tabPage.setIndicator(getResources().getString(R.string.otherInfotxt));
            scrollView = CardActivityHelper.createScrollViewForOtherPage(this, _product);
            tabPage.addView(scrollView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            tab.addPage("OTHER", tabPage);
            _otherValidateGr = scrollView;

        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
        addContent(tab);
    }

    /**
     * Returns true only when no enabled control reports an Error-type entry; other validation
     * types never fail the form.
     */
    public boolean validate() throws Exception {
        _errors.clear();
        _errorCount = 0;
        validateChildren(_generalValidateGr);
        validateChildren(_unitsValidateGr);
        validateChildren(_producersValidateGr);
        validateChildren(_descriptionValidateGr);
        validateChildren(_otherValidateGr);

        _isValid = _errors.isEmpty();

        return _isValid;
    }

    /**
     * Depth-first walk; a view implementing IValidationInfoSupport is validated as a whole and its
     * own children are not visited, even if it is a ViewGroup.
     */
    private void validateChildren(ViewGroup root) throws  Exception {

        if(root == null) {
            return;
        }

        int childCount = root.getChildCount();

        for(int i = 0; i < childCount; i++) {
            View view = root.getChildAt(i);

            if(view instanceof IValidationInfoSupport) {
                IValidationInfoSupport vie = (IValidationInfoSupport) view;
                validateControl(vie);
            } else if (view instanceof ViewGroup) {
                validateChildren((ViewGroup) view);
            }
        }
    }

    private void validateControl(IValidationInfoSupport controlExtensionSupport) throws Exception {
        boolean isEnabled = true;

        if(controlExtensionSupport != null) {
            isEnabled = controlExtensionSupport.isEnabled();
        }

        // Disabled controls are skipped, so their errors never block a save.
        if(isEnabled) {
            List<PropertyValidation> propertyValidationList;

            propertyValidationList = controlExtensionSupport.getValidationInfo();
            if(propertyValidationList == null) {
                return;
            }

            // Example: a control whose two properties hold 1 and 2 Error entries adds 3 to the
            // total and is listed once.
            int errorCount = 0;

            for(PropertyValidation propertyValidation : propertyValidationList) {
                errorCount += validateProperties(propertyValidation);
            }

            if(errorCount > 0) {
                _errorCount += errorCount;
                _errors.add(controlExtensionSupport);
            }
        }
    }

    /**
     * Counts Error-type entries in one property's collection; a null collection counts as 0.
     */
    private int validateProperties(PropertyValidation propertyValidation) {
        List<ValidationInfo> validationInfoCollection = propertyValidation.getValidationInfoCollection();
        int errorCount = 0;
        if(validationInfoCollection == null) {
            return 0;
        }

        for(ValidationInfo validationInfo : validationInfoCollection) {
            if(validationInfo.getValidationType() == ValidationType.Error) {
                errorCount++;
            }
        }

        return errorCount;
    }

    /**
     * Hidden until a failed validation adds it to the content.
     */
    TouchSlidingDrawer _validationDrawer;
    private ErrorListPanel _errorListPanel;

    private void createValidationDrawer() {
        // Header with the error background plus white text and icon.
        Header header = new Header(this.getApplicationContext(), false);
        header.setHeaderBackground(BackgroundStyle.HeaderError);
        header.setTextColor(Color.WHITE);
        header.setInfoColor(Color.WHITE);
        header.setInfoIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.error_white, null));

        _validationDrawer = new TouchSlidingDrawer(this.getApplicationContext(), header);
        _validationDrawer.setVisibility(View.GONE);
        _validationDrawer.setStyle(SlidingDrawerStyle.Red);

        _validationDrawer.setHeaderText(getResources().getString(R.string.formErrCom));
        _validationDrawer.setOnTouchSlidingDrawerListener(_drawerListener);

    }

    /**
     * Called with false from the action button; true only hides the drawer.
     */
    private void updateValidationDrawer(boolean isValid) throws Exception {
        if (isValid) {
            _validationDrawer.setVisibility(View.GONE);
        } else {
            _validationDrawer.setVisibility(View.VISIBLE);

            List<IValidationInfoSupport> controlCollection = _errors;
            _validationDrawer.setHeaderValue(_errorCount);

            // Detaching first lets addContent re-add it without Android rejecting a view that
            // already has a parent, and keeps it after content added since.
            if(_validationDrawer.getParent() != null) {
                ((LinearLayout) _validationDrawer.getParent()).removeView(_validationDrawer);
            }

            addContent(_validationDrawer);

            // The panel receives the same list object that validate fills.
            _errorListPanel.refreshList(controlCollection);
        }
    }

    private void initErrorListPanel() {
        // Needs _validationDrawer already built by createValidationDrawer.
        _errorListPanel = new ErrorListPanel(getApplicationContext(), _validationDrawer);
        _validationDrawer.addContentView(_errorListPanel);
    }

    private final TouchSlidingDrawer.OnTouchSlidingDrawerListener _drawerListener = new TouchSlidingDrawer.OnTouchSlidingDrawerListener() {
        @Override
        public void onTouchSlidingDrawerOpened(TouchSlidingDrawer sender) {
        }

        // Before the drawer opens, hides the keyboard and each failing control's inline error
        // marker.
        @Override
        public void onTouchSlidingDrawerBeforeOpen(TouchSlidingDrawer sender) {
            sender.hideSystemSoftwareKeyboard();

            for (IValidationInfoSupport error : _errors) {
                // Every entry in _errors must also implement IControlExtensionSupport, or this
                // cast throws ClassCastException.
                IControlExtension controlExtension = ((IControlExtensionSupport) error).getControlExtension();

                if (controlExtension != null) {
                    controlExtension.hideError();
                }
            }
        }

        @Override
        public void onTouchSlidingDrawerClosed(TouchSlidingDrawer sender) throws Exception {
        }
    };

    enum PageType {
        ;
    }
}
