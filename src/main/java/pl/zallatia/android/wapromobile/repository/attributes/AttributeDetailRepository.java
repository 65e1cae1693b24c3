/*
 * Gives read-only access to attribute detail rows. find maps the first row matching an identity,
 * while getAttributeDetailList maps all matches and sorts them by AttributeDetail's natural order.
 * modify writes nothing and returns null. Both readers merge the identity into the same base query
 * and close their reader before returning.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeDetail;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AttributeDetailRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Connector for the configured database; set in the constructor and used by both read methods.
     */
    private IDbConnector _connector;

	/**
	 * Unfiltered base query; each reader combines it with the identity through bindParameters.
	 */
	private static final String SelectQuery = 
            "SELECT " +
                "AttributeDetailId, " +
                "AttributeId, " +
                "Name, " +
                "Sequence " +
            "FROM dbo_AttributeDetail";

    public AttributeDetailRepository(RepositoryIdentity repositoryIdentity) throws Exception {
        super(repositoryIdentity);

        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
		_connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
	}

	@Override
	public EntityElement find(EntityIdentity entityIdentity) throws Exception {
		ArrayList<DbParameter> params = new ArrayList<DbParameter>();
		String query = bindParameters(SelectQuery, entityIdentity, params);

		DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
		dbQuery.setQueryTemplate(query);
		dbQuery.setParameterList(params);

		IDataReader dataReader = _connector.executeReader(dbQuery);
		AttributeDetail attributeDetail = null;
                
		// Only the first row is mapped; no match returns null.
		if (dataReader.nextResult())
			attributeDetail = createEntity(dataReader);
                
		dataReader.close();
                
		return attributeDetail;
	}

    /**
     * Returns every matching detail, or an empty list when none match. The list is sorted with
     * Collections.sort, so it relies on AttributeDetail being Comparable.
     */
    public List<AttributeDetail> getAttributeDetailList(EntityIdentity entityIdentity) throws LibraryException {
        ArrayList<DbParameter> params = new ArrayList<DbParameter>();
        String query = bindParameters(SelectQuery, entityIdentity, params);
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        dbQuery.setQueryTemplate(query);
        dbQuery.setParameterList(params);
        List<AttributeDetail> attributeDetailList = new ArrayList<AttributeDetail>();
        IDataReader dataReader = _connector.executeReader(dbQuery);
        while (dataReader.nextResult())
            attributeDetailList.add(createEntity(dataReader));

        Collections.sort(attributeDetailList);
		dataReader.close();
		return attributeDetailList;
    }
	
	/**
	 * Tworzy obiekt danych na postawie przekazanych parametrów
	 * 
	 * @param dataReader
	 *            Obiekt pobierający parametry
	 */
	private AttributeDetail createEntity(IDataReader dataReader) {
		// Ordinals are looked up on every call, which means once per row in the list loop.
		int iAttributeDetailId = dataReader.getOrdinal("AttributeDetailId");
		int iAttributeId = dataReader.getOrdinal("AttributeId");
		int iName = dataReader.getOrdinal("Name");
		int iSequence = dataReader.getOrdinal("Sequence");
		
		// There are no NULL checks: all four columns are read as present values.
		Integer attributeDetailId = dataReader.getInt32(iAttributeDetailId);
		Integer attributeId = dataReader.getInt32(iAttributeId);
		String name = dataReader.getString(iName);
		Integer sequence = dataReader.getInt32(iSequence);

        return new AttributeDetail(attributeDetailId, attributeId, name, sequence);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception {
		return null;
	}

}
