/*
 * Holds one product's catalogue, stock, unit, category, tax and price data, created through the
 * static Build factory since the constructor is protected. Absent values are stored in-band:
 * doubles use DOUBLE_NULL, the product type and default price id use fixed sentinel ints, and
 * promotion dates use null, each tested by a matching has method. Derived answers such as
 * available stock, the stock-limit checks and whether a promotion runs now are computed from the
 * stored fields on every call. After building, only the product type, price type, thumbnail and
 * binary attribute can change.
 */
package pl.zallatia.android.opt.domain.model;

import android.graphics.Bitmap;

import java.util.Date;

import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeBinaryValue;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class Product {

    /**
     * The has methods compare against this with an exact !=, so a real value equal to
     * Double.MAX_VALUE would read as absent.
     */
    public static final double DOUBLE_NULL = Double.MAX_VALUE;  // zamiast null dla kolumn typu Double
    public static final int PRODUCT_TYPE_PRODUCT = 0;
    public static final int PRODUCT_TYPE_SERVICE = 1;
    public static final int PRODUCT_TYPE_PACKAGE = 2;
    /**
     * Marks a product with no type and is tested by hasProductType, while isService compares
     * against ProductTypeType.Service instead of these constants.
     */
    public static final int PRODUCT_TYPE_NULL = -2147483488;
    public static final String ProductName = "Name";
    public static final String ProductDocumentPosition = "DocumentPos";
    public static final String ProductTradeIndex = "TradeIndex";
    public static final String ProductCatalogIndex = "CatalogIndex";
    public static final String ProductStockAvailable = "StockAvailable";
    public static final String ProductWarehouseName = "WarehouseName";
    public static final String ProductLocalisation = "Localisation";
    public static final String ProductGrossPrice = "GrossPrice";
    public static final String ProductNetPrice = "NetPrice";
    public static final String ProductActivePromotion = "ActivePromotion";
    public static final String ProductAvailable = "Available";
    public static final String ProductUnitName = "UnitName";
    public static final String ProductCategoryName = "ProductCategoryName";
    public static final String ProductCategoryId = "CategoryId";
    public static final String ProductCategoryTreeId = "CategoryTreeId";
    public static final String ProductTypeIcon = "ProductTypeIcon";
    public static final String ProductTypeId = "ProductTypeId";

    private int productId;
    private int productUniqueId;
    private String name;
    private String name2;
    private String catalogIndex;
    private String tradeIndex;
    private Warehouse warehouse;
    private Unit saleUnit;                    // jednostka sprzedaży
    private Unit purchaseUnit;                // jednostka zakupu
    private Unit unit;                        // jednostka miary
    private ProductCategory category;
    private ProductCategoryTree categoryTree;
    /**
     * Local stock and reservation feed getAvailableStock and isAvailable, while the separate stock
     * field feeds the minimum and maximum checks.
     */
    private double localStock;
    private double localReserved;
    private int productType;
    private double stock;
    private double stockMinimum;
    private double stockMaximum;
    private double promoNetPrice;
    private double promoGrossPrice;
    private int defaultPriceId;
    private double promoDiscountPercent;
    private Date promoDateBegin;
    private Date promoDateEnd;
    /**
     * Not a Build argument: it always starts as PriceNoPrice and changes only through
     * setPriceType.
     */
    private CalculatedPriceType priceType;
    private boolean discountable;
    private boolean promoPriceDiscountable;
    private double taxSaleValue;
    private double taxPurchaseValue;
    private double purchaseNetPrice;
    private double purchaseGrossPrice;
    private double conversionRate;
    private String barcode;
    private String warning;
    private boolean showWarning;
    private String localisation;
    private Bitmap _thumbnail;
    private boolean _thumbnailIsLoad;
    private AttributeBinaryValue _attributeBinaryValue;

    protected Product() {
        // W zamyśle, tworzenie produktów (obiektów tej klasy) ma odbywać się przy pomocy metod statycznych.
    }

    /**
     * Copies every argument into a new instance without checks, so nulls and sentinel values pass
     * through as given, and the thumbnail fields start empty. Many neighbouring parameters share a
     * type (stock, stockMinimum and stockMaximum, and the promo and purchase prices), so swapping
     * two of them still compiles.
     */
    public static Product Build(final int productId, final int productUniqueId, final String name, final String name2, final String catalogIndex, final String tradeIndex,
                                final Warehouse warehouse, final Unit saleUnit, final Unit purchaseUnit, final Unit unit, final ProductCategory category,
                                final double localStock, final double localReserved,
                                final double stock, final double stockMinimum, final double stockMaximum,
                                final int productType, final double promoNetPrice, final double promoGrossPrice,
                                final Date promoDateBegin, final Date promoDateEnd, final int defaultPriceId,
                                final boolean discountable, final boolean promoPriceDiscountable, final double taxSaleValue,
                                final double taxPurchaseValue, final double purchaseNetPrice, final double purchaseGrossPrice,
                                final double conversionRate, final String barcode, final String warning, final boolean showWarning,
                                final ProductCategoryTree categoryTree, final String localisation, final double promoDiscountPercent) {
        final Product product = new Product();
        product.productId = productId;
        product.productUniqueId = productUniqueId;
        product.name = name;
        product.name2 = name2;
        product.catalogIndex = catalogIndex;
        product.tradeIndex = tradeIndex;
        product.warehouse = warehouse;
        product.saleUnit = saleUnit;
        product.purchaseUnit = purchaseUnit;
        product.unit = unit;
        product.category = category;
        product.localStock = localStock;
        product.localReserved = localReserved;
        product.productType = productType;
        product.stock = stock;
        product.stockMinimum = stockMinimum;
        product.stockMaximum = stockMaximum;
        product.promoNetPrice = promoNetPrice;
        product.promoGrossPrice = promoGrossPrice;
        product.promoDateBegin = promoDateBegin;
        product.promoDateEnd = promoDateEnd;
        product.defaultPriceId = defaultPriceId;
        product.priceType = CalculatedPriceType.PriceNoPrice;
        product.discountable = discountable;
        product.promoPriceDiscountable = promoPriceDiscountable;
        product.promoDiscountPercent = promoDiscountPercent;
        product.taxSaleValue = taxSaleValue;
        product.taxPurchaseValue = taxPurchaseValue;
        product.purchaseNetPrice = purchaseNetPrice;
        product.purchaseGrossPrice = purchaseGrossPrice;
        product.conversionRate = conversionRate;
        product.barcode = barcode;
        product.warning = warning;
        product.showWarning = showWarning;
        product.categoryTree = categoryTree;
        product.localisation = localisation;
        return product;
    }

    public int getProductId() {
        return productId;
    }

    public int getUniqueId() {
        return productUniqueId;
    }

    public String getName() {
        return name;
    }

    public String getName2() {
        return name2;
    }

    public String getCatalogIndex() {
        return catalogIndex;
    }

    public String getTradeIndex() {
        return tradeIndex;
    }

    public Warehouse getWarehouse() {
        return warehouse;
    }

    public Unit getSaleUnit() {
        return saleUnit;
    }

    public Unit getPurchaseUnit() {
        return purchaseUnit;
    }

    public Unit getUnit() {
        return unit;
    }

    public ProductCategory getCategory() {
        return category;
    }

    public ProductCategoryTree getCategoryTree() {
        return categoryTree;
    }

    public double getLocalStock() {
        return localStock;
    }

    public double getLocalReserved() {
        return localReserved;
    }

    /**
     * Same difference that isAvailable tests: for example, localStock 10 and localReserved 3 give
     * 7, and a reservation above the stock gives a negative number.
     */
    public double getAvailableStock() {
        return localStock - localReserved;
    }

    public int getProductType() {
        return productType;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    /**
     * False only for PRODUCT_TYPE_NULL; any other int counts as set, including one that matches no
     * PRODUCT_TYPE_ constant.
     */
    public boolean hasProductType() {
        return productType != PRODUCT_TYPE_NULL;
    }

    public double getStockMinimum() {
        return stockMinimum;
    }

    public double getStockMaximum() {
        return stockMaximum;
    }

    public double getStock() {
        return stock;
    }

    public double getPromoNetPrice() {
        return promoNetPrice;
    }

    public double getPromoGrossPrice() {
        return promoGrossPrice;
    }

    public Date getPromoDateBegin() {
        return promoDateBegin;
    }

    public Date getPromoDateEnd() {
        return promoDateEnd;
    }

    public int getDefaultPriceId() {
        return defaultPriceId;
    }

    /**
     * Only the DOUBLE_NULL sentinel means absent, so a stored 0.0 counts as a present promotion
     * price.
     */
    public boolean hasPromoNetPrice() {
        return promoNetPrice != DOUBLE_NULL;
    }

    public boolean hasPromoGrossPrice() {
        return promoGrossPrice != DOUBLE_NULL;
    }

    public boolean hasPromoDateBegin() {
        return promoDateBegin != null;
    }

    public boolean hasPromoDateEnd() {
        return promoDateEnd != null;
    }

    /**
     * Compares against a fixed sentinel int rather than a named constant, so 0 and other negative
     * ids still count as present.
     */
    public boolean hasDefaultPriceId() {
        return defaultPriceId != 0x800000A0;
    }

    public boolean isDiscountable() {
        return discountable;
    }

    public boolean isPromoPriceDiscountable() {
        return promoPriceDiscountable;
    }

    public double getTaxSaleValue() {
        return taxSaleValue;
    }

    public double getTaxPurchaseValue() {
        return taxPurchaseValue;
    }

    public double getPurchaseNetPrice() {
        return purchaseNetPrice;
    }

    public double getPurchaseGrossPrice() {
        return purchaseGrossPrice;
    }

    public double getConversionRate() {
        return conversionRate;
    }

    public String getBarcode() {
        return barcode;
    }

    public CalculatedPriceType getPriceType() {
        return priceType;
    }

    public void setPriceType(CalculatedPriceType priceType) {
        this.priceType = priceType;
    }

    // sprawdzamy czy ilość w magazynie jest większa od Stanu maksymalnego
    public boolean MaximumStockExceeded() {
        // jeżeli Stan maksymalny nie ma ustalonej żadnej wartości, to wartość Stanu maksymalnego domyśla się jako nie przekroczona
        return stockMaximum != 0 && stockMaximum != Const.KMaxIlosc.floatValue() && stock > stockMaximum;
    }

    /**
     * Mirrors the maximum check. A minimum of 0, or one equal to Const.KMaxIlosc taken as a float
     * and widened to double, counts as unset and gives false. Otherwise the test is strict: a
     * minimum of 5 gives true for stock 3 and false for stock 5.
     */
    public boolean MinimumStockExceeded() {
        return stockMinimum != 0 && stockMinimum != Const.KMaxIlosc.floatValue() && stock < stockMinimum;
    }

    /**
     * Sprawdza czy produkt ma jakas dostępna ilość.
     *
     * @return true jeżeli doddatnia ilość dostępna.
     */
    public boolean isAvailable() {
        // Strictly positive is required: localStock 4 with localReserved 4 leaves 0 and returns
        // false.
        return localStock - localReserved > 0;
    }

    /**
     * Needs both dates, so with either one null the promotion is inactive. Both ends count as
     * inside the range, as judged by DateComparator.compareDate. Because the current time is read
     * on each call, the same object can change from active to inactive over time.
     */
    public boolean isActivePromotion() {
        if (hasPromoDateBegin() && hasPromoDateEnd()) {
            Date now = new Date();
            return DateComparator.compareDate(now, getPromoDateBegin(), false) >= 0 &&
                    DateComparator.compareDate(now, getPromoDateEnd(), false) <= 0;
        } else
            return false;
    }

    /**
     * Uses the value of ProductTypeType.Service rather than the PRODUCT_TYPE_ constants of this
     * class, so a type of PRODUCT_TYPE_NULL is not treated as a service here.
     */
    public boolean isService() {
        return this.productType == ProductTypeType.Service.getValue();
    }

    public String getWarning() {
        return warning;
    }

    public boolean isShowWarning() {
        return showWarning;
    }

    public String getLocalisation() {
        return localisation;
    }

    public double getPromoDiscountPercent() {
        return promoDiscountPercent;
    }

    /**
     * Sets the loaded flag even when the bitmap is null, so callers can tell a lookup that found
     * no image from one not yet made.
     */
    public void setThumbnail(Bitmap thumbnail) {
        _thumbnail = thumbnail;
        _thumbnailIsLoad = true;
    }

    public Bitmap getThumbnail() {
        return _thumbnail;
    }

    public boolean thumbnailIsLoad() {
        return _thumbnailIsLoad;
    }

    public void setAttributeBinaryValue(AttributeBinaryValue attributeBinaryValue) {
        this._attributeBinaryValue = attributeBinaryValue;
    }

    public AttributeBinaryValue getAttributeBinaryValue() {
        return _attributeBinaryValue;
    }
}
