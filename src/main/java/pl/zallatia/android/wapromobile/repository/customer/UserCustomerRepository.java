/*
 * Reads and updates the dbo_UserCustomer rows that pair a user with a customer and carry an
 * IsHided value, through one connector resolved in the constructor. Each row becomes a
 * UserCustomer entity marked Unchanged. findUCDataRow loads the whole table and searches it in
 * memory for one user and customer pair. Writes go through modify, which opens a transaction and
 * calls updateEntity only for a Changed entity, rewriting IsHided for that pair. New, Deleted and
 * Unchanged entities commit without any write.
 */
package pl.zallatia.android.wapromobile.repository.customer;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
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
import pl.zallatia.android.wapromobile.entity.customer.UserCustomer;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;

public class UserCustomerRepository extends BaseDbEntityRepository <EntityElement>{

	/**
	 * find filters this text through bindParameters, while getEntityList runs it without a filter.
	 */
	private static final String SelectQuery = "select UserId, CustomerId, IsHided from dbo_UserCustomer";
	/**
	 * Only IsHided changes. The UserId and CustomerId pair identifies the row.
	 */
	private static final String UpdateQuery = "update dbo_UserCustomer set IsHided = @IsHided where UserId = @UserId and CustomerId = @CustomerId";
	private IDbConnector _connector;

	public UserCustomerRepository(RepositoryIdentity repositoryIdentity) throws Exception {
		super(repositoryIdentity);
		this._connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	/**
	 * IsHided is fetched with getValue and cast to Integer, so the column value must come back as
	 * an Integer or the cast fails.
	 */
	private UserCustomer createEntity(IDataReader rdr)
	{
		final int indexUserId =  rdr.getOrdinal("UserId");
		final int indexCustomerId =  rdr.getOrdinal("CustomerId");
		final int indexIsHided = rdr.getOrdinal("IsHided");
		
		final Integer userId = rdr.getInt32(indexUserId);
		final Integer customerId = rdr.getInt32(indexCustomerId);
		final Integer isHided = (Integer)rdr.getValue(indexIsHided);

		final UserCustomer entity = new UserCustomer(userId, customerId, isHided);
		entity.setState(EntityState.Unchanged);
		return entity;
	}
	
	/**
	 * Loads every row and scans it in order, stopping at the first row where both ids match. For
	 * example, user 3 with customer 7 returns that row. When nothing matches, it returns a new
	 * empty UserCustomer instead of null.
	 */
	public UserCustomer findUCDataRow(int userId, int customerId) throws Exception
	{
		final List<IEntityElement> userCustomerList = getEntityList();
		UserCustomer userCustomer = new UserCustomer();
		
		for (int i =0; i  < userCustomerList.size(); i++)
		{
			UserCustomer uc  = (UserCustomer) userCustomerList.get(i);
			if ((uc.getUserId().intValue() ==  userId) && (uc.getCustomerId().intValue() == customerId))
			{
				userCustomer = uc;
				break;
			}
		}
		return userCustomer;
	}
	
	
	/**
	 * Returns the first matching row, or null when the query yields no rows.
	 */
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		final List<DbParameter> parameterList = new ArrayList<DbParameter>();
		dbExecuteSingleQuery.setQueryTemplate(bindParameters(SelectQuery, entityIdentity, parameterList));
		dbExecuteSingleQuery.setParameterList(parameterList);
		final IDataReader rdr  = _connector.executeReader(dbExecuteSingleQuery);

		UserCustomer entity = null;
		if (rdr.read())
			entity = createEntity(rdr);
		rdr.close();
		return entity;
	}

	/**
	 * Unfiltered, so it loads the whole table. The result is an empty list when the table has no
	 * rows.
	 */
	@Override
	public List<IEntityElement> getEntityList() throws Exception {
		final  List<IEntityElement> entList = new ArrayList<IEntityElement>();
		final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
		dbExecuteSingleQuery.setQueryTemplate(SelectQuery);
		final IDataReader rdr  = _connector.executeReader(dbExecuteSingleQuery);

		while (rdr.read())
			entList.add(createEntity(rdr));
		rdr.close();
		return entList;
	}
	
	@Override
	public EntityElement modify(EntityElement entityElement) throws Exception 
	{
		try
		{
			_connector.beginTransaction("UserCustomerRepository/modify");
			UserCustomer userCustomer = (UserCustomer)entityElement;
			
			// When the user id is null, the UserCustomer pool counter moves forward by one. For
			// example, a next id of 10 becomes 11.
			if (userCustomer.getUserId() == null)
			{
				final UserPoolRepository userPoolRepository = new UserPoolRepository(null);
				Integer id = userPoolRepository.getNextId(UserPoolType.UserCustomer);
				userPoolRepository.setNextId(UserPoolType.UserCustomer, id.intValue() + 1);
			}
			
			switch (entityElement.getState())
			{
				// These states cause no database write here. The transaction is still committed.
				case Unchanged:
				case New:
				case Deleted:
					break;
				case Changed:
					  entityElement = updateEntity(userCustomer);		
					  break;
				default:
					throw new LibraryException(
							Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
			}
			
			_connector.commitTransaction();
		}
		catch(Exception ex)
		{
			_connector.rollbackTransaction();
			throw ex;
		}
	
		return entityElement;
	}
	
	/**
	 * Public, and opens its own transaction. When modify calls it, that transaction nests inside
	 * modify's. On failure it rolls back and rethrows.
	 */
	public UserCustomer updateEntity(UserCustomer userCustomer) throws Exception {
		
		try
		{
			_connector.beginTransaction("UserCustomerRepository/updateEntity");
			final DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();
			dbExecuteSingleQuery.setQueryTemplate(UpdateQuery);
			dbExecuteSingleQuery.setParameterList(createParams(userCustomer));
			_connector.executeNonQuery(dbExecuteSingleQuery);
			userCustomer.setState(EntityState.Unchanged);
			
			_connector.commitTransaction();
		}
		catch(Exception ex)
		{
			_connector.rollbackTransaction();
			throw ex;
		}

		return userCustomer;
	}
	
	
	/**
	 * The three values match the placeholders in UpdateQuery. IsHided is passed as an Integer, the
	 * same type createEntity reads it as.
	 */
	private List<DbParameter> createParams(UserCustomer userCustomer)
	{
		final List<DbParameter> listParams = new ArrayList<DbParameter>();
		listParams.add(createParameter("@IsHided",  DbType.Integer,  userCustomer.getIsHided()));
		listParams.add(createParameter("@UserId",  DbType.Integer,  userCustomer.getUserId()));
		listParams.add(createParameter("@CustomerId",  DbType.Integer,  userCustomer.getCustomerId()));
		return listParams;
	}
	
	
}
