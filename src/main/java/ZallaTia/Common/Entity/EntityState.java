package ZallaTia.Common.Entity;

/**
 * Stan elementu encji.
 * 
 */
public enum EntityState {
	
	/**
	 * Dane niezmienione.
	 */
	Unchanged(0),
	/**
	 * Nowe dane.
	 */
	New(1),
	/**
	 * Dane modyfikowane.
	 */
	Changed(2),
	/**
	 * Dane usuwane.
	 */
	Deleted(3);
	
	/**
	 * Pobiera typ {@link ZallaTia.Common.Entity.EntityState} na podstawie wartości.
	 * @param value - wartosc.
	 * @return - typ {@link ZallaTia.Common.Entity.EntityState}.
	 * @see {@link ZallaTia.Common.Entity.EntityState}
	 */
	public static EntityState getType(int value) {
		
		// A linear search over the states; values() returns a new array on each call.
		int count = values().length;
		EntityState result = null;

        for(int i = 0; i < count && result == null; i++) {
        	
        	EntityState type = values()[i];
            if(type.getValue() == value) {
            	
                result = type;
            }
        }
        
        // Returns null for an unknown value such as 7, not an exception.
        return result;
	}
	
	/**
	 * Wartość liczbowa stanu.
	 */
	private int _value;
	
	/**
	 * Each value must be unique, since getType returns the first match.
	 */
	EntityState(int value) {
		
		_value = value;
	}
	
	/**
	 * Zwraca wartość liczbową stanu.
	 * @return - wartość stanu.
	 */
	public int getValue() {
		
		return _value;
	}
}
