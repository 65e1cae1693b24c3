/*
 * Holds a customer's bank account with validation and a bank number derived from the account
 * number. Most setters store a value and then call onPropertyChange and modified. Setting the
 * account number also runs getBehaviors("BankNumber"), which strips the number, takes a result
 * code from SysUtils.validateBankAccountNRB, cuts the bank number out through setBankNumber and
 * reports whether that field is read-only. getValidateInfo checks the text fields, and find and
 * getDefaultBank go through CustomerBankAccountRepository.
 */
package pl.zallatia.android.wapromobile.entity.customer;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.Behavior;
import ZallaTia.Common.Validation.BehaviorType;
import ZallaTia.Common.Validation.PropertyBehavior;
import ZallaTia.Common.Validation.PropertyValidation;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.customer.CustomerBankAccountRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class CustomerBankAccount extends BasePersistanceEntityElement {

    /**
     * Polish display labels passed to text validation, one per field.
     */
    private static final String FieldBankNameLabel = "Nazwa banku";
    private static final String FieldBankNumberLabel = "Numer banku";
    private static final String FieldAccountNumberLabel = "Numer rachunku";
    private static final String FieldDescriptionLabel = "Opis";

    private static final Entity _entity = new Entity(EntityType.CustomerBankAccount.getValue());

    public CustomerBankAccount(Entity entity) {
        super(entity);
    }

    public CustomerBankAccount(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        this.setIdentity(entityIdentity);
    }

    public CustomerBankAccount() {
        this(_entity);
    }

    public CustomerBankAccount(Integer accountId, Integer customerId, String bankName,
                               String bankNumber, String accountNumber, Boolean isDefault,
                               String description) {
        // The account id is both the "AccountId" identity key and a field, and the fields are
        // assigned directly, so no change notifications fire.
        this(_entity, new EntityIdentity("AccountId", accountId));
        _accountId = accountId;
        _customerId = customerId;
        _bankName = bankName;
        _bankNumber = bankNumber;
        _accountNumber = accountNumber;
        _isDefault = isDefault;
        _description = description;
    }

    private Integer _accountId;

    public Integer getAccountId() {
        return _accountId;
    }

    /**
     * Unlike the other setters, setAccountId and setCustomerId assign without calling
     * onPropertyChange or modified.
     */
    public void setAccountId(Integer value) {
        _accountId = value;
    }

    private Integer _customerId;

    public Integer getCustomerId() {
        return _customerId;
    }

    public void setCustomerId(Integer value) {
        _customerId = value;
    }

    private String _bankName;

    public String getBankName() {
        return _bankName;
    }

    public void setBankName(String value) throws Exception {
        _bankName = value;
        onPropertyChange("BankName", value);
        modified();
    }

    private String _bankNumber;

    public String getBankNumber() {
        return _bankNumber;
    }

    public void setBankNumber(String value) throws Exception {
        _bankNumber = value;
        onPropertyChange("BankNumber", value);
        modified();
    }

    private String _accountNumber;

    public String getAccountNumber() {
        return _accountNumber;
    }

    public void setAccountNumber(String value) throws Exception {
        _accountNumber = value;
        onPropertyChange("AccountNumber", value);
        // The new account number must be stored first because getBehaviors reads it; that call
        // itself sets the bank number, so one change updates both fields and publishes the
        // ReadOnly behavior before modified runs.
        onPropertyBehaviorChange(getBehaviors("BankNumber"));
        modified();
    }

    private Boolean _isDefault;

    public Boolean isDefault() {
        return _isDefault;
    }

    public void setisDefault(Boolean value) throws Exception {
        _isDefault = value;
        onPropertyChange("IsDefault", value);
        modified();
    }

    private String _description;

    public String getDescription() {
        return _description;
    }

    public void setDescription(String value) throws Exception {
        _description = value;
        onPropertyChange("Description", value);
        modified();
    }

    public static CustomerBankAccount find(int accountId) throws Exception {
        // Looks the account up by the "AccountId" identity and casts the repository result to
        // CustomerBankAccount.
        return (CustomerBankAccount) new CustomerBankAccountRepository(null).find(
                new EntityIdentity("AccountId", accountId));
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        // Only when isConnectionAvailable allows the property are the four text fields checked,
        // each with its label, current value, a number (100, 10, 100, 50) and a flag that is true
        // for bank name and account number; any other name, or no connection, gives null.
        if (isConnectionAvailable(propertyName)) {
            if (propertyName.equals("BankName")) {
                return EntityValidationHelper.validateText(
                        propertyName,
                        CustomerBankAccount.FieldBankNameLabel,
                        this._bankName, 100, true);
            } else if (propertyName.equals("BankNumber")) {
                return EntityValidationHelper.validateText(
                        propertyName,
                        CustomerBankAccount.FieldBankNumberLabel,
                        this._bankNumber, 10, false);
            } else if (propertyName.equals("AccountNumber")) {
                return EntityValidationHelper.validateText(
                        propertyName,
                        CustomerBankAccount.FieldAccountNumberLabel,
                        this._accountNumber, 100, true);
            } else if (propertyName.equals("Description")) {
                return EntityValidationHelper.validateText(
                        propertyName,
                        CustomerBankAccount.FieldDescriptionLabel,
                        this._description, 50, false);
            }
        }
        return null;
    }

    @Override
    public PropertyBehavior getBehaviors(String propertyName) throws Exception {
        List<Behavior> behaviors = null;

        if (propertyName.equals("BankNumber")) {
            boolean isExtracted = false;
            behaviors = new ArrayList<Behavior>();

            String accountNumber = Cloner.clone(getAccountNumber());

            if (accountNumber != null) {
                // Dashes and spaces are removed before measuring and slicing, so the cut counts
                // digits only.
                accountNumber = accountNumber.replace("-", "").replace(" ", "");
                int accountNumberLength = accountNumber.length();
                int startIndex = 0;
                int endIndex;

                int validateAccountNumberResult = validateAccountNumber();
                // Results 1 and 2 take characters 2 to 9, skipping the first two, and any other
                // result takes the first eight; only result 1 marks the field read-only. A
                // 26-digit number with result 1 yields its third to tenth digits and ReadOnly
                // true.
                switch (validateAccountNumberResult) {
                    case 2:
                        endIndex = 10;
                        startIndex = 2;
                        break;

                    case 1:
                        isExtracted = true;
                        endIndex = 10;
                        startIndex = 2;
                        break;

                    default:
                        endIndex = 8;
                        break;
                }


                // Clamping keeps substring in bounds for short input. "12345" with result 0 drops
                // endIndex from 8 to 5 and gives "12345", while a one-character number with result
                // 2 sets both indices to 1 and gives "".
                if (startIndex > accountNumberLength)
                    startIndex = accountNumberLength;

                if (endIndex > accountNumberLength)
                    endIndex = accountNumberLength;

                setBankNumber(accountNumber.substring(startIndex, endIndex));
            } else {
                // The account number is null here, so the bank number becomes null.
                this.setBankNumber(accountNumber);
            }

            Behavior readOnlyBehavior = new Behavior();
            readOnlyBehavior.setBehaviorType(BehaviorType.ReadOnly);
            // True only when the bank number came from a result-1 cut, and false for every other
            // result and for a null account number.
            readOnlyBehavior.setValue(isExtracted);
            behaviors.add(readOnlyBehavior);
        }

        // Other property names fall back to the superclass behaviors.
        return (behaviors == null) ? super.getBehaviors(propertyName) :
                new PropertyBehavior(propertyName, behaviors);
    }

    /**
     * Returns 0 for a null account number or one that is empty after stripping, without calling
     * SysUtils; otherwise it returns the code SysUtils.validateBankAccountNRB gives.
     */
    private int validateAccountNumber() {
        int validateResult = 0;

        String accountNumber = Cloner.clone(getAccountNumber());

        if (accountNumber != null) {

            accountNumber = accountNumber.replace("-", "").replace(" ", "");

            if (accountNumber.length() > 0) {
                validateResult = SysUtils.validateBankAccountNRB(accountNumber);

            }
        }

        return validateResult;
    }

    public CustomerBankAccount getDefaultBank() throws LibraryException, Exception {
        // Passes both this account's customer id and its own id to the repository, and either may
        // still be null if never set.
        return new CustomerBankAccountRepository(null).getDefaultBank(this._customerId,
                this._accountId);
    }
}
