/*
 * Loads customer classifications from dbo_CustomerClassification. find returns the first row
 * matching an identity. getEntityList and getEntityCollection return every row, the latter keyed
 * by ClassificationId. All reads go through SelectQuery on a connector fixed in the constructor,
 * and each row is turned into a CustomerClassification by createEntity. modify performs no write
 * and returns null.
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
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerClassification;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class CustomerClassificationRepository   extends BaseDbEntityRepository<EntityElement>   
{
	private static final String SelectQuery = "select ClassificationId, Name, Description from dbo_CustomerClassification";
	
	/**
	 * Resolved once in the constructor from the configured database and shared by every read
	 * below.
	 */
	private IDbConnector _connector = null;
	
	public CustomerClassificationRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
	{
		super(repositoryIdentity); 
		_connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}
	
	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception
	{
		CustomerClassification customerClassification = null;
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> lstParameters = new ArrayList<DbParameter>();
        // bindParameters returns the query text for this identity and fills lstParameters, which
        // are then attached to the same query.
        String selectQuery = bindParameters(SelectQuery, entityIdentity, lstParameters);
        query.setQueryTemplate(selectQuery);
        query.setParameterList(lstParameters);
        IDataReader reader = _connector.executeReader(query);
        // With no matching row the method returns null; only the first match is mapped.
        if (reader.nextResult())
        	customerClassification = createEntity(reader);
        reader.close();
        return customerClassification;
	}

	@Override
	public List<IEntityElement> getEntityList() throws Exception
	{
		// Yields an empty list, not null, when the table has no rows.
		List<IEntityElement> lstCustomerClassification = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
        	CustomerClassification cc = createEntity(reader);
        	lstCustomerClassification.add(cc);
        }

        reader.close();

        return lstCustomerClassification;
	}

	@Override
	public SparseArray<IEntityElement> getEntityCollection() throws Exception
	{
		SparseArray<IEntityElement> lstCustomerClassification = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(query);

        while (reader.nextResult())
        {
        	CustomerClassification cc = createEntity(reader);
        	// A repeated ClassificationId overwrites the earlier entry, so the collection may hold
        	// fewer items than the table has rows.
        	lstCustomerClassification.put(cc.getClassificationId(),cc);
        }

        reader.close();

        return lstCustomerClassification;
	}
	
	/**
	 * ClassificationId and Name are required; only Description is checked for DBNull and becomes
	 * null when the column is NULL. The reader must already be positioned on a row.
	 */
	private CustomerClassification createEntity(IDataReader reader) throws Exception
	{
        int classificationIdOrdinal = reader.getOrdinal("ClassificationId");
        int classificationNameOrdinal = reader.getOrdinal("Name");
        int classificationDescriptionOrdinal = reader.getOrdinal("Description");

        Integer classificationId = reader.getInt32(classificationIdOrdinal);
        String classificationName = reader.getString(classificationNameOrdinal);
        String classificationDescription = reader.isDBNull(classificationDescriptionOrdinal) ? null : reader.getString(classificationDescriptionOrdinal);

        CustomerClassification classification = new CustomerClassification(classificationId, classificationName, classificationDescription);

        return classification;
	}

	/**
	 * No statement is run for any entity; callers always receive null.
	 */
	@Override
	public EntityElement modify(EntityElement entity) throws Exception
	{
		return null;
	}

}
