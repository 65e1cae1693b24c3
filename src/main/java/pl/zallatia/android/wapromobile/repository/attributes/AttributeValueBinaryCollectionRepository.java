/*
 * Reads the binary attribute values listed in dbo_AttributeValueBinaryCollection.
 * getAttributeValueBinaryCollection runs an id query through the connector. It then loads each
 * returned id through AttributeBinaryValueRepository.find and keeps only the values that are
 * found. The inherited modify and find both return null here, so this class only serves reads
 * through that method.
 */
package pl.zallatia.android.wapromobile.repository.attributes;

import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameter;
import ZallaTia.Data.SqlClient.IDbConnector;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class AttributeValueBinaryCollectionRepository
extends BaseDbEntityRepository<EntityElement>
{
    private static final String SelectQuery = "select AttributeValueBinaryId from dbo_AttributeValueBinaryCollection";

    /**
     * Connector to the configured application database. It is resolved once in the constructor and
     * used for every query in this repository.
     */
    protected final IDbConnector _connector;

    public AttributeValueBinaryCollectionRepository(RepositoryIdentity identity)
        throws Exception
    {
        super(identity);

        // The application context and Configuration.getDatabaseName() choose the database manager,
        // so every instance talks to the same configured database.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }
    
    @Override
    public EntityElement modify(EntityElement entity)
        throws Exception
    {
        return null;
    }

    public List<AttributeBinaryValue> getAttributeValueBinaryCollection(EntityIdentity identity)
        throws Exception
    {
        List<AttributeBinaryValue> result = new ArrayList<AttributeBinaryValue>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();

        // The base query and the identity go through bindParameters, and its returned text becomes
        // the template. The same paramList is attached on the next line, so any parameters
        // bindParameters adds to it travel with the query.
        query.setQueryTemplate
        (
            
                bindParameters
                (
                    SelectQuery,
                    identity, 
                    paramList
                )
        );
        query.setParameterList(paramList);
        IDataReader reader = _connector.executeReader(query);
        // The column ordinal is looked up once before the loop and reused for every row.
        int attrValueBinaryIdIndex = reader.getOrdinal("AttributeValueBinaryId");
        // A single lookup repository, created with a null identity, serves every id read in the
        // loop.
        AttributeBinaryValueRepository repository = new AttributeBinaryValueRepository(null);
        
        while (reader.nextResult())
        {
            Integer attributeValueBinaryId = reader.getInt32(attrValueBinaryIdIndex);
            AttributeBinaryValue attr = (AttributeBinaryValue) repository.find
            (
                new EntityIdentity
                (
                    "AttributeValueBinaryId",
                    attributeValueBinaryId
                )
            );

            // Ids with no matching binary value are skipped, so the result can be shorter than the
            // row count or empty.
            if (attr != null) 
            {
                result.add(attr);
            }
        }
        
        reader.close();
        
        return result;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        return null;
    }
}
