/*
 * Maps stored integer codes to printer models; getType scans all values and returns None for any
 * unmatched code, e.g. getType(5) gives None.
 */
package pl.zallatia.android.wapromobile.printing

import kotlin.jvm.JvmStatic

enum class PrinterModel(val value: Int) {
    None(0),
    Default(1),
    Online(2);

    companion object {
        @JvmStatic
        fun getType(value: Int): PrinterModel {
            var result: PrinterModel = None
            for (model in values()) {
                if (model.value == value) {
                    result = model
                    break
                }
            }
            return result
        }
    }
}
