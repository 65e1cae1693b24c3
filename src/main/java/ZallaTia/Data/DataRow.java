package ZallaTia.Data;

import ZallaTia.Common.Exception.LibraryException;

import java.math.BigDecimal;

/**
 * Reprezentuje jeden wiersz bazy danych.
 * 
 * @see ZallaTia.Data.DataTable
 */
public class DataRow
{
    /**
     * The row holds the caller's array directly, so outside changes to it show up in the row.
     */
    private final Object[] _content;
    private final DataTable _table;
    /**
     * Identity of the row, used by equals and hashCode instead of its content.
     */
    private final int _itemId;

    public int getItemId()
    {
        return _itemId;
    }

    /**
     * Pobiera nazwę kolumny o podanym indeksie.
     *
     * @param i Indeks kolumny
     * @return {@link String}
     */
    public final String getColumnName(int i)
    {
        return _table.getColumns().get(i).getName();
    }

    /**
     * Pobiera liczbę kolumn znajdujących się w zestawie danych.
     */
    public final int getColumnCount()
    {
        return _content.length;
    }

    private int getColumnId(String columnName) throws LibraryException
    {
        DataColumnCollection columns = _table.getColumns();
        // Returns -1 for an unknown name; getValue turns that into null, while setValue fails on
        // it.
        return columns.containsColumn(columnName) ? columns.get(columnName).getIndex() : -1;
    }

    /**
     * Pobiera tabelę danych z wiersza.
     *
     * @return {@link DataTable}
     */
    public final DataTable getTable()
    {
        return _table;
    }

    /**
     * Pobiera wartość w postaci {@link Object}.
     *
     * @param column Kolumna, z której chcemy odczytać
     * @return {@link Object}
     */
    private Object getValue(DataColumn column)
    {
        return getValue(column.getIndex());
    }

    /**
     * Pobiera wartość w postaci {@link Object}.
     *
     * @param column Numer kolumny do pobrania
     * @return {@link Object}
     */
    private Object getValue(int column)
    {
        // Out-of-range indexes, including -1 for unknown names, give null instead of an exception.
        return (column < _content.length) && (column >= 0) ? _content[column] : null;
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Indeks kolumny, z której chcemy pobrać blob
     * @return byte[]
     */
    public final byte[] getValueAsBlob(int index)
    {
        // Reads the array directly, so a bad index throws and a non-byte-array value fails the
        // cast.
        return (byte[])_content[index];
    }

    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Zobacz {@link String}
     * @return byte[]
     */
    public final byte[] getValueAsBlob(String columnName) throws LibraryException
    {
        // An unknown name gives a null column and the lookup then throws on it.
        return (byte[])getValue(_table.getColumns().get(columnName));
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Indeks kolumny, z której chcemy pobrać booleana
     * @return {@link Boolean}
     */
    public Boolean getValueAsBoolean(int index)
    {
        // Maps stored numbers to a flag: exactly 1 is true, anything else false, e.g. 1.7
        // truncates to 1 and gives true; null stays null.
        Object basicValue = getValueAsObject(index);
        Boolean boolData = null;
        
        if(basicValue instanceof Boolean)
        {
            boolData = (Boolean) basicValue;
        }
        else if(basicValue instanceof Float)
        {
            Float floatData = (Float) basicValue;
            if (floatData != null)
            {
                boolData = (floatData.intValue() == 1);
            }
        }
        else if(basicValue instanceof Double)
        {
            Double doubleData = (Double)basicValue;
            if (doubleData != null)
            {
                boolData = (doubleData.intValue() == 1);
            }
        }
        else
        {
            // Any other type, such as a String, fails this cast; only null passes through as null.
            Integer intData = (Integer)basicValue;
            if (intData != null)
            {
                boolData = (intData == 1);
            }
        }

        return boolData;
    }
    
    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Zobacz {@link String}
     * @return {@link Boolean}
     */
    public Boolean getValueAsBoolean(String columnName) throws LibraryException
    {
        // Same conversion as the index version, but an unknown name yields null.
        Object basicValue = getValueAsObject(columnName);
        Boolean boolData = null;

        if(basicValue instanceof Boolean)
        {
            boolData = (Boolean)basicValue;
        }
        else if(basicValue instanceof Float)
        {
            Float floatData = (Float) basicValue;
            if (floatData != null)
            {
                boolData = (floatData.intValue() == 1);
            }
        }
        else if(basicValue instanceof Double)
        {
            Double doubleData = (Double)basicValue;
            if (doubleData != null)
            {
                boolData = (doubleData.intValue() == 1);
            }
        }
        else
        {
            Integer intData = (Integer)basicValue;
            if (intData != null)
            {
                boolData = (intData == 1);
            }
        }

        return boolData;
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Indeks kolumny, z której chcemy pobrać float
     * @return {@link Float}
     * @deprecated Wartość DBType.Real jest przzekazywana do klasy widoku jako obiekt typu {@link Double}, przez co rzutowanie na
     *             {@link Float} zwraca wyjątek. W sytuacjach, gdzie stosujemy możemy stosować metodę
     *             {@link ZallaTia.Data.DataRow#getValueAsReal} zwracającą wartość typu {@link BigDecimal} lub typu {@link Double}, stosowaną dla DBType.Real.
     */
    @Deprecated
    public final Float getValueAsFloat(int index)
    {
        return (Float)getValueAsObject(index);
    }

    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Nazwa kolumny, z której chcemy pobrać wartość
     * @return {@link Float}
     * @throws NumberFormatException Throws an Exception if the value taken from column is not a real value that can be parsed.
     * @deprecated Wartość DBType.Real jest przzekazywana do klasy widoku jako obiekt typu {@link Double}, przez co rzutowanie na
     *             {@link Float} zwraca wyjątek. W sytuacjach, gdzie stosujemy możemy stosować metodę
     *             {@link ZallaTia.Data.DataRow#getValueAsReal} zwracającą wartość typu {@link BigDecimal} lub typu {@link Double}, stosowaną dla DBType.Real.
     */
    @Deprecated
    public final Float getValueAsFloat(String columnName) throws NumberFormatException, LibraryException
    {
        return (Float)getValueAsObject(columnName);
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Numer kolumny, której wartość chcemy pobrać
     * @return {@link Double}
     */
    public final Double getValueAsDouble(int index)
    {
        return (Double)getValueAsObject(index);
    }

    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Zobacz {@link String}
     * @return {@link Double}
     * @throws NumberFormatException Throws an Exception if the value taken from column is not a real value that can be parsed.
     */
    public final Double getValueAsDouble(String columnName) throws NumberFormatException, LibraryException
    {
        Object basicValue = getValueAsObject(columnName);
        // Unlike the index version, missing or non-Double values give 0.0 rather than null or an
        // exception.
        Double doubleData = 0.0;

        if(basicValue instanceof Double)
        {
            doubleData = (Double)basicValue;
        }

        return doubleData;
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Indeks kolumny, z której chcemy pobrać obiekt typu {@link BigDecimal}
     * @return {@link BigDecimal}
     */
    public final BigDecimal getValueAsReal(int index)
    {
        final Double value = (Double)getValueAsObject(index);
        // Built from the exact binary double, so 0.1 becomes a long decimal expansion, not 0.1.
        return value == null ? null : new BigDecimal(value);
    }
    
    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Nazwa kolumny, z której chcemy pobrać obiekt typu {@link BigDecimal}
     * @return {@link BigDecimal}
     * @throws NumberFormatException Throws an Exception if the value taken from column is not a real value that can be parsed.
     */
    public final BigDecimal getValueAsBigDecimal(String columnName) throws NumberFormatException, LibraryException
    {
        final Double value = (Double)getValueAsObject(columnName);
        return value == null ? null : new BigDecimal(value);
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Indeks kolumny, z której chcemy pobrać Integera
     * @return {@link Integer}
     */
    public final Integer getValueAsInt(int index)
    {
        return (Integer)getValueAsObject(index);
    }

    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Nazwa kolumny, z której chcemy pobrać Integera
     * @return {@link Integer}
	 * @throws NumberFormatException Throws an Exception if the value taken from column is not an integer value that can be parsed.
     */
    public final Integer getValueAsInt(String columnName) throws NumberFormatException, LibraryException
    {
        return (Integer)getValueAsObject(columnName);
    }

    /**
     * Pobiera wartość z kolumny przekazanej w argumencie funkcji.
     *
     * @param column Kolumna, z której chcemy pobrać wartość
     * @return {@link Object}
     */
    public final Object getValueAsObject(DataColumn column)
    {
        return getValue(column);
    }

    /**
     * Pobiera wartość z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Numer kolumny, z której chcemy pobrać wartość
     * @return {@link Object}
     */
    public final Object getValueAsObject(int index)
    {
        return getValue(index);
    }

    /**
     * Pobiera wartość z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Nazwa kolumny, z której chcemy pobrać wartość
     * @return {@link Object}
     */
    public final Object getValueAsObject(String columnName) throws LibraryException
    {
        return getValue(getColumnId(columnName));
    }

    /**
     * Pobiera wartość w postaci {@link String} z kolumny, której numer przekazano w argumencie funkcji.
     *
     * @param index Numer kolumny, z której chcemy pobrać wartość
     * @return {@link String}
     */
    public final String getValueAsString(int index)
    {
        // Unlike getValueAsObject, this does not range-check the index.
        Object result = _content[index];
        return result != null ? result.toString() : null;
    }

    /**
     * Pobiera wartość w postaci {@link String} z kolumny, której nazwę przekazano w argumencie funkcji.
     *
     * @param columnName Nazwa kolumny, z której chcemy pobrać wartość
     * @return {@link String}
     */
    public final String getValueAsString(String columnName) throws LibraryException
    {
        // An unknown column name throws here instead of giving null.
        return getValueAsString(_table.getColumns().get(columnName).getIndex());
    }

    /**
     * Zapisuje wartość w kolumnie.
     *
     * @param column Kolumna, w której chcemy zapisać wartość
     * @param value Wartość, którą chcemy zapisać
     */
    public final void setValue(DataColumn column, Object value) throws Exception
    {
        setValue(column.getIndex(),value);
    }

    /**
     * Zapisuje wartość w kolumnie.
     *
     * @param column Numer kolumny, w której chcemy zapisać wartość
     * @param value Wartość, którą chcemy zapisać
     */
    public final void setValue(int column, Object value) throws Exception
    {
        // The value is stored before the listener is told, so the listener sees the new value.
        _content[column] = value;

        if(_dataRowChanged != null)
        {
            String columnName = getColumnName(column);
            _dataRowChanged.changed(columnName);
        }
    }

    /**
     * Zapisuje wartość w kolumnie.
     *
     * @param columnName Nazwa kolumny, w której chcemy zapisać wartość
     * @param value Wartość, którą chcemy zapisać
     */
    public final void setValue(String columnName, Object value) throws Exception
    {
        // An unknown name gives index -1, and writing there throws.
        setValue(getColumnId(columnName), value);
    }

    /**
     * Tworzy nową instancję klasy {@link DataRow}.
     *
     * @param table Zobacz {@link DataTable}
     * @param content Zawartość wiersza
     * @param index Zobacz {@link Integer}
     */
    public DataRow(DataTable table, Object[] content, int index)
    {
        _table = table;
        _content = content;
        _itemId = index;
    }

    private IDataRowChanged _dataRowChanged;

	public void setDataRowChanged(IDataRowChanged dataRowChanged){
		_dataRowChanged = dataRowChanged;
	}

    /**
     * Metoda służąca do porównywania dwóch rekordów.
     * @param obj Porównywany obiekt
     * @return {@link Boolean} true/false
     * */
    @Override
    public boolean equals(Object obj)
    {
        // Compares by item id only; a non-DataRow argument fails the cast, and null throws.
        return _itemId == ((DataRow)obj)._itemId;
    }

    /**
     * Metoda służąca do porównywania dwóch rekordów.
     * @return wartość hashCode korzystająca z _itemId
     * */
    @Override
    public int hashCode()
    {
        return _itemId;
    }

    public boolean containsColumn(String columnName) throws LibraryException
    {
        return getColumnId(columnName) != -1;
    }
    
    private boolean _isEditing = false;
    
    public boolean isEditing()
    {
        return _isEditing;
    }
    
    public void setEditing(boolean isEditing)
    {
        _isEditing = isEditing;
    }

    /**
     * Shallow copy: the array is new, but the values in it are shared.
     */
    public Object[] getContentCopy() {
        int size = _content.length;
        Object[] contentCopy = new Object[size];
        System.arraycopy(_content, 0, contentCopy, 0, size);
        return contentCopy;
    }
}
