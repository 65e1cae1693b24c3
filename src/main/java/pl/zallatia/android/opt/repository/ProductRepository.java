/*
 * Loads products with their per-warehouse data from the local SQLite database and turns each row
 * into a Product, narrowed by filters fixed at construction. getData builds one SQL string from
 * those filters and runs it. It then loads categories, category trees, warehouses and units into
 * SparseArrays keyed by id, and resolves each row's ids against them, falling back to Empty
 * placeholders. Every query prepares, executes and steps a statement, reads columns by fixed
 * index, logs and swallows any exception, and closes the statement in finally. A failure therefore
 * yields a partial or empty result instead of an exception.
 */
package pl.zallatia.android.opt.repository;

import ZallaTia.Common.SqlDateFormatter;
import ZallaTia.SQLite3.SQLite3;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.opt.domain.model.ProductCategory;
import pl.zallatia.android.opt.domain.model.ProductCategoryTree;
import pl.zallatia.android.opt.domain.model.Unit;
import pl.zallatia.android.opt.domain.model.Warehouse;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.document.AppCardIdentifier;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;

/**
 * Each nullable filter field left null adds no SQL condition, so a repository built with the
 * no-argument constructor returns every unlocked product in every warehouse assigned to the app.
 */
public class ProductRepository {
    private final SQLite3 sqlite;
    private Integer warehouseId = null;
    private Integer categoryId = null;
    /**
     * A non-negative value keeps only that product type; a negative value n excludes type -n-1
     * (see getData).
     */
    private Integer productType = null;
    /**
     * When set, keeps only rows whose raw stock minus reserved is strictly greater than this
     * value.
     */
    private Double available = null;
    /**
     * When true, warehouses assigned to the app as read-only are left out of the result.
     */
    private boolean getNotReadOnlyWarehouses = false;
    private Integer productUniqueId = null;

    /**
     * All queries go through the shared SQLite3 instance, so this class owns only the statements
     * it prepares, not the connection.
     */
    public ProductRepository() {
        sqlite = SQLite3.getInstance();
    }

    /**
     * Filters by product unique id only; warehouse, category, type and availability stay null and
     * add no conditions.
     */
    public ProductRepository(Integer productUniqueId) {
        this();
        this.productUniqueId = productUniqueId;
    }

    /**
     * Each null argument skips its filter; the flag adds the read-only exclusion only when true.
     */
    public ProductRepository(Integer warehouseId, Integer categoryId, Integer productType, Double available, boolean getNotReadOnlyWarehouses) {
        this();
        this.warehouseId = warehouseId;
        this.categoryId = categoryId;
        this.productType = productType;
        this.available = available;
        this.getNotReadOnlyWarehouses = getNotReadOnlyWarehouses;
    }

    public List<Product> getData() {
        // Decimal places used by ROUND for the converted quantities, with 2 passed to the
        // parameter lookup as its default.
        final Integer qtyDecPlaces = ParameterManager.
                getInteger(ParameterType.QuantityDecPlaces, 2);
        StringBuilder sb = new StringBuilder();

        sb.append("SELECT ");

        // The order of the selected columns must match the ProductColumn indices exactly, so
        // adding, removing or moving a column requires renumbering them.
        sb.append("p.ProductId, pw.ProductUniqueId, p.Name, p.Name2, pw.WarehouseId, p.CatalogIndex, p.TradeIndex, pw.SaleUnitId, p.CategoryId,");
        // Stock and reserved quantities are divided by the conversion rate of the row's UnitId; a
        // missing unit row gives rate 1.0 and missing stock gives 0. For example, LocalStock 25
        // with rate 10 and 2 places gives ROUND(2.5, 2) = 2.5.
        sb.append("ROUND(COALESCE(pw.LocalStock,0.0)/COALESCE(pu.ConversionRate,1.0),");
        sb.append(qtyDecPlaces);
        sb.append("),");
        sb.append("ROUND(COALESCE(pw.LocalReserved,0.0)/COALESCE(pu.ConversionRate,1.0),");
        sb.append(qtyDecPlaces);
        sb.append("),");
        // Stock here is the raw LocalStock, unlike the two converted and rounded columns before
        // it.
        sb.append("p.ProductType, pw.LocalStock as Stock, pw.StockMinimum, pw.StockMaximum, p.PromoNetPrice, p.PromoGrossPrice, p.PromoDateBeg, p.PromoDateEnd,");
        sb.append("pw.DefaultPriceId, pw.UnitId, pw.PurchaseUnitId, p.Discountable, p.PromoPriceDiscountable, p.TaxSaleValue, p.TaxPurchaseValue, ");
        sb.append("pw.PurchaseNetPrice, pw.PurchaseGrossPrice, COALESCE(pu.ConversionRate,1.0), p.BarCode, p.Warning, p.ShowWarning, p.CategoryTreeId, ");
        sb.append("p.Localisation, p.PromoDiscountPercent ");

        sb.append("FROM dbo_ProductWarehouse pw ");
        sb.append("INNER JOIN dbo_Product p ON (pw.ProductId = p.ProductId) ");
        // The left join keeps products that have no matching unit row. The comma join to
        // dbo_ResourceAssignment is a cross join, which the WHERE clause limits to warehouses
        // assigned to the warehouse card.
        sb.append("LEFT OUTER JOIN dbo_ProductUnit pu ON (pu.ProductUniqueId = pw.ProductUniqueId and pu.UnitId = pw.UnitId), ");
        sb.append("dbo_ResourceAssignment ra ");

        sb.append("WHERE ");

        sb.append("ra.AppCardId = ");
        sb.append(AppCardIdentifier.Warehouse.getValue());
        sb.append(" ");

        sb.append("AND ra.SourceId = pw.WarehouseId ");
        // Products with a nonzero WarehouseLock are never returned.
        sb.append("AND p.WarehouseLock = 0 ");

        if (getNotReadOnlyWarehouses) {
            String ids = getReadOnlyWarehousesId();
            // Null means no read-only warehouse was found or the lookup failed, so no exclusion
            // clause is appended.
            if (ids != null) {
                sb.append("AND pw.WarehouseId NOT IN (");
                sb.append(ids);
                sb.append(") ");
            }
        }

        // Filter values are Integer or Double, so they are appended to the SQL text as bare
        // numbers with no quoting.
        if (warehouseId != null) {
            sb.append("AND pw.WarehouseId = ");
            sb.append(warehouseId);
            sb.append(" ");
        }

        if (categoryId != null) {
            sb.append("AND p.CategoryId = ");
            sb.append(categoryId);
            sb.append(" ");
        }

        if (productType != null) {
            // Decodes the product type filter. For example, 2 gives "ProductType = 2", while -1
            // gives "!= 0" and -3 gives "!= 2", which lets a caller exclude type 0.
            if (Integer.signum(productType) >= 0) {
                sb.append("AND p.ProductType = ");
                sb.append(productType);
                sb.append(" ");
            } else {
                sb.append("AND p.ProductType != ");
                sb.append(-productType - 1);
                sb.append(" ");
            }
        }

        if (available != null) {
            // Compares raw base-unit quantities, not the converted ones. For example, stock 10 and
            // reserved 4 against available 5 gives 6 > 5, so the row is kept.
            sb.append("AND (coalesce(pw.LocalStock, 0.0) - coalesce(pw.LocalReserved, 0.0)) > ");
            sb.append(available);
        }

        if (productUniqueId != null) {
            sb.append("AND pw.ProductUniqueId = ");
            sb.append(productUniqueId);
            sb.append(" ");
        }

        String sql = sb.toString();
        List<Product> result = new ArrayList();

        long sqliteStatement = 0;
        try {
            // The statement must be prepared and then executed before nextStep can read rows.
            sqliteStatement = sqlite.prepareStatement(sql);
            sqlite.executeStatement(sqliteStatement);
            // The lookup dictionaries are loaded once per call, each through its own statement,
            // while the main statement is still open; they must be ready before the loop resolves
            // ids.
            SparseArray<ProductCategory> arrayCategories = getProductCategories();
            SparseArray<ProductCategoryTree> arrayCategoriesTree = getProductCategoriesTree();
            SparseArray<Warehouse> warehouses = getWarehouses();
            SparseArray<Unit> arrayUnits = getUnits();
            while (sqlite.nextStep(sqliteStatement)) {
                // Ids with no dictionary entry resolve to Empty placeholders, so Product.Build
                // never receives null for warehouse, units or category.
                Warehouse warehouse = warehouses.get(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.WAREHOUSE_ID), Warehouse.Empty);
                Unit saleUnit = arrayUnits.get(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.SALE_UNIT_ID), Unit.Empty);
                Unit purchaseUnit = arrayUnits.get(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.PURCHASE_UNIT_ID), Unit.Empty);
                Unit unit = arrayUnits.get(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.UNIT_ID), Unit.Empty);
                ProductCategory category = arrayCategories.get(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.CATEGORY_ID), ProductCategory.Empty);
                // A NULL product type is kept distinguishable by mapping it to
                // Product.PRODUCT_TYPE_NULL instead of whatever getIntValue would return.
                int type = sqlite.isNull(sqliteStatement, ProductColumn.PRODUCT_TYPE) ?
                        Product.PRODUCT_TYPE_NULL : sqlite.getIntValue(sqliteStatement, ProductColumn.PRODUCT_TYPE);
                // A missing promo price is represented by Double.MAX_VALUE rather than zero.
                double promoNetPrice = sqlite.isNull(sqliteStatement, ProductColumn.PROMO_NET_PRICE) ?
                        Double.MAX_VALUE : sqlite.getDoubleValue(sqliteStatement, ProductColumn.PROMO_NET_PRICE);
                double promoGrossPrice = sqlite.isNull(sqliteStatement, ProductColumn.PROMO_GROSS_PRICE) ?
                        Double.MAX_VALUE : sqlite.getDoubleValue(sqliteStatement, ProductColumn.PROMO_GROSS_PRICE);
                // Promo dates are stored as text and parsed with SqlDateFormatter; a NULL date
                // stays null.
                Date promoDateBeg = sqlite.isNull(sqliteStatement, ProductColumn.PROMO_DATE_BEGIN) ?
                        null : SqlDateFormatter.parse(sqlite.getStringValue(sqliteStatement, ProductColumn.PROMO_DATE_BEGIN));
                Date promoDateEnd = sqlite.isNull(sqliteStatement, ProductColumn.PROMO_DATE_END) ?
                        null : SqlDateFormatter.parse(sqlite.getStringValue(sqliteStatement, ProductColumn.PROMO_DATE_END));
                // A missing default price id becomes -1, while missing tax values and purchase
                // prices below become 0.
                int defaultPriceId =  sqlite.isNull(sqliteStatement, ProductColumn.DEFAULT_PRICE_ID) ?
                        -1 : sqlite.getIntValue(sqliteStatement, ProductColumn.DEFAULT_PRICE_ID);
                double taxSaleValue =  sqlite.isNull(sqliteStatement, ProductColumn.TAX_SALE_VALUE) ?
                        0 : sqlite.getDoubleValue(sqliteStatement, ProductColumn.TAX_SALE_VALUE);
                double taxPurchaseValue =  sqlite.isNull(sqliteStatement, ProductColumn.TAX_PURCHASE_VALUE) ?
                        0 : sqlite.getDoubleValue(sqliteStatement, ProductColumn.TAX_PURCHASE_VALUE);
                double purchaseNetPrice = sqlite.isNull(sqliteStatement, ProductColumn.PURCHASE_NET_PRICE) ?
                        0.0 : sqlite.getDoubleValue(sqliteStatement, ProductColumn.PURCHASE_NET_PRICE);
                double purchaseGrossPrice = sqlite.isNull(sqliteStatement, ProductColumn.PURCHASE_GROSS_PRICE) ?
                        0.0 : sqlite.getDoubleValue(sqliteStatement, ProductColumn.PURCHASE_GROSS_PRICE);
                double promoDiscountPercent = sqlite.isNull(sqliteStatement, ProductColumn.PROMO_DISCOUNT_PERCENT) ?
                        0.0 : sqlite.getDoubleValue(sqliteStatement, ProductColumn.PROMO_DISCOUNT_PERCENT);
                ProductCategoryTree categoryTree = arrayCategoriesTree.get(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.CATEGORY_TREE_ID), ProductCategoryTree.Empty);


                // The arguments are positional and must follow Product.Build's parameter order.
                // Integer flag columns become true only when greater than zero.
                result.add(Product.Build(
                        sqlite.getIntValue(sqliteStatement, ProductColumn.ID),
                        sqlite.getIntValue(sqliteStatement, ProductColumn.UNIQUE_ID),
                        sqlite.getStringValue(sqliteStatement, ProductColumn.NAME),
                        sqlite.getStringValue(sqliteStatement, ProductColumn.NAME2),
                        sqlite.getStringValue(sqliteStatement, ProductColumn.CATALOG_INDEX),
                        sqlite.getStringValue(sqliteStatement, ProductColumn.TRADE_INDEX),
                        warehouse,
                        saleUnit,
                        purchaseUnit,
                        unit,
                        category,
                        sqlite.getDoubleValue(sqliteStatement, ProductColumn.LOCAL_STOCK),
                        sqlite.getDoubleValue(sqliteStatement, ProductColumn.LOCAL_RESERVED),
                        sqlite.getDoubleValue(sqliteStatement, ProductColumn.STOCK),
                        sqlite.getDoubleValue(sqliteStatement, ProductColumn.STOCK_MIN),
                        sqlite.getDoubleValue(sqliteStatement, ProductColumn.STOCK_MAX),
                        type,
                        promoNetPrice,
                        promoGrossPrice,
                        promoDateBeg,
                        promoDateEnd,
                        defaultPriceId,
                        sqlite.getIntValue(sqliteStatement, ProductColumn.DISCOUNTABLE) > 0,
                        sqlite.getIntValue(sqliteStatement, ProductColumn.PROMO_PRICE_DISCOUNTABLE) > 0,
                        taxSaleValue,
                        taxPurchaseValue,
                        purchaseNetPrice,
                        purchaseGrossPrice,
                        sqlite.getDoubleValue(sqliteStatement, ProductColumn.CONVERSION_RATE),
                        sqlite.getStringValue(sqliteStatement, ProductColumn.BARCODE),
                        sqlite.getStringValue(sqliteStatement, ProductColumn.WARNING),
                        sqlite.getIntValue(sqliteStatement, ProductColumn.SHOW_WARNING) > 0,
                        categoryTree,
                        sqlite.getStringValue(sqliteStatement, ProductColumn.LOCALISATION),
                        promoDiscountPercent));
            }
        } catch (Exception ex) {
            // Any exception ends reading. Rows already added are still returned, so a caller
            // cannot tell a failure from a short or empty result.
            logException(ex);
        } finally {
            // Runs on both success and failure, so the statement handle is released even when
            // preparing or reading throws.
            closeStatement(sqliteStatement);
        }

        return result;
    }

    private void logException(Exception e) {
        // Logs under the tag "rep" and substitutes fixed text when the exception or its message is
        // null.
        Log.e("rep", e != null && e.getMessage() != null ? e.getMessage() : "empty Exception");

    }

    private void closeStatement(long sqliteStatement) {
        // A handle of 0 means prepareStatement never returned, so only positive handles are passed
        // to closeStatement.
        if (sqliteStatement > 0)
            sqlite.closeStatement(sqliteStatement);
    }

    /**
     * Returns the ids of warehouses assigned to the warehouse card with ReadOnly=1 as a
     * comma-separated list, such as "3,7". It returns null when there are none or when the query
     * fails.
     */
    private String getReadOnlyWarehousesId() {

        String sql = "SELECT W.WarehouseId FROM dbo_Warehouse W JOIN dbo_ResourceAssignment RA ON RA.AppCardId=" + AppCardIdentifier.Warehouse.getValue() + " AND RA.SourceId=W.WarehouseId AND RA.ReadOnly=1";

        String ids = null;
        long sqliteStatement = 0;
        StringBuilder sb = null;
        try {
            sqliteStatement = sqlite.prepareStatement(sql);
            sqlite.executeStatement(sqliteStatement);

            while (sqlite.nextStep(sqliteStatement)) {
                int id = sqlite.getIntValue(sqliteStatement, DictionaryColumn.ID);
                // The builder is created lazily on the first row, so every id except the first
                // gets a leading comma and a null builder signals no rows.
                if (sb == null) {
                    sb = new StringBuilder();
                } else {
                    sb.append(",");
                }
                sb.append(id);
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(sqliteStatement);
        }

        // An empty or failed query leaves sb null, so null is returned rather than an empty
        // string.
        if (sb != null) {
            ids = sb.toString();
        }

        return ids;
    }

    /**
     * Builds the category lookup keyed by categoryId; a repeated id replaces the earlier entry. It
     * returns an empty array on failure, so rows then get ProductCategory.Empty.
     */
    private SparseArray<ProductCategory> getProductCategories() {
        SparseArray<ProductCategory> result = new SparseArray();
        long sqliteStatement = 0;
        try {
            sqliteStatement = sqlite.prepareStatement("SELECT categoryId, name FROM dbo_ProductCategory");
            sqlite.executeStatement(sqliteStatement);

            while (sqlite.nextStep(sqliteStatement)) {
                int id = sqlite.getIntValue(sqliteStatement, DictionaryColumn.ID);
                int parentId = ProductCategory.NULL_PARENT;
                if (!sqlite.isNull(sqliteStatement, DictionaryColumn.PARENT_ID)) {
                    parentId = sqlite.getIntValue(sqliteStatement, DictionaryColumn.PARENT_ID);
                }
                result.put(id, ProductCategory.Build(id,
                        sqlite.getStringValue(sqliteStatement, DictionaryColumn.NAME), parentId));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(sqliteStatement);
        }

        return result;
    }

    /**
     * Builds the category tree lookup. The third selected column is the parent, and a NULL parent
     * is stored as ProductCategoryTree.NULL_PARENT.
     */
    private SparseArray<ProductCategoryTree> getProductCategoriesTree() {
        SparseArray<ProductCategoryTree> result = new SparseArray();
        long sqliteStatement = 0;
        try {
            sqliteStatement = sqlite.prepareStatement("SELECT categoryId, name, parentCategoryId FROM dbo_ProductCategoryTree");
            sqlite.executeStatement(sqliteStatement);

            while (sqlite.nextStep(sqliteStatement)) {
                int id = sqlite.getIntValue(sqliteStatement, DictionaryColumn.ID);
                int parentId = ProductCategoryTree.NULL_PARENT;
                if (!sqlite.isNull(sqliteStatement, DictionaryColumn.PARENT_ID)) {
                    parentId = sqlite.getIntValue(sqliteStatement, DictionaryColumn.PARENT_ID);
                }
                result.put(id, ProductCategoryTree.Build(id,
                        sqlite.getStringValue(sqliteStatement, DictionaryColumn.NAME), parentId));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(sqliteStatement);
        }

        return result;
    }

    /**
     * Builds the warehouse lookup from id and name only; an empty result makes every row use
     * Warehouse.Empty.
     */
    private SparseArray<Warehouse> getWarehouses() {
        SparseArray<Warehouse> result = new SparseArray();
        long sqliteStatement = 0;
        try {
            sqliteStatement = sqlite.prepareStatement("SELECT warehouseId, name FROM dbo_Warehouse");
            sqlite.executeStatement(sqliteStatement);

            while (sqlite.nextStep(sqliteStatement)) {
                int id = sqlite.getIntValue(sqliteStatement, DictionaryColumn.ID);
                result.put(id, Warehouse.Build(id, sqlite.getStringValue(sqliteStatement, DictionaryColumn.NAME)));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(sqliteStatement);
        }

        return result;
    }

    /**
     * Builds the unit lookup used for sale, purchase and base units alike. It is protected, so a
     * subclass can replace the source of units.
     */
    protected SparseArray<Unit> getUnits() {
        SparseArray<Unit> result = new SparseArray();
        long sqliteStatement = 0;
        try {
            sqliteStatement = sqlite.prepareStatement("SELECT unitId, name FROM dbo_Unit");
            sqlite.executeStatement(sqliteStatement);

            while (sqlite.nextStep(sqliteStatement)) {
                int id = sqlite.getIntValue(sqliteStatement, DictionaryColumn.ID);
                result.put(id, Unit.Build(id, sqlite.getStringValue(sqliteStatement, DictionaryColumn.NAME)));
            }
        } catch (Exception ex) {
            logException(ex);
        } finally {
            closeStatement(sqliteStatement);
        }

        return result;
    }

    /**
     * Column positions shared by the dictionary queries: id first, name second, and parent third
     * where a query selects one.
     */
    private static final class DictionaryColumn {
        private static final int ID = 0;
        private static final int NAME = 1;
        private static final int PARENT_ID = 2;
    }

    /**
     * Positions in the getData SELECT list, which must be kept in step with that list.
     */
    private static final class ProductColumn {
        private static final int ID = 0;
        private static final int UNIQUE_ID = 1;
        private static final int NAME = 2;
        private static final int NAME2 = 3;
        private static final int WAREHOUSE_ID = 4;
        private static final int CATALOG_INDEX = 5;
        private static final int TRADE_INDEX = 6;
        private static final int SALE_UNIT_ID = 7;
        private static final int CATEGORY_ID = 8;
        /**
         * LOCAL_STOCK and LOCAL_RESERVED read the converted and rounded quantities, while STOCK
         * reads the raw stock.
         */
        private static final int LOCAL_STOCK = 9;
        private static final int LOCAL_RESERVED = 10;
        private static final int PRODUCT_TYPE = 11;
        private static final int STOCK = 12;
        private static final int STOCK_MIN = 13;
        private static final int STOCK_MAX = 14;
        private static final int PROMO_NET_PRICE = 15;
        private static final int PROMO_GROSS_PRICE = 16;
        private static final int PROMO_DATE_BEGIN = 17;
        private static final int PROMO_DATE_END = 18;
        private static final int DEFAULT_PRICE_ID = 19;
        private static final int UNIT_ID = 20;
        private static final int PURCHASE_UNIT_ID = 21;
        private static final int DISCOUNTABLE = 22;
        private static final int PROMO_PRICE_DISCOUNTABLE = 23;
        private static final int TAX_SALE_VALUE = 24;
        private static final int TAX_PURCHASE_VALUE = 25;
        private static final int PURCHASE_NET_PRICE = 26;
        private static final int PURCHASE_GROSS_PRICE = 27;
        /**
         * Always readable as a number, since the query defaults a missing rate to 1.0.
         */
        private static final int CONVERSION_RATE = 28;
        private static final int BARCODE = 29;
        private static final int WARNING = 30;
        private static final int SHOW_WARNING = 31;
        private static final int CATEGORY_TREE_ID = 32;
        private static final int LOCALISATION = 33;
        private static final int PROMO_DISCOUNT_PERCENT = 34;
    }
}
