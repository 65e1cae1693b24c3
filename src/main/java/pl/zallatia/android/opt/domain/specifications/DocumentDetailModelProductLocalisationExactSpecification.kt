/*
 * Keeps document details whose product localisation equals the value exactly, ignoring case. An
 * empty value keeps all details. A missing product or localisation fails.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.DocumentDetailModel
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class DocumentDetailModelProductLocalisationExactSpecification(private val value: String) : AbstractSpecification<DocumentDetailModel>() {

    private val isEmpty = value.isEmpty()

    override fun isSatisfiedBy(documentDetailModel: DocumentDetailModel): Boolean {
        if (isEmpty) {
            return true
        }

        val product = documentDetailModel.product
        // This is equality, not containment: the value "A1" rejects localisation "A10".
        return (product != null) && (product.localisation != null) && product.localisation.equals(value, ignoreCase = true)
    }

}
