/*
 * Selects the category tree nodes whose parent id equals the given id, that is, the direct
 * children of that category.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCategoryParentIdFilterSpecification extends AbstractSpecification<ProductCategoryTree> {

    //region Private Fields

    private final int mParentCategoryId;

    //endregion


    //region Constructors

    public ProductCategoryParentIdFilterSpecification(int parentCategoryId) {

        this.mParentCategoryId = parentCategoryId;
    }

    //endregion


    //region Implementation of AbstractSpecification

    @Override
    public boolean isSatisfiedBy(ProductCategoryTree item) {

        // This is plain int equality with no off switch. Passing 7 keeps exactly the nodes whose
        // parent category id is 7.
        return item.getParentCategoryId() == mParentCategoryId;
    }

    //endregion
}
