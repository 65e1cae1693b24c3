package ZallaTia.Data;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Reprezentuje zbiór tabel danych bazodanowych
 * 
 * @see ZallaTia.Data.DataTable
 */
public class DataSet
{
    /**
     * The collection is given this set at creation, so it is bound to this one set.
     */
    private final DataTableCollection _collection = new DataTableCollection(this);

    /**
     * Dodaje tabelę do zbioru tabel znajdujących się w zestawie danych.
     *
     * @param table Tabela do załadowania
     */
    public final void addTable(DataTable table) throws LibraryException
    {
        if (table == null)
        {
            String msg = Dictionary.getInstance().translate("6d0adfa9-9c97-4a82-8fa9-c86ec11560d7", "Cannot add null table.", ContextType.Error);
            throw new LibraryException(msg);
        }

        // Table equality is by name, so a different table with the same name counts as already
        // present.
        if (_collection.contains(table))
        {
            DataTable oldTable = _collection.getTable(table.getName());
            // The passed table's rows are appended to the existing table as new rows of it.
            for (DataRow row : table.getRows())
            {
                oldTable.loadDataRow(row.getContentCopy());
            }
        }
        else
        {
            _collection.add(table);
        }
    }

    /**
     * Usunięcie całości zawartości zestawu danych.
     */
    public final void clear()
    {
        _collection.clear();
    }

    private final String _name;
    
    /**
     * Nazwa zbioru danych.
     *
     * @return {@link String}
     */
    public final String getName()
    {
        return _name;
    }

    /**
     * Pobiera kolekcję tablic znajdujących się wewnątrz zetawu danych.
     *
     * @return {@link DataTableCollection}
     */
    public final DataTableCollection getTables()
    {
        return _collection;
    }

    /**
     * Ładuje całą kolekcję danych.
     *
     * @param tables Tabele do załadowania
     */
    public final void loadDataTable(DataTable[] tables)
    {
        // Unlike addTable, this performs no null or duplicate check.
        for (DataTable table : tables)
        {
            _collection.add(table);
        }
    }

    private IDataRowChanged _dataRowChanged;

    /**
     * Only tables present now get the listener; tables added later do not.
     */
    public void setDataRowChanged(IDataRowChanged changed){
        _dataRowChanged = changed;
        for (DataTable dataTable : _collection)
        {
            dataTable.setDataRowChanged(_dataRowChanged);
        }
    }

    /**
     * Tworzy nową instancję klasy {@link DataSet}.
     *
     * @param dataSetName Nazwa zbioru danych
     */
    public DataSet(String dataSetName)
    {
        _name = dataSetName;
    }

    /**
     * Tworzy nową instancję klasy {@link DataSet}.
     */
    public DataSet()
    {
        this("");
    }

}
