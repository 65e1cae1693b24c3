package pl.zallatia.android.opt.infrastructure.util;

import org.junit.Test;

import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

/**
 * The list adapters sort their visible index slice with ArraysEx.sort(indexes, 0, length, c).
 */
public class ArraysExTest {

	@Test
	public void sortsTheIndexSliceByTheComparator() {
		final int[] keys = new int[200];
		// A fixed seed makes the keys, and any failure, repeat from run to run.
		Random random = new Random(7);
		for (int i = 0; i < keys.length; i++)
			keys[i] = random.nextInt(50);
		int[] indexes = new int[keys.length];
		for (int i = 0; i < indexes.length; i++)
			indexes[i] = i;

		// Only the first 150 slots are visible; the end bound is exclusive.
		ArraysEx.sort(indexes, 0, 150, new IntComparator() {
			@Override
			public int compare(int a, int b) {
				// Negated, so the slice sorts by key in descending order.
				return -Integer.compare(keys[a], keys[b]);
			}
		});
		for (int i = 1; i < 150; i++)
			assertTrue(keys[indexes[i - 1]] >= keys[indexes[i]]);
		// Slots 150 and beyond must keep their identity values, untouched by the sort.
		for (int i = 150; i < indexes.length; i++)
			assertTrue(indexes[i] == i);

		// A short slice takes the insertion path.
		int[] small = {3, 1, 2, 0};
		ArraysEx.sort(small, 0, 3, new IntComparator() {
			@Override
			public int compare(int a, int b) {
				return Integer.compare(a, b);
			}
		});
		// Only the first three are sorted; the 0 at index 3 stays where it was.
		assertArrayEquals(new int[] {1, 2, 3, 0}, small);
	}
}
