/*
 * Serializable map from a name on the source system to the name used on this system, for documents
 * and projects.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The names that documents and projects of an import take on this system, by their names on the
 * source system.
 */
public class ImportDocumentAndProjectNameMap implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, String> names = new HashMap<>();

	/**
	 * Takes over the names of another map; its names win.
	 */
	public void merge(ImportDocumentAndProjectNameMap other) {
		// On a clash the other map's name replaces this one's; the other map itself is not
		// changed.
		names.putAll(other.names);
	}
}
