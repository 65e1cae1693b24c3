package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.ICommandCondition;

/**
 * Warunek z elementu żądania encji
 *
 */
public class EntityFieldCommandCondition implements ICommandCondition {

	/**
	 * Pole encji definiujące połączenie.
	 */
	private final EntityField _entityField;
	
	/**
	 * Wartość warunku.
	 */
	private final String _conditionValue;
	
	/**
	 * Kolejność.
	 */
	private final int _ordinal;
	
	/**
	 * Prefiks warunku.
	 */
	private final String _mapping;
	
	/**
	 * Konstruktor.
	 * @param entityField - pole encji definiujące połączenie.
	 * @param conditionValue - wartość warunku.
	 * @param mapping - prefiks warunku.
	 * @param ordinal - kolejność.
	 */
	public EntityFieldCommandCondition(EntityField entityField
									   ,String conditionValue
									   ,String mapping
									   ,int ordinal) {
		
		// Values are stored unchecked; the object is immutable afterwards.
		this._entityField = entityField;
		this._conditionValue = conditionValue;
		this._ordinal = ordinal;
		this._mapping = mapping;
	}


	/**
	 * The raw condition value, used together with the mapping prefix.
	 */
	public String getConditionValue() {
		
		return this._conditionValue;
	}
	
	public EntityField getEntityField() {
		
		return this._entityField;
	}
	
	public String getMapping() {
		
		return _mapping;
	}
	

	/**
	 * The position of this condition among others.
	 */
	public int getOrdinal() {
		
		return _ordinal;
	}	
}
