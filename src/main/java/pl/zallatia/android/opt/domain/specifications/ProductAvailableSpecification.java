/*
 * Keeps only the products reported as available, unless the filter value is null, in which case
 * every product passes.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductAvailableSpecification extends AbstractSpecification<Product> {

    private final boolean isEmpty;

    public ProductAvailableSpecification(Integer filterValue) {
        // Only nullness matters, so any non-null Integer turns the filter on whatever its value.
        isEmpty = filterValue == null;
    }

    @Override
    public boolean isSatisfiedBy(Product item) {
        if(isEmpty) return true;
        else return item.isAvailable();
    }
}
