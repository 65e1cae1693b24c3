package ZallaTia.Common.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Klasa definiuje identyfikator encji. 
 *
 */
public class EntityIdentity {

	/**
	 * Kolekcja pól identyfikujących encję. 
	 */
	private final Map<String, Object> _keys;
	
	/**
	 * Konstruktor.
	 */
	public EntityIdentity() {
		
		_keys = new HashMap<String, Object>();
	}
	
	/**
	 * Konstruktor.
	 * @param mapping - mapping pola identyfikatora.
	 * @param value - wartość pola identyfikatora. 
	 */
	public EntityIdentity(String mapping, Object value) {
		
		_keys = new HashMap<String, Object>();
		_keys.put(mapping, value);
	}
	
	/**
	 * Dodaje wartość pola identyfikatora.
	 * @param mapping - mapping pola identyfikatora.
	 * @param value - wartość pola identyfikatora.
	 */
	public void addValue(String mapping, Object value) {
		
		// A repeated mapping overwrites the earlier value and does not add a second key.
		_keys.put(mapping, value);
	}
	
	/**
	 * Zwraca kolekcję pól identyfikujących encję. 
	 * @return - kolekcja pól identyfikujących encję. 
	 */
	public Map<String, Object> getKeys() {
		
		return _keys;
	}
	
	/**
	 * Metoda definiuje zgodności identyfikatorów encji. 
	 * @param entity - identyfikator encji, z którym porównywane są pola identyfikatora.
	 * @return - true/false.
	 */
	public boolean isEqual(EntityIdentity entity) {
		
		// Compares keys and values with Map.equals, so order does not matter; a null argument
		// throws.
		return _keys.equals(entity._keys);
	}
	
	/**
	 * Metoda definiuje, czy identyfikator jest ustawiony.
	 * @return - identyfikator jest ustawiony.
	 */
	public boolean isSet() {
		
		// A key whose value is null still counts as set.
		return !_keys.isEmpty();
	}
	
	/**
	 * Metoda ustawia identyfikator.
	 * @param keys - zbiór pól definiujących identyfikator.
	 */
	public void setIdentity(Map<String, Object> keys) {
		
		// Merges into the existing keys rather than replacing them; same-named keys are
		// overwritten.
		_keys.putAll(keys);
	}
	
	/**
	 * Zwraca rozmiar identyfikatora encji. 
	 * @return - rozmiar identyfikatora encji.
	 */
	public int size() {
		
		return _keys.size();
	}
}
