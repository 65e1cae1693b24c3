/*
 * Document-detail filter that passes only lines whose product category id equals the given int
 * exactly.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductCategoryIdSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final int _categoryId;

    public DocumentDetailModelProductCategoryIdSpecification(int categoryId)
    {
        _categoryId = categoryId;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        // Reads the id through getCategory, so a product without a category object throws
        // NullPointerException here.
        return e.getProduct().getCategory().getCategoryId() == _categoryId;
    }

}
