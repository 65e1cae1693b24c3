/*
 * Keeps document detail rows whose product's warehouse name contains the pattern, checked through
 * StringUtils.containsIgnoreCase. An empty pattern keeps every row.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelWarehouseSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final String namePattern;
    private final boolean isEmpty;

    public DocumentDetailModelWarehouseSpecification(String namePattern) {
        this.namePattern = namePattern;
        // Only the empty string disables the filter, because a null pattern throws
        // NullPointerException here.
        this.isEmpty = namePattern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel item) {

        if (isEmpty) {
            return true;
        }

        // This reads the product and its warehouse, so each item needs both.
        return StringUtils.containsIgnoreCase(item.getProduct().getWarehouse().getName(), namePattern);
    }
}
