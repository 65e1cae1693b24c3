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
        // Unlike the other filters, no value given rejects every product rather than passing all.
        if(isEmpty) return false;
        else return item.isActivePromotion();
    }
}
