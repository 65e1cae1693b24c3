package ZallaTia.Data;

import ZallaTia.Common.Exception.LibraryException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Reprezentuje kolekcję kolumn bazy danych.
 * 
 * @see java.util.Collection
 */
public class DataColumnCollection implements Collection<DataColumn>
{
    /**
     * The list and the name map must stay in step; get(String) looks up a position in the map and
     * reads the list.
     */
    private final List<DataColumn> _columnList = new ArrayList<DataColumn>();
    private final Map<String, Integer> _nameIndexMap = new HashMap<>();

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean add(DataColumn dataColumn)
    {
        // The index is set after adding, so it equals the column's position in the list, e.g. the
        // third column added gets 2.
        boolean isAdded = _columnList.add(dataColumn);
        dataColumn.setIndex(_columnList.size() - 1);
        // A repeated name overwrites the map entry, so name lookups then find the later column.
        addNameIndexItem(dataColumn);

        return isAdded;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean addAll(Collection<? extends DataColumn> c)
    {
        // Returns the result of the last add only, and false for an empty input.
        boolean isAdded = false;
        for(final DataColumn item : c)
        {
            isAdded = add(item);
        }

        return isAdded;
    }
    
    private void addNameIndexItem(final DataColumn dataColumn)
    {
        final int orderNo = dataColumn.getIndex();
        final String columnName = dataColumn.getName();
        _nameIndexMap.put(columnName, orderNo);
    }

    private void rebuildNameIndex()
    {
        _nameIndexMap.clear();
        for (int i = 0; i < _columnList.size(); i++)
        {
            final DataColumn dataColumn = _columnList.get(i);
            dataColumn.setIndex(i);
            addNameIndexItem(dataColumn);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void clear()
    {
        // The list and the name map are both cleared.
        _columnList.clear();
        _nameIndexMap.clear();
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean contains(Object o)
    {
        return _columnList.contains(o);
    }

    /**
     * Zwraca true, gdy istnieje w kolekcji kolumn kolumna o nazwie przekazanej w argumencie, false, gdy kolumna nie istnieje.
     * W przypadku null zwraca false.
     *
     * @param columnName Nazwa kolumny
     * @return {@link Boolean}
     */
    public final boolean containsColumn(String columnName)
    {
        // A null name gives false because the map holds no null key unless a column named null was
        // added.
        return _nameIndexMap.get(columnName) != null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean containsAll(Collection<?> c)
    {
         return _columnList.containsAll(c);
    }

    /**
     * Pobiera kolumnę o podanym indeksie.
     *
     * @param index Indeks kolumny, którą chcemy pobrać
     * @return {@link DataColumn}
     */
    public final DataColumn get(int index)
    {
        return _columnList.get(index);
    }
    
    /**
     * Wyszukuje kolumnę o nazwie przekazanej w argumencie funkcji.
     *
     * @param columnName Nazwa szukanej kolumny
     * @return {@link DataColumn} lub null, gdy kolumna nie istnieje
     */
    public final DataColumn get(String columnName) throws LibraryException
    {
        Integer index = _nameIndexMap.get(columnName);
        // Returns null for an unknown name instead of throwing.
        return (index != null) ? _columnList.get(index) : null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEmpty()
    {
        return _columnList.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Iterator<DataColumn> iterator()
    {
    	return _columnList.iterator();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean remove(Object o)
    {
        // These removals rebuild the name map and the stored column indexes after changing the list.
        boolean isRemoved = _columnList.remove(o);
        if (isRemoved)
        {
            rebuildNameIndex();
        }
        return isRemoved;
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean removeAll(Collection<?> c)
    {
        boolean isRemoved = _columnList.removeAll(c);
        if (isRemoved)
        {
            rebuildNameIndex();
        }
        return isRemoved;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean retainAll(Collection<?> c)
    {
        boolean isRemoved = _columnList.retainAll(c);
        if (isRemoved)
        {
            rebuildNameIndex();
        }
        return isRemoved;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int size()
    {
        return _columnList.size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object[] toArray()
    {
    	return _columnList.toArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final <T> T[] toArray(T[] a)
    {
    	return _columnList.toArray(a);
    }
}
