/*
 * Document-detail filter that passes only lines whose product category tree's category id equals
 * the given int.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductCategoryTreeIdSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final int _categoryTreeId;

    public DocumentDetailModelProductCategoryTreeIdSpecification(int categoryTreeId)
    {
        _categoryTreeId = categoryTreeId;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        // Reads the id through getCategoryTree, so a product without a tree object throws
        // NullPointerException; no id matches all lines.
        return e.getProduct().getCategoryTree().getCategoryId() == _categoryTreeId;
    }

}
