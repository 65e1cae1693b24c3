/*
 * Persisted shipping company with an id, name and tracking URL string; the field constructor binds
 * the shared ShippingCompany-typed entity, and the Entity constructor leaves all three fields
 * null.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class ShippingCompany : BasePersistanceEntityElement {
    var shippingCompanyId : Int? = null
    var name : String? = null
    var urlTracking : String? = null

    constructor(shippingCompanyId : Int?, name : String?, urlTracking : String?) :  super(_entity){
        this.shippingCompanyId = shippingCompanyId
        this.name = name
        this.urlTracking = urlTracking
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        // Same Entity instance for every ShippingCompany created from fields.
        private val _entity: Entity = Entity(EntityType.ShippingCompany.value)
    }
}
