/*
 * Pairs a name with an apiKey under an id. It is created either from an existing Entity or from
 * the three values, in which case the shared companion Entity is passed up.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import ZallaTia.Common.Entity.Entity
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class AIServiceDictionary : BasePersistanceEntityElement {
    companion object {
        /**
         * A single Entity for the class, reused by every instance made with the value constructor.
         */
        private val _entity = Entity(EntityType.AIServiceDictionary.value)
    }

    var aIServiceDictionaryId: Int? = null
    var name: String? = null
    var apiKey: String? = null

    constructor(entity: Entity) : super(entity)

    constructor(aIServiceDictionaryId: Int?,
                name: String?,
                apiKey: String?
    ) : this(_entity) {
        this.aIServiceDictionaryId = aIServiceDictionaryId
        this.name = name
        this.apiKey = apiKey
    }
}
