/*
 * Declares a persistable entity element built from a given Entity, with no members of its own.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement

class FlatLocation(entity: Entity?) : BasePersistanceEntityElement(entity)
