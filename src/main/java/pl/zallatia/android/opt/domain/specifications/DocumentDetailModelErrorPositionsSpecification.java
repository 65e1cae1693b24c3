/*
 * Document-detail filter that compares the detail's isFlag value with a string flag.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelErrorPositionsSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final boolean isEmpty;
    private final boolean isError;

    /**
     * A null flag passes every line. Exactly "1" passes only flagged details. Any other string,
     * for example "0", passes only unflagged ones.
     */
    public DocumentDetailModelErrorPositionsSpecification(String namePatern)
    {
        this.isEmpty = namePatern == null;
        this.isError = (this.isEmpty) ? false : (namePatern.compareTo("1") == 0 ? true : false);
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        if (isEmpty)
            return true;

        return this.isError == e.getDocumentDetail().isFlag();
    }
}
