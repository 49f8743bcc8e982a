/*
 * Base for imported objects, carrying the import status and a helper that merges item lists
 * without doubles.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;
import java.util.List;

/**
 * Base of the objects of an import.
 */
public abstract class ImportObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * What the import did with the object: 0 created, 1 modified, anything else unchanged.
	 */
	protected int status;

	/**
	 * Adds to target each item of source that target does not hold yet (by equals). A null source
	 * adds nothing.
	 */
	protected static <T> void mergeItems(List<T> target, List<T> source) {
		if (source == null) {
			return;
		}
		for (T item : source) {
			// Checked against target as it grows, so repeats within source are added only once
			// too.
			if (!target.contains(item)) {
				target.add(item);
			}
		}
	}
}
