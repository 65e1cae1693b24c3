/*
 * Filters document details by their product's loyalMode, using a mode chosen at construction. A
 * missing product counts as a null loyalMode.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelLoyaltySpecification(private val mode: Int) : AbstractSpecification<DocumentDetailModel>() {

    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel): Boolean {
        val loyaltyMode = documentDetailModel.product?.loyalMode

        return when (mode) {
            // products without loyalty mode
            0 -> {
                (loyaltyMode == null) || (loyaltyMode == 0)
            }
            // products with any loyalty mode
            1 -> {
                (loyaltyMode != null) && (loyaltyMode != 0)
            }
            // Mode 2 keeps only loyalMode 1, and mode 3 keeps only loyalMode 2. Any other nonzero
            // loyalMode passes only mode 1.
            2 -> {
                (loyaltyMode != null) && (loyaltyMode == 1)
            }
            3 -> {
                (loyaltyMode != null) && (loyaltyMode == 2)
            }
            else -> {
                // Any other mode turns the filter off and keeps every detail.
                true
            }
        }
    }
}
