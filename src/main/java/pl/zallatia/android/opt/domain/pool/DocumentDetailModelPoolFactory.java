/*
 * Supplies the pool with a new, empty DocumentDetailModel each time the pool needs to create an
 * object.
 */
package pl.zallatia.android.opt.domain.pool;

import pl.zallatia.android.opt.domain.model.DocumentDetailModel;
import pl.zallatia.android.opt.infrastructure.PoolObjectFactory;

public class DocumentDetailModelPoolFactory implements PoolObjectFactory<DocumentDetailModel> {
    @Override
    public DocumentDetailModel createObject() {
        return new DocumentDetailModel();
    }
}
