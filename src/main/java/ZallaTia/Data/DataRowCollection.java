/*
 * Holds a table's rows in a backing list, with an optional filtered view and a cached row count
 * layered over it. Adds, removes and bulk changes go to the backing list and invalidate the cached
 * count, which size() recomputes lazily from the current view. filter() passes the current view
 * through a filter built by FilterFactory and keeps the result, so each call takes the previous
 * result as its input; clearFilter() returns to the full list. Sorting and column lookups need
 * setColumns() to have supplied the column collection, and setFilterColumns() turns column names
 * into the indexes handed to every filter.
 */
package ZallaTia.Data;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.SortDirection;
import ZallaTia.Data.Comparator.CreateDateNumberComparator;
import ZallaTia.Data.Comparator.DateComparator;
import ZallaTia.Data.Comparator.IDataRowComparator;
import ZallaTia.Data.Comparator.IntegerComparator;
import ZallaTia.Data.Comparator.RealComparator;
import ZallaTia.Data.Comparator.TextComparator;
import ZallaTia.Data.Filter.FilterFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Reprezentuje kolekcję wierszy w tabeli bazy danych.
 * 
 * @see ZallaTia.Data.DataTable
 * @see java.util.Collection
 */
public class DataRowCollection implements Collection<DataRow>
{
    /**
     * Backing list of every row; get, iterator, fullIterator and fullSize always read it directly,
     * ignoring any filter, and sort reorders it in place.
     */
    private List<DataRow> _realCollection = new ArrayList<DataRow>();
    /**
     * Column indexes resolved by setFilterColumns; this same list object is passed to each filter
     * created in filter().
     */
    private List<Integer> _filterColumnIndexes = new ArrayList<Integer>();
    /**
     * Current view of the rows: the backing list itself when unfiltered, otherwise the output of
     * the last filter call. calculateRowsCount compares it by identity with the backing list to
     * tell the two cases apart.
     */
    private Iterable<DataRow> _lastIterable = _realCollection;
    /**
     * Cached result of size(); null marks it as stale, so the next size() call recounts.
     */
    private Integer _rowsCount;
    /**
     * Supplied by setColumns; sort returns without doing anything while it is null.
     */
    private DataColumnCollection _columns;

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean add(DataRow dataRow)
    {
        boolean result = _realCollection.add(dataRow);
        clearRowsCount();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean addAll(Collection<? extends DataRow> c)
    {
        boolean result = _realCollection.addAll(c);
        clearRowsCount();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void clear()
    {
        _realCollection.clear();
        clearRowsCount();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean contains(Object dataRow)
    {
        return _realCollection.contains(dataRow);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean containsAll(Collection<?> c)
    {
        return _realCollection.containsAll(c);
    }

    /**
     * Pobiera wiersz o zadanym indeksie.
     *
     * @param index indeks szukanego wiersza
     * @return {@link DataRow}
     */
    public final DataRow get(int index)
    {
        return _realCollection.get(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean isEmpty()
    {
        return _realCollection.isEmpty();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Iterator<DataRow> iterator()
    {
        return _realCollection.iterator();
    }

    /**
     * Iterator po wszystkich wierszach bazy danych.
     *
     * @return {@link Iterator}
     */
    public final Iterator<DataRow> fullIterator()
    {
        return _realCollection.iterator();
    }

    /**
     * Usuwa wiersz o zadanym indeksie.
     *
     * @param index indeks usuwanego wiersza
     * @return {@link DataRow}
     */
    public final DataRow remove(int index)
    {
        DataRow result = _realCollection.remove(index);
        clearRowsCount();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean remove(Object dataRow)
    {
        boolean result = _realCollection.remove(dataRow);
        // The cache is kept when nothing was removed, because the count cannot have changed.
        if (result)
        {
            clearRowsCount();
        }

        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean removeAll(Collection<?> c)
    {
        // These bulk changes reset the cached count, so size() recalculates it.
        boolean result = _realCollection.removeAll(c);
        clearRowsCount();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean retainAll(Collection<?> c)
    {
        boolean result = _realCollection.retainAll(c);
        clearRowsCount();
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int size()
    {
        if (_rowsCount == null)
        {
            calculateRowsCount();
        }

        return _rowsCount;
    }

    private void calculateRowsCount()
    {
        // A filtered view can only be counted by walking it; for example, 10 rows filtered down to
        // 3 give 3 here, while fullSize still gives 10.
        if (_lastIterable != null && _lastIterable != _realCollection)
        {
            int rowsCount = 0;
            Iterator<DataRow> iterator = filteredIterator().iterator();
            while (iterator.hasNext())
            {
                rowsCount++;
                iterator.next();
            }
            _rowsCount = rowsCount;
        }
        else
        {
            _rowsCount = fullSize();
        }
    }

    /**
     * Sortuje obiekt klasy {@link DataRowCollection}
     *
     * @param columnName Nazwa kolumny
     * @param direction Kierunek sortowania kolumny.
     */
    public void sort(String columnName, SortDirection direction) throws LibraryException
    {
        if (_columns == null) return;

        int index = _columns.get(columnName).getIndex();
        DbType dbType = findType(index);
        IDataRowComparator comparator = null;
		// A column named CreateDate always gets its own comparator, whatever type its values have.
		if(Objects.equals(columnName, "CreateDate"))
		{
			comparator = new CreateDateNumberComparator(direction, index);
		}
		else 
		{
			// If findType found no non-null value it returns NULL, the default branch leaves
			// comparator null, and the rows keep their order.
			switch (dbType) 
			{
				case Integer:
					comparator = new IntegerComparator(direction, index);
					break;
				case Real:
					comparator = new RealComparator(direction, index);
					break;
				case Text:
					comparator = new TextComparator(direction, index);
					break;
				case DateTime:
					comparator = new DateComparator(direction, index);
					break;
				default:
					break;
			}
		}
        if (comparator != null)
        {
            // Collections.sort is stable, so when several columns are sorted one after another,
            // rows that tie on the later column keep the order the earlier sort gave them.
            Collections.sort(_realCollection, comparator);
        }
    }

    private DbType findType(int index)
    {
        DbType type = DbType.NULL;
        Iterator<DataRow> iterator = _realCollection.iterator();
        // Scanning stops at the first value that decides the type; nulls are skipped, so a column
        // holding three nulls followed by a Double yields Real.
        while (iterator.hasNext() && type == DbType.NULL)
        {
            Object obj = iterator.next().getValueAsObject(index);
            if (obj == null)
            {
                continue;
            }

            if (obj instanceof Integer)
            {
                type = DbType.Integer;
            }
            else if (obj instanceof Float)
            {
                type = DbType.Real;
            }
            else if (obj instanceof Double)
            {
                type = DbType.Real;
            }
            else if (obj instanceof Date)
            {
                type = DbType.DateTime;
            }
            else
            {
                // Any value that is not an Integer, Float, Double or Date, such as a String, is
                // compared as text.
                type = DbType.Text;
            }
        }
        return type;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final Object[] toArray()
    {
        return _realCollection.toArray();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final <T> T[] toArray(T[] a)
    {
        return _realCollection.toArray(a);
    }

    public int fullSize()
    {
        return _realCollection.size();
    }

    public void filter(String columnName, FilterOperation filterOperation, FilterValue filterValue, String groupingLevelMapping)
    {
        // The filter is applied to the current view rather than to the full list, so successive
        // calls build on each other until clearFilter resets the view.
        _lastIterable = FilterFactory.getFilter(columnName, filterOperation, filterValue, _filterColumnIndexes, groupingLevelMapping).filter(_lastIterable);
        clearRowsCount();
    }

    private void collectFilterColumns(List<String> filterColumns) throws LibraryException
    {
        // Indexes are replaced on each call, not appended to the previous set.
        _filterColumnIndexes.clear();
        for(String columnName : filterColumns)
        {
            DataColumn column = _columns.get(columnName);
            // Names unknown to the column collection, and the __allColumns entry, contribute no
            // index.
            if (column != null && !column.getName().equals("__allColumns"))
            {
                Integer columnIndex = column.getIndex();
                _filterColumnIndexes.add(columnIndex);
            }
        }
    }

    public Iterable<DataRow> filteredIterator()
    {
        // A null view is treated the same as having no filter.
        if (_lastIterable == null)
        {
            _lastIterable = _realCollection;
        }
        return _lastIterable;
    }

    public void clearFilter()
    {
        _lastIterable = _realCollection;
        // The count is set directly because the full list's size is already known, so no recount
        // is needed.
        _rowsCount = fullSize();
    }

    private void clearRowsCount()
    {
        _rowsCount = null;
    }

    public void setColumns(DataColumnCollection columns)
    {
        _columns = columns;
    }

    public void setFilterColumns(List<String> columns) throws LibraryException
    {
        collectFilterColumns(columns);
    }

    public int getColumnIndex(String columnName) throws LibraryException
    {
        return _columns.get(columnName).getIndex();
    }
}
