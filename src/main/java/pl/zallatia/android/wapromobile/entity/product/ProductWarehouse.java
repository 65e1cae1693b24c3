/*
 * Holds the per-warehouse data of one product: stock counters, default price, base, sale and
 * purchase unit ids, purchase prices and stock limits, plus the Product it belongs to. The
 * product's purchase tax keeps net and gross purchase prices in step. The isUpdatePrice flag stops
 * the two recalculations from calling each other without end, and a callback registered on the
 * Product recomputes gross when that tax changes. Units, prices and individual prices are read
 * lazily from their repositories on the first get, each list once, and can also be appended
 * directly. preperNew prepares an unsaved record with a fresh Product, zero stock and a default
 * warehouse.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Entity.IEntityElement;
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
import pl.zallatia.android.wapromobile.entity.dictionary.IndividualPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.Price;
import pl.zallatia.android.wapromobile.entity.dictionary.ProductPrice;
import pl.zallatia.android.wapromobile.entity.dictionary.Warehouse;
import pl.zallatia.android.wapromobile.entity.unit.Unit;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.IndividualPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.ProductPriceRepository;
import pl.zallatia.android.wapromobile.repository.datarepository.dictionary.WarehouseRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.repository.product.ProductWarehouseRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class ProductWarehouse extends BasePersistanceEntityElement implements Cloneable {
	/**
	 * Shared descriptor used by the no-argument constructor and the full constructor.
	 */
	private final static Entity _entity = new Entity(EntityType.ProductWarehouse.getValue());

	/**
	 * Backing lists for the lazy getters; every constructor creates them empty, and the load or
	 * add methods fill them.
	 */
	private List<ProductUnit> _unitList;
	private List<ProductPrice> _priceList;
	private List<IndividualPrice> _individualPriceList;
	/**
	 * Labels passed to validation for the three required unit ids.
	 */
	private final String UnitLabel = "Jednostka podstawowa";
	private final String SalesUnitLabel = "Podstawowa jednostka sprzeda\u017cowa";
	private final String PurchaseUnitLabel = "Podstawowa jednostka zakupu";
	/**
	 * Re-entrancy flag shared by updatePurchaseGrossPrice and updatePurchaseNetPrice: while one of
	 * them runs, the other returns at once.
	 */
	boolean isUpdatePrice = false;

	/**
	 * Each flag is set after its list's first load, even when _productUniqueId was null and
	 * nothing was read, so later gets never query the repository again.
	 */
	private boolean _unitLoaded;
	private boolean _priceLoaded;
	private boolean _individualPriceLoaded;

	private Integer _productUniqueId;
	private Integer _productId;
	private Integer _warehouseId;
	private BigDecimal _localStock;
	private BigDecimal _stock;
	private BigDecimal _localReserved;
	private Integer _defaultPriceId;
	private Integer _unitId;
	private Integer _purchaseUnitId;
	private Integer _saleUnitId;
	private BigDecimal _purchaseNetPrice;
	private BigDecimal _purchaseGrossPrice;
	private BigDecimal _stockMinimum;
	private BigDecimal _stockMaximum;
	private BigDecimal _minMarkUp;
	private Product _product;

	public Product getProduct() {
		return _product;
	}

	public ProductWarehouse() {
		super(_entity);
		_unitList = new ArrayList<ProductUnit>();
		_priceList = new ArrayList<ProductPrice>();
		_individualPriceList = new ArrayList<IndividualPrice>();
		_unitLoaded = false;
		_priceLoaded = false;
		_individualPriceLoaded = false;
	}

	public ProductWarehouse(Entity entity) {
		super(entity);
		_unitList = new ArrayList<ProductUnit>();
		_priceList = new ArrayList<ProductPrice>();
		_individualPriceList = new ArrayList<IndividualPrice>();
		_unitLoaded = false;
		_priceLoaded = false;
		_individualPriceLoaded = false;
	}

	/**
	 * Data fields stay null and no Product is attached, so no tax callback is registered through
	 * this path.
	 */
	public ProductWarehouse(Entity entity, EntityIdentity identity) {
		super(entity);
		_unitList = new ArrayList<ProductUnit>();
		_priceList = new ArrayList<ProductPrice>();
		_individualPriceList = new ArrayList<IndividualPrice>();
		_individualPriceLoaded = false;
		_unitLoaded = false;
		_priceLoaded = false;

		super.setIdentity(identity);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// The copy gets fresh empty lists with load flags false, so its lists are read again from
		// the repositories on the first get. State is copied through its numeric value, and the
		// Product is shared by reference rather than cloned.
		ProductWarehouse productWarehouse = new ProductWarehouse();
		productWarehouse.setState(EntityState.getType(this.getState().getValue()));
		productWarehouse._productUniqueId = Cloner.clone(_productUniqueId);
		productWarehouse._productId = Cloner.clone(_productId);
		productWarehouse._warehouseId = Cloner.clone(_warehouseId);
		productWarehouse._stock = Cloner.clone(_stock);
		productWarehouse._localStock = Cloner.clone(_localStock);
		productWarehouse._localReserved = Cloner.clone(_localReserved);
		productWarehouse._defaultPriceId = Cloner.clone(_defaultPriceId);
		productWarehouse._unitId = Cloner.clone(_unitId);
		productWarehouse._purchaseUnitId = Cloner.clone(_purchaseUnitId);
		productWarehouse._saleUnitId = Cloner.clone(_saleUnitId);
		productWarehouse._purchaseNetPrice = Cloner.clone(_purchaseNetPrice);
		productWarehouse._purchaseGrossPrice = Cloner.clone(_purchaseGrossPrice);
		productWarehouse._stockMinimum = Cloner.clone(_stockMinimum);
		productWarehouse._stockMaximum = Cloner.clone(_stockMaximum);
		productWarehouse._minMarkUp = Cloner.clone(_minMarkUp);
		productWarehouse._product = this._product;
		return productWarehouse;
	}

	public ProductWarehouse(Integer productUniqueId, Integer productId, Integer warehouseId, BigDecimal stock, 
			BigDecimal localStock, BigDecimal localReserved,Integer defaultPriceId, Integer unitId, Integer purchaseUnitId, Integer saleUnitId, 
			BigDecimal purchaseNetPrice, BigDecimal purchaseGrossPrice, BigDecimal stockMinimum, 
			BigDecimal stockMaximum, BigDecimal minMarkUp) {
		// Identity uses ProductUniqueId alone, unlike the two-part key of ProductUnit.
		this(_entity, new EntityIdentity("ProductUniqueId", productUniqueId));

		_productUniqueId = productUniqueId;
		_productId = productId;
		_warehouseId = warehouseId;
		_localStock = localStock;
		_stock = stock;
		_localReserved = localReserved;
		_defaultPriceId = defaultPriceId;
		_unitId = unitId;
		_purchaseUnitId = purchaseUnitId;
		_saleUnitId = saleUnitId;
		_purchaseNetPrice = purchaseNetPrice;
		_purchaseGrossPrice = purchaseGrossPrice;
		_stockMinimum = stockMinimum;
		_stockMaximum = stockMaximum;
		_minMarkUp = minMarkUp;

		// Attaches the owning Product and registers the tax callback. Any failure, including a
		// null result from Product.find, goes to ExceptionHandler, so the constructor does not
		// throw.
		try {
			_product = Product.find(productId);
			_product.setOnChangePurchaseTax(_purchaseTaxChanged());
		} catch (Exception e) {
			ExceptionHandler.handleException(e);
		}
	}
	
	/**
	 * Each call returns a new listener; when the Product reports a purchase tax change, gross is
	 * recomputed from the current net price.
	 */
	private OnValueChange _purchaseTaxChanged(){
		return new OnValueChange(){
			public void changed() throws Exception {
				updatePurchaseGrossPrice();
			}
		};
	}

	public Integer getProductUniqueId() {
		return _productUniqueId;
	}

	/**
	 * Unlike the other setters this one neither notifies nor marks the element modified.
	 */
	public void setProductUniqueId(Integer productUniqueId) throws Exception {
		_productUniqueId = productUniqueId;
	}

	public Integer getProductId() {
		return _productId;
	}

	public void setProductId(Integer productId) throws Exception {
		_productId = productId;
		onPropertyChange("ProductId", productId);
		modified();
	}

	public Integer getWarehouseId() {
		return _warehouseId;
	}

	public void setWarehouseId(Integer warehouseId) throws Exception {
		_warehouseId = warehouseId;
		onPropertyChange("WarehouseId", warehouseId);
		modified();
	}

	public BigDecimal getLocalStock() {
		return _localStock;
	}

	public void setLocalStock(BigDecimal localStock) throws Exception {
		_localStock = localStock;
		onPropertyChange("LocalStock", localStock);
		modified();
	}

	public BigDecimal getLocalReserved() {
		return _localReserved;
	}

	public void setLocalReserved(BigDecimal localReserved) throws Exception {
		_localReserved = localReserved;
		onPropertyChange("LocalReserved", localReserved);
		modified();
	}

	public Integer getDefaultPriceId() {
		return _defaultPriceId;
	}

	public void setDefaultPriceId(Integer defaultPriceId) throws Exception {
		_defaultPriceId = defaultPriceId;
		onPropertyChange("DefaultPriceId", defaultPriceId);
		modified();
	}

	public Integer getUnitId() {
		return _unitId;
	}

	public void setUnitId(Integer unitId) throws Exception {
		_unitId = unitId;
		onPropertyChange("UnitId", unitId);
		modified();
	}

	public Integer getPurchaseUnitId() {
		return _purchaseUnitId;
	}

	public void setPurchaseUnitId(Integer purchaseUnitId) throws Exception {
		_purchaseUnitId = purchaseUnitId;
		onPropertyChange("PurchaseUnitId", purchaseUnitId);
		modified();
	}

	public Integer getSaleUnitId() {
		return _saleUnitId;
	}

	public void setSaleUnitId(Integer saleUnitId) throws Exception {
		_saleUnitId = saleUnitId;
		onPropertyChange("SaleUnitId", saleUnitId);
		modified();
	}

	public BigDecimal getPurchaseNetPrice() {
		return _purchaseNetPrice;
	}

	public void setPurchaseNetPrice(BigDecimal purchaseNetPrice) throws Exception {
		// Order: the new net is stored, gross is recomputed, and only then is the net change
		// announced, so PurchaseNetPrice listeners already see the matching gross.
		boolean isChanged = (_purchaseNetPrice != purchaseNetPrice);
		_purchaseNetPrice = purchaseNetPrice;
		if (isChanged)
			updatePurchaseGrossPrice();
		onPropertyChange("PurchaseNetPrice", _purchaseNetPrice);
		modified();
	}

	private void updatePurchaseGrossPrice() throws Exception {
		// With net 100 and a purchase tax of 23, the factor is 0.23f and 23.0 goes to
		// SysUtils.zaokr with 2. That result plus 100 becomes the gross through
		// setPurchaseGrossPrice, where updatePurchaseNetPrice finds the flag set and returns, so
		// net is not recomputed back.
		if (!isUpdatePrice) {
			isUpdatePrice = true;
			if (_purchaseNetPrice != null && getTaxPurchaseValue() != null) {
				setPurchaseGrossPrice(new BigDecimal(
						_purchaseNetPrice.floatValue() + (float) SysUtils.zaokr(_purchaseNetPrice.floatValue() * (getTaxPurchaseValue().floatValue() * 0.01f), 2)));
			} else {
				_purchaseNetPrice = null;
			}
			// Cleared so the next user change to either price triggers a recalculation again.
			isUpdatePrice = false;
		}
	}
	
	/**
	 * Null when no Product is attached, which sends both recalculations to their else branch.
	 */
	private BigDecimal getTaxPurchaseValue() {
		return _product != null ? _product.getTaxPurchaseValue() : null;
	}

	private void updatePurchaseNetPrice() throws Exception {
		if (!isUpdatePrice) {
			isUpdatePrice = true;
			if (_purchaseGrossPrice != null && getTaxPurchaseValue() != null) {
				// The ratio is SysUtils.zaokr applied to tax * 0.01 + 1 with 2, so tax 23 passes
				// 1.23. Gross is divided by it under DECIMAL128, and that MathContext keeps a
				// non-terminating quotient from throwing ArithmeticException.
				BigDecimal vatratio = new BigDecimal(SysUtils.zaokr(getTaxPurchaseValue().floatValue() * 0.01f + 1, 2));
				setPurchaseNetPrice(new BigDecimal(_purchaseGrossPrice.floatValue()).divide(vatratio, MathContext.DECIMAL128));
			} else {
				_purchaseGrossPrice = null;
			}
			isUpdatePrice = false;
		}
	}

	public BigDecimal getPurchaseGrossPrice() {
		return _purchaseGrossPrice;
	}

	/**
	 * Mirrors the net setter: store, recompute net under the guard, then notify and mark modified.
	 */
	public void setPurchaseGrossPrice(BigDecimal purchaseGrossPrice) throws Exception {
		boolean isChanged = (_purchaseGrossPrice != purchaseGrossPrice);
		_purchaseGrossPrice = purchaseGrossPrice;
		if (isChanged)
			updatePurchaseNetPrice();
		onPropertyChange("PurchaseGrossPrice", _purchaseGrossPrice);
		modified();
	}

	public BigDecimal getStockMinimum() {
		return _stockMinimum;
	}

	public void setStockMinimum(BigDecimal stockMinimum) throws Exception {
		_stockMinimum = stockMinimum;
		onPropertyChange("StockMinimum", stockMinimum);
		modified();
	}

	public BigDecimal getStockMaximum() {
		return _stockMaximum;
	}

	public void setStockMaximum(BigDecimal stockMaximum) throws Exception {
		_stockMaximum = stockMaximum;
		onPropertyChange("StockMaximum", stockMaximum);
		modified();
	}

	public BigDecimal getMinMarkUp() {
		return _minMarkUp;
	}

	public void setMinMarkUp(BigDecimal minMarkUp) throws Exception {
		_minMarkUp = minMarkUp;
		onPropertyChange("MinMarkUp", minMarkUp);
		modified();
	}

	public BigDecimal getStock() {
		return _stock;
	}

	public void setStock(BigDecimal stock) throws Exception {
		_stock = stock;
		onPropertyChange("Stock", stock);
		modified();
	}

	public static ProductWarehouse find(Integer productUniqueId) throws Exception {
		ProductWarehouseRepository productWarehouseRepository = new ProductWarehouseRepository(null);
		// Key is ProductUniqueId alone, matching the identity built by the full constructor.
		EntityIdentity ntityIdentity = new EntityIdentity("ProductUniqueId", productUniqueId);
		ProductWarehouse productWarehouse = (ProductWarehouse) productWarehouseRepository.find(ntityIdentity);

		return productWarehouse;
	}

	/**
	 * Sets up a record for a new product: state New, a fresh Product prepared as new with the tax
	 * callback registered, and all three stock counters zero. Prices and unit ids stay null.
	 */
	public void preperNew() throws Exception {
		this.setState(EntityState.New);
		_product = new Product();
		_product.prepareNew();
		_product.setOnChangePurchaseTax(_purchaseTaxChanged());
		_localStock = BigDecimal.valueOf(0);
		_localReserved = BigDecimal.valueOf(0);
		_stock = BigDecimal.valueOf(0);
		// Takes the first warehouse the repository lists. Any exception, including get(0) on an
		// empty list, falls back to id 1.
		try {
			WarehouseRepository warehouseRepository = new WarehouseRepository(null);
			_warehouseId = ((Warehouse) warehouseRepository.getEntityList().get(0)).getWarehouseId();
		} catch (Exception e) {
			_warehouseId = 1;
		}

	}

	/**
	 * Each unit row gets its display name from Unit.find by its unit id before being appended.
	 * Rows go after any units already placed with addUnitToList.
	 */
	private void loadUnitList() throws Exception {
		if (_productUniqueId != null) {
			EntityIdentity ntityIdentity = new EntityIdentity();
			ntityIdentity.addValue("ProductUniqueId", _productUniqueId);

			ProductUnitRepository productUnitRepository = new ProductUnitRepository(null);
			List<IEntityElement> list = productUnitRepository.getEntityList(ntityIdentity);
			for (IEntityElement row : list) {
				ProductUnit unit = (ProductUnit) row;
				String name = Unit.find(unit.getUnitId()).getName();
				unit.setName(name);
				_unitList.add(unit);
			}
		}
		_unitLoaded = true;
	}

	public List<ProductUnit> getUnitList() throws Exception {
		if (!_unitLoaded)
			loadUnitList();
		return _unitList;
	}
	
	/**
	 * Appends without touching the loaded flag, so units added before the first getUnitList are
	 * followed by the stored rows.
	 */
	public void addUnitToList(ProductUnit productUnit) {
		_unitList.add(productUnit);
	}

	public List<ProductPrice> getPriceList() throws Exception {
		if (!_priceLoaded)
			loadPriceList();
		return _priceList;
	}

	/**
	 * Rows whose Price cannot be found are dropped. Kept rows get the price name and the shared
	 * Product. A row is marked default when its price id equals _defaultPriceId by int value, so
	 * default 2 marks only the row with price id 2.
	 */
	private void loadPriceList() throws Exception {
		if (_productUniqueId != null) {
			EntityIdentity ntityIdentity = new EntityIdentity();
			ntityIdentity.addValue("ProductUniqueId", _productUniqueId);

			ProductPriceRepository productPriceRepository = new ProductPriceRepository(null);
			List<IEntityElement> list = productPriceRepository.getEntityList(ntityIdentity);
			for (IEntityElement row : list) {
				ProductPrice productPrice = (ProductPrice) row;
				Price price = Price.find(productPrice.getPriceId());
				if (price != null){

					productPrice.setName(price.getName());
					if (_product != null)
						productPrice.setProduct(_product);
					if (_defaultPriceId != null) {
						if (productPrice.getPriceId().intValue() == _defaultPriceId.intValue()) {
							productPrice.setIsDefault(true);
						}
					}
					_priceList.add(productPrice);
				}
			}
		}
		_priceLoaded = true;
	}

	public void addPriceToList(ProductPrice price) throws Exception {
		// A default entry clears the default mark on every price already held and records its id
		// through setDefaultPriceId, which notifies and marks modified. The loaded flag is left
		// unchanged.
		if (price.getIsDefault()){
			for(ProductPrice pprice : _priceList)
			{
				pprice.setIsDefault(false);
			}
			setDefaultPriceId(price.getPriceId());
		}
		_priceList.add(price);
	}
	
	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception {

		// Only the base, sale and purchase unit ids are checked, each as a required id. With no
		// available connection or any other property name, null is returned.
		if (isConnectionAvailable(propertyName)) {

			if (propertyName.equals("UnitId")) {
				return EntityValidationHelper.validateId(propertyName, UnitLabel, _unitId, true);
			}

			if (propertyName.equals("SaleUnitId")) {
				return EntityValidationHelper.validateId(propertyName, SalesUnitLabel, _saleUnitId, true);
			}
			if (propertyName.equals("PurchaseUnitId")) {
				return EntityValidationHelper.validateId(propertyName, PurchaseUnitLabel, _purchaseUnitId, true);
			}
		}

		return null;
	}
	
	public List<IndividualPrice> getIndividualPriceList() throws Exception {
		if (!_individualPriceLoaded)
			loadIndividualPriceList();
		return _individualPriceList;
	}
	
	/**
	 * Each row gets the shared Product, and rows with a price id receive the price list object
	 * itself before updateProductPrice runs. That list is not loaded here, so it holds prices only
	 * if getPriceList ran earlier.
	 */
	private void loadIndividualPriceList() throws Exception {
		if (_productUniqueId != null) {
			EntityIdentity ntityIdentity = new EntityIdentity();
			ntityIdentity.addValue("ProductUniqueId", _productUniqueId);

			IndividualPriceRepository individualPriceRepository = new IndividualPriceRepository(null);
			List<IEntityElement> list = individualPriceRepository.getEntityList(ntityIdentity);
			for (IEntityElement row : list) {
				IndividualPrice individualPrice = (IndividualPrice) row;

				if(_product != null){
					individualPrice.setProduct(_product);
				}
				
				if (individualPrice.getPriceId() != null) {
					individualPrice.setPriceList(_priceList);
					individualPrice.updateProductPrice();
				}
				_individualPriceList.add(individualPrice);
			}
		}
		_individualPriceLoaded = true;
	}
	
	/**
	 * Appends directly, with no Product or price list attached and the loaded flag unchanged.
	 */
	public void addIndividualPriceToList(IndividualPrice individualPrice) throws Exception {
		_individualPriceList.add(individualPrice);
	}
}
