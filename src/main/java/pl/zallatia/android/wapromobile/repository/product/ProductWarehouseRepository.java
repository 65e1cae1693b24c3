/*
 * Reads and writes warehouse-level product rows in the dbo_ProductWarehouse table through one
 * database connector, turning each result row into a ProductWarehouse entity marked Unchanged.
 * modify is the write entry point. Inside one transaction it persists the attached Product, takes
 * an id from the user pool when the row has none, then dispatches on the entity state to insert,
 * update or delete the row. It also pushes the row's state and id down to the unit, price and
 * individual-price lists before persisting each of their items. insertEntity and updateEntity also
 * open a transaction of their own on the same connector, and stock quantities are rounded to the
 * quantity decimal-places parameter when bound.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Dictionary.ContextType;
import ZallaTia.Common.Dictionary.Dictionary;
import ZallaTia.Common.Entity.EntityElement;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Logger;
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
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseDbEntityRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolRepository;
import pl.zallatia.android.wapromobile.repository.userpool.UserPoolType;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class ProductWarehouseRepository extends BaseDbEntityRepository<EntityElement>
{
    /**
     * Counts the warehouse rows of one product; canDeleteProduct reads the count as a scalar to
     * decide whether the product itself may be deleted.
     */
    private final String CanDeleteProduct = "select count(*) as Ile from dbo_ProductWarehouse where ProductId=@ProductId";
    /**
     * Counts the document detail lines that refer to one warehouse row; canDeleteProductWarehouse
     * treats zero as "no document uses this row".
     */
    private final String CanDeleteProductWarehouse = "select count(*) as Ile from dbo_DocumentDetail where ProductUniqueId=@ProductUniqueId";
    /**
     * Has no where clause of its own. find passes it through bindParameters with the identity,
     * while getEntityList runs it unchanged and so reads every row.
     */
    private static final String SelectQuery = "select ProductUniqueId, ProductId, WarehouseId, LocalStock, Stock, LocalReserved, DefaultPriceId, UnitId, PurchaseUnitId, SaleUnitId, PurchaseNetPrice, PurchaseGrossPrice, StockMinimum, StockMaximum, MinMarkUp from dbo_ProductWarehouse";
    private static final String DeleteQuery = "delete from dbo_ProductWarehouse where ProductUniqueId = @ProductUniqueId";
    /**
     * Overwrites every mapped column except Reserved, keyed by ProductUniqueId; the parameter
     * values come from createParams.
     */
    private static final String UpdateQuery = "update dbo_ProductWarehouse set ProductId = @ProductId, WarehouseId = @WarehouseId, " +
                                              "LocalStock = @LocalStock, Stock = @Stock, LocalReserved = @LocalReserved, DefaultPriceId = @DefaultPriceId, " +
                                              "UnitId = @UnitId, PurchaseUnitId = @PurchaseUnitId, SaleUnitId = @SaleUnitId, PurchaseNetPrice = @PurchaseNetPrice, PurchaseGrossPrice = @PurchaseGrossPrice, StockMinimum = @StockMinimum, " +
                                              "StockMaximum = @StockMaximum, MinMarkUp = @MinMarkUp" +
                                              " where ProductUniqueId = @ProductUniqueId";

    /**
     * Reserved is written as a literal 0 because createParams binds no Reserved parameter.
     * ProductUniqueId takes the nextId argument of insertEntity, not the entity's current id.
     */
    private static final String InsertQuery = "insert into dbo_ProductWarehouse " +
                                              "(ProductUniqueId, ProductId, WarehouseId, LocalStock, Stock, LocalReserved, Reserved, DefaultPriceId, " +
                                              "UnitId, PurchaseUnitId, SaleUnitId, PurchaseNetPrice, PurchaseGrossPrice, " +
                                              "StockMinimum, StockMaximum, MinMarkUp) values " +
                                              "(@ProductUniqueId, @ProductId, @WarehouseId, @LocalStock, @Stock, @LocalReserved, 0, @DefaultPriceId, " +
                                              "@UnitId, @PurchaseUnitId, @SaleUnitId, @PurchaseNetPrice, @PurchaseGrossPrice, " +
                                              "@StockMinimum, @StockMaximum, @MinMarkUp)";

    /**
     * Resolved once in the constructor and used for every query and transaction in this
     * repository, including the nested begin/commit calls of insertEntity and updateEntity.
     */
    private IDbConnector _connector = null;

    public ProductWarehouseRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception
    {
        super(repositoryIdentity);
        _connector = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext()).getDbManager(Configuration.getDatabaseName()).getDbConnector();
        try
        {
            // createParams uses the result to round LocalReserved and LocalStock. If the parameter
            // cannot be read for any reason, 2 decimal places are used instead.
            _decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        }
        catch(Exception e)
        {
            _decimalPlaces = 2;
        }
    }

    /**
     * Maps the reader's current row into an entity. ProductUniqueId, ProductId, WarehouseId,
     * LocalStock, LocalReserved and the three unit ids are read with no NULL check. Stock,
     * DefaultPriceId, both purchase prices, StockMinimum, StockMaximum and MinMarkUp become null
     * when the column is NULL.
     */
    private ProductWarehouse createEntity(IDataReader reader) throws Exception
    {
        ProductWarehouse productWarehouse = null;

        try
        {
            int productUniqueId      = reader.getOrdinal("ProductUniqueId");
            int productId            = reader.getOrdinal("ProductId");
            int warehouseId          = reader.getOrdinal("WarehouseId");
            int localStock           = reader.getOrdinal("LocalStock");
            int stock                = reader.getOrdinal("Stock");
            int localReserved        = reader.getOrdinal("LocalReserved");
            int defaultPriceId       = reader.getOrdinal("DefaultPriceId");
            int unitId               = reader.getOrdinal("UnitId");
            int purchaseUnitId       = reader.getOrdinal("PurchaseUnitId");
            int saleUnitId           = reader.getOrdinal("SaleUnitId");
            int purchaseNetPrice   = reader.getOrdinal("PurchaseNetPrice");
            int purchaseGrossPrice = reader.getOrdinal("PurchaseGrossPrice");
            int stockMinimum         = reader.getOrdinal("StockMinimum");
            int stockMaximum         = reader.getOrdinal("StockMaximum");
            int minMarkUp      = reader.getOrdinal("MinMarkUp");

            Integer productUniqueIdValue = reader.getInt32(productUniqueId);
            Integer productIdValue = reader.getInt32(productId);
            Integer warehouseIdValue = reader.getInt32(warehouseId);

            BigDecimal stockValue = (reader.isDBNull(stock)) ? null : reader.getReal(stock);
            BigDecimal localStockValue = reader.getReal(localStock);
            BigDecimal localReservedValue = reader.getReal(localReserved);

            Integer defaultPriceIdValu = (reader.isDBNull(defaultPriceId)) ? null : reader.getInt32(defaultPriceId);
            Integer unitIdValue = reader.getInt32(unitId);
            Integer purchaseUnitIdValue = reader.getInt32(purchaseUnitId);
            Integer saleUnitIdValue = reader.getInt32(saleUnitId);
            BigDecimal purchaseNetPriceValue = (reader.isDBNull(purchaseNetPrice)) ? null : reader.getReal(purchaseNetPrice);
            BigDecimal purchaseGrossPriceValue = (reader.isDBNull(purchaseGrossPrice)) ? null : reader.getReal(purchaseGrossPrice);
            BigDecimal stockMinimumValue = (reader.isDBNull(stockMinimum))?null:reader.getReal(stockMinimum);
            BigDecimal stockMaximumValue = (reader.isDBNull(stockMaximum))?null:reader.getReal(stockMaximum);
            BigDecimal minMarkUpValue = (reader.isDBNull(minMarkUp))?null:reader.getReal(minMarkUp);

            // The constructor takes Stock before LocalStock, which is the reverse of the SELECT
            // column order. Keep this argument order if the query changes.
            productWarehouse = new ProductWarehouse(productUniqueIdValue, productIdValue, warehouseIdValue,
                    stockValue,localStockValue, localReservedValue, defaultPriceIdValu,
                    unitIdValue, purchaseUnitIdValue, saleUnitIdValue,
                    purchaseNetPriceValue, purchaseGrossPriceValue,
                    stockMinimumValue, stockMaximumValue, minMarkUpValue);

            // Marking the fresh entity Unchanged means that a later modify call writes nothing for
            // the row unless the caller changes its state.
            productWarehouse.setState(EntityState.Unchanged);
        }
        catch(Exception e)
        {
            throw e;
        }

        return productWarehouse;
    }

    /**
     * Returns the first row matched by the identity, or null when nothing matches.
     */
    @Override
    public EntityElement find(EntityIdentity identity) throws Exception {
        IDataReader reader = null;
        ProductWarehouse productWarehouse = null;

        DbExecuteSingleQuery dbCommand = new DbExecuteSingleQuery();
        ArrayList<DbParameter> parameters = new ArrayList<DbParameter>();

        dbCommand.setQueryTemplate(bindParameters(SelectQuery, identity, parameters));
        dbCommand.setParameterList(parameters);

        reader = _connector.executeReader(dbCommand);

        // Only the first result row is mapped; any further matches are ignored.
        if(reader.nextResult())
        {
            productWarehouse = createEntity(reader);
        }

        reader.close();

        return productWarehouse;
    }

    /**
     * Returns an entry for every row of the table, in the order the reader yields them; an empty
     * table gives an empty list, not null.
     */
    @Override
    public List<IEntityElement> getEntityList() throws Exception {
        List<IEntityElement> productWarehouses = new ArrayList<IEntityElement>();
        DbExecuteSingleQuery dbCommand = null;
        String queryText = SelectQuery;
        IDataReader reader = null;

        dbCommand = new DbExecuteSingleQuery();
        dbCommand.setQueryTemplate(queryText);

        reader = _connector.executeReader(dbCommand);

        ProductWarehouse productWarehouse = null;

        while(reader.nextResult())
        {
            productWarehouse = createEntity(reader);
            productWarehouses.add(productWarehouse);
        }

        reader.close();

        return productWarehouses;
    }

    /**
     * The result depends on the state. New and Changed return the same entity, now Unchanged.
     * Deleted returns null, because deleteEntity returns null. Unchanged returns the input as it
     * is.
     */
    @Override
    public EntityElement modify(EntityElement entityElement) throws Exception {
        EntityElement result = entityElement;

        try
        {
            _connector.beginTransaction("ProductWarehouseRepository/modify");

            // The product is persisted before the row itself so that a newly created product's id
            // can be copied into ProductId before the insert binds it.
            modifyProduct(entityElement);

            ProductWarehouse productWarehouse =(ProductWarehouse) entityElement;
            Integer nextId = productWarehouse.getProductUniqueId();

            if (nextId == null)
            {
                // The user pool hands out the next free id and is advanced by one. For example, a
                // pool value of 57 gives this row 57 and stores 58. This runs for any state whose
                // id is null, not only New.
                UserPoolRepository userPoolRepository = new UserPoolRepository(null);
                nextId = userPoolRepository.getNextId(UserPoolType.ProductWarehouse);
                userPoolRepository.setNextId(UserPoolType.ProductWarehouse,nextId + 1);
            }


            switch(entityElement.getState())
            {
                case New:
                    // The insert runs before the child lists so that the id set by insertEntity is
                    // filled into children whose ProductUniqueId is null or 0.
                    result = insertEntity(productWarehouse, nextId);
                    modifyIncludedTable(result);
                    break;
                case Changed:
                    result = updateEntity(productWarehouse);
                    modifyIncludedTable(result);
                    break;
                case Deleted:
                    // For a deleted row, the children are marked Deleted and persisted before the
                    // parent row is removed.
                    modifyIncludedTable(entityElement);
                    result = deleteEntity(productWarehouse);
                    break;
                case Unchanged:
                    // An Unchanged row still persists its children, so edits made only to units or
                    // prices are saved.
                    modifyIncludedTable(entityElement);
                    break;
                default:
                    // Any other state aborts the whole operation; the catch below rolls back the
                    // product and id-pool changes too.
                    throw new LibraryException(Dictionary.getInstance().translate("dc955ec5-c701-496c-83c2-6c669dd84658", "Nieobsługiwany stan encji.", ContextType.Error));
            }

            _connector.commitTransaction();

        }
        catch (Exception ex)
        {
            // Rolls back on a failure in any step, from the product persist and id allocation to
            // the child persists, then rethrows the original exception.
            _connector.rollbackTransaction();
            throw ex;
        }

        return result;
    }


    /**
     * Persists the units first, then the prices, then the individual prices. Each list receives
     * the parent's state and id the same way.
     */
    private void modifyIncludedTable(EntityElement entityElement) throws Exception
    {
        modifyProductUnit(entityElement);
        modifyProductPrice(entityElement);
        modifyIndividualPrice(entityElement);
    }

    private void modifyIndividualPrice(EntityElement entityElement) throws Exception
    {
        ProductWarehouse productWarehouse = (ProductWarehouse)entityElement;

        // For each individual price: cascade a parent deletion, fill in the missing row id, index
        // and name from the parent, then persist.
        for (IndividualPrice individualPrice : productWarehouse.getIndividualPriceList())
        {
            if (entityElement.getState() == EntityState.Deleted)
            {
                individualPrice.setState(EntityState.Deleted);
            }

            // A null or 0 ProductUniqueId is treated as not yet assigned and is replaced by the
            // parent's id.
            if(individualPrice.getProductUniqueId() == null || individualPrice.getProductUniqueId() == 0)
            {
                individualPrice.setProductUniqueId(productWarehouse.getProductUniqueId());
            }

            if (individualPrice.getIndividualIndex() == null)
            {
                // The index and name are copied from the attached Product only when they are null,
                // so values already set are kept.
                individualPrice.setIndividualIndex(productWarehouse.getProduct().getCatalogIndex());
            }

            if (individualPrice.getIndividualName() == null)
            {
                individualPrice.setIndividualName(productWarehouse.getProduct().getName());
            }

            // getSourceType must be non-null here. For the customer-price-group source type,
            // SourceId is replaced by a clone of SourceId2 before saving.
            if (individualPrice.getSourceType().equals(PriceSourceType.AppCardCustomerPriceGroup.getValue()))
            {
                individualPrice.setSourceId(Cloner.clone(individualPrice.getSourceId2()));
            }

            individualPrice.persist();
        }
    }

    private void modifyProductPrice(EntityElement entityElement) throws Exception
    {
        ProductWarehouse productWarehouse = (ProductWarehouse)entityElement;

        // Cascades a parent deletion to every price and fills in an unassigned (null or 0)
        // ProductUniqueId before each persist.
        for (ProductPrice productPrice : productWarehouse.getPriceList())
        {
            if (entityElement.getState() == EntityState.Deleted)
            {
                productPrice.setState(EntityState.Deleted);
            }

            if(productPrice.getProductUniqueId() == null || productPrice.getProductUniqueId() == 0)
            {
                productPrice.setProductUniqueId(productWarehouse.getProductUniqueId());
            }

            productPrice.persist();
        }
    }

    private void modifyProductUnit(EntityElement entityElement) throws Exception
    {
        ProductWarehouse productWarehouse = (ProductWarehouse)entityElement;

        // Cascades a parent deletion to every unit and fills in an unassigned (null or 0)
        // ProductUniqueId before each persist.
        for (ProductUnit productUnit : productWarehouse.getUnitList())
        {
            if (entityElement.getState() == EntityState.Deleted)
            {
                productUnit.setState(EntityState.Deleted);
            }

            if(productUnit.getProductUniqueId() == null || productUnit.getProductUniqueId() == 0)
            {
                productUnit.setProductUniqueId(productWarehouse.getProductUniqueId());
            }

            productUnit.persist();
        }
    }

    /**
     * Does nothing when no Product is attached. Otherwise it always persists the product, whatever
     * the row's state.
     */
    private void modifyProduct(EntityElement entityElement) throws Exception
    {
        ProductWarehouse productWarehouse =(ProductWarehouse) entityElement;
        Product product = productWarehouse.getProduct();

        if(product != null)
        {
            if (entityElement.getState().equals(EntityState.Deleted))
            {
                // The product is only set to Deleted when this is the product's last warehouse
                // row; the row itself is already Deleted here.
                if(canDeleteProduct(productWarehouse.getProductId()))
                {
                    product.setState(EntityState.Deleted);
                }
            }

            // The product is persisted in whatever state it holds, so a product that is New or
            // Changed is saved here before the warehouse row is written.
            product.persist();

            // Only a row without a ProductId takes the id the product holds after persisting.
            if (productWarehouse.getProductId() == null)
            {
                productWarehouse.setProductId(product.getProductId());
            }
        }

    }

    // True when fewer than two warehouse rows refer to the product.
    private boolean canDeleteProduct(Integer productId) throws LibraryException
    {
        // This runs before deleteEntity, so the row being deleted is still in the table and is
        // counted. A count of 1 means it is the last row and gives true; a count of 2 gives false;
        // a null scalar gives false.
        DbExecuteSingleQuery dbCommand = new DbExecuteSingleQuery();;
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@ProductId", DbType.Integer, productId));

        dbCommand.setParameterList(parameters);
        dbCommand.setQueryTemplate(CanDeleteProduct);

        Object numberOfRecords = _connector.executeScalar(dbCommand);
        if (numberOfRecords != null && (Integer)numberOfRecords < 2)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Returns true only when the scalar count is exactly zero; a null result or any positive count
     * gives false.
     */
    public boolean canDeleteProductWarehouse(Integer productUniqueId) throws LibraryException
    {
        DbExecuteSingleQuery dbCommand = new DbExecuteSingleQuery();;
        List<DbParameter> parameters = new ArrayList<DbParameter>();
        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, productUniqueId));

        dbCommand.setParameterList(parameters);
        dbCommand.setQueryTemplate(CanDeleteProductWarehouse);

        Object numberOfRecords = _connector.executeScalar(dbCommand);

        if (numberOfRecords != null && (Integer)numberOfRecords == 0)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Writes all columns of an existing row keyed by the entity's own ProductUniqueId. It marks
     * the entity Unchanged before committing and rolls back and rethrows on failure.
     */
    protected ProductWarehouse updateEntity(ProductWarehouse entity) throws Exception
    {
        ProductWarehouse result = null;

        try
        {
            _connector.beginTransaction("ProductWarehouseRepository/updateEntity");

            // The entity's own id is unboxed here; the id allocated in modify is not used on this
            // path.
            int nextId = entity.getProductUniqueId();

            DbExecuteSingleQuery dbCommand = new DbExecuteSingleQuery();
            dbCommand.setQueryTemplate(UpdateQuery);

            List<DbParameter> parameters = createParams(entity, nextId);

            dbCommand.setParameterList(parameters);

            _connector.executeNonQuery(dbCommand);
            entity.setState(EntityState.Unchanged);
            result = entity;

            _connector.commitTransaction();
        }
        catch(Exception e)
        {
            _connector.rollbackTransaction();
            throw e;
        }

        return result;
    }

    /**
     * Builds the shared parameter set for both the insert and the update statements. Only
     * LocalReserved and LocalStock are rounded to text with _decimalPlaces. Stock, the purchase
     * prices, StockMinimum, StockMaximum and MinMarkUp are bound as Text without rounding.
     */
    private List<DbParameter> createParams(ProductWarehouse entity, int nextId)
    {
        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, nextId));
        parameters.add(createParameter("@LocalReserved", DbType.Text, DocumentMath.roundToText(entity.getLocalReserved(), _decimalPlaces)));
        parameters.add(createParameter("@LocalStock", DbType.Text, DocumentMath.roundToText(entity.getLocalStock(), _decimalPlaces)));
        parameters.add(createParameter("@ProductId", DbType.Integer, entity.getProductId()));
        parameters.add(createParameter("@WarehouseId", DbType.Integer, entity.getWarehouseId()));
        parameters.add(createParameter("@DefaultPriceId", DbType.Integer, entity.getDefaultPriceId()));
        parameters.add(createParameter("@Stock", DbType.Text, entity.getStock()));
        parameters.add(createParameter("@UnitId", DbType.Integer, entity.getUnitId()));
        parameters.add(createParameter("@PurchaseUnitId", DbType.Integer, entity.getPurchaseUnitId()));
        parameters.add(createParameter("@SaleUnitId", DbType.Integer, entity.getSaleUnitId()));
        parameters.add(createParameter("@PurchaseNetPrice", DbType.Text, entity.getPurchaseNetPrice()));
        parameters.add(createParameter("@PurchaseGrossPrice", DbType.Text, entity.getPurchaseGrossPrice()));
        parameters.add(createParameter("@StockMinimum", DbType.Text, entity.getStockMinimum()));
        parameters.add(createParameter("@StockMaximum", DbType.Text, entity.getStockMaximum()));
        parameters.add(createParameter("@MinMarkUp", DbType.Text, entity.getMinMarkUp()));
        return parameters;
    }

    /**
     * Set once in the constructor, from the parameter or the fallback of 2, and read by
     * createParams.
     */
    Integer _decimalPlaces = null;
    /**
     * Inserts a new row under nextId. The id is stored on the entity only after the statement
     * succeeds, so a failed insert leaves the entity's id as it was.
     */
    protected ProductWarehouse insertEntity(ProductWarehouse entity, int nextId) throws Exception
    {
        ProductWarehouse result = null;

        try
        {
            _connector.beginTransaction("ProductWarehouseRepository/insertEntity");



            DbExecuteSingleQuery dbCommand = new DbExecuteSingleQuery();
            dbCommand.setQueryTemplate(InsertQuery);

            List<DbParameter> parameters = createParams(entity, nextId);

            dbCommand.setParameterList(parameters);

            _connector.executeNonQuery(dbCommand);

            // Setting the id here lets modifyIncludedTable copy it into the child rows afterwards.
            entity.setProductUniqueId(nextId);
            Logger.logMessage(Logger.LogType.Warning, Integer.toString(nextId));
            _connector.commitTransaction();

            // Unlike updateEntity, the state is set to Unchanged only after the commit.
            entity.setState(EntityState.Unchanged);
            result = entity;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            _connector.rollbackTransaction();
            throw e;
        }

        return result;
    }

    /**
     * Removes the single row with the entity's ProductUniqueId. It opens no transaction of its own
     * and returns null, which modify passes back as its result.
     */
    protected ProductWarehouse deleteEntity(ProductWarehouse entity) throws Exception
    {
        DbExecuteSingleQuery dbCommand = new DbExecuteSingleQuery();

        List<DbParameter> parameters = new ArrayList<DbParameter>();

        parameters.add(createParameter("@ProductUniqueId", DbType.Integer, entity.getProductUniqueId()));

        dbCommand.setParameterList(parameters);
        dbCommand.setQueryTemplate(DeleteQuery);

        _connector.executeNonQuery(dbCommand);

        return null;
    }
}
