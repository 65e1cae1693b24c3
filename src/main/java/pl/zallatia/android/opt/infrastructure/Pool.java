package pl.zallatia.android.opt.infrastructure;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses objects handed back through free. newObject takes a freed one when there is one, otherwise
 * asks the factory for a new one; at most maxSize freed objects are kept, the rest are dropped.
 * Freed objects are not reset, so callers set every field they read.
 */
public class Pool<T> {
	private final List<T> _freeObjects;
	private final PoolObjectFactory<T> _factory;
	private final int _maxSize;

	public Pool(PoolObjectFactory<T> factory, int maxSize) {
		_factory = factory;
		_maxSize = maxSize;
		_freeObjects = new ArrayList<T>(maxSize);
	}

	public T newObject() {
		if (_freeObjects.size() == 0)
			return _factory.createObject();
		// Takes from the end: the most recently freed object comes back first, and removal shifts
		// nothing.
		return _freeObjects.remove(_freeObjects.size() - 1);
	}

	public void free(T object) {
		// Freeing the same object twice stores it twice, so two later newObject calls can return
		// it.
		if (_freeObjects.size() < _maxSize)
			_freeObjects.add(object);
	}
}
