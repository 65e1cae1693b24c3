/*
 * Tipping turned off: a single shared instance with no tier and no employee reference.
 */
package io.renbeza.client.domain

import io.renbeza.client.meta.Compatibility
import io.renbeza.client.meta.RenbezaSdk

@Compatibility(operator = RenbezaSdk.GreaterOrEqualThan, version = "1.9.14")
object TippingOff : Tipping("OFF", null, null)
