/*
 * Filters products by calling matchesPatternIgnoreCase on their locationTreePath, not the
 * containsIgnoreCase that the other text filters use. An empty pattern keeps every product.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductDynamicLocalisationSpecification(private val namePattern: String) : AbstractSpecification<Product>() {

    private val isEmpty: Boolean = namePattern.isEmpty()

    override fun isSatisfiedBy(product: Product): Boolean =
            if (isEmpty) true else
                StringUtils.matchesPatternIgnoreCase(product.locationTreePath, namePattern)

}
