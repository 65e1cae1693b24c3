/*
 * Lets the pool create new, empty Price objects when it needs another instance.
 */
package pl.zallatia.android.opt.domain.pool;

import pl.zallatia.android.opt.domain.model.Price;
import pl.zallatia.android.opt.infrastructure.PoolObjectFactory;

public class PricePoolFactory implements PoolObjectFactory<Price> {

    @Override
    public Price createObject() {
        return new Price();
    }
}
