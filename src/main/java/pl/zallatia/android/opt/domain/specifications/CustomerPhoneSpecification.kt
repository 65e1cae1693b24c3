/*
 * Keeps customers whose phone number contains the pattern, ignoring case. An empty pattern keeps
 * every customer.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Customer
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class CustomerPhoneSpecification(private val namePattern: String) : AbstractSpecification<Customer>() {

    private val isEmpty: Boolean = namePattern.isEmpty()

    override fun isSatisfiedBy(customer: Customer): Boolean {
        // Any exception thrown while reading or matching the phone number counts as no match, so
        // one bad record does not abort the filter.
        return if (isEmpty) true else {
            try {
                if (StringUtils.containsIgnoreCase(customer.phoneNumber, namePattern)) {
                    true
                } else false
            } catch (ex: Exception) {
                false
            }
        }
    }
}
