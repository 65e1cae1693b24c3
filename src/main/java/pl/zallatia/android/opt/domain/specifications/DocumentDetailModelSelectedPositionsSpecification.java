/*
 * Filters document detail rows on whether they have a document detail, driven by a string flag.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelSelectedPositionsSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isSelected;

    public DocumentDetailModelSelectedPositionsSpecification(String filterValue) {
        this.isEmpty = filterValue == null;
        // A null flag passes every row. "1" keeps the rows that have a detail, and any other
        // string, such as "0", keeps the rows without one.
        this.isSelected = isEmpty || filterValue.compareTo("1") == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel item) {
        return isEmpty || isSelected == item.hasDocumentDetail();
    }
}
