/*
 * Describes one warehouse location as a persistence entity, with nullable fields for ids, size,
 * capacity, activity flag and path data, each exposed through a property backed by a private
 * field. Instances come either from an existing Entity, which leaves every field null, or from the
 * full-value constructor. That constructor ties the instance to one Entity shared by all Locations
 * built this way and copies each argument into its field. No field is checked or derived, and
 * callers read and write them freely after construction.
 */
package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class Location : BasePersistanceEntityElement {

    companion object {
        /**
         * Created once from the Location entity type value and passed to the superclass by every
         * full-value constructor call.
         */
        private val _entity = Entity(EntityType.Location.getValue())
    }

    private var _locationId: Int? = null
    var locationId: Int?
        get() = _locationId
        set(value) { _locationId = value }

    private var _companyId: Int? = null
    var companyId: Int?
        get() = _companyId
        set(value) { _companyId = value }

    private var _warehouseId: Int? = null
    var warehouseId: Int?
        get() = _warehouseId
        set(value) { _warehouseId = value }

    private var _description: String? = null
    var description: String?
        get() = _description
        set(value) { _description = value }

    private var _name: String? = null
    var name: String?
        get() = _name
        set(value) { _name = value }

    private var _locationTypeId: Int? = null
    var locationTypeId: Int?
        get() = _locationTypeId
        set(value) { _locationTypeId = value }

    private var _capacity: Int? = null
    var capacity: Int?
        get() = _capacity
        set(value) { _capacity = value }

    private var _occupiedSpace: Int? = null
    var occupiedSpace: Int?
        get() = _occupiedSpace
        set(value) { _occupiedSpace = value }

    private var _dimensionLength: Int? = null
    var dimensionLength: Int?
        get() = _dimensionLength
        set(value) { _dimensionLength = value }

    private var _dimensionWidth: Int? = null
    var dimensionWidth: Int?
        get() = _dimensionWidth
        set(value) { _dimensionWidth = value }

    private var _dimensionHeight: Int? = null
    var dimensionHeight: Int?
        get() = _dimensionHeight
        set(value) { _dimensionHeight = value }

    private var _weightLimit: Int? = null
    var weightLimit: Int?
        get() = _weightLimit
        set(value) { _weightLimit = value }

    /**
     * Stored as a nullable Int rather than a Boolean, so callers compare it against numeric
     * values.
     */
    private var _isActive: Int? = null
    /**
     * JvmName keeps the Java accessors as getIsActive and setIsActive, whereas Kotlin would
     * otherwise emit isActive and setActive for a property named isActive.
     */
    var isActive: Int?
        @JvmName("getIsActive") get() = _isActive
        @JvmName("setIsActive") set(value) { _isActive = value }

    private var _placeAddressGuid: String? = null
    var placeAddressGuid: String?
        get() = _placeAddressGuid
        set(value) { _placeAddressGuid = value }

    private var _fullPath: String? = null
    var fullPath: String?
        get() = _fullPath
        set(value) { _fullPath = value }

    private var _fullPathNames: String? = null
    var fullPathNames: String?
        get() = _fullPathNames
        set(value) { _fullPathNames = value }

    /**
     * Only the base class receives the Entity, and all fields keep their null initializers, which
     * run after the superclass constructor.
     */
    constructor(entity: Entity) : super(entity)

    constructor(
        locationId: Int?,
        companyId: Int?,
        warehouseId: Int?,
        description: String?,
        name: String?,
        locationTypeId: Int?,
        capacity: Int?,
        occupiedSpace: Int?,
        dimensionLength: Int?,
        dimensionWidth: Int?,
        dimensionHeight: Int?,
        weightLimit: Int?,
        isActive: Int?,
        placeAddressGuid: String?,
        fullPath: String?,
        fullPathNames: String?
    ) : super(_entity) {
        // Arguments are copied in declaration order with no checks, so nulls and any size values
        // pass through unchanged.
        _locationId = locationId
        _companyId = companyId
        _warehouseId = warehouseId
        _description = description
        _name = name
        _locationTypeId = locationTypeId
        _capacity = capacity
        _occupiedSpace = occupiedSpace
        _dimensionLength = dimensionLength
        _dimensionWidth = dimensionWidth
        _dimensionHeight = dimensionHeight
        _weightLimit = weightLimit
        _isActive = isActive
        _placeAddressGuid = placeAddressGuid
        _fullPath = fullPath
        _fullPathNames = fullPathNames
    }
}
