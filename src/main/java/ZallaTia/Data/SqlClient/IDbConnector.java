package ZallaTia.Data.SqlClient;

import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DataRow;
import ZallaTia.Data.DataSet;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.TableInfo;

import java.util.List;

/**
 * This interface represents functions that all implementations of SQLConnector must support.
 */
public interface IDbConnector {

    /**
     * This method starts a database transaction.
     *
     * @param identifier Identyfikator transakcji.
     */
    void beginTransaction(String identifier);

    /**
     * This method attempts to cancels the execution of a DbCommand object.
     */
    void cancel();

    /**
     * This method closes a connection to the database.
     *
     * @throws LibraryException Throws when cannot close DB connection.
     */
    void close() throws LibraryException;

    /**
     * This method commits the current transaction.
     */
    void commitTransaction();

    /**
     * This method executes multiple database queries and returns a DataSet object.
     *
     * @param query Object containing SQL statements to be executed at the DataSource.
     * @return DataSet object containing multiple data tables.
     * @throws LibraryException Database query exception.
     */
    DataSet executeDataSet(DbExecuteMultiQuery query) throws LibraryException;

    /**
     * This method executes a single database query and returns a DataSet object.
     *
     * @param query Object containing a SQL statement to be executed at the DataSource.
     * @return DataSet object containing a single data table.
     * @throws LibraryException Database query exception.
     */
    DataSet executeDataSet(DbExecuteSingleQuery query) throws LibraryException;

    /**
     * This method executes a single database query and returns a DataSet object.
     *
     * @param query SQL statement to be executed at DataSource.
     * @return DataSet object containing a single data table.
     * @throws LibraryException Database query exception.
     */
    DataSet executeDataSet(String query) throws LibraryException;

    /**
     * This method executes a multiple database queries and returns a DataSet object.
     *
     * @param queries SQL statements to be executed at DataSource.
     * @return DataSet object containing multiple data tables.
     * @throws LibraryException Database query exception.
     */
    DataSet executeDataSet(List<DbExecuteMultiQuery> queries) throws LibraryException;

    /**
     * This method executes single database query and returns a DataTable object.
     *
     * @param query Object containing SQL statement to be executed at DataSource.
     * @return Query result in DataTable object.
     * @throws LibraryException Database query exception.
     */
    DataTable executeDataTable(DbExecuteSingleQuery query) throws LibraryException;

    /**
     * This method executes single database query and returns a DataTable object.
     *
     * @param query SQL statement to be executed at DataSource.
     * @return Query result in DataTable object.
     * @throws LibraryException Database query exception.
     */
    DataTable executeDataTable(String query) throws LibraryException;

    /**
     * This method executes a multiple database queries and returns array with each query result.
     *
     * @param queries SQL statements to be executed at DataSource.
     * @return List of DataTable objects.
     * @throws LibraryException Database query exception.
     */
    List<DataTable> executeDataTable(DbExecuteMultiQuery queries) throws LibraryException;

    /**
     * This method executes multiple database queries and returns nothing.
     *
     * @param query Object containing SQL statements to be executed at DataSource.
     * @throws LibraryException Database query exception.
     */
    void executeNonQuery(DbExecuteMultiQuery query) throws LibraryException;

    /**
     * This method executes a single database query and returns nothing.
     *
     * @param query Object containing SQL statement to be executed at DataSource.
     * @throws LibraryException Database query exception.
     */
    void executeNonQuery(DbExecuteSingleQuery query) throws LibraryException;

    /**
     * This method executes a single database query and returns nothing.
     *
     * @param query SQL statement to be executed at DataSource.
     * @throws LibraryException Database query exception.
     */
    void executeNonQuery(String query) throws LibraryException;

    /**
     * This method executes a single database query and returns one row as DataRow object.
     *
     * @param query Object containing SQL statement to be executed at DataSource.
     * @return Single DataRow object.
     * @throws LibraryException Database query exception.
     */
    DataRow executeOneRow(DbExecuteSingleQuery query) throws LibraryException;

    /**
     * This method executes a single database query and returns one row as DataRow object.
     *
     * @param query SQL statement to be executed at DataSource.
     * @return Single DataRow object.
     * @throws LibraryException Database query exception.
     */
    DataRow executeOneRow(String query) throws LibraryException;

    /**
     * This method executes a multiple database queries and returns one row from each query result as DataRow object.
     *
     * @param queries MultiSelectQuery object containing one or more SELECT statements.
     * @return List of DataRow objects.
     * @throws LibraryException Database query exception.
     */
    List<DataRow> executeOneRow(DbExecuteMultiQuery queries) throws LibraryException;

    /**
     * This method executes a single database query and returns result as DataReader object.
     *
     * @param query Object containing SQL statement to be executed at DataSource.
     * @return Result of query in DataReader object.
     * @throws LibraryException Database query exception.
     */
    IDataReader executeReader(DbExecuteSingleQuery query) throws LibraryException;

    /**
     * This method executes a single database query and returns result as DataReader object.
     *
     * @param query SQL statement to be executed at DataSource.
     * @return Result of query in DataReader object.
     * @throws LibraryException Database query exception.
     */
    IDataReader executeReader(String query) throws LibraryException;

    /**
     * This method executes a single database query and returns Scalar object.
     *
     * @param dbQuery DbExecuteSingleQuery object containing a SQL statement to be executed at the DataSource.
     * @return Value contained in the first row of values returned by the query.
     * @throws LibraryException Database query exception.
     */
    Object executeScalar(DbExecuteSingleQuery dbQuery) throws LibraryException;

    /**
     * This method executes a single database query and returns Scalar object.
     *
     * @param query SQL statement to be executed at DataSource.
     * @return Value contained in the first row of values returned by the query.
     * @throws LibraryException Database query exception.
     */
    Object executeScalar(String query) throws LibraryException;

    /**
     * This method returns a Enum type identifier of used database provider.
     *
     * @return Database provider type identifier.
     */
    ProviderType getDatabaseProvider();

    /**
     * This method returns a ProviderType specific DbCommand that can be used to execute a query.
     *
     * @return Database command specific for ProviderType.
     * @throws LibraryException Database command exception.
     */
    DbCommand getDbCommand() throws LibraryException;

    /**
     * This method returns the current state of the connection.
     *
     * @return Connection state.
     */
    ConnectionState getState();

    /**
     * This method gets data structure from the current datasource.
     *
     * @param tableName Table name.
     * @return TableInfo object, containing table data structure.
     * @throws LibraryException Thrown when cannot get data structure for the the current datasource.
     */
    TableInfo getTableInfo(String tableName) throws LibraryException;

    /**
     * This method opens a database connection, using the settings specified by the ConnectionString property of the provider-specific Connection object.
     *
     * @throws LibraryException Thrown when cannot open database connection.
     */
    void open() throws LibraryException;

    /**
     * This method rolls back a transaction from a pending state.
     */
    void rollbackTransaction();
}
