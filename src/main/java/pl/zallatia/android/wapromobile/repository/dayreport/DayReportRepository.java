/*
 * Reads and writes day reports in the dbo_DayReport table of the configured database, through a
 * connector fetched in the constructor. find and getLastDayReport run parameterised selects and
 * map the first row with createEntity; find also attaches the Route whose date matches the report.
 * modify is the write entry point: inside its own transaction it takes an id from the user pool
 * when the report has none, then dispatches on entity state to insertEntity or updateEntity, each
 * of which opens a further transaction around its statement. An insert makes the report the
 * application's current day report, and an update clears it.
 */
package pl.zallatia.android.wapromobile.repository.dayreport;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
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
import pl.zallatia.android.wapromobile.entity.dayreport.DayReport;
import pl.zallatia.android.wapromobile.entity.dayreport.DayReportStatus;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.route.RouteRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class DayReportRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Column list shared by every read; createEntity looks these columns up by name, so a renamed
     * column must be renamed in both places.
     */
    private static final String SelectQuery =
            "select DayReportId, UserId, ReportDate, MileageStart, MileageStop, CarChanged, Closed from dbo_DayReport";

    /**
     * Insert and update bind the same seven named parameters that createParams builds, so both
     * statements must keep these parameter names.
     */
    private static final String InsertQuery =
            "insert into dbo_DayReport(DayReportId, UserId, ReportDate, MileageStart, MileageStop, CarChanged" +
                    ", Closed) values(@DayReportId, @UserId, @ReportDate, @MileageStart, @MileageStop, @CarChanged, @Closed)";

    private static final String UpdateQuery =
            "update dbo_DayReport set UserId = @UserId, ReportDate = @ReportDate, MileageStart = @MileageStart" +
                    ", MileageStop = @MileageStop, CarChanged = @CarChanged, Closed = @Closed where DayReportId = @DayReportId";

    /**
     * Picks the newest report by ReportDate with the given closed flag; with limit 1 and ties on
     * ReportDate, the database decides which row comes back.
     */
    private static final String LastDayReportQuery = SelectQuery + " where Closed = @Closed order by ReportDate desc limit 1";

    /**
     * Set once in the constructor and used by every query and transaction in this repository.
     */
    private IDbConnector _connector = null;

    public DayReportRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);

        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DayReport result = null;
        DbExecuteSingleQuery dbParameterQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        // The inherited bindParameters derives the final statement from SelectQuery and the
        // identity and fills dbParameterList; only the first row returned is mapped.
        String queryStatement = bindParameters(SelectQuery, entityIdentity, dbParameterList);
        dbParameterQuery.setQueryTemplate(queryStatement);
        dbParameterQuery.setParameterList(dbParameterList);

        IDataReader dataReader = _connector.executeReader(dbParameterQuery);
        if (dataReader.nextResult()) {
            result = createEntity(dataReader);
        }

        // The route is loaded only for a found report; an empty result returns null without
        // creating a RouteRepository.
        if(result != null){
            loadRoute(result);
        }

        dataReader.close();
        return result;
    }

    private void loadRoute(DayReport dayReport) throws LibraryException, Exception{
        RouteRepository routeRepository = new RouteRepository(null);
        // The route is looked up by report date alone, in the Route context, and the result is
        // passed to setRoute whether or not one was found.
        Route route = (Route)routeRepository.find(new EntityIdentity("RouteDate", dayReport.getReportDate()), RouteContext.Route);
        dayReport.setRoute(route);
    }

    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        Integer id;
        try {
            _connector.beginTransaction("DayReportRepository/modify");
            DayReport dayReport = (DayReport) entityElement;
            id = dayReport.getDayReportId();

            // A report without an id takes the pool's next value and the pool is advanced by one:
            // a pool at 42 gives this report 42 and stores 43. This runs before the state check,
            // so the allocated id is used only by the insert path.
            if (id == null) {
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                id = userPoolRepository.getNextId(UserPoolType.DayReport);

                Integer nextDayReportId = id.intValue() + 1;
                userPoolRepository.setNextId(UserPoolType.DayReport, nextDayReportId);
            }

            switch (entityElement.getState()) {
                case New:
                    entityElement = insertEntity(dayReport, id);
                    break;
                // updateEntity reads the id from the report itself, not from the value allocated
                // above.
                case Changed:
                    entityElement = updateEntity(dayReport);
                    break;
                // No statement runs for Unchanged reports.
                case Unchanged:
                    break;
                // Any other state throws; the catch below rolls back the transaction before
                // rethrowing.
                default:
                    throw new LibraryException(
                            Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658",
                                    "Nieobsługiwany stan encji.",
                                    ContextType.Error));
            }

            _connector.commitTransaction();
        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }

        return entityElement;
    }

    /**
     * Runs the insert in its own transaction and sets the id on the report only after the
     * statement succeeds. Only after the commit is the report marked Unchanged and made the
     * application's current day report, so a failed insert leaves the entity state and the current
     * report as they were.
     */
    protected DayReport insertEntity(DayReport dayReport, Integer id) throws Exception {
        try {
            _connector.beginTransaction("DayReportRepository/insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(dayReport, id));
            _connector.executeNonQuery(query);

            dayReport.setDayReportId(id);
            _connector.commitTransaction();

            dayReport.setState(EntityState.Unchanged);
            setCurrentDay(dayReport);
        } catch (Exception e) {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }

        return dayReport;
    }

    /**
     * Runs the update and persists the attached route inside one transaction; an exception from
     * either reaches the catch, which rolls back. The report is marked Unchanged and the current
     * day report cleared before the commit.
     */
    protected DayReport updateEntity(DayReport dayReport) throws Exception {
        try {
            _connector.beginTransaction("DayReportRepository/updateEntity");
            // The report must already have an id; the value bound to @DayReportId picks the row in
            // the where clause.
            int id = dayReport.getDayReportId().intValue();
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(UpdateQuery);
            query.setParameterList(createParams(dayReport, id));
            _connector.executeNonQuery(query);

            modifyRoute(dayReport);

            dayReport.setState(EntityState.Unchanged);
            setCurrentDay(null);

            _connector.commitTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }

        return dayReport;
    }

    private void modifyRoute(DayReport dayReport) throws Exception{
        // Logged at warning level on every update, whether or not a route is attached.
        Logger.logMessage(Logger.LogType.Warning, dayReport.toString() + ".modifyRoute DayReportId=" + Integer.toString(dayReport.getDayReportId().intValue()));
        Route route = dayReport.getRoute();
        // Reports without a route skip route persistence.
        if(route != null){
            route.persist();
        }
    }

    private List<DbParameter> createParams(DayReport dayReport, Integer id) {
        List<DbParameter> result = new ArrayList<DbParameter>();
        result.add(createParameter("@DayReportId", DbType.Integer, id));
        result.add(createParameter("@UserId", DbType.Integer, dayReport.getUserId()));
        result.add(createParameter("@ReportDate", DbType.DateTime, dayReport.getReportDate()));
        result.add(createParameter("@MileageStart", DbType.Integer, dayReport.getMileageStart()));
        result.add(createParameter("@MileageStop", DbType.Integer, dayReport.getMileageStop()));
        result.add(createParameter("@CarChanged", DbType.Boolean, dayReport.isCarChanged()));
        result.add(createParameter("@Closed", DbType.Boolean, dayReport.isClosed()));
        return result;
    }

    /**
     * Maps the reader's current row. DayReportId, UserId, ReportDate and MileageStart are read
     * without a null check. MileageStop stays null when the column is null, and CarChanged and
     * Closed fall back to false. The result is marked Unchanged, so a later modify runs no
     * statement for it unless its state changes.
     */
    private DayReport createEntity(IDataReader dataReader) throws Exception {
        int ordinalDayReportId = dataReader.getOrdinal("DayReportId");
        int ordinalUserId = dataReader.getOrdinal("UserId");
        int ordinalReportDate = dataReader.getOrdinal("ReportDate");
        int ordinalMileageStart = dataReader.getOrdinal("MileageStart");
        int ordinalMileageStop = dataReader.getOrdinal("MileageStop");
        int ordinalCarChanged = dataReader.getOrdinal("CarChanged");
        int ordinalClosed = dataReader.getOrdinal("Closed");

        Integer dayReportId = dataReader.getInt32(ordinalDayReportId);
        Integer userId = dataReader.getInt32(ordinalUserId);
        Date reportDate = dataReader.getDateTime(ordinalReportDate);
        Integer mileageStart = dataReader.getInt32(ordinalMileageStart);
        Integer mileageStop = dataReader.isDBNull(ordinalMileageStop) ? null : dataReader.getInt32(ordinalMileageStop);
        Boolean carChanged = dataReader.isDBNull(ordinalCarChanged) ? new Boolean(false) : dataReader.getBoolean(ordinalCarChanged);
        Boolean closed = dataReader.isDBNull(ordinalClosed) ? new Boolean(false) : dataReader.getBoolean(ordinalClosed);

        DayReport dayReport = new DayReport(dayReportId, userId, reportDate, mileageStart, mileageStop,
                carChanged, closed);

        dayReport.setState(EntityState.Unchanged);
        return dayReport;
    }

    /**
     * Stores the report on the application object; passing null clears the current day report.
     */
    private void setCurrentDay(DayReport dayReport) {
        Application.getInstance().getApplication().setCurrentDayReport(dayReport);
    }

    /**
     * Returns the newest report whose Closed flag matches the status, or null when there is none.
     * The Closed status maps to true and every other status to false. Unlike find, no route is
     * attached.
     */
    public DayReport getLastDayReport(DayReportStatus dayReportStatus) throws Exception {
        DayReport result = null;
        DbExecuteSingleQuery dbParameterQuery = new DbExecuteSingleQuery();
        List<DbParameter> dbParameterList = new ArrayList<DbParameter>();
        Boolean closed = new Boolean(dayReportStatus == DayReportStatus.Closed);

        dbParameterList.add(createParameter("@Closed", DbType.Integer, closed));

        dbParameterQuery.setQueryTemplate(LastDayReportQuery);
        dbParameterQuery.setParameterList(dbParameterList);

        IDataReader dataReader = _connector.executeReader(dbParameterQuery);
        if (dataReader.nextResult()) {
            result = createEntity(dataReader);
        }

        dataReader.close();

        return result;
    }
}
