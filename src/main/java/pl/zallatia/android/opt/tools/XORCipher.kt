/*
 * Symmetric XOR transform over UTF-16LE bytes, carried as Base64 text. encrypt encodes the text,
 * XORs it with the cycled key and Base64-encodes the result. decrypt reverses the Base64 step and
 * applies the same XOR, which restores the input. encryptDate, encryptString and decryptData
 * delegate to these two.
 */
package pl.zallatia.android.opt.tools

import android.util.Base64
import java.nio.charset.StandardCharsets
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object XORCipher {

    @JvmStatic
    fun encrypt(text: String, key: String): String {
        val textBytes = text.toByteArray(StandardCharsets.UTF_16LE)
        val keyBytes = key.toByteArray(StandardCharsets.UTF_16LE)
        val result = xorEncrypt(textBytes, keyBytes)
        return Base64.encodeToString(result, Base64.NO_WRAP)
    }

    @JvmStatic
    fun decrypt(encodedText: String?, key: String): String {
        if (encodedText == null) return ""
        val keyBytes = key.toByteArray(StandardCharsets.UTF_16LE)
        val encodedBytes = Base64.decode(encodedText, Base64.NO_WRAP)
        val decrypted = xorEncrypt(encodedBytes, keyBytes)
        return String(decrypted, StandardCharsets.UTF_16LE)
    }

    @JvmStatic
    fun xorEncrypt(data: ByteArray, key: ByteArray): ByteArray {
        val output = ByteArray(data.size)
        for (i in data.indices) {
            // The key repeats by index modulo its length; e.g. text AB gives bytes 41 00 42 00,
            // key k gives 6B 00, and the output is 2A 00 29 00.
            output[i] = (data[i].toInt() xor key[i % key.size].toInt()).toByte()
        }
        return output
    }

    @JvmStatic
    fun encryptDate(date: Date, key: String): String {
        // Locale.US keeps the digits and format fixed whatever the device locale is.
        val dateFormatted = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date)
        return encrypt(dateFormatted, key)
    }

    @JvmStatic
    fun encryptString(data: String, key: String): String {
        return encrypt(data, key)
    }

    @JvmStatic
    fun decryptData(encodedDate: String?, key: String): String {
        return decrypt(encodedDate, key)
    }

}
