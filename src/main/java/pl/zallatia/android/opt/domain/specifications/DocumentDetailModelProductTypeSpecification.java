/*
 * Filters document detail rows by the product type of their product, and a null type switches the
 * filter off so every row passes.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductTypeSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final int productType;
    private final boolean isEmpty;

    public DocumentDetailModelProductTypeSpecification(Integer productType) {
        // PRODUCT_TYPE_NULL only fills the int field when no type is given, and isEmpty then
        // short-circuits the comparison. For example, type 3 keeps the rows whose product type is
        // 3.
        this.productType = productType != null ? productType : Product.PRODUCT_TYPE_NULL;
        this.isEmpty = productType == null;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel item) {
        return isEmpty || item.getProduct().getProductType() == productType;
    }
}
