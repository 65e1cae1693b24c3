/*
 * Document-detail filter on product availability, driven by a string flag.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductAvailableSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isAvailable;

    /**
     * A null flag passes every line. Exactly "1" selects available mode; any other string selects
     * unavailable mode.
     */
    public DocumentDetailModelProductAvailableSpecification(String namePatern)
    {
        this.isEmpty = namePatern == null;
        this.isAvailable = (this.isEmpty) ? false : (namePatern.compareTo("1") == 0 ? true : false);
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        if (isEmpty)
            return true;

        Product product = e.getProduct();

        // Service products pass in both modes before availability is checked.
        if (product.isService())
            return true;

        // Available mode also keeps an unavailable product whose line already has a document
        // detail. Unavailable mode passes only unavailable products, whatever their detail.
        if (this.isAvailable)
            return product.isAvailable() || e.hasDocumentDetail();
        else
            return !product.isAvailable();
    }

}
