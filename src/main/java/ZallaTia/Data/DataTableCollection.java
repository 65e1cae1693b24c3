/*
 * Holds the tables of one DataSet in an ArrayList and forwards each Collection call to that list
 * unchanged. Insertion order is kept, and duplicates are accepted. Adding or removing tables never
 * touches the owning DataSet, whose reference is fixed at construction and only read back by
 * getDataSet. getTable finds a table by a linear name search.
 */
package ZallaTia.Data;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class DataTableCollection implements Collection<DataTable>
{
	private final List<DataTable>	_tableList	= new ArrayList<DataTable>();
	private final DataSet	_dataSet;
	
	
	
	/**
	 * Package-private, so only code in ZallaTia.Data can bind a collection to a DataSet.
	 */
	DataTableCollection(
		DataSet dataSet
	)
	{
		_dataSet = dataSet;
	}

	public final boolean add(
		DataTable dataTable
	)
	{
		return _tableList.add(dataTable);
	}
	
	public final boolean addAll(
		Collection<? extends DataTable> dataTables
	)
	{
		return _tableList.addAll(dataTables);
	}
	
	public final void clear()
	{
		_tableList.clear();		
	}
	
	public final boolean contains(
		Object dataTable
	)
	{
		return _tableList.contains(dataTable);
	}
	
	public final boolean containsAll(
		Collection<?> dataTables
	)
	{
		return _tableList.containsAll(dataTables);
	}
	/**
	 * Zwraca DataSet, do którego należą tabele
	 * @return	DataSet, do którego należą tabele.
	 */
	public final DataSet getDataSet()
	{
		return _dataSet;
	}
	
	/**
	 * Zwraca tabelę o podanej nazwie.
	 * @param tableName	Nazwa tabeli danych.
	 * @return			Tabela danych lub null, jeśli nie znaleziono,
	 * @see	<em>Uwaga - W tym celu powinien zostać wykorzystany indeks - "Name"</em>
	 */
	public final DataTable getTable(
		String tableName
	)
	{
		DataTable currentTable = null;
		Iterator<DataTable> iterator = _tableList.iterator();
		// Stops at the first table whose name equals tableName, so among duplicate names the
		// earliest added wins. Returns null when nothing matches. A null tableName throws
		// NullPointerException unless the list is empty.
		while (iterator.hasNext() && currentTable == null)
		{
			
			DataTable table = iterator.next();
			if (tableName.equals(table.getName()))
			{
				currentTable = table;
			}
		}
		return currentTable;
	}
	public final boolean isEmpty()
	{
		return _tableList.isEmpty();
	}

	public final Iterator<DataTable> iterator()
	{
		// The iterator comes straight from the backing list, so its remove edits this collection,
		// and it fails fast if the list changes during iteration.
		return _tableList.iterator();
	}

	public final boolean remove(
		Object dataTable
	)
	{		
		return _tableList.remove(dataTable);
	}
	
	public final boolean removeAll(
		Collection<?> dataTables
	)
	{
		return _tableList.removeAll(dataTables);		
	}
	
	public final boolean retainAll(
		Collection<?> dataTables
	)
	{
		return _tableList.retainAll(dataTables);
	}
	
	public final int size()
	{
		return _tableList.size();
	}
		
	public final Object[] toArray()
	{
		return _tableList.toArray();
	}
	
	public final <T> T[] toArray(
		T[] arrayOfT
	)
	{	
		return _tableList.toArray(arrayOfT);
	}
}
