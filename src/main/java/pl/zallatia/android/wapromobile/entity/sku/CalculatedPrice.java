/*
 * Works out the unit price and discount for one product on a sale or purchase line, and builds the
 * list of price options shown for a product. An instance is given a customer and trade operation.
 * initialize then stores product and warehouse data, resolves the base and target units and resets
 * the result. calculate walks a priority chain of individual, group, category, promotional and
 * default prices through lookup helpers that all write into the shared fields _priceId, _discount,
 * _netPrice, _grossPrice and _priceType. calculate reads fields set only by initialize, so
 * instances built with the two-argument constructor must have initialize called first. The static
 * getPriceList runs one SQL query per price source through loadPrices and converts each result to
 * the requested unit and net or gross form.
 */
package pl.zallatia.android.wapromobile.entity.sku;

import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Data.DbType;
import ZallaTia.Data.IDataReader;
import ZallaTia.Data.SqlClient.DataBaseManager;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;
import ZallaTia.Data.SqlClient.DbParameterSingleValue;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.Application;
import pl.zallatia.android.wapromobile.Configuration;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroup;
import pl.zallatia.android.wapromobile.entity.dictionary.CustomerGroupPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.document.DocumentType;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.CustomerGroupPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.DateComparator;

public class CalculatedPrice implements Cloneable
{
    /**
     * Names and descriptions attached to the ProductPriceInfo entries built in getPriceList; each
     * one labels the source a listed price came from.
     */
    private static final String PriceIndvCustomerGroupDescription = "Cena indyw. grupy cenowej na artykuł";
    private static final String PriceIndvCustomerDescription = "Cena indywidualna kontrahenta";
    private static final String PriceCustomerGroupDescription = "Cena z kartoteki z rabatem dla grupy";
    private static final String PriceCustomerGroupPrefDescription = "Cena preferowana dla grupy cenowej";
    private static final String PriceProductCategoryDescription = "Cena grupy cenowej dla kategorii";
    private static final String PriceLastCustomerPriceName = "Ostatnia cena kontrahenta";
    private static final String PriceLastCustomerPriceDescription = "Ostatnia cena i rabat udzielone kontrahentowi";
    private static final String PricePromotionalName = "Promocja";
    private static final String PricePromotionalDescription = "Cena promocyjna";
    private static final String PricePromotionalDiscountDescription = "Rabat promocyjny";
    private static final String PricePurchaseName = "Cena zakupu";
    private static final String PricePurchaseDescription = "Cena zakupu z kartoteki";
    private static final String PriceDefaultDescription = "Cena z kartoteki";
    private static final String PriceConcretePriceName = "Konkretna cena";

    /**
     * Held only through its getter and setter; neither calculate nor getPriceList reads this
     * field, and getPriceList builds its own local queries.
     */
    private DbExecuteSingleQuery _productPriceQuery;

    public DbExecuteSingleQuery getProductPriceQuery()
    {
        return _productPriceQuery;
    }

    public void setProductPriceQuery(DbExecuteSingleQuery productPriceQuery)
    {
        _productPriceQuery = productPriceQuery;
    }

    /**
     * Repositories are queried by EntityIdentity keys, and find returns null when no row matches;
     * every lookup in this class treats null as meaning the source is not available.
     */
    private final ProductPriceRepository _productPriceRepository = new ProductPriceRepository(null);
    private final IndividualPriceRepository _indIndividualPriceRepository = new IndividualPriceRepository(null);
    private final CustomerGroupPriceRepository _cuCustomerGroupPriceRepository = new CustomerGroupPriceRepository(null);
    private final ProductUnitRepository _productUnitRepository = new ProductUnitRepository(null);
    private Customer _customer;
    private TradeOperationType _tradeOperation;
    /**
     * _baseProductUnit is the warehouse unit and _newUnit the unit the price is wanted in; the
     * ratio of their conversion rates gives _multiplier.
     */
    private ProductUnit _baseProductUnit;
    private ProductUnit _newUnit;
    /**
     * Records which source produced the price; initialize sets it to PriceNoPrice and the branches
     * of calculate and getPromotionalPrice overwrite it.
     */
    CalculatedPriceType _priceType;
    private Integer _priceId;
    private BigDecimal _discount;
    private BigDecimal _netPrice;
    private BigDecimal _grossPrice;
    /**
     * Stored and cloned, but calculate scales prices only by _multiplier, not by this rate.
     */
    private BigDecimal _currConversionRate;
    /**
     * Factor applied to the prices when calculate is asked to round; it stays 1 when the
     * DetailSaveMode parameter is 1.
     */
    private BigDecimal _multiplier;

    /**
     * Product snapshot copied in initialize, so calculate needs no Product or ProductWarehouse
     * object.
     */
    private Integer _productId;
    private Integer _productCategoryId;
    private Integer _productUniqueId;
    private Boolean _productDiscountable;
    private Date _productPromoDateBegin;
    private Date _productPromoDateEnd;
    private BigDecimal _productPromoNetPrice;
    private BigDecimal _productPromoGrossPrice;
    private Boolean _productPromoPriceDiscountable;
    private BigDecimal _promoDiscountPercent;
    private BigDecimal _productTaxSaleValue;
    private BigDecimal _productTaxPurchaseValue;
    /**
     * A default price id of null or -1 means the warehouse has no default price list; calculate
     * checks both before falling back to it.
     */
    private Integer _productWarehouseUnitId;
    private Integer _productWarehouseDefaultPriceId;
    private BigDecimal _productWarehousePurchaseNetPrice;
    private BigDecimal _productWarehousePurchaseGrossPrice;

    /**
     * Used by the public constructors and by clone; it sets nothing beyond the final repositories
     * created in their initializers.
     */
    private CalculatedPrice() throws LibraryException, Exception
    {

    }

    /**
     * Sets only the customer and trade operation; the product fields, units and multiplier stay
     * null until initialize runs.
     */
    public CalculatedPrice(Customer customer, TradeOperationType tradeOperation) throws LibraryException, Exception
    {
        this();

        this._tradeOperation = tradeOperation;
        this._customer = customer;
    }

    /**
     * Pulls all product and warehouse data from the ProductWarehouse and its Product and passes it
     * to initialize, so the instance is ready for calculate.
     */
    public CalculatedPrice(Customer customer, TradeOperationType tradeOperation, ProductWarehouse productWarehouse, Integer newUnitId, BigDecimal conversionRate) throws Exception
    {
        this(customer, tradeOperation);

        initialize(productWarehouse.getProductId(),
                productWarehouse.getProductUniqueId(),
                productWarehouse.getProduct().getCategoryId(),
                productWarehouse.getProduct().isDiscountable(),
                productWarehouse.getProduct().getPromoDateBeg(),
                productWarehouse.getProduct().getPromoDateEnd(),
                productWarehouse.getProduct().getPromoNetPrice(),
                productWarehouse.getProduct().getPromoGrossPrice(),
                productWarehouse.getProduct().isPromoPriceDiscountable(),
                productWarehouse.getProduct().getTaxSaleValue(),
                productWarehouse.getProduct().getTaxPurchaseValue(),
                productWarehouse.getUnitId(),
                productWarehouse.getDefaultPriceId(),
                productWarehouse.getPurchaseNetPrice(),
                productWarehouse.getPurchaseGrossPrice(),
                newUnitId,
                conversionRate,
                productWarehouse.getProduct().getPromoDiscountPercent());
    }

    /**
     * Stores the product snapshot, resolves both units, resets every result field and computes the
     * unit multiplier, so calling it again reuses the instance for another product or unit.
     */
    public void initialize(Integer productId,
                           Integer productUniqueId,
                           Integer productCategoryId,
                           Boolean productDiscountable,
                           Date productPromoDateBegin,
                           Date productPromoDateEnd,
                           BigDecimal productPromoNetPrice,
                           BigDecimal productPromoGrossPrice,
                           Boolean productPromoPriceDiscountable,
                           BigDecimal taxSaleValue,
                           BigDecimal taxPurchaseValue,
                           Integer productWarehouseUnitId,
                           Integer productDefaultPriceId,
                           BigDecimal productPurchaseNetPrice,
                           BigDecimal productPurchaseGrossPrice, Integer newUnitId, BigDecimal conversionRate, BigDecimal productPromoDiscountPercent) throws Exception
    {
        this._productId = productId;
        this._productUniqueId = productUniqueId;
        this._productCategoryId = productCategoryId;
        this._productDiscountable = productDiscountable;
        this._productPromoDateBegin = productPromoDateBegin;
        this._productPromoDateEnd = productPromoDateEnd;
        this._promoDiscountPercent = productPromoDiscountPercent;
        this._productPromoNetPrice = productPromoNetPrice;
        this._productPromoGrossPrice = productPromoGrossPrice;
        this._productPromoPriceDiscountable = productPromoPriceDiscountable;
        this._productTaxSaleValue = taxSaleValue;
        this._productTaxPurchaseValue = taxPurchaseValue;
        this._productWarehouseUnitId = productWarehouseUnitId;
        this._productWarehouseDefaultPriceId = productDefaultPriceId;
        this._productWarehousePurchaseNetPrice = productPurchaseNetPrice;
        this._productWarehousePurchaseGrossPrice = productPurchaseGrossPrice;

        // The base unit is looked up by product and warehouse unit id; when no row exists a fake
        // unit is made so that the multiplier can still be computed.
        EntityIdentity baseIdentity = new EntityIdentity();
        baseIdentity.addValue("ProductUniqueId", _productUniqueId);
        baseIdentity.addValue("UnitId", productWarehouseUnitId);
        this._baseProductUnit = (ProductUnit) _productUnitRepository.find(baseIdentity);

        if (_baseProductUnit == null) {
            this._baseProductUnit = ProductUnit.createFakeProductUnit(_productUniqueId, productWarehouseUnitId);
        }

        // Same lookup, with the same fallback, for the unit the price is wanted in.
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("ProductUniqueId", _productUniqueId);
        identity.addValue("UnitId", newUnitId);

        this._newUnit = (ProductUnit) _productUnitRepository.find(identity);

        if (_newUnit == null) {
            this._newUnit = ProductUnit.createFakeProductUnit(_productUniqueId, newUnitId);
        }

        // Result fields start with no price type, no price list and zero values; calculate fills
        // them.
        this._priceType = CalculatedPriceType.PriceNoPrice;
        this._priceId = null;

        this._discount = BigDecimal.ZERO;
        this._netPrice = BigDecimal.ZERO;
        this._grossPrice = BigDecimal.ZERO;
        // An explicit conversion rate wins; otherwise the target unit's own rate is used.
        this._currConversionRate = conversionRate != null ? conversionRate : (_newUnit != null ? _newUnit.getConversionRate() : BigDecimal.ONE);

        // With DetailSaveMode other than 1, prices are scaled from the base unit to the target
        // unit: a base rate of 1 and a target rate of 6 give 6 / 1 = 6, so a list price of 2.50
        // becomes 15.00 in calculate. DECIMAL128 lets the division round results such as 1 / 3
        // instead of throwing.
        this._multiplier = BigDecimal.ONE;
        if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 1) {
            this._multiplier = (_newUnit != null ? _newUnit.getConversionRate() : BigDecimal.ONE).divide(_baseProductUnit != null ? _baseProductUnit.getConversionRate() : BigDecimal.ONE, MathContext.DECIMAL128);
        }
    }

    /**
     * Builds the copy through the private constructor and fills it field by field: customer and
     * trade operation are shared references, both units are cloned, the price type is looked up
     * again from its value, and the numbers, dates and flags go through Cloner.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        CalculatedPrice calculatedPrice = null;

        try
        {
            calculatedPrice = new CalculatedPrice();

            calculatedPrice._customer = _customer;
            calculatedPrice._tradeOperation = _tradeOperation;
            calculatedPrice._baseProductUnit = (ProductUnit)_baseProductUnit.clone();
            calculatedPrice._newUnit = (ProductUnit)_newUnit.clone();
            calculatedPrice._priceType = CalculatedPriceType.getProductPriceType(_priceType.getValue());
            calculatedPrice._priceId = Cloner.clone(_priceId);
            calculatedPrice._discount = Cloner.clone(_discount);
            calculatedPrice._netPrice = Cloner.clone(_netPrice);
            calculatedPrice._grossPrice = Cloner.clone(_grossPrice);
            calculatedPrice._currConversionRate = Cloner.clone(_currConversionRate);
            calculatedPrice._multiplier = Cloner.clone(_multiplier);
            calculatedPrice._productId = Cloner.clone(_productId);
            calculatedPrice._productCategoryId = Cloner.clone(_productCategoryId);
            calculatedPrice._productDiscountable = Cloner.clone(_productDiscountable);
            calculatedPrice._productPromoDateBegin = Cloner.clone(_productPromoDateBegin);
            calculatedPrice._productPromoDateEnd = Cloner.clone(_productPromoDateEnd);
            calculatedPrice._productPromoNetPrice = Cloner.clone(_productPromoNetPrice);
            calculatedPrice._productPromoGrossPrice = Cloner.clone(_productPromoGrossPrice);
            calculatedPrice._productPromoPriceDiscountable = Cloner.clone(_productPromoPriceDiscountable);
            calculatedPrice._productTaxSaleValue = Cloner.clone(_productTaxSaleValue);
            calculatedPrice._productTaxPurchaseValue = Cloner.clone(_productTaxPurchaseValue);
            calculatedPrice._productUniqueId = Cloner.clone(_productUniqueId);
            calculatedPrice._productWarehouseUnitId = Cloner.clone(_productWarehouseUnitId);
            calculatedPrice._productWarehouseDefaultPriceId = Cloner.clone(_productWarehouseDefaultPriceId);
            calculatedPrice._productWarehousePurchaseNetPrice = Cloner.clone(_productWarehousePurchaseNetPrice);
            calculatedPrice._productWarehousePurchaseGrossPrice = Cloner.clone(_productWarehousePurchaseGrossPrice);

        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

        return calculatedPrice;
    }

    String PriceName()
    {
        return null;
    }

    public CalculatedPriceType getPriceType()
    {
        return _priceType;
    }

    public void setPriceType(CalculatedPriceType priceType)
    {
        this._priceType = priceType;
    }

    public BigDecimal getDiscount()
    {
        return _discount;
    }

    public void setDiscount(BigDecimal discount)
    {
        this._discount = discount;
    }

    public BigDecimal getNetPrice()
    {
        return _netPrice;
    }

    public void setNetPrice(BigDecimal netPrice)
    {
        this._netPrice = netPrice;
    }

    /**
     * Sets net and derives gross from it with DocumentMath and the given tax value, which keeps
     * the pair consistent; the one-argument setter changes net only.
     */
    public void setNetPrice(BigDecimal netPrice, BigDecimal taxValue)
    {
        this._netPrice = netPrice;
        this._grossPrice = DocumentMath.calculateGross(netPrice, taxValue);
    }

    public BigDecimal getGrossPrice()
    {
        return _grossPrice;
    }

    public void setGrossPrice(BigDecimal grossPrice)
    {
        this._grossPrice = grossPrice;
    }

    /**
     * Sets gross and derives net from it with DocumentMath and the given tax value; the
     * one-argument setter changes gross only.
     */
    public void setGrossPrice(BigDecimal grossPrice, BigDecimal taxValue)
    {
        this._grossPrice = grossPrice;
        this._netPrice = DocumentMath.calculateNet(grossPrice, taxValue);
    }

    public Integer getPriceId()
    {
        return _priceId;
    }

    /**
     * Returns this so that calls can be chained.
     */
    public CalculatedPrice setPriceId(Integer priceId)
    {
        this._priceId = priceId;
        return this;
    }

    /**
     * Chooses a price source and fills the result fields. For a sale to a known customer, the
     * first source found wins in this order: the customer's individual price, the group's
     * individual price, the group's category price, the group's price list, then the warehouse
     * default list. It returns false only when none of these exists, and then it skips rounding.
     * Any operation other than Sale takes the warehouse purchase prices.
     */
    public boolean calculate(Date currentDate, boolean round) throws Exception
    {
        if (_tradeOperation == TradeOperationType.Sale)
        {
            if (_customer != null)
            {
                // Mode of the individual price; -1 means no row was found. Mode 1 takes the price
                // from a price list and keeps the row's discount. Any other positive mode keeps
                // the row's own net and gross and drops the discount.
                Integer individualCustomerPriceMode = -1;

                individualCustomerPriceMode = getIndividualPrice(PriceSourceType.AppCardCustomer, _customer.getCustomerId(), this._productUniqueId);

                if (individualCustomerPriceMode > 0)
                    this._priceType = CalculatedPriceType.PriceIndvCustomer;
                else
                {
                    // A customer row found with mode 0 or less has already written its values into
                    // the result fields; the lookups that follow overwrite the price id and
                    // discount when they succeed.
                    individualCustomerPriceMode = getIndividualPrice(PriceSourceType.AppCardCustomerPriceGroup, _customer.getGroupId(), this._productUniqueId);

                    if (individualCustomerPriceMode > 0)
                        this._priceType = CalculatedPriceType.PriceIndvCustomerGroup;
                    else
                    {
                        // The category and group-list lookups set only the price id and discount;
                        // net and gross are loaded afterwards by getPrice.
                        if (getGroupCategoryPrice(_customer.getGroupId(), this._productCategoryId))
                            this._priceType = CalculatedPriceType.PriceProductCategory;
                        else
                        {
                            if (getGroupPrice(this._productUniqueId, _customer.getGroupId()))
                                this._priceType = CalculatedPriceType.PriceCustomerGroup;
                            else if (this._productWarehouseDefaultPriceId != null && this._productWarehouseDefaultPriceId.compareTo(-1) != 0)
                            {
                                this._priceId = this._productWarehouseDefaultPriceId;
                                this._priceType = CalculatedPriceType.PriceDefault;
                                this._discount = BigDecimal.ZERO;
                            } else
                            {
                                // No source found: the result fields stay as the lookups left them
                                // and are not rounded.
                                return false;
                            }

                        }

                        // Each fallback source names a price list, so it is handled like mode 1
                        // and its price is read from that list below.
                        individualCustomerPriceMode = 1;
                    }
                }

                // In mode 1 the promotion may replace the list price. For example, with the
                // customer in promotion, the date inside the window and a promo discount percent
                // of 10, getPromotionalPrice sets the type to PricePromotional and the discount to
                // 10 but returns false. getPrice still loads the list price, and the 10 stays
                // unless the product is not discountable. Fixed promo net and gross prices skip
                // getPrice.
                if (individualCustomerPriceMode.compareTo(1) == 0)
                {
                    boolean promotionalPriceIsUsed = false;
                    if (_customer.isInPromotion())
                        promotionalPriceIsUsed = getPromotionalPrice(this._productPromoDateBegin, this._productPromoDateEnd, this._productPromoNetPrice, this._productPromoGrossPrice, this._productPromoPriceDiscountable, currentDate);

                    if (promotionalPriceIsUsed == false)
                    {
                        getPrice(this._productUniqueId);

                        // A non-discountable product drops any discount, whether it came from a
                        // list or from a promotion.
                        if (this._productDiscountable == false)
                            this._discount = BigDecimal.ZERO;
                    }

                } else
                    this._discount = BigDecimal.ZERO;

            } else
            {
                // Without a customer only the promotion or the default price list apply; when the
                // warehouse has no default list, no list price is loaded and calculate still
                // returns true.
                if (!getPromotionalPrice(this._productPromoDateBegin, this._productPromoDateEnd, this._productPromoNetPrice, this._productPromoGrossPrice, this._productPromoPriceDiscountable, currentDate))
                {
                    if (this._productWarehouseDefaultPriceId != null && this._productWarehouseDefaultPriceId.compareTo(-1) != 0)
                    {
                        // Type and discount reset to default unless getPromotionalPrice has just
                        // set a promotional discount percent; in that case the type stays
                        // PricePromotional and the percent applies to the default list price
                        // loaded below.
                        if (this._priceType != CalculatedPriceType.PricePromotional || this._promoDiscountPercent == null || this._promoDiscountPercent.doubleValue() == 0)
                        {
                            this._priceType = CalculatedPriceType.PriceDefault;
                            this._discount = BigDecimal.ZERO;
                        }
                        this._priceId = this._productWarehouseDefaultPriceId;

                        getPrice(this._productUniqueId);
                    }
                }
            }
        } else
        {
            // Non-sale operations use the warehouse purchase prices with no discount, and a
            // missing price counts as zero.
            this._priceType = CalculatedPriceType.PriceDefault;
            this._discount = BigDecimal.ZERO;
            this._netPrice = this._productWarehousePurchaseNetPrice;
            this._grossPrice = this._productWarehousePurchaseGrossPrice;

            this._netPrice = this._netPrice == null ? BigDecimal.ZERO : this._netPrice;
            this._grossPrice = this._grossPrice == null ? BigDecimal.ZERO : this._grossPrice;
        }

        // Rounding is also where the unit multiplier is applied, so with round false the prices
        // come back unscaled. Example: net 2.50 with multiplier 6 gives 15.00, then set to two
        // places with DocumentMath.Round.
        if(round) {
            this._netPrice = this._netPrice.multiply(this._multiplier, MathContext.DECIMAL128).setScale(2, DocumentMath.Round);
            this._grossPrice = this._grossPrice.multiply(this._multiplier, MathContext.DECIMAL128).setScale(2, DocumentMath.Round);
        }

        return true;
    }

    /**
     * Looks up the individual price row for a source, either customer or customer group by
     * sourceType, and the product. When a row is found it copies the price id, discount, net and
     * gross into the result fields whatever the mode, and returns the mode. Otherwise it returns
     * -1 and changes nothing.
     */
    Integer getIndividualPrice(PriceSourceType sourceType,
                               Integer sourceId,
                               Integer productUniqueId) throws Exception
    {
        Integer priceMode = -1;

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("SourceType", sourceType.getValue());
        identity.addValue("SourceId", sourceId);
        identity.addValue("ProductUniqueId", productUniqueId);

        IndividualPrice individualPrice = (IndividualPrice) _indIndividualPriceRepository.find(identity);

        if (individualPrice != null)
        {
            priceMode = individualPrice.getPriceMode();
            this._priceId = individualPrice.getPriceId();
            this._discount = individualPrice.getDiscount();
            this._netPrice = individualPrice.getNetPrice();
            this._grossPrice = individualPrice.getGrossPrice();
        }

        return priceMode;
    }

    /**
     * Looks up the price list and discount set for the customer group on the product category. On
     * a hit it stores both and returns true; net and gross are not set here.
     */
    boolean getGroupCategoryPrice(Integer groupId, Integer categoryId) throws Exception
    {
        boolean getPrice = false;

        EntityIdentity identity = new EntityIdentity();
        identity.addValue("GroupId", groupId);
        identity.addValue("CategoryId", categoryId);

        CustomerGroupPrice customerGroupPrice = (CustomerGroupPrice) _cuCustomerGroupPriceRepository.find(identity);

        if (customerGroupPrice != null)
        {
            this._priceId = customerGroupPrice.getPriceId();
            this._discount = customerGroupPrice.getDiscount();
            getPrice = true;
        }

        return getPrice;
    }

    /**
     * Reads the group from the cached dictionary; a group with its own price list counts only if
     * the product has a price on that list, and then the group's discount goes with that list. A
     * null group id, or a group without a price list, returns false.
     */
    boolean getGroupPrice(Integer productUniqueId, Integer groupId) throws Exception
    {
        boolean getPrice = false;

        CustomerGroup customerGroup = groupId != null ? (CustomerGroup)CachedDictionaryManager.getInstance().getDictionaryElement(EntityType.CustomerGroup, groupId) : null;

        if (customerGroup != null && customerGroup.getPriceId() != null)
        {
            EntityIdentity productPriceIdentity = new EntityIdentity();
            productPriceIdentity.addValue("ProductUniqueId", productUniqueId);
            productPriceIdentity.addValue("PriceId", customerGroup.getPriceId());

            ProductPrice productPrice = (ProductPrice) _productPriceRepository.find(productPriceIdentity);

            if (productPrice != null)
            {
                this._priceId = productPrice.getPriceId();
                this._discount = customerGroup.getDiscount();
                getPrice = true;
            }
        }

        return getPrice;
    }

    /**
     * Takes the promotion dates, prices and flag from the Product; the discount percent still
     * comes from the value stored by initialize.
     */
    boolean getPromotionalPrice(Product product, Date currentDate)
    {
        return getPromotionalPrice(product.getPromoDateBeg(), product.getPromoDateEnd(), product.getPromoNetPrice(), product.getPromoGrossPrice(), product.isPromoPriceDiscountable(), currentDate);
    }

    /**
     * Applies the promotion when currentDate lies inside the inclusive window from promoDateBeg to
     * promoDateEnd, compared with DateComparator. Inside the window the type always becomes
     * PricePromotional. It returns true only for fixed promo net and gross that are both non-null
     * and non-zero. A non-zero discount percent instead sets only the discount and returns false,
     * so that the caller loads the list price.
     */
    boolean getPromotionalPrice(Date promoDateBeg, Date promoDateEnd, BigDecimal promoNetPrice, BigDecimal promoGrossPrice, Boolean promoPriceDiscountable, Date currentDate)
    {
        boolean getPrice = false;

        if (currentDate != null && promoDateBeg != null && promoDateEnd != null && DateComparator.compareDate(currentDate, promoDateBeg, false) >= 0 && DateComparator.compareDate(currentDate, promoDateEnd, false) <= 0)
        {
            this._priceType = CalculatedPriceType.PricePromotional;
            if (this._promoDiscountPercent != null && this._promoDiscountPercent.doubleValue() != 0)
            {
                this._discount = Cloner.clone(this._promoDiscountPercent);
            } else
            {
                // The promo prices are written before they are checked; when the check fails,
                // calculate may overwrite them through getPrice.
                this._netPrice = promoNetPrice;
                this._grossPrice = promoGrossPrice;

                if (promoNetPrice != null && promoGrossPrice != null && promoNetPrice.doubleValue() != 0 && promoGrossPrice.doubleValue() != 0)
                {
                    getPrice = true;
                    // A promo price that is not discountable clears any discount chosen earlier.
                    if (promoPriceDiscountable == false)
                        this._discount = BigDecimal.ZERO;
                }
            }
        }

        return getPrice;
    }


    /**
     * Loads net and gross for the chosen price list from the product's price row keyed by product
     * and _priceId. With no price id or no matching row both become zero, and the discount and
     * type are left alone.
     */
    private void getPrice(Integer productUniqueId) throws Exception
    {
        ProductPrice productPrice = null;

        if (_priceId != null)
        {
            EntityIdentity identity = new EntityIdentity();
            identity.addValue("ProductUniqueId", productUniqueId);
            identity.addValue("PriceId", this._priceId);

            productPrice = (ProductPrice) _productPriceRepository.find(identity);
        }

        if (productPrice != null)
        {
            this._netPrice = productPrice.getNetPrice();
            this._grossPrice = productPrice.getGrossPrice();
        } else
        {
            this._netPrice = BigDecimal.ZERO;
            this._grossPrice = BigDecimal.ZERO;
        }
    }

    /**
     * Sales use the product's sale tax rate; any other operation uses its purchase tax rate.
     */
    private static BigDecimal getTaxValue(ProductWarehouse productWarehouse, TradeOperationType tradeOperation)
    {
        BigDecimal taxValue;

        if (tradeOperation == TradeOperationType.Sale)
            taxValue = productWarehouse.getProduct().getTaxSaleValue();
        else
            taxValue = productWarehouse.getProduct().getTaxPurchaseValue();

        return taxValue;
    }

    /**
     * Passes no alternate name, so each row keeps the name returned by its query.
     */
    private static List<ProductPriceInfo> loadPrices(DbExecuteSingleQuery query, ProductWarehouse productWarehouse, CalculatedPriceType priceType, BigDecimal taxValue, BigDecimal multiplier, PriceForm form, String description) throws Exception
    {
        return loadPrices(query, productWarehouse, priceType, taxValue, multiplier, form, description, null);
    }

    /**
     * Runs one price query against the configured database and turns each row into a
     * ProductPriceInfo in the requested unit and form. The query must return the columns Name,
     * NetPrice, GrossPrice, Discount and UnitId. Null values become the fixed default name, zero,
     * or no unit.
     */
    private static List<ProductPriceInfo> loadPrices(DbExecuteSingleQuery query, ProductWarehouse productWarehouse, CalculatedPriceType priceType, BigDecimal taxValue, BigDecimal multiplier, PriceForm form, String description, String alternateName) throws Exception
    {
        List<ProductPriceInfo> prices = new ArrayList<ProductPriceInfo>();

        // The connection comes from the application-wide DataBaseManager, for the database named
        // in Configuration.
        DataBaseManager dataBaseManager = DataBaseManager.getInstance(Application.getInstance().getApplication().getApplicationContext());
        IDataReader reader = dataBaseManager.getDbManager(Configuration.getDatabaseName()).getDbConnector().executeReader(query);

        while (reader.nextResult())
        {
            int name = reader.getOrdinal("Name");
            int netPrice = reader.getOrdinal("NetPrice");
            int grossPrice = reader.getOrdinal("GrossPrice");
            int discount = reader.getOrdinal("Discount");
            int unitId = reader.getOrdinal("UnitId");

            // The name read here is not used when an alternate name is given.
            String nameText = reader.isDBNull(name) ? "Konkretna cena" : reader.getString(name);
            BigDecimal netPriceValue = reader.isDBNull(netPrice) ? BigDecimal.ZERO : reader.getReal(netPrice);
            BigDecimal grossPriceValue = reader.isDBNull(grossPrice) ? BigDecimal.ZERO : reader.getReal(grossPrice);
            BigDecimal discountValue = reader.isDBNull(discount) ? BigDecimal.ZERO : reader.getReal(discount);
            Integer unitIdValue = reader.isDBNull(unitId) ? null : reader.getInt32(unitId);

            // Each row is converted from its own unit, so the shared multiplier is not modified.
            BigDecimal rowMultiplier = multiplier;

            // Dividing by the row's unit rate converts a row stored in another unit. Example: a
            // multiplier of 6 (target rate 6 over base rate 1) and a row recorded in a unit of
            // rate 6 give 6 / 6 = 1, so the price is kept. The fixed queries return UnitId 1, so
            // their rows are divided by the rate of unit 1.
            if(unitIdValue != null){
                ProductUnit productUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), unitIdValue);

                // A missing unit row falls back to a fake unit, as in initialize.
                if(productUnit == null) {
                    productUnit = ProductUnit.createFakeProductUnit(productWarehouse.getProductUniqueId(), unitIdValue);
                }

                rowMultiplier = rowMultiplier.divide(productUnit.getConversionRate(), MathContext.DECIMAL128);
            }

            ProductPriceInfo price = new ProductPriceInfo();
            // An alternate name replaces the name of every row, as for last customer prices, whose
            // query returns no name.
            price.setName(alternateName != null ? alternateName : nameText);
            price.setDiscount(discountValue);

            // Only the value in the requested form is scaled and rounded to two places; the tax
            // value is passed along with it to the setter.
            if (form == PriceForm.KNetto)
            {
                price.setNetPrice(DocumentMath.roundToBigDecimal(netPriceValue.multiply(rowMultiplier, MathContext.DECIMAL128), 2), taxValue);
            } else
            {
                price.setGrossPrice(DocumentMath.roundToBigDecimal(grossPriceValue.multiply(rowMultiplier, MathContext.DECIMAL128), 2), taxValue);
            }

            price.setDescription(description);
            price.setPriceType(priceType);

            prices.add(price);
        }

        reader.close();

        return prices;
    }

    /**
     * Collects every price that could apply to the product, in display order: price lists, group
     * discount, the group's preferred list, the group's category list, individual group and
     * customer prices, promotion, purchase price and last customer price. A null customer leaves
     * only the price lists, the promotion and, when allowed, the purchase price. Entries are not
     * deduplicated.
     */
    public static List<ProductPriceInfo> getPriceList(Customer customer, ProductWarehouse productWarehouse, TradeOperationType tradeOperation, Integer unitId, PriceForm form, Date currentDate, boolean viewPurchasePrice, BigDecimal conversionRate) throws Exception
    {
        List<ProductPriceInfo> prices = new ArrayList<ProductPriceInfo>();

        Product product = productWarehouse.getProduct();
        BigDecimal taxValue = getTaxValue(productWarehouse, tradeOperation);

        BigDecimal multiplier = BigDecimal.ONE;

        // Multiplier as in initialize, except that a null unitId picks the warehouse sale unit for
        // sales and the purchase unit otherwise.
        if(ParameterManager.getInteger(ParameterType.DetailSaveMode).intValue() != 1) {

            Integer baseUnitId = productWarehouse.getUnitId();
            ProductUnit baseProductUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), baseUnitId);

            if(baseProductUnit == null) {
                baseProductUnit = ProductUnit.createFakeProductUnit(productWarehouse.getProductUniqueId(), baseUnitId);
            }
            Integer newUnitId;
            if(unitId != null){
                newUnitId = unitId;
            } else {
                if (tradeOperation == TradeOperationType.Sale) {
                    newUnitId = productWarehouse.getSaleUnitId();
                } else {
                    newUnitId = productWarehouse.getPurchaseUnitId();
                }
            }
            ProductUnit newProductUnit = ProductUnit.find(productWarehouse.getProductUniqueId(), newUnitId);

            if(newProductUnit == null) {
                newProductUnit = ProductUnit.createFakeProductUnit(productWarehouse.getProductUniqueId(), newUnitId);
            }

            BigDecimal newUnitConversionRate = newProductUnit != null ? newProductUnit.getConversionRate() : BigDecimal.ONE;
            BigDecimal baseUnitConversionRate = baseProductUnit != null ? baseProductUnit.getConversionRate() : BigDecimal.ONE;

            multiplier = newUnitConversionRate.divide(baseUnitConversionRate, MathContext.DECIMAL128);
        }

        DbExecuteSingleQuery productPriceQuery = new DbExecuteSingleQuery();
        List<DbParameterSingleValue> parameterList = new ArrayList<DbParameterSingleValue>();

        // Every price list of the product, listed as default prices with zero discount.
        productPriceQuery.setQueryTemplate(
                "SELECT P.Name " +
                        ",PP.NetPrice, PP.GrossPrice, 0.0 as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId WHERE PP.ProductUniqueId=@ProductUniqueId");

        parameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
        productPriceQuery.addParameterListWithValue(parameterList);

        prices.addAll(loadPrices(productPriceQuery, productWarehouse, CalculatedPriceType.PriceDefault, taxValue, multiplier, form, PriceDefaultDescription));


        if (customer != null)
        {
            DbExecuteSingleQuery customerGroupQuery = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> customerGroupParameterList = new ArrayList<DbParameterSingleValue>();

            // Matches only when the group has no price list of its own and a non-zero discount;
            // every product price list is then listed again with the group discount. A group id
            // with no row gives nothing.
            customerGroupQuery.setQueryTemplate(
                    "SELECT P.Name,PP.NetPrice,PP.GrossPrice, coalesce( CG.Discount, 0.0 ) as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId JOIN dbo_CustomerGroup CG ON CG.GroupId=@GroupId WHERE PP.ProductUniqueId=@ProductUniqueId AND CG.PriceId IS NULL AND CG.Discount<>0.0");

            customerGroupParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            customerGroupParameterList.add(new DbParameterSingleValue("@GroupId", DbType.Integer, customer.getGroupId()));
            customerGroupQuery.addParameterListWithValue(customerGroupParameterList);

            prices.addAll(loadPrices(customerGroupQuery, productWarehouse, CalculatedPriceType.PriceCustomerGroup, taxValue, multiplier, form, PriceCustomerGroupDescription));
        }


        if (customer != null)
        {
            DbExecuteSingleQuery customerGroupPriceQuery = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> customerGroupPriceParameterList = new ArrayList<DbParameterSingleValue>();

            // The group's own price list, with the group discount or zero.
            customerGroupPriceQuery.setQueryTemplate(
                    "SELECT P.Name, PP.NetPrice, PP.GrossPrice, coalesce( CG.Discount, 0.0 ) as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId JOIN dbo_CustomerGroup CG ON CG.GroupId=@GroupId AND CG.PriceId=PP.PriceId WHERE PP.ProductUniqueId=@ProductUniqueId ");

            customerGroupPriceParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            customerGroupPriceParameterList.add(new DbParameterSingleValue("@GroupId", DbType.Integer, customer.getGroupId()));
            customerGroupPriceQuery.addParameterListWithValue(customerGroupPriceParameterList);

            prices.addAll(loadPrices(customerGroupPriceQuery, productWarehouse, CalculatedPriceType.PriceCustomerGroup, taxValue, multiplier, form, PriceCustomerGroupPrefDescription));
        }


        if (customer != null)
        {
            DbExecuteSingleQuery customerGroupPriceCategoryQuery = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> customerGroupPriceCategoryParameterList = new ArrayList<DbParameterSingleValue>();

            // The price list assigned to the group for the product's category, with that
            // assignment's discount.
            customerGroupPriceCategoryQuery.setQueryTemplate(
                    "SELECT P.Name, PP.NetPrice, PP.GrossPrice, coalesce( CGP.Discount, 0.0 ) as Discount, 1 as UnitId FROM dbo_ProductPrice PP JOIN dbo_Price P ON PP.PriceId=P.PriceId JOIN dbo_CustomerGroupPrice CGP ON CGP.GroupId = @GroupId AND CGP.CategoryId = @CategoryId WHERE PP.ProductUniqueId = @ProductUniqueId AND CGP.PriceId=PP.PriceId ");

            customerGroupPriceCategoryParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            customerGroupPriceCategoryParameterList.add(new DbParameterSingleValue("@GroupId", DbType.Integer, customer.getGroupId()));
            customerGroupPriceCategoryParameterList.add(new DbParameterSingleValue("@CategoryId", DbType.Integer, product.getCategoryId()));
            customerGroupPriceCategoryQuery.addParameterListWithValue(customerGroupPriceCategoryParameterList);

            prices.addAll(loadPrices(customerGroupPriceCategoryQuery, productWarehouse, CalculatedPriceType.PriceProductCategory, taxValue, multiplier, form, PriceProductCategoryDescription));
        }


        if (customer != null)
        {
            DbExecuteSingleQuery individualPriceCustomerGroupQuery = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> individualPriceCustomerGroupParameterList = new ArrayList<DbParameterSingleValue>();

            // Individual group prices with a positive mode: mode 2 takes the row's own net and
            // gross, other modes take the linked price list values, and only mode 1 keeps the row
            // discount. The outer joins keep a row even without a matching list or product price,
            // and loadPrices turns the resulting nulls into zero and the default name.
            individualPriceCustomerGroupQuery.setQueryTemplate(
                    "SELECT P.Name, case IP.PriceMode when 2 then IP.NetPrice else PP.NetPrice end as NetPrice, case IP.PriceMode when 2 then IP.GrossPrice else PP.GrossPrice end as GrossPrice, case IP.PriceMode when 1 then coalesce( IP.Discount, 0.0 ) else 0.0 end as Discount, 1 as UnitId FROM dbo_IndividualPrice IP LEFT OUTER JOIN dbo_Price P ON P.PriceId = IP.PriceId LEFT OUTER JOIN dbo_ProductPrice PP ON PP.ProductUniqueId = IP.ProductUniqueId AND P.PriceId = PP.PriceId WHERE IP.SourceType = @SourceType AND IP.SourceId = @SourceId AND IP.ProductUniqueId = @ProductUniqueId AND IP.PriceMode>0");

            individualPriceCustomerGroupParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            individualPriceCustomerGroupParameterList.add(new DbParameterSingleValue("@SourceType", DbType.Integer, PriceSourceType.AppCardCustomerPriceGroup.getValue()));
            individualPriceCustomerGroupParameterList.add(new DbParameterSingleValue("@SourceId", DbType.Integer, customer.getGroupId()));
            individualPriceCustomerGroupQuery.addParameterListWithValue(individualPriceCustomerGroupParameterList);

            prices.addAll(loadPrices(individualPriceCustomerGroupQuery, productWarehouse, CalculatedPriceType.PriceIndvCustomerGroup, taxValue, multiplier, form, PriceIndvCustomerGroupDescription));

        }


        if (customer != null)
        {
            DbExecuteSingleQuery individualPriceCustomerQuery = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> individualPriceCustomerParameterList = new ArrayList<DbParameterSingleValue>();

            // Same query for the customer's own individual prices, keyed by customer id.
            individualPriceCustomerQuery.setQueryTemplate(
                    "SELECT P.Name, case IP.PriceMode when 2 then IP.NetPrice else PP.NetPrice end as NetPrice, case IP.PriceMode when 2 then IP.GrossPrice else PP.GrossPrice end as GrossPrice, case IP.PriceMode when 1 then coalesce( IP.Discount, 0.0 ) else 0.0 end as Discount, 1 as UnitId FROM dbo_IndividualPrice IP LEFT OUTER JOIN dbo_Price P ON P.PriceId = IP.PriceId LEFT OUTER JOIN dbo_ProductPrice PP ON PP.ProductUniqueId = IP.ProductUniqueId AND P.PriceId = PP.PriceId WHERE IP.SourceType = @SourceType AND IP.SourceId = @SourceId AND IP.ProductUniqueId = @ProductUniqueId AND IP.PriceMode>0");

            individualPriceCustomerParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            individualPriceCustomerParameterList.add(new DbParameterSingleValue("@SourceType", DbType.Integer, PriceSourceType.AppCardCustomer.getValue()));
            individualPriceCustomerParameterList.add(new DbParameterSingleValue("@SourceId", DbType.Integer, customer.getCustomerId()));
            individualPriceCustomerQuery.addParameterListWithValue(individualPriceCustomerParameterList);

            prices.addAll(loadPrices(individualPriceCustomerQuery, productWarehouse, CalculatedPriceType.PriceIndvCustomer, taxValue, multiplier, form, PriceIndvCustomerDescription));

        }


        // The promotion is listed when a date is given, the customer is absent or in promotion,
        // and the date lies inside the product's window. Here Date.compareTo compares full
        // timestamps, while calculate compares through DateComparator.
        if (currentDate != null && (customer == null || (customer != null && customer.isInPromotion())) &&
                product.getPromoDateBeg() != null && product.getPromoDateEnd() != null && currentDate.compareTo(product.getPromoDateBeg()) >= 0 && currentDate.compareTo(product.getPromoDateEnd()) <= 0)
        {
            ProductPriceInfo priceInfo = new ProductPriceInfo();
            priceInfo.setPriceType(CalculatedPriceType.PricePromotional);
            priceInfo.setName(PricePromotionalName);
            priceInfo.setDescription(PricePromotionalDescription);

            if (form == PriceForm.KNetto)
            {
                priceInfo.setNetPrice(DocumentMath.roundToBigDecimal((product.getPromoNetPrice() == null ? BigDecimal.ZERO : product.getPromoNetPrice()).multiply(multiplier, MathContext.DECIMAL128), 2), taxValue);
            } else
            {
                priceInfo.setGrossPrice(DocumentMath.roundToBigDecimal((product.getPromoGrossPrice() == null ? BigDecimal.ZERO : product.getPromoGrossPrice()).multiply(multiplier, MathContext.DECIMAL128), 2), taxValue);
            }

            // A non-discountable promotion keeps the promo price with zero discount. A
            // discountable one with a non-zero percent shows that percent on the warehouse default
            // list price, scaled the same way. If that price row is missing, the price becomes
            // zero and the entry is skipped below.
            if (!product.isPromoPriceDiscountable())
            {
                priceInfo.setDiscount(BigDecimal.ZERO);
            } else if (product.getPromoDiscountPercent() != null && product.getPromoDiscountPercent().compareTo(BigDecimal.ZERO) != 0)
            {
                priceInfo.setDiscount(product.getPromoDiscountPercent());
                priceInfo.setDescription(PricePromotionalDiscountDescription);

                ProductPrice promoProductPrice = null;
                if (productWarehouse.getDefaultPriceId() != null)
                {
                    EntityIdentity promoProductPriceIdentity = new EntityIdentity();
                    promoProductPriceIdentity.addValue("ProductUniqueId", productWarehouse.getProductUniqueId());
                    promoProductPriceIdentity.addValue("PriceId", productWarehouse.getDefaultPriceId());

                    // A new repository is made here because a static method cannot reach the
                    // instance repositories.
                    ProductPriceRepository productPriceRepository = new ProductPriceRepository(null);
                    promoProductPrice = (ProductPrice) productPriceRepository.find(promoProductPriceIdentity);
                }

                BigDecimal netPrice = BigDecimal.ZERO;
                BigDecimal grossPrice = BigDecimal.ZERO;

                if (promoProductPrice != null)
                {
                    netPrice = promoProductPrice.getNetPrice();
                    grossPrice = promoProductPrice.getGrossPrice();
                }

                if (form == PriceForm.KNetto)
                {
                    priceInfo.setNetPrice(DocumentMath.roundToBigDecimal((netPrice == null ? BigDecimal.ZERO : netPrice).multiply(multiplier, MathContext.DECIMAL128), 2), taxValue);
                } else
                {
                    priceInfo.setGrossPrice(DocumentMath.roundToBigDecimal((grossPrice == null ? BigDecimal.ZERO : grossPrice).multiply(multiplier, MathContext.DECIMAL128), 2), taxValue);
                }
            }

            // Value comparison: a promotional price that is zero, also after rounding, is not
            // added.
            if (priceInfo.getNetPrice().compareTo(BigDecimal.ZERO) != 0 && priceInfo.getGrossPrice().compareTo(BigDecimal.ZERO) != 0)
                prices.add(priceInfo);

        }


        // Shown only when the caller asks and the ViewPurchasePrices parameter allows it; it uses
        // the purchase tax rate whatever the operation, and no price type is set here.
        if (viewPurchasePrice && ParameterManager.getBoolean(ParameterType.ViewPurchasePrices))
        {
            ProductPriceInfo priceInfo = new ProductPriceInfo();
            priceInfo.setName(PricePurchaseName);
            priceInfo.setDescription(PricePurchaseDescription);

            if (form == PriceForm.KNetto)
            {
                priceInfo.setNetPrice(DocumentMath.roundToBigDecimal((productWarehouse.getPurchaseNetPrice() == null ? BigDecimal.ZERO : productWarehouse.getPurchaseNetPrice()).multiply(multiplier, MathContext.DECIMAL128), 2), productWarehouse.getProduct().getTaxPurchaseValue());
            } else
            {
                priceInfo.setGrossPrice(DocumentMath.roundToBigDecimal((productWarehouse.getPurchaseGrossPrice() == null ? BigDecimal.ZERO : productWarehouse.getPurchaseGrossPrice()).multiply(multiplier, MathContext.DECIMAL128), 2), productWarehouse.getProduct().getTaxPurchaseValue());
            }

            prices.add(priceInfo);

        }


        if (customer != null)
        {
            DbExecuteSingleQuery lastPriceQuery = new DbExecuteSingleQuery();
            List<DbParameterSingleValue> lastPriceParameterList = new ArrayList<DbParameterSingleValue>();

            // Takes the most recent document of type Faktura, Paragon or ZamowienieOdb, by
            // IssueDate, that belongs to the customer and contains the product. From it one detail
            // line of the product is read with its own UnitId, so loadPrices converts that line
            // from its unit.
            lastPriceQuery.setQueryTemplate(
                    "SELECT null as Name, DD.NetPrice, DD.GrossPrice, coalesce( DD.Discount, 0.0 ) as Discount, DD.UnitId FROM dbo_DocumentDetail DD WHERE DD.ProductUniqueId = @ProductUniqueId AND DD.TradeDocumentId IN " +
                            "  (SELECT D.DocumentId " +
                            "     FROM dbo_Document D " +
                            "    WHERE D.Type IN ( @Type1, @Type2, @Type3 ) " +
                            "      AND D.CustomerId = @CustomerId " +
                            "      AND D.DocumentId IN " +
                            "      (SELECT DD2.TradeDocumentId " +
                            "         FROM dbo_DocumentDetail DD2 " +
                            "        WHERE DD2.ProductUniqueId = @ProductUniqueId " +
                            "          AND DD2.TradeDocumentId = D.DocumentId )" +
                            "      ORDER BY D.IssueDate DESC limit 1)" +
                            "  limit 1");

            lastPriceParameterList.add(new DbParameterSingleValue("@ProductUniqueId", DbType.Integer, productWarehouse.getProductUniqueId()));
            lastPriceParameterList.add(new DbParameterSingleValue("@CustomerId", DbType.Integer, customer.getCustomerId()));
            lastPriceParameterList.add(new DbParameterSingleValue("@Type1", DbType.Integer, DocumentType.Faktura.getValue()));
            lastPriceParameterList.add(new DbParameterSingleValue("@Type2", DbType.Integer, DocumentType.Paragon.getValue()));
            lastPriceParameterList.add(new DbParameterSingleValue("@Type3", DbType.Integer, DocumentType.ZamowienieOdb.getValue()));
            lastPriceQuery.addParameterListWithValue(lastPriceParameterList);

            // The query returns a null name, so the fixed last-price name is passed as the
            // alternate name.
            prices.addAll(loadPrices(lastPriceQuery, productWarehouse, CalculatedPriceType.PriceLastCustomerPrice, taxValue, multiplier, form, PriceLastCustomerPriceDescription, PriceLastCustomerPriceName));
        }

        return prices;
    }
}
