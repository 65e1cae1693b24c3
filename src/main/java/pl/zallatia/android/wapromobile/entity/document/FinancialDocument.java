/*
 * Abstract base for a document with a customer, payer, till, number, dates and totals kept both in
 * PLN and in a foreign currency, plus a list of FinancialDocumentDetail positions. Its setters
 * raise property-change notifications and mark the entity modified. Changing the customer or the
 * till makes a new document number through generateDocumentNumber, which subclasses supply.
 * Changing the currency rewrites every position's currency data, and calculateValue then rebuilds
 * the header totals and display text from the positions that are not deleted. The customer also
 * sets the route visit and its route kind, and saveDocument finishes the visit for new documents.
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
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.ValueFormatter;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.WaproMobileApplication;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.currency.Currency;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.DocumentContextType;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.datarepository.currency.CurrencyListRepository;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentCategory;
import pl.zallatia.android.wapromobile.repository.docNumeration.DocumentNumber;
import pl.zallatia.android.wapromobile.repository.docNumerationDef.DocNumerationDefRepository;
import pl.zallatia.android.wapromobile.repository.document.FinancialDocumentRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

/**
 * Subclasses supply numbering, creation, editing, deletion and validation through the abstract
 * methods at the end of the class.
 */
public abstract class FinancialDocument extends BasePersistanceEntityElement {
    private final static String FieldCustomerLabel = "Kontrahent";
    private final static String FieldDocNumLabel = "Numer dokumentu";
    private final static String FieldTillIdLabel = "Kasa";
    /**
     * Unlike the other labels, this one holds a whole message, and it is passed to validateDate as
     * the message argument.
     */
    private final static String FieldIssueDateLabel = "Pole Data wystawienia jest wymagane.";
    private final static String strKp = "Kasa przyjmie";
    private final static String strKw = "Kasa wyda";

    /**
     * Shared Entity descriptor used by the no-argument constructor and the full constructor
     * without an Entity, so those instances all refer to this one object.
     */
    private final static Entity _entity = new Entity(EntityType.FinancialDocument.getValue());

    private Integer _billId = null;
    private Integer _baseDocumentId = null;

    /**
     * Positions of the document, including those marked Deleted; totals and counts skip deleted
     * ones rather than removing them from the list.
     */
    protected List<FinancialDocumentDetail> _documentDetails = new ArrayList<>();
    protected RouteDetail _routeDetail = null;

    /**
     * When true, manageVisit attaches a route visit to a new document on save.
     */
    protected boolean _createVisit = true;
    protected Integer _routeKindId = null;
    protected Customer _customer = null;
    protected Date _visitDate;

    private boolean _docNumberEditable = false;
    private String _message = "";
    /**
     * Next local id handed to a position; it starts at 1 and only grows, so ids within one
     * document instance do not repeat when taken from here.
     */
    private int _maxlocalId = 1;

    /**
     * Display text of the totals, rebuilt by setAmountText; it stays "0.00" until that runs.
     */
    private String _amountText = "0.00";

    /**
     * Optional listener called from setNumber after each number change.
     */
    private OnValueChange _numberChange = null;

    public FinancialDocument(Entity entity) {
        super(entity);
    }

    public FinancialDocument(Entity entity, EntityIdentity identity) {
        super(entity);
        super.setIdentity(identity);
    }

    public FinancialDocument() {
        this(_entity);
    }

    public FinancialDocument(Integer finDocId, Integer type, Integer status, Integer customerId, Integer payerId,
                             Integer userId, Integer tillId, String number, Date issueDate, Date createDate, BigDecimal amount, String remarks,
                             Integer remoteDelFlag, Integer printCount, Integer numberValue, BigDecimal currencyAmount, String currencySymbol, BigDecimal converter) {
        this(_entity, finDocId, type, status, customerId, payerId,
                userId, tillId, number, issueDate, createDate, amount,
                remarks, remoteDelFlag, printCount, numberValue, currencyAmount, currencySymbol, converter);
    }

    public FinancialDocument(Entity entity, Integer finDocId, Integer type, Integer status, Integer customerId, Integer payerId,
                             Integer userId, Integer tillId, String number, Date issueDate, Date createDate, BigDecimal amount, String remarks,
                             Integer remoteDelFlag, Integer printCount, Integer numberValue, BigDecimal currencyAmount, String currencySymbol, BigDecimal converter) {
        // The identity uses the "FinDocId" key, the same key that find uses to load a document.
        // Fields are then assigned directly, so these values raise no property-change events and
        // do not mark the document modified.
        this(entity, new EntityIdentity("FinDocId", finDocId));
        this._finDocId = finDocId;
        this._type = type;
        this._status = status;
        this._customerId = customerId;
        this._payerId = payerId;
        this._userId = userId;
        this._tillId = tillId;
        this._number = number;
        this._issueDate = issueDate;
        this._createDate = createDate;
        this._amount = amount;
        this._remarks = remarks;
        this._remoteDelFlag = remoteDelFlag;
        this._printCount = printCount;
        this._numberValue = numberValue;
        this._currencyAmount = currencyAmount;
        this._currencySymbol = currencySymbol;
        this._currencyConverter = converter;
        // A null symbol or "PLN" gives currency id 1; any other symbol is looked up, and
        // findCurrencyId also falls back to 1.
        this._currencyId = (currencySymbol == null || "PLN".equals(_currencySymbol)) ? 1 : findCurrencyId(_currencySymbol);
        this._currencyConverterString = "1.0 zł";

        // The customer is loaded so that the route kind can be taken from the customer's visit.
        // Any failure goes to ExceptionHandler, so the object is still built, just without a
        // customer or route data.
        if (customerId != null) {
            try {
                this._customer = Customer.find(customerId);
                this.handleRouteKind();
            } catch (Exception e) {
				ExceptionHandler.handleException(e);
            }
        }
    }

    private Integer _finDocId;

    public Integer getRouteKindId() {
        return this._routeKindId;
    }

    public void setRouteKindId(Integer value) throws Exception {
        this._routeKindId = value;
        this.onPropertyChange("RouteKindId", value);
    }

    public Integer getFinDocId() {
        return this._finDocId;
    }

    public void setFinDocId(Integer value) throws Exception {
        this._finDocId = value;
        this.onPropertyChange("FinDocId", value);
        this.modified();
    }

    private Integer _type;

    public Integer getType() {
        return this._type;
    }

    public void setType(Integer value) throws Exception {
        this._type = value;
        this.onPropertyChange("Type", value);
        this.modified();
    }

    private Integer _status;

    public Integer getStatus() {
        return this._status;
    }

    public void setStatus(Integer value) throws Exception {
        this._status = value;
        this.onPropertyChange("Status", value);
        this.modified();
    }

    private Integer _customerId;

    public Integer getCustomerId() {
        return this._customerId;
    }

    public void setCustomerId(Integer value) throws Exception {
        // Works out whether the id really changed while treating null as a value: null to null is
        // no change, and 5 to null is a change.
        boolean customerHasChanged = value == null ? this._customerId != null : !value.equals(this._customerId);

        this._customerId = value;
        // Runs before the CustomerId notification, so listeners already see the new payer, route
        // kind and number.
        this.handleCustomerIdChange(customerHasChanged);

        this.onPropertyChange("CustomerId", value);
        this.modified();
        // The route kind may have been replaced by the customer lookup, so the behaviors bound to
        // RouteKindId are refreshed.
        onPropertyBehaviorChange(getBehaviors("RouteKindId"));
    }

    /**
     * Does nothing when the id is cleared or unchanged. If Customer.find returns null, the payer
     * and route kind stay as they were, but a number is still generated and the subclass hook
     * still runs.
     */
    private void handleCustomerIdChange(boolean customerHasChanged) throws Exception {
        if (this.getCustomerId() != null && customerHasChanged) {
            this._customer = Customer.find(this._customerId);

            if (this._customer != null) {
                this._payerId = this._customer.getPayerId();
                // A customer without its own payer pays for itself, so the payer becomes the
                // customer id.
                if (this._payerId == null)
                    this._payerId = this._customerId;
                this.handleRouteKind();
            }
            this.generateDocumentNumber();
            this.setDataAfterSetCustomer();
        }
    }

    private Integer _payerId;

    public Integer getPayerId() {
        return this._payerId;
    }

    public void setPayerId(Integer value) throws Exception {
        this._payerId = value;
        this.onPropertyChange("PayerId", value);
        this.modified();
    }

    private Integer _userId;

    public Integer getUserId() {
        return this._userId;
    }

    public void setUserId(Integer value) throws Exception {
        this._userId = value;
        this.onPropertyChange("UserId", value);
        this.modified();
    }

    private Integer _tillId;

    public Integer getTillId() {
        return this._tillId;
    }

    public void setTillId(Integer value) throws Exception {
        // Same null-aware change check as setCustomerId.
        boolean tillHasChanged = value == null ? this._tillId != null : !value.equals(this._tillId);
        this._tillId = value;
        this.handleTillIdChange(tillHasChanged);
        this.onPropertyChange("TillId", value);
        this.modified();
    }

    /**
     * A new till can change the numbering, so a fresh number is generated and the behaviors bound
     * to Number are refreshed. Clearing the till does neither.
     */
    private void handleTillIdChange(boolean tillHasChanged) throws LibraryException, Exception {
        if (this.getTillId() != null && tillHasChanged) {
            this.generateDocumentNumber();
            this.onPropertyBehaviorChange(getBehaviors("Number"));
        }
    }

    private String _number;

    public String getNumber() {
        return this._number;
    }

    public void setNumber(String value) throws Exception {
        this._number = value;
        this.onPropertyChange("Number", value);
        this.modified();
        if (this._numberChange != null) {
            this._numberChange.changed();
        }
    }

    private Date _issueDate;

    public Date getIssueDate() {
        return this._issueDate;
    }

    public void setIssueDate(Date value) throws Exception {
        this._issueDate = value;
        this.onPropertyChange("IssueDate", value);
        this.modified();
    }

    private Date _createDate;

    public Date getCreateDate() {
        return this._createDate;
    }

    public void setCreateDate(Date value) throws Exception {
        this._createDate = value;
        this.onPropertyChange("CreateDate", value);
        this.modified();
    }

    private BigDecimal _amount;

    public BigDecimal getAmount() {
        return this._amount;
    }

    public void setAmount(BigDecimal value) throws Exception {
        this._amount = value;
        this.onPropertyChange("Amount", value);
        this.modified();
    }

    private BigDecimal _currencyAmount;

    public BigDecimal getCurrencyAmount() {
        // A null currency amount reads as zero, so callers can do arithmetic on the result without
        // a null check.
        return this._currencyAmount == null ? BigDecimal.ZERO : this._currencyAmount;
    }

    /**
     * The PLN amount is derived as currency amount times converter, rounded HALF_UP to two places.
     * For example, 10.00 at a converter of 4.3215 gives 43.215, which becomes 43.22. Unlike most
     * setters, it does not call modified itself; setAmount does.
     */
    public void setCurrencyAmount(BigDecimal value) throws Exception {
        this._currencyAmount = value;
        this.onPropertyChange("CurrencyAmount", value);
        setAmount(_currencyAmount.multiply(getCurrencyConverter()).setScale(2, RoundingMode.HALF_UP));
    }

    private String _currencySymbol;

    public String getCurrencySymbol() {
    	// Null reads as "PLN", but getAmountInformation reads the raw field and so treats null
    	// differently.
    	return this._currencySymbol == null ? "PLN" : this._currencySymbol;
    }

    public void setCurrencySymbol(String value) throws Exception {
        this._currencySymbol = value;
        this.onPropertyChange("CurrencySymbol", value);
        this.modified();
    }

    /**
     * Id null or 1 means PLN with a converter of one. Any other id takes its symbol and rate from
     * the currency list; if no currency matches, the symbol and converter stay as they were.
     * Either way, the positions are then rewritten.
     */
    public void setCurrencySymbol(Integer id) throws Exception {
        if (id == null || id == 1) {
            this._currencyId = id;
            setCurrencySymbol("PLN");
            setCurrencyConverter(BigDecimal.ONE);
        } else {
            List<Currency> list = new CurrencyListRepository(null).getCurrencyList();
            for (Currency currency : list) {
                if (id == currency.getCurrencyId()) {
                    setCurrencySymbol(currency.getSymbol());
                    setCurrencyConverter(currency.getRate());
                }
            }
        }
        updateCurrencySymbolOnPositions();
    }

    /**
     * Copies the header's currency id, symbol and converter onto each position, including deleted
     * ones. For PLN, a position's currency amount is zeroed and its PLN amount is kept. Otherwise,
     * the currency amount is the PLN amount divided by the converter, rounded HALF_UP to two
     * places: 100.00 at 4.30 gives 23.26. The totals are then rebuilt.
     */
    private void updateCurrencySymbolOnPositions() throws Exception {
        String symbol = getCurrencySymbol();
        Integer id = getCurrencyId();
        BigDecimal converter = getCurrencyConverter();

        for (FinancialDocumentDetail detail : this._documentDetails) {
            detail.setCurrencyId(id);
            detail.setCurrencySymbol(symbol);
            detail.setCurrencyConverter(converter);
            BigDecimal amount = detail.getAmount();

            if (isPLN(symbol)) {
                detail.setCurrencyAmount(BigDecimal.ZERO);
                detail.setAmount(amount);
            } else {
                detail.setCurrencyAmount(amount.divide(converter, 2, RoundingMode.HALF_UP));
            }
        }

        calculateValue();
    }

    /**
     * Keeps the stored PLN amount unless it has drifted from currency × converter. With base
     * 100.00, currency 23.26 and converter 4.30, the product is 100.018, which rounds to 100.02;
     * the gap of 0.02 is below 0.03, so 100.00 is returned. A gap of 0.03 or more returns the
     * recomputed product.
     */
    public static BigDecimal getBackBaseValueFromCurrencyValue(BigDecimal amountBase, BigDecimal amountCurrency, BigDecimal converter) {
        BigDecimal tempAmountBase = amountCurrency.multiply(converter).setScale(2, RoundingMode.HALF_UP);
        if (Math.abs(SysUtils.zaokr(amountBase.doubleValue() - tempAmountBase.doubleValue(), 2)) < 0.03) {
            return amountBase;
        } else {
            return tempAmountBase;
        }
    }

    /**
     * Returns 1 when no currency has this symbol and when anything throws, including a null symbol
     * or a failing repository.
     */
    public static Integer findCurrencyId(String symbol) {
        try {
            List<Currency> list = new CurrencyListRepository(null).getCurrencyList();
            for (Currency currency : list) {
                if (symbol.equals(currency.getSymbol()))
                    return currency.getCurrencyId();
            }
            return 1;
        } catch (Exception e) {
            return 1;
        }
    }

    /**
     * The comparison ignores case, and null counts as PLN.
     */
    public static boolean isPLN(String symbol) {
        return symbol == null || symbol.toUpperCase().equals("PLN");
    }

    /**
     * Only EUR and USD have a sign here; PLN, null and every other code give null.
     */
    public static String readCurrencySymbol(String symbol) {
        if (isPLN(symbol)) return null;

        if ("EUR".equals(symbol)) {
            return "€";
        } else if ("USD".equals(symbol)) {
            return "$";
        } else {
            return null;
        }
    }

    private Integer _currencyId;

    public Integer getCurrencyId() {
        return this._currencyId;
    }

    public void setCurrencyId(Integer value) throws Exception {
        this._currencyId = value;
        setCurrencySymbol(value);
    }

    private String _currencyConverterString;

    public void setCurrencyConverterString(String value) throws Exception {
        this._currencyConverterString = value;
        this.onPropertyChange("CurrencyConverterString", value);
    }

    public String getCurrencyConverterString() {
        return this._currencyConverterString;
    }

    /**
     * Builds the currency part first, then the PLN part with " zł". For EUR with multiLine false,
     * this gives "€ <currency amount> <amount> zł". For PLN, only the PLN part is shown. A null or
     * unlisted symbol shows the currency amount with no sign.
     */
    public String getAmountInformation(boolean multiLine, String separator) throws Exception {
        String result;
        if (!multiLine)
            separator = " ";
        if ("EUR".equals(this._currencySymbol)) {
            result = "€ " + ValueFormatter.getStringValue(this._currencyAmount, "C") + separator;
        } else if ("USD".equals(this._currencySymbol)) {
            result = "$ " + ValueFormatter.getStringValue(this._currencyAmount, "C") + separator;
        } else if ("PLN".equals(this._currencySymbol)) {
            result = "";
        } else {
            result = ValueFormatter.getStringValue(this._currencyAmount, "C") + separator;
        }
        result += ValueFormatter.getStringValue(this._amount, "C") + " zł";
        return result;
    }

    private BigDecimal _currencyConverter;

    public void setCurrencyConverter(BigDecimal value) throws Exception {
        this._currencyConverter = value;
        this.onPropertyChange("CurrencyConverter", value);
        this.modified();
    }

    public BigDecimal getCurrencyConverter() {
        // A null or zero converter reads as one, so the multiplication in setCurrencyAmount leaves
        // the amount unchanged instead of failing or zeroing it.
        return this._currencyConverter == null || this._currencyConverter.equals(BigDecimal.ZERO) ? BigDecimal.ONE : this._currencyConverter;
    }


    private String _remarks;

    public String getRemarks() {
        return this._remarks;
    }

    public void setRemarks(String value) throws Exception {
        this._remarks = value;
        this.onPropertyChange("Remarks", value);
        this.modified();
    }

    private Integer _remoteDelFlag;

    public Integer getRemoteDelFlag() {
        return this._remoteDelFlag;
    }

    public void setRemoteDelFlag(Integer value) throws Exception {
        this._remoteDelFlag = value;
        this.onPropertyChange("RemoteDelFlag", value);
        this.modified();
    }

    private Integer _printCount;

    public Integer getPrintCount() {
        return this._printCount;
    }

    public void setPrintCount(Integer value) throws Exception {
        this._printCount = value;
        this.onPropertyChange("PrintCount", value);
        this.modified();
    }

    private Integer _numberValue;

    public Integer getNumberValue() {
        return this._numberValue;
    }

    public void setNumberValue(Integer value) throws Exception {
        this._numberValue = value;
        this.onPropertyChange("NumberValue", value);
        this.modified();
    }

    public Customer getCustomer() {
        return this._customer;
    }

    public Date getVisitDate() {
        return this._visitDate;
    }

    public void setVisitDate(Date value) {
        this._visitDate = value;
    }

    /**
     * Sets both the printed number and the numeric counter value from the same DocumentNumber.
     */
    public void setDocNumber(DocumentNumber docNumber) throws Exception {
        this.setNumber(docNumber.getNumber());
        this.setNumberValue(docNumber.getNextNumber());
    }

    public String getTypeName() {
        // Any type other than the Kp value, including InvalidDocType, gets the strKw label.
        int type = this.getType();
        if (type == DocumentType.Kp.getValue()) {
            return strKp;
        } else {
            return strKw;
        }
    }

    public void SetNumberEditable() {
        this._docNumberEditable = true;
    }

    public boolean IsNumberEditable() {
        return this._docNumberEditable;
    }

    public String getMessage() {
        return _message;
    }

    public void setMessage(String _message) {
        this._message = _message;
    }

    /**
     * The currency is set before the currency amount, so setCurrencyAmount multiplies by a
     * converter of one and the amount starts at 0.00. The create and issue dates get separate
     * clones of the same moment, so changing one Date object leaves the other alone.
     */
    public void setDefaults() throws Exception {

        ApplicationInfo ai = ApplicationContext.getInstance().getApplicationInfo();
        WaproMobileApplication application = Application.getInstance().getApplication();

        this.setUserId(ai.getUserId());
        this.setType(DocumentType.InvalidDocType.getValue());
        this.setStatus(DocumentStatus.KDocumentNotExists.getValue());
        this.setNumber("");
        Date date = application.getCurrentDateTime();
        this.setCreateDate(Cloner.clone(date));
        this.setIssueDate(Cloner.clone(date));
        this.setCurrencySymbol(1);
        this.setCurrencyAmount(BigDecimal.ZERO);
        this.setRemarks("");
        this.setRemoteDelFlag(0);
        this.setPrintCount(0);
    }

    public static FinancialDocument find(int finDocId) throws Exception {
        return find(finDocId, DocumentContextType.FinancialDocument);
    }

    /**
     * The repository result is cast to FinancialDocument, so the context type decides which
     * subclass comes back.
     */
    public static FinancialDocument find(int finDocId, DocumentContextType documentContextType) throws Exception {
        FinancialDocumentRepository repo = new FinancialDocumentRepository(null);
        return (FinancialDocument) repo.find(new EntityIdentity("FinDocId", finDocId), documentContextType);
    }

    /**
     * Builds a new list each call, so adding to or removing from the result does not change the
     * document's positions.
     */
    public List<IEntityElement> getDocumentDetailsEntityList() {
        List<IEntityElement> objList = new ArrayList<>();
        for (FinancialDocumentDetail financialDocument : this._documentDetails)
            objList.add(financialDocument);

        return objList;
    }

    /**
     * Counts only positions that are not in the Deleted state, unlike the list returned by
     * getDocumentDetailsList.
     */
    public int getDocumentDetailsListCount() {
        int count = 0;
        for (FinancialDocumentDetail financialDocument : this._documentDetails) {
            if (financialDocument.getState() != EntityState.Deleted)
                count++;
        }
        return count;
    }

    public List<FinancialDocumentDetail> getDocumentDetailsList() {
        return this._documentDetails;
    }

    public FinancialDocumentDetail getDocumentDetail(int id) {
        // When no id matches, the last detail of the list is returned
        FinancialDocumentDetail result = null;
        for (FinancialDocumentDetail financialDocumentDetail : this._documentDetails) {
            result = financialDocumentDetail;
            if (id == financialDocumentDetail.getId()) {
                break;
            }
        }

        return result;
    }

    /**
     * Every incoming position gets a fresh local id, overwriting any id it had. The totals are
     * recomputed once, after all positions are added.
     */
    public void addAllDetails(List<FinancialDocumentDetail> list) throws Exception {
        for (FinancialDocumentDetail position : list) {
            position.setId(generateMaxLocalId());
            this._documentDetails.add(position);
        }
        calculateValue();
    }

    /**
     * Post-increment, so the first call returns 1, the next 2, and so on.
     */
    private int generateMaxLocalId() {
        return this._maxlocalId++;
    }

    /**
     * A position with a nonzero id replaces the entry with the same id. The old entry is removed
     * and the new one is appended at the end, so the replaced position moves last. With no match,
     * it is simply appended with its own id. Id 0 marks a new position and gets the next local id.
     */
    public void addDetail(FinancialDocumentDetail detail) throws Exception {

        if (detail.getId() != 0) {
            int index = -1;
            for (FinancialDocumentDetail element : this._documentDetails) {
                index++;
                if (element.getId() == detail.getId()) {
                    this._documentDetails.remove(index);
                    break;
                }
            }
        } else {
            detail.setId(generateMaxLocalId());
        }

        this._documentDetails.add(detail);
        this.calculateValue();
    }

    /**
     * Sums the PLN and currency amounts of the positions that are not deleted. The currency total
     * is set first because setCurrencyAmount also writes a derived PLN amount, and setAmount then
     * overwrites that with the summed PLN total. Finally, the display text is rebuilt.
     */
    public void calculateValue() throws Exception {
        double amount = 0D;
        double amountCurrency = 0D;

        for (FinancialDocumentDetail position : _documentDetails) {
            if (position.getState() != EntityState.Deleted) {
                BigDecimal value = position.getAmount();
                amount = value.doubleValue() + amount;

                BigDecimal valueCurrency = position.getCurrencyAmount();
                amountCurrency = valueCurrency.doubleValue() + amountCurrency;

            }
        }
        this.setCurrencyAmount(new BigDecimal(amountCurrency));
        this.setAmount(new BigDecimal(amount));
        this.setAmountText(this.getAmount());
    }

    /**
     * The text always comes from the current header state through getAmountInformation, with one
     * part per line.
     */
    public void setAmountText(BigDecimal value) throws Exception {
        this._amountText = this.getAmountInformation(true, "\n");
        this.onPropertyChange("AmountText", _amountText);
    }

    public String getAmountText() {
        return this._amountText;
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        if (this.isConnectionAvailable(propertyName)) {

            if (propertyName.equals("Number")) {
                return EntityValidationHelper.validateText(propertyName, FieldDocNumLabel, this._number, 30, true);
            } else if (propertyName.equals("CustomerId")) {
                return EntityValidationHelper.validateId(propertyName, FieldCustomerLabel, this._customerId, true);
            } else if (propertyName.equals("CurrencyId")) {
                return EntityValidationHelper.validateId(propertyName, "Waluta", this._currencyId, true);
            } else if (propertyName.equals("IssueDate")) {
                return EntityValidationHelper.validateDate(propertyName, this._issueDate, FieldIssueDateLabel, true, null, "", null, "");
            } else if (propertyName.equals("TillId")) {
                return EntityValidationHelper.validateId(propertyName, FieldTillIdLabel, this._tillId, true);
            }
        }

        return null;
    }

    /**
     * A read-only document is checked for KOdczyt access, any other for KModyfikacja. When access
     * is refused, the text written into the buffer becomes the document's message, readable
     * through getMessage.
     */
    public boolean canDocumentEdit() throws LibraryException, Exception {
        AccessDefinitionRepository repo = new AccessDefinitionRepository(null);
        StringBuffer sb = new StringBuffer();
        boolean retval = repo.CheckAccessDefinition(DocumentType.getType(this.getType()), this.isReadOnly() ? AccessRange.KOdczyt : AccessRange.KModyfikacja, null, sb);
        if (!retval) {
            this.setMessage(sb.toString());
        }
        return retval;
    }

    /**
     * Only the KWaiting and KApproved statuses make a document read-only.
     */
    public boolean isReadOnly() {
        return this.getStatus() == DocumentStatus.KWaiting.getValue() ||
                this.getStatus() == DocumentStatus.KApproved.getValue();
    }

    /**
     * Asks the numbering definitions, keyed by document category, type and till, whether the
     * number may be edited.
     */
    protected boolean ifNumberEditable() throws LibraryException, Exception {
        DocNumerationDefRepository defRepo = new DocNumerationDefRepository(null);
        return defRepo.IsNumberEditable(DocumentCategory.FinancialDocument, this.getType(), this.getTillId());
    }

    public void saveDocument() throws Exception {
        this.manageVisit();
    }

    /**
     * Acts only for new documents with visit creation on. Without a visit, one is obtained for the
     * create date with true as the last argument. A visit missing its start hour gets a clone of
     * the create date, so later changes to the create date do not move the hour. The document's
     * route kind is copied onto the visit in both cases.
     */
    private void manageVisit() throws LibraryException, Exception {
        if (this._createVisit && this.getState() == EntityState.New) {
            if (this._routeDetail == null) {
                this._routeDetail = RouteDetail.getVisit(this._createDate, this._customer, true);
            } else if (this._routeDetail.getHourBeg() == null) {
                this._routeDetail.setHourBeg((Date) this._createDate.clone());
            }
            this._routeDetail.setRouteKindId(this._routeKindId);
        }
    }

    public Integer getBillId() {
        return _billId;
    }

    public void setBillId(Integer billId) {
        this._billId = billId;
    }

    public Integer getBaseDocumentId() {
        return _baseDocumentId;
    }

    public void setBaseDocumentId(Integer id) {
        this._baseDocumentId = id;
    }

    public boolean isCreateVisit() {
        return _createVisit;
    }

    public void setIsCreateVisit(boolean _createVisit) {
        this._createVisit = _createVisit;
    }

    public RouteDetail getVisit() {
        return _routeDetail;
    }

    public void setVisit(RouteDetail visit) {
        this._routeDetail = visit;
    }

    public boolean hasDetails() {
        for (FinancialDocumentDetail detail : _documentDetails) {
            if (detail.getState() != EntityState.Deleted) {
                return true;
            }
        }
        return false;
    }

    public boolean canCreateVisit(Date date, StringBuffer message) throws LibraryException, Exception {
        return RouteDetail.canCreateVisit(date, message);
    }

    /**
     * Unlike manageVisit, this passes false to getVisit and replaces _routeDetail even when the
     * result is null. The route kind comes from the found visit, or otherwise from the customer's
     * default.
     */
    private void handleRouteKind() throws LibraryException, Exception {
        if (this._customer != null) {
            this._routeDetail = RouteDetail.getVisit(this._createDate, this._customer, false);
            if (this._routeDetail != null) {
                this.setRouteKindId(this._routeDetail.getRouteKindId());
            } else {
                this.setRouteKindId(this._customer.getRouteKindId());
            }
        }
    }

    /**
     * Only saved documents, with a non-null id, are counted. The count is advanced in the
     * repository, and the local _printCount field is not changed here.
     */
    public void UpdatePrintCount() throws Exception {
        if (this.getFinDocId() != null) {
            FinancialDocumentRepository documentRepository = new FinancialDocumentRepository(null);
            documentRepository.NextPrintCount(this.getFinDocId());
        }
    }

    public void setOnNumberChange(OnValueChange _numberChange) {
        this._numberChange = _numberChange;
    }

    /**
     * Subclass operations; generateDocumentNumber and setDataAfterSetCustomer are the ones this
     * class calls itself, from the customer and till change handlers.
     */
    public abstract boolean checkIfCanBeDeleted() throws LibraryException, Exception;

    public abstract boolean createNewDocument(int documentType) throws Exception;

    public abstract void deleteDocument() throws Exception;

    public abstract void editDocument() throws LibraryException, Exception;

    public abstract boolean validateDocPosition();

    public abstract boolean validateDocHeader();

    /**
     * Called when the customer or till changes, so it must cope with whatever header state is set
     * at that point.
     */
    protected abstract void generateDocumentNumber() throws LibraryException, Exception;

    /**
     * Runs after the payer, route kind and number have been updated for a new customer.
     */
    protected abstract void setDataAfterSetCustomer() throws Exception;

    protected abstract void setDataAfterSetWarehouse() throws Exception;

    public abstract void setHeaderDataForNewDocument() throws LibraryException, Exception;

}
