/*
 * Maps document version IDs to expiry details, kept in the order the entries were added.
 */
package com.dorviza.webcenter.src.documentreference;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The expiry dates of the document versions a document references, by document version id.
 */
public class ReferenceDocExpiryInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The expiry of one referenced document version.
	 */
	public static class ReferenceDocExpiryDetails implements Serializable
	{
		private static final long serialVersionUID = 1L;

		private final Date expiryDate;

		public ReferenceDocExpiryDetails(Date expiryDate)
		{
			// May hold null; no check is made here.
			this.expiryDate = expiryDate;
		}

		public Date getExpiryDate()
		{
			return expiryDate;
		}
	}

	private final Map<String, ReferenceDocExpiryDetails> details = new LinkedHashMap<String, ReferenceDocExpiryDetails>();

	public Set<String> getDocVersionIds()
	{
		// Returns the live key view: removing an ID through it removes that entry from this
		// object.
		return details.keySet();
	}

	public ReferenceDocExpiryDetails getReferenceDocExpiryDetails(String docVersionId)
	{
		// Returns null for an ID that has no entry.
		return details.get(docVersionId);
	}
}
