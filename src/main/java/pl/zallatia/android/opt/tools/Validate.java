package pl.zallatia.android.opt.tools;

/**
 * Checks used by the opt list adapters.
 */
public class Validate {

	/**
	 * True for null and for the empty string; a blank " " is not empty.
	 */
	public static boolean isEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
