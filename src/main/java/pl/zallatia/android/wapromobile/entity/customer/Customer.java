/*
 * Holds one customer record as a persistable entity keyed by "CustomerId", together with defaults
 * for a new record, per-field validation and editability rules, and checks made before deletion.
 * Nearly every setter stores the value, raises a property change under a fixed name and calls
 * modified(), so base-class listeners and validation react to edits. Validation and behavior
 * lookups are keyed by property-name strings. getBehaviors also resets trade credit or days delay
 * to zero when the sale lock makes them read-only, and setSaleLock re-runs it for those two
 * fields. Payer, overdue, uniqueness and deletion queries each build a new repository per call.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyValidation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessCode;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessDefinitionRepository;
import pl.zallatia.android.wapromobile.repository.accessDefinition.AccessRange;
import pl.zallatia.android.wapromobile.repository.customer.CustomerRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteDetailRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class Customer extends BasePersistanceEntityElement implements Cloneable {
    /**
     * Shared entity descriptor for EntityType.Customer; the no-argument constructor and the full
     * constructor without an Entity both bind new instances to it.
     */
    private static final Entity _entity = new Entity(EntityType.Customer.getValue());
    /**
     * Messages appended by canDelete; the first three go with a blocking result and the last one
     * with the confirmation result.
     */
    private static final String ErrorApprovedCommencedVisits = "Nie można usunąć tego kontrahenta, ponieważ jest u niego rozpoczęta wizyta.";
    private static final String ErrorApprovedNotCommencedVisits = "Nie można usunąć tego kontrahenta, ponieważ zaplanowano u niego wizytę.";
    private static final String ErrorCustomerIsPayer = "Nie można usunąć tego kontrahenta, ponieważ jest on płatnikiem.";
    private static final String ErrorNotApprovedNotCommencedVisits = "Uwaga! Usunięcie kontrahenta spowoduje anulowanie zaplanowanych u niego wizyt! Na pewno usunąć tego kontrahenta?";
    /**
     * Field labels handed to EntityValidationHelper so that each validation message names its
     * field.
     */
    private static final String FieldCityLabel = "Miasto";
    private static final String FieldClassificationLabel = "Klasyfikacja";
    private static final String FieldEmailLabel = "email";
    private static final String FieldFullNameLabel = "Nazwa";
    private static final String FieldGroupLabel = "Grupa cenowa";
    private static final String FieldHomepageLabel = "www";
    private static final String FieldLocumNumberLabel = "Nr lokalu";
    private static final String FieldNameLabel = "Skrót";
    private static final String FieldNipLabel = "NIP";
    private static final String FieldPaymentFormLabel = "Sposób zapłaty";
    private static final String FieldPostalCodeLabel = "Kod pocztowy";
    private static final String FieldRegionLabel = "Województwo";
    private static final String FieldStreetLabel = "Ulica";
    private static final String FieldTaxPayerLabel = "Podlega ewidencji";
    private static final String FieldTermLiabilitiesLabel = "Termin spłaty zobowiązań";
    private static final String FieldTermReceivablesLabel = "Termin spłaty należności";
    private static final String FieldCountryCodeLabel = "Kod kraju";
    /**
     * Used by both the isRecipient and isSupplier validations, so either field shows the same
     * text.
     */
    private static final String RecipientSupplierRequirementErrorMessage = "Wymagane jest zaznaczenie odbiorcy lub dostawcy.";
    String _city;
    Integer _classificationId;
    Integer _customerId;
    BigDecimal _defDiscount;
    Integer _defPaymentFormId;
    Integer _delProposal;
    Integer _userId;
    String _distinguishFeat;
    Integer _daysDelay;
    String _email;
    Integer _groupId;
    String _fullName;
    String _homepage;
    String _locumNumber;
    String _name;
    String _nip;
    /**
     * Digits-only form of _nip, rebuilt by setNip and read by isNipValid; setNipl can overwrite it
     * directly without that filtering.
     */
    String _nipl;
    Integer _payerId;
    String _postalCode;
    Boolean _persDataAgreement;
    String _pesel;
    Integer _regionId;
    String _regon;
    Boolean _showWarning;
    Boolean _recipient;
    Boolean _supplier;
    String _remarks;
    Integer _saleLock;
    Integer _status;
    Integer _taxPayer;
    BigDecimal _tradeCredit;
    Integer _termReceivables;
    Integer _termLiabilities;
    String _street;
    String _warning;
    Integer _routeKindId;
    Boolean _warehouseLock;
    /**
     * Coordinates are kept as Float even though the full constructor receives BigDecimal, so
     * stored values carry float precision only.
     */
    private Float _latitude;
    private Float _longitude;
    private String _systemId;
    private Boolean _inPromotion;
    /**
     * Not set by any constructor or by clone; a null value reads as false through
     * isViesCheckedWhileEdit.
     */
    Boolean _isViesCheckedWhileEdit;
    /**
     * Set only through setSynchState, which raises no property change and does not call
     * modified().
     */
    private Integer _synchState;
    String _countryCode;
    String _viesCheckDate;
    /**
     * Primitive int, so a new instance starts at 0 and getViesStatus never returns null.
     */
    int _viesStatus;


    /**
     * Builds a field-by-field copy on a new instance from the no-argument constructor instead of
     * calling Object.clone, so the copy is bound to the shared customer entity and gets no
     * EntityIdentity from this method. Each listed field goes through Cloner.clone;
     * _isViesCheckedWhileEdit and _synchState are not copied and stay null. A field added to the
     * class must also be added here to appear in copies.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        Customer customer = new Customer();
        customer._customerId = Cloner.clone(_customerId);
        customer._payerId = Cloner.clone(_payerId);
        customer._status = Cloner.clone(_status);
        customer._groupId = Cloner.clone(_groupId);
        customer._classificationId = Cloner.clone(_classificationId);
        customer._name = Cloner.clone(_name);
        customer._fullName = Cloner.clone(_fullName);
        customer._distinguishFeat = Cloner.clone(_distinguishFeat);
        customer._nip = Cloner.clone(_nip);
        customer._nipl = Cloner.clone(_nipl);
        customer._regon = Cloner.clone(_regon);
        customer._pesel = Cloner.clone(_pesel);
        customer._recipient = Cloner.clone(_recipient);
        customer._supplier = Cloner.clone(_supplier);
        customer._taxPayer = Cloner.clone(_taxPayer);
        customer._persDataAgreement = Cloner.clone(_persDataAgreement);
        customer._regionId = Cloner.clone(_regionId);
        customer._postalCode = Cloner.clone(_postalCode);
        customer._city = Cloner.clone(_city);
        customer._street = Cloner.clone(_street);
        customer._locumNumber = Cloner.clone(_locumNumber);
        customer._homepage = Cloner.clone(_homepage);
        customer._email = Cloner.clone(_email);
        customer._tradeCredit = Cloner.clone(_tradeCredit);
        customer._daysDelay = Cloner.clone(_daysDelay);
        customer._saleLock = Cloner.clone(_saleLock);
        customer._defDiscount = Cloner.clone(_defDiscount);
        customer._defPaymentFormId = Cloner.clone(_defPaymentFormId);
        customer._termReceivables = Cloner.clone(_termReceivables);
        customer._termLiabilities = Cloner.clone(_termLiabilities);
        customer._showWarning = Cloner.clone(_showWarning);
        customer._warning = Cloner.clone(_warning);
        customer._remarks = Cloner.clone(_remarks);
        customer._delProposal = Cloner.clone(_delProposal);
        customer._userId = Cloner.clone(_userId);
        customer._warehouseLock = Cloner.clone(_warehouseLock);
        customer._routeKindId = Cloner.clone(_routeKindId);
        customer._latitude = Cloner.clone(_latitude);
        customer._longitude = Cloner.clone(_longitude);
        customer._systemId = Cloner.clone(_systemId);
        customer._inPromotion = Cloner.clone(_inPromotion);
        customer._countryCode = Cloner.clone(_countryCode);
        customer._viesCheckDate = Cloner.clone(_viesCheckDate);
        customer._viesStatus = Cloner.clone(_viesStatus);

        return customer;
    }

    /**
     * Passes the entity descriptor to the base class; all fields stay null, and _viesStatus stays
     * 0, until set.
     */
    public Customer(Entity entity) {
        super(entity);
    }

    /**
     * Attaches the given identity right after base construction, so it is present before the full
     * constructor assigns any field.
     */
    public Customer(Entity entity, EntityIdentity identity) {
        this(entity);
        super.setIdentity(identity);
    }

    public Customer() {
        this(_entity);
    }

    /**
     * Supplies the shared customer descriptor and forwards every argument, in the same order, to
     * the full constructor below.
     */
    public Customer(Integer customerId, Integer payerId, Integer status, Integer groupId, Integer classificationId, String name, String fullName,
                    String distinguishFeat, String nip, String nipl, String regon, String pesel, Boolean recipient, Boolean supplier, Integer taxPayer,
                    Boolean persDataAgreement, Integer regionId, String postalCode, String city, String street, String locumNumber, String homepage,
                    String email, BigDecimal tradeCredit, Integer daysDelay, Integer saleLock, BigDecimal defDiscount, Integer defPaymentFormId,
                    Integer termReceivables, Integer termLiabilities, Boolean showWarning, String warning, String remarks, Integer delProposal, Integer userId,
                    Boolean warehouseLock, Integer routeKindId, BigDecimal latitude, BigDecimal longitude, final String systemId, final Boolean inPromotion,
                    final String countryCode, final String viesCheckDate, final Integer viesStatus) {
        this(_entity, customerId, payerId, status, groupId, classificationId, name, fullName, distinguishFeat, nip, nipl, regon, pesel, recipient, supplier,
                taxPayer, persDataAgreement, regionId, postalCode, city, street, locumNumber, homepage, email, tradeCredit, daysDelay, saleLock,
                defDiscount, defPaymentFormId, termReceivables, termLiabilities, showWarning, warning, remarks, delProposal, userId, warehouseLock, routeKindId,
                latitude, longitude, systemId, inPromotion, countryCode, viesCheckDate, viesStatus);
    }

    /**
     * Sets the identity key "CustomerId" to customerId, then stores every column value as given.
     * Fields are written directly, so no property change events fire and modified() is not called.
     */
    public Customer(Entity entity, Integer customerId, Integer payerId, Integer status, Integer groupId, Integer classificationId, String name, String fullName,
                    String distinguishFeat, String nip, String nipl, String regon, String pesel, Boolean recipient, Boolean supplier, Integer taxPayer,
                    Boolean persDataAgreement, Integer regionId, String postalCode, String city, String street, String locumNumber, String homepage,
                    String email, BigDecimal tradeCredit, Integer daysDelay, Integer saleLock, BigDecimal defDiscount, Integer defPaymentFormId,
                    Integer termReceivables, Integer termLiabilities, Boolean showWarning, String warning, String remarks, Integer delProposal, Integer userId,
                    Boolean warehouseLock, Integer routeKindId, BigDecimal latitude, BigDecimal longitude, final String systemId, final Boolean inPromotion,
                    final String countryCode, final String viesCheckDate, final Integer viesStatus) {

        this(entity, new EntityIdentity("CustomerId", customerId));
        this._customerId = customerId;
        this._payerId = payerId;
        this._status = status;
        this._groupId = groupId;
        this._classificationId = classificationId;
        this._name = name;
        this._fullName = fullName;
        this._distinguishFeat = distinguishFeat;
        this._nip = nip;
        this._nipl = nipl;
        this._regon = regon;
        this._pesel = pesel;
        this._recipient = recipient;
        this._supplier = supplier;
        this._taxPayer = taxPayer;
        this._persDataAgreement = persDataAgreement;
        this._regionId = regionId;
        this._postalCode = postalCode;
        this._city = city;
        this._street = street;
        this._locumNumber = locumNumber;
        this._homepage = homepage;
        this._email = email;
        this._tradeCredit = tradeCredit;
        this._daysDelay = daysDelay;
        this._saleLock = saleLock;
        this._defDiscount = defDiscount;
        this._defPaymentFormId = defPaymentFormId;
        this._termReceivables = termReceivables;
        this._termLiabilities = termLiabilities;
        this._showWarning = showWarning;
        this._warning = warning;
        this._remarks = remarks;
        this._delProposal = delProposal;
        this._userId = userId;
        this._warehouseLock = warehouseLock;
        this._routeKindId = routeKindId;
        // BigDecimal coordinates are narrowed with floatValue, so a value such as 52.2296756
        // becomes the nearest float; null stays null rather than becoming zero.
        if (latitude != null) {
            this._latitude = latitude.floatValue();
        } else {
            this._latitude = null;
        }

        if (longitude != null) {
            this._longitude = longitude.floatValue();
        } else {
            this._longitude = null;
        }
        this._systemId = systemId;
        this._inPromotion = inPromotion;
        this._countryCode = countryCode;
        this._viesCheckDate = viesCheckDate;
        this._viesStatus = viesStatus;
    }

    /**
     * Fills defaults for a customer being created: status CustomerNew, the current user's id from
     * the application context, tax payer and route kind 1, locks and data agreement off, terms,
     * sale lock, days delay and delete proposal 0, zero discount and trade credit, the cash
     * payment form, recipient on and region 17. Fields are written directly, so no property change
     * events fire; the customer id, payer and names are left untouched.
     */
    public void prepareNew() throws Exception {
        ApplicationInfo info = ApplicationContext.getInstance().getApplicationInfo();
        _status = CustomerStatus.CustomerNew.getValue();
        _userId = info.getUserId();
        // Chained assignments give every field in the chain the same value, here 1 for both.
        _taxPayer = _routeKindId = 1;
        _persDataAgreement = _warehouseLock = false;
        _termReceivables = _termLiabilities = _saleLock = _daysDelay = _delProposal = 0;
        _defDiscount = new BigDecimal(0);
        _tradeCredit = new BigDecimal(0);
        // Reads the default payment form from the cached CashPaymentId parameter at the moment
        // prepareNew runs.
        _defPaymentFormId = ParameterManager.getInteger(ParameterType.CashPaymentId);

        // Starting with recipient set already meets the getValidateInfo rule that at least one of
        // recipient or supplier is set.
        _recipient = true;
        _regionId = 17;
    }

    /**
     * Fills the payer only when none is set yet, so an existing payer is kept. The field is
     * written directly, without a change event or modified().
     */
    public void prepareToSave(Integer payerId) {
        if (_payerId == null) {
            _payerId = payerId;
        }

    }

    public Integer getCustomerId() {
        return this._customerId;
    }

    /**
     * Same pattern as the other setters: store the value, raise a property change under a fixed
     * name, then call modified().
     */
    public void setCustomerId(Integer value) throws Exception {
        _customerId = value;
        onPropertyChange("CustomerId", value);
        modified();
    }

    public String getName() {
        return this._name;
    }

    public void setName(String value) throws Exception {
        _name = value;
        onPropertyChange("Name", value);
        modified();
    }

    public Integer getPayerId() {
        return this._payerId;
    }

    public void setPayerId(Integer value) throws Exception {
        _payerId = value;
        onPropertyChange("PayerId", value);
        modified();
    }

    public Integer getStatus() {
        return this._status;
    }

    public void setStatus(Integer value) throws Exception {
        _status = value;
        onPropertyChange("Status", value);
        modified();
    }

    public Integer getGroupId() {
        return this._groupId;
    }

    public void setGroupId(Integer value) throws Exception {
        _groupId = value;
        onPropertyChange("GroupId", value);
        modified();
    }

    public Integer getClassificationId() {
        return this._classificationId;
    }

    public void setClassificationId(Integer value) throws Exception {
        _classificationId = value;
        onPropertyChange("ClassificationId", value);
        modified();
    }

    public String getFullName() {
        return this._fullName;
    }

    public void setFullName(String value) throws Exception {
        _fullName = value;
        onPropertyChange("FullName", value);
        modified();
    }

    public String getDistinguishFeat() {
        return this._distinguishFeat;
    }

    /**
     * The event name is "DistinguishFeature", not the field name, so listeners must match this
     * string.
     */
    public void setDistinguishFeat(String value) throws Exception {
        _distinguishFeat = value;
        onPropertyChange("DistinguishFeature", value);
        modified();
    }

    public String getNip() {
        return this._nip;
    }

    /**
     * After the usual notification, rebuilds _nipl from the digits of the new value, in order,
     * dropping dashes, spaces and letters. For example, "PL 123-456-32-18" gives "1234563218". The
     * rebuilt _nipl raises no NIPL property change of its own.
     */
    public void setNip(String value) throws Exception {
        _nip = value;
        onPropertyChange("NIP", value);
        modified();
        // Cleared before the loop so digits from the previous NIP do not carry over.
        _nipl = "";
        int i, l;
        for (i = 0, l = _nip.length(); i < l; i++) {
            if (Character.isDigit(_nip.charAt(i)))
                _nipl += _nip.charAt(i);
        }
    }

    public String getNipl() {
        return this._nipl;
    }

    /**
     * Sets the digits-only value directly with no filtering, so it can differ from _nip until
     * setNip runs again.
     */
    public void setNipl(String value) throws Exception {
        _nipl = value;
        onPropertyChange("NIPL", value);
        modified();
    }

    public String getRegon() {
        return this._regon;
    }

    public void setRegon(String value) throws Exception {
        _regon = value;
        onPropertyChange("REGON", value);
        modified();
    }

    public String getPesel() {
        return this._pesel;
    }

    public void setPesel(String value) throws Exception {
        _pesel = value;
        onPropertyChange("PESEL", value);
        modified();
    }

    public Boolean isRecipient() {
        return this._recipient;
    }

    /**
     * Boolean wrapper: null is accepted and counts as not set in the recipient/supplier
     * validation.
     */
    public void setisRecipient(Boolean value) throws Exception {
        _recipient = value;
        onPropertyChange("Recipient", value);
        modified();
    }

    /**
     * Null-safe: an unset flag reads as false.
     */
    public boolean isViesCheckedWhileEdit() {
        return Boolean.TRUE.equals(this._isViesCheckedWhileEdit);
    }

    /**
     * Plain assignment with no change event and no modified() call.
     */
    public void setIsViesCheckedWhileEdit(boolean value) {
        _isViesCheckedWhileEdit = value;
    }

    public Boolean isSupplier() {
        return this._supplier;
    }

    public void setisSupplier(Boolean value) throws Exception {
        _supplier = value;
        onPropertyChange("Supplier", value);
        modified();
    }

    public Integer getTaxPayer() {
        return this._taxPayer;
    }

    /**
     * Pushes fresh behaviors for Pesel and Nip before the TaxPayer change event. getBehaviors in
     * this class handles neither name, so both come from the base class.
     */
    public void setTaxPayer(Integer value) throws Exception {
        _taxPayer = value;
        onPropertyBehaviorChange(getBehaviors("Pesel"));
        onPropertyBehaviorChange(getBehaviors("Nip"));
        onPropertyChange("TaxPayer", _taxPayer);
        modified();
    }

    public Boolean isPersDataAgreement() {
        return this._persDataAgreement;
    }

    public void setisPersDataAgreement(Boolean value) throws Exception {
        _persDataAgreement = value;
        onPropertyChange("PersDataAgreement", value);
        modified();
    }

    public Integer getRegionId() {
        return this._regionId;
    }

    public void setRegionId(Integer value) throws Exception {
        _regionId = value;
        onPropertyChange("RegionId", value);
        modified();
    }

    public String getPostalCode() {
        return this._postalCode;
    }

    public void setPostalCode(String value) throws Exception {
        _postalCode = value;
        onPropertyChange("PostalCode", value);
        modified();
    }

    public String getCity() {
        return this._city;
    }

    public void setCity(String value) throws Exception {
        _city = value;
        onPropertyChange("City", value);
        modified();
    }

    public String getStreet() {
        return this._street;
    }

    public void setStreet(String value) throws Exception {
        _street = value;
        onPropertyChange("Street", value);
        modified();
    }

    public String getLocumNumber() {
        return this._locumNumber;
    }

    public void setLocumNumber(String value) throws Exception {
        _locumNumber = value;
        onPropertyChange("LocumNumber", value);
        modified();
    }

    public String getHomepage() {
        return this._homepage;
    }

    public void setHomepage(String value) throws Exception {
        _homepage = value;
        onPropertyChange("Homepage", value);
        modified();
    }

    public String getEmail() {
        return this._email;
    }

    public void setEmail(String value) throws Exception {
        _email = value;
        onPropertyChange("Email", value);
        modified();
    }

    public BigDecimal getTradeCredit() {
        return this._tradeCredit;
    }

    public void setTradeCredit(BigDecimal value) throws Exception {
        _tradeCredit = value;
        onPropertyChange("TradeCredit", value);
        modified();
    }

    public Integer getDaysDelay() {
        return this._daysDelay;
    }

    public void setDaysDelay(Integer value) throws Exception {
        _daysDelay = value;
        onPropertyChange("DaysDelay", value);
        modified();
    }

    public Integer getSaleLock() {
        return this._saleLock;
    }

    /**
     * _saleLock must be stored before the behavior refresh, because getBehaviors reads it to
     * decide whether TradeCredit and DaysDelay stay editable. The refresh can itself reset those
     * fields to zero through their setters, which raise their own change events after the SaleLock
     * one.
     */
    public void setSaleLock(Integer value) throws Exception {
        _saleLock = value;
        onPropertyChange("SaleLock", value);
        modified();
        onPropertyBehaviorChange(getBehaviors("TradeCredit"));
        onPropertyBehaviorChange(getBehaviors("DaysDelay"));
    }

    public BigDecimal getDefDiscount() {
        return this._defDiscount;
    }

    public void setDefDiscount(BigDecimal value) throws Exception {
        _defDiscount = value;
        onPropertyChange("DefDiscount", value);
        modified();
    }

    public Integer getDefPaymentFormId() {
        return this._defPaymentFormId;
    }

    /**
     * The event name is "DefPaymentForm", while getValidateInfo validates this field under
     * "DefPaymentFormId".
     */
    public void setDefPaymentFormId(Integer value) throws Exception {
        _defPaymentFormId = value;
        onPropertyChange("DefPaymentForm", value);
        modified();
    }

    public Integer getTermReceivables() {
        return this._termReceivables;
    }

    public void setTermReceivables(Integer value) throws Exception {
        _termReceivables = value;
        onPropertyChange("TermReceivables", value);
        modified();
    }

    public Integer getTermLiabilities() {
        return this._termLiabilities;
    }

    public void setTermLiabilities(Integer value) throws Exception {
        _termLiabilities = value;
        onPropertyChange("TermLiabilities", value);
        modified();
    }

    public Boolean isShowWarning() {
        return this._showWarning;
    }

    public void setisShowWarning(Boolean value) throws Exception {
        _showWarning = value;
        onPropertyChange("ShowWarning", value);
        modified();
    }

    public String getWarning() {
        return this._warning;
    }

    public void setWarning(String value) throws Exception {
        _warning = value;
        onPropertyChange("Warning", value);
        modified();
    }

    public String getRemarks() {
        return this._remarks;
    }

    public void setRemarks(String value) throws Exception {
        _remarks = value;
        onPropertyChange("Remarks", value);
        modified();
    }

    public Integer getDelProposal() {
        return this._delProposal;
    }

    /**
     * The event name is "DeleteProposal"; the stored value is the one IsDeleted and IsAnonymisated
     * compare against.
     */
    public void setDelProposal(Integer value) throws Exception {
        _delProposal = value;
        onPropertyChange("DeleteProposal", value);
        modified();
    }

    public Integer getUserId() {
        return this._userId;
    }

    /**
     * Only calls modified(); unlike the other setters it raises no property change.
     */
    public void setUserId(Integer value) throws Exception {
        _userId = value;
        modified();
    }

    public Boolean isWarehouseLock() {
        return this._warehouseLock;
    }

    public void setisWarehouseLock(Boolean value) throws Exception {
        _warehouseLock = value;
        onPropertyChange("WarehouseLock", value);
        modified();
    }

    public Integer getRouteKindId() {
        return this._routeKindId;
    }

    public void setRouteKindId(Integer value) throws Exception {
        _routeKindId = value;
        onPropertyChange("RouteKindId", value);
        modified();
    }

    /**
     * Creates a repository for each lookup and casts its result to Customer, using an identity
     * built on the "CustomerId" key.
     */
    public static Customer find(int customerId) throws Exception {
        return (Customer) new CustomerRepository(null).find(new EntityIdentity("CustomerId", customerId));
    }

    /**
     * Returns the validation for one property, or null when isConnectionAvailable rejects the name
     * or the name is not listed. Keys are validation names, which do not always match the
     * onPropertyChange names, for example "Nip" here versus "NIP" in setNip, and "isRecipient"
     * versus "Recipient". Length limits: Name 50 and FullName 200, both required; Email and
     * Homepage 100; PostalCode 10; Nip 20; the other text fields 50.
     */
    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        if (isConnectionAvailable(propertyName)) {
            if (propertyName.equals("Name"))
                return EntityValidationHelper.validateText(propertyName, FieldNameLabel, _name, 50, true);
            else if (propertyName.equals("FullName"))
                return EntityValidationHelper.validateText(propertyName, FieldFullNameLabel, _fullName, 200, true);
            else if (propertyName.equals("ClassificationId"))
                return EntityValidationHelper.validateId(propertyName, FieldClassificationLabel, _classificationId, true);
            else if (propertyName.equals("GroupId"))
                return EntityValidationHelper.validateId(propertyName, FieldGroupLabel, _groupId, true);
            else if (propertyName.equals("TaxPayer")) {
                // Required, with no lower or upper bound since both limits are null.
                return EntityValidationHelper
                        .validateInteger(propertyName, FieldTaxPayerLabel, _taxPayer, true, null, null);
            } else if (propertyName.equals("isRecipient")) {
                // Recipient is required only when the customer is not a supplier, and the reverse
                // holds below. At least one of the two must be set. Both read the other flag,
                // and a null flag counts as not set.
                return EntityValidationHelper.validateBooleanValue(propertyName, _recipient, RecipientSupplierRequirementErrorMessage, true, !Boolean.TRUE.equals(_supplier));
            } else if (propertyName.equals("isSupplier")) {
                // Mirror of the isRecipient rule: required unless the recipient flag is TRUE. For
                // example, recipient null and supplier false makes both fields required.
                return EntityValidationHelper.validateBooleanValue(propertyName, _supplier, RecipientSupplierRequirementErrorMessage, true, !Boolean.TRUE.equals(_recipient));
            } else if (propertyName.equals("isViesCheckedWhileEdit")) {
                // Not required, and passed an empty message.
                return EntityValidationHelper.validateBooleanValue(propertyName, _isViesCheckedWhileEdit, "", false, false);
            } else if (propertyName.equals("CountryCode"))
                return EntityValidationHelper.validateText(propertyName, FieldCountryCodeLabel, _countryCode, 50, false);
            else if (propertyName.equals("City"))
                return EntityValidationHelper.validateText(propertyName, FieldCityLabel, _city, 50, false);
            else if (propertyName.equals("PostalCode"))
                return EntityValidationHelper.validateCode(propertyName, FieldPostalCodeLabel, _postalCode, 10, false);
            else if (propertyName.equals("Street"))
                return EntityValidationHelper.validateText(propertyName, FieldStreetLabel, _street, 50, false);
            else if (propertyName.equals("LocumNumber"))
                return EntityValidationHelper.validateText(propertyName, FieldLocumNumberLabel, _locumNumber, 50, false);
            else if (propertyName.equals("RegionId"))
                return EntityValidationHelper.validateId(propertyName, FieldRegionLabel, _regionId, true);
            else if (propertyName.equals("Email"))
                return EntityValidationHelper.validateEMail(propertyName, FieldEmailLabel, _email, 100, false);
            else if (propertyName.equals("Homepage"))
                return EntityValidationHelper.validateWebAddress(propertyName, FieldHomepageLabel, _homepage, 100, false);
            else if (propertyName.equals("DefPaymentFormId"))
                return EntityValidationHelper.validateId(propertyName, FieldPaymentFormLabel, _defPaymentFormId, true);
            else if (propertyName.equals("TermReceivables"))
                return EntityValidationHelper.validateInteger(propertyName, FieldTermReceivablesLabel,
                        _termReceivables, true, 0, null);
            else if (propertyName.equals("TermLiabilities"))
                return EntityValidationHelper.validateInteger(propertyName, FieldTermLiabilitiesLabel,
                        _termLiabilities, true, 0, null);
            else if (propertyName.equals("Nip"))
                return EntityValidationHelper.validateCode(propertyName, FieldNipLabel, _nip, 20, false);
        }
        // Reached for names not listed above and when isConnectionAvailable returns false.
        return null;
    }

    /**
     * Both credit fields start read-only, and the sale lock kind from CustomerBlockade opens some
     * of them. For "TradeCredit" and "DaysDelay" it returns a single ReadOnly behavior. As a side
     * effect, it resets a read-only field to zero through its setter, which raises a change event
     * and calls modified(). For example, with BlockOverdue, DaysDelay is editable while
     * TradeCredit is read-only and set to 0.
     */
    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        List<Behavior> behaviors = null;
        // Defaults for every lock kind not matched in the switch, so such kinds keep both fields
        // read-only.
        boolean isTradeCreditReadOnly = true, isDaysDelayReadOnly = true;
        CustomerBlockade customerBlockade = CustomerBlockade.getCustomerBlockade(this._saleLock);
        // The sale lock kind decides which of the credit fields stay editable
        switch (customerBlockade) {
            case BlockOverdue:
                isDaysDelayReadOnly = false;
                break;
            case BlockOverdueLimit:
                isDaysDelayReadOnly = false;
                isTradeCreditReadOnly = false;
                break;
            case BlockAllOverLimitOrOverdue:
                isTradeCreditReadOnly = false;
                isDaysDelayReadOnly = false;
                break;
            case BlockAllOverLimit:
                isTradeCreditReadOnly = false;
                break;
        }

        if (propertyName.equals("TradeCredit")) {
            behaviors = new ArrayList<Behavior>();

            Behavior readOnlyBehavior = new Behavior();
            readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
            readOnlyBehavior.setValue(isTradeCreditReadOnly);
            behaviors.add(readOnlyBehavior);

            // Holds a field the user cannot edit at zero, so its stored value matches the
            // read-only state.
            if (isTradeCreditReadOnly)
                setTradeCredit(BigDecimal.ZERO);
        } else if (propertyName.equals("DaysDelay")) {
            behaviors = new ArrayList<Behavior>();

            Behavior readOnlyBehavior = new Behavior();
            readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
            readOnlyBehavior.setValue(isDaysDelayReadOnly);
            behaviors.add(readOnlyBehavior);

            // Same reset for days delay, using 0.
            if (isDaysDelayReadOnly)
                setDaysDelay(0);
        }

        // Only the two credit fields get a PropertyBehavior built here; every other name is
        // answered by the base class.
        return behaviors == null ? super.getBehaviors(propertyName) : new PropertyBehavior(propertyName, behaviors);
    }

    /**
     * Asks a new CustomerRepository whether _customerId is a payer; canDelete uses this as its
     * first blocking check.
     */
    public boolean isPayer() throws LibraryException, Exception {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return customerRepository.isPayer(_customerId);
    }

    /**
     * The comparison unboxes only after the null test, so a null proposal returns false instead of
     * throwing.
     */
    public boolean IsDeleted() {
        return (_delProposal != null && _delProposal == 1);
    }

    /**
     * Same null-safe pattern as IsDeleted, matching a delete proposal of 4.
     */
    public boolean IsAnonymisated() {
        return (_delProposal != null && _delProposal == 4);
    }

    /**
     * Delegates to a new CustomerRepository, passing this customer and the date unchanged.
     */
    public BigDecimal calcOverdueWorth(Date date) throws LibraryException, Exception {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return customerRepository.calcOverdueWorth(this, date);
    }

    /**
     * Passes _customerId together with the table, column and value to the repository and returns
     * its int result unchanged.
     */
    public int isUniqueTextValue(String tableName, String columnName, String columnValue) throws Exception {
        CustomerRepository customerRepository = new CustomerRepository(null);
        return customerRepository.isUniqueTextValue(_customerId, tableName, columnName, columnValue);
    }

    /**
     * Checks the digits-only _nipl, not _nip, so setNip or setNipl must have set it first. A null
     * or empty value counts as valid; any length other than 10 is invalid.
     */
    public boolean isNipValid() {
        boolean result = true;

        if ((_nipl == null) || (_nipl.length() <= 0))
            return result;

        // One weight for each of the first nine digits in the checksum.
        int[] w = new int[]{6, 5, 7, 2, 3, 4, 5, 6, 7};

        // NIP składa się z 10 cyfr
        if (_nipl.length() == 10) {
            int checksum = 0;

            // Example: "1234563218" gives 1*6+2*5+3*7+4*2+5*3+6*4+3*5+2*6+1*7 = 118, and 118 % 11
            // = 8 matches the last digit 8, so the number passes.
            for (int i = 0; i < 9; i++) {
                checksum += (_nipl.charAt(i) - '0') * w[i];
            }

            // A remainder of 10 can never equal a single digit, so such numbers fail.
            if ((checksum % 11) != (_nipl.charAt(9) - '0'))
                result = false;
        } else
            result = false;

        return result;
    }

    /**
     * Returns 0 when deletion can proceed, 1 when it is blocked, or 2 when it needs user
     * confirmation because unapproved planned visits would be cancelled. The checks run in order
     * and the first hit wins, so errorMessage holds at most one reason. The buffer is cleared
     * first. If the access check fails, the result is 1 and errorMessage holds the access message.
     */
    public int canDelete(StringBuffer errorMessage) throws LibraryException, Exception {
        // When CheckAccessDefinition returns false, no payer or route queries run at all.
        AccessDefinitionRepository accessDefinitionRepository = new AccessDefinitionRepository(null);
        int result = 0;
        // Cleared before the access check, which may write its own text into the same buffer.
        errorMessage.setLength(0);
        if (accessDefinitionRepository.CheckAccessDefinition(AccessCode.KKontrahenci, AccessRange.KUsuwanie, null, errorMessage)) {
            // Runs first among the blocking checks, so a payer is rejected even if it also has
            // visits.
            boolean isPayer = isPayer();
            if (isPayer) {
                result = 1;
                errorMessage.append(ErrorCustomerIsPayer);
            }

            // Each later check is skipped once result is nonzero, so no further queries run after
            // a hit. A third argument of 1 goes with the two blocking messages and 0 with the
            // confirmation message.
            RouteDetailRepository rd = new RouteDetailRepository(null);
            if ((result == 0) && rd.isRouteDetailExists(_customerId, RouteDetailStatus.NotCommenced.getValue(), 1)) {
                result = 1;
                errorMessage.append(ErrorApprovedNotCommencedVisits);
            }

            if ((result == 0) && rd.isRouteDetailExists(_customerId, RouteDetailStatus.Commenced.getValue(), 1)) {
                result = 1;
                errorMessage.append(ErrorApprovedCommencedVisits);
            }

            // Checked last so that blocking reasons take priority. A customer matching both an
            // earlier check and this one gets 1, not 2.
            if ((result == 0) && rd.isRouteDetailExists(_customerId, RouteDetailStatus.NotCommenced.getValue(), 0)) {
                result = 2;
                errorMessage.append(ErrorNotApprovedNotCommencedVisits);
            }
        } else
            result = 1;

        return result;
    }

    public Float getLatitude() {
        return _latitude;
    }

    public Float getLongitude() {
        return _longitude;
    }

    /**
     * Takes a Float directly, unlike the full constructor, which narrows from BigDecimal.
     */
    public void setLatitude(Float value) throws Exception {
        _latitude = value;
        onPropertyChange("Latitude", value);
        modified();
    }

    public void setLongitude(Float value) throws Exception {
        _longitude = value;
        onPropertyChange("Longitude", value);
        modified();
    }

    /**
     * A customer counts as located only when both coordinates are present; one alone is not
     * enough.
     */
    public boolean isLocalized() {
        return (_latitude != null) && (_longitude != null);
    }

    public String getSystemId() {
        return _systemId;
    }

    public void setSynchState(final Integer synchState) {
        this._synchState = synchState;
    }

    public Integer getSynchState() {
        return this._synchState;
    }

    /**
     * A missing promotion flag reads as true, so customers without the value are treated as in
     * promotion.
     */
    public Boolean isInPromotion() {
        return _inPromotion == null ? true : _inPromotion;
    }

    public String getCountryCode() {
        return _countryCode;
    }

    /**
     * Normalises the input: null or "" becomes "PL", and a value containing " - " keeps only the
     * part before the first separator, so "DE - Germany" is stored as "DE". The change event
     * carries the stored value, not the raw input.
     */
    public void setCountryCode(String value) throws Exception {
        // Objects.equals accepts null, so the order of the two tests does not matter.
        if (Objects.equals(value, "") || value == null) {
            _countryCode = "PL";
        } else {
            _countryCode = value.contains(" - ")
                    ? value.split(" - ")[0]
                    : value;
        }
        onPropertyChange("CountryCode", _countryCode);
        modified();
    }

    public String getViesCheckDate() {
        return _viesCheckDate;
    }

    /**
     * Stores the date string as given, with no parsing or format check.
     */
    public void setViesCheckDateCode(String value) throws Exception {
        _viesCheckDate = value;
        onPropertyChange("ViesCheckDate", value);
        modified();
    }

    public Integer getViesStatus() {
        return _viesStatus;
    }

    /**
     * Takes a primitive, so the field cannot be set to null through this setter.
     */
    public void setViesStatus(int value) throws Exception {
        _viesStatus = value;
        onPropertyChange("ViesStatus", value);
        modified();
    }
}
