package ZallaTia.Data;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

/**
 * Reprezentuje obiekt z danymi dla aplikacji okienkowej. 
 * 
 * @see ZallaTia.Data.IData
 */
public class Data implements IData
{
    /**
     * Stays null until setSpecification is called; specification() returns null before that.
     */
    private DataSpecification _dataSpecification;

    /**
     * Pobiera {@link DataSpecification}.
     */
    @Override
    public final DataSpecification specification()
    {
        return _dataSpecification;
    }

    /**
     * The default table is replaced by the constructor at once, so a null passed there is kept and
     * later calls fail.
     */
    private DataTable _dataTable = new DataTable();

    /**
     * Tworzy nową instancję klasy {@link Data}.
     * @param dataTable {@link DataTable}
     */
    public Data(DataTable dataTable)
    {
        _dataTable = dataTable;
    }

    /**
     * Ilość wierszy w definiowanym obiekcie.
     */
    @Override
    public final int totalRowCount()
    {
        // Counts every row, ignoring any filter applied to the row collection.
        return _dataTable.getRows().fullSize();
    }

    /**
     * Pobiera {@link DataTable}.
     */
    @Override
    public final DataTable getData()
    {
        return _dataTable;
    }

    /**
     * Ustawia tabelę danych.
     *
     * @param value {@link DataTable}.
     * @throws LibraryException Throws an Exception if the Table is null
     */
    @Override
    public final void setDataTable(DataTable value) throws LibraryException
    {
        // Rejects null here, unlike the constructor, which accepts it.
        if (value == null)
        {
        	String msg = Dictionary.getInstance().translate("5cbfa164-757b-4c4d-bc58-fa1d8a6b2652", "Tabela danych nie może być nullem.", ContextType.Error);
        	throw new LibraryException(msg);
        }

        _dataTable = value;
    }

    /**
     * Ustawia obiekt {@link DataSpecification}.
     *
     * @param dataSpecification {@link DataSpecification}
     */
    public void setSpecification(DataSpecification dataSpecification)
    {
        _dataSpecification = dataSpecification;
    }

	@Override
	public void setDataRowChanged(IDataRowChanged dataRowChanged){
		// Passes the listener to the table, which hands it to rows that exist now; rows made later
		// get it from the table.
		_dataTable.setDataRowChanged(dataRowChanged);
	}

}
