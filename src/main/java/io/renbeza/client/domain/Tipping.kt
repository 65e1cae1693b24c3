/*
 * Base for tipping settings, each with a fixed name, an optional tier and an optional employee
 * reference. The Factory returns one of three kinds: local options, remote options or the shared
 * TippingOff object. Subclasses narrow equality to their own type but keep the tier-prefixed
 * string form from here.
 */
package io.renbeza.client.domain

import io.renbeza.client.Tier
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk
import java.util.Objects
import kotlin.jvm.JvmStatic

@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
abstract class Tipping(val name: String, val tier: Tier?, val employeeReference: String?) {

    companion object Factory {
        @JvmStatic
        fun of(
            variant: TippingVariant,
            highTip: Double = 100.0,
            percentages: List<Double>? = null,
            employeeReference: String? = null
        ): TippingLocalOptions {
            return TippingLocalOptions(
                variant,
                highTip,
                percentages,
                employeeReference
            )
        }

        @JvmStatic
        fun of(employeeReference: String? = null): TippingRemoteOptions {
            return TippingRemoteOptions(employeeReference)
        }

        @JvmStatic
        fun off(): TippingOff {
            return TippingOff
        }
    }

    /**
     * Only name and tier are compared and hashed, so two settings that differ only in
     * employeeReference are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (other !is Tipping) return false
        if (this === other) return true

        return name == other.name &&
                tier == other.tier
    }

    override fun hashCode(): Int {
        return Objects.hash(name, tier)
    }

    override fun toString(): String {
        // When tier is null, as for TippingOff, the result is the bare name, e.g. "OFF".
        val tier = tier ?: return name
        return "$tier:$name"
    }
}
