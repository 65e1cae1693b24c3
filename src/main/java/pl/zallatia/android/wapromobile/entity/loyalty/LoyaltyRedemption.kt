/*
 * Holds one redemption of loyalty points against a document and product for a customer, with
 * points and worth kept as BigDecimal.
 */
package pl.zallatia.android.wapromobile.entity.loyalty

import java.math.BigDecimal
import java.util.Date

class LoyaltyRedemption(
    private var _loyaltyRedemptionId: Int,
    private val _customerId: Int,
    private val _documentId: Int,
    private val _documentDetailId: Int?,
    private val _productId: Int,
    private val _userId: Int,
    private val _issueDate: Date?,
    private val _documentNumber: String?,
    private val _points: BigDecimal,
    private val _worth: BigDecimal,
    private val _description: String?,
    private val _synchState: Int = 0
) {
    fun getLoyaltyRedemptionId() = _loyaltyRedemptionId
    /**
     * The id is the only value a caller can replace after construction.
     */
    fun setLoyaltyRedemptionId(value: Int) { _loyaltyRedemptionId = value }
    fun getCustomerId() = _customerId
    fun getDocumentId() = _documentId
    /**
     * May be null, unlike the document id itself.
     */
    fun getDocumentDetailId() = _documentDetailId
    fun getProductId() = _productId
    fun getUserId() = _userId
    fun getIssueDate() = _issueDate
    fun getDocumentNumber() = _documentNumber
    fun getPoints() = _points
    fun getWorth() = _worth
    fun getDescription() = _description
    /**
     * Defaults to 0 when the constructor omits it.
     */
    fun getSynchState() = _synchState
}
