/*
 * Turns a bitmap, such as a QR code, into ESC/POS bytes that print it as 24-dot bit-image strips,
 * after scaling it to at most 832 dots wide and converting it to ARGB_8888. Alignment and line
 * spacing are set first and reset at the end.
 */
package pl.zallatia.android.wapromobile.printing

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream
import kotlin.jvm.JvmStatic

class QRCodeBitmap private constructor() {
    companion object {

        @JvmStatic
        fun toEscStar(src: Bitmap?, center: Boolean): ByteArray {
            if (src == null) return ByteArray(0)

            // Wider images keep their aspect ratio: 1000x500 scales by 0.832 to 832x416, with
            // height at least 1.
            val maxWidth = 832
            val bmp = if (src.width > maxWidth) {
                val scale = maxWidth.toDouble() / src.width.toDouble()
                val h = kotlin.math.max(1, Math.round(src.height * scale).toInt())
                Bitmap.createScaledBitmap(src, maxWidth, h, true) ?: src
            } else src

            val argb = if (bmp.config != Bitmap.Config.ARGB_8888) {
                bmp.copy(Bitmap.Config.ARGB_8888, false) ?: bmp
            } else bmp

            val w = argb.width
            val h = argb.height
            // Ceiling division: a height of 50 gives 3 strips, the last one partly filled.
            val strips = (h + 23) / 24
            val estimated = strips * (3 * w + 7) + 8
            val out = ByteArrayOutputStream(estimated)

            fun u8(v: Int) = out.write(v and 0xFF)

            // Align
            u8(0x1B); u8('a'.code); u8(if (center) 1 else 0)

            // Line spacing = 24 dots
            u8(0x1B); u8('3'.code); u8(24)

            var y = 0
            while (y < h) {
                // Mode 33 is 24-dot double density; the width follows as low then high byte, so
                // 832 becomes 0x40, 0x03.
                val m = 33
                u8(0x1B); u8('*'.code); u8(m)
                u8(w and 0xFF)
                u8((w shr 8) and 0xFF)

                for (x in 0 until w) {
                    // Each column is three bytes covering 24 rows, topmost row in the highest bit;
                    // rows past the bottom stay 0 and print blank.
                    for (band in 0 until 3) {
                        var bVal = 0
                        var bit = 0
                        while (bit < 8) {
                            val py = y + band * 8 + bit
                            if (py < h) {
                                val c = argb.getPixel(x, py)
                                val r = (c shr 16) and 0xFF
                                val gch = (c shr 8) and 0xFF
                                val bch = c and 0xFF
                                // Luminance with weights scaled by 1000, alpha ignored; pure red
                                // gives 76, below 128, so it prints a dot.
                                val gray = (r * 299 + gch * 587 + bch * 114) / 1000
                                if (gray < 128) bVal = bVal or (1 shl (7 - bit))
                            }
                            bit++
                        }
                        u8(bVal)
                    }
                }
                u8(0x0A)
                y += 24
            }

            // Reset
            u8(0x1B); u8('2'.code)
            // Restores default line spacing (ESC 2 above) and left alignment for later printing.
            u8(0x1B); u8('a'.code); u8(0)

            return out.toByteArray()
        }
    }
}
