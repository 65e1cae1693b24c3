package ZallaTia.Common.Entity;

import ZallaTia.Common.Component.DataRequest;

/**
 *Klasa definiuje żądanie przetworzenia komponentu danych, z którego zwracane są dane encji. 
 *
 */
public class EntityDataRequest extends DataRequest {

	/**
	 * Pole encji.
	 */
	private final EntityField _entityField;
	
	/**
	 * Konstruktor
	 * @param entityField - definicja pola encji.
	 * @param id - identyfikator.
	 * @param ordinal - kolejność przekazywania.
	 * @param required - czy przekazywanie wymagane.
	 * @param methodId - identyfikator metody, który zostanie wywołany dla danych na kolejnym komponencie. Pozwala na
	 * ustawienie metody innej niż domyślnie zdefiniowana dla kolejnego komponentu.
	 */
	public EntityDataRequest(EntityField entityField, Integer id, int ordinal, boolean required, Integer methodId) {
		
		// The ordinal, required flag and method id are handled by DataRequest; only the field is
		// kept here.
		super(id, ordinal, required, methodId);
		_entityField = entityField;
	}
	
	/**
	 * Zwraca pole encji.
	 * @return - pole encji.
	 */
	public EntityField getEntityField() {
		
		// May be null, since the constructor does not check it.
		return _entityField;
	}
}
