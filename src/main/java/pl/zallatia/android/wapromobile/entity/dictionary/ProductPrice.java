/*
 * Holds one price of a product, keyed by product unique id and price id, with net and gross
 * amounts kept in step through the product's sale tax rate. Setting either amount recalculates the
 * other. setProduct registers a listener on the product so that gross is recalculated when the tax
 * changes. The shared isUpdatePrice flag lets the first recalculation run and blocks the opposite
 * one it would start. Lookups build the two-key identity and go through ProductPriceRepository.
 * PriceId is the only property validated.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Data.SqlClient.DbExecuteSingleQuery;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;

public class ProductPrice extends BasePersistanceEntityElement {
    /**
     * Entity descriptor shared by every instance made through the no-argument and four-argument
     * constructors.
     */
    private final static Entity _entity = new Entity(EntityType.ProductPrice.getValue());
    private Integer _productUniqueId;
    private Integer _priceId;
    private BigDecimal _netPrice;
    private BigDecimal _grossPrice;
    private String _name;
    private static final String FieldPriceIdLabel = "Nazwa";

    public ProductPrice() {
        super(_entity);
    }

    public ProductPrice(Entity entity) { super(entity); }

    public ProductPrice(Entity entity, EntityIdentity id){
        super(entity);
        setIdentity(id);
    }

    /**
     * Fields are assigned directly rather than through the setters. Neither price is recalculated
     * from the other, no property change is raised and the element is not marked modified, so both
     * amounts stay exactly as given.
     */
    public ProductPrice(Integer productUniqueId, Integer priceId, BigDecimal netPrice, BigDecimal grossPrice) {
        this(_entity);
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("ProductUniqueId", productUniqueId);
        identity.addValue("PriceId", priceId);
        setIdentity(identity);
        _productUniqueId = productUniqueId;
        _priceId = priceId;
        _netPrice = netPrice;
        _grossPrice = grossPrice;
    }

    public Integer getProductUniqueId() {
        return _productUniqueId;
    }

    public void setProductUniqueId(Integer productUniqueId) throws Exception {
        _productUniqueId = productUniqueId;
        onPropertyChange("ProductUniqueId", _productUniqueId);
        modified();
    }

    public Integer getPriceId() {
        return _priceId;
    }

    public void setPriceId(Integer priceId) throws Exception {
        _priceId = priceId;
        onPropertyChange("PriceId", _priceId);
        modified();
    }

    public BigDecimal getNetPrice() {
        return _netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) throws Exception {
        // This compares references. Passing the very instance already held skips recalculation,
        // while any other instance, even of equal value, triggers it.
        boolean priceChanged = _netPrice != netPrice;
        _netPrice = netPrice;
        if(priceChanged){
            // Runs before the notification below, so NetPrice listeners already see the derived
            // gross. The gross setter reached from here raises its own GrossPrice notification
            // first.
            updateGrossPrice();
        }
        onPropertyChange("NetPrice", _netPrice);
        modified();
    }

    public BigDecimal getGrossPrice() {
        return _grossPrice;
    }

    public void setGrossPrice(BigDecimal grossPrice) throws Exception {
        boolean priceChanged = _grossPrice != grossPrice;
        _grossPrice = grossPrice;
        if(priceChanged){
            // Example: with tax 23, gross 123 gives a divisor of 1.23 and a net of 100. The gross
            // recalculation inside the nested net setter is skipped because the flag is already
            // set.
            updateNetPrice();
        }
        onPropertyChange("GrossPrice", _grossPrice);
        modified();
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        // Plain assignment: no property change is raised and the element is not marked modified.
        _name = name;
    }

    public static ProductPrice find(Integer productUniqueId, Integer priceId) throws Exception {
        ProductPriceRepository repository = new ProductPriceRepository(null);
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("ProductUniqueId", productUniqueId);
        identity.addValue("PriceId", priceId);
        // The identity keys match the names used by the four-argument constructor. The repository
        // result is cast, so it must be a ProductPrice.
        return (ProductPrice)repository.find(identity);
    }

    public static ProductPrice find(DbExecuteSingleQuery query, Integer productUniqueId, Integer priceId) throws Exception {
        ProductPriceRepository repository = new ProductPriceRepository(null);
        EntityIdentity identity = new EntityIdentity();
        identity.addValue("ProductUniqueId", productUniqueId);
        identity.addValue("PriceId", priceId);
        // Same two-key lookup as above, but run through the supplied query.
        return (ProductPrice)repository.find(query, identity);
    }

    public void prepareNew(){
        setState(EntityState.New);
    }

    private Boolean _isDefault = false;

    public Boolean getIsDefault()
    {
        return _isDefault;
    }

    public void setIsDefault(Boolean value) throws Exception {
        _isDefault = value;
        // Listeners are notified, but unlike the price setters the element is not marked modified.
        onPropertyChange("IsDefault", _isDefault);
    }

    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception {
        PropertyValidation propertyValidation = null;
        // PriceId is checked only when isConnectionAvailable allows it, using the label constant
        // above. Every other property yields null.
        if(isConnectionAvailable(propertyName)) {
            if (propertyName.equals("PriceId")) {
                propertyValidation = EntityValidationHelper.validateId(propertyName, FieldPriceIdLabel, _priceId, true);
            }
        }

        return propertyValidation;
    }

    private OnValueChange _purchaseTaxChanged = new OnValueChange() {
        @Override
        public void changed() throws Exception {
            // Fired by the product when its sale tax changes. Gross follows the new rate while net
            // stays as it is.
            updateGrossPrice();
        }
    };

    private Product _product;

    public void setProduct(Product product)
    {
        _product = product;
        // The listener is attached after the assignment, and a null product throws here. Until a
        // product is set, getTaxSaleValue returns null, so setting either price clears the other.
        _product.setOnChangeSaleTax(_purchaseTaxChanged);
    }

    // Guards against the net/gross setters recursively recalculating each other
    boolean isUpdatePrice = false;
    /**
     * Gross = net + net * tax% rounded to 2 places, e.g. net 100, tax 23 gives 100 + 23.00 = 123.
     * Float arithmetic is used, and the result is set to 2 decimal places.
     */
    private void updateGrossPrice() throws Exception {
        // If a recalculation is already in progress this does nothing, which ends the
        // net-gross-net cycle after one step.
        if(!isUpdatePrice){
            isUpdatePrice = true;
            if(_netPrice != null && getTaxSaleValue() != null) {
                setGrossPrice(new BigDecimal(_netPrice.floatValue() + (float) SysUtils.zaokr(_netPrice.floatValue() * (getTaxSaleValue().floatValue() * 0.01f), 2)).setScale(2, RoundingMode.HALF_UP));
            }
            else{
                // Without a net price or a tax rate gross cannot be derived, and gross is cleared.
                _grossPrice = null;
            }
            // Reset so that later edits recalculate again. An exception from the nested setter
            // skips this reset and leaves recalculation blocked.
            isUpdatePrice = false;
        }
    }

    private void updateNetPrice() throws Exception {
        if(!isUpdatePrice) {
            isUpdatePrice = true;
            if(_grossPrice != null && getTaxSaleValue() != null) {
                // The divisor is 1 plus the tax percentage as a fraction, rounded to 2 places;
                // with tax 23 it is 1.23.
                BigDecimal taxRate = new BigDecimal(SysUtils.zaokr(1 + (getTaxSaleValue().floatValue() * 0.01f), 2));
                // The quotient uses 34-digit precision and, unlike gross, is not set to 2 decimal
                // places.
                setNetPrice(new BigDecimal(_grossPrice.floatValue()).divide(taxRate, MathContext.DECIMAL128));
            }
            else{
                // Without gross or tax rate, net is cleared.
                _netPrice = null;
            }
            isUpdatePrice = false;
        }
    }

    private BigDecimal getTaxSaleValue(){
        // Null when no product is attached or the product reports no rate. Both recalculations
        // treat that as clearing the other price.
        return _product != null ? _product.getTaxSaleValue() : null;
    }
}
