/*
 * Serializable holder of an imported document's plain attribute values.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The attribute values of an imported document.
 */
public class ImportAttributeValueWrapper implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * A LinkedHashMap keeps the values in the order they were put, and callers fill the map
	 * returned by the getter.
	 */
	private final Map<String, String> simpleAttributes = new LinkedHashMap<>();

	/**
	 * @return the plain values by attribute name; callers fill it
	 */
	public Map<String, String> getSimpleAttributes() {
		return simpleAttributes;
	}
}
