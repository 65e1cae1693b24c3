/*
 * Reads rows of dbo_User into User entities and writes a user's ITextLicences value, all through
 * one database connector taken from the app-wide DataBaseManager when the repository is built.
 * Each read method runs a select, walks the reader with nextResult, turns each row into a User via
 * createEntity and closes the reader. find, getEntityList, getEntityCollection and findFirst
 * differ only in filtering and in how results are collected. The user select comes from
 * selectQuery, which picks one of two column lists by the installed script version, so the same
 * mapping code serves both database layouts.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.user.User;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.synchronize.Updater;

public class UserRepository
        extends BaseDbEntityRepository<EntityElement> {

    /**
     * Set once in the constructor and shared by every query and by the update transaction.
     */
    private IDbConnector _connector = null;

    private static final String SelectQuery = "select UserId, Name, Login, Password, IsAdmin, SystemId, GlobalAutoincrement, ReportWarehouseId from dbo_User";
    /**
     * Same columns as SelectQuery, but ReportWarehouseId is produced as a null literal under the
     * same alias, so getOrdinal in createEntity still finds that column on a database without it.
     */
    private static final String SelectQueryWithoutReportWarehouseId = "select UserId, Name, Login, Password, IsAdmin, SystemId, GlobalAutoincrement, null as ReportWarehouseId from dbo_User";
    private static final String UpdateQuery = "update dbo_User set ITextLicences = @ITextLicences where UserId = @UserId";
    /**
     * The WHERE clause already narrows the rows to one UserId; limit 1 keeps a single row, which
     * getITextLicence reads from column 0.
     */
    private static final String SelectITextLicenceQuery = "select ITextLicences from dbo_User where UserId=@UserId order by UserId desc limit 1";

    public UserRepository(RepositoryIdentity repositoryIdentity)
            throws LibraryException, Exception {
        super(repositoryIdentity);

        // Connector for the database named in Configuration, reached through the application
        // context.
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName())
                .getDbConnector();
    }

    private User createEntity(IDataReader dataReader)
            throws Exception {
        // Ordinals are looked up by column name on each call, so only the aliases in the select
        // text matter, not their order.
        int indexUserId = dataReader.getOrdinal("UserId"),
                indexName = dataReader.getOrdinal("Name"),
                indexLogin = dataReader.getOrdinal("Login"),
                indexPassword = dataReader.getOrdinal("Password"),
                indexIsAdmin = dataReader.getOrdinal("IsAdmin"),
                indexSystemId = dataReader.getOrdinal("SystemId"),
                indexGlobalAutoincrement = dataReader.getOrdinal("GlobalAutoincrement"),
                IndexReportWarehouseId = dataReader.getOrdinal("ReportWarehouseId");

        Integer userId = dataReader.getInt32(indexUserId);
        // Only Name, Login and Password are checked for database null and mapped to Java null; the
        // other columns are read directly.
        String name = dataReader.isDBNull(indexName) ? null : dataReader.getString(indexName);
        String login = dataReader.isDBNull(indexLogin) ? null : dataReader.getString(indexLogin);
        String password = dataReader.isDBNull(indexPassword) ? null : dataReader.getString(indexPassword);
        Boolean isAdmin = dataReader.getBoolean(indexIsAdmin);
        String systemId = dataReader.getString(indexSystemId);
        Integer globalAutoincrement = dataReader.getInt32(indexGlobalAutoincrement);
        Integer reportWarehouseId = dataReader.getInt32(IndexReportWarehouseId);

        return new User(userId, name, login, password, isAdmin, systemId, globalAutoincrement, reportWarehouseId);
    }

    @Override
    public EntityElement modify(EntityElement entityElement)
            throws Exception {
        return null;
    }

    private static String selectQuery() {
        // Uses the full column list when Updater reports the current script version, otherwise the
        // variant with a null ReportWarehouseId.
        return Updater.isActualScriptVersion() ? SelectQuery : SelectQueryWithoutReportWarehouseId;
    }

    public EntityElement find(EntityIdentity entityIdentity)
            throws Exception {

        User user = null;

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        // Getting full query text from the provided EntityIdentity
        String queryText = bindParameters(selectQuery(), entityIdentity, parameterList);

        // Setting query text (with WHERE clause filters, sorting and paging)
        singleQueryWrapper.setQueryTemplate(queryText);

        // Setting query parameters used in the WHERE clause of query text
        singleQueryWrapper.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        // Returns null when the filter matches no row; when it matches several, only the first is
        // mapped.
        if (dataReader.nextResult())
            user = createEntity(dataReader);

        // Closing the data reader
        dataReader.close();

        return user;
    }

    public List<IEntityElement> getEntityList()
            throws Exception {

        List<IEntityElement> entityElementList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();
        singleQueryWrapper.setQueryTemplate(selectQuery());

        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        // One User per row, in the order the database returns them; an empty table gives an empty
        // list, not null.
        while (dataReader.nextResult()) {
            // Loading user entity element to the collection
            entityElementList.add(createEntity(dataReader));
        }

        // Closing the data reader
        dataReader.close();

        return entityElementList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> entityElementList = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();

        singleQueryWrapper.setQueryTemplate(selectQuery());


        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        while (dataReader.nextResult()) {
            // Loading user entity element to the collection
            final User entity = createEntity(dataReader);

            // Keyed by user id; SparseArray.put replaces an existing key, so a repeated UserId
            // keeps the last row read.
            entityElementList.put(entity.getUserId(), entity);
        }

        // Closing the data reader
        dataReader.close();

        return entityElementList;
    }

    /**
     * Stores typeId in ITextLicences of the user with userId inside its own transaction, e.g. (3,
     * 7) sets ITextLicences = 3 where UserId = 7.
     */
    public void updateLicenceType(int typeId, int userId)
            throws LibraryException {
        try {
            // The string only labels the transaction.
            _connector.beginTransaction("UserRepository/updateEntity");

            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
            dbQuery.setQueryTemplate(UpdateQuery);

            List<DbParameter> parameters = createParams(typeId, userId);
            dbQuery.setParameterList(parameters);

            _connector.executeNonQuery(dbQuery);
            // Commit is reached only when the update ran without an exception; any failure before
            // it goes to the catch.
            _connector.commitTransaction();
        } catch (Exception e) {
            // Transaction rollback
            _connector.rollbackTransaction();
            // The exception is rethrown after the rollback, so callers still see the failure.
            throw e;
        }
    }

    private List<DbParameter> createParams(int typeId, int userId) {
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        // Order follows the placeholders in UpdateQuery: typeId goes to ITextLicences, userId to
        // the WHERE filter.
        parameters.add(createParameter("@ITextLicences", DbType.Integer, typeId));
        parameters.add(createParameter("@UserId", DbType.Integer, userId));

        return parameters;
    }

    /**
     * Unfiltered user select with no ORDER BY, so the row returned is whichever the database
     * yields first; null when dbo_User is empty.
     */
    public User findFirst()
            throws Exception {

        IDataReader dataReader = null;
        User user = null;

        // The query text goes straight to the connector; no parameters are bound.
        dataReader = _connector.executeReader(selectQuery());

        if (dataReader.nextResult())
            user = createEntity(dataReader);

        // Closing the data reader
        dataReader.close();

        return user;
    }

    /**
     * Returns the stored ITextLicences value for userId, or null when no row for that user exists.
     */
    public Integer getITextLicence(int userId)
            throws Exception {
        Integer iTextValue = null;

        List<DbParameter> parameterList = new ArrayList<DbParameter>();

        DbParameter parameter = createParameter("@UserId", DbType.Integer, userId);
        parameterList.add(parameter);

        DbExecuteSingleQuery singleQueryWrapper = new DbExecuteSingleQuery();
        singleQueryWrapper.setParameterList(parameterList);
        singleQueryWrapper.setQueryTemplate(SelectITextLicenceQuery);

        IDataReader dataReader = _connector.executeReader(singleQueryWrapper);

        // Column 0 is ITextLicences, the only column selected.
        if (dataReader.nextResult())
            iTextValue = Integer.valueOf(dataReader.getInt32(0));

        // Closing the data reader
        dataReader.close();

        return iTextValue;
    }
}
