/*
 * Filters products whose localisation fits a name pattern, ignoring case, through StringUtils; an
 * empty pattern lets every product through.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductLocalisationSpecification(private val namePattern:String): AbstractSpecification<Product>() {
    /**
     * Worked out once at construction, so no pattern check runs for any product when no pattern
     * was given.
     */
    private val isEmpty = namePattern.isEmpty()

    override fun isSatisfiedBy(product: Product): Boolean {
        if (isEmpty)
            return true

        return StringUtils.matchesPatternIgnoreCase(product.localisation, namePattern)
    }
}
