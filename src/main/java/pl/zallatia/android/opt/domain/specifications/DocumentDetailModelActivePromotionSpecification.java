/*
 * Document-detail filter on whether the line's product has an active promotion, driven by a string
 * flag.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelActivePromotionSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isActivePromotion;

    /**
     * A null flag makes the filter reject every line. Exactly "1" selects products with an active
     * promotion. Any other string, for example "0" or " 1", selects products without one.
     */
    public DocumentDetailModelActivePromotionSpecification(String namePatern)
    {
        this.isEmpty = namePatern == null;
        this.isActivePromotion = (this.isEmpty) ? false : (namePatern.compareTo("1") == 0 ? true : false);
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        if (isEmpty)
            return false;

        Product product = e.getProduct();
        return this.isActivePromotion ? product.isActivePromotion() : !product.isActivePromotion();
    }
}
