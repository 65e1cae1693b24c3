/*
 * Lists the four ways to combine tipping on the total or on the tip alone with before or after the
 * tap.
 */
package io.renbeza.client.domain

enum class TippingVariants(override val total: Boolean, override val beforeTap: Boolean) : TippingVariant {

    TOTAL_BEFORE_TAP(true, true),
    TOTAL_AFTER_TAP(true, false),
    TIP_BEFORE_TAP(false, true),
    TIP_AFTER_TAP(false, false);

    override val unknown: Boolean = false

}
