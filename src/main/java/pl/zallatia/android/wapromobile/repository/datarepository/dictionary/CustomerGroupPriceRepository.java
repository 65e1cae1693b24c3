/*
 * Reads price rules from dbo_CustomerGroupPrice, each combining a group, a category, a price and a
 * discount. find returns the first row for an identity. getEntityList returns either all rows or,
 * when given an identity, only the rows bindParameters selects. Every row goes through
 * createEntity. modify writes nothing and returns null.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroupPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class CustomerGroupPriceRepository extends BaseDbEntityRepository<EntityElement>
{
	private static final String SelectQuery = "select GroupId, CategoryId, PriceId, Discount from dbo_CustomerGroupPrice ";
	 
	/**
	 * Set once in the constructor; all reads in this class run on it.
	 */
	private IDbConnector _connector = null;
	
	public CustomerGroupPriceRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity); 
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * All four columns are read without DBNull checks, so every row must have them; Discount is
	 * read through getReal as a BigDecimal.
	 */
	private CustomerGroupPrice createEntity(IDataReader reader) throws Exception 
	{
		int groupIdOrdinal = reader.getOrdinal("GroupId");
        int categoryIdOrdinal = reader.getOrdinal("CategoryId");
        int priceIdOrdinal = reader.getOrdinal("PriceId");
        int discountOrdinal = reader.getOrdinal("Discount");
    	
        Integer groupId = reader.getInt32(groupIdOrdinal);
        Integer categoryId = reader.getInt32(categoryIdOrdinal);
        Integer priceId = reader.getInt32(priceIdOrdinal);
        BigDecimal discount = reader.getReal(discountOrdinal);
    	
        CustomerGroupPrice customerGroupPrice = new CustomerGroupPrice(groupId, categoryId, priceId, discount);
    	        
        return customerGroupPrice;
	}
	
	/**
	 * Maps only the first row returned for the bound identity and yields null when nothing
	 * matches.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		CustomerGroupPrice customerGroupPrice = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> lstParameters = new ArrayList<DbParameter>();
        String selectQuery = bindParameters(SelectQuery, entityIdentity, lstParameters);
        query.setQueryTemplate(selectQuery);        
        query.setParameterList(lstParameters);
        IDataReader reader = _connector.executeReader(query);

        if (reader.nextResult())
        	customerGroupPrice = createEntity(reader);

        reader.close();

        return customerGroupPrice;
	}

	/**
	 * Runs no statement and returns null for any entity passed in.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		// Passing null selects every row: the overload below then skips bindParameters and runs
		// SelectQuery with an empty parameter list.
		return getEntityList(null);
	}

	@Override
	public List<IEntityElement> getEntityList(EntityIdentity args) throws Exception 
	{
		List<IEntityElement> lstCustomerGroupPrice = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        List<DbParameter> lstParameters = new ArrayList<DbParameter>();
        String selectQuery = SelectQuery;
        // Only a non-null identity is bound. Otherwise the unfiltered query runs, and the empty
        // lstParameters list is still attached so the query always carries a list.
        if (args != null)
       	 selectQuery = bindParameters(SelectQuery, args, lstParameters);
        query.setQueryTemplate(selectQuery);
        query.setParameterList(lstParameters);
        
        IDataReader reader = _connector.executeReader(query);

        // Rows are added in the order read; an empty result gives an empty list, never null.
        while (reader.nextResult())
        {
        	CustomerGroupPrice cgp =  createEntity(reader);
        			
        	lstCustomerGroupPrice.add(cgp);
        }

        reader.close();

        return lstCustomerGroupPrice;
	}

}
