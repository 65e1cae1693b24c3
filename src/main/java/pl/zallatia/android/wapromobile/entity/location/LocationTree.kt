/*
 * Records one location's link to its parent location within a company and warehouse, built either
 * from an Entity or from the four ids.
 */
package pl.zallatia.android.wapromobile.entity.location

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class LocationTree : BasePersistanceEntityElement {

    companion object {
        private val _entity = Entity(EntityType.LocationTree.getValue())
    }

    private var _locationId: Int? = null

    private var _companyId: Int? = null

    private var _warehouseId: Int? = null

    private var _parentLocationId: Int? = null

    /**
     * Fields stay null when the instance is built from an Entity.
     */
    constructor(entity: Entity) : super(entity)

    constructor(
        locationId: Int?,
        companyId: Int?,
        warehouseId: Int?,
        parentLocationId: Int?
    ) : super(_entity) {
        _locationId = locationId
        _companyId = companyId
        _warehouseId = warehouseId
        // A null parent id is stored as given.
        _parentLocationId = parentLocationId
    }
}
