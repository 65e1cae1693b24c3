package ZallaTia.Common.Entity;

/**
 * Pole encji.
 *
 */
public class EntityField {

	/**
	 * Encja.
	 */
	private final Entity _entity;
	
	/**
	 * Ścieżka mapująca.
	 */
	private final String _entityMapping;
	
	/**
	 * Konstruktor. 
	 * @param entity - encja.
	 * @param entityMapping - ścieżka mapująca.
	 */
	public EntityField(Entity entity, String entityMapping) {
		
		this._entity = entity;
		this._entityMapping = entityMapping;
	}

	@Override
	public boolean equals(Object obj) {
		
		// Casting before the null check throws ClassCastException for objects of other types; null
		// passes the cast and returns false.
		EntityField entityField = (EntityField)obj;
		boolean result = false;
		if(entityField == null) {
			return result;
		}
		
		// A null entity or mapping on this side throws NullPointerException.
		result = this._entity.equals(entityField._entity)
				 && this._entityMapping.equals(entityField._entityMapping);
 		
		return result;
	}
	
	/**
	 * Zwraca encję.
	 * @return - encja.
	 */
	public Entity getEntity() {
		return _entity;
	}
	
	/**
	 * Zwraca ścieżkę mapującą.
	 * @return - ścieżka mapująca.
	 */
	public String getEntityMapping() {
		
		return _entityMapping;
	}

	@Override
	public int hashCode() {
		
		// Hashes only the entity id, so fields of one entity share a bucket; this is still
		// consistent with equals.
		return _entity == null? 0 : _entity.getId();
	}
}
