/*
 * Builds and drives a step-by-step editor for order-type documents (ZamowienieOdb, ZamowienieDost,
 * Offer), with a customer and warehouse step, a detail-positions step, a header step and a summary
 * end step. The constructor picks each step's index from the header-only flag and the application
 * variant, builds the steps and registers them with the wizard at those indices. A next-switch
 * callback compares the wizard's current index with those stored indices. It loads the detail
 * list, checks positions, or validates the header and opens the document card as a summary instead
 * of advancing. Controls are bound to fields of the shared _document. Two currency combos and the
 * currency amount boxes stay in step through prepareControlsForValues.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.IControl;
import ZallaTia.Common.SortDirection;
import ZallaTia.Common.SortSpecification;
import ZallaTia.Controls.CheckBox;
import ZallaTia.Controls.ComboBox.ComboBox;
import ZallaTia.Controls.DatePicker.DatePickerView;
import ZallaTia.Controls.Events.OnSelectedChanged;
import ZallaTia.Controls.Label;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Panel;
import ZallaTia.Controls.TextBox.NumericTextBox;
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.activity.filter.BusinessFilterFactory;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.control.WizardHelper;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentPriority;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.FinancialDocument;
import pl.zallatia.android.wapromobile.entity.document.HdrDiscountMode;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

/**
 * Wizard for order-type documents; step indices and _stepsCount set here decide which step the
 * next-switch callback treats as which.
 */
public class OrderDocumentEditActivity
        extends BaseDocumentEditWizard
{
    /**
     * Built only when the whole document is edited; stays null in header-only mode.
     */
    private Step _stepChoseUserAndWarehouse;
    /**
     * Kept so refreshCustomerCombo can re-query customers later with the current filter rules.
     */
    private ComboBox _customerCombo;

    /**
     * Delete and error menu items supplied by the caller; each is placed on the customer step and
     * the header step when not null.
     */
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;
    private Step _stepDetails;
    private Step _stepBaseHeader;
    private Step _stepEndHeader;
    /**
     * Currency combo on the header step; the customer-step combo mirrors its selection into this
     * one when it exists.
     */
    private ComboBox _currencyComboHeader;
    /**
     * Initialised to true.
     */
    private boolean _updateCurrencyValue = true;
    /**
     * Currency amount boxes are created only in some header layouts, so prepareControlsForValues
     * checks each one for null.
     */
    NumericTextBox currencyWorthNetTextBox;
    NumericTextBox currencyWorthGrossTextBox;
    NumericTextBox currentPayCurrencyAmountTextBox;

    /**
     * Builds all steps up front and wires the next-switch callback; step order depends on
     * onlyHeader and on whether the variant is MobileStorekeeper.
     */
    OrderDocumentEditActivity(Context context, Wizard wizard, Document document, boolean onlyHeader, MenuItem menuDelete, MenuItem menuErrors) throws Exception
    {
        super(context, wizard, document, onlyHeader);

        _menuDelete = menuDelete;
        _menuErrors = menuErrors;

        // Header-only mode has just header (0) and summary (1); the choose and details indices are
        // -1, so the callback never matches them.
        if (_onlyHeader)
        {
            _stepsCount = 2;
            _fakeSummaryStepIndex = 1;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
        }
        else
        {
            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();
            // Prefill of the details filter applies only to ZamowienieOdb and Offer documents, and
            // only when ShowOnStockByDefault is set.
            boolean valueToPrefill = (DocumentType.getType(document.getType()) == DocumentType.ZamowienieOdb  || DocumentType.getType(document.getType()) == DocumentType.Offer)
                    && ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault);
            
            // Po ustawieniu statusu odłożony zmiana statusu na weryfikacja na urządzeniu dla kompletacji
            if (_document.getStatus() == DocumentStatus.KPostponed.getValue() && (_document.getType() == DocumentType.ZamowienieDost.getValue()
                    || _document.getType() == DocumentType.ZamowienieOdb.getValue()) 
                    && Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
            {
                // The toast below reports this change to the user. It runs before any wizard step
                // is built, so every step sees the changed status.
                _document.setStatus(DocumentStatus.KReceivedForEdit.getValue());
                Toast.makeText(_context, "Zamówienie zmieniło status do Weryfikacji", Toast.LENGTH_SHORT).show();                       

            }
            // Names the filter values that the details list remembers under this screen's key.
            setRememberingFilterData("OrderDocumentEditActivity", new ArrayList<>(Arrays.asList("ActivePromotion", "StockAvailable", "WarehouseName", "CategoryId")));
            // The details step is built in both variants; only its index differs.
            _stepDetails = createDetailsStep(" ", valueToPrefill);

            boolean isStorekeeper = Variant.getVariant() == ApplicationVariant.MobileStorekeeper;

            // Outside the storekeeper variant the customer step keeps the index inherited from the
            // base class and comes first.
            if (!isStorekeeper)
                _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));
            else {
                // The storekeeper variant skips the customer step: details at 0, header at 1,
                // summary at 2. stepOneFunc runs at once, because no switch from a customer step
                // will trigger the detail load.
                _stepsCount = 3;
                _chooseUserStepIndex = -1;
                _detailsStepIndex = 0;
                _baseHeaderStepIndex = 1;
                _fakeSummaryStepIndex = 2;
                stepOneFunc();
            }
            _wizard.addControl(_stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        }

        // The header step is built in every mode; in header-only mode it becomes the first step.
        _stepBaseHeader = createBaseHeaderStep();
        if (_onlyHeader)
            _stepBaseHeader.setStepType(StepType.Begin);

        // The summary step is only a placeholder marked End; the real summary opens as a separate
        // document card.
        _stepEndHeader = createFakeEndStep("Podsumowanie dokumentu");
        _stepEndHeader.setStepType(StepType.End);

        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));
        _wizard.addControl(_stepEndHeader, new ControlLayoutInfo(_fakeSummaryStepIndex, null));
        // Runs when the user moves forward; returning false keeps the wizard on its current step.
        OnSwitchClicked switchClicked = new OnSwitchClicked()
        {
            @Override
            public boolean clicked() throws Exception
            {
                // Configuration is loaded lazily here, because stepOneFunc reads SortByDocumentPos
                // from it.
                if(_appConfig == null)
                {
                    WaproMobileApplication application = Application.getInstance().getApplication();
                    _appConfig = application.getAppConfigurationPrefs();
                    _appConfig.loadPreferences();
                }

                boolean result = true;
                int currentStepIndex = _wizard.getCurrentStepIndex();

                EntityData data = new EntityData();
                Entity entity = new Entity(EntityType.Document.getValue());
                // On every forward switch, while remarks may be written, the validation text is
                // stripped from the remarks; they are set back only if stripping changed them.
                if (AllowedWriteToRemarks != 0)
                {
                     String textInput = _document.getRemarks();
                    String value = _document.removeFromDescriptionValidationText(textInput, SeparatorInRemarks);
                    if (textInput.compareTo(value) != 0) {
                       _document.setRemarks(value);
                    }
                }
                // Indices set to -1 never equal the current index, so the branches for absent
                // steps are never taken.
                if (currentStepIndex == _chooseUserStepIndex) {
                    stepOneFunc();
                } else if (currentStepIndex == _detailsStepIndex) {
                    result = isDetailsCorrect();
                } else if (currentStepIndex == _baseHeaderStepIndex) {
                    // A valid header does not advance the wizard; setupSteps runs, result stays
                    // false, and the summary opens as a DocumentCard activity.
                    if (_stepBaseHeader.validate()) {
                        _wizard.setupSteps();
                        result = false;

                        // Only a positive AllowedWriteToRemarks rewrites remarks here, while the
                        // stripping above runs for any non-zero value.
                        if (AllowedWriteToRemarks > 0) {
                            String value = _document.validateToMuchOrderForDescription(_document.getRemarks(), SeparatorInRemarks);
                            _document.setRemarks(value);
                        }

                        WaproMobileApplication application = (WaproMobileApplication) ((BaseActivity) _context).getApplication();

                        // The document and summary settings go into container data under the
                        // DocumentCard window key, so the started activity can read them.
                        data.addEntityElement(entity, _document);
                        data.setValue(entity, "IsReview", false);
                        data.setValue(entity, "Title", "Podsumowanie dokumentu");
                        data.setValue(entity, "StepsCount", _stepsCount);
                        // The summary reports its position as the fake summary index, for example
                        // 2 of 3 in the storekeeper layout.
                        data.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);

                        application.addContainerData(WindowType.DocumentCard.getValue(), data);
                        application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                    } else {
                         // An invalid header reports the error through the wizard and stays on the
                         // header step.
                         _wizard.validationError();

                        result = false;
                    }
                }


                return result;
            }
        };
        _wizard.setOnSwitchToNextClicked(switchClicked);
    }
    /**
     * Loads the detail list after the customer step validates, but only when a reload is pending
     * or the document is new; loadData clears _loadData, so later forward moves on an existing
     * document skip the reload.
     */
    private void stepOneFunc() throws Exception {
        if (_stepChoseUserAndWarehouse.validate()) {
            if (_loadData || _document.getState() == EntityState.New) {
                // Selected positions are filtered first when the document has details and
                // SortByDocumentPos is false (default true), or when it has no details but has
                // detail attribute values.
                if ((_document.hasDetails() && !_appConfig.getValue("SortByDocumentPos", true)) || (_document.WithoutDetails() && _document.hasDetailsAttributeValue())) {
                    mDetailListComponent.filterSelectedPosition(true);
                }
                loadData(false);
            }
        }
    }
    /**
     * Lays out the customer, warehouse, optional currency and contact-kind controls; any exception
     * goes to ExceptionHandler and a partly built step is still returned.
     */
    private Step createChoseUserAndWarehouseStep() {
        Step step = WizardHelper.createStep(_context, "Wybór kontrahenta i magazynu", "Wybór kontrahenta i magazynu");

        try
        {
            Panel stepPanel = WizardHelper.createPagePanel(_context);

            // Index -1 with column 1 is how the menu items are placed on both page panels.
            if (_menuDelete != null) {
                stepPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                stepPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }
            step.addControl(stepPanel, new ControlLayoutInfo(0, null));

            WizardHelper.addDocumentTitle(_context, stepPanel, _document);

            Panel panel = WizardHelper.createGroupPanel(_context);
            stepPanel.addControl(panel, new ControlLayoutInfo(1, null));

            // The classification and price-group combos filter the customer list through the
            // ClassificationId and GroupId columns, paired by list position.
            ComboBox classificationCombo = BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList, "Klasyfikacja", "Name", "ClassificationId");
            ComboBox groupCombo = BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerGroupList, "Grupa cenowa", "Name", "GroupId");

            List<IControl> filterControls = new ArrayList<IControl>();
            List<String> filterColumns = new ArrayList<String>();
            filterControls.add(classificationCombo);
            filterColumns.add("ClassificationId");
            filterControls.add(groupCombo);
            filterColumns.add("GroupId");

            List<SortSpecification> clientSortSpecification = new ArrayList<SortSpecification>();
            clientSortSpecification.add(new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending));

            EntityData customerRepositoryTypeData = new EntityData();
            Entity customerEntity = new Entity(EntityType.Customer.getValue());

            // The customer list is restricted only for a new or copied document: type 1 for
            // ZamowienieOdb and Offer, type 2 for ZamowienieDost, null for any other type, and
            // deleted-proposal customers are excluded.
            if (_document.getCustomerId() == null || _document.isCopyDocument())
            {
                Integer customerType = null;
                switch (DocumentType.getType(_document.getType()))
                {
                    case ZamowienieOdb:
                    case Offer:
                        customerType = 1;
                        break;

                    case ZamowienieDost:
                        customerType = 2;
                        break;
                }

                customerRepositoryTypeData.setValue(customerEntity, "CustomerTypeId", customerType);

                customerRepositoryTypeData.setValue(customerEntity, "DeleteProposal", false);
            }

            // The customer can be changed only for a copy or a document without a customer; for
            // example an existing document with customer set and not copied gets a disabled combo.
            boolean enableChoseCustomer;
            if (_document.getCustomerId() != null)
                enableChoseCustomer = _document.isCopyDocument();
            else
                enableChoseCustomer = true;

            // The add-new-customer button is offered only when no customer is assigned yet.
            boolean addButton = _document.getCustomerId() == null;

            Integer _ordersInCurrency = ParameterManager.getInteger(ParameterType.OrdersInCurrency, 0);
            // REM documents never show currency controls, whatever the OrdersInCurrency parameter
            // says.
            _ordersInCurrency = _document.getType() == DocumentType.REM.getValue() ? 0 : _ordersInCurrency;
            if (_ordersInCurrency == 1)
            {
                final ComboBox _currencyCombo = WizardHelper.addRepositoryComboBoxControl(_context, panel, 1, _document, "CurrencyId", RepositoryType.CurrencyList, "Waluta dla produktów", "Symbol", "CurrencyId", true, null,true);
                final Label rateLabel = WizardHelper.addNumericLabelControl(_context, panel, 2, null, null);
                rateLabel.setGravity(Gravity.LEFT);
                rateLabel.setPadding(20, 10, 0, 20);
                // A PLN or missing symbol leaves the combo's bound value as it is; any other
                // symbol is resolved to an id and selected.
                if (_document.getCurrencySymbol() != null)
                {
                    if (_document.getCurrencySymbol().equals("PLN"))
                    {
                    }
                    else
                    {
                        int currencyId = getCurrencyId(_document.getCurrencySymbol());
                        _currencyCombo.setSelectedObject(currencyId);
                    }
                }
                // Changing currency here updates the rate label and copies the choice into the
                // header combo. It passes true, so a PLN choice leaves the amount boxes visible.
                _currencyCombo.addOnSelectedChanged(new OnSelectedChanged()
                {
                    @Override
                    public void selectedChanged() throws Exception
                    {
                        prepareControlsForValues(_currencyCombo.getSelectedText(), rateLabel, true);
                        if (_currencyComboHeader != null)
                            _currencyComboHeader.setSelectedObject(getCurrencyId(_currencyCombo.getSelectedText()));
                    }
                });
            }
            // Multi-row customer combo with filters, sorting, restriction data and an add button
            // that runs _onClickButtonNewCustomer.
            _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context, panel, 2, _document, "CustomerId", RepositoryType.CustomerList, "Kontrahent", "Name", "CustomerId", EntityType.Customer, true, filterControls, filterColumns, customerRepositoryTypeData, clientSortSpecification, enableChoseCustomer, "Dodaj nowego kontrahenta  ", _onClickButtonNewCustomer, addButton);
            _customerCombo.setEnableClear(false);

            // The listener gets the same restriction data as the combo, so picking from it follows
            // the same customer-type rule.
            CustomerChooseListener clientChooseListener = new CustomerChooseListener(_context, customerRepositoryTypeData);
            _customerCombo.setOnClickListener(clientChooseListener);

            if (_document.getCustomerId() != null)
            {
                // An existing customer is shown, and the combo is disabled unless the document is
                // a copy.
                _customerCombo.setValue(_document.getCustomerId());
                _customerCombo.setEnabled(enableChoseCustomer);
            }

            Entity warehouseEntity = new Entity(EntityType.Warehouse.getValue());
            RepositoryType warehouseRepositoryType = RepositoryType.WarehouseList;
            EntityData warehouseRepositoryTypeData = new EntityData();
            // The warehouse list is restricted to entries whose ReadOnly flag is 0; the combo is
            // enabled per the document's isEnableWarehouse.
            warehouseRepositoryTypeData.setValue(warehouseEntity, "ReadOnly", 0);

            ComboBox warehouseCombo = WizardHelper.addRepositoryComboBoxControl(_context, panel, 3, _document, "WarehouseId", warehouseRepositoryType, "Magazyn", "Name", "WarehouseId", true, warehouseRepositoryTypeData, _document.isEnableWarehouse());
            warehouseCombo.setEnableClear(false);

            Panel panelBottom = WizardHelper.createGroupPanel(_context);
            stepPanel.addControl(panelBottom, new ControlLayoutInfo(2, null));

            ComboBox routeKindCombo = WizardHelper.addRepositoryComboBoxControl(_context, panelBottom, 0, _document, "RouteKindId", RepositoryType.RouteKindList, "Rodzaj kontaktu", "RouteName", "RouteKindId", true, null,true);
            routeKindCombo.setEnableClear(false);
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Linear scan of the currency repository; the last entry whose symbol matches wins, and 1 is
     * returned when none matches. Symbol must not be null, since equals is called on it.
     */
    private int getCurrencyId(String symbol) throws Exception
    {
        int currencyId = 1;
        CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
        List<Currency> currencyList = currencyListRepository.getCurrencyList();
        for (Currency cur1: currencyList)
        {
            if (symbol.equals(cur1.getSymbol()))
            {
                currencyId = cur1.getCurrencyId();
            }
        }
        return currencyId;
    }

    /**
     * Shows or hides the rate label and currency amount boxes for the given symbol. For a PLN
     * symbol the amount boxes are hidden only when changeWorthValue is false, as in the
     * header-step calls. A non-PLN symbol shows everything and recalculates the document's values.
     */
    private void prepareControlsForValues(String value, Label rateLabel, boolean changeWorthValue) throws Exception
    {
        if (FinancialDocument.isPLN(value))
        {
            rateLabel.setVisible(false);
            if(!changeWorthValue)
            {
                if (currentPayCurrencyAmountTextBox != null)
                    currentPayCurrencyAmountTextBox.setVisible(false);
                if (currencyWorthGrossTextBox != null)
                    currencyWorthGrossTextBox.setVisible(false);
                if (currencyWorthNetTextBox != null)
                    currencyWorthNetTextBox.setVisible(false);
            }
        }
        else
        {
            rateLabel.setVisible(true);
            // The rate comes from the document's converter, not from the selected combo entry.
            rateLabel.setText("Kurs: " + _document.getCurrencyConverter() + " zł");
            if (currentPayCurrencyAmountTextBox != null)
                currentPayCurrencyAmountTextBox.setVisible(true);
            if (currencyWorthGrossTextBox != null)
                currencyWorthGrossTextBox.setVisible(true);
            if (currencyWorthNetTextBox != null)
                currencyWorthNetTextBox.setVisible(true);
            _document.calculateValue();
        }
    }

    /**
     * Lays out number, dates, source number, remarks, amounts, discounts, reservation, postpone
     * and verification controls, depending on document type, variant and parameters; failures go
     * to ExceptionHandler.
     */
    private Step createBaseHeaderStep()
    {
        Step step = WizardHelper.createStep(_context, "Nagłówek", "Nagłówek");
        int showPriceView;
        try
        {
            // The price view flag is 1 only when ShowPriceViewOnDocumentDetail equals 4; a null
            // value or a read error gives 0, which shows the worth boxes.
            Integer value = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail);
            showPriceView = value != null && value.equals(4) ? 1 : 0;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            showPriceView = 0;
        }
        // True for the storekeeper variant on ZamowienieOdb, ZamowienieDost or Offer; it hides the
        // dates, advance payment, discount and reservation controls.
        final boolean storekeeperChoseUserOption = Variant.getVariant() == ApplicationVariant.MobileStorekeeper && (DocumentType.getType(_document.getType()) == DocumentType.ZamowienieOdb || DocumentType.getType(_document.getType()) == DocumentType.ZamowienieDost || DocumentType.getType(_document.getType()) == DocumentType.Offer);
        try
        {
            Panel stepPanel = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null) {
                stepPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }

            if (_menuErrors != null) {
                stepPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }

            Panel panel1 = WizardHelper.createGroupPanel(_context);
            stepPanel.addControl(panel1, new ControlLayoutInfo(0, null));

            WizardHelper.addTextBoxControl(_context, panel1, 1, _document, "Number", "Numer dokumentu", true, _document.isNumberEditable(), true);

            if (!storekeeperChoseUserOption) {

                // 2 = date locked, 3 = no later than today, 4 = no earlier than today
                Integer docCreationDateChange = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);

                boolean enabledDate;
                // Only mode 2 disables the date picker; modes 3 and 4 keep it enabled but bounded
                // below.
                switch (docCreationDateChange) {
                    case 0:
                        enabledDate = true;
                        break;

                    case 1:
                        enabledDate = true;
                        break;

                    case 2:
                        enabledDate = false;
                        break;

                    default:
                        enabledDate = true;
                        break;
                }
                DatePickerView datePickerView = WizardHelper.addDatePickerViewControl(_context, panel1, 2, _document, "IssueDate", "Data wystawienia", true, enabledDate);
                if (docCreationDateChange == 4) {
                    // The trader variant takes today from the application's own date; other
                    // variants use the device clock.
                    Date currentDate = Variant.getVariant() == ApplicationVariant.MobileTrader ? Application.getInstance()
                            .getApplication()
                            .getCurrentDate() : new Date(System.currentTimeMillis());
                    datePickerView.setMinDate(currentDate);
                }
                if (docCreationDateChange == 3) {
                    Date currentDate = Variant.getVariant() == ApplicationVariant.MobileTrader ? Application.getInstance()
                            .getApplication()
                            .getCurrentDate() : new Date(System.currentTimeMillis());
                    datePickerView.setMaxDate(currentDate);
                }

                // Every date change shows a warning toast built from the picked date and the
                // variant.
                datePickerView.setOnSelectedChanged(new OnSelectedChanged() {
                    @Override
                    public void selectedChanged() {
                        boolean isTraderVar = Variant.getVariant() == ApplicationVariant.MobileTrader;
                        MessageService.showWarningDateToast(datePickerView.getDate(), datePickerView.getContext(), isTraderVar);
                    }
                });
                WizardHelper.addDatePickerViewControl(_context, panel1, 3, _document, "CompletionDate", "Termin realizacji", true, true);
            }
            if (_document.getType() != DocumentType.Offer.getValue())
            {
                // enabledField is 1 only for the storekeeper variant on the three order types; the
                // source number box is then passed as not editable.
                int enabledField = DocumentType.getType(_document.getType().intValue()) == DocumentType.ZamowienieOdb || DocumentType.getType(_document.getType().intValue()) == DocumentType.ZamowienieDost || DocumentType.getType(_document.getType().intValue()) == DocumentType.Offer ? (Variant.getVariant() == ApplicationVariant.MobileStorekeeper ? 1 : 0) : 0;
                // The label is the customer order number for ZamowienieOdb and the supplier order
                // number for any other non-Offer type.
                WizardHelper.addTextBoxControl(_context, panel1, 4, _document, "SourceDocNumber", _document.getType() == DocumentType.ZamowienieOdb.getValue() ? "Numer zam. kontrahenta" : "Numer zam. dostawcy", false, enabledField == 0, false);
            }

            DocRemarksService docRemarksService = new DocRemarksService(_document.getType());
            docRemarksService.createDocRemarksControl(_context, panel1, 4, _document, null);

            WizardHelper.addMultiLineTextBoxControl(_context, panel1, 4, _document, "Remarks", "Uwagi", 3, false);

            // Reset on every header build: remarks become writable (1) only for order and offer
            // types in the KReceivedForEdit status, which the switch callback checks.
            AllowedWriteToRemarks = 0;
            if (_document.getType() == DocumentType.ZamowienieOdb.getValue() || _document.getType() == DocumentType.ZamowienieDost.getValue() || _document.getType() == DocumentType.Offer.getValue())
            {
                if (_document.getStatus() == DocumentStatus.KReceivedForEdit.getValue())
                    AllowedWriteToRemarks = 1;
            }

            Panel panel2 = WizardHelper.createGroupPanel(_context);
            stepPanel.addControl(panel2, new ControlLayoutInfo(1, null));
            // Same currency rule as on the customer step: REM forces it off.
            Integer _ordersInCurrency = ParameterManager.getInteger(ParameterType.OrdersInCurrency, 0);
            _ordersInCurrency = _document.getType() == DocumentType.REM.getValue() ? 0 : _ordersInCurrency;
            Label rateLabel = null;
            if (_ordersInCurrency == 1)
            {
                _currencyComboHeader = WizardHelper.addRepositoryComboBoxControl(_context, panel2, 1, _document, "CurrencyId", RepositoryType.CurrencyList, "Waluta", "Symbol", "CurrencyId", true, null,true);
                rateLabel = WizardHelper.addNumericLabelControl(_context, panel2, 2, null, null);
                rateLabel.setGravity(Gravity.LEFT);
                rateLabel.setPadding(20, 10, 0, 20);
                if (_document.getCurrencySymbol() != null)
                {
                    if (_document.getCurrencySymbol().equals("PLN"))
                    {
                    }
                    else
                    {
                        // Same last-match lookup as getCurrencyId, with 1 as the fallback id.
                        int currencyId = 1;
                        CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
                        List<Currency> currencyList = currencyListRepository.getCurrencyList();
                        for (Currency cur1: currencyList)
                        {
                            if (_document.getCurrencySymbol().equals(cur1.getSymbol()))
                            {
                                currencyId = cur1.getCurrencyId();
                            }
                        }
                        if (_currencyComboHeader != null)
                        {
                            _currencyComboHeader.setSelectedObject(currencyId);
                        }
                    }
                }
            }

            // Worth boxes appear only for non-REM documents with showPriceView 0; the currency
            // variants are stored in fields so prepareControlsForValues can toggle them.
            if (_document.getType() != DocumentType.REM.getValue())
            {
                if (showPriceView == 0)
                {
                    if (_ordersInCurrency == 1)
                        currencyWorthNetTextBox = WizardHelper.addNumericTextBoxControl(_context, panel2, 3, _document, "CurrencyWorthNet", "Netto w walucie", true, 2, true, false);
                    WizardHelper.addNumericTextBoxControl(_context, panel2, 4, _document, "WorthNet", "Netto", true, 2, false, false);
                    if (_ordersInCurrency == 1)
                        currencyWorthGrossTextBox = WizardHelper.addNumericTextBoxControl(_context, panel2, 5, _document, "CurrencyWorthGross", "Brutto w walucie", true, 2, true, false);
                    WizardHelper.addNumericTextBoxControl(_context, panel2, 6, _document, "WorthGross", "Brutto", true, 2, false, false);
                }

                // Advance payment is skipped for Offer; the discount box is enabled only when
                // ChangeDiscountByHand is set.
                if (!storekeeperChoseUserOption)
                {
                    if (_document.getType() != DocumentType.Offer.getValue())
                    {
                        if (_ordersInCurrency == 1)
                            currentPayCurrencyAmountTextBox = WizardHelper.addNumericTextBoxControl(_context, panel2, 7, _document, "CurrentPayCurrencyAmount", "Zaliczka w walucie", true, 2, true, true);
                        WizardHelper.addNumericTextBoxControl(_context, panel2, 8, _document, "CurrentPayAmount", "Zaliczka", true, 2, false, true);
                    }

                    Boolean valueIsEnabled = ParameterManager.getBoolean(ParameterType.ChangeDiscountByHand);
                    WizardHelper.addNumericTextBoxControl(_context, panel2, 9, _document, "Discount", "Rabat/Narzut %", true, 2, true, valueIsEnabled);
                    // Each discount-mode label is paired by position with a HdrDiscountMode value.
                    WizardHelper.addComboBoxControl(_context, panel2, 10, _document, "DiscountMode", "Łączenie rabatów", new String[]{"Zmień na wszystkich pozycjach", "Zamień na pozycji gdy rabat = 0%", "Kumuluj z rabatem na pozycji"}, new Integer[]{HdrDiscountMode.KZmienNaWszystkichPozycjach.getValue(), HdrDiscountMode.KZmienGdyObecnyZerowy.getValue(), HdrDiscountMode.KKumulujZObecnym.getValue()}, true);
                }
            }
            // _currencyComboHeader was created under the same condition above, so it is set here.
            // The first call applies the document's stored symbol, and the listener repeats it on
            // each change with changeWorthValue false, so PLN hides the amount boxes.
            if (_ordersInCurrency == 1)
            {
                String currencySymbol = _document.getCurrencySymbol();
                final Label finalRateLabel = rateLabel;
                prepareControlsForValues(currencySymbol, finalRateLabel, false);
                ComboBox final_currencyCombo = _currencyComboHeader;
                final_currencyCombo.addOnSelectedChanged(new OnSelectedChanged()
                {
                    @Override
                    public void selectedChanged() throws Exception
                    {
                        prepareControlsForValues(final_currencyCombo.getSelectedText(), finalRateLabel, false);
                    }
                });
            }
            if (_document.getType() == DocumentType.ZamowienieOdb.getValue() && !storekeeperChoseUserOption)
            {
                // Reservation mode maps Automatyczna to 1 and Ręczna to 0, shown only for
                // ZamowienieOdb outside the storekeeper header layout.
                WizardHelper.addComboBoxControl(_context, panel2, 11, _document, "AutoReservation", "Rezerwacja", new String[]{"Automatyczna", "Ręczna"}, new Integer[]{1, 0}, true);
                WizardHelper.addComboBoxControl(_context, panel2, 12, _document, "Priority", "Priorytet rezerwacji", new String[]{"Wysoki", "Średni", "Niski"}, new Integer[]{DocumentPriority.KPriorityHigh.getValue(), DocumentPriority.KPriorityMedium.getValue(), DocumentPriority.KPriorityLow.getValue()}, true);
            }

            // Stays null for Offer documents, which get no postpone option; later code checks for
            // that.
            CheckBox checkBoxPostpone = null;
            if(_document.getType() != DocumentType.Offer.getValue())
            {
                Panel panelPostponed = WizardHelper.createGroupPanel(_context);

                stepPanel.addControl(panelPostponed, new ControlLayoutInfo(2, null));
                checkBoxPostpone = WizardHelper.addCheckBoxControl(_context, panelPostponed, 13, _document, "IsPostponeDocument", "Czy zamówienie ma zostać odłożone?");
            }

            // Documents for verification get a checkbox and a hidden combo choosing the extra
            // document to create: PW or PZ for ZamowienieDost, Wz or Faktura for any other type.
            if (_document.isDocumentForVerify())
            {
                final Panel additionPanel;
                additionPanel = WizardHelper.createGroupPanel(_context);
                stepPanel.addControl(additionPanel, new ControlLayoutInfo(3, null));

                final CheckBox checkBox;
                checkBox = WizardHelper.addCheckBoxControl(_context, additionPanel, 14, _document, "VerificationEnded", "Czy zrealizować zamówienie na inny dokument?");

                String[] titles;
                Integer[] values;
                if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                    titles = new String[]{"Dokument PW", "Dokument PZ"};
                    values = new Integer[]{DocumentType.PW.getValue(),
                            DocumentType.PZ.getValue()};
                } else {
                    titles = new String[]{"Tylko dokument WZ", "Faktura FV + dokument WZ"};
                    values = new Integer[]{DocumentType.Wz.getValue(),
                            DocumentType.Faktura.getValue()};
                }

                final ComboBox comboBox;
                comboBox = WizardHelper.addComboBoxControl(_context, additionPanel, 15, _document, "CreateAdditionalDocumentsAfterVerification", "Utwórz dodatkowo dokument:", titles,
                        values, true);
                // Hidden until the checkbox is ticked, so no extra document type is chosen by
                // default.
                comboBox.setVisible(false);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                        comboBox.setVisible(isChecked);
                        if (isChecked)
                        {
                            // The scroll is posted to run after layout, so the panel and combo
                            // positions used for the offset are current.
                            step.post(new Runnable() {
                                          @Override
                                          public void run() {
                                              step.scrollTo((int) additionPanel.getY() + (int) comboBox.getY());
                                          }
                                      }
                            );
                            try {
                                // Ticking selects the first option for the order type: PW for
                                // ZamowienieDost, Wz for ZamowienieOdb, and nothing for other
                                // types.
                                if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                                    comboBox.getManager().setSelectedValue(DocumentType.PW.getValue());
                                } else if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                                    comboBox.getManager().setSelectedValue(DocumentType.Wz.getValue());
                                }
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                        // Unticking stores InvalidDocType, which clears the extra-document choice.
                        if (!isChecked)
                        {
                            try {
                                comboBox.getManager().setSelectedValue(DocumentType.InvalidDocType.getValue());
                            } catch (Exception e11)
                            {
                                e11.printStackTrace();
                            }
                        }
                    }
                });
                if (checkBoxPostpone != null) {
                    if(_document.getType() == DocumentType.ZamowienieDost.getValue() || _document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                        // For ZamowienieDost and ZamowienieOdb, postponing hides the verification
                        // checkbox and unticks it, then selects PW or Wz in the combo.
                        checkBoxPostpone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton b, boolean isChecked) {
                                checkBox.setVisible(!isChecked);
                                if(isChecked)
                                {
                                    checkBox.setChecked(false);
                                    try {
                                        if (_document.getType() == DocumentType.ZamowienieDost.getValue()) {
                                            comboBox.getManager().setSelectedValue(DocumentType.PW.getValue());
                                        } else if (_document.getType() == DocumentType.ZamowienieOdb.getValue()) {
                                            comboBox.getManager().setSelectedValue(DocumentType.Wz.getValue());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                        });
                    }

                    // A document in KReceivedForEdit status, including one the constructor moved
                    // there from KPostponed, starts with postpone unticked.
                    if(DocumentStatus.KReceivedForEdit.getValue()==_document.getStatus())
                        checkBoxPostpone.setChecked(false);
                }

            }

            // The page panel is attached last, after all groups are filled.
            step.addControl(stepPanel, new ControlLayoutInfo(1, null));
        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }
        return step;
    }

    /**
     * Reloads detail positions for the document's current warehouse, then clears the pending-load
     * flag that stepOneFunc checks.
     */
    @Override
    public void loadData(boolean useLastFilterValues) {
        mDetailListComponent.loadData(_document.getWarehouseId(), null, null, null, useLastFilterValues);
        _loadData = false;
    }

    /**
     * Re-queries the customer combo with the same rules as the customer step. When a customer is
     * set and the document is not a copy, empty restriction data is passed.
     */
    @Override
    public void refreshCustomerCombo() throws Exception
    {
        if (_customerCombo != null)
        {
            EntityData customerToRepositoryTypeData = new EntityData();
            Entity customerToEntity = new Entity(EntityType.Customer.getValue());
            if (_document.getCustomerId() == null || _document.isCopyDocument())
            {
                Integer customerTypeTo = null;
                switch (DocumentType.getType(_document.getType()))
                {
                    case ZamowienieOdb:
                    case Offer:

                        customerTypeTo = 1;
                        break;

                    case ZamowienieDost:
                        customerTypeTo = 2;
                        break;
                }
                customerToRepositoryTypeData.setValue(customerToEntity, "CustomerTypeId", customerTypeTo);

                customerToRepositoryTypeData.setValue(customerToEntity, "DeleteProposal", false);
            }
            _customerCombo.getManager().refresh(customerToRepositoryTypeData);
        }
    }

    /**
     * Opens the customer editor only if access to add customers is granted; otherwise the message
     * filled by the access check is shown.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {

                AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                StringBuffer messageBuffer = new StringBuffer();
                if (accessDefinitionRepository.CheckAccessDefinition(
                        AccessCode.KKontrahenci,
                        AccessRange.KDodawanie,
                        null,
                        messageBuffer)) {
                    WaproMobileApplication application = (WaproMobileApplication) ((Activity) _context).getApplication();

                    // ZamowienieOdb flags a recipient request and ZamowienieDost a supplier
                    // request; for other types, such as Offer, neither flag is set.
                    if (_document.getType() == DocumentType.ZamowienieOdb.getValue())
                        application.RequestRecipient = true;
                    else if (_document.getType() == DocumentType.ZamowienieDost.getValue())
                        application.RequestSupplier = true;
                    // The result comes back under CustomerRequestCode, separate from the summary's
                    // request code.
                    application.startActivityForResult(_context, WindowType.CustomerEdit, CustomerRequestCode);
                } else {
                    Toast.makeText(_context, messageBuffer, Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Copying a position goes straight to the detail list component.
     */
    @Override
    public void duplicatePosition(DocumentDetail beginDocumentDetail)
    {
        mDetailListComponent.duplicatePosition(beginDocumentDetail);
    }

}
