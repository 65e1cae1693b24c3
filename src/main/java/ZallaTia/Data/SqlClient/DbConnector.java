/*
 * Forwards connection, transaction and command calls to one wrapped IDbConnection. Subclasses
 * either pass that connection to the checked constructor or assign _dbConnection themselves.
 */
package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Exception.LibraryException;

abstract class DbConnector implements IDbConnector {
    protected IDbConnection _dbConnection;

    /**
     * Leaves _dbConnection null, so a subclass using this must set it before any forwarding method
     * is called.
     */
    protected DbConnector() {
    }

    DbConnector(IDbConnection connection) throws LibraryException {
        if (connection == null) {
            throw new LibraryException(Dictionary.getInstance().translate("2efa1746-f79f-40c4-aec8-43530dcbd167", "Połączenie z bazą danych nie może być nullem.",
                    ContextType.Error));
        }

        _dbConnection = connection;
    }

    @Override
    public void beginTransaction(String transactionName) {
        // The transaction name is not passed on.
        _dbConnection.beginTransaction();
    }

    @Override
    public void close() throws LibraryException {
        _dbConnection.close();
    }

    @Override
    public void commitTransaction() {
        _dbConnection.commitTransaction();
    }

    @Override
    public DbCommand getDbCommand() throws LibraryException {
        // The connection's command must be a DbCommand, or this cast throws ClassCastException.
        return (DbCommand) _dbConnection.createCommand();
    }

    @Override
    public ConnectionState getState() {
        return _dbConnection.getState();
    }

    @Override
    public void open() throws LibraryException {
        _dbConnection.open();
    }

    @Override
    public void rollbackTransaction() {
        _dbConnection.rollbackTransaction();
    }
}
