/*
 * Maps stored integer codes to favourite modes, falling back to SHARED for any unknown code.
 */
package pl.zallatia.android.wapromobile.entity.favourite

enum class FavouriteMode(val value: Int) {
    DISABLED(0),
    SHARED(1),
    BY_CUSTOMER(2),
    BY_DOC_TYPE(3),
    BY_CUSTOMER_AND_DOC_TYPE(4);

    companion object {
        @JvmStatic
        fun fromValue(value: Int): FavouriteMode {
            // Linear scan of entries: for example, 3 yields BY_DOC_TYPE, while 7 matches nothing
            // and yields SHARED.
            for (mode in entries) {
                if (mode.value == value) return mode
            }
            return SHARED
        }
    }
}
