/*
 * Copies planned customer visits from one route day to another inside one database transaction.
 * modify opens the transaction and calls copyRouteDetails when the operation id equals
 * RouteDetailModification.OperationCopyId. Any exception rolls the transaction back and is
 * rethrown; otherwise the transaction is committed. copyRouteDetails gets the source rows through
 * findRouteDetails, whose parameters come from createParams and whose rows are mapped by
 * createRouteDetailEntity. It then moves each row to the target day and persists it as a new
 * detail. The transaction and all reads use the connector obtained in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.route;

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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailModification;
import pl.zallatia.android.wapromobile.entity.route.RouteDetailStatus;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Klasa obsługująca modyfikacje szczegółów tras (kopiowanie odwiedzin na inny dzień).
 */
public class RouteDetailModificationRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String RouteDetailsSelectQuery = "select rd.RouteId, rd.CustomerId, rd.HourPlan, rd.HourBeg, rd.HourEnd, rd.Status, rd.Annexed, rd.Remarks, rd.Mileage, rd.RouteKindId, rd.ContactId from dbo_RouteDetail rd, dbo_Route r where rd.RouteId = r.RouteId and rd.RouteKindId = coalesce( @RouteKindId, rd.RouteKindId) and r.RouteDate = @SourceDateFrom and not exists ( select null from dbo_RouteDetail rd1, dbo_Route r1  where rd1.CustomerId = rd.CustomerId  and rd1.RouteId = r1.RouteId  and r1.RouteDate = @TargetDate )";
    private IDbConnector _connector = null;

    /**
     * Tworzenie instancji repozytorium
     * @param repositoryIdentity
     * @throws ZallaTia.Common.Exception.LibraryException
     * @throws Exception
     */
    public RouteDetailModificationRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        // Resolved once; the transaction in modify and the reads in findRouteDetails both run on
        // this connector.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }

    @Override
    public EntityElement modify(EntityElement item) throws Exception {

        RouteDetailModification routeDetailModification = (RouteDetailModification) item;

        // The source query and each persist call run after beginTransaction and before
        // commitTransaction, and any exception from them reaches the catch block.
        try {
            _connector.beginTransaction("ReouteDetailModificationRepository/modify");
            // Any other operation id only opens and commits an empty transaction.
            if (routeDetailModification.getOperationId().intValue() == RouteDetailModification.OperationCopyId) {
                copyRouteDetails(item);
            }
            _connector.commitTransaction();
        } catch (Exception ex) {
            // The original exception is rethrown after the rollback, so callers still see the
            // failure.
            _connector.rollbackTransaction();
            throw ex;
        }
        // The result is always null, whether or not anything was copied.
        return null;
    }

    private void copyRouteDetails(EntityElement item) throws Exception {

        RouteDetailModification routeDetailModification = (RouteDetailModification) item;
        Calendar targetCalendar = GregorianCalendar.getInstance();
        // Only the year, month and day of the target date are used below.
        targetCalendar.setTime(routeDetailModification.getTargetDate());

        List<RouteDetail> routeDetailList = findRouteDetails(routeDetailModification);
        // When there are no rows to copy, the target route is never looked up.
        if (routeDetailList.size() > 0) {
            Calendar hourPlanCalendar = GregorianCalendar.getInstance();
            // Looked up once and shared by every copied detail.
            Route targetRoute = RouteDetail.findRoute(routeDetailModification.getTargetDate(), true);

            for (RouteDetail routeDetail : routeDetailList) {
                // The planned time of day is kept and only its date is moved to the target day.
                // For example, a visit planned for 09:30 on the source day becomes 09:30 on the
                // target day.
                hourPlanCalendar.setTime(routeDetail.getHourPlan());
                hourPlanCalendar.set(Calendar.YEAR, targetCalendar.get(Calendar.YEAR));
                hourPlanCalendar.set(Calendar.MONTH, targetCalendar.get(Calendar.MONTH));
                hourPlanCalendar.set(Calendar.DAY_OF_MONTH, targetCalendar.get(Calendar.DAY_OF_MONTH));
                // The loaded row is reused as a new record. Its route id, actual start and actual
                // end are cleared, its status is reset to NotCommenced, and it is linked to the
                // target route. Customer, annexed flag, remarks, mileage, kind and contact are
                // carried over unchanged.
                routeDetail.setState(EntityState.New);
                routeDetail.setRouteId(null);
                routeDetail.setHourPlan(hourPlanCalendar.getTime());
                routeDetail.setHourBeg(null);
                routeDetail.setHourEnd(null);
                routeDetail.setStatus(RouteDetailStatus.NotCommenced.getValue());
                routeDetail.setRoute(targetRoute);
                routeDetail.persist();
            }
        }
    }

    private List<RouteDetail> findRouteDetails(RouteDetailModification routeDetailModification) throws Exception {

        List<RouteDetail> routeDetailList = new ArrayList<RouteDetail>();
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        List<DbParameter> parameters = createParams(routeDetailModification);

        dbQuery.setQueryTemplate(RouteDetailsSelectQuery);
        dbQuery.setParameterList(parameters);

        IDataReader dataReader = _connector.executeReader(dbQuery);
        while (dataReader.nextResult()) {
            routeDetailList.add(createRouteDetailEntity(dataReader));
        }

        dataReader.close();
        return routeDetailList;
    }

    private List<DbParameter> createParams(RouteDetailModification routeDetailModification) {
        List<DbParameter> parameterList = new ArrayList<DbParameter>();
        parameterList.add(createParameter("@SourceDateFrom", DbType.DateTime, routeDetailModification.getSourceDateFrom()));
        // When the operation id is null, no route kind filter is applied.
        Integer routeKindId = null == routeDetailModification.getOperationId() ? null : routeDetailModification.getRouteKindId();
        // -1 oznacza wszystkie rodzaje tras
        Integer routeKindParamValue = (null == routeKindId || 0 != routeKindId.compareTo(-1)) ? routeKindId : null;
        // Example: routeKindId 3 is sent as 3 and limits the copy to that kind. -1 is sent as
        // null, which makes the query's coalesce match each row's own kind.
        parameterList.add(createParameter("@RouteKindId", DbType.Integer, routeKindParamValue));
        // @TargetDate is used only in the not exists clause, which skips customers already planned
        // on the target day.
        parameterList.add(createParameter("@TargetDate", DbType.DateTime, routeDetailModification.getTargetDate()));
        return parameterList;
    }

    private RouteDetail createRouteDetailEntity(IDataReader reader) throws Exception {

        // Columns are found by name. HourBeg, HourEnd, Remarks and Mileage may be NULL and become
        // null; the other columns are read directly.
        int routeIdFieldIdx = reader.getOrdinal("RouteId");
        int customerIdFieldIdx = reader.getOrdinal("CustomerId");
        int hourPlanFieldIdx = reader.getOrdinal("HourPlan");
        int hourBegFieldIdx = reader.getOrdinal("HourBeg");
        int hourEndFieldIdx = reader.getOrdinal("HourEnd");
        int statusFieldIdx = reader.getOrdinal("Status");
        int annexedFieldIdx = reader.getOrdinal("Annexed");
        int remarksFieldIdx = reader.getOrdinal("Remarks");
        int mileageFieldIdx = reader.getOrdinal("Mileage");
        int routeKindIdFieldIdx = reader.getOrdinal("RouteKindId");
        int contactIdFieldIdx = reader.getOrdinal("ContactId");

        Integer routeId = reader.getInt32(routeIdFieldIdx);
        Integer customerId = reader.getInt32(customerIdFieldIdx);
        Date hourPlan = reader.getDateTime(hourPlanFieldIdx);
        Date hourBeg = reader.isDBNull(hourBegFieldIdx) ? null : reader.getDateTime(hourBegFieldIdx);
        Date hourEnd = reader.isDBNull(hourEndFieldIdx) ? null : reader.getDateTime(hourEndFieldIdx);
        Integer status = reader.getInt32(statusFieldIdx);
        Boolean annexed = reader.getBoolean(annexedFieldIdx);
        String remarks = reader.isDBNull(remarksFieldIdx) ? null : reader.getString(remarksFieldIdx);
        Integer mileage = reader.isDBNull(mileageFieldIdx) ? null : Integer.valueOf(reader.getInt32(mileageFieldIdx));
        Integer routeKindId = reader.getInt32(routeKindIdFieldIdx);
        Integer contactId = reader.getInt32(contactIdFieldIdx);

        RouteDetail routeDetail = new RouteDetail(routeId, customerId, hourPlan, hourBeg, hourEnd, status, annexed, remarks, mileage, routeKindId, contactId);
        // Marked Unchanged as a loaded row; copyRouteDetails switches it to New before persisting.
        routeDetail.setState(EntityState.Unchanged);
        return routeDetail;
    }
}
