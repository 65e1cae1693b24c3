/*
 * Keeps products whose catalog index contains the pattern, checked through
 * StringUtils.containsIgnoreCase. An empty pattern keeps every product.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCatalogIndexSpecification extends AbstractSpecification<Product> {

    private final String namePattern;
    private final boolean isEmpty;

    public ProductCatalogIndexSpecification(String namePattern) {
        this.namePattern = namePattern;
        // Only the empty string disables the filter, because a null pattern throws
        // NullPointerException here.
        this.isEmpty = namePattern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(Product item) {

        if (isEmpty) {
            return true;
        }

        return StringUtils.containsIgnoreCase(item.getCatalogIndex(), namePattern);
    }
}
