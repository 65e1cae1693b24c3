/*
 * Holds one unit of measure attached to a product, keyed by the pair of product unique id and unit
 * id, with its conversion rate and divisible flag. Setters record each change through
 * onPropertyChange and modified from the base element. Static find loads a stored row from
 * ProductUnitRepository by the same two-part key. createFakeProductUnit builds an unsaved unit
 * with a rate of one when no stored row is used. Validation is answered per property name, and
 * only while isConnectionAvailable allows it.
 */
package pl.zallatia.android.wapromobile.entity.product;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Entity.EntityState;
import ZallaTia.Common.Validation.PropertyValidation;

import java.math.BigDecimal;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.entity.dictionary.MeasureUnit;
import pl.zallatia.android.wapromobile.repository.product.ProductUnitRepository;
import pl.zallatia.android.wapromobile.utils.Cloner;

public class ProductUnit extends BasePersistanceEntityElement implements Cloneable {
	
	private static final String FieldConversionRateIdLabel = "Przelicznik";
	private static final String FieldUnitIdLabel = "Nazwa";

	/**
	 * One Entity descriptor, typed as EntityType.ProductUnit, shared by every instance built
	 * through the no-argument constructor.
	 */
	private static final Entity _entity = new Entity(
			EntityType.ProductUnit.getValue());

	private Integer _productUniqueId;
	private Integer _unitId;
	private BigDecimal _conversionRate;
	private Boolean _divisible;
	private String _name;

	public ProductUnit() {
		super(_entity);
	}

	/**
	 * Sets the given identity but leaves every data field null; callers fill them through the
	 * setters, which mark the element modified.
	 */
	public ProductUnit(Entity entity, EntityIdentity identity) {
		super(entity);
		super.setIdentity(identity);
	}
	
	/**
	 * The two-part identity is built from the same ids that go into the fields. Fields are
	 * assigned directly, so no change notification fires and modified is not called.
	 */
	public ProductUnit(Integer productUniqueId, Integer unitId, BigDecimal conversionRate, Boolean divisible) {
		this();
		EntityIdentity entityIdentity = new EntityIdentity();
		entityIdentity.addValue("ProductUniqueId", productUniqueId);
		entityIdentity.addValue("UnitId", unitId);
		super.setIdentity(entityIdentity);
		
		_productUniqueId = productUniqueId;
		_unitId = unitId;
		_conversionRate = conversionRate;
		_divisible = divisible;
	}
	
	@Override
	public Object clone() throws CloneNotSupportedException{
		// Starts from the no-argument constructor and copies the four data fields through Cloner;
		// no identity or display name is set on the copy.
		ProductUnit productUnit = new ProductUnit();
		productUnit._productUniqueId = Cloner.clone(_productUniqueId);
		productUnit._unitId = Cloner.clone(_unitId);
		productUnit._conversionRate = Cloner.clone(_conversionRate);
		productUnit._divisible = Cloner.clone(_divisible);
	    return productUnit;
	}

	public Integer getProductUniqueId() {
		return _productUniqueId;
	}

	/**
	 * Each tracked setter stores the value, notifies under the property name that getValidateInfo
	 * and the identity also use, then marks the element modified.
	 */
	public void setProductUniqueId(Integer productUniqueId) throws Exception {
		_productUniqueId = productUniqueId;
		onPropertyChange("ProductUniqueId", productUniqueId);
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

	public BigDecimal getConversionRate() {
		return _conversionRate;
	}

	public void setConversionRate(BigDecimal conversionRate) throws Exception {
		_conversionRate = conversionRate;
		onPropertyChange("ConversionRate", conversionRate);
		modified();
	}

	public Boolean getDivisible() {
		return _divisible;
	}

	public void setDivisible(Boolean divisible) throws Exception {
		_divisible = divisible;
		onPropertyChange("Divisible", divisible);
		modified();
	}
	
	/**
	 * Looks up by the same two keys the constructor puts into the identity; the cast assumes the
	 * repository returns a ProductUnit.
	 */
	public static ProductUnit find(int productUniqueId, int unitId) throws Exception {
		ProductUnitRepository productUnitRepository = new ProductUnitRepository(null);
		EntityIdentity entityIdentity = new EntityIdentity();
		entityIdentity.addValue("ProductUniqueId", productUniqueId);
		entityIdentity.addValue("UnitId", unitId);
		ProductUnit productUnit = (ProductUnit) productUnitRepository.find(entityIdentity);

		return productUnit;
	}

	/**
	 * Yields an unsaved unit with conversion rate 1. Divisibility comes from MeasureUnit.find and
	 * stays false when no measure unit has that id, so unit 5 marked divisible gives (product, 5,
	 * 1, true).
	 */
	public static ProductUnit createFakeProductUnit(Integer productUniqueId, Integer unitId) throws Exception {

		MeasureUnit mu = MeasureUnit.find(unitId);
		boolean isDivisibleUnit = false;

		if (mu != null) {
			isDivisibleUnit = mu.getDivisible();
		}

		return new ProductUnit(productUniqueId, unitId, new BigDecimal(1), isDivisibleUnit);

	}

	public String getName() {
		return _name;
	}

	/**
	 * Display-only: unlike the other setters it neither notifies nor marks modified;
	 * ProductWarehouse fills it from a Unit lookup.
	 */
	public void setName(String name) {
		_name = name;
	}

	public void prepareNew() {
		setState(EntityState.New);
	}

	@Override
	public PropertyValidation getValidateInfo(String propertyName) throws Exception {
		if (isConnectionAvailable(propertyName)) {

			if (propertyName.equals("UnitId")) {
				return EntityValidationHelper.validateId(propertyName, FieldUnitIdLabel, _unitId, true);
			}

			if (propertyName.equals("ConversionRate")) {
				// The divisible flag and 0.01 go to the helper together with the rate, and the
				// helper decides how they constrain the value.
				return EntityValidationHelper.validateBigDecimal(propertyName, FieldConversionRateIdLabel, _conversionRate, _divisible, 0.01d, null);			
			}
		}

		return null;
	}
}
