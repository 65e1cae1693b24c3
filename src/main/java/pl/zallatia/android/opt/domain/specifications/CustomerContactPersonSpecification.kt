/*
 * Filters customers by their contacts, which are looked up in a map keyed by customer id. A
 * customer passes when any contact's first name, last name or joined full name contains the
 * pattern, ignoring case.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Customer
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification
import pl.zallatia.android.wapromobile.entity.customer.CustomerContact

class CustomerContactPersonSpecification(
    private val namePattern: String,
    private val contactsMap: Map<Int, List<CustomerContact>>
) : AbstractSpecification<Customer>() {

    private val isEmpty: Boolean = namePattern.isEmpty()

    override fun isSatisfiedBy(customer: Customer): Boolean {
        if (isEmpty) {
            return true
        }
        // A customer absent from the map has no contacts and fails. The joined name treats null
        // parts as empty and is trimmed, so a pattern that spans the space between the two names
        // can match.
        contactsMap[customer.customerId]?.forEach { contact ->
            if (StringUtils.containsIgnoreCase(contact.firstName, namePattern)
                    || StringUtils.containsIgnoreCase(contact.lastName, namePattern)
                    || StringUtils.containsIgnoreCase("${contact.firstName ?: ""} ${contact.lastName ?: ""}".trim(), namePattern)) {
                return true
            }
        }
        return false
    }
}
