/*
 * Keeps a barcode only when its productId equals the id given at construction.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class BarcodeProductIdSpecification(private val productId: Int) : AbstractSpecification<Barcode>() {

    override fun isSatisfiedBy(barcode: Barcode) = barcode.productId == productId
}
