/*
 * Keeps a barcode when its warId contains the pattern, ignoring case. The pattern is matched as
 * text, so a partial id also matches. An empty pattern keeps all barcodes.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class BarcodeWarehouseIdSpecification(private val namePattern: String) : AbstractSpecification<Barcode>() {

    private val isEmpty: Boolean = namePattern.isEmpty()

    override fun isSatisfiedBy(barcode: Barcode): Boolean =
            if (isEmpty) true else
                StringUtils.containsIgnoreCase(barcode.warId, namePattern)

}
