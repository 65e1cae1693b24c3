/*
 * Orders two primitive ints, so index arrays sort without boxing.
 */
package pl.zallatia.android.opt.infrastructure.util;

public abstract class IntComparator {

	public abstract int compare(int a, int b);

}
