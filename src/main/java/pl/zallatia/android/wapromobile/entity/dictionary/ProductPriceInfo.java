/*
 * Carries a named price with net and gross amounts, a discount and a CalculatedPriceType, under
 * the ProductPrice entity type. The one-argument amount setters store a single value. The
 * two-argument setters take a tax rate and derive the other amount through DocumentMath, so the
 * pair stays consistent only when those are used. clone builds a fresh instance field by field.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.document.DocumentMath;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class ProductPriceInfo extends BasePersistanceEntityElement implements Cloneable
{
    private final static Entity _entity = new Entity(EntityType.ProductPrice.getValue());
    private BigDecimal _netPrice;
    private BigDecimal _grossPrice;
    private String _name;
    private String _description;
    private CalculatedPriceType _priceType;
    private BigDecimal _discount;

    /**
     * Only this constructor starts the amounts and discount at zero. The constructors taking an
     * entity leave them null.
     */
    public ProductPriceInfo() {
        super(_entity);

        _netPrice = BigDecimal.ZERO;
        _grossPrice = BigDecimal.ZERO;
        _discount = BigDecimal.ZERO;
    }

    public ProductPriceInfo(Entity entity, EntityIdentity id){
        super(entity);
        setIdentity(id);
    }

    public ProductPriceInfo(Entity entity) { super(entity); }

    public Object clone() throws CloneNotSupportedException
    {
        // Built through the no-argument constructor, so the copy gets the default entity and
        // carries no identity from this object.
        ProductPriceInfo productPriceInfo = new ProductPriceInfo();
        productPriceInfo._name = Cloner.clone(this._name);
        productPriceInfo._description = Cloner.clone(this._description);

        // The price type is looked up again from its value rather than copied. A null price type
        // throws NullPointerException here.
        productPriceInfo._priceType = CalculatedPriceType.getProductPriceType(this._priceType.getValue());

        productPriceInfo._netPrice = Cloner.clone(this._netPrice);
        productPriceInfo._grossPrice = Cloner.clone(this._grossPrice);
        productPriceInfo._discount = Cloner.clone(this._discount);
        return productPriceInfo;
    }

    public BigDecimal getNetPrice() {
        return _netPrice;
    }

    public void setNetPrice(BigDecimal netPrice) {
        _netPrice = netPrice;
    }

    public BigDecimal getGrossPrice() {
        return _grossPrice;
    }

    public void setGrossPrice(BigDecimal grossPrice) { _grossPrice = grossPrice; }

    public BigDecimal getDiscount() {
        return _discount;
    }

    public void setDiscount(BigDecimal discount) { _discount = discount; }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getDescription() { return _description; }

    public void setDescription(String description) { this._description = description; }

    public CalculatedPriceType getPriceType()
    {
        return _priceType;
    }

    public void setPriceType(CalculatedPriceType _priceType)
    {
        this._priceType = _priceType;
    }

    /**
     * Gross is derived from the given net with the supplied rate; the overload below does the
     * reverse, deriving net from gross.
     */
    public void setNetPrice(BigDecimal netPrice, BigDecimal taxRate){
        _netPrice = netPrice;
        _grossPrice = DocumentMath.calculateGross(netPrice, taxRate);
    }

    public void setGrossPrice(BigDecimal grossPrice, BigDecimal taxRate){
        _grossPrice = grossPrice;
        _netPrice = DocumentMath.calculateNet(grossPrice, taxRate);
    }

    public int compareTo(ProductPriceInfo operand)
    {
        return 0;
    }
}
