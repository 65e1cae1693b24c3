/*
 * Business logic for order-type documents (customer orders, supplier orders and offers) on top of
 * Document. It creates new headers, copies from an existing order document, from a producer order
 * or from offers, and decides which header fields are read-only through getBehaviors. It generates
 * numbers, including offer continuation, and validates the completion date, the advance payment
 * and customer blockade before saving. After a successful save it creates a linked financial
 * document for the advance and, when configured, a Faktura trade document. _doCopy is true only
 * while copyFrom runs, and setDataAfterSetCustomer checks it so that it does not reprice lines
 * mid-copy; _initialCustomerId, set by copyFrom, steers offer numbering.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import android.content.Context;
import android.util.Pair;
import android.widget.Toast;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.activity.document.DocumentAccess;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.dictionary.ResourceAssignment;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.DocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Order document whose trade operation type follows its type: ZamowienieOdb and Offer are sales,
 * and every other type is a purchase. The same rule is applied in the loading constructor, in
 * editDocument and in each branch of createNewDocument.
 */
public class DocumentOrderBL extends Document {
    /**
     * Document loaded by copyFrom; it stays referenced afterwards so setDataAfterSetCustomer can
     * reprice the copied lines against it when the customer later changes.
     */
    private Document _sourceDocument;
    /**
     * Set to true at the start of copyFrom and back to false at its end, so customer-change
     * repricing is suppressed while copyFrom itself assigns the customer.
     */
    private boolean _doCopy = false;
    // ID kontrahenta, dla ktorego generowany byl numer. Do obslugi przepinania naglowka.
    private Integer _initialCustomerId;
    /**
     * Toast text shown by cannotContinueOffer when the customer of a continued offer was changed.
     */
    private static final String CannotContinueOfferMsg = "Uwaga! Po zmianie kontrahenta niemożliwa jest kontynuacja oferty.";
    /**
     * Shown by validateDocHeader when the user lacks the right to add the Kp/Kw document that
     * would record the advance.
     */
    private static final String FieldZaliczkaLabel = "Zaliczka nie może być zarejestrowana ponieważ nie masz przyznanych uprawnień do wystawiania dokumentów kasowych";
    /**
     * Shown when the advance exceeds WorthGross; validateDocHeader then lowers the advance to
     * WorthGross.
     */
    private static final String FieldCurrPayAmountLabel = "Wartość zaliczki nie może przekraczać wartości zamówienia. Zaliczka zostanie wyrównana do wartości zamówienia.";
    private static final String FieldCompletionDateLabel = "Data realizacji zamówienia nie może być wcześniejsza niż data przyjęcia zamówienia. Daty zostaną wyrównane.";
    /**
     * Format for the count of zero-quantity lines dropped by connectOfferDocuments; %d receives
     * that count.
     */
    private static final String ExcludedItem = "Pominięte pozycje: %d";

    /**
     * The visit date set here later becomes the issue and create date in
     * setHeaderDataForNewDocument and is the reference date for the visit and blockade checks.
     */
    public DocumentOrderBL(Date visitDate) {
        super();
        setVisitDate(visitDate);
    }

    public DocumentOrderBL() {
        super();
    }

    /**
     * Rebuilds an order from stored field values and then derives the transient flags that a new
     * document would get from createNewDocument.
     */
    public DocumentOrderBL(Integer documentId, Integer type, Integer subType, Integer status, Integer warehouseId, Integer customerId, Integer payerId, Integer userId
                            , String number, Date issueDate, Date sellDate, String issuePlace, Date createDate, Date completionDate, Integer priceForm, Integer autoReservation, Integer priority
                            , Integer paymentFormId, Integer paymentTerm, Date paymentDate, Integer sourceDocId, String sourceDocNumber, Date sourceDocDate, BigDecimal discount, Integer discountMode
                            , BigDecimal discountWorthNet, BigDecimal discountWorthGross, BigDecimal worthNet, BigDecimal worthGross, BigDecimal worthPayments, Integer paid
                            , String remarks, Integer contactId, Integer remoteDelFlag, Integer printCount, Integer docStatusExtId, String docStatusExtRemarks
                            , Integer numberValue, Integer targetWarehouseId, Integer prevDocumentId, Integer version, String currencySymbol) {
        super(documentId, type, subType, status, warehouseId, customerId, payerId, userId, number, issueDate, sellDate
                , issuePlace, createDate, completionDate, priceForm, autoReservation, priority, paymentFormId, paymentTerm, paymentDate
                , sourceDocId, sourceDocNumber, sourceDocDate, discount, discountMode, discountWorthNet, discountWorthGross, worthNet
                , worthGross, worthPayments, paid, remarks, contactId
                , remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue, targetWarehouseId, prevDocumentId, version, currencySymbol);
        // Postponed documents are recognised through the status enum, not by comparing raw
        // integers.
        _isPostponeDocument = DocumentStatus.getType(getStatus()) == DocumentStatus.KPostponed;
        // Discount text keeps two decimals and uses a comma separator, e.g. a discount that rounds
        // to 12.50 is shown as 12,50.
        _discountText = DocumentMath.roundToText(getDiscount(), 2).replace(".", ",");
        // Reservation changes apply only to ZamowienieOdb; compareTo on the Integer type avoids
        // comparing boxed identities.
        _reservedChange = getType().compareTo(DocumentType.ZamowienieOdb.getValue()) == 0;
        if (getType() == DocumentType.ZamowienieOdb.getValue() || getType() == DocumentType.Offer.getValue()) {
            setTradeOperationType(TradeOperationType.Sale);
        } else {
            setTradeOperationType(TradeOperationType.Purchase);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Relies on the base clone; the cast only narrows the returned type.
        return (DocumentOrderBL) super.clone();
    }

    @Override
    public boolean editDocument() throws Exception {
        // The advance entered in a previous edit is discarded when editing starts; saveDocument
        // copies it into WorthPayments only for new documents.
        setCurrentPayAmount(new BigDecimal(0));
        if (getType() == DocumentType.ZamowienieOdb.getValue() || getType() == DocumentType.Offer.getValue()) {
            setTradeOperationType(TradeOperationType.Sale);
        } else {
            setTradeOperationType(TradeOperationType.Purchase);
        }
        // These four properties are requested on every edit; the date, text, discount and worth
        // properties are requested only when the document is read-only.
        getBehaviors("CurrentPayAmount");
        getBehaviors("CustomerId");
        getBehaviors("WarehouseId");
        getBehaviors("AutoReservation");
        if (isReadOnly()) {
            getBehaviors("IssueDate");
            getBehaviors("CompletionDate");
            getBehaviors("SourceDocNumber");
            getBehaviors("Remarks");
            getBehaviors("Discount");
            getBehaviors("DiscountMode");
            // Priority is evaluated only for ZamowienieOdb.
            if (getType() == DocumentType.ZamowienieOdb.getValue()) {
                getBehaviors("Priority");
            }
            getBehaviors("WorthNet");
            getBehaviors("WorthGross");
        }
        return true;
    }

    @Override
    public boolean saveDocument() throws Exception {
        // Nothing below runs unless the base save succeeded, so a failed save creates no financial
        // document and leaves the producer order status untouched.
        boolean isSaved = super.saveDocument();
        if (isSaved) {
            // Only new non-offer documents record the advance in WorthPayments; offers carry no
            // payment.
            if (getState() == EntityState.New && getType() != DocumentType.Offer.getValue()) {
                setWorthPayments(Cloner.<BigDecimal>clone(getCurrentPayAmount()));
            }
            // Creates or synchronises the Kp/Kw document for the advance, using the state and
            // status left by the base save.
            manageFinancialDocument();

            // A producer order linked through copyFromOrderProducer is marked with status 1 once
            // this order is saved.
            if(getDocOrderProducer() != null)
                getDocOrderProducer().setStatus(1);
        }
        return isSaved;
    }

    @Override
    protected void manageTradeDocument() throws Exception {
        // A non-null _tradeDocument means the Faktura was already produced, so a repeated call
        // creates no second one.
        if (_tradeDocument != null)
            return;
        // The Faktura is created only when the post-verification setting names Faktura and the
        // user may create one; otherwise the method does nothing and reports nothing. The new
        // trade document is dated now, uses the same customer, skips visit creation, is connected
        // to this order, then saved and persisted before being remembered.
        if (getCreateAdditionalDocumentsAfterVerification() == DocumentType.Faktura.getValue()) {
            if (DocumentAccess.canCreateNewDocument(DocumentType.Faktura.getValue(), new StringBuffer())) {
                DocumentTradeBL tradeDocument = new DocumentTradeBL(new Date());
                tradeDocument.createNewDocument(DocumentType.Faktura.getValue(), getCustomerId());
                tradeDocument.setIsCreateVisit(false);
                List<Document> orderDocuments = new ArrayList<Document>();
                orderDocuments.add(this);
                tradeDocument.connectOrderDocuments(orderDocuments, null);
                tradeDocument.saveDocument();
                tradeDocument.persist();
                _tradeDocument = tradeDocument;
            }
        }
    }

    @Override
    public void deleteDocument() {
        // Deletion only marks the entity as Deleted and is ignored for read-only documents or when
        // the status is KDocumentNotExists.
        if (getStatus() != DocumentStatus.KDocumentNotExists.getValue() && !isReadOnly()) {
            setState(EntityState.Deleted);
        }
    }

    @Override
    public void setHeaderDataForNewDocument() throws Exception {
        // The issue and create dates both take the visit date, which falls back to the
        // application's current date and time when none was set.
        setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());
        _reservedChange = getType().compareTo(DocumentType.ZamowienieOdb.getValue()) == 0;
        if (getVisitDate() == null)
            setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());
        setIssueDate(Cloner.<Date>clone(getVisitDate()));
        setCreateDate(Cloner.<Date>clone(getVisitDate()));
        setCompletionDate(Cloner.<Date>clone(initCompletionDate()));
        getBehaviors("AutoReservation");
        // The price form comes from readDefaultPriceForm, so copyFrom later overwrites it with the
        // source document's price form.
        setPriceForm(readDefaultPriceForm().getValue());
    }

    @Override
    public boolean createNewDocument(int documentType, Integer customerId) throws Exception {
        // Defaults and type are set before the visit check so that canCreateVisit and the blockade
        // check see the new document's type and customer. A failed check stores the buffered text
        // through setMessage and returns false. A type outside the three handled branches keeps
        // the canCreateVisit result and gets no header data.
        setDefaults();
        setType(documentType);
        if (customerId != null) {
            setCustomerId(customerId);
        }
        StringBuffer message = new StringBuffer();
        boolean isAdded = super.canCreateVisit(getVisitDate(), message);
        if (isAdded) {
            if (documentType == DocumentType.ZamowienieOdb.getValue()) {
                if (checkCustomerBlockade(getVisitDate(), message)) {
                    // A ZamowienieOdb starts with auto reservation from the AutoOrderReservation
                    // parameter and medium priority; supplier orders and offers leave both
                    // untouched.
                    setAutoReservation(ParameterManager.getInteger(ParameterType.AutoOrderReservation));
                    setPriority(DocumentPriority.KPriorityMedium.getValue());
                    setTradeOperationType(TradeOperationType.Sale);
                    isAdded = doNewOrder();
                } else {
                    isAdded = false;
                    setMessage(message.toString());
                }
            } else if (documentType == DocumentType.ZamowienieDost.getValue()) {
                setTradeOperationType(TradeOperationType.Purchase);
                isAdded = doNewOrder();
            } else if (documentType == DocumentType.Offer.getValue()) {
                setTradeOperationType(TradeOperationType.Sale);
                isAdded = doNewOrder();
            }
        } else
            setMessage(message.toString());
        return isAdded;
    }

    /**
     * Always returns true after filling the header, so for handled types the outcome of
     * createNewDocument is decided by the earlier checks.
     */
    private boolean doNewOrder() throws Exception {
        setHeaderDataForNewDocument();
        return true;
    }

    /**
     * Prepares a customer order from a producer order. The producer order is stored first because
     * setDataAfterSetWarehouse loads its lines only when getDocOrderProducer is non-null, and
     * saveDocument later updates its status. A read-only warehouse fails the copy, with a message
     * only if the warehouse record is found; otherwise the KAccZamOdb add right is checked before
     * auto reservation, warehouse, issue date and remarks are taken over.
     */
    public boolean copyFromOrderProducer(int origProducerOrderId) throws Exception
    {
        DocumentOrderProducer orderProducer =
                DocumentOrderProducer.find(origProducerOrderId);
        setDocOrderProducer(orderProducer);
        boolean isOK = true;

        if(orderProducer.getWarehouseId() != null && ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse,orderProducer.getWarehouseId())) {
            Warehouse warehouse = Warehouse.find(orderProducer.getWarehouseId());
            if(warehouse != null)
                setMessage("Nie masz uprawnień do wystawiania dokumentów z magazynu "+warehouse.getName());
            isOK = false;
        } else {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer message = new StringBuffer();
            if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KAccZamOdb, AccessRange.KDodawanie, null, message)) {
                setAutoReservation(1);
                setWarehouseId(orderProducer.getWarehouseId());
                setIssueDate(orderProducer.getOrderDate());
                setRemarks(orderProducer.getRemarks());
            } else {
                isOK = false;
                setMessage(message.toString());
            }
        }


        return isOK;
    }

    /**
     * Replaces the current lines with the producer order's lines, keeping only products whose
     * ProductWarehouse record exists and belongs to this document's warehouse. Each kept line gets
     * the producer unit and quantity. For example, a line whose product sits in warehouse 3 is
     * dropped silently when the document uses warehouse 5. All kept lines are added in one
     * addAllDetails call.
     */
    private void loadDetailsFromOrderProducer() throws Exception {
        clearDocumentDetailsList();
        List<DocumentDetail> details = new ArrayList<>();
        ProductWarehouse productWarehouse;
        DocumentOrderDetail documentOrderDetail;

        for(DocumentOrderProducerDetail orderProducerDetail : getDocOrderProducer().getDetailList()) {
            productWarehouse = ProductWarehouse.find(orderProducerDetail.getProductUniqueId());
            if(productWarehouse != null && productWarehouse.getWarehouseId().compareTo(getWarehouseId()) == 0) {
                documentOrderDetail =
                        new DocumentOrderDetail(orderProducerDetail.getProductUniqueId(), null);
                documentOrderDetail.initialize(this, getVisitDate(), false);
                documentOrderDetail.setUnitId(orderProducerDetail.getUnitId());
                documentOrderDetail.setUserQuantity(orderProducerDetail.getQuantity());
                details.add(documentOrderDetail);
            }
        }

        addAllDetails(details);
    }

    /**
     * Builds a behavior list for the property or falls back to the base behaviors when nothing
     * applies. A later matching block replaces the list from an earlier one, so the
     * AutoReservation and RouteKindId rules win over the state rules.
     */
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {

        List<Behavior> behaviorList = null;
        if (getState() != EntityState.New) {
            // Once a document is saved, its warehouse, customer, worth values and advance can no
            // longer be changed.
            if (propertyName.equals("WarehouseId") || propertyName.equals("CustomerId") || propertyName.equals("WorthNet")
                || propertyName.equals("WorthGross") || propertyName.equals("CurrentPayAmount")) {
                behaviorList = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                behaviorList.add(behavior);
            }
            // Editable header fields become read-only only when the document itself is read-only.
            if (isReadOnly() && (propertyName.equals("IssueDate") || propertyName.equals("CompletionDate")
                    || propertyName.equals("SourceDocNumber") || propertyName.equals("Remarks") || propertyName.equals("Discount")
                    || propertyName.equals("DiscountMode") || propertyName.equals("Priority"))) {
                behaviorList = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                behaviorList.add(behavior);
            }
        } else {
            // On a new document, only a copied document's warehouse is locked, because its lines
            // were validated against that warehouse.
            if (propertyName.equals("WarehouseId") && isCopyDocument()) {
                behaviorList = new ArrayList<Behavior>();
                Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                behaviorList.add(behavior);
            }
        }

        // AutoReservation is read-only in every state.
        if (propertyName.equals("AutoReservation")) {
            behaviorList = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            behavior.setValue(true);
            behaviorList.add(behavior);
        } else if (propertyName.equals("RouteKindId")) {
            behaviorList = new ArrayList<Behavior>();
            Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.Required);
            // RouteKindId is required while it is empty and a customer is chosen; for example, a
            // route kind of null with customer 42 makes it required.
            behavior.setValue(getRouteKindId() == null && getCustomerId() != null);
            behaviorList.add(behavior);
            behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            // RouteKindId stays editable only on a new document whose customer object is loaded;
            // otherwise it is read-only.
            behavior.setValue(getState() == EntityState.New && _customer != null ? false : true);
            behaviorList.add(behavior);
        }
        return behaviorList == null ? super.getBehaviors(propertyName) : new PropertyBehavior(propertyName, behaviorList);
    }


    @Override
    protected void generateDocumentNumber() throws Exception {
        if (getCustomerId() != null && getWarehouseId() != null) {
            Integer version = null;
            DocNumerationRepository repository = new DocNumerationRepository(null);
            if (DocumentType.getType(getType()) == DocumentType.Offer) {
                DocNumerationDefRepository defRepository = new DocNumerationDefRepository(null);
                String mask = defRepository.getNumerationDef(DocumentCategory.Order, getType(),getWarehouseId()).templateMask;
                // Continuation needs both the continue flag and a "&" in the numbering mask of
                // this type and warehouse.
                if (isOfferContinue() && mask.contains("&")) {
                    // intValue comparison avoids the Integer identity comparison that == would do;
                    // an unset initial customer counts as unchanged.
                    if (_initialCustomerId == null || _initialCustomerId.intValue() == getCustomerId().intValue()) {
                        DocumentRepository documentRepository = new DocumentRepository(null);
                        String number = documentRepository.getDocNumber(getNumberValue(), DocumentType.Offer);
                        // Continuation is used only when the stored number has the same length as
                        // the mask, e.g. a 12-character number against a 12-character mask;
                        // otherwise a fresh number with version 1 is generated and the early
                        // return skips the general call below.
                        if (mask.length() == number.length()) {
                            setContinueOfferNumber();
                        } else {
                            setVersion(1);
                            setDocNumber(repository.getNumber(_customer, DocumentCategory.Order, getType(), getWarehouseId(), getVisitDate(), 1));
                        }
                        return;
                    } else {
                        // A changed customer turns continuation off, forces version 1 and warns
                        // the user, then falls through to the fresh number below.
                        setIsOfferContinue(false);
                        version = 1;
                        setVersion(version);
                        cannotContinueOffer();
                    }
                } else {
                    version = 1;
                    setVersion(version);
                    setIsOfferContinue(false);
                }
            }
            setDocNumber(repository.getNumber(_customer, DocumentCategory.Order, getType(), getWarehouseId(), getVisitDate(), version));
        }
    }

    /**
     * Warns with a long toast on the application context, since no activity context is available
     * here.
     */
    private void cannotContinueOffer()
    {
        Toast.makeText(Application.getInstance().getApplication().getApplicationContext(),
                CannotContinueOfferMsg, Toast.LENGTH_LONG).show();
    }

    /**
     * The repository returns the continued number in first and its version in second.
     */
    private void setContinueOfferNumber() throws Exception {
        DocumentRepository documentRepository = new DocumentRepository(null);
        Pair<String, Integer> pair = documentRepository.getNewContinueOfferDocumentNumber(getNumberValue(), getType(), getWarehouseId());
        setVersion(pair.second);
        setNumber(pair.first);
    }

    @Override
    protected void setDataAfterSetCustomer() throws Exception {
        if (_customer != null) {
            if (!isCopyDocument()) {
                setDiscount(Cloner.<BigDecimal>clone(_customer.getDefDiscount()));
            }
            if (isCopyDocument() && !_doCopy && _documentDetails != null && _documentDetails.size() > 0) {
                recalculatePosition(_sourceDocument);
            }
        }
    }

    @Override
    protected void setDataAfterSetWarehouse() throws Exception {
        DocNumerationDefRepository numerationDefRepository = new DocNumerationDefRepository(null);
        if (numerationDefRepository.IsNumberEditable(DocumentCategory.Order, getType(), getWarehouseId())) {
            setNumberEditable();
        }

        if(getDocOrderProducer() != null)
            loadDetailsFromOrderProducer();
    }

    @Override
    public boolean validateDocHeader() throws Exception {
        boolean isOK = super.validateDocHeader();
        if (isOK && getCompletionDate().compareTo(getIssueDate()) < 0) {
            setMessage(FieldCompletionDateLabel);
            setCompletionDate(Cloner.<Date>clone(getIssueDate()));
            isOK = false;
        }
        if (isOK && getCurrentPayAmount().compareTo(BigDecimal.ZERO) > 0) {
            // A positive advance needs the add right for Kp on ZamowienieOdb and for Kw otherwise,
            // checked without showing the repository's own message.
            DocumentType paymentDocument = getType() == DocumentType.ZamowienieOdb.getValue()
                    ? DocumentType.Kp : DocumentType.Kw;
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            boolean paymentAllowed = accessDefinitionRepository.CheckAccessDefinition(
                    paymentDocument, AccessRange.KDodawanie, AccessMsg.KAccessMsgDontShow, null);
            if (!paymentAllowed) {
                isOK = false;
                setMessage(FieldZaliczkaLabel);
            }
        }
        if (isOK && getWorthGross().compareTo(getCurrentPayAmount()) < 0) {
            setMessage(FieldCurrPayAmountLabel);
            setCurrentPayAmount(Cloner.<BigDecimal>clone(getWorthGross()));
            isOK = false;
        }
        if (isOK) {
            // The customer blockade is checked against the visit date; a blocked customer fails
            // validation with the blockade message.
            Date currDate = Cloner.<Date>clone(getVisitDate());
            StringBuffer message = new StringBuffer();
            boolean isAdded = checkCustomerBlockade(currDate, message);
            if (!isAdded) {
                setMessage(message.toString());
                return false;
            }
        }
        return isOK;
    }

    /**
     * Loads a document through the order-document context.
     */
    public static Document find(int documentId) throws Exception {
        return find(documentId, DocumentContextType.OrderDocument);
    }

    /**
     * Creates the advance's financial document only for a new order that has none yet and a
     * positive advance. Kp is used for ZamowienieOdb and Kw otherwise, dated at the create date,
     * with one line whose title is the order number. Afterwards its status follows the order's
     * status, but only while both are KNew or KPostponed; for example, a postponed order moves a
     * KNew financial document to KPostponed.
     */
    private void manageFinancialDocument() throws Exception {
        BigDecimal currentPayAmount = Cloner.<BigDecimal>clone(getCurrentPayAmount());
        if (getState() == EntityState.New && _financialDocument == null && currentPayAmount != null && currentPayAmount.compareTo(BigDecimal.ZERO) > 0) {
            DocumentType type = DocumentType.getType(getType().intValue()) == DocumentType.ZamowienieOdb ? DocumentType.Kp : DocumentType.Kw;
            Date currDate = Cloner.<Date>clone(getCreateDate());
            _financialDocument = new FinancialDocumentBL(getCustomerId(), type, currDate);
            _financialDocument.setIsCreateVisit(false);
            FinancialDocumentDetail financialDocumentDetail = new FinancialDocumentDetail();
            financialDocumentDetail.setAmount(currentPayAmount);
            financialDocumentDetail.setTitle(getNumber());
            _financialDocument.addDetail(financialDocumentDetail);
        }
        if (_financialDocument != null) {
            Integer docStatus = getStatus();
            if (docStatus.compareTo(DocumentStatus.KNew.getValue()) == 0 ||
                    docStatus.compareTo(DocumentStatus.KPostponed.getValue()) == 0) {
                Integer financialDocStatus = _financialDocument.getStatus();
                if (financialDocStatus.compareTo(DocumentStatus.KNew.getValue()) == 0 ||
                    financialDocStatus.compareTo(DocumentStatus.KPostponed.getValue()) == 0) {
                    if (financialDocStatus.compareTo(docStatus) != 0) {
                        _financialDocument.setStatus(docStatus);
                    }
                }
            }
        }
    }

    @Override
    public boolean copyFrom(Integer documentId) throws Exception {
        boolean isOk = true;
        _doCopy = true;
        _sourceDocument = Document.find(documentId, DocumentContextType.OrderDocument);
        if (ResourceAssignment.IsReadOnly(AppCardIdentifier.Warehouse, _sourceDocument.getWarehouseId())) {
            Warehouse warehouse = Warehouse.find(_sourceDocument.getWarehouseId());
            if (warehouse != null) {
                setMessage("Nie masz uprawnień do wystawiania dokumentów z magazynu " + warehouse.getName());
            }
            isOk = false;
        } else {
            AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
            StringBuffer message = new StringBuffer();
            if (accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(_sourceDocument.getType().intValue()), AccessRange.KDodawanie, null, message)) {
                setCreateDate(new Date());
                setType(_sourceDocument.getType());
                setSubType(_sourceDocument.getSubType());
                setDiscountMode(Cloner.<Integer>clone(_sourceDocument.getDiscountMode()));
                // Copying an offer links it as the previous document and, when continuing, reuses
                // its number value so generateDocumentNumber can continue it.
                if (_sourceDocument.getType() == DocumentType.Offer.getValue()) {
                    setPrevDocumentId(documentId);
                    if (isOfferContinue()) {
                        setNumberValue(_sourceDocument.getNumberValue());
                    }
                }
                setWarehouseId(Cloner.<Integer>clone(_sourceDocument.getWarehouseId()));
                setCustomerId(Cloner.<Integer>clone(_sourceDocument.getCustomerId()));
                // Records the source customer so a later customer change can be detected during
                // numbering.
                _initialCustomerId = Cloner.<Integer>clone(_sourceDocument.getCustomerId());
                setDiscount(Cloner.<BigDecimal>clone(_sourceDocument.getDiscount()));
                setPriceForm(Cloner.<Integer>clone(_sourceDocument.getPriceForm()));
                setAutoReservation(Cloner.<Integer>clone(_sourceDocument.getAutoReservation()));
                // The completion date is the visit date, not the source's completion date.
                setCompletionDate(Cloner.<Date>clone(getVisitDate()));
                setDiscount(_sourceDocument.getDiscount());
                setDiscountMode(_sourceDocument.getDiscountMode());

                if (_sourceDocument.getDocumentDetailsList() != null) {
                    boolean isValid = true;
                    clearDocumentDetailsList();
                    List<DocumentDetail> list = new ArrayList<DocumentDetail>();
                    DocumentDetail orderDetail;
                    ProductWarehouse productWarehouse;
                    // One product missing from ProductWarehouse or stored in another warehouse
                    // aborts the whole copy. The list was already cleared, so the document is left
                    // without lines.
                    for (DocumentDetail detail : _sourceDocument.getDocumentDetailsList()) {
                        productWarehouse = ProductWarehouse.find(detail.getProductUniqueId());
                        if (productWarehouse == null || productWarehouse.getWarehouseId().compareTo(getWarehouseId()) != 0) {
                            isValid = false;
                            break;
                        }

                        orderDetail = new DocumentOrderDetail(detail.getProductUniqueId(), null);
                        orderDetail.initialize(this, getVisitDate(), false);
                        orderDetail.setUnitId(Cloner.<Integer>clone(detail.getUnitId()));
                        orderDetail.setUserQuantity(Cloner.<BigDecimal>clone(detail.getUserQuantity()));
                        // Only the price matching the price form is copied: net for KNetto, gross
                        // otherwise.
                        if (getPriceForm() == PriceForm.KNetto.getValue())
                            orderDetail.setNetPrice(Cloner.<BigDecimal>clone(detail.getNetPrice()));
                        else
                            orderDetail.setGrossPrice(Cloner.<BigDecimal>clone(detail.getGrossPrice()));

                        orderDetail.setDiscount(Cloner.<BigDecimal>clone(detail.getDiscount()));
                        list.add(orderDetail);
                    }
                    if (!isValid) {
                        setMessage("Ten dokument nie może być skopiowany.");
                        isOk = false;
                    } else
                        addAllDetails(list);
                }
            } else {
                setMessage(message.toString());
                isOk = false;
            }
        }
        _doCopy = false;
        return isOk;
    }

    @Override
    public boolean checkIfCanBeDeleted() throws Exception {
        boolean canDelete = super.checkIfCanBeDeleted();
        return canDelete;
    }

    @Override
    public boolean askExtraQuestion() {
        return false;
    }

    /**
     * Builds this document from offers: the first document supplies the warehouse and
     * previous-document link, so an empty list throws IndexOutOfBoundsException. Every line of
     * every document is cloned.
     */
    public void connectOfferDocuments(List<Document> documents, Context context) throws Exception {
        Document document = documents.get(0);
        setWarehouseId(Cloner.<Integer>clone(document.getWarehouseId()));
        setPrevDocumentId(Cloner.<Integer>clone(document.getDocumentId()));
        int excludedItemsCount = 0;
        for (Document doc : documents){
            List<DocumentDetail> listDetail = doc.getDocumentDetailsList();
            for (DocumentDetail detail : listDetail) {
                DocumentDetail newDetail = (DocumentDetail) detail.clone();
                // compareTo ignores BigDecimal scale, so 0.000 also counts as zero and is skipped.
                if (newDetail.getQuantity().compareTo(BigDecimal.valueOf(0)) != 0) {
                    // Kept clones become new lines with their detail, order and trade ids cleared,
                    // so saving inserts them instead of touching the offer's lines.
                    newDetail.setState(EntityState.New);
                    newDetail.setDocumentDetailId(null);
                    newDetail.setOrderDocumentId(null);
                    newDetail.setTradeDocumentId(null);
                    addDetail(newDetail);
                } else {
                   excludedItemsCount++;
                }
            }
        }
        // A single toast reports the total, e.g. two zero-quantity lines give "Pominięte pozycje:
        // 2".
        if (excludedItemsCount > 0) {
            String messageText = String.format(ExcludedItem, excludedItemsCount);
            Toast toast = Toast.makeText(context, messageText, Toast.LENGTH_LONG);
            toast.show();
        }
    }
}
