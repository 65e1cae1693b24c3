/*
 * Loads and saves route records in dbo_Route through one connector taken in the constructor from
 * the application's database manager. find runs the select built by bindParameters from the
 * identity, turns the first row into a Route and, only for RouteContext.Route, attaches its
 * details through RouteDetailRepository. modify runs inside one transaction: it takes a new id
 * from the user pool when the route has none, inserts or updates according to the entity state,
 * then persists every detail, and commits or rolls back as a whole. Two scalar queries return the
 * latest planned visit hour of a route and the number of status-0 visits on a given day.
 */
package pl.zallatia.android.wapromobile.repository.route;

import ZallaTia.Common.DateFormatter;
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
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.content.Context;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteContext;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class RouteRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Has no where clause; find passes it through bindParameters with the identity, and the
     * returned text is what actually runs.
     */
    private static final String SelectQuery = 
    	"select RouteId, UserId, RouteDate, Approved from dbo_Route";
    
    /**
     * Its @ names must match the four parameters createParams adds, because the same list serves
     * this query and the insert.
     */
    private static final String UpdateQuery = 
    	"update dbo_Route "+
    	"set UserId = @UserId, RouteDate = @RouteDate, Approved = @Approved " +
    	"where RouteId = @RouteId";
    
    private static final String InsertQuery = 
    	"insert into dbo_Route(RouteId, UserId, RouteDate, Approved) " +
    	"values(@RouteId, @UserId, @RouteDate, @Approved)";
    
    /**
     * Returns NULL when the route has no detail rows; getLastVisitDate reads a non-null result as
     * a date-time string.
     */
    private static final String VisitMaxPlanHourQuery =
    	"select max( HourPlan ) from dbo_RouteDetail where RouteId = @RouteId";
    
    /**
     * date() compares only the day of RouteDate, so the caller binds the day as yyyy-MM-dd text
     * rather than a date-time value.
     */
    private static final String VisitPlannedInDateQuery =
    	"select count() from dbo_Route r, dbo_RouteDetail rd " +
    	"where date(r.RouteDate) = @RouteDate and rd.Status = 0 and r.RouteId = rd.RouteId";
    
    /**
     * Shared by every query and transaction in this repository; it is set once in the constructor.
     */
    private IDbConnector _connector = null;
    
    
    public RouteRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
    {    		
		super(repositoryIdentity);
		this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }    
    
    @Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception 
    {
        // The plain lookup uses NoContext, so the returned route carries no details.
        return find(entityIdentity, RouteContext.NoContext);
    }
    
    public EntityElement find(EntityIdentity entityIdentity, RouteContext routeContext) throws Exception 
    {    
    	Route entity;  	
        DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();          
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
		String queryString = RouteRepository.SelectQuery;
		
		queryString = bindParameters(queryString, entityIdentity, dbParamList);
		dbRequest.setQueryTemplate(queryString);
		dbRequest.setParameterList(dbParamList);
		
        IDataReader dataReader = this._connector.executeReader(dbRequest);
        // Only the first row is used; with no row the result is null and no details are loaded.
        if (dataReader.nextResult()) {
           entity = createEntity(dataReader);
        } else {
        	entity = null;
        }
        
        // Details are loaded while the reader is still open; it is closed only after this step.
        boolean isRouteContext = (routeContext == RouteContext.Route);
        if (entity != null && isRouteContext) {
        	loadRouteDetail(entity);
        }
        
        dataReader.close();
        
        return entity;
    } 
    
    private void loadRouteDetail(Route entity) throws Exception {
    	// Built with a null identity; it fetches the detail rows belonging to the given route.
    	RouteDetailRepository routeDetailRepository = new RouteDetailRepository(null);
    	List<RouteDetail> routeDetailCollection = routeDetailRepository.loadRouteDetailCollection(entity);
    	entity.addAllRouteDetails(routeDetailCollection);
    }
	
	@Override
	public EntityElement modify(EntityElement entity) throws Exception {
		
		try
		{
			// insertEntity and updateEntity each begin and commit their own transaction while this
			// one is open, and the detail writes run before this commit.
			_connector.beginTransaction("RouteRepository/modify");		
			
			Route route = (Route)entity;
			Integer itemId = route.getRouteId();
			
			// A route without an id takes the pool's next value and the pool is advanced by one,
			// e.g. pool 41 gives the route 41 and stores 42. The id is only passed on to
			// insertEntity; updateEntity reads the entity's own id.
			if(itemId == null) {
				UserPoolRepository userPoolRep = new UserPoolRepository(null);
				itemId = userPoolRep.getNextId(UserPoolType.Route);
				Integer newUserPoolValue = itemId+1;
				userPoolRep.setNextId(UserPoolType.Route, newUserPoolValue);			
			}		
			
			EntityState entityState = entity.getState();
			// New inserts with the pool id, Changed updates, Unchanged writes no route row; any
			// other state throws a translated LibraryException, which the catch below turns into a
			// rollback.
			switch(entityState)
	        {
	        	case New:
	        		entity = this.insertEntity(route, itemId);
	        		break;
	        	case Changed:
	        		entity = this.updateEntity(route);
	        		break;
	        	case Unchanged:
	        		break;	        		
	        	default:
	            	throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
	        }
			// Runs for every state, including Unchanged, and after the insert so a new route
			// already holds its id when its details persist.
			this.modifyRouteDetail(route);
			_connector.commitTransaction();
		}
		catch(Exception e)
		{
			// Any failure, from the pool, the row write or a detail, undoes the whole transaction
			// and rethrows the same exception.
			_connector.rollbackTransaction();
			throw e;
		}				
		return entity;
	}
	
	/**
	 * routeId is bound as the new key and copied into the entity only after the insert succeeds.
	 */
	protected Route insertEntity(Route entity, Integer routeId) throws Exception
	{   
		DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();
		
		try
		{
			_connector.beginTransaction("RouteRepository/inserEntity");
			dbRequest.setQueryTemplate(RouteRepository.InsertQuery);
            List<DbParameter> dbParamList = this.createParams(entity, routeId);
            
			dbRequest.setParameterList(dbParamList);
			_connector.executeNonQuery(dbRequest);
			
			//assigning real object Id
			entity.setRouteId(routeId);
			Logger.logMessage(Logger.LogType.Warning, Integer.toString(routeId));
			
			_connector.commitTransaction();
			// The state becomes Unchanged only after the commit, so a failed insert leaves the
			// route marked New.
			entity.setState(EntityState.Unchanged);
		}
		catch (Exception ex) 
		{
			// On failure the message shows the route's id as it was before the insert, null for a
			// new route, because setRouteId has not run yet; it is logged, shown as a long Toast,
			// then the exception is rethrown.
			ex.printStackTrace();
			_connector.rollbackTransaction();
			String message = ("Błąd dodania rekordu trasówki "+
					"RouteId="+entity.getRouteId()+"; "+
				    "UserId="+entity.getUserId()+"; "+
				    "RouteDate="+entity.getRouteDate()+" "+
					ex.getMessage());

			Logger.logMessage(Logger.LogType.Error, "RouteRepository " + message);
			
			Context c = Application.getInstance().getApplication().getApplicationContext();
			Toast toast = Toast.makeText(c, message, Toast.LENGTH_LONG);
			toast.show();
			throw ex;
		}
		
		return entity;
	}
	
	/**
	 * Needs a route id: the unboxing into int throws for null, and that exception then goes
	 * through the rollback.
	 */
	protected Route updateEntity(Route entity) throws Exception
	{
		DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();
		
		try
		{
			_connector.beginTransaction("RouteRepository/updateEntity");
			int routeId = entity.getRouteId();
			
			dbRequest.setQueryTemplate(RouteRepository.UpdateQuery);
			List<DbParameter> dbParamList = this.createParams(entity, routeId);
			dbRequest.setParameterList(dbParamList);
			
			_connector.executeNonQuery(dbRequest);
			entity.setState(EntityState.Unchanged);
			_connector.commitTransaction();
		}
		catch (Exception ex) 
		{
			_connector.rollbackTransaction();
			throw ex;
		}
		
		return entity;
	}
	
	/**
	 * Integer.toString unboxes rId, so a route without an id fails here before any detail is
	 * written.
	 */
	private void modifyRouteDetail(Route entity) throws Exception
	{
		Integer rId = entity.getRouteId();
		
		Logger.logMessage(Logger.LogType.Warning, entity.toString()+".modifyRouteDetail RouteId="+ Integer.toString(rId));
		List<RouteDetail> routeDetails = entity.getRouteDetails();

		// Each detail writes itself through persist, in list order; an exception stops the loop
		// and reaches modify's rollback.
		for (RouteDetail rd : routeDetails) 
		{
			rd.persist();
		}
		
	}
	
	
	/**
	 * routeId comes in separately so an insert can bind the pool id before the entity holds it.
	 */
	private List<DbParameter> createParams(Route entity, Integer routeId) {
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
        dbParamList.add(createParameter("@RouteId", DbType.Integer, routeId));
        dbParamList.add(createParameter("@UserId", DbType.Integer, entity.getUserId()));
        dbParamList.add(createParameter("@RouteDate", DbType.DateTime, entity.getRouteDate()));
        dbParamList.add(createParameter("@Approved", DbType.Boolean, entity.isApproved()));
        
        return dbParamList;
	}
	    
    /**
     * Columns are looked up by name, so their order in the select does not matter.
     */
    private Route createEntity(IDataReader dataReader) throws Exception {
    	
        int routeIdOrdinal = dataReader.getOrdinal("RouteId");
        int userIdOrdinal = dataReader.getOrdinal("UserId");
        int routeDateOrdinal = dataReader.getOrdinal("RouteDate");
        int approvedOrdinal = dataReader.getOrdinal("Approved");
                
        Integer routeId = dataReader.getInt32(routeIdOrdinal);
        Integer userId = dataReader.getInt32(userIdOrdinal);
        Date routeDate = dataReader.getDateTime(routeDateOrdinal);
        // A NULL Approved reads as false; the other three columns are read without a null check.
        boolean approved = !(dataReader.isDBNull(approvedOrdinal)) ? dataReader.getBoolean(approvedOrdinal) : false;
        
        Route route = new Route(routeId, userId, routeDate, approved);
        // Marked Unchanged so a later modify writes no route row unless the caller changes the
        // state.
        route.setState(EntityState.Unchanged);        

        return route;
    }
    
    
		
	/**
	 * With no details the scalar is null and so is the returned date; otherwise the string is
	 * parsed by DateFormatter.
	 */
	public Date getLastVisitDate(final Route route) throws LibraryException
	{
		DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
		dbParamList.add(createParameter("@RouteId", DbType.Integer, route.getRouteId()));
		dbRequest.setQueryTemplate(RouteRepository.VisitMaxPlanHourQuery);
		dbRequest.setParameterList(dbParamList);
		
		final Object maxPlanHour = this._connector.executeScalar(dbRequest);
		Date lastVisitDate = null;
		if(maxPlanHour != null) {
			lastVisitDate = DateFormatter.getInstance().parseDateTime((String) maxPlanHour);
		}
		return lastVisitDate;
	}
	
	/**
	 * The day is formatted with the device's default time zone, so the count covers that local
	 * calendar day.
	 */
	public int getPlannedVisitOnDate(final Date date) throws Exception {
		DbExecuteSingleQuery dbRequest = new DbExecuteSingleQuery();          
		List<DbParameter> dbParamList = new ArrayList<DbParameter>();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		dbParamList.add(new DbParameterSingleValue("@RouteDate", DbType.Text, dateFormat.format(date)));
		dbRequest.setQueryTemplate(RouteRepository.VisitPlannedInDateQuery);
		dbRequest.setParameterList(dbParamList);
		final Object count = this._connector.executeScalar(dbRequest);
		int visitsCount = 0;
		// A null scalar counts as zero; otherwise the result is cast to Integer.
		if(count != null) {
			visitsCount = (Integer) count;
		}
		
		return visitsCount;
	}
}
