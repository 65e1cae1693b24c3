/*
 * Document-detail filter that tests the product trade index against the pattern with
 * StringUtils.containsIgnoreCase and passes every line when the pattern is empty.
 */
package pl.zallatia.android.opt.domain.specifications;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.util.StringUtils;
import pl.zallatia.android.opt.tools.specification.AbstractSpecification;

public class DocumentDetailModelProductTradeIndexSpecification extends AbstractSpecification<DocumentDetailModel> {

    private final String namePattern;
    private final boolean isEmpty;


    /**
     * A null pattern throws NullPointerException because its length is read at once; "" builds a
     * filter that keeps all lines.
     */
    public DocumentDetailModelProductTradeIndexSpecification(String namePatern)
    {
        this.namePattern = namePatern;
        isEmpty = namePatern.length() == 0;
    }

    @Override
    public boolean isSatisfiedBy(DocumentDetailModel e) {
        if (isEmpty)
            return true;
        return StringUtils.containsIgnoreCase(e.getProduct().getTradeIndex(), namePattern);
    }

}
