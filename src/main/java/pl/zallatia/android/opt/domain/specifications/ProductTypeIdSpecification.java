/*
 * Keeps products of the given product type, and a null type switches the filter off.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductTypeIdSpecification extends AbstractSpecification<Product> {

    private final int productType;
    private final boolean isEmpty;

    public ProductTypeIdSpecification(Integer productType) {
        // PRODUCT_TYPE_NULL only fills the int field when no type is given, because isEmpty
        // short-circuits the comparison. For example, type 2 keeps only type-2 products.
        this.productType = productType != null ? productType : Product.PRODUCT_TYPE_NULL;
        this.isEmpty = productType == null;
    }

    @Override
    public boolean isSatisfiedBy(Product item) {
        return isEmpty || item.getProductType() == productType;
    }
}
