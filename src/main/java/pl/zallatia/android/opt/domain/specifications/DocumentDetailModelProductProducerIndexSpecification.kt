/*
 * Keeps document details whose product's producerIndexKt contains the pattern, ignoring case. An
 * empty pattern keeps every detail.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelProductProducerIndexSpecification(private val namePattern: String) : AbstractSpecification<DocumentDetailModel>() {

    /**
     * Set once, so an empty pattern returns true without reading the product.
     */
    private val isEmpty = namePattern.isEmpty()

    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel): Boolean =
            if (isEmpty) true else
                StringUtils.containsIgnoreCase(documentDetailModel.product?.producerIndexKt, namePattern)

}
