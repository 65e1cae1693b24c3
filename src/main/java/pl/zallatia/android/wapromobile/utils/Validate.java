/*
 * Static guard checks that throw NullPointerException when they fail, including the boolean check
 * in isTrue and the empty-list check in notEmpty. A caller catching failures from any of these
 * must catch NullPointerException.
 */
package pl.zallatia.android.wapromobile.utils;

import java.util.List;

public class Validate {

	public static void notNull(Object objectValue, String message) {
		if (objectValue == null) {
			// A null or empty message is replaced with the default text.
			if (message == null || message.length() <= 0)
				message = "A Object instance can't be null";
			throw new NullPointerException(message);
		}
	}

	public static void notNull(Object objectValue) {
		notNull(objectValue, null);
	}

	public static void isTrue(boolean value, String message) {
		if (!value) {
			throw new NullPointerException(message);
		}
	}

	/**
	 * A null array or list also throws NullPointerException, from the for-each loop itself rather
	 * than from notNull.
	 */
	public static void noNullElements(Object[] array) {
		for (Object o : array) {
			notNull(o);
		}
	}
	
	public static void noNullElements(List<Object> listObj) {
		for (Object o : listObj) {
			notNull(o);
		}
	}
	
	public static void notEmpty(List<Object> listObj) {
		if(listObj == null || listObj.size()==0)
			throw new NullPointerException("The list can't be empty");
	}
}
