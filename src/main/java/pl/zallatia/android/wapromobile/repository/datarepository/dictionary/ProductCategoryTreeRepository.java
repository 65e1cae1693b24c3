/*
 * Loads the product category tree from the dbo_ProductCategoryTree table. Each row, made of an id,
 * a name and a parent id that may be null, becomes a ProductCategoryTree. The connector is set
 * once in the constructor, and every read method runs the shared select through it and maps rows
 * with createEntity. find filters by an entity identity and returns the first match or null.
 * getEntityCollection and getCategories build the same id-keyed map, as a base-typed and a
 * concrete-typed array. modify performs no write.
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
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategoryTree;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ProductCategoryTreeRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * ParentCategoryId links a category to another row's CategoryId in the same table. The select
     * has no ordering or filter, so parents and children come back in whatever order the database
     * returns.
     */
    private static final String SelectQuery =
            "select " +
                    "CategoryId, " +
                    "Name, " +
                    "ParentCategoryId " +
            "from dbo_ProductCategoryTree";

    /**
     * Obtained once from the database manager for the configured database and used by all queries
     * of this instance.
     */
    private IDbConnector _connector = null;

    public ProductCategoryTreeRepository(
            RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {

        super(repositoryIdentity);
        _connector = DataBaseManager
                .getInstance(Application.getInstance().getApplication().getApplicationContext())
                .getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Columns are looked up by name. Only ParentCategoryId is checked for NULL.
     */
    private ProductCategoryTree createEntity(IDataReader dr) throws Exception {

        int columnIndex = 0;

        columnIndex = dr.getOrdinal("CategoryId");
        Integer categoryId = dr.getInt32(columnIndex);
        columnIndex = dr.getOrdinal("Name");
        String name = dr.getString(columnIndex);
        columnIndex = dr.getOrdinal("ParentCategoryId");
        // A NULL parent becomes a Java null instead of being read as an integer.
        Integer parentCategoryId = dr.isDBNull(columnIndex) ?
                null : dr.getInt32(columnIndex);

        ProductCategoryTree entity = new ProductCategoryTree(
                categoryId,
                name,
                parentCategoryId);

        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();
        ArrayList<DbParameter> paramsList = new ArrayList<DbParameter>();

        String finalQuery = bindParameters(
                SelectQuery,
                entityIdentity,
                paramsList);

        query.setQueryTemplate(finalQuery);
        query.setParameterList(paramsList);

        IDataReader dr = _connector.executeReader(query);

        ProductCategoryTree entity = null;
        // An identity with no matching row leaves the result null, and only the first matching row
        // is used.
        if (dr.nextResult())
            entity = createEntity(dr);

        dr.close();

        return entity;
    }

    @Override
    public List<IEntityElement> getEntityList() throws Exception {

        List<IEntityElement> entityList = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);
        IDataReader dr = _connector.executeReader(query);
        // Each row is added in reader order. No tree structure is built; the parent links stay as
        // ids.
        while(dr.nextResult())
            entityList.add(createEntity(dr));

        dr.close();
        return entityList;
    }

    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {

        SparseArray<IEntityElement> entityCollection = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader dr = _connector.executeReader(query);

        while(dr.nextResult()) {
            ProductCategoryTree entity = createEntity(dr);
            // Keyed by category id. For rows (1, "A", null) and (2, "B", 1), keys 1 and 2 are
            // filled, and entry 2 records parent id 1.
            entityCollection.put(entity.getCategoryId(), entity);
        }

        dr.close();

        return entityCollection;
    }

    /**
     * Same query and mapping as getEntityCollection, but the array is typed to
     * ProductCategoryTree, so callers can read getCategoryId and the parent id without casting.
     */
    public SparseArray<ProductCategoryTree> getCategories() throws Exception{
        SparseArray<ProductCategoryTree> entityCollection = new SparseArray<ProductCategoryTree>();
        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        query.setQueryTemplate(SelectQuery);

        IDataReader dr = _connector.executeReader(query);

        while(dr.nextResult()) {
            ProductCategoryTree entity = createEntity(dr);
            // A duplicate category id keeps only the row read last, since put replaces an existing
            // key.
            entityCollection.put(entity.getCategoryId(), entity);
        }

        dr.close();

        return entityCollection;
    }

    /**
     * Returns null and runs no statement, for any entity and state.
     */
    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        // read-only
        return null;
    }
}
