/*
 * Reads product-unit rows from dbo_ProductUnit, joined to dbo_Unit for the unit name and a
 * fallback divisible flag, and turns them into ProductUnit entities. It also writes changes to
 * those rows back to the database. The constructor takes one connector from the application's
 * database manager, and every read and write below goes through it. Each read runs the shared
 * select, optionally narrowed by an identity, and builds entities row by row with createEntity.
 * modify opens a transaction and dispatches on the entity state to insertEntity, updateEntity or
 * deleteEntity. The insert and update paths take their parameters from createParams.
 */
package pl.zallatia.android.wapromobile.repository.product;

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

import android.util.SparseArray;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

public class ProductUnitRepository extends BaseDbEntityRepository<EntityElement> {

    private static final String DeleteQuery = "delete from    dbo_ProductUnit where    ProductUniqueId = @ProductUniqueId    and UnitId = @UnitId";
    private static final String InsertQuery = "insert into    dbo_ProductUnit      (ProductUniqueId, UnitId, ConversionRate, Divisible) values      (@ProductUniqueId, @UnitId, @ConversionRate, @Divisible)";
    /**
     * The coalesce lets a product-level Divisible value override the unit's own flag only when it
     * is set; for example, with pu.Divisible null and u.Divisible 1 the row reports 1.
     */
    private static final String SelectQuery = "select pu.ProductUniqueId, pu.UnitId, pu.ConversionRate, coalesce( pu.Divisible, u.Divisible) as Divisible, u.Name as Name from dbo_ProductUnit pu, dbo_Unit u where u.UnitId = pu.UnitId ";
    private static final String UpdateQuery = "update    dbo_ProductUnit set    ConversionRate = @ConversionRate,    Divisible = @Divisible where    ProductUniqueId = @ProductUniqueId    and UnitId = @UnitId";

    /**
     * All queries and transactions of this repository instance share this one connector.
     */
    private IDbConnector _connector = null;

    public ProductUnitRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        super(repositoryIdentity);
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Columns are looked up by name, so createEntity depends only on the select's aliases, not on
     * their order. The entity is marked Unchanged, so passing it straight to modify writes
     * nothing.
     */
    private ProductUnit createEntity(IDataReader reader) throws Exception {
        int indexProductUniqueId = reader.getOrdinal("ProductUniqueId");
        int indexUnitId = reader.getOrdinal("UnitId");
        int indexConversationRate = reader.getOrdinal("ConversionRate");
        int indexDivisible = reader.getOrdinal("Divisible");
        int indexName = reader.getOrdinal("Name");

        Integer productUniqueId = reader.getInt32(indexProductUniqueId);
        Integer unitId = reader.getInt32(indexUnitId);
        BigDecimal conversationRate = reader.getReal(indexConversationRate);
        String unitName = reader.getString(indexName);
        // Divisible can still be null when both the product and unit values are null; that case
        // becomes false.
        Boolean divisible = reader.isDBNull(indexDivisible) ? false : reader.getBoolean(indexDivisible);

        ProductUnit entity = new ProductUnit(productUniqueId, unitId, conversationRate, divisible);
        entity.setName(unitName);
        entity.setState(EntityState.Unchanged);
        return entity;
    }

    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        EntityElement result;
        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        // bindParameters derives the filter from the identity, with alias "pu" (the select's alias
        // for dbo_ProductUnit), and fills params with the values that setParameterList attaches
        // next.
        select.setQueryTemplate(bindParameters(SelectQuery, identity, params, false, "pu"));
        select.setParameterList(params);
        IDataReader dr = _connector.executeReader(select);
        if (dr.nextResult()) {
            result = createEntity(dr);
        } else {
            result = null;
        }
        dr.close();
        return result;
    }

    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        ArrayList<IEntityElement> list = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        List<DbParameter> params = new ArrayList<DbParameter>();
        select.setQueryTemplate(bindParameters(SelectQuery, identity, params, false, "pu"));
        select.setParameterList(params);
        IDataReader dr = _connector.executeReader(select);
        while (dr.nextResult()) {
            list.add(createEntity(dr));
        }
        dr.close();
        return list;
    }


    @Override
    public SparseArray<IEntityElement> getEntityCollection() throws Exception {
        SparseArray<IEntityElement> collection = new SparseArray<IEntityElement>();
        DbExecuteSingleQuery select = new DbExecuteSingleQuery();
        select.setQueryTemplate(SelectQuery);

        IDataReader dr = _connector.executeReader(select);
        while (dr.nextResult()) {
            ProductUnit unit = createEntity(dr);
            collection.put(unit.getUnitId(), unit);
        }
        dr.close();
        return collection;
    }

    @Override
    public EntityElement modify(EntityElement entity) throws Exception {
        try{
            _connector.beginTransaction("ProductUnitRepository/modify");
            ProductUnit productUnit = (ProductUnit)entity;
            switch (entity.getState()) {
                case Changed:
                    entity = updateEntity(productUnit);
                    break;
                case Deleted:
                    entity = deleteEntity(productUnit);
                    break;
                case Unchanged:
                    break;
                case New:
                    entity = insertEntity(productUnit);
                    break;
                default:
                    // Any state outside the four handled ones ends in a LibraryException whose
                    // message is translated through the Dictionary under this key.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobs\u0142ugiwany stan encji.", ContextType.Error));
            }
            _connector.commitTransaction();
        }catch(Exception ex){
            _connector.rollbackTransaction();
            throw ex;
        }
        return entity;
    }

    /**
     * The entity is set to Unchanged only after the commit succeeds; on failure it is rolled back
     * and rethrown with its state still New.
     */
    protected ProductUnit insertEntity(ProductUnit productUnit)throws Exception{
        try {
            _connector.beginTransaction("ProductUnitRepository/insertEntity");
            DbExecuteSingleQuery insert = new DbExecuteSingleQuery();
            insert.setQueryTemplate(InsertQuery);
            List<DbParameter> paramList = createParams(productUnit);
            insert.setParameterList(paramList);
            _connector.executeNonQuery(insert);
            _connector.commitTransaction();
            productUnit.setState(EntityState.Unchanged);
        }catch(Exception ex) {
            ex.printStackTrace();
            _connector.rollbackTransaction();
            throw ex;
        }
        return productUnit;
    }


    /**
     * UpdateQuery matches on ProductUniqueId and UnitId, so only ConversionRate and Divisible are
     * changed. The key values in the entity therefore have to be the stored ones.
     */
    protected ProductUnit updateEntity(ProductUnit productUnit)throws Exception{
        try {
            _connector.beginTransaction("ProductUnitRepository/updateEntity");
            DbExecuteSingleQuery update = new DbExecuteSingleQuery();
            update.setQueryTemplate(UpdateQuery);
            List<DbParameter> paramList = createParams(productUnit);
            update.setParameterList(paramList);
            _connector.executeNonQuery(update);
            productUnit.setState(EntityState.Unchanged);
            _connector.commitTransaction();
        }catch(Exception ex) {
            _connector.rollbackTransaction();
            throw ex;
        }
        return productUnit;
    }

    /**
     * Only the two key parameters are bound here, and this method opens no transaction of its own,
     * so it runs inside whatever transaction modify has begun.
     */
    protected ProductUnit deleteEntity(ProductUnit entity)throws Exception{
        DbExecuteSingleQuery delete = new DbExecuteSingleQuery();
        List<DbParameter> paramList = new ArrayList<DbParameter>();
        paramList.add(createParameter("@ProductUniqueId", DbType.Integer, entity.getProductUniqueId()));
        paramList.add(createParameter("@UnitId", DbType.Integer, entity.getUnitId()));
        delete.setParameterList(paramList);
        delete.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(delete);
        return null;
    }

    /**
     * Parameter names match the placeholders in InsertQuery and UpdateQuery, which both use all
     * four.
     */
    private List<DbParameter> createParams(ProductUnit productUnit) {
        List<DbParameter> paramsList = new ArrayList<DbParameter>();
        paramsList.add(createParameter("@ProductUniqueId", DbType.Integer, productUnit.getProductUniqueId()));
        paramsList.add(createParameter("@UnitId", DbType.Integer, productUnit.getUnitId()));
        paramsList.add(createParameter("@ConversionRate", DbType.Text, productUnit.getConversionRate()));
        paramsList.add(createParameter("@Divisible", DbType.Integer, productUnit.getDivisible()));
        return (paramsList);
    }
}
