package ZallaTia.Common.Entity;

/**
 * Jeden z interfejsów komponentu mapowania danych, pozwalający na reagowanie na zmianę wartości jakiejś właściwości.
 *
 */
public interface OnValueChange {

	/**
	 * Called after a watched value changes; it may throw.
	 */
	public void changed() throws Exception;
}
