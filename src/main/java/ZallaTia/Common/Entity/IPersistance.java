package ZallaTia.Common.Entity;

/**
 * Interfejs implementowany przez elementy listy encji, które wymagają utrwalenia. 
 *
 */
public interface IPersistance {

	/**
	 * Mtoda zapewnia danym utrwalenie.
	 * @throws Exception - wyjątek.
	 */
	public void persist() throws Exception;
}
