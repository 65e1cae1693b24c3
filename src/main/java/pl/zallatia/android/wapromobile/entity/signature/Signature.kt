/*
 * Carries one signature definition record (name, required and active flags, and the document type,
 * entity type and party role ids it applies to) as a persistence entity element. The field
 * constructor binds every instance to one Entity shared through the companion, while the second
 * constructor hands a caller-supplied Entity to the base class.
 */
package pl.zallatia.android.wapromobile.entity.signature

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

/***
SignatureId;_
Name;_
IsRequired;_
IsActive;_
DocumentTypeId;_
EntityTypeId;_
PartyRoleId;_
 */
class Signature : BasePersistanceEntityElement {
    var signatureId:Int? = null
    var name:String? = null
    var isRequired:Boolean = false
    var isActive:Boolean = false
    var documentTypeId:Int? = null
    var entityTypeId:Int? = null
    var partyRoleId:Int? = null

    constructor(_signatureId:Int?, _name:String?, _isRequired:Boolean, _isActive:Boolean, _documentTypeId:Int?, _entityTypeId:Int?, _partyRoleId:Int?) : super(_entity){
        signatureId = _signatureId
        name = _name
        isRequired = _isRequired
        isActive = _isActive
        documentTypeId = _documentTypeId
        entityTypeId = _entityTypeId
        partyRoleId = _partyRoleId
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        private val _entity = Entity(EntityType.Signature.value)
    }
}
