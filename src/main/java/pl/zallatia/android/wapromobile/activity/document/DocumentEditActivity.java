/*
 * Runs the step-by-step editor for one trade, order/offer or warehouse document. onCreate reads a
 * create or edit request that the application container holds under the DocumentEdit window key.
 * It builds or loads a Document business object, wraps a Wizard, and hands both to a type-specific
 * BaseDocumentEditWizard helper held in _docWizard. Step switches, toolbar buttons, hardware key
 * events and two barcode broadcast receivers all go through the shared fields CurrentStepIndex and
 * _topToolBarActiveIndex, so scans and extended-reader keys reach the detail list only on the
 * active step. Saving validates the header, calls saveDocument and then persist, finishes, and may
 * start a follow-up document through the same container mechanism. Results from child windows
 * arrive in onActivityResult; some are parked in fields and used once in onPostResume.
 */
package pl.zallatia.android.wapromobile.activity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.OnCloseFiltersWindow;
import ZallaTia.Controls.Dialog.MessageDialog;
import ZallaTia.Controls.Dialog.OnClickListener;
import ZallaTia.Controls.Menu.MenuItem;
import ZallaTia.Controls.Wizard.OnEndClicked;
import ZallaTia.Controls.Wizard.OnSaveClicked;
import ZallaTia.Controls.Wizard.OnSwitchStep;
import ZallaTia.Controls.Wizard.Wizard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.presentation.control.DocumentDetailListComponent;
import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.R;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.activity.BaseEditActivity;
import pl.zallatia.android.wapromobile.activity.FakeStepType;
import pl.zallatia.android.wapromobile.activity.WindowType;
import pl.zallatia.android.wapromobile.activity.common.QuestionDialog;
import pl.zallatia.android.wapromobile.activity.customer.CustomerChooseListener;
import pl.zallatia.android.wapromobile.barcodescanner.BarcodeBroadcastReceiver;
import pl.zallatia.android.wapromobile.barcodescanner.OnBarcodeScannedListener;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.document.Document;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetail;
import pl.zallatia.android.wapromobile.entity.document.DocumentDetailFactory;
import pl.zallatia.android.wapromobile.entity.document.DocumentOrderBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentStatus;
import pl.zallatia.android.wapromobile.entity.document.DocumentTradeBL;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.document.DocumentWarehouseBL;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.DocumentErrorRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Owns a single _documentEntity for the activity's lifetime: every listener below reads or changes
 * that same object, and it stays null when the container holds no usable request or the type code
 * matches no branch of the creation switch.
 */
public class DocumentEditActivity extends BaseEditActivity {

    /**
     * Fixed broadcast action that registerSReceiver listens for on every resume; the scanned text
     * arrives in the extra named by DATA.
     */
    private static final String ACTION_DATA_CODE_RECEIVED = "com.sunmi.scanner.ACTION_DATA_CODE_RECEIVED";
    /**
     * Request code for the customer-creation window; its result refreshes the helper's customer
     * combo and applies the returned NewCustomerId when it is positive.
     */
    protected static final int CustomerRequestCode = 110;
    private static final String DATA = "data";

    /**
     * Created in initializeWizard, which runs only when document creation or loading succeeded, so
     * it stays null after a refused create or edit.
     */
    private Wizard _wizard;
    private Document _documentEntity;
    /**
     * Type-specific helper chosen in onCreate from the document type; it exposes the detail list
     * component used by the barcode, key and result handlers.
     */
    private BaseDocumentEditWizard _docWizard = null;
    /**
     * Set only by setNewDocumentTitle on the create path; changeToolBarTitle shows it as the title
     * on every step except the active toolbar step.
     */
    private String _windowMainTitle = null;
    private AppCompatImageButton btnBack = null;
    private AppCompatImageButton btnNext = null;
    private LinearLayout contentView = null;
    private LinearLayout priceView = null;
    /**
     * Mirror of the wizard's step index, refreshed by _switchStep after each move; the receivers
     * and dispatchKeyEvent compare it with _topToolBarActiveIndex.
     */
    private int CurrentStepIndex = 0;
    /**
     * Step whose toolbar shows the navigation buttons and accepts scans: 1 (the detail list) by
     * default, switched to 0 for customer and supplier orders in the MobileStocktakingBest-free
     * storekeeper variant handled in onCreate.
     */
    private int _topToolBarActiveIndex = 1;
    private AppConfigurationPref mAppConfigurationPref;

    /**
     * Handles the fixed scanner action: it turns on the list component's reading mode before
     * passing the barcode, and drops the scan when no helper exists or the wizard is on another
     * step.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String barcode = intent.getStringExtra(DATA);
            if (_docWizard != null && CurrentStepIndex == _topToolBarActiveIndex) {
                _docWizard.mDetailListComponent.setSunmiReadingOn();
                _docWizard.mDetailListComponent.onBarcodeScannedByApi(barcode);
            }
        }
    };

    /**
     * Handles the configurable reader action set up in registerBarcodeBroadcastReceiver; it passes
     * the barcode straight to the detail list, without the extra reading-mode call that the
     * fixed-action receiver makes first.
     */
    private BarcodeBroadcastReceiver barcodeBroadcastReceiver = new BarcodeBroadcastReceiver(new OnBarcodeScannedListener() {
        @Override
        public void onBarcodeScanned(String barcode) {
            if (_docWizard != null && CurrentStepIndex == _topToolBarActiveIndex) {
                _docWizard.mDetailListComponent.onBarcodeScannedByApi(barcode);
            }
        }
    });

    /**
     * Button handler for the warning shown when creating, editing or copying a document is
     * refused; it closes the activity, and returning true tells the dialog the click was handled.
     */
    private OnClickListener _blockEditListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            finish();
            return true;
        }
    };

    /**
     * Menu action offered only for documents whose status is KIncorrect. It checks the error
     * repository and opens the DocumentError window, or shows a toast when no error rows exist.
     * Exceptions are logged and passed to ExceptionHandler rather than rethrown.
     */
    private View.OnClickListener _showErrorsClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                DocumentErrorRepository repository = new DocumentErrorRepository(null);
                if (_documentEntity != null) {
                    // Errors are looked up by the pair of document id and DocumentType, so the
                    // same id under another type gives a different list.
                    if (repository.getDocumentListError(_documentEntity.getDocumentId(), DocumentType.getType(_documentEntity.getType())).size() > 0) {
                        // The error window receives its input through the application container:
                        // DocumentId and Type stored under a Document entity key, registered under
                        // the DocumentError window value before that window starts.
                        EntityData dataCollection = new EntityData();
                        Entity documentEntity = new Entity(EntityType.Document.getValue());
                        dataCollection.setValue(documentEntity, "DocumentId", _documentEntity.getDocumentId());
                        dataCollection.setValue(documentEntity, "Type", _documentEntity.getType());
                        WaproMobileApplication app = (WaproMobileApplication) getApplication();
                        app.addContainerData(WindowType.DocumentError.getValue(), dataCollection);
                        app.startActivity(WindowType.DocumentError);
                    } else {
                        showToast("Nie znaleziono informacji o b\u0142\u0119dach na tym dokumencie.");
                    }
                }
            } catch (LibraryException e) {
                String errMessage = "B\u0142\u0105d w trakcie sprawdzania dokumentu " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Library " + errMessage);
                ExceptionHandler.handleException(e);
            } catch (Exception e) {
                String errMessage = "B\u0142\u0105d w trakcie sprawdzania dokumentu " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/Catch " + errMessage);
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Listener the wizard calls after it has moved; every handler first re-reads the index from
     * the wizard, because CurrentStepIndex still holds the previous step at that point.
     */
    private OnSwitchStep _switchStep = new OnSwitchStep() {
        @Override
        public void previousStep() {
            CurrentStepIndex = _wizard.getCurrentStepIndex();
            changeToolBarTitle(CurrentStepIndex);
            showOrHideToolBarContent(CurrentStepIndex);
            // Returning to step 1 re-shows the extended reader when UseExtendedReader is positive;
            // any exception from that call is swallowed so navigation still completes.
            if (CurrentStepIndex == 1 /* Lista pozycji*/ && _docWizard != null) {
                if (_docWizard.mDetailListComponent.UseExtendedReader.intValue() > 0) {
                    try {
                        _docWizard.mDetailListComponent.showUseExtendedReader();
                    } catch (Exception ex) {
                    }
                }
            }
        }

        @Override
        public void nextStep() {
            CurrentStepIndex = _wizard.getCurrentStepIndex();
            changeToolBarTitle(CurrentStepIndex);
            showOrHideToolBarContent(CurrentStepIndex);
            // Case 1 has no break, so on reaching step 1 execution flows on into case 2, and the
            // duplicated-details toast is checked on both steps.
            switch (CurrentStepIndex) {
                case 1: // Lista pozycji
                    if (_docWizard != null) {
                        if (_docWizard.mDetailListComponent.UseExtendedReader.intValue() > 0) {
                            try {
                                _docWizard.mDetailListComponent.showUseExtendedReader();
                            } catch (Exception ex) {
                            }
                        }
                    }
                case 2:
                    if (_documentEntity != null && _documentEntity.hasDuplicatedDetails())
                        showToast("Na dokumencie istniej\u0105 zdublowane pozycje.");
            }
        }

        // The navigation and price toolbar is shown only on the active toolbar step and hidden
        // (GONE) on all others.
        private void showOrHideToolBarContent(int currentStepIndex) {
            initToolbar(currentStepIndex == _topToolBarActiveIndex);
        }

        // On the active step the title is blanked and the subtitle shows the detail count; for
        // example, a document with 3 details shows "3". Other steps show the main window title and
        // the wizard's step title instead.
        private void changeToolBarTitle(int currentStepIndex) {
            if (currentStepIndex == _topToolBarActiveIndex) {
                setTitle("");
                if (_documentEntity != null)
                    setSubtitle("" + _documentEntity.getDocumentDetailsListCount());
            } else {
                setTitle(_windowMainTitle);
                setSubtitle(_wizard.getCurrentStepTitle());
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base activity setup runs first, so the title and subtitle helpers used below already
        // have a window to act on.
        super.onCreate(savedInstanceState);

        // Becomes true only for a Paragon created without a customer; it later triggers the
        // default-customer lookup from the SkipToPostionStep parameter.
        boolean isPageToSkip = false;
        // Passed to every helper constructor; createNextDocument always sets it to true for
        // follow-up documents.
        boolean onlyHeader = false;

        try {
            WaproMobileApplication app = (WaproMobileApplication) getApplication();
            EntityData documentCreate = (EntityData) app.getContainerData(WindowType.DocumentEdit.getValue());

            EntityType customerEntityType;
            Entity documentCreateEntity;
            Entity documentEditEntity;
            Integer customerId = null;

            // Starts as the invalid code, so when neither a create nor an edit key is present no
            // branch of the helper switch matches and _docWizard stays null.
            int documentType = DocumentType.InvalidDocType.getValue();
            // Cleared by any failing step through showWarning, which always returns false; once
            // false, the wizard and its UI are never built.
            boolean createDocumentResult = true;

            if (documentCreate != null) {
                documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
                documentEditEntity = new Entity(EntityType.DocumentEdit.getValue());
                customerEntityType = EntityType.Customer;

                // The customer id sits under a separate Customer entity key and may be null, for
                // example for a receipt opened without a customer.
                customerId = (Integer) documentCreate.getValue(new Entity(customerEntityType.getValue()), "CustomerId");

                // Create path. The request value is a string pair: element 0 is the numeric
                // document type code and element 1 is a label added to the window title.
                // createNextDocument, for example, sends the type code as text with an empty label
                // for warehouse follow-ups.
                if (documentCreate.isEntityValueFromDataCollection("DocumentCreate", documentCreateEntity)) {
                    String[] values = (String[]) documentCreate.getValue(documentCreateEntity, "DocumentCreate");
                    documentType = Integer.parseInt(values[0]);
                    setNewDocumentTitle(values[1]);

                    Integer priceForm = null;
                    if (documentCreate.isEntityValueFromDataCollection("PriceForm", documentCreateEntity)) {
                        priceForm = (Integer) documentCreate.getValue(documentCreateEntity, "PriceForm");
                    }

                    // The related-document list is optional; replacing null with an empty list
                    // lets the size and first-element checks below run without null tests.
                    List<Document> relatedDocuments = null;
                    if (documentCreate.isEntityValueFromDataCollection("RelatedDocumentsList", documentCreateEntity)) {
                        relatedDocuments = (List<Document>) documentCreate.getValue(documentCreateEntity, "RelatedDocumentsList");
                    }

                    if (relatedDocuments == null)
                        relatedDocuments = new ArrayList<Document>();

                    if (documentCreate.isEntityValueFromDataCollection("OnlyHeader", documentCreateEntity)) {
                        onlyHeader = (Boolean) documentCreate.getValue(documentCreateEntity, "OnlyHeader");
                    }
                    Integer orderProdDocId = null;
                    Integer copyDocId = null;
                    boolean isOfferContinue = false;
                    // A visit is created by default; follow-up documents started by
                    // createNextDocument pass false for CreateVisit.
                    Boolean isCreateVisit = true;
                    if (documentCreate.isEntityValueFromDataCollection("OrderProdDocumentId", documentCreateEntity))
                        orderProdDocId = (Integer) documentCreate.getValue(documentCreateEntity, "OrderProdDocumentId");
                    if (documentCreate.isEntityValueFromDataCollection("CopyFrom", documentCreateEntity))
                        copyDocId = (Integer) documentCreate.getValue(documentCreateEntity, "CopyFrom");
                    if (documentCreate.isEntityValueFromDataCollection("IsOfferContinue", documentCreateEntity)) {
                        isOfferContinue = (Boolean) documentCreate.getValue(documentCreateEntity, "IsOfferContinue");
                    }
                    if (documentCreate.isEntityValueFromDataCollection("CreateVisit", documentCreateEntity))
                        isCreateVisit = (Boolean) documentCreate.getValue(documentCreateEntity, "CreateVisit");

                    Date currentDate = app.getCurrentDateTime();

                    // Picks the business class from the type: trade for receipts and invoices,
                    // order for customer and supplier orders and offers, warehouse for the listed
                    // warehouse kinds. Any other code leaves _documentEntity null, and all setup
                    // below is then skipped.
                    switch (DocumentType.getType(documentType)) {
                        case Paragon:
                            _documentEntity = new DocumentTradeBL(currentDate);
                            // Only receipts allow a missing customer to trigger the
                            // skip-to-position handling later in onCreate.
                            isPageToSkip = (customerId == null);
                            break;

                        case Faktura:
                            _documentEntity = new DocumentTradeBL(currentDate);
                            break;

                        case ZamowienieOdb:
                        case ZamowienieDost:
                        case Offer:
                            _documentEntity = new DocumentOrderBL(currentDate);
                            break;

                        case PW:
                        case PZ:
                        case Wz:
                        case RW:
                        case REM:
                        case Mw:
                        case Su:
                            _documentEntity = new DocumentWarehouseBL(currentDate);
                            break;
                    }

                    if (_documentEntity != null) {
                        _documentEntity.setIsCreateVisit(isCreateVisit);
                        // When createNewDocument refuses, the warning shows the entity's message
                        // with a Close button wired to _blockEditListener, and the result flag
                        // turns false.
                        if (!_documentEntity.createNewDocument(documentType, customerId)) {
                            createDocumentResult = showWarning(_blockEditListener, "Zamknij");
                        } else {
                            // For trade documents, only the class of the first related document is
                            // checked. Warehouse documents are linked with
                            // connectWarehouseDocuments, while order and trade sources both go
                            // through connectOrderDocuments.
                            if (_documentEntity instanceof DocumentTradeBL) {
                                if (priceForm != null) {
                                    _documentEntity.setPriceForm(priceForm);
                                }
                                if (relatedDocuments.size() > 0) {
                                    if (relatedDocuments.get(0) instanceof DocumentWarehouseBL) {
                                        ((DocumentTradeBL) _documentEntity).connectWarehouseDocuments(relatedDocuments);
                                    } else if (relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                        _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                    } else if (relatedDocuments.get(0) instanceof DocumentTradeBL) {
                                        _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                    }
                                }
                            } else if (_documentEntity instanceof DocumentOrderBL) {
                                // For order documents, the offer-continuation flag is always
                                // applied. Copying from a producer order happens only when its id
                                // was supplied, and linking offers needs the first related entry
                                // to be an order.
                                _documentEntity.setIsOfferContinue(isOfferContinue);
                                if (orderProdDocId != null && !((DocumentOrderBL) _documentEntity).copyFromOrderProducer(orderProdDocId))
                                    createDocumentResult = showWarning(_blockEditListener, "Zamknij");
                                if (relatedDocuments.size() > 0)
                                    if (relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                        ((DocumentOrderBL) _documentEntity).connectOfferDocuments(relatedDocuments, this);
                                    }
                            } else if ((_documentEntity instanceof DocumentWarehouseBL)) {
                                // For warehouse documents, a link is made only for exactly one
                                // related order. The order first registers this document as its
                                // warehouse document for the order's own warehouse, then the two
                                // are connected, and the document is marked as issued without a
                                // trade document.
                                if ((relatedDocuments.size() == 1) && relatedDocuments.get(0) instanceof DocumentOrderBL) {
                                    relatedDocuments.get(0).initAndAddWarehouseDocument(_documentEntity, relatedDocuments.get(0).getWarehouseId(), false);
                                    _documentEntity.connectOrderDocuments(relatedDocuments, this);
                                    _documentEntity.setWzWithoutTradeDocument(true);
                                }
                            }
                            // Copying from another document runs only if nothing before it failed;
                            // a failed copy closes the window through the same warning path.
                            if (createDocumentResult && copyDocId != null && _documentEntity != null) {
                                _documentEntity.setCopyDocument(true);
                                if (!_documentEntity.copyFrom(copyDocId))
                                    createDocumentResult = showWarning(_blockEditListener, "Zamknij");

                            }
                        }
                    }
                } else if (documentCreate.isEntityValueFromDataCollection("DocumentId", documentEditEntity)) {

                    // Edit path: the document is loaded by id within the DocumentContextType
                    // stored with the request, and it gets the generic edit title instead of a
                    // new-document title.
                    Integer documentId = (Integer) documentCreate.getValue(documentEditEntity, "DocumentId");
                    DocumentContextType context = DocumentContextType.getDocumentContext((Integer) documentCreate.getValue(documentEditEntity, "DocumentContext"));

                    setWindowTitle(getResources().getString(R.string.TitleEditDocument));

                    _documentEntity = Document.find(documentId, context);

                    // documentType is taken from the loaded entity only after editDocument accepts
                    // it; otherwise the warning closes the window.
                    if (!_documentEntity.editDocument()) {
                        createDocumentResult = showWarning(_blockEditListener, "Zamknij");
                    } else {
                        documentType = _documentEntity.getType();
                    }
                }
            }

            // Everything that builds the UI sits behind this flag. After a refusal no content view
            // is set, and the warning dialog with its Close button is the only way out.
            if (createDocumentResult) {
                initializeWizard();
                // Lista opcji menu popup (trzy kropki u góry po prawej)
                MenuItem menuDeleteItem = null, menuErrorItem = null;
                // The delete item is offered only for documents that are not New. The errors item
                // is added on top of it only when the stored status equals KIncorrect.
                if (_documentEntity != null) {
                    if (_documentEntity.getState() != EntityState.New) {
                        menuDeleteItem = new MenuItem();
                        menuDeleteItem.setName(getResources().getString(R.string.MenuDocumentDeleteLabel));
                        menuDeleteItem.setImage(getResources().getDrawable(R.drawable.ico_file_delete));
                        menuDeleteItem.setOnClickListener(_deleteClick);

                        if (_documentEntity.getStatus().intValue() == DocumentStatus.KIncorrect.getValue()) {
                            menuErrorItem = new MenuItem();
                            menuErrorItem.setName(getResources().getString(R.string.MenuDocumentErrorsLabel));
                            menuErrorItem.setImage(getResources().getDrawable(R.drawable.ico_file_warning));
                            menuErrorItem.setOnClickListener(_showErrorsClick);
                        }
                    }

                    // Chooses the helper from the same type groups as the creation switch, passing
                    // both menu items, which may be null.
                    switch (DocumentType.getType(documentType)) {
                        case Paragon:
                        case Faktura:
                            _docWizard = new TradeDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, menuDeleteItem, menuErrorItem);
                            break;

                        case ZamowienieOdb:
                        case ZamowienieDost:
                            _docWizard = new OrderDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, menuDeleteItem, menuErrorItem);
                            // In the storekeeper variant, customer and supplier orders show the
                            // navigation toolbar at once and treat step 0 as the scanning step.
                            if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper) {
                                initToolbar(true);
                                _topToolBarActiveIndex = 0;
                            }
                            break;
                        case Offer:
                            _docWizard = new OrderDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, menuDeleteItem, menuErrorItem);
                            break;

                        case PW:
                        case PZ:
                        case Wz:
                        case RW:
                        case REM:
                        case Mw:
                        case Su:
                            _docWizard = new WarehouseDocumentEditActivity(this, _wizard, _documentEntity, onlyHeader, menuDeleteItem, menuErrorItem);
                            break;
                    }
                }

                // Called after the helper, which received _wizard, has been constructed, and
                // before any subtitle or step change reads the wizard's state.
                _wizard.afterInitialize();

                if (_documentEntity != null) {
                    // A REM document's customer is set to 0 in every variant except the two
                    // stocktaking variants named here.
                    if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM && Variant.getVariant() != ApplicationVariant.MobileStocktakingBest
                            && Variant.getVariant() != ApplicationVariant.MobileStocktakingSoftlab) {
                        _documentEntity.setCustomerId(0);
                    }
                }

                setSubtitle(_wizard.getCurrentStepTitle());

                // The SkipToPostionStep parameter is read as a customer id. If it is positive and
                // that customer exists, it is set on the document and the trade helper reloads its
                // data. A failed read leaves 0, and nothing happens.
                if (isPageToSkip) {
                    Integer skipPos = 0;
                    try {
                        skipPos = ParameterManager.getInteger(ParameterType.SkipToPostionStep);
                    } catch (Exception e) {
                        String errMessage = "B\u0142\u0105d w trakcie dodawania dokumentu " + e.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/SkipPositionStep " + errMessage);
                        e.printStackTrace();
                    }

                    if (skipPos > 0) {
                        if (Customer.find(skipPos) != null) {
                            if (_documentEntity != null) {
                                _documentEntity.setCustomerId(skipPos);
                            }

                            if (_docWizard instanceof TradeDocumentEditActivity) {
                                _docWizard.loadData(false);
                            }
                        }
                    }
                }
            }

            // In the MobileStocktakingBest variant, a REM document advances one wizard step
            // straight after setup.
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest && _documentEntity.getType() == DocumentType.REM.getValue())
                _docWizard._wizard.handleNextClicked();
        } catch (Exception e) {
            // Any setup failure is logged, shown as a long toast through the application context,
            // and passed to ExceptionHandler; the activity itself is not finished here.
            String errMessage = "B\u0142\u0105d w trakcie dodawania dokumentu " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity " + errMessage);
            Toast.makeText(Application.getInstance().getApplication().getApplicationContext(), errMessage, Toast.LENGTH_LONG).show();
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Shows the entity's message in a warning dialog only when that message is not empty. It
     * returns false in every case, so callers can write the result straight into a success flag.
     */
    private boolean showWarning(OnClickListener listener, String buttonCaption) throws Exception {

        if (_documentEntity != null && _documentEntity.getMessage().length() > 0) {
            showMessageDialog("Ostrze\u017cenie", _documentEntity.getMessage(), listener, buttonCaption, R.drawable.toast_warning_ico);
        }

        return false;
    }

    private void setNewDocumentTitle(String newDocumentTitle) {
        // Builds the new-document title from the resource prefix, " - ", and the label from the
        // create request.
        _windowMainTitle = getResources().getString(R.string.TitleNewDocument) + " - " + newDocumentTitle;
        setWindowTitle(_windowMainTitle);
    }

    /**
     * Order matters here: the wizard and its listeners are set up first, then the wizard layout is
     * set as the content view. The toolbar can be looked up and made the action bar only after
     * that, and its content starts hidden.
     */
    private void initializeWizard() {
        _wizard = new Wizard(this);

        // Lets the wizard ask whether closing the filters window for the current step consumed the
        // close.
        _wizard.setOnCloseFiltersWindow(() -> closeFiltersWindow(_wizard.getCurrentStepIndex()));

        _wizard.setMenuCancelIcon(ContextCompat.getDrawable(this, R.drawable.ico_cancel));

        _wizard.setOnSaveClicked(_saveClicked);

        _wizard.setOnEndClicked(_endClicked);

        _wizard.setOnSwitchStep(_switchStep);

        LinearLayout mainLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.wizard, null);
        mainLayout.addView(_wizard);

        setContentView(mainLayout);

        Toolbar myToolbar = findViewById(R.id.wizard_toolbar);
        setSupportActionBar(myToolbar);

        initToolbar(false);
    }

    /**
     * Inicjalizacja paska narzędzi z przyciskami nawigacji i informacją o cenie
     */
    private void initToolbar(boolean visibility) {
        // contentView and the buttons below are looked up once and cached, because initToolbar
        // runs again on every step switch.
        if (contentView == null)
            contentView = findViewById(R.id.contentView);

        // isPriceViewEnabled becomes true when the ShowPriceViewOnDocumentDetail parameter equals
        // 4 (also its default), and always in MobileStocktakingBest. A failed read keeps the
        // earlier false result, but the finally block still applies the variant override.
        boolean isPriceViewEnabled = false;
        Integer view = 4;
        try {
            view = ParameterManager.getInteger(ParameterType.ShowPriceViewOnDocumentDetail, 4);
            if (view != null && view.equals(4)) {
                isPriceViewEnabled = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)
                isPriceViewEnabled = true;
        }

        // On the active step the buttons are wired, and the header price panel is added only when
        // isPriceViewEnabled is false.
        if (visibility) {
            contentView.setVisibility(View.VISIBLE);
            initToolbarNavigateButtons();
            if (!isPriceViewEnabled)
                initToolbarPriceInformation();
        } else {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Only step 1 has a filters dialog. The short-circuit keeps the helper from being called on
     * other steps, and true means the dialog was closed so the caller should stop.
     */
    private boolean closeFiltersWindow(int ind) throws Exception {
        return (ind == 1 /* lista pozycji */) && _docWizard.closeFiltersDialog();
    }

    private void initToolbarNavigateButtons() {
        if (btnBack == null)
            btnBack = findViewById(R.id.btn_back);

        // Checking hasOnClickListeners keeps repeated initToolbar calls from installing the
        // listener again.
        if (!btnBack.hasOnClickListeners()) {
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        int ind = _wizard.getCurrentStepIndex();
                        // The back button first closes an open filters dialog and does nothing
                        // else.
                        if (closeFiltersWindow(ind))
                            return;
                        // For REM in MobileStocktakingBest, back on step 1 cancels the whole
                        // wizard instead of going to step 0, matching the automatic skip past step
                        // 0 in onCreate.
                        if (DocumentType.getType(_documentEntity.getType()) == DocumentType.REM && ind == 1 && Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)
                            _wizard.cancelWizard();
                        else
                            _wizard.handlePrevClicked();
                    } catch (Exception e) {
                        ExceptionHandler.handleException(e);
                    }
                }
            });
        }

        if (btnNext == null)
            btnNext = findViewById(R.id.btn_next);

        if (!btnNext.hasOnClickListeners()) {
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        _wizard.handleNextClicked();
                    } catch (Exception e) {
                        String errMessage = "B\u0142\u0105d w trakcie ustawiania ToolbarNavigateButtons " + e.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/initToolbarNavigateButtons " + errMessage);
                        ExceptionHandler.handleException(e);
                    }
                }
            });
        }
    }

    private void initToolbarPriceInformation() {
        if (_docWizard != null) {
            if (priceView == null)
                priceView = findViewById(R.id.priceView);

            // The child-count check stops the header panel button from being added twice when the
            // toolbar is shown again.
            if (priceView.getChildCount() == 0 && _docWizard != null)
                priceView.addView(_docWizard.documentHeaderPanelButton);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Keys go to both of the list component's handlers only on the scanning step with the
        // extended reader enabled. They always reach the superclass afterwards, so normal key
        // handling continues either way.
        if (_docWizard != null && CurrentStepIndex == _topToolBarActiveIndex)
            if (_docWizard.mDetailListComponent.UseExtendedReader.intValue() > 0) {
                _docWizard.mDetailListComponent.dispatchKeyEvent(event);
                _docWizard.mDetailListComponent.servicedispatchKeyEvent(event);
            }
        return super.dispatchKeyEvent(event);
    }

    private OnSaveClicked _saveClicked = new OnSaveClicked() {
        @Override
        public void saveClicked() throws Exception {
            onSaveClick();
        }
    };

    private OnEndClicked _endClicked = new OnEndClicked() {
        @Override
        public void endClicked(boolean save) {

            // Any replication block still set is released before the window closes, whichever way
            // the wizard ended.
            if (WaproMobileApplication.isReplicationBlocked().getValue()) {
                WaproMobileApplication.isReplicationBlocked().postValue(false);
            }

            cancelWizard(save);

        }
    };

    /**
     * Clears the wizard's content and closes the activity, whatever value is passed in save.
     */
    private void cancelWizard(boolean save) {
        _wizard.clear();

        finish();
    }

    private View.OnClickListener _deleteClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                askForDelete();
            } catch (Exception e) {
                String errMessage = "B\u0142\u0105d w trakcie usuwania " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_deleteClick " + errMessage);
                ExceptionHandler.handleException(e);
            }
        }
    };

    /**
     * Confirmation handler for deletion. Deletable trade documents with removable warehouse
     * documents get a second question. Other deletable documents are disconnected from warehouse
     * documents and deleted. A refusal shows the entity's message with a Back button and no
     * action.
     */
    private final OnClickListener _deleteCustomerYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                if (_documentEntity == null) {
                    return true;
                }
                if (_documentEntity.checkIfCanBeDeleted()) {
                    if (_documentEntity instanceof DocumentTradeBL && _documentEntity.isWarehouseDocumentsPossibleToRemove())
                        showDeleteWarehouseDocumentDialog();
                    else {
                        _documentEntity.disconnectWarehouseDocuments();
                        deleteDocument();
                    }
                } else {
                    showWarning(null, getResources().getString(R.string.BackText));
                }
            } catch (Exception e) {
                String errMessage = "B\u0142\u0105d w trakcie pytania o usuwanie " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/askForDelete " + errMessage);
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    private void askForDelete() throws Exception {
        // The "yes" answer routes to _deleteCustomerYesClick, and the null "no" listener leaves
        // the document unchanged.
        QuestionDialog dialog = new QuestionDialog("Tak, usu\u0144", "Nie");
        dialog.showDialog(this,
                "Potwierdzenie usuni\u0119cia",
                "Czy na pewno chcesz usun\u0105\u0107 ten dokument?",
                _deleteCustomerYesClick,
                null);
    }

    private OnClickListener _finalizeListener = new OnClickListener() {
        @Override
        public boolean onClick(View v) {
            finalizeActivity();
            return true;
        }
    };

    /**
     * Saves in two stages, saveDocument and then persist. def records the stage reached, so the
     * log names the step that threw. On failure it returns false and the window stays open; on
     * success it finishes and returns true.
     */
    private boolean finalizeActivity() {
        String def = "";
        try {

            if (_documentEntity != null) {
                def = "Zapis dokumentu";
                _documentEntity.saveDocument();
                def = "persist";
                _documentEntity.persist();
            }

        } catch (Exception e) {
            String errMessage = "B\u0142\u0105d w trakcie zamykania okna dokumentu (" + def + ") " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/finalizeActivity " + errMessage);
            ExceptionHandler.handleException(e);
            return false;
        }

        finish();
        return true;
    }

    // Koniec okna edycji dokumentu (naciśnięcie guzika "Zapisz" przy dokumencie)
    private void onSaveClick() throws Exception {

        // Save flow. An invalid header shows the warning with a Back button. When askExtraQuestion
        // is true, a non-empty message is shown with OK leading to finalizeActivity; otherwise the
        // user is asked about registering a cash payment, and either answer finalizes. With no
        // extra question the document is finalized directly.
        if (_documentEntity != null) {
            if (_documentEntity.validateDocHeader()) {
                if (_documentEntity.askExtraQuestion()) {
                    if (_documentEntity.getMessage().length() > 0) {
                        showWarning(_finalizeListener, "OK");
                    } else {
                        QuestionDialog dialog = new QuestionDialog();
                        dialog.showDialog(this,
                                "",
                                "Czy chcesz automatycznie zarejestrowa\u0107 wp\u0142at\u0119 got\u00f3wkow\u0105 za ten dokument?",
                                _createKpYesClick,
                                _finalizeListener);
                    }
                } else {
                    // Nothing is chained when saving failed, so a follow-up document never starts
                    // from an unsaved one.
                    if (!finalizeActivity())
                        return;

                    // Tworzenie następnego dokumentu po zapisie bieżącego
                    if (_documentEntity instanceof DocumentWarehouseBL && _documentEntity.getDocType_docWh().compareTo(-1) != 0) {
                        // A warehouse document with a follow-up type other than -1 starts that
                        // document with an empty title label and a cloned price form taken from
                        // getPriceForm_docWh.
                        String[] documentType = new String[]{_documentEntity.getDocType_docWh().toString(), ""};
                        startNextDocumentWizardThread(documentType, Cloner.clone(_documentEntity.getPriceForm_docWh()));
                    } else if (_documentEntity instanceof DocumentOrderBL && _documentEntity.getCreateAdditionalDocumentsAfterVerification() != DocumentType.InvalidDocType.getValue()) {
                        // An order document with a follow-up type set after verification starts
                        // that type, labelled with the DocumentType name and using the order's own
                        // price form.
                        String[] documentType = new String[]{String.valueOf(_documentEntity.getCreateAdditionalDocumentsAfterVerification()), DocumentType.getType(_documentEntity.getCreateAdditionalDocumentsAfterVerification()).toString()};
                        startNextDocumentWizardThread(documentType, _documentEntity.getPriceForm());
                    }
                }
            } else {
                showWarning(null, getResources().getString(R.string.BackText));
            }
        }
    }

    /**
     * Builds the next create request in the container under the DocumentEdit key. It holds the
     * type pair, the saved document as the single related document, the price form, OnlyHeader
     * true, CreateVisit false and the current customer. The new activity's onCreate reads it, so a
     * warehouse source, for example, reaches the trade branch that calls
     * connectWarehouseDocuments.
     */
    private void createNextDocument(String[] documentType, Integer priceForm) {
        EntityData dataCollection = new EntityData();
        Entity documentCreateEntity = new Entity(EntityType.DocumentCreate.getValue());
        Entity customerEntity = new Entity(EntityType.Customer.getValue());

        dataCollection.setValue(documentCreateEntity, "DocumentCreate", documentType);
        List<Document> documentList = new ArrayList<Document>();
        if (_documentEntity != null)
            documentList.add(_documentEntity);

        dataCollection.setValue(documentCreateEntity, "RelatedDocumentsList", documentList);

        dataCollection.setValue(documentCreateEntity, "PriceForm", priceForm);

        dataCollection.setValue(documentCreateEntity, "OnlyHeader", true);

        dataCollection.setValue(documentCreateEntity, "CreateVisit", false);

        if (_documentEntity != null)
            dataCollection.setValue(customerEntity, "CustomerId", _documentEntity.getCustomerId());

        WaproMobileApplication app = (WaproMobileApplication) getApplication();
        app.addContainerData(WindowType.DocumentEdit.getValue(), dataCollection);
        app.startActivity(WindowType.DocumentEdit);
    }

    // Uruchamia w osobnym wątku kreator kolejnego dokumentu i zamyka bieżące okno
    private void startNextDocumentWizardThread(final String[] documentType, final Integer priceForm) {
        // createNextDocument runs on a separate thread, and finish is called from that thread when
        // it ends, even after an error.
        Thread thread = new Thread() {
            @Override
            public void run() {
                synchronized (this) {
                    try {
                        createNextDocument(documentType, priceForm);
                    } catch (Exception e) {
                        String errMessage = "B\u0142\u0105d w trakcie uruchamiania nast\u0119pnego kreatora dokumentu " + e.getMessage();
                        Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/startNextDocumentWizardThread " + errMessage);
                        ExceptionHandler.handleException(e);
                        finish();
                    } finally {
                        finish();
                    }
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Customer chooser result: a missing extra gives -1, and only positive ids are
            // applied, so 0 or -1 leaves the customer unchanged.
            if (requestCode == CustomerChooseListener.CustomerChooseCode) {
                if (resultCode != RESULT_OK)
                    return;

                int customerId = 0;
                if (data != null)
                    customerId = data.getIntExtra("CustomerId", -1);
                if (customerId > 0)
                    if (_documentEntity != null)
                        _documentEntity.setCustomerId(customerId);

            } else if (requestCode == FakeStepType.DOCUMENT_SUMMARY.getValue()) {
                // Summary step confirmed: when the cancelWizard extra is true the window closes
                // without saving; otherwise the normal save flow runs.
                if (resultCode == RESULT_OK) {
                    boolean isClose = false;
                    if (data != null)
                        isClose = data.getBooleanExtra("cancelWizard", false);
                    if (isClose)
                        cancelWizard(false);
                    else
                        onSaveClick();
                } else {
                    // Summary step left without OK: when writing to remarks is allowed, validation
                    // text appended after SeparatorInRemarks is removed again, and the remarks are
                    // rewritten only if that changed them.
                    if (BaseDocumentEditWizard.AllowedWriteToRemarks == 0) {
                        return;
                    }

                    if (_documentEntity == null) {
                        return;
                    }

                    String remarks = _documentEntity.getRemarks();
                    String remarksWithoutValidationText = _documentEntity.removeFromDescriptionValidationText(remarks, BaseDocumentEditWizard.SeparatorInRemarks);

                    if (remarks.compareTo(remarksWithoutValidationText) != 0)
                        _documentEntity.setRemarks(remarksWithoutValidationText);
                }
            } else if (requestCode == FakeStepType.CUSTOMER_CONTACT.getValue()) {
                if (resultCode == RESULT_OK && data != null) {
                    // A chosen contact id refreshes the contact combo only in the trade helper; -1
                    // is passed on unchanged when the extra is missing.
                    int contactId = data.getIntExtra("contactId", -1);
                    if (_docWizard instanceof TradeDocumentEditActivity)
                        ((TradeDocumentEditActivity) _docWizard).refreshComboBoxContact(contactId);
                }
            } else if (requestCode == FakeStepType.ROUTE_CONTACT.getValue()) {
            } else if (requestCode == CustomerRequestCode) {
                if (resultCode == RESULT_OK) {
                    // The customer combo is reloaded before the new id is set, so the new customer
                    // is already in the list when it is selected.
                    _docWizard.refreshCustomerCombo();
                    int customerId = -1;
                    if (data != null)
                        customerId = data.getIntExtra("NewCustomerId", customerId);
                    if (customerId > 0)
                        if (_documentEntity != null)
                            _documentEntity.setCustomerId(customerId);
                }
            } else if (requestCode == DocumentDetailListComponent.DOCUMENT_DETAIL_CARD_CODE) {

                // The helper is told the detail card closed whatever the result, before the result
                // is checked.
                _docWizard.detailInfoWindowClosed();

                if (resultCode == RESULT_OK && data != null) {
                    int position = data.getIntExtra("Position", -1);
                    boolean addedDetail = data.getBooleanExtra("AddDocumentDetail", false);
                    // A duplicate request only stores the detail read from the container. The copy
                    // itself happens in onPostResume, once the activity has resumed.
                    duplicatePosition = data.getBooleanExtra("DuplicatePosition", false);

                    if (duplicatePosition) {
                        //pobranie wybranej pozycji do kopiowania
                        EntityData dataCollection = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.DocumentEdit.getValue());
                        if (dataCollection != null)
                            documentDetail = (DocumentDetail) dataCollection.getFirstElement(new Entity(EntityType.DocumentDetail.getValue()));
                    } else {
                        // A newly added detail is inserted at the returned position, but only when
                        // the position is not -1 and container data exists; an edited detail just
                        // refreshes the list at that position.
                        if (addedDetail) {
                            //pobranie wybranej pozycji
                            if (position != -1) {
                                EntityData dataCollection = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.DocumentEdit.getValue());
                                if (dataCollection != null) {
                                    DocumentDetail documentDetail = (DocumentDetail) dataCollection.getFirstElement(new Entity(EntityType.DocumentDetail.getValue()));
                                    _docWizard.addDocumentDetail(documentDetail, position);
                                }
                            }
                        } else {
                            _docWizard.refreshDetailsList(position);
                        }
                    }
                }
            } else if (requestCode == 666) {
                // Request code 666 is passed on unchanged, with its result and data, to the
                // helper's barcode scanner handler.
                _docWizard.barcodeScannerClosed(requestCode, resultCode, data);
            } else if (requestCode == DocumentDetailListComponent.AddProductRequestCode) {
                if (resultCode == RESULT_OK) {
                    EntityData dataCollection = (EntityData) ((WaproMobileApplication) getApplication()).getContainerData(WindowType.ProductsList.getValue());
                    if (dataCollection != null) {
                        // The product picked from the products list is stored as a unique id and
                        // added in onPostResume.
                        newProductUniqueId = (Integer) dataCollection.getValue(new Entity(EntityType.ProductWarehouse.getValue()), "ProductUniqueId");
                    }
                }
            }
        } catch (Exception e) {
            String errMessage = "B\u0142\u0105d w trakcie odczytu danych po powrocie z innego okna " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onActivityResult " + errMessage);
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Work left by onActivityResult for onPostResume; the finally block there resets all three
     * fields, so each request is handled once.
     */
    boolean duplicatePosition = false;
    DocumentDetail documentDetail = null;
    Integer newProductUniqueId = 0;

    @Override
    protected void onPostResume() {
        super.onPostResume();

        try {
            // A pending duplicate takes precedence: after it the method returns, skipping any new
            // product, although the finally block still resets all pending fields.
            if (duplicatePosition && documentDetail != null) {
                _docWizard.duplicatePosition(documentDetail);
                return;
            }

            if (newProductUniqueId > 0 && _documentEntity != null) {
                // The lookup uses -1 as its second argument. A product already on the document is
                // not added again; a toast names it instead.
                DocumentDetail detailNew = _documentEntity.getDocumentDetail(newProductUniqueId, -1);
                if (detailNew == null) {
                    // A new detail is made by the factory for the document type, initialized with
                    // the current time, added, and given quantity text "1" before the helper
                    // reloads its data.
                    detailNew = new DocumentDetailFactory().createDocumentDetail(_documentEntity.getType(), newProductUniqueId, null);
                    detailNew.initialize(_documentEntity, new Date(), false);
                    _documentEntity.addDetail(detailNew, false);
                    detailNew.setUserQuantityText("1");

                    _docWizard.loadData(true);
                } else
                    showToast("Produkt " + detailNew.getProductOpt().getName() + " dodano ju\u017c wcze\u015bniej do tego dokumentu.");
            }

        } catch (Exception e) {
            String errMessage = "B\u0142\u0105d w trakcie wybudzania na oknie edycji dokumentu " + e.getMessage();
            Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/onPostResume " + errMessage);
            ExceptionHandler.handleException(e);
        } finally {
            duplicatePosition = false;
            documentDetail = null;
            newProductUniqueId = 0;
        }
    }

    /**
     * The "yes" answer in the warehouse-document question deletes the trade document without
     * disconnecting first. The "no" handler below disconnects the warehouse documents before
     * deleting.
     */
    private OnClickListener _confirmDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();
                deleteDocument();
            } catch (Exception e) {
                String errMessage = "B\u0142\u0105d w trakcie potwierdzenia usuwania dokumentu magazynowego " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_confirmDeleteWarehouseDocumentButtonListener " + errMessage);
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };

    private OnClickListener _dontDeleteWarehouseDocumentButtonListener = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            try {
                _dialogDeleteWarehouseDocument.closeDialog();
                if (_documentEntity != null)
                    _documentEntity.disconnectWarehouseDocuments();
                deleteDocument();
            } catch (Exception e) {
                String errMessage = "B\u0142\u0105d w trakcie anulowania usuwania dokumentu magazynowego " + e.getMessage();
                Logger.logMessage(Logger.LogType.Error, "DocumentEditActivity/_dontDeleteWarehouseDocumentButtonListener " + errMessage);
                ExceptionHandler.handleException(e);
            }
            return true;
        }
    };


    private MessageDialog _dialogDeleteWarehouseDocument = null;

    /**
     * The cash-payment answer casts the entity to DocumentTradeBL and sets _automaticCreateNewKP
     * before finalizing.
     */
    private OnClickListener _createKpYesClick = new OnClickListener() {
        @Override
        public boolean onClick(View view) {
            ((DocumentTradeBL) _documentEntity)._automaticCreateNewKP = true;
            finalizeActivity();
            return true;
        }
    };

    /**
     * Marks the document deleted, persists it, releases any replication block, and closes the
     * window; with no entity it only closes.
     */
    private void deleteDocument() throws Exception {
        if (_documentEntity != null) {
            _documentEntity.deleteDocument();
            _documentEntity.persist();
            if (WaproMobileApplication.isReplicationBlocked().getValue()) {
                WaproMobileApplication.isReplicationBlocked().postValue(false);
            }
        }
        cancelWizard(false);
    }

    /**
     * One dialog instance is reused and rebuilt with its texts and listeners each time; any
     * replication block is released once it is shown.
     */
    private void showDeleteWarehouseDocumentDialog() throws Exception {
        if (_dialogDeleteWarehouseDocument == null) {
            _dialogDeleteWarehouseDocument = new MessageDialog();
        }
        _dialogDeleteWarehouseDocument.createDialog(this, "Ostrze\u017cenie", "Czy usun\u0105\u0107 powi\u0105zane dokumenty magazynowe?");
        _dialogDeleteWarehouseDocument.setCancelButtonText("Nie");
        _dialogDeleteWarehouseDocument.setActionButtonText("Tak");
        _dialogDeleteWarehouseDocument.setActionButtonListener(_confirmDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.setCancelButtonListener(_dontDeleteWarehouseDocumentButtonListener);
        _dialogDeleteWarehouseDocument.showDialog();
        if (WaproMobileApplication.isReplicationBlocked().getValue()) {
            WaproMobileApplication.isReplicationBlocked().postValue(false);
        }
    }

    /**
     * Called from each onResume, and paired with the unregister in onStop.
     */
    private void registerSReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_DATA_CODE_RECEIVED);
        registerReceiver(receiver, filter);
    }

    public void registerBarcodeBroadcastReceiver(String action, String extra) {
        // The extra name is set on the receiver before registration, so the first broadcast it
        // receives is already read from the configured extra.
        barcodeBroadcastReceiver.setExtraString(extra);
        IntentFilter filter = new IntentFilter(action);
        registerReceiver(barcodeBroadcastReceiver, filter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both receivers are registered on every resume, the configurable one only when
        // ReaderUsesBroadcastReceiverAPI is on; the preferences object is fetched once and cached.
        registerSReceiver();

        if (mAppConfigurationPref == null)
            mAppConfigurationPref = Application.getInstance().getApplication().getAppConfigurationPrefs();

        if (mAppConfigurationPref.getValue("ReaderUsesBroadcastReceiverAPI", false))
            registerBarcodeBroadcastReceiver(mAppConfigurationPref.getValue("ReaderBroadcastAction", ""), mAppConfigurationPref.getValue("ReaderBroadcastExtras", ""));

    }

    @Override
    protected void onStop() {
        // The configurable receiver is unregistered under the same preference check used to
        // register it. Unregistering the fixed receiver is wrapped so that any failure there is
        // ignored and onStop still completes.
        if (mAppConfigurationPref.getValue("ReaderUsesBroadcastReceiverAPI", false))
            unregisterReceiver(barcodeBroadcastReceiver);
        try {
            unregisterReceiver(receiver);
        } catch (Exception e) {

        }
        super.onStop();
    }
}
