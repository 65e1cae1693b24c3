/*
 * Maps rows of the dbo_ProductPrice table, keyed by product unique id and price id, to
 * ProductPrice entities and writes them back. Reads go through find and getEntityList. They run
 * SelectQuery, optionally narrowed by bindParameters, and turn each row into an entity through
 * createEntity. Writes go through modify, which opens a transaction and then calls insertEntity,
 * updateEntity or deleteEntity according to the entity's state. The insert and update helpers open
 * their own labelled transactions on the same connector. Every query of an instance runs on the
 * one connector resolved in the constructor.
 */
package pl.zallatia.android.wapromobile.repository.datarepository.dictionary;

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

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;

/**
 * Product price repository.
 */
public class ProductPriceRepository extends BaseDbEntityRepository<EntityElement> {

    /**
     * Select query.
     */
    private static final String SelectQuery =
            "select ProductUniqueId, PriceId, NetPrice, GrossPrice from dbo_ProductPrice";

    /**
     * Delete query.
     */
    private static final String DeleteQuery =
            "delete from " +
                    "   dbo_ProductPrice where " +
                    "   ProductUniqueId = @ProductUniqueId " +
                    "   and PriceId = @PriceId";

    /**
     * Update query.
     */
    private static final String UpdateQuery =
            "update " +
                    "   dbo_ProductPrice set " +
                    "   NetPrice = @NetPrice, " +
                    "   GrossPrice = @GrossPrice where " +
                    "   ProductUniqueId = @ProductUniqueId " +
                    "   and PriceId = @PriceId";

    /**
     * Insert query.
     */
    private static final String InsertQuery =
            "insert into " +
                    "   dbo_ProductPrice " +
                    "     (ProductUniqueId, PriceId, NetPrice, GrossPrice) values " +
                    "     (@ProductUniqueId, @PriceId, @NetPrice, @GrossPrice)";

    /**
     * Database connector.
     */
    private IDbConnector _connector = null;

    /**
     * Repository constructor.
     *
     * @param identity
     * @throws LibraryException
     * @throws Exception
     */
    public ProductPriceRepository(RepositoryIdentity identity) throws LibraryException, Exception {
        super(identity);
        // The connector is looked up once from the database manager for the configured database
        // name, using the application context, and is kept for every later query of this instance.
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }

    /**
     * Create specified entity.
     *
     * @param dataReader
     * @return
     * @throws Exception
     */
    private ProductPrice createEntity(IDataReader dataReader) throws Exception {
        // Columns are located by name rather than by position, so the order of the select list can
        // change without breaking the mapping.
        int productUnqueIdIndex = dataReader.getOrdinal("ProductUniqueId");
        int priceIdIndex = dataReader.getOrdinal("PriceId");
        int netPriceIndex = dataReader.getOrdinal("NetPrice");
        int grossPriceIndex = dataReader.getOrdinal("GrossPrice");

        Integer productUniqueId = dataReader.getInt32(productUnqueIdIndex);
        Integer priceId = dataReader.getInt32(priceIdIndex);
        // Prices are read as BigDecimal to match the ProductPrice constructor; createParams binds
        // them back as text parameters.
        BigDecimal netPrice = dataReader.getReal(netPriceIndex);
        BigDecimal grossPrice = dataReader.getReal(grossPriceIndex);

        ProductPrice productPrice = new ProductPrice(productUniqueId, priceId, netPrice, grossPrice);
        // A freshly loaded row matches the database, so it starts as Unchanged; modify issues no
        // SQL for it until its state is set to New, Changed or Deleted.
        productPrice.setState(EntityState.Unchanged);

        return productPrice;
    }

    /**
     * Find specified entity.
     *
     * @param identity
     * @return
     * @throws Exception
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterSingleValueList = new ArrayList<DbParameter>();

        // bindParameters derives the executed query text from SelectQuery and the identity, and
        // fills parameterSingleValueList with the values that text refers to; both must be set on
        // the same query.
        String queryTest = bindParameters(SelectQuery, identity, parameterSingleValueList);

        dbQuery.setQueryTemplate(queryTest);
        dbQuery.setParameterList(parameterSingleValueList);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        ProductPrice productPrice = null;
        // Only the first row is mapped; when no row matches, the method returns null.
        if (dataReader.nextResult()) {
            productPrice = this.createEntity(dataReader);
        }

        dataReader.close();

        return productPrice;
    }

    /**
     * Find specified entity.
     *
     * @param identity
     * @return
     * @throws Exception
     */
    public EntityElement find(DbExecuteSingleQuery statement, EntityIdentity identity) throws Exception
    {
        ArrayList<DbParameter> parameterSingleValueList = new ArrayList<>();
        // Unlike the other find, the query text comes from the caller's statement; only its
        // parameter list is built here from the identity and then set on the statement.
        prepareParameters(identity, parameterSingleValueList);
        statement.setParameterList(parameterSingleValueList);
        ProductPrice productPrice = null;

        IDataReader dataReader = _connector.executeReader(statement);
        if (dataReader.nextResult()){
            productPrice = createEntity(dataReader);
        }
        dataReader.close();
        return productPrice;
    }

    /**
     * Get product price list.
     *
     * @return
     * @throws Exception
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        // Passing null selects every row, because the overload below skips parameter binding for a
        // null identity.
        return this.getEntityList(null);
    }

    /**
     * Find entity list.
     *
     * @param identity
     * @return
     * @throws Exception
     */
    @Override
    public List<IEntityElement> getEntityList(EntityIdentity identity) throws Exception {
        List<IEntityElement> productList = new ArrayList<IEntityElement>();

        DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameterList = new ArrayList<DbParameter>();
        String queryTest = SelectQuery;

        // With a null identity the plain SelectQuery runs with an empty parameter list, so all
        // rows of dbo_ProductPrice are returned; otherwise bindParameters narrows the query as in
        // find.
        if (identity != null) {
            queryTest = bindParameters(SelectQuery, identity, parameterList);
        }

        dbQuery.setQueryTemplate(queryTest);
        dbQuery.setParameterList(parameterList);

        IDataReader dataReader = _connector.executeReader(dbQuery);

        // Each row becomes its own ProductPrice, added in reader order; an empty result yields an
        // empty list, not null.
        while (dataReader.nextResult()) {
            ProductPrice productPrice = this.createEntity(dataReader);
            productList.add(productPrice);
        }

        dataReader.close();

        return productList;
    }

    /**
     * Persists one entity inside a transaction according to its state: New inserts, Changed
     * updates, Deleted removes and Unchanged does nothing. It returns what the helper returned,
     * which is null after a delete. Any exception is rolled back and rethrown, including a
     * ClassCastException when the element is not a ProductPrice.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        try {
            _connector.beginTransaction("ProductPriceRepository/modify");

            ProductPrice productPrice = (ProductPrice) entityElement;
            switch (entityElement.getState()) {
                case New:
                    entityElement = insertEntity(productPrice);
                    break;
                case Changed:
                    entityElement = updateEntity(productPrice);
                    break;
                case Deleted:
                    entityElement = deleteEntity(productPrice);
                    break;
                // An unchanged entity issues no SQL; the transaction is still committed and the
                // same object is returned.
                case Unchanged:
                    break;
                default:
                    // Any other state raises a LibraryException with a message from Dictionary,
                    // which the catch below turns into a rollback.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();
        } catch (Exception e) {
            // The rollback runs before the rethrow, so the transaction opened above is closed
            // before the caller sees the original exception.
            _connector.rollbackTransaction();
            throw e;
        }

        return entityElement;
    }

    /**
     * Insert specified entity.
     *
     * @param productPrice
     * @return
     * @throws Exception
     */
    protected ProductPrice insertEntity(ProductPrice productPrice) throws Exception {
        try {
            // Opens a transaction under its own label, so the method works when called directly;
            // when called from modify, modify's transaction is already open.
            _connector.beginTransaction("ProductPriceRepository/inserEntity");

            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
            dbQuery.setQueryTemplate(InsertQuery);
            dbQuery.setParameterList(createParams(productPrice));

            _connector.executeNonQuery(dbQuery);

            _connector.commitTransaction();

            // The state is reset only after the commit succeeds, so an insert that throws leaves
            // the entity marked New.
            productPrice.setState(EntityState.Unchanged);
        } catch (Exception e) {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }

        return productPrice;
    }

    /**
     * Update entity.
     *
     * @param productPrice
     * @return
     * @throws Exception
     */
    protected ProductPrice updateEntity(ProductPrice productPrice) throws Exception {
        try {
            _connector.beginTransaction("ProductPriceRepository/updateEntity");

            DbExecuteSingleQuery dbQuery = new DbExecuteSingleQuery();
            dbQuery.setQueryTemplate(UpdateQuery);
            dbQuery.setParameterList(createParams(productPrice));

            _connector.executeNonQuery(dbQuery);

            // The state becomes Unchanged before commitTransaction runs, so an exception from the
            // commit reaches the catch with the entity already marked Unchanged.
            productPrice.setState(EntityState.Unchanged);

            _connector.commitTransaction();

        } catch (Exception e) {
            _connector.rollbackTransaction();
            throw e;
        }

        return productPrice;
    }

    /**
     * Delete selected entity.
     *
     * @param productPrice
     * @return
     * @throws Exception
     */
    protected ProductPrice deleteEntity(ProductPrice productPrice) throws Exception {
        // The delete is keyed by the two id columns only and opens no transaction of its own; when
        // called from modify it runs inside modify's transaction.
        DbExecuteSingleQuery dbExecuteSingleQuery = new DbExecuteSingleQuery();

        List<DbParameter> lstParameters = new ArrayList<DbParameter>();
        lstParameters.add(this.createParameter("@ProductUniqueId", DbType.Integer, productPrice.getProductUniqueId()));
        lstParameters.add(this.createParameter("@PriceId", DbType.Integer, productPrice.getPriceId()));

        dbExecuteSingleQuery.setParameterList(lstParameters);
        dbExecuteSingleQuery.setQueryTemplate(DeleteQuery);
        _connector.executeNonQuery(dbExecuteSingleQuery);

        // Because of this null, modify returns null for a Deleted entity.
        return null;
    }

    /**
     * Builds the four parameters shared by InsertQuery and UpdateQuery. Their names must match the
     * @ placeholders in both templates, and in the update the two id parameters form the where
     * clause.
     */
    private List<DbParameter> createParams(ProductPrice productPrice) {
        List<DbParameter> parametersList = new ArrayList<DbParameter>();

        parametersList.add(this.createParameter("@ProductUniqueId", DbType.Integer, productPrice.getProductUniqueId()));
        parametersList.add(this.createParameter("@PriceId", DbType.Integer, productPrice.getPriceId()));
        // The BigDecimal prices are bound as DbType.Text, while both id columns use
        // DbType.Integer.
        parametersList.add(this.createParameter("@NetPrice", DbType.Text, productPrice.getNetPrice()));
        parametersList.add(this.createParameter("@GrossPrice", DbType.Text, productPrice.getGrossPrice()));

        return parametersList;
    }
}
