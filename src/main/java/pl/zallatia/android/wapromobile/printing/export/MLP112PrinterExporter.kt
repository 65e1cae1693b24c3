/*
 * Adapts the 80-column thermal exporter for the MLP112 printer. Double width is switched with
 * fixed byte commands, while bold and italic return empty strings so no command is emitted for
 * them.
 */
package pl.zallatia.android.wapromobile.printing.export

import android.content.Context
import pl.zallatia.android.wapromobile.printing.printbuilder.PrintBase

class MLP112PrinterExporter(print: PrintBase, context: Context, isPrintLengthA4: Boolean) :
    ThermalPrinterExporter80sign(print, context, isPrintLengthA4) {

    override fun setDoubleWide(enable: Boolean): String {
        val command = if (enable) DOUBLE_WIDTH_ON else DOUBLE_WIDTH_OFF
        // The two commands differ only in their last byte, and String(ByteArray) decodes them with
        // the platform default charset.
        return String(command)
    }

    override fun setBold(enable: Boolean): String {
        return ""
    }

    override fun setItalic(enable: Boolean): String {
        return ""
    }

    companion object {
        private val DOUBLE_WIDTH_ON = byteArrayOf(27, 33, 32)
        private val DOUBLE_WIDTH_OFF = byteArrayOf(27, 33, 0)
    }
}
