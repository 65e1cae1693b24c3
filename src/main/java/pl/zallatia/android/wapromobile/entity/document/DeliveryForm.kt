/*
 * Holds a delivery form's id, company id and name on a persisted entity element; the field
 * constructor binds the shared DeliveryForm-typed entity, while the other constructor wraps an
 * Entity passed in and leaves every field null.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class DeliveryForm : BasePersistanceEntityElement
{
    var deliveryFormId : Int? = null
    var companyId : Int? = null
    var name : String? = null

    constructor(deliveryFormId : Int?, companyId : Int?, name : String?) : super(_entity) {
        this.deliveryFormId = deliveryFormId
        this.companyId = companyId
        this.name = name
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        // One Entity instance shared by every DeliveryForm built through the field constructor.
        private val _entity: Entity = Entity(EntityType.DeliveryForm.value)
    }
}
