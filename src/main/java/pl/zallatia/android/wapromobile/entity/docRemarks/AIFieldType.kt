/*
 * Maps stored integer codes to named document fields such as issue date, currency symbol, gross
 * and net worth and discount.
 */
package pl.zallatia.android.wapromobile.entity.docRemarks

enum class AIFieldType (val value: Int){
    Unknown(0),
    IssueDate(1),
    CurrencySymbol(2),
    WorthGross(3),
    WorthNet(4),
    Discount(5),

    ;

    companion object {
        @JvmStatic
        fun getType(value: Int): AIFieldType
        {
            for (type in AIFieldType.values()) {
                if (type.value == value) {
                    return type;
                }
            }
            // Any code with no matching entry, such as 7 or -1, yields Unknown rather than
            // throwing.
            return Unknown;
        }
    }
}
