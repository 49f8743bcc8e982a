/*
 * Checks the small collection helpers in CollectionUtils and VectorUtils against fixed inputs,
 * including their edge cases.
 */
package com.dorviza.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dorviza.webcenter.shared.util.Pair;
import com.dorviza.webcenter.shared.util.Triplet;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class CollectionsTest
{
	@Test
	void batchesAddedRemovedAndFirstOnA()
	{
		// Five items in batches of two give two full batches and a last one with the remainder.
		// The batches are read-only, and a batch size of zero is refused.
		List<List<String>> batches = CollectionUtils.batch(Arrays.asList("a", "b", "c", "d", "e"), 2);
		assertEquals(Arrays.asList(Arrays.asList("a", "b"), Arrays.asList("c", "d"), Arrays.asList("e")), batches);
		assertThrows(UnsupportedOperationException.class, () -> batches.get(0).add("x"));
		assertThrows(IllegalArgumentException.class, () -> CollectionUtils.batch(Arrays.asList("a"), 0));

		// Left holds what is only in the first array and right what is only in the second; the
		// blank entry in the first array appears in neither.
		Pair<String[], String[]> diff = CollectionUtils.getAddedAndRemovedElements(new String[] { "a", "b", "" }, new String[] { "b", "c" });
		assertArrayEquals(new String[] { "a" }, diff.getLeft());
		assertArrayEquals(new String[] { "c" }, diff.getRight());

		Triplet<String, Integer, String> second = new Triplet<>("k2", 2, "two");
		List<Triplet<String, Integer, String>> list = Arrays.asList(new Triplet<>(null, 0, "none"), new Triplet<>("k1", 1, "one"), second);
		// Matches on each triplet's first element and returns the very same instance. A null key
		// gives null even though one triplet has a null first element.
		assertSame(second, CollectionUtils.selectFirstOnA(list, "k2"));
		assertNull(CollectionUtils.selectFirstOnA(list, null));
	}

	@Test
	void vectorsSplitExtractAndDeduplicate()
	{
		// Empty fields between separators are kept but the trailing one is not: a,,b, gives a, an
		// empty entry and b.
		Vector<String> v = VectorUtils.extractStringVector("a,,b,", ",");
		assertEquals(Arrays.asList("a", "", "b"), v);
		assertEquals(Arrays.asList("x", "y"), VectorUtils.createStringVector(new String[] { "x", "y" }));

		Vector<Integer> ten = new Vector<>(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10));
		Vector<Vector<Integer>> chunks = VectorUtils.splitVectorIntoSmallerChunks(ten, 4);
		assertEquals(Arrays.asList(Arrays.asList(1, 2, 3, 4), Arrays.asList(5, 6, 7, 8), Arrays.asList(9, 10)), chunks);
		// Unlike batch, a chunk size of zero yields null rather than an exception.
		assertNull(VectorUtils.splitVectorIntoSmallerChunks(ten, 0));

		Vector<String> dup = new Vector<>(Arrays.asList("a", "b", "a"));
		VectorUtils.removeDuplicates(dup);
		// Only the size is checked, so the order left after duplicates are removed is not fixed
		// here.
		assertEquals(2, dup.size());
	}
}
