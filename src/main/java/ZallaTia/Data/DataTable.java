package ZallaTia.Data;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.FilterOperation;
import ZallaTia.Common.FilterValue;
import ZallaTia.Common.SortDirection;

import java.util.Map;

/**
 * Reprezentuje aktualną tabelę danych w bazie danych (DataSet).
 * 
 * @see ZallaTia.Data.DataSet
 */
public class DataTable
{
    // Kolumny tabeli danych
    private final DataColumnCollection _columns = new DataColumnCollection();

    /**
     * Kolekcja kolumn bazy danych.
     *
     * @return {@link DataColumnCollection}
     */
    public final DataColumnCollection getColumns()
    {
        return _columns;
    }

    /**
     * Next row id; it only grows, so ids stay unique in the table even after rows are removed.
     */
    private int _lastIndex = 0;

    public void setRows(DataRowCollection dataRowCollection)
    {
        _rows = dataRowCollection;
    }

    /**
     * setRows replaces this collection without giving it the columns; loadColumns must run later
     * or sorting does nothing.
     */
    private DataRowCollection _rows = new DataRowCollection();

    /**
     * Pobiera {@link DataRowCollection}.
     */
    public final DataRowCollection getRows()
    {
        return _rows;
    }

    private String _name;

    /**
     * Ustawia nazwę tabeli danych.
     */
    public final void setName(String name)
    {
        _name = name;
    }

    /**
     * Pobiera nazwę tabeli danych.
     */
    public final String getName()
    {
        return _name;
    }

    private IDataRowChanged _dataRowChanged;

    /**
     * Null clears the table's own listener but leaves the existing rows' listeners unchanged.
     */
    public void setDataRowChanged(IDataRowChanged changed){
        _dataRowChanged = changed;
        if (_dataRowChanged != null)
        {
            for (DataRow dataRow : _rows)
            {
                dataRow.setDataRowChanged(_dataRowChanged);
            }
        }
    }

    /**
     * Tworzy nową instancję klasy {@link DataTable}.
     */
    public DataTable()
    {
        this("");
    }

    /**
     * Tworzy nową instancję klasy {@link DataTable}.
     *
     * @param name Zobacz {@link String}
     */
    public DataTable(String name)
    {
        _name = name;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean equals(Object obj)
    {
        if (obj instanceof DataTable)
        {
            // Tables are equal by name; a null name throws here.
            return _name.equals(((DataTable)obj)._name);
        }

        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int hashCode()
    {
        return _name.hashCode();
    }

    /**
     * Ładuje kolumny do tabeli bazy danych.
     *
     * @param columns Kolumny do załadowania
     */
    public final void loadColumns(DataColumnCollection columns)
    {
        _columns.addAll(columns);
        // The row collection shares this column collection, so later column changes show up in
        // sorting and filtering.
        _rows.setColumns(_columns);
    }

    /**
     * Dopisuje wiersz do kolekcji wierszy tabeli bazy danych.
     *
     * @param content Zawartość wiersza bazy danych
     * @return {@link DataRow} lub null, gdy dodawanie się nie powiodło
     */
    public final DataRow loadDataRow(Object[] content) throws LibraryException
    {
        DataRow result = newRow(content);
        // The id is used even if adding fails, so ids can skip.
        return _rows.add(result) ? result : null;
    }

    /**
     * Tworzy nowy wiersz o zadanej zawartości.
     *
     * @param content treść nowego wiersza
     * @return {@link DataRow}
     */
    public final DataRow newRow(Object[] content)
    {
        // The row gets the listener current at creation.
        DataRow dr = new DataRow(this, content, _lastIndex++);

        dr.setDataRowChanged(_dataRowChanged);

        return dr;
    }

    /**
     * Przywraca dane do pierwotnego stanu (sprzed dokonania filtrowania).
     */
    public void restoreData()
    {
        _rows.clearFilter();
    }

    /**
     * Filtruje dane w tabeli danych.
     *
     * @param filterMap Mapa filtrowania w bazie danych
     * @param groupingLevelMapping Mapowanie poziomu grupowania przekazywane do filtrów
     */
    public void filterData(Map<String, Map<FilterOperation, FilterValue>> filterMap, String groupingLevelMapping) throws LibraryException
    {
        if (filterMap == null)
         {
             String msg = Dictionary.getInstance().translate("8f0ee7fb-6cbb-4953-b42f-2b8749386b9c", "Mapa warunków filtrowania nie może być nullowa.", ContextType.Error);
             throw new LibraryException(msg);
         }

        // Filters are rebuilt from the full row list each time, not stacked on earlier results.
        restoreData();
        for (Map.Entry<String, Map<FilterOperation, FilterValue>> filterEntry : filterMap.entrySet())
        {
            String columnName = filterEntry.getKey();
            for (Map.Entry<FilterOperation, FilterValue> fv : filterEntry.getValue().entrySet())
            {
                // Within one column every operation is applied in turn, so all conditions must
                // hold.
                _rows.filter(columnName, fv.getKey(), fv.getValue(), groupingLevelMapping);
            }
        }
    }

    /**
     * Sortuje zawartość tabeli bazy danych.
     *
     * @param orderMap Mapa sortowania w bazie danych
     */
    public final void sortData(Map<String, SortDirection> orderMap) throws LibraryException
    {
         if (orderMap == null)
         {
             String msg = Dictionary.getInstance().translate("c0cdc9b4-8bc4-40cd-a569-04f79012e830", "Mapa warunków filtrowania nie może być nullowa.", ContextType.Error);
             throw new LibraryException(msg);
         }

        // Each entry re-sorts the whole list; the sort is stable, so the last entry is the primary
        // key.
        for (Map.Entry<String, SortDirection> orderEntry : orderMap.entrySet())
        {
            _rows.sort(orderEntry.getKey(), orderEntry.getValue());
        }
    }
}
