/*
 * Stores and reads the current user's request for a report in dbo_ReportRequest, where a row is
 * identified by user id and report id. find(Integer) takes the user id from the application
 * context and returns the matching request or null. modify chooses insert, update or delete from
 * the entity state inside a transaction, and each helper opens its own transaction around a single
 * statement. createParams supplies the shared parameter list for insert and update, with dates
 * passed through SysUtils.getDateWithoutTime.
 */
package pl.zallatia.android.wapromobile.repository.report;

import ZallaTia.Common.ApplicationContext;
import ZallaTia.Common.ApplicationInfo;
import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.report.ReportRequest;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ReportRequestRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Every statement below targets one row through the same UserId and ReportId pair.
     */
    private static final String SelectQuery = "SELECT UserId, ReportId, DateFrom ,DateTo, Status FROM dbo_ReportRequest WHERE UserId=@UserId AND ReportId=@ReportId";
    private static final String InsertQuery = "INSERT INTO dbo_ReportRequest(UserId,ReportId,DateFrom,DateTo,Status) VALUES(@UserId,@ReportId,@DateFrom,@DateTo,@Status)";
    private static final String UpdateQuery = "UPDATE dbo_ReportRequest SET DateFrom=@DateFrom,DateTo=@DateTo,Status=@Status WHERE UserId=@UserId AND ReportId=@ReportId";
    private static final String DeleteQuery = "DELETE FROM dbo_ReportRequest WHERE UserId=@UserId AND ReportId=@ReportId";
    /**
     * Resolved in the constructor and shared by all queries and transactions of this repository.
     */
    private IDbConnector _connector = null;

    public ReportRequestRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * The user id comes from the application context, so the same report id can give different
     * results for different logged-in users; with no matching row the result is null.
     */
    public ReportRequest find(Integer reportId) throws Exception {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@ReportId", DbType.Integer, reportId));
        ApplicationInfo appInfo = ApplicationContext.getInstance().getApplicationInfo();       
        parameters.add(createParameter("@UserId", DbType.Integer, appInfo.getUserId()));
        query.setQueryTemplate(SelectQuery);
        query.setParameterList(parameters);

        IDataReader reader = _connector.executeReader(query);
        ReportRequest entity = null;
        if (reader.nextResult()) {
            entity = createEntity(reader);
        }
            reader.close();

        return entity;
    }

    /**
     * Lookup by identity always returns null; callers use find(Integer) instead.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }
    
    /**
     * New rows are inserted, Changed rows updated and Deleted rows removed, while Unchanged
     * entities are returned as passed in without any statement; any other state throws a
     * translated LibraryException. On any exception the outer transaction is rolled back and the
     * exception rethrown. For Deleted the result is null, since deleteEntity returns null.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        EntityElement modifiedEntity = entity;
        try {
            // Each helper begins its own named transaction inside this one.
            _connector.beginTransaction("ReportRequestRepository/modify");
            switch (entity.getState()) {
                case New:
                    modifiedEntity = insertEntity((ReportRequest) entity);
                    break;
                case Changed:
                    modifiedEntity = updateEntity((ReportRequest) entity);
                    break;
                case Deleted:
                    modifiedEntity = deleteEntity((ReportRequest) entity);
                    break;
                case Unchanged:
                    break;
                default:
                    throw new LibraryException(
                            Dictionary.getInstance().translate(
                            "dc955ec5-c701-496c-83c2-6c669dd84658",
                            "Nieobsługiwany stan encji.",
                            ContextType.Error));
            }
            _connector.commitTransaction();
        }
        catch (Exception e) {
           _connector.rollbackTransaction();
           throw e;
        }
        return modifiedEntity;
    }
    
    /**
     * Deletes by report id and the user id stored on the request, not the current user's id, and
     * always returns null, with a rollback and rethrow on failure.
     */
    private EntityElement deleteEntity(ReportRequest reportRequest) throws Exception {
        try {
            _connector.beginTransaction("ReportRequestRepository/deleteEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(DeleteQuery);
            List<DbParameter> parameters = new ArrayList<DbParameter>();
            parameters.add(createParameter("@ReportId", DbType.Integer, reportRequest.getReportId()));
            parameters.add(createParameter("@UserId", DbType.Integer, reportRequest.getUserId()));
            query.setParameterList(parameters);

            _connector.executeNonQuery(query);
            _connector.commitTransaction();
        }
        catch (Exception e) {
           _connector.rollbackTransaction();
           throw e;
        }
        return null;
    }

    /**
     * The state becomes Unchanged only after the UPDATE has run, so on failure the entity keeps
     * Changed and the exception propagates after rollback.
     */
    private EntityElement updateEntity(ReportRequest reportRequest) throws Exception {
        EntityElement result = null;
        try {
           _connector.beginTransaction("ReportRequestRepository/updateEntity");
           DbExecuteSingleQuery query = new DbExecuteSingleQuery();
           query.setQueryTemplate(UpdateQuery);
           List<DbParameter> parameters = new ArrayList<DbParameter>();
           parameters.addAll(createParams(reportRequest));
           query.setParameterList(parameters);

           _connector.executeNonQuery(query);
           reportRequest.setState(EntityState.Unchanged);
           result = reportRequest;
           _connector.commitTransaction();
        }
        catch (Exception e) {
           _connector.rollbackTransaction();
           throw e;
        }
        return result;
    }

   /**
    * Inserts all five columns from createParams; the entity is marked Unchanged only after the
    * statement succeeds, so a failed insert leaves it New.
    */
   private EntityElement insertEntity(ReportRequest reportRequest) throws Exception {
        EntityElement result = null;
        try {
            _connector.beginTransaction("ReportRequestRepository/inserEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            List<DbParameter> parameters = new ArrayList<DbParameter>();
            parameters.addAll(createParams(reportRequest));
            query.setParameterList(parameters);

            _connector.executeNonQuery(query);
            reportRequest.setState(EntityState.Unchanged);
            result = reportRequest;
            _connector.commitTransaction();
        }
        catch (Exception e) {
           _connector.rollbackTransaction();
           throw e;
        }
        return result;
    }
    
    /**
     * Every column is read without a null check, unlike ReportListRepository, so each of them must
     * hold a value in stored rows.
     */
    private ReportRequest createEntity(IDataReader reader) throws Exception {
        int userIdIndex = reader.getOrdinal("UserId");
        int reportIdIndex = reader.getOrdinal("ReportId");
        int dateFromIndex = reader.getOrdinal("DateFrom");
        int dateToIndex = reader.getOrdinal("DateTo");
        int statusIndex = reader.getOrdinal("Status");

        Integer userId = reader.getInt32(userIdIndex);
        Integer reportId = reader.getInt32(reportIdIndex);
        Date dateFrom = reader.getDateTime(dateFromIndex);
        Date dateTo = reader.getDateTime(dateToIndex);
        Integer status = reader.getInt32(statusIndex);

        ReportRequest entity = new ReportRequest(userId, reportId, dateFrom, dateTo, status);
        entity.setState(EntityState.Unchanged);
        return entity;
    }
    
    /**
     * Builds the five parameters shared by INSERT and UPDATE; both dates go through
     * SysUtils.getDateWithoutTime before binding as DateTime.
     */
    private List<DbParameter> createParams(ReportRequest reportRequest) {
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@UserId", DbType.Integer, reportRequest.getUserId()));
        parameters.add(createParameter("@ReportId", DbType.Integer, reportRequest.getReportId()));
        parameters.add(createParameter("@DateFrom", DbType.DateTime, SysUtils.getDateWithoutTime(reportRequest.getDateFrom())));
        parameters.add(createParameter("@DateTo", DbType.DateTime, SysUtils.getDateWithoutTime(reportRequest.getDateTo())));
        parameters.add(createParameter("@Status", DbType.Integer, reportRequest.getStatus()));
        return parameters;
    }
}
