/*
 * Keeps document details whose product's producerKt equals the pattern as a whole value, ignoring
 * case, rather than as a substring. An empty pattern keeps all details.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelProductProducerSpecification(private val namePattern: String) : AbstractSpecification<DocumentDetailModel>() {

    private val isEmpty: Boolean = namePattern.isEmpty()

    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel): Boolean {
        if (isEmpty) {
            return true
        }

        val product = documentDetailModel.product
        // A missing product or producer fails the check instead of passing.
        return (product != null) && (product.producerKt != null) && product.producerKt.equals(namePattern, ignoreCase = true)

    }

}
