/*
 * Drives a multi-step wizard for creating or editing a warehouse document. The steps are customer
 * and warehouse choice, detail lines, header fields and an end marker, and the header-only mode
 * keeps just the last two. The constructor builds the steps at the inherited index fields and then
 * hooks _switchToNextClicked, which branches on the current step index. That handler validates the
 * chooser step and reloads the detail list, checks the details, or sends the header step's
 * document to a separate summary window. The handlers share _document, mDetailListComponent, the
 * _loadData flag and the lazily loaded _appConfig.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.ControlLayoutInfo;
import ZallaTia.Common.ElementDescription;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import ZallaTia.Controls.Wizard.OnSwitchClicked;
import ZallaTia.Controls.Wizard.Step;
import ZallaTia.Controls.Wizard.StepType;
import ZallaTia.Controls.Wizard.Wizard;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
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
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.docRemarks.DocRemarksService;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.repository.RepositoryType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.service.MessageService;

/**
 * Wizard controller for warehouse documents. Which controls appear depends on the document type,
 * the application variant and stored parameters.
 */
public class WarehouseDocumentEditActivity extends BaseDocumentEditWizard {

    private static final String StepChoseUserAndWarehouse = "Wybór kontrahenta";
    private static final String WarehouseName = "Magazyn";
    private static final String SourceWarehouseName = "Magazyn źródłowy";
    private static final String TargetWarehouseName = "Magazyn docelowy";
    private static final String CustomerName = "Kontrahent";
    private static final String NumberLabel = "Numer dokumentu";
    /**
     * Public issue-date captions, chosen in createBaseHeaderStep by document type. The PZ and PW
     * captions hold identical text.
     */
    public static final String IssueDateLabelPZ = "Data przyjęcia";
    public static final String IssueDateLabelPW = "Data przyjęcia";
    public static final String IssueDateLabelWZ = "Data wydania";
    public static final String IssueDateLabelSU = "Data wykonania usługi";

    private static final String RemarksLabel = "Uwagi";
    private static final String StepBaseHeaderTitle = "Nagłówek";
    private static final String StepDetailsTitle = "Pozycje";
    private static final String StepEndTitle = "Podsumowanie dokumentu";
    /**
     * Caption for the first entry of the trade-document combo, which has value -1. When the user
     * may add neither trade type, it is swapped for TypBrakUprawnien.
     */
    private static final String TypPusty = "- wybierz rodzaj dokumentu -";
    private static final String TypBrakUprawnien = "- brak uprawnień -";

    private static final String TypFaktura = "Faktura sprzedaży";
    private static final String TypParagon = "Paragon";

    private static final String TradeDocTypeLabel = "Rejestruj dokument handlowy";
    private static final String FilterCustomerTypeLabel = "Typ kontrahenta";
    private static final String FilterCustomerClassificationLabel = "Klasyfikacja";
    private static final String FilterCustomerGroupLabel = "Grupa cenowa";

    private static final String PriceNetto = "netto";
    private static final String PriceBrutto = "brutto";
    private static final String TradePriceFormLabel = "Obliczanie wg. cen";
    private static final String StepChoseWarehouse = "Wybór magazynu";

    private static final String RouteKindName = "Rodzaj kontaktu";


    /**
     * Created only by createChoseUserAndWarehouseStep, and only for types other than Mw and REM.
     * It stays null in header-only mode, which is why refreshCustomerCombo checks it.
     */
    private ComboBox _customerCombo;

    /**
     * Optional menu entries placed at layout (-1, 1) on the page panel of both the chooser step
     * and the header step. Either may be null.
     */
    private final MenuItem _menuDelete;
    private final MenuItem _menuErrors;


    /**
     * In header-only mode the chooser and details steps are never built, so these two fields stay
     * null.
     */
    private Step _stepChoseUserAndWarehouse;
    private Step _stepBaseHeader;
    private Step _stepEndHeader;
    private Step _stepDetails;

    /**
     * Runs the next-step handler and then asks the wizard to move on with false. The handler's
     * boolean result is not used here.
     */
    public void nextClicked() throws Exception {
        OnSwitchClicked next = _switchToNextClicked;
        if (next != null) {
            next.clicked();
            _wizard.nextClicked(false);
        }
    }

    /**
     * Returns true for the chooser step, for other unmatched indices and for details that pass
     * isDetailsCorrect. The header step returns false in both of its outcomes, so the wizard does
     * not advance by itself.
     */
    private final OnSwitchClicked _switchToNextClicked = new OnSwitchClicked() {
        @Override
        public boolean clicked() throws Exception {
            // The preferences are loaded once, on first use, because the chooser branch reads
            // SortByDocumentPos from them.
            if(_appConfig == null){
                _appConfig = Application.getInstance().getApplication().getAppConfigurationPrefs();
                _appConfig.loadPreferences();
            }

            // In header-only mode the chooser and details indices are -1, so a current index of 0
            // can only match _baseHeaderStepIndex.
            int currentStepIndex = _wizard.getCurrentStepIndex();
            EntityData containerData = new EntityData();
            Entity entity = new Entity(EntityType.Document.getValue());

            if (currentStepIndex == _chooseUserStepIndex) {
                // The list is reloaded only if the step validates and either _loadData is set or
                // the document is new. Passing this step again on an existing document after
                // loading leaves the list as it is.
                if (_stepChoseUserAndWarehouse.validate() && (_loadData || _document.getState() == EntityState.New)) {

                    // SortByDocumentPos defaults to true. The selected-position filter is applied
                    // only when it is false and the document already has lines.
                    if (_document.hasDetails() && !_appConfig.getValue("SortByDocumentPos", true)) {
                      mDetailListComponent.filterSelectedPosition(true);
                    }

                    // loadData clears _loadData, so a later pass over this step on a saved
                    // document skips the reload.
                    loadData(false);

                }
                return true;
            } else if (currentStepIndex == _detailsStepIndex) {
                // Resets the trade-document choice to -1, the value of the combo's first entry,
                // each time the user leaves the details step.
                _document.setDocType_docWh(-1);
                return isDetailsCorrect();
            } else if (currentStepIndex == _baseHeaderStepIndex) {

                // On a valid header, the document is wrapped with IsReview false, the summary
                // title, the step count and the fake summary index. It is stored under the
                // DocumentCard window type, and that window is then opened with the
                // DOCUMENT_SUMMARY request code.
                if (_stepBaseHeader.validate()) {
                    _wizard.setupSteps();

                    WaproMobileApplication application = ((WaproMobileApplication) ((BaseActivity) _context).getApplication());

                    containerData.addEntityElement(entity, _document);
                    containerData.setValue(entity, "IsReview", false);
                    containerData.setValue(entity, "Title", StepEndTitle);
                    containerData.setValue(entity, "StepsCount", _stepsCount);
                    containerData.setValue(entity, "CurrentStepIndex", _fakeSummaryStepIndex);

                    application.addContainerData(WindowType.DocumentCard.getValue(), containerData);
                    application.startActivityForResult(_context, WindowType.DocumentCard, FakeStepType.DOCUMENT_SUMMARY.getValue());
                    return false;
                } else {
                    // Invalid header fields are reported through the wizard, and the step stays
                    // where it is.
                    _wizard.validationError();
                    return false;
                }
            }
            // Any other index, such as the fake summary step, lets the wizard proceed.
            return true;
        }
    };


    /**
     * The order matters. The super call sets the shared fields, the step indices are fixed next,
     * the steps are added in wizard order, and the handler is registered last. Header-only mode
     * uses two steps: header at index 0 and summary at index 1.
     */
    WarehouseDocumentEditActivity(Context context, Wizard wizard, Document document, boolean onlyHeader,
                                  MenuItem menuDelete, MenuItem menuErrors) throws Exception {
        super(context, wizard, document, onlyHeader);

        _menuDelete = menuDelete;
        _menuErrors = menuErrors;

        if (_onlyHeader) {
            _stepsCount = 2;
            _chooseUserStepIndex = -1;
            _detailsStepIndex = -1;
            _baseHeaderStepIndex = 0;
            _fakeSummaryStepIndex = 1;
        } else {

            // A new REM document gets a default customer and warehouse before its chooser step is
            // built, so the warehouse combo opens with a value already set.
            if(DocumentType.getType(_document.getType()) == DocumentType.REM && _document.getState() == EntityState.New) {
                initControlFieldsForRemDocument();
            }

            _stepChoseUserAndWarehouse = createChoseUserAndWarehouseStep();
            _wizard.addControl(_stepChoseUserAndWarehouse, new ControlLayoutInfo(_chooseUserStepIndex, null));

            // Example: a Wz document with ShowOnStockByDefault on gives true. A PZ document gives
            // false whatever the parameter says.
            boolean showOnStock = (
                    (
                            DocumentType.getType(document.getType()) == DocumentType.Wz ||
                                    DocumentType.getType(document.getType()) == DocumentType.RW ||
                                    DocumentType.getType(document.getType()) == DocumentType.Mw ||
                                    DocumentType.getType(document.getType()) == DocumentType.REM
                    ) &&
                            ParameterManager.getBoolean(ParameterType.ShowOnStockByDefault)
            );
            _stepDetails = createDetailsStep(StepDetailsTitle, showOnStock);

            _wizard.addControl(_stepDetails, new ControlLayoutInfo(_detailsStepIndex, null));
        }

        _stepBaseHeader = createBaseHeaderStep();
        // In header-only mode the header is the first step, so it is marked as Begin.
        if (_onlyHeader) {
            _stepBaseHeader.setStepType(StepType.Begin);
        }
        _wizard.addControl(_stepBaseHeader, new ControlLayoutInfo(_baseHeaderStepIndex, null));

        // The end step only occupies the summary index. Reaching it from the header opens the
        // DocumentCard window instead.
        _stepEndHeader = createFakeEndStep(StepEndTitle);
        _stepEndHeader.setStepType(StepType.End);
        _wizard.addControl(_stepEndHeader, new ControlLayoutInfo(_fakeSummaryStepIndex, null));

        _wizard.setOnSwitchToNextClicked(_switchToNextClicked);
    }

    /**
     * Sets the document's customer and warehouse to the first entries returned by each repository.
     * If a list is empty, that id is left unchanged.
     */
    private void initControlFieldsForRemDocument() throws Exception {
        if ((DocumentType.getType(_document.getType()) == DocumentType.REM) || (DocumentType.getType(_document.getType()) == DocumentType.Mw)) {
            _stepChoseUserAndWarehouse = WizardHelper.createStep(_context, StepChoseWarehouse, StepChoseWarehouse);
        } else {
            _stepChoseUserAndWarehouse = WizardHelper.createStep(_context, StepChoseUserAndWarehouse, StepChoseUserAndWarehouse);
        }
        List<IEntityElement> entityList = (new CustomerRepository(null)).getEntityList();
        if(entityList.size() > 0) {
            _document.setCustomerId(((Customer)entityList.get(0)).getCustomerId());
        }
        entityList = (new WarehouseRepository(null)).getEntityList();
        if(entityList.size() > 0) {
            _document.setWarehouseId(((Warehouse)entityList.get(0)).getWarehouseId());
        }
    }


    /**
     * Builds the chooser page. It holds the optional menus, the document title and a group with
     * the customer and warehouse combos. A second group for the contact kind appears when the type
     * and variant allow it. If any call throws, the exception is handled and the step is returned
     * with the controls added so far.
     */
    private Step createChoseUserAndWarehouseStep() {
        Step step;
        if((DocumentType.getType(_document.getType()) == DocumentType.REM) || (DocumentType.getType(_document.getType()) == DocumentType.Mw)) {
            step = WizardHelper.createStep(_context, StepChoseWarehouse, StepChoseWarehouse);
        } else {
            step = WizardHelper.createStep(_context, StepChoseUserAndWarehouse, StepChoseUserAndWarehouse);
        }
        Panel stepPanel;

        try {

            stepPanel = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null) {
                stepPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                stepPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }

            step.addControl(stepPanel, new ControlLayoutInfo(0, null));

            WizardHelper.addDocumentTitle(_context, stepPanel, _document);

            String sourceOrTargetWarehouse;

            Panel stepGroup = WizardHelper.createGroupPanel(_context);

            stepPanel.addControl(stepGroup, new ControlLayoutInfo(1, null));

            // These flags decide whether a customer combo appears (neither flag set), whether a
            // target warehouse combo appears (Mw), and which warehouse caption is used.
            boolean isMwDoc = _document.getType().intValue() == DocumentType.Mw.getValue();
            boolean isRemDoc = _document.getType().intValue() == DocumentType.REM.getValue();

            if(!isMwDoc && !isRemDoc) {
                // The two lists run in parallel. Filter control i is paired with field name i:
                // classification, customer type, then price group.
                List<IControl> filterControlsLst = new ArrayList<>();
                List<String> filterFieldsLst = new ArrayList<>();

                filterControlsLst.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerClassificationList, FilterCustomerClassificationLabel, "Name", "ClassificationId"));
                filterFieldsLst.add("ClassificationId");

                filterControlsLst.add(BusinessFilterFactory.createCustomerTypeFilter(_context, FilterCustomerTypeLabel, "Name", "CustomerTypeId"));
                filterFieldsLst.add("CustomerTypeId");

                filterControlsLst.add(BusinessFilterFactory.createComboFilter(_context, RepositoryType.CustomerGroupList, FilterCustomerGroupLabel, "Name", "GroupId"));
                filterFieldsLst.add("GroupId");

                List<SortSpecification> sortSpecificationList = new ArrayList<>();
                SortSpecification sortSpecification = new SortSpecification(new ElementDescription("Name"), SortDirection.Ascending);
                sortSpecificationList.add(sortSpecification);

                Entity entity = new Entity(EntityType.Customer.getValue());
                EntityData containerData = new EntityData();
                // DeleteProposal false is passed only for new documents. refreshCustomerCombo
                // applies the same rule, so a refresh queries the list under the same condition.
                if (_document.getState() == EntityState.New) {
                    containerData.setValue(entity, "DeleteProposal", false);
                }

                // With no customer set, the combo refreshes and takes its default value. With a
                // customer already set, it is editable only for copied documents; the setEnabled
                // call below applies the same flag.
                boolean refreshIfEmpty = (_document.getCustomerId() != null) ? _document.isCopyDocument() : true;
                // A default customer is applied only when the document has none yet.
                boolean useDefaultValue = (_document.getCustomerId() == null);

                // Placed at row 2 of the group. Its extra button opens the new-customer flow in
                // _onClickButtonNewCustomer.
                _customerCombo = WizardHelper.addRepositoryMultiRowComboBoxWithButtonControl(_context, stepGroup, 2, _document,
                        "CustomerId",
                        RepositoryType.CustomerList,
                        CustomerName, "Name", "CustomerId",
                        EntityType.Customer, true,
                        filterControlsLst, filterFieldsLst, containerData, sortSpecificationList, refreshIfEmpty,
                        "Dodaj nowego kontrahenta  ",
                        _onClickButtonNewCustomer,
                        useDefaultValue);

                // Clearing is disabled so the customer field cannot be emptied from the combo.
                _customerCombo.setEnableClear(false);

                // The listener gets the same containerData as the combo, so its selection window
                // sees the same DeleteProposal setting.
                CustomerChooseListener listener = new CustomerChooseListener(_context, containerData);

                _customerCombo.setOnClickListener(listener);

                if (_document.getCustomerId() != null) {
                    _customerCombo.setValue(_document.getCustomerId());
                    _customerCombo.setEnabled(refreshIfEmpty);
                }
            }

            Entity warehouseEntity = new Entity(EntityType.Warehouse.getValue());
            EntityData warehouseContainerData = new EntityData();
            // ReadOnly 0 is passed to the warehouse list. The same container is reused for the
            // target warehouse combo of Mw documents.
            warehouseContainerData.setValue(warehouseEntity, "ReadOnly", 0);

            // Example: an Mw document shows SourceWarehouseName at row 2 and TargetWarehouseName
            // at row 3. Other types show WarehouseName at row 2 only. Both combos are enabled
            // according to isEnableWarehouse.
            sourceOrTargetWarehouse = (isMwDoc) ? SourceWarehouseName : WarehouseName;
            WizardHelper.addRepositoryComboBoxControl(_context, stepGroup, 2,
                    _document, "WarehouseId", RepositoryType.WarehouseList,
                    sourceOrTargetWarehouse, "Name", "WarehouseId", true, warehouseContainerData, _document.isEnableWarehouse()).setEnableClear(false);

            if (isMwDoc) {
                WizardHelper.addRepositoryComboBoxControl(_context, stepGroup, 3, _document, "TargetWarehouseId",
                        RepositoryType.WarehouseList, TargetWarehouseName, "Name", "WarehouseId", true, warehouseContainerData, _document.isEnableWarehouse()).setEnableClear(false);
            }

            // The contact-kind combo goes into its own group at panel position 2. It appears only
            // for types other than Mw and REM, and never in the MobileStorekeeper variant.
            if (!isMwDoc && !isRemDoc && (Variant.getVariant() != ApplicationVariant.MobileStorekeeper)) {

                stepGroup = WizardHelper.createGroupPanel(_context);

                stepPanel.addControl(stepGroup, new ControlLayoutInfo(2, null));

                WizardHelper.addRepositoryComboBoxControl(_context, stepGroup, 4, _document, "RouteKindId",
                        RepositoryType.RouteKindList, RouteKindName, "RouteName", "RouteKindId", true, null, true).setEnableClear(false);

            }
        } catch (Exception e) {
            // A failure while building controls does not abort the wizard. The partly filled step
            // is still returned below.
            ExceptionHandler.handleException(e);
        }

        return step;
    }


    /**
     * Builds the header page. Group 0 holds the number, issue date, document remarks and a remarks
     * box. Group 1 holds trade-document settings for qualifying Su and Wz documents. Group 2 holds
     * the postpone switch for PW and PZ documents. The page panel is attached at step position 1.
     */
    private Step createBaseHeaderStep() {
        Step step = WizardHelper.createStep(_context, StepBaseHeaderTitle, StepBaseHeaderTitle);
        int rowIndex;
        Panel stepPanel;
        Panel stepGroup;

        try {
            stepPanel = WizardHelper.createPagePanel(_context);

            if (_menuDelete != null) {
                stepPanel.addControl(_menuDelete, new ControlLayoutInfo(-1, 1));
            }
            if (_menuErrors != null) {
                stepPanel.addControl(_menuErrors, new ControlLayoutInfo(-1, 1));
            }

            stepGroup = WizardHelper.createGroupPanel(_context);
            stepPanel.addControl(stepGroup, new ControlLayoutInfo(0, null));

            // Rows start at 1, and each added control takes the next number through the
            // post-increment.
            rowIndex = 1;
            WizardHelper.addTextBoxControl(_context, stepGroup, rowIndex++, _document, "Number",
                    NumberLabel, true, _document.isNumberEditable(), true);

            // Types not listed in the switch, such as REM, keep an empty date caption.
            String issueDateLabel = "";
            switch (DocumentType.getType(_document.getType())) {
                case Wz:
                case RW:
                case Mw:
                    issueDateLabel = IssueDateLabelWZ;
                    break;
                case PW:
                    issueDateLabel = IssueDateLabelPW;
                    break;
                case PZ:
                    issueDateLabel = IssueDateLabelPZ;
                    break;
                case Su:
                    issueDateLabel = IssueDateLabelSU;
                    break;
            }

            // DocCreationDateChange defaults to 1, which allows free date editing. Value 2 locks
            // the date, 3 allows editing but caps it at today, and 4 allows editing with today as
            // the lower limit.
            Integer dateChange = ParameterManager.getInteger(ParameterType.DocCreationDateChange, 1);
            boolean allowDateChange = dateChange != 2;

            final DatePickerView datePickerView = WizardHelper.addDatePickerViewControl(_context, stepGroup, rowIndex++,
                    _document, "IssueDate", issueDateLabel, true, allowDateChange);

            if (dateChange == 4) {
                // In the MobileTrader variant, today comes from the application's current date.
                // Other variants use the system clock.
                datePickerView.setMinDate(Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis()) :
                Application.getInstance().getApplication().getCurrentDate());
            }

            if (dateChange == 3) {
                datePickerView.setMaxDate(Variant.getVariant() != ApplicationVariant.MobileTrader ? new Date(System.currentTimeMillis()) :
                Application.getInstance().getApplication().getCurrentDate());
            }

            // Every date change shows a warning toast. The descending flag passed with it is true
            // only in the MobileTrader variant.
            datePickerView.setOnSelectedChanged(new OnSelectedChanged() {
                @Override
                public void selectedChanged() {
                    boolean descending = Variant.getVariant() == ApplicationVariant.MobileTrader;
                    MessageService.showWarningDateToast(datePickerView.getDate(), datePickerView.getContext(), descending);
                }
            });

            DocRemarksService docRemarksService = new DocRemarksService(_document.getType());

            // rowIndex is not advanced here, so the multi-line remarks box below is given the same
            // row number as this control.
            docRemarksService.createDocRemarksControl(_context, stepGroup, rowIndex, _document, null);

            WizardHelper.addMultiLineTextBoxControl(_context, stepGroup, rowIndex++, _document, "Remarks",
                    RemarksLabel, 3, false);

            // Since && binds tighter than ||, this means not MobileStorekeeper and (Su or (Wz and
            // not getWzWithoutTradeDocument)). Example: an Su document qualifies, and a Wz
            // document qualifies only while getWzWithoutTradeDocument is false.
            if ((Variant.getVariant() != ApplicationVariant.MobileStorekeeper) && (
                    _document.getType().intValue() == DocumentType.Su.getValue() ||
                            _document.getType().intValue() == DocumentType.Wz.getValue() &&
                    !_document.getWzWithoutTradeDocument())) {

                rowIndex = 1;

                stepGroup = WizardHelper.createGroupPanel(_context);
                stepPanel.addControl(stepGroup, new ControlLayoutInfo(1, null));

                List<String> docTypeLabels = new ArrayList<>();
                // The labels and values are parallel lists. Entry 0, with value -1, is the empty
                // choice that the details step writes back into DocType_docWh.
                List<Integer> docTypeValues = new ArrayList<>();

                docTypeLabels.add(TypPusty);
                docTypeValues.add(-1);

                try {
                    // Each trade type is offered only if the add-access check passes for it. If a
                    // check throws, the entries collected so far are kept.
                    AccessDefinitionRepository accDefRep = new AccessDefinitionRepository(null);
                    if (accDefRep.CheckAccessDefinition(DocumentType.Faktura, AccessRange.KDodawanie, null, null)) {
                        docTypeLabels.add(TypFaktura);
                        docTypeValues.add(DocumentType.Faktura.getValue());
                    }

                    if (accDefRep.CheckAccessDefinition(DocumentType.Paragon, AccessRange.KDodawanie, null, null)) {
                        docTypeLabels.add(TypParagon);
                        docTypeValues.add(DocumentType.Paragon.getValue());
                    }
                } catch (Exception ex) {
                    ExceptionHandler.handleException(ex);
                }

                // sama pusta pozycja na liście oznacza brak uprawnień
                if (docTypeLabels.size() == 1 && docTypeLabels.get(0) == TypPusty) {
                    docTypeLabels.set(0, TypBrakUprawnien);
                }
                // Each list is copied into a presized array of the same length for the combo API.
                String[] labelsDocTypeTab = new String[docTypeLabels.size()];
                Integer[] valuesDocTypeTab = new Integer[docTypeValues.size()];
                labelsDocTypeTab = docTypeLabels.toArray(labelsDocTypeTab);
                valuesDocTypeTab = docTypeValues.toArray(valuesDocTypeTab);

                ComboBox combo = WizardHelper.addComboBoxControl(_context, stepGroup, rowIndex++, _document,
                        "DocType_docWh", TradeDocTypeLabel, labelsDocTypeTab, valuesDocTypeTab, true);

                // With only the no-access entry left, the combo is shown disabled. Otherwise it is
                // enabled.
                if (docTypeLabels.size() == 1 && docTypeLabels.get(0) == TypBrakUprawnien) {
                    combo.setEnabled(false);
                } else {
                    combo.setEnabled(true);
                }

            // The net/gross price-form combo belongs to the same conditional group, placed after
            // the trade-document combo. Its labels map to PriceForm.KNetto and PriceForm.KBrutto
            // in that order.
            String[] labelsWarehouseTab = new String[]{
                        PriceNetto, PriceBrutto
            };
            Integer[] valuesWarehouseTab = new Integer[]{
                        PriceForm.KNetto.getValue(),
                        PriceForm.KBrutto.getValue(),
            };

            WizardHelper.addComboBoxControl(_context, stepGroup, rowIndex++, _document,
                        "PriceForm_docWh", TradePriceFormLabel, labelsWarehouseTab, valuesWarehouseTab, false, false);
            }

            if(_document.getType().intValue() == DocumentType.PW.getValue()) {
                rowIndex = 1;

                stepGroup = WizardHelper.createGroupPanel(_context);
                stepPanel.addControl(stepGroup, new ControlLayoutInfo(2, null));

                // For PW, the postponed state comes only from SetPWDocAsPostponed. The checkbox is
                // locked, its caption suffix reflects that same parameter, and a red note is added
                // beneath it.
                boolean isPostponeDocument = ParameterManager.getBoolean(ParameterType.SetPWDocAsPostponed);

                final CheckBox postponeSwitch = WizardHelper.addCheckBoxControl(_context, stepGroup, rowIndex++,
                        _document, "IsPostponeDocument", " Dokument odłożony w czasie? - " + (isPostponeDocument ? "TAK" : "NIE"));

                postponeSwitch.setEnabled(false);
                postponeSwitch.setChecked(isPostponeDocument);
                Label label = WizardHelper.addLabelControl(_context, stepGroup, rowIndex++, null, null);
                label.setText("Dokumenty odłożone w czasie nie zmieniają stanu na magazynie.");
                label.setEnabled(true);
                label.setTextColor(Color.RED);

            }

            if(_document.getType().intValue() == DocumentType.PZ.getValue()) {
                rowIndex = 1;

                stepGroup = WizardHelper.createGroupPanel(_context);
                stepPanel.addControl(stepGroup, new ControlLayoutInfo(2, null));

                // For PZ, SetPZDocAsPostponed decides the switch. Value 3 makes it editable but
                // starts it unchecked, value 2 checks it and locks it, and any other value leaves
                // it unchecked and locked.
                Integer postponeSwitchValue = ParameterManager.getInteger(ParameterType.SetPZDocAsPostponed);

                final CheckBox postponeSwitch = WizardHelper.addCheckBoxControl(_context, stepGroup, rowIndex++,
                    _document, "IsPostponeDocument", " Dokument odłożony w czasie?");

                postponeSwitch.setEnabled(postponeSwitchValue == 3);
                postponeSwitch.refresh(postponeSwitch.getIsChecked());
                postponeSwitch.setChecked(postponeSwitchValue == 2);
                Label label = WizardHelper.addLabelControl(_context, stepGroup, rowIndex++, null, null);
                label.setText("Dokumenty odłożone w czasie nie zmieniają stanu na magazynie.");
                label.setEnabled(true);
                label.setTextColor(Color.RED);
            }

            // The page panel is attached only after all of its groups have been added.
            step.addControl(stepPanel, new ControlLayoutInfo(1, null));

        } catch (Exception e) {
            ExceptionHandler.handleException(e);
        }

        return step;
    }


    @Override
    public void loadData(boolean scanned) {
        // The Service product-type value is passed unchanged, for example for Su. For the listed
        // warehouse types it becomes -typ - 1, its bitwise complement, so a value v of 0 becomes
        // -1 and 2 becomes -3.
        int typ = ProductTypeType.Service.getValue();

        if(DocumentType.getType(_document.getType()) == DocumentType.Wz ||
           DocumentType.getType(_document.getType()) == DocumentType.RW ||
           DocumentType.getType(_document.getType()) == DocumentType.PW ||
           DocumentType.getType(_document.getType()) == DocumentType.PZ ||
           DocumentType.getType(_document.getType()) == DocumentType.REM ||
           DocumentType.getType(_document.getType()) == DocumentType.Mw) {
            typ = -typ - 1;
        }

        // The list is loaded for the document's warehouse. Clearing _loadData stops the chooser
        // step from reloading on its next pass.
        mDetailListComponent.loadData(_document.getWarehouseId(), null, typ, null, scanned);
        _loadData = false;
    }

    @Override
    public void refreshCustomerCombo() throws Exception {
        if (_customerCombo != null) {
            Entity entity = new Entity(EntityType.Customer.getValue());
            EntityData containerData = new EntityData();
            if (_document.getState() == EntityState.New) {
                containerData.setValue(entity, "DeleteProposal", false);
            }
            _customerCombo.getManager().refresh(containerData);
        }
    }

    @Override
    public void duplicatePosition(DocumentDetail detail) {
        mDetailListComponent.duplicatePosition(detail);
    }

    /**
     * Opens the customer editor with CustomerRequestCode only if the user may add customers.
     * Otherwise it shows, as a long toast, the message the access check wrote into
     * exceptionMsBuff.
     */
    private final View.OnClickListener _onClickButtonNewCustomer = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AccessDefinitionRepository accDefRepository = new AccessDefinitionRepository(null);
                StringBuffer exceptionMsBuff = new StringBuffer();
                if (accDefRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KDodawanie, null, exceptionMsBuff)) {
                    final WaproMobileApplication application = ((WaproMobileApplication) ((Activity) _context).getApplication());
                    application.startActivityForResult(_context, WindowType.CustomerEdit, CustomerRequestCode);
                } else {
                    Toast.makeText(_context, exceptionMsBuff, Toast.LENGTH_LONG).show();
                }
            } catch (Exception ex) {
                ExceptionHandler.handleException(ex);
            }
        }
    };
}
