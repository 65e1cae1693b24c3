/*
 * Models one line of a trade, warehouse or order document, holding its product, unit, quantities,
 * prices, discounts and worths and recomputing the derived values when an input changes. A row is
 * filled from a DocumentDetailParameter or copied by clone, then initialize binds it to its
 * Document, loading the product warehouse, the base and current ProductUnit and a pair of
 * CalculatedPrice objects that the price methods rely on. updateValues is the shared
 * recomputation: from the undiscounted price, the signed discount percentage, the user quantity
 * and the unit rates it derives discounted prices and row worths, publishes property changes and
 * runs the value-change callback. setHeaderDiscount layers a document-level discount on top, and
 * the DetailSaveMode parameter decides whether prices and quantities are kept per chosen unit or
 * per base unit. compareTo orders rows by a sort mode read from parameters.
 */
package pl.zallatia.android.wapromobile.entity.document;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.OnValueChange;
import ZallaTia.Common.Exception.ExceptionHandler;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.zallatia.android.opt.domain.model.Product;
import pl.zallatia.android.wapromobile.Const;
import pl.zallatia.android.wapromobile.cacheddictionary.CachedDictionaryManager;
import pl.zallatia.android.wapromobile.cacheddictionary.ParameterManager;
import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.attributes.AttributeValue;
import pl.zallatia.android.wapromobile.entity.customer.Customer;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPriceInfo;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.parameter.ParameterType;
import pl.zallatia.android.wapromobile.entity.product.ProductTypeType;
import pl.zallatia.android.wapromobile.entity.product.ProductUnit;
import pl.zallatia.android.wapromobile.entity.product.ProductWarehouse;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPrice;
import pl.zallatia.android.wapromobile.entity.sku.CalculatedPriceType;
import pl.zallatia.android.wapromobile.entity.sku.PriceForm;
import pl.zallatia.android.wapromobile.entity.sku.TradeOperationType;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;
import pl.zallatia.android.wapromobile.utils.Conversion;
import pl.zallatia.android.wapromobile.utils.Validate;

/**
 * Only DocumentTradeDetail, DocumentWarehouseDetail and DocumentOrderDetail instances can be
 * cloned. The natural ordering can change between sorts, because compareTo reads its sort mode
 * from ParameterManager on every call.
 */
public class DocumentDetail extends BasePersistanceEntityElement implements Cloneable, Comparable<DocumentDetail>
{
    /**
     * Labels for the discount field, kept matching the sign held in _discountModifier: KRabat goes
     * with -1 and KNarzut with 1, both in initialize and in setDiscountModifier.
     */
    private static final String KRabat = "Rabat %";
    private static final String KNarzut = "Narzut %";

    /**
     * _entity must be declared before EMPTY. Static initializers run in source order, and the
     * EMPTY constructor passes _entity to super, so the reverse order would hand it null.
     */
    private static final Entity _entity = new Entity(EntityType.DocumentDetail.getValue());
    /**
     * Lookup source for ProductUnit rows. initialize takes it from the Document only when none is
     * set yet, and copyValues shares the same instance with the copy.
     */
    private ProductUnitRepository _productUnitRepository;

    /**
     * Built during class initialization, so its constructor already calls loadParameters, and
     * through it ParameterManager, when the class is first loaded.
     */
    public static final DocumentDetail EMPTY = new DocumentDetail();

    /**
     * Message passed to Validate.notNull when initialize finds no ProductWarehouse for
     * _productUniqueId.
     */
    private static final String ProductWarehouseNotFoundMessage = "Nie znaleziono produktu na magazynie.";

    /**
     * Lowest discount that setDiscount accepts. calculateMaxPositionDiscount recomputes it on each
     * setDiscount call, and it stays null until the first such call.
     */
    private BigDecimal _maxPositionDiscount;
    /**
     * Holds -1 only until loadParameters runs, and 0 if the parameter cannot be read. Any negative
     * value makes calculateMaxPositionDiscount skip the price-list limit and keep Const.KMaxRabat.
     */
    private Integer _maximumDocumentPositionDiscountOffsetParameter;

    /**
     * When true, updateValues derives the non-leading price (gross for KNetto, net otherwise) from
     * the leading one with the tax value. Setters that take a user value clear it around their
     * updateValues call and then set it back to true.
     */
    private boolean _recalculateNetPriceGrossPrice;

    private boolean isDuplicate;
    private boolean isWarningShown;

    /**
     * Leaves identifiers, quantities and prices null and _startupConditionsSet false. The price
     * and quantity methods dereference state that only initialize sets.
     */
    public DocumentDetail()
    {
        super(_entity);

        // Starts with the reduction sign and its matching label. initialize later derives both
        // again from the loaded discount.
        _discountModifier = -1;
        _discountLabel = KRabat;
        _flag = false;
        _priceInfoList = null;
        _docAttributeValueList = null;
        _valueChanged = null;
        _onUnitIdChanged = null;
        _maximumDocumentPositionDiscountOffsetParameter = -1;
        _maxPositionDiscount = null;
        _recalculateNetPriceGrossPrice = true;

        isDuplicate = false;
        isWarningShown = false;

        // Runs last so the parameter value replaces the -1 placeholder set above.
        loadParameters();
    }

    /**
     * Copies the stored column values of a saved row. Derived state (product warehouse, units,
     * CalculatedPrice objects, price form) stays null until initialize binds the row to its
     * Document.
     */
    public DocumentDetail(DocumentDetailParameter param)
    {
        super(_entity);

        _discountModifier = -1;
        _discountLabel = KRabat;
        _flag = false;
        _priceInfoList = null;
        _docAttributeValueList = null;
        _valueChanged = null;
        _onUnitIdChanged = null;
        _maximumDocumentPositionDiscountOffsetParameter = -1;
        _maxPositionDiscount = null;
        _recalculateNetPriceGrossPrice = true;

        isDuplicate = false;
        isWarningShown = false;

        _documentDetailId = param._documentDetailId;
        _tradeDocumentId = param._tradeDocumentId;
        _warehouseDocumentId = param._warehouseDocumentId;
        _orderDocumentId = param._orderDocumentId;
        _documentPos = param._documentPos;
        _productUniqueId = param._productUniqueId;
        _warehouseId = param._warehouseId;
        _productType = param._productType;
        _stockChange = param._stockChange;
        _taxCode = param._taxCode;
        _taxValue = param._taxValue;
        _netPrice = param._netPrice;
        _grossPrice = param._grossPrice;
        _discount = param._discount;
        _discountTotal = param._discountTotal;
        _netPriceDiscount = param._netPriceDiscount;
        _grossPriceDiscount = param._grossPriceDiscount;
        _baseQuantity = param._baseQuantity;
        _quantity = param._quantity;
        _reserved = param._reserved;
        _unitId = param._unitId;
        _conversionRate = param._conversionRate;
        _worthNet = param._worthNet;
        _worthGross = param._worthGross;
        _remarks = param._remarks;
        _priceType = param._priceType;

        _currencyPriceNet = param._currencyPriceNet;
        _currencyPriceGross = param._currencyPriceGross;
        _currencyWorthNet = param._currencyWorthNet;
        _currencyWorthGross = param._currencyWorthGross;
        _synchState = param._synchState;

        // A row loaded with its price and unit already set needs no first-time pricing, so
        // setStartupConditions does nothing for it.
        _startupConditionsSet = true;

        loadParameters();
    }

    protected Product _productOpt;
    /**
     * Row worths after the position and header discounts together. initialize resets both to zero,
     * and setHeaderDiscount fills them.
     */
    protected BigDecimal _worthNetAllDiscounts;
    protected BigDecimal _worthGrossAllDiscounts;
    /**
     * Foreign-currency prices and worths are only set from outside, through the setters or
     * setCurrencyPrices. setHeaderDiscount recomputes the two worths from _currencyPriceGross.
     */
    protected BigDecimal _currencyPriceNet;
    protected BigDecimal _currencyPriceGross;
    protected BigDecimal _currencyWorthNet;
    protected BigDecimal _currencyWorthGross;

    /**
     * The callback runs as the last step of each updateValues, after all prices, worths and their
     * property events are updated. Null turns it off.
     */
    public void setValueChanged(OnValueChange valueChanged)
    {
        _valueChanged = valueChanged;
    }

    /**
     * Called by setUnitId once the new unit, the rescaled price, the quantities and the price list
     * are in place.
     */
    public void setOnUnitIdChanged(OnValueChange onUnitIdChanged)
    {
        _onUnitIdChanged = onUnitIdChanged;
    }

    /**
     * Starts a new row for a product. It delegates to the parameter constructor with an empty
     * parameter object, then marks start-up conditions as unset. setStartupConditions, called
     * after initialize, then computes the first price and picks the default unit.
     */
    public DocumentDetail(Integer productUniqueId, Integer documentDetailId) throws Exception
    {
        this(new DocumentDetailParameter());

        _productUniqueId = productUniqueId;
        _startupConditionsSet = false;

        _documentDetailId = documentDetailId;
    }

    /**
     * Null for a row not yet saved. sameAs then matches rows by _productUniqueId, and
     * compareAlphabetically skips this key.
     */
    protected Integer _documentDetailId;
    protected Integer _tradeDocumentId;

    protected Integer _orderDocumentId;
    protected Integer _documentPos;
    protected Integer _productUniqueId;
    protected Integer _warehouseId;
    protected Integer _productType;
    protected BigDecimal _grossPrice;
    protected TradeOperationType _tradeOperation;
    protected BigDecimal _netPriceDiscount;
    protected BigDecimal _grossPriceDiscount;
    private BigDecimal _baseQuantity;
    /**
     * _quantity and _reserved are stored in the scale of _conversionRate: each is the user-entered
     * value times the rate, rounded to 6 places. For example, 2 units at rate 12 give 24.
     */
    private BigDecimal _quantity;
    private BigDecimal _reserved;
    protected Integer _synchState;

    /**
     * Any failure while reading the offset gives 0, which keeps the price-list discount limit
     * active with no extra offset.
     */
    private void loadParameters()
    {
        try
        {
            _maximumDocumentPositionDiscountOffsetParameter = ParameterManager.getInteger(ParameterType.MaximumDocumentPositionDiscountOffset);
        }
        catch (Exception ex)
        {
            _maximumDocumentPositionDiscountOffsetParameter = 0;
        }
    }

    /**
     * Sets _maxPositionDiscount, the floor that setDiscount enforces. With an offset of 0 or more,
     * the floor starts from the discount of the selected price-list entry, minus the offset when
     * the offset is positive. With a negative offset it stays at Const.KMaxRabat. For example, an
     * entry discount of -5 and an offset of 3 give a floor of -8, so setDiscount raises a discount
     * of -12 to -8.
     */
    private void calculateMaxPositionDiscount()
    {
        _maxPositionDiscount = Const.KMaxRabat;

        // Equivalent to offset >= 0.
        if (_maximumDocumentPositionDiscountOffsetParameter.equals(0) || _maximumDocumentPositionDiscountOffsetParameter.compareTo(0) > 0)
        {
            // A null index means the price was typed rather than picked from the list. That case,
            // like a missing list, gives a base of 0, so an offset of 3 makes the floor -3. An
            // entry without a discount also gives 0, while an index outside the list keeps
            // Const.KMaxRabat.
            if (_priceIndex != null && getPriceList() != null)
            {
                if (_priceIndex >= 0 && _priceIndex < getPriceList().size())
                {
                    ProductPriceInfo productPriceInfo = getPriceList().get(_priceIndex);
                    BigDecimal positionDiscount = productPriceInfo.getDiscount();
                    if (positionDiscount != null)
                        _maxPositionDiscount = positionDiscount;
                    else
                        _maxPositionDiscount = BigDecimal.ZERO;
                }
            }
            else
            {
                _maxPositionDiscount = BigDecimal.ZERO;
            }

            // Subtracting the positive offset lowers the floor, allowing a deeper reduction than
            // the base alone.
            if (_maximumDocumentPositionDiscountOffsetParameter.compareTo(0) > 0)
                _maxPositionDiscount = _maxPositionDiscount.subtract(new BigDecimal(_maximumDocumentPositionDiscountOffsetParameter), MathContext.DECIMAL128);
        }

        // Whatever the list and offset give, the floor is never below Const.KMaxRabat.
        if (_maxPositionDiscount.compareTo(Const.KMaxRabat) < 0)
            _maxPositionDiscount = Const.KMaxRabat;
    }

    /**
     * Creates a fresh instance of the runtime subclass and fills it with copyValues. Any other
     * runtime class, including a plain DocumentDetail, gets CloneNotSupportedException.
     */
    @Override
    public Object clone() throws CloneNotSupportedException
    {
        DocumentDetail documentDetail = null;

        if (this instanceof DocumentTradeDetail)
        {
            documentDetail = new DocumentTradeDetail();
        }
        else if (this instanceof DocumentWarehouseDetail)
        {
            documentDetail = new DocumentWarehouseDetail();
        }
        else if (this instanceof DocumentOrderDetail)
        {
            documentDetail = new DocumentOrderDetail();
        }

        if (documentDetail != null)
            documentDetail.copyValues(this);
        else
            throw new CloneNotSupportedException("Ta instancja pozycji dokumentu nie obsługuje kolonowania.");

        return documentDetail;
    }

    /**
     * Copies the state of a source row. Values go through Cloner or the nested objects' own clone,
     * and enums are looked up by value. The repository, customer and attribute list are shared by
     * reference. The source must have been through initialize, because its trade operation,
     * product warehouse, units, prices and price form are dereferenced without null checks.
     */
    public void copyValues(DocumentDetail source) throws CloneNotSupportedException
    {
        _productUnitRepository = source._productUnitRepository;

        _documentDetailId = Cloner.clone(source._documentDetailId);
        _tradeDocumentId = Cloner.clone(source._tradeDocumentId);
        _warehouseDocumentId = Cloner.clone(source._warehouseDocumentId);
        _orderDocumentId = Cloner.clone(source._orderDocumentId);
        _documentPos = Cloner.clone(source._documentPos);
        _productUniqueId = Cloner.clone(source._productUniqueId);
        _warehouseId = Cloner.clone(source._warehouseId);
        _productType = Cloner.clone(source._productType);
        _stockChange = Cloner.clone(source._stockChange);
        _taxCode = Cloner.clone(source._taxCode);
        _taxValue = Cloner.clone(source._taxValue);
        _netPrice = Cloner.clone(source._netPrice);
        _grossPrice = Cloner.clone(source._grossPrice);
        _discount = Cloner.clone(source._discount);
        _discountTotal = Cloner.clone(source._discountTotal);
        _netPriceDiscount = Cloner.clone(source._netPriceDiscount);
        _grossPriceDiscount = Cloner.clone(source._grossPriceDiscount);
        _quantity = Cloner.clone(source._quantity);
        _baseQuantity = Cloner.clone(source._baseQuantity);
        _reserved = Cloner.clone(source._reserved);
        _unitId = Cloner.clone(source._unitId);
        _conversionRate = Cloner.clone(source._conversionRate);
        _worthNet = Cloner.clone(source._worthNet);
        _worthGross = Cloner.clone(source._worthGross);
        _currencyPriceNet = Cloner.clone(source._currencyPriceNet);
        _currencyPriceGross = Cloner.clone(source._currencyPriceGross);
        _currencyWorthNet = Cloner.clone(source._currencyWorthNet);
        _currencyWorthGross = Cloner.clone(source._currencyWorthGross);
        _remarks = Cloner.clone(source._remarks);
        _priceType = Cloner.clone(source._priceType);
        // Looked up again from its value instead of taking the source reference.
        _tradeOperation = TradeOperationType.getTradeOperationType(source._tradeOperation.getValue());
        _customer = source._customer;
        _forDate = Cloner.clone(source._forDate);
        _productWarehouse = (ProductWarehouse) source._productWarehouse.clone();
        _baseProductUnit = (ProductUnit) source._baseProductUnit.clone();
        _currentUnit = (ProductUnit) source._currentUnit.clone();
        _oldConversionRate = Cloner.clone(source._oldConversionRate);
        _currentPrice = (CalculatedPrice) source._currentPrice.clone();
        _currentPriceDiscount = (CalculatedPrice) source._currentPriceDiscount.clone();
        _priceForm = PriceForm.getPriceForm(source._priceForm.getValue());
        // The copy always ends with a non-null list. Calling source.getPriceList() first loads the
        // source's list if it has not been loaded yet, so copying a row can query prices.
        _priceInfoList = new ArrayList<>();
        if (source.getPriceList() != null)
        {
            for (ProductPriceInfo productPriceInfo : source.getPriceList())
                _priceInfoList.add((ProductPriceInfo) productPriceInfo.clone());
        }
        _worthNetAllDiscounts = Cloner.clone(source._worthNetAllDiscounts);
        _worthGrossAllDiscounts = Cloner.clone(source._worthGrossAllDiscounts);
        _priceIndex = Cloner.clone(source._priceIndex);
        _discountModifier = Cloner.clone(source._discountModifier);
        _discountLabel = source._discountLabel;
        _userQuantity = Cloner.clone(source._userQuantity);
        _userReserved = Cloner.clone(source._userReserved);
        _reservedChange = Cloner.clone(source._reservedChange);
        _autoReservation = Cloner.clone(source._autoReservation);
        _flag = source._flag;
        _previousQuantity = Cloner.clone(source._previousQuantity);
        _userQuantityText = Cloner.clone(source._userQuantityText);
        _docAttributeValueList = source._docAttributeValueList;
        _synchState = Cloner.clone(source._synchState);
    }

    public void setProductOpt(Product product)
    {
        _productOpt = product;
    }

    public Product getProductOpt()
    {
        return _productOpt;
    }

    public BigDecimal getWorthNetAllDiscounts()
    {
        return _worthNetAllDiscounts;
    }

    public void setWorthNetAllDiscounts(BigDecimal value)
    {
        _worthNetAllDiscounts = value;
    }

    public BigDecimal getWorthGrossAllDiscounts()
    {
        return _worthGrossAllDiscounts;
    }

    public BigDecimal getCurrencyPriceNet()
    {
        return _currencyPriceNet;
    }

    public BigDecimal getCurrencyPriceGross()
    {
        return _currencyPriceGross;
    }

    public BigDecimal getCurrencyWorthNet()
    {
        return _currencyWorthNet;
    }

    public BigDecimal getCurrencyWorthGross()
    {
        return _currencyWorthGross;
    }

    public void setCurrencyPriceNet(BigDecimal value)
    {
        _currencyPriceNet = value;
    }

    public void setCurrencyPriceGross(BigDecimal value)
    {
        _currencyPriceGross = value;
    }

    public void setCurrencyWorthNet(BigDecimal value)
    {
        _currencyWorthNet = value;
    }

    public void setCurrencyWorthGross(BigDecimal value)
    {
        _currencyWorthGross = value;
    }

    public void setWorthGrossAllDiscounts(BigDecimal worthGrossAllDiscounts)
    {
        _worthGrossAllDiscounts = worthGrossAllDiscounts;
    }

    /**
     * Reloads the price list unconditionally for the current customer, unit and conversion rate.
     * Unlike getPriceList, it lets failures propagate to the caller. setUnitId calls it because
     * the list depends on _unitId and _conversionRate.
     */
    public void setPriceList() throws Exception
    {
        _priceInfoList = CalculatedPrice.getPriceList(_customer, _productWarehouse, _tradeOperation, _unitId, _priceForm, _forDate, false, _conversionRate);
    }

    /**
     * Loads the list on first use and caches it. A failure is passed to ExceptionHandler and null
     * is returned. Because the field stays null, the next call tries again, so callers must handle
     * a null result.
     */
    public List<ProductPriceInfo> getPriceList()
    {
        if (_priceInfoList == null)
        {
            try
            {
                _priceInfoList = CalculatedPrice.getPriceList(_customer, _productWarehouse, _tradeOperation, _unitId, _priceForm, _forDate, false, _conversionRate);
            }
            catch (Exception ex)
            {
                ExceptionHandler.handleException(ex);
            }
        }
        return _priceInfoList;
    }

    /**
     * Cleared by initialize and setUnitId, and set at the end of updateValues. setUnitId checks it
     * to skip a second recomputation when one already ran during the unit change.
     */
    private boolean _valuesUpdated;

    /**
     * Binds the row to its Document and builds the derived state in a fixed order: product
     * warehouse and tax, base and current units, conversion rate, the CalculatedPrice pair, user
     * quantities, and finally updateValues. keep tells whether the row already belongs to the
     * document, which decides what _previousQuantity holds. _productUniqueId, _quantity,
     * _reserved, _priceType and _discount must be set beforehand, since they are dereferenced
     * here.
     */
    public void initialize(Document document, Date forDate, boolean keep) throws Exception
    {
        _valuesUpdated = false;
        // A repository that is already set, for example on a copy, is kept.
        if (_productUnitRepository == null)
            _productUnitRepository = document.getProductUnitRepository();

        _tradeOperation = document.getTradeOperationType();

        _customer = document.getCustomer();
        _forDate = forDate;
        _priceForm = PriceForm.getPriceForm(document.getPriceForm());

        // Validate.notNull stops initialization with ProductWarehouseNotFoundMessage when no row
        // exists for the product. Everything below relies on that row.
        _productWarehouse = ProductWarehouse.find(_productUniqueId);
        Validate.notNull(_productWarehouse, ProductWarehouseNotFoundMessage);

        // Stock and reservation changes apply only when the document allows them and the product
        // itself changes stock. The reservation flag is also tested against the product's stock
        // flag.
        _stockChange = document.isStockChange() && _productWarehouse.getProduct().isStockChange();
        _reservedChange = document.isReservedChange() && _productWarehouse.getProduct().isStockChange();
        // Auto-reservation is on only when the document value is exactly 1. A null value gives
        // false.
        _autoReservation = document.getAutoReservation() != null && document.getAutoReservation().compareTo(1) == 0;

        _productType = _productWarehouse.getProduct().getProductType();

        _warehouseId = _productWarehouse.getWarehouseId();

        // Tax comes from the product and depends on the trade operation, so _tradeOperation and
        // _productWarehouse must be set before this point.
        _taxValue = this.getProductTaxValue();
        _taxCode = this.getProductTaxCode();

        // _documentType is assigned only here, and canAddMinus and getDocumentType depend on it.
        _documentType = document.getType();

        // For an existing row, _previousQuantity remembers what the row already took: the reserved
        // amount on a ZamowienieOdb document, or the quantity on any other type. A new row starts
        // at zero. stockAvailable adds this amount back to the free stock.
        if (keep)
        {
            if (document.getType() != DocumentType.ZamowienieOdb.getValue())
            {
                _previousQuantity = Cloner.clone(_quantity);
            }
            else
            {
                _previousQuantity = Cloner.clone(_reserved);
            }
        }
        else
        {
            _previousQuantity = BigDecimal.ZERO;
        }

        // The base unit is the product warehouse's own unit. If the repository has no such row, a
        // unit made by ProductUnit.createFakeProductUnit is used, so later rate calls still have
        // an object to read.
        Integer productUnitId = _productWarehouse.getUnitId();

        EntityIdentity productUnitIdentity = new EntityIdentity();
        productUnitIdentity.addValue("ProductUniqueId", _productWarehouse.getProductUniqueId());
        productUnitIdentity.addValue("UnitId", productUnitId);
        _baseProductUnit = (ProductUnit) _productUnitRepository.find(productUnitIdentity);
        // Brak jednostki w repozytorium - używamy jednostki zastępczej
        if (_baseProductUnit == null)
            _baseProductUnit = ProductUnit.createFakeProductUnit(_productUniqueId, productUnitId);

        // With no stored unit, DetailSaveMode 0 or 2 leaves _unitId null, so the next step picks
        // the sale or purchase unit. Any other mode uses the product warehouse's base unit. For
        // example, mode 2 on a Sale takes getSaleUnitId, while mode 1 takes getUnitId.
        int saveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
        if (_unitId == null)
        {
            if (saveMode == 0 || saveMode == 2)
                _unitId = null;
            else
                _unitId = _productWarehouse.getUnitId();
        }

        // Any operation other than Sale falls back to the purchase unit.
        if (_unitId == null)
            _unitId = _tradeOperation == TradeOperationType.Sale ?
                    _productWarehouse.getSaleUnitId() :
                    _productWarehouse.getPurchaseUnitId();

        // The current unit is looked up the same way as the base unit, with the same fallback.
        productUnitIdentity = new EntityIdentity();
        productUnitIdentity.addValue("ProductUniqueId", _productWarehouse.getProductUniqueId());
        productUnitIdentity.addValue("UnitId", _unitId);
        _currentUnit = (ProductUnit) _productUnitRepository.find(productUnitIdentity);
        if (_currentUnit == null)
            _currentUnit = ProductUnit.createFakeProductUnit(_productUniqueId, _unitId);

        // A stored rate wins; otherwise the current unit's rate is used.
        if (_conversionRate == null)
            _conversionRate = _currentUnit != null ? _currentUnit.getConversionRate() : BigDecimal.ONE;

        // Snapshot of the starting rate. obliczCeneZaJM overwrites it with the rate in force
        // before each unit change, and sSavePriceDiscounted builds its price with it.
        _oldConversionRate = Cloner.clone(_conversionRate);
        // _currentPrice holds the price before the position discount, and _currentPriceDiscount
        // receives the discounted price on each updateValues. Each object takes the unit and rate
        // as they are now; later reassignments of the row fields do not reach them.
        _currentPrice = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, Cloner.clone(_unitId), Cloner.clone(_conversionRate));
        _currentPrice.setPriceType(CalculatedPriceType.getProductPriceType(_priceType));
        _currentPrice.setNetPrice(Cloner.clone(_netPrice));
        _currentPrice.setGrossPrice(Cloner.clone(_grossPrice));
        _currentPrice.setDiscount(Cloner.clone(_discount));
        _currentPriceDiscount = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, Cloner.clone(_unitId), Cloner.clone(_conversionRate));

        // A stored price type of PriceNoPrice means no price was saved. The price is then
        // calculated for the date, the document's price form leads, and the other form is derived
        // with the tax value. The calculated discount replaces the stored one only when the
        // calculation returns one.
        if (_priceType.compareTo(CalculatedPriceType.PriceNoPrice.getValue()) == 0)
        {
            _currentPrice.calculate(forDate, true);
            if (_priceForm == PriceForm.KNetto)
            {
                _netPrice = Cloner.clone(_currentPrice.getNetPrice());
                _grossPrice = DocumentMath.calculateGross(_netPrice, _taxValue);
            }
            else
            {
                _grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
                _netPrice = DocumentMath.calculateNet(_grossPrice, _taxValue);
            }

            _discount = _currentPrice.getDiscount() != null ? Cloner.clone(_currentPrice.getDiscount()) : _discount;
            _priceType = Cloner.clone(_currentPrice.getPriceType().getValue());
        }
        else
        {
            // A saved price is applied again in the document's price form, rounded to 2 places,
            // together with the tax value.
            if (_priceForm == PriceForm.KNetto)
                _currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_netPrice, 2), _taxValue);
            else
                _currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_grossPrice, 2), _taxValue);
        }

        // User-facing quantities are the stored ones divided by the rate and rounded to 6 places.
        // For example, a quantity of 24 at rate 12 gives 2. _conversionRate must be non-zero.
        _userQuantity = DocumentMath.roundToBigDecimal(_quantity.divide(_conversionRate, MathContext.DECIMAL128), 6);
        _userReserved = DocumentMath.roundToBigDecimal(_reserved.divide(_conversionRate, MathContext.DECIMAL128), 6);

        if (_userQuantity != null)
            _userQuantityText = Conversion.trimTrailingZeros(_userQuantity.toPlainString());
        else
            _userQuantityText = null;

        // The header-discount worths stay at zero until setHeaderDiscount runs.
        _worthNetAllDiscounts = BigDecimal.ZERO;
        _worthGrossAllDiscounts = BigDecimal.ZERO;

        // Fills the row worths and discounted prices from the state built above.
        updateValues();
        // The sign of the loaded discount chooses the modifier and label. A positive discount
        // gives 1 and KNarzut; zero or a negative discount gives -1 and KRabat.
        if (this._discount.compareTo(BigDecimal.ZERO) > 0)
            _discountModifier = 1;
        else
            _discountModifier = -1;
        _discountLabel = _discountModifier.compareTo(0) > 0 ? KNarzut : KRabat;
        _flag = false;
    }

    /**
     * Runs once for a new row, after initialize. It calculates the price for _forDate, then sets
     * the sale or purchase unit through setUnitId. setUnitId in turn rescales the price, refreshes
     * the quantities and the price list, and recomputes the row. Rows built by the parameter
     * constructor skip all of this.
     */
    public void setStartupConditions() throws Exception
    {
        if (!_startupConditionsSet)
        {
            _currentPrice.calculate(_forDate, true);

            if (_tradeOperation == TradeOperationType.Sale)
                setUnitId(_productWarehouse.getSaleUnitId());
            else
                setUnitId(_productWarehouse.getPurchaseUnitId());

            _startupConditionsSet = true;
        }
    }

    /**
     * Sale uses the product's sale tax; every other trade operation uses the purchase tax.
     */
    protected BigDecimal getProductTaxValue()
    {
        return _tradeOperation == TradeOperationType.Sale ?
                _productWarehouse.getProduct().getTaxSaleValue() :
                _productWarehouse.getProduct().getTaxPurchaseValue();
    }

    /**
     * Makes the same choice as getProductTaxValue, for the tax code.
     */
    protected String getProductTaxCode()
    {
        return _tradeOperation == TradeOperationType.Sale ?
                _productWarehouse.getProduct().getTaxSale() :
                _productWarehouse.getProduct().getTaxPurchase();
    }

    /**
     * Brings the price and rate in line with a new _currentUnit. With DetailSaveMode 0 the price
     * is per chosen unit, so it is scaled by new rate / previous rate and rounded to 2 places. For
     * example, a net price of 5.00 at rate 1 becomes 60.00 after switching to a unit with rate 12.
     * In other modes only the rate changes, because updateValues converts the quantity to base
     * units instead. The previous rate must be non-zero.
     */
    protected void obliczCeneZaJM() throws Exception
    {
        Integer saveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
        if (saveMode == 0)
        {
            _oldConversionRate = Cloner.clone(_conversionRate);
            _conversionRate = Cloner.clone(_currentUnit.getConversionRate());
            BigDecimal taxValue = this.getProductTaxValue();
            BigDecimal conv = _conversionRate.divide(_oldConversionRate, MathContext.DECIMAL128);

            if (_priceForm == PriceForm.KNetto)
                _currentPrice.setNetPrice(DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(conv, MathContext.DECIMAL128), 2), taxValue);
            else
                _currentPrice.setGrossPrice(DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(conv, MathContext.DECIMAL128), 2), taxValue);
        }
        else
        {
            _conversionRate = Cloner.clone(_currentUnit.getConversionRate());
        }
    }

    /**
     * Recomputes the position-discount amounts, the discounted prices in _currentPriceDiscount,
     * the row worths and the stored net and gross prices. It works from _currentPrice, _discount,
     * _userQuantity and the unit rates, then publishes property changes and runs the value-change
     * callback. _discount is a signed percentage applied as price × discount × OneHundredth, so
     * _currentPrice, _discount and _userQuantity must be non-null.
     */
    protected void updateValues() throws Exception
    {
        BigDecimal quantityConversion = BigDecimal.ONE;
        BigDecimal taxValue = this.getProductTaxValue();

        // DetailSaveMode 0 prices per chosen unit, so the quantity is used as entered. Other modes
        // price per base unit, so the quantity is scaled by current rate / base rate. For example,
        // 2 units of rate 12 over a base rate of 1 count as 24.
        int saveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
        if (saveMode > 0)
            quantityConversion = _conversionRate.divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);

        // In net form, the net discount amount leads and the gross amount adds the tax from
        // DocumentMath.vatN. Taking OneHundredth as 1/100: a net price of 10.00 and a discount of
        // -10 give -1.00, so the discounted net price is 9.00, and a quantity of 3 gives a row net
        // worth of 27.00.
        if (_priceForm == PriceForm.KNetto)
        {
            _netDiscountWorth =
                    DocumentMath.roundToBigDecimal(
                            _currentPrice.getNetPrice().multiply(_discount, MathContext.DECIMAL128)
                                    .multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), 2);

            _grossDiscountWorth = _netDiscountWorth.add(DocumentMath.vatN(_netDiscountWorth, taxValue), MathContext.DECIMAL128);

            BigDecimal discountedNetPrice = _currentPrice.getNetPrice().add(_netDiscountWorth, MathContext.DECIMAL128);
            _currentPriceDiscount.setNetPrice(discountedNetPrice);
            _currentPriceDiscount.setGrossPrice(_currentPrice.getGrossPrice().add(_grossDiscountWorth, MathContext.DECIMAL128));

            BigDecimal quantity = DocumentMath.roundToBigDecimal(_userQuantity.multiply(quantityConversion, MathContext.DECIMAL128), 6);

            _rowNetWorth = DocumentMath.roundToBigDecimal(discountedNetPrice.multiply(quantity, MathContext.DECIMAL128), 2);

            _rowGrossWorth = _rowNetWorth.add(DocumentMath.vatN(_rowNetWorth, taxValue), MathContext.DECIMAL128);
        }
        else
        {
            // The gross form mirrors the net branch: gross amounts lead, and net values are gross
            // minus the tax part from DocumentMath.vatB.
            _grossDiscountWorth =
                    DocumentMath.roundToBigDecimal(
                            _currentPrice.getGrossPrice().multiply(_discount, MathContext.DECIMAL128)
                                    .multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), 2);

            _netDiscountWorth = _grossDiscountWorth.subtract(DocumentMath.vatB(_grossDiscountWorth, taxValue), MathContext.DECIMAL128);

            BigDecimal discountedGrossPrice = _currentPrice.getGrossPrice().add(_grossDiscountWorth, MathContext.DECIMAL128);
            _currentPriceDiscount.setGrossPrice(discountedGrossPrice);
            _currentPriceDiscount.setNetPrice(_currentPrice.getNetPrice().add(_netDiscountWorth, MathContext.DECIMAL128));

            BigDecimal quantity = DocumentMath.roundToBigDecimal(_userQuantity.multiply(quantityConversion, MathContext.DECIMAL128), 6);

            _rowGrossWorth = DocumentMath.roundToBigDecimal(discountedGrossPrice.multiply(quantity, MathContext.DECIMAL128), 2);

            _rowNetWorth = _rowGrossWorth.subtract(DocumentMath.vatB(_rowGrossWorth, taxValue), MathContext.DECIMAL128);
        }

        // The persisted worths follow the row worths computed above.
        _worthNet = Cloner.clone(_rowNetWorth);
        _worthGross = Cloner.clone(_rowGrossWorth);

        // The discounted price reports the same price type as the undiscounted one.
        _currentPriceDiscount.setPriceType(_currentPrice.getPriceType());

        // With the flag set, only the leading price is taken from _currentPrice, and the other is
        // recalculated with the tax value. With the flag cleared, both prices come from
        // _currentPrice exactly as its own setter left them.
        if (_recalculateNetPriceGrossPrice)
        {
            if (_priceForm == PriceForm.KNetto)
            {
                _netPrice = Cloner.clone(_currentPrice.getNetPrice());
                _grossPrice = DocumentMath.calculateGross(_netPrice, taxValue);
            }
            else
            {
                _grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
                _netPrice = DocumentMath.calculateNet(_grossPrice, taxValue);
            }
        }
        else
        {
            _netPrice = Cloner.clone(_currentPrice.getNetPrice());
            _grossPrice = Cloner.clone(_currentPrice.getGrossPrice());
        }

        // Events fire only after the stored prices are updated, so listeners read matching values.
        this.onPropertyChange("NetPrice", _netPrice);
        this.onPropertyChange("GrossPrice", _grossPrice);

        _netPriceDiscount = Cloner.clone(_currentPriceDiscount.getNetPrice());
        _grossPriceDiscount = Cloner.clone(_currentPriceDiscount.getGrossPrice());

        this.onPropertyChange("NetPriceDiscount", _netPriceDiscount);
        this.onPropertyChange("GrossPriceDiscount", _grossPriceDiscount);

        // Runs last, after every field and event of this pass.
        if (_valueChanged != null)
            _valueChanged.changed();

        // Tells setUnitId that a recomputation already ran.
        _valuesUpdated = true;
    }

    protected ProductUnit _baseProductUnit;
    protected ProductUnit _currentUnit;
    protected BigDecimal _oldConversionRate;
    protected CalculatedPrice _currentPrice;
    protected CalculatedPrice _currentPriceDiscount;
    protected PriceForm _priceForm;

    /**
     * Kept from the last setHeaderDiscount call made with the parameter on; saveDiscount reads it.
     */
    protected HdrDiscountMode _discountMode;

    /**
     * Applies a document-level discount on top of the row. When the DiscountHeader parameter is
     * off, the all-discount prices and worths mirror the results of the last updateValues, so this
     * must run after it. When the parameter is on, it builds _discountTotal from the chosen mode
     * and applies it as a multiplier to the undiscounted price. It then recomputes the
     * all-discount and currency worths and marks the row modified. A null header discount counts
     * as zero.
     */
    public void setHeaderDiscount(HdrDiscountMode discountMode, BigDecimal headerDiscount) throws Exception
    {
        Boolean discountHeader = ParameterManager.getBoolean(ParameterType.DiscountHeader);

        headerDiscount = headerDiscount != null ? headerDiscount : BigDecimal.ZERO;

        if (discountHeader)
        {
            Integer saveMode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
            Boolean usesConversionRate = saveMode > 0;
            BigDecimal taxValue = this.getProductTaxValue();

            _discountMode = discountMode;

            // A product that is not discountable keeps only its own position discount, rounded to
            // 2 places.
            if (_productWarehouse.getProduct().isDiscountable())
            {
                switch (_discountMode)
                {
                    // The header discount replaces the position discount, which is set to zero;
                    // saveDiscount then also reports zero.
                    case KZmienNaWszystkichPozycjach:
                        {
                            _discountTotal = DocumentMath.roundToBigDecimal(headerDiscount, 2);
                            _discount = BigDecimal.ZERO;
                            break;
                        }
                    // The header discount applies only where the row has no discount of its own.
                    case KZmienGdyObecnyZerowy:
                        {
                            if (_discount.compareTo(BigDecimal.ZERO) == 0)
                                _discountTotal = DocumentMath.roundToBigDecimal(headerDiscount, 2);
                            else
                                _discountTotal = DocumentMath.roundToBigDecimal(_discount, 2);
                            break;
                        }
                    // Combines the two like successive percentages: d + h + d × h / 100. For d =
                    // -10 and h = -5 this gives -15 + 0.5 = -14.50, the same as taking 0.90 × 0.95
                    // = 0.855 of the price.
                    case KKumulujZObecnym:
                        {
                            _discountTotal = _discount.add(headerDiscount, MathContext.DECIMAL128);
                            _discountTotal = _discountTotal.add(_discount.multiply(headerDiscount, MathContext.DECIMAL128).multiply(DocumentMath.OneHundredth, MathContext.DECIMAL128), MathContext.DECIMAL128);
                            _discountTotal = DocumentMath.roundToBigDecimal(_discountTotal, 2);
                        }
                }
            }
            else
            {
                _discountTotal = DocumentMath.roundToBigDecimal(_discount, 2);
            }

            // Turns the total percentage into a price multiplier, so -14.50 gives 1 - 0.145 =
            // 0.855.
            BigDecimal dTotal = DocumentMath.OneHundredth.multiply(_discountTotal, MathContext.DECIMAL128);
            dTotal = BigDecimal.ONE.add(dTotal, MathContext.DECIMAL128);

            // Uses the same unit scaling as updateValues: current rate / base rate when
            // DetailSaveMode is above 0, otherwise 1.
            BigDecimal conversionRate = BigDecimal.ONE;
            if (usesConversionRate)
                conversionRate = _currentUnit.getConversionRate().divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);

            // Works from _currentPrice, the price before any discount, because _discountTotal
            // already includes the position discount. For example, net 10.00 × 0.855 = 8.55, and 2
            // units give a net worth of 17.10; the gross worth adds the tax to that.
            if (_priceForm == PriceForm.KNetto)
            {
                _netPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getNetPrice().multiply(dTotal, MathContext.DECIMAL128), 2);
                _grossPriceAllDiscounts = _netPriceAllDiscounts.add(DocumentMath.vatN(_netPriceAllDiscounts, taxValue), MathContext.DECIMAL128);

                _worthNetAllDiscounts = DocumentMath.roundToBigDecimal(_netPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionRate, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
                _worthGrossAllDiscounts = _worthNetAllDiscounts.add(DocumentMath.vatN(_worthNetAllDiscounts, taxValue), MathContext.DECIMAL128);
            }
            else
            {
                // In gross form, gross values lead and net values subtract the tax part from
                // DocumentMath.vatB.
                _grossPriceAllDiscounts = DocumentMath.roundToBigDecimal(_currentPrice.getGrossPrice().multiply(dTotal, MathContext.DECIMAL128), 2);
                _netPriceAllDiscounts = _grossPriceAllDiscounts.subtract(DocumentMath.vatB(_grossPriceAllDiscounts, taxValue), MathContext.DECIMAL128);

                _worthGrossAllDiscounts = DocumentMath.roundToBigDecimal(_grossPriceAllDiscounts.multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionRate, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
                _worthNetAllDiscounts = _worthGrossAllDiscounts.subtract(DocumentMath.vatB(_worthGrossAllDiscounts, taxValue), MathContext.DECIMAL128);
            }

            // When a currency gross price exists, the currency gross worth is that price ×
            // multiplier × quantity, rounded to 2 places, and the currency net worth is derived
            // from it.
            taxValue = getProductTaxValue();
            if (this._currencyPriceGross != null && dTotal != BigDecimal.ONE)
            {
                _currencyWorthGross = DocumentMath.roundToBigDecimal(getCurrencyPriceGross().multiply(dTotal, MathContext.DECIMAL128).multiply(DocumentMath.roundToBigDecimal(_userQuantity.multiply(conversionRate, MathContext.DECIMAL128), 6), MathContext.DECIMAL128), 2);
                _currencyWorthNet = _currencyWorthGross.subtract(DocumentMath.vatB(_currencyWorthGross, taxValue), MathContext.DECIMAL128);
            }
            if (_currencyWorthGross == BigDecimal.ONE)
                _currencyWorthGross = this.getCurrencyPriceGross();
            if (_currencyWorthNet == BigDecimal.ONE)
                _currencyWorthNet = this.getCurrencyPriceNet();

            // Publishes the currency worths and marks the row modified; the branch for the
            // parameter being off does neither.
            this.onPropertyChange("CurrencyWorthNet", _currencyWorthNet);
            this.onPropertyChange("CurrencyWorthGross", _currencyWorthGross);
            modified();
        }
        else
        {
            // Without header discounts, the all-discount values copy the results of the last
            // updateValues.
            _netPriceAllDiscounts = Cloner.clone(_currentPriceDiscount.getNetPrice());
            _grossPriceAllDiscounts = Cloner.clone(_currentPriceDiscount.getGrossPrice());

            _worthNetAllDiscounts = Cloner.clone(_rowNetWorth);
            _worthGrossAllDiscounts = Cloner.clone(_rowGrossWorth);
        }
    }


    /**
     * Sets _currentPrice in the given form, which need not match the row's price form, using the
     * product tax, then recomputes the row.
     */
    public void setCurrentPrice(PriceForm form, BigDecimal price) throws Exception
    {
        BigDecimal taxValue = this.getProductTaxValue();
        if (form == PriceForm.KNetto)
            _currentPrice.setNetPrice(price, taxValue);
        else
            _currentPrice.setGrossPrice(price, taxValue);

        updateValues();
    }

    /**
     * Builds a price from the all-discount prices, with the current unit and the rate from before
     * the last unit change. Only setHeaderDiscount fills those prices, so they are null until it
     * has run.
     */
    public CalculatedPrice sSavePriceDiscounted() throws Exception
    {
        CalculatedPrice calculatedPrice = new CalculatedPrice(_customer, _tradeOperation, _productWarehouse, Cloner.clone(_unitId), Cloner.clone(_oldConversionRate));
        calculatedPrice.setNetPrice(Cloner.clone(_netPriceAllDiscounts));
        calculatedPrice.setGrossPrice(Cloner.clone(_grossPriceAllDiscounts));

        return calculatedPrice;
    }

    /**
     * Rounds the stored value to 6 places for saving; the in-memory value is left as it is.
     */
    public BigDecimal saveQuantity()
    {
        return DocumentMath.roundToBigDecimal(_quantity, 6);
    }

    public BigDecimal saveReserved()
    {
        return DocumentMath.roundToBigDecimal(_reserved, 6);
    }

    /**
     * In the mode where the header discount replaces the row discount, zero is saved for the row.
     * In other modes the row's own signed discount is saved.
     */
    public BigDecimal saveDiscount()
    {
        if (_discountMode == HdrDiscountMode.KZmienNaWszystkichPozycjach)
            return BigDecimal.ZERO;
        else
            return _discount;
    }

    /**
     * Free stock for this row in base units: local stock plus what this row already took
     * (_previousQuantity), minus locally reserved stock. The sum is divided by the base unit rate
     * and rounded to the QuantityDecPlaces parameter, and anything below zero gives zero. For
     * example, stock 10, previous 2 and reserved 4 give 8, or 4 at a base rate of 2.
     */
    public BigDecimal stockAvailable() throws Exception
    {
        BigDecimal result;
        int decPlaces = ParameterManager.getInteger(ParameterType.QuantityDecPlaces);
        result = _productWarehouse.getLocalStock().add(_previousQuantity).subtract(_productWarehouse.getLocalReserved());
        // A rate that does not divide exactly, such as 3, needs a MathContext for this division.
        result = result.divide(_baseProductUnit.getConversionRate(), MathContext.DECIMAL128);
        result = DocumentMath.roundToBigDecimal(result, decPlaces);

        return result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    /**
     * Reports the product warehouse's local reserved stock, showing a negative value as zero.
     */
    public BigDecimal localReservedAvailable()
    {
        BigDecimal result;
        result = _productWarehouse.getLocalReserved();
        return result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    /**
     * Applies the same zero floor to local stock.
     */
    public BigDecimal localStockAvailable()
    {
        BigDecimal result;
        result = _productWarehouse.getLocalStock();
        return result.signum() < 0 ? BigDecimal.ZERO : result;
    }

    public ProductWarehouse getProductWarehouse()
    {
        return _productWarehouse;
    }

    public Customer getCustomer()
    {
        return _customer;
    }

    public TradeOperationType getTradeOperationType()
    {
        return _tradeOperation;
    }

    public PriceForm getPriceForm()
    {
        return _priceForm;
    }

    /**
     * Recomputes only when the form actually changes, so setting the current form again does
     * nothing.
     */
    public void setPriceForm(PriceForm value) throws Exception
    {
        if (_priceForm != value)
        {
            _priceForm = value;
            updateValues();
        }
    }

    public Date getForDate()
    {
        return _forDate;
    }

    /**
     * Reads the warehouse name from the cached dictionary by the product warehouse's id. When no
     * entry exists, _emptyString is returned.
     */
    public String getWarehouseName()
    {
        Warehouse warehouse;
        CachedDictionaryManager manager = CachedDictionaryManager.getInstance();
        warehouse = (Warehouse) manager.getDictionaryElement(EntityType.Warehouse, _productWarehouse.getWarehouseId());

        if (warehouse != null)
            return warehouse.getName();

        return _emptyString;
    }

    public Integer getDocumentDetailId()
    {
        return _documentDetailId;
    }

    /**
     * The setters for document keys and position mark the row modified but fire no property event.
     * The product, warehouse, type, sync-state and tax setters further down do neither.
     */
    public void setDocumentDetailId(Integer value) throws Exception
    {
        _documentDetailId = value;
        modified();
    }

    public Integer getTradeDocumentId()
    {
        return _tradeDocumentId;
    }

    public void setTradeDocumentId(Integer value) throws Exception
    {
        _tradeDocumentId = value;
        modified();
    }

    public Integer getWarehouseDocumentId()
    {
        return _warehouseDocumentId;
    }

    public void setWarehouseDocumentId(Integer value) throws Exception
    {
        _warehouseDocumentId = value;
        modified();
    }

    public Integer getOrderDocumentId()
    {
        return _orderDocumentId;
    }

    public void setOrderDocumentId(Integer value) throws Exception
    {
        _orderDocumentId = value;
        modified();
    }

    public Integer getDocumentPos()
    {
        return _documentPos;
    }

    public void setDocumentPos(Integer value) throws Exception
    {
        _documentPos = value;
        modified();
    }

    public Integer getProductUniqueId()
    {
        return _productUniqueId;
    }

    public void setProductUniqueId(Integer value) throws Exception
    {
        _productUniqueId = value;
    }

    public Integer getWarehouseId()
    {
        return _warehouseId;
    }

    public void setWarehouseId(Integer value) throws Exception
    {
        _warehouseId = value;
    }

    public void setsynchState(Integer value) throws Exception
    {
        _synchState = value;
    }

    public Integer getsynchState()
    {
        return _synchState;
    }

    public Integer getProductType()
    {
        return _productType;
    }

    public void setProductType(Integer value) throws Exception
    {
        _productType = value;
    }

    public Boolean isStockChange()
    {
        return _stockChange;
    }

    /**
     * Turning stock change on only takes effect if the product itself changes stock; turning it
     * off always works. value must be non-null because it is unboxed.
     */
    public void setisStockChange(Boolean value) throws Exception
    {
        if (value)
            _stockChange = value && _productWarehouse.getProduct().isStockChange();
        else
            _stockChange = value;
    }

    public Boolean isReservedChange()
    {
        return _reservedChange;
    }

    public void setisReservedChange(Boolean value)
    {
        _reservedChange = value;
    }

    public Boolean isAutoReservation()
    {
        return _autoReservation;
    }

    public  void setisAutoReservation(Boolean value)
    {
        _autoReservation = value;
    }

    public String getTaxCode()
    {
        return _taxCode;
    }

    public void setTaxCode(String value) throws Exception
    {
        _taxCode = value;
    }

    public BigDecimal getTaxValue()
    {
        return _taxValue;
    }

    public void setTaxValue(BigDecimal value) throws Exception
    {
        _taxValue = value;
    }

    /**
     * A null argument leaves its field unchanged and fires no event, but the row is marked
     * modified in every case.
     */
    public void setCurrencyPrices(BigDecimal priceNet, BigDecimal priceGross, BigDecimal worthNet, BigDecimal worthGross) throws Exception
    {
        if (priceNet != null)
        {
            _currencyPriceNet = priceNet;
            this.onPropertyChange("CurrencyPriceNet", priceNet);
        }

        if (priceGross != null)
        {
            _currencyPriceGross = priceGross;
            this.onPropertyChange("CurrencyPriceGross", priceGross);
        }

        if (worthNet != null)
        {
            _currencyWorthNet = worthNet;
            this.onPropertyChange("CurrencyWorthNet", worthNet);
        }

        if (worthGross != null)
        {
            _currencyWorthGross = worthGross;
            this.onPropertyChange("CurrencyWorthGross", worthGross);
        }
        this.modified();
    }

    public BigDecimal getNetPrice()
    {
        return _netPrice;
    }

    /**
     * The typed net price leads. The price-list selection is cleared, _currentPrice is set from
     * the price with the tax value, and the row is recomputed with tax re-derivation off. Both
     * prices therefore end as _currentPrice holds them, and the resulting gross price is published
     * afterwards.
     */
    public void setNetPrice(BigDecimal value) throws Exception
    {
        _netPrice = value;
        _priceIndex = null;
        this.onPropertyChange("NetPrice", _netPrice);

        _recalculateNetPriceGrossPrice = false;
        setCurrentPrice(PriceForm.KNetto, _netPrice);
        _recalculateNetPriceGrossPrice = true;

        this.onPropertyChange("GrossPrice", _grossPrice);

        modified();
    }

    public BigDecimal getGrossPrice()
    {
        return _grossPrice;
    }

    /**
     * Mirrors setNetPrice, with the gross price leading.
     */
    public void setGrossPrice(BigDecimal value) throws Exception
    {
        _grossPrice = value;
        _priceIndex = null;
        this.onPropertyChange("GrossPrice", _grossPrice);

        _recalculateNetPriceGrossPrice = false;
        setCurrentPrice(PriceForm.KBrutto, _grossPrice);
        _recalculateNetPriceGrossPrice = true;

        this.onPropertyChange("NetPrice", _netPrice);

        modified();
    }

    public BigDecimal getNetPriceDiscount()
    {
        return _netPriceDiscount;
    }

    /**
     * Plain setters: the next updateValues overwrites the discounted prices.
     */
    public void setNetPriceDiscount(BigDecimal value) throws Exception
    {
        _netPriceDiscount = value;
    }

    public BigDecimal getGrossPriceDiscount()
    {
        return _grossPriceDiscount;
    }

    public void setGrossPriceDiscount(BigDecimal value) throws Exception
    {
        _grossPriceDiscount = value;
    }

    public BigDecimal getDiscount()
    {
        return _discount;
    }

    /**
     * The caller's sign is ignored. The magnitude is taken, signed by _discountModifier, then
     * clamped between _maxPositionDiscount and Const.KMaxNarzut. For example, 10 with modifier -1
     * becomes -10, and a floor of -8 raises it to -8. The limit is computed before _priceIndex is
     * cleared, so it uses the entry selected until now.
     */
    public void setDiscount(BigDecimal value) throws Exception
    {
        _discount = value.abs(MathContext.DECIMAL128);
        _discount = _discount.multiply(new BigDecimal(_discountModifier), MathContext.DECIMAL128);

        calculateMaxPositionDiscount();

        // Limit dla rabatu
        if (_discount.compareTo(_maxPositionDiscount) < 0)
            _discount = _maxPositionDiscount;

        if (_discount.compareTo(Const.KMaxNarzut) > 0)
            _discount = Const.KMaxNarzut;

        // A typed discount no longer comes from the price list.
        _priceIndex = null;

        this.onPropertyChange("Discount", _discount);

        // Recomputes with tax re-derivation off, keeping net and gross as _currentPrice holds
        // them.
        _recalculateNetPriceGrossPrice = false;
        updateValues();
        _recalculateNetPriceGrossPrice = true;

        modified();
    }

    public BigDecimal getDiscountTotal()
    {
        return _discountTotal;
    }

    public BigDecimal getBaseQuantity()
    {
        return _baseQuantity;
    }

    public void setBaseQuantity(BigDecimal value)
    {
        _baseQuantity = value;
    }

    public BigDecimal getQuantity()
    {
        return _quantity;
    }

    public void setQuantity(BigDecimal value)
    {
        _quantity = value;
    }

    private BigDecimal _userQuantity;

    public BigDecimal getUserQuantity()
    {
        return _userQuantity;
    }

    public void setUserQuantity(BigDecimal value) throws Exception
    {
        setUserQuantity(value, true);
    }

    /**
     * Negative input is made positive unless canAddMinus allows it. updateValues runs first
     * because it reads _userQuantity. The stored quantity is then set to user quantity × rate,
     * rounded to 6 places, so 2 at rate 12 gives 24. With reservation change and auto-reservation
     * both on, the reserved amount follows the quantity. refreshText is false when the value came
     * from setUserQuantityText, so the typed text is kept.
     */
    public void setUserQuantity(BigDecimal value, boolean refreshText) throws Exception
    {
        if (!canAddMinus() && value.doubleValue() < 0)
            _userQuantity = value.abs();
        else
            _userQuantity = value;
        this.onPropertyChange("UserQuantity", _userQuantity);
        modified();

        _recalculateNetPriceGrossPrice = false;
        updateValues();
        _recalculateNetPriceGrossPrice = true;

        _quantity = DocumentMath.roundToBigDecimal(_userQuantity.multiply(_conversionRate), 6);

        if (_reservedChange && _autoReservation)
            setUserReserved(Cloner.clone(_userQuantity));

        if (refreshText)
        {
            if (_userQuantity != null)
                _userQuantityText = Conversion.trimTrailingZeros(_userQuantity.toPlainString());
            else
                _userQuantityText = null;
        }
    }

    /**
     * Negative quantities are allowed only on the listed document types and only for packages.
     */
    public boolean canAddMinus()
    {
        // _documentType is set only by initialize, so the result is false before that.
        // _productType is read only when the document type matches, and must then be non-null.
        return _documentType != null &&
                (_documentType.compareTo(DocumentType.Faktura.getValue()) == 0 ||
                        _documentType.compareTo(DocumentType.Paragon.getValue()) == 0 ||
                        _documentType.compareTo(DocumentType.Wz.getValue()) == 0 ||
                        _documentType.compareTo(DocumentType.RW.getValue()) == 0 ||
                        _documentType.compareTo(DocumentType.PW.getValue()) == 0 ||
                        _documentType.compareTo(DocumentType.PZ.getValue()) == 0 ||
                        _documentType.compareTo(DocumentType.Mw.getValue()) == 0) &&
                _productType.equals(ProductTypeType.Pacakge.getValue());
    }

    private String _userQuantityText;

    public String getUserQuantityText()
    {
        return _userQuantityText;
    }

    /**
     * Empty text counts as zero. Text not starting with "-" gets a leading "0", so ".5" parses as
     * 0.5. Text that does not parse returns false and leaves the quantity unchanged. The raw text
     * is stored in every case, so the field keeps what was typed.
     */
    public boolean setUserQuantityText(String value) throws Exception
    {
        boolean valid = true;
        try
        {
            setUserQuantity(value.length() == 0 ? BigDecimal.ZERO : new BigDecimal(value.startsWith("-") ? value : "0" + value), false);
        }
        catch (NumberFormatException e)
        {
            valid = false;
        }
        _userQuantityText = value;
        return valid;
    }

    private BigDecimal _userReserved;

    public BigDecimal getUserReserved()
    {
        return _userReserved;
    }

    /**
     * The stored reserved amount is the user value × rate, rounded to 6 places. It is set after
     * the event fires and the row is marked modified.
     */
    public void setUserReserved(BigDecimal value) throws Exception
    {
        _userReserved = value;
        this.onPropertyChange("UserReserved", _userReserved);
        modified();
        _reserved = DocumentMath.roundToBigDecimal(_userReserved.multiply(_conversionRate), 6);
    }

    public BigDecimal getReserved()
    {
        return _reserved;
    }

    /**
     * Stores the base-scale amount directly; _userReserved is not updated.
     */
    public void setReserved(BigDecimal value) throws Exception
    {
        _reserved = value;
    }

    protected BigDecimal _previousQuantity;

    public BigDecimal getPreviousQuantity()
    {
        return _previousQuantity;
    }

    public Integer getUnitId()
    {
        return _unitId;
    }

    /**
     * Switches the row to another unit in this order. First it looks up the unit, or creates one
     * with ProductUnit.createFakeProductUnit, then rescales price and rate in obliczCeneZaJM. Next
     * it re-runs setUserQuantity so the stored quantity uses the new rate, reloads the price list
     * for the new unit and notifies the callback. It recomputes only if no updateValues ran during
     * these steps. The quantity text is not refreshed.
     */
    public void setUnitId(Integer value) throws Exception
    {
        _valuesUpdated = false;
        _unitId = value;
        this.onPropertyChange("UnitId", _unitId);

        EntityIdentity productUnitIdentity = new EntityIdentity();
        productUnitIdentity.addValue("ProductUniqueId", _productUniqueId);
        productUnitIdentity.addValue("UnitId", _unitId);
        _currentUnit = (ProductUnit) _productUnitRepository.find(productUnitIdentity);
        if (_currentUnit == null)
            _currentUnit = ProductUnit.createFakeProductUnit(_productUniqueId, _unitId);

        obliczCeneZaJM();
        setUserQuantity(_userQuantity, false);
        setPriceList();

        if (_onUnitIdChanged != null)
            _onUnitIdChanged.changed();

        if (!_valuesUpdated)
            updateValues();

        modified();
    }

    public ProductUnit getProductUnit()
    {
        return _currentUnit;
    }

    /**
     * With DetailSaveMode above 0, the row is saved in the base unit, together with the base rate
     * from getSaveConversionRate. Mode 0 saves the chosen unit.
     */
    public Integer getSaveUnitId() throws Exception
    {
        Integer unitId = _unitId;
        int mode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
        if (mode > 0)
            unitId = _baseProductUnit.getUnitId();

        return unitId;
    }

    public BigDecimal getOldConversionRate()
    {
        return _oldConversionRate;
    }

    public BigDecimal getConversionRate()
    {
        return _conversionRate;
    }

    /**
     * Sets only the rate; quantities and prices are not recomputed.
     */
    public void setConversionRate(BigDecimal value) throws Exception
    {
        _conversionRate = value;
    }

    /**
     * Pairs with getSaveUnitId: the base unit rate when DetailSaveMode is above 0, otherwise the
     * current rate.
     */
    public BigDecimal getSaveConversionRate() throws Exception
    {
        BigDecimal conversionRate = _conversionRate;

        int mode = ParameterManager.getInteger(ParameterType.DetailSaveMode);
        if (mode > 0)
            conversionRate = _baseProductUnit.getConversionRate();

        return conversionRate;
    }

    public BigDecimal getWorthNet()
    {
        return _worthNet;
    }

    public void setWorthNet(BigDecimal value) throws Exception
    {
        _worthNet = value;
    }

    public BigDecimal getWorthGross()
    {
        return _worthGross;
    }

    public void setWorthGross(BigDecimal value) throws Exception
    {
        _worthGross = value;
    }

    public String getRemarks()
    {
        return _remarks;
    }

    public void setRemarks(String value) throws Exception
    {
        _remarks = value;
        this.onPropertyChange("Remarks", _remarks);
        modified();
    }

    public Integer getPriceType()
    {
        return _priceType;
    }

    public void setPriceType(Integer value) throws Exception
    {
        _priceType = value;
        this.onPropertyChange("PriceType", _priceType);
        modified();
    }

    /**
     * Position in the price list of the entry the price came from; null when the price or discount
     * was typed.
     */
    protected Integer _priceIndex;

    public Integer getPriceIndex()
    {
        return _priceIndex;
    }

    /**
     * Ustawia cenę produktu na podstawie indeksu na liście cen `_priceInfoList`.
     * Z wybranej pozycji listy przejmowany jest typ ceny, rabat oraz cena netto lub brutto
     * (zależnie od formy ceny).
     *
     * @param value
     *      Indeks pozycji na liście cen; null lub indeks spoza zakresu nie zmienia ceny.
     */
    public void setPriceIndex(Integer value) throws Exception
    {
        _priceIndex = value;
        this.onPropertyChange("PriceIndex", _priceIndex);
        if (_priceIndex != null && getPriceList() != null)
        {
            if (_priceIndex >= 0 && _priceIndex < getPriceList().size())
            {
                ProductPriceInfo info = getPriceList().get(_priceIndex);
                if (_currentPrice != null)
                {
                    _priceType = info.getPriceType().getValue();
                    _currentPrice.setPriceType(CalculatedPriceType.getProductPriceType(_priceType));
                    _currentPrice.setDiscount(info.getDiscount());
                    _discount = info.getDiscount();
                    // The entry's discount sign picks the modifier, with zero giving -1.
                    // setDiscountModifier goes through setDiscount, which clamps the discount to
                    // the limit of this entry and clears _priceIndex.
                    setDiscountModifier(_discount.compareTo(BigDecimal.ZERO) > 0 ? 1 : -1);
                    // Restores the index that setDiscount cleared, so the row still points at the
                    // chosen entry.
                    _priceIndex = value;

                    // ustawienie ceny jeśli zmieniono typ ceny
                    if (_priceForm == PriceForm.KNetto)
                        setCurrentPrice(_priceForm, info.getNetPrice());
                    else
                        setCurrentPrice(_priceForm, info.getGrossPrice());

                    this.onPropertyChange("Discount", _discount);
                }
            }
        }
        // The row is marked modified even when the index matches no entry.
        modified();
    }

    public Integer getDiscountModifier()
    {
        return _discountModifier;
    }

    /**
     * Re-signs the current discount and relabels it. Because this goes through setDiscount, the
     * discount is clamped, the row is recomputed and _priceIndex is cleared.
     */
    public void setDiscountModifier(Integer value) throws Exception
    {
        _discountModifier = value;
        this.onPropertyChange("DiscountModifier", _discountModifier);
        setDiscount(_discount.abs(MathContext.DECIMAL128).multiply(new BigDecimal(_discountModifier), MathContext.DECIMAL128));
        setDiscountLabel(_discountModifier.compareTo(0) > 0 ? KNarzut : KRabat);
        modified();
    }

    public String getDiscountLabel()
    {
        return _discountLabel;
    }

    public void setDiscountLabel(String value) throws Exception
    {
        _discountLabel = value;
        this.onPropertyChange("DiscountLabel", _discountLabel);
    }

    protected String _discountLabel;

    public ProductUnit getBaseProductUnit()
    {
        return _baseProductUnit;
    }

    protected boolean _flag;

    public boolean isFlag()
    {
        return _flag;
    }

    public void setisFlag(boolean value) throws Exception
    {
        _flag = value;
        this.onPropertyChange("Flag", _flag);
    }

    /**
     * The sort mode is read on every comparison. If reading it fails, the error goes to
     * ExceptionHandler and the pair compares equal. Modes without their own case order by
     * position.
     */
    public int compareTo(DocumentDetail o)
    {
        DocumentDetailSortMode mode = null;
        Integer iSortMode = null;
        int result = 0;

        try
        {
            iSortMode = ParameterManager.getInteger(ParameterType.DocumentDetailSortMode);
        }
        catch (Exception e)
        {
            ExceptionHandler.handleException(e);
        }

        if (iSortMode != null)
        {
            mode = DocumentDetailSortMode.getSortMode(iSortMode);
            switch (mode)
            {
                case Alphabetically:
                    result = compareAlphabetically(o);
                    break;

                case TradeIndex:
                    result = compareTradeIndex(o);
                    break;

                case CatalogIndex:
                    result = compareCatalogIndex(o);
                    break;

                case Location:
                    result = compareLocation(o);
                    break;

                default:
                    result = comparePosition(o);
                    break;
            }
        }
        return result;
    }

    /**
     * Orders by name, then by name2, with a null name2 after any non-null one. Ties then fall to
     * warehouse id, product id and finally detail id when both rows have one. Two unsaved rows of
     * the same product in the same warehouse with equal names compare equal.
     */
    private int compareAlphabetically(DocumentDetail o)
    {
        int result = 0;
        ProductWarehouse opw = o.getProductWarehouse();

        result = _productWarehouse.getProduct().getName().compareTo(opw.getProduct().getName());

        if (result == 0)
        {
            String p2name = _productWarehouse.getProduct().getName2();
            String op2name = opw.getProduct().getName2();
            if (p2name != null && op2name != null)
                result = p2name.compareTo(op2name);
            else if (p2name == null)
                result = op2name == null ? 0 : 1;
            else
                result = -1;

            if (result == 0)
            {
                result = _productWarehouse.getWarehouseId().compareTo(opw.getWarehouseId());
                if (result == 0)
                {
                    result = _productWarehouse.getProductUniqueId().compareTo(opw.getProductUniqueId());
                    if (result == 0)
                    {
                        if (_documentDetailId != null && o._documentDetailId != null)
                            result = _documentDetailId.compareTo(o._documentDetailId);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Each of these orders by a single product key, with no tie-breaker.
     */
    private int compareTradeIndex(DocumentDetail o)
    {
        return _productWarehouse.getProduct().getTradeIndex().compareTo(o.getProductWarehouse().getProduct().getTradeIndex());
    }

    private int compareCatalogIndex(DocumentDetail o)
    {
        return _productWarehouse.getProduct().getCatalogIndex().compareTo(o.getProductWarehouse().getProduct().getCatalogIndex());
    }

    private int compareLocation(DocumentDetail o)
    {
        return _productWarehouse.getProduct().getLocalisation().compareTo(o.getProductWarehouse().getProduct().getLocalisation());
    }

    /**
     * A null position counts as -1, so rows without a position come before numbered ones. For
     * example, null against 3 compares -1 with 3 and gives a negative result.
     */
    private int comparePosition(DocumentDetail o)
    {
        int result;

        if (_documentPos != null)
            result = _documentPos.compareTo(o._documentPos == null ? INTEGER_MINUS_ONE : o._documentPos);
        else
            result = INTEGER_MINUS_ONE.compareTo(o._documentPos == null ? INTEGER_MINUS_ONE : o._documentPos);

        return result;
    }

    public BigDecimal getNetPriceAllDiscounts()
    {
        return _netPriceAllDiscounts;
    }

    public BigDecimal getGrossPriceAllDiscounts()
    {
        return _grossPriceAllDiscounts;
    }

    /**
     * Saved rows match by detail id. Unsaved rows match each other by product id, and two null
     * product ids also match. A saved row never matches an unsaved one.
     */
    public boolean sameAs(DocumentDetail documentDetail)
    {
        if (documentDetail == null)
            return false;

        if (this == documentDetail)
            return true;

        if (_documentDetailId == null)
        {
            if (documentDetail._documentDetailId == null && (_productUniqueId == null ? documentDetail._productUniqueId == null : documentDetail._productUniqueId != null && _productUniqueId.intValue() == documentDetail._productUniqueId.intValue()))
                return true;
        }
        else if (documentDetail._documentDetailId != null && (_documentDetailId.intValue() == documentDetail._documentDetailId.intValue()))
        {
            return true;
        }

        return false;
    }

    protected String _emptyString;
    protected Integer _unitId;
    protected String _taxCode;
    protected BigDecimal _taxValue;
    protected Boolean _stockChange;
    protected Boolean _autoReservation = false;
    protected BigDecimal _netPrice;

    protected BigDecimal _discountTotal;
    protected BigDecimal _rowGrossWorth;

    protected Integer _priceType;
    protected String _remarks;
    protected ProductWarehouse _productWarehouse;
    protected Customer _customer;

    protected Date _forDate;
    protected BigDecimal _discount;
    protected BigDecimal _conversionRate;
    protected BigDecimal _worthNet;
    protected BigDecimal _worthGross;

    protected List<ProductPriceInfo> _priceInfoList;
    protected List<AttributeValue> _docAttributeValueList;
    protected BigDecimal _netDiscountWorth;
    protected BigDecimal _grossDiscountWorth;
    protected OnValueChange _valueChanged;
    protected OnValueChange _onUnitIdChanged;
    protected Integer _discountModifier;
    protected BigDecimal _rowNetWorth;
    /**
     * Set by initialize. getDocumentType unboxes it, so it must only be called after initialize.
     */
    private Integer _documentType;
    private static final Integer INTEGER_MINUS_ONE = -1;
    protected Integer _warehouseDocumentId;
    protected Boolean _reservedChange;
    protected BigDecimal _netPriceAllDiscounts;
    protected BigDecimal _grossPriceAllDiscounts;

    protected int _lp;
    /**
     * False for rows from the product constructor and the default constructor;
     * setStartupConditions sets it to true once the first pricing has run.
     */
    protected boolean _startupConditionsSet;

    public List<AttributeValue> getDocAttributeValueList()
    {
        return _docAttributeValueList;
    }

    public void setDocAttributeValueList(List<AttributeValue> value) throws Exception
    {
        _docAttributeValueList = value;
    }

    /**
     * True as soon as one attribute has a non-empty value. A null list, an empty list, or only
     * null or empty values give false.
     */
    public boolean hasAttributeValue()
    {
        boolean status = false;

        if (_docAttributeValueList != null)
        {
            for (AttributeValue attrVal : _docAttributeValueList)
            {
                String strVal = attrVal.getValue();
                status = (strVal != null && strVal.length() > 0);

                if (status)
                    break;
            }
        }

        return status;
    }

    public boolean isDuplicate()
    {
        return isDuplicate;
    }

    public void setDuplicate(boolean isDuplicate)
    {
        this.isDuplicate = isDuplicate;
    }

    public boolean isWarningShown()
    {
        return isWarningShown;
    }

    public void setIsWarningShown(boolean isWarningShown)
    {
        this.isWarningShown = isWarningShown;
    }

    public int getDocumentType()
    {
        return _documentType;
    }
}
