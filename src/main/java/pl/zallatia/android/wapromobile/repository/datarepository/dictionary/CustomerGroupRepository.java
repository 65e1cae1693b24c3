/*
 * Reads customer groups from dbo_CustomerGroup and maps each row into a CustomerGroup through
 * createEntity. All queries run on one connector taken in the constructor. find returns the first
 * row matching an identity, getEntityList returns every row in query order, and
 * getEntityCollection indexes every row by its group id. Each read builds a DbExecuteSingleQuery,
 * runs it, walks the reader and then closes it.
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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class CustomerGroupRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Set once in the constructor from the shared DataBaseManager for the configured database
     * name; every query in this class runs through it.
     */
    private IDbConnector _connector;

    /**
     * Base column list with no WHERE clause. find passes it through bindParameters to add the
     * identity filter, while the two list methods run it unchanged and so return all groups.
     */
    private final static String SelectQuery = "select " +
            "GroupId, " +
            "PriceId, " +
            "Discount, " +
            "Name from dbo_CustomerGroup";

    public CustomerGroupRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);

        _connector = null;
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        return null;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        EntityElement entity = null;
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        // bindParameters from the base class returns the filtered query text and fills params, so
        // the same list must then be attached with setParameterList.
        cmd.setQueryTemplate(bindParameters(SelectQuery, identity, params));
        cmd.setParameterList(params);
        IDataReader reader = _connector.executeReader(cmd);

        // Only the first row is mapped; if the reader yields no row, find returns null.
        if (reader.nextResult())
            entity = createEntity(reader);

        reader.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList()throws Exception {
        List<IEntityElement> entityList = new ArrayList<>();
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        cmd.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(cmd);

        while (reader.nextResult()) {
            entityList.add(createEntity(reader));
        }

        reader.close();

        return entityList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> collectionEntities = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery cmd = new DbExecuteSingleQuery();
        cmd.setQueryTemplate(SelectQuery);
        IDataReader reader = _connector.executeReader(cmd);
        while (reader.nextResult()) {
            CustomerGroup customerGroup = createEntity(reader);
            // SparseArray.put replaces an existing key, so if two rows share a GroupId the later
            // row wins.
            collectionEntities.put(customerGroup.getGroupId(),customerGroup);
        }

        reader.close();

        return collectionEntities;
    }

    /**
     * Column ordinals are looked up by name on every call, so the column order in SelectQuery can
     * change without touching this method.
     */
    private CustomerGroup createEntity(IDataReader reader)throws Exception{
        int orGroupId = reader.getOrdinal("GroupId");
        int orPriceId = reader.getOrdinal("PriceId");
        int orDiscount = reader.getOrdinal("Discount");
        int orName = reader.getOrdinal("Name");

        Integer groupId = reader.getInt32(orGroupId);
        // PriceId is the only column checked for database NULL, so a group with no price level
        // gets a null priceId.
        Integer priceId = reader.isDBNull(orPriceId) ? null : reader.getInt32(orPriceId);
        BigDecimal discount = reader.getReal(orDiscount);
        String name = reader.getString(orName);
        CustomerGroup customerGroup = new CustomerGroup(groupId, priceId, discount, name);

        return customerGroup;
    }
}
