/*
 * Business logic for sales documents of the invoice and receipt types, built on the Document base
 * class. createNewDocument runs the base visit check and then the customer and payer blockade
 * checks before it fills in header defaults. validateDocHeader adds checks for issue place, cash
 * permission, overpayment and zero-value receipts on top of the base validation. After a
 * successful base save, saveDocument updates the linked warehouse documents, settles payments
 * through BillBL and marks linked orders as closed or unrealized. copyFrom builds this document
 * from an existing one, and holds doCopy true meanwhile so that setDataAfterSetCustomer skips
 * recalculatePosition.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessMsg;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.Conversion;

public class DocumentTradeBL extends Document
{
    /**
     * Separator placed between a warehouse document's number and its issue date in
     * getWarehouseDocumentsDescription.
     */
    private final static String TEXT_WITH_DAY = " z dnia ";
    /**
     * User messages passed to setMessage when deletion or editing of a printed receipt is refused,
     * and when askExtraQuestion warns that a cash document will be issued automatically.
     */
    private static final String MessageDocumentIsFicaled = "Dokument zosta\u0142 ufiskalniony. Usuwanie zabronione.";
    private static final String MsgDocumentFiscale = "Dokument zosta\u0142 ufiskalniony. Poprawianie zabronione.";
    private static final String MsgAutomaticKp = "Zostanie automatycznie wystawiony nowy dokument kasowy na pozosta\u0142\u0105 do rozliczenia kwot\u0119.";

    /**
     * Validation messages set by validateDocHeader, one for each header rule that can fail.
     */
    private static final String FieldIssuePlacLabel = "Prosz\u0119 poda\u0107 miejsce wystawienia dokumentu.";
    private static final String FieldCurrPayAmountLabel = "Warto\u015b\u0107 zaliczki nie mo\u017ce przekracza\u0107 warto\u015bci zam\u00f3wienia. Zaliczka zostanie wyr\u00f3wnana do warto\u015bci zam\u00f3wienia.";
    private static final String FieldNoPermissionCashDocuments = "Wp\u0142ata nie mo\u017ce by\u0107 zarejestrowana poniewa\u017c nie masz przyznanych uprawnie\u0144 do wystawiania dokument\u00f3w kasowych.";
    private static final String FieldPaidByCashLabel = "Warto\u015b\u0107 wp\u0142at nie mo\u017ce przekracza\u0107 warto\u015bci dokumentu.";
    private static final String FieldWorthGrossLabel = "Nie mo\u017cna wystawi\u0107 paragonu o zerowej warto\u015bci.";

    /**
     * When true, rozrachunkiUpdate calls setAutomaticCreateNewKP on the bill before updating
     * financial documents; nothing in this class resets it, so callers must set and clear it
     * themselves.
     */
    public boolean _automaticCreateNewKP = false;

    /**
     * True only while copyFrom is running; setDataAfterSetCustomer checks it so positions are not
     * recalculated against mSourceDocument in the middle of a copy.
     */
    private boolean doCopy = false;
    /**
     * Document loaded by copyFrom; it is kept after the copy so that later customer changes on the
     * copy can recalculate positions against it.
     */
    private Document mSourceDocument;


    public DocumentTradeBL()
    {
    }

    /**
     * Stores the visit date, which later drives the visit check, the blockade checks, the header
     * dates and numbering.
     */
    public DocumentTradeBL(Date visitDate)
    {
        super();
        this.setVisitDate(visitDate);
    }

    /**
     * Full-field constructor; everything goes to Document, then the trade operation type is fixed
     * to Sale, which the other two constructors do not set.
     */
    public DocumentTradeBL(
            Integer documentId,
            Integer type,
            Integer subType,
            Integer status,
            Integer warehouseId,
            Integer customerId,
            Integer payerId,
            Integer userId,
            String number,
            Date issueDate,
            Date sellDate,
            String issuePlace,
            Date createDate,
            Date completionDate,
            Integer priceForm,
            Integer autoReservation,
            Integer priority,
            Integer paymentFormId,
            Integer paymentTerm,
            Date paymentDate,
            Integer sourceDocId,
            String sourceDocNumber,
            Date sourceDocDate,
            BigDecimal discount,
            Integer discountMode,
            BigDecimal discountWorthNet,
            BigDecimal discountWorthGross,
            BigDecimal worthNet,
            BigDecimal worthGross,
            BigDecimal worthPayments,
            Integer paid,
            String remarks,
            Integer contactId,
            Integer remoteDelFlag,
            Integer printCount,
            Integer docStatusExtId,
            String docStatusExtRemarks,
            Integer numberValue,
            Integer targetWarehouseId,
            Integer prevDocumentId,
            Integer version)
    {
        super(documentId, type, subType, status,
                warehouseId, customerId, payerId,
                userId, number, issueDate, sellDate,
                issuePlace, createDate, completionDate, priceForm,
                autoReservation, priority, paymentFormId, paymentTerm,
                paymentDate, sourceDocId, sourceDocNumber,
                sourceDocDate, discount, discountMode,
                discountWorthNet, discountWorthGross, worthNet,
                worthGross, worthPayments,
                paid, remarks, contactId,
                remoteDelFlag, printCount, docStatusExtId, docStatusExtRemarks, numberValue,
                targetWarehouseId, prevDocumentId,version);

        this.setTradeOperationType(TradeOperationType.Sale);

    }

    /**
     * Delegates to Document.clone; the cast only narrows the type, and no field of this class gets
     * extra handling.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        Object clone = null;

        clone = super.clone();

        return (DocumentTradeBL)clone;
    }

    /**
     * Resets defaults and type, then applies the visit, customer and payer checks. Only the
     * invoice and receipt types get a price form and header data. For any other docType, a passed
     * visit check returns true with neither set.
     */
    @Override
    public boolean createNewDocument(int docType, Integer customerId) throws Exception
    {
        boolean result = false;
        StringBuffer infoMsg = new StringBuffer();

        setDefaults();
        setType(docType);

        if(customerId != null)
            this.setCustomerId(customerId);

        // canCreateVisit writes its reason into infoMsg; on failure the else branch copies that
        // reason into the document message.
        result = super.canCreateVisit(getVisitDate(), infoMsg);

        if(result)
        {
            if(docType == DocumentType.Faktura.getValue())
            {
                // Short-circuit: the payer blockade is checked only when the customer passes, and
                // both checks append to the same infoMsg.
                if(this.checkCustomerBlockade(this.getVisitDate(), infoMsg) == false || checkPayerBlockade(infoMsg) == false)
                {
                    result = false;
                    this.setMessage(infoMsg.toString());

                }
                else
                {
                    // Invoices take the configured default price form, while receipts are always
                    // priced with KBrutto.
                    this.setPriceForm(this.readDefaultPriceForm().getValue());
                    this.setTradeOperationType(TradeOperationType.Sale);
                    result = doNewTradeDocument(getVisitDate());
                }

            }
            else if(docType == DocumentType.Paragon.getValue())
            {
                if(this.checkCustomerBlockade(this.getVisitDate(), infoMsg) == false || checkPayerBlockade(infoMsg) == false)
                {
                    result = false;
                    this.setMessage(infoMsg.toString());

                }
                else
                {
                    this.setPriceForm(PriceForm.KBrutto.getValue());
                    this.setTradeOperationType(TradeOperationType.Sale);
                    result = doNewTradeDocument(getVisitDate());
                }
            }
        }
        else
        {
            this.setMessage(infoMsg.toString());
        }

        return result;
    }

    /**
     * Returns true whenever header setup completes; failures surface only as thrown exceptions.
     */
    private boolean doNewTradeDocument(Date visitDate) throws LibraryException, Exception
    {
        setHeaderDataForNewDocument();

        return true;
    }

    @Override
    protected void manageTradeDocument() throws Exception
    {

    }

    /**
     * Fills the header of a new document. The user comes from the application context. The visit
     * date falls back to the application's current time and is then copied into the issue, create
     * and sell dates. Number editability is looked up for the trade category, this type and index
     * 0.
     */
    public void setHeaderDataForNewDocument() throws LibraryException, Exception
    {
        setUserId(ApplicationContext.getInstance().getApplicationInfo().getUserId());

        if (this.getVisitDate() == null)
            setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());

        setIssueDate(Cloner.clone(this.getVisitDate()));
        setCreateDate(Cloner.clone(this.getVisitDate()));
        setSellDate(Cloner.clone(this.getVisitDate()));
        
        DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
        if(docNumerationDefRepository.IsNumberEditable(DocumentCategory.TradeDocument,this.getType(),0))
            setNumberEditable();
    }

    // A receipt that has already been printed counts as fiscalised.
    public boolean ufiskalniono()
    {
        return (getType()==DocumentType.Paragon.getValue()&& getPrintCount()>0);
    }

    /**
     * The base check runs first; a printed receipt then turns a pass into a refusal with its own
     * message.
     */
    @Override
    public boolean checkIfCanBeDeleted() throws LibraryException, Exception
    {
        boolean result = super.checkIfCanBeDeleted();
        if (result)
        {
            if (ufiskalniono())
            {
                setMessage(MessageDocumentIsFicaled);
                result = false;
            }
        }
        return result;
    }

    /**
     * The follow-up steps run only when the base save succeeds. manageOrderDocuments writes this
     * document's number into order remarks.
     */
    @Override
    public boolean saveDocument() throws Exception
    {
        boolean saved = super.saveDocument();
        if (saved)
        {
            manageWarehouseDocuments();
            rozrachunkiUpdate();
            
            manageOrderDocuments();
        }
        
        return saved;
    }
    
    /**
     * A linked order counts as realized when any non-deleted detail with a nonzero quantity
     * carries its id. Example: orders 10, 11 and 12 are linked, and only the order-11 detail has
     * quantity 0, so 10 and 12 are closed and 11 is set to UnrealizedExtStatus. Orders are only
     * marked Changed; nothing is saved here.
     */
    private void manageOrderDocuments() throws Exception
    {
        List<Document> orderDocuments = getOrderDocuments();
        
        if(orderDocuments != null && orderDocuments.size() > 0)
        {
            for(Document orderDocument: orderDocuments)
            {
                boolean orderClosed = false;
                Integer orderDocumentId = orderDocument.getDocumentId();
                
                for(DocumentDetail detail: _documentDetails)
                {
                    if(detail.getQuantity().compareTo(BigDecimal.ZERO) != 0 && detail.getState() != EntityState.Deleted)
                    {
                        if(detail.getOrderDocumentId().intValue() == orderDocumentId.intValue())
                        {
                            orderClosed = true;
                            break;
                        }
                    }
                }

                if (orderClosed)
                {
                    // A realized order is closed only when it has no external status or has
                    // UnrealizedExtStatus; any other status and its remarks are left as they are.
                    if (orderDocument.getDocStatusExtId() == null
                            || orderDocument.getDocStatusExtId().intValue() == UnrealizedExtStatus)
                    {
                        orderDocument
                                .setRemarks("Realizacja w systemie WAPRO Mobile na faktur\u0119 " + this.getNumber());
                        orderDocument.setDocStatusExtId(ClosedExtStatus);
                        orderDocument.setState(EntityState.Changed);
                    }
                }
                else
                {
                    orderDocument.setDocStatusExtId(UnrealizedExtStatus);
                    orderDocument.setState(EntityState.Changed);
                }
            }
        }
    }
    
    /**
     * The customer is loaded lazily because numbering depends on it. The number is taken for the
     * trade category, this type, index 0 and the visit date.
     */
    @Override
    protected void generateDocumentNumber() throws LibraryException, Exception
    {
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);

        if (_customer == null)
            _customer = Customer.find(this.getCustomerId());

        DocumentNumber docNumber =  docNumerationRepository.getNumber(_customer, DocumentCategory.TradeDocument, this.getType(), 0, this.getVisitDate(), null);

        this.setDocNumber(docNumber);
    }

    /**
     * Saved documents get a read-only CustomerId and CurrentPayAmount. New documents get read-only
     * current-pay fields only for the cash payment form with a term of 0. Example: cash form and
     * term 0 gives true; term 7 gives false. Properties with no list built here fall back to the
     * base behaviours.
     */
    @Override
    public PropertyBehavior getBehaviors(String property) throws Exception
    {
        PropertyBehavior propertyBehavior = null;
        Behavior behavior;
        List<Behavior> behaviorsList = null;

        if (this.getState() != EntityState.New)
        {
            if (property.equals("CustomerId"))
            {
                behaviorsList = new ArrayList<Behavior>();

                behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);

                behaviorsList.add(behavior);
            }
            else if (property.equals("CurrentPayAmount"))
            {
                behaviorsList = new ArrayList<Behavior>();

                behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);

                behaviorsList.add(behavior);
            }
        }
        else
        {
            if (property.equals("CurrentPayAmount") || property.equals("CurrentPayCurrencyAmount"))
            {
                behaviorsList = new ArrayList<Behavior>();

                behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);

                Integer cashPaymentFormId = ParameterManager.getInteger(ParameterType.CashPaymentId);
                Integer paymentForm = this.getPaymentFormId();
                Integer paymentTerm = this.getPaymentTerm();

                behavior.setValue(paymentForm != null && paymentForm.compareTo(cashPaymentFormId) == 0
                        && paymentTerm != null && paymentTerm.compareTo(0) == 0);

                behaviorsList.add(behavior);
            }
        }
        
        // Evaluated after the branches above: RouteKindId is editable only on a new document whose
        // customer is already set.
        if (property.equals("RouteKindId"))
        {
            behaviorsList = new ArrayList<Behavior>();

            behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            behavior.setValue(getState() != EntityState.New || _customer == null);
            
            behaviorsList.add(behavior);
        }

        propertyBehavior = behaviorsList == null ? super.getBehaviors(property) : new PropertyBehavior(property, behaviorsList);

        return propertyBehavior;
    }

    /**
     * Only marks the entity Deleted; a document with status KDocumentNotExists, or a read-only
     * one, is left unchanged.
     */
    @Override
    public void deleteDocument() throws Exception
    {
        if(getStatus() != DocumentStatus.KDocumentNotExists.getValue() && !isReadOnly())
            setState(EntityState.Deleted);
    }


    /**
     * Each check runs only when the earlier ones passed, so the message of the first failure is
     * the one kept. Any exception yields false and goes to ExceptionHandler instead of being
     * thrown.
     */
    public boolean validateDocHeader() throws Exception
    {
        boolean result = false;

        try
        {
            result = super.validateDocHeader();

            // An empty issue place is rejected unless the parameter equals -1; a null issue place
            // is not checked here.
            if (result && getIssuePlace() != null && getIssuePlace().length() == 0)
            {
                Integer defaultInvoicePlaceFromCustomer = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);
                
                if(defaultInvoicePlaceFromCustomer == null || (defaultInvoicePlaceFromCustomer != null && defaultInvoicePlaceFromCustomer.intValue() != -1))
                {
                    setMessage(FieldIssuePlacLabel);
                    result = false;
                }
            }

            // A positive current payment needs the right to add Kp documents.
            if (result && getCurrentPayAmount().doubleValue() > 0)
            {
                AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
                if (!accessDefinitionRepository.CheckAccessDefinition(DocumentType.Kp, AccessRange.KDodawanie, AccessMsg.KAccessMsgDontShow, null))
                {
                    setMessage(FieldNoPermissionCashDocuments);
                    result = false;
                }
            }
            
            // Overpayment rule for documents not paid by cash, with sums rounded to 2 places.
            // Example: 80 paid plus 30 now against gross 100 gives 10, which is at least 0.01 and
            // fails; 60 plus 40 gives 0 and passes.
            if (result && !isPaidByCash() 
                    && SysUtils.zaokr(SysUtils.zaokr((getWorthPayments().doubleValue() + getCurrentPayAmount().doubleValue()), 2) - getWorthGross().doubleValue(), 2) >= 0.01)
            {
                setMessage(FieldPaidByCashLabel);
                result = false;
            }

            // Receipts with a gross value below 0.01 are rejected, negative values included.
            if (result && getType() == DocumentType.Paragon.getValue() && getWorthGross().doubleValue() < 0.01)
            {
                setMessage(FieldWorthGrossLabel);
                result = false;
            }
            
            if(result)
            {
                StringBuffer infoMsg = new StringBuffer();
                // Blockades are rechecked here against the create date rather than the visit date
                // used at creation.
                if(this.checkCustomerBlockade(this.getCreateDate(), infoMsg) == false || checkPayerBlockade(infoMsg) == false)
                {
                    this.setMessage(infoMsg.toString());
                    result = false;
                }
            }
        }
        catch (Exception e)
        {
            result = false;
            ExceptionHandler.handleException(e);
        }

        return result;
    }

    /**
     * Refused for printed receipts. Otherwise the current payment is reset to 0 and the type set
     * to Sale; the result of getBehaviors is discarded. The number is made editable only when the
     * document is not read-only.
     */
    public boolean editDocument() throws LibraryException, Exception
    {
        boolean result = false;

        if (!ufiskalniono())
        {
            this.setCurrentPayAmount(new BigDecimal(0));

            this.setTradeOperationType(TradeOperationType.Sale);
            
            this.getBehaviors("CustomerId");

            DocNumerationDefRepository docNumerationDefRepository = new DocNumerationDefRepository(null);
            if(!isReadOnly() && docNumerationDefRepository.IsNumberEditable(DocumentCategory.TradeDocument,this.getType(),0))
                setNumberEditable();
            
            result = true;
        }
        else
            setMessage(MsgDocumentFiscale);

        return result;
    }


    @Override
    protected void setDataAfterSetWarehouse() throws Exception
    {

    }

    /**
     * Fills defaults from the customer just set; a null customer changes nothing.
     */
    @Override
    protected void setDataAfterSetCustomer() throws Exception
    {
        if (_customer != null)
        {
            // A copied document keeps the discount taken from the source instead of the customer
            // default.
            if (!isCopyDocument())
                setDiscount(Cloner.clone(_customer.getDefDiscount()));

            String place = null;
            Integer invoicePlaceSetting = ParameterManager.getInteger(ParameterType.DefaultInvoicePlaceFromCustomer);

            // A parameter of 0 takes the city of the first Company dictionary element and 1 takes
            // the customer's city. Any other value, or a null parameter, sets the issue place to
            // null, which validateDocHeader does not reject because it checks only empty strings.
            if (invoicePlaceSetting != null)
            {

                switch (invoicePlaceSetting) {
                    case 0 : {
                        Company company = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
                        place = Cloner.clone(company.getCity());
                        break;

                    }
                    case 1: {
                        place = Cloner.clone(_customer.getCity());
                        break;
                    }
                }            
            }
            
            setIssuePlace(place);

            CustomerContact contact = CustomerContact.GetFirstDefaultContact(_customer.getCustomerId());

            if (contact != null)
                this.setContactId(Cloner.clone(contact.getContactId()));

            // Receipts always use the cash payment form parameter. Other types take the customer's
            // form and receivables term only when the form is greater than 0; otherwise the
            // current values stay.
            if (this.getType().intValue() == DocumentType.Paragon.getValue())
            {
                Integer paymentForm = Cloner.clone(ParameterManager.getInteger(ParameterType.CashPaymentId));

                this.setPaymentFormId(paymentForm);
            }
            else
            {
                Integer paymentForm = Cloner.clone(_customer.getDefPaymentFormId());

                if (paymentForm != null && paymentForm.compareTo(new Integer(0)) > 0)
                {
                    this.setPaymentFormId(paymentForm);

                    Integer paymentTerm = Cloner.clone(_customer.getTermReceivables());

                    this.setPaymentTerm(paymentTerm);
                }
            }

            // Reprices existing details from the source document when a copied document's customer
            // changes after copyFrom has finished.
            if (this.isCopyDocument() && !doCopy && _documentDetails != null && _documentDetails.size() > 0)
            {
                this.recalculatePosition(this.mSourceDocument);
            }

        }

    }

    /**
     * For status KDocumentNotExists, a positive current payment is added to the bill as a payment.
     * Otherwise, for cash payment, the rounded remaining amount becomes the current payment when
     * its absolute value is at least 0.01. Example: 0.004 rounds to 0.00 and is ignored, while
     * -5.00 is set as is. The financial documents are then updated and the bill is stored on this
     * document.
     */
    public void rozrachunkiUpdate() throws Exception
    {
        DocumentStatus documentStatus = DocumentStatus.getType(getStatus());
        BillBL billBL = new BillBL(this);
        if (documentStatus == DocumentStatus.KDocumentNotExists)
        {
            if (this.getCurrentPayAmount().doubleValue() > 0)
            {
                BigDecimal currPayAmount = Cloner.clone(billBL.getBill().getCurrPayAmount());
                billBL.getBill().AddPayment(currPayAmount);
            }
        } 
        else if (isPaidByCash())
        {
            double dWorthToPay = SysUtils.zaokr(billBL.getBill().WorthToPay(), 2);
            if (Math.abs(dWorthToPay) >= 0.01)
                billBL.getBill().setCurrPayAmount(new BigDecimal(dWorthToPay));
        }
        if(_automaticCreateNewKP)
        	billBL.getBill().setAutomaticCreateNewKP();
        billBL.updateFinancialDocument(documentStatus);

        setBill(billBL.getBill());
    }

    /**
     * Asks only for existing documents paid by cash. Exactly one Kp gives false. None gives true
     * when gross is positive. Two or more give true with MsgAutomaticKp when the rounded remaining
     * amount is at least 0.01, for example 15.00 still to pay.
     */
    @Override
    public boolean askExtraQuestion() throws Exception
    {
        boolean result = false;
        DocumentStatus documentStatus = DocumentStatus.getType(this.getStatus());

        if (documentStatus != DocumentStatus.KDocumentNotExists)
        {
            if (this.isPaidByCash())
            {
                BillBL billBL = new BillBL(this);
                int count = billBL.getFinancialDocumentsCount(DocumentType.Kp);

                if (1 != count)
                {
                    if(0 == count)
                    {
                        if(this.getWorthGross().doubleValue() > 0)
                            result = true;
                    }
                    else if (Math.abs(SysUtils.zaokr(billBL.getBill().WorthToPay(), 2)) >= 0.01)
                    {
                        this.setMessage(MsgAutomaticKp);
                        result = true;
                    }
                }
            }
        }

        return result;
    }
    

    /**
     * Each warehouse document is added on its own. Its details are then marked Changed and added
     * to this document's details.
     */
    public void connectWarehouseDocuments(List<Document> warehouseDocuments) throws Exception
    {
        for(Document warehouseDocument: warehouseDocuments)
        {
            List<Document> tempList = new ArrayList<Document>();
            tempList.add(warehouseDocument);
            
            addAllWarehouseDocuments(tempList);
            
            List<DocumentDetail> documentDetails = warehouseDocument.getDocumentDetailsList();
            
            for(DocumentDetail documentDetail:documentDetails)
            {
                documentDetail.setState(EntityState.Changed);
                
                addDetail(documentDetail);
            }
        }
    }
    
    /**
     * Looks the document up in the trade document context.
     */
    public static Document find(int documentId) throws Exception
    {
        return find(documentId, DocumentContextType.TradeDocument);
    }
    
    /**
     * Loads the source and requires permission to add documents of the source's type. It then
     * copies the header fields and rebuilds every detail as a new DocumentTradeDetail initialised
     * for this document at the visit date.
     */
    public boolean copyFrom(Integer documentId) throws Exception
    {
        boolean result = true;
        List<DocumentDetail> detailsList = null;
        this.doCopy = true;

        this.mSourceDocument = Document.find(documentId, DocumentContextType.TradeDocument);
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        StringBuffer infoMsg = new StringBuffer();
        
        result = accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(mSourceDocument.getType()), AccessRange.KDodawanie, null, infoMsg);
        
        if(result)
        {
            this.setCreateDate(new Date());
            this.setType(this.mSourceDocument.getType());
            this.setSubType(this.mSourceDocument.getSubType());

            this.setDiscountMode(Cloner.clone(this.mSourceDocument.getDiscountMode()));
            this.setCustomerId(Cloner.clone(this.mSourceDocument.getCustomerId()));
            this.setDiscount(Cloner.clone(this.mSourceDocument.getDiscount()));
            this.setPriceForm(Cloner.clone(this.mSourceDocument.getPriceForm()));

            if (this.mSourceDocument.getDocumentDetailsList() != null)
            {
                // Existing details are cleared before the product check, so a copy refused for a
                // missing product leaves the detail list empty.
                this.clearDocumentDetailsList();

                detailsList = new ArrayList<DocumentDetail>();

                DocumentTradeDetail documentDetail;
                boolean exist = true;

                for (DocumentDetail mDocDetail : this.mSourceDocument.getDocumentDetailsList())
                {
                    // A single source product missing from ProductWarehouse stops the loop, and no
                    // details are added.
                    if(ProductWarehouse.find(mDocDetail.getProductUniqueId()) == null)
                    {
                        exist = false;
                        break;
                    }
                    else
                    {
                        documentDetail = new DocumentTradeDetail(mDocDetail.getProductUniqueId(), null);

                        documentDetail.initialize(this, this.getVisitDate(), false);
    
                        documentDetail.setUnitId(Cloner.clone(mDocDetail.getUnitId()));
                        documentDetail.setUserQuantity(Cloner.clone(mDocDetail.getUserQuantity()));
                        // Only the price that matches the copied price form is carried over: net
                        // for KNetto, gross otherwise.
                        if (this.getPriceForm() == PriceForm.KNetto.getValue())
                            documentDetail.setNetPrice(Cloner.clone(mDocDetail.getNetPrice()));
                        else
                            documentDetail.setGrossPrice(Cloner.clone(mDocDetail.getGrossPrice()));
    
                        documentDetail.setDiscount(Cloner.clone(mDocDetail.getDiscount()));
    
                        detailsList.add(documentDetail);
                    }
                }
                if(exist == false)
                {
                    result = false;
                    this.setMessage("Ten dokument nie mo\u017ce by\u0107 skopiowany.");
                
                }
                else
                    this.addAllDetails(detailsList);
            }
        }
        else
        {
            this.setMessage(infoMsg.toString());
        }
        // Cleared only on normal return; an exception thrown earlier leaves doCopy set.
        this.doCopy = false;

        return result;
    }
    
    /**
     * Produces "<number> z dnia <date>, <warehouse name>; " for each warehouse document, leaving
     * out the name part when the warehouse or its name is missing. Returns an empty string when
     * there are no documents.
     */
    public String getWarehouseDocumentsDescription()
    {
        String warehouseDocumentsDescription = "";
        
        List<Document> warehouseDocuments = getWarehouseDocuments();
        
        if(warehouseDocuments != null)
        {
            for(Document warehouseDocument: warehouseDocuments)
            {
                Warehouse warehouse = (Warehouse)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.Warehouse, warehouseDocument.getWarehouseId()); 
                
                warehouseDocumentsDescription += (warehouseDocument.getNumber() + TEXT_WITH_DAY + Conversion.DateToStr(warehouseDocument.getIssueDate()) + (warehouse != null && warehouse.getName() != null ? ", " + warehouse.getName() : "") + "; ");
            }
        }
        
        return warehouseDocumentsDescription;
    }
}
