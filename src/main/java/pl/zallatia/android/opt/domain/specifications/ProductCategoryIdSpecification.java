/*
 * Keeps products whose category id equals the given id. There is no off switch, so every product
 * is compared and must have a category.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class ProductCategoryIdSpecification extends AbstractSpecification<Product> {

    private final int _categoryId;

    public ProductCategoryIdSpecification(int categoryId) {
        _categoryId = categoryId;
    }

    @Override
    public boolean isSatisfiedBy(Product item) {

        int categoryId = item.getCategory().getCategoryId();

        return categoryId == _categoryId;
    }
}
