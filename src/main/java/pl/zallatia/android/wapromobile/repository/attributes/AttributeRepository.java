/*
 * Gives read-only access to attribute definitions per card. Each row carries the card id, the
 * attribute and type ids, a name, optional minimum, maximum and default values held as text, a
 * required flag and an optional sequence. find maps the first row matching an identity, and
 * getAttributeList maps every match and sorts by Attribute's natural order. modify stores nothing
 * and returns null.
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
import pl.zallatia.android.wapromobile.entity.attributes.Attribute;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AttributeRepository extends BaseDbEntityRepository<EntityElement> {
    /**
     * Connector for the configured database, set once in the constructor and used by both readers.
     */
    private IDbConnector _connector;

	/**
	 * Shared unfiltered base query; find and getAttributeList each combine it with the identity
	 * through bindParameters.
	 */
	private static final String SelectQuery = 
            "SELECT " +
                "AppCardId, " +
                "AttributeId, " +
                "AttributeTypeId, " +
                "Name, " +
                "ValueMin, " +
                "ValueMax, " +
                "ValueDefault, " +
                "Required, " +
                "Sequence " +
            "FROM dbo_Attribute";

    public AttributeRepository(RepositoryIdentity repositoryIdentity) throws Exception {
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
		Attribute attribute = null;
                
		// Only the first matching row becomes an Attribute; no match gives null, and the reader is
		// closed before returning.
		if (dataReader.nextResult())
			attribute = createEntity(dataReader);
                
		dataReader.close();
                
		return attribute;
	}

	/**
	 * Pobiera listę atrybutów
	 *
	 * @param entityIdentity
	 *            Parametry wyszukiwania
	 * @return List<Attribute> Lista atrybutów
	 * @throws LibraryException
	 */
    public List<Attribute> getAttributeList(EntityIdentity entityIdentity) throws LibraryException {
		// The result is never null, because no match gives an empty list. Collections.sort
		// requires Attribute to be Comparable and orders by its compareTo.
		String query;
		ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();
		query = bindParameters(SelectQuery, entityIdentity, parameters);
		DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
		dbQuery.setQueryTemplate(query);
		dbQuery.setParameterList(parameters);
		List<Attribute> attributeList = new ArrayList<Attribute>();
		IDataReader dataReader = _connector.executeReader(dbQuery);
		while (dataReader.nextResult()) {
			attributeList.add(createEntity(dataReader));
		}

		Collections.sort(attributeList);

		dataReader.close();
		return attributeList;
	}
	
	/**
	 * Tworzy obiekt danych na postawie przekazanych parametrów
	 * 
	 * @param dataReader
	 *            Obiekt pobierający parametry
	 */
	private Attribute createEntity(IDataReader dataReader) {
		// Column ordinals are resolved on every call, once for each row the list loop maps.
		int iAppCardId = dataReader.getOrdinal("AppCardId");
		int iAttributeId = dataReader.getOrdinal("AttributeId");
		int iAttributeTypeId = dataReader.getOrdinal("AttributeTypeId");
		int iName = dataReader.getOrdinal("Name");
		int iValueMin = dataReader.getOrdinal("ValueMin");
		int iValueMax = dataReader.getOrdinal("ValueMax");
		int iValueDefault = dataReader.getOrdinal("ValueDefault");
		int iRequired = dataReader.getOrdinal("Required");
		int iSequence = dataReader.getOrdinal("Sequence");
		
		Integer appCardId = dataReader.getInt32(iAppCardId);
		Integer attributeId = dataReader.getInt32(iAttributeId);
		Integer attributeTypeId = dataReader.getInt32(iAttributeTypeId);
		String name = dataReader.getString(iName);
		// Minimum, maximum and default are nullable and read as strings whatever the attribute
		// type.
		String valueMin = (dataReader.isDBNull(iValueMin)) ? null : dataReader.getString(iValueMin);
		String valueMax = (dataReader.isDBNull(iValueMax)) ? null : dataReader.getString(iValueMax);
		String valueDefault = (dataReader.isDBNull(iValueDefault)) ? null : dataReader.getString(iValueDefault);
		// Required is read as an integer column, not a boolean.
		Integer required = dataReader.getInt32(iRequired);
		// Sequence may be NULL, unlike the three ids and the name, which are read without checks.
		Integer sequence = (dataReader.isDBNull(iSequence)) ? null : dataReader.getInt32(iSequence);

        return new Attribute(appCardId, attributeId, attributeTypeId, name, valueMin, valueMax, valueDefault, required, sequence);
	}

	@Override
	public EntityElement modify(EntityElement entity) throws Exception {
		return null;
	}

}
