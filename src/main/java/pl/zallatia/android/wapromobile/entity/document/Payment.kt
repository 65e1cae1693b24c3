/*
 * Persisted payment record tying an amount, currency symbol, status and payment date to a document
 * by id and number. The field constructor first runs the Entity constructor with the shared
 * Payment-typed entity and then fills each field. Building from an Entity alone leaves every field
 * null, because property initializers run after the super call.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import java.util.Date
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class Payment : BasePersistanceEntityElement
{
    var paymentId : Int? = null
    var documentId : Int? = null
    var documentNumber : String? = null
    var amount : Int?  = null
    var currencySymbol : String? = null
    var status : Int? = null
    var paymentDate : Date? = null

    // Delegating to this(_entity) instead of super means both constructors end in the same single
    // super call.
    constructor(paymentId : Int?, documentId : Int?, documentNumber : String?, amount : Int?, currencySymbol : String?, status : Int?, paymentDate :  Date?) : this(_entity)
    {
        this.paymentId = paymentId
        this.documentId = documentId
        this.documentNumber = documentNumber
        this.amount = amount
        this.currencySymbol = currencySymbol
        this.status = status
        this.paymentDate = paymentDate
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        // Shared by every Payment made through the field constructor.
        private val _entity : Entity = Entity(EntityType.Payment.value)
    }
}
