package io.renbeza.client.domain

import util.copyOf

import io.renbeza.client.RenbezaKey
import io.renbeza.client.RenbezaKeyTypes
import io.renbeza.client.fromByteArray
import io.renbeza.client.fromHexArray

/**
 * [RenbezaPassword] with the name of the [RenbezaKeyTypes.PASSWORD] key it belongs to.
 */

class EncryptedPassword(password: IntArray, val name: String) : RenbezaPassword(password) {

    /**
     * The clobber flag is passed on to the array conversion; it defaults to true.
     */
    @JvmOverloads
    constructor(encryptedPassword: ByteArray, key: RenbezaKey, clobber: Boolean = true) :
            this(encryptedPassword.fromByteArray(clobber), name(key)
    )

    constructor(password: ByteArray, name: String, clobber: Boolean = true) :
            this(password.fromByteArray(clobber), name
    )

    @JvmOverloads
    constructor(encryptedPassword: CharArray, key: RenbezaKey, clobber: Boolean = true) :
            this(encryptedPassword.fromHexArray(clobber), name(key)
    )

    @JvmOverloads
    constructor(encryptedPassword: IntArray, key: RenbezaKey, clobber: Boolean = true) :
            this(encryptedPassword.copyOf(clobber), name(key)
    )

    /**
     * Copies the other password's array with clobber set to true, keeping the source's name.
     */
    constructor(encryptedPassword: EncryptedPassword) :
            this(encryptedPassword.password.copyOf(true), encryptedPassword.name)

    companion object {

        // Only keys of type RenbezaKeyTypes.PASSWORD are accepted; any other key type fails with
        // IllegalArgumentException, so each constructor taking a key rejects it before the object
        // is made.
        fun name(key: RenbezaKey) = when (key.type) {
            RenbezaKeyTypes.PASSWORD -> key.name
            else -> throw IllegalArgumentException("!$key")
        }

    }

}
