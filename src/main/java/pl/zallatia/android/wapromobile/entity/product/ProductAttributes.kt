/*
 * Wraps a product's attribute definitions and their values in two index-aligned lists, so position
 * i in one describes position i in the other. Instances come from find, which loads stored values
 * and drops those without a known definition, or prepareNew, which creates one blank value per
 * definition for the product card. The index getters read definitions or values and return fixed
 * defaults for missing lists or out-of-range indexes. setSourceId fills unset source ids, and
 * persist saves each value in turn.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import kotlin.jvm.JvmStatic

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType
import pl.zallatia.android.wapromobile.entity.attributes.Attribute
import pl.zallatia.android.wapromobile.entity.attributes.AttributeType
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier
import pl.zallatia.android.wapromobile.repository.attributes.AttributeRepository
import pl.zallatia.android.wapromobile.repository.attributes.AttributeValueRepository

/**
 * Private constructor: only find and prepareNew create instances, each filling the lists
 * immediately afterwards.
 */
class ProductAttributes private constructor() : BasePersistanceEntityElement(_entity) {

    /**
     * Attribute definitions; index i matches index i of attributeValueList after init or
     * prepareFrom.
     */
    private var attributeList: MutableList<Attribute>? = null

    /**
     * Null when the source list was null; every index getter then returns its default.
     */
    private var attributeValueList: MutableList<AttributeValue>? = null

    private fun init(attributeValues: List<AttributeValue>?) {
        attributeValueList = attributeValues?.toMutableList()

        if (attributeValueList != null) {
            attributeList = mutableListOf()

            val missingIndexes = arrayListOf<Int>()

            for ((index, element) in attributeValueList!!.withIndex()) {
                // A value with a null attribute id is looked up under key 0.
                val key = element.getAttributeId() ?: 0
                val attribute = Attribute.find(key)

                // Unknown ids are recorded and removed below so the lists stay aligned: values for
                // ids 3, 7, 9 with 7 unknown give definitions [3, 9], missing indexes [1], and
                // values [3, 9].
                if (attribute == null) {
                    missingIndexes.add(index)
                } else {
                    attributeList?.add(attribute)
                }
            }

            // Usuń nadmiarowe elementy (od końca, aby nie przesuwać pozostałych indeksów)
            missingIndexes.asReversed().forEach {
                attributeValueList!!.removeAt(it)
            }
        }
    }

    /**
     * Acts on the list passed in, not on this object's field; a null list or an index outside 0 to
     * size-1 returns without change or error.
     */
    fun replaceAttributeValueAtIndex(attributeValueList: MutableList<AttributeValue>?, index: Int, newValue: AttributeValue) {
        if (attributeValueList == null || index < 0 || index >= attributeValueList.size) {
            return
        }
        attributeValueList[index] = newValue
    }

    /**
     * Unlike the getters below, this has no checks: it throws on a null value list or an
     * out-of-range index.
     */
    fun getAttributeValueObj(index: Int): AttributeValue {
        return attributeValueList!![index]
    }

    fun getAttrValueList(): List<AttributeValue>? {
        return attributeValueList
    }

    /**
     * Creates one value per definition in the same order, tagged with the product card id and
     * blank text; source ids stay unset for setSourceId.
     */
    private fun prepareFrom(attributes: List<Attribute>?) {
        attributeList = attributes?.toMutableList()

        if (attributeList != null) {
            this.attributeValueList = mutableListOf()
            for (i in 0 until attributeList!!.size) {
                val atr = attributeList!![i]
                val attrVal = AttributeValue()
                attrVal.setAppCardId(AppCardIdentifier.Product.getValue())
                attrVal.setAttributeId(atr.getAttributeId())
                attrVal.setValue("")
                attributeValueList!!.add(attrVal)
            }
        }
    }

    /**
     * Fills only values whose source id is still null, so ids loaded by find are kept; a null
     * argument changes nothing.
     */
    fun setSourceId(sourceId: Int?) {
        if (sourceId != null) {
            attributeValueList?.forEach {
                if (it.getSourceId() == null)
                    it.setSourceId(sourceId)
            }
        }
    }

    /**
     * Counts values, not definitions, and is 0 when no value list exists.
     */
    val size: Int
        get() {
            return attributeValueList?.size ?: 0
        }

    /**
     * A missing list or index gives Invalid; a null type id is passed to getType as 0.
     */
    fun getAttributeType(i: Int): AttributeType {
        return if(attributeList == null) {
            AttributeType.Invalid
        } else if (i <= -1 || i >= attributeList!!.size) {
            AttributeType.Invalid
        } else {
            val attributeTypeId = attributeList!![i].getAttributeTypeId() ?: 0
            AttributeType.getType(attributeTypeId)
        }
    }

    fun getSequence(i: Int) : Int {
        return if(attributeList == null) {
            0
        } else if (i <= -1 || i >= attributeList!!.size) {
            0
        } else
            attributeList!![i].getSequence() ?: 0
    }

    fun getDictId(i: Int): String {
        return if(attributeList == null) {
            "0"
        } else if (i <= -1 || i >= attributeList!!.size) {
            "0"
        } else
            attributeList!![i].getDictId()
    }

    fun getListValues(i: Int): String {
        return if(attributeList == null) {
            ""
        } else if (i <= -1 || i >= attributeList!!.size) {
            ""
        } else
            attributeList!![i].getListValues() ?: ""
    }

    /**
     * Defaults to true, not false, when there is no definition at that index.
     */
    fun getIsEditable(i: Int): Boolean {
        return if(attributeList == null) {
            true
        } else if (i <= -1 || i >= attributeList!!.size) {
            true
        } else
            attributeList!![i].getEditable()
    }

    /**
     * A missing definition gives true, but a definition whose required flag is null or anything
     * other than 1 gives false.
     */
    fun getIsRequired(i: Int): Boolean {
        return if(attributeList == null) {
            true
        } else if (i <= -1 || i >= attributeList!!.size) {
            true
        } else
            attributeList!![i].getRequired()?.toInt() == 1
    }

    fun getDefValue(i: Int): String {
        return if(attributeList == null) {
            ""
        } else if (i <= -1 || i >= attributeList!!.size) {
            ""
        } else
            attributeList!![i].getValueDefault() ?: ""
    }

    fun getMask(i: Int): String {
        return if(attributeList == null) {
            ""
        } else if (i <= -1 || i >= attributeList!!.size) {
            ""
        } else
            attributeList!![i].getMask() ?: ""
    }

    /**
     * Returns null, not empty text, when there is no definition.
     */
    fun getName(i: Int): String? {
        return if(attributeList == null) {
            null
        } else if (i <= -1 || i >= attributeList!!.size) {
            null
        } else
            attributeList!![i].getName()
    }

    fun getId(i: Int): Int {
        return if(attributeList == null) {
            0
        } else if (i <= -1 || i >= attributeList!!.size) {
            0
        } else
            attributeList!![i].getAttributeId() ?: 0
    }

    /**
     * Reads the value list while the getters above read definitions; results match by index only
     * because both lists are kept aligned.
     */
    fun getValue(i: Int): String? {
        return if (attributeValueList == null) {
            null
        } else if (i <= -1 || i >= attributeValueList!!.size) {
            null
        } else attributeValueList!![i].getValue()
    }

    /**
     * Returns the AttributeValue itself, typed as its base class, so the caller works on the
     * stored object.
     */
    fun getEntityElement(i: Int): BasePersistanceEntityElement? {
        return if (attributeValueList == null) {
            null
        } else if (i <= -1 || i >= attributeValueList!!.size) {
            null
        } else attributeValueList!!.get(i)
    }

    /**
     * Saves each value in list order and nothing for the container itself; no list means nothing
     * is saved.
     */
    override fun persist() {
        // Zapisanie wartości
        if (attributeValueList != null) {
            for (attributeValue in attributeValueList!!) {
                attributeValue.persist()
            }
        }
    }

    companion object {
        private val _entity = Entity(EntityType.ProductAttributes.getValue())

        @JvmStatic
        fun find(productId: Int): ProductAttributes {
            val valueRepository = AttributeValueRepository(null)
            val attribs = valueRepository.getAttributeValueList(AppCardIdentifier.Product, productId)

            val productAttributes = ProductAttributes()
            productAttributes.init(attribs)

            return productAttributes
        }

        @JvmStatic
        fun prepareNew(): ProductAttributes {
            val attributeRepository = AttributeRepository(null)
            val attributes = attributeRepository.getAttributeList(EntityIdentity("AppCardId", AppCardIdentifier.Product.getValue()))

            val productAttributes = ProductAttributes()
            productAttributes.prepareFrom(attributes)

            return productAttributes
        }
    }
}
