/*
 * Keeps products whose category tree node carries the given category id, using int equality. The
 * id is read through getCategoryTree() rather than getCategory().
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCategoryTreeIdSpecification extends AbstractSpecification<Product> {

    private final int _categoryTreeId;

    public ProductCategoryTreeIdSpecification(int categoryTreeId) {
        _categoryTreeId = categoryTreeId;
    }

    @Override
    public boolean isSatisfiedBy(Product item) {

        int categoryId = item.getCategoryTree().getCategoryId();

        return categoryId == _categoryTreeId;
    }
}
