/*
 * Persisted record linking a document id to a QR code link string under its own id; the field
 * constructor binds the shared QRCodeKSeF-typed entity, while the other wraps an Entity passed in.
 */
package pl.zallatia.android.wapromobile.entity.document

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class QRCodeKSeF : BasePersistanceEntityElement
{
    var qrCodeId : Int? = null
    var documentId : Int? = null
    var link : String? = null

    constructor(qrCodeId : Int?, documentId : Int?, link : String?) : super(_entity)
    {
        this.qrCodeId = qrCodeId
        this.documentId = documentId
        this.link = link
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        // Single Entity reused by every QRCodeKSeF built from fields.
        private val _entity : Entity = Entity(EntityType.QRCodeKSeF.value)
    }
}
