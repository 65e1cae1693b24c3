/*
 * Loads and saves rows of the dbo_Unit table (id, name, divisible flag) as Unit entities, using
 * one database connector taken in the constructor. Reads run SelectQuery, optionally narrowed by
 * an entity identity, and turn each row into a Unit marked Unchanged. Writes go through modify,
 * which begins a transaction, draws an id from the user pool when the unit has none, and
 * dispatches on the entity state to insertEntity, updateEntity or deleteEntity before committing.
 * Insert and update each begin their own named transaction while modify's is open.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class UnitRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Every read and write uses this connector, so every method assumes the constructor completed.
     */
    private IDbConnector _connector;
    
    /**
     * getEntityList runs this text unchanged and with no ordering; find passes it to
     * bindParameters and runs the text that call returns.
     */
    private static final String SelectQuery = "select UnitId, Name, Divisible from dbo_Unit";
    private static final String DeleteQuery = "delete from dbo_Unit where UnitId = @UnitId";
    private static final String InsertQuery = "insert into dbo_Unit (UnitId, Name, Divisible) values (@UnitId, @Name, @Divisible)";
    private static final String UpdateQuery = "update dbo_Unit set Name = @Name, Divisible = @Divisible where UnitId = @UnitId";
    
    /**
     * Ordinals are looked up by column name, so column order in SelectQuery does not matter.
     * Marking the unit Unchanged means that passing a freshly loaded unit straight to modify
     * writes nothing.
     */
    private Unit createEntity(IDataReader reader)
    {
        int unitIdOrdinal = reader.getOrdinal("UnitId");
        int nameOrdinal = reader.getOrdinal("Name");
        int divisibleOrdinal = reader.getOrdinal("Divisible");

        Integer unitId = reader.getInt32(unitIdOrdinal);
        String name = reader.getString(nameOrdinal);
        Boolean divisible = reader.getBoolean(divisibleOrdinal);

        Unit unit = new Unit(unitId, name, divisible);
        unit.setState(EntityState.Unchanged);

        return unit;
    }
    
    /**
     * The connector comes from the DataBaseManager singleton for the database named in
     * Configuration; any failure there is thrown out of the constructor.
     */
    public UnitRepository(RepositoryIdentity repositoryIdentity) throws Exception
    {
        super(repositoryIdentity);
        
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
    
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        // bindParameters fills parameters from the identity and returns the query text to run;
        // only the first returned row is used, and null comes back when there is none.
        String queryTemplate = this.bindParameters(SelectQuery, entityIdentity, parameters);

        query.setQueryTemplate(queryTemplate);
        query.setParameterList(parameters);

        Unit unit = null;
        IDataReader dataReader = _connector.executeReader(query);
        if (dataReader.nextResult())
        {
        	unit = this.createEntity(dataReader);
        }
        dataReader.close();
        return unit;
    }
    
    @Override
    public List<IEntityElement> getEntityList() throws Exception
    {
        List<IEntityElement> units = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        query.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(query);
        // Each nextResult call advances one row, so every row becomes one Unit and an empty table
        // gives an empty list.
        while (dataReader.nextResult())
        {
        	units.add(this.createEntity(dataReader));
        }
        dataReader.close();
        return units;
    }
    
    @Override
    public EntityElement modify(EntityElement entity) throws Exception
    {
        try
        {
            // The id allocation and the dispatched write both run after this begin, and any
            // exception from them reaches the rollback in the catch.
            _connector.beginTransaction("UnitRepository/modify");

            Unit unit = (Unit)entity;
            Integer unitId = unit.getUnitId();
	        // An id is drawn whenever the unit has none, whatever its state: the pool's next value
	        // is taken and the pool is advanced by one, e.g. a next id of 41 gives 41 here and
	        // stores 42.
	        if(unitId == null)
	        {
            	UserPoolRepository userPoolRepo = new UserPoolRepository(null);
	        	unitId = userPoolRepo.getNextId(UserPoolType.Unit);
	        	Integer nextNumber= unitId + 1;
	        	userPoolRepo.setNextId(UserPoolType.Unit, nextNumber);
	
	        }
	        // New units are inserted with the id resolved above, Changed ones are updated by their
	        // own id, Deleted ones are removed and null is returned, Unchanged ones pass through,
	        // and any other state throws a translated error that is rolled back.
	        switch (entity.getState())
	        {
	            case New:
	                entity = insertEntity(unit, unitId);
	                break;
	            case Changed:
	                entity = updateEntity(unit);
	                break;
	            case Deleted:
	                entity = deleteEntity(unit);
	                break;
	            case Unchanged: break;
	            default:
	                throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
	        }
	
	        _connector.commitTransaction();
	        return entity;
        }
        catch (Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }
    }
    
    /**
     * The id is stored on the entity only after the insert has run, and the state becomes
     * Unchanged only after commit, so a failed insert leaves both as they were.
     */
    protected Unit insertEntity(Unit unit, int unitId) throws Exception
    {
        try
        {
            _connector.beginTransaction("UnitRepository/insertEntity");
            DbExecuteSingleQuery query = new DbExecuteSingleQuery();
            query.setQueryTemplate(InsertQuery);
            query.setParameterList(createParams(unit, unitId));
            _connector.executeNonQuery(query);
            unit.setUnitId(unitId);
            
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(unitId));
            _connector.commitTransaction();
            unit.setState(EntityState.Unchanged);

            return unit;
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }
    }
    
    protected Unit updateEntity(Unit unit) throws Exception
    {
    	try
        {
			_connector.beginTransaction("UnitRepository/updateEntity");
			Integer unitId = unit.getUnitId();
	        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
	
	        query.setQueryTemplate(UpdateQuery);
	        query.setParameterList(createParams(unit, unitId));
	        _connector.executeNonQuery(query);
	        unit.setState(EntityState.Unchanged);
	
	        _connector.commitTransaction();
	
	        return unit;
        }
    	catch (Exception e)
        {            
            _connector.rollbackTransaction();
            throw e;
        }
    }
    
    /**
     * Begins no transaction of its own, so it runs in whatever one is open, such as modify's. It
     * returns null rather than the unit, and modify hands that null back for a deleted entity.
     */
    protected Unit deleteEntity(Unit unit) throws Exception
    {
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@UnitId", DbType.Integer, unit.getUnitId()));

        query.setParameterList(parameters);
        query.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(query);

        return null;
    }
    
    /**
     * newUnitId is bound instead of the unit's own id, so an insert can use an id the entity does
     * not hold yet. The same list serves both InsertQuery and UpdateQuery.
     */
    private List<DbParameter> createParams(Unit unit, int newUnitId)
    {
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@UnitId", DbType.Integer, newUnitId));
        parameters.add(createParameter("@Name", DbType.Text, unit.getName()));
        parameters.add(createParameter("@Divisible", DbType.Integer, unit.getDivisible()));

        return parameters;
    }
}
