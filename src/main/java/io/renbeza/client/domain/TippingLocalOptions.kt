/*
 * Holds tip choices shown locally: a variant, a high tip defaulting to 100.0 and optional
 * percentages, under the fixed name LOCAL_OPTIONS and the LOCAL tier. @JvmOverloads lets Java
 * callers leave out trailing defaulted arguments.
 */
package io.renbeza.client.domain

import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk
import java.util.Collections
import java.util.Objects

@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
class TippingLocalOptions @JvmOverloads constructor(
    val variant: TippingVariant,
    val highTip: Double = 100.0,
    percentages: List<Double>? = null,
    employeeReference: String? = null
) : Tipping(
    "LOCAL_OPTIONS",
    Tier.LOCAL,
    employeeReference,
) {
    /**
     * The percentages are sorted, duplicates are removed and the list is made read-only, so [15.0,
     * 10.0, 15.0] becomes [10.0, 15.0]. Null stays null.
     */
    val percentages: List<Double>? =
        if (percentages == null) null else Collections.unmodifiableList(percentages.toSortedSet().toList())

    /**
     * Matches only another TippingLocalOptions. employeeReference stays out of equality and the
     * hash.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is TippingLocalOptions) return false
        if (this === other) return true

        return name == other.name &&
                tier == other.tier &&
                variant == other.variant &&
                highTip == other.highTip &&
                percentages == other.percentages
    }

    override fun hashCode(): Int {
        return Objects.hash(name, tier, variant, highTip, percentages)
    }

    override fun toString(): String {
        // Null percentages add nothing, so the string ends right after highTip.
        val percentages = if (percentages == null) "" else "; $percentages"
        return "$tier:$name[$variant; $highTip$percentages]"
    }

}
