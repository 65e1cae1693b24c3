package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.IComponentDataRelationship;

/**
 * Relacja między encjami.
 *
 */
public class EntityRelationship implements IComponentDataRelationship {

	/**
	 * Pole encji, do której następuje mapowanie.
	 */
	private final EntityField _entityField;
	
	/**
	 * Id encji źródłowej.
	 */
	private final int _sourceEntityId;
	
	/**
	 * Konstruktor
	 * @param toField - pole encji, do której następuje mapowanie.
	 * @param entityId - identyfikator encji źródłowej.
	 */
	public EntityRelationship(EntityField toField, int entityId) {
		
		// The source entity is held by id; EntityDataProcessor wraps it in a new Entity for each
		// lookup.
		_entityField = toField;
		_sourceEntityId = entityId;
	}

	/**
	 * Zwraca pole encji, do której następuje mapowanie.
	 * @return - encja.
	 */
	public EntityField getEntityField() {
		return _entityField;
	}
	
	/**
	 * Zwraca identyfikator encji.
	 * @return - identyfikator encji.
	 */
	public int getSourceEntityId() {
		// Used to find the first element of the source entity in the current data.
		return _sourceEntityId;
	}
}
