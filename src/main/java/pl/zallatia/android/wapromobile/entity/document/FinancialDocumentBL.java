/*
 * Business rules for a financial document built on FinancialDocument. New documents take their
 * issue date, create date and default till from the visit date and the first Company dictionary
 * entry. Bills become detail positions through FinancialDocumentDetailBL, and the document totals
 * are recomputed from the positions that are not Deleted. Header and position validation, deletion
 * checks and per-property read-only rules report problems through setMessage and return false
 * instead of throwing. Number generation reads the customer, type, till and issue date, so those
 * must be set before a number is requested.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.dictionary.Company;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocNumerationRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class FinancialDocumentBL
        extends FinancialDocument
{
    /**
     * Messages passed to setMessage when header validation, position validation or the deletion
     * check fails.
     */
    private static final String FieldNumberLabel = "Proszę podać numer dokumentu.";
    private static final String FieldCountLabel = "Aby przejść dalej musisz dodać pozycje.";
    private static final String FieldTillLabel = "Proszę określić kasę.";
    private static final String FieldReadOnlyLabel = "Dokument zablokowany. Usuwanie zabronione.";

    /**
     * Stores only the visit date; setHeaderDataForNewDocument later reads it for the issue and
     * create dates.
     */
    public FinancialDocumentBL(final Date visitDate)
    {
        super();
        super.setVisitDate(visitDate);
    }

    /**
     * Rebuilds an existing document from stored values and passes every argument to the base
     * constructor unchanged.
     */
    public FinancialDocumentBL(
            final Integer finDocId,
            final Integer type,
            final Integer status,
            final Integer customerId,
            final Integer payerId,
            final Integer userId,
            final Integer tillId,
            final String number,
            final Date issueDate,
            final Date createDate,
            final BigDecimal amount,
            final String remarks,
            final Integer remoteDelFlag,
            final Integer printCount,
            final Integer numberValue,
            final BigDecimal currencyAmount,
            final String currencySymbol,
            final BigDecimal currencyConverter)
    {
        super(finDocId, type, status, customerId, payerId, userId, tillId, number, issueDate, createDate, amount, remarks, remoteDelFlag, printCount, numberValue, currencyAmount, currencySymbol, currencyConverter);
    }

    /**
     * Builds a new document at once without the canCreateVisit check that createNewDocument
     * performs; the till comes from the default till of the first Company dictionary element.
     */
    public FinancialDocumentBL(
            final int customerId,
            final DocumentType documentType,
            final Date visitDate) throws Exception
    {
        super();
        setDefaults();
        setType(documentType.getValue());
        setIssueDate(Cloner.clone(visitDate));
        setCreateDate(Cloner.clone(visitDate));
        Company company = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
        setTillId(Cloner.clone(company.getDefaultTillId()));
        setCustomerId(customerId);
    }

    @Override
    public boolean createNewDocument(final int documentType) throws Exception
    {
        // Defaults are applied before the type is set, and the visit check runs only after both.
        this.setDefaults();
        this.setType(documentType);
        StringBuffer rejectMessage = new StringBuffer();
        // canCreateVisit writes its refusal reason into rejectMessage; the header is filled only
        // when the visit is allowed, otherwise the reason becomes the document message.
        boolean canCreateVisit = super.canCreateVisit(getVisitDate(), rejectMessage);
        if (canCreateVisit)
            setHeaderDataForNewDocument();
        else
            setMessage(rejectMessage.toString());
        return canCreateVisit;
    }

    @Override
    public void setHeaderDataForNewDocument() throws LibraryException, Exception
    {
        // With no visit date the application's current date and time is used, so the issue and
        // create dates below are never taken from a null visit date.
        if (_visitDate == null)
            setVisitDate(Application.getInstance().getApplication().getCurrentDateTime());

        setIssueDate(Cloner.clone(getVisitDate()));
        setCreateDate(Cloner.clone(getVisitDate()));
        Company company = (Company) CachedDictionaryManager.getInstance().getFirstDictionaryElement(EntityType.Company);
        setTillId(Cloner.clone(company.getDefaultTillId()));
        // The number field is opened for editing only when the numbering settings allow it.
        if (ifNumberEditable())
            SetNumberEditable();
    }

    @Override
    public void saveDocument() throws Exception
    {
        super.saveDocument();
    }

    @Override
    public boolean validateDocHeader()
    {
        // The number is checked before the till, so a document missing both reports only the
        // number message; a till id of -1 counts as unset, just like null.
        if (getNumber().length() == 0)
        {
            setMessage(FieldNumberLabel);
            return false;
        }
        if (getTillId() == null || getTillId() == -1)
        {
            setMessage(FieldTillLabel);
            return false;
        }

        return true;
    }

    @Override
    public boolean validateDocPosition()
    {
        // Only positions not in Deleted state count; for example, two positions that are both
        // marked Deleted give a count of 0 and the check fails.
        final List<FinancialDocumentDetail> detailsList = getDocumentDetailsList();
        int nonDeletedCount = 0;
        for (FinancialDocumentDetail detail : detailsList)
        {
            final EntityState detailState = detail.getState();
            if (detailState != EntityState.Deleted)
                nonDeletedCount++;
        }

        if (nonDeletedCount == 0)
        {
            setMessage(FieldCountLabel);
            return false;
        }
        return true;
    }

    @Override
    public void deleteDocument() throws Exception
    {
        // A document with status KDocumentNotExists, or a read-only one, returns without any
        // change; otherwise it is only marked Deleted here.
        final int status = getStatus();
        if (status != DocumentStatus.KDocumentNotExists.getValue())
        {
            if (isReadOnly() == true)
                return;
            else
                setState(EntityState.Deleted);
        }
    }

    @Override
    public void editDocument() throws Exception
    {
        if (ifNumberEditable())
            SetNumberEditable();

        this.getBehaviors("TillId");
    }

    /**
     * No extra header data is derived after the customer changes for this document type.
     */
    @Override
    protected void setDataAfterSetCustomer() throws Exception
    {
    }

    /**
     * No extra header data is derived after the warehouse changes for this document type.
     */
    @Override
    protected void setDataAfterSetWarehouse() throws Exception
    {
    }

    @Override
    protected void generateDocumentNumber() throws Exception
    {
        // The number depends on the customer, type, till and issue date, so changing any of these
        // after generation leaves the stored number based on the old values.
        DocNumerationRepository docNumerationRepository = new DocNumerationRepository(null);
        final DocumentNumber documentNumber = docNumerationRepository.getNumber(
                getCustomer(),
                DocumentCategory.FinancialDocument,
                getType(),
                getTillId(),
                getIssueDate(),
                null);
        super.setDocNumber(documentNumber);
    }

    @Override
    public boolean checkIfCanBeDeleted() throws LibraryException, Exception
    {
        // The read-only state is checked before access rights, so a locked document never reaches
        // the repository check.
        if (isReadOnly() == true)
        {
            this.setMessage(FieldReadOnlyLabel);
            return false;
        }
        final AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        final StringBuffer message = new StringBuffer();
        // The access check uses the KUsuwanie range for this document type and supplies the
        // refusal text through message.
        if (accessDefinitionRepository.CheckAccessDefinition(DocumentType.getType(getType()), AccessRange.KUsuwanie, null, message) == false)
        {
            this.setMessage(message.toString());
            return false;
        }
        return true;
    }

    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception
    {
        List<Behavior> findedRules = null;
        // Saved documents get read-only CustomerId and TillId; a new document gets a Number rule
        // whose read-only flag is the inverse of ifNumberEditable.
        if (getState() != EntityState.New)
        {
            if (propertyName.equals("CustomerId"))
            {
                findedRules = new ArrayList<Behavior>();
                final Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                findedRules.add(behavior);
            }
            else if (propertyName.equals("TillId"))
            {
                findedRules = new ArrayList<Behavior>();
                final Behavior behavior = new Behavior();
                behavior.setBehaviorType(BehaviorType.ReadOnly);
                behavior.setValue(true);
                findedRules.add(behavior);
            }
        }
        else if (getState() == EntityState.New && propertyName.equals("Number"))
        {
            findedRules = new ArrayList<Behavior>();
            final Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);

            //Sprawdzenie numeratorów.
            final boolean ifNumberEditable = ifNumberEditable();
            if (ifNumberEditable == true)
                behavior.setValue(false);
            else
                behavior.setValue(true);


            findedRules.add(behavior);
        }

        // The RouteKindId rule applies in every state, and it has its own branch because the
        // earlier branches never match this name.
        if (propertyName.equals("RouteKindId"))
        {
            findedRules = new ArrayList<Behavior>();
            final Behavior behavior = new Behavior();
            behavior.setBehaviorType(BehaviorType.ReadOnly);
            // Editable only for a new document that has a customer and no route detail; for
            // example, New with a customer and a null _routeDetail gives false, so the field is
            // editable.
            behavior.setValue(!(this.getState() == EntityState.New && this._customer != null && _routeDetail == null));

            findedRules.add(behavior);
        }

        // Any property without a local rule falls back to the base class behaviours.
        PropertyBehavior returnedPropertyBehavior = (findedRules == null)
                ? super.getBehaviors(propertyName)
                : new PropertyBehavior(propertyName, findedRules);

        return returnedPropertyBehavior;
    }

    /**
     * Each bill gets a fresh FinancialDocumentDetailBL in this document's currency, and the
     * populated document itself is returned.
     */
    public FinancialDocument createFinancialDocument(final List<Bill> bills, boolean isApnormalBehavior) throws Exception
    {
        FinancialDocumentDetailBL financialDetailBL;
        FinancialDocumentDetail detailToAdd;
        for (Bill bill : bills)
        {
            financialDetailBL = new FinancialDocumentDetailBL(getCurrencySymbol(), getCurrencyConverter());
            detailToAdd = financialDetailBL.CreateDetail(bill, isApnormalBehavior);
            if (isApnormalBehavior)
            {
                // In the abnormal mode the position carries the bill's outstanding amount: gross
                // worth 100 with payments 30 gives 70.
                detailToAdd.setAmount(bill.getWorthGross().subtract(bill.getWorthPayments(), MathContext.DECIMAL128));
                if (!FinancialDocument.isPLN(this.getCurrencySymbol()))
                    detailToAdd.setCurrencyAmount(bill.getCurrencyWorthGross().subtract(bill.getCurrencyWorthPayments(), MathContext.DECIMAL128));
            }
            addDetail(detailToAdd);
        }
        return this;
    }

    /**
     * Sets the matching bill's position amount to its gross worth, then recomputes document totals
     * over all positions not marked Deleted.
     */
    public void updateFinancialDocument(Bill bill) throws Exception
    {
        BigDecimal totalAmount = BigDecimal.ZERO;
        BigDecimal totalCurrencyAmount = BigDecimal.ZERO;
        for (FinancialDocumentDetail detail : this.getDocumentDetailsList())
        {
            // The matching position is updated even when it is Deleted, but Deleted positions are
            // left out of the totals below.
            if (detail.getBillId() != null && detail.getBillId().compareTo(bill.getBillId()) == 0)
                detail.setAmount(Cloner.clone(bill.getWorthGross()));
            if (detail.getState() == EntityState.Deleted)
                continue;
            totalAmount = totalAmount.add(detail.getAmount(), MathContext.DECIMAL128);
            // getCurrencyAmount returns zero for a null value, so positions without a currency
            // amount add nothing to the currency total.
            totalCurrencyAmount = totalCurrencyAmount.add(detail.getCurrencyAmount(), MathContext.DECIMAL128);
        }

        // The document totals are written only after all positions have been summed.
        setCurrencyAmount(totalCurrencyAmount);
        setAmount(totalAmount);
    }
}
