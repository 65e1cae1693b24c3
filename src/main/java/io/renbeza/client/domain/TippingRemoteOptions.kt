/*
 * Tipping handled under the REMOTE tier, with an optional employee reference.
 */
package io.renbeza.client.domain

import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk

@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
class TippingRemoteOptions(
    employeeReference: String?= null
): Tipping("REMOTE_OPTIONS", Tier.REMOTE, employeeReference) {

    override fun equals(other: Any?): Boolean {
        // Needs the same subclass, then uses the base check of name and tier, so employeeReference
        // is ignored.
        if (other !is TippingRemoteOptions) return false
        if (this === other) return true

        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

}
