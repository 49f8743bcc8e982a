/*
 * Pairs a lookup of referenced versions with a stack of version IDs on the path currently being
 * walked. Callers push on entering a version and pop on leaving it, in matching pairs, so
 * isDocRefCycleFound sees only the ancestors of the current version.
 */
package com.dorviza.webcenter.src.documentreference;

import com.dorviza.webcenter.src.root.DocVersion;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

/**
 * The document versions referenced in a hierarchy of document references, by version ID, and the
 * path of versions being written, so that a reference back into the path is seen as a cycle
 * instead of being followed.
 */
public class DocRefHierarchyDataHelper
{
	private final Map<String, DocVersion> referencedVersions;

	private final Deque<String> pathIDs = new ArrayDeque<String>();

	public DocRefHierarchyDataHelper(Map<String, DocVersion> referencedVersions)
	{
		// A null map becomes an empty one, so get returns null for every ID.
		this.referencedVersions = (referencedVersions != null) ? referencedVersions : new HashMap<String, DocVersion>();
	}

	/**
	 * The referenced version with this ID, or null when it is not part of the hierarchy.
	 */
	public DocVersion get(String docVersionID)
	{
		return referencedVersions.get(docVersionID);
	}

	/**
	 * True when the version is already on the path being written.
	 */
	public boolean isDocRefCycleFound(String docVersionID)
	{
		// Scans the whole path, so it takes time in proportion to the nesting depth.
		return pathIDs.contains(docVersionID);
	}

	public void pushDocVerToPathIDs(String docVersionID)
	{
		pathIDs.push(docVersionID);
	}

	public void popDocVerFromPathIDs()
	{
		// ArrayDeque.pop throws NoSuchElementException on an empty path, so a pop without a
		// matching push fails.
		pathIDs.pop();
	}
}
