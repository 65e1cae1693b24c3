/*
 * Reads and writes route-detail rows, each keyed by a route id and a customer id, in the app's
 * configured database through one connector obtained at construction. Reads build parameterised
 * queries and map each result row into a RouteDetail marked Unchanged by a shared row-mapping
 * helper. Writes enter through modify, which dispatches on the entity's state to insert, update or
 * delete. Insert first persists the linked route and, for new entities, the linked customer, and
 * may look up a default contact. Helper queries check whether a customer already has details on a
 * date or in a given status, and bulk-delete a customer's pending details.
 */
package pl.zallatia.android.wapromobile.repository.route;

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
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.route.Route;
import pl.zallatia.android.wapromobile.entity.route.RouteDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.utils.DatabaseQueryHelper;

public class RouteDetailRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Has no WHERE clause of its own; find passes it through the base class's bindParameters
     * together with the identity, and executes the returned text with the parameters that call
     * adds to the list.
     */
    private static final String SelectQuery = "select RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId from dbo_RouteDetail ";

    private static final String SelectAllRouteDetailQuery = "select RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId from dbo_RouteDetail where RouteId = @RouteId";

    private static final String InsertQuery = "insert into dbo_RouteDetail ( RouteId, CustomerId, HourPlan, HourBeg, HourEnd, Status, Annexed, Remarks, Mileage, RouteKindId, ContactId ) values ( @RouteId, @CustomerId, @HourPlan, @HourBeg, @HourEnd, @Status, @Annexed, @Remarks, @Mileage, @RouteKindId, @ContactId ) ";

    /**
     * RouteId and CustomerId appear only in the WHERE clause, so an update can never move a detail
     * to another route or customer; changing either key means deleting and inserting.
     */
    private static final String UpdateQuery = "update dbo_RouteDetail set HourPlan = @HourPlan,  HourBeg = @HourBeg, HourEnd = @HourEnd, Status = @Status, Annexed = @Annexed, Remarks = @Remarks, Mileage = @Mileage, RouteKindId = @RouteKindId, ContactId = @ContactId where RouteId = @RouteId and CustomerId = @CustomerId ";

    private static final String DeleteQuery = "delete from dbo_RouteDetail where RouteId = @RouteId and CustomerId = @CustomerId ";

    /**
     * Counts the customer's details on routes whose RouteDate equals the given date, so the match
     * depends on how exactly the stored and passed dates are compared.
     */
    private static final String RouteDetailExistsQuery = "select count(*) from dbo_RouteDetail rd, dbo_Route r where rd.RouteId = r.RouteId and rd.CustomerId = @CustomerId and r.RouteDate = @RouteDate";

    private final static String CustomerRouteDetailQuery = "select count(1) from dbo_RouteDetail rd join dbo_Route r on ( rd.RouteId = r.RouteId ) where rd.CustomerId = @CustomerId and rd.Status = @Status and r.Approved = @Approved";

    /**
     * Removes only details still at Status 0 whose route is not yet approved; a customer with one
     * such detail and one detail on an approved route keeps the second.
     */
    private static final String DeleteCustomerRouteDetailsQuery = "delete from dbo_RouteDetail where CustomerId = @CustomerId and Status = 0 and RouteId in (select RouteId from dbo_Route where Approved=0)";

    /**
     * Set once in the constructor and shared by every query and transaction in this repository, so
     * all of them run on the same database connection.
     */
    private IDbConnector _connector = null;

    public RouteDetailRepository( RepositoryIdentity identity )
            throws LibraryException, Exception
    {
        super( identity );

        // Resolves the database by the configured name through the application-wide manager.
        _connector = DataBaseManager.getInstance( Application.getInstance().getApplication().getApplicationContext() ).getDbManager(
                Configuration.getDatabaseName() ).getDbConnector();
    }

    @Override
    public EntityElement find( EntityIdentity identity )
            throws Exception
    {
        RouteDetail routeDetail = null;

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        ArrayList<DbParameter> dbParameters = new ArrayList<DbParameter>();
        String queryString = bindParameters( SelectQuery, identity, dbParameters );
        query.setQueryTemplate( queryString );
        query.setParameterList( dbParameters );

        IDataReader reader = _connector.executeReader( query );

        // Only the first row is mapped; if the query yields no row, null is returned.
        if ( reader.nextResult() )
        {
            routeDetail = createEntity( reader );
        }

        // Reached only when the reads succeed; an exception from createEntity leaves the reader
        // open.
        reader.close();

        return routeDetail;
    }

    public List<RouteDetail> loadRouteDetailCollection( Route route )
            throws Exception
    {
        List<RouteDetail> collection = new ArrayList<RouteDetail>();
        // Rows are returned in whatever order the database yields them, because the query has no
        // ORDER BY.
        IDataReader reader = prepareCollectionDataReader( route.getRouteId() );

        while ( reader.nextResult() )
        {
            RouteDetail routeDetail = createEntity( reader );
            collection.add( routeDetail );
        }

        reader.close();

        return collection;
    }

    @Override
    public EntityElement modify( EntityElement entityElement )
            throws Exception
    {
        try
        {
            // The insert, update and delete helpers each open their own named transaction, so
            // these calls nest; how the inner commit or rollback interacts with this outer one
            // depends on the connector.
            _connector.beginTransaction( "RouteDetailRepository/modify" );
            RouteDetail routeDetail = (RouteDetail) entityElement;

            switch ( entityElement.getState() )
            {
                case New:
                    // The caller must replace its reference with the returned element, because the
                    // Deleted branch yields null while the other branches yield the entity itself.
                    entityElement = insertEntity( routeDetail );
                    break;

                case Changed:
                    entityElement = updateEntity( routeDetail );
                    break;

                case Deleted:
                    entityElement = deleteEntity( routeDetail );
                    break;

                // Nothing is written, but an empty transaction is still opened and committed.
                case Unchanged:
                    break;

                default:
                    throw new LibraryException( Dictionary.getInstance().translate( "dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.",
                                                                                   ContextType.Error ) );
            }
            _connector.commitTransaction();
        }
        catch ( Exception e )
        {
            // Rollback runs before rethrowing, so a failure inside any helper also undoes whatever
            // that helper's own transaction did.
            _connector.rollbackTransaction();
            throw e;
        }

        return entityElement;
    }

    protected RouteDetail insertEntity(RouteDetail entity)
            throws Exception
    {
        try
        {
            _connector.beginTransaction( "RouteDetailRepository/insertEntity" );

            // The route is persisted before the insert so that the RouteId bound below is the one
            // the route holds after persisting.
            modifyRoute( entity );
            // Runs while the entity is still New; once the state is set to Unchanged at the end of
            // this method, the customer step no longer applies.
            modifyCustomer( entity );

            // When no contact was chosen, the customer's contact flagged IsDefault=1 is stored
            // instead, so the row carries a contact when one is marked default.
            if ( entity.getContactId() == null )
            {
                String query = "SELECT ContactId FROM dbo_CustomerContact WHERE IsDefault=1 AND CustomerId="
                        + entity.getCustomerId();

                Integer contactId = (Integer) DatabaseQueryHelper.ExecuteScalar( query );

                entity.setContactId( contactId );
            }

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate( InsertQuery );
            query.setParameterList( createParams( entity ) );

            _connector.executeNonQuery( query );
            _connector.commitTransaction();

            // Marked Unchanged only after the commit succeeds, so a failed insert leaves the
            // entity New and it can be retried.
            entity.setState( EntityState.Unchanged );
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }

        return entity;
    }

    protected RouteDetail updateEntity( RouteDetail entity )
            throws Exception
    {
        try
        {
            _connector.beginTransaction( "RouteDetail/updateEntity" );

            // Updates re-persist the linked route but never the customer, unlike inserts.
            modifyRoute(entity);

            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate( UpdateQuery );
            // All eleven parameters are bound even though the statement uses the key pair only in
            // its WHERE clause.
            query.setParameterList( createParams( entity ) );

            _connector.executeNonQuery( query );

            // Here the state changes before the commit; if the commit throws, the entity already
            // reads Unchanged.
            entity.setState( EntityState.Unchanged );
            _connector.commitTransaction();
        }
        catch ( Exception e )
        {
            _connector.rollbackTransaction();
            throw e;
        }

        return entity;
    }

    protected RouteDetail deleteEntity( RouteDetail entity )
            throws Exception
    {
        try
        {
            _connector.beginTransaction( "RouteDetailRepository/deleteEntity" );
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();

            // Only the composite key is needed; the entity's state is left as it was.
            List<DbParameter> params = new ArrayList<DbParameter>();
            params.add( createParameter( "@RouteId", DbType.Integer, entity.getRouteId() ) );
            params.add( createParameter( "@CustomerId", DbType.Integer, entity.getCustomerId() ) );

            query.setParameterList( params );
            query.setQueryTemplate( DeleteQuery );

            _connector.executeNonQuery( query );
            _connector.commitTransaction();
        }
        catch ( Exception e )
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }

        // Null tells modify, and through it the caller, that the entity no longer exists.
        return null;
    }

    private void modifyRoute(RouteDetail entity)
            throws Exception
    {
        Route route = entity.getRoute();
        // A detail with no route object keeps the RouteId it already holds.
        if(route != null)
        {
            route.persist();
            entity.setRouteId( route.getRouteId() );
        }
    }

    private void modifyCustomer(RouteDetail entity)
            throws Exception
    {
        Customer customer = entity.getCustomer();
        // Applies only to new details, so the customer's route kind follows the detail's kind when
        // the detail is first added.
        if(entity.getState() == EntityState.New && customer != null)
        {
            Integer routeKindId = customer.getRouteKindId();
            // For example, a customer with route kind 2 added with a detail of kind 5 is switched
            // to 5; a customer with no kind takes the detail's kind; with equal kinds nothing
            // changes, but the customer is still persisted.
            if(routeKindId == null || ((entity.getRouteKindId().compareTo( routeKindId ) != 0)))
            {
                customer.setRouteKindId( entity.getRouteKindId() );
            }

            customer.persist();
        }
    }

    /**
     * Parameter names must match the @ placeholders in InsertQuery and UpdateQuery; both
     * statements share this list.
     */
    private List<DbParameter> createParams( RouteDetail entity )
    {
        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter( "@RouteId", DbType.Integer, entity.getRouteId() ) );
        params.add( createParameter( "@CustomerId", DbType.Integer, entity.getCustomerId() ) );
        params.add( createParameter( "@HourPlan", DbType.DateTime, entity.getHourPlan() ) );
        params.add( createParameter( "@HourBeg", DbType.DateTime, entity.getHourBeg() ) );
        params.add( createParameter( "@HourEnd", DbType.DateTime, entity.getHourEnd() ) );
        // Bound as Boolean here, while createEntity reads the same column back with getInt32.
        params.add( createParameter( "@Status", DbType.Boolean, entity.getStatus() ) );
        params.add( createParameter( "@Annexed", DbType.Boolean, entity.isAnnexed() ) );
        params.add( createParameter( "@Remarks", DbType.Text, entity.getRemarks() ) );
        params.add( createParameter( "@Mileage", DbType.Integer, entity.getMileage() ) );
        params.add( createParameter( "@RouteKindId", DbType.Integer, entity.getRouteKindId() ) );
        params.add( createParameter( "@ContactId", DbType.Integer, entity.getContactId() ) );
        return params;
    }

    private RouteDetail createEntity( IDataReader reader )
            throws Exception
    {
        // Ordinals are looked up by column name, so the mapping works for any query that returns
        // these eleven columns, whatever their order.
        int routeId_Ordinal = reader.getOrdinal( "RouteId" );
        int customerId_Ordinal = reader.getOrdinal( "CustomerId" );
        int hourPlan_Ordinal = reader.getOrdinal( "HourPlan" );
        int hourBeg_Ordinal = reader.getOrdinal( "HourBeg" );
        int hourEnd_Ordinal = reader.getOrdinal( "HourEnd" );
        int status_Ordinal = reader.getOrdinal( "Status" );
        int annexed_Ordinal = reader.getOrdinal( "Annexed" );
        int remarks_Ordinal = reader.getOrdinal( "Remarks" );
        int mileage_Ordinal = reader.getOrdinal( "Mileage" );
        int routeKindId_Ordinal = reader.getOrdinal( "RouteKindId" );
        int contactId_Ordinal = reader.getOrdinal( "ContactId" );

        // RouteId, CustomerId, HourPlan, Status, Annexed and RouteKindId are read without an
        // isDBNull check; only HourBeg, HourEnd, Remarks, Mileage and ContactId may come back as
        // null.
        Integer routeId = reader.getInt32( routeId_Ordinal );
        Integer customerId = reader.getInt32( customerId_Ordinal );
        Date hourPlan = reader.getDateTime( hourPlan_Ordinal );
        Date hourBeg = ( reader.isDBNull( hourBeg_Ordinal ) ) ? null : reader.getDateTime( hourBeg_Ordinal );
        Date hourEnd = ( reader.isDBNull( hourEnd_Ordinal ) ) ? null : reader.getDateTime( hourEnd_Ordinal );
        Integer status = reader.getInt32( status_Ordinal );
        Boolean annexed = reader.getBoolean( annexed_Ordinal );
        String remarks = ( reader.isDBNull( remarks_Ordinal ) ) ? null : reader.getString( remarks_Ordinal );
        Integer mileage = ( reader.isDBNull( mileage_Ordinal ) ) ? null : reader.getInt32( mileage_Ordinal );
        Integer routeKindId = reader.getInt32( routeKindId_Ordinal );
        Integer contactId = ( reader.isDBNull( contactId_Ordinal ) ) ? null : reader.getInt32( contactId_Ordinal );

        RouteDetail routeDetail = new RouteDetail( routeId, customerId, hourPlan, hourBeg, hourEnd, status, annexed, remarks, mileage, routeKindId, contactId );
        // Marked Unchanged so that passing a freshly loaded detail to modify writes nothing until
        // the caller changes its state.
        routeDetail.setState( EntityState.Unchanged );

        return routeDetail;
    }

    private IDataReader prepareCollectionDataReader( Integer routeId )
            throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter( "@RouteId", DbType.Integer, routeId ) );

        query.setQueryTemplate( SelectAllRouteDetailQuery );
        query.setParameterList( params );

        // The caller owns the reader and must close it, as loadRouteDetailCollection does after
        // draining it.
        IDataReader reader = _connector.executeReader( query );
        return reader;
    }

    public boolean isRouteDetailExists( Date routeDate, Integer customerId )
            throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter( "@CustomerId", DbType.Integer, customerId ) );
        params.add( createParameter( "@RouteDate", DbType.DateTime, routeDate ) );

        query.setQueryTemplate( RouteDetailExistsQuery );
        query.setParameterList( params );

        Object result = _connector.executeScalar( query );
        // Returns true when the count is above zero, and also when the scalar is null; a count of
        // 0 gives false.
        return (result == null ) || ( (Integer) result > 0 );
    }

    /**
     * Counts details for the customer whose own Status and whose route's Approved flag equal the
     * given values; a null scalar again counts as existing.
     */
    public boolean isRouteDetailExists( Integer customerId, Integer status, Integer approved )
        throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter( "@CustomerId", DbType.Integer, customerId ) );
        params.add( createParameter( "@Status", DbType.Integer, status ) );
        params.add( createParameter( "@Approved", DbType.Integer, approved ) );

        query.setQueryTemplate( CustomerRouteDetailQuery );
        query.setParameterList( params );

        Object result = _connector.executeScalar( query );

        return (result == null ) || ( (Integer) result > 0 );
    }

    /**
     * Runs without its own transaction, so it joins whatever transaction is open on the shared
     * connector, or executes alone if none is.
     */
    public void deleteCustomerRouteDetails(Integer customerId)
            throws LibraryException
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> params = new ArrayList<DbParameter>();
        params.add( createParameter( "@CustomerId", DbType.Integer, customerId ) );
        query.setQueryTemplate( DeleteCustomerRouteDetailsQuery );
        query.setParameterList( params );

        _connector.executeNonQuery( query );
    }
}
