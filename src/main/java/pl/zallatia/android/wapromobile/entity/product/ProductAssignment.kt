/*
 * Holds one product-to-assigned-product record, with amounts, unit, conversion rate, rounding
 * flag, type and order, as a persistable entity element. Each setter stores its value, reports the
 * change under a literal property name and then marks the element modified. The field constructor
 * instead gives the base an identity and writes the backing fields directly, so building an
 * instance raises no change notifications.
 */
package pl.zallatia.android.wapromobile.entity.product

import ZallaTia.Common.Entity.Entity
import ZallaTia.Common.Entity.EntityIdentity

import java.math.BigDecimal

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement
import pl.zallatia.android.wapromobile.entity.EntityType

class ProductAssignment : BasePersistanceEntityElement {

    /**
     * Passes the single companion Entity, so every instance built through this or the field
     * constructor receives the same Entity object as its base.
     */
    constructor() : this(_entity)

    constructor(entity: Entity?) : super(entity)

    /**
     * The identity is applied only after the base constructor has run with the entity.
     */
    constructor(entity: Entity?, identity: EntityIdentity) : super(entity) {
        setIdentity(identity)
    }

    /**
     * Delegates with an identity keyed "ProductAssignmentId" carrying the given id, which may be
     * null; the body bypasses the setters, so neither onPropertyChange nor modified is called
     * during construction.
     */
    constructor(productAssignmentId: Int?, productId: Int?, productAssignedId: Int?,
                amount: BigDecimal?, minAmount: BigDecimal?, unit: String?, unitId: Int?,
                amountAssignment: BigDecimal?, conversionRate: BigDecimal?, rounding: Boolean?,
                type: String?, order: Int?)
            : this(_entity, EntityIdentity("ProductAssignmentId", productAssignmentId)) {

        // The null initializers of the backing fields have already run through the delegated
        // constructor, so these assignments are not reset afterwards.
        _productAssignmentId = productAssignmentId
        _productId = productId
        _productAssignedId = productAssignedId
        _amount = amount
        _minAmount = minAmount
        _unit = unit
        _unitId = unitId
        _amountAssignment = amountAssignment
        _conversionRate = conversionRate
        _rounding = rounding
        _type = type
        _order = order
    }

    /// <summary>
    /// Id powiązania
    /// </summary>
    private var _productAssignmentId: Int? = null
    fun getProductAssignmentId() = _productAssignmentId
    /**
     * Only the field changes here; the identity given at construction is not updated by this
     * setter.
     */
    fun setProductAssignmentId(value: Int?) {
        _productAssignmentId = value
        // The notification follows the store, so the getter already returns the new value at this
        // point; the name is a literal and must be updated by hand if the property is renamed.
        onPropertyChange("ProductAssignmentId", value)
        // Marking modified comes last, after the change has been reported, in every setter of this
        // class.
        modified()
    }

    /// <summary>
    /// Id produktu
    /// </summary>
    private var _productId: Int? = null
    fun getProductId() = _productId
    fun setProductId(value: Int?) {
        _productId = value
        onPropertyChange("ProductId", value)
        modified()
    }

    /// <summary>
    /// Id produktu przypisanego
    /// </summary>
    private var _productAssignedId: Int? = null
    fun getProductAssignedId() = _productAssignedId
    fun setProductAssignedId(value: Int?) {
        _productAssignedId = value
        onPropertyChange("ProductAssignedId", value)
        modified()
    }

    /// <summary>
    /// Ilość produktu
    /// </summary>
    private var _amount: BigDecimal? = null
    fun getAmount() = _amount
    fun setAmount(value: BigDecimal?) {
        _amount = value
        onPropertyChange("Amount", value)
        modified()
    }

    /// <summary>
    /// Minimalna ilość
    /// </summary>
    private var _minAmount: BigDecimal? = null
    fun getMinAmount() = _minAmount
    fun setMinAmount(value: BigDecimal?) {
        _minAmount = value
        onPropertyChange("MinAmount", value)
        modified()
    }

    /// <summary>
    /// Jednostka miary
    /// </summary>
    private var _unit: String? = null
    fun getUnit() = _unit
    fun setUnit(value: String?) {
        _unit = value
        onPropertyChange("Unit", value)
        modified()
    }

    /// <summary>
    /// Id jednostki miary
    /// </summary>
    private var _unitId: Int? = null
    fun getUnitId() = _unitId
    fun setUnitId(value: Int?) {
        _unitId = value
        onPropertyChange("UnitId", value)
        modified()
    }

    /// <summary>
    /// Standardowa liczba przypisań
    /// </summary>
    private var _amountAssignment: BigDecimal? = null
    fun getAmountAssignment() = _amountAssignment
    fun setAmountAssignment(value: BigDecimal?) {
        _amountAssignment = value
        onPropertyChange("AmountAssignment", value)
        modified()
    }

    /// <summary>
    /// Przelicznik
    /// </summary>
    private var _conversionRate: BigDecimal? = null
    fun getConversionRate() = _conversionRate
    fun setConversionRate(value: BigDecimal?) {
        _conversionRate = value
        onPropertyChange("ConversionRate", value)
        modified()
    }

    /// <summary>
    /// Czy zaokrąglać
    /// </summary>
    private var _rounding: Boolean? = null
    fun getRounding() = _rounding
    fun setRounding(value: Boolean?) {
        _rounding = value
        onPropertyChange("Rounding", value)
        modified()
    }

    /// <summary>
    /// Typ przypisania
    /// </summary>
    private var _type: String? = null
    fun getType() = _type
    fun setType(value: String?) {
        _type = value
        onPropertyChange("Type", value)
        modified()
    }

    /// <summary>
    /// Kolejność
    /// </summary>
    private var _order: Int? = null
    fun getOrder() = _order
    fun setOrder(value: Int?) {
        _order = value
        onPropertyChange("Order", value)
        modified()
    }

    companion object {
        /**
         * Built once from the ProductAssignment entity type value and shared by instances rather
         * than created per object.
         */
        private val _entity = Entity(EntityType.ProductAssignment.getValue())

        private const val FieldProductIdLabel = "Produkt"
        private const val FieldProductAssignedIdLabel = "Produkt przypisany"
        private const val FieldAmountLabel = "Ilość"
        private const val FieldOrderLabel = "Kolejność"
    }
}
