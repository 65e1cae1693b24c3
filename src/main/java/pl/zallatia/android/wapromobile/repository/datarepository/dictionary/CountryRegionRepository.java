/*
 * Reads regions from dbo_Region as CountryRegion entities, either one at a time through find or
 * all at once as a list or as a SparseArray keyed by RegionId. Each method runs SelectQuery on a
 * connector resolved once in the constructor and maps rows through createEntity. modify stores
 * nothing and returns null.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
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
import pl.zallatia.android.wapromobile.entity.dictionary.CountryRegion;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class CountryRegionRepository   extends BaseDbEntityRepository<EntityElement>
{

	private static final String SelectQuery = "select RegionId, Name from dbo_Region";
	
	/**
	 * Set once by the constructor and used by every query in this class.
	 */
	private IDbConnector _connector = null;
	
	public CountryRegionRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity); 
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * Maps the current row; both RegionId and Name are read without a DBNull check, so each row
	 * must have both. No entity state is set here.
	 */
	private CountryRegion createEntity(IDataReader reader) throws Exception
	{
		CountryRegion countryRegion;
        int regionIdOrdinal = reader.getOrdinal("RegionId");
        int nameOrdinal = reader.getOrdinal("Name");
        
        Integer regionId = reader.getInt32(regionIdOrdinal);
        String name = reader.getString(nameOrdinal);
       
        countryRegion = new CountryRegion(regionId, name);
        
        return countryRegion;
	}
	/**
	 * Returns the first row matching the identity bound by bindParameters, or null when none
	 * matches; extra rows are not read.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		CountryRegion countryRegion = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> lstParameters = new ArrayList<DbParameter>();
        String selectQuery = bindParameters(SelectQuery, entityIdentity, lstParameters);
        query.setQueryTemplate(selectQuery);
        query.setParameterList(lstParameters);

        IDataReader reader = _connector.executeReader(query);

        if (reader.nextResult())
        {
            countryRegion = createEntity(reader);
        }

        reader.close();

        return countryRegion;
	}

	/**
	 * Writes nothing to dbo_Region and always returns null, whatever entity is passed.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	/**
	 * Returns all regions in the order the database yields them, or an empty list when the table
	 * is empty.
	 */
	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		List<IEntityElement> lstCountryRegions = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            CountryRegion o = createEntity(reader);
            lstCountryRegions.add(o);
        }

        reader.close();

        return lstCountryRegions;
	}
	
	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> lstCountryRegions = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
            CountryRegion o = createEntity(reader);
            // Keyed by RegionId; a repeated id keeps only the last row read, since SparseArray.put
            // replaces existing keys.
            lstCountryRegions.put(o.getRegionId(),o);
        }

        reader.close();

        return lstCountryRegions;
	}

}
