/*
 * Keeps only products whose productId is in the favourite id set given at construction. An empty
 * set rejects every product.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductFavouriteSpecification(private val favouriteIds: Set<Int>) : AbstractSpecification<Product>() {

    override fun isSatisfiedBy(product: Product) = favouriteIds.contains(product.productId)

}
