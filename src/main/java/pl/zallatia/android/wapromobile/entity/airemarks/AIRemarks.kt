/*
 * Holds one remarks record with the original and changed text, language, source and a token count.
 * It can be built from an existing Entity or from individual values, and the second constructor
 * passes the shared companion Entity up.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AIRemarks : BasePersistanceEntityElement {
    companion object {
        private val _entity = Entity(EntityType.AIRemarks.value)
    }

    var aIRemarksId: Int? = null
    /**
     * JvmName keeps the Java accessors as getIsTranslated and setIsTranslated instead of the
     * default isTranslated and setTranslated; the flag is an Int, not a Boolean.
     */
    @get:JvmName("getIsTranslated")
    @set:JvmName("setIsTranslated")
    var isTranslated: Int? = null
    var remarksOriginal: String? = null
    var remarksChanged: String? = null
    var sourceId: Int? = null
    var langCode: String? = null
    var aIEntityTypeId: Int? = null
    var tokenUsed: Int? = null

    constructor(entity: Entity) : super(entity)

    /**
     * Runs the Entity constructor with the single companion Entity first, so every instance built
     * here receives that same object.
     */
    constructor(aIRemarksId: Int?,
                remarksOriginal: String?,
                remarksChanged: String?,
                sourceId: Int?,
                langCode: String?,
                isTranslated: Int?,
                aIEntityTypeId: Int?,
                tokenUsed: Int?
    ) : this(_entity) {
        this.aIRemarksId = aIRemarksId
        this.isTranslated = isTranslated
        this.remarksOriginal = remarksOriginal
        this.remarksChanged = remarksChanged
        this.sourceId = sourceId
        this.langCode = langCode
        this.aIEntityTypeId = aIEntityTypeId
        this.tokenUsed = tokenUsed
    }
}
