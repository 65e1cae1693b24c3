/*
 * Builds a read-only list of product stock per warehouse as an in-memory DataTable. getData lays
 * out the columns with createColumns and opens a reader through preapreReader. It then copies each
 * row into an Object array addressed by the index constants and wraps the table in Data with the
 * caller's specification. preapreReader puts the configured quantity precision into the SQL text
 * and binds three filter parameters. Their defaults are replaced by createParameterList whenever
 * the request's entity data holds a value under the same name. Price, unit and flag columns are
 * not read from the database; each row gets the same fixed initial values for them.
 */
package pl.zallatia.android.wapromobile.repository.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityData;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Repository.ClientRequestInfo;
import ZallaTia.Common.Repository.RepositoryIdentity;
import ZallaTia.Data.Data;
import ZallaTia.Data.DataColumn;
import ZallaTia.Data.DataColumnCollection;
import ZallaTia.Data.DataSpecification;
import ZallaTia.Data.DataTable;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IData;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;
import ZallaTia.Data.SqlClient.IDbConnector;

import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.repository.datarepository.BaseListDbDataRepository;
import pl.zallatia.android.wapromobile.repository.query.QueryParameter;

public class ProductWarehouseListRepository extends BaseListDbDataRepository {

    /**
     * These constants are positions in each row's values array and must follow the order of
     * createColumns. Position 18, the Color column, has no constant and stays null.
     */
    private static final int ProductIdIndex = 0;
    private static final int ProductUniqueIdIndex = 1;
    private static final int CategoryIdIndex = 2;
    private static final int NameIndex = 3;
    private static final int CatalogIndexIndex = 4;
    private static final int TradeIndexIndex = 5;
    private static final int WarehouseNameIndex = 6;
    private static final int LocalStockIndex = 7;
    private static final int AvailableIndex = 8;
    private static final int UnitNameIndex = 9;
    private static final int WarehouseIdIndex = 10;
    private static final int ProductTypeIconIndex = 11;
    private static final int NetPriceIndex = 12;
    private static final int GrossPriceIndex = 13;
    private static final int UnitIdIndex = 14;
    private static final int StockAvailableIndex = 15;
    private static final int PriceCalculatedIndex = 16;
    private static final int InStockIndex = 17;
    private static final int StockIndex = 19;
    private static final int StockMinimumIndex = 20;
    private static final int StockMaximumIndex = 21;

    private static final String SelectProductWarehouseDataQuery = "select p.ProductId, pw.ProductUniqueId, p.CategoryId, p.Name, p.CatalogIndex, p.TradeIndex, w.Name as WarehouseName, " +
                                                                        "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as LocalStock, " +
                                                                        "round( coalesce(pw.LocalStock, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) - " +
                                                                        "round( coalesce(pw.LocalReserved, 0.0) / coalesce( pu.ConversionRate, 1.0 ), #decimalPlaces# ) as Available, u.Name as UnitName, " +
                                                                        "pw.WarehouseId, p.ProductType as ProductTypeIcon, pw.LocalStock as Stock, pw.StockMinimum, pw.StockMaximum from " +
                                                                            "dbo_ProductWarehouse pw join dbo_Product p on (pw.ProductId = p.ProductId) " +
                                                                            "left outer join dbo_ProductUnit pu on (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), dbo_ResourceAssignment ra, " +
                                                                            "dbo_Warehouse w, dbo_Unit u where ra.AppCardId = " + AppCardIdentifier.Warehouse.getValue() + " " +
                                                                            "and ra.SourceId = w.WarehouseId and w.WarehouseId = pw.WarehouseId and p.WarehouseLock = 0 and u.UnitId = pw.SaleUnitId " +
                                                                            "and p.CategoryId = coalesce( @CategoryId, p.CategoryId) and p.ProductType = coalesce( @ProductTypeId, p.ProductType) and (coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) > @Available ";

    /**
     * Initial value written into the NetPrice and GrossPrice columns of every row.
     */
    private static final float FLOAT_INIT_VALUE = 0.0f;

    private final IDbConnector _connector;


    /**
     * The identity is stored through setIdentity, and the connector is taken once for all later
     * queries.
     */
    public ProductWarehouseListRepository(RepositoryIdentity repositoryIdentity) throws LibraryException, Exception {
        this.setIdentity(repositoryIdentity);
        DataBaseManager dbManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        _connector = dbManager.getDbManager(Configuration.getDatabaseName()).getDbConnector();
    }


    @Override
    protected DataColumnCollection createColumns() {

        DataColumnCollection columns = new DataColumnCollection();
        columns.add(new DataColumn("ProductId"));
        columns.add(new DataColumn("ProductUniqueId"));
        columns.add(new DataColumn("CategoryId"));
        columns.add(new DataColumn("Name"));
        columns.add(new DataColumn("CatalogIndex"));
        columns.add(new DataColumn("TradeIndex"));
        columns.add(new DataColumn("WarehouseName"));
        columns.add(new DataColumn("LocalStock"));
        columns.add(new DataColumn("Available"));
        columns.add(new DataColumn("UnitName"));
        columns.add(new DataColumn("WarehouseId"));
        columns.add(new DataColumn("ProductTypeIcon"));
        columns.add(new DataColumn("NetPrice"));
        columns.add(new DataColumn("GrossPrice"));
        columns.add(new DataColumn("UnitId"));
        columns.add(new DataColumn("StockAvailable"));
        columns.add(new DataColumn("PriceCalculated"));
        columns.add(new DataColumn("InStock"));
        columns.add(new DataColumn("Color"));
        columns.add(new DataColumn("Stock"));
        columns.add(new DataColumn("StockMinimum"));
        columns.add(new DataColumn("StockMaximum"));
        return columns;
    }


    @Override
    public IData getData(ClientRequestInfo clientRequestInfo, EntityData entityData, DataSpecification dataSpecification) throws Exception {

        // The start time is taken so the full load time can be logged at the end.
        Long timeStart = SystemClock.elapsedRealtime();

        DataTable dataTable = new DataTable();

        DataColumnCollection columns = createColumns();

        dataTable.loadColumns(columns);
        // columnCount is 22, so each row array also has a slot for Color even though nothing is
        // written to it.
        int columnCount = columns.size();

        //pobranie parametrów filtrów
        IDataReader productReader = preapreReader(entityData);


        // Ordinals are resolved once, before the loop, rather than once per row.
        int productIdIndex = productReader.getOrdinal("ProductId");
        int productUniqueIdIndex = productReader.getOrdinal("ProductUniqueId");
        int categoryIdIndex = productReader.getOrdinal("CategoryId");
        int nameIndex = productReader.getOrdinal("Name");
        int catalogIndexIndex = productReader.getOrdinal("CatalogIndex");
        int tradeIndexIndex   = productReader.getOrdinal("TradeIndex");
        int warehouseNameIndex = productReader.getOrdinal("WarehouseName");
        int localStockIndex = productReader.getOrdinal("LocalStock");
        int availableIndex = productReader.getOrdinal("Available");
        int unitNameIndex = productReader.getOrdinal("UnitName");
        int warehouseIdIndex = productReader.getOrdinal("WarehouseId");
        int productTypeIconIndex = productReader.getOrdinal("ProductTypeIcon");
        int stockIndex = productReader.getOrdinal("Stock");
        int stockMinimumIndex = productReader.getOrdinal("StockMinimum");
        int stockMaximumIndex = productReader.getOrdinal("StockMaximum");



        while ( productReader.nextResult() ) {

            Object[] values = new Object[columnCount];
            values[ProductIdIndex] = productReader.getInt32(productIdIndex);
            values[ProductUniqueIdIndex] = productReader.getInt32(productUniqueIdIndex);
            // A null CategoryId stays null in the row instead of being read as a number.
            values[CategoryIdIndex] = productReader.isDBNull(categoryIdIndex) ? null : productReader.getInt32(categoryIdIndex);
            values[NameIndex] = productReader.isDBNull(categoryIdIndex) ? null :  productReader.getString(nameIndex);
            values[CatalogIndexIndex] = productReader.isDBNull(categoryIdIndex) ? null :  productReader.getString(catalogIndexIndex);
            values[TradeIndexIndex] = productReader.isDBNull(categoryIdIndex) ? null :   productReader.getString(tradeIndexIndex);
            values[WarehouseNameIndex] = productReader.getString(warehouseNameIndex);
            // LocalStock and Available are read without null checks, since the SQL coalesces the
            // quantities they are computed from.
            values[LocalStockIndex] = productReader.getDouble(localStockIndex);
            values[AvailableIndex] = productReader.getDouble(availableIndex);
            values[UnitNameIndex] = productReader.isDBNull(categoryIdIndex) ? null :  productReader.getString(unitNameIndex);
            values[WarehouseIdIndex] = productReader.getInt32(warehouseIdIndex);
            values[ProductTypeIconIndex] = productReader.getInt32(productTypeIconIndex);
            // The next six columns are not in the select; every row gets zero prices, no unit or
            // availability, PriceCalculated 0 and InStock set to the string "1".
            values[NetPriceIndex] = FLOAT_INIT_VALUE;
            values[GrossPriceIndex] = FLOAT_INIT_VALUE;
            values[UnitIdIndex] = null;
            values[StockAvailableIndex] = null;
            values[PriceCalculatedIndex] = 0;
            values[InStockIndex] = "1";
            // Null stock, minimum and maximum become 0.0, so these three columns always hold a
            // number.
            values[StockIndex] = productReader.isDBNull(stockIndex) ? 0.0 :  productReader.getDouble(stockIndex);
            values[StockMinimumIndex] = productReader.isDBNull(stockMinimumIndex) ? 0.0 :  productReader.getDouble(stockMinimumIndex);
            values[StockMaximumIndex] = productReader.isDBNull(stockMaximumIndex) ? 0.0 :  productReader.getDouble(stockMaximumIndex);
            dataTable.loadDataRow(values);
        }

        productReader.close();


        Data result = new Data(dataTable);
        result.setSpecification(dataSpecification);

        Long timeEnd = SystemClock.elapsedRealtime();
        // Logs how long the query and row copying took, in milliseconds.
        Log.i("Product list","Time = " + (timeEnd - timeStart) + " ms");
        return result;
    }


    /**
     * The reader returned here is open, and closing it is the caller's job, as getData does after
     * its loop.
     */
    private IDataReader preapreReader(EntityData entityData) throws Exception {

        DbExecuteSingleQuery query = new DbExecuteSingleQuery();

        String preparedSelectQuery = SelectProductWarehouseDataQuery;
        Integer decimalPlaces = 2;
        // Precision defaults to 2 when the parameter lookup throws; for example, a setting of 3
        // turns each round(..., #decimalPlaces#) into round(..., 3).
        try { decimalPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces); }catch(Exception e){}


        // String.replace substitutes every occurrence, so all three rounding calls in the query
        // get the same precision.
        preparedSelectQuery = preparedSelectQuery.replace("#decimalPlaces#", Integer.toString(decimalPlaces));
        query.setQueryTemplate(preparedSelectQuery);

        List<QueryParameter> queryParameters = new ArrayList<QueryParameter>();
        // The null defaults switch off the type and category filters. The default of -10000 for
        // Available keeps every row except those where stock minus reserved is -10000 or less.
        queryParameters.add(new QueryParameter("ProductTypeId", null, DbType.Integer));
        queryParameters.add(new QueryParameter("CategoryId", null, DbType.Integer));
        queryParameters.add(new QueryParameter("Available", -10000, DbType.Integer));

        query.addParameterListWithValue(createParameterList(queryParameters, entityData));

        return _connector.executeReader(query);
    }


    /**
     * For each query parameter the default value is used unless the entity data carries a value of
     * that name for the product entity; a null entityData keeps every default. Adding "@" to the
     * name matches the placeholders in the SQL.
     */
    public static List<DbParameterSingleValue> createParameterList(List<QueryParameter> queryParameters, EntityData entityData) throws Exception {

        List<DbParameterSingleValue> parameters = new ArrayList<DbParameterSingleValue>();
        // This product entity only serves as the key under which entity data values are looked up.
        Entity productEntity = new Entity(EntityType.Product.getValue());

        for (QueryParameter pqp : queryParameters) {

            String paramName = pqp.getName();
            Object paramValue = pqp.getValue();


            if (entityData != null) {
                //jeżeli wartość parametru występuje w danych wejściowych repozytorium to
                //wartość ta nadpisuje wartość z danych repozytorium.
                if (entityData.isEntityValueFromDataCollection(paramName, productEntity)) {
                    paramValue = entityData.getValue(productEntity, paramName);
                }
            }
            DbParameterSingleValue param = new DbParameterSingleValue("@" + paramName, pqp.getType(), paramValue);
            parameters.add(param);

        }
        return parameters;
    }

}
