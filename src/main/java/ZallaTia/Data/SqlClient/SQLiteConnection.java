/*
 * Connects to SQLite through the handle from SQLite3.getInstance, opening it with the stored
 * connection string only when it is not already open. Transactions nest through a static counter
 * shared by every instance: only the outermost beginTransaction starts a database transaction,
 * only a commit made at count 1 commits, and a rollback at any depth rolls back and resets the
 * count.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.SQLite3.SQLite3;

class SQLiteConnection implements IDbConnection {

    private static int _transactionCount = 0;
    private final SQLite3 _database;
    private String _connectionString;
    private String _name;

    SQLiteConnection(String connectionStrings) {
        _connectionString = connectionStrings;
        _database = SQLite3.getInstance();
    }

    @Override
    public void beginTransaction() {

        // For example, two begin calls start one transaction and leave the count at 2; the first
        // commit only lowers it to 1, and the second commits.
        if (_transactionCount == 0) {
            _database.beginTransaction("SQLiteConnection/beginTransaction");
        }

        _transactionCount++;
    }

    @Override
    public void close() {
        _database.close();
    }

    @Override
    public void commitTransaction() {

        if (_transactionCount == 1) {
            _database.commitTransaction();
        }

        _transactionCount--;
    }

    @Override
    public void create(String uniqueId) throws LibraryException {

        setUniqueId(uniqueId);
        // The id is set before opening, so getUniqueId already returns it even if open throws.
        open();
    }

    @Override
    public IDbCommand createCommand() throws LibraryException {
        return new SQLiteCommand(_database);
    }

    @Override
    public String getConnectionString() {
        return _connectionString;
    }

    SQLite3 getDatabase() {
        return _database;
    }

    @Override
    public ConnectionState getState() {

        ConnectionState returnValue = ConnectionState.Closed;

        if (_database.isOpen()) {
            returnValue = ConnectionState.Open;
        }

        return returnValue;
    }

    @Override
    public String getUniqueId() {
        return _name;
    }

    @Override
    public void open() throws LibraryException {

        // Skipping an already open database keeps repeated open or create calls from reopening it.
        if (!_database.isOpen()) {

            String errorIdentifier = null;
            _database.open(_connectionString);

            if (_database == null) {

                errorIdentifier = "9f64c196-111c-40fc-994a-173c1072f592";
                throw new LibraryException(Dictionary.getInstance().translate(errorIdentifier,
                        "Nie można otworzyć połączenia z bazą danych.", ContextType.Error));
            }
        }
    }

    @Override
    public void rollbackTransaction() {

        if (_transactionCount > 0) {

            _database.rollbackTransaction();
            // Reset to 0 rather than decremented, since the whole nested transaction has been
            // rolled back.
            _transactionCount = 0;
        }
    }


    @Override
    public void setConnectionString(String connectionStrings) {
        _connectionString = connectionStrings;
    }


    @Override
    public void setUniqueId(String uniqueId) {
        _name = uniqueId;
    }
}
