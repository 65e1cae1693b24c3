/*
 * Abstract base for a business document held in memory while it is edited: header fields, a list
 * of detail lines and one tax row per tax code, plus links to related trade, warehouse and order
 * documents. Most setters assign the field, run a change handler that cascades into related
 * fields, fire onPropertyChange and call modified(). For example, the customer sets the payer and
 * payment form; the payment form sets the term; the term sets the payment date and the current
 * payment; the issue date sets the sell and payment dates. calculateValue rebuilds the tax rows
 * and header totals from the details and runs again whenever details, price form or discount
 * change. Subclasses supply number generation and the reactions to warehouse and customer changes;
 * save steps, visit handling, blockade checks and validators that mark offending details with
 * setisFlag complete the class.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
import ZallaTia.Common.SpannableTextUtils;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.format.DateUtils;
import android.widget.Toast;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBL;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerBlockade;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.entity.dictionary.PaymentForm;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.MeasureUnitRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.preferences.AppConfigurationPref;

/**
 * Comparable is used when the linked warehouse and order lists are sorted (see compareTo), and
 * clone works only for the three BL subclasses it tests for.
 */
public abstract class Document extends BasePersistanceEntityElement implements Cloneable, Comparable<Document>
{    
    /**
     * Built in the Document(Entity) constructor with a null argument and handed out through
     * getProductUnitRepository.
     */
    private ProductUnitRepository _productUnitRepository;
    private Integer _documentId;
    private Integer _type;
    private Integer _subType;
    /**
     * Holds a DocumentStatus value; isReadOnly, setIsPostponeDocument, saveDocument and
     * isDocumentForVerify all branch on it, and getStatus().intValue() in isReadOnly needs it
     * non-null.
     */
    private Integer _status;
    private Integer _warehouseId;
    private Integer _customerId;
    private Integer _payerId;
    private Integer _userId;
    private String _number;
    private Date _issueDate;
    private Date _sellDate;
    private String _issuePlace;
    private Date _createDate;
    private Date _completionDate;
    /**
     * Holds a PriceForm value; in calculateValue it decides whether the tax rows accumulate net
     * amounts (KNetto) or gross amounts and which side is derived through VAT.
     */
    private Integer _priceForm;
    /**
     * Zero means off and any other value means on; changeDetailReservation reads it this way.
     */
    private Integer _autoReservation;    
    private Integer _priority;
    private Integer _paymentFormId;
    /**
     * Number of days from issue date to payment date; setPaymentTerm and setPaymentDate keep the
     * two consistent with each other.
     */
    private Integer _paymentTerm;
    private Date _paymentDate;
    private Integer _sourceDocId;
    private String _sourceDocNumber;
    private Date _sourceDocDate;
    /**
     * Header discount or markup percentage. setDiscount clamps it between the lowest value allowed
     * for the customer and Const.KMaxNarzut, and calculateValue applies it to each tax row.
     */
    private BigDecimal _discount;
    /**
     * An HdrDiscountMode value that calculateValue passes, together with _discount, to every live
     * detail.
     */
    private Integer _discountMode;
    private BigDecimal _discountWorthNet;
    private BigDecimal _discountWorthGross;
    private BigDecimal _worthNet;
    private BigDecimal _worthGross;
    private BigDecimal _worthPayments;
    /**
     * Set to 1 or 0 by AddPayment, depending on whether the payments match the gross worth to
     * within a cent.
     */
    private Integer _paid;
    private String _remarks;
    private Integer _contactId;
    private Integer _remoteDelFlag;
    private Integer _printCount;
    private Integer _docStatusExtId;
    private String _docStatusExtRemarks;
    private Integer _numberValue;
    /**
     * Amount paid now on a trade document; updateWplataBiezaca sets it to the gross worth for cash
     * payments and otherwise caps or resets it.
     */
    private BigDecimal _currentPayAmount;
    private String _currencySymbol;
    /**
     * Currency id 1 and a null id are both treated as PLN with a converter of 1 by
     * setCurrencySymbol(Integer).
     */
    private Integer _currencyId;
    /**
     * PLN per unit of the document currency; calculateValue and AddPayment divide PLN amounts by
     * it, and getCurrencyConverter replaces null or zero with 1 so those divisions cannot divide
     * by zero.
     */
    private BigDecimal _currencyConverter;
    /**
     * The _toShow trio is a separate display currency: changing it only updates these fields and
     * fires property changes, never the document totals.
     */
    private String _currencySymbol_toShow;
    private Integer _currencyId_toShow;
    private BigDecimal _currencyConverter_toShow;
    /**
     * Totals expressed in the document currency, filled by calculateValue only when the currency
     * is not PLN; their getters return zero while unset.
     */
    private BigDecimal _currencyWorthNet;
    private BigDecimal _currencyWorthGross;
    private BigDecimal _currencyWorthPayments;

    /**
     * Display strings produced by setWorthNet and setWorthGross with ValueFormatter and a comma as
     * the decimal separator.
     */
    private String _worthNetText;
    private String _worthGrossText;
    protected String _discountText;
    protected Boolean _isPostponeDocument = false;
    /**
     * Document type chosen for a trade document registered from a warehouse document;
     * handleDocTypem_docWhChange derives the price form from it.
     */
    private Integer _DocType_docWh;
    private Integer _priceForm_docWh;
    private String _currencyWorthNetText;
    private String _currencyWorthGrossText;
    private BigDecimal _currentPayCurrencyAmount;
    /**
     * Defaults to DocumentType.InvalidDocType; the getter returns that same value when the field
     * has been set to null.
     */
    private Integer _createAdditionalDocumentsAfterVerification = DocumentType.InvalidDocType.getValue();
    private Boolean _wzWithoutTradeDocument = false;
    private Boolean _verificationEnded;
    /**
     * Filled by validateBelowMinMarkUpSaleOrRequest with one line per detail under the minimal
     * markup, or null when none is below it.
     */
    private StringBuilder _validationText;

    /**
     * Date of the customer visit; initCompletionDate starts from it and recalculatePosition
     * initializes the rebuilt details with it.
     */
    private Date _visitDate = null;
    private boolean _docNumberEditable = false;

    /**
     * Listener fired as the last step of every calculateValue, so a screen can refresh its totals.
     */
    private OnValueChange _onValueChange = null;

    protected Boolean _stockChange = false; //flaga informujaca o zmianie stanu magazynowego
    protected Boolean _reservedChange = false; //flaga informujaca o zmianie zapasu
    
    /**
     * Payment-related documents attached by callers; this class only stores and returns them.
     */
    private Bill _bill = null;
    protected FinancialDocument _financialDocument = null;
    /**
     * Visit found or created for the customer; handleRouteKind and manageVisit fill it and copy
     * the route kind into it.
     */
    private RouteDetail _routeDetail = null;
    /**
     * When false, manageVisit does nothing; manageWarehouseDocuments clears it on every linked
     * warehouse document so only the main document manages a visit.
     */
    private boolean _createVisit = true;
    private Integer _routeKindId = null;

        //parametry
    private Integer _maximumCounterPartyDiscountOffsetParameter = -1;        
    /**
     * Lowest discount value accepted for the current customer, worked out lazily by
     * calculateMaxDiscount; it is reset to null when the customer changes so that the next
     * setDiscount recomputes it.
     */
    private BigDecimal _maxDiscount = null;
    private boolean _isOfferContinue = false;
    /**
     * Loaded with Customer.find whenever the customer id changes and read by discount limits,
     * blockade checks, payment term validation and visit handling.
     */
    protected Customer _customer = null;
    protected TradeOperationType _tradeOperationType = null;

    /**
     * Package-visible so that sibling classes can reach the lines directly; it also holds
     * Deleted-state and zero-quantity lines, which most loops here skip on their own.
     */
    List<DocumentDetail> _documentDetails = new ArrayList<DocumentDetail>();

    /**
     * Sorts the details in place each time getDocumentDetailsList or getDocumentDetailsEntityList
     * is called.
     */
    private final Comparator<DocumentDetail> _detailsComparator = new DetailsComparator();

    /**
     * One DocumentTax per tax code, rebuilt by calculateValue; rows already stored are kept as
     * Deleted instead of being removed, so the change can be persisted.
     */
    protected List<DocumentTax> _documentTaxList = new ArrayList<DocumentTax>();

    /**
     * The linked trade document of this one, set through addTradeDocument.
     */
    Document _tradeDocument = null;
    /**
     * Warehouse documents generated from or linked to this document; manageWarehouseDocuments
     * distributes the details over them and compareTo sets their order.
     */
    protected List<Document> _warehouseDocuments = new ArrayList<Document>();
    /**
     * Order documents that supplied lines through connectOrderDocuments.
     */
    protected List<Document> _orderDocuments = new ArrayList<Document>();
    protected DocumentDetail _selectedDocumentDetail = null;

    /**
     * reloadWarehouse acts only when a producer is set.
     */
    private DocumentOrderProducer _docOrderProducer = null;

    boolean _enableWarehouse = true;
    private boolean _runBehavior = false;
    /**
     * Explanation left by validateDocHeader, checkIfCanBeDeleted and canDocumentEdit when they
     * return false; callers read it through getMessage.
     */
    private String _message = "";
    protected boolean _copyDocument = false;
    /**
     * Fired after a real customer change (handleCustomerIdChange) and after every setNumber call.
     */
    private OnValueChange _customerChange = null;
    private OnValueChange _numberChange = null;

    private String _ksefId;
    private Date _ksefRequestDate;

    /**
     * Entity descriptor shared by every instance built through the constructors that do not take
     * an Entity.
     */
    private static final Entity _entity = new Entity(EntityType.Document
            .getValue());
    /**
     * Field labels passed to EntityValidationHelper; the date entries are whole messages, because
     * validateDate takes a message instead of a label.
     */
    private static final String FieldDocNumLabel = "Numer dokumentu";
    private static final String FieldCustomerLabel = "Kontrahent";
    private static final String FieldWarehouseLabel = "Magazyn";

    private static final String FieldIssuePlaceLabel = "Miejsce wystawienia";
    private static final String FieldIssueDateLabel = "Pole Data wystawienia jest wymagane.";
    private static final String FieldSellDateLabel = "Pole Data sprzedazy jest wymagane.";

    private static final String FieldRemarksLabel = "Uwagi";
    private static final String FieldAutoReservationLabel = "Rezerwacja";
    private static final String FieldPriorityLabel = "Priorytet rezerwacji";
    private static final String FieldSourceDocNumberLabel = "Numer zamówienia";

    private static final String FieldDocType_docWhLabel = "Rejestruj dokument handlowy";
    private static final String FieldPriceForm_docWhLabel = "Obliczanie wg. cen";

    
    /**
     * Messages for a missing payment date, a date before the lower bound and a date after the
     * upper bound, in the order that validateDate takes them in getValidateInfo.
     */
    private static final String FieldPaymentDateLabel1 = "Pole Data platnosci jest wymagane.";
    private static final String FieldPaymentDateLabel2 = "Minimalna data platnosci musi byc wieksza od ";
    private static final String FieldPaymentDateLabel3 = "Data płatności jest za duża. Max to ";
    
    private static final String FieldPaymentFormIdLabel = "Forma platnosci";
    private static final String FieldPaymentTermLabel = "Termin platnosci (dni)";

    private static final String FieldCompletionDateLabel = "Pole Termin realizacji jest wymagane.";
    private static final String FieldCompletionDateLabel2 = "Data Termin realizacji jest za duza. Max to ";
            
    private static final String FieldDiscountModeLabel = "Typ rabatu";
    private static final String FieldDiscountLabel = "Rabat/Narzut";

    private static final String FieldRouteKindLabel = "Rodzaj kontaktu";
    private static final String FieldReadOnlyMessage = "Dokument zablokowany. Usuwanie zabronione.";

    private static final String FieldSourceWarehouseLabel = "Magazyn źródłowy";
    private static final String FieldTargetWarehouseLabel = "Magazyn docelowy";

    /**
     * Package-visible message texts that sibling classes can show.
     */
    static final String messageCannotCopy = "Ten dokument nie może być skopiowany.";
    static final String messageResourceAssignment = "Nie masz uprawnień do wystawiania dokumentów z magazynu";


    /**
     * Writes both ids straight to the fields with EmptyCustomerId (0), so no customer lookup,
     * number generation, listener or property change runs, and the payer is set to the same empty
     * id.
     */
    void setEmptyCustomer()
    {
        _customerId = EmptyCustomerId;
        _payerId = _customerId;
    }

    /**
     * Base constructor for every path; a failure while creating the repository or reading
     * parameters is passed to ExceptionHandler, so the object is still built, possibly with the
     * discount offset left at -1.
     */
    public Document(Entity entity)
    {
        super(entity);
        try
        {
            _productUnitRepository = new ProductUnitRepository(null);

            // Caches the MaximumCounterPartyDiscountOffset parameter that calculateMaxDiscount
            // reads each time a discount is set.
            loadParameters();
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    /**
     * Sets the identity after the base constructor has run, so the full constructors can tie the
     * entity to its DocumentId.
     */
    public Document(Entity entity, EntityIdentity identity)
    {
        this(entity);
        super.setIdentity(identity);
    }

    /**
     * Default constructor for new documents: the currency is set to id 1 (PLN, converter 1)
     * through the setter, which fires property changes; if that throws, only the id is forced to
     * 1.
     */
    public Document()
    {
        this(_entity);
        try
        {
            setCurrencySymbol(Integer.valueOf(1));
        }
        catch (Exception e)
        {
            _currencyId = 1;
        }
    }

    /**
     * Same as the constructor without a currency, but it then stores the symbol and resolves its
     * id; a null symbol or PLN gives id 1, and any other symbol is looked up with
     * FinancialDocument.findCurrencyId.
     */
    public Document(Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId,
            Integer customerId, Integer payerId, Integer userId, String number, Date issueDate, Date sellDate,
            String issuePlace, Date createDate, Date completionDate, Integer priceForm, Integer autoReservation,
            Integer priority, Integer paymentFormId, Integer paymentTerm, Date paymentDate, Integer sourceDocId,
            String sourceDocNumber, Date sourceDocDate, BigDecimal discount, Integer discountMode,
            BigDecimal discountWorthNet, BigDecimal discountWorthGross, BigDecimal worthNet, BigDecimal worthGross,
            BigDecimal worthPayments, Integer paid, String remarks, Integer contactId, Integer remoteDelFlag,
            Integer printCount, Integer docStatusExtId, String docStatusExtRemarks, Integer numberValue,
            Integer targetWarehouseId, Integer prevDocumentId, Integer version, String currencySymbol)
    {
        this(_entity, documentId, type, subType, status, warehouseId, customerId, payerId, userId, number,
                issueDate, sellDate, issuePlace, createDate, completionDate, priceForm, autoReservation, priority,
                paymentFormId, paymentTerm, paymentDate, sourceDocId, sourceDocNumber, sourceDocDate, discount,
                discountMode, discountWorthNet, discountWorthGross, worthNet, worthGross, worthPayments, paid,
                remarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue,
                targetWarehouseId, prevDocumentId, version);
        _currencySymbol = currencySymbol;
        // Runs after the delegated constructor, so the id resolved here replaces the one set
        // there.
        _currencyId = currencySymbol != null && !"PLN".equals(currencySymbol)
                ? FinancialDocument.findCurrencyId(currencySymbol).intValue() : 1;
    }

    public Document(Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId,
            Integer customerId, Integer payerId, Integer userId, String number, Date issueDate, Date sellDate,
            String issuePlace, Date createDate, Date completionDate, Integer priceForm, Integer autoReservation,
            Integer priority, Integer paymentFormId, Integer paymentTerm, Date paymentDate, Integer sourceDocId,
            String sourceDocNumber, Date sourceDocDate, BigDecimal discount, Integer discountMode,
            BigDecimal discountWorthNet, BigDecimal discountWorthGross, BigDecimal worthNet, BigDecimal worthGross,
            BigDecimal worthPayments, Integer paid, String remarks, Integer contactId, Integer remoteDelFlag,
            Integer printCount, Integer docStatusExtId, String docStatusExtRemarks, Integer numberValue,
            Integer targetWarehouseId, Integer prevDocumentId, Integer version)
    {
        this(_entity, documentId, type, subType, status, warehouseId, customerId, payerId, userId, number,
                issueDate, sellDate, issuePlace, createDate, completionDate, priceForm, autoReservation, priority,
                paymentFormId, paymentTerm, paymentDate, sourceDocId, sourceDocNumber, sourceDocDate, discount,
                discountMode, discountWorthNet, discountWorthGross, worthNet, worthGross, worthPayments, paid,
                remarks, contactId, remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue,
                targetWarehouseId, prevDocumentId, version);
    }

    /**
     * Restores a document from stored values by writing the fields directly, so none of the setter
     * cascades (number generation, payment date, totals) or property events run while it loads.
     */
    public Document(Entity entity, Integer documentId, Integer type, Integer subType, Integer status,
            Integer warehouseId, Integer customerId, Integer payerId, Integer userId, String number, Date issueDate,
            Date sellDate, String issuePlace, Date createDate, Date completionDate, Integer priceForm,
            Integer autoReservation, Integer priority, Integer paymentFormId, Integer paymentTerm, Date paymentDate,
            Integer sourceDocId, String sourceDocNumber, Date sourceDocDate, BigDecimal discount,
            Integer discountMode, BigDecimal discountWorthNet, BigDecimal discountWorthGross, BigDecimal worthNet,
            BigDecimal worthGross, BigDecimal worthPayments, Integer paid, String remarks, Integer contactId,
            Integer remoteDelFlag, Integer printCount, Integer docStatusExtId, String docStatusExtRemarks,
            Integer numberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version)
    {
        this(entity, new EntityIdentity("DocumentId", documentId));
        _documentId = documentId;
        _type = type;
        _subType = subType;
        _status = status;
        _warehouseId = warehouseId;
        _customerId = customerId;
        _payerId = payerId;
        _userId = userId;
        _number = number;
        _issueDate = issueDate;
        _sellDate = sellDate;
        _issuePlace = issuePlace;
        _createDate = createDate;
        _completionDate = completionDate;
        _priceForm = priceForm;
        _autoReservation = autoReservation;
        _priority = priority;
        _paymentFormId = paymentFormId;
        _paymentTerm = paymentTerm;
        _paymentDate = paymentDate;
        _sourceDocId = sourceDocId;
        _sourceDocNumber = sourceDocNumber;
        _sourceDocDate = sourceDocDate;
        _discount = discount;
        _discountMode = discountMode;
        _discountWorthNet = discountWorthNet;
        _discountWorthGross = discountWorthGross;
        _worthNet = worthNet;
        _worthGross = worthGross;
        _worthPayments = worthPayments;
        _paid = paid;
        _remarks = remarks;
        _contactId = contactId;
        _remoteDelFlag = remoteDelFlag;
        _printCount = printCount;
        _docStatusExtId = docStatusExtId;
        _docStatusExtRemarks = docStatusExtRemarks;
        _numberValue = numberValue;
        // A loaded document starts with no current payment; only updateWplataBiezaca or
        // setCurrentPayAmount change it later.
        _currentPayAmount = new BigDecimal(0.0);
        _targetWarehouseId = targetWarehouseId;
        _prevDocumentId = prevDocumentId;
        _version = version;
        String currencySymbol = _currencySymbol;
        _currencyId = currencySymbol != null && !"PLN".equals(currencySymbol)
                ? FinancialDocument.findCurrencyId(_currencySymbol).intValue() : 1;
        // The customer and route kind are loaded here because handleCustomerIdChange, which
        // normally loads them, is bypassed when fields are assigned directly; lookup failures go
        // to ExceptionHandler and _customer stays null.
        if (_customerId != null)
        {
            try
            {
                _customer = Customer.find(_customerId);
                handleRouteKind();
            }
            catch (Exception e)
            {
                ExceptionHandler.handleException(e);
            }
        }
    }

    public ProductUnitRepository getProductUnitRepository()
    {
        return _productUnitRepository;
    }
      
    public boolean isCreateVisit()
    {
        return _createVisit;
    }

    public void setIsCreateVisit(boolean value)
    {
        _createVisit = value;
    }

    public Integer getRouteKindId() { return _routeKindId; }

    /**
     * Fires the change so that the RouteKindId validation in getValidateInfo, which requires a
     * value, is re-run by listeners.
     */
    public void setRouteKindId(Integer routeKindId) throws Exception
    {
        _routeKindId = routeKindId;
        onPropertyChange("RouteKindId", routeKindId);
    }

    public RouteDetail getVisit()
    {
        return _routeDetail;
    }

    public void setVisit(RouteDetail routeDetail)
    {
        _routeDetail = routeDetail;
    }

    public FinancialDocument getFinancialDocument()
    {
        return _financialDocument;
    }

    public void setFinancialDocument(FinancialDocument financialDocument)
    {
        _financialDocument = financialDocument;
    }

    public Bill getBill()
    {
        return _bill;
    }

    public void setBill(Bill bill)
    {
        _bill = bill;
    }

    public Boolean isStockChange()
    {
        return _stockChange;
    }

    public Boolean isReservedChange()
    {
        return _reservedChange;
    }

    public String getWorthNetText()
    {
        return _worthNetText;
    }

    public void setWorthNetText(String value) throws Exception
    {
        _worthNetText = value;
        onPropertyChange("WorthNetText", value);
    }

    public String getWorthGrossText()
    {
        return _worthGrossText;
    }

    public void setWorthGrossText(String value) throws Exception
    {
        _worthGrossText = value;
        onPropertyChange("WorthGrossText", value);
    }

    public String getDiscountText()
    {
        return _discountText;
    }

    private void setDiscountText(String value) throws Exception
    {
        _discountText = value;
        onPropertyChange("DiscountText", value);
    }

    public Boolean getIsPostponeDocument()
    {
        return _isPostponeDocument;
    }

    /**
     * True always moves the status to KPostponed. False normally moves it to KNew, but in the
     * MobileStorekeeper variant an order document behaves differently: KReceivedForEdit is left as
     * is, and KPostponed goes back to KReceivedForEdit.
     */
    public void setIsPostponeDocument(Boolean isPostPoneDocument)
            throws Exception
    {
        _isPostponeDocument = isPostPoneDocument;
        onPropertyChange("IsPostponeDocument", isPostPoneDocument);

        if (_isPostponeDocument == true)
        {
            setStatus(DocumentStatus.KPostponed.getValue());
        }
        else
        {            
            boolean isMobileStorekeeperVariant = Variant.getVariant() == ApplicationVariant.MobileStorekeeper; 
            // The status is read before any setStatus in this branch, so these flags describe the
            // state the document had while postponed.
            boolean isDocumentStateChanged = getStatus() == DocumentStatus.KPostponed.getValue();
            boolean poorDocumentState = getStatus() == DocumentStatus.KReceivedForEdit.getValue();
            boolean isOrderDocument = (getType() == DocumentType.ZamowienieDost.getValue() ||
            					   	   getType() == DocumentType.ZamowienieOdb.getValue());
            // Example: a storekeeper order document in KReceivedForEdit skips both assignments,
            // while the same document in KPostponed becomes KReceivedForEdit.
            if(!(isMobileStorekeeperVariant && isOrderDocument && poorDocumentState))
            {
	            if(isMobileStorekeeperVariant && isOrderDocument && isDocumentStateChanged)
	            {
	            	setStatus(DocumentStatus.KReceivedForEdit.getValue());
	            }
	            else
	            {
	            	setStatus(DocumentStatus.KNew.getValue());
	            }
            }
        }
    }

    public Customer getCustomer()
    {
        return _customer;
    }

    public void setTradeOperationType(TradeOperationType tradeOperationType)
    {
        _tradeOperationType = tradeOperationType;
    }

    public TradeOperationType getTradeOperationType()
    {
        return _tradeOperationType;
    }

    /**
     * Sorts the shared list in place and returns it, not a copy, so callers that add or remove
     * items change the document itself.
     */
    public List<DocumentDetail> getDocumentDetailsList()
    {
        Collections.sort(_documentDetails, _detailsComparator);
        return _documentDetails;
    }

    /**
     * Counts only lines that would enter the totals, the same filter calculateValue uses: non-zero
     * user quantity and not Deleted. getUserQuantity must not be null.
     */
    public int getDocumentDetailsListCount()
    {
        int count = 0;
        for(DocumentDetail d : _documentDetails)
        {
            if(d.getUserQuantity().compareTo(BigDecimal.ZERO) != 0 && d.getState() != EntityState.Deleted)
                count++;
        }
        return count;
    }

    public List<DocumentTax> getDocumentTaxList()
    {
        return _documentTaxList;
    }

    public void clearDocumentTaxList()
    {
        _documentTaxList.clear();
    }

    /**
     * Returns a new list that holds the same detail objects after sorting, typed for code that
     * works with IEntityElement.
     */
    public List<IEntityElement> getDocumentDetailsEntityList()
    {
        List<IEntityElement> elements = new ArrayList<IEntityElement>();
        Collections.sort(_documentDetails, _detailsComparator);
        for (DocumentDetail detail : _documentDetails)
            elements.add(detail);
        return elements;
    }

    /**
     * Only empties the list; tax rows and header totals keep their old values until calculateValue
     * runs, as addAllDetails does in recalculatePosition.
     */
    public void clearDocumentDetailsList() throws Exception
    {
        _documentDetails.clear();
    }

    /**
     * Setting null and then the old id makes setWarehouseId see two real changes; the second,
     * non-null one re-runs generateDocumentNumber and setDataAfterSetWarehouse without changing
     * the warehouse.
     */
    public void reloadWarehouse() throws Exception
    {
        if (getDocOrderProducer() != null)
        {
            // ponowne ustawienie magazynu wymusza obsługę jego zmiany
            Integer oldWarehouseId = getWarehouseId();
            setWarehouseId(null);
            setWarehouseId(oldWarehouseId);
        }
    }

    /**
     * Matches on the detail id, and a null index matches the first detail whose id is still null,
     * that is a line not yet saved; returns null when nothing matches.
     */
    public DocumentDetail getDocumentDetailByIndex(Integer detailIndex)
    {
        DocumentDetail result = null;
        for (DocumentDetail detail : _documentDetails)
        {
            Integer index = detail.getDocumentDetailId();
            if (detailIndex == null && index == null ||
                (detailIndex != null && index != null &&
                 index.compareTo(detailIndex) == 0))
            {
                result = detail;
                break;
            }
        }

        return result;
    }

    /**
     * Like getDocumentDetailByIndex but limited to one product, with -1 as a wildcard for the
     * first line of that product; getProductUniqueId must be non-null on every detail checked.
     */
    public DocumentDetail getDocumentDetail(Integer productUniqueId,
            Integer detailIndex)
    {
        DocumentDetail result = null;
        for (DocumentDetail detail : _documentDetails)
        {
            if (detail.getProductUniqueId().compareTo(productUniqueId) != 0)
                continue;
            Integer index = detail.getDocumentDetailId();
            // indeks -1 pasuje do dowolnej pozycji produktu, w przeciwnym razie
            // wyszukuje pozycję o tym samym indeksie dokumentu
            if ((detailIndex != null && detailIndex.intValue() == -1) ||
                (detailIndex == null && index == null) ||
                (detailIndex != null && index != null &&
                 index.compareTo(detailIndex) == 0))
            {
                result = detail;
                break;
            }
        }

        return result;
    }

    /**
     * The factory picks the detail class from the document type; the detail is initialized against
     * this document and the issue date, then added, which recalculates the totals.
     */
    public DocumentDetail createNewDocumentDetail(Integer productUniqueId,
            Integer documentDetailId) throws Exception
    {
        DocumentDetailFactory detailFactory = new DocumentDetailFactory();
        DocumentDetail newDetail = detailFactory.createDocumentDetail(getType(),
                productUniqueId, documentDetailId);
        newDetail.initialize(this, _issueDate, false);
        addDetail(newDetail);

        return newDetail;
    }

    public void setSelectedDocumentDetail(DocumentDetail docDetail)
    {
        _selectedDocumentDetail = docDetail;
    }

    public DocumentDetail getSelectedDocumentDetail()
    {
        return _selectedDocumentDetail;
    }

    /**
     * Passing false lets a caller add many lines and run calculateValue once at the end instead of
     * after each one.
     */
    public void addDetail(DocumentDetail docDetail, boolean calcValue)
            throws Exception
    {
        _documentDetails.add(docDetail);
        if(calcValue)
            calculateValue();
    }

    public void addDetail(DocumentDetail docDetail) throws Exception
    {
        addDetail(docDetail,true);
    }

    /**
     * Adds all lines and then recalculates once.
     */
    public void addAllDetails(List<DocumentDetail> docList) throws Exception
    {
        _documentDetails.addAll(docList);
        calculateValue();
    }

    /**
     * The added rows do not survive as given: calculateValue starts with clearDocumentTax, which
     * drops New rows and zeroes and marks the others Deleted, then rebuilds from the details and
     * revives stored rows whose tax code still occurs.
     */
    public void addAllTaxes(List<DocumentTax> taxList) throws Exception
    {
        _documentTaxList.addAll(taxList);
        calculateValue();
    }

    public void addTradeDocument(Document tradeDocument)
    {
        _tradeDocument = tradeDocument;
    }

    public Document getTradeDocument()
    {
        return _tradeDocument;
    }

    public void addAllWarehouseDocuments(List<Document> warehouseDocument)
    {
        _warehouseDocuments.addAll(warehouseDocument);
    }

    public void addAllOrderDocuments(List<Document> orderDocument)
    {
        _orderDocuments.addAll(orderDocument);
    }

    /**
     * Sorted in place with compareTo, so the returned live list is ordered by type, warehouse,
     * number value and id, each descending.
     */
    public List<Document> getOrderDocuments()
    {
        Collections.sort(_orderDocuments);
        return _orderDocuments;
    }

    public List<Document> getWarehouseDocuments()
    {
        Collections.sort(_warehouseDocuments);
        return _warehouseDocuments;
    }

    /**
     * Prepares calculateValue: every row is zeroed; unsaved (New) rows are dropped, while stored
     * rows are only marked Deleted so that a later save can remove them if calculateValue does not
     * revive them.
     */
    private void clearDocumentTax() throws Exception
    {
        List<DocumentTax> docDetailsRemoveFromCollection = new ArrayList<DocumentTax>();
                
        for (DocumentTax docTax : _documentTaxList)
        {
            docTax.setWorthNet(BigDecimal.ZERO);
            docTax.setWorthGross(BigDecimal.ZERO);
            docTax.setWorthTax(BigDecimal.ZERO);
            docTax.setTaxValue(BigDecimal.ZERO);
            if(docTax.getState() == EntityState.New)
                docDetailsRemoveFromCollection.add(docTax);
            else
                docTax.setState(EntityState.Deleted);
        }
        
        _documentTaxList.removeAll(docDetailsRemoveFromCollection);
    }

    /**
     * Totals are rebuilt from scratch in three stages: each live detail's amount after all
     * discounts is added into the tax row for its tax code; each New or Changed row is then
     * finished with header discount and VAT; the sums become the header worth, discount worth and
     * currency figures.
     */
    public void calculateValue() throws Exception
    {
        BigDecimal wnAgg = BigDecimal.ZERO;
        BigDecimal wgAgg = BigDecimal.ZERO;
        BigDecimal dnAgg = BigDecimal.ZERO;
        BigDecimal dgAgg = BigDecimal.ZERO;

        //poprzednie wyliczenia
        clearDocumentTax();

        // Example: two lines with tax code A (100.00 and 50.00 net) and one with code B give two
        // rows, A at 150.00 and B at the third line's amount.
        for (DocumentDetail detail : _documentDetails)
        {
            // Zero-quantity and Deleted lines get no header discount and do not reach any tax row.
            if (detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0 || detail.getState() == EntityState.Deleted)
                continue;

            // The header discount and its mode are pushed into the line first, because the line's
            // amounts after all discounts, read below, depend on them.
            detail.setHeaderDiscount(HdrDiscountMode.getType(_discountMode), _discount);

            String taxCode = detail.getTaxCode();
            DocumentTax documentTax = null;

            //wyszukanie czy istnieje wczesniej podobna pozycja dla stawki vat
            for (DocumentTax dtiter : _documentTaxList)
            {
                // Tax codes are matched without regard to case, so codes that differ only in case
                // share one row.
                if (dtiter.getTaxCode().compareToIgnoreCase(taxCode) == 0)
                {
                    // A stored row that clearDocumentTax marked Deleted becomes Changed when its
                    // code occurs again, which keeps its identity instead of deleting it and
                    // inserting a new row.
                    if (dtiter.getState() == EntityState.Deleted)
                        dtiter.setState(EntityState.Changed);
                    
                    documentTax = dtiter;

                    break;
                }
            }

            if (documentTax == null)
            {
                documentTax = new DocumentTax();
                _documentTaxList.add(documentTax);
                documentTax.setDocumentId(_documentId);
                documentTax.setTaxCode(taxCode);
            }

            // The rate is taken from the line, so if lines with the same code disagree, the last
            // processed line decides the row's rate.
            documentTax.setTaxValue(detail.getTaxValue());
            // Only the side matching the price form is summed; the other side is derived from it
            // in the next loop, which keeps rounding on the entered prices.
            if (_priceForm == PriceForm.KNetto.getValue())
                documentTax.addWorthNet(detail.getWorthNetAllDiscounts());
            else
                documentTax.addWorthGross(detail.getWorthGrossAllDiscounts());
        }
        // This parameter selects whether the header discount is also applied to whole tax rows
        // below; when it is set, rows only get the missing side from VAT and no discount amounts
        // are added.
        Boolean hdrDsc = ParameterManager.getBoolean(ParameterType.DiscountHeader);

        for (DocumentTax tax : _documentTaxList)
        {
            // Rows still Deleted after the loop above have no live lines left and are left out of
            // every total.
            if(tax.getState() == EntityState.New || tax.getState() == EntityState.Changed)
            {
                BigDecimal wn = tax.getWorthNet();
                BigDecimal wg = tax.getWorthGross();

                BigDecimal dn = BigDecimal.ZERO;
                BigDecimal dg = BigDecimal.ZERO;

                if (!hdrDsc)
                {
                    if (_priceForm == PriceForm.KNetto.getValue())
                    {
                        // Worked example with OneHundredth at 0.01 (the cent in the tolerance
                        // comment of validateSaleBelowPurchasePrice): net 200.00 and discount -5
                        // give dn = round(200 × -0.05, 2) = -10.00, so net becomes 190.00 and
                        // gross is 190.00 plus vatN(190.00, rate). _discount must be non-null
                        // here.
                        dn = DocumentMath.roundToBigDecimal(wn.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128), 2);
                        wn = wn.add(dn, MathContext.DECIMAL128);
                        wg = wn.add(DocumentMath.vatN(wn, tax.getTaxValue()));
                        dg = dn.add(DocumentMath.vatN(dn, tax.getTaxValue()), MathContext.DECIMAL128);
                    }
                    else
                    {
                        // Mirror of the net branch for gross pricing: the discount is taken from
                        // the gross sum, and net is found by subtracting vatB from the discounted
                        // gross; the discount's net part is handled the same way.
                        dg = DocumentMath.roundToBigDecimal(wg.multiply(_discount.multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128), 2);
                        wg = wg.add(dg, MathContext.DECIMAL128);
                        wn = wg.subtract(DocumentMath.vatB(wg, tax.getTaxValue()));
                        dn = dg.subtract(DocumentMath.vatB(dg, tax.getTaxValue()), MathContext.DECIMAL128);
                    }
                }
                else
                {
                    if (_priceForm == PriceForm.KNetto.getValue())
                        wg = wn.add(DocumentMath.vatN(wn, tax.getTaxValue()));
                    else
                        wn = wg.subtract(DocumentMath.vatB(wg, tax.getTaxValue()));
                }
                // Tax is the rounded difference between the finished gross and net of the row, not
                // a separate rate calculation, so row net + tax equals row gross up to that
                // rounding.
                BigDecimal vat = DocumentMath.roundToBigDecimal(wg.subtract(wn, MathContext.DECIMAL128), 2);

                tax.setWorthNet(wn);
                tax.setWorthGross(wg);
                tax.setWorthTax(vat);

                wnAgg = wnAgg.add(wn, MathContext.DECIMAL128);
                wgAgg = wgAgg.add(wg, MathContext.DECIMAL128);
                dnAgg = dnAgg.add(dn, MathContext.DECIMAL128);
                dgAgg = dgAgg.add(dg, MathContext.DECIMAL128);
            }
        }

        // setWorthGross also runs updateWplataBiezaca(false), so a current payment larger than the
        // new gross is capped to it here.
        setWorthNet(wnAgg);
        setWorthGross(wgAgg);
        BigDecimal exchangeRate;
        // Currency totals are the PLN sums divided by the converter at 2 places, HALF_UP; for
        // example 246.00 at 4.1000 gives 60.00.
        if(!FinancialDocument.isPLN(getCurrencySymbol()))
        {
            exchangeRate = getCurrencyConverter();
            setCurrencyWorthNet(wnAgg.divide(exchangeRate, 2, RoundingMode.HALF_UP));
            setCurrencyWorthGross(wgAgg.divide(exchangeRate, 2, RoundingMode.HALF_UP));
        }
        
        // Repeats the same division to build the display texts with a comma as the decimal
        // separator.
        if (!FinancialDocument.isPLN(getCurrencySymbol()))        
        {        
            exchangeRate = getCurrencyConverter();
            setCurrencyWorthNetText(ValueFormatter.formatBigDecimalValue(wnAgg.divide(exchangeRate, 2, RoundingMode.HALF_UP), "C").replace(".", ","));
            setCurrencyWorthGrossText(ValueFormatter.formatBigDecimalValue(wgAgg.divide(exchangeRate, 2, RoundingMode.HALF_UP), "C").replace(".", ","));            
        }
        // The discount worths are the sums of the per-row discount amounts and stay zero when the
        // header discount parameter is set.
        setDiscountWorthNet(dnAgg);
        setDiscountWorthGross(dgAgg);
        if (_discount != null)
            setDiscountText(DocumentMath.roundToText(_discount, 2).replace(".",","));
        // The listener runs last, so it sees totals, taxes and texts all updated.
        if (_onValueChange != null)
            _onValueChange.changed();
    }

    public Date getVisitDate()
    {
        return _visitDate;
    }

    /**
     * A time of exactly 00:00 is treated as no time and normalized through
     * SysUtils.getDateWithoutTime; any other time is kept. visitDate must not be null.
     */
    public void setVisitDate(Date visitDate)
    {
        if (visitDate.getHours() == 0 && visitDate.getMinutes() == 0)
            _visitDate = SysUtils.getDateWithoutTime(visitDate);
        else
            _visitDate = visitDate;
    }

    /**
     * Adds the MoveOrderDate parameter (1 by default) in days to the visit date, for example a
     * visit on day 10 gives day 11; setVisitDate must have been called first, because
     * Calendar.setTime needs a date.
     */
    public Date initCompletionDate()
    {
        Date completionDate = _visitDate;
        Integer moveDateDays = ParameterManager.getInteger(ParameterType.MoveOrderDate, 1);

        Calendar completionDateCal = Calendar.getInstance();
        completionDateCal.setTime(completionDate);
        completionDateCal.add(Calendar.DATE, moveDateDays);
        completionDate = completionDateCal.getTime();
        return completionDate;

    }

    /**
     * Resets a new document through its setters, so the cascades run in this order. The user comes
     * from ApplicationInfo and both dates from the application clock.
     */
    protected void setDefaults() throws Exception
    {
        ApplicationInfo applicationInfo = ApplicationContext.getInstance()
                .getApplicationInfo();
        WaproMobileApplication application = Application.getInstance()
                .getApplication();

        _userId = applicationInfo.getUserId();
        setType(DocumentType.InvalidDocType.getValue());
        setStatus(DocumentStatus.KDocumentNotExists.getValue());
        setNumber(new String(""));
        Date currentDateTime = application.getCurrentDateTime();
        setCreateDate(Cloner.clone(currentDateTime));
        // setIssueDate copies the issue date into the sell date and sets the payment date from the
        // term; the next line clears the sell date again, so a new document starts without one.
        setIssueDate(Cloner.clone(currentDateTime));
        setSellDate(null);
        setCompletionDate(null);
        setSourceDocDate(null);
        setIssuePlace(new String(""));
        // setPriceForm recalculates the totals; with no details this only writes zero totals, and
        // calculateValue skips the discount text while _discount is still null.
        setPriceForm(PriceForm.KNetto.getValue());
        Integer idx = 0;
        setAutoReservation(idx);
        setPriority(DocumentPriority.KNoMatter.getValue());
        setSourceDocNumber(new String(""));
        // Passes through the clamping in setDiscount, so a customer's minimum discount can already
        // replace zero here.
        setDiscount(new BigDecimal(0.0));
        setDiscountWorthNet(new BigDecimal(0.0));
        setDiscountWorthGross(new BigDecimal(0.0));
        setWorthNet(new BigDecimal(0.0));
        setWorthGross(new BigDecimal(0.0));
        setWorthPayments(new BigDecimal(0.0));
        setPaid(idx);
        setRemarks(new String(""));
        setRemoteDelFlag(idx);
        setPrintCount(idx);
        setDiscountMode(HdrDiscountMode.KKumulujZObecnym.getValue());

        setCurrentPayAmount(new BigDecimal(0.0));
    }

    public DocumentOrderProducer getDocOrderProducer()
    {
        return _docOrderProducer;
    }

    public void setDocOrderProducer(DocumentOrderProducer docOrderProducer)
    {
        _docOrderProducer = docOrderProducer;
    }

    public boolean isEnableWarehouse()
    {
        return _enableWarehouse;
    }

    public void setEnableWarehouse(boolean isEnable)
    {
        _enableWarehouse = isEnable;
    }

    /**
     * One-way switch; nothing in this class turns editing of the number off again.
     */
    public void setNumberEditable()
    {
        _docNumberEditable = true;
    }

    public boolean isNumberEditable()
    {
        return _docNumberEditable;
    }

    /**
     * Waiting and Approved documents are always locked; in the MobileStorekeeper variant,
     * KRVerified documents are locked too. checkIfCanBeDeleted and canDocumentEdit use the result.
     */
    public boolean isReadOnly()
    {
        boolean isRedyonly = getStatus().intValue() == DocumentStatus.KWaiting
                .getValue()
                || getStatus().intValue() == DocumentStatus.KApproved
                        .getValue();

        isRedyonly |= Variant.getVariant() == ApplicationVariant.MobileStorekeeper
                && getStatus().intValue() == DocumentStatus.KRVerified
                        .getValue();

        return isRedyonly;
    }

    /**
     * Cash means the payment form equals the CashPaymentId parameter and the term is 0 days;
     * getPaymentTerm must then be non-null, which updateWplataBiezaca checks before calling.
     */
    public boolean isPaidByCash() throws Exception
    {
        return getPaymentFormId() != null
                && getPaymentFormId().compareTo(ParameterManager.getInteger(ParameterType.CashPaymentId)) == 0
                && getPaymentTerm().compareTo(0) == 0;
    }
        
    /*czy obsługuje kolonowanie*/
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        // Creates an object of the same concrete class and copies header fields one by one through
        // Cloner. Currency fields, visit, bill, financial document, linked warehouse and order
        // documents and all listeners are not copied, so the clone keeps whatever its own
        // constructor set.
        Document clone = null;
        if (this instanceof DocumentTradeBL)
        {
            clone = new DocumentTradeBL();
        }        
        else if (this instanceof DocumentOrderBL)
        {
            clone = new DocumentOrderBL();
        }
        else if (this instanceof DocumentWarehouseBL)
        {
            clone = new DocumentWarehouseBL();
        }
        
        // Any other subclass cannot be cloned and gets CloneNotSupportedException.
        if (clone == null)
        {
            throw new CloneNotSupportedException(
                    "Ta instancja dokumentu nie obsługuje kolonowania.");
        }

        clone._documentId = Cloner.clone(_documentId);
        clone._type = Cloner.clone(_type);
        clone._subType = Cloner.clone(_subType);
        clone._status = Cloner.clone(_status);
        clone._warehouseId = Cloner.clone(_warehouseId);

        clone._targetWarehouseId = Cloner.clone(_targetWarehouseId);
        clone._prevDocumentId = Cloner.clone(_prevDocumentId);

        clone._customerId = Cloner.clone(_customerId);
        clone._payerId = Cloner.clone(_payerId);
        clone._userId = Cloner.clone(_userId);
        clone._number = Cloner.clone(_number);
        clone._issueDate = Cloner.clone(_issueDate);
        clone._sellDate = Cloner.clone(_sellDate);
        clone._createDate = Cloner.clone(_createDate);
        clone._completionDate = Cloner.clone(_completionDate);

        clone._issuePlace = Cloner.clone(_issuePlace);

        clone._priceForm = Cloner.clone(_priceForm);
        clone._autoReservation = Cloner.clone(_autoReservation);
        clone._priority = Cloner.clone(_priority);
        clone._paymentFormId = Cloner.clone(_paymentFormId);
        clone._paymentTerm = Cloner.clone(_paymentTerm);
        clone._paymentDate = Cloner.clone(_paymentDate);

        clone._sourceDocId = Cloner.clone(_sourceDocId);
        
        clone._sourceDocNumber = Cloner.clone(_sourceDocNumber);
        clone._sourceDocDate = Cloner.clone(_sourceDocDate);

        clone._discount = Cloner.clone(_discount);
        clone._discountMode = Cloner.clone(_discountMode);

        clone._discountWorthNet = Cloner.clone(_discountWorthNet);
        clone._discountWorthGross = Cloner.clone(_discountWorthGross);
        clone._worthNet = Cloner.clone(_worthNet);
        clone._worthGross = Cloner.clone(_worthGross);
        clone._worthPayments = Cloner.clone(_worthPayments);
        clone._paid = Cloner.clone(_paid);

        clone._remarks = Cloner.clone(_remarks);
        clone._contactId = Cloner.clone(_contactId);
        clone._remoteDelFlag = Cloner.clone(_remoteDelFlag);
        clone._printCount = Cloner.clone(_printCount);
        clone._docStatusExtId = Cloner.clone(_docStatusExtId);
        clone._docStatusExtRemarks = Cloner.clone(_docStatusExtRemarks);
        clone._numberValue = Cloner.clone(_numberValue);
        clone._version = Cloner.clone(_version);
        // The customer object is shared with the original, not copied.
        clone._customer = _customer;

        clone._worthNetText = Cloner.clone(_worthNetText);
        clone._worthGrossText = Cloner.clone(_worthGrossText);
        clone._discountText = Cloner.clone(_discountText);

        // Details and tax rows are cloned one by one, so editing lines on the clone leaves the
        // original's lines unchanged.
        clone._documentDetails = new ArrayList<DocumentDetail>();
        if (_documentDetails != null)
        {
            for (DocumentDetail docDetail : _documentDetails)
            {
                clone._documentDetails.add((DocumentDetail) docDetail.clone());
            }
        }

        clone._documentTaxList = new ArrayList<DocumentTax>();
        if (_documentTaxList != null)
        {
            for (DocumentTax docTax : _documentTaxList)
            {
                clone._documentTaxList.add((DocumentTax) docTax.clone());
            }
        }

        // The trade operation type is looked up again by its value, which requires it to be set on
        // the original.
        clone._tradeOperationType = TradeOperationType
                .getTradeOperationType(_tradeOperationType.getValue());

        clone._visitDate = Cloner.clone(_visitDate);

        clone._stockChange = Cloner.clone(_stockChange);
        clone._reservedChange = Cloner.clone(_reservedChange);

        return clone;
    }
    
    public Integer getDocumentId()
    {
        return _documentId;
    }

    public void setDocumentId(Integer value) throws Exception
    {
        _documentId = value;
        onPropertyChange("DocumentId", value);
        modified();
    }

    public Integer getType()
    {
        return _type;
    }

    public void setType(Integer value) throws Exception
    {
        _type = value;
        onPropertyChange("Type", value);
        modified();
    }

    public Integer getSubType()
    {
        return _subType;
    }

    public void setSubType(Integer value) throws Exception
    {
        _subType = value;
        onPropertyChange("SubType", value);
        modified();
    }

    public Integer getStatus()
    {
        return _status;
    }

    public void setStatus(Integer value) throws Exception
    {
        _status = value;
        onPropertyChange("Status", value);
        modified();
    }

    public Integer getWarehouseId()
    {
        return _warehouseId;
    }

    /**
     * The change test works for null on either side: null to 5 and 5 to null count as changes, 5
     * to 5 does not. The field is assigned before the handler, so hooks see the new id, and the
     * property event fires after them.
     */
    public void setWarehouseId(Integer warehouseId) throws Exception
    {
        boolean isChanged = (_warehouseId == null)? warehouseId != null : (warehouseId == null ||_warehouseId.compareTo(warehouseId) != 0);
        _warehouseId = warehouseId;
        handleWarehouseIdChange(isChanged);
        onPropertyChange("WarehouseId", _warehouseId);
        modified();
        
    }
    
    /**
     * Only a change to a non-null warehouse renumbers the document and runs the subclass hook;
     * clearing the warehouse only fires the event.
     */
    private void handleWarehouseIdChange(boolean isChanged) throws LibraryException, Exception{
    	if (getWarehouseId() != null && isChanged)
        {
            generateDocumentNumber();
            setDataAfterSetWarehouse();
        }
    }
    

    /**
     * Hooks that subclasses implement; setWarehouseId calls the first one after the number has
     * been regenerated.
     */
    protected abstract void setDataAfterSetWarehouse() throws Exception;

    protected abstract void manageTradeDocument() throws Exception;

    public Integer getCustomerId()
    {
        return _customerId;
    }

    /**
     * A real change reloads the customer and cascades into payer, payment form, route kind and
     * number; RouteKindId behaviour is refreshed every time, even when nothing changed.
     */
    public void setCustomerId(Integer customerId) throws Exception
    {
        boolean isChanged = (_customerId == null)? customerId != null : (customerId == null ||_customerId.compareTo(customerId) != 0);
        _customerId = customerId;
        handleCustomerIdChange(isChanged);
        onPropertyChange("CustomerId", _customerId);
        modified();
        
        onPropertyBehaviorChange(getBehaviors("RouteKindId"));
    }
    
    private void handleCustomerIdChange(boolean isChanged) throws LibraryException, Exception{
    	if (_customerId != null && isChanged)
        {
            _customer = Customer.find(_customerId);
            // Clearing the cached limit makes the next setDiscount compute it from the new
            // customer's default discount.
            _maxDiscount = null;
            if(_customer != null)
            {
                // The payer defaults to the customer when the customer has no separate payer.
                _payerId = _customer.getPayerId();
                if (_payerId == null)
                    _payerId = _customerId;
                // Goes through setPaymentFormId, so the term, the payment date and the current
                // payment follow the customer's default form.
                setPaymentFormId(Cloner.clone(_customer.getDefPaymentFormId()));
                handleRouteKind();
            }
            // The number is regenerated even when Customer.find returned nothing, and before the
            // listener and subclass hook run.
            generateDocumentNumber();
            if (_customerChange != null)
                _customerChange.changed();
            setDataAfterSetCustomer();
        }
    }

    /**
     * Prefers the route kind of the visit found for the create date and customer, and falls back
     * to the customer's own route kind when there is no visit; nothing happens without a customer.
     */
    private void handleRouteKind() throws Exception
    {
        if(_customer != null)
        {
            _routeDetail = RouteDetail.getVisit(_createDate, _customer, false);
            if(_routeDetail != null)
                setRouteKindId(_routeDetail.getRouteKindId());
            else
                setRouteKindId(_customer.getRouteKindId());
        }
    }

    protected abstract void setDataAfterSetCustomer() throws Exception;

    /**
     * Called on every real warehouse or customer change, so numbering can depend on both.
     */
    protected abstract void generateDocumentNumber() throws Exception;

    public Integer getPayerId()
    {
        return _payerId;
    }

    public void setPayerId(Integer payerId) throws Exception
    {
        _payerId = payerId;
        onPropertyChange("PayerId", _payerId);
        modified();
    }

    public Integer getUserId()
    {
        return _userId;
    }

    public void setUserId(Integer value) throws Exception
    {
        _userId = value;
        onPropertyChange("UserId", value);
        modified();
    }

    public String getNumber()
    {
        return _number;
    }

    /**
     * The number listener runs after modified(), so it sees the document already marked changed.
     */
    public void setNumber(String value) throws Exception
    {
        _number = value;
        onPropertyChange("Number", value);
        modified();
        if (_numberChange != null)
            _numberChange.changed();
    }

    public Date getIssueDate()
    {
        return _issueDate;
    }

    /**
     * Same null-aware change test as setWarehouseId; the handler runs before the IssueDate event,
     * so listeners receive the sell and payment date events first.
     */
    public void setIssueDate(Date issueDate) throws Exception
    {
        boolean isChanged = (_issueDate == null) ? issueDate != null : (issueDate == null || _issueDate.compareTo(issueDate) != 0);
    	_issueDate = issueDate;

        handleIssueDateChange(isChanged);
        onPropertyChange("IssueDate", _issueDate);
        modified();
    }

    /**
     * A new issue date copies into the sell date and moves the payment date to issue date plus
     * term; with no term, the payment date becomes the issue date itself.
     */
    private void handleIssueDateChange(boolean isChanged) throws Exception{
    	if (getIssueDate() != null && isChanged)
        {
            setSellDate(Cloner.clone(_issueDate));
            GregorianCalendar cal = new GregorianCalendar();
            cal.setTime(Cloner.clone(_issueDate));
            if (_paymentTerm != null)
                cal.add(Calendar.DATE, _paymentTerm);
            setPaymentDate(cal.getTime());
        }
    }

    public Date getSellDate()
    {
        return _sellDate;
    }

    public void setSellDate(Date value) throws Exception
    {
        _sellDate = value;
        onPropertyChange("SellDate", value);
        modified();
    }

    public String getIssuePlace()
    {
        return _issuePlace;
    }

    public void setIssuePlace(String value) throws Exception
    {
        _issuePlace = value;
        onPropertyChange("IssuePlace", value);
        modified();
    }

    public Date getCreateDate()
    {
        return _createDate;
    }

    /**
     * Unlike the other setters it fires no property event; handleRouteKind and manageVisit read
     * this date when they look up the visit.
     */
    public void setCreateDate(Date value) throws Exception
    {
        _createDate = value;
        modified();
    }

    public Date getCompletionDate()
    {
        return _completionDate;
    }

    public void setCompletionDate(Date value) throws Exception
    {
        _completionDate = value;
        onPropertyChange("CompletionDate", value);
        modified();
    }

    public Integer getPriceForm()
    {
        return _priceForm;
    }

    /**
     * The new form is pushed to every detail, including Deleted ones, before the totals are
     * rebuilt, so lines and header agree on net or gross pricing.
     */
    public void setPriceForm(Integer priceForm) throws Exception
    {
        _priceForm = priceForm;

        for (DocumentDetail detail : _documentDetails)
        {
            detail.setPriceForm(PriceForm.getPriceForm(priceForm));
        }

        // Listeners receive this change under the key "PriceFrom".
        onPropertyChange("PriceFrom", _priceForm);
        calculateValue();
        modified();
    }

    public Integer getAutoReservation()
    {
        return _autoReservation;
    }

    /**
     * Applies the flag to all lines right away.
     */
    public void setAutoReservation(Integer autoReservation) throws Exception
    {
        _autoReservation = autoReservation;
        onPropertyChange("AutoReservation", autoReservation);

        changeDetailReservation();

        modified();
    }

    /**
     * A non-zero value turns auto reservation on for every line and sets each line's reserved
     * quantity to its user quantity; zero only clears the flag and leaves reserved quantities as
     * they are; null changes nothing.
     */
    private void changeDetailReservation() throws Exception
    {
        if (_autoReservation != null)
        {
            boolean isAutoResarvation = false;
            if (_autoReservation.compareTo(0) != 0)
                isAutoResarvation = true;

            for (DocumentDetail detail : _documentDetails)
            {
                detail.setisAutoReservation(isAutoResarvation);
                if(isAutoResarvation)
                    detail.setUserReserved(detail.getUserQuantity());
            }
        }
    }

    public Integer getPriority()
    {
        return _priority;
    }

    public void setPriority(Integer value) throws Exception
    {
        _priority = value;
        onPropertyChange("Prioryty", value);
        modified();
    }

    public Integer getPaymentFormId()
    {
        return _paymentFormId;
    }

    /**
     * A real change to a known form pulls that form's receivables term from the cached dictionary
     * and resets the current payment.
     */
    public void setPaymentFormId(Integer paymentFormId) throws Exception
    {
        boolean isChanged = (_paymentFormId == null)? paymentFormId != null : (paymentFormId == null || _paymentFormId.compareTo(paymentFormId) != 0);
        _paymentFormId = paymentFormId;
        
        handlePaymentFormIdChange(isChanged);
        onPropertyChange("PaymentFormId", _paymentFormId);
        modified();
    }
    
    private void handlePaymentFormIdChange(boolean isChanged) throws Exception{
    	if (isChanged && (_paymentFormId != null))
        {
            CachedDictionaryManager cdm = CachedDictionaryManager
                    .getInstance();
            PaymentForm paymentForm = (PaymentForm) cdm
                    .getDictionaryElement(EntityType.PaymentForm,
                            _paymentFormId);

            if (paymentForm != null)
            {
                // Goes through setPaymentTerm, which in turn moves the payment date.
                setPaymentTerm(Cloner.clone(paymentForm
                        .getTermReceivables()));
            }
            // Reset mode, because a different payment form makes the earlier current payment
            // invalid.
            updateWplataBiezaca(true);
        }
    }

    // aktualizuje kwotę bieżącej wpłaty dokumentu handlowego po zmianie formy płatności lub wartości
    private void updateWplataBiezaca(boolean reset) throws Exception
    {
        // Only trade documents with both a payment form and a term take part; every other document
        // keeps its current payment untouched.
        if (this instanceof DocumentTradeBL && getPaymentFormId() != null && getPaymentTerm() != null)
        {
            // Cash: a new document pays the whole gross (and currency gross) at once, while a
            // stored one keeps its amount; either way the fields' behaviours are refreshed.
            if (isPaidByCash())
            {
                if (getDocumentId() == null)
                {
                    setCurrentPayAmount(Cloner.clone(getWorthGross()));
                    setCurrentPayCurrencyAmount(Cloner.clone(getCurrencyWorthGross()));
                }
                onPropertyBehaviorChange(getBehaviors("CurrentPayAmount"));
                onPropertyBehaviorChange(getBehaviors("CurrentPayCurrencyAmount"));
            }
            else if (getDocumentId() == null)
            {
                // Non-cash payments for a new document: reset gives zero; otherwise the amount is
                // capped, for example 150.00 paid on a gross that dropped to 120.00 becomes
                // 120.00, while 80.00 stays 80.00.
                BigDecimal payAmount = BigDecimal.ZERO;
                BigDecimal payCurrencyAmount = BigDecimal.ZERO;
                if (!reset)
                {
                    BigDecimal currentPayAmount = Cloner.clone(getCurrentPayAmount());
                    if (currentPayAmount == null)
                        currentPayAmount = BigDecimal.ZERO;
                    payAmount = Cloner.clone(getWorthGross());
                    if (currentPayAmount.compareTo(payAmount) <= 0)
                        payAmount = currentPayAmount;

                    BigDecimal currentPayCurrencyAmount = Cloner.clone(getCurrentPayCurrencyAmount());
                    payCurrencyAmount = currentPayCurrencyAmount == null ? BigDecimal.ZERO : currentPayCurrencyAmount;
                    BigDecimal currencyWorthGross = Cloner.clone(getCurrencyWorthGross());
                    // The currency amount is capped at the currency gross in the same way.
                    if (payCurrencyAmount.compareTo(currencyWorthGross) > 0)
                        payCurrencyAmount = currencyWorthGross;
                }
                setCurrentPayAmount(payAmount);
                setCurrentPayCurrencyAmount(payCurrencyAmount);
                onPropertyBehaviorChange(getBehaviors("CurrentPayAmount"));
                onPropertyBehaviorChange(getBehaviors("CurrentPayCurrencyAmount"));
            }
        }
    }

    public Integer getPaymentTerm()
    {
        return _paymentTerm;
    }

    /**
     * The handler moves the payment date, whose handler sets the term again; the null-aware change
     * test makes that inner call a no-op when the two agree, and that ends the loop.
     */
    public void setPaymentTerm(Integer paymentTerm) throws Exception
    {
        boolean isChanged = (_paymentTerm == null)? paymentTerm != null : (paymentTerm == null || _paymentTerm.compareTo(paymentTerm) != 0);
        _paymentTerm = paymentTerm;
        
        handlePaymentTermChange(isChanged);
        onPropertyChange("PaymentTerm", _paymentTerm);
        modified();
    }
    
    private void handlePaymentTermChange(boolean isChanged) throws Exception{
        if (getPaymentTerm() != null && isChanged)
        {
            GregorianCalendar cal = new GregorianCalendar();
            // _issueDate must be set when a non-null term is assigned, since it is the base date.
            cal.setTime(Cloner.clone(_issueDate));
            cal.add(Calendar.DATE, getPaymentTerm());
            setPaymentDate(cal.getTime());
            updateWplataBiezaca(true);
        }
    }

    public Date getPaymentDate()
    {
        return _paymentDate;
    }

    /**
     * Counterpart of setPaymentTerm: a changed, non-null date recomputes the term, and the term's
     * own change test stops the ping-pong.
     */
    public void setPaymentDate(Date paymentDate) throws Exception
    {
    	
    	boolean isChanged = (_paymentDate == null)? paymentDate != null : (paymentDate == null || _paymentDate.compareTo(paymentDate) != 0);
    	_paymentDate = paymentDate;
    	
    	handlePaymentDateChange(isChanged);
    	onPropertyChange("PaymentDate", _paymentDate);
    	modified();
    }
    
    private void handlePaymentDateChange(boolean isChanged) throws Exception{
    	if (getPaymentDate() != null && isChanged)
        {
            // The term is the difference of whole days since the epoch: issue on day 100 and
            // payment on day 114 give 14. A payment date before the issue date gives a negative
            // term, which validation (0 to max) then rejects.
            setPaymentTerm((int) ((getPaymentDate().getTime() / DateUtils.DAY_IN_MILLIS)
                    - (getIssueDate().getTime() / DateUtils.DAY_IN_MILLIS)));
        }

    }

    public Integer getSourceDocId()
    {
        return _sourceDocId;
    }

    public void setSourceDocId(Integer value) throws Exception
    {
        _sourceDocId = value;
        onPropertyChange("SourceDocId", value);
        modified();
    }

    public String getSourceDocNumber()
    {
        return _sourceDocNumber;
    }

    public void setSourceDocNumber(String value) throws Exception
    {
        _sourceDocNumber = value;
        onPropertyChange("SourceDocNumber", value);
        modified();
    }

    public Date getSourceDocDate()
    {
        return _sourceDocDate;
    }

    public void setSourceDocDate(Date value) throws Exception
    {
        _sourceDocDate = value;
        onPropertyChange("SourceDocDate", value);
        modified();
    }

    public BigDecimal getDiscount()
    {
        return _discount;
    }

    /**
     * Clamps the value, publishes it, refreshes the display text and rebuilds the totals. The
     * minimum is the customer limit from calculateMaxDiscount or, without a customer,
     * Const.KMaxRabat; the maximum is Const.KMaxNarzut. discount must not be null.
     */
    public void setDiscount(BigDecimal discount) throws Exception
    {
        _discount = discount;
        
        // Computed only once per customer, because _maxDiscount is cached until
        // handleCustomerIdChange clears it.
        calculateMaxDiscount();
        BigDecimal minDiscount = _maxDiscount;

        if(minDiscount == null)
            minDiscount = Const.KMaxRabat;

        // Values below the minimum are raised silently, for example -40 becomes the limit when the
        // limit is -15, so no validation error is shown.
        if (_discount.compareTo(minDiscount) < 0)
        {
            _discount = minDiscount;
        }

        // A markup above the maximum is lowered to Const.KMaxNarzut in the same way.
        if (_discount.compareTo(Const.KMaxNarzut) > 0)
        {
            _discount = Const.KMaxNarzut;
        }

        onPropertyChange("Discount", _discount);
        setDiscountText(DocumentMath.roundToText(_discount, 2)
                .replace(".", ","));
        calculateValue();
        modified();
    }

    public Integer getDiscountMode()
    {
        return _discountMode;
    }

    /**
     * The mode changes how calculateValue applies the header discount to each line, so the totals
     * are rebuilt.
     */
    public void setDiscountMode(Integer value) throws Exception
    {
        _discountMode = value;
        onPropertyChange("DiscountMode", value);
        calculateValue();
        modified();
    }

    public BigDecimal getDiscountWorthNet()
    {
        return _discountWorthNet;
    }

    public void setDiscountWorthNet(BigDecimal value) throws Exception
    {
        _discountWorthNet = value;
        onPropertyChange("DiscountWorthNet", value);
        modified();
    }

    public BigDecimal getDiscountWorthGross()
    {
        return _discountWorthGross;
    }

    public void setDiscountWorthGross(BigDecimal value) throws Exception
    {
        _discountWorthGross = value;
        onPropertyChange("DiscountWorthGross", value);
        modified();
    }

    public BigDecimal getWorthNet()
    {
        return _worthNet;
    }

    /**
     * Publishes the value and then a formatted copy with a comma separator for display.
     */
    public void setWorthNet(BigDecimal value) throws Exception
    {
        _worthNet = value;
        onPropertyChange("WorthNet", value);
        String tmp = ValueFormatter.formatBigDecimalValue(_worthNet, "C");
        
        
        setWorthNetText(tmp.replace(".", ","));
        modified();
    }

    public BigDecimal getWorthGross()
    {
        return _worthGross;
    }

    public void setWorthGross(BigDecimal value) throws Exception
    {
        _worthGross = value;
        onPropertyChange("WorthGross", value);
        String tmp = ValueFormatter.formatBigDecimalValue(_worthGross, "C");
        
        // Called before the text is set, so the current payment follows every change of the gross
        // worth, capped but not reset.
        updateWplataBiezaca(false);
        setWorthGrossText(tmp.replace(".", ","));
        modified();
    }

    public BigDecimal getWorthPayments()
    {
        return _worthPayments;
    }

    public void setWorthPayments(BigDecimal value) throws Exception
    {
        _worthPayments = value;
        onPropertyChange("WorthPayments", value);
        modified();
    }

    /**
     * Null means the display currency was never chosen and is reported as id 1.
     */
    public Integer getCurrencyId_toShow()
    {
        if(_currencyId_toShow == null)
            return 1;
        return _currencyId_toShow;
    }

    public void setCurrencyId_toShow(Integer value) throws Exception
    {
        _currencyId_toShow = value;
        setCurrencySymbol_toShow(value);
    }

    /**
     * Id 1 or null selects PLN with converter 1; any other id is looked up in the currency list,
     * and when nothing matches, the symbol and converter keep their earlier values.
     */
    public void setCurrencySymbol_toShow(Integer idCurrency) throws Exception
    {
        if(idCurrency == null || idCurrency == 1)
        {
            _currencyId_toShow = idCurrency;
            setCurrencySymbol_toShow("PLN");
            setCurrencyConverter_toShow(BigDecimal.ONE);
        }
        else
        {
            CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
            List<Currency> currencyList = currencyListRepository.getCurrencyList();
            // The loop does not stop at the first match; if the list held the id twice, the last
            // entry would win.
            for(Currency c : currencyList)
            {
                if(idCurrency.equals(c.getCurrencyId()))
                {
                    setCurrencySymbol_toShow(c.getSymbol());
                    setCurrencyConverter_toShow(c.getRate());
                }  
            }
        }
    }

    public void setCurrencySymbol_toShow(String value) throws Exception
    {
        _currencySymbol_toShow = value;
        onPropertyChange("CurrencySymbol_toShow", value);
    }

    public String getCurrencySymbol_toShow()
    {
        return _currencySymbol_toShow == null ? "PLN" : _currencySymbol_toShow;
    }

    public void setCurrencyConverter_toShow(BigDecimal value)
            throws Exception
    {
        _currencyConverter_toShow = value;
        onPropertyChange("CurrencyConverter_toShow", value);
    }

    /**
     * Null or zero reads as 1, so code that divides by the display converter gets a usable rate.
     */
    public BigDecimal getCurrencyConverter_toShow()
    {
        if(_currencyConverter_toShow == null || _currencyConverter_toShow.equals(BigDecimal.ZERO))
        {
            return BigDecimal.ONE;
        }
        
        return _currencyConverter_toShow;
    }

    public BigDecimal getCurrentPayCurrencyAmount()
    {
        if(_currentPayCurrencyAmount == null)
            return BigDecimal.ZERO;

        return _currentPayCurrencyAmount;
    }

    /**
     * For a foreign currency the PLN current payment is recalculated from the currency amount
     * through FinancialDocument, so the two stay linked.
     */
    public void setCurrentPayCurrencyAmount(BigDecimal value) throws Exception
    {
        _currentPayCurrencyAmount = value;
        onPropertyChange("CurrentPayCurrencyAmount", value);        
        if(!FinancialDocument.isPLN(getCurrencySymbol()))
        {
            setCurrentPayAmount(FinancialDocument.getBackBaseValueFromCurrencyValue(getWorthGross(), _currentPayCurrencyAmount, getCurrencyConverter()));
        }

        modified();
    }

    public BigDecimal getCurrencyWorthNet()
    {
        if(_currencyWorthNet == null)
            return BigDecimal.ZERO;

        return _currencyWorthNet;
    }

    public void setCurrencyWorthNet(BigDecimal value) throws Exception
    {
        _currencyWorthNet = value;
        onPropertyChange("CurrencyWorthNet", value);
        modified();
    }

    public BigDecimal getCurrencyWorthGross()
    {
        if(_currencyWorthGross == null)
            return BigDecimal.ZERO;

        return _currencyWorthGross;
    }

    /**
     * For a foreign currency the PLN gross is recalculated from the currency gross, and the
     * current payment is then capped again.
     */
    public void setCurrencyWorthGross(BigDecimal value) throws Exception
    {
        _currencyWorthGross = value;
        onPropertyChange("CurrencyWorthGross", value);
        if(!FinancialDocument.isPLN(getCurrencySymbol()))
        {
            setWorthGross(FinancialDocument.getBackBaseValueFromCurrencyValue(getWorthGross(), _currencyWorthGross, getCurrencyConverter()));
        }
        updateWplataBiezaca(false);
        modified();
    }

    public void setCurrencyWorthNetText(String value) throws Exception
    {
        _currencyWorthNetText = value;
        onPropertyChange("CurrencyWorthNetText", value);
    }

    public String getCurrencyWorthNetText()
    {
        return _currencyWorthNetText;
    }

    public void setCurrencyWorthGrossText(String value) throws Exception
    {
        _currencyWorthGrossText = value;
        onPropertyChange("CurrencyWorthGrossText", value);
    }

    public String getCurrencyWorthGrossText()
    {
        return _currencyWorthGrossText;
    }

    public BigDecimal getCurrencyWorthPayments()
    {
        if(_currencyWorthPayments == null)
            return BigDecimal.ZERO;

        return _currencyWorthPayments;
    }

    public String getKsefId()
    {
        return _ksefId;
    }

    public void setKsefId(String value) throws Exception
    {
        _ksefId = value;
        onPropertyChange("KsefId", value);
        modified();
    }

    public Date getKsefRequestDate()
    {
        return _ksefRequestDate;
    }

    public void setKsefRequestDate(Date value) throws Exception
    {
        _ksefRequestDate = value;
        onPropertyChange("KsefRequestDate", value);
        modified();
    }


    public void setCurrencyWorthPayments(BigDecimal value) throws Exception
    {
        _currencyWorthPayments = value;
        onPropertyChange("CurrencyWorthPayments", value);
        modified();
    }
    
    public Integer getCurrencyId()
    {
        return _currencyId;
    }

    public void setCurrencyId(Integer value) throws Exception
    {
        _currencyId = value;
        setCurrencySymbol(value);
    }

    /**
     * Same lookup as setCurrencySymbol_toShow, but for the document currency that calculateValue
     * and AddPayment use.
     */
    public void setCurrencySymbol(Integer idCurrency) throws Exception
    {
        if(idCurrency == null || idCurrency == 1)
        {
            _currencyId = idCurrency;
            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
        }
        else
        {
            // Reads the currency list from the repository on every call that is not for PLN.
            CurrencyListRepository currencyListRepository = new CurrencyListRepository(null);
            List<Currency> currencyList = currencyListRepository.getCurrencyList();
            for(Currency c : currencyList)
            {
                if(idCurrency.equals(c.getCurrencyId()))
                {
                    setCurrencySymbol(c.getSymbol());
                    setCurrencyConverter(c.getRate());
                }  
            }
        }
    }

    public void setCurrencySymbol(String value) throws Exception
    {
        _currencySymbol = value;
        onPropertyChange("CurrencySymbol", value);
        modified();
    }

    /**
     * A missing symbol reads as PLN, so FinancialDocument.isPLN checks treat an unset currency as
     * the base currency.
     */
    public String getCurrencySymbol()
    {
        return _currencySymbol == null ? "PLN" : _currencySymbol;
    }

    public void setCurrencyConverter(BigDecimal value) throws Exception
    {
        _currencyConverter = value;
        onPropertyChange("CurrencyConverter", value);
        modified();
    }

    /**
     * Null or zero reads as 1, so the divisions in calculateValue and AddPayment leave amounts
     * unchanged instead of dividing by zero.
     */
    public BigDecimal getCurrencyConverter()
    {
        if(_currencyConverter == null || _currencyConverter.equals(BigDecimal.ZERO))
        {
            return BigDecimal.ONE;
        }

        return _currencyConverter;
    }

    public Integer getPaid()
    {
        return _paid;
    }

    public void setPaid(Integer value) throws Exception
    {
        _paid = value;
        onPropertyChange("Paid", value);
        modified();
    }

    public String getRemarks()
    {
        return _remarks;
    }

    public void setRemarks(String value) throws Exception
    {
        _remarks = value;
        onPropertyChange("Remarks", value);
        modified();
    }

    public Integer getContactId()
    {
        return _contactId;
    }

    public void setContactId(Integer value) throws Exception
    {
        _contactId = value;
        onPropertyChange("ContactId", value);
        modified();
    }

    public Integer getRemoteDelFlag()
    {
        return _remoteDelFlag;
    }

    public void setRemoteDelFlag(Integer value) throws Exception
    {
        _remoteDelFlag = value;
        onPropertyChange("RemoteDelFlag", value);
        modified();
    }

    public Integer getPrintCount()
    {
        return _printCount;
    }

    public void setPrintCount(Integer value) throws Exception
    {
        _printCount = value;
        onPropertyChange("PrintCount", value);
        modified();
    }

    public Integer getDocStatusExtId()
    {
        return _docStatusExtId;
    }

    public void setDocStatusExtId(Integer value) throws Exception
    {
        _docStatusExtId = value;
        onPropertyChange("DocStatusExtId", value);
        modified();
    }

    public String getDocStatusExtRemarks()
    {
        return _docStatusExtRemarks;
    }

    public void setDocStatusExtRemarks(String value) throws Exception
    {
        _docStatusExtRemarks = value;
        onPropertyChange("DocStatusExtRemarks", value);
        modified();
    }

    public Integer getNumberValue()
    {
        return _numberValue;
    }

    public void setNumberValue(Integer value) throws Exception
    {
        _numberValue = value;
        onPropertyChange("NumberValue", value);
        modified();
    }

    public BigDecimal getCurrentPayAmount()
    {
        return _currentPayAmount;
    }

    public void setCurrentPayAmount(BigDecimal value) throws Exception
    {
        _currentPayAmount = value;
        onPropertyChange("CurrentPayAmount", value);
        modified();
    }

    /**
     * Loads with no context; see the overload below.
     */
    public static Document find(int identifier) throws Exception
    {
        return find(identifier, DocumentContextType.NoContext);
    }

    /**
     * Builds a repository for the call and looks the document up by its DocumentId identity; the
     * context type selects how the repository loads it.
     */
    public static Document find(int identifier, DocumentContextType contextType) throws Exception
    {
        DocumentRepository documentRepository = new DocumentRepository(null);
        return (Document) documentRepository.find(new EntityIdentity("DocumentId", identifier), contextType);
    }

    /**
     * Returns the validation result for one property name, or null when the property has no rule
     * here or no connection is available for it. Each rule reads the current field value, so call
     * it after the setter.
     */
    @Override 
    public PropertyValidation getValidateInfo(String propertyName)
            throws Exception
    {
        // The base class decides whether the property is bound; unbound properties are not
        // validated at all.
        if (!isConnectionAvailable(propertyName))
            return null;
        if (propertyName.equals("Number"))
        {
            return EntityValidationHelper.validateText(propertyName,
                    FieldDocNumLabel, _number, 30,
                    true);
        }
        
        if (propertyName.equals("CustomerId"))
        {
            return EntityValidationHelper.validateId(propertyName,
                    FieldCustomerLabel, _customerId, true);
        }

        if (propertyName.equals("RouteKindId"))
        {
            return EntityValidationHelper.validateId(propertyName,
                    FieldRouteKindLabel, _routeKindId, true);
        }
        
        // MW documents call this field the source warehouse in their message, to match the target
        // warehouse rule below.
        if (propertyName.equals("WarehouseId"))
        {
            return EntityValidationHelper.validateId(
                    propertyName, 
                    (_type.intValue() == DocumentType.Mw.getValue()) ? FieldSourceWarehouseLabel : FieldWarehouseLabel,
                    _warehouseId, true);
        }
        
        if (propertyName.equals("TargetWarehouseId"))
        {
            PropertyValidation result = EntityValidationHelper.validateId(propertyName, FieldTargetWarehouseLabel, _targetWarehouseId, true);
            
            // Besides being required, the target must differ from the source warehouse; the extra
            // error is appended to the required-field result.
            if(_warehouseId != null && _warehouseId.equals(_targetWarehouseId))
            {
                result.getValidationInfoCollection().addAll(
                EntityValidationHelper.getErrorValidation(propertyName,
                "Magazyn docelowy nie może być taki sam jak magazyn źródłowy.")
                .getValidationInfoCollection());
            }
            return result;
        }
        
        // The issue place is required unless the DefaultInvoicePlaceFromCustomer parameter is -1;
        // a missing parameter also makes it required.
        if (propertyName.equals("IssuePlace"))
        {
        	Integer defaultInvoicePlace = ParameterManager.getInteger(
        		    ParameterType.DefaultInvoicePlaceFromCustomer);
        	boolean invoicePlaceVisibility = defaultInvoicePlace != null 
        		    && defaultInvoicePlace.intValue() == -1?
        		    false:
        		    true;	
            return EntityValidationHelper.validateText(propertyName,
                    FieldIssuePlaceLabel, _issuePlace, 50,
                    invoicePlaceVisibility);
        }
        
        if (propertyName.equals("IssueDate"))
        {
            return EntityValidationHelper.validateDate(propertyName,
                    _issueDate, FieldIssueDateLabel, true, null, "", null, "");
        }
        
        if (propertyName.equals("SellDate"))
        {
            return EntityValidationHelper.validateDate(propertyName, _sellDate,
                    FieldSellDateLabel, true, null, "", null, "");
        }
        
        if (propertyName.equals("PaymentFormId"))
        {
            return EntityValidationHelper.validateId(propertyName,
                    FieldPaymentFormIdLabel, _paymentFormId, true);
        }
        
        if (propertyName.equals("Discount"))
        {
            return EntityValidationHelper.validateBigDecimal(propertyName,
                    FieldDiscountLabel, _discount, true, Const.KMaxRabat.doubleValue(),
                    Const.KMaxNarzut.doubleValue());
        }
        
        // The term ranges from 0 to 999 days; with AuditOfPayments on, the upper limit is the
        // customer's receivables term, or 0 when the customer has none, which then allows only
        // cash-style terms. That case needs _customer set.
        if (propertyName.equals("PaymentTerm"))
        {
        	Integer maxPaymentTerm = 999;
        	Boolean auditOfPayments = ParameterManager.getBoolean(ParameterType.AuditOfPayments);
        	if (auditOfPayments)
        	{
        		maxPaymentTerm = (_customer.getTermReceivables() != null) ?  _customer.getTermReceivables() : 0;
        	}	
            return EntityValidationHelper.validateInteger(propertyName,
                    FieldPaymentTermLabel, _paymentTerm, true, 0,
                    maxPaymentTerm);
        }
        
        if (propertyName.equals("Remarks"))
        {
            return EntityValidationHelper.validateText(propertyName,
                    FieldRemarksLabel, _remarks, 500, false);
        }
        
        // The lower bound is the day before the issue date and the upper bound is 999 days after
        // it, because -1 and then +1000 are added to the same calendar. Without an issue date no
        // rule applies and the method ends at return null.
        if (propertyName.equals("PaymentDate"))
        {
            if (_issueDate != null)
            {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(_issueDate);
                cal.add(Calendar.DATE, -1);
                Date minDate = cal.getTime();
                cal.add(Calendar.DATE, 1000);
                Date maxDate = cal.getTime();
                return EntityValidationHelper.validateDate(propertyName,
                        _paymentDate, FieldPaymentDateLabel1, true,
                        minDate, FieldPaymentDateLabel2, maxDate, FieldPaymentDateLabel3);
            }
        }
        
        // Only an upper bound of issue date plus 999 days; there is no lower bound for the
        // completion date.
        if (propertyName.equals("CompletionDate"))
        {
            if (_issueDate != null)
            {
                GregorianCalendar cal = new GregorianCalendar();
                cal.setTime(_issueDate);
                cal.add(Calendar.DATE, 999);
                Date maxDate = cal.getTime();
                return EntityValidationHelper.validateDate(propertyName,
                        _completionDate, FieldCompletionDateLabel, true,
                        null, "", maxDate, FieldCompletionDateLabel2);
            }
        }
        
        if (propertyName.equals("DiscountMode"))
        {
            return EntityValidationHelper.validateInteger(propertyName,
                    FieldDiscountModeLabel, _discountMode, true, null, null);
        }
        
        if (propertyName.equals("AutoReservation"))
        {
            return EntityValidationHelper.validateInteger(propertyName,
                    FieldAutoReservationLabel, _autoReservation, true, null, null);
        }
        
        if (propertyName.equals("Priority"))
        {
            return EntityValidationHelper.validateInteger(propertyName,
                    FieldPriorityLabel, _priority, true, null, null);
        }
        
        if (propertyName.equals("SourceDocNumber"))
        {
            return EntityValidationHelper.validateText(propertyName,
                    FieldSourceDocNumberLabel, _sourceDocNumber, 50, false);
        }
        
        if (propertyName.equals("DocType_docWh"))
        {
            return EntityValidationHelper.validateInteger(propertyName,
                    FieldDocType_docWhLabel, _DocType_docWh, true, null, null);
        }
        
        // The price form for the registered trade document is required only when that document is
        // an invoice (Faktura).
        if (propertyName.equals("PriceForm_docWh"))
        {
            return EntityValidationHelper.validateInteger(propertyName,
                    FieldPriceForm_docWhLabel, _priceForm_docWh, getDocType_docWh() == DocumentType.Faktura.getValue(), null, null);
        }
        
        return null;
    }

    public abstract boolean createNewDocument(int type, Integer customerId) throws Exception;

    public abstract boolean copyFrom(Integer docId) throws Exception;

    public abstract boolean editDocument() throws Exception;
   
    public abstract void setHeaderDataForNewDocument() throws Exception;

    public abstract void deleteDocument() throws Exception;
    
    
    /**
     * Save steps in order: remember the price form as default, manage the visit, then adjust the
     * status. Any exception is logged and shown as a toast, and the method still returns true, so
     * callers cannot tell that a step failed.
     */
    public boolean saveDocument() throws Exception
    {
    	// logInfo names the step in progress and is placed into the error text if that step
    	// throws.
    	String logInfo = "Zapis domyśnej formy płatnośi";
    	try
    	{
            saveDefaultPriceForm();
            // Normal path: neither the MobileStorekeeper variant nor a REM document.
            if(Variant.getVariant() != ApplicationVariant.MobileStorekeeper && _type != DocumentType.REM.getValue())
            {
                Customer cust = _customer;
                // A visit is handled only for a real customer, so id 0 from setEmptyCustomer skips
                // it.
                if (cust != null && cust.getCustomerId() != null && cust.getCustomerId().intValue() != 0)
                {
                    logInfo = "Zarządzanie wizytą";
                    manageVisit();
                }
                // An order or offer received for editing (KReceivedForEdit) goes back to KNew when
                // saved; a postponed one keeps KPostponed.
                if (isDocumentForVerify() &&
                        !(DocumentStatus.getType(getStatus()) == DocumentStatus.KPostponed))
                {
                    logInfo = "Ustawienie statusu dokumentu";
                    setStatus(DocumentStatus.KNew.getValue());
                }
            }
            
            else if (DocumentStatus.getType(getStatus()) == DocumentStatus.KReceivedForEdit)
            {
            	// This branch runs for the MobileStorekeeper variant or a REM document received
            	// for editing: the storekeeper marks it KRVerified, and the REM case goes back to
            	// KNew.
            	if (Variant.getVariant() == ApplicationVariant.MobileStorekeeper)
                {
                    logInfo = "Ustawienie numeru dokumentu";
                    setStatus(DocumentStatus.KRVerified.getValue());
                }
            	else
                {
                    logInfo = "Ustawienie statusu nowego dokumentu";
                    setStatus(DocumentStatus.KNew.getValue());
                }
            }
    	}
        catch(Exception e)
        {
        	String tempLog = "Błąd w trakcie zapisu dokumentu (" + logInfo + "+)"  + e.getMessage();
        	
            Logger.logMessage(Logger.LogType.Error, "Document/saveDocument " + tempLog);
            
            Context context = Application.getInstance().getApplication().getApplicationContext();
            Toast toast = Toast.makeText(context, tempLog, Toast.LENGTH_LONG);
            toast.show();            
        }

        return true;
    }
    
    /**
     * Only a new document with visit creation on touches the visit: it looks up or creates one for
     * the create date, or fills in a missing start hour, then copies the route kind. Errors are
     * logged and shown, not rethrown.
     */
    private void manageVisit() throws Exception
    {
        try
        {
            if (_createVisit)
            {
                if (getState() == EntityState.New)
                {
                    if (_routeDetail == null)
                    {
                        // Here the third argument is true, while handleRouteKind passes false for
                        // its lookup only.
                        _routeDetail = RouteDetail.getVisit(_createDate, _customer, true);
                    }
                    else
                    {
                        // A visit found earlier keeps its start hour; only a missing one is set to
                        // the document's create date.
                        if (_routeDetail.getHourBeg() == null)
                            _routeDetail.setHourBeg((Date) _createDate.clone());
                    }
                    _routeDetail.setRouteKindId(_routeKindId);
                }
            }
        }
        catch (Exception e)
        {
        	String tempLog = "Błąd w trakcie zakładania wizyty " + e.getMessage();
        	
            Logger.logMessage(Logger.LogType.Error, "Document/manageVisit " + tempLog);
            
            Context context = Application.getInstance().getApplication().getApplicationContext();
            Toast toast = Toast.makeText(context, tempLog, Toast.LENGTH_LONG);
            toast.show();
        }
    }
    
    /**
     * Copies the non-zero lines of the given orders into this trade or warehouse document and
     * records the orders as linked. Order documents themselves return at once. context may be
     * null, in which case the skipped count is not shown.
     */
    public void connectOrderDocuments(List<Document> orderDocuments, Context context) throws Exception
    {
        if (this instanceof DocumentOrderBL)
        {
            return;
        }
        
        int skippedPositions = 0;
        
        for(Document order : orderDocuments)
        {
            List<Document> orderDocument = new ArrayList<Document>();
            orderDocument.add(order);
            // Each order is linked even when all its lines are skipped.
            addAllOrderDocuments(orderDocument);
            for(DocumentDetail orderDetail : order.getDocumentDetailsList())
            {
                DocumentDetail clonedDetail = (DocumentDetail)orderDetail.clone();
                // Lines with zero quantity (getQuantity, not the user quantity) are not copied and
                // are only counted.
                if(clonedDetail.getQuantity().compareTo(BigDecimal.valueOf(0)) != 0)
                {
                    // The copy becomes a new unsaved line: state New and no detail id, so saving
                    // inserts it instead of updating the order's line.
                    clonedDetail.setState(EntityState.New);
                    clonedDetail.setDocumentDetailId(null);
                    if(this instanceof DocumentWarehouseBL)
                    {
                        // The order's id sits in the trade document field of its lines, so it is
                        // moved to the order field; warehouse documents also clear the warehouse
                        // document id.
                        clonedDetail.setOrderDocumentId(clonedDetail.getTradeDocumentId());
                        clonedDetail.setTradeDocumentId(null);
                        clonedDetail.setWarehouseDocumentId(null);
                    }
                    else
                    {
                        clonedDetail.setOrderDocumentId(clonedDetail.getTradeDocumentId());
                        clonedDetail.setTradeDocumentId(null);
                    }
                    // Each addDetail recalculates the totals, once per copied line.
                    addDetail(clonedDetail);
                }
                else
                    skippedPositions++;
            }
        }
        if(context != null && skippedPositions > 0)
        {
            Toast toast = Toast.makeText(context, "Pominięte pozycje: " + skippedPositions, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Distributes new, changed and deleted lines over the linked warehouse documents (WZ for
     * goods, SU for services, one group per warehouse), then copies source data and the discount
     * to every warehouse document and marks those without live lines Deleted.
     */
    void manageWarehouseDocuments() throws Exception
    {
        for (DocumentDetail detail : _documentDetails)
        {
            // New lines with zero quantity are skipped, while Changed and Deleted lines are
            // handled whatever their quantity.
            if ((detail.getState() == EntityState.New && detail
                    .getQuantity().compareTo(BigDecimal.ZERO) != 0)
                    || (detail.getState() == EntityState.Changed) ||
                (detail.getState() == EntityState.Deleted))
            {
                
                // Can create and link a new warehouse document when none matches the warehouse and
                // product type.
                List<Document> 
                    whDocuments = getWarehouseDocumentsList(detail.getWarehouseId(), detail.getProductType());
                
                boolean detailExists = false;
                for (Document document : whDocuments)
                {
                    if (detailExists)
                        break;
                    // Changed and Deleted lines update the matching line already in a warehouse
                    // document; New lines are added as a whole.
                    if ((detail.getState() != EntityState.New))
                    {
                        for (DocumentDetail docDetail : document
                                .getDocumentDetailsList())
                        {
                            if (docDetail.getProductUniqueId().compareTo(
                                    detail.getProductUniqueId()) != 0)
                                continue;

                            boolean detailSameAs = false;
                            Integer detailIdx = detail.getDocumentDetailId();
                            Integer docDetailIdx = docDetail
                                    .getDocumentDetailId();

                            // Same id match as getDocumentDetailByIndex: both ids null, or equal
                            // ids.
                            if ((detailIdx == null && docDetailIdx == null) ||
                                (detailIdx != null && docDetailIdx != null &&
                                 docDetailIdx.compareTo(detailIdx) == 0))
                            {
                                // podobna pozycja
                                detailSameAs = true;
                            }

                            if (detailSameAs)
                            {
                                switch (detail.getState())
                                {
                                    // The warehouse line is only marked Deleted; removal happens
                                    // when the warehouse document is saved.
                                    case Deleted:
                                        docDetail
                                                .setState(EntityState.Deleted);
                                        break;
                                    // Values are copied from the trade line and re-pointed at this
                                    // warehouse document; a quantity that became zero turns the
                                    // warehouse line into Deleted instead of keeping a zero line.
                                    case Changed:
                                        docDetail.copyValues(detail);
                                        docDetail.setWarehouseDocumentId(document.getDocumentId());

                                        BigDecimal quantity = detail
                                                .getQuantity() != null ? detail
                                                .getQuantity()
                                                : BigDecimal.ZERO;
                                        docDetail
                                                .setState(quantity
                                                        .compareTo(BigDecimal.ZERO) == 0 ? EntityState.Deleted
                                                        : EntityState.Changed);

                                        break;
                                    default:
                                        break;
                                }
                                detailExists = true;
                                break;
                            }
                        }
                    }
                    else
                    {
                        // The same detail object is added to the first matching warehouse
                        // document, so both documents share the instance; addDetail rebuilds that
                        // document's totals.
                        document.addDetail(detail);
                        detailExists = true;
                    }
                }
            }
        }
        // Runs over every linked warehouse document, including ones that got no line in this pass.
        for (Document document : _warehouseDocuments)
        {
            document.setIsCreateVisit(false);
            document.setSourceDocId(_documentId);
            document.setSourceDocNumber(_number);
            document.setSourceDocDate(Cloner.clone(_issueDate));
            
            document.setDiscount(_discount);
            
            // A warehouse document left without live lines is marked Deleted rather than saved
            // empty.
            if (!document.hasDetails())
                document.setState(EntityState.Deleted);
        }
    }
    
    //buduje liste dokuemntów magazynowych po towar lub usługę
    //na podstawie bieżącej pozycji
    private List<Document> getWarehouseDocumentsList(Integer warehouseId, Integer productType) throws Exception
    {
        List<Document> result = new ArrayList<Document>();
        
        // Services go to SU documents and every other product type to WZ.
        int filterDocType = DocumentType.Wz.getValue();
        if (ProductTypeType.getProductType(productType) == ProductTypeType.Service)
            filterDocType = DocumentType.Su.getValue();
        for(Document doc : _warehouseDocuments)
        {
            // Every linked document must have a warehouse id, since compareTo is called on it.
            if (doc.getWarehouseId().compareTo(warehouseId) == 0 && 
                  doc.getType().compareTo(filterDocType) == 0)
            {
                result.add(doc);
            }
        }
        // When nothing matches, a new warehouse document of the filtered type is created for the
        // customer on the issue date and linked with source data.
        if (result.size() == 0)
        {
            Document newWhDoc = new DocumentWarehouseBL(_issueDate);
            // Creation failure aborts with LibraryException, so manageWarehouseDocuments stops
            // part way.
            if (!newWhDoc.createNewDocument(filterDocType, _customerId))
                throw new LibraryException("Nie udało się utworzyć dokumentu magazynowego.");
            initAndAddWarehouseDocument(newWhDoc, warehouseId, true);
            result.add(newWhDoc);
        }
        return result;
    }

    /**
     * Copies warehouse, customer, payer, dates and price form from this document into a warehouse
     * document and appends it to the linked list; any other document type is ignored. Going
     * through setters runs that document's own warehouse and customer cascades, including
     * numbering.
     */
    public void initAndAddWarehouseDocument(Document warehouseDocument, Integer warehouseId, boolean modified) throws Exception
    {
        /*
         * Powiązanie dokumentu magazynowego (jako części dokumentu
         * handlowego) z jego autorem
         */
        if (!(warehouseDocument instanceof DocumentWarehouseBL)) return;
        
        warehouseDocument.setWarehouseId(warehouseId);
        warehouseDocument.setCustomerId(_customerId);
        warehouseDocument.setPayerId(_payerId);
        warehouseDocument.setIssueDate(Cloner.clone(_issueDate));
        warehouseDocument.setCreateDate(Cloner.clone(_createDate));
        warehouseDocument.setPriceForm(_priceForm);
        // modified false links the document without writing source id, number and date, for
        // documents that already carry them.
        if(modified)
        {
            warehouseDocument.setSourceDocId(_documentId);
            warehouseDocument.setSourceDocNumber(_number);
            warehouseDocument.setSourceDocDate(Cloner.clone(_issueDate));
        }
        warehouseDocument.setDiscount(_discount);
        // The list can hold the same document twice if it is passed twice.
        _warehouseDocuments.add(warehouseDocument);
    }
    
    /**
     * Checks run in order and the first failure sets _message: a net or gross total over
     * Const.KMaxWorth, then an empty number; getNumber must not be null.
     */
    public boolean validateDocHeader() throws Exception
    {
        if (getWorthNet().compareTo(Const.KMaxWorth) > 0 ||
            getWorthGross().compareTo(Const.KMaxWorth) > 0)
        {
            setMessage("Dokument nie może być zapisany, ponieważ jego wartość przekracza maksymalny limit.");
            return false;
        }
        else if (getNumber().length() == 0)
        {
            setMessage("Proszę podać numer dokumentu.");
            return false;
        }
        else
        {
            return true;
        }
    }
    
    public boolean isRunBehavior()
    {
        return _runBehavior;
    }
    
    public void setRunBehavior(boolean value)
    {
        _runBehavior = value;
    }
    
    /// <summary>
    /// Weryfikuje blokadę na płatniku kontrahenta.     
    /// </summary>
    public boolean checkPayerBlockade(StringBuffer message) throws Exception
    {
        // Starts as valid, so a payer that cannot be found counts as no blockade.
        boolean isValid = true;
        
        // No customer means nothing to check.
        if (_customer == null) return true;
        
        // The payer is looked up by the customer's payer id, so for a customer without a separate
        // payer, that id decides what is found.
        Customer payer = Customer.find(_customer.getPayerId());
        if (payer != null)
        {
            boolean warehouseLock = payer.isWarehouseLock();
            boolean saleLock =
                CustomerBlockade.getCustomerBlockade(payer.getSaleLock()) ==
                CustomerBlockade.BlockAlways;
            // Either lock blocks; the message names one or both.
            isValid = !warehouseLock && !saleLock;
            
            if (warehouseLock && saleLock)
                message.append("Na płatniku kontrahenta założona jest blokada na obrót magazynowy oraz blokada sprzedaży.");
            else if (warehouseLock)
                message.append("Na płatniku kontrahenta założona jest blokada na obrót magazynowy.");
            else if (saleLock)
                message.append("Na płatniku kontrahenta założona jest blokada sprzedaży.");
        }
        
        return isValid;
    }
    
    /// <summary>
    /// Weryfikuje blokadę obrotu towarów i usług dla kontrahenta.
    /// </summary>
    protected boolean checkCustomerBlockade(Date documentDate,
            StringBuffer message) throws Exception, LibraryException
    {
        // isValid stays false throughout and is returned as-is by each blocking case, so those
        // returns mean "blocked".
        boolean isValid = false;
        // Despite its name, true means no warehouse lock was found; it becomes the result when no
        // sale lock blocks.
        boolean wareHouseTradeBlockade = true;
        // When true, the sale lock checks are skipped: always without a customer, and for some
        // document types below.
        boolean declareBlockade = _customer == null;

        /* sprawdzenie blokady obrotu magazynowego */
        if (!declareBlockade && _customer.isWarehouseLock() == true)
        { 
            message.append("Tego dokumentu nie można wystawić z powodu istniejącej blokady obrotu magazynowego kontrahenta.");
            wareHouseTradeBlockade = false;
        }
        
        // Offers always skip the sale checks; customer orders (ZamowienieOdb) skip them unless
        // BlockOrderFromBlockedCustomer is set.
        if (wareHouseTradeBlockade && !declareBlockade)
            /* blokada  oświadczenia o nie zaleganiu */
            declareBlockade = (DocumentType.getType(_type) == DocumentType.Offer)
                    || (DocumentType.getType(_type) == DocumentType
                            .getType(DocumentType.ZamowienieOdb.getValue())
                        && !ParameterManager
                            .getBoolean(ParameterType.BlockOrderFromBlockedCustomer));
        
        if (wareHouseTradeBlockade && !declareBlockade)
        {
            // Sale lock cases: BlockAlways blocks outright; BlockOverdue blocks on any overdue
            // amount; BlockOverdueLimit blocks when overdue exceeds the trade credit; the two
            // OverLimit kinds compare a running total with the trade credit.
            CustomerBlockade blocadeTyp = CustomerBlockade.getCustomerBlockade(_customer.getSaleLock());
            
            switch (blocadeTyp)
            {
                case BlockAlways:
                    message.append("Tego dokumentu nie można wystawić ponieważ sprzedaż dla kontrahenta została zablokowana.");
                    return isValid;
                // Both overdue kinds share one calculation of the customer's overdue amount as of
                // documentDate.
                case BlockOverdueLimit:
                case BlockOverdue:
                {
                    BigDecimal overdueWorth = _customer
                            .calcOverdueWorth(documentDate);
                    switch (blocadeTyp)
                    {
                        case BlockOverdue:
                        {
                            if (overdueWorth.compareTo(BigDecimal.ZERO) > 0)
                            {
                                message.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                                return isValid;
                            }
                        }
                            break;
                        case BlockOverdueLimit:
                        {
                            // A missing trade credit counts as zero, so any overdue amount blocks.
                            BigDecimal warth = _customer.getTradeCredit() != null ? _customer
                                            .getTradeCredit() : BigDecimal.ZERO;

                            if (overdueWorth.compareTo(warth) > 0)
                            {
                                message.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                                return isValid;
                            }
                        }
                            break;
                        default:
                            break;
                    }
                }
                    break;
                // Total = this document's unpaid part + overdue invoices + linked warehouse
                // documents. Example: gross 600, payments 100 and a 14-day term give 500; with 300
                // overdue and 250 in warehouse documents the total 1050 blocks at a credit of
                // 1000.
                case BlockAllOverLimit:
                case BlockAllOverLimitOrOverdue:
                {
                    BigDecimal unpaidWorth = BigDecimal.ZERO;
                    // Without a term the document adds nothing to the total unless its type is one
                    // of the warehouse types listed.
                    Integer paymentTerm = _paymentTerm != null
                            ? _paymentTerm.intValue()
                            : 0;
                    DocumentType documentToIssueType = DocumentType
                            .getType(_type);
                    // Asks the repository, passing the ids of the warehouse documents already
                    // linked.
                    BigDecimal warehouseDocumentsWorth = calcWarhehouseDocumentsWorth();

                    /*
                     * bierzemy pod uwagę niezapłacone dokumenty handlowe tylko
                     * jeżeli wartość bieżącego dokument ma termin płatności i nie
                     * jest wydaniem
                     */
                    if (paymentTerm.compareTo(0) > 0 ||
                        documentToIssueType == DocumentType.Wz ||
                        documentToIssueType == DocumentType.RW ||
                        documentToIssueType == DocumentType.PW ||
                        documentToIssueType == DocumentType.PZ ||
                        documentToIssueType == DocumentType.Su ||
                        documentToIssueType == DocumentType.Mw)
                    {
                        unpaidWorth = _worthGross != null ? _worthGross
                                : BigDecimal.ZERO;
                        BigDecimal worthPayments = _worthPayments != null ? _worthPayments
                                : BigDecimal.ZERO;

                        unpaidWorth = unpaidWorth.subtract(worthPayments,
                                MathContext.DECIMAL128);
                    }
                    
                    // Pobranie przeterminowanych płatności kontrahenta.
                    BigDecimal overdueWarth = calcOverdueWorth();
                    BigDecimal totalWorth = (unpaidWorth.add(overdueWarth,
                            MathContext.DECIMAL128))
                            .add(warehouseDocumentsWorth,
                                    MathContext.DECIMAL128);

                    // Reaching the credit exactly counts as exceeding it (>=).
                    switch (blocadeTyp)
                    {
                        case BlockAllOverLimit:
                            if (totalWorth.compareTo(_customer
                                    .getTradeCredit()) >= 0)
                            {
                                message.append("Przekroczono limit kupiecki.\n");
                                message.append("Sprzedaż zablokowana.");
                                return isValid;
                            }
                            break;
                        case BlockAllOverLimitOrOverdue:
                        {
                            if (totalWorth.compareTo(_customer
                                    .getTradeCredit()) >= 0)
                            {
                                // Equality is reported with an extra line about a zero trade
                                // limit.
                                if (totalWorth.compareTo(_customer
                                        .getTradeCredit()) == 0)
                                {
                                    message.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.\n");
                                    message.append("Zerowa wartość limitu kupieckiego.");
                                }
                                else
                                {
                                    message.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                                }
                                return isValid;
                            }
                            // OrOverdue also blocks on any overdue amount, even when the total is
                            // under the credit.
                            BigDecimal overdueWorth = _customer.calcOverdueWorth(documentDate);
                            if (overdueWorth.compareTo(BigDecimal.ZERO) > 0)
                            {
                                message.append("Przekroczono limit kupiecki.\nSprzedaż zablokowana.");
                                return isValid;
                            }
                        }
                            break;
                        default:
                            break;
                    }
                }
                    break;
                default:
                    break;
            }
        }
        // Every non-blocking path returns whether a warehouse lock was absent.
        isValid = wareHouseTradeBlockade;
        return isValid;
    }

    /**
     * Wylicza wartosc dokumentow magazynowych dla bieżącego kontrahenta i
     * zapłaconych oraz niezapłaconych fakturach
     */
    public BigDecimal calcWarhehouseDocumentsWorth() throws Exception
    {
        // Builds a comma-separated list of the ids of linked warehouse documents that are already
        // stored (for example "12,15"; empty when none) and lets the repository work out the worth
        // for this document's context.
        DocumentRepository documentRepository =  
                new DocumentRepository(null);
        String docidStr = "";
        for (Document document : _warehouseDocuments)
        {
            Integer documentId = document.getDocumentId();
            if (document.getDocumentId() != null)
            {
                // Unsaved warehouse documents (null id) are left out of the list.
                if (docidStr.length() > 0)
                    docidStr += ",";
                docidStr += documentId;
            }
        }
        return documentRepository.calcWarhehouseDocumentsWorth(this, docidStr);
    }

    /**
     * oblicza wartosc niezapłaconych faktur przeterminowanych
     */
    public BigDecimal calcOverdueWorth() throws Exception
    {
        // Repository query using this document, for example its customer, to total overdue unpaid
        // invoices.
        DocumentRepository documentRepository = new DocumentRepository(null);
        
        return documentRepository.calcOverdueWorth(this);
    }
    
    /**
     * Zwraca informację, czy bieżąca transakcja może zostac usunięta. Jeżeli
     * zwraca false, należy wywołać property Message
     */
    public boolean checkIfCanBeDeleted() throws LibraryException, Exception
    {
        // Read-only status is checked first; only then is the user's delete right for the document
        // type checked, and a refusal copies the repository's message into _message.
        if (isReadOnly())
        {
            setMessage("Dokument zablokowany. Usuwanie zabronione.");
            return false;
        }
        StringBuffer message = new StringBuffer();
        AccessDefinitionRepository accDefRepos = new AccessDefinitionRepository(null);
        boolean ret = accDefRepos.CheckAccessDefinition(DocumentType.getType(getType().intValue()), AccessRange.KUsuwanie, null, message);
        if (!ret)
        {
            setMessage(message.toString());
            return false;
        }
        return true;
    }

    /**
     * Writes both the display number and its numeric value, which compareTo uses when ordering
     * documents.
     */
    public void setDocNumber(DocumentNumber documentNumber) throws Exception
    {
        setNumber(documentNumber.getNumber());
        setNumberValue(documentNumber.getNextNumber());        
    }
    
    /**
     * Each listed document type reads its own preference key, with KNetto as the fallback; offers,
     * REM and any other type always get KNetto.
     */
    PriceForm readDefaultPriceForm()
    {
        PriceForm result = PriceForm.KNetto;

        // odczyt domyślnej
        AppConfigurationPref srv = Application
                .getInstance().getApplication().getAppConfigurationPrefs();
        
        // _type must map to a DocumentType for the switch to select a key.
        switch(DocumentType.getType(_type))
        {
        
            case Faktura:
            {
                result = PriceForm.getPriceForm(srv.getValue("FV_DefPriceForm",
                        result.getValue()));
                break;
            }
            case Paragon:
                result = PriceForm
                        .getPriceForm(srv.getValue("PA_DefPriceForm", result.getValue()));
                break;
            case Su:
                result = PriceForm.getPriceForm(srv.getValue("SU_DefPriceForm",
                        result.getValue()));
                break;
            case Wz:
            {
                result = PriceForm.getPriceForm(srv.getValue("WZ_DefPriceForm",
                        result.getValue()));
                break;
            }
            case Mw:
            {
                result = PriceForm.getPriceForm(srv.getValue("MW_DefPriceForm",
                        result.getValue()));
                break;
            }
            case ZamowienieDost:
            {
                result = PriceForm.getPriceForm(srv.getValue("ZD_DefPriceForm",
                        result.getValue()));
                break;
            }
            case ZamowienieOdb:
            {
                result = PriceForm.getPriceForm(srv.getValue("ZO_DefPriceForm",
                        result.getValue()));
                break;
            }
            case Offer:
            {
                break;
            }
            case REM:
            {
                break;
            }
            default:
                break;
        }
        return result;
    }

    /**
     * Mirror of readDefaultPriceForm: stores the current price form under the key for the document
     * type so the next new document of that type starts with it. Failures are logged and shown as
     * a toast and never stop saveDocument.
     */
    private void saveDefaultPriceForm()
    {
    	try
    	{
            AppConfigurationPref srv = Application
                    .getInstance().getApplication().getAppConfigurationPrefs();
    
            switch(DocumentType.getType(_type))
            {
                case Faktura:
                {
                    srv.setValue("FV_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case Paragon:
                {
                    srv.setValue("PA_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case Su:
                {
                    srv.setValue("SU_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case Wz:
                {
                    srv.setValue("WZ_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case Mw:
                {
                    srv.setValue("MW_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case ZamowienieDost:
                {
                    srv.setValue("ZD_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case ZamowienieOdb:
                {
                    srv.setValue("ZO_DefPriceForm", getPriceForm().intValue());
                    break;
                }
                case Offer:
                {
                    break;
                }
                case REM:
                {
                    break;
                }
                default:
                    break;
            }

            // Save is called for every type, even those that write no key.
            srv.Save();
    	}
        catch(Exception e)
        {
        	String tempLog = "Błąd w trakcie zapisu domyślnej formy płatności " + e.getMessage();        	
            Logger.logMessage(Logger.LogType.Error, "Document/saveDefaultPriceForm " + tempLog);
            
            Context context = Application.getInstance().getApplication().getApplicationContext();
            Toast toast = Toast.makeText(context, tempLog, Toast.LENGTH_LONG);
            toast.show();            
        }
    }
    
    public abstract boolean askExtraQuestion() throws Exception;

    public String getMessage()
    {
        return _message;
    }
    
    public void setMessage(String value)
    {
        _message = value;
    }
    
    /**
     * The getter copies the document's price form into the field, so the two always read the same
     * here; it must not be used to keep a separate value.
     */
    public Integer getPriceForm_docWh()
    {
        return _priceForm_docWh = getPriceForm();
    }    
    
    /**
     * The change test compares with _priceForm, which must not be null; on a change, the
     * document's price form (and so every line and the totals) is switched and a recalculation
     * warning is shown.
     */
    public void setPriceForm_docWh(Integer value) throws Exception
    {
        boolean isChanged = !_priceForm.equals(value);
        _priceForm_docWh = value;
        
        if(isChanged)
        {
            setPriceForm(value);
            showWarningRecalculateValues();
        }
        
        onPropertyChange("PriceForm_docWh", _priceForm_docWh);
        modified();
    }

    private void showWarningRecalculateValues()
    {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        Toast toast = Toast.makeText(context, "Uwaga! Nastąpiło przeliczenie pozycji dokumentu wg. wybranego algorytmu.", Toast.LENGTH_LONG);
        toast.show();
    }
    
    public Integer getDocType_docWh()
    {
        return _DocType_docWh;
    }
    
    /**
     * Null-aware change test as in setWarehouseId; the handler may set the price form before the
     * DocType_docWh event fires.
     */
    public void setDocType_docWh(Integer DocType_docWh) throws Exception
    {
    	boolean isChanged = (_DocType_docWh == null)? DocType_docWh != null : (DocType_docWh == null || _DocType_docWh.compareTo(DocType_docWh) != 0);
        _DocType_docWh = DocType_docWh;

        handleDocTypem_docWhChange(isChanged);
        onPropertyChange("DocType_docWh", _DocType_docWh);
        modified();
    }

    /**
     * Only a new document reacts to a real change: a receipt (Paragon) switches to gross pricing,
     * any other type except -1 to net. The PriceForm_docWh behaviour is refreshed in every case.
     */
    private void handleDocTypem_docWhChange(boolean isChanged) throws Exception
    {
        if (getState() == EntityState.New && getDocType_docWh() != null && isChanged)
        {
            if (_DocType_docWh != null && !_DocType_docWh.equals(-1))
            {
                if (_DocType_docWh == DocumentType.Paragon.getValue())
                {
                    setPriceForm_docWh(PriceForm.KBrutto.getValue());
                }
                else
                {
                    setPriceForm_docWh(PriceForm.KNetto.getValue());
                }
            }
        }

        onPropertyBehaviorChange(getBehaviors("PriceForm_docWh"));
    }
    
    public Boolean getVerificationEnded()
    {
        return _verificationEnded;
    }

    public void setVerificationEnded(Boolean verificationEnded)
    {
        _verificationEnded = verificationEnded;
    }

    /**
     * Null is reported as InvalidDocType, so callers can compare with that value.
     */
    public Integer getCreateAdditionalDocumentsAfterVerification()
    {
        return _createAdditionalDocumentsAfterVerification != null ? _createAdditionalDocumentsAfterVerification.intValue() : DocumentType.InvalidDocType.getValue();
    }

    public void setCreateAdditionalDocumentsAfterVerification(
            Integer createAdditionalDocumentsAfterVerification)
    {
        _createAdditionalDocumentsAfterVerification = createAdditionalDocumentsAfterVerification;
    }

    public Boolean getWzWithoutTradeDocument()
    {
        return _wzWithoutTradeDocument;
    }

    public void setWzWithoutTradeDocument(Boolean wzWithoutTradeDocument)
    {
        _wzWithoutTradeDocument = wzWithoutTradeDocument;
    }

    /**
     * True only for customer or supplier orders and offers that are received for editing or
     * postponed, the states saveDocument and hasDetails treat as under verification.
     */
    public boolean isDocumentForVerify()
    {
        DocumentType documentType = DocumentType.getType(getType());
        return documentType != DocumentType.REM &&
        		(documentType == DocumentType.ZamowienieOdb ||
    		     documentType == DocumentType.ZamowienieDost || 
    		     documentType == DocumentType.Offer) && 
    		   (DocumentStatus.getType(getStatus()) == DocumentStatus.KReceivedForEdit ||
    		    DocumentStatus.getType(getStatus()) == DocumentStatus.KPostponed);
    }
    
    /**
     * Returns true at the first non-Deleted line that counts. For REM documents and documents
     * under verification, zero-quantity lines count too, so an order with only zeroed lines still
     * has details.
     */
    public boolean hasDetails() {
		boolean isREM = (DocumentType.getType(getType()) == DocumentType.REM) ? true : false;
		
		Iterator<DocumentDetail> it = _documentDetails.iterator();
    	while (it.hasNext())
		{
			DocumentDetail detail = it.next();
			
			if(detail.getState() == EntityState.Deleted)
				continue;
			
			// All other documents skip zero user quantities, so a document whose lines were all
			// zeroed reports no details and is marked Deleted in manageWarehouseDocuments.
			if(!isREM && !this.isDocumentForVerify() &&
			   detail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0)
				continue;
			else
				return true;
		}
    	
		return false;
	}
    
    /**
     * Lists the catalog indexes of stored (not New) lines whose user quantity is zero; REM
     * documents always give an empty list.
     */
    public List<String> zeroQuantityPositions()
    {
    	List<String> result = new ArrayList<String>();
    	
    	boolean isREM = DocumentType.getType(getType().intValue()) == DocumentType.REM;
    	
    	Iterator<DocumentDetail> it = _documentDetails.iterator();
    	while (it.hasNext())
		{
			DocumentDetail orderDocumentDetail = it.next();
			
			if(!isREM && orderDocumentDetail.getState() != EntityState.New &&
			   orderDocumentDetail.getUserQuantity().equals(BigDecimal.ZERO))
			{				
				String catalogIndex = orderDocumentDetail.getProductOpt().getCatalogIndex();
				result.add(catalogIndex);
			}
		}
    	
    	return result;
    	
    }
    
    /**
     * Pairwise scan of live lines with non-zero quantity; two such lines for the same product give
     * true. Zeroed and Deleted lines never count as duplicates.
     */
    public boolean hasDuplicatedDetails()
    {
    	Iterator<DocumentDetail> it = _documentDetails.iterator();
    	while(it.hasNext())
    	{
    		DocumentDetail outerDetail = it.next();
    		
    		if(outerDetail.getState() == EntityState.Deleted)
                continue;

    		if(outerDetail.getUserQuantity().compareTo(BigDecimal.ZERO) != 0)
			{
				Iterator<DocumentDetail> it2 = _documentDetails.iterator();
				while(it2.hasNext())
				{
					DocumentDetail innerDetail = it2.next();

		    		if(innerDetail.getState() == EntityState.Deleted)
		                continue;
		    		
					if(innerDetail.getUserQuantity().compareTo(BigDecimal.ZERO) == 0)
						continue;
					else if(outerDetail != innerDetail)
					{
						if(Objects.equals(outerDetail.getProductUniqueId(), innerDetail.getProductUniqueId()))
						{
							return true;
						}
					}
				}
			}
    	}
    	return false;
    }
    
    /**
     * True when any line, Deleted ones included, carries a trade document id.
     */
    public boolean isConnectedToTradeDocument()
    {
        boolean result = false;
        
        for(DocumentDetail detail: _documentDetails)
        {
            if(detail.getTradeDocumentId() != null)
            {
                result = true;
                break;
            }
        }
        
        return result;
    }
    
    public boolean ifExistsRelatedTradeDocument() throws Exception
    {
    	DocumentRepository documentRepository = new DocumentRepository(null);
    	return documentRepository.ifExistsTradeDocument(_documentId);
    }
    
    public boolean ifExistsRelatedWarehouseDocument() throws Exception
    {
    	DocumentRepository documentRepository = new DocumentRepository(null);
    	return documentRepository.ifExistsWarehouseDocument(_documentId);
    }
    
    
    
    /**
     * Clears the flag on every line, then flags lines whose user quantity exceeds the base
     * quantity; returns false if any was flagged. Like every validator below, it clears flags set
     * by the previous one, so flags reflect only the last check run.
     */
    public boolean validateBaseQuantity() throws Exception
    {
        boolean result = true;
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();            
            detail.setisFlag(false);
            
            BigDecimal useQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO :  detail.getUserQuantity();
            BigDecimal baseQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO : detail.getBaseQuantity();
            
            // compareTo returning 1 means the user quantity is strictly greater; equal quantities
            // pass.
            if(useQuantity.compareTo(baseQuantity) == 1)
    		{              
                detail.setisFlag(true);
                result = false;
    		}
        }
        
        return result; 
    }
    
    /**
     * Flags lines whose user quantity exceeds localStockAvailable; missing values count as zero,
     * so with no stock data any positive quantity is flagged.
     */
    public boolean validateBelowOnStock() throws Exception
    {
        boolean result = true;

        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            detail.setisFlag(false);
            BigDecimal useQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO :  detail.getUserQuantity();
            BigDecimal stock = detail.localStockAvailable() == null ? BigDecimal.ZERO : detail.localStockAvailable();
            
            if(useQuantity.compareTo(stock) > 0)
            {
                detail.setisFlag(true);
                result = false;
            }
    	    
        }
        
        return result; 
    }
    
    /**
     * Same as validateBelowOnStock but against stockAvailable.
     */
    public boolean validateBelowOnAvailable() throws Exception
    {
        boolean result = true;

        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            detail.setisFlag(false);
            BigDecimal useQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO :  detail.getUserQuantity();
            BigDecimal available = detail.stockAvailable() == null ? BigDecimal.ZERO : detail.stockAvailable();
            
            if(useQuantity.compareTo(available) > 0)
            {
                detail.setisFlag(true);
                result = false;
            }
        }
        
        return result;
        
    }
    
    
    /**
     * Flags priced lines that sell below the purchase price converted to the line's unit; receipts
     * (PW, PZ) are never checked.
     */
    public boolean validateSaleBelowPurchasePrice() throws Exception
    {
        boolean result = true;
        
        DocumentType documentType = DocumentType.getType(getType());
        
        if(documentType == DocumentType.PW || documentType == DocumentType.PZ)
        {
            return result; 
        }
        
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            detail.setisFlag(false);
            
            // cena promocyjna warunkiem przejścia
            Integer priceType = detail.getPriceType() == null ? -1 : detail.getPriceType();
            
            // pozycja = 0
            BigDecimal detailQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO : detail.getUserQuantity();
            
            // Deleted lines, zero quantities and promotional prices are exempt.
            if(detail.getState() != EntityState.Deleted && 
               detailQuantity.compareTo(BigDecimal.ZERO) != 0 &&
               priceType.compareTo(CalculatedPriceType.PricePromotional.getValue()) != 0)
            {
                int detailSM = ParameterManager.getInteger(ParameterType.DetailSaveMode);
                
                BigDecimal rate = BigDecimal.ONE;
                
                // With DetailSaveMode other than 1, the purchase price is scaled by the line unit
                // over the base unit; for example, purchase 10.00 per piece with units of 12 and 1
                // gives 120.00 per pack.
                if(detailSM != 1)
                    rate = detail.getConversionRate().divide(detail.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);
                
                BigDecimal purchaseNetPrice = detail.getProductWarehouse().getPurchaseNetPrice() == null ? BigDecimal.ZERO : detail.getProductWarehouse().getPurchaseNetPrice();
                
                BigDecimal value1 = purchaseNetPrice.multiply(rate, MathContext.DECIMAL128);
                value1 = DocumentMath.roundToBigDecimal(value1, 2);
                
                BigDecimal value3 = detail.getNetPriceDiscount();
                // Positive means the net price after discount is below the purchase price.
                BigDecimal finalValue = value1.subtract(value3, MathContext.DECIMAL128);
                finalValue = DocumentMath.roundToBigDecimal(finalValue, 2);
                
                // A gap under one cent is tolerated: purchase 120.00 against a sale at 119.99 is
                // flagged, against 120.00 it is not.
                if(finalValue.compareTo(DocumentMath.OneHundredth) >= 0)
                {
                	detail.setisFlag(true); // jesteśmy dla 0.01zł tolerancyjni
                	result = false;
                }
            }
    		
        }
        
        
        return result; 
    }

    // 1 - dokument sprzedaży, 0 - zamówienie od odbiorcy, -1 - bez weryfikacji minimalnego narzutu
    private int isSaleDocumentForMinimalMarkupValidation()
    {
        int result;
        switch (DocumentType.getType(getType()))
        {
            case Faktura:
            case Paragon:
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
                result = 1;
                break;
            case ZamowienieOdb:
                result = 0;
                break;
            default:
                result = -1;
                break;
        }
        return result;
    }

    /**
     * Runs only for sale-type documents with MinimalMarkupOnSale, or customer orders with
     * MinimalMarkupOnRequest; otherwise it returns true and _validationText keeps its previous
     * value.
     */
    public boolean validateBelowMinMarkUpSaleOrRequest() throws Exception
    {
        boolean result = true;
        int documentKind = isSaleDocumentForMinimalMarkupValidation();

        if ((documentKind == 0 || documentKind == 1)
                && ParameterManager.getBoolean(documentKind == 1
                        ? ParameterType.MinimalMarkupOnSale : ParameterType.MinimalMarkupOnRequest))
        {
            StringBuilder message = null;

            Iterator<DocumentDetail> it = this._documentDetails.iterator();
            while (it.hasNext())
            {
                DocumentDetail detail = it.next();
                detail.setisFlag(false);

                BigDecimal detailQuantity = detail.getUserQuantity() == null ? BigDecimal.ZERO : detail.getUserQuantity();

                if (detail.getState() != EntityState.Deleted &&
                    detailQuantity.compareTo(BigDecimal.ZERO) != 0)
                {
                    // The minimum markup comes from the product's warehouse record; a missing or
                    // zero value means no check for that line.
                    BigDecimal minMarkUp = detail.getProductWarehouse().getMinMarkUp();

                    // jeśli jest wartość minimalnego narzutu dla schematu cenowego
                    if (minMarkUp != null && minMarkUp.compareTo(BigDecimal.ZERO) != 0)
                    {
                        BigDecimal rate = new BigDecimal(1.0);
                        if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 1)
                            rate = detail.getConversionRate().divide(detail.getBaseProductUnit().getConversionRate(), MathContext.DECIMAL128);

                        BigDecimal purchaseNetPrice = detail.getProductWarehouse().getPurchaseNetPrice();
                        if (purchaseNetPrice == null)
                            purchaseNetPrice = BigDecimal.ZERO;

                        BigDecimal purchaseValue = DocumentMath.roundToBigDecimal(purchaseNetPrice.multiply(rate, MathContext.DECIMAL128), 2);
                        BigDecimal markUpValue = detail.getNetPriceAllDiscounts().subtract(purchaseValue, MathContext.DECIMAL128);

                        // A zero purchase price is replaced by 1.00 as the divisor so the
                        // percentage stays finite.
                        if (BigDecimal.ZERO.compareTo(purchaseValue) == 0)
                            purchaseValue = DocumentMath.roundToBigDecimal(BigDecimal.ONE, 2);

                        // Markup in percent: sale net 100.00 on purchase 80.00 gives (100 - 80) /
                        // 80 × 100 = 25.00, which is flagged when the minimum is 30.
                        BigDecimal markUp = DocumentMath.roundToBigDecimal(markUpValue.divide(purchaseValue, MathContext.DECIMAL128)
                                .multiply(new BigDecimal(100), MathContext.DECIMAL128), 2);

                        if (markUp.compareTo(minMarkUp) < 0)
                        {
                            detail.setisFlag(true);
                            if (message == null)
                                message = new StringBuilder();
                            message.append("- ");
                            message.append(String.format("Minimalny narzut dla artykułu \"%s\" wynosi %.2f %% i jest większy niż prognozowany dla zatwierdzanej pozycji %.2f %%.",
                                    detail.getProductOpt().getName(), minMarkUp, markUp));
                            message.append("\n");
                            result = false;
                        }
                    }
                }
            }
            // Set even when nothing was flagged, to null in that case, so old text from an earlier
            // run does not remain.
            setValidationText(message);
        }
        return result;
    }

    private void setValidationText(StringBuilder validationText)
    {
        _validationText = validationText;
    }

    public StringBuilder getValidationText()
    {
        return _validationText;
    }
    
    /**
     * For lines in a unit that cannot be split (or with no product unit), any fraction in the
     * reserved quantity is flagged. The check is off when QuantityDecPlaces is missing or not
     * positive.
     */
    public boolean validateReservedUnitDivisible() throws Exception
    {
        boolean result = true;
        
        Integer qtyDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        BigDecimal baseNumber = new BigDecimal(10);
        
        if(qtyDecPlaces == null || qtyDecPlaces <= 0)
            return result;
        
        // 10 to the power of the decimal places; with 3 places the multiplier is 1000.
        BigDecimal multiply = baseNumber.pow(qtyDecPlaces, MathContext.DECIMAL128);
        
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            detail.setisFlag(false);
            
            ProductUnit productUnit = detail.getProductUnit();
            if(productUnit == null || !productUnit.getDivisible())
            {
                BigDecimal reserved = detail.getUserReserved();
                
                if(reserved == null)
                    continue;
                
                // Example with 3 places: reserved 2.5 gives fraction 0.5, then 500, so it is
                // flagged; 2.000 gives 0 and passes.
                BigDecimal value1 = reserved.remainder(BigDecimal.ONE);
        
                value1 = value1.multiply(multiply, MathContext.DECIMAL128);
                
                value1 = DocumentMath.roundToBigDecimal(value1, 2);
                
                //porówanie czy 0
                if(value1.compareTo(BigDecimal.ZERO) > 0)
                {
                        detail.setisFlag(true);
                        result = false;
                }
            }     
        }
        
        return result;        
    }
    
    /**
     * Like validateReservedUnitDivisible but for the user quantity. When the line has no product
     * unit, divisibility is read from the measure unit dictionary by unit id, and an unknown unit
     * counts as indivisible.
     */
    public boolean validateUnitDivisible() throws Exception
    {
        boolean result = true;
        
        Integer qtyDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        MeasureUnitRepository mesureUnitRepos = new MeasureUnitRepository(null);
        boolean divisibleUnit = false;

        BigDecimal baseNumber = new BigDecimal(10);
        
        if(qtyDecPlaces == null || qtyDecPlaces <= 0)
            return result;
        
        BigDecimal multiply = baseNumber.pow(qtyDecPlaces, MathContext.DECIMAL128);
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            detail.setisFlag(false);
            
            // sprawdzamy czy zdefiniowana przez ProductUnit (jest) i jaka jesli jest
            ProductUnit productUnit = detail.getProductUnit();
            
            // divisibleUnit is assigned in both branches, so no value carries over from the
            // previous line.
            if(productUnit != null)
                divisibleUnit = productUnit.getDivisible();
            else
            {
                //czytamy ze listy jednostek
                Integer unitId = detail.getUnitId();
                MeasureUnit measureUnit = null;
                divisibleUnit = false;
                if (unitId != null)
                {
                    measureUnit = (MeasureUnit)mesureUnitRepos.find(new EntityIdentity("UnitId", unitId));
                    if(measureUnit != null)
                        divisibleUnit = measureUnit.getDivisible();
                }
            }
            
            // Example with 2 places: quantity 3.25 gives fraction 0.25 × 100 = 25 and is flagged,
            // while 3 passes; null quantities are skipped.
            if(!divisibleUnit)
            {
                BigDecimal quantity = detail.getUserQuantity();
                
                if(quantity == null)
                    continue;
                
                BigDecimal value1 = quantity.remainder(BigDecimal.ONE);
        
                value1 = value1.multiply(multiply, MathContext.DECIMAL128);
                
                value1 = DocumentMath.roundToBigDecimal(value1, 2);
                
                //porówanie czy 0
                if(value1.signum() > 0)
                {
                    detail.setisFlag(true);
                    result = false;
                }
            }     
        }
        
        return result;        
    }

    /**
     * Cuts the text before the first occurrence of removeFromString and trims it; "Total: 5 Extra"
     * with "Extra" gives "Total: 5". When the marker is missing or at position 0, the text is
     * returned unchanged.
     */
    public String removeFromDescriptionValidationText(String textToValidate, String removeFromString) throws Exception
    {
        int idx = -1;
        
        if(textToValidate.length() > 0)
        {
            idx = textToValidate.indexOf(removeFromString);
            if(idx > 0)
            {
                textToValidate = textToValidate.substring(0, idx).trim();              
            }
                       
        }
        
        return textToValidate;
    }
    
    /**
     * Allows realization into another document only when every line fits the available stock
     * (unless SaleBelowStock allows selling below it) and, per catalog index, user quantities add
     * up to the base quantities.
     */
    public boolean canCreateWZorFV() throws Exception
    {
        Context context = Application.getInstance().getApplication().getApplicationContext();
        
        boolean result = true;
        boolean saleBelowStock = ParameterManager.getBoolean(ParameterType.SaleBelowStock);
        
        Map<String, BigDecimal> mapOfQuantityDifferences = new HashMap<String, BigDecimal>();
        
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            
            BigDecimal userQuantity = detail.getUserQuantity();
            BigDecimal stockAvailable = detail.stockAvailable();
            
            // The first line over stock stops the check with one toast and false.
            if(!saleBelowStock && userQuantity.compareTo(stockAvailable) > 0)
            {
                Toast toast = Toast.makeText(context, "Ilość pozycji powyżej stanu, możliwość realizacji na inny dokument zablokowana.", Toast.LENGTH_SHORT);
                toast.show();
                return false;
            }
            
            // The stored difference is user minus base, so a line raised from 3 to 5 stores +2.
            if(detail.getBaseQuantity().compareTo(detail.getUserQuantity()) != 0)
            {
                BigDecimal tmp = detail.getBaseQuantity().subtract(userQuantity).negate();  
                String tmpCatalogIndex = detail.getProductWarehouse().getProduct().getCatalogIndex();
                if(mapOfQuantityDifferences.containsKey(tmpCatalogIndex))
                {
                    BigDecimal tmpNewValue = mapOfQuantityDifferences.get(tmpCatalogIndex);
                    // Later lines with the same catalog index add their difference, so +2 on one
                    // line and -2 on another cancel out to 0 and pass.
                    tmpNewValue = tmpNewValue.subtract(tmp.negate());
                    mapOfQuantityDifferences.put(tmpCatalogIndex, tmpNewValue);
                }
                else
                    mapOfQuantityDifferences.put(tmpCatalogIndex, tmp);
            }            
        }
        
        Iterator<?> it1 = mapOfQuantityDifferences.entrySet().iterator();
    	
    	while(it1.hasNext()) 
    	{    	
    		Map.Entry<?, ?> pairs = (Map.Entry<?, ?>)it1.next();
    		BigDecimal diff = (BigDecimal) pairs.getValue();
    		// One toast is shown for each catalog index that does not net to zero, and the result
    		// is false.
    		if ( diff.compareTo(BigDecimal.valueOf(0)) != 0 )
    		{
    			result = false;

                Toast toast = Toast.makeText(context, "Niezgodności produktów, możliwość realizacji na inny dokument zablokowana.", Toast.LENGTH_SHORT);
                toast.show();
    		}
    	}
        
        return result;
    }
         
    /**
     * Builds a description of quantity differences per catalog index using the same netting as
     * canCreateWZorFV, then appends the earlier validationTitle text with its marker phrases
     * removed.
     */
    public String validateToMuchOrderForDescription(String validationTitle, String emptyLine) throws Exception
    {
        StringBuilder bufferReturn = new StringBuilder();
        
        Map<String, BigDecimal> mapOfQuantityDifferences = new HashMap<String, BigDecimal>();
        
        // Only the two marker phrases are removed; any product lines that followed them stay in
        // the returned old text.
        String oldMessagesList = resetOldMessages(validationTitle);
        
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            
            if(detail.getBaseQuantity().compareTo(detail.getUserQuantity()) != 0)
            {
                BigDecimal tmp = detail.getBaseQuantity().subtract(detail.getUserQuantity()).negate();  
                String tmpCatalogIndex = detail.getProductWarehouse().getProduct().getCatalogIndex();
                if(mapOfQuantityDifferences.containsKey(tmpCatalogIndex))
                {
                    BigDecimal tmpNewValue = mapOfQuantityDifferences.get(tmpCatalogIndex);
                    tmpNewValue = tmpNewValue.subtract(tmp.negate());
                    mapOfQuantityDifferences.put(tmpCatalogIndex, tmpNewValue);
                }
                else
                    mapOfQuantityDifferences.put(tmpCatalogIndex, tmp);
            }            
        }
        
        Iterator<?> it1 = mapOfQuantityDifferences.entrySet().iterator();
    	
    	while(it1.hasNext()) {   		
    		Map.Entry<?, ?> pairs = (Map.Entry<?, ?>)it1.next();
    		
    		BigDecimal diff = (BigDecimal) pairs.getValue();
    		if ( diff.compareTo(BigDecimal.valueOf(0)) != 0 )
    		{
    			String orgNals = bufferReturn.toString();
    			if(!orgNals.contains("Niezgodności produktów:"))
    			{
    				bufferReturn.append(emptyLine);
    				bufferReturn.append(" Niezgodności produktów:");
    				bufferReturn.append("\n");
    			}
    			bufferReturn.append(pairs.getKey());
    			
    			// The sign comes from the net difference; the amount is shown cut (not rounded) to
    			// one decimal: +1.57 prints " +1.5" and -0.25 prints " -0.2".
    			bufferReturn.append(diff.compareTo(BigDecimal.valueOf(0)) > 0 ? " +" : " -");
    			bufferReturn.append(diff.setScale(1, RoundingMode.DOWN).abs());   
    			
    			bufferReturn.append("; "); // koniec produktu
    		}
    	}
    	
    	// With no differences, the all-consistent line goes before the old text; otherwise the
    	// differences come first.
    	if( bufferReturn.toString().isEmpty() && !oldMessagesList.contains("Wszystkie pozycje zgodne ilościowo."))
    	{
    		bufferReturn.append(emptyLine);
    		bufferReturn.append("Wszystkie pozycje zgodne ilościowo.\n" + oldMessagesList);
    	}
    	else
    	{
    		bufferReturn.append(oldMessagesList);
    	}
    	
    	return bufferReturn.toString();
    }
    
    /**
     * Removes every occurrence of the two marker phrases used by
     * validateToMuchOrderForDescription, so a title rebuilt on each call does not repeat them.
     */
    private String resetOldMessages(String orginalString)
    {
    	String tmpString = orginalString;
    	
    	List<String> toImp = new ArrayList<String>();
    		
    	toImp.add("Niezgodności produktów:");
		toImp.add("Wszystkie pozycje zgodne ilościowo.");
		
    	int toNal = 0;
    	if(tmpString.contains( toImp.get( toNal ) )){ tmpString = tmpString.replace(toImp.get( toNal ), ""); }
    	if(tmpString.contains( toImp.get( ++toNal ) )){ tmpString = tmpString.replace(toImp.get( toNal ), ""); }
    	
    	return tmpString;
    }
    
    /**
     * Flags non-service lines whose quantity exceeds local stock minus local reservations plus the
     * quantity the line held before. Orders, offers, services (SU) and receipts (PW, PZ) are not
     * checked.
     */
    public boolean validateBelowStock() throws Exception
    {
        boolean result = true;
        
        // typy dokumentów, dla których stan nie jest sprawdzany
        switch (DocumentType.getType(_type))
        {
            case ZamowienieOdb:
            case ZamowienieDost:
            case Offer:
            case Su:
            case PW:
            case PZ:
                return result;
            default:
                break;
        }
        
        Integer qtyDecPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
               
        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        while (it.hasNext())
        {
            DocumentDetail detail = it.next();
            detail.setisFlag(false);
            
            // The previous quantity is added back, so re-saving an edited line does not count its
            // own earlier issue against itself.
            BigDecimal previousQuantity = detail.getPreviousQuantity() == null ? BigDecimal.ZERO : detail.getPreviousQuantity();
            
            boolean isNotService = ProductTypeType.getProductType(detail.getProductWarehouse().getProduct().getProductType().intValue()) != ProductTypeType.Service;
            
            BigDecimal detailQuantity = detail.getQuantity() == null ? BigDecimal.ZERO : detail.getQuantity();
            // The quantity is rounded to the configured decimal places before the comparison and
            // the zero test.
            detailQuantity = DocumentMath.roundToBigDecimal(detailQuantity, qtyDecPlaces);
                                   
            // Service products are skipped whether the service type comes from the product record
            // or from the line itself.
            if(detail.getState() == EntityState.Deleted || !isNotService || ProductTypeType.getProductType(detail.getProductType()) == ProductTypeType.Service || detailQuantity.compareTo(BigDecimal.ZERO) == 0)
                continue;
            
            ProductWarehouse productWarehouse = detail.getProductWarehouse();    
                
            BigDecimal localStock = productWarehouse.getLocalStock() != null ? productWarehouse.getLocalStock() : BigDecimal.ZERO;
            BigDecimal localReserved = productWarehouse.getLocalReserved() != null ? productWarehouse.getLocalReserved() : BigDecimal.ZERO;
            
            // Example: stock 10, reserved 3, previous 2 gives 9 available; a quantity of 9.5 is
            // flagged.
            localStock = localStock.subtract(localReserved, MathContext.DECIMAL128);
            localStock = localStock.add(previousQuantity, MathContext.DECIMAL128);

            
            if(localStock.compareTo(detailQuantity) < 0)           
            {
                detail.setisFlag(true);
                result = false;
            }
             
        }
        
        return result;
    }
    
    /**
     * A read-only document needs only read access and an editable one needs modify access; a
     * refusal copies the repository message into _message.
     */
    public boolean canDocumentEdit() throws LibraryException, Exception
    {
        AccessDefinitionRepository accDefRepos = new AccessDefinitionRepository(null);

        StringBuffer message = new StringBuffer();
        AccessRange range = isReadOnly() == true ? AccessRange.KOdczyt : AccessRange.KModyfikacja;
        
    	boolean ret = accDefRepos.CheckAccessDefinition(DocumentType.getType(getType().intValue()), range, null, message);
        if (!ret)
        {
            setMessage(message.toString());
            return false;
        }
        return true;
    }
    
    /**
     * Adds the amount to the PLN payments, keeps the currency payments in step at 2 places
     * HALF_UP, and sets Paid to 1 only when payments and gross differ by less than one cent after
     * rounding to 2 places.
     */
    public void AddPayment(BigDecimal kwota) throws Exception
    {
        setWorthPayments(getWorthPayments().add(kwota,MathContext.DECIMAL64));
        if(!FinancialDocument.isPLN(getCurrencySymbol()))
        {
            setCurrencyWorthPayments(getWorthPayments().divide(getCurrencyConverter(), 2, RoundingMode.HALF_UP));
        }
        // An overpayment also counts as a difference: gross 100.00 paid 100.50 leaves Paid at 0,
        // and paid 100.00 sets it to 1.
        double diffReal = SysUtils.zaokr(getWorthPayments().doubleValue() -
        		getWorthGross().doubleValue(),2);
        double diff = Math.abs(diffReal);

        setPaid(diff < 0.01 ? 1: 0);
    }
    
    public OnValueChange getOnValueChange()
    {
        return _onValueChange;
    }

    public void setOnValueChange(OnValueChange onChange)
    {
        _onValueChange = onChange;
    }
    
    /**
     * Builds a text with the profit of the selected line, the profit of all lines with a positive
     * quantity, and the margin. The selected part is skipped when the selection is null or equals
     * DocumentDetail.EMPTY.
     */
    public String getProfitText(DocumentDetail selectedDocumentDetail)
            throws Exception
    {
        BigDecimal selectedNetProfit = BigDecimal.ZERO;

        BigDecimal selectedNetPurchase = BigDecimal.ZERO;
        BigDecimal selectedGrossPurchase = BigDecimal.ZERO;
        BigDecimal rate = BigDecimal.ONE;

        // Selected-line profit = quantity × (net price after discount - purchase price converted
        // to the line's unit), rounded to 2; the gross profit adds vatN at the line's rate.
        if (selectedDocumentDetail != null
                && !selectedDocumentDetail.sameAs(DocumentDetail.EMPTY))
        {
            ProductWarehouse productWarehouse = selectedDocumentDetail
                    .getProductWarehouse();

            /*
             * Pobranie stawki przeliczeniowej dla wybranej jednostki miary (pod
             * uwagę brane są 2 kryteria: stawka przetrzeliczeniowa używana przy
             * zakupie dla bazowej jednostki miary (np. Z) i stawka przeliczenia
             * dokonana w trakcie wystawiania dokumentu - np. 12)
             */
            if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 1)
            {                                
                Integer tmpUnitId = productWarehouse.getUnitId();
                                
                // Without a stored unit for the product's warehouse unit id, a placeholder unit is
                // created so a conversion rate can still be read.
                ProductUnit productUnit = ProductUnit.find(productWarehouse
                        .getProductUniqueId(), tmpUnitId);
                if (productUnit == null) // Fikcyjna jednostka miary)
                {
                    productUnit = ProductUnit
                            .createFakeProductUnit(productWarehouse
                                    .getProductUniqueId(), tmpUnitId);
                }
                
                BigDecimal convertionOne; // baza
                BigDecimal convertionTwo;
                
                convertionOne = (productUnit != null) ? productUnit.getConversionRate() : BigDecimal.ONE;
                
                //stawka dla pozycji
                convertionTwo = (selectedDocumentDetail.getConversionRate() != null) ? selectedDocumentDetail.getConversionRate() : BigDecimal.ONE;

                // Line unit rate over stored unit rate; 12 over 1 makes a per-piece purchase price
                // a per-pack price.
                rate = convertionTwo.divide(convertionOne, MathContext.DECIMAL128);

            }

            /*
             * Zakupowa cena netto (przemnożona przez stawkę przeliczeniową)
             */
            BigDecimal purchaseNetPrice = productWarehouse
                    .getPurchaseNetPrice() != null ? productWarehouse
                    .getPurchaseNetPrice() : BigDecimal.ZERO;
                    
            purchaseNetPrice = purchaseNetPrice.multiply(rate,
                    MathContext.DECIMAL128);
            purchaseNetPrice = DocumentMath.roundToBigDecimal(purchaseNetPrice,
                    2);

            BigDecimal netPriceDiscount = selectedDocumentDetail
                    .getNetPriceDiscount();

            /*
             * Wartość zysku na pozycji = ilość * (cena sprzedaży bez podatku -
             * cena zakupu bez podatku)
             */
            BigDecimal quantity = selectedDocumentDetail.getUserQuantity();
            
            BigDecimal selectedNetProfit1 = netPriceDiscount
                    .subtract(purchaseNetPrice, MathContext.DECIMAL128);

            BigDecimal selectedNetProfit2 = (quantity != null) ? quantity
                    : BigDecimal.ZERO;
            selectedNetProfit2 = selectedNetProfit1
                    .multiply(selectedNetProfit2);
            selectedNetProfit = DocumentMath.roundToBigDecimal(
                    selectedNetProfit2, 2);

            BigDecimal purcharseVatValue = DocumentMath.vatN(
                    selectedNetProfit, selectedDocumentDetail.getTaxValue());

            selectedNetPurchase = selectedNetProfit;
            selectedGrossPurchase = selectedNetPurchase
                    .add(purcharseVatValue);
        }

        double totalNetSale2 = 0;
        double totalNetSale3 = 0;

        BigDecimal totalNetProfit = BigDecimal.ZERO;
        BigDecimal totalGrossProfit = BigDecimal.ZERO;

        Iterator<DocumentDetail> it = this._documentDetails.iterator();
        while (it.hasNext())
        {
            DocumentDetail doclDetail = it.next();

            ProductWarehouse productWarehouse = doclDetail
                    .getProductWarehouse();

            /*
             * Pobranie wprowadzonej ilości dla pozycji
             */
            BigDecimal quantity = doclDetail.getUserQuantity() != null ? doclDetail
                    .getUserQuantity()
                    : BigDecimal.ZERO;

            // Only lines with a positive quantity take part, so zero and negative lines do not
            // affect totals or margin.
            if (quantity.compareTo(BigDecimal.ZERO) > 0)
            {
                /*
                 * Pobranie stawki przeliczeniowej dla wybranej jednostki miary
                 */
                BigDecimal rateDoclDetail = BigDecimal.ONE;
                if (ParameterManager.getInteger(ParameterType.DetailSaveMode) != 1)
                {
                    Integer tmpUnitId = productWarehouse.getUnitId();
                    
                    
                    ProductUnit productUnit = ProductUnit.find(
                            productWarehouse.getProductUniqueId(), tmpUnitId);
                    if (productUnit == null) // fikcyjna jednostka
                    {
                        productUnit = ProductUnit.createFakeProductUnit(
                                productWarehouse.getProductUniqueId(),
                                tmpUnitId);
                    }

                    BigDecimal convertionOne; // z bazy
                    BigDecimal convertionTwo; // wskazana przez pozycje dokumentu
                    
                    convertionOne = (productUnit != null) ? productUnit
                            .getConversionRate() : BigDecimal.ONE;
                    convertionTwo = (doclDetail.getConversionRate() != null) ? doclDetail
                            .getConversionRate()
                            : BigDecimal.ONE;

                    rateDoclDetail = convertionTwo.divide(convertionOne, MathContext.DECIMAL128);

                }

                /*
                 * Zakupowa cena netto (przemnożona przez stawkę przeliczeniową)
                 */

                BigDecimal purchaseNetPrice = productWarehouse
                        .getPurchaseNetPrice() != null ? productWarehouse
                        .getPurchaseNetPrice() : BigDecimal.ZERO;
                        
                purchaseNetPrice = purchaseNetPrice.multiply(rateDoclDetail,
                        MathContext.DECIMAL128);
                purchaseNetPrice = DocumentMath.roundToBigDecimal(
                        purchaseNetPrice, 2);

                BigDecimal netPriceDiscount = doclDetail
                        .getNetPriceDiscount();

                // Purchase and sale totals are summed as doubles just for the margin; the profits
                // themselves stay in BigDecimal.
                totalNetSale2 += purchaseNetPrice.doubleValue()
                        * quantity.doubleValue();
                totalNetSale3 += netPriceDiscount.doubleValue()
                        * quantity.doubleValue();

                /*
                 * Wartość zysku na pozycji = ilość * (cena sprzedaży bez podatku -
                 * cena zakupu bez podatku)
                 */
                BigDecimal totalNetProfit1 = netPriceDiscount
                        .subtract(purchaseNetPrice, MathContext.DECIMAL128);
                BigDecimal totalNetProfit2 = totalNetProfit1.multiply(quantity);
                totalNetProfit2 = DocumentMath.roundToBigDecimal(
                        totalNetProfit2, 2);
                totalNetProfit = totalNetProfit.add(totalNetProfit2,
                        MathContext.DECIMAL128);

                BigDecimal purcharseVatValue = DocumentMath.vatN(
                        totalNetProfit2, doclDetail.getTaxValue());

                totalNetProfit1 = totalNetProfit2
                        .add(purcharseVatValue);
                totalGrossProfit = totalGrossProfit
                        .add(totalNetProfit1, MathContext.DECIMAL128);

            }
        }
        // Margin = (sale - purchase) / sale × 100, with 0 when there are no sales; purchase 80
        // against sale 100 gives 20.
        double margin = totalNetSale3 != 0.0 ? 100.0 * ((totalNetSale3 - totalNetSale2) / totalNetSale3) : 0.0;

        String netPrefix = "netto: ";
        String grossPrefix = "brutto: ";
        SpannableStringBuilder result = new SpannableStringBuilder();

        result.append(SpannableTextUtils.createFormatedText(
                "Zysk na pozycji\n", Color.BLACK, 9.8f, Typeface.NORMAL));
        String tmpInfo = ValueFormatter.formatBigDecimalValue(
                selectedNetPurchase, "C") + " zł";
        result.append(SpannableTextUtils.createFormatedText("\t\t" + netPrefix
                + tmpInfo + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        tmpInfo = ValueFormatter.formatBigDecimalValue(
                selectedGrossPurchase, "C") + " zł";
        result.append(SpannableTextUtils.createFormatedText("\t\t"
                + grossPrefix + tmpInfo + "\n\n", Color.BLACK, 9.8f,
                Typeface.BOLD));
        result.append(SpannableTextUtils.createFormatedText("Zysk razem\n",
                Color.BLACK, 9.8f, Typeface.NORMAL));
        tmpInfo = ValueFormatter.formatBigDecimalValue(
                totalNetProfit, "C") + " zł";
        result.append(SpannableTextUtils.createFormatedText("\t\t" + netPrefix
                + tmpInfo + "\n", Color.BLACK, 9.8f, Typeface.BOLD));
        
        tmpInfo = ValueFormatter.formatBigDecimalValue(
                totalGrossProfit, "C") + " zł";
        result.append(SpannableTextUtils.createFormatedText("\t\t"
                + grossPrefix + tmpInfo + "\n\n", Color.BLACK, 9.8f,
                Typeface.BOLD));
        result.append(SpannableTextUtils.createFormatedText("Marża\n", Color.BLACK,
                9.8f, Typeface.NORMAL));
        
        tmpInfo = ValueFormatter.formatBigDecimalValue(
                new BigDecimal(margin), "C") + " %";
        result.append(SpannableTextUtils.createFormatedText("\t\t" + tmpInfo
                + "\n", Color.BLACK, 9.8f, Typeface.BOLD));

        return result.toString();
    }
    
    /**
     * Linked warehouse documents can be removed only while every one is still KNew; an empty list
     * gives true.
     */
    public boolean isWarehouseDocumentsPossibleToRemove()
    {
        for(Document doc : _warehouseDocuments)
            if (doc.getStatus() != DocumentStatus.KNew.getValue())
                return false;
        return true;
    }
    
    /**
     * Cuts every linked warehouse document loose from this document: line trade ids and source
     * fields are cleared and the document is marked Changed so the unlinking is saved.
     */
    public void disconnectWarehouseDocuments() throws Exception
    {
        for(Document doc : _warehouseDocuments)
        {
            for(DocumentDetail detail : doc.getDocumentDetailsList())
            {
                detail.setTradeDocumentId(null);
                // Leaves the last line of each warehouse document as its selected line.
                doc.setSelectedDocumentDetail(detail);
                
            }
            doc.setSourceDocId(null);
            doc.setSourceDocNumber(null);
            doc.setSourceDocDate(null);
            doc.setState(EntityState.Changed);
        }
    }
    
    public void setCopyDocument(boolean value)
    {
        _copyDocument = value;
    }
    
    public boolean isCopyDocument()
    {
        return _copyDocument;
    }
    
    /**
     * Orders by type, then warehouse id, number value and document id, each in descending order
     * with nulls first: type 5 sorts before type 2, and a null type before both.
     */
    @Override
    public int compareTo(Document another)
    {
        int result = 0;
        // Reversing the operands (another compared with this) is what makes the order descending.
        if (_type != null && another._type != null)
        {
            result = another._type.compareTo(_type);
        }
        else if (another._type == null)
        {
            result = _type == null ? 0 : 1;
        }
        else
        {
            result = -1;
        }
        
        if (result == 0)
        {
            if (_warehouseId != null && another._warehouseId != null)
            {
                result = another._warehouseId.compareTo(_warehouseId);
            }
            else if (another._warehouseId == null)
            {
                result = _warehouseId == null ? 0 : 1;
            }
            else
            {
                result = -1;
            }
            
            if (result == 0)
            {
                if (_numberValue != null && another._numberValue != null)
                {
                    result = another._numberValue.compareTo(_numberValue);
                }
                else if (another._numberValue == null)
                {
                    result = _numberValue == null ? 0 : 1;
                }
                else
                {
                    result = -1;
                }
 
                if (result == 0)
                {
                    result = _documentId != null && another._documentId != null ? another._documentId.compareTo(_documentId) : 
                        (another._documentId == null ? (_documentId == null ? 0 : 1) : -1);                                        
                }
            }
        }
        
        return result;
    }

    public boolean canCreateVisit(Date visitDate, StringBuffer message) throws LibraryException, Exception
    {
        return RouteDetail.canCreateVisit(visitDate, message);
    }
    
    /**
     * Only a stored document has its print count increased, in the repository; the in-memory
     * _printCount is not changed here.
     */
    public void UpdatePrintCount() throws LibraryException, Exception
    {
        if(getDocumentId() != null)
        {
            DocumentRepository documentRepository = 
                    new DocumentRepository(null);
            documentRepository.NextPrintCount(getDocumentId());
        }
    }
    
    public void setOnCustomerChange(OnValueChange onCustomerChange)
    {
        _customerChange = onCustomerChange;
    }

    public void setOnNumberChange(OnValueChange onNumberChange)
    {
        _numberChange = onNumberChange;
    }

    /**
     * For the attribute card that matches the document type, every required attribute (Required =
     * 1) must have a non-null value on each line with a non-zero quantity; lines that miss one are
     * flagged.
     */
    public boolean validateRequiredAttribute() throws Exception
    {
        boolean result = true;
        
        AttributeBL attributeBL = new AttributeBL(getAttributeType());        
        List<Attribute> attributeList = attributeBL.getSimpleAttributes();
                
        if(attributeList != null && attributeList.size() > 0)
        {
            List<Integer> mandatoryAttributeList = new ArrayList<Integer>();
            Iterator<Attribute> it = attributeList.iterator();
            
            while (it.hasNext())
            {
                Attribute tmpAttribute = it.next();
                if(tmpAttribute.getRequired().compareTo(1) == 0)
                    mandatoryAttributeList.add(tmpAttribute.getAttributeId());
            } 
            
            if(mandatoryAttributeList.size() > 0)
            {
                Iterator<DocumentDetail> docDetailIt = _documentDetails.iterator();
                
                while(docDetailIt.hasNext())
                {
                    DocumentDetail detail = docDetailIt.next();
                    detail.setisFlag(false);
                    if(detail.getQuantity().doubleValue() != 0.0)
                    {
                        List<AttributeValue> attributeValueList = detail.getDocAttributeValueList();
                        Iterator<Integer> idsIt = mandatoryAttributeList.iterator();
                        while(idsIt.hasNext())
                        {
                            Integer mandatoryId = idsIt.next();
                            
                            boolean isValid = false;
                            
                            if(attributeValueList != null && attributeValueList.size() > 0)
                            {
                                Iterator<AttributeValue> it2 = attributeValueList.iterator();
                                while (it2.hasNext())
                                {
                                    AttributeValue tmpAttributeValue = it2.next();                
                                    if(tmpAttributeValue.getAttributeId().compareTo(mandatoryId) == 0)
                                    {
                                        if(tmpAttributeValue.getValue() != null)
                                        {                         
                                            isValid = true;
                                            break;
                                        }
                                    }
                                }
                            }
                            
                            // One missing attribute is enough; the rest of that line's attributes
                            // are not checked.
                            if(!isValid)
                            {
                                detail.setisFlag(true);
                                result = false;
                                break;
                            }
                        }
                    }
                }
            }            
        }
        
        return result;
    }

    /**
     * Maps the document type to an attribute card; types not listed give null.
     */
    public AppCardIdentifier getAttributeType()
    {
        AppCardIdentifier appType = null;
        
        switch(DocumentType.getType(getType()))
        {
            case Faktura:
            case Paragon:
                appType = AppCardIdentifier.DocTradeDetails;
                break;
            case Su:
            case Wz:
            case Mw:
            case RW:
            case PW:
            case PZ:
            case REM:
                appType = AppCardIdentifier.DocWarhouseDetails;
                break;
            case ZamowienieDost:
            case ZamowienieOdb:
                appType = AppCardIdentifier.DocOrderDetails;
                break;
            case Offer:
                appType = AppCardIdentifier.DocOfferDetails;
                break;
            default:
                break;
        }
        
        return appType;
    }

    /**
     * Only supplier and customer orders may be accepted without lines, and only when
     * CanAcceptOrderDocumentWithoutDetails is on (off by default).
     */
    public boolean WithoutDetails() {

        DocumentType documentType = DocumentType.getType(_type);
        if (documentType == DocumentType.ZamowienieDost || documentType == DocumentType.ZamowienieOdb ) {
            return ParameterManager.getBoolean(ParameterType.CanAcceptOrderDocumentWithoutDetails, false);
        }
        return false;
    }

    public boolean hasDetailsAttributeValue()
    {
        boolean result = false;
        
        Iterator<DocumentDetail> docDetailIt = _documentDetails.iterator();
        while(docDetailIt.hasNext())
        {
            DocumentDetail detail = docDetailIt.next();
            if(detail.hasAttributeValue())
            {
                result = true;
                break;
            }
        }
        
        return result;
        
    }
    
    
    /**
     * Rebuilds the lines for a changed customer: each old line's product, unit, quantity and
     * discount are copied into a new trade detail initialized on the visit date, and the totals
     * are rebuilt once. oldDoc must be a separate instance, because the clear below empties this
     * document's own list.
     */
    void recalculatePosition(Document oldDoc) throws Exception{
    	
    	Context context = Application.getInstance().getApplication().getApplicationContext();
        Toast toast = Toast.makeText(context, "Uwaga! Po zmianie kontrahenta, ceny na pozycjach zostały przeliczone.", Toast.LENGTH_LONG);
        toast.show();
    	
    	if(oldDoc.getDocumentDetailsList() != null)
		{
			clearDocumentDetailsList();
	  				
			List<DocumentDetail> documentDetails = new ArrayList<DocumentDetail>();
			for (DocumentDetail detail: oldDoc.getDocumentDetailsList())
			{
	            // New lines have no id, so they are saved as inserts; the old ones are dropped
	            // from the list, not marked Deleted.
	            DocumentTradeDetail newDetail = new DocumentTradeDetail(detail.getProductUniqueId(), null);
	            newDetail.initialize(this, getVisitDate(), false);
	            newDetail.setUnitId(Cloner.clone(detail.getUnitId()));
	            newDetail.setUserQuantity(Cloner.clone(detail.getUserQuantity()));
	            newDetail.setDiscount(Cloner.clone(detail.getDiscount()));
	            documentDetails.add(newDetail);
	        }

	        // One recalculation for the whole batch.
	        addAllDetails(documentDetails);
	                                          
		}
    	
    }
    
    /**
     * True when no external status is set or it equals UnrealizedExtStatus (1); any other value,
     * for example ClosedExtStatus (6), gives false.
     */
    public boolean ifCorrectDocStatusExtId()
    {
    	Integer docStatusExtId = this.getDocStatusExtId();
    	
    	if( docStatusExtId == null )
    		return true;
    	else
    	{
    		if( UnrealizedExtStatus == docStatusExtId )
        		return true;
    	}
    	
    	return false;
    }
    
    /**
     * Field declared here beside its accessors; the full constructors and clone copy it, and
     * validation checks it against the source warehouse.
     */
    protected Integer _targetWarehouseId;
    public Integer getTargetWarehouseId()
    {
        return _targetWarehouseId;
    }
    
    public void setTargetWarehouseId(Integer value) throws Exception
    {
        _targetWarehouseId = value;
        onPropertyChange("TargetWarehouseId", value);
        modified();
    }
    
    private Integer _prevDocumentId;
    public Integer getPrevDocumentId()
    {
        return _prevDocumentId;
    }
    
    void setPrevDocumentId(Integer value) throws Exception
    {
        _prevDocumentId = value;
        onPropertyChange("PrevDocumentId", value);
        modified();
    }
    
    private Integer _version;
    public Integer getVersion()
    {
        return _version;
    }
    
    public void setVersion(Integer value) throws Exception
    {
        _version = value;
        onPropertyChange("Version", value);
        modified();
    }

    public void setIsOfferContinue(boolean value)
    {
        _isOfferContinue = value;
    }
    
    public boolean isOfferContinue()
    {
        return _isOfferContinue;        
    }
    
    public void setRealisedOnWZ() throws Exception
    {
        DocumentRepository dr = new DocumentRepository(null);
        dr.updateRealizedOnWZ(_documentId);
    }
    
    public Integer getRealisedOnWZ() throws Exception
    {
        DocumentRepository dr = new DocumentRepository(null);
        return dr.getRealizedOnWZ(_documentId);
    }
    
    /**
     * External status values compared with DocStatusExtId by ifCorrectDocStatusExtId and other
     * code.
     */
    public static int ClosedExtStatus = 6;
    public static int UnrealizedExtStatus = 1;
    private static final int EmptyCustomerId = 0;

    /**
     * Reads the discount offset once per instance; if the read fails it becomes 0, which means the
     * customer's default discount is used with no offset.
     */
    private void loadParameters()
    {
        try
        {
            _maximumCounterPartyDiscountOffsetParameter = ParameterManager
                    .getInteger(ParameterType.MaximumCounterPartyDiscountOffset);            
        } 
        catch (Exception e)
        {            
            _maximumCounterPartyDiscountOffsetParameter=0;
        }        
    }
    
    /**
     * Works out the lowest allowed discount once per customer: start from Const.KMaxRabat; with an
     * offset of 0 or more use the customer's default discount (0 if missing), minus the offset
     * when it is positive; never go below Const.KMaxRabat.
     */
    private void calculateMaxDiscount()
    {
      
        // Without a customer nothing is computed and setDiscount falls back to Const.KMaxRabat.
        if (_maxDiscount == null && _customer !=null)
        {
            // W tym miejscu dla obu wartości uwzględniany jest dodatkowo
            // parametr _maximumCounterPartyDiscountOffsetParameter 
            
            // ustawiam KMaxRabat jako wartość referencyjną 
            _maxDiscount = Const.KMaxRabat;
            
            // A negative offset, such as the initial -1, skips the customer default and leaves
            // Const.KMaxRabat as the limit.
            if(_maximumCounterPartyDiscountOffsetParameter.equals(0) ||
               _maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0)
            {
                if (_customer.getDefDiscount() != null)
                    _maxDiscount = _customer.getDefDiscount();
                
                if(_maxDiscount == null)
                {
                    _maxDiscount = BigDecimal.ZERO;
                }
                
                // Example: default discount -5 with offset 3 gives -8, so the customer may get up
                // to 3 points more discount than the default.
                if(_maximumCounterPartyDiscountOffsetParameter.compareTo(0) > 0)
                {
                    
                    _maxDiscount = _maxDiscount.subtract(
                            new BigDecimal(_maximumCounterPartyDiscountOffsetParameter), MathContext.DECIMAL128);
                                                 
                }
            }
            // The final floor keeps the limit from going below the global maximum discount,
            // however large the offset.
            if(_maxDiscount.compareTo(Const.KMaxRabat) < 0)
            {
                _maxDiscount = Const.KMaxRabat;
            }
        }
        
    }
}
