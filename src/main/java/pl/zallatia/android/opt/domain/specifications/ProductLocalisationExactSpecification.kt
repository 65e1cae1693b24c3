/*
 * Filters products by localisation, matching the whole value while ignoring case; an empty value
 * lets every product through.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductLocalisationExactSpecification(private val value:String): AbstractSpecification<Product>() {
    private val isEmpty = value.isEmpty()
    override fun isSatisfiedBy(product: Product): Boolean {
        if (isEmpty)
            return true

        // Case is ignored but length is not, so "A1" matches "a1" yet not "A1-2".
        return product.localisation.equals(this.value, true)
    }
}
