/*
 * Maps stored integer codes to a fixed set of field kinds and gives each kind a Polish display
 * label; any unknown code falls back to None.
 */
package pl.zallatia.android.wapromobile.entity.airemarks

import kotlin.jvm.JvmStatic

enum class AIFieldType(val value: Int) {
    IssueDate(0),
    CurrencySymbol(1),
    WorthGross(2),
    WorthNet(3),
    Discount(4),
    None(99);

    companion object {
        @JvmStatic
        fun getType(value: Int): AIFieldType {
            // Scans values() one by one and returns the first match, so a code with no match, such
            // as 5, yields None just as 99 does.
            return values().firstOrNull { it.value == value } ?: None
        }

        @JvmStatic
        fun getAIFieldDesc(value: AIFieldType): String {
            return when (value) {
                IssueDate -> "Data"
                CurrencySymbol -> "Waluta"
                WorthGross -> "Wartość Brutto"
                WorthNet -> "Wartość Netto"
                Discount -> "Rabat/Narzut %"
                else -> "None"
            }
        }
    }
}
