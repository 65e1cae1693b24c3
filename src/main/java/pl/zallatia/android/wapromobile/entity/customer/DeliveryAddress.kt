/*
 * Represents a customer's delivery address as a persistable entity, with per-property validation
 * and static lookups through a delivery address repository. Data enters through constructors,
 * which write backing fields directly, or through setters. For every field except the two ids, a
 * setter stores the value, calls onPropertyChange with the field's name and then calls modified().
 * The country code setter normalises its input, and the stored value decides which postal code
 * validator getValidateInfo uses. Validation runs only when isConnectionAvailable allows it for
 * the requested property. The companion functions and existDefaultDeliveryAddress each create a
 * new repository with a null argument on every call.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper

class DeliveryAddress : BasePersistanceEntityElement {
    private var _deliveryAddressId: Int? = null
    private var _customerId: Int? = null
    private var _isDefault: Int? = null
    private var _firstName: String? = null
    private var _lastName: String? = null
    private var _firmName: String? = null
    private var _phoneNo: String? = null
    private var _street: String? = null
    private var _locumNumber: String? = null
    private var _postalCode: String? = null
    private var _city: String? = null
    private var _countryCode: String? = null
    private var _email: String? = null
    private var _remarks: String? = null
    private var _RODOanonimized: Int? = null

    constructor(entity: Entity) : super(entity) {
    }

    constructor(entity: Entity, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Uses the companion's single Entity descriptor, shared by every instance made this way.
     */
    constructor() : this(_entity) {
    }

    constructor(deliveryAddressId: Int?, customerId: Int?, default: Int?, firstName: String?, lastName: String?, firmName: String?, phoneNo: String?, street: String?, locumNumber: String?, postalCode: String?, city: String?, countryCode: String?, email: String?, remarks: String?, RODOanonimized: Int?) :
            this(_entity, deliveryAddressId, customerId, default, firstName, lastName, firmName, phoneNo, street, locumNumber, postalCode, city, countryCode, email, remarks, RODOanonimized) {
    }

    /**
     * Sets the identity keyed on DeliveryAddressId before assigning fields; the assignments bypass
     * the setters, so no change notification fires and countryCode is stored unnormalised,
     * possibly null.
     */
    constructor(entity: Entity, deliveryAddressId: Int?, customerId: Int?, default: Int?, firstName: String?, lastName: String?, firmName: String?, phoneNo: String?, street: String?, locumNumber: String?, postalCode: String?, city: String?, countryCode: String?, email: String?, remarks: String?, RODOanonimized: Int?) : this(entity, EntityIdentity("DeliveryAddressId", deliveryAddressId)) {
        _deliveryAddressId = deliveryAddressId
        this._customerId = customerId
        _isDefault = default
        _firstName = firstName
        _lastName = lastName
        _firmName = firmName
        this._phoneNo = phoneNo
        _street = street
        _locumNumber = locumNumber
        _postalCode = postalCode
        _city = city
        _countryCode = countryCode
        _email = email
        _remarks = remarks
        _RODOanonimized = RODOanonimized
    }

    var deliveryAddressId: Int?
        get() = _deliveryAddressId
        set(value) {
            _deliveryAddressId = value
        }
    var customerId: Int?
        get() = _customerId
        set(value) {
            _customerId = value
        }
    var isDefault: Int?
        get() = _isDefault
        /**
         * Gives the Java setter the name setisDefault instead of the setDefault that Kotlin would
         * derive from an is-prefixed property; the change is reported under the name Default.
         */
        @JvmName("setisDefault")
        set(value) {
            _isDefault = value
            onPropertyChange("Default", value)
            modified()
        }
    var firstName: String?
        get() {

            return _firstName
        }
        set(value) {
            _firstName = value
            onPropertyChange("FirstName", value)
            modified()
        }
    var lastName: String?
        get() = _lastName
        set(value) {
            _lastName = value
            onPropertyChange("LastName", value)
            modified()
        }
    var firmName: String?
        get() = _firmName
        set(value) {
            _firmName = value
            onPropertyChange("FirmName", value)
            modified()
        }
    var phoneNo: String?
        get() = _phoneNo
        set(value) {
            _phoneNo = value
            onPropertyChange("PhoneNo", value)
            modified()
        }
    var street: String?
        get() = _street
        set(value) {
            _street = value
            onPropertyChange("Street", value)
            modified()
        }
    var locumNumber: String?
        get() = _locumNumber
        set(value) {
            _locumNumber = value
            onPropertyChange("LocumNumber", value)
            modified()
        }
    var postalCode: String?
        get() = _postalCode
        set(value) {
            _postalCode = value
            onPropertyChange("PostalCode", value)
            modified()
        }
    var city: String?
        get() = _city
        set(value) {
            _city = value
            onPropertyChange("City", value)
            modified()
        }
    var countryCode: String?
        get() = _countryCode
        set(value) {
            // A null or empty input stores PL, so after any setter call the country code is
            // non-null.
            if(value == "" || value == null) {
                _countryCode = "PL"
            } else {
                // For values of the form "<code> - <name>" only the code part is kept
                _countryCode = if (value.contains(" - ")) value.split(" - ")[0] else value
            }
            // Reports the stored, normalised value rather than the raw input: setting "DE -
            // Germany" stores and reports "DE", only the text before the first " - " is kept, and
            // setting "" reports "PL".
            onPropertyChange("CountryCode", _countryCode)
            modified()
        }
    var email: String?
        get() = _email
        set(value) {
            _email = value
            onPropertyChange("Email", value)
            modified()
        }
    var remarks: String?
        get() = _remarks
        set(value) {
            _remarks = value
            onPropertyChange("Remarks", value)
            modified()
        }
    var RODOanonimized: Int?
        get() = _RODOanonimized
        set(value) {
            _RODOanonimized = value
            onPropertyChange("RODOanonimized", value)
            modified()
        }

    /**
     * Passes this address's customer id to the repository's existsDefaultDeliveryAddress check,
     * with null replaced by 0, together with its own id, which may be null.
     */
    fun existDefaultDeliveryAddress(): Boolean {
        val deliveryAddressRepository = pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository(null)
        return deliveryAddressRepository.existsDefaultDeliveryAddress(_customerId ?: 0, _deliveryAddressId)
    }

    override fun getValidateInfo(propertyName: String): PropertyValidation? {
        // When isConnectionAvailable returns false for the property, or the name matches no
        // branch, the method returns null.
        if (isConnectionAvailable(propertyName)) {
            // Each branch passes the property name, a display label, the current backing value, a
            // maximum length of 50 (200 for Remarks) and a required flag, which is true only for
            // Street, PostalCode and City.
            when (propertyName) {
                "Street" -> return EntityValidationHelper.validateText(propertyName, "Ulica", _street, 50, true)
                "Remarks" -> return EntityValidationHelper.validateText(propertyName, FieldRemarksLabel, _remarks, 200, false)
                "LastName" -> return EntityValidationHelper.validateText(propertyName, FieldLastNameLabel, _lastName, 50, false)
                "FirmName" -> return EntityValidationHelper.validateText(propertyName, FieldFirmNameLabel, _firmName, 50, false)
                "PostalCode" -> {
                    // Only the exact string PL selects the postal code format check; any other
                    // code, or a null one left by a constructor, falls back to plain text
                    // validation with the same length and required rules.
                    if ("PL" == _countryCode) {
                        return EntityValidationHelper.validatePostalCode(propertyName, "Kod pocztowy", _postalCode, 50, true)
                    }
                    return EntityValidationHelper.validateText(propertyName, "Kod pocztowy", _postalCode, 50, true)
                }
                "City" -> return EntityValidationHelper.validateText(propertyName, "Miasto", _city, 50, true)
                "LocumNumber" -> return EntityValidationHelper.validateText(propertyName, "Numer lokalu", _locumNumber, 50, false)
                "Email" -> return EntityValidationHelper.validateText(propertyName, FieldEmailLabel, _email, 50, false)
                "CountryCode" -> return EntityValidationHelper.validateText(propertyName, "Kod kraju", _countryCode, 50, false)
                "PhoneNo" -> return EntityValidationHelper.validateText(propertyName, FieldPhoneNoLabel, _phoneNo, 50, false)
                "FirstName" -> return EntityValidationHelper.validateText(propertyName, FieldFirstNameLabel, _firstName, 50, false)
            }
        }
        return null
    }

    companion object {
        private val _entity = Entity(EntityType.DeliveryAddress.value)

        /**
         * Display labels passed to the validators for fields that use a named constant; the other
         * fields pass literal labels inline.
         */
        private val FieldFirstNameLabel = "Imię"
        private val FieldLastNameLabel = "Nazwisko"
        private val FieldFirmNameLabel = "Nazwa firmy"
        private val FieldPhoneNoLabel = "Telefon"
        private val FieldEmailLabel = "Email"
        private val FieldRemarksLabel = "Uwagi"

        /**
         * Looks the address up by a DeliveryAddressId identity; the non-null cast throws if the
         * repository returns null or another type.
         */
        @JvmStatic
        fun find(deliveryAddressId: Int): DeliveryAddress {
            return pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository(null).find(EntityIdentity("DeliveryAddressId", deliveryAddressId)) as DeliveryAddress
        }

        /**
         * The cast to List<DeliveryAddress> is unchecked for its elements, so a wrong element type
         * shows up only when an element is used; a null customerId is passed into the identity
         * unchanged.
         */
        @JvmStatic
        fun getDeliveryAddressList(customerId: Int?): List<DeliveryAddress> {
            return pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository(null).getDeliveryAddressList(EntityIdentity("CustomerId", customerId)) as List<DeliveryAddress>
        }

        /**
         * Delegates to the repository's findDefault for the customer and applies the same throwing
         * non-null cast as find.
         */
        @JvmStatic
        fun GetFirstDefaultDeliveryAddress(customerId: Int): DeliveryAddress {
            return pl.zallatia.android.wapromobile.repository.customer.DeliveryAddressRepository(null).findDefault(customerId) as DeliveryAddress
        }
    }
}
