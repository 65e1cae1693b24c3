package pl.zallatia.android.opt.infrastructure.util;

class Quicksort {

	/**
	 * Sorts a[] on the index range between (and including) lowIdx, and highIdx,
	 * using the comparator c to keep the sorted output.
	 * 
	 */
	public static final void sort(int[] a, int lowIdx, int highIdx,
			IntComparator c) {
		if (a != null && a.length != 0 && c != null) {
			quicksort(a, lowIdx, highIdx, c);
		}
	}

	private static final void quicksort(int[] a, int lowIdx, int highIdx,
			IntComparator c) {
		int lo = lowIdx;
		int hi = highIdx;
		int pivot = a[lowIdx + (highIdx - lowIdx) / 2];
		while (lo <= hi) {
			while (c.compare(a[lo], pivot) < 0) {
				lo++;
			}
			while (c.compare(a[hi], pivot) > 0) {
				hi--;
			}

			if (lo <= hi) {
				exchange(a, lo, hi);

				lo++;
				hi--;
			}
		}

		// After partitioning, hi has crossed below lo; each side is recursed into only when it
		// holds more than one element.
		if (lowIdx < hi) {
			quicksort(a, lowIdx, hi, c);
		}
		if (lo < highIdx) {
			quicksort(a, lo, highIdx, c);
		}
	}

	private static final void exchange(int[] a, int i, int j) {
		int tmp = a[i];
		a[i] = a[j];
		a[j] = tmp;
	}
}
