/*
 * Keeps document details whose product id is in the favourites set. A detail without a product is
 * checked as -1, so it passes only if the set holds -1.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelFavouriteSpecification(
        private val favouriteIds: Set<Int>
) : AbstractSpecification<DocumentDetailModel>() {

    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel) =
            favouriteIds.contains(documentDetailModel.product?.productId ?: -1)

}
