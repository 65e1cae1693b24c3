package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Exception.LibraryException;

/**
 * This interface represents functions that all implementations of DbConnection must support.
 */
interface IDbConnection {

    /**
     * This method starts a database transaction.
     */
    void beginTransaction();

    /**
     * This method closes a connection to the database.
     */
    void close();

    /**
     * This method commits the current transaction.
     */
    void commitTransaction();

    /**
     * This method creates new connection.
     *
     * @param uniqueId Unique connection name.
     * @throws LibraryException Thrown when cannot create new connection.
     */
    void create(String uniqueId) throws LibraryException;

    /**
     * This method returns a ProviderType specific DbCommand that can be used to execute a query.
     *
     * @return Database command.
     * @throws LibraryException Thrown when cannot create new DB command.
     */
    IDbCommand createCommand() throws LibraryException;

    /**
     * This method returns property that stores connection string.
     *
     * @return Connection string.
     */
    String getConnectionString();

    /**
     * This method returns the current state of the connection.
     *
     * @return Connection state.
     */
    ConnectionState getState();

    /**
     * This method returns property that stores unique id of connection.
     *
     * @return Unique id of connection.
     */
    String getUniqueId();

    /**
     * This method opens a database connection, using the settings specified by the ConnectionString property of the provider-specific Connection object.
     *
     * @throws LibraryException Thrown when cannot open connection to DB.
     */
    void open() throws LibraryException;

    /**
     * This method rolls back a transaction from a pending state.
     */
    void rollbackTransaction();

    /**
     * This method sets the connection string.
     *
     * @param connectionString Connection string.
     */
    void setConnectionString(String connectionString);

    /**
     * This method sets unique id of the connection.
     *
     * @param uniqueId Unique id of the connection.
     */
    void setUniqueId(String uniqueId);
}
