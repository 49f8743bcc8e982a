/*
 * Holds a table read from artwork, with the document type fixed to "table"; callers fill the
 * nested map, whose text element order is kept and later followed by ComparableTableContentEntry
 * when it numbers cells.
 */
package com.dorviza.webcenter.textcontent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A table of an artwork: the texts of its text elements, by text element id and locale.
 */
public class ArtworkTableElement extends ArtworkElement
{
	private final Map<String, Map<String, String>> textElementLocaleMap = new LinkedHashMap<String, Map<String, String>>();

	public ArtworkTableElement(String versionIdentifier, String elementType, String instanceId)
	{
		super("table", versionIdentifier, elementType, instanceId);
	}

	public Map<String, Map<String, String>> getTextElementLocaleMap()
	{
		return textElementLocaleMap;
	}
}
