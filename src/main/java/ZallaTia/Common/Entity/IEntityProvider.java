package ZallaTia.Common.Entity;

/**
 * Dostawca elementów encji.
 */
public interface IEntityProvider {

	/**
	 * Metoda zwraca element encji na podstawie jej identyfikatora.
	 * @param entity - encja.
	 * @param identity - identyfikator encji.
	 * @return - encja.
	 * @throws Exception - wyjątek.
	 */
	EntityElement getEntity(Entity entity, EntityIdentity identity)  throws Exception;	
	
	/**
	 * Metoda tworzy nowy element encji na podstawie bieżących danych. 
	 * @param entity - encja.
	 * @param entityData - element bieżacy danych.
	 * @return - encja.
	 * @throws Exception - wyjątek.
	 */
	public EntityElement createEntity(Entity entity, EntityData entityData) throws Exception;
}
