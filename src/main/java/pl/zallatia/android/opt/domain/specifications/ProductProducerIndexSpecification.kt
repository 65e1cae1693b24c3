/*
 * Filters products whose producer index fits a name pattern, ignoring case, through StringUtils;
 * an empty pattern lets every product through.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductProducerIndexSpecification(private val namePattern:String): AbstractSpecification<Product>() {

    /**
     * Checked once here rather than again for each product.
     */
    private val isEmpty = namePattern.isEmpty()

    override fun isSatisfiedBy(product: Product): Boolean {
        if (isEmpty)
            return true

        return StringUtils.matchesPatternIgnoreCase(product.producerIndexKt, namePattern)
    }

}
