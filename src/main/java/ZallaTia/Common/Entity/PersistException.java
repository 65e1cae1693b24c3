/*
 * Declares a checked exception that adds no state or constructors beyond Exception.
 */
package ZallaTia.Common.Entity;

public class PersistException extends Exception {

	private static final long serialVersionUID = -5934682453233143594L;
}
