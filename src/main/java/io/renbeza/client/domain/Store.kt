/*
 * Describes a store's identity, time zone, registration number, contact and address details, and
 * the store id used by the acquirer.
 */
package io.renbeza.client.domain

import io.renbeza.client.Output
import io.renbeza.client.OutputType
import java.util.TimeZone

interface Store : Output, Comparable<Store> {

    val id: Long

    val name: String

    val country: Country

    val timeZone: TimeZone

    val businessRegistrationNumber: String

    val phone: String

    val address: String

    val city: String

    val zip: String

    val acquirerStoreId: String

}
