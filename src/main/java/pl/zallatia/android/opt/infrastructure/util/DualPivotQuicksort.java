/*
 * Sorts a range of an int array in place, in the order an IntComparator defines, using a
 * dual-pivot quicksort that switches to insertion sort on short ranges. sort turns the caller's
 * exclusive upper bound into the inclusive one the recursion uses. It passes any exception to
 * ExceptionHandler instead of throwing it.
 */
package pl.zallatia.android.opt.infrastructure.util;

import ZallaTia.Common.Exception.ExceptionHandler;

public class DualPivotQuicksort {

	/**
	 * Sorts a[] on the index range from lowIdx (inclusive) to highIdx
	 * (exclusive), using the comparator c to keep the sorted output.
	 * 
	 */
	public static final void sort(int[] a, int lowIdx, int highIdx,
			IntComparator c) {
		try {
			if (a != null && a.length != 0 && c != null) {
				// Starts with div 3, so the two pivot candidates sit a third of the range in from
				// each end.
				dualPivotQuicksort(a, lowIdx, highIdx - 1, 3, c);
			}
		} catch (Exception ex) {
			ExceptionHandler.handleException(ex);
		}
	}

	private static final void swap(int[] a, int i, int j) {
		int tmp = a[i];
		a[i] = a[j];
		a[j] = tmp;
	}

	private static final void dualPivotQuicksort(int[] a, int lowIdx,
			int highIdx, int div, IntComparator c) {
		int num = highIdx - lowIdx;
		// num counts gaps, not elements, so ranges of up to 27 elements are insertion-sorted.
		if (num < 27) {
			for (int i = lowIdx + 1, j; i <= highIdx; i++) {
				for (j = i; j > lowIdx && c.compare(a[j], a[j - 1]) < 0; j--) {
					swap(a, j, j - 1);
				}
			}
			return;
		}

		// Example: lowIdx 0, highIdx 99 and div 3 give candidates at 33 and 66. The clamps keep
		// both candidates strictly inside the two ends on small ranges.
		int seventh = (num / div);
		int e3 = lowIdx + seventh;
		int e1 = highIdx - seventh;
		if (e3 <= lowIdx) {
			e3 = lowIdx + 1;
		}
		if (e1 >= highIdx) {
			e1 = highIdx - 1;
		}

		if (c.compare(a[e3], a[e1]) < 0) {
			swap(a, e3, lowIdx);
			swap(a, e1, highIdx);
		} else {
			swap(a, e3, highIdx);
			swap(a, e1, lowIdx);
		}

		int pivot1 = a[lowIdx];
		int pivot2 = a[highIdx];

		int less = lowIdx + 1;
		int great = highIdx - 1;

		// Keeps [lowIdx+1, less) below pivot1, (great, highIdx) above pivot2, and [less, k)
		// between the two pivots.
		for (int k = less; k <= great; k++) {
			if (c.compare(a[k], pivot1) < 0) {
				swap(a, k, less++);
			} else if (c.compare(a[k], pivot2) > 0) {
				while (k < great && c.compare(a[great], pivot2) > 0) {
					great--;
				}

				swap(a, k, great--);

				if (c.compare(a[k], pivot1) < 0) {
					swap(a, k, less++);
				}
			}
		}

		int diff = great - less;
		// A small middle part raises div, so later candidates sit closer to the range ends.
		if (diff < 13) {
			div++;
		}
		swap(a, less - 1, lowIdx);
		swap(a, great + 1, highIdx);

		dualPivotQuicksort(a, lowIdx, less - 2, div, c);
		dualPivotQuicksort(a, great + 2, highIdx, div, c);

		// When the middle holds nearly the whole range, values equal to either pivot move to its
		// edges and drop out of the part still to sort.
		if (diff > num - 13 && c.compare(pivot1, pivot2) != 0) {
			int equalIdx = less;
			for (int k = less; k <= great; k++) {
				if (c.compare(a[k], pivot1) == 0) {
					swap(a, k, equalIdx++);
				} else if (c.compare(a[k], pivot2) == 0) {
					swap(a, k, great--);
					if (c.compare(a[k], pivot1) == 0) {
						swap(a, k, equalIdx++);
					}
				}
			}
			less = equalIdx;
		}

		// With equal pivots, every middle value equals them, so that part is already in order.
		if (c.compare(pivot1, pivot2) < 0) {
			dualPivotQuicksort(a, less, great, div, c);
		}
	}
}
