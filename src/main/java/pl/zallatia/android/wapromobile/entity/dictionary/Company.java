/*
 * Holds the company's master data and a set of contact and consent fields, and validates them one
 * property at a time. Company data lives in fields set by the full constructor or by setters.
 * Name, surname, phone, mobile, fax, email and the agreement fields come from CompanyPref instead:
 * they are loaded in the full constructor and written back on persist. Each setter except
 * setCompanyId stores the value, reports the change under a property name and marks the object
 * modified, and getValidateInfo keys its rules on those same names. NIP also gets a weighted
 * checksum unless Debug mode is on.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Debug;
import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CompanyRepository;
import pl.zallatia.android.wapromobile.utils.preferences.CompanyPref;

public class Company extends BasePersistanceEntityElement {

    /**
     * Field labels passed to EntityValidationHelper alongside each check in getValidateInfo; the
     * constants below serve the same purpose.
     */
    private static final String FieldNameLabel = "Imie";
    private static final String FieldSurnameLabel = "Nazwisko";
    private static final String FieldPhoneLabel = "Numer telefonu";
    private static final String FieldEmailLabel = "E-mail";

    private static final String FieldCompanyNameLabel = "Nazwa";
    private static final String FieldCompanyFullNameLabel = "Pełna nazwa";
    private static final String FieldNipLabel = "Nip";
    private static final String FieldRegonLabel = "Regon";
    private static final String FieldPostalCodeLabel = "Kod pocztowy";
    private static final String FieldCityLabel = "Miasto";
    private static final String FieldStreetLabel = "Ulica";
    private static final String FieldLocumNumberLabel = "Numer lokalu";

    private static final String FieldBankNameLabel = "Nazwa banku";
    private static final String FieldAccountNumberLabel = "Numer rachunku";

    private static final String FieldDefaultTillIdLabel = "Kasa";

    private static final String FieldPrintHeaderLabel = "Nagłowek na wydruku";
    private static final String FieldPrintFooterLabel = "Stopka na wydruku";

    /**
     * Returned as the NIP error when the checksum fails outside debug mode.
     */
    private static final String WrongNipLabel = "Podany numer Nip jest niepoprawny";

    /**
     * Shared entity descriptor used by the no-arg and full constructors and by the seller details
     * below.
     */
    private static final Entity _entity = new Entity(EntityType.Company.getValue());

    /**
     * Together with the fields down to _emailForAgreement, these are backed by CompanyPref rather
     * than by the repository; see loadDataFromPreferences and saveDataToPreferences.
     */
    private String _name;
    private String _surname;
    private String _phone;
    private String _email;

    private String _mobilePhone;
    private String _fax;
    private Boolean _isAgreement;
    private Boolean _isAgreementEmail;
    private String _emailForAgreement;

    /**
     * Created with each Company from the shared descriptor, and persisted after the company itself
     * and its preferences.
     */
    private SelerDetails _selerDetails = new SelerDetails(_entity);


    /**
     * Company data from here on is filled only by the full constructor or by setters.
     */
    private Integer _companyId;
    private String _companyName;
    private String _companyFullName;

    private String _nip;
    private String _regon;
    private String _postalCode;
    private String _city;
    private String _street;
    private String _locumNumber;
    private String _remarks;

    private String _bankName;
    private String _accountNumber;

    private Integer _defaultTillId;

    private String _printHeader;
    private String _printFooter;

    /**
     * Created lazily on the first load or save and then reused, so both directions go through one
     * preferences object.
     */
    private CompanyPref _companyPref;

    /**
     * Leaves every field null, including the preference-backed ones, because only the full
     * constructor loads preferences.
     */
    public Company() {
        super(_entity);
    }

    public Company(Entity entity) {
        super(entity);
    }

    /**
     * The full constructor chains here so the CompanyId identity is attached before any field is
     * set.
     */
    public Company(Entity entity, EntityIdentity identity) {
        super(entity);
        super.setIdentity(identity);
    }

    public Company(Integer companyId, String companyName, String companyFullName, String nip,
                   String regon, String postalCode, String city, String street, String locumNumber,
                   String remarks, String bankName, String accountNumber,
                   Integer defaultTillId, String printHeader, String printFooter) {

        // Uses the same "CompanyId" identity key that find builds, so a constructed instance and a
        // looked-up one share a key name.
        this(_entity, new EntityIdentity("CompanyId", companyId));

        this._companyId = companyId;
        this._companyName = companyName;
        this._companyFullName = companyFullName;

        this._nip = nip;
        this._regon = regon;
        this._postalCode = postalCode;
        this._city = city;
        this._street = street;
        this._locumNumber = locumNumber;
        this._remarks = remarks;

        this._bankName = bankName;
        this._accountNumber = accountNumber;

        this._defaultTillId = defaultTillId;

        this._printHeader = printHeader;
        this._printFooter = printFooter;

        // Runs last, after all arguments have been copied; it needs Application.getInstance() to
        // supply a context for CompanyPref.
        loadDataFromPreferences();
    }

    /**
     * Overwrites all nine contact and agreement fields with what CompanyPref holds, so calling it
     * after those setters would replace unsaved edits.
     */
    private void loadDataFromPreferences() {
        if (_companyPref == null) {
            _companyPref = new CompanyPref(Application.getInstance().getApplication().getApplicationContext());
        }
        this._name = _companyPref.getName();
        this._surname = _companyPref.getSurname();
        this._phone = _companyPref.getPhone();
        this._mobilePhone = _companyPref.getMobilePhone();
        this._fax = _companyPref.getFax();
        this._email = _companyPref.getEmail();
        this._isAgreement = _companyPref.getIsAgreement();
        this._isAgreementEmail = _companyPref.getIsAgreementEmail();
        this._emailForAgreement = _companyPref.getEmailForAgreement();
    }

    /**
     * Order matters: the base persist runs first, so if it throws, neither the preferences nor the
     * seller details are written; seller details are saved last.
     */
    @Override
    public void persist() throws Exception {
        super.persist();
        saveDataToPreferences();
        _selerDetails.persist();
    }

    /**
     * Writes the same nine fields back, nulls included, then calls Save so the values are there
     * for the next loadDataFromPreferences.
     */
    private void saveDataToPreferences() {
        if (_companyPref == null) {
            _companyPref = new CompanyPref(Application.getInstance().getApplication().getApplicationContext());
        }
        _companyPref.setName(_name);
        _companyPref.setSurname(_surname);
        _companyPref.setPhone(_phone);
        _companyPref.setMobilePhone(_mobilePhone);
        _companyPref.setFax(_fax);
        _companyPref.setEmail(_email);
        _companyPref.setIsAgreement(_isAgreement);
        _companyPref.setIsAgreementEmail(_isAgreementEmail);
        _companyPref.setEmailForAgreement(_emailForAgreement);
        _companyPref.Save();
    }

    public Integer getCompanyId() {
        return this._companyId;
    }

    /**
     * Unlike the other setters, this neither reports a change nor marks the object modified, and
     * the identity set at construction keeps the old id.
     */
    public void setCompanyId(Integer companyId) throws Exception {
        this._companyId = companyId;
    }

    public String getCompanyName() {
        return this._companyName;
    }

    /**
     * Every setter below follows this pattern. The field is written first, so anything triggered
     * by onPropertyChange sees the new value through the getter. The name passed must match the
     * key getValidateInfo compares against.
     */
    public void setCompanyName(String companyName) throws Exception {
        this._companyName = companyName;
        this.onPropertyChange("CompanyName", companyName);
        this.modified();
    }

    public String getCompanyFullName() {
        return this._companyFullName;
    }

    public void setCompanyFullName(String companyFullName) throws Exception {
        this._companyFullName = companyFullName;
        this.onPropertyChange("CompanyFullName", companyFullName);
        this.modified();
    }

    public String getNip() {
        return this._nip;
    }

    public void setNip(String nip) throws Exception {
        this._nip = nip;
        this.onPropertyChange("Nip", nip);
        this.modified();
    }

    public String getRegon() {
        return this._regon;
    }

    public void setRegon(String regon) throws Exception {
        this._regon = regon;
        this.onPropertyChange("Regon", regon);
        this.modified();
    }

    public String getPostalCode() {
        return this._postalCode;
    }

    public void setPostalCode(String postalCode) throws Exception {
        this._postalCode = postalCode;
        this.onPropertyChange("PostalCode", postalCode);
        this.modified();
    }

    public String getCity() {
        return this._city;
    }

    public void setCity(String city) throws Exception {
        this._city = city;
        this.onPropertyChange("City", city);
        this.modified();
    }

    public String getStreet() {
        return this._street;
    }

    public void setStreet(String street) throws Exception {
        this._street = street;
        this.onPropertyChange("Street", street);
        this.modified();
    }

    public String getLocumNumber() {
        return this._locumNumber;
    }

    public void setLocumNumber(String locumNumber) throws Exception {
        this._locumNumber = locumNumber;
        this.onPropertyChange("LocumNumber", locumNumber);
        this.modified();
    }

    public String getRemarks() {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception {
        this._remarks = remarks;
        this.onPropertyChange("Remarks", remarks);
        this.modified();
    }

    public String getBankName() {
        return this._bankName;
    }

    public void setBankName(String bankName) throws Exception {
        this._bankName = bankName;
        this.onPropertyChange("BankName", bankName);
        this.modified();
    }

    public String getAccountNumber() {
        return this._accountNumber;
    }

    public void setAccountNumber(String accountNumber) throws Exception {
        this._accountNumber = accountNumber;
        this.onPropertyChange("AccountNumber", accountNumber);
        this.modified();
    }

    public Integer getDefaultTillId() {
        return this._defaultTillId;
    }

    public void setDefaultTillId(Integer defaultTillId) throws Exception {
        this._defaultTillId = defaultTillId;
        this.onPropertyChange("DefaultTillId", defaultTillId);
        this.modified();
    }

    public String getPrintHeader() {
        return this._printHeader;
    }

    public void setPrintHeader(String printHeader) throws Exception {
        this._printHeader = printHeader;
        this.onPropertyChange("PrintHeader", printHeader);
        this.modified();
    }

    public String getPrintFooter() {
        return this._printFooter;
    }

    public void setPrintFooter(String printFooter) throws Exception {
        this._printFooter = printFooter;
        this.onPropertyChange("PrintFooter", printFooter);
        this.modified();
    }

    /**
     * The repository is built with a null argument and its result is cast, so it must return a
     * Company for this identity.
     */
    public static Company find(int companyId) throws Exception {
        CompanyRepository companyRepository = new CompanyRepository(null);
        EntityIdentity identity = new EntityIdentity("CompanyId", companyId);
        return (Company) companyRepository.find(identity);
    }

    /**
     * Only company name, full name and default till must be non-null here; NIP, address and
     * contact fields do not count.
     */
    public boolean isReady() {
        return this._companyName != null &&
                this._companyFullName != null &&
                this._defaultTillId != null;
    }

    /**
     * Returns null when isConnectionAvailable rejects the property, or when the name matches no
     * branch, as with MobilePhone, Fax, Remarks and the agreement fields.
     */
    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        if (isConnectionAvailable(propertyName)) {
            if (propertyName.equals("DefaultTillId")) {
                return EntityValidationHelper.validateId(propertyName, FieldDefaultTillIdLabel, this._defaultTillId, true);
            }
            // The numbers are length limits handed to the helper: 50 for name, city, street and
            // unit number; 200 for full name, bank and account; 20 for NIP; 30 for REGON; 10 for
            // postal code; and 500 for the print texts.
            if (propertyName.equals("CompanyName")) {
                return EntityValidationHelper.validateText(propertyName, FieldCompanyNameLabel, this._companyName, 50, true);
            }
            if (propertyName.equals("CompanyFullName")) {
                return EntityValidationHelper.validateText(propertyName, FieldCompanyFullNameLabel, this._companyFullName, 200, true);
            }
            if (propertyName.equals("Nip")) {
                // In debug mode the checksum result is ignored and NIP goes straight to the
                // generic code check; a null or empty NIP passes isNipValid and also reaches that
                // check.
                if (!this.isNipValid() && !Debug.isDebug()) {
                    return EntityValidationHelper.getErrorValidation(propertyName, WrongNipLabel);
                } else {
                    return EntityValidationHelper.validateCode(propertyName, FieldNipLabel, this._nip, 20, true);
                }
            }
            // The final flag is false for REGON, bank name, account number and both print texts,
            // and true for every other field checked here.
            if (propertyName.equals("Regon")) {
                return EntityValidationHelper.validateText(propertyName, FieldRegonLabel, this._regon, 30, false);
            }
            if (propertyName.equals("PostalCode")) {
                return EntityValidationHelper.validateCode(propertyName, FieldPostalCodeLabel, this._postalCode, 10, true);
            }
            if (propertyName.equals("City")) {
                return EntityValidationHelper.validateText(propertyName, FieldCityLabel, this._city, 50, true);
            }
            if (propertyName.equals("Street")) {
                return EntityValidationHelper.validateText(propertyName, FieldStreetLabel, this._street, 50, true);
            }
            if (propertyName.equals("LocumNumber")) {
                return EntityValidationHelper.validateText(propertyName, FieldLocumNumberLabel, this._locumNumber, 50, true);
            }
            if (propertyName.equals("BankName")) {
                return EntityValidationHelper.validateText(propertyName, FieldBankNameLabel, this._bankName, 200, false);
            }
            if (propertyName.equals("AccountNumber")) {
                return EntityValidationHelper.validateText(propertyName, FieldAccountNumberLabel, this._accountNumber, 200, false);
            }
            if (propertyName.equals("PrintHeader")) {
                return EntityValidationHelper.validateText(propertyName, FieldPrintHeaderLabel, this._printHeader, 500, false);
            }
            if (propertyName.equals("PrintFooter")) {
                return EntityValidationHelper.validateText(propertyName, FieldPrintFooterLabel, this._printFooter, 500, false);
            }
            // The four contact fields use the helper overload that takes no length limit.
            if (propertyName.equals("Name")) {
                return EntityValidationHelper.validateText(propertyName, FieldNameLabel, this._name, true);
            }
            if (propertyName.equals("Surname")) {
                return EntityValidationHelper.validateText(propertyName, FieldSurnameLabel, this._surname, true);
            }
            if (propertyName.equals("Phone")) {
                return EntityValidationHelper.validateText(propertyName, FieldPhoneLabel, this._phone, true);
            }
            if (propertyName.equals("Email")) {
                return EntityValidationHelper.validateText(propertyName, FieldEmailLabel, this._email, true);
            }
        }
        return null;
    }

    /**
     * A null or empty NIP counts as valid; otherwise dashes and spaces are stripped and exactly
     * ten characters must remain, else the result is false.
     */
    private boolean isNipValid() {
        boolean isValid = true;
        if (this._nip != null && this._nip.length() > 0) {
            String nip = this._nip.replace("-", "").replace(" ", "");
            // Weights for the first nine digits. For example, "123-456-32-18" becomes 1234563218,
            // which gives 6+10+21+8+15+24+15+12+7 = 118, and 118 mod 11 = 8 matches the last
            // digit, so it passes.
            int[] multipliers = new int[]{6, 5, 7, 2, 3, 4, 5, 6, 7};
            if (nip.length() == 10) {
                int sum = 0;
                for (int i = 0; i < 9; i++)
                    sum += (nip.charAt(i) - '0') * multipliers[i];
                // Valid only when the weighted sum modulo 11 equals the tenth character minus '0'.
                isValid = (sum % 11) == (nip.charAt(9) - '0');
            } else {
                isValid = false;
            }
        }
        return isValid;
    }

    public String getSurname() {
        return this._surname;
    }

    public void setSurname(String surname) throws Exception {
        this._surname = surname;
        this.onPropertyChange("Surname", surname);
        this.modified();
    }

    public String getName() {
        return this._name;
    }

    public void setName(String name) throws Exception {
        this._name = name;
        this.onPropertyChange("Name", name);
        this.modified();
    }

    public String getPhone() {
        return this._phone;
    }

    public void setPhone(String phone) throws Exception {
        this._phone = phone;
        this.onPropertyChange("Phone", phone);
        this.modified();
    }

    public String getMobilePhone() {
        return this._mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) throws Exception {
        this._mobilePhone = mobilePhone;
        this.onPropertyChange("MobilePhone", mobilePhone);
        this.modified();
    }

    public String getFax() {
        return this._fax;
    }

    public void setFax(String fax) throws Exception {
        this._fax = fax;
        this.onPropertyChange("Fax", fax);
        this.modified();
    }

    public String getEmail() {
        return this._email;
    }

    public void setEmail(String email) throws Exception {
        this._email = email;
        this.onPropertyChange("Email", email);
        this.modified();
    }

    /**
     * Boxed Boolean that stays null on instances built without preferences, such as by the no-arg
     * constructor, so unboxing callers must check for null.
     */
    public Boolean isAgreement() {
        return this._isAgreement;
    }

    /**
     * Reports the change as "Agreement", while the email flag uses "IsAgreementEmail"; listeners
     * keyed on property names must use these exact strings.
     */
    public void setisAgreement(Boolean isAgreement) throws Exception {
        this._isAgreement = isAgreement;
        this.onPropertyChange("Agreement", isAgreement);
        this.modified();
    }

    public Boolean isAgreementEmail() {
        return this._isAgreementEmail;
    }

    public void setisAgreementEmail(Boolean isAgreementEmail) throws Exception {
        this._isAgreementEmail = isAgreementEmail;
        this.onPropertyChange("IsAgreementEmail", isAgreementEmail);
        this.modified();
    }

    public String getEmailForAgreement() {
        return this._emailForAgreement;
    }

    public void setEmailForAgreement(String emailForAgreement) throws Exception {
        this._emailForAgreement = emailForAgreement;
        this.onPropertyChange("EmailForAgreement", emailForAgreement);
        this.modified();
    }

    /**
     * Returns the held SelerDetails instance, so edits made through it are saved by the next
     * Company persist.
     */
    public SelerDetails getSelerDetails() {
        return _selerDetails;
    }
}
