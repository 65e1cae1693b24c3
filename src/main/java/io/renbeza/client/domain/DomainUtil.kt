/*
 * Top-level helpers for the domain types: shorthand factories for batch types and tipping options,
 * destructuring operators for several classes, an Integrator builder entry point, and tip and
 * amount arithmetic over transactions. The Transaction amount properties build on one another:
 * amountSubtotal subtracts amountTip and amountSurcharge, and amountAdded is measured against that
 * subtotal. The Compatibility annotations record, per SDK version boundary, what outcome or
 * fallback value applies.
 */
@file:JvmName("DomainUtil")
@file:JvmMultifileClass

package io.renbeza.client.domain

import io.renbeza.client.RenbezaTarget
import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.Outcome
import io.renbeza.client.meta.RenbezaSdk

/**
 * All three overloads hand the code to BatchType.Types.of, so how a Char, Int or String maps to a
 * type is decided there.
 */
fun batchTypeOf(type: Char): BatchType = BatchType.Types.of(type)

fun batchTypeOf(type: Int): BatchType = BatchType.Types.of(type)

fun batchTypeOf(type: String): BatchType = BatchType.Types.of(type)

/**
 * These componentN operators let a Batch be destructured, as in val (number, type, date) = batch;
 * the order here fixes each position.
 */
operator fun Batch.component1() = batchNumber
operator fun Batch.component2() = batchType
operator fun Batch.component3() = date
operator fun Batch.component4() = currency
operator fun Batch.component5() = amount
operator fun Batch.component6() = tips

@Deprecated("As of 1.4.0, use PosData", ReplaceWith("PosData"))
typealias AppData = PosData

@Deprecated("As of 1.5.3, use IntegratorSecret", ReplaceWith("IntegratorSecret"))
typealias IntegratorCredentials = IntegratorSecret

/**
 * The annotation records that the POS data extra is UNSUPPORTED for SDK versions below 1.8.0.
 */
@Compatibility(note = "Extras.EXTRA_POS_DATA", operator = RenbezaSdk.LessThan, outcome = Outcome.UNSUPPORTED, version = "1.8.0")
typealias PosData = String

/**
 * The builder is seeded from this instance, so builderForTarget's target, id and secret calls only
 * override those fields.
 */
fun Integrator.builder() = Integrator.Builder(this)

/**
 * Creates a builder from this [Integrator] with the given [target], [integratorId] and [secret].
 *
 * @param [target] Target to contact.
 * @param [integratorId] Integrator ID to use.
 * @param [secret] Integrator secret, if any.
 *
 * @return Pre-populated [Integrator.Builder].
 */

@JvmOverloads
fun Integrator.builderForTarget(target: RenbezaTarget, integratorId: String, secret: IntArray? = null) =
    builder().target(target).id(integratorId).secret(secret, true)

operator fun Integrator.component1() = id
operator fun Integrator.component2() = merchant
operator fun Integrator.component3() = secret
operator fun Integrator.component4() = environment
operator fun Integrator.component5() = target
operator fun Integrator.component6() = targetApps
operator fun Integrator.component7() = label

operator fun Tip.component1() = amount
operator fun Tip.component2() = employeeReference

operator fun TippingVariant.component1() = name
operator fun TippingVariant.component2() = total
operator fun TippingVariant.component3() = beforeTap
operator fun TippingVariant.component4() = unknown

/**
 * highTip defaults to 100.0, and percentages and employeeReference are optional; the Factory
 * builds the local options.
 */
fun tippingOf(
    variant: TippingVariant,
    highTip: Double = 100.0,
    percentages: List<Double>? = null,
    employeeReference: String? = null
): TippingLocalOptions {
    return Tipping.Factory.of(variant, highTip, percentages, employeeReference)
}

fun tippingOf(employeeReference: String? = null): TippingRemoteOptions {
    return Tipping.Factory.of(employeeReference)
}

fun tippingOff(): TippingOff {
    return Tipping.Factory.off()
}

// Transaction.

/**
 * Total amount of tips.
 */

fun Collection<Transaction>?.tips(): Amount? {
    // tips stays null when the collection is null or empty, or when no transaction has a tip.
    var tips: Amount? = null
    if (this != null && isNotEmpty()) this.forEach { transaction ->
        transaction.tip?.let {
            // The first tip seeds the total and later ones are added to it; tips of 2.00 and 3.00
            // give null, then 2.00, then 5.00.
            tips = tips?.let { tips -> tips.plus(it.amount) } ?: it.amount
        }
    }

    return tips
}

/**
 * Total amount of tips per employee.
 */

fun Collection<Transaction>?.tipsPerEmployee(): Map<String, Amount> {
    return tipsPerEmployee(mutableMapOf())
}

/**
 * Fills the caller's map and returns that same map, so the caller picks the map type; entries
 * already present are added to.
 */
fun <M : MutableMap<String, Amount>> Collection<Transaction>?.tipsPerEmployee(out: M): M {
    if (this != null && isNotEmpty()) this.forEach { transaction ->
        transaction.tip?.let {
            val employeeReference = it.employeeReference
            // out[employeeReference] is null for an employee's first tip, and that current value
            // is passed to plus, so repeated references accumulate into one entry.
            out[employeeReference] = it.amount.plus(out[employeeReference])
        }
    }

    return out
}

@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.12")
typealias Par = String

operator fun Transaction.component1() = entity
operator fun Transaction.component2() = requestId
operator fun Transaction.component3() = batchNumber
operator fun Transaction.component4() = date
operator fun Transaction.component5() = aid
operator fun Transaction.component6() = partialPan
operator fun Transaction.component7() = amount
operator fun Transaction.component8() = type
operator fun Transaction.component9() = state

operator fun TransactionCvm.component1() = name
operator fun TransactionCvm.component2() = unknown

operator fun TransactionType.component1() = name
operator fun TransactionType.component2() = unknown

operator fun TransactionState.component1() = name
operator fun TransactionState.component2() = unknown
operator fun TransactionState.component3() = final

@Compatibility(note = "0", operator = RenbezaSdk.LessThan, outcome = Outcome.DEFAULT, version = "1.9.14")
val Transaction.amountWithoutTip get() = amount - (tip?.amount?.minor ?: 0L)

@Compatibility(operator = RenbezaSdk.LessThan, outcome = Outcome.NULL, version = "1.9.14")
val Transaction.amountTip get() = tip?.amount

@Compatibility(operator = RenbezaSdk.LessThan, outcome = Outcome.NULL, version = "1.9.1")
val Transaction.amountSurcharge get() = surcharge?.let { amountOf(it.toLong(), amount.currency) }

@Compatibility(note = "0", operator = RenbezaSdk.LessThan, outcome = Outcome.DEFAULT, version = "1.9.1")
val Transaction.amountWithoutSurcharge get() = amount - (surcharge ?: 0L)

@Compatibility(note = "0", operator = RenbezaSdk.LessThan, outcome = Outcome.DEFAULT, version = "1.9.14")
val Transaction.amountAdded get() = amount.minus(amountSubtotal)

/**
 * Removes tip and surcharge; for older SDKs the annotations give amountWithoutSurcharge below
 * 1.9.14, or the plain amount below 1.9.1.
 */
@Compatibility(note = "this.amountWithoutSurcharge", operator = RenbezaSdk.LessThan, outcome = Outcome.DEFAULT, version = "1.9.14")
@Compatibility(note = "this.amount", operator = RenbezaSdk.LessThan, outcome = Outcome.DEFAULT, version = "1.9.1")
val Transaction.amountSubtotal get() = amount.minus(amountTip).minus(amountSurcharge)
