/*
 * Filters products by exact producer name, ignoring case; an empty name lets every product
 * through.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductProducerSpecification(private val namePattern:String): AbstractSpecification<Product>() {

    private val isEmpty = namePattern.isEmpty()

    override fun isSatisfiedBy(product: Product): Boolean {

        if (isEmpty)
            return true

        // A product with no producer never matches a non-empty name, because the safe call gives
        // null and null is not equal to true.
        return product.producerKt?.equals(namePattern, true) == true
    }

}
