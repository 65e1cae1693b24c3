/*
 * Holds one product record as an editable entity: most setters store the value, raise a
 * property-change event through onPropertyChange and mark the entity modified, while constructors
 * fill fields directly without events. Sale tax rate, promotional net price and promotional gross
 * price are linked, so changing one of them recomputes the other price, and a shared flag stops
 * the two recalculations from calling each other without end. Catalog and trade indexes can be
 * generated from the category name plus a six-digit counter checked against ProductRepository.
 * getValidateInfo returns per-property validation, including a uniqueness check for the catalog
 * index, and callers register callbacks to hear of category and tax changes.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;
import ZallaTia.Common.Exception.LibraryException;
import ZallaTia.Common.Validation.PropertyValidation;
import ZallaTia.Common.Validation.ValidationInfo;
import ZallaTia.Common.Validation.ValidationType;
import ZallaTia.Controls.Dialog.OnClickListener;

import android.view.View;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.wapromobile.ApplicationVariant;
import pl.zallatia.android.wapromobile.SysUtils;
import pl.zallatia.android.wapromobile.Variant;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductCategory;
import pl.zallatia.android.wapromobile.repository.product.ProductRepository;

public class Product extends BasePersistanceEntityElement
{
	/**
	 * Shared entity descriptor for the product type, used by the no-argument and full
	 * constructors, so all such instances point at the same Entity object.
	 */
	private static final Entity _entity = new Entity(EntityType.Product.getValue());
	
    private Integer _productId;
    private Integer _categoryId;
    private String _taxSale;
    private BigDecimal _taxSaleValue;
    private String _taxPurchase;
    private BigDecimal _taxPurchaseValue;
    private Integer _productType;
    private String _name;
    private String _name2;
    private String _originalName;
    private String _catalogIndex;
    private String _tradeIndex;
    private String _sWWKU;
    private String _pKWIU;
    private String _localisation;
    private Boolean _stockChange;
    private Boolean _discountable;
    private Date _promoDateBeg;
    private Date _promoDateEnd;
    private BigDecimal _promoNetPrice;
    private BigDecimal _promoGrossPrice;
    private Boolean _promoPriceDiscountable;
    private String _warning;
    private Boolean _showWarning;
    private String _description;
    private String _remarks;
    private Boolean _warehouseLock;
    private String _barCode;
    private Integer _taxSaleId;
    private Integer _taxPurchaseId;
    private BigDecimal _promoDiscountPercent;
    /**
     * Single callback run by setCategoryId when the category changes on a product that already has
     * a catalog or trade index; set through setGenerateIndex, and a new registration replaces the
     * old one.
     */
    private OnValueChange _productCategoryChanged;
    /**
     * Single callback run by setTaxPurchaseValue on every call; setOnChangePurchaseTax replaces
     * any earlier one.
     */
    private OnValueChange _purchaseTaxChanged;
    /**
     * Sale tax listeners, created on first registration in setOnChangeSaleTax; all of them are run
     * on every setTaxSaleValue call.
     */
    private List<OnValueChange> _saleaxChangedList;
    /**
     * Re-entrancy guard shared by updatePromoGrossPrice and updatePromoNetPrice: while one
     * recalculation runs, the other returns at once, so setting the net price does not bounce back
     * into recomputing the net price again.
     */
    private boolean isUpdatePrice = false;
    /**
     * Polish labels passed to EntityValidationHelper and shown in validation messages; the catalog
     * index message below is a format string whose %s takes the field label.
     */
    private static final String FieldWarningLabel = "Tekst ostrzeżenia";
    private static final String FieldDescriptionLabel = "Opis";
    private static final String FieldRemarksLabel = "Uwagi";
    private static final String FieldNameLabel = "Nazwa";
    private static final String FieldName2Label = "Nazwa artykułu c.d.";
    private static final String FieldLocalisationLabel = "Lokalizacja";
    private static final String FieldSWWKULabel = "SWWKU";
    private static final String FieldPKWIULabel = "PKWiU";
    private static final String FieldBarCodeLabel = "Kody kreskowe (oddzielone średnikiem ';')";
    private static final String FieldCatalogIndexLabel = "Indeks katalogowy";
    private static final String FieldCatalogIndexLabelMessage = "Pole %s musi być unikalne.";
    private static final String FieldTradeIndexLabel = "Indeks handlowy";
    private static final String SalesTaxValueLabel = "VAT sprzedaży";
    private static final String PurchaseTaxValueLabel = "VAT zakupu";

    public Product(Entity entity)
    {
        super(entity);
    }

    /**
     * Builds an instance bound to an existing identity, as the full constructor does with the
     * ProductId key.
     */
    public Product(Entity entity, EntityIdentity identity)
    {
        super(entity);
        super.setIdentity(identity);
    }

    /**
     * Creates an empty product on the shared Entity; prepareNew fills the defaults for a new
     * record.
     */
    public Product()
    {
        this(_entity);
    }

    public Product(Integer productId, Integer categoryId, String taxSale,
                   BigDecimal taxSaleValue, String taxPurchase,
                   BigDecimal taxPurchaseValue, Integer productType, String name,
                   String name2, String originalName, String catalogIndex,
                   String tradeIndex, String sWWKU, String pKWIU,
                   String localisation, Boolean stockChange, Boolean discountable,
                   Date promoDateBeg, Date promoDateEnd, BigDecimal promoNetPrice,
                   BigDecimal promoGrossPrice, Boolean promoPriceDiscountable,
                   String warning, Boolean showWarning, String description,
                   String remarks, Boolean warehouseLock, String barCode, BigDecimal promoDiscountPercent)
    {
        // Fields below are assigned directly rather than through setters, so building an object
        // fires no property-change events, does not mark it modified and does not recompute
        // promotional prices.
        this(_entity, new EntityIdentity("ProductId", productId));

        _productId = productId;
        _categoryId = categoryId;
        _taxSale = taxSale;
        _taxSaleValue = taxSaleValue;
        _taxPurchase = taxPurchase;
        _taxPurchaseValue = taxPurchaseValue;
        _productType = productType;
        _name = name;
        _name2 = name2;
        _originalName = originalName;
        _catalogIndex = catalogIndex;

        // In both stocktaking variants the trade index mirrors the catalog index and the
        // tradeIndex argument is ignored.
        if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab || Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)
            _tradeIndex = catalogIndex;
        else
            _tradeIndex = tradeIndex;

        _sWWKU = sWWKU;
        _pKWIU = pKWIU;
        _localisation = localisation;
        _stockChange = stockChange;
        _discountable = discountable;
        _promoDateBeg = promoDateBeg;
        _promoDateEnd = promoDateEnd;
        _promoNetPrice = promoNetPrice;
        _promoGrossPrice = promoGrossPrice;
        _promoPriceDiscountable = promoPriceDiscountable;
        _warning = warning;
        _showWarning = showWarning;
        _description = description;
        _remarks = remarks;
        _warehouseLock = warehouseLock;
        _barCode = barCode;
        _promoDiscountPercent = promoDiscountPercent;

        // Tax ids are looked up from code and rate; a failure goes to ExceptionHandler instead of
        // being thrown, so the object is still created, and if the sale lookup fails the purchase
        // lookup is skipped.
        try
        {
            _taxSaleId = Tax.find(_taxSale, _taxSaleValue);
            _taxPurchaseId = Tax.find(_taxPurchase, _taxPurchaseValue);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }
    }

    public Integer getProductId()
    {
        return _productId;
    }

    public void setProductId(Integer productId)
    {
        _productId = productId;
    }

    public Integer getCategoryId()
    {
        return _categoryId;
    }

    /**
     * When a non-null category differs from the current one, a product with neither index yet gets
     * both generated from the new category; otherwise the callback from setGenerateIndex is run so
     * the caller can decide about regenerating. Setting null only records the value and raises the
     * events.
     */
    public void setCategoryId(Integer categoryId) throws Exception
    {
        boolean categoryChanged = _categoryId != categoryId;

        _categoryId = categoryId;
        if (_categoryId != null && categoryChanged)
        {
            if (_catalogIndex == null && _tradeIndex == null)
                generateIndexes(false);
            else
            {
                OnValueChange callBack = _productCategoryChanged;
                if (callBack != null)
                    callBack.changed();
            }
        }
        onPropertyChange("CategoryId", categoryId);
        modified();
    }

    public String getTaxSale()
    {
        return _taxSale;
    }

    public void setTaxSale(String taxSale) throws Exception
    {
        _taxSale = taxSale;
        onPropertyChange("TaxSale", taxSale);
        modified();
    }

    public BigDecimal getTaxSaleValue()
    {
        return _taxSaleValue;
    }

    /**
     * A changed rate recomputes the promotional gross price from the net price; sale tax listeners
     * then run whether or not the rate changed.
     */
    public void setTaxSaleValue(BigDecimal taxSaleValue) throws Exception
    {
        boolean taxChanged = _taxSaleValue != taxSaleValue;
        _taxSaleValue = taxSaleValue;

        if (taxChanged)
            updatePrice();

        if (_saleaxChangedList != null)
            for (OnValueChange i : _saleaxChangedList)
                i.changed();

        onPropertyChange("TaxSaleValue", _taxSaleValue);
        modified();
    }

    private void updatePrice() throws Exception
    {
        updatePromoGrossPrice();
    }

    public String getTaxPurchase()
    {
        return _taxPurchase;
    }

    public void setTaxPurchase(String taxPurchase) throws Exception
    {
        _taxPurchase = taxPurchase;
        onPropertyChange("TaxPurchase", taxPurchase);
        modified();
    }

    public BigDecimal getTaxPurchaseValue()
    {
        return _taxPurchaseValue;
    }

    /**
     * Unlike the sale side, the purchase rate affects no price here; it only notifies the single
     * purchase tax callback.
     */
    public void setTaxPurchaseValue(BigDecimal taxPurchaseValue) throws Exception
    {
        _taxPurchaseValue = taxPurchaseValue;
        if (_purchaseTaxChanged != null)
            _purchaseTaxChanged.changed();
        onPropertyChange("TaxPurchaseValue", _taxPurchaseValue);
        modified();
    }

    public Integer getProductType()
    {
        return _productType;
    }

    public void setProductType(Integer productType) throws Exception
    {
        _productType = productType;
        onPropertyChange("ProductType", productType);
        modified();
    }

    public String getName()
    {
        return _name;
    }

    public void setName(String name) throws Exception
    {
        _name = name;
        onPropertyChange("Name", name);
        modified();
    }

    public String getName2()
    {
        return _name2;
    }

    public void setName2(String name2) throws Exception
    {
        _name2 = name2;
        onPropertyChange("Name2", name2);
        modified();
    }

    public String getOriginalName()
    {
        return _originalName;
    }

    public void setOriginalName(String originalName) throws Exception
    {
        _originalName = originalName;
        onPropertyChange("OriginalName", originalName);
        modified();
    }

    public String getCatalogIndex()
    {
        return _catalogIndex;
    }

    public void setCatalogIndex(String catalogIndex) throws Exception
    {
        _catalogIndex = catalogIndex;

        onPropertyChange("CatalogIndex", catalogIndex);
        modified();
    }

    public String getTradeIndex()
    {
        return _tradeIndex;
    }

    public void setTradeIndex(String tradeIndex) throws Exception
    {
        _tradeIndex = tradeIndex;

        onPropertyChange("TradeIndex", tradeIndex);
        modified();
    }

    public String getSWWKU()
    {
        return _sWWKU;
    }

    public void setSWWKU(String sWWKU) throws Exception
    {
        _sWWKU = sWWKU;
        onPropertyChange("SWWKU", sWWKU);
        modified();
    }

    public String getPKWIU()
    {
        return _pKWIU;
    }

    public void setPKWIU(String pKWIU) throws Exception
    {
        _pKWIU = pKWIU;
        onPropertyChange("PKWIU", pKWIU);
        modified();
    }

    public String getLocalisation()
    {
        return _localisation;
    }

    public void setLocalisation(String localisation) throws Exception
    {
        _localisation = localisation;
        onPropertyChange("Localisation", localisation);
        modified();
    }

    public Boolean isStockChange()
    {
        return _stockChange;
    }

    public void setStockChange(Boolean stockChange) throws Exception
    {
        _stockChange = stockChange;
        onPropertyChange("StockChange", stockChange);
        modified();
    }

    public Boolean isDiscountable()
    {
        return _discountable;
    }

    public void setDiscountable(Boolean discountable) throws Exception
    {
        _discountable = discountable;
        onPropertyChange("Discountable", discountable);
        modified();
    }

    public Date getPromoDateBeg()
    {
        return _promoDateBeg;
    }

    public void setPromoDateBeg(Date promoDateBeg) throws Exception
    {
        _promoDateBeg = promoDateBeg;
        onPropertyChange("PromoDateBeg", promoDateBeg);
        modified();
    }

    public Date getPromoDateEnd()
    {
        return _promoDateEnd;
    }

    public void setPromoDateEnd(Date promoDateEnd) throws Exception
    {
        _promoDateEnd = promoDateEnd;
        onPropertyChange("PromoDateEnd", promoDateEnd);
        modified();
    }

    public BigDecimal getPromoNetPrice()
    {
        return _promoNetPrice;
    }

    public void setPromoNetPrice(BigDecimal promoNetPrice) throws Exception
    {
        // Only a changed net price triggers the gross recalculation, which in turn calls
        // setPromoGrossPrice.
        boolean priceChanged = _promoNetPrice != promoNetPrice;
        _promoNetPrice = promoNetPrice;
        if (priceChanged)
            updatePromoGrossPrice();
        onPropertyChange("PromoNetPrice", _promoNetPrice);
        modified();
    }

    /**
     * Gross price is net plus net times rate percent, the tax part passed through SysUtils.zaokr
     * with 2 before the net is added back. Example: net 100 and rate 23 give 100 * 0.23 = 23 as
     * the tax part, so gross 123 when that call keeps 23. The arithmetic is done in float and only
     * then wrapped in BigDecimal.
     */
    private void updatePromoGrossPrice() throws Exception
    {
        if (!isUpdatePrice)
        {
            // Set before calling setPromoGrossPrice so its updatePromoNetPrice step sees the flag
            // and returns instead of dividing back to a net price.
            isUpdatePrice = true;
            if (_promoNetPrice != null && _taxSaleValue != null)
            {
                float promoGrossPriceFloat = (float) SysUtils.zaokr(_promoNetPrice
                        .floatValue()
                        * (_taxSaleValue.floatValue() * 0.01f), 2) + _promoNetPrice.floatValue();
                BigDecimal promoGrossPrice = new BigDecimal(promoGrossPriceFloat);
                setPromoGrossPrice(promoGrossPrice);
            }
            else
                _promoNetPrice = null;
            // Cleared afterwards so the next independent price change can recalculate again.
            isUpdatePrice = false;
        }
    }

    public BigDecimal getPromoGrossPrice()
    {
        return _promoGrossPrice;
    }

    public void setPromoGrossPrice(BigDecimal promoGrossPrice) throws Exception
    {
        // A changed gross price recomputes the net price; when called from updatePromoGrossPrice
        // it only stores the value and raises events, because the guard flag is already set.
        boolean priceChanged = _promoGrossPrice != promoGrossPrice;
        _promoGrossPrice = promoGrossPrice;
        if (priceChanged)
            updatePromoNetPrice();

        onPropertyChange("PromoGrossPrice", _promoGrossPrice);
        modified();
    }

    /**
     * Net price is gross divided by the VAT factor 1 + rate/100, the factor first passed through
     * SysUtils.zaokr with 2. Example: rate 23 gives factor 1.23, and gross 123 divided with
     * MathContext.DECIMAL128 (34 significant digits) gives 100. The gross value passes through
     * float before the division.
     */
    private void updatePromoNetPrice() throws Exception
    {
        if (!isUpdatePrice)
        {
            // Guards the nested setPromoNetPrice call so it stores the result without starting a
            // fresh gross recalculation.
            isUpdatePrice = true;
            if (_promoGrossPrice != null && _taxSaleValue != null)
            {
                float vatFloat = 1 + _taxSaleValue.floatValue() * 0.01f;
                BigDecimal VATFactor = new BigDecimal(SysUtils.zaokr(vatFloat, 2));
                BigDecimal promoNetPrice = new BigDecimal(_promoGrossPrice
                        .floatValue());
                promoNetPrice = promoNetPrice.divide(VATFactor,
                        MathContext.DECIMAL128);

                setPromoNetPrice(promoNetPrice);
            }
            else
                _promoGrossPrice = null;
            isUpdatePrice = false;
        }
    }

    public Boolean isPromoPriceDiscountable()
    {
        return _promoPriceDiscountable;
    }

    public void setPromoPriceDiscountable(Boolean promoPriceDiscountable) throws Exception
    {
        _promoPriceDiscountable = promoPriceDiscountable;
        onPropertyChange("PromoPriceDiscountable", promoPriceDiscountable);
        modified();
    }

    public String getWarning()
    {
        return _warning;
    }

    public void setWarning(String warning) throws Exception
    {
        _warning = warning;
        onPropertyChange("Warning", warning);
        modified();
    }

    public Boolean getShowWarning()
    {
        return _showWarning;
    }

    public void setShowWarning(Boolean showWarning) throws Exception
    {
        _showWarning = showWarning;
        onPropertyChange("ShowWarning", showWarning);
        modified();
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description) throws Exception
    {
        _description = description;
        onPropertyChange("Description", description);
        modified();
    }

    public String getRemarks()
    {
        return _remarks;
    }

    public void setRemarks(String remarks) throws Exception
    {
        _remarks = remarks;
        onPropertyChange("Remarks", remarks);
        modified();
    }

    public Boolean getWarehouseLock()
    {
        return _warehouseLock;
    }

    public void setWarehouseLock(Boolean warehouseLock) throws Exception
    {
        _warehouseLock = warehouseLock;
        onPropertyChange("WarehouseLock", warehouseLock);
        modified();
    }

    public String getBarCode()
    {
        return _barCode;
    }

    public void setBarCode(String barCode) throws Exception
    {
        _barCode = barCode;

        onPropertyChange("BarCode", barCode);
        modified();
    }

    public Integer getTaxSaleId()
    {
        return _taxSaleId;
    }

    // poza samym identyfikatorem ustawiamy także aktualną wartość
    // TaxSaleValue i TaxSale
    public void setTaxSaleId(Integer taxSaleId) throws Exception
    {
        _taxSaleId = taxSaleId;
        // Code and rate go through their setters, so setTaxSaleValue's price recalculation and
        // sale tax listeners also run.
        Tax tax = Tax.find(taxSaleId);
        setTaxSale(tax.getVatCodeId());
        setTaxSaleValue(tax.getRate());
        onPropertyChange("TaxSaleId", taxSaleId);
        modified();
    }

    public Integer getTaxPurchaseId()
    {
        return _taxPurchaseId;
    }

    public void setTaxPurchaseId(Integer taxPurchaseId) throws Exception
    {
        _taxPurchaseId = taxPurchaseId;
        // As on the sale side, code and rate come from the Tax record and pass through setters, so
        // the purchase tax callback runs too.
        Tax tax = Tax.find(taxPurchaseId);
        setTaxPurchase(tax.getVatCodeId());
        setTaxPurchaseValue(tax.getRate());
        onPropertyChange("TaxPurchaseId", taxPurchaseId);
        modified();
    }

    /**
     * Loads a product by ProductId through a new ProductRepository and casts the result to
     * Product.
     */
    public static Product find(Integer id) throws Exception
    {
        ProductRepository repository = new ProductRepository(null);

        EntityIdentity identity = new EntityIdentity("ProductId", id);
        Product product = (Product) repository.find(identity);

        return product;
    }

    /**
     * Marks the entity New and fills defaults: type Product, no stock change, discountable, no
     * warehouse lock. These four go straight into fields without events, while both tax ids go
     * through setters, which also fill the tax codes and rates and fire the related events.
     */
    public void prepareNew() throws Exception
    {
    	setState(EntityState.New);

        this._productType = ProductTypeType.Product.getValue();
        this._stockChange = false;
        this._discountable = true;
        this._warehouseLock = false;
        this.setTaxSaleId(6);
        this.setTaxPurchaseId(6);
    }

    /**
     * Generates one catalog index candidate; with foreGenerate false it is written to both catalog
     * and trade index through their setters, with true it is only returned. An empty string comes
     * back when no category is set.
     */
    public String generateIndexes(boolean foreGenerate) throws Exception
    {
        String index = this.generateIndex(true);

        if (!foreGenerate)
        {
            this.setCatalogIndex(index);
            this.setTradeIndex(index);
        }
        return index;
    }

    /**
     * Builds the prefix from the first three characters of the category name, or the whole name if
     * shorter, and appends a counter starting at 1, padded with leading zeros to six digits. Each
     * candidate is checked by ProductRepository.isCatalogIndexExist with this product's id, and
     * the counter grows until the check returns 0 or less. Example: category "Napoje" gives
     * "Nap000001", then "Nap000002" if the first is taken.
     */
    private String generateIndex(boolean generateNew) throws Exception
    {
        String catalogIndex = "";
        if (_categoryId != null)
        {
            ProductRepository productRepository = new ProductRepository(null);
            String name = ProductCategory.find(_categoryId).getName();

            String prefix = name.substring(0, name.length() < 3 ? name.length() : 3);
            Integer max = 1;
            int i = max;
            do
            {
                StringBuilder catalog = new StringBuilder(String.valueOf(max++));
                // Counters of seven or more digits get no padding, so the index simply grows
                // longer.
                while (catalog.length() < 6)
                {
                    catalog.insert(0, "0");
                }
                catalogIndex = new StringBuilder(prefix).append(catalog).toString();
                i = productRepository.isCatalogIndexExist(catalogIndex, this._productId);
            } while (0 < i);
        }

        return catalogIndex;
    }

    public void setGenerateIndex(OnValueChange callBack)
    {
        this._productCategoryChanged = callBack;
    }

    /**
     * Returns null when isConnectionAvailable is false for the property or when the property has
     * no rule here. Length limits are 50 for names, location, codes and indexes, 500 for bar
     * codes, warning and description, and 1000 for remarks; the true flag is passed only for Name,
     * CatalogIndex, TradeIndex and both tax ids.
     */
    @Override
    public PropertyValidation getValidateInfo(String propertyName) throws Exception
    {
        if (isConnectionAvailable(propertyName) == true)
        {
            if (propertyName.equals("Name"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldNameLabel, _name, 50, true);
            }
            else if (propertyName.equals("Name2"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldName2Label, _name2, 50, false);
            }
            else if (propertyName.equals("Localisation"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldLocalisationLabel, _localisation, 50, false);
            }
            else if (propertyName.equals("SWWKU"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldSWWKULabel, _sWWKU, 50, false);
            }
            else if (propertyName.equals("PKWIU"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldPKWIULabel, _pKWIU, 50, false);
            }
            else if (propertyName.equals("BarCode"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldBarCodeLabel, _barCode, 500, false);
            }
            else if (propertyName.equals("CatalogIndex"))
            {
                // Validating the catalog index also copies it into the trade index in the
                // stocktaking variants, raising the TradeIndex events as a side effect.
                if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab || Variant.getVariant() == ApplicationVariant.MobileStocktakingBest)
                {
                    setTradeIndex(_catalogIndex);
                }

                PropertyValidation propertyValidation = EntityValidationHelper.validateText(propertyName, FieldCatalogIndexLabel, _catalogIndex, 50, true);

                // A duplicate index adds an Error entry to the collection returned by
                // validateText; the Softlab stocktaking variant appends a hint about choosing the
                // existing product.
                if (isCatalogIndexExist() > 0)
                {
                    List<ValidationInfo> validationInfoCollection = propertyValidation.getValidationInfoCollection();
                    ValidationInfo validationInfo = new ValidationInfo();
                    validationInfo.setValidationType(ValidationType.Error);

                    if (Variant.getVariant() == ApplicationVariant.MobileStocktakingSoftlab)
                        validationInfo.setMessage(String.format(FieldCatalogIndexLabelMessage + "\n\nLub kliknij Dalej, aby wybrać istniejący artykuł", FieldCatalogIndexLabel));
                    else
                        validationInfo.setMessage(String.format(FieldCatalogIndexLabelMessage, FieldCatalogIndexLabel));
                    
                    validationInfoCollection.add(validationInfo);
                }

                return propertyValidation;
            }
            else if (propertyName.equals("TradeIndex"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldTradeIndexLabel, _tradeIndex, 50, true);
            }
            else if (propertyName.equals("TaxSaleId"))
            {
                return EntityValidationHelper.validateId(propertyName, SalesTaxValueLabel, _taxSaleId, true);
            }
            else if (propertyName.equals("TaxPurchaseId"))
            {
                return EntityValidationHelper.validateId(propertyName, PurchaseTaxValueLabel, _taxPurchaseId, true);
            }
            else if (propertyName.equals("Warning"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldWarningLabel, _warning, 500, false);
            }
            else if (propertyName.equals("Description"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldDescriptionLabel, _description, 500, false);
            }
            else if (propertyName.equals("Remarks"))
            {
                return EntityValidationHelper.validateText(propertyName, FieldRemarksLabel, _remarks, 1000, false);
            }
        }

        return null;
    }

    private final OnClickListener _askexistindexListener = new OnClickListener()
    {
        @Override
        public boolean onClick(View view)
        {
            return true;
        }
    };

    public void setOnChangePurchaseTax(OnValueChange callBack)
    {
        _purchaseTaxChanged = callBack;
    }

    /**
     * Several sale tax listeners can be registered; null is ignored and the same listener is added
     * only once, as checked with contains.
     */
    public void setOnChangeSaleTax(OnValueChange callBack)
    {
        if (_saleaxChangedList == null)
            _saleaxChangedList = new ArrayList<OnValueChange>();
        if (callBack != null)
        {
            if (!_saleaxChangedList.contains(callBack))
                _saleaxChangedList.add(callBack);
        }
    }

    /**
     * Asks the repository for the product name matching the current catalog index.
     */
    public String ProductNameIndex() throws LibraryException, Exception
    {
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.ProductNameCatalogIndex(_catalogIndex);
    }

    /**
     * A result greater than 0 counts as a duplicate; this product's id is passed along with the
     * index, as in generateIndex.
     */
    public int isCatalogIndexExist() throws LibraryException, Exception
    {
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.isCatalogIndexExist(_catalogIndex, _productId);
    }

    /**
     * Checks the name pair against the repository, passing this product's id as well.
     */
    public boolean isProductNameExist() throws LibraryException, Exception
    {
        ProductRepository productRepository = new ProductRepository(null);
        return productRepository.isProductNameExist(_name, _name2, _productId);
    }

    public BigDecimal getPromoDiscountPercent()
    {
        return _promoDiscountPercent;
    }

    public void setPromoDiscountPercent(BigDecimal promoDiscountPercent) throws Exception
    {
        _promoDiscountPercent = promoDiscountPercent;
        onPropertyChange("PromoDiscountPercent", _promoDiscountPercent);
        modified();
    }
}
