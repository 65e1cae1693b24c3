package ZallaTia.Controls;

/**
 * Interfejs obsługi krotności.
 *
 */
public interface IMultiplicationSupport {

	
	/**
	 * Pobiera bieżący indeks
	 */
	public Integer getIndex() ;
	
	/**
	 * Ustawia nowy indeks
	 * @param value Wartość indeksu
	 */
	public void setIndex(Integer value);
}
