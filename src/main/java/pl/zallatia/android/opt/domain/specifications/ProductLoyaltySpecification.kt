/*
 * Filters products by loyalty mode. Filter 0 keeps products with no mode (null or 0), 1 keeps any
 * non-zero mode, 2 keeps mode 1 and 3 keeps mode 2; any other filter keeps all.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Product
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class ProductLoyaltySpecification(private val mode:Int): AbstractSpecification<Product>() {

    override fun isSatisfiedBy(product: Product): Boolean {
        val loyalMode = product.loyalMode

        return when (mode)
        {
            0 -> {
                loyalMode == null || loyalMode == 0
            }
            1 -> {
                // Example: a product with loyalMode 2 passes filters 1 and 3 but not filter 2.
                loyalMode != null && loyalMode != 0
            }
            2 -> {
                loyalMode != null && loyalMode == 1
            }
            3 -> {
                loyalMode != null && loyalMode == 2
            }
            else -> true
        }
    }
}
