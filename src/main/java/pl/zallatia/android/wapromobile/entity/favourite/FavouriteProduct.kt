/*
 * Holds one favourite-product record whose id alone can be replaced after construction, through
 * setFavouriteProductId.
 */
package pl.zallatia.android.wapromobile.entity.favourite

class FavouriteProduct(
    private var _favouriteProductId: Int,
    private val _productId: Int,
    private val _customerId: Int?,
    private val _documentTypeId: Int?,
    private val _userId: Int,
    private val _synchState: Int = 0
) {
    fun getFavouriteProductId() = _favouriteProductId
    fun setFavouriteProductId(value: Int) { _favouriteProductId = value }
    fun getProductId() = _productId
    /**
     * Customer and document type may be null, unlike the product and user ids.
     */
    fun getCustomerId() = _customerId
    fun getDocumentTypeId() = _documentTypeId
    fun getUserId() = _userId
    /**
     * Defaults to 0 when the constructor omits it.
     */
    fun getSynchState() = _synchState
}
