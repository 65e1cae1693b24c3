/*
 * Keeps a barcode only when its unitId exactly equals the id given at construction.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class BarcodeUnitIdSpecification(private val unitId: Int) : AbstractSpecification<Barcode>() {
    override fun isSatisfiedBy(barcode: Barcode) = barcode.unitId == unitId
}
