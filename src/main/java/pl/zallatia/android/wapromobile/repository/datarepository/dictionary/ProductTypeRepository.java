/*
 * Serves a fixed dictionary of three product types, ids 0, 1 and 2, whose rows are produced by the
 * select itself rather than read from a stored table. Every read path runs SelectQuery and maps
 * the rows through createEntity. getEntityList returns them as a list, getEntityCollection as a
 * SparseArray keyed by id, and find returns the first row after bindParameters. modify writes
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
import pl.zallatia.android.wapromobile.entity.dictionary.ProductType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ProductTypeRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Select query.
     */
    private static final String SelectQuery =
            "select ProductTypeId, Name from " +
            "( " +
            "select 0 as ProductTypeId, 'Towar' as Name " +
            "union all " +
            "select 1, 'Usługa' " +
            "union all " +
            "select 2, 'Opakowanie' " +
            ") dbo_ProductType";

    /**
     * Database connector.
     */
    private IDbConnector _connector = null;

    /**
     * Constructor.
     *
     * @param repositoryIdentity
     * @throws LibraryException
     * @throws Exception
     */
    public ProductTypeRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Create specified entity.
     *
     * @param dataReader
     * @return
     * @throws Exception
     */
    private ProductType createEntity(IDataReader dataReader) throws Exception {
        int productTypeIdIndex = dataReader.getOrdinal("ProductTypeId");
        int nameIndex = dataReader.getOrdinal("Name");

        Integer productTypeId = dataReader.getInt32(productTypeIdIndex);
        String name = dataReader.getString(nameIndex);

        // Unlike ProductPriceRepository, no entity state is set on the mapped object.
        ProductType productType = new ProductType(productTypeId, name);

        return productType;
    }

    /**
     * Find specified entity.
     *
     * @param entityIdentity
     * @return
     * @throws Exception
     */
    @Override
    public EntityElement find(EntityIdentity entityIdentity) throws Exception {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterSingleValueList =  new ArrayList<DbParameter>();

        // bindParameters derives the executed text and its parameter list from the identity; only
        // the first resulting row is mapped, and null is returned when there is none.
        String queryTest = this.bindParameters(SelectQuery, entityIdentity, parameterSingleValueList);
        dbQuery.setQueryTemplate(queryTest);
        dbQuery.setParameterList(parameterSingleValueList);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        ProductType productType = null;
        if (dataReader.nextResult()) {
            productType = this.createEntity(dataReader);
        }

        dataReader.close();

        return productType;
    }

    /**
     * Get product type list.
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        List<IEntityElement> productTypeList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();

        // No parameters are set, so the result is always all three rows, here 'Towar', 'Usługa'
        // and 'Opakowanie' with ids 0, 1 and 2.
        dbQuery.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        while (dataReader.nextResult()) {
            ProductType productType = this.createEntity(dataReader);
            productTypeList.add(productType);
        }

        dataReader.close();

        return productTypeList;
    }

    /**
     * Get product type list as android sparse array.
     *
     */
    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> productTypeSparseArray = new SparseArray<IEntityElement>();

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();

        dbQuery.setQueryTemplate(SelectQuery);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        while (dataReader.nextResult()) {
            ProductType productType = this.createEntity(dataReader);
            // Each entry is keyed by its ProductTypeId, so callers can get id 0, 1 or 2 directly
            // without a search; SparseArray.put replaces an entry whose key already exists.
            productTypeSparseArray.put(productType.getProductTypeId(), productType);
        }

        dataReader.close();

        return productTypeSparseArray;
    }


    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        // Product types are never written; the element passed in is ignored and null is returned.
        return null;
    }
}
