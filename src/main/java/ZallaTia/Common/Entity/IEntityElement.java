package ZallaTia.Common.Entity;

/**
 * Interfejs deklaruje element encji.
 *
 */
public interface IEntityElement {

	/**
	 * Klucz obiektu encji.
	 */
	public EntityIdentity getIdentity();
	
	/**
	 * Encja.
	 * @return - encja.
	 */
	public Entity getEntity();
	
	/**
	 * Zwraca stan elementu encji.
	 * @return - stan elementu encji.
	 */
	public EntityState getState();
	
	/**
	 * Ustawia stan elementu encji.
	 * @param state - stan elementu encji.
	 */
	public void setState(EntityState state);
}
