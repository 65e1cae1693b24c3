/*
 * Loads the rows of a command's data reader into a DataTable. Both fill overloads run the command,
 * reject a null reader and pass the reader to readTable. readTable names the table, loads its
 * columns and then its rows. The command is closed in a finally block whether or not loading
 * succeeds. fill(DataSet) builds a fresh table and adds it to the set, while fill(DataTable) loads
 * into the caller's table, and each returns the number of rows read.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSet;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IDataReader;

class DataAdapter {
    private final IDbCommand _command;

    DataAdapter(IDbCommand command) throws LibraryException {
        if (command == null) {
            throw new LibraryException(Dictionary.getInstance().translate("8f8a4341-4a6c-4327-b8ee-9f39fabcb511", "Polecenie do wykonania nie może być nullem.",
                    ContextType.Error));
        }

        _command = command;

    }

    int fill(DataSet dataSet) throws LibraryException {
        int tableRowsCount;

        if (dataSet == null) {
            throw new LibraryException(Dictionary.getInstance().translate("8f57297c-3523-41b1-ad30-443569c200f6", "Data set nie może być nullem.",
                    ContextType.Error));
        }

        try {
            IDataReader dataReader = _command.executeDataReader();
            // This throw is inside the try, so the command is still closed.
            if (dataReader == null) {
                throw new LibraryException(Dictionary.getInstance().translate("c806041e-4bfa-466e-94c1-f2926ee2a3b0", "Data reader nie może być nullem.",
                        ContextType.Error));
            }

            DataTable dataTable = new DataTable();
            tableRowsCount = readTable(dataReader, dataTable);

            // The table joins the set only after all rows load, so if reading throws the set is
            // unchanged.
            dataSet.addTable(dataTable);
        } finally {
            _command.closeCommand();
        }

        return tableRowsCount;
    }

    int fill(DataTable table) throws LibraryException {
        int result;

        if (table == null) {
            throw new LibraryException(Dictionary.getInstance().translate("5cbfa164-757b-4c4d-bc58-fa1d8a6b2652", "Tabela danych nie może być nullem.",
                    ContextType.Error));
        }

        try {
            IDataReader dataReader = _command.executeDataReader();
            if (dataReader == null) {
                throw new LibraryException(Dictionary.getInstance().translate("c806041e-4bfa-466e-94c1-f2926ee2a3b0", "Data reader nie może być nullem.",
                        ContextType.Error));
            }
            result = readTable(dataReader, table);
        } finally {
            _command.closeCommand();
        }

        return result;
    }

    private int readColumns(IDataReader reader, DataTable table) throws LibraryException {
        int columnsCount;

        DataColumnCollection columnCollection = new DataColumnCollection();
        // The returned count tells readTableRow how many values to take from each row.
        columnsCount = reader.getColumns(columnCollection);
        table.loadColumns(columnCollection);

        return columnsCount;
    }

    private int readTable(IDataReader reader, DataTable table) throws LibraryException {
        int columnsCount;

        readTableName(reader, table);
        columnsCount = readColumns(reader, table);
        int rowCount = 0;
        // The first row is reached by read and each later one by nextResult. If read returns true
        // and then nextResult returns true, true, false, three rows load and 3 is returned. If
        // read is false, the table keeps its columns and 0 is returned.
        if (reader.read()) {
            do {
                readTableRow(reader, table, columnsCount);
                rowCount++;
            } while (reader.nextResult());
        }
        return rowCount;
    }

    private void readTableName(IDataReader reader, DataTable table) {
        String tableName = table.getName();
        // A name set by the caller is kept; only a null or empty name is taken from the reader.
        if (tableName == null || tableName.equals("")) {
            table.setName(reader.getTableName());
        }
    }

    private void readTableRow(IDataReader reader, DataTable table, int columnsCount) throws LibraryException {
        table.loadDataRow(reader.getValues(columnsCount));
    }
}
