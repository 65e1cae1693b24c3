/*
 * Carries one record linking a signature id to an entity type, an entity element and a document
 * type, with a visibility value, as a persistence entity element. Instances built from fields all
 * share the companion's Entity, while the second constructor passes a supplied Entity to the base
 * class.
 */
package pl.zallatia.android.wapromobile.entity.signature

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

/***
SignatureAssignmentId;_
SignatureId;_
SignatureEntityTypeId;_
SignatureEntityElementId;_
DocumentTypeId;_
IsVisible;_
 */
class SignatureAssignment : BasePersistanceEntityElement {

    /***
     * Sygnatura
     *
     * */
    var signatureAssignmentId:Int? = null
    var signatureId:Int? = null
    var signatureEntityTypeId:Int? = null
    var signatureEntityElementId:Int? = null
    var documentTypeId:Int? = null
    /**
     * Kept as a nullable Int rather than a Boolean; the JvmName annotations make Java see
     * getIsVisible/setIsVisible instead of Kotlin's default isVisible/setVisible.
     */
    @get:JvmName("getIsVisible")
    @set:JvmName("setIsVisible")
    var isVisible:Int? = null

    constructor(_signatureAssignmentId:Int?, _signatureId:Int?, _signatureEntityTypeId:Int?, _signatureEntityElementId:Int?, _documentTypeId:Int?, _isVisible:Int?) : super(_entity){
        signatureAssignmentId = _signatureAssignmentId
        signatureId = _signatureId
        signatureEntityTypeId = _signatureEntityTypeId
        signatureEntityElementId = _signatureEntityElementId
        documentTypeId = _documentTypeId
        isVisible = _isVisible
    }

    constructor(entity: Entity) : super(entity)

    companion object {
        private val _entity = Entity(EntityType.SignatureAssignment.value)
    }
}
