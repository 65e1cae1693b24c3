/*
 * Base of all filters. It stores the mapping, the raw value taken from the FilterValue and the
 * grouping-level column, then calls initialize from its constructor. Because initialize runs
 * there, subclass fields are still unassigned when it executes. filter wraps an iterator or
 * iterable so that only non-null elements accepted by passes come out, looking one element ahead.
 */
package ZallaTia.Data.Filter;

import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.FilterValue;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Abstrakcyjna klasa wszystkich filtrów 
 *
 */
public abstract class Filter<T>
{
	protected final Object _filterValue;
	protected final String _groupingLevelMapping;
	private final String _mapping;

	
	/**
	 * Tworzy filtr i wywołuje jego inicjalizację.
	 */
	public Filter(
		String mapping,
		FilterValue filterValue,
		String groupingLevelMapping
	)
	{
		_mapping = mapping;
		_filterValue = filterValue.getValue();
		_groupingLevelMapping = groupingLevelMapping;
		initialize();
	}
	/**
	 * Metoda iteruje (zwraca iteratory na) wszystkich elementow, ktore sa zgodne z wartoscia filtra.
	 * 
	 * @param iterable		elementy do przefiltrowania
	 */
	public Iterable<T> filter(
		final Iterable<T> iterable
	)
	{
		return new Iterable<T>()
		{
			public Iterator<T> iterator()
			{
				Iterator<T> iterator = null;
				try
				{
					// Building the iterator already tests elements up to the first match. An
					// exception there goes to ExceptionHandler, and null is returned in place of
					// an iterator.
					iterator = filter(iterable.iterator());
				}
				catch (Exception exception)
				{
					ExceptionHandler.handleException(exception);
				}
				return iterator;
			}
		};
	}
	
	public Iterator<T> filter(
		Iterator<T> iterator
	) throws Exception
	{
		return new FilterIterator(iterator);
	}



	
	/**
	 * Inicjalizuje filtr; wywoływana w konstruktorze.
	 */
	protected abstract void initialize();
	
	
	 public Object getFilterValue()
	 {
		 return _filterValue;
	 }
	
	public String getMapping()
	{
		return _mapping;
	}


	public abstract boolean passes(
			T element
	) throws Exception;
	
	private class FilterIterator implements Iterator<T>
	{

		private final Iterator<T> iterator;

		private T next;


		private FilterIterator(
			Iterator<T> iterator
		) throws Exception
		{
			this.iterator = iterator;
			toNext();
		}

		public boolean hasNext()
		{
			// next holds the element found by lookahead. Null source elements are always skipped,
			// so null can mark the end.
			return (next != null);
		}


		public T next()
		{
			T result = next;
			if (result == null)
			{
				throw new NoSuchElementException();
			}
			else
			{
				try
				{
					toNext();
				}
				catch (Exception exception)
				{
					// If passes throws while seeking the following element, this call ends with
					// NoSuchElementException and the already found result is not returned.
					throw new NoSuchElementException();
				}
			}
			return result;
		}
		
		public void remove()
		{
			throw new UnsupportedOperationException();
		}

		
		private void toNext() throws Exception
		{
			next = null;
			while (iterator.hasNext())
			{
				T result = iterator.next();
				if ( (result!=null) && (passes(result)) )
				{
					next = result;
					break;
				}
			}
		}
	}


	
}
