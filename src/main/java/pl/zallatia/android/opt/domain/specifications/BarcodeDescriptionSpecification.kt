/*
 * Keeps a barcode only when its description contains the pattern, ignoring case. An empty pattern
 * keeps every barcode.
 */
package pl.zallatia.android.opt.domain.specifications

import pl.zallatia.android.opt.domain.model.Barcode
import pl.zallatia.android.opt.infrastructure.util.StringUtils
import pl.zallatia.android.opt.tools.specification.AbstractSpecification

class BarcodeDescriptionSpecification(private val namePattern: String) : AbstractSpecification<Barcode>() {

    /**
     * Set once at construction, so an empty filter returns true without searching.
     */
    private val isEmpty: Boolean = namePattern.isEmpty()

    override fun isSatisfiedBy(barcode: Barcode): Boolean =
            if (isEmpty) true else
                StringUtils.containsIgnoreCase(barcode.description, namePattern)

}
