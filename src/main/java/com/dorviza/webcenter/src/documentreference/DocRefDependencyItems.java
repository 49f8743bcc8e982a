/*
 * Keeps two lists, blocking and non-blocking, each free of repeated object IDs. Items enter only
 * through the package-private add, and the getters hand out copies.
 */
package com.dorviza.webcenter.src.documentreference;

import java.io.Serializable;
import java.util.Vector;

/**
 * The objects of one kind (documents, projects, tasks or sub versions) that refer to a document
 * through document reference attributes. A reference from an object that is still in use blocks
 * the deletion of the document; one from a deleted object does not.
 */
public class DocRefDependencyItems implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * One referring object: its ID and the project it belongs to, if any.
	 */
	public static class DocRefDependencyItem implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final String objectID;

		private final String projectID;

		public DocRefDependencyItem(String objectID, String projectID)
		{
			this.objectID = objectID;
			this.projectID = projectID;
		}

		public String getObjectID()
		{
			return objectID;
		}

		public String getProjectID()
		{
			return projectID;
		}
	}

	private final Vector<DocRefDependencyItem> blocking = new Vector<DocRefDependencyItem>();

	private final Vector<DocRefDependencyItem> nonBlocking = new Vector<DocRefDependencyItem>();

	/**
	 * Duplicates are checked only within the chosen list, so one object can appear once as
	 * blocking and once as non-blocking. The check is a linear scan.
	 */
	void add(DocRefDependencyItem item, boolean isBlocking)
	{
		Vector<DocRefDependencyItem> list = isBlocking ? blocking : nonBlocking;
		for (DocRefDependencyItem known : list)
		{
			// Object IDs are compared ignoring case, so "AB12" and "ab12" count as the same
			// object.
			if (known.getObjectID().equalsIgnoreCase(item.getObjectID()))
			{
				return;
			}
		}
		list.add(item);
	}

	public boolean hasDependencies()
	{
		// True even when only non-blocking items exist; a caller deciding whether deletion is
		// blocked must look at getBlockingDependencies instead.
		return !blocking.isEmpty() || !nonBlocking.isEmpty();
	}

	/**
	 * A copy of the blocking items, which the caller may extend.
	 */
	public Vector<DocRefDependencyItem> getBlockingDependencies()
	{
		// A new Vector each call, so a caller's additions never reach this object.
		return new Vector<DocRefDependencyItem>(blocking);
	}

	/**
	 * A copy of the non-blocking items, which the caller may extend.
	 */
	public Vector<DocRefDependencyItem> getNonBlockingDependencies()
	{
		return new Vector<DocRefDependencyItem>(nonBlocking);
	}
}
