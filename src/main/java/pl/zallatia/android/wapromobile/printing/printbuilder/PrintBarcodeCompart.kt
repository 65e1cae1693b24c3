/*
 * Turns barcode text into a raw printer byte sequence and wraps it in a print element. The builder
 * follows the base Init self-type pattern, so the chained setters return this Builder. build
 * encodes barcodeText and stores the bytes through raw; if the text cannot be encoded, the element
 * gets an empty value instead.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder

import java.io.ByteArrayOutputStream

class PrintBarcodeCompart(init: PrintElement.Init<*>) : PrintElement(init) {

    open class Builder(row: PrintRow?) : PrintElement.Init<Builder?>(row) {
        private var barcodeText: String? = null
        override fun self(): Builder? {
            return this
        }

        fun barcodeText(text: String?): Builder? {
            barcodeText = text
            return this
        }

        override fun build(): PrintElement {
            val barcodeBytes = buildGSKBytes(barcodeText)
            if (barcodeBytes != null)
                raw(barcodeBytes)
            else
                mValue = ""
            return PrintBarcodeCompart(this)
        }

        private fun buildGSKBytes(barcode: String?): ByteArray? {

            // tylko kody 8 bądź 13 znakowe
            if (barcode == null || "".equals(barcode.trim(), ignoreCase = true)) return null
            // Only the part before the first ";" is used, so "5901234123457;extra" yields
            // "5901234123457".
            val split = barcode.split(";").toTypedArray()
            val barcodeWithoutData = split[0].trim()
            if (!barcodeWithoutData.matches(Regex("\\d+"))) return null
            var barcodeType = 0
            var printableDigitsLength = 0
            // Only lengths 8 and 13 are accepted. For 8 digits the type is 68 and 7 digits are
            // printed; for 13 digits the type is 67 and 12 digits are printed. In both cases the
            // last digit is dropped.
            when (barcodeWithoutData.length) {
                8 -> {
                    barcodeType = 68
                    printableDigitsLength = 7
                }
                13 -> {
                    barcodeType = 67
                    printableDigitsLength = 12
                }
                else -> return null
            }
            // For example, "5901234123457" sends the digits "590123412345".
            val printedBarcodeString = barcodeWithoutData.substring(0, printableDigitsLength)
            // Digits encode to one byte each under Kotlin's default UTF-8, so the byte count
            // matches the digit count written below.
            val printedBarcodeBytes = printedBarcodeString.toByteArray()
            val resultBytesStream = ByteArrayOutputStream()
            // Eleven fixed setup bytes come first, followed by the type byte, the digit count and
            // the digits.
            resultBytesStream.write(29) //stala
            resultBytesStream.write(104) //stala
            resultBytesStream.write(60) //stala
            resultBytesStream.write(29) //stala
            resultBytesStream.write(119) //stala
            resultBytesStream.write(2) //stala
            resultBytesStream.write(29) //stala
            resultBytesStream.write(72) //stala
            resultBytesStream.write(2) //stala
            resultBytesStream.write(29) //stala
            resultBytesStream.write(107) //stala
            resultBytesStream.write(barcodeType) //barcode type
            resultBytesStream.write(printableDigitsLength) //number of digits
            resultBytesStream.write(printedBarcodeBytes, 0, printedBarcodeBytes.size)
            return resultBytesStream.toByteArray()
        }

    }


}
