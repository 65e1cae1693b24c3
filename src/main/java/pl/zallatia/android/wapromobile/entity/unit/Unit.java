/*
 * Holds one unit-of-measure record (id, name, divisible flag) as a persistable entity. The full
 * constructor builds the object's identity from the id under the key "UnitId", and the static find
 * looks records up through UnitRepository with that same key. Each setter stores the value,
 * reports the property change and then marks the object modified. Validation covers only "Name".
 */
package pl.zallatia.android.wapromobile.entity.unit;

import ZallaTia.Common.Entity.Entity;
import ZallaTia.Common.Entity.EntityIdentity;
import ZallaTia.Common.Validation.PropertyValidation;

import pl.zallatia.android.wapromobile.entity.BasePersistanceEntityElement;
import pl.zallatia.android.wapromobile.entity.EntityType;
import pl.zallatia.android.wapromobile.entity.EntityValidationHelper;
import pl.zallatia.android.wapromobile.repository.product.UnitRepository;

public class Unit extends BasePersistanceEntityElement {
	/**
	 * Human-readable label handed to the text validator when "Name" is checked.
	 */
	private static final String FieldNameLabel = "Nazwa";
	
	/**
	 * Entity descriptor shared by every instance created through the full or the no-argument
	 * constructor.
	 */
	private static final Entity _entity = new Entity(EntityType.Unit.getValue());
	private Integer _unitId;
	private String _name;
	private Boolean _divisible;
	
	public Unit(Entity entity) {
		super(entity);
	}
	
	public Unit(Entity entity, EntityIdentity entityIdentity) {
		super(entity);
		super.setIdentity(entityIdentity);
	}
	
	public Unit(Integer unitId, String name, Boolean divisible) {
		// Uses the "UnitId" key, the same one find builds, so a unit created here and one fetched
		// by find have identities of the same shape.
		this(_entity, new EntityIdentity("UnitId", unitId));
		
		_unitId = unitId;
		_name = name;
		_divisible = divisible;
	}
	
	public Unit() {
		this(_entity);
	}
	
	public Integer getUnitId() {
		return _unitId;
	}

	/**
	 * Every Unit setter follows the same pattern: assign the field, call onPropertyChange with the
	 * property name, then call modified().
	 */
	public void setUnitId(Integer unitId) throws Exception {
		_unitId = unitId;
		onPropertyChange("UnitId", unitId);
		modified();
	}

	public String getName() {
		return _name;
	}

	public void setName(String name) throws Exception {
		_name = name;
		onPropertyChange("Name", name);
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
	
	public static Unit find(int unitId) throws Exception {
		EntityIdentity entityIdentity = new EntityIdentity("UnitId", unitId);
		
		return (Unit)(new UnitRepository(null)).find(entityIdentity);
	}

	@Override
	public PropertyValidation getValidateInfo(String property) throws Exception {
		// Returns null when isConnectionAvailable(property) is false or the property isn't "Name".
		// Otherwise it validates _name, passing 50 and true to validateText. For example,
		// getValidateInfo("Divisible") never reaches the validator and yields null.
		return isConnectionAvailable(property) ? (property.equals("Name")) ? 
				EntityValidationHelper.validateText(property, FieldNameLabel , _name , 50, true)
				: null : null;
	}

}
