/*
 * Describes one signature image attached to a document: its bitmap and thumbnail, file details,
 * compression format, sequence and an optional lack reason. Instances come from an existing
 * Entity, which leaves every field at its default, or from the value constructor, which fills
 * every field except isDoCopy.
 */
package pl.zallatia.android.wapromobile.entity.attributes

import ZallaTia.Common.Entity.Entity
import android.graphics.Bitmap
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import java.util.Date

class AttributeValueBinarySignature : BasePersistanceEntityElement {
    companion object {
        private val _entity = Entity(EntityType.AttributeValueBinarySignature.value)
    }

    /** Flaga konieczności skopiowania pliku podpisu.  */
    var isDoCopy: Boolean = false

    var attributeValueBinarySignatureId: Int? = null

    var documentId: Int? = null

    /**
     * Kept as an Int rather than a Boolean; JvmName gives Java the accessor names
     * getIsFinancialDocument and setIsFinancialDocument.
     */
    @get:JvmName("getIsFinancialDocument")
    @set:JvmName("setIsFinancialDocument")
    var isFinancialDocument: Int? = null

    /**
     * Because the setter is private, code outside the class can only supply this id through the
     * value constructor; the Entity constructor leaves it null.
     */
    var signatureAssignmentId: Int? = null
        private set

    var sequence: Int? = null

    var name: String? = null

    var description: String? = null

    var fileType: String? = null

    var size: Int? = null

    var thumbnail: Bitmap? = null

    /**
     * Separate from thumbnail; the constructor stores both references as given, without decoding
     * or compressing anything.
     */
    var value: Bitmap? = null

    var createDate: Date? = null

    var path: String? = null

    var compressFormat: Bitmap.CompressFormat? = null

    var lackReason: String? = null

    // true, jeżeli podpis należy do klienta
    var isCustomerSignature: Boolean = false

    constructor(entity: Entity) : super(entity)

    /**
     * Runs the Entity constructor with the shared companion Entity first, then assigns every
     * argument to its field in turn.
     */
    constructor(attributeValueBinarySignatureId: Int?,
                documentId: Int?,
                isFinancialDocument: Int?,
                signatureAssignmentId: Int?,
                sequence: Int?,
                name: String?,
                description: String?,
                fileType: String?,
                size: Int?,
                thumbnail: Bitmap?,
                value: Bitmap?,
                createDate: Date?,
                path: String?,
                compressFormat: Bitmap.CompressFormat?,
                lackReason: String?,
                isCustomerSignature: Boolean) : this(_entity) {

        this.attributeValueBinarySignatureId = attributeValueBinarySignatureId
        this.documentId = documentId
        this.isFinancialDocument = isFinancialDocument
        this.signatureAssignmentId = signatureAssignmentId
        this.sequence = sequence
        this.name = name
        this.description = description
        this.fileType = fileType
        this.size = size
        this.thumbnail = thumbnail
        this.value = value
        this.createDate = createDate
        this.path = path
        this.compressFormat = compressFormat
        this.lackReason = lackReason
        this.isCustomerSignature = isCustomerSignature
    }

}
