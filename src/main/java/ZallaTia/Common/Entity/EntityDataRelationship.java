package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IComponentDataRelationship;

/**
 * Klasa definiuje parametry relacji między polem encji a polem innej encji.
 *
 */
public class EntityDataRelationship implements IComponentDataRelationship {

	/**
	 * Pole encji, do której następuje mapowanie.
	 */
	private final EntityField _entityField;
	
	/**
	 * Czy relacja definiuje mapowanie na klucz encji.
	 */
	private final boolean _isKey;

	/**
	 * Pole encji źródłowej.
	 */
	private final EntityField _sourceEntityField;
	
	/**
	 * Konstruktor.
	 * @param toField - pole encji, do której następuje mapowanie.
	 * @param isKey - czy relacja definiuje mapowanie na klucz encji.
	 * @param fromField - pole encji źródłowej.
	 */
	public EntityDataRelationship(EntityField toField, boolean isKey, EntityField fromField) {
		
		// Arguments are stored as given, with no null checks.
		_entityField = toField;
		_isKey = isKey;
		_sourceEntityField = fromField;
	}

	/**
	 * Zwraca pole encji, do której następuje mapowanie.
	 * @return - encja.
	 */
	public EntityField getEntityField() {
		return _entityField;
	}
	
	/**
	 * Zwraca pole encji źródłowej.
	 * @return - encja.
	 */
	public EntityField getSourceEntityField() {
		// The source field gives the entity and the mapping from which the value is read.
		return _sourceEntityField;
	}
	
	/**
	 * Metoda sprawdza czy relacja definiuje mapowanie na klucz encji.
	 * @return - true/false.
	 */
	public boolean isKey() {
		// This flag is only stored here; EntityDataProcessor does not read it.
		return _isKey;
	}
}
