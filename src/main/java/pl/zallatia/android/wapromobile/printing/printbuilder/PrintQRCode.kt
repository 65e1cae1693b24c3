/*
 * A QR code print element whose builder adds nothing to the base builder; build only wraps the
 * builder.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder

class PrintQRCode(builder: Builder) : PrintElement(builder) {
    open class Builder : PrintElement.Builder {
        constructor(row: PrintRow?) : super(row) {}

        override fun build(): PrintQRCode {
            return PrintQRCode(this)
        }
    }
}
