/*
 * Serves as the base value object for elements found in artwork: the four identifying strings are
 * fixed at construction, while the locale-to-text map starts empty and callers fill it through
 * getContentLocale. The barcode, table and graphics subclasses pass their own document type and
 * add their own data.
 */
package com.dorviza.webcenter.textcontent;

import java.util.HashMap;
import java.util.Map;

/**
 * A content element of an artwork: its type ("text", "table", "images", "symbols", "barcode"),
 * the version identifier of its source, its element type and instance, and for text its content
 * by locale.
 */
public class ArtworkElement
{
	private final String docType;

	private final String versionIdentifier;

	private final String elementType;

	private final String instanceId;

	/**
	 * Mutable and returned as is, so callers add texts in place; a HashMap, so the order of
	 * locales is not kept.
	 */
	private final Map<String, String> contentLocale = new HashMap<String, String>();

	public ArtworkElement(String docType, String versionIdentifier, String elementType, String instanceId)
	{
		this.docType = docType;
		this.versionIdentifier = versionIdentifier;
		this.elementType = elementType;
		this.instanceId = instanceId;
	}

	public String getDocType()
	{
		return docType;
	}

	public String getVersionIdentifier()
	{
		return versionIdentifier;
	}

	public String getElementType()
	{
		return elementType;
	}

	public String getInstanceId()
	{
		return instanceId;
	}

	public Map<String, String> getContentLocale()
	{
		return contentLocale;
	}
}
