package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class BarcodeProductIdSpecification(classificationId: Int) : AbstractSpecification<Barcode>() {

    /**
     * The constructor argument is named classificationId but is compared against the barcode's
     * productId.
     */
    private val productId = classificationId

    override fun isSatisfiedBy(barcode: Barcode) = barcode.productId == productId
}
