/*
 * Supplies new instances of T; ObjectFactory hands implementations to Pool.
 */
package pl.zallatia.android.opt.infrastructure;

public interface PoolObjectFactory<T> {
	public T createObject();
}
