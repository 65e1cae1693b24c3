/*
 * Models a bill with a payer, a linked document, a number, dates, a gross worth and the payments
 * made so far, plus currency values and the financial documents tied to it. Each setter assigns
 * its field, reports the change through onPropertyChange and then calls modified, so the base
 * class sees every edit. The paid flag is derived: setWorthPayments recomputes it from the gross
 * worth and the payments, and AddPayment builds on that. Static find helpers load bills through
 * BillRepository. Three one-way flags record requests to create or modify financial documents.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.document.BillRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class Bill extends BasePersistanceEntityElement {

    private static final Entity _entity = new Entity(EntityType.Bill.getValue());

    private Integer _billId;
    private Integer _type;
    private Integer _payerId;
    private Integer _documentId;
    private String _number;
    private Date _issueDate;
    private Date _createDate;
    private Date _paymentDate;
    private BigDecimal _worthGross;
    private BigDecimal _worthPayments;

    private Boolean _paid;
    private BigDecimal _currPayAmount;
    private Integer _overdue;
    private Integer _userId;
    private BigDecimal _currencyWorthGross;
    private BigDecimal _currencyWorthPayments;
    private String _currencySymbol;
    private BigDecimal _currencyConverter;
    private BigDecimal _currentPayCurrencyAmount;

    /**
     * This flag and the two below only ever switch from false to true; nothing in this class
     * resets them.
     */
    private boolean _createFinDoc = false;

    public boolean isCreateFinDoc() {
        return _createFinDoc;
    }

    public void setCreateFinDoc() {
        _createFinDoc = true;
    }

    public boolean isModifyFinDoc() {
        return _modifyFinDoc;
    }

    public void setModifyFinDoc() {
        _modifyFinDoc = true;
    }

    private boolean _modifyFinDoc = false;

    public boolean isAutomaticCreateNewKP() {
        return _automaticCreateNewKP;
    }

    public void setAutomaticCreateNewKP() {
        _automaticCreateNewKP = true;
    }

    private boolean _automaticCreateNewKP = false;

    /**
     * Financial documents attached to this bill; the list starts empty and setFinancialDocument
     * replaces it outright.
     */
    protected List<FinancialDocument> _financialDocument = new ArrayList<>();

    public Bill(Entity entity) {
        super(entity);
    }

    /**
     * Used for records that already have an identity; all value fields stay null until set.
     */
    public Bill(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        super.setIdentity(entityIdentity);
    }

    /**
     * Creates a new bill with the shared descriptor, then fills the defaults through the setters,
     * so each default also fires a property change and calls modified.
     */
    public Bill() throws Exception {
        this(_entity);
        setDefaults();
    }

    public Bill(Integer billId, Integer type, Integer payerId, Integer documentId, String number,
                Date issueDate, Date createDate, Date paymentDate, BigDecimal worthGross,
                BigDecimal worthPayments, Boolean isPaid, Integer userId) {
        // The identity key name BillId is the same one find uses, and the id is also kept in
        // _billId.
        this(_entity, new EntityIdentity("BillId", billId));

        this._billId = billId;
        this._type = type;
        this._payerId = payerId;
        this._documentId = documentId;
        this._number = number;
        this._issueDate = issueDate;
        this._createDate = createDate;
        this._paymentDate = paymentDate;
        this._worthGross = worthGross;
        this._worthPayments = worthPayments;
        this._paid = isPaid;
        this._userId = userId;
    }

    public Integer getBillId() {
        return _billId;
    }

    public void setBillId(Integer billId) throws Exception {
        this._billId = billId;
        onPropertyChange("BillId", billId);
        modified();
    }

    public Integer getType() {
        return _type;
    }

    public void setType(Integer type) throws Exception {
        this._type = type;
        onPropertyChange("Type", type);
        modified();
    }

    public Integer getPayerId() {
        return _payerId;
    }

    public void setPayerId(Integer payerId) throws Exception {
        this._payerId = payerId;
        onPropertyChange("PayerId", payerId);
        modified();
    }

    public Integer getDocumentId() {
        return _documentId;
    }

    public void setDocumentId(Integer documentId) throws Exception {
        this._documentId = documentId;
        onPropertyChange("DocumentId", documentId);
        modified();
    }

    public String getNumber() {
        return _number;
    }

    public void setNumber(String number) throws Exception {
        this._number = number;
        onPropertyChange("Number", number);
        modified();
    }

    public Date getIssueDate() {
        return _issueDate;
    }

    public void setIssueDate(Date issueDate) throws Exception {
        this._issueDate = issueDate;
        onPropertyChange("IssueDate", issueDate);
        modified();
    }
    public Date getCreateDate() {
        return _createDate;
    }

    public void setCreateDate(Date createDate) throws Exception {
        this._createDate = createDate;
        onPropertyChange("CreateDate", createDate);
        modified();
    }

    public Date getPaymentDate() {
        return _paymentDate;
    }

    public void setPaymentDate(Date paymentDate) throws Exception {
        this._paymentDate = paymentDate;
        onPropertyChange("PaymentDate", paymentDate);
        modified();
    }

    public BigDecimal getWorthGross() {
        return _worthGross;
    }

    public void setWorthGross(BigDecimal worthGross) throws Exception {
        this._worthGross = worthGross;
        onPropertyChange("WorthGross", worthGross);
        modified();
    }

    public BigDecimal getWorthPayments() {
        return _worthPayments;
    }

    public void setWorthPayments(BigDecimal worthPayments) throws Exception {
        this._worthPayments = worthPayments;
        onPropertyChange("WorthPayments", worthPayments);

        // Paid is true when the difference between payments and gross, passed through
        // SysUtils.zaokr with 2, is under 0.01 in absolute value. For example, gross 100.00 and
        // payments 100.00 give 0 and true, while payments of 60.00 give -40 and false. Gross must
        // already be set, or the doubleValue call throws.
        setisPaid(Math.abs(SysUtils.zaokr(getWorthPayments().doubleValue() - getWorthGross().doubleValue(), 2)) < 0.01);

        modified();
    }

    public BigDecimal getCurrencyWorthGross() {
        return _currencyWorthGross;
    }

    public void setCurrencyWorthGross(BigDecimal currencyWorthGross) throws Exception {
        this._currencyWorthGross = currencyWorthGross;
        onPropertyChange("CurrencyWorthGross", currencyWorthGross);
        modified();
    }

    public BigDecimal getCurrencyWorthPayments() {
        return _currencyWorthPayments;
    }

    public void setCurrencyWorthPayments(BigDecimal currencyWorthPayments) throws Exception {
        this._currencyWorthPayments = currencyWorthPayments;
        onPropertyChange("CurrencyWorthPayments", currencyWorthPayments);
        modified();
    }

    public String getCurrencySymbol() {
        return _currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) throws Exception {
        this._currencySymbol = currencySymbol;
        onPropertyChange("CurrencySymbol", currencySymbol);
        modified();
    }

    public BigDecimal getCurrencyConverter() {
        return _currencyConverter;
    }

    public void setCurrencyConverter(BigDecimal currencyConverter) throws Exception {
        this._currencyConverter = currencyConverter;
        onPropertyChange("CurrencyConverter", currencyConverter);
        modified();
    }

    public BigDecimal getCurrentPayCurrencyAmount() {
        return _currentPayCurrencyAmount;
    }

    public void setCurrentPayCurrencyAmount(BigDecimal currentPayCurrencyAmount) throws Exception {
        this._currentPayCurrencyAmount = currentPayCurrencyAmount;
        onPropertyChange("CurrPayAmount", currentPayCurrencyAmount);
        modified();
    }

    /**
     * Returns the boxed flag, which is null for bills built from an entity alone until a setter
     * runs.
     */
    public Boolean isPaid() {
        return _paid;
    }

    public void setisPaid(Boolean isPaid) throws Exception {
        this._paid = isPaid;
        onPropertyChange("Paid", isPaid);
        modified();
    }

    public Integer getUserId() {
        return _userId;
    }

    public void setUserId(Integer userId) throws Exception {
        this._userId = userId;
        onPropertyChange("UserId", userId);
        modified();
    }

    public BigDecimal getCurrPayAmount() {
        return _currPayAmount;
    }

    public void setCurrPayAmount(BigDecimal currPayAmount) throws Exception {
        this._currPayAmount = currPayAmount;
        onPropertyChange("CurrPayAmount", currPayAmount);
        modified();
    }

    public Integer getOverdue() {
        return _overdue;
    }

    public void setOverdue(Integer overdue) throws Exception {
        this._overdue = overdue;
        onPropertyChange("Overdue", overdue);
        modified();
    }

    /**
     * Creates the repository with a null argument, wraps the id in an EntityIdentity keyed BillId
     * and casts the result to Bill.
     */
    public static Bill find(int billId, DocumentContextType documentContextType) throws Exception {
        BillRepository repository = new BillRepository(null);
        return (Bill) repository.find(new EntityIdentity("BillId", Integer.valueOf(billId)), documentContextType);
    }

    /**
     * Uses the BillDocument context by default.
     */
    public static Bill find(int billId) throws Exception {
        return find(billId, DocumentContextType.BillDocument);
    }

    /**
     * Passes the id to BillRepository.getBillId and returns its boxed result unchanged.
     */
    public static Integer getBillId(int billId) throws Exception {
        BillRepository repository = new BillRepository(null);
        return repository.getBillId(billId);
    }


    /**
     * Order matters: gross is set before payments, because setWorthPayments reads gross to derive
     * the paid flag. With both at zero the difference is 0, so paid first becomes true, and
     * setisPaid(false) then overrides it.
     */
    private void setDefaults() throws Exception {
        setType(BillType.KBillTypeAll.getValue());
        setNumber(new String(""));
        // One timestamp feeds all three dates, so the issue, create and payment dates start equal.
        Date dateNow = new Date();
        setIssueDate(Cloner.clone(dateNow));
        setCreateDate(Cloner.clone(dateNow));
        setPaymentDate(Cloner.clone(dateNow));
        setWorthGross(new BigDecimal(0.0));
        setWorthPayments(new BigDecimal(0.0));
        setisPaid(false);
        setCurrPayAmount(new BigDecimal(0.0));
        setOverdue(0);
    }

    public void clearFinancialDocumentList() {
        _financialDocument.clear();
    }

    public List<FinancialDocument> getFinancialDocument() {
        return _financialDocument;
    }

    /**
     * Keeps the caller's list reference, so later adds go into that list, and a null list would
     * make the add methods throw.
     */
    public void setFinancialDocument(List<FinancialDocument> financialDocument) {
        this._financialDocument = financialDocument;
    }

    public void addFinancialDocument(FinancialDocument document){
        _financialDocument.add(document);
    }

    /**
     * Appends each element in order and keeps duplicates.
     */
    public void addAllFinancialDocument(List<FinancialDocument> document){
        for (FinancialDocument iDoc : document)
            _financialDocument.add(iDoc);
    }

    /**
     * Returns gross minus payments as a double; for example, 100.00 gross and 40.00 paid give
     * 60.0, and the result is negative when payments exceed gross.
     */
    public double WorthToPay() {
        return getWorthGross().doubleValue() - getWorthPayments().doubleValue();
    }

    /**
     * Adds Amount with DECIMAL64 precision (16 digits), so setWorthPayments fires its change and
     * derives paid, and the next line derives it again by the same rule. For example, gross
     * 100.00, payments 40.00 and Amount 60.00 give 100.00 and paid true.
     */
    public void AddPayment(BigDecimal Amount) throws Exception {
        setWorthPayments(getWorthPayments().add(Amount, MathContext.DECIMAL64));
        setisPaid(Math.abs(SysUtils.zaokr(getWorthPayments().doubleValue()- getWorthGross().doubleValue(),2)) < 0.01);
    }
}
