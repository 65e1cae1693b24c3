/*
 * Holds one product price set for a single customer or customer group as a persistent entity,
 * identified by source type, source id and product unique id. Property setters store the value,
 * raise onPropertyChange and mark the entity modified. The net and gross setters also recompute
 * each other from the attached product's sale tax rate, and isUpdatePrice stops them from looping.
 * Price-list values come from a ProductPrice list given to setPriceList and matched on _priceId in
 * updateProductPrice. Customer and group names are looked up lazily and cached until the matching
 * source id changes, and getValidateInfo checks fields depending on source type and price mode.
 */
package pl.zallatia.android.wapromobile.entity.dictionary;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Validation.PropertyValidation;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.List;

import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.product.Product;
import pl.zallatia.android.wapromobile.entity.sku.PriceSourceType;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;

public class IndividualPrice extends BasePersistanceEntityElement {

    /**
     * Shared entity descriptor used by the no-argument and field constructors, so every instance
     * made through them carries the IndividualPrice entity type.
     */
    private final static Entity _entity = new Entity(EntityType.IndividualPrice.getValue());
    private Customer _customer;
    private CustomerGroup _customerGroup;
    /**
     * Candidate prices for the product; updateProductPrice picks the entry whose price id equals
     * _priceId. Starts empty, so the search finds nothing until setPriceList supplies entries.
     */
    private List<ProductPrice> _productPriceList;
    private Integer _sourceType;
    /**
     * Customer id; the field constructor fills it only when the source type is AppCardCustomer,
     * and it is validated with the flag set only in that case.
     */
    private Integer _sourceId;
    private Integer _productUniqueId;
    private Integer _priceId;
    private BigDecimal _discount;
    private BigDecimal _netPrice;
    private BigDecimal _grossPrice;
    private String _individualIndex;
    private String _individualName;
    /**
     * With 0, getValidateInfo checks PriceId; with 2 it checks NetPrice and GrossPrice.
     * setPriceProductMode writes only these two values.
     */
    private Integer _priceMode;
    /**
     * Customer group id; the field constructor fills it only for AppCardCustomerPriceGroup, and it
     * is validated with the flag set only then.
     */
    private Integer _sourceId2;


    private final static String FieldPriceIddLabel = "Cennik";
    private final static String FieldNetPriceLabel = "Cena netto";
    private final static String FieldGrossPriceLabel = "Cena brutto";
    private final static String FieldCustomerLabel = "Kontrahent";
    private final static String FieldCustomerGroupLabel = "Grupa kontrahenta";
    /**
     * Boolean view of _priceMode: true for mode 0, false otherwise.
     */
    private Boolean _priceProductMode;
    /**
     * Net price of the matched ProductPrice entry, written by updateProductPrice; it keeps its old
     * value when no entry matches.
     */
    private BigDecimal _netPriceWithProductPrice;
    private BigDecimal _grossPriceWithProductPrice;
    private Product _product;

    /**
     * Builds the same three-part identity the field constructor assigns, so a record made from
     * given source type, source id and product id is found with those same three values.
     */
    public static IndividualPrice find(Integer sourceType, Integer sourceId, Integer productUniqueId) throws Exception {

        IndividualPriceRepository individualPriceRepository = new IndividualPriceRepository(null);
        EntityIdentity entityIdentity = new EntityIdentity();
        entityIdentity.addValue("SourceType", sourceType);
        entityIdentity.addValue("SourceId", sourceId);
        entityIdentity.addValue("ProductUniqueId", productUniqueId);

        return (IndividualPrice) individualPriceRepository.find(entityIdentity);
    }

    /**
     * The list is created here so updateProductPrice can iterate before setPriceList is ever
     * called.
     */
    public IndividualPrice(Entity entity) {
        super(entity);
        _productPriceList = new ArrayList<>();
    }

    public IndividualPrice(Entity entity, EntityIdentity entityIdentity) {
        super(entity);
        _productPriceList = new ArrayList<>();
        super.setIdentity(entityIdentity);
    }

    public IndividualPrice() {
        this(_entity);
    }

    /**
     * Fills fields directly instead of through the setters, so no change events fire, the entity
     * is not marked modified and net and gross are not recomputed from each other. sourceType must
     * be non-null because it is compared with equals. sourceId always goes into the identity, but
     * into _sourceId only for a customer source and into _sourceId2 only for a customer price
     * group source; for any other type both stay null.
     */
    public IndividualPrice(Integer sourceType, Integer sourceId, Integer productUniqueId,
                           String individualIndex, String individualName, Integer priceMode,
                           Integer priceId, BigDecimal discount, BigDecimal netPrice, BigDecimal grossPrice) {
        this(_entity);
        EntityIdentity entityIdentity = new EntityIdentity();
        entityIdentity.addValue("SourceType", sourceType);
        entityIdentity.addValue("SourceId", sourceId);
        entityIdentity.addValue("ProductUniqueId", productUniqueId);

        super.setIdentity(entityIdentity);

        _sourceType = sourceType;
        if (sourceType.equals(PriceSourceType.AppCardCustomer.getValue())) {
            _sourceId = sourceId;
        }
        _productUniqueId = productUniqueId;
        _individualIndex = individualIndex;
        _individualName = individualName;
        _priceMode = priceMode;
        _priceId = priceId;
        _discount = discount;
        _netPrice = netPrice;
        _grossPrice = grossPrice;
        if (sourceType.equals(PriceSourceType.AppCardCustomerPriceGroup.getValue())) {
            _sourceId2 = sourceId;
        }
        // priceMode must be non-null here; 0 gives true and any other value gives false.
        _priceProductMode = _priceMode == 0;
    }

    public Integer getSourceType() {
        return _sourceType;
    }

    public void setSourceType(Integer value) throws Exception {
        _sourceType = value;
        this.onPropertyChange("SourceType", value);
        this.modified();
    }

    public Integer getSourceId() {
        return _sourceId;
    }

    public void setSourceId(Integer value) throws Exception {
        // Dropping the cached customer makes getCustomerName look it up again for the new id.
        _sourceId = value;
        _customer = null;
        this.onPropertyChange("SourceId", value);
        this.modified();
    }

    public Integer getSourceId2() {
        return _sourceId2;
    }

    public void setSourceId2(Integer value) throws Exception {
        _sourceId2 = value;
        // Dropping the cached group makes getCustGroupName look it up again for the new id.
        _customerGroup = null;
        this.onPropertyChange("SourceId2", value);
        this.modified();
    }

    public Integer getProductUniqueId() {
        return _productUniqueId;
    }

    public void setProductUniqueId(Integer value) throws Exception {
        _productUniqueId = value;
        this.onPropertyChange("ProductUniqueId", value);
        this.modified();
    }

    public String getIndividualIndex() {
        return _individualIndex;
    }

    public void setIndividualIndex(String value) throws Exception {
        _individualIndex = value;
        this.onPropertyChange("IndividualIndex", value);
        this.modified();
    }

    public String getIndividualName() {
        return _individualName;
    }

    public void setIndividualName(String value) throws Exception {
        _individualName = value;
        this.onPropertyChange("IndividualName", value);
        this.modified();
    }

    public Integer getPriceMode() {
        return _priceMode;
    }

    public void setPriceMode(Integer value) throws Exception {
        _priceMode = value;
        this.onPropertyChange("PriceMode", value);
        this.modified();
    }

    public Integer getPriceId() {
        return _priceId;
    }

    public void setPriceId(Integer value) throws Exception {
        _priceId = value;
        // Recomputed before the change event, so PriceId listeners already see the new price-list
        // net and gross values.
        updateProductPrice();
        this.onPropertyChange("PriceId", _priceId);
        this.modified();
    }

    public BigDecimal getDiscount() {
        return _discount;
    }

    public void setDiscount(BigDecimal value) throws Exception {
        _discount = value;
        this.onPropertyChange("Discount", value);
        this.modified();
    }

    public BigDecimal getNetPrice() {
        return _netPrice;
    }

    public void setNetPrice(BigDecimal value) throws Exception {
        // Compares references, not values: passing the object already held skips the gross
        // recomputation, while an equal but distinct BigDecimal still runs it. Trace:
        // setNetPrice(a) calls updateGrossPrice, which sets isUpdatePrice and calls
        // setGrossPrice(g). That call reaches updateNetPrice, which sees the flag and returns, so
        // the net price keeps the value a.
        boolean reference = (_netPrice != value);
        _netPrice = value;

        if (reference)
            updateGrossPrice();
        this.onPropertyChange("NetPrice", _netPrice);
        this.modified();
    }

    public BigDecimal getGrossPrice() {
        return _grossPrice;
    }

    public void setGrossPrice(BigDecimal value) throws Exception {
        // Mirror of setNetPrice: a new gross object recomputes the net price, and the flag stops
        // the nested setNetPrice from recalculating gross again.
        boolean reference = (_grossPrice != value);
        _grossPrice = value;
        if (reference)
            updateNetPrice();
        this.onPropertyChange("GrossPrice", _grossPrice);
        this.modified();
    }

    public Boolean getPriceProductMode() {
        return _priceProductMode;
    }

    public void setPriceProductMode(Boolean value) throws Exception {
        _priceProductMode = value;
        // true maps to mode 0 and false to mode 2. setPriceMode fires its own PriceMode event
        // before the PriceProductMode event below.
        setPriceMode(value ? 0 : 2);
        this.onPropertyChange("PriceProductMode", _priceProductMode);
        this.modified();
    }

    public BigDecimal getNetPriceWithProductPrice() {
        return _netPriceWithProductPrice;
    }

    public void setNetPriceWithProductPrice(BigDecimal value) throws Exception {
        _netPriceWithProductPrice = value;
        this.onPropertyChange("NetPriceWithProductPrice", _netPriceWithProductPrice);
        this.modified();
    }

    public BigDecimal getGrossPriceWithProductPrice() {
        return _grossPriceWithProductPrice;
    }

    public void setGrossPriceWithProductPrice(BigDecimal value) throws Exception {
        _grossPriceWithProductPrice = value;
        this.onPropertyChange("GrossPriceWithProductPrice", _grossPriceWithProductPrice);
        this.modified();
    }

    /**
     * Scans the list in order and stops at the first entry whose price id equals _priceId, so
     * every entry needs a non-null price id for equals. If _priceId is null or nothing matches,
     * the derived prices keep their old values. Example: _priceId 3 with entries of ids 1 and 3
     * takes net and gross from the second entry.
     */
    public void updateProductPrice() throws Exception {
        if (_priceId != null) {
            ProductPrice productPrice = null;
            for (ProductPrice productTmp : _productPriceList) {
                if (productTmp.getPriceId().equals(_priceId)) {
                    productPrice = productTmp;
                    break;
                }
            }

            if (productPrice != null) {
                BigDecimal netPriceWithProductPrice = productPrice.getNetPrice();
                BigDecimal grossPriceWithProductPrice = productPrice.getGrossPrice();

                setNetPriceWithProductPrice(netPriceWithProductPrice);
                setGrossPriceWithProductPrice(grossPriceWithProductPrice);
            }
        }

    }

    public PropertyValidation getValidateInfo(String fieldName) throws Exception {
        // When isConnectionAvailable is false for the field, no validation info is returned.
        if (!isConnectionAvailable(fieldName))
            return null;

        if (fieldName.equals("SourceId")) {
            // The last argument is true only when the source type matches, so the customer id and
            // the customer group id are each checked with that flag only for their own source
            // type.
            return EntityValidationHelper.validateId(fieldName, FieldCustomerLabel,
                    _sourceId,
                    getSourceType().equals(PriceSourceType.AppCardCustomer.getValue()));
        } else if (fieldName.equals("SourceId2")) {
            return EntityValidationHelper.validateId(fieldName, FieldCustomerGroupLabel,
                    _sourceId2,
                    getSourceType().equals(PriceSourceType.AppCardCustomerPriceGroup.getValue()));
        } else if (fieldName.equals("NetPrice")) {
            // NetPrice and GrossPrice are checked with the flag set only in price mode 2, and
            // PriceId only in mode 0.
            return EntityValidationHelper.validateBigDecimal(fieldName,
                    FieldNetPriceLabel,
                    _netPrice,
                    _priceMode == 2,
                    0.0,
                    null);
        } else if (fieldName.equals("GrossPrice")) {
            return EntityValidationHelper.validateBigDecimal(fieldName,
                    FieldGrossPriceLabel,
                    _grossPrice,
                    _priceMode == 2,
                    0.0,
                    null);
        } else if (fieldName.equals("PriceId")) {
            return EntityValidationHelper.validateId(fieldName,
                    FieldPriceIddLabel,
                    _priceId,
                    _priceMode == 0);
        } else {
            return null;
        }
    }

    /**
     * Sets the New state first, then turns price product mode off, which writes price mode 2 so
     * net and gross become the checked fields, then sets the customer source type. Each setter
     * fires its event and marks the entity modified.
     */
    public void prepareNew() throws Exception {
        this.setState(EntityState.New);
        setPriceProductMode(false);
        setSourceType(PriceSourceType.AppCardCustomer.getValue());
    }

    /**
     * Looks up the customer lazily and caches it after the first success, until the source id
     * changes. A failed lookup is handled and an empty name is returned, and the lookup is tried
     * again on the next call.
     */
    public CharSequence getCustomerName() {
        if (_customer == null)
            try {
                _customer = Customer.find(_sourceId);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        return _customer != null ? _customer.getName() : "";
    }

    /**
     * Replaces the list reference without recomputing anything; the derived prices change only on
     * the next setPriceId or updateProductPrice call.
     */
    public void setPriceList(List<ProductPrice> priceList) {
        _productPriceList = priceList;
    }

    public List<ProductPrice> getProductPriceList() {
        return _productPriceList;
    }

    /**
     * Uses the same lazy lookup and caching as getCustomerName, keyed on _sourceId2 and reset by
     * setSourceId2.
     */
    public String getCustGroupName() {
        if (_customerGroup == null)
            try {
                _customerGroup = CustomerGroup.find(_sourceId2);
            } catch (Exception e) {
                ExceptionHandler.handleException(e);
            }
        return _customerGroup != null ? _customerGroup.getName() : "";
    }

    // Guards against net and gross price updates triggering each other endlessly
    boolean isUpdatePrice = false;

    /**
     * Gross = net + tax, with the tax rounded to 2 places. Example: net 100 at a 23% rate gives
     * tax 23.00 and gross 123. The math runs in float, so the result can carry binary fractions.
     * Without a net price or a tax rate, the gross price is cleared instead.
     */
    private void updateGrossPrice() throws Exception {
        if (isUpdatePrice == false) {
            isUpdatePrice = true;
            if (_netPrice != null && getTaxSaleValue() != null) {
                float netValue = _netPrice.floatValue();
                float tax = getTaxSaleValue().floatValue();
                float taxValue = (float) SysUtils.zaokr((netValue * (tax * 0.01f)), 2);
                setGrossPrice(new BigDecimal(netValue + taxValue));
            } else {
                setGrossPrice(null);
            }
            isUpdatePrice = false;
        }
    }

    /**
     * Net = gross / (1 + rate/100), with the factor rounded to 2 places and divided at DECIMAL128.
     * Example: 123 / 1.23 = 100. Without a gross price or a tax rate, the net price is cleared
     * instead.
     */
    private void updateNetPrice() throws Exception {
        if (!isUpdatePrice) {
            isUpdatePrice = true;
            if (_grossPrice != null && getTaxSaleValue() != null) {
                float grossValue = _grossPrice.floatValue();
                float tax = getTaxSaleValue().floatValue();
                BigDecimal val = new BigDecimal(SysUtils.zaokr((tax * 0.01f) + 1.0f, 2));
                setNetPrice(new BigDecimal(grossValue).divide(val, MathContext.DECIMAL128));
            } else {
                setNetPrice(null);
            }
            isUpdatePrice = false;
        }
    }

    /**
     * Null when no product is attached, and then each net or gross recomputation clears the other
     * price.
     */
    private BigDecimal getTaxSaleValue() {
        return _product != null ? _product.getTaxSaleValue() : null;
    }

    /**
     * Recomputes gross from the current net price whenever the product reports a changed sale tax.
     */
    private OnValueChange _purchaseTaxChanged = new OnValueChange() {
        @Override
        public void changed() throws Exception {
            updateGrossPrice();
        }
    };

    /**
     * Registers the listener on the product, so selectedProduct must be non-null. Prices are not
     * recomputed here, only on later price or tax changes.
     */
    public void setProduct(Product selectedProduct) {
        _product = selectedProduct;
        _product.setOnChangeSaleTax(_purchaseTaxChanged);
    }
}
