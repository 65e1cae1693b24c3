/*
 * Keeps customers with loyalPrg 1 when mode is 1, and customers whose loyalPrg is not 1 for any
 * other mode. For example, mode 0 with loyalPrg 2 passes.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Customer
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class CustomerLoyaltySpecification(private val mode: Int) : AbstractSpecification<Customer>() {

    companion object {
        private const val LOYALTY_ATTR_VALUE = 1
    }

    override fun isSatisfiedBy(customer: Customer): Boolean {
        return (customer.loyalPrg == LOYALTY_ATTR_VALUE) == (mode == LOYALTY_ATTR_VALUE)
    }

}
