/*
 * Serializable pair of a source-system id and a name. Two mappings are equal when both values
 * match, so they can be used as keys in sets and maps.
 */
package com.dorviza.webcenter.migration;

import java.io.Serializable;
import java.util.Objects;

/**
 * An object an export depends on: its id on the source system and its name.
 */
public class ExportDependencyMapping implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String sourceID;
	private final String objName;

	public ExportDependencyMapping(String sourceID, String objName) {
		this.sourceID = sourceID;
		this.objName = objName;
	}

	public String getObjName() {
		return objName;
	}

	@Override
	public boolean equals(Object other) {
		// Null-tolerant: two mappings with null ids and equal names are equal, and hashCode agrees
		// with this.
		return other instanceof ExportDependencyMapping && Objects.equals(sourceID, ((ExportDependencyMapping) other).sourceID)
				&& Objects.equals(objName, ((ExportDependencyMapping) other).objName);
	}

	@Override
	public int hashCode() {
		return Objects.hash(sourceID, objName);
	}
}
