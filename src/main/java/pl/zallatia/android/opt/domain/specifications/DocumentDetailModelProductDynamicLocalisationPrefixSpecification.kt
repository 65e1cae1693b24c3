/*
 * Keeps document details whose product's locationTreePath is the prefix itself or a path below it,
 * with backslash-separated segments. A missing product or path fails.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelProductDynamicLocalisationPrefixSpecification(private val prefix: String) : AbstractSpecification<DocumentDetailModel>() {

    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel): Boolean {
        val product = documentDetailModel.product
        if (product != null) {
            val locationTreePath = product.locationTreePath
            if (locationTreePath != null) {
                // The appended backslash lets prefix "A\B" match "A\B\C" but not the sibling
                // "A\BC".
                return (locationTreePath == prefix) || locationTreePath.startsWith("$prefix\\")
            }
        }
        return false
    }
}
