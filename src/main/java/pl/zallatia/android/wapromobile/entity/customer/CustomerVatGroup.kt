/*
 * Holds one customer group assignment record as a persistable entity tied to a single shared
 * Entity descriptor for its type. Instances come either from an explicit Entity, optionally with
 * an identity, or from the companion's shared descriptor. The full-argument constructor keys the
 * identity on CustomerGroupAssignmentId and fills the backing fields directly. Setters for type,
 * dateFrom, dateTo and role call onPropertyChange with the property's name and then modified(),
 * while the three id setters only store the value. getValidateInfo reports nothing for any
 * property.
 */
package pl.zallatia.android.wapromobile.entity.customer

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity
import ZallaTia.Common.Validation.PropertyValidation
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import java.util.Date

class CustomerVatGroup : BasePersistanceEntityElement {
    private var _customerGroupAssignmentId: Int? = null
    private var _customerId: Int? = null
    private var _type: String? = null
    private var _customerGroupId: Int? = null
    private var _dateFrom: Date? = null
    private var _dateTo: Date? = null
    private var _role: Int? = null

    constructor(entity: Entity) : super(entity) {
    }

    constructor(entity: Entity, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    constructor() : this(_entity) {
    }

    /**
     * Sets the identity from the assignment id before the fields are assigned; the fields are
     * written directly, so no change notification or modified() call happens during construction.
     */
    constructor(customerGroupAssignmentId: Int?, customerId: Int?, type: String?, customerGroupId: Int?, dateFrom: Date?, dateTo: Date?,
    role: Int?) : this(_entity, EntityIdentity("CustomerGroupAssignmentId", customerGroupAssignmentId)) {
        _customerGroupAssignmentId = customerGroupAssignmentId
        _customerId = customerId
        _type = type
        _customerGroupId = customerGroupId
        _dateFrom = dateFrom
        _dateTo = dateTo
        _role = role
    }

    /**
     * The id setters skip onPropertyChange and modified(), so changing only an id does not go
     * through those calls.
     */
    var customerGroupAssignmentId: Int? 
        get() = _customerGroupAssignmentId
        set(value) {
            _customerGroupAssignmentId = value 
        }
    var customerId: Int? 
        get() = _customerId
        set(value) {
            _customerId = value 
        }
    var type: String? 
        get() = _type 
        set(value) {
            _type = value 
            onPropertyChange("Type", value)
            modified()
        }
    var customerGroupId: Int?
        get() =  _customerGroupId
        set(value) {
            _customerGroupId = value
        }
    var dateFrom: Date? 
        get() =  _dateFrom
        set(value) {
            _dateFrom = value 
            onPropertyChange("DateFrom", value)
            modified()
        }
    var dateTo: Date? 
        get() =  _dateTo
        set(value) {
            _dateTo = value 
            onPropertyChange("DateTo", value)
            modified()
        }
    var role: Int?
        get() =  _role
        set(value) {
            _role = value
            onPropertyChange("Role", value)
            modified()
        }

    override fun getValidateInfo(propertyName : String): PropertyValidation? {
        return null
    }

    companion object {
        private val _entity = Entity(EntityType.CustomerVatGroup.value)
    }
}
