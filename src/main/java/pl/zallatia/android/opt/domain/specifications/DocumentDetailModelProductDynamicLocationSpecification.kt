/*
 * Keeps document details whose product's locationTreePathKt contains the pattern, ignoring case.
 * An empty pattern keeps all details.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelProductDynamicLocationSpecification(private val namePattern: String) : AbstractSpecification<DocumentDetailModel>() {

    private val isEmpty: Boolean = namePattern.isEmpty()

    /**
     * Unlike the prefix filter, the pattern may match anywhere in the path, not only at a segment
     * boundary.
     */
    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel): Boolean =
            if (isEmpty) true else
                StringUtils.containsIgnoreCase(documentDetailModel.product?.locationTreePathKt, namePattern)

}
