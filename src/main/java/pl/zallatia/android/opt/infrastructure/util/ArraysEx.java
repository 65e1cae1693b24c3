package pl.zallatia.android.opt.infrastructure.util;

/**
 * Sorts int index arrays with an IntComparator.
 */
public class ArraysEx {

	/**
	 * Sorts a[] from fromIndex (inclusive) to toIndex (exclusive); the order of equal elements is
	 * not kept.
	 */
	public static void sort(int[] a, int fromIndex, int toIndex, IntComparator c) {
		// Bounds and comparator are passed on unchanged; the sort runs in place on a.
		DualPivotQuicksort.sort(a, fromIndex, toIndex, c);
	}
}
