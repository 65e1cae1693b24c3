/*
 * Document-detail filter that passes only lines for which the given DocumentModel's
 * existsDocumentDetail returns false, dropping lines already on the document.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.domain.model.DocumentModel;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelExistsDetailSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final DocumentModel documentModel;

    /**
     * The model is kept by reference and asked on every call, so later changes to it change the
     * result.
     */
    public DocumentDetailModelExistsDetailSpecification(DocumentModel documentModel)
    {
        this.documentModel = documentModel;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        return !documentModel.existsDocumentDetail(e);
    }

}
