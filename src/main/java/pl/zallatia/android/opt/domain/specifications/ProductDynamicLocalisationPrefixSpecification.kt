/*
 * Keeps products whose locationTreePath equals the prefix or starts with the prefix plus a
 * backslash. So "A\B" matches "A\B\C" but not "A\BC". A null path fails.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductDynamicLocalisationPrefixSpecification(private val prefix: String) : AbstractSpecification<Product>() {

    override fun isSatisfiedBy(product: Product): Boolean {
        product.locationTreePath?.let { prodLocation ->
            return (prodLocation == prefix) || (prodLocation.startsWith("$prefix\\"))
        }
        return false
    }

}
