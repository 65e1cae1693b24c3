/*
 * Lazily creates one process-wide factory that holds two Pools, one for Integer and one for
 * Double. Each pool is built from a PoolObjectFactory that makes zero-valued objects, with 1000 as
 * its second argument. Callers take objects with getInteger or getDouble and return them through
 * the matching free overload. The overload is chosen by the argument's static type, so each object
 * goes back to the pool of its own kind.
 */
package pl.zallatia.android.opt.infrastructure;

public class ObjectFactory {
	private static final int INTEGER_MAX = 1000;
	private static final int DOUBLE_MAX = 1000;
	private final Pool<Integer> integerPool;
	private final Pool<Double> doublePool;
	private static volatile ObjectFactory instance;

	private ObjectFactory() {
		PoolObjectFactory<Integer> integerFactory = new PoolObjectFactory<Integer>() {

			@Override
			public Integer createObject() {
				return new Integer(0);
			}
		};
		this.integerPool = new Pool<Integer>(integerFactory, INTEGER_MAX);

		PoolObjectFactory<Double> doubleFactory = new PoolObjectFactory<Double>() {

			@Override
			public Double createObject() {
				return new Double(0);
			}
		};
		this.doublePool = new Pool<Double>(doubleFactory, DOUBLE_MAX);
	}

	/**
	 * Double-checked locking: the outer test skips the lock once the instance exists, and the
	 * inner test stops two threads that both saw null from each building one. volatile makes other
	 * threads see a fully constructed object.
	 */
	public static final ObjectFactory getInstance() {
		if (instance == null) {
			synchronized (ObjectFactory.class) {
				if (instance == null) {
					instance = new ObjectFactory();
				}
			}
		}
		return instance;
	}

	public Integer getInteger() {
		return this.integerPool.newObject();
	}

	public void free(Integer object) {
		this.integerPool.free(object);
	}

	public Double getDouble() {
		return this.doublePool.newObject();
	}

	public void free(Double object) {
		this.doublePool.free(object);
	}
}
