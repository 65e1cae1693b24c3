/*
 * Reads the current user and the configured favourites mode. The mode then decides which
 * FavouriteProductRepository query supplies favourite product IDs and which context a new
 * favourite is stored with. The mode is read from preferences on each call, so a changed setting
 * takes effect on the next load.
 */
package pl.zallatia.android.wapromobile.repository.favourite

import ZallaTia.Common.ApplicationContext
import pl.zallatia.android.wapromobile.Application
import pl.zallatia.android.wapromobile.entity.favourite.FavouriteMode

object FavouriteHelper {

    fun getCurrentUserId(): Int {
        // Yields 0 when no application info is available.
        return ApplicationContext.getInstance().applicationInfo?.userId ?: 0
    }

    fun getCurrentMode(): FavouriteMode {
        // The FavouritePositionsMode setting falls back to the SHARED value when unset, and
        // FavouriteMode.fromValue turns the stored value into the enum.
        val value = Application.getInstance().application.getAppConfigurationPrefs()
            .getValue("FavouritePositionsMode", FavouriteMode.SHARED.value)
        return FavouriteMode.fromValue(value)
    }

    /**
     * Loads the set of favourite product IDs according to the current mode.
     * Falls back to SHARED behaviour when the required context is unavailable.
     */
    fun loadFavouriteIds(userId: Int, customerId: Int?, documentTypeId: Int?): Set<Int> {
        // A new repository, and with it a new connector lookup, is created on every call. When a
        // mode's context is incomplete, the user-wide query is used instead; for example,
        // BY_CUSTOMER_AND_DOC_TYPE with customer 5 and no document type returns
        // getFavouriteProductIds(userId).
        val repository = FavouriteProductRepository()
        return when (getCurrentMode()) {
            // DISABLED returns an empty set without running any query.
            FavouriteMode.DISABLED -> emptySet()
            FavouriteMode.SHARED -> repository.getFavouriteProductIds(userId)
            FavouriteMode.BY_CUSTOMER ->
                if (customerId != null)
                    repository.getFavouriteProductIdsByCustomer(userId, customerId)
                else
                    repository.getFavouriteProductIds(userId)
            FavouriteMode.BY_DOC_TYPE ->
                if (documentTypeId != null)
                    repository.getFavouriteProductIdsByDocType(userId, documentTypeId)
                else
                    repository.getFavouriteProductIds(userId)
            FavouriteMode.BY_CUSTOMER_AND_DOC_TYPE ->
                if (customerId != null && documentTypeId != null)
                    repository.getFavouriteProductIdsByCustomerAndDocType(userId, customerId, documentTypeId)
                else
                    repository.getFavouriteProductIds(userId)
        }
    }

    /**
     * Builds the add-context (customerId, documentTypeId) stored in a newly created favourite.
     * Returns a pair of nulls for SHARED and DISABLED modes.
     */
    fun resolveAddContext(mode: FavouriteMode, customerId: Int?, documentTypeId: Int?): Pair<Int?, Int?> =
        when (mode) {
            // Null arguments pass through unchanged. In BY_CUSTOMER a null customerId yields
            // (null, null), which is the same key a SHARED favourite is stored with.
            FavouriteMode.DISABLED, FavouriteMode.SHARED -> Pair(null, null)
            FavouriteMode.BY_CUSTOMER -> Pair(customerId, null)
            FavouriteMode.BY_DOC_TYPE -> Pair(null, documentTypeId)
            FavouriteMode.BY_CUSTOMER_AND_DOC_TYPE -> Pair(customerId, documentTypeId)
        }
}
