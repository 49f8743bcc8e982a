/*
 * Collects the elements of one artwork in a LinkedHashMap, so iteration follows insertion order;
 * callers fill the returned map directly.
 */
package com.dorviza.webcenter.textcontent;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The content elements found in an artwork file, by artwork identifier.
 */
public class ArtworkData
{
	private final Map<String, ArtworkElement> artworkElements = new LinkedHashMap<String, ArtworkElement>();

	public Map<String, ArtworkElement> getArtworkElements()
	{
		return artworkElements;
	}
}
