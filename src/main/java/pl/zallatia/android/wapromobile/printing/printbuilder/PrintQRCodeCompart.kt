/*
 * Converts a QR bitmap into raw printer bytes with QRCodeBitmap.toEscStar and wraps them in a
 * print element, centering the image by default.
 */
package pl.zallatia.android.wapromobile.printing.printbuilder

import android.graphics.Bitmap
import pl.zallatia.android.wapromobile.printing.QRCodeBitmap

class PrintQRCodeCompart(init: PrintElement.Init<*>) : PrintElement(init) {

    open class Builder(row: PrintRow?) : PrintElement.Init<Builder?>(row) {
        private var mLocalBitmap: Bitmap? = null
        private var center = true
        override fun self(): Builder? {
            return this
        }

        override fun bitmap(bmp: Bitmap?): Builder? {
            mLocalBitmap = bmp
            return this
        }

        fun center(value: Boolean): Builder? {
            center = value
            return this
        }

        override fun build(): PrintElement {
            try {
                // A bitmap set through this builder's bitmap() takes precedence over the base
                // builder's mBitmap.
                val bitmap = if (mLocalBitmap == null) mBitmap else mLocalBitmap
                raw(QRCodeBitmap.toEscStar(bitmap, center))
            } catch (e: Exception) {
                mValue = ""
                mRawBytes = null
            }
            return PrintQRCodeCompart(this)
        }

    }


}
