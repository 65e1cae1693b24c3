package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductActivePromotionSpecification extends AbstractSpecification<Product> {

    private final boolean isEmpty;

    public ProductActivePromotionSpecification(Integer filterValue) {
        // Only nullness of the argument matters; its value is ignored.
        isEmpty = filterValue == null;
    }

    @Override
    public boolean isSatisfiedBy(Product item) {
        // No value given keeps every product; otherwise only products with an active promotion pass.
        if(isEmpty) return true;
        else return item.isActivePromotion();
    }
}
