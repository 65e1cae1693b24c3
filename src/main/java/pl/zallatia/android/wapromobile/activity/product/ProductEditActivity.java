/*
 * Builds and runs a step-by-step wizard that creates a new product or edits a stored one, held in
 * a single ProductWarehouse record that every step's controls are bound to. onCreate loads or
 * prepares that record, then adds steps whose set depends on the application variant. The
 * next-step handler sends the remarks step to a separate summary activity. Sub-editors for
 * categories, units and prices are opened with request codes and exchange entities through the
 * application's container data, and onActivityResult routes their results back by code. Saving
 * checks for a duplicate name, persists the record, publishes its id for the products list and
 * finishes with RESULT_OK.
 */
package pl.zallatia.android.wapromobile.activity.product;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.KeyboardType;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.List.ListView;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.VerticalSpacer;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.math.BigDecimal;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.individualprice.IndividualPriceListAdapter;
import pl.zallatia.android.wapromobile.activity.product.productprice.ProductPriceListAdapter;
import pl.zallatia.android.wapromobile.activity.product.productunit.ProductUnitListAdapter;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;
import pl.zallatia.android.wapromobile.utils.BinaryService;

public class ProductEditActivity extends BaseEditActivity {
    final static String WizardTitle = "Edycja produktu";

    /**
     * Polish captions passed to WizardHelper by the step builders; they are display text only,
     * while the bound property is given by the separate property-name argument.
     */
    private static final String ProductTypeLabel = "Rodzaj towaru";
    private static final String NameLabel = "Nazwa artykułu";
    private static final String Name2Label = "Nazwa artykułu c.d.";
    private static final String CategoryLabel = "Kategoria asortymentowa";
    private static final String CatalogIndexLabel = "Indeks katalogowy";
    private static final String TradeIndexLabel = "Indeks handlowy";

    private static final String DescriptionLabel = "Opis";
    private static final String RemarksLabel = "Uwagi";
    private static final String WarningLabel = "Tekst ostrzeżenia";
    private static final String ShowWarningLabel = "Pokazuj ostrzeżenie";

    private static final String BarCodeLabel = "Kody kreskowe (oddzielone średnikiem ';')";
    private static final String UnitLabel = "Jednostka podstawowa";
    private static final String SaleTaxLabel = "VAT sprzedaży";
    private static final String SalesTaxLabel = "Etykieta dla VAT-u sprzedaży";
    private static final String SalesTaxValueLabel = "Wartość VAT-u sprzedaży";
    private static final String PurchasTaxLabel = "VAT zakupu";
    private static final String PurchaseTaxLabel = "Etykieta dla VAT-u zakupu";
    private static final String PurchaseTaxValueLabel = "Wartość VAT-u zakupu";
    private static final String TaxLabel = "Wartość VAT";

    private static final String PromoPriceLabel = "Cena promocyjna";
    private static final String PromoNetPriceLabel = "Cena netto";
    private static final String PromoGrossPriceLabel = "Cena brutto";
    private static final String PromoPriceDateBegLabel = "Od";
    private static final String PromoPriceDateEndLabel = "Do";
    private static final String PurchasePriceLabel = "Cena zakupu";
    private static final String PurchaseNetPriceLabel = "Netto";
    private static final String PurchaseGrossPriceLabel = "Brutto";
    private static final String IndividualCustomerPriceLabel = "Ceny indywidualne";
    private static final String ProductPriceLabel = "Ceny sprzedaży";

    private static final String SWWKULabel = "SWWKU";
    private static final String PKWIULabel = "PKWiU";
    private static final String LocalisationLabel = "Lokalizacja";

    /**
     * Step titles; the three price-related steps all reuse StepPriceTitle.
     */
    private static final String StepBaseInformationTitle = "Dane podstawowe";
    private static final String StepUnitTitle = "Jednostki";
    private static final String StepPriceTitle = "Ceny";
    private static final String StepRemarksTitle = "Uwagi";
    private static final String StepEndTitle = "Potwierdzenie";

    /**
     * Option-menu item ids matched in onOptionsItemSelected; an id that matches none of them is
     * passed on to the base class.
     */
    private static final int MenuCategoryAdd = Menu.FIRST + 99;
    private static final String MenuCategoryAddLabel = "Kategorie asortymentowe";
    private static final int MenuUnitAdd = Menu.FIRST + 100;
    private static final String MenuUnitAddLabel = "Jednostki magazynowania";
    private static final int MenuPriceAdd = Menu.FIRST + 101;
    private static final String MenuPriceAddLabel = "Ceny";

    /**
     * Request code passed when the price list is opened from the options menu.
     */
    private static final int PriceistRequestCode = 14;

    private static final String POTWIERDZENIE_ZAPISU = "Potwierdzenie zapisu";

    private static final String POTWIERDZENIE_WYBORU = "Potwierdzenie wyboru";

    /**
     * Toast text shown when a returned unit or price has the same id as one already in the
     * record's list.
     */
    private static final CharSequence MsgText = "Pozycja nie została dodana do listy, gdyż już taka istnieje. Jeśli chcesz możesz ją edytować.";

    /**
     * Request codes compared in onActivityResult to decide which combo or list to refresh. They
     * must differ from each other and from FakeStepType.PRODUCT_SUMMARY's value, which is checked
     * first.
     */
    private static final int ProductUnitEditRequestCode = 13;
    private static final int ProductCategoryEditRequestCode = 11;
    private static final int UnitListRequestCode = 12;
    private static final int ProductPriceEditRequestCode = 15;

    private static final int ProductCategoryListRequestCode = 10;
    private static final String OtherUnits = "Inne jednostki";
    private static final String PrimaryUnitLabel = "Jednostki podstawowe";
    private static final String SalesUnitLabel = "Podstawowa jednostka sprzedażowa";
    private static final String PurchaseUnitLabel = "Podstawowa jednostka zakupu";
    private static final String AddUnitText = "Dodaj jednostke  ";
    private static final String AddPriceText = "Dodaj cenę  ";
    /**
     * Light grey fill for the add-item panels built by createAddButton.
     */
    private static final int BackgroundColor = Color.rgb(242, 243, 244);
    /**
     * String.format templates: the first takes the product name, the second the name-and-index
     * text followed by the catalog index.
     */
    private static final String Product_Exists_Message = "Istnieje artykuł o nazwie %s, czy zapisać?";
    private static final String Product_CatalogIndexExists_Message = "Istnieje artykuł %s o indeksie %s, czy użyć?";

    private Wizard _wizard;
    /**
     * Combos kept so refreshProductCategoryCombo and refreshUnityCombos can reload them after a
     * lookup editor closes; the unit combos are set only when the unit step is built.
     */
    private ComboBox _productCategoryCombo;
    private ComboBox _unitCombo;
    private ComboBox _salesUnitCombo;
    private ComboBox _purchaseUnitCombo;
    /**
     * List views and their adapters for units, sales prices and individual customer prices; each
     * adapter is created once from the record's list and is afterwards only notified of changes.
     */
    private ListView _unitList;
    private ProductUnitListAdapter _productUnitAdapter;

    private ListView _priceList;

    private ListView _indyvidualCustPriceList;
    private ProductPriceListAdapter _productPriceAdapter;

    private IndividualPriceListAdapter _individualCustPriceAdapter;

    /**
     * The activity itself, kept for the anonymous listeners that need a Context to start
     * activities or show toasts.
     */
    private Context _context;
    /**
     * Set by the list handlers when an editor is opened: true from an add button, false from a
     * tapped row. onActivityResult reads it to decide whether a returned unit or price is appended
     * or the list is only refreshed.
     */
    private boolean _isNewItem;
    /**
     * Entity key under which the record and its ProductUniqueId are stored in the EntityData
     * containers passed between windows.
     */
    private final Entity _productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
    /**
     * The record edited by the whole wizard; every step binds its controls to it or to its
     * getProduct(), so it must be set before any step is created.
     */
    private ProductWarehouse _productWarehouse;
    /**
     * Step references kept after creation; showFakeStepSummary validates _stepRemarks before
     * leaving the wizard.
     */
    private Step _stepBaseInformation;
    private Step _stepPrice;
    private Step _stepPrice2;

    private Step _stepIndywidualCustomerPrice;
    private Step _stepRemarks;
    private Step _stepEnd;
    private Step _stepUnit1;
    /**
     * Zero-based step index at which Next opens the summary instead of advancing. 5 is the remarks
     * step when all seven steps are added, and onCreate lowers it to 1 when only the base, remarks
     * and end steps exist.
     */
    private int _stepNumberWhenShowSummary = 5;


    private static final int IndividualPriceEditRequestCode = 16;

    /**
     * Catalog index pattern used by validateCatalogIndexProduct. Being static, it is shared by
     * every instance for the life of the process. It is filled lazily from generateIndexes(true)
     * and replaced by generateIndexListener when the user accepts regenerating the indexes.
     */
    private static String SampleFormatIndex = null;

    private static final String GenerateIndexTitle = "Generowanie indeksów";
    private final static CharSequence GenerateIndexMessage = "Czy zmienić indeks katalogowy i handlowy według maski?";

    /**
     * Runs only when the remarks step validates; otherwise the wizard shows its validation error.
     * It packs the record into EntityData with fixed display values (title, seven steps, current
     * index 6) and starts the product card under the PRODUCT_SUMMARY request code, whose result
     * onActivityResult handles.
     */
    private void showFakeStepSummary() throws Exception {

        if (_stepRemarks.validate()) {
            _wizard.setupSteps();
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            modelData.addEntityElement(_productWarehouseEntity, _productWarehouse);
            modelData.setValue(_productWarehouseEntity, "IsReview", false);
            modelData.setValue(_productWarehouseEntity, "Title", "Potwierdzenie");
            modelData.setValue(_productWarehouseEntity, "StepsCount", 7);
            modelData.setValue(_productWarehouseEntity, "CurrentStepIndex", 6);
            // Stored under the card's window key before the activity is started, the same hand-off
            // used for every sub-editor in this class.
            app.addContainerData(WindowType.ProductCard.getValue(), modelData);
            app.startActivityForResult(this, WindowType.ProductCard, FakeStepType.PRODUCT_SUMMARY.getValue());
        } else
            _wizard.validationError();
    }

    /**
     * Metoda wywoływana przy przejściu do następnego kroku wizarda.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {

        // Returns whether the wizard may move on. On the first step in the
        // MobileStocktakingSoftlab variant the catalog index is checked, and a false result keeps
        // the user there. At the summary index it opens the summary activity and returns false, so
        // the wizard itself never advances from the remarks step to the end step.
        @Override
        public boolean clicked() throws Exception {
            boolean result = true;
            int currentStepIndex = _wizard.getCurrentStepIndex();

            if ((currentStepIndex == 0) && Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
                result = validateCatalogIndexProduct();
            if (currentStepIndex == _stepNumberWhenShowSummary) {
                showFakeStepSummary();
                result = false;
            }
            return result;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // The wizard is created before the record is loaded because every step below is added to
        // it.
        super.onCreate(savedInstanceState);

        setWindowTitle(ProductEditActivity.WizardTitle);
        _context = this;
        initializeWizard();
        try {
            Integer productUniqueId = null;
            // A caller opens an existing product by putting ProductUniqueId into the container
            // under ProductEdit; with no container or no id, a new record is prepared instead.
            EntityData modelData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.ProductEdit.getValue());
            if (modelData != null) {
                productUniqueId = (Integer) modelData.getValue(_productWarehouseEntity,
                        "ProductUniqueId");
            }

            if (productUniqueId != null) {
                _productWarehouse = ProductWarehouse.find(productUniqueId);
            } else {
                _productWarehouse = new ProductWarehouse();
                _productWarehouse.preperNew();
            }

            // Registers a callback on the product. When it fires, a Yes/No dialog asks whether to
            // change the catalog and trade index by the mask, and Yes runs generateIndexListener.
            _productWarehouse.getProduct().setGenerateIndex(new OnValueChange() {
                @Override
                public void changed() throws Exception {
                    showMessageDialog(GenerateIndexTitle, GenerateIndexMessage, generateIndexListener, "Tak", null, "Nie", null);
                }
            });
            // In MobileStocktakingSoftlab, a new or loaded product takes the localisation last set
            // as default in DocumentDetailListComponent, when one is set.
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
                if (DocumentDetailListComponent.DefaultLocalisation != null)
                    _productWarehouse.getProduct().setLocalisation(DocumentDetailListComponent.DefaultLocalisation);
            // The base step always takes layout position 1. Positions 2 to 5 are used only by the
            // variants below, and remarks and end keep 6 and 7 either way.
            _stepBaseInformation = createBaseStep();
            _wizard.addControl(_stepBaseInformation, new ControlLayoutInfo(1, null));

            final ApplicationVariant applicationVariant = Variant.getVariant();

            // Only MobileTrader and MobileStorekeeper get the unit, price, sales price and
            // individual price steps, so the unit combos and price lists exist only in these
            // variants.
            if (applicationVariant == ApplicationVariant.MobileTrader || applicationVariant == ApplicationVariant.MobileStorekeeper) {
                _stepUnit1 = createUnitStep();
                _wizard.addControl(_stepUnit1, new ControlLayoutInfo(2, null));
                _stepPrice = createPriceStep();
                _wizard.addControl(_stepPrice, new ControlLayoutInfo(3, null));
                _stepPrice2 = createPriceStep2();
                _wizard.addControl(_stepPrice2, new ControlLayoutInfo(4, null));
                _stepIndywidualCustomerPrice = createIndividualCustomerPrice();
                _wizard.addControl(_stepIndywidualCustomerPrice, new ControlLayoutInfo(5, null));
            } else {
                // other variants have no unit steps, so a default unit is set
                _stepNumberWhenShowSummary = 1;
                // Throws when the unit table is empty; the exception reaches the catch below, and
                // the remaining steps are not added.
                Unit defaultUnit = findDefaultUnit();

                // The same unit id goes to base, sale and purchase unit, since no step in these
                // variants lets the user choose them.
                _productWarehouse.setUnitId(defaultUnit.getUnitId());
                _productWarehouse.setSaleUnitId(defaultUnit.getUnitId());
                _productWarehouse.setPurchaseUnitId(defaultUnit.getUnitId());
            }

            _stepRemarks = createRemarksStep();
            _wizard.addControl(_stepRemarks, new ControlLayoutInfo(6, null));

            _stepEnd = createEndStep();
            _stepEnd.setStepType(StepType.End);
            _wizard.addControl(_stepEnd, new ControlLayoutInfo(7, null));

            _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
            _wizard.afterInitialize();
            _wizard.requestFocus();

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Picks the unit whose name equals "szt." exactly and otherwise falls back to the first unit
     * returned. For example, units [kg, szt., m] give szt., and units [kg, m] give kg. An empty
     * list throws instead of returning null, so callers use the unit directly.
     */
    private Unit findDefaultUnit() throws Exception {
        final UnitRepository unitRepository = new UnitRepository(null);
        final List<IEntityElement> unitList = unitRepository.getEntityList();

        if (unitList.size() <= 0) {
            throw new Exception("Brak zdefiniowanych domyślych jednostek w bazie danych");
        }

        final String defaultUnitName = "szt.";
        Unit defaultUnit = (Unit) unitList.get(0);

        for (IEntityElement item : unitList) {
            final Unit unit = (Unit) item;
            if (defaultUnitName.equals(unit.getName())) {
                defaultUnit = unit;
                break;
            }
        }

        return defaultUnit;

    }

    /**
     * Wraps the wizard in a full-screen vertical LinearLayout that becomes the content view and
     * wires the save and end handlers. It must run before any addControl call on _wizard.
     */
    private void initializeWizard() {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(layoutParams);

        _wizard = new Wizard(this);
        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));
        _wizard.setOnSaveClicked(_saveClicked);
        _wizard.setOnEndClicked(_endClicked);

        layout.addView(_wizard);
        this.setContentView(layout);
    }

    /**
     * Obsługa zdarzenia "zakończ" z centrali sterowania wizarda.
     */
    private OnEndClicked _endClicked = new OnEndClicked() {

        // Ends the wizard without saving, whatever the save flag says; saving goes through the
        // save handler or the summary result instead.
        @Override
        public void endClicked(boolean save) {
            cancelWizard(false/*subWizard*/);
        }
    };

    /**
     * Clears the wizard and then finishes the activity; no result is set here.
     */
    private void cancelWizard(boolean subWizard) {
        _wizard.clear();
        finish();
    }

    /**
     * Looks the catalog index up again. When a product with it exists, it hands that product's id
     * to the products list through the container and finishes with RESULT_OK, leaving the current
     * record unpersisted.
     */
    private void UseExistProduct() throws Exception {

        Integer existingProductId = _productWarehouse.getProduct().isCatalogIndexExist();
        // A positive id means another product already uses this catalog index.
        if (existingProductId > 0) {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            modelData.setValue(_productWarehouseEntity, "ProductUniqueId", existingProductId);
            app.addContainerData(WindowType.ProductsList.getValue(), modelData);
            finish(true);
        }


    }

    /**
     * Has two outcomes. If another product already has this catalog index, a confirmation offers
     * to switch to it and the format is not checked. Otherwise the index is compared with the
     * sample pattern, and a mismatch shows a warning and returns false.
     */
    private boolean validateCatalogIndexProduct() throws Exception {

        Integer existingProductId = _productWarehouse.getProduct().isCatalogIndexExist();
        if (existingProductId > 0) {
            // The dialog text names the product and its catalog index; Yes runs UseExistProduct,
            // and No leaves the wizard as it is.
            showMessageDialog(POTWIERDZENIE_WYBORU,
                    String.format(Product_CatalogIndexExists_Message, _productWarehouse.getProduct().ProductNameIndex(), _productWarehouse.getProduct().getCatalogIndex()),
                    new OnClickListener() {
                        @Override
                        public boolean onClick(View view) throws Exception {
                            ProductEditActivity.this.UseExistProduct();
                            return true;
                        }
                    }, "Tak", null, "Nie", null);
            // Returning true lets the step switch go ahead while the dialog is still shown.
            return true;
        } else {
            // Working values for the format check: the Set strings hold the pattern's non-digit
            // characters and the same-length start of the catalog index, and Mach accumulates the
            // penalty score.
            Integer SampleFormatIndexLeft = 0;
            Integer SampleFormatIndexLenght = 0;
            String SampleFormatIndexSet = "";
            Integer CatalogIndexLenght = 0;
            String CatalogIndexSet = "";
            Integer CatalogIndexLeft = 0;
            String CatalogIndex = "";
            // negative value means the catalog index doesn't fit the format; -10 or less marks a wrong prefix
            Integer Mach = 0;

            // The pattern is computed once and cached in the static field; a null pattern skips
            // the whole format check, and the method returns true.
            SampleFormatIndex = (SampleFormatIndex == null) ? _productWarehouse.getProduct().generateIndexes(true) : SampleFormatIndex;
            if (SampleFormatIndex != null) {
                SampleFormatIndexLenght = SampleFormatIndex.length();
                // An index not typed yet is checked as an empty one.
                CatalogIndex = Objects.toString(_productWarehouse.getProduct().getCatalogIndex(), "");
                CatalogIndexLenght = CatalogIndex.length();
                // Collects every non-digit character of the pattern in order, wherever it sits;
                // for example, pattern "AB0000" gives "AB".
                for (SampleFormatIndexLeft = 0; SampleFormatIndexLeft < SampleFormatIndexLenght; SampleFormatIndexLeft++) {
                    if (!Character.isDigit(SampleFormatIndex.charAt(SampleFormatIndexLeft))) {
                        try {
                            SampleFormatIndexSet += SampleFormatIndex.toString().substring(SampleFormatIndexLeft, SampleFormatIndexLeft + 1);
                        } catch (Exception e) {
                        }
                    }
                }
                // Runs at most once. When the pattern is non-empty and the catalog index is at
                // least as long as the collected characters, it takes that many leading characters
                // for comparison. A shorter index leaves CatalogIndexSet empty, so the prefix test
                // below is skipped.
                for (CatalogIndexLeft = 0; ((SampleFormatIndex.length() > 0) && (CatalogIndex.length() >= SampleFormatIndexSet.length())); CatalogIndexLeft++) {
                    CatalogIndexSet = CatalogIndex.substring(0, SampleFormatIndexSet.length());
                    break;
                }
                // A wrong prefix costs 10 so the warning can tell it apart from length and digit
                // errors. For example, pattern "AB0000" and index "AC1234" compare "AB" with "AC",
                // and Mach becomes -10.
                if ((SampleFormatIndexSet.length() > 0) && (CatalogIndexSet.length() > 0) && (!(SampleFormatIndexSet.toString().equals(CatalogIndexSet.toString())))) {
                    Mach -= 10;
                }

                // A length mismatch costs 1. Only equal lengths go on to the digit check, which
                // costs 2 at the first position where one string has a digit and the other does
                // not. For example, "ABX234" against "AB0000" fails at position 2 with Mach -2,
                // while "AC12" gives -10 and -1, so -11.
                if (CatalogIndexLenght != SampleFormatIndexLenght) {
                    Mach -= 1;
                } else
                    for (CatalogIndexLeft = 0; CatalogIndexLeft < CatalogIndexLenght; CatalogIndexLeft++) {
                        if (Character.isDigit(CatalogIndex.charAt(CatalogIndexLeft)) != Character.isDigit(SampleFormatIndex.charAt(CatalogIndexLeft))) {
                            Mach -= 2;
                            break;
                        }
                    }

                // Any negative score with a non-empty pattern shows the warning and blocks the
                // step. The message always names the pattern and its length. It adds the expected
                // non-digit characters when there are any, the actual prefix only for scores of
                // -10 or below, and the actual length only when the lengths differ. For "AC12"
                // against "AB0000" it shows prefix AB (a nie AC) and length 6 (a nie 4).
                if ((Mach < 0) && (SampleFormatIndexLenght > 0)) {
                    showWarningDialog("Indeks katalogowy musi być w formacie " + SampleFormatIndex + "\n\n" + "Prefiks " + ((SampleFormatIndexSet.length() > 0) ? (SampleFormatIndexSet + " ") : "") + ((Mach <= -10) ? ("(a nie " + CatalogIndexSet + ") ") : "") + "i długość " + SampleFormatIndexLenght + ((CatalogIndexLenght != SampleFormatIndexLenght) ? (" (a nie " + CatalogIndexLenght + ")") : "") + " znaków.");
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * If a product with the same name already exists, it asks for confirmation and saves only on
     * Yes; otherwise it saves at once. It is reached from the save handler and from the summary
     * result.
     */
    private void validateProduct() throws Exception {
        if (_productWarehouse.getProduct().isProductNameExist()) {
            showMessageDialog(POTWIERDZENIE_ZAPISU,
                    String.format(Product_Exists_Message, _productWarehouse.getProduct().getName()),
                    new OnClickListener() {
                        @Override
                        public boolean onClick(View view) throws Exception {
                            saveProduct();
                            return true;
                        }
                    }, "Tak", null, "Nie", null);
        } else
            saveProduct();
    }

    /**
     * Persists first, then publishes the record's ProductUniqueId under the ProductsList container
     * key and finishes with RESULT_OK. If persist throws, nothing is published and the activity
     * stays open.
     */
    private void saveProduct() throws Exception {

        _productWarehouse.persist();

        WaproMobileApplication app = (WaproMobileApplication) this.getApplication();
        EntityData modelData = new EntityData();
        modelData.setValue(_productWarehouseEntity, "ProductUniqueId",
                _productWarehouse.getProductUniqueId());
        app.addContainerData(WindowType.ProductsList.getValue(), modelData);

        finish(true);
    }

    /**
     * Sets RESULT_OK with an empty intent only when result is true; false finishes without setting
     * a result here.
     */
    public void finish(boolean result) {
        if (result) {
            Intent resultIntent = new Intent();
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }

    /**
     * The wizard's save action goes straight to name validation, without passing through the
     * summary activity.
     */
    private OnSaveClicked _saveClicked = new OnSaveClicked() {

        @Override
        public void saveClicked() throws Exception {
            validateProduct();
        }
    };

    /**
     * Builds the first page of product fields. MobileStocktakingSoftlab hides the category and
     * product type, drops SWWKU and PKWiU, and adds the name fields after the catalog index. Any
     * exception goes to ExceptionHandler, and the step is still returned.
     */
    private Step createBaseStep() {

        Step step = WizardHelper.createStep(this, StepBaseInformationTitle, StepBaseInformationTitle);

        try {

            Panel page = WizardHelper.createPagePanel(this);
            Panel groupPanel = WizardHelper.createGroupPanel(this);

            {
                if (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
                    WizardHelper.addTextBoxControl(this, groupPanel, 1, _productWarehouse.getProduct(), "Name", NameLabel, true, true, true);
                    WizardHelper.addTextBoxControl(this, groupPanel, 2, _productWarehouse.getProduct(), "Name2", Name2Label, false, true, true);
                }
                // The product type combo is created, bound to ProductType and made non-clearable,
                // but never shown.
                ComboBox productTypeCombo = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 3, _productWarehouse.getProduct(), "ProductType", RepositoryType.ProductTypeList, ProductTypeLabel, "Name", "ProductTypeId", false, null, false);
                productTypeCombo.setEnableClear(false);
                productTypeCombo.setVisible(false);
                // Outside Softlab, the category combo carries a button that opens the category
                // editor; that editor's result refreshes the combo.
                if (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab)
                    _productCategoryCombo = WizardHelper.addRepositoryComboBoxWithButtonControl(this, groupPanel, 4, _productWarehouse.getProduct(), "CategoryId", RepositoryType.ProductCategoryList, CategoryLabel, "Name", "CategoryId", false, "Dodaj kategorię asortymentową  ", new EntityData(), _onClickButtonNewCategory);
                else {
                    _productCategoryCombo = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 4, _productWarehouse.getProduct(), "CategoryId", RepositoryType.ProductCategoryList, CategoryLabel, "Name", "CategoryId", false, null, false);
                    _productCategoryCombo.setVisible(false);
                }
                WizardHelper.addTextBoxControl(this, groupPanel, 5, _productWarehouse.getProduct(), "CatalogIndex", CatalogIndexLabel, true, true, false);
                // Softlab adds the name fields after the catalog index, reusing positions 1 and 2.
                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab) {
                    WizardHelper.addTextBoxControl(this, groupPanel, 1, _productWarehouse.getProduct(), "Name", NameLabel, true, true, true);
                    WizardHelper.addTextBoxControl(this, groupPanel, 2, _productWarehouse.getProduct(), "Name2", Name2Label, false, true, true);
                }
                // The stocktaking variants have no trade index field, so a null trade index is
                // replaced by an empty string here.
                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab || Variant.getVariant() == ApplicationVariant.MobileStocktakingBest) {
                    if (_productWarehouse.getProduct().getTradeIndex() == null)
                        _productWarehouse.getProduct().setTradeIndex("");
                } else {
                    WizardHelper.addTextBoxControl(this, groupPanel, 6, _productWarehouse.getProduct(), "TradeIndex", TradeIndexLabel, true, true, false);
                }
                WizardHelper.addTextBoxControl(this, groupPanel, 7, _productWarehouse.getProduct(), "Localisation", LocalisationLabel, false, true, false);

                if (Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
                    WizardHelper.addTextBoxControl(this, groupPanel, 9, _productWarehouse.getProduct(), "SWWKU", SWWKULabel, false, true, false)
                            .setKeyboardType(KeyboardType.Numeric);
                    WizardHelper.addTextBoxControl(this, groupPanel, 10, _productWarehouse.getProduct(), "PKWIU", PKWIULabel, false, true, false)
                            .setKeyboardType(KeyboardType.Numeric);
                }
                // Several bar codes are typed into this one field, separated by ';' as the label
                // tells the user.
                WizardHelper.addTextBoxControl(this, groupPanel, 11, _productWarehouse.getProduct(), "BarCode", BarCodeLabel, false, true, false)
                        .setKeyboardType(KeyboardType.Numeric);
            }

            page.addControl(groupPanel, new ControlLayoutInfo(1, null));
            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Builds the three unit combos bound to the record's UnitId, SaleUnitId and PurchaseUnitId.
     * None can be cleared. They start with one shared empty filter, while refreshUnityCombos later
     * reloads them with Divisible set to false.
     */
    private Step createUnitStep() {

        Step step = WizardHelper.createStep(this, StepUnitTitle, StepUnitTitle);

        try {

            Panel page = WizardHelper.createPagePanel(this);

            Label label1 = WizardHelper.createGroupLabel(this, PrimaryUnitLabel);
            Panel groupPanel = WizardHelper.createGroupPanel(this);
            {
                EntityData filter = new EntityData();
                Entity unitEntity = new Entity(EntityType.Unit.getValue());

                _unitCombo = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 0, _productWarehouse, "UnitId", RepositoryType.UnitList, UnitLabel, "Name", "UnitId", true, filter, true);
                _unitCombo.setEnableClear(false);
                _salesUnitCombo = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 1, _productWarehouse, "SaleUnitId", RepositoryType.UnitList, SalesUnitLabel, "Name", "UnitId", true, filter, true);
                _salesUnitCombo.setEnableClear(false);
                _purchaseUnitCombo = WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 2, _productWarehouse, "PurchaseUnitId", RepositoryType.UnitList, PurchaseUnitLabel, "Name", "UnitId", true, filter, true);
                _purchaseUnitCombo.setEnableClear(false);
            }

            page.addControl(label1, new ControlLayoutInfo(0, null));
            page.addControl(groupPanel, new ControlLayoutInfo(1, null));

            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    private Step createUnitStep2() {

        Step step = WizardHelper.createStep(this, StepUnitTitle, StepUnitTitle);
        step.setScrollingEnabled(false);

        try {

            Panel page = WizardHelper.createPagePanel(this);
            Label label1 = WizardHelper.createGroupLabel(this, OtherUnits);
            Panel groupPanel = WizardHelper.createGroupPanel(this);

            Panel unitListPanel = new Panel(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            unitListPanel.setLayoutParams(layoutParams);
            unitListPanel.setOrientation(LinearLayout.VERTICAL);
            unitListPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2));

            {
                _unitList = new ListView(this);
                _unitList.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(10), 0);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                _unitList.setLayoutParams(layoutParams);
                _unitList.setOnItemClickListener(_onUnitListItemClick);
                sethProductUnitAdapter(_productWarehouse.getUnitList());

                unitListPanel.addControl(_unitList, new ControlLayoutInfo(1, null));

                VerticalSpacer spacer = new VerticalSpacer(this);
                spacer.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5));
                unitListPanel.addControl(spacer, new ControlLayoutInfo(2, null));
                unitListPanel.addControl(createAddButton(AddUnitText, onButtonClickListener), new ControlLayoutInfo(3, null));

            }
            groupPanel.addControl(unitListPanel, new ControlLayoutInfo(1, null));
            page.addControl(label1, new ControlLayoutInfo(1, null));
            page.addControl(groupPanel, new ControlLayoutInfo(2, null));

            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Builds one page with three groups: sale and purchase VAT choice with label and value,
     * promotional net and gross prices with a date range, and purchase net and gross prices.
     */
    private Step createPriceStep() {

        Step step = WizardHelper.createStep(this, StepPriceTitle, StepPriceTitle);

        try {

            Panel page = WizardHelper.createPagePanel(this);

            Label label1 = WizardHelper.createGroupLabel(this, TaxLabel);
            Panel groupPanel = WizardHelper.createGroupPanel(this);
            // Position counter within the VAT group, advanced after each use.
            int index = 0;
            {
                WizardHelper.addRepositoryComboBoxControl(this, groupPanel, index++, _productWarehouse.getProduct(), "TaxSaleId", RepositoryType.TaxList, SaleTaxLabel, "Name", "TaxId", true, null, true).setEnableClear(false);
                WizardHelper.addTextBoxControl(this, groupPanel, index++, _productWarehouse.getProduct(), "TaxSale", SalesTaxLabel, true, false, false)
                        .setKeyboardType(KeyboardType.Numeric);
                WizardHelper.addNumericTextBoxControl(this, groupPanel, index++, _productWarehouse.getProduct(), "TaxSaleValue", SalesTaxValueLabel, true, 2, true, false);

                WizardHelper.addRepositoryComboBoxControl(this, groupPanel, 0, _productWarehouse.getProduct(), "TaxPurchaseId", RepositoryType.TaxList, PurchasTaxLabel, "Name", "TaxId", true, null, true).setEnableClear(false);
                WizardHelper.addTextBoxControl(this, groupPanel, index++, _productWarehouse.getProduct(), "TaxPurchase", PurchaseTaxLabel, true, false, false)
                        .setKeyboardType(KeyboardType.Numeric);
                WizardHelper.addNumericTextBoxControl(this, groupPanel, index++, _productWarehouse.getProduct(), "TaxPurchaseValue", PurchaseTaxValueLabel, true, 2, true, false);
            }

            page.addControl(label1, new ControlLayoutInfo(1, null));
            page.addControl(groupPanel, new ControlLayoutInfo(2, null));

            label1 = WizardHelper.createGroupLabel(this, PromoPriceLabel);
            groupPanel = WizardHelper.createGroupPanel(this);
            {
                WizardHelper.addNumericTextBoxControl(this, groupPanel, 1, _productWarehouse.getProduct(), "PromoNetPrice", PromoNetPriceLabel, true, 2, false, true);
                WizardHelper.addNumericTextBoxControl(this, groupPanel, 2, _productWarehouse.getProduct(), "PromoGrossPrice", PromoGrossPriceLabel, true, 2, false, true);
                WizardHelper.addDateTimePickerViewControl(this, groupPanel, 3, _productWarehouse.getProduct(), "PromoDateBeg", PromoPriceDateBegLabel, false, true);
                WizardHelper.addDateTimePickerViewControl(this, groupPanel, 4, _productWarehouse.getProduct(), "PromoDateEnd", PromoPriceDateEndLabel, false, true);
            }
            page.addControl(label1, new ControlLayoutInfo(3, null));
            page.addControl(groupPanel, new ControlLayoutInfo(4, null));

            label1 = WizardHelper.createGroupLabel(this, PurchasePriceLabel);
            groupPanel = WizardHelper.createGroupPanel(this);
            {
                // Purchase prices are bound to the warehouse record itself, not to getProduct()
                // like the fields above.
                WizardHelper.addNumericTextBoxControl(this, groupPanel, 1, _productWarehouse, "PurchaseNetPrice", PurchaseNetPriceLabel, true, 2, false, true);
                WizardHelper.addNumericTextBoxControl(this, groupPanel, 2, _productWarehouse, "PurchaseGrossPrice", PurchaseGrossPriceLabel, true, 2, false, true);
            }
            page.addControl(label1, new ControlLayoutInfo(5, null));
            page.addControl(groupPanel, new ControlLayoutInfo(6, null));

            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Builds a page listing the record's sales prices with an add button below. Step scrolling is
     * turned off, and the list takes the remaining height through layout weight 1.
     */
    private Step createPriceStep2() {

        Step step = WizardHelper.createStep(this, StepPriceTitle, StepPriceTitle);
        step.setScrollingEnabled(false);

        try {

            Panel page = WizardHelper.createPagePanel(this);
            Label label1 = WizardHelper.createGroupLabel(this, ProductPriceLabel);
            Panel groupPanel = WizardHelper.createGroupPanel(this);

            Panel priceListPanel = new Panel(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            priceListPanel.setLayoutParams(layoutParams);
            priceListPanel.setOrientation(LinearLayout.VERTICAL);
            priceListPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2));
            {
                _priceList = new ListView(this);
                _priceList.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(10), 0);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                _priceList.setLayoutParams(layoutParams);
                _priceList.setOnItemClickListener(_onPriceListItemClick);
                // The adapter is created once from the record's price list; later additions go
                // through refreshProductPriceAdapter.
                sethProductPriceAdapter(_productWarehouse.getPriceList());

                priceListPanel.addControl(_priceList, new ControlLayoutInfo(1, null));
                VerticalSpacer spacer = new VerticalSpacer(this);

                spacer.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5));
                priceListPanel.addControl(spacer, new ControlLayoutInfo(2, null));
                // The add button opens the price editor for a new price; tapping a row opens it
                // for that price.
                priceListPanel.addControl(createAddButton(AddPriceText, onPriceButtonClickListener), new ControlLayoutInfo(3, null));
            }
            groupPanel.addControl(priceListPanel, new ControlLayoutInfo(1, null));
            page.addControl(label1, new ControlLayoutInfo(1, null));
            page.addControl(groupPanel, new ControlLayoutInfo(2, null));

            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Uses the same layout as createPriceStep2, but for individual customer prices, with its own
     * list, adapter and add button; the title reuses StepPriceTitle.
     */
    private Step createIndividualCustomerPrice() {
        Step step = WizardHelper.createStep(this, StepPriceTitle, StepPriceTitle);
        step.setScrollingEnabled(false);

        try {

            Panel page = WizardHelper.createPagePanel(this);
            Label label1 = WizardHelper.createGroupLabel(this, IndividualCustomerPriceLabel);
            Panel groupPanel = WizardHelper.createGroupPanel(this);

            Panel indyvidualCusPriceListPanel = new Panel(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            indyvidualCusPriceListPanel.setLayoutParams(layoutParams);
            indyvidualCusPriceListPanel.setOrientation(LinearLayout.VERTICAL);
            indyvidualCusPriceListPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(2));
            {
                _indyvidualCustPriceList = new ListView(this);
                _indyvidualCustPriceList.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), DisplayMeasure.getInstance().scalePixelLength(5), DisplayMeasure.getInstance().scalePixelLength(10), 0);
                layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
                _indyvidualCustPriceList.setLayoutParams(layoutParams);
                _indyvidualCustPriceList.setOnItemClickListener(_onIndividualCustPriceListItemClick);
                setIndividualCustomerPriceAdapter(_productWarehouse.getIndividualPriceList());

                indyvidualCusPriceListPanel.addControl(_indyvidualCustPriceList, new ControlLayoutInfo(1, null));
                VerticalSpacer spacer = new VerticalSpacer(this);

                spacer.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(5), 0, DisplayMeasure.getInstance().scalePixelLength(5));
                indyvidualCusPriceListPanel.addControl(spacer, new ControlLayoutInfo(2, null));
                indyvidualCusPriceListPanel.addControl(createAddButton(AddPriceText, onIndividualCustPriceButtonClickListener), new ControlLayoutInfo(3, null));
            }
            groupPanel.addControl(indyvidualCusPriceListPanel, new ControlLayoutInfo(1, null));
            page.addControl(label1, new ControlLayoutInfo(1, null));
            page.addControl(groupPanel, new ControlLayoutInfo(2, null));

            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Creates the adapter only on the first call; later calls are ignored, so the list view keeps
     * the adapter built from the first list.
     */
    private void sethProductUnitAdapter(List<ProductUnit> list) {
        if (_productUnitAdapter == null) {
            _productUnitAdapter = new ProductUnitListAdapter(this, list);
            _unitList.setAdapter(_productUnitAdapter);
        }
    }

    /**
     * The null checks in these refresh methods let onActivityResult call them in variants where
     * the list was never built.
     */
    private void refreshProductUnitAdapter() {
        if (_productUnitAdapter != null)
            _productUnitAdapter.notifyDataSetChanged();
    }

    private void sethProductPriceAdapter(List<ProductPrice> list) {
        if (_productPriceAdapter == null) {
            _productPriceAdapter = new ProductPriceListAdapter(this, list);
            _priceList.setAdapter(_productPriceAdapter);
        }
    }

    /**
     * Builds the individual price adapter on the first call only, like the two methods above.
     */
    private void setIndividualCustomerPriceAdapter(List<IndividualPrice> list) {
        if (_individualCustPriceAdapter == null) {
            _individualCustPriceAdapter = new IndividualPriceListAdapter(this, list);
            _indyvidualCustPriceList.setAdapter(_individualCustPriceAdapter);
        }
    }

    private void refreshProductPriceAdapter() {
        if (_productPriceAdapter != null)
            _productPriceAdapter.notifyDataSetChanged();
    }

    private void refreshIndividualPriceAdapter() {
        if (_individualCustPriceAdapter != null)
            _individualCustPriceAdapter.notifyDataSetChanged();
    }

    /**
     * Builds three multi-line text fields and a checkbox on the product; this step's validate()
     * gates the summary in showFakeStepSummary.
     */
    private Step createRemarksStep() {

        Step step = WizardHelper.createStep(this, StepRemarksTitle, StepRemarksTitle);

        try {

            Panel page = WizardHelper.createPagePanel(this);
            Panel groupPanel = WizardHelper.createGroupPanel(this);

            {
                WizardHelper.addMultiLineTextBoxControl(this, groupPanel, 1, _productWarehouse.getProduct(), "Description", DescriptionLabel, 3, false);
                WizardHelper.addMultiLineTextBoxControl(this, groupPanel, 2, _productWarehouse.getProduct(), "Remarks", RemarksLabel, 3, false);
                WizardHelper.addMultiLineTextBoxControl(this, groupPanel, 3, _productWarehouse.getProduct(), "Warning", WarningLabel, 3, false);
                WizardHelper.addCheckBoxControl(this, groupPanel, 4, _productWarehouse.getProduct(), "ShowWarning", ShowWarningLabel);
            }
            page.addControl(groupPanel, new ControlLayoutInfo(1, null));

            step.addControl(page, new ControlLayoutInfo(1, null));

        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        return step;
    }

    /**
     * Creates a step with only a title; onCreate marks it as the End step.
     */
    private Step createEndStep() {

        Step step = WizardHelper.createStep(this, StepEndTitle, StepEndTitle);
        return step;
    }

    /**
     * Returns a grey full-width panel whose only child is a right-aligned label with an icon after
     * its text. The listener sits on the label, which spans the full width, so a tap anywhere on
     * it fires the listener.
     */
    private Panel createAddButton(String text, View.OnClickListener listener) throws Exception {
        Panel buttonPanel = new Panel(this);
        buttonPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttonPanel.setBackgroundColor(BackgroundColor);
        buttonPanel.setPadding(DisplayMeasure.getInstance().scalePixelLength(10), 0, DisplayMeasure.getInstance().scalePixelLength(0), 0);

        Label label = new Label(this);
        label.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setText(text);
        label.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        label.setTextColor(Color.BLACK);
        label.setTextSize(14.0F);
        label.setPadding(0, DisplayMeasure.getInstance().scalePixelLength(6), DisplayMeasure.getInstance().scalePixelLength(8), 0);

        // "add" icon enlarged by 20%
        Drawable icon = BinaryService.getInstance().getDrawable(11001);
        // Icon bounds are 1.2 times its intrinsic size, truncated by the int cast; for example, 40
        // by 40 becomes 48 by 48, and 33 becomes 39 rather than 39.6.
        double width = icon.getIntrinsicWidth();
        double height = icon.getIntrinsicHeight();
        icon.setBounds(0, 0, (int) (width * 1.2), (int) (height * 1.2));
        // setCompoundDrawables uses the bounds just set and places the icon on the right of the
        // text.
        label.setCompoundDrawables(null, null, icon, null);
        label.setOnClickListener(listener);

        buttonPanel.addControl(label, new ControlLayoutInfo(0, null));
        return buttonPanel;
    }

    /**
     * Routes each returning sub-activity by request code. The summary saves or cancels only on
     * RESULT_OK, so backing out of it leaves the wizard open. Category and unit lookups refresh
     * their combos whatever the result. Unit and price editors append a returned item only on
     * RESULT_OK after an add button, but their lists are refreshed in every case.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (requestCode == FakeStepType.PRODUCT_SUMMARY.getValue()) {
                if (resultCode == RESULT_OK) {
                    // A missing intent counts as no cancel, so a plain RESULT_OK from the card
                    // leads to saving.
                    boolean cancel = data != null && data.getBooleanExtra("cancelWizard", false);
                    if (cancel)
                        cancelWizard(false);
                    else
                        validateProduct();
                }
            } else if (requestCode == ProductCategoryListRequestCode || requestCode == ProductCategoryEditRequestCode) {
                refreshProductCategoryCombo();
            } else if (requestCode == UnitListRequestCode) {
                refreshUnityCombos();
            } else if (requestCode == ProductUnitEditRequestCode) {
                if (resultCode == RESULT_OK && _isNewItem)
                    addProductUnitToList(data);
                refreshProductUnitAdapter();
            } else if (requestCode == ProductPriceEditRequestCode) {
                if (resultCode == RESULT_OK && _isNewItem)
                    addProductPriceToList(data);
                refreshProductPriceAdapter();
            } else if (requestCode == IndividualPriceEditRequestCode) {
                // Individual prices come back through container data, not the intent, so data is
                // not passed on.
                if (resultCode == RESULT_OK && _isNewItem)
                    addIndividualPriceToList();
                refreshIndividualPriceAdapter();
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }
    }

    /**
     * Takes the first entity in the ProductEdit container as the new individual price and appends
     * it to the record; nothing happens when there is no container entry.
     */
    private void addIndividualPriceToList() throws Exception {
        EntityData modelData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.ProductEdit.getValue());
        if (modelData != null) {
            IndividualPrice individualPrice = (IndividualPrice) modelData.getFirstEntity();
            _productWarehouse.addIndividualPriceToList(individualPrice);
        }
    }

    /**
     * Rebuilds the price from intent extras under these keys; a missing int or float reads as 0,
     * and a missing boolean reads as false. It is added only if no price with that PriceId is
     * already listed; for example, a second price with PriceId 2 shows the toast instead.
     */
    private void addProductPriceToList(Intent data) throws Exception {
        Bundle extras = data.getExtras();
        int productUniqueId = extras.getInt("ProductUniqueId");
        int priceId = extras.getInt("PriceId");
        boolean isDefault = extras.getBoolean("IsDefault");
        float netPrice = extras.getFloat("NetPrice");
        float grossPrice = extras.getFloat("GrossPrice");
        String name = extras.getString("Name");

        if (!ifPriceExists(priceId)) {
            ProductPrice productPrice = new ProductPrice(productUniqueId, priceId, BigDecimal.valueOf(netPrice), BigDecimal.valueOf(grossPrice));
            productPrice.setName(name);
            productPrice.setIsDefault(isDefault);
            _productWarehouse.addPriceToList(productPrice);
        } else
            showMessageItemExists();
    }

    /**
     * Long toast telling the user the item already exists and can be edited instead.
     */
    private void showMessageItemExists() {
        Toast.makeText(_context, MsgText, Toast.LENGTH_LONG).show();
    }

    /**
     * Linear scan comparing PriceId by value through intValue, so two distinct Integer objects
     * with equal values still match.
     */
    private boolean ifPriceExists(int priceId) throws Exception {
        for (ProductPrice productPrice : _productWarehouse.getPriceList()) {
            if (productPrice.getPriceId().intValue() == priceId)
                return true;
        }
        return false;
    }

    /**
     * The new unit is read from the first entity of the ProductEdit container rather than from the
     * intent; a unit whose UnitId is already listed is rejected with the toast.
     */
    private void addProductUnitToList(Intent data) throws Exception {
        EntityData modelData = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.ProductEdit.getValue());
        if (modelData != null) {
            ProductUnit productUnit = (ProductUnit) modelData.getFirstEntity();
            if (!ifUnitExists(productUnit.getUnitId()))
                _productWarehouse.addUnitToList(productUnit);
            else
                showMessageItemExists();
        }
    }

    /**
     * Same value comparison as ifPriceExists, applied to UnitId.
     */
    private boolean ifUnitExists(int unitId) throws Exception {
        for (ProductUnit productUnit : _productWarehouse.getUnitList()) {
            if (productUnit.getUnitId().intValue() == unitId)
                return true;
        }
        return false;
    }

    /**
     * Adds shortcuts to the category, unit and price lists, each in its own group, unless the
     * variant is MobileStocktakingSoftlab or the base call returns false; true is returned in
     * every case.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (super.onPrepareOptionsMenu(menu) && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
            menu.add(1, MenuCategoryAdd, 0, MenuCategoryAddLabel).setIcon(R.drawable.kategorie_asortymentowe);
            menu.add(2, MenuUnitAdd, 0, MenuUnitAddLabel).setIcon(R.drawable.jednostki_magazynowania);
            menu.add(3, MenuPriceAdd, 0, MenuPriceAddLabel).setIcon(R.drawable.ceny);
        }
        return true;
    }

    /**
     * This class's own ids open the matching list, and any other id goes to the base class; an
     * exception is reported and yields false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        try {
            result = true;
            switch (item.getItemId()) {
                case MenuCategoryAdd:
                    showProductCategoryList();
                    break;
                case MenuUnitAdd:
                    showUnitList();
                    break;
                case MenuPriceAdd:
                    showPriceList();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        } catch (Exception ex) {
            ExceptionHandler.handleException(ex);
            result = false;
        }
        return result;
    }

    /**
     * Opens the price list; the three show methods pass request codes that onActivityResult
     * matches.
     */
    private void showPriceList() {
        ((WaproMobileApplication) getApplication()).startActivityForResult(this, WindowType.PriceList, PriceistRequestCode);
    }

    private void showUnitList() {
        ((WaproMobileApplication) getApplication()).startActivityForResult(this, WindowType.UnitList, UnitListRequestCode);
    }

    private void showProductCategoryList() {
        ((WaproMobileApplication) getApplication()).startActivityForResult(this, WindowType.ProductCategoryList, ProductCategoryListRequestCode);
    }

    /**
     * Reloads the category combo with an empty filter after the category list or editor closes.
     */
    public void refreshProductCategoryCombo() throws Exception {
        EntityData modelData = new EntityData();
        this._productCategoryCombo.getManager().refresh(modelData);
    }

    /**
     * Reloads all three unit combos with a filter setting Divisible to false. These combos exist
     * only in the variants that build the unit step.
     */
    public void refreshUnityCombos() throws Exception {
        EntityData modelData = new EntityData();
        Entity unitEntity = new Entity(EntityType.Unit.getValue());
        modelData.setValue(unitEntity, "Divisible", false);

        _unitCombo.getManager().refresh(modelData);
        _salesUnitCombo.getManager().refresh(modelData);
        _purchaseUnitCombo.getManager().refresh(modelData);
    }

    /**
     * Button beside the category combo; its request code makes onActivityResult refresh that
     * combo.
     */
    View.OnClickListener _onClickButtonNewCategory = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((WaproMobileApplication) getApplication()).startActivityForResult(_context, WindowType.ProductCategoryEditActivity, ProductCategoryEditRequestCode);
        }
    };

    /**
     * Opens the unit editor with no container data and marks the result as a new item.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ((WaproMobileApplication) getApplication()).startActivityForResult(_context, WindowType.ProductUnitEditActivity, ProductUnitEditRequestCode);
            // Setting the flag after the start call is enough, because the result arrives in a
            // later callback.
            _isNewItem = true;
        }
    };

    /**
     * Hands the tapped unit to the editor under the ProductUnit entity key and marks the result as
     * an edit, so onActivityResult only refreshes the list.
     */
    private AdapterView.OnItemClickListener _onUnitListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductUnit productUnit = (ProductUnit) _productUnitAdapter.getItem(position);
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            modelData.addEntityElement(new Entity(EntityType.ProductUnit.getValue()), productUnit);
            app.addContainerData(WindowType.ProductUnitEditActivity.getValue(), modelData);
            app.startActivityForResult(_context, WindowType.ProductUnitEditActivity, ProductUnitEditRequestCode);
            _isNewItem = false;
        }
    };

    /**
     * Passes both the tapped price and the whole record to the price editor, each keyed by its
     * entity type, and marks an edit.
     */
    private AdapterView.OnItemClickListener _onPriceListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ProductPrice productPrice = (ProductPrice) _productPriceAdapter.getItem(position);
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            modelData.addEntityElement(new Entity(EntityType.ProductPrice.getValue()), productPrice);
            modelData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), _productWarehouse);
            app.addContainerData(WindowType.ProductPriceEditActivity.getValue(), modelData);
            app.startActivityForResult(_context, WindowType.ProductPriceEditActivity, ProductPriceEditRequestCode);
            _isNewItem = false;
        }
    };

    /**
     * Passes only the record, with no price, and marks a new item; the editor's reply is read from
     * intent extras in addProductPriceToList.
     */
    private View.OnClickListener onPriceButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            modelData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), _productWarehouse);
            app.addContainerData(WindowType.ProductPriceEditActivity.getValue(), modelData);
            app.startActivityForResult(_context, WindowType.ProductPriceEditActivity, ProductPriceEditRequestCode);
            _isNewItem = true;
        }
    };

    /**
     * Passes the tapped individual price and the record, with SourceType AppCardCustomer set on
     * the price entity.
     */
    private AdapterView.OnItemClickListener _onIndividualCustPriceListItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            IndividualPrice individualPrice = (IndividualPrice) _individualCustPriceAdapter.getItem(position);
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            Entity individualPriceEntity = new Entity(EntityType.IndividualPrice.getValue());
            modelData.addEntityElement(individualPriceEntity, individualPrice);
            modelData.addEntityElement(new Entity(EntityType.ProductWarehouse.getValue()), _productWarehouse);
            modelData.setValue(individualPriceEntity, "SourceType", PriceSourceType.AppCardCustomer.getValue());
            app.addContainerData(WindowType.IndividualPriceEditActivity.getValue(), modelData);
            app.startActivityForResult(_context, WindowType.IndividualPriceEditActivity, IndividualPriceEditRequestCode);
            _isNewItem = false;
        }
    };

    /**
     * For a new individual price there is no price entity, so SourceType is set on the warehouse
     * entity instead.
     */
    private View.OnClickListener onIndividualCustPriceButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData modelData = new EntityData();
            Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
            modelData.addEntityElement(productWarehouseEntity, _productWarehouse);
            modelData.setValue(productWarehouseEntity, "SourceType", PriceSourceType.AppCardCustomer.getValue());
            app.addContainerData(WindowType.IndividualPriceEditActivity.getValue(), modelData);
            app.startActivityForResult(_context, WindowType.IndividualPriceEditActivity, IndividualPriceEditRequestCode);
            _isNewItem = true;
        }
    };

    /**
     * Yes in the regenerate dialog replaces the cached pattern with the result of
     * generateIndexes(false), so the next catalog index check in validateCatalogIndexProduct uses
     * it.
     */
    private OnClickListener generateIndexListener = new OnClickListener() {

        @Override
        public boolean onClick(View view) throws Exception {
            ProductEditActivity.SampleFormatIndex = _productWarehouse.getProduct().generateIndexes(false);
            return true;
        }
    };
}
