/*
 * Places a product unit in a location with its occupied space and dimensions, and only the
 * location and product ids are readable from outside.
 */
package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class LocationUnit : BasePersistanceEntityElement {

    companion object {
        /**
         * Shared by every instance built through the full-value constructor.
         */
        private val _entity = Entity(EntityType.LocationUnit.getValue())
    }

    private var _locationUnitId: Int? = null

    private var _locationId: Int? = null
    /**
     * Read-only view, because the field is set only in the constructor.
     */
    val locationId: Int?
        get() = _locationId

    private var _unitId: Int? = null

    private var _productId: Int? = null
    val productId: Int?
        get() = _productId

    private var _occupiedSpace: Int? = null

    private var _dimensionLength: Int? = null

    private var _dimensionWidth: Int? = null

    private var _dimensionHeight: Int? = null

    /**
     * All fields start null here, because their initializers run after the superclass constructor.
     */
    constructor(entity: Entity) : super(entity)

    constructor(
        locationUnitId: Int?,
        locationId: Int?,
        unitId: Int?,
        productId: Int?,
        occupiedSpace: Int?,
        dimensionLength: Int?,
        dimensionWidth: Int?,
        dimensionHeight: Int?
    ) : super(_entity) {
        // Values are stored unchecked, nulls included.
        _locationUnitId = locationUnitId
        _locationId = locationId
        _unitId = unitId
        _productId = productId
        _occupiedSpace = occupiedSpace
        _dimensionLength = dimensionLength
        _dimensionWidth = dimensionWidth
        _dimensionHeight = dimensionHeight
    }
}
