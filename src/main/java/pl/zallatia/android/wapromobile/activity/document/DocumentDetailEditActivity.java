/*
 * Lets the user edit one line of a document, covering quantity, reservation, unit, price list,
 * discount, prices and remarks, plus optional attributes, and then hands the result back. onCreate
 * reads the shared document, the original line and the product id from the application container.
 * It then works on a separate line object: a new one from DocumentDetailFactory, or a clone of an
 * existing line. The order is fixed: load the line, build the views, bind controls to line
 * properties by name, then enable controls from parameters. On save, a new line goes into the
 * DocumentEdit container; an existing one has its values copied back into the original.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Color.ColorManager;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.Binding;
import ZallaTia.Common.ValueFormatter;
import ZallaTia.Controls.BackgroundFactory;
import ZallaTia.Controls.BackgroundStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonStyle;
import ZallaTia.Controls.Buttons.Bottom.BottomButtonsFactory;
import ZallaTia.Controls.Buttons.Bottom.TextBottomButtons;
import ZallaTia.Controls.Buttons.ButtonStyle;
import ZallaTia.Controls.Buttons.ImageButton;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.ComboBox.ComboBoxStyle;
import ZallaTia.Controls.DisplayMeasure;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.ScrollPanel;
import ZallaTia.Controls.Section;
import ZallaTia.Controls.Tab.Tab;
import ZallaTia.Controls.Tab.TabPage;
import ZallaTia.Controls.Tab.TabsStyle;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.TextBox.OnTextChanged;
import ZallaTia.Controls.TextBox.Style;
import ZallaTia.Controls.TextBox.TextBox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.DocumentDetailAttributeService;
import pl.zallatia.android.opt.presentation.control.DocumentDetailAttributeView;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.product.price.PriceChooseListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository;

public class DocumentDetailEditActivity extends BaseActivity{


    /**
     * Text sizes shared by the setTextSize calls and the SpannableTextUtils calls, so spans and
     * plain labels in this screen match.
     */
    private static final float DefaultLabelSize = 12;
    private static final float ProductNameLabelSize = 14;
    /**
     * Pixel sizes below are scaled through the DisplayMeasure singleton once, when the class is
     * initialized. Each instance then reuses the same values.
     */
    private static final int _productImageButtonWidth = DisplayMeasure.getInstance().scalePixelLength(65);
    private static final int _productImageButtonHeight = DisplayMeasure.getInstance().scalePixelLength(65);
    private static final int LeftRightPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int TopBottomPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditLeftPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditTopPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditRightPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int EditBottomPadding = DisplayMeasure.getInstance().scalePixelLength(7);
    private static final int InnerPanelLeftPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int InnerPanelTopPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int InnerPanelRightPadding = DisplayMeasure.getInstance().scalePixelLength(8);
    private static final int InnerPanelBottomPadding = DisplayMeasure.getInstance().scalePixelLength(0);
    private static final int InnerPanelSmallLeftPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int InnerPanelSmallRightPadding = DisplayMeasure.getInstance().scalePixelLength(3);
    private static final int BigPadding = DisplayMeasure.getInstance().scalePixelLength(25);
    private static final int _editFieldWidth = DisplayMeasure.getInstance().scalePixelLength(78);
    private static final int _editFieldHeight = DisplayMeasure.getInstance().scalePixelLength(32);

    /**
     * Medium grey used for every caption label and for the product header text.
     */
    private static final int DefaultLabelColor = android.graphics.Color.rgb(102, 102, 102);
    /**
     * View ids referenced by RelativeLayout rules such as BELOW, LEFT_OF and ALIGN_BOTTOM. A rule
     * only finds its anchor when the id is set on a sibling in the same RelativeLayout, so these
     * values must stay distinct within each layout.
     */
    private static final int PRODUCT_NAME_PANEL_ID = 100;
    private static final int PRODUCT_IMAGE_BUTTON_ID = 101;

    private static final int SECTION_QUANTITY_ID = 102;
    private static final int QUANTITY_PANEL_ID = 103;

    private static final int PRICE_SECTION_ID = 104;
    private static final int PRICE_TYPE_PANEL_ID = 105;
    private static final int DISCOUNT_PANEL_ID = 106;
    private static final int PRICE_NET_PANEL_ID = 107;
    private static final int PRICE_GROSS_PANEL_ID = 108;
    private static final int PRICE_NET_DISCOUNT_PANEL_ID = 109;
    private static final int PRICE_GROSS_DISCOUNT_PANEL_ID = 110;
    
    private static final int INFO_SECTION_ID = 111;

    /**
     * Product id read from the container in getDocumentDetail. It is used to create a fresh line
     * there and again in duplicatePosition, which does nothing while it is null.
     */
    private Integer _productUniqueId;

    private Label _productNameLabel = null;
    private Label _productIndexLabel = null;

    /**
     * Controls are created in detailsScrollPanel and bound in fillDocumentDetail. _reservedEdit is
     * only created when the line allows reservation changes, so every use of it checks for null.
     */
    private NumericTextBox _quantityEdit = null;
    private NumericTextBox _reservedEdit = null;
    private Label _worthLabel = null;
    private ComboBox _discountCombo = null;
    private ComboBox _priceTypeCombo = null;
    private NumericTextBox _priceNetEdit = null;
    private NumericTextBox _priceGrossEdit = null;
    private NumericTextBox _discountEdit = null;
    private NumericTextBox _priceNetDiscountEdit = null;
    private NumericTextBox _priceGrossDiscountEdit = null;
    private TextBox _remarksEdit = null;

    /**
     * Caption above the discount edit. It is bound to the line's DiscountLabel property, so its
     * text is not fixed to the initial value set in detailsScrollPanel.
     */
    private Label _priceDiscountLabel = null;

    /**
     * _originalDocumentDetail is the instance owned by the calling screen. _documentDetail is the
     * working line that all controls edit, and it only reaches the original in saveDocumentDetail.
     */
    private Document _document = null;
    private DocumentDetail _originalDocumentDetail = null;
    private DocumentDetail _documentDetail = null;
    /**
     * Position passed in by the caller. It is returned unchanged in the save result so the caller
     * can locate the edited row.
     */
    private int _selectedPosition = -1;
    private Product _product = null;

    /**
     * The default of 2 is replaced in onCreate by the QuantityDecPlaces parameter before the
     * quantity edit reads it in setPrecision.
     */
    private Integer _quantityDecPlaces = 2; //Liczba miejsc po przecinku używana przy wyświetlaniu i wprowadzaniu ilości
    private static final Integer TextValueStyle = Typeface.BOLD;
    private static final Integer TextDescriptionStyle = Typeface.NORMAL;

    /**
     * Id of the bottom button bar. The tab is positioned ABOVE it, so both must use this same
     * value.
     */
    private static final int _BUTTONS_ID = 1;

    /**
     * Menu.FIRST serves both as the group and as the item id of the duplicate entry.
     * onOptionsItemSelected matches on this value.
     */
    private static final int MenuDuplicatePosition = Menu.FIRST;

    /**
     * Stays null unless prepareTabPages built the attributes tab. saveDocumentDetail skips
     * attribute validation and collection when it is null.
     */
    private DocumentDetailAttributeView documentDetailAttributeView = null;

    /**
     * Registered on the working line in getDocumentDetail and run whenever the line reports a
     * value change. It first reapplies the document's header discount mode and rate, then redraws
     * the worth label, so the totals shown always include the header discount.
     */
    private OnValueChange _onValueChange = new OnValueChange() {
        @Override
        public void changed() throws Exception {
            _documentDetail.setHeaderDiscount(HdrDiscountMode.getType(_document.getDiscountMode()), _document.getDiscount());
            updateDetailInfo();
        }
    };

    /**
     * Registered as the line's unit-change callback. The price list rows are loaded with the line
     * as a parent entity, so they are reloaded after a unit change.
     */
    private OnValueChange _onUnitIdChanged = new OnValueChange() {
        @Override
        public void changed() throws Exception {
            refreshPriceTypeCombo();
        }
    };

    /**
     * The quantity edit turns off select-all-on-focus. This click handler selects the whole value
     * only when the field is tapped.
     */
    private OnClickListener _quantityClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            _quantityEdit.selectAll();
        }
    };

    /**
     * Reloads the price list combo for the current warehouse entry and line. The selected
     * PriceIndex is captured first and set both before and after refresh, so the combo ends up on
     * the same price card. The caption is written last so the combo keeps showing its fixed text.
     */
    private void refreshPriceTypeCombo() throws Exception {
        Entity warehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
        Entity detailEntity = new Entity(EntityType.DocumentDetail.getValue());

        EntityData parentEntities = new EntityData();
        parentEntities.addEntityElement(warehouseEntity, _documentDetail.getProductWarehouse());
        parentEntities.addEntityElement(detailEntity, _documentDetail);

        Integer currentPriceCard = _documentDetail.getPriceIndex();
        _priceTypeCombo.setSelectedValue(currentPriceCard);
        _priceTypeCombo.getManager().refresh(parentEntities);
        _priceTypeCombo.setSelectedValue(currentPriceCard);
        _priceTypeCombo.setText("Cennik");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The caller must supply an extras bundle. A missing Position key yields 0, the Bundle
        // default.
        _selectedPosition = getIntent().getExtras().getInt("Position");

        setWindowTitle("Szczegóły pozycji");
        setDisplayHomeAsUpEnabled(true);

        try {
            // Read before createContentView, because the quantity edit takes its precision from
            // this value.
            _quantityDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
            
            // The order matters. createContentView uses _document, _documentDetail and _product;
            // fillDocumentDetail binds to controls that createContentView makes; enableControls
            // switches those same controls.
            getDocumentDetail();
            createContentView();
            fillDocumentDetail();
            enableControls();

        } catch (LibraryException ex) {
            // Both branches only report the exception. The activity is not finished here and stays
            // open with whatever was built before the failure.
            ExceptionHandler.handleException(ex);
        }
        catch (Exception ex) {
            ExceptionHandler.handleException(ex);
        }

        // Runs whether or not setup succeeded.
        showKeyboard(false);
    }

    /**
     * Looks up the attribute definitions attached to the given app card identifier through the
     * repository, keyed by AppCardId. chceckAttribut uses it only to test whether the list is
     * non-empty.
     */
    private List<Attribute> GetAttributes (AppCardIdentifier appCardIdentifier) throws Exception
    {
        AttributeRepository attributeRepository = new AttributeRepository(null);
        EntityIdentity identity = new EntityIdentity("AppCardId", appCardIdentifier.getValue());
        return attributeRepository.getAttributeList(identity);
    }

    /**
     * Saves in three stages. Every attribute service is validated, and the first failure shows its
     * message and returns without saving or closing. The kept attribute values are then stored on
     * the working line. Finally the line is either added for the caller or copied into the
     * original, and the activity ends with RESULT_OK.
     */
    protected void saveDocumentDetail() {
        try
        {
            if (documentDetailAttributeView != null)
            {
                List<DocumentDetailAttributeService> icAttributes = documentDetailAttributeView.getAttributeServiceList();

                for (DocumentDetailAttributeService service : icAttributes)
                {
                    if (!service.validate())
                    {
                        showMessageDialog("Ostrzeżenie", service.getMessage(), null, "Wróć", null);
                        return;
                    }
                }

                updateAttributeValueList(icAttributes);
            }


            //sprawdzenie czy edytowany detal jest nowym detalem
            boolean addDocumentDetail = this._originalDocumentDetail.sameAs(DocumentDetail.EMPTY);

            // The caller marks "add new line" by passing the DocumentDetail.EMPTY marker. In that
            // case the working line travels back through the application container under the
            // DocumentEdit key instead of being copied into the marker.
            if (addDocumentDetail) {
                //dopisanie nowego detalu do tymczasowego kontenera
                WaproMobileApplication application = (WaproMobileApplication) this.getApplication();

                EntityData documentDetailCollection = new EntityData();
                Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
                documentDetailCollection.addEntityElement(documentDetailEntity, _documentDetail);

                application.addContainerData(WindowType.DocumentEdit.getValue(), documentDetailCollection);
            }
            else {
                //skopiowanie wartości z utworzonego  detalu, wykonywanie podczas edycji pozycji na formatce
                this._originalDocumentDetail.copyValues(this._documentDetail);
                // After the value copy, the original also takes the working line's EntityState.
                this._originalDocumentDetail.setState(this._documentDetail.getState());

                //przeliczenie wartości dokumentu
                _document.calculateValue();
            }

            //zwrócenie parametrów do aktywity DocumentEdit
            Intent intent = new Intent();
            // Position echoes the incoming value. AddDocumentDetail tells the caller which of the
            // two branches above ran.
            intent.putExtra("Position", _selectedPosition);
            intent.putExtra("AddDocumentDetail", addDocumentDetail);

            // Reached only when nothing above threw. On an exception the handler reports it and
            // the activity stays open without a result.
            setResult(RESULT_OK, intent);
            finish();

        } catch (CloneNotSupportedException e) {
            ExceptionHandler.handleException(e);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Gathers the attribute values worth storing and skips any that are still New with a null
     * value, meaning they were never filled. For example, with three services (New and null, New
     * with a value, existing with null), the list holds the last two. When every value is skipped,
     * the line receives null rather than an empty list.
     */
    private void updateAttributeValueList(List<DocumentDetailAttributeService> icAttributes)
            throws Exception
    {
        List<AttributeValue> attributeValues = null;
        for (DocumentDetailAttributeService service : icAttributes)
        {
            if (!(service.getAttributeValue().getState() == EntityState.New &&
                    service.getAttributeValue().getValue() == null)
                    )
            {
                if (attributeValues == null)
                    attributeValues = new ArrayList<AttributeValue>();
                attributeValues.add(service.getAttributeValue());
            }
        }

        _documentDetail.setDocAttributeValueList(attributeValues);
    }
    /**
     * Builds a two-line summary: a title, then "Netto: N zł   Brutto: G zł". The amounts come from
     * the line's worth after all discounts, formatted with the "C" format and shown in bold. It
     * writes to _worthLabel even when that label was not attached to the layout.
     */
    private void updateDetailInfo() throws Exception {

        SpannableString labelWortTitle = SpannableTextUtils.createFormatedText("Wartość pozycji\n",Color.BLACK, DefaultLabelSize, Typeface.NORMAL);
        SpannableString labelNet = SpannableTextUtils.createFormatedText("Netto: ",Color.BLACK, DefaultLabelSize, Typeface.NORMAL);
        SpannableString labelNetValue = SpannableTextUtils.createFormatedText(ValueFormatter.formatBigDecimalValue(this._documentDetail.getWorthNetAllDiscounts(), "C"),Color.BLACK, DefaultLabelSize, Typeface.BOLD);
        SpannableString labelNetCurrency = SpannableTextUtils.createFormatedText(" zł",Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

        SpannableString labelGross = SpannableTextUtils.createFormatedText("   Brutto: ",Color.BLACK, DefaultLabelSize, Typeface.NORMAL);
        SpannableString labelGrossValue = SpannableTextUtils.createFormatedText(ValueFormatter.formatBigDecimalValue(this._documentDetail.getWorthGrossAllDiscounts(), "C"),Color.BLACK, DefaultLabelSize, Typeface.BOLD);
        SpannableString labelGrossCurrency = SpannableTextUtils.createFormatedText(" zł",Color.BLACK, DefaultLabelSize, Typeface.NORMAL);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(labelWortTitle);
        builder.append(labelNet);
        builder.append(labelNetValue);
        builder.append(labelNetCurrency);

        builder.append(labelGross);
        builder.append(labelGrossValue);
        builder.append(labelGrossCurrency);

        _worthLabel.setTextValue(builder);
    }

    /**
     * Shows the product header and links each control to a line property through Binding. The
     * property names are passed as strings, so they must match the line's property names and the
     * control's BigDecimalValue or TextValue property. It must run after createContentView,
     * because every bound control has to exist.
     */
    private void fillDocumentDetail() throws Exception {

        if (_documentDetail != null) {
            Product product = _documentDetail.getProductWarehouse().getProduct();

            SpannableString productName = SpannableTextUtils.createFormatedText(product.getName(), DefaultLabelColor, ProductNameLabelSize, TextValueStyle);

            SpannableString labelCatalogIndex = SpannableTextUtils.createFormatedText("Ind. kat.: ",DefaultLabelColor , DefaultLabelSize, TextDescriptionStyle);
            // The trailing newline puts the trade index on a second line below the catalog index.
            SpannableString catalogIndex = SpannableTextUtils.createFormatedText(product.getCatalogIndex() + "\n", DefaultLabelColor, DefaultLabelSize, TextValueStyle);

            SpannableString labelTradeIndex = SpannableTextUtils.createFormatedText("Ind. handl.: ",DefaultLabelColor, DefaultLabelSize, TextDescriptionStyle);
            SpannableString tradeIndex = SpannableTextUtils.createFormatedText( product.getTradeIndex(), DefaultLabelColor, DefaultLabelSize, TextValueStyle);

            _productNameLabel.setTextValue(productName);

            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(labelCatalogIndex);
            builder.append(catalogIndex);
            builder.append(labelTradeIndex);
            builder.append(tradeIndex);

            _productIndexLabel.setTextValue(builder);

            // The quantity edit is bound to UserQuantity, so the value typed by the user becomes
            // the line's quantity.
            Binding binding = new Binding(_documentDetail, _quantityEdit, "UserQuantity", "BigDecimalValue");
            _quantityEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceNetEdit, "NetPrice", "BigDecimalValue");
            _priceNetEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceGrossEdit, "GrossPrice", "BigDecimalValue");
            _priceGrossEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _discountEdit, "Discount", "BigDecimalValue");
            _discountEdit.addBinding(binding);

            // The two after-discount price edits are disabled in detailsScrollPanel. They only
            // display the values the line computes.
            binding = new Binding(_documentDetail, _priceNetDiscountEdit, "NetPriceDiscount", "BigDecimalValue");
            _priceNetDiscountEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceGrossDiscountEdit, "GrossPriceDiscount", "BigDecimalValue");
            _priceGrossDiscountEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _remarksEdit, "Remarks", "TextValue");
            _remarksEdit.addBinding(binding);

            binding = new Binding(_documentDetail, _priceDiscountLabel, "DiscountLabel", "TextValue");
            _priceDiscountLabel.addBinding(binding);

            // Bound only when the reservation column was built, which happens only when
            // isReservedChange was true.
            if (_reservedEdit != null) {
                binding = new Binding(_documentDetail, _reservedEdit, "UserReserved", "BigDecimalValue");
                _reservedEdit.addBinding(binding);
            }


            // Draws the initial totals. Later changes redraw them through _onValueChange.
            updateDetailInfo();
        }
    }

    /**
     * Loads the shared data placed in the container under the DocumentDetailEdit key: the original
     * line, the document and ProductUniqueId. When the container is empty, every field stays null.
     */
    private void getDocumentDetail() {
        try {
            WaproMobileApplication application = (WaproMobileApplication) this.getApplication();
            EntityData entities = (EntityData) application.getContainerData(WindowType.DocumentDetailEdit.getValue());

            if (entities != null) {
                Entity detailEntity = new Entity(EntityType.DocumentDetail.getValue());

                // The same detail Entity key is used below to read ProductUniqueId from the
                // collection.
                _originalDocumentDetail = (DocumentDetail) entities.getFirstElement(detailEntity);

                Entity documentEntity = new Entity(EntityType.Document.getValue());
                _document = (Document)entities.getFirstElement(documentEntity);

                _productUniqueId = (Integer) entities.getEntityValueFromDataCollection("ProductUniqueId", detailEntity);

                //wersja gdy dodawany jest nowy detal
                if (_originalDocumentDetail.sameAs(DocumentDetail.EMPTY)) {
                    // A new line is created for the document's type and product, then initialized
                    // against the document with the current date.
                    _documentDetail = new DocumentDetailFactory().createDocumentDetail(_document.getType(), _productUniqueId, null);
                    _documentDetail.initialize(_document, new Date(), false);
                } else {
                    //wersja gdy edytowany jest istniejący detal
                    _documentDetail = (DocumentDetail) _originalDocumentDetail.clone();
                }

                // Both callbacks go on the working line, whether it was just created or cloned.
                // The state is copied from the original, which for a new line is the EMPTY marker.
                this._documentDetail.setValueChanged(_onValueChange);
                this._documentDetail.setOnUnitIdChanged(_onUnitIdChanged);
                this._documentDetail.setState(this._originalDocumentDetail.getState());
                // The product is cached for the header icon, the discountable check in
                // enableControls and the quantity warning.
                this._product = _documentDetail.getProductWarehouse().getProduct();
            }

        } catch (Exception e) {
            // On a loading failure the exception is reported and the activity is asked to finish.
            ExceptionHandler.handleException(e);
            finish();
        }
    }

    /**
     * Closes without calling setResult, so the caller gets Android's default RESULT_CANCELED and
     * saveDocumentDetail never runs.
     */
    private View.OnClickListener _cancelButtonListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Builds the scrolling details page. Top to bottom it holds the product header, the quantity
     * section, the price section and the remarks section. Hidden parts are still built but left
     * unattached, so bindings and enableControls always find their controls.
     */
    private ScrollPanel detailsScrollPanel() throws Exception {

        ScrollPanel scrollPanel = new ScrollPanel(this);
        scrollPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
        scrollPanel.setPadding(0, 0, 0, 0);

        LinearLayout globalPanel = new LinearLayout(this);
        globalPanel.setOrientation(LinearLayout.VERTICAL);
        globalPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        globalPanel.setPadding(0, 0, 0, 0);

        scrollPanel.addView(globalPanel);

        // Header row: the product text sits at the top left and the card button at the top right.
        // The text is kept left of the button through a rule added further down.
        RelativeLayout productNamePanel = new RelativeLayout(this);
        productNamePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        productNamePanel.setPadding(LeftRightPadding, TopBottomPadding, LeftRightPadding, TopBottomPadding);
        globalPanel.addView(productNamePanel);           

        // These two LayoutParams objects are shared by many labels and edits. A change to either
        // one affects every view that uses it.
        LinearLayout.LayoutParams wrapContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(_editFieldWidth, _editFieldHeight);

        RelativeLayout.LayoutParams measureNamePanelParams;
        Panel productTextPanel = new Panel(this);
        productTextPanel.setId(PRODUCT_NAME_PANEL_ID);
        productTextPanel.setOrientation(LinearLayout.VERTICAL);
        productTextPanel.setPadding(EditLeftPadding, 0 , EditRightPadding, EditBottomPadding);
        measureNamePanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        measureNamePanelParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        measureNamePanelParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        productTextPanel.setLayoutParams(measureNamePanelParams);
        productNamePanel.addView(productTextPanel);

        _productNameLabel = new Label(this);
        _productNameLabel.setLayoutParams(wrapContentParams);
        _productNameLabel.setTextSize(ProductNameLabelSize);
        _productNameLabel.setTextColor(DefaultLabelColor);
        // Two lines are reserved for the product name, so the header height does not depend on the
        // name's length.
        _productNameLabel.setLines(2);
        productTextPanel.addView(_productNameLabel);

        _productIndexLabel = new Label(this);
        _productIndexLabel.setLayoutParams(wrapContentParams);
        _productIndexLabel.setTextSize(DefaultLabelSize);
        _productIndexLabel.setTextColor(DefaultLabelColor);
        productTextPanel.addView(_productIndexLabel);

        ImageButton productCardImageButton = new ImageButton(this);
        productCardImageButton.setId(PRODUCT_IMAGE_BUTTON_ID);
        RelativeLayout.LayoutParams productCardImageButtonParams = new RelativeLayout.LayoutParams(_productImageButtonWidth, _productImageButtonHeight);
        productCardImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        productCardImageButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        productCardImageButton.setLayoutParams(productCardImageButtonParams);
        // The LEFT_OF rule is added to params already attached to the text panel. The rule still
        // applies because layout runs later. It keeps long names from running under the button.
        measureNamePanelParams.addRule(RelativeLayout.LEFT_OF, PRODUCT_IMAGE_BUTTON_ID);
        productCardImageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Product types 0, 1 and 2 each get a white-tinted header icon. Any other type leaves the
        // button without an image. mutate() keeps the tint from changing other users of the same
        // drawable resource.
        switch (_product.getProductType())
        {
            case 0:
                productCardImageButton.setImageDrawable(ColorManager.setTint(getResources().getDrawable(R.drawable.ico_header_product).mutate(), Color.WHITE));
                break;
            case 1:
                productCardImageButton.setImageDrawable(ColorManager.setTint(getResources().getDrawable(R.drawable.ico_header_services).mutate(), Color.WHITE));
                break;
            case 2: //pakiet
                productCardImageButton.setImageDrawable(ColorManager.setTint(getResources().getDrawable(R.drawable.ico_header_packages).mutate(), Color.WHITE));
                break;
            default:
                break;
        }
        // Opens the product card for the line's product through showProductCard.
        productCardImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showProductCard();
                }
        });
        productNamePanel.addView(productCardImageButton);

        //sekcja z ilościami
        Section quantitySection = new Section(this);
        // Quantity section: the quantity edit, an optional reservation edit and the unit combo sit
        // side by side, with the worth summary beneath them.
        quantitySection.setId(SECTION_QUANTITY_ID);
        quantitySection.setOrientation(LinearLayout.VERTICAL);
        quantitySection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        quantitySection.setHeaderStyle(BackgroundStyle.WaproGray);
        quantitySection.setHeaderText("Ilość");
        globalPanel.addView(quantitySection);

        LinearLayout innerQuantityPanel = new LinearLayout(this);
        innerQuantityPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        innerQuantityPanel.setOrientation(LinearLayout.VERTICAL);
        innerQuantityPanel.setPadding(InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding);
        quantitySection.addView(innerQuantityPanel);

        Panel quantityPanel = new Panel(this);
        quantityPanel.setId(QUANTITY_PANEL_ID);
        quantityPanel.setOrientation(LinearLayout.VERTICAL);
        quantityPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Yellow background that sets the quantity block apart from the rest of the page.
        Drawable background = BackgroundFactory.createBackgroundDrawable(this, BackgroundStyle.YellowBackground, 0);
        quantityPanel.setBackground(background);
        quantityPanel.setPadding(2, 3, 2, 3);
        innerQuantityPanel.addView(quantityPanel);

        Panel headerQuantityPricePanel = new Panel(this);
        headerQuantityPricePanel.setOrientation(LinearLayout.HORIZONTAL);
        headerQuantityPricePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        headerQuantityPricePanel.setGravity(Gravity.CENTER_HORIZONTAL);
        headerQuantityPricePanel.setPadding(0, 3, 0, 0);
        quantityPanel.addView(headerQuantityPricePanel);

        Panel innerQuantityPanel1 = new Panel(this);
        innerQuantityPanel1.setOrientation(LinearLayout.VERTICAL);
        innerQuantityPanel1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        innerQuantityPanel1.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
        headerQuantityPricePanel.addView(innerQuantityPanel1);

        Label lblQuantity = new Label(this);
        lblQuantity.setLayoutParams(wrapContentParams);
        lblQuantity.setGravity(Gravity.CENTER_HORIZONTAL);
        lblQuantity.setText("Ilość");
        lblQuantity.setTextSize(DefaultLabelSize);
        lblQuantity.setTextColor(DefaultLabelColor);
        innerQuantityPanel1.addView(lblQuantity);

        _quantityEdit = new NumericTextBox(this);
        _quantityEdit.setIsDecimal(true);
        // The edit is restricted with setOnlyNatural unless the line reports canAddMinus.
        if (_documentDetail.canAddMinus() == false) {
            _quantityEdit.setOnlyNatural(true);
        }

        _quantityEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        _quantityEdit.setStyle(Style.Mini);
        _quantityEdit.setLayoutParams(editLayoutParams);
        // Select-all-on-focus is turned off here. Selection comes from _quantityClickListener
        // instead.
        _quantityEdit.setSelectAllOnFocus(false);
        _quantityEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        _quantityEdit.setOnClickListener(_quantityClickListener);
        // Quantity precision follows the QuantityDecPlaces parameter, and trailing zeros are
        // trimmed from the display.
        _quantityEdit.setPrecision(_quantityDecPlaces);
        _quantityEdit.setTrimTrailingZeros(true);
        // Keeps the reservation in step with the quantity and can show the product warning.
        _quantityEdit.setOnTextChanged(onQuantityTextChanged);
        
        innerQuantityPanel1.addView(_quantityEdit);


        // The reservation column is built only for lines that allow reservation changes. Otherwise
        // _reservedEdit stays null.
        if (_documentDetail.isReservedChange()) {
            Panel innerQuantityPanel2 = new Panel(this);
            innerQuantityPanel2.setOrientation(LinearLayout.VERTICAL);
            innerQuantityPanel2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            innerQuantityPanel2.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
            headerQuantityPricePanel.addView(innerQuantityPanel2);

            Label lblReserved = new Label(this);
            lblReserved.setLayoutParams(wrapContentParams);
            lblReserved.setGravity(Gravity.CENTER_HORIZONTAL);
            lblReserved.setText("Rezerwacja");
            lblReserved.setTextSize(DefaultLabelSize);
            lblReserved.setTextColor(DefaultLabelColor);
            innerQuantityPanel2.addView(lblReserved);

            _reservedEdit = new NumericTextBox(this);
            _reservedEdit.setIsDecimal(true);
            _reservedEdit.setOnlyNatural(true);
            _reservedEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            _reservedEdit.setStyle(Style.Mini);
            _reservedEdit.setLayoutParams(editLayoutParams);
            // The reservation edit selects its whole content on focus, unlike the quantity edit.
            _reservedEdit.setSelectAllOnFocus(true);
            _reservedEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
            // Caps the reservation at the current quantity.
            _reservedEdit.setOnTextChanged(onReservedTextChanged);

            innerQuantityPanel2.addView(_reservedEdit);
        }

        Panel UnitQuantityPanel = new Panel(this);
        UnitQuantityPanel.setOrientation(LinearLayout.VERTICAL);
        UnitQuantityPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        UnitQuantityPanel.setPadding(3, InnerPanelTopPadding, 3, InnerPanelBottomPadding);
        headerQuantityPricePanel.addView(UnitQuantityPanel);

        Label lblUnitQuantity = new Label(this);
        lblUnitQuantity.setLayoutParams(wrapContentParams);
        lblUnitQuantity.setGravity(Gravity.CENTER_HORIZONTAL);
        lblUnitQuantity.setText("J.m.");
        lblUnitQuantity.setTextSize(DefaultLabelSize);
        lblUnitQuantity.setTextColor(DefaultLabelColor);
        UnitQuantityPanel.addView(lblUnitQuantity);

        // The unit list is filtered by the line's product id. The combo is bound to the line's
        // UnitId, and a unit change reaches _onUnitIdChanged through the callback registered in
        // getDocumentDetail.
        EntityData unitQuantityListLinkData = new EntityData();
        Entity _productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());

        unitQuantityListLinkData.setValue(_productWarehouseEntity, "ProductUniqueId", _documentDetail.getProductUniqueId());
        ComboBox comboBox = WizardHelper.addRepositoryComboBoxControl(this, null, 0, this._documentDetail, "UnitId", RepositoryType.ProductUnitList, "J.m.", "UnitName", "UnitId", false, unitQuantityListLinkData, true);
        comboBox.setGravity(Gravity.CENTER_HORIZONTAL);
        comboBox.setBackgroundStyle(ComboBoxStyle.Button);
        // Clearing is disabled, so the line always keeps a unit.
        comboBox.setEnableClear(false);
        comboBox.setTextColor(Color.WHITE);
        comboBox.setLayoutParams(editLayoutParams);
        comboBox.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        UnitQuantityPanel.addView(comboBox);

        //wartość pozycji
        Panel worthPanel = new Panel(this);
        worthPanel.setOrientation(LinearLayout.HORIZONTAL);
        worthPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        worthPanel.setPadding(LeftRightPadding, TopBottomPadding, LeftRightPadding, TopBottomPadding);
        quantityPanel.addView(worthPanel);

        //wartość 4 parametru ukrywa wartość pozycji i sekcję cen
        boolean priceViewFlag = false;
        // The parameter is read in its own try. If reading fails, priceViewFlag stays false and
        // the prices stay visible.
        try {
            Integer showPriceView = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
            if (showPriceView != null && showPriceView.equals(4)) {
                priceViewFlag = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Always created, because updateDetailInfo writes to it even when it is not shown.
        _worthLabel = new Label(this);
        _worthLabel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _worthLabel.setGravity(Gravity.CENTER);

        // For REM documents, or when the parameter equals 4, the worth label is left out of the
        // panel.
        if (DocumentType.getType(_document.getType()) != DocumentType.REM && priceViewFlag == false) {
            worthPanel.addView(_worthLabel);
        }


        //"ceny"
        Section priceSection = new Section(this);
        priceSection.setId(PRICE_SECTION_ID);
        priceSection.setOrientation(LinearLayout.VERTICAL);
        priceSection.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        priceSection.setHeaderStyle(BackgroundStyle.WaproGray);
        priceSection.setHeaderText("Ceny");

        // The price section follows the same rule as the worth label above.
        if (DocumentType.getType(_document.getType()) != DocumentType.REM && priceViewFlag == false) {
            globalPanel.addView(priceSection);
        }

        // The price grid sits in a RelativeLayout. The type combos are on top, net price is
        // centered below them, gross is right of net and discount is left of net. Net and gross
        // after discount sit under net and gross, and the ids above anchor these rules.
        RelativeLayout priceValuePanel = new RelativeLayout(this);
        priceValuePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        priceValuePanel.setPadding(LeftRightPadding, TopBottomPadding, LeftRightPadding, TopBottomPadding);
        priceSection.addView(priceValuePanel);

        Panel priceTypePanel = new Panel(this);
        priceTypePanel.setId(PRICE_TYPE_PANEL_ID);
        priceTypePanel.setOrientation(LinearLayout.HORIZONTAL);
        priceTypePanel.setGravity(Gravity.CENTER);
        priceTypePanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        priceTypePanel.setPadding(BigPadding, InnerPanelTopPadding, BigPadding, InnerPanelBottomPadding);
        priceValuePanel.addView(priceTypePanel);

        // Parallel arrays: "Rabat" maps to -1 and "Narzut" maps to 1. The chosen value is written
        // to the line's DiscountModifier.
        String[] discountDisplayValues = new String[]{"Rabat", "Narzut"};
        Integer[] discountValues = new Integer[]{-1, 1};

        _discountCombo = WizardHelper.addComboBoxControl(this, null, 0, _documentDetail, "DiscountModifier", "Rabat/Narzut", discountDisplayValues, discountValues, false);
        _discountCombo.setBackgroundStyle(ComboBoxStyle.Button);
        _discountCombo.setEnableClear(false);
        _discountCombo.setLayoutParams(new LinearLayout.LayoutParams(_editFieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        _discountCombo.setGravity(Gravity.CENTER);
        _discountCombo.setTextColor(Color.WHITE);

        // The combo is shown unless the parameter turns it off; the default is true. It is still
        // created and enabled or disabled in enableControls.
        if (ParameterManager.getBoolean(ParameterType.ChangeDiscountInPositionDetails_ON_OFF, true)) {
            priceTypePanel.addView(_discountCombo);
        }

        // Parent data for the price list: the line's warehouse entry and the line itself.
        // PriceChooseListener receives the same object.
        EntityData parentEntities = new EntityData();
        parentEntities.addEntityElement(_productWarehouseEntity, _documentDetail.getProductWarehouse());
        Entity detailEntity = new Entity(EntityType.DocumentDetail.getValue());
        parentEntities.addEntityElement(detailEntity, _documentDetail);

        //Flaga że master list ma nie mieć atrybutu WithPurchase
        parentEntities.setValue(detailEntity, "WithPurchase", false);

        // The price combo lists product card prices for this warehouse, keyed by PriceIndex. When
        // editing by list is on, clicks go to PriceChooseListener. Its result comes back through
        // onActivityResult with PriceChooseCode.
        _priceTypeCombo = WizardHelper.addRepositoryMultiRowComboBoxControl(this, null, 0, _documentDetail, "PriceIndex", RepositoryType.DataProductCardPrice, "Cena", "PriceFakeName", "PriceIndex", EntityType.ProductWarehouse, false, null, null, parentEntities, true);
        _priceTypeCombo.setBackgroundStyle(ComboBoxStyle.Button);
        _priceTypeCombo.setEnableClear(false);
        _priceTypeCombo.setGravity(Gravity.CENTER);
        _priceTypeCombo.setLayoutParams(new LinearLayout.LayoutParams(_editFieldWidth, LinearLayout.LayoutParams.WRAP_CONTENT));
        _priceTypeCombo.setText("Cennik");
        _priceTypeCombo.setTextColor(Color.WHITE);

        // The chooser listener is installed only when the combo is shown. Its choice comes back in
        // onActivityResult.
        if (ParameterManager.getBoolean(ParameterType.ChangePriceListInPositionDetails_ON_OFF, true)) {
            priceTypePanel.addView(_priceTypeCombo);
            PriceChooseListener priceChooseListener = new PriceChooseListener(this, parentEntities);
            _priceTypeCombo.setOnClickListener(priceChooseListener);
        }

        //Panel zawierający ceny netto
        Panel priceNetPanel = new Panel(this);
        priceNetPanel.setId(PRICE_NET_PANEL_ID);
        priceNetPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams priceNetPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        priceNetPanelParams.addRule(RelativeLayout.BELOW, PRICE_TYPE_PANEL_ID);
        priceNetPanelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        priceNetPanel.setLayoutParams(priceNetPanelParams);
        priceNetPanel.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
        priceValuePanel.addView(priceNetPanel);

        Label priceNetLabel = new Label(this);
        priceNetLabel.setLayoutParams(wrapContentParams);
        priceNetLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        priceNetLabel.setText("Netto");
        priceNetLabel.setTextSize(DefaultLabelSize);
        priceNetLabel.setTextColor(DefaultLabelColor);
        priceNetPanel.addView(priceNetLabel);

        // Net price edit, bound to the line's NetPrice. It is enabled only when the
        // ChangePriceByHand parameter allows it.
        _priceNetEdit = new NumericTextBox(this);
        _priceNetEdit.setIsDecimal(true);
        _priceNetEdit.setOnlyNatural(true);
        _priceNetEdit.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
        _priceNetEdit.setStyle(Style.Mini);
        _priceNetEdit.setSelectAllOnFocus(true);
        _priceNetEdit.setLayoutParams(editLayoutParams);
        _priceNetEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        priceNetPanel.addView(_priceNetEdit);

        //Panel zawierający ceny brutto
        Panel priceGrossPanel = new Panel(this);
        priceGrossPanel.setId(PRICE_GROSS_PANEL_ID);
        priceGrossPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams priceGrossPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Gross is placed right of net and aligned to its bottom edge, so both edits line up.
        priceGrossPanelParams.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_PANEL_ID);
        priceGrossPanelParams.addRule(RelativeLayout.RIGHT_OF, PRICE_NET_PANEL_ID);
        priceGrossPanel.setLayoutParams(priceGrossPanelParams);
        priceGrossPanel.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
        priceValuePanel.addView(priceGrossPanel);

        Label priceGrossLabel = new Label(this);
        priceGrossLabel.setLayoutParams(wrapContentParams);
        priceGrossLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        priceGrossLabel.setText("Brutto");
        priceGrossLabel.setTextSize(DefaultLabelSize);
        priceGrossLabel.setTextColor(DefaultLabelColor);
        priceGrossPanel.addView(priceGrossLabel);

        _priceGrossEdit = new NumericTextBox(this);
        _priceGrossEdit.setIsDecimal(true);
        _priceGrossEdit.setOnlyNatural(true);
        _priceGrossEdit.setGravity(Gravity.END);
        _priceGrossEdit.setStyle(Style.Mini);
        _priceGrossEdit.setSelectAllOnFocus(true);
        _priceGrossEdit.setLayoutParams(editLayoutParams);
        _priceGrossEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        priceGrossPanel.addView(_priceGrossEdit);

        //Panel zawierający ceny rabatu
        Panel discountPanel = new Panel(this);
        discountPanel.setId(DISCOUNT_PANEL_ID);
        discountPanel.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams discountPanelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        discountPanelParams.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_PANEL_ID);
        // Discount is placed left of net, keeping net centered between discount and gross.
        discountPanelParams.addRule(RelativeLayout.LEFT_OF, PRICE_NET_PANEL_ID);
        discountPanel.setLayoutParams(discountPanelParams);
        discountPanel.setPadding(0, InnerPanelTopPadding, InnerPanelSmallRightPadding, InnerPanelBottomPadding);
        priceValuePanel.addView(discountPanel);

        _priceDiscountLabel = new Label(this);
        _priceDiscountLabel.setLayoutParams(wrapContentParams);
        _priceDiscountLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        _priceDiscountLabel.setText("Rabat");
        _priceDiscountLabel.setTextSize(DefaultLabelSize);
        _priceDiscountLabel.setTextColor(DefaultLabelColor);
        discountPanel.addView(_priceDiscountLabel);

        // The discount edit, unlike the price edits, does not call setOnlyNatural.
        _discountEdit = new NumericTextBox(this);
        _discountEdit.setIsDecimal(true);
        _discountEdit.setStyle(Style.Mini);
        _discountEdit.setGravity(Gravity.END);
        _discountEdit.setSelectAllOnFocus(true);
        _discountEdit.setLayoutParams(editLayoutParams);
        _discountEdit.setOnTextChanged(new OnTextChanged() {
            @Override
            public void changed(String text) throws Exception {

                // Moves the cursor before the comma when the line's discount equals the typed text
                // negated with two decimals. For example, typing "5" while the line holds -5.00
                // gives "-5.00" on both sides, and if the edit shows "5,00" the cursor lands at
                // index 1. A discount with another scale, or a positive one, never matches.
                String discountValue = "";
                if (_documentDetail != null) {
                    discountValue = _documentDetail.getDiscount().toString();
                }
                if (discountValue.compareTo("-" + text + ".00") == 0) {
                    int CommaIndex = _discountEdit.getStringValue().indexOf(",");
                    if (CommaIndex != -1) {
                        Selection.setSelection(_discountEdit.getText(), CommaIndex);
                    }
                }
            }
        });
        _discountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        discountPanel.addView(_discountEdit);

        //Panel zawierający ceny netto po zastosowaniu rabatów
        Panel netDiscountPrice = new Panel(this);
        netDiscountPrice.setId(PRICE_NET_DISCOUNT_PANEL_ID);
        netDiscountPrice.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams netDiscountPriceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        netDiscountPriceParams.addRule(RelativeLayout.BELOW, PRICE_NET_PANEL_ID);
        netDiscountPriceParams.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_NET_PANEL_ID);
        netDiscountPrice.setLayoutParams(netDiscountPriceParams);
        netDiscountPrice.setPadding(InnerPanelLeftPadding, InnerPanelTopPadding, InnerPanelRightPadding, InnerPanelBottomPadding);
        priceValuePanel.addView(netDiscountPrice);

        Label netDiscountPriceLabel = new Label(this);
        netDiscountPriceLabel.setLayoutParams(wrapContentParams);
        netDiscountPriceLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        netDiscountPriceLabel.setText("Netto z rab.");
        netDiscountPriceLabel.setTextSize(DefaultLabelSize);
        netDiscountPriceLabel.setTextColor(DefaultLabelColor);
        netDiscountPrice.addView(netDiscountPriceLabel);

        _priceNetDiscountEdit = new NumericTextBox(this);
        _priceNetDiscountEdit.setIsDecimal(true);
        _priceNetDiscountEdit.setStyle(Style.Mini);
        _priceNetDiscountEdit.setGravity(Gravity.END);
        _priceNetDiscountEdit.setLayoutParams(editLayoutParams);
        _priceNetDiscountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        // Display only. The net price after discount is computed by the line and shown through its
        // binding.
        _priceNetDiscountEdit.setEnabled(false);

        netDiscountPrice.addView(_priceNetDiscountEdit);

        //Panel zawierający ceny brutto po zastosowaniu rabatów
        Panel grossDiscountPrice = new Panel(this);
        grossDiscountPrice.setId(PRICE_GROSS_DISCOUNT_PANEL_ID);
        grossDiscountPrice.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams grossDiscountPriceParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        grossDiscountPriceParams.addRule(RelativeLayout.BELOW, PRICE_GROSS_PANEL_ID);
        grossDiscountPriceParams.addRule(RelativeLayout.ALIGN_RIGHT, PRICE_GROSS_PANEL_ID);
        // Gross after discount is anchored both under gross and to the bottom of the
        // net-after-discount panel, so the second row stays level.
        grossDiscountPriceParams.addRule(RelativeLayout.ALIGN_BOTTOM, PRICE_NET_DISCOUNT_PANEL_ID);
        grossDiscountPrice.setLayoutParams(grossDiscountPriceParams);
        grossDiscountPrice.setPadding(InnerPanelSmallLeftPadding, InnerPanelTopPadding, 0, InnerPanelBottomPadding);
        priceValuePanel.addView(grossDiscountPrice);


        Label grossDiscountLabel = new Label(this);
        grossDiscountLabel.setLayoutParams(wrapContentParams);
        grossDiscountLabel.setGravity(Gravity.CENTER_HORIZONTAL);
        grossDiscountLabel.setText("Brutto z rab.");
        grossDiscountLabel.setTextSize(DefaultLabelSize);
        grossDiscountLabel.setTextColor(DefaultLabelColor);
        grossDiscountPrice.addView(grossDiscountLabel);

        _priceGrossDiscountEdit = new NumericTextBox(this);
        _priceGrossDiscountEdit.setIsDecimal(true);
        _priceGrossDiscountEdit.setGravity(Gravity.END);
        _priceGrossDiscountEdit.setStyle(Style.Mini);
        _priceGrossDiscountEdit.setLayoutParams(editLayoutParams);
        _priceGrossDiscountEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);
        _priceGrossDiscountEdit.setEnabled(false);

        grossDiscountPrice.addView(_priceGrossDiscountEdit);


        // This section is always added, whatever the document type or price parameter.
        Section otherInfoSection = new Section(this);
        otherInfoSection.setId(INFO_SECTION_ID);
        otherInfoSection.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        otherInfoSection.setLayoutParams(layoutParams);
        otherInfoSection.setHeaderStyle(BackgroundStyle.WaproGray);
        otherInfoSection.setHeaderText("Pozostałe informacje");
        globalPanel.addView(otherInfoSection);

        LinearLayout remarkPanel = new LinearLayout(this);
        remarkPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        remarkPanel.setOrientation(LinearLayout.VERTICAL);
        remarkPanel.setPadding(InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding, InnerPanelLeftPadding);
        otherInfoSection.addView(remarkPanel);

        Label remarkLabel = new Label(this);
        remarkLabel.setLayoutParams(wrapContentParams);
        remarkLabel.setGravity(Gravity.START);
        remarkLabel.setText("Uwagi do pozycji");
        remarkLabel.setTextSize(DefaultLabelSize);
        remarkLabel.setTextColor(DefaultLabelColor);
        remarkPanel.addView(remarkLabel);

        _remarksEdit = new TextBox(this);
        _remarksEdit.setLines(4);
        _remarksEdit.setSingleLine(false);
        _remarksEdit.setGravity(Gravity.TOP);
        _remarksEdit.setSelectAllOnFocus(true);
        // Remarks are capped at 500 characters and show four lines.
        _remarksEdit.setMaxLength(500);
        _remarksEdit.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        _remarksEdit.setPadding(EditLeftPadding, EditTopPadding, EditRightPadding, EditBottomPadding);

        remarkPanel.addView(_remarksEdit);

        return scrollPanel;
    }

    /**
     * The button bar is added first and the tab is then placed ABOVE it by id, so the tab fills
     * the space over the buttons.
     */
    private void createContentView() throws Exception {


        //layout główny
        RelativeLayout mainRelativeLayout = new RelativeLayout(this);
        mainRelativeLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        
        //layout z przyciskami
        mainRelativeLayout.addView(initializeButtons());

        //główna zakładka
        mainRelativeLayout.addView(prepareTabPages());

        //ustawienie głownego layuotu
        setContentView(mainRelativeLayout);
    }

    /**
     * True only when the document has an attribute type and the repository returns at least one
     * attribute for it. Each call runs a repository query.
     */
    private boolean chceckAttribut() throws Exception{

        AppCardIdentifier AttributeType = _document.getAttributeType();

        return ((AttributeType != null) && (GetAttributes(AttributeType).size() > 0) );
    }

    /**
     * With no attributes, the tab strip is hidden and only the details page exists.
     * documentDetailAttributeView is assigned inline when the attributes page is built, which
     * saveDocumentDetail relies on.
     */
    private Tab prepareTabPages() throws Exception {

        boolean showAttributes = chceckAttribut();
        Tab mainTab = new Tab(this, _BUTTONS_ID);
        mainTab.setTabsStyle(showAttributes ? TabsStyle.Normal : TabsStyle.Hidden);
        // The tab fills the rest of the screen above the button bar. ABOVE needs the buttons
        // layout to carry _BUTTONS_ID.
        RelativeLayout.LayoutParams tabParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        tabParams.addRule(RelativeLayout.ABOVE, _BUTTONS_ID);
        mainTab.setLayoutParams(tabParams);
        mainTab.setTabPageWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

        TabPage detailsPage = new TabPage(this);
        detailsPage.setIndicator("Szczegóły");
        detailsPage.addView(detailsScrollPanel());
        mainTab.addPage("Szczegóły", detailsPage);

        if (showAttributes) {
            TabPage attributesPage = new TabPage(this);
            attributesPage.setIndicator("Atrybuty");
            attributesPage.addView(documentDetailAttributeView = new DocumentDetailAttributeView(this,_document.getAttributeType(),_documentDetail));
            mainTab.addPage("Atrybuty", attributesPage);
        }

        return mainTab;
    }

    /**
     * Cancel closes without a result. The action button runs saveDocumentDetail. The wrapper is
     * pinned to the bottom and carries _BUTTONS_ID, the anchor the tab needs.
     */
    private LinearLayout initializeButtons() {
        TextBottomButtons buttons = (TextBottomButtons) BottomButtonsFactory.createBottomButtons(BottomButtonStyle.Normal, this);
        buttons.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        buttons.setCancelButtonStyle(ButtonStyle.Grey);
        buttons.setCancelButtonText("Anuluj");
        buttons.setOnCancelButtonClickListener(_cancelButtonListener);

        buttons.setActionButtonText("Zapisz");
        buttons.setActionButtonStyle(ButtonStyle.Blue);
        buttons.setOnActionButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDocumentDetail();
            }
        });

        LinearLayout buttonsLayout = new LinearLayout(this);
        RelativeLayout.LayoutParams buttonsLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        buttonsLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        buttonsLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        buttonsLayout.setLayoutParams(buttonsLayoutParams);
        buttonsLayout.setId(_BUTTONS_ID);
        buttonsLayout.addView(buttons);

        return buttonsLayout;
    }

    /**
     * Sets which controls can be edited from parameters and product flags. Discount editing needs
     * both a discountable product and ChangeDiscountByHand; for example, a discountable product
     * with that parameter off leaves the discount edit and combo disabled. The reservation edit is
     * disabled when the line reserves automatically.
     */
    private void enableControls() {

        boolean discountEnabled = false;

        if ((_product.isDiscountable()) && (ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand))) {
            discountEnabled = true;
        }

        // Net and gross share one switch, so manual price entry is either allowed for both or for
        // neither.
        Boolean priceEnabled = ParameterManager.getBoolean(ParameterType.ChangePriceByHand);
        Boolean priceListEnabled = ParameterManager.getBoolean(ParameterType.ChangePriceFromPriceList);
        _priceTypeCombo.setEnabled(priceListEnabled);
        _discountEdit.setEnabled(discountEnabled);
        _discountCombo.setEnabled(discountEnabled);
        _priceNetEdit.setEnabled(priceEnabled);
        _priceGrossEdit.setEnabled(priceEnabled);
        if (_reservedEdit != null) {
            _reservedEdit.setEnabled(!_documentDetail.isAutoReservation());
        }
    }

    /**
     * Passes the product and warehouse ids and the working line to the product card screen through
     * the container under the ProductCard key. It then starts that screen without waiting for a
     * result.
     */
    private void showProductCard() {
        Integer productUniqueId = _documentDetail.getProductUniqueId();
        Integer productId = _documentDetail.getProductWarehouse().getProductId();

        EntityData entityData = new EntityData();
        Entity productWarehouseEntity = new Entity(EntityType.ProductWarehouse.getValue());
        entityData.setValue(productWarehouseEntity, "ProductUniqueId", productUniqueId);
        entityData.setValue(productWarehouseEntity, "ProductId", productId);

        Entity documentDetailEntity = new Entity(EntityType.DocumentDetail.getValue());
        entityData.addEntityElement(documentDetailEntity, _documentDetail);

        WaproMobileApplication application = (WaproMobileApplication)this.getApplication();
        application.addContainerData(WindowType.ProductCard.getValue(), entityData);
        application.startActivity(WindowType.ProductCard);
    }

    /**
     * REM documents return false, so no options menu is shown. For other documents the duplicate
     * item is added only when the base class agreed to show the menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (DocumentType.getType(_document.getType()) == DocumentType.REM)
            return false;

        if (super.onPrepareOptionsMenu(menu)) {
            menu.add(Menu.FIRST, MenuDuplicatePosition, Menu.NONE, "Duplikuj pozycję");
        }

        return true;
    }

    /**
     * Handles only the duplicate item and passes anything else to the base class. Exceptions are
     * reported and reported to Android as not handled by returning false.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            switch(item.getItemId()){
                case MenuDuplicatePosition:
                    duplicatePosition();
                    return true;
            }

            return super.onOptionsItemSelected(item);

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
            return false;
        }
    }

    /**
     * Applies a price card chosen in the chooser. A null intent leaves the index at 0 and a
     * missing extra gives -1, and both are ignored; only a positive index is applied. For example,
     * 3 sets PriceIndex to 3 and reloads the combo.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        //wynik wyboru ceny
        if (requestCode == PriceChooseListener.PriceChooseCode && resultCode == RESULT_OK){
            try {
                int priceIndex = 0;

                if (data != null){
                    priceIndex = data.getIntExtra("PriceIndex", -1);
                }

                if (priceIndex > 0){
                    _documentDetail.setPriceIndex(priceIndex);
                    refreshPriceTypeCombo();
                }
            }
            catch(Exception ex){
                ExceptionHandler.handleException(ex);
            }
        }
    }

    /**
     * Creates a fresh line for the same product and document, initialized like a new line and not
     * copied from the current edits. It marks the line as a duplicate, places it in the
     * DocumentEdit container and closes with DuplicatePosition set. Edits on the current line are
     * not saved by this path.
     */
    private void duplicatePosition() throws Exception {
        if (_productUniqueId != null){
            DocumentDetail documentDetail = new DocumentDetailFactory().createDocumentDetail(_document.getType(), _productUniqueId, null);
            documentDetail.initialize(_document, new Date(), false);
            documentDetail.setDuplicate(true);

            WaproMobileApplication application = (WaproMobileApplication)this.getApplication();

            EntityData dataContainer = new EntityData();
            dataContainer.addEntityElement(new Entity(EntityType.DocumentDetail.getValue()), documentDetail);
            application.addContainerData(WindowType.DocumentEdit.getValue(), dataContainer);

            Intent result = new Intent();
            // Unlike a save, this result carries no Position or AddDocumentDetail extras.
            result.putExtra("DuplicatePosition", true);

            setResult(RESULT_OK, result);
            finish();
        }
    }

    /**
     * Caps the reservation at the quantity, using float comparisons. For example, with quantity 5
     * a typed 7 is replaced by 5. If setting the value throws, the field is set to "0". Empty or
     * non-numeric text is left alone.
     */
    private OnTextChanged onReservedTextChanged = new OnTextChanged() {
        @Override
        public void changed(String text) {

            // A comma decimal separator is turned into a dot so that isNumeric and parseFloat
            // accept values such as "2,5".
            text = text.trim().replace(',', '.');

            if ((text.length() > 0) && SysUtils.isNumeric(text)) {
                float reserved = Float.parseFloat(text);

                if((_reservedEdit != null) && (_quantityEdit != null)) {
                    if (reserved > _quantityEdit.getFloatValue()) {
                        try {
                            _reservedEdit.setFloatValue(_quantityEdit.getFloatValue());
                        } catch (Exception ignored) {
                            _reservedEdit.setText("0");
                        }

                    }
                }
            }
        }
    };

    /**
     * Each quantity change copies the new value into the reservation, when that field exists. If
     * the line's previous quantity was zero and the new one is not, the product warning is shown.
     * Empty or non-numeric text resets the reservation to "0".
     */
    private OnTextChanged onQuantityTextChanged = new OnTextChanged() {
        @Override
        public void changed(String text) {

            text = text.trim().replace(',', '.');

            if ((text.length() > 0) && SysUtils.isNumeric(text)) {
                float quantity = Float.parseFloat(text);

                // Read before the checks below, for the zero-to-nonzero warning test.
                BigDecimal previousQuantity = _documentDetail.getPreviousQuantity();

                //Ustawianie rezerwacji na taka sama wartosc jak ilosc
                if(_reservedEdit != null) {
                    // The value is written only when it differs, so an unchanged quantity does not
                    // rewrite the reservation.
                    if (quantity != _reservedEdit.getFloatValue()) {
                        try {
                            _reservedEdit.setFloatValue(quantity);
                        } catch (Exception ignored) {
                            _reservedEdit.setText("0");
                        }
                    }
                }

                //Wyświetlenie ostrzeżenia produktu przy zmianie ilości z zerowej
                if ((previousQuantity != null) && (previousQuantity.floatValue() == 0.0f) && (quantity != 0.0)) {
                    // The warning appears only on a change away from zero. For example, 0 to 2
                    // shows it, while 2 to 3 does not. ShowWarning must be true, and when it is,
                    // getWarning is trimmed directly and so must not be null.
                    if ((_product.getShowWarning() != null) && _product.getShowWarning()) {

                        String warningMessage = _product.getWarning().trim();
                        if (warningMessage.length() > 0) {
                            try {
                                SpannableString warningSpannableString = new SpannableString(warningMessage);
                                // The spans cover the whole text, making it white at 1.4 times the
                                // normal size for the long toast.
                                warningSpannableString.setSpan(new StyleSpan(Typeface.NORMAL), 0, warningSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                warningSpannableString.setSpan(new ForegroundColorSpan(Color.WHITE), 0, warningSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                warningSpannableString.setSpan(new RelativeSizeSpan(1.4f), 0, warningSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                Toast.makeText(getApplicationContext(), warningSpannableString, Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                ExceptionHandler.handleException(e);
                            }
                        }
                    }
                }
            } else {
                // When the quantity is cleared or invalid, the reservation is reset to "0" instead
                // of keeping a stale value.
                if(_reservedEdit != null) {
                    _reservedEdit.setText("0");
                }
            }

        }
    };

}
