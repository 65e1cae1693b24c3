/*
 * Holds settings for remarks processing tied to a document type: the active and translation
 * switches, whether empty remarks are skipped, and extra task and field values. Neither
 * constructor sets apiKey, so it stays null until assigned.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AIRemarksParam : BasePersistanceEntityElement {
    companion object {
        private val _entity = Entity(EntityType.AIRemarksParam.value)
    }
    var apiKey: String? = null

    var aIRemarksParamId: Int? = null
    var name: String? = null
    /**
     * Only the setter is renamed, so Java sees setIsTranslationActive while the getter keeps the
     * default name isTranslationActive.
     */
    @set:JvmName("setIsTranslationActive")
    var isTranslationActive: Boolean = false
    var isActive: Boolean = false
    /**
     * Java reads this through skipEmptyRemarks() instead of getSkipEmptyRemarks(); the setter
     * keeps its default name.
     */
    @get:JvmName("skipEmptyRemarks")
    var skipEmptyRemarks: Boolean = false
    var documentTypeId: Int? = null
    var addTask: String? = null
    var addField1: Int? = null

    constructor(entity: Entity) : super(entity)

    /**
     * Runs the Entity constructor with the shared companion Entity first, then assigns each
     * argument to its field.
     */
    constructor(aIRemarksParamId: Int?, name: String?,
                isActive: Boolean,
                skipEmptyRemarks: Boolean,
                isTranslationActive: Boolean,
                documentTypeId: Int?,
                addTask: String?,
                addField1: Int?) : this(_entity) {
        this.aIRemarksParamId = aIRemarksParamId
        this.name = name
        this.isTranslationActive = isTranslationActive
        this.isActive = isActive
        this.skipEmptyRemarks = skipEmptyRemarks
        this.documentTypeId = documentTypeId
        this.addTask = addTask
        this.addField1 = addField1
    }
}
